/*
 * Converts FirefoxHomePageRestrictions rows of a DataObject into a FirefoxHomepagePayload carrying
 * the homepage location. createPayload builds a new payload per row, so only the last row
 * survives, and an empty table yields null.
 */
package com.me.bmp.server.transform.firefox;

import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.bmp.server.payload.CommonPayload;
import com.me.bmp.server.payload.firefox.FirefoxHomepagePayload;

import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DO2FirefoxHomepagePayload {
    private static final Logger LOGGER = Logger.getLogger(DO2FirefoxHomepagePayload.class.getName());

    public CommonPayload createPayload(DataObject dataObject)
    {
        FirefoxHomepagePayload payload = null;
        try {
            Iterator iterator = dataObject.getRows("FirefoxHomePageRestrictions");
            while (iterator.hasNext()) {
                Row row = (Row) iterator.next();
                Long configdataItem = (Long) row.get("CONFIG_DATA_ITEM_ID");
                String homepageLocation = (String) row.get("HOME_PAGE_LOCATION");
                payload = new FirefoxHomepagePayload("1.0", "bmp.firefox.homepagepayload", "firefox homepage restriction Payload");
                // A null location is skipped, leaving the constructor's value in place, while
                // content and UUID are still set.
                if (homepageLocation != null) {
                    payload.setHomepageLocation(homepageLocation);
                }
                payload.setPayloadContent();
                payload.setPayloadUUID(configdataItem);

            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception while creating firefox homepage payload", e);
            // Resetting to null means a row that failed midway is never returned; callers get
            // either a finished payload or null.
            payload = null;
        }
        return payload;
    }
}
