/*
 * Converts each ChromeURLSpecificContentRestriction row of a DataObject into a
 * ChromeURLSpecificContentPayload of per-site allow and block settings. These cover cookies,
 * images, JavaScript, keygen, notifications, plugins, popups, and audio and video capture. Every
 * such column is read as a Long and passed unchanged to its setter when non-null. After the
 * setters, setPayloadContent runs and the UUID from CONFIG_DATA_ITEM_ID is set. Each row replaces
 * the previous payload, so only the last row's payload is returned, and null when there are no
 * rows.
 */
package com.me.bmp.server.transform.chrome;

import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.bmp.server.payload.CommonPayload;
import com.me.bmp.server.payload.chrome.ChromeURLSpecificContentPayload;

import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DO2ChromeURLContentPayload 
		{
			 public  CommonPayload createPayload (DataObject dataObject)
			 {
				 ChromeURLSpecificContentPayload chromeURLspecificContentPayload=  null;
				 try
				 {
					 // Rows are read in the order getRows returns them, and that order decides
					 // which row's payload is returned.
					 Iterator itr = dataObject.getRows("ChromeURLSpecificContentRestriction"); // No I18N
			 	      while (itr.hasNext()) 
			 	      {
			 	    	 Row row = (Row)itr.next();
			 	    	// A null ID is not rejected; it reaches setPayloadUUID unchanged.
			 	    	Long pUUID=(Long) row.get("CONFIG_DATA_ITEM_ID"); // No I18N
			 	    	// These columns are Longs, unlike the default content settings in
			 	    	// DO2ChromeContentPayload, which are Integers. A column holding an Integer
			 	    	// would fail this cast and end the loop at the catch.
			 	    	Long audioCaptureAllowedUrls=(Long) row.get("AUDIO_CAPTURE_ALLOWED_URLS"); // No I18N
			 	    	Long cookiesAllowedForUrls=(Long) row.get("COOKIES_ALLOWED_FOR_URLS"); // No I18N
			 	    	Long cookiesBlockedForUrls=(Long) row.get("COOKIES_BLOCKED_FOR_URLS"); // No I18N
			 	    	// Cookies have three lists here, allowed, blocked and session only, each
			 	    	// applied independently by its own setter.
			 	    	Long cookiesSessionOnlyForUrls=(Long) row.get("COOKIES_SESSION_ONLY_FOR_URLS"); // No I18N
			 	    	Long imagesAllowedForUrls=(Long) row.get("IMAGES_ALLOWED_FOR_URLS"); // No I18N
			 	    	Long imagesBlockedForUrls=(Long) row.get("IMAGES_BLOCKED_FOR_URLS"); // No I18N
			 	    	Long javaScriptAllowedForUrls=(Long) row.get("JAVASCRIPT_ALLOWED_FOR_URLS"); // No I18N
			 	      Long 	 javaScriptBlockedForUrls=(Long) row.get("JAVASCRIPT_BLOCKED_FOR_URLS"); // No I18N
			 	      Long 	 keygenAllowedForUrls=(Long) row.get("KEYGEN_ALLOWED_FOR_URLS"); // No I18N
			 	      Long 	 keygenBlockedForUrls=(Long) row.get("KEYGEN_BLOCKED_FOR_URLS"); // No I18N
			 	      Long 	 notificationAllowedForUrls=(Long) row.get("NOTIFICATIONS_ALLOWED_FOR_URLS"); // No I18N
			 	        Long  notificationblockedForUrls=(Long) row.get("NOTIFICATIONS_BLOCKED_FOR_URLS"); // No I18N
			 	        Long  pluginsAllowedForUrls=(Long) row.get("PLUGINS_ALLOWED_FOR_URLS"); // No I18N
			 	        Long  pluginsBlockedForUrls=(Long) row.get("PLUGINS_BLOCKED_FOR_URLS"); // No I18N
			 	        Long popupsAllowedForUrls=(Long) row.get("POPUPS_ALLOWED_FOR_URLS"); // No I18N
			 	        Long  popupsBlockedForUrls=(Long) row.get("POPUPS_BLOCKED_FOR_URLS"); // No I18N
			 	        // Video capture has only an allowed column, like audio capture above;
			 	        // neither has a blocked counterpart in this row.
			 	        Long videoCaptureAllowedForUrls=(Long) row.get("VIDEO_CAPTURE_ALLOWED_FOR_URLS"); // No I18N
			 	       // The identifier bmp.chromecontentpolicy differs from the one
			 	       // DO2ChromeContentPayload uses, while the display name, chrome Content
			 	       // Policy, is the same.
			 	       chromeURLspecificContentPayload= new ChromeURLSpecificContentPayload("1.0","bmp.chromecontentpolicy","chrome Content Policy");// No I18N

			 	        
			 	        // Each check below skips its setter on null. A row with only
			 	        // POPUPS_BLOCKED_FOR_URLS filled in reaches setPopupsBlockedForUrls and no
			 	        // other list setter.
			 	        if(audioCaptureAllowedUrls!=null)
			 	        {
			 	        	chromeURLspecificContentPayload.setAudioCaptureAllowedUrls(audioCaptureAllowedUrls);
			 	        }
			 	        
			 	        if(cookiesAllowedForUrls!=null)
			 	        {
			 	        	chromeURLspecificContentPayload.setCookiesAllowedForUrls(cookiesAllowedForUrls);
			 	        }
			 	       
			 	    	if(cookiesBlockedForUrls!=null)
			 	        {
			 	    		chromeURLspecificContentPayload.setCookiesBlockedForUrls(cookiesBlockedForUrls);
			 	        }if(cookiesSessionOnlyForUrls!=null)
			 	        {
			 	        	chromeURLspecificContentPayload.setCookiesSessionOnlyForUrls(cookiesSessionOnlyForUrls);
			 	        }if(imagesAllowedForUrls!=null)
			 	        {
			 	        	chromeURLspecificContentPayload.setImagesAllowedForUrls(imagesAllowedForUrls);
			 	        }if(imagesBlockedForUrls!=null)
			 	        {
			 	        chromeURLspecificContentPayload.setImagesBlockedForUrls(imagesBlockedForUrls);
			 	        }if(javaScriptAllowedForUrls!=null)
			 	        {
			 	        	chromeURLspecificContentPayload.setJavaScriptAllowedForUrls(javaScriptAllowedForUrls);
			 	        }if(javaScriptBlockedForUrls!=null)
			 	        {
			 	        	chromeURLspecificContentPayload.setJavaScriptBlockedForUrls(javaScriptBlockedForUrls);
			 	        }if(keygenAllowedForUrls!=null)
			 	        {
			 	        	chromeURLspecificContentPayload.setKeygenAllwedForUrls(keygenAllowedForUrls);
			 	        }if(keygenBlockedForUrls!=null)
			 	        {
			 	        	chromeURLspecificContentPayload.setKeygenBlockedForUrls(keygenBlockedForUrls);
			 	        }if(notificationAllowedForUrls!=null)
			 	        {
			 	        	chromeURLspecificContentPayload.setNotificationsAllowedForUrls(notificationAllowedForUrls);
			 	        }if(notificationblockedForUrls!=null)
			 	        {
			 	        	chromeURLspecificContentPayload.setNotificationsBlockedForUrls(notificationblockedForUrls);
			 	        }
			 	       if(pluginsAllowedForUrls!=null)
			 	        {
			 	    	   chromeURLspecificContentPayload.setPluginsAllowedForUrls(pluginsAllowedForUrls);
			 	        }if(pluginsBlockedForUrls!=null)
			 	        {
			 	    	   chromeURLspecificContentPayload.setPluginsBlockedForUrls(pluginsBlockedForUrls);
			 	        }if(popupsAllowedForUrls!=null)
			 	        {
			 	        	chromeURLspecificContentPayload.setPopupsAllowedForUrls(popupsAllowedForUrls);
			 	        }if(popupsBlockedForUrls!=null)
			 	        {
			 	        	chromeURLspecificContentPayload.setPopupsBlockedForUrls(popupsBlockedForUrls);
			 	        }if( videoCaptureAllowedForUrls!=null)
			 	        {
			 	        	// The video value goes to setVideoCaptureAllowedUrls, which matches
			 	        	// the audio setter's naming rather than the ForUrls form used for the
			 	        	// other lists.
			 	        	chromeURLspecificContentPayload.setVideoCaptureAllowedUrls(videoCaptureAllowedForUrls);
			 	        }
			 	        
			 	        // Called once per row after all list setters, and the UUID is applied
			 	        // next, the same order the other Chrome transforms follow.
			 	        chromeURLspecificContentPayload.setPayloadContent();
			 	        
			 	        chromeURLspecificContentPayload.setPayloadUUID(pUUID);
			 	      }
				 }
				 catch(Exception ex)
					{
					 Logger.getLogger(DO2ChromeURLContentPayload.class.getName()).log(Level.SEVERE, "Exception while creating chrome URL content payload", ex); // No I18N
				 }
			 	    	 
			 	      
				// Any exception above is logged by the catch, so this may be null
				// or an earlier row's payload.
				return chromeURLspecificContentPayload;
			 	      
			 	}


}
