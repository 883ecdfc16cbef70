package com.me.bmp.server.transform.chrome;

import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.bmp.server.payload.CommonPayload;
import com.me.bmp.server.payload.chrome.ChromeURLAccessPayload;

import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Builds the Chrome URL access payload from ChromeURLAccessRestriction. URL_WHITELIST and
 * URL_BLACKLIST hold the site id of the allowed and the blocked list, -1 for none.
 */
public class DO2ChromeURLAccessPayload {

	/**
	 * The last ChromeURLAccessRestriction row wins. A table with no rows returns null.
	 */
	public CommonPayload createPayload(DataObject dataObject) {
		Logger logger = Logger.getLogger("BMPConfigurationLogger");
		ChromeURLAccessPayload chromeURLAccessPayload = null;
		try {
			Iterator itr = dataObject.getRows("ChromeURLAccessRestriction"); // No I18N
			while (itr.hasNext()) {
				Row row = (Row) itr.next();
				Long pUUID = (Long) row.get("CONFIG_DATA_ITEM_ID"); // No I18N
				Long whitelistedUrls = (Long) row.get("URL_WHITELIST"); // No I18N
				Long blacklistedUrls = (Long) row.get("URL_BLACKLIST"); // No I18N

				chromeURLAccessPayload = new ChromeURLAccessPayload("1.0", "bmp.chromeurlaccesspolicy", "chrome url access Policy"); // No I18N

				// The allowed list goes first: it blocks every other URL, and a blocked list set
				// after it replaces that.
				if (whitelistedUrls != null) {
					chromeURLAccessPayload.setWhitelistedUrls(whitelistedUrls);
				}
				if (blacklistedUrls != null) {
					chromeURLAccessPayload.setBlacklistedUrls(blacklistedUrls);
				}
				chromeURLAccessPayload.setPayloadContent();
				chromeURLAccessPayload.setPayloadUUID(pUUID);
			}
		} catch (Exception ex) {
			logger.log(Level.SEVERE, "Exception in obtaining the Data", ex); // No I18N
		}
		return chromeURLAccessPayload;
	}
}
