/*
 * Converts EdgeContentRestriction rows into an EdgeContentPayload. createPayload reads seven
 * Integer settings plus CONFIG_DATA_ITEM_ID from each row and builds a new payload for it. It
 * applies only the non-null values, then calls setPayloadContent and sets the UUID. Failures are
 * recorded at WARNING through the shared static LOGGER.
 */
package com.me.bmp.server.transform.edge;

import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.bmp.server.payload.CommonPayload;
import com.me.bmp.server.payload.edge.EdgeContentPayload;

import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DO2EdgeContentPayload {

	private static final Logger LOGGER = Logger.getLogger(DO2EdgeContentPayload.class.getName());

	public DO2EdgeContentPayload() {
	}

	/**
	 * Returns null for an empty table and the last row's payload otherwise. An exception stops the
	 * loop, is logged, and null is returned.
	 */
	public CommonPayload createPayload(DataObject dataObject) {
		CommonPayload payload = null;
		try {
			Iterator columns = dataObject
					.getRows("EdgeContentRestriction");
			while (columns.hasNext()) {
				Row rRow = (Row) columns.next();
				Long configDataItemId = (Long) rRow.get("CONFIG_DATA_ITEM_ID");
				// A value stored as a type other than Integer throws ClassCastException here, and
				// the catch turns that into a null result.
				Integer autoFill =  (Integer) rRow.get("ALLOW_AUTO_FILL");
				Integer clearBrowsingData =  (Integer) rRow.get("ALLOW_CLEARING_BROWSING_DATA_ON_EXIT");
				Integer allowFlash =  (Integer) rRow.get("ALLOW_FLASH");
				Integer allowPopups =  (Integer) rRow.get("ALLOW_POPUPS");
				Integer searchSuggestion =  (Integer) rRow.get("ALLOW_SEARCH_SUGGESTIONS_IN_ADDRESSBAR");
				Integer cookies =  (Integer) rRow.get("COOKIES");
				Integer flashClickToRun =  (Integer) rRow.get("ALLOW_FLASH_CLICK_TO_RUN");

				// Replacing the payload per row is why only the last row survives: with rows keyed
				// 3 and 7, the result carries UUID 7.
				payload = new EdgeContentPayload("1.0", "bmp.edgecontentrestriction", "Edge Content Payload");
				// Skipping null columns leaves those fields as the constructor set them.
				if(autoFill != null){
					((EdgeContentPayload)payload).setAllowAutofill(autoFill);
				}			
				if(clearBrowsingData != null){
					((EdgeContentPayload)payload).setAllowClearingBrowsingDataOnExit(clearBrowsingData);
				}
				if(allowFlash != null){
					((EdgeContentPayload)payload).setAllowFlash(allowFlash);
				}
				if(allowPopups != null){
					((EdgeContentPayload)payload).setAllowPopups(allowPopups);
				}		
				if(searchSuggestion != null){
					((EdgeContentPayload)payload).setAllowSearchSuggestionsinAddressBar(searchSuggestion);
				}
				if(cookies != null){
					((EdgeContentPayload)payload).setCookies(cookies);
				}
				if(flashClickToRun != null){
					((EdgeContentPayload)payload).setAllowFlashClickToRun(flashClickToRun);
				}
				payload.setPayloadContent();
				payload.setPayloadUUID(configDataItemId);
			}
		} catch (Exception e) {
			LOGGER.log(Level.WARNING, "Unable to create Edge content payload", e);
			// Clearing the reference here means neither a partly built payload nor an earlier
			// row's payload is returned after a failure.
			payload = null;
		}
		return payload;
	}
}
