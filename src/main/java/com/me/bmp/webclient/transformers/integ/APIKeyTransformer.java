/*
 * Copies a non-null cell value into a JSON object under the api_key key and puts that object into
 * the rendered attributes as PAYLOAD, after the parent renderCell has run.
 */
package com.me.bmp.webclient.transformers.integ;

import com.adventnet.client.components.web.TransformerContext;
import com.me.devicemanagement.framework.webclient.authorization.RolecheckerTransformer;

import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class APIKeyTransformer extends RolecheckerTransformer {

	public Logger logger = Logger.getLogger("BMPConfigurationLogger");
	
	@Override
	public void renderCell(TransformerContext tableContext) {

	        // Failures, including from the parent call, are logged at SEVERE and not rethrown, so
	        // the cell keeps whatever attributes were already set; a null value adds no PAYLOAD.
	        try {
	        	super.renderCell(tableContext);
	            HashMap columnProperties = tableContext.getRenderedAttributes();
	            Object propsValue = tableContext.getPropertyValue();

	            if (propsValue != null) {
	                JSONObject response = new JSONObject();

	                response.put("api_key", propsValue);

	                columnProperties.put("PAYLOAD", response);

	            }
	        } catch (Exception e) {
	        	logger.log(Level.SEVERE,"Exception while render cell....",e);
	        }


	}

}
