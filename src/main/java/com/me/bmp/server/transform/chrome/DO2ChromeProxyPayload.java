/*
 * Maps each ChromeProxySettings row of a DataObject to a ChromeProxyPayload holding the row's
 * proxy columns. Each null column skips its setter; setPayloadContent then runs and the UUID is
 * set from CONFIG_DATA_ITEM_ID. Each row replaces the previous payload, so the last row's payload
 * is returned, and null when the table is empty.
 */
package com.me.bmp.server.transform.chrome;

import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.bmp.server.payload.CommonPayload;
import com.me.bmp.server.payload.chrome.ChromeProxyPayload;

import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DO2ChromeProxyPayload 
		{
			public  CommonPayload createPayload (DataObject dataObject)
			{
				ChromeProxyPayload chromeproxy=  null;
				try
				{
					Iterator itr = dataObject.getRows("ChromeProxySettings"); // No I18N
			 	 	while (itr.hasNext())
			 	 	{
							 	 		  
			 	 		 		  Row row = (Row)itr.next();
			 	 		 		  Long pUUID = (Long)row.get("CONFIG_DATA_ITEM_ID"); // No I18N
			 	 		 		  Integer maxConnectionsPerProxy =(Integer) row.get("MAX_CONNECTIONS_PER_PROXY"); // No I18N
			 	 		 		  // PROXY_BYPASS_LIST is read as a Long, not a String, and handed
			 	 		 		  // to setProxyBypassList unchanged. A value of another type fails
			 	 		 		  // the cast, and the method then returns null.
			 	 		 		  Long proxyBypassList=(Long)row.get("PROXY_BYPASS_LIST"); // No I18N
			 	 		 		  String proxyMode=(String)row.get("PROXY_MODE"); // No I18N
			 	 		 		  String proxyPacUrl=(String)row.get("PROXY_PAC_URL"); // No I18N
			 	 		 		  String proxyServer=(String)row.get("PROXY_SERVER"); // No I18N
			 	 		 		  Integer wpadQuickCheckEnabled=(Integer)row.get("WPAD_QUICK_CHECK_ENABLED"); // No I18N
			 	 		 		  
			 	 		 		  
			 	 		  chromeproxy=  new ChromeProxyPayload("1.0","bmp.chromeproxypayload","chrome proxy Policy");// No I18N
			
					if(maxConnectionsPerProxy!=null)
					{
						chromeproxy.setMaxConnectionsPerProxy(maxConnectionsPerProxy);
					}
					if(proxyBypassList!=null)
					{
						chromeproxy.setProxyBypassList(proxyBypassList);
					}
			
					if(proxyMode!=null)
					{
						chromeproxy.setProxyMode(proxyMode);
					}
			
					if(proxyPacUrl!=null)
						{
							chromeproxy.setProxyPacUrl(proxyPacUrl );
						}
			if(proxyServer!=null)
			{
				chromeproxy.setProxyServer(proxyServer);
			}
			if(wpadQuickCheckEnabled!=null)
					{
						chromeproxy.setWPADQuickCheckEnabled(wpadQuickCheckEnabled);
					}
					// Runs only after every optional setter for this row has been applied.
					chromeproxy.setPayloadContent();

					
					chromeproxy.setPayloadUUID(pUUID);
			
			 	 	}
				}
				catch(Exception ex)
				{
					// The error is logged and no partially built payload is returned.
					Logger.getLogger(DO2ChromeProxyPayload.class.getName()).log(Level.SEVERE, "Exception while creating chrome proxy payload", ex); // No I18N
					chromeproxy = null;
				}
				
			
			 	 	 		  	
					return chromeproxy;
			}
}
