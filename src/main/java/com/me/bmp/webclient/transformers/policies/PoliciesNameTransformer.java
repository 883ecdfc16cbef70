/*
 * Marks each rendered policy-name cell with whether the table is shown in trash view, read from
 * the request's trash parameter, by storing a JSON PAYLOAD that holds only the isTrash flag.
 * Errors are logged rather than thrown.
 */
package com.me.bmp.webclient.transformers.policies;

import com.adventnet.client.components.web.TransformerContext;
import com.me.devicemanagement.framework.webclient.authorization.RolecheckerTransformer;

import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class PoliciesNameTransformer extends RolecheckerTransformer {

    public Logger logger = Logger.getLogger("BMPConfigurationLogger");

    @Override
    public void renderCell(TransformerContext tableContext) {
        try {
            super.renderCell(tableContext);
            String trashReq =  tableContext.getRequest().getParameter("trash");
            Boolean trash = false;
            // Only the value true, in any letter case, sets the flag; a missing parameter or any
            // other value leaves it false.
            if(trashReq != null && trashReq.equalsIgnoreCase("true")){
                trash = true;
            }
            HashMap columnProperties = tableContext.getRenderedAttributes();
            Object propsValue = tableContext.getPropertyValue();
            // The cell value is not copied into the payload; it only decides whether a payload is
            // written at all.
            if (propsValue != null) {
                String value = "--";
                JSONObject response = new JSONObject();
                response.put("isTrash", trash);
                columnProperties.put("PAYLOAD", response);
            }
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Exception while render cell....", e);
        }
    }
}
