/*
 * Builds a ChromeURLSpecificSecurityPayload from each ChromeURLSpecificSecurityRestriction row of
 * a DataObject, carrying two Long settings for certificate handling. The last row's payload is
 * returned, or null when there are no rows. Failures are logged and do not clear a payload already
 * built.
 */
package com.me.bmp.server.transform.chrome;

import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.bmp.server.payload.CommonPayload;
import com.me.bmp.server.payload.chrome.ChromeURLSpecificSecurityPayload;

import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DO2ChromeURLSecurityPayload {

	 public CommonPayload createPayload (DataObject dataObject){
		// The logger is looked up by the fixed name BMPConfigurationLogger, so these messages go
		// to a different logger than the other Chrome transforms, which use their class names.
		Logger logger = Logger.getLogger("BMPConfigurationLogger"); 
	 ChromeURLSpecificSecurityPayload chromeURLSpecificSecurityPayload=  null;
	 try
	 {
		 Iterator itr = dataObject.getRows("ChromeURLSpecificSecurityRestriction"); // No I18N
 	      while (itr.hasNext()) 
 	      {
 	    	 Row row = (Row)itr.next();
 	    	Long pUUID =(Long) row.get("CONFIG_DATA_ITEM_ID"); // No I18N
 	    	Long autoSelectCertificateForUrls=(Long) row.get("AUTO_SELECT_CERTIFICATE_FOR_URLS"); // No I18N
 	    	// The column CERTIFICATE_TRANSPARENCY_ENFORCEMENT_DISABLED supplies the value later
 	    	// passed to setCertificateTransportEnforcement.
 	    	Long certificateTransportEnforcementDisabledForUrls=(Long) row.get("CERTIFICATE_TRANSPARENCY_ENFORCEMENT_DISABLED"); // No I18N
 	    	 
 	    	 
 	    	 
 	    	 
 	    	 chromeURLSpecificSecurityPayload=new ChromeURLSpecificSecurityPayload("1.0","bmp.chromeurlsecuritypolicy","chrome url security Policy");// No I18N

 	    	 if(autoSelectCertificateForUrls!=null)
			 	        {
 	    		 chromeURLSpecificSecurityPayload.setSelectCertificate(autoSelectCertificateForUrls);
			 	        }
 	    	 if(certificateTransportEnforcementDisabledForUrls!=null)
			 	        {
 	    		chromeURLSpecificSecurityPayload.setCertificateTransportEnforcement(certificateTransportEnforcementDisabledForUrls);
			 	        }
 	    	chromeURLSpecificSecurityPayload.setPayloadContent();
 	    	chromeURLSpecificSecurityPayload.setPayloadUUID(pUUID);
 	      }
	 }
	 catch(Exception ex)
		{
		 logger.log(Level.SEVERE, "Exception in obtaining the Data", ex); // No I18N
	 }
 	    	 
	 
	return chromeURLSpecificSecurityPayload;
 	      
}
}
