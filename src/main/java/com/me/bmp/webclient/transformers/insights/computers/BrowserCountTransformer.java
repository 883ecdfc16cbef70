/*
 * Wraps a non-null cell value in a JSON object under the browser_count key and stores it as the
 * cell's PAYLOAD rendered attribute, after the parent transformer's renderCell has run.
 */
package com.me.bmp.webclient.transformers.insights.computers;

import com.adventnet.client.components.web.TransformerContext;
import com.me.devicemanagement.framework.webclient.authorization.RolecheckerTransformer;

import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class BrowserCountTransformer extends RolecheckerTransformer {

	public Logger logger = Logger.getLogger("BMPConfigurationLogger");
	
	@Override
	public void renderCell(TransformerContext tableContext) {
		

	        try {
	        	super.renderCell(tableContext);
	            HashMap columnProperties = tableContext.getRenderedAttributes();
	            Object propsValue = tableContext.getPropertyValue();

	            // A null value leaves PAYLOAD unset; any exception, including one from the parent
	            // call, is logged at SEVERE and swallowed so the table still renders.
	            if (propsValue != null) {
	                String value = "--";
	                JSONObject response = new JSONObject();

	                response.put("browser_count", propsValue);	                
	                columnProperties.put("PAYLOAD", response);

	            }
	        } catch (Exception e) {
	        	logger.log(Level.SEVERE,"Exception while render cell....",e);
	        }
		
		

	}

}
