package com.me.bmp.server.transform.firefox;

import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.bmp.server.payload.CommonPayload;
import com.me.bmp.server.payload.firefox.FirefoxURLAccessPayload;

import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Builds the Firefox URL access payload from FirefoxURLAccessRestriction. URL_WHITELIST and
 * URL_BLACKLIST hold the site id of the allowed and the blocked list, -1 for none.
 */
public class DO2FirefoxURLAccessTransformer {

    /**
     * Only the last row's payload is returned, and no rows yields null.
     */
    public CommonPayload createPayload(DataObject dataObject) {
        FirefoxURLAccessPayload payload = null;
        try {
            final Iterator iterator = dataObject.getRows("FirefoxURLAccessRestriction");
            while (iterator.hasNext()) {
                final Row row = (Row) iterator.next();
                final Long configdataItem = (Long) row.get("CONFIG_DATA_ITEM_ID");
                final Long whitelistedUrls = (Long) row.get("URL_WHITELIST");
                final Long blacklistedUrls = (Long) row.get("URL_BLACKLIST");

                payload = new FirefoxURLAccessPayload("1.0", "bmp.firefox.urlaccesspayload", "Firefox URL Access Payload");
                // The allowed list goes first: it blocks every other URL, and a blocked list set
                // after it replaces that.
                if (whitelistedUrls != null) {
                    payload.setWhitelistedUrls(whitelistedUrls);
                }
                if (blacklistedUrls != null) {
                    payload.setBlacklistedUrls(blacklistedUrls);
                }
                payload.setPayloadContent();
                payload.setPayloadUUID(configdataItem);
            }
        } catch (Exception e) {
            Logger.getLogger("BMPConfigurationLogger").log(Level.SEVERE, "Exception in creating Firefox URL access payload", e);
        }
        return payload;
    }
}
