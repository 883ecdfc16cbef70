/*
 * Turns each ChromeContentRestriction row of a DataObject into a ChromeContentPayload of default
 * content settings. Every column is nullable: a null column skips its setter, so the payload keeps
 * whatever the constructor gave that setting. For each row, all setters run before
 * setPayloadContent, and the UUID from CONFIG_DATA_ITEM_ID is set last. Each iteration replaces
 * the payload, so only the last row's payload is returned. With no rows the result is null, and
 * any exception is logged and null is returned.
 */
package com.me.bmp.server.transform.chrome;

import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.bmp.server.payload.CommonPayload;
import com.me.bmp.server.payload.chrome.ChromeContentPayload;

import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DO2ChromeContentPayload 
		{
		 public  CommonPayload createPayload (DataObject dataObject)
		 {
			 ChromeContentPayload chromeContentPayload = null;
			 try
			 {
		 	      Iterator itr = dataObject.getRows("ChromeContentRestriction"); // No I18N
		 	      while (itr.hasNext()) 
		 	      {
			
				 		  Row row = (Row)itr.next();
				 		  // A null ID is not rejected; it is passed to setPayloadUUID as is.
				 		  Long pUUID =(Long) row.get("CONFIG_DATA_ITEM_ID"); // No I18N
				 		  // Each setting is read as an Integer. A column holding another type
				 		  // throws ClassCastException, which the catch logs, and the method
				 		  // returns null.
				 		  Integer cookies_Settings = (Integer)(row.get("DEFAULT_COOKIES_SETTING")); // No I18N
				 		  Integer javascript_Settings = (Integer)(row.get("DEFAULT_JAVASCRIPT_SETTING")); // No I18N
				 		  Integer geolocation_Settings = (Integer)(row.get("DEFAULT_GEOLOCATION_SETTING")); // No I18N
				 		  Integer default_imagesetting = (Integer)(row.get("DEFAULT_IMAGES_SETTING")); // No I18N
				 		  Integer default_keygen =(Integer) (row.get("DEFAULT_KEYGEN_SETTING")); // No I18N
				 		  Integer default_notification =(Integer) (row.get("DEFAULT_NOTIFICATIONS_SETTING")); // No I18N
				 		  Integer default_plugin = (Integer)(row.get("DEFAULT_PLUGINS_SETTING")); // No I18N
				 		  Integer default_popups = (Integer)(row.get("DEFAULT_POPUPS_SETTING")); // No I18N
				 		  Integer default_bluetooth_guard = (Integer)(row.get("DEFAULT_WEB_BLUETOOTH_GUARD_SETTING")); // No I18N
				 		  Integer audioCapture=(Integer) (row.get("AUDIO_CAPTURE_ALLOWED")); // No I18N
				 		  Integer videoCapture=(Integer) (row.get("VIDEO_CAPTURE_ALLOWED")); // No I18N
				 		  // A new payload per row means no setting from an earlier row carries
				 		  // into a later one. For rows A then B, A's payload is discarded once B's
				 		  // is built.
				 		  chromeContentPayload= new ChromeContentPayload("1.0","com.mdm.mobiledevice.chromecontentpolicy","chrome Content Policy");// No I18N
				
				 		  
				 		 // Each null check below guards one setter. A row with only
				 		 // DEFAULT_POPUPS_SETTING filled in calls setDefaultPopUpsSettings and no
				 		 // other setter before setPayloadContent.
				 		 if(cookies_Settings!=null)
				 		  {
				 		  chromeContentPayload.setCookiesSettings((Integer)cookies_Settings);
				 		  }
				
				 		  if(javascript_Settings!=null)
				 		  {
				 		  chromeContentPayload.setJavaScriptSettings((Integer)javascript_Settings);
				 		  }
				 		  if(geolocation_Settings!=null)
				 		  {
				 		  chromeContentPayload.setGeolocationSettings((Integer)geolocation_Settings);
				 		  }
				 		  
				if (default_imagesetting !=null)
				{
					chromeContentPayload.setImageSettings((Integer) default_imagesetting);
				}
				 		  
				 if(default_keygen!=null)
				 {
					 chromeContentPayload.setDefaultKeyGen((Integer) default_keygen);
				 }
				 if(default_notification!=null)
				 {
					 chromeContentPayload.setNotificationSettings((Integer) default_notification);
				 }
				 if(default_plugin!=null)
				 {
					 chromeContentPayload.setDefaultPluginSettings((Integer) default_plugin);
				 }
				 
				 if(default_popups!=null)
				 {
					 chromeContentPayload.setDefaultPopUpsSettings((Integer) default_popups);
				 }
				 if(default_bluetooth_guard!=null)
				 {
					 chromeContentPayload.setDefaultBluetoothGuard((Integer)default_bluetooth_guard); 
				 }if(audioCapture!=null)
				 {
					 chromeContentPayload.setAudioCapture(audioCapture);
				 }
				
				 if(videoCapture!=null)
				 {
					 chromeContentPayload.setVideoCapture(videoCapture);
				 }
				
				 // Called after the optional setters and before the UUID is set, the same order
				 // the other Chrome transforms use.
				 chromeContentPayload.setPayloadContent();
				 chromeContentPayload.setPayloadUUID(pUUID);
				 
				 

			
		 	}
		 }
			 catch (final Exception e){
				 Logger.getLogger(DO2ChromeContentPayload.class.getName()).log(Level.SEVERE, "Exception while creating chrome content payload", e); // No I18N
				 // Discarding the payload here means that a row failing partway, or a later row
				 // failing, yields null rather than an earlier row's payload.
				 chromeContentPayload = null;
			
		}
		 
		 return chromeContentPayload;
		 }
		}
