/*
 * Turns the IESecurityPayload rows of a DataObject into one Internet Explorer security payload.
 * createPayload reads a row's CONFIG_DATA_ITEM_ID as Long and twenty-three setting columns as
 * Integer, builds a fresh IESecurityPayload for that row, and hands each present value to its own
 * setter. After the setters it calls setPayloadContent and sets the payload UUID to the config
 * data item id. The class keeps no state between calls.
 */
package com.me.bmp.server.transform.internetexplorer;

import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.bmp.server.payload.CommonPayload;
import com.me.bmp.server.payload.internetexplorer.IESecurityPayload;

import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Builds an IE security payload from IESecurityPayload.
 */
public class DO2IESecurityPayload {

    /**
     * Each IESecurityPayload row replaces the payload built before it, so the last
     * row's payload is returned, and no rows yields null. A null column leaves its setting out.
     */
    public CommonPayload createPayload(DataObject dataObject)
    {
        IESecurityPayload payload = null;
        try {
            // Only the IESecurityPayload rows are walked; rows of other tables in the same
            // DataObject are not looked at here.
            Iterator iterator = dataObject.getRows("IESecurityPayload");
            while (iterator.hasNext()) {
                Row row = (Row) iterator.next();
                // CONFIG_DATA_ITEM_ID is the only Long read here; it is not a setting and is used
                // only as the UUID at the end of the row.
                Long configdataItem = (Long) row.get("CONFIG_DATA_ITEM_ID");
                // Each setting column is cast to Integer; a value of another type throws
                // ClassCastException, which ends the loop and goes to the catch below.
                Integer prevent_override = (Integer) row.get("PREVENT_OVERRIDE");
                Integer phishing_filter_enabled = (Integer) row.get("PHISHING_FILTER_ENABLED");
                Integer enable_auto_upgrade = (Integer) row.get("ENABLE_AUTO_UPGRADE");
                Integer consistent_mime_handling = (Integer) row.get("CONSISTENT_MIME_HANDLING");
                Integer protection_from_zone_elevation = (Integer) row.get("PROTECTION_FROM_ZONE_ELEVATION");
                Integer restrict_file_for_download = (Integer) row.get("RESTRICT_FILE_FOR_DOWNLOAD");
                Integer prevent_ignore_cert_errors = (Integer) row.get("PREVENT_IGNORE_CERT_ERRORS");
                Integer warn_on_bad_cert_recving = (Integer) row.get("WARN_ON_BAD_CERT_RECVING");
                Integer certificate_revocation = (Integer) row.get("CERTIFICATE_REVOCATION");
                Integer secure_protocols = (Integer) row.get("SECURE_PROTOCOLS");
                Integer auto_search = (Integer) row.get("AUTO_SEARCH");
                Integer disable_security_settings_check = (Integer) row.get("DISABLE_SECURITY_SETTINGS_CHECK");
                Integer enabled_scopes = (Integer) row.get("ENABLED_SCOPES");
                Integer update_check_page = (Integer) row.get("UPDATE_CHECK_PAGE");
                Integer update_check_interval = (Integer) row.get("UPDATE_CHECK_INTERVAL");
                Integer no_update_check = (Integer) row.get("NO_UPDATE_CHECK");
                Integer run_invalid_signatures = (Integer) row.get("RUN_INVALID_SIGNATURES");
                Integer check_exe_signatures = (Integer) row.get("CHECK_EXE_SIGNATURES");
                Integer disable_caching_of_ssl_pages = (Integer) row.get("DISABLE_CACHING_OF_SSL_PAGES");
                Integer persistent = (Integer) row.get("PERSISTENT");
                Integer enable_http1_1 = (Integer) row.get("ENABLE_HTTP1_1");
                Integer proxy_http1_1 = (Integer) row.get("PROXY_HTTP1_1");
                Integer proxy_settings_per_user = (Integer) row.get("PROXY_SETTINGS_PER_USER");
                // A new object per row: a setting set by an earlier row but null in the last row
                // does not appear in the returned payload.
                payload = new IESecurityPayload("1.0", "bmp.iesecuritypayload", "IE Security Policy");
                if (prevent_override != null) {
                    payload.setPreventOverride(prevent_override);
                }
                // setEnabled writes the phishing filter keys.
                if (phishing_filter_enabled != null) {
                    payload.setEnabled(phishing_filter_enabled);
                }
                if (enable_auto_upgrade != null) {
                    payload.setEnableAutoUpgrade(enable_auto_upgrade);
                }
                if (consistent_mime_handling != null) {
                    payload.setConsistentMimeHandling(consistent_mime_handling);
                }
                if (protection_from_zone_elevation != null) {
                    payload.setProtectionFromZoneElevation(protection_from_zone_elevation);
                }
                if (restrict_file_for_download != null) {
                    payload.setRestrictFileForDownload(restrict_file_for_download);
                }
                if (prevent_ignore_cert_errors != null) {
                    payload.setPreventIgnoreCertErrors(prevent_ignore_cert_errors);
                }
                if (warn_on_bad_cert_recving != null) {
                    payload.setWarnOnBadCertRecving(warn_on_bad_cert_recving);
                }
                if (certificate_revocation != null) {
                    payload.setCertificateRevocation(certificate_revocation);
                }
                // Values are passed on exactly as stored; this method checks no range on any
                // column, so whatever Integer the table holds reaches the setter.
                if (secure_protocols != null) {
                    payload.setSecureProtocols(secure_protocols);
                }
                if (auto_search != null) {
                    payload.setAutoSearch(auto_search);
                }
                if (disable_security_settings_check != null) {
                    payload.setDisableSecuritySettingsCheck(disable_security_settings_check);
                }
                if (enabled_scopes != null) {
                    payload.setEnabledScopes(enabled_scopes);
                }
                if (update_check_page != null) {
                    payload.setUpdateCheckPage(update_check_page);
                }
                if (update_check_interval != null) {
                    payload.setUpdateCheckInterval(update_check_interval);
                }
                if (no_update_check != null) {
                    payload.setNoUpdateCheck(no_update_check);
                }
                if (run_invalid_signatures != null) {
                    payload.setRunInvalidSignatures(run_invalid_signatures);
                }
                if (check_exe_signatures != null) {
                    payload.setCheckExeSignatures(check_exe_signatures);
                }
                if (disable_caching_of_ssl_pages != null) {
                    payload.setDisableCachingOfSSLPages(disable_caching_of_ssl_pages);
                }
                if (persistent != null) {
                    payload.setPersistent(persistent);
                }
                if (enable_http1_1 != null) {
                    payload.setEnableHttp1_1(enable_http1_1);
                }
                if (proxy_http1_1 != null) {
                    payload.setProxyHttp1_1(proxy_http1_1);
                }
                // Columns and setters are paired by hand: adding a setting means a row.get above
                // and a guarded call in this list, and a column read but not set never reaches the
                // payload.
                if (proxy_settings_per_user != null) {
                    payload.setProxySettingsPerUser(proxy_settings_per_user);
                }
                // Both calls run once per row and only after all twenty-three guarded setters have
                // had their turn.
                payload.setPayloadContent();
                payload.setPayloadUUID(configdataItem);
            }
        } catch (Exception e) {
            // Logged under BMPConfigurationLogger and not rethrown, so no Exception leaves this
            // method.
            Logger.getLogger("BMPConfigurationLogger").log(Level.SEVERE, "Exception in creating IE Security Policy", e);
        }
        return payload;
    }
}
