/*
 * Converts EdgeSecurityRestriction rows into an EdgeSecurityRestrictionPayload. For each row,
 * createPayload reads ten Integer settings and CONFIG_DATA_ITEM_ID and creates a new payload. It
 * passes each non-null value to its setter, then calls setPayloadContent and sets the UUID.
 * Failures propagate to the caller rather than being logged here.
 */
package com.me.bmp.server.transform.edge;

import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.bmp.server.payload.CommonPayload;
import com.me.bmp.server.payload.edge.EdgeSecurityRestrictionPayload;

import java.util.Iterator;

public class DO2EdgeSecurityContentPayload {


	/**
	 * The class has no fields, so nothing is shared between calls.
	 */
	public DO2EdgeSecurityContentPayload(){}

	/**
	 * An empty table gives null. Several rows give only the last row's payload, keyed by that
	 * row's CONFIG_DATA_ITEM_ID. A cast or setter exception ends the loop and is rethrown as an
	 * IllegalStateException.
	 */
	public CommonPayload createPayload(DataObject dataObject) {
		CommonPayload payload = null;
		try {
			Iterator columns = dataObject
					.getRows("EdgeSecurityRestriction");
			while (columns.hasNext()) {
				Row rRow = (Row) columns.next();
				// A ClassCastException from any of these casts is wrapped by the catch, so callers
				// see an IllegalStateException with the original as its cause.
				Long configDataItemId = (Long) rRow.get("CONFIG_DATA_ITEM_ID");
				Integer cvList =  (Integer) rRow.get("ALLOW_CV_LIST");
				Integer devTools =  (Integer) rRow.get("ALLOW_DEVELOPER_TOOLS");
				Integer donotTrack =  (Integer) rRow.get("ALLOW_DONOT_TRACK");
				Integer extensions =  (Integer) rRow.get("ALLOW_EXTENSIONS");
				Integer inPrivate = (Integer) rRow.get("ALLOW_IN_PRIVATE");
				Integer ppwdManager =  (Integer) rRow.get("ALLOW_PASSWORD_MANAGER");
				Integer smartScreen =  (Integer) rRow.get("ALLOW_SMART_SCREEN");
				
				// The three PREVENT_ columns are handled like the ALLOW_ ones: read as Integer and
				// applied only when non-null.
				Integer aboutFlags = (Integer) rRow.get("PREVENT_ACCESS_TO_ABOUT_FLAGS");
				Integer preventSmartScreenPromptOverride = (Integer) rRow.get("PREVENT_SMART_SCREEN_PROMPT_OVERRIDE");
				Integer preventSmartScreenPromptOverrideForFiles = (Integer) rRow.get("PREVENT_SMART_SCREEN_PROMPT_OVERRIDE_FOR_FILES");
				
				

				// Created per row, so settings from an earlier row never reach the returned
				// payload.
				payload = new EdgeSecurityRestrictionPayload("1.0", "bmp.edgesecurityrestriction","Edge Security Payload");
			
				
				// A null column skips its setter and leaves that field as the constructor set it.
				if(cvList != null){
					((EdgeSecurityRestrictionPayload)payload).setAllowCVList(cvList);
				}
				if(devTools != null){
					((EdgeSecurityRestrictionPayload)payload).setAllowDeveloperTools(devTools);
				}
				if(donotTrack != null){
					((EdgeSecurityRestrictionPayload)payload).setAllowDoNotTrack(donotTrack);
				}
				if(extensions != null){
					((EdgeSecurityRestrictionPayload)payload).seAllowExtensions(extensions);
				}
				if(inPrivate != null){
					((EdgeSecurityRestrictionPayload)payload).setAllowInPrivate(inPrivate);
				}
				if(ppwdManager != null){
					((EdgeSecurityRestrictionPayload)payload).setAllowPasswordManager(ppwdManager);
				}
				if(smartScreen != null){
					((EdgeSecurityRestrictionPayload)payload).setAllowSmartScreen(smartScreen);
				}
				if (inPrivate != null) {
					((EdgeSecurityRestrictionPayload) payload).setAllowInPrivate(inPrivate);
				}
				// The PREVENT_ACCESS_TO_ABOUT_FLAGS value is passed through unchanged, with no
				// conversion between allow and prevent meanings.
				if(aboutFlags != null) {
					((EdgeSecurityRestrictionPayload) payload).setPreventAccessToAboutFlagsInMicrosoftEdge(aboutFlags);
				}
				
				if(preventSmartScreenPromptOverride != null) {
					((EdgeSecurityRestrictionPayload) payload).setPreventSmartScreenPromptOverride(preventSmartScreenPromptOverride);
				}
				
				if(preventSmartScreenPromptOverrideForFiles != null) {
					((EdgeSecurityRestrictionPayload) payload).setPreventSmartScreenPromptOverrideFiles(preventSmartScreenPromptOverrideForFiles);
				}
				
				// Runs after all setters for the row, and the UUID is taken from the same row.
				payload.setPayloadContent();
				payload.setPayloadUUID(configDataItemId);
			}

		} catch (Exception e) {
			// The cause is kept in the chain, and since nothing is returned on failure, the caller
			// never receives a partly built payload.
			throw new IllegalStateException("Could not build EdgeSecurityRestriction payload", e);
		}
		return payload;
	}
}
