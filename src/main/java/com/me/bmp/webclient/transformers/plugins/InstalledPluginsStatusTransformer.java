/*
 * Puts the row's ResourceToBrowserPluginRel.STATUS value into a JSON PAYLOAD under the
 * pluginstatus key, after the parent renderCell has run.
 */
package com.me.bmp.webclient.transformers.plugins;

import com.adventnet.client.components.web.TransformerContext;
import com.me.devicemanagement.framework.webclient.authorization.RolecheckerTransformer;

import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class InstalledPluginsStatusTransformer extends RolecheckerTransformer {

    private Logger logger = Logger.getLogger("BMPConfigurationLogger");

    @Override
    public void renderCell(TransformerContext tableContext) throws Exception {

        try {
        	super.renderCell(tableContext);
            HashMap columnProperties = tableContext.getRenderedAttributes();
            String columnalais = tableContext.getPropertyName();
            Object propsValue = tableContext.getPropertyValue();
            Object pluginstatus = tableContext.getAssociatedPropertyValue("ResourceToBrowserPluginRel.STATUS");
            tableContext.getRequest();

            String value = "--";
            JSONObject json = new JSONObject();
                
            // Unlike the count transformers, the payload is set even when the status is null;
            // exceptions are caught and logged at SEVERE here, so none leave the method.
            json.put("pluginstatus", pluginstatus);
            columnProperties.put("PAYLOAD", json);
        } 
        catch (Exception e) {
            logger.log(Level.SEVERE,"Exception while render cell....",e);
        }
        }

}
