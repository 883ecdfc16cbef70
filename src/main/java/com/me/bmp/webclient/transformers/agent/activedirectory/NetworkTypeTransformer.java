/*
 * Renders a cell by putting its raw property value into a fresh JSON payload under isADdomain,
 * after the framework role-check rendering. Any exception is logged and swallowed, so none reaches
 * the caller.
 */
package com.me.bmp.webclient.transformers.agent.activedirectory;

import com.adventnet.client.components.web.TransformerContext;
import com.me.devicemanagement.framework.webclient.authorization.RolecheckerTransformer;

import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class NetworkTypeTransformer extends RolecheckerTransformer{
    public Logger logger = Logger.getLogger("BMPConfigurationLogger");
    public NetworkTypeTransformer () {
        super();
    }

    @Override
    public void renderCell(TransformerContext tableContext) {
        try {
            super.renderCell(tableContext);
            HashMap columnProperties = tableContext.getRenderedAttributes();
            Object propsValue = tableContext.getPropertyValue();
            // When the value is null, no payload is written and whatever the base renderer stored
            // stays. A non-null value replaces any existing payload entirely.
            if(propsValue != null) {
                JSONObject response = new JSONObject();
                response.put("isADdomain", propsValue);        
                columnProperties.put("PAYLOAD", response);
            }
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Exception while render cell....", ex);
        }
    }
    
}
