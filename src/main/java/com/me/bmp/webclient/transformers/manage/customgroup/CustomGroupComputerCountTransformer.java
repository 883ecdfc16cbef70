/*
 * Puts a non-null cell value into a JSON object under COMPUTERCOUNT and stores it as the cell's
 * PAYLOAD rendered attribute, after the parent renderCell has run.
 */
package com.me.bmp.webclient.transformers.manage.customgroup;

import com.adventnet.client.components.web.TransformerContext;
import com.me.devicemanagement.framework.webclient.authorization.RolecheckerTransformer;

import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class CustomGroupComputerCountTransformer extends RolecheckerTransformer {

    public Logger logger = Logger.getLogger("BMPConfigurationLogger");

    @Override
    public void renderCell(TransformerContext tableContext) {

        try {
            super.renderCell(tableContext);
            HashMap columnProperties = tableContext.getRenderedAttributes();
            Object propsValue = tableContext.getPropertyValue();

            // With a null value no PAYLOAD is added; exceptions anywhere in the method are logged
            // at SEVERE and swallowed rather than breaking the table render.
            if (propsValue != null) {
                String value = "--";
                JSONObject response = new JSONObject();

                response.put("COMPUTERCOUNT", propsValue);
                columnProperties.put("PAYLOAD", response);

            }
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Exception while render cell....", e);
        }
    }
}
