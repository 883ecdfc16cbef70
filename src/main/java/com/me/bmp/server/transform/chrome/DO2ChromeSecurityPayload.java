/*
 * Converts each ChromeSecurityRestriction row of a DataObject into a ChromeSecuritySettingPayload
 * of browser security and feature switches. Every column is read as an Integer first. A new
 * payload is then built, and each non-null value goes to its own setter, so a null column leaves
 * that setting as the constructor left it. setPayloadContent runs after all setters, and the UUID
 * from CONFIG_DATA_ITEM_ID is set last. Each row replaces the previous payload, so with several
 * rows only the last is returned, and with none the result is null.
 */
package com.me.bmp.server.transform.chrome;

import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.bmp.server.payload.CommonPayload;
import com.me.bmp.server.payload.chrome.ChromeSecuritySettingPayload;

import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DO2ChromeSecurityPayload 
		{
		 public  CommonPayload createPayload (DataObject dataObject)
		 {
			 ChromeSecuritySettingPayload chromeSecuritySettingPayload = null;
			 try
			 {
				 Iterator itr = dataObject.getRows("ChromeSecurityRestriction"); // No I18N
		 	      while (itr.hasNext()) 
		 	      {
		 		  Row row = (Row)itr.next();
		 		  // The ID is read before the settings but applied only at the end of the row,
		 		  // after setPayloadContent.
		 		  Long pUUID =(Long) row.get("CONFIG_DATA_ITEM_ID"); // No I18N
		 		  
		 		  // All reads happen before the payload is constructed. A ClassCastException on
		 		  // any of these columns therefore leaves the result as the previous row's
		 		  // payload, or null on the first row.
		 		  Integer allowOutdatedPlugins=(Integer) row.get("ALLOW_OUTDATED_PLUGINS"); // No I18N
		 		  Integer alwaysAuthorizePlugins=(Integer) row.get("ALWAYS_AUTHORIZE_PLUGINS"); // No I18N
		 		  // Column names and setter names differ in places; here AUTO_FILL_ENABLED feeds
		 		  // setAllowAutoFillChrome. The pairing is by variable, not by name.
		 		  Integer autoFill =(Integer) row.get("AUTO_FILL_ENABLED"); // No I18N
		 		Integer autofill_creditcard_enable=(Integer) row.get("AUTOFILL_CREDITCARD_ENABLE"); // No I18N
		 		Integer autofill_address_enable=(Integer) row.get("AUTOFILL_ADDRESS_ENABLE"); // No I18N
		 		  Integer devToolsDisabled=(Integer) row.get("DEVELOPER_TOOLS_DISABLED"); // No I18N
		 		  Integer disableScreenshot=(Integer) row.get("DISABLE_SCREENSHOTS"); // No I18N
		 		  Integer IncognitoModeAvailability=(Integer) row.get("INCOGNITO_MODE_AVAILABILITY"); // No I18N
		 		  Integer safebrowingEnabled=(Integer) row.get("SAFE_BROWSING_ENABLED"); // No I18N
		 		Integer printEnabled=(Integer) row.get("PRINTING_ENABLED"); // No I18N
		 		Integer syncDisabled=(Integer) row.get("SYNC_DISABLED"); // No I18N
		 		Integer sSLErrorOverrideAllowed=(Integer) row.get("SSL_ERROR_OVERRIDE_ALLOWED"); // No I18N
		 		Integer enableMediaRouter=(Integer) row.get("ENABLE_MEDIA_ROUTER"); // No I18N
		 		Integer showCastIconInToolbar =(Integer) row.get("SHOW_CAST_ICON_IN_TOOLBAR"); // No I18N
		 		// DISABLE_SAFE_BROWSING_PROCEED_ANYWAY and SAFE_BROWSING_ENABLED are read as
		 		// separate columns and applied by separate setters; neither value affects the
		 		// other here.
		 		Integer disableSafeBrowsingProceedAnyway=(Integer) row.get("DISABLE_SAFE_BROWSING_PROCEED_ANYWAY"); // No I18N
		 		Integer allowFileSelectionDialog=(Integer) row.get("ALLOW_FILE_SELECTION_DIALOGS"); // No I18N
		 		Integer blockThirdPartyCookies=(Integer) row.get("BLOCK_THIRDPARTY_COOKIES"); // No I18N
				Integer Disable3DAPIs=(Integer) row.get("DISABLE_3D_APIS"); // No I18N
		 		Integer ForceGoogleSafeSearch=(Integer) row.get("FORCE_GOOGLE_SAFE_SEARCH"); // No I18N
		 		Integer ForceYouTubeRestrict=(Integer) row.get("FORCE_YOUTUBE_RESTRICT"); // No I18N
		 		Integer HardwareAccelerationModeEnabled=(Integer) row.get("HARDWARE_ACCELERATION_MODE_ENABLED"); // No I18N
		 	Integer SavingBrowserHistoryDisabled=(Integer) row.get("SAVING_BROWSER_HISTORY_DISABLED"); // No I18N
		 		Integer TaskManagerEndProcessEnabled=(Integer) row.get("TASK_MANAGER_END_PROCESS_ENABLED"); // No I18N
		 		Integer CloudPrintSubmitEnabled=(Integer) row.get("CLOUD_PRINT_SUBMIT_ENABLED"); // No I18N
		 		Integer CloudPrintProxyEnabled=(Integer) row.get("CLOUD_PRINT_PROXY_ENABLED"); // No I18N
		 		Integer googleupdate=(Integer) row.get("GOOGLE_UPDATE"); // No I18N
		 		
		 		// Because the payload is built after all reads, a failure in a setter below leaves
		 		// this row's partly filled payload as the result, since the catch does not clear
		 		// it.
		 		chromeSecuritySettingPayload= new ChromeSecuritySettingPayload("1.0","bmp.chromesecuritypolicy","chrome Security Policy");// No I18N
		 		
		 		
		
		 		// Each block below follows the same rule: a null column skips its setter. For a
		 		// row where only SYNC_DISABLED is non-null, setSyncDisabled is the only setter
		 		// called.
		 		if(allowOutdatedPlugins!=null)
		 		{
		 			chromeSecuritySettingPayload.setAllowOutdatedPlugins(allowOutdatedPlugins);
		 		}
		 		if(alwaysAuthorizePlugins!=null)
		 		{
		 			chromeSecuritySettingPayload.setAlwaysAuthorizePlugins(alwaysAuthorizePlugins);
		 		}
		
		 		if(autoFill!=null)
		 		{
		 			chromeSecuritySettingPayload.setAllowAutoFillChrome(autoFill);
		 		}
		 		// The credit card and address autofill columns are applied independently of
		 		// AUTO_FILL_ENABLED, so a row may set either without the general one.
		 		if(autofill_creditcard_enable!=null)
		 		{
		 			chromeSecuritySettingPayload.setAllowAutoFillCreditCardChrome(autofill_creditcard_enable);
		 		}
		 		if(autofill_address_enable!=null)
		 		{
		 			chromeSecuritySettingPayload.setAllowAutoFillAddressChrome(autofill_address_enable);
		 		}
		 				if(devToolsDisabled!=null)
		 		{
		 			chromeSecuritySettingPayload.setDeveloperToolsDisabled(devToolsDisabled);
		 		}
		 				if(disableScreenshot!=null)
		 		{
		 			chromeSecuritySettingPayload.setDisableScreenshots(disableScreenshot);
		 		}
		 				if(IncognitoModeAvailability!=null)
		 		{
		 			chromeSecuritySettingPayload.setIncognitoModeAvailability(IncognitoModeAvailability);
		 		}
		 	 	if(safebrowingEnabled!=null)
		 	 			{
		 		  	chromeSecuritySettingPayload.setSafeBrowsingEnabled(safebrowingEnabled);
		 	 	}
		 	 	if(printEnabled!=null)
	 	 			{
	 		  		chromeSecuritySettingPayload.setPrintingEnabled(printEnabled);
	 	 	}
		 	 if(syncDisabled!=null)
 			{
  		  		chromeSecuritySettingPayload.setSyncDisabled(syncDisabled);
 	 	 }
		 // Like the other columns, SSL_ERROR_OVERRIDE_ALLOWED is forwarded only when present; no
		 // default is written here for a missing value.
		 if( sSLErrorOverrideAllowed!=null)
		 {
			 chromeSecuritySettingPayload.setSSLErrorOverrideAllowed(sSLErrorOverrideAllowed);
		 }
		 if(enableMediaRouter!=null)
		 {
	 		 chromeSecuritySettingPayload.setEnableMediaRouter(enableMediaRouter);
		 }
		 if(showCastIconInToolbar!=null)
		 {
			 chromeSecuritySettingPayload.setShowCastIconInToolbar(showCastIconInToolbar);
		 }
		 if (disableSafeBrowsingProceedAnyway!=null)
		 {
	 		chromeSecuritySettingPayload.setDisableSafeBrowsingProceedAnyway(disableSafeBrowsingProceedAnyway); 
		 }
		 if (allowFileSelectionDialog!=null )
		 {
			 chromeSecuritySettingPayload.setAllowFileSelectionDialogs(allowFileSelectionDialog);
		 }
		 if(blockThirdPartyCookies!=null)
		 {
			 chromeSecuritySettingPayload.setBlockThirdPartyCookies(blockThirdPartyCookies);
		 }
		 if (Disable3DAPIs!=null)
		 {
			 chromeSecuritySettingPayload.setDisable3DAPIs(Disable3DAPIs);
		 }
		 if(ForceGoogleSafeSearch!=null)
		 {
			 chromeSecuritySettingPayload.setForceGoogleSafeSearch(ForceGoogleSafeSearch);
		 }
		 if(ForceYouTubeRestrict!=null)
		 {
			 chromeSecuritySettingPayload.setForceYouTubeRestrict(ForceYouTubeRestrict);
		 }
		 if(HardwareAccelerationModeEnabled!=null)
		 {
			 chromeSecuritySettingPayload.setHardwareAccelerationModeEnabled(HardwareAccelerationModeEnabled);
		 }
		 if (SavingBrowserHistoryDisabled!=null)
		 {
			 chromeSecuritySettingPayload.setSavingBrowserHistoryDisabled(SavingBrowserHistoryDisabled);
		 }
		 if(TaskManagerEndProcessEnabled!=null)
		 {
			 chromeSecuritySettingPayload.setTaskManagerEndProcessEnabled(TaskManagerEndProcessEnabled);
		 }
		 if(CloudPrintSubmitEnabled!=null)
		 {
			 chromeSecuritySettingPayload.setCloudPrintSubmitEnabled(CloudPrintSubmitEnabled);
		 }
		 if(CloudPrintProxyEnabled!=null)
		 {
			 chromeSecuritySettingPayload.setCloudPrintProxyEnabled(CloudPrintProxyEnabled);
		 }
		 // GOOGLE_UPDATE is the last column applied, through setGoogleUpdates, before the payload
		 // content is set.
		 if(googleupdate!=null)
		 {
			 chromeSecuritySettingPayload.setGoogleUpdates(googleupdate);
		 }
		 // Runs once per row, after all of this row's setters and before the UUID is applied.
		 chromeSecuritySettingPayload.setPayloadContent();
		 chromeSecuritySettingPayload.setPayloadUUID(pUUID);
		 
		 }
			 }
			 catch(Exception ex)
				{
					// The exception is logged and not rethrown. The method returns whatever was
					// assigned before the failure.
					Logger.getLogger(DO2ChromeSecurityPayload.class.getName()).log(Level.SEVERE, "Failed to read ChromeSecurityRestriction rows", ex); // No I18N
				}
		 return chromeSecuritySettingPayload;
	}

			

	}
