/*
 * Adds error details to the remarks cell after the I18N base rendering: the row's error code and,
 * when a knowledge-base URL is present, that URL after BSPUtil.replaceProductUrlLoaderValuesinText
 * has processed it. An existing JSONObject payload is extended; otherwise a new one is created.
 * JSONExceptions are logged and swallowed.
 */
package com.me.bmp.webclient.transformers.agent.som;

import com.adventnet.client.components.web.TransformerContext;
import com.me.bmp.server.util.BSPUtil;
import com.me.bmp.webclient.inv.I18NTransformer;

import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class RemarksColumnTransformer extends I18NTransformer {
    public static Logger logger = Logger.getLogger("BMPConfigurationLogger");

    @Override
    public void renderCell(TransformerContext tableContext) {
        super.renderCell(tableContext);      
        // Stringifying turns a missing URL into the text "null", which is why the check below also
        // rejects "null".
        String errorCodeKbUrl = "" + tableContext.getAssociatedPropertyValue("ErrorCodeToKBUrl.KB_URL");
        // This cast sits outside the try block, so a non-Integer value throws ClassCastException
        // out of renderCell, since only JSONException is caught.
        Integer errorCode = (Integer)tableContext.getAssociatedPropertyValue("ManagedComputerToErrCode.ERROR_CODE");
        try {
			HashMap columnProperties = tableContext.getRenderedAttributes();
			
			JSONObject response;
			if ((columnProperties.containsKey("PAYLOAD")) && ((columnProperties.get("PAYLOAD") instanceof JSONObject)))
	        {
	            response = (JSONObject) columnProperties.get("PAYLOAD");
	        }
	        else
	        {
	            response = new JSONObject();
	        }
			
			// Without an error code nothing is added, even when a URL exists. The payload is still
			// stored.
			if(errorCode != (Integer) null){
				response.put("errorCode", errorCode);
				if(errorCodeKbUrl != null && !"".equalsIgnoreCase(errorCodeKbUrl) && !"null".equalsIgnoreCase(errorCodeKbUrl))
				{
					errorCodeKbUrl = BSPUtil.replaceProductUrlLoaderValuesinText(errorCodeKbUrl);
					response.put("errorCodeKbUrl", errorCodeKbUrl);
				}
			}
			 // This runs even when nothing was added, so unless a JSONException is thrown the cell
			 // ends with a JSONObject payload.
			 columnProperties.put("PAYLOAD", response);
		} catch (JSONException ex) {
			logger.log(Level.SEVERE, " -------- Exception in Rendering Cell -------- ", ex);
		}
    }
}
