/*
 * Wraps a table cell's non-null value in a JSON object under DEVICECOUNT and stores it as the
 * cell's PAYLOAD attribute, after the parent transformer has rendered the cell. Exceptions are
 * logged, not thrown, so a failing cell does not stop the table render.
 */
package com.me.bmp.webclient.transformers.policies;

import com.adventnet.client.components.web.TransformerContext;
import com.me.devicemanagement.framework.webclient.authorization.RolecheckerTransformer;

import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class AssociatedDevicesCountTransformer extends RolecheckerTransformer {

    public Logger logger = Logger.getLogger("BMPConfigurationLogger");

    @Override
    public void renderCell(TransformerContext tableContext) {
        try {
            super.renderCell(tableContext);
            HashMap columnProperties = tableContext.getRenderedAttributes();
            Object propsValue = tableContext.getPropertyValue();
            // A null value writes no PAYLOAD, so the attributes stay as the parent call left them.
            if (propsValue != null) {
                String value = "--";
                JSONObject response = new JSONObject();
                response.put("DEVICECOUNT", propsValue);
                columnProperties.put("PAYLOAD", response);
            }
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Exception while render cell....", e);
        }
    }
}
