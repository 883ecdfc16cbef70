/*
 * Hides the policy status column in trash view and otherwise renders each non-null status as a
 * JSON PAYLOAD under the key status. The column check reads the request's trash parameter, and
 * rendering errors are logged rather than thrown.
 */
package com.me.bmp.webclient.transformers.policies;

import com.adventnet.client.components.web.TransformerContext;
import com.me.devicemanagement.framework.webclient.authorization.RolecheckerTransformer;

import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class PolicyStatusTransformer extends RolecheckerTransformer {

    public Logger logger = Logger.getLogger("BMPConfigurationLogger");

    @Override
    protected boolean checkIfColumnRendererable(TransformerContext tableContext) throws Exception {
        // For example trash=TRUE returns false and the column is not rendered; without the
        // parameter the parent's own check decides.
        String trashView = tableContext.getRequest().getParameter("trash");
        if (trashView != null && trashView.equalsIgnoreCase("true")) {
            return false;
        }
        return super.checkIfColumnRendererable(tableContext);
    }


    @Override
    public void renderCell(TransformerContext tableContext) {
        try {
            super.renderCell(tableContext);
            HashMap columnProperties = tableContext.getRenderedAttributes();
            Object propsValue = tableContext.getPropertyValue();
            if (propsValue != null) {
                JSONObject response = new JSONObject();
                response.put("status", propsValue);
                columnProperties.put("PAYLOAD", response);
            }
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Exception while render cell....", e);
        }
    }
}
