/*
 * Builds a ChromeSignInPayload from each ChromeSigninPolicy row of a DataObject. It reads four
 * Integer switches and two strings, the sign-in pattern and the download directory. Non-null
 * values go to their setters, then setPayloadContent runs and the UUID from CONFIG_DATA_ITEM_ID is
 * applied. Each row replaces the previous payload, so the last row's payload is returned, or null
 * when the table has no rows.
 */
package com.me.bmp.server.transform.chrome;

import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.bmp.server.payload.CommonPayload;
import com.me.bmp.server.payload.chrome.ChromeSignInPayload;

import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DO2ChromeSignInPayload 
		{
		 public  CommonPayload createPayload (DataObject dataObject)
		 {
			ChromeSignInPayload chromeSignInPayload = null;
			 
				try
				{
					 
				Iterator itr = dataObject.getRows("ChromeSigninPolicy"); // No I18N
		 	      while (itr.hasNext()) 
		 	      {
		 		  Row row = (Row)itr.next();
		 		  Long pUUID =(Long) row.get("CONFIG_DATA_ITEM_ID"); // No I18N
		 		  Integer addPerson=(Integer) row.get("ADD_PERSON"); // No I18N
		 		  Integer browserSignIn=(Integer) row.get("BROWSER_SIGNIN"); // No I18N
		 		  Integer guestMode=(Integer) row.get("GUEST_MODE"); // No I18N
		 		  Integer forceEphemeral=(Integer) row.get("FORCE_EPHEMERAL"); // No I18N
		 		  // The two String columns are forwarded as read. Only null is skipped; any
		 		  // non-null string reaches its setter.
		 		  String signInPattern=(String) row.get("SIGNIN_PATTERN"); // No I18N
		 		  String downloadDirectory=(String) row.get("DOWNLOAD_DIRECTORY"); // No I18N
		 		
		 		  // Created after all reads, so a cast failure on this row leaves the previous
		 		  // row's payload, or null, as the result.
		 		  chromeSignInPayload=new ChromeSignInPayload("1.0","bmp.chromesigninpayload","chrome sign in Policy");// No I18N

		 		  if(addPerson!=null)
		 		  {
		 			  chromeSignInPayload.setAddPerson(addPerson); 
		 		  }
		 		 
		 		  if(browserSignIn!=null)
		 		  {
		 			 chromeSignInPayload.setBrowserSignin(browserSignIn); 
		 		  }
		 		
		 		  if(guestMode!=null)
		 		  {
		 			  chromeSignInPayload.setGuestMode(guestMode);
		 		  }
		 		 
		 		  if(forceEphemeral!=null)
		 		  {
		 			 chromeSignInPayload.setForceEphemeral(forceEphemeral); 
		 		  }
		 		
		 		  if(signInPattern!=null)
		 		  {
		 			 chromeSignInPayload.setSignInPattern(signInPattern); 
		 		  }
		 		  if(downloadDirectory!=null)
		 		  {
		 			 chromeSignInPayload.setDownloadDirectory(downloadDirectory); 
		 		  }
		 		  
		 		  chromeSignInPayload.setPayloadContent();
		 		  chromeSignInPayload.setPayloadUUID(pUUID);
				  }
			}
				
					
			
				catch(Exception ex)
				{
					// Failures are logged. The caller gets the payload as it
					// stood, possibly null.
					Logger.getLogger(DO2ChromeSignInPayload.class.getName()).log(Level.SEVERE, "Exception while reading ChromeSigninPolicy rows", ex); // No I18N
				}
				
				return chromeSignInPayload;
	
			}
		}
