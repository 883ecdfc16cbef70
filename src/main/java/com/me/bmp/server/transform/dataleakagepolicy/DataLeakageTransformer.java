/*
 * Builds a DataLeakagePayload from the DataLeakagePolicy rows of a DataObject. For each row,
 * createPayload reads the columns and creates a new payload. It passes every non-null column to
 * one or more setters, then calls setPayloadContent and sets the UUID from CONFIG_DATA_ITEM_ID.
 * Some single columns feed several setters, so those related settings always receive the same
 * value. Each row replaces the payload, so only the last row's result is returned, or null for no
 * rows. Any exception is logged at SEVERE and swallowed.
 */
package com.me.bmp.server.transform.dataleakagepolicy;

import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.bmp.server.payload.CommonPayload;
import com.me.bmp.server.payload.dataleakagepolicy.DataLeakagePayload;

import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DataLeakageTransformer {

	public CommonPayload createPayload(DataObject dataObject) {
		// Returned unchanged when the iterator is empty.
		CommonPayload payload = null;
		try {
			Iterator columns = dataObject.getRows("DataLeakagePolicy");
			while (columns.hasNext()) {
				Row rRow = (Row) columns.next();
				// These Long and Integer casts throw ClassCastException if the stored type
				// differs, which skips the remaining rows and goes to the catch.
				Long configDataItemId = (Long) rRow.get("CONFIG_DATA_ITEM_ID");
				Integer printing_enabled = (Integer) rRow.get("PRINTING_ENABLED");
				Integer cloud_print_submit = (Integer) rRow.get("CLOUD_PRINT_SUBMIT");
				Integer auto_fill_enabled = (Integer) rRow.get("AUTO_FILL_ENABLED");
				Integer allow_file_selection_dialog = (Integer) rRow.get("ALLOW_FILE_SELECTION_DIALOG");
				Integer sync_disabled = (Integer) rRow.get("SYNC_DISABLED");
				Integer google_cast = (Integer) rRow.get("GOOGLE_CAST");
				Integer geolocation = (Integer) rRow.get("GEOLOCATION");
				Integer audio_capture = (Integer) rRow.get("AUDIO_CAPTURE");
				Integer video_capture = (Integer) rRow.get("VIDEO_CAPTURE");
				Integer saving_browsing_history_disabled = (Integer) rRow.get("SAVING_BROWSING_HISTORY_DISABLED");
				// Read from ALLOW_PASSWORD_MANAGER and later passed to three password-manager
				// setters.
				Integer passwordmaager = (Integer) rRow.get("ALLOW_PASSWORD_MANAGER");
				
				Integer allowThirdPartyCookies = (Integer) rRow.get("ALLOW_THIRD_PARTY_COOKIES");
				Integer site_per_process = (Integer) rRow.get("SITE_PER_PROCESS");
				Integer network_prediction = (Integer) rRow.get("NETWORK_PREDICTION");
				Integer background_processing = (Integer) rRow.get("BACKGROUND_PROCESSING");
				Integer search_suggestion = (Integer) rRow.get("SEARCH_SUGGESTION");
				Integer metrics_reporting_to_google = (Integer) rRow.get("METRICS_REPORTING_TO_GOOGLE");
				Integer download_prompt= (Integer) rRow.get("DOWNLOAD_PROMPT");
				Integer browser_history_deletion = (Integer) rRow.get("BROWSER_HISTORY_DELETION");
				// A new payload per row discards anything set from earlier rows.
				payload = new DataLeakagePayload("1.0", "com.me.bmp.dataleakagepolicy",
						"Data Leakage Policy");
				// A null column skips its setter, leaving that field as the constructor set it.
				if (printing_enabled != null) {
					((DataLeakagePayload) payload).setPrintingEnabled(printing_enabled);
				}

				if (allow_file_selection_dialog != null) {
					((DataLeakagePayload) payload).setAllowFileSelectionDialog(allow_file_selection_dialog);
				}
				if (geolocation != null) {
					((DataLeakagePayload) payload).setDefaultGeolocationSettings(geolocation);
				}
				if (audio_capture != null) {
					((DataLeakagePayload) payload).setAudioCaptureAllowed(audio_capture);
				}
				if (video_capture != null) {
					((DataLeakagePayload) payload).setVideoCaptureAllowed(video_capture);
				}
				if (cloud_print_submit != null) {
					((DataLeakagePayload) payload).setCloudPrintSubmit(cloud_print_submit);
				}
				if (sync_disabled != null) {
					((DataLeakagePayload) payload).setSyncDisabled(sync_disabled);
				}
				// AUTO_FILL_ENABLED drives four setters, so a stored 0 reaches all four autofill
				// settings together and they cannot disagree.
				if (auto_fill_enabled != null) {
					((DataLeakagePayload) payload).setAllowAutoFillIE(auto_fill_enabled);
					((DataLeakagePayload) payload).setAllowAutoFillAddressChrome(auto_fill_enabled);
					((DataLeakagePayload) payload).setAllowAutoFillCreditCardChrome(auto_fill_enabled);// auto fill
					((DataLeakagePayload) payload).setAutoFillEnabled(auto_fill_enabled);
				}
				if (sync_disabled != null) {
					((DataLeakagePayload) payload).setSyncDisabled(sync_disabled);
				}
				if(passwordmaager != null) {
					((DataLeakagePayload) payload).setAllowPasswordManagerIE(passwordmaager); // ie pwd manager
					((DataLeakagePayload) payload).setPasswordManagerEnabled(passwordmaager); // chrome pwd manager
					((DataLeakagePayload) payload).setPasswordManagerEnabledinFF(passwordmaager); // FF pwd manager
				}
				
				// The GOOGLE_CAST column feeds setEnableMediaRouter, so search by both names when
				// tracing this setting.
				if(google_cast != null) {
					((DataLeakagePayload) payload).setEnableMediaRouter(google_cast);
				}
				// One column sets both history-saving fields, keeping them equal.
				if(saving_browsing_history_disabled != null) {
					((DataLeakagePayload) payload).setSavingBrowsingHistoryDisabled(saving_browsing_history_disabled);
					((DataLeakagePayload) payload).setSavingBrowsingHistoryDisabledInFF(saving_browsing_history_disabled);
				}
				// The remaining columns each map one-to-one to a setter, guarded by the same null
				// check.
				if(allowThirdPartyCookies != null) {
					((DataLeakagePayload) payload).setAllowThirdPartyCookies(allowThirdPartyCookies);
				}
				if(site_per_process != null) {
					((DataLeakagePayload) payload).setSitePerProcess(site_per_process);
				}
				if(network_prediction != null) {
					((DataLeakagePayload) payload).setNetworkPrediction(network_prediction);
				}
				if(search_suggestion != null) {
					((DataLeakagePayload) payload).setSearchSuggestEnabled(search_suggestion);
				}
				if(background_processing != null) {
					((DataLeakagePayload) payload).setBackgroundModeEnabed(background_processing);
				}
				if(metrics_reporting_to_google != null) {
					((DataLeakagePayload) payload).setMetricsReportingEnabled(metrics_reporting_to_google);
				}
				if(download_prompt != null) {
					((DataLeakagePayload) payload).setPromptForDownload(download_prompt);
				}
				if(browser_history_deletion != null) {
					((DataLeakagePayload) payload).setAllowDeletingHistory(browser_history_deletion);
				}
				// Called only after every setter for the row has run, and the UUID then comes from
				// the same row's CONFIG_DATA_ITEM_ID.
				payload.setPayloadContent();
				payload.setPayloadUUID(configDataItemId);
			}
		} catch (Exception e) {
			// With the exception swallowed, the returned value may be a previous row's complete
			// payload or the current row's partly populated one.
			Logger.getLogger(DataLeakageTransformer.class.getName()).log(Level.SEVERE,
					"Failed to create data leakage payload", e);
		}
		return payload;
	}
}
