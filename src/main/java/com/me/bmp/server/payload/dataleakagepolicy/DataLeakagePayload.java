/*
 * Collects browser data-leakage settings as string values in one JSON object and hands it to the
 * parent under the payload type DATA_LEAKAGE_PAYLOAD. Most setters write one key by turning their
 * integer into text. A few translate codes first: geolocation, network prediction, the IE autofill
 * and password-manager toggles, and third-party cookies. Setters may run in any order, and a
 * repeated call overwrites its key, except where two setters share a key. setPayloadContent then
 * passes on whatever keys have been set.
 */
package com.me.bmp.server.payload.dataleakagepolicy;

import com.me.bmp.server.payload.CommonPayload;

import org.json.JSONException;
import org.json.JSONObject;

public class DataLeakagePayload extends CommonPayload {

	/**
	 * Starts empty for each instance and holds only keys whose setters have run; every stored
	 * value is a string, so 1 is written as "1".
	 */
	JSONObject payload = new JSONObject();

	public DataLeakagePayload() { }

	/**
	 * Fixes the payload type string; the other three arguments go to the parent unchanged.
	 */
	public DataLeakagePayload(String payloadVersion, String payloadIdentifier, String payloadDisplayName) throws JSONException{
		super(payloadVersion, "DATA_LEAKAGE_PAYLOAD", payloadIdentifier, payloadDisplayName);
    }

	public void setPrintingEnabled(Integer value) throws JSONException {
		payload.put("PrintingEnabled", String.valueOf(value));
	}

	public void setAudioCaptureAllowed(Integer value) throws JSONException {
		payload.put("AudioCaptureAllowed", String.valueOf(value));
	}

	public void setDefaultGeolocationSettings(Integer value) throws JSONException {
		// A code of 0 is stored as 2, so 0 and 2 both give "2" and 1 gives "1"; a null value fails
		// unboxing here with a NullPointerException.
		value = value == 0 ? 2 : value;
		payload.put("DefaultGeolocationSetting", String.valueOf(value));
	}

	public void setPasswordManagerEnabled(Integer value) throws JSONException {
		payload.put("PasswordManager", String.valueOf(value));
	}
	
	public void setPasswordManagerEnabledinFF(Integer value) throws JSONException {
		payload.put("FFOfferToSavePasswords", String.valueOf(value));
	}

	public void setSyncDisabled(Integer value) throws JSONException {
		payload.put("SyncDisabled", String.valueOf(value));
	}

	/**
	 * Writes the same value to both cloud print keys; a later call to setCloudPrintProxyEnabled
	 * overwrites only the proxy key, while an earlier one is overwritten by this method.
	 */
	public void setCloudPrintSubmit(Integer value) throws JSONException {		
		payload.put("CloudPrintSubmitEnabled", String.valueOf(value));
		payload.put("CloudPrintProxyEnabled", String.valueOf(value));
	}

	public void setCloudPrintProxyEnabled(Integer value) throws JSONException {		
		payload.put("CloudPrintProxyEnabled", String.valueOf(value));
	}

	public void setEnableMediaRouter(Integer value) throws JSONException {
		payload.put("EnableMediaRouter", String.valueOf(value));
	}

	public void setVideoCaptureAllowed(Integer value) throws JSONException {
		payload.put("VideoCaptureAllowed", String.valueOf(value));	
	}

	public void setAllowFileSelectionDialog(Integer value) throws JSONException {
		payload.put("AllowFileSelectionDialogs", String.valueOf(value));
	}

	public void setAllowAutoFillIE(Integer value) throws JSONException {
		// Only 0 and 1 are translated, to "no" and "yes"; any other code, for example 2, is stored
		// as "-1".
		String payloadValue = "-1";
		if(value == 0) payloadValue = "no";
		else if(value == 1) payloadValue = "yes";

		payload.put("AllowAutofill", String.valueOf(payloadValue));
	}

	public void setAutoFillEnabled(Integer value) throws JSONException {
		payload.put("AutoFillEnabled", String.valueOf(value));
	}

	public void setAllowAutoFillAddressChrome(Integer value) throws JSONException {
		payload.put("AutofillAddressEnabled", String.valueOf(value));
	}

	public void setAllowAutoFillCreditCardChrome(Integer value) throws JSONException {
		payload.put("AutofillCreditCardEnabled", String.valueOf(value));
	}

	public void setAllowPasswordManagerIE(Integer value) throws JSONException {
		// Same translation as the IE autofill setter: 0 gives "no", 1 gives "yes", anything else
		// "-1".
		String payloadValue = "-1";
		if(value == 0) payloadValue = "no";
		else if(value == 1) payloadValue = "yes";

		payload.put("AllowPasswordManager", String.valueOf(payloadValue));
	}

	public void setSavingBrowsingHistoryDisabled(Integer value) throws JSONException {
		payload.put("SavingBrowserHistoryDisabled", String.valueOf(value));
	}
	
	public void setSavingBrowsingHistoryDisabledInFF(Integer value) throws JSONException {
		payload.put("FFSanitizeOnShutdown", String.valueOf(value));
	}

	public void setAllowThirdPartyCookies(Integer value) throws JSONException {
		// One code sets two keys with opposite senses: a word for the first and a block flag for
		// the second. For example, 0 gives "never" and "1", and 2 gives "from visited" and "0". A
		// code outside 0 to 2 keeps both default texts.
		String val = "Not Configured", chromeVal = "Not configured";
		if(value == 1){
			val = "always" ; chromeVal = "0";
		} else if(value == 0){
			val = "never"; chromeVal = "1";
		}else if(value == 2){
			val = "from visited"; chromeVal = "0";
		}
		payload.put("FFAcceptThirdPartyCookies", val);
		payload.put("BlockThirdPartyCookies", chromeVal);
	}

	public void setSitePerProcess(Integer value) throws JSONException {
		payload.put("SitePerProcess", String.valueOf(value));
	}

	/**
	 * The string is stored as given, without conversion.
	 */
	public void setIsolateOrigins(String value) throws JSONException {
		payload.put("IsolateOrigins", value);
	}

	public void setNetworkPrediction(Integer value) throws JSONException {
		// A code of 1 is stored as 2, so 1 and 2 both give "2" and 0 stays "0".
		value = value == 1 ? 2 : value;
		payload.put("NetworkPredictionOptions", String.valueOf(value));
	}

	public void setPromptForDownload(Integer value) throws JSONException {
		payload.put("PromptForDownloadLocation", String.valueOf(value));
	}

	public void setAllowDeletingHistory(Integer value) throws JSONException {
		payload.put("AllowDeletingBrowserHistory", String.valueOf(value));
	}

	public void setBackgroundModeEnabed(Integer value) throws JSONException {
		payload.put("BackgroundModeEnabled", String.valueOf(value));
	}

	public void setMetricsReportingEnabled(Integer value) throws JSONException {
		payload.put("MetricsReportingEnabled", String.valueOf(value));
	}

	public void setSearchSuggestEnabled(Integer value) throws JSONException {
		payload.put("SearchSuggestEnabled", String.valueOf(value));
	}

	@Override
	public void setPayloadContent() throws JSONException {
		setPayloadContent(payload);
	}

}
