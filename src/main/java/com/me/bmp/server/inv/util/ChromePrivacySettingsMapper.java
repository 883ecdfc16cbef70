/*
 * Maps the keys of a browser privacy-settings JSON to columns of InvChromePrivacyRestrict. The
 * "Table" entry is reserved for the table name, and resource_id links the row to its managed
 * device.
 */
package com.me.bmp.server.inv.util;

import java.util.HashMap;

public class ChromePrivacySettingsMapper implements JsonTableMapper{
	
	/**
	 * Builds a fresh map on each call. Because "Table" shares the key space with field names, a
	 * JSON field literally named "Table" cannot be mapped. Some column names are shortened forms
	 * of their keys, such as SafeBrowsingExtendedReportingEnabled to
	 * SAFE_BROWSING_EXTD_RPTING_ENABLED.
	 */
	public HashMap getMapper() {
        HashMap mapper = new HashMap();
        mapper.put("Table", "InvChromePrivacyRestrict");
        
        mapper.put("ManagedPassword", "MANAGED_PASSWORD");
        mapper.put("ThirdPartyCookies", "THIRD_PARTY_COOKIES");
        mapper.put("AlternateErrorPagesEnabled", "ALTERNATE_ERROR_PAGES_ENABLED");
        mapper.put("AutofillEnabled", "AUTO_FILL_ENABLED");
        mapper.put("AutofillCreditCardEnabled", "AUTOFILL_CREDITCARD_ENABLE");
        mapper.put("AutofillAddressEnabled", "AUTOFILL_ADDRESS_ENABLE");
        mapper.put("HotwordSearchEnabled", "HOT_WORD_SEARCH_ENABLED");
        mapper.put("HyperlinkAuditingEnabled", "HYPERLINK_AUDITING_ENABLED");
        mapper.put("PasswordSavingEnabled", "PASSWORD_SAVING_ENABLED");
        mapper.put("ReferrersEnabled", "REFERRERS_ENABLED");
        mapper.put("SafeBrowsingEnabled", "SAFE_BROWSING_ENABLED");
        mapper.put("SafeBrowsingExtendedReportingEnabled", "SAFE_BROWSING_EXTD_RPTING_ENABLED");
        mapper.put("SearchSuggestEnabled", "SEARCH_SUGGEST_ENABLED");
        mapper.put("SpellingServiceEnabled", "SPELLING_SERVICE_ENABLED");
        mapper.put("TranslationServiceEnabled", "TRANSLATION_SERVICE_ENABLED");
        // resource_id is the only entry that is not a privacy setting; it carries the device key
        // into MANAGED_RESOURCE_ID.
        mapper.put("resource_id", "MANAGED_RESOURCE_ID");
        return mapper;
    }

	
	

}
