/*
 * Adds a roleEditable flag to the action cell's JSON payload, taken from the row's
 * UMRole.IS_EDITABLE value, after the base role-check rendering.
 */
package com.me.bmp.webclient.transformers.admin;

import com.adventnet.client.components.web.TransformerContext;
import com.me.bmp.webclient.transformers.common.BSPRoleCheckTransformer;

import java.util.HashMap;
import java.util.logging.Logger;

import org.json.JSONObject;

public class RolesActionCellTransformer extends BSPRoleCheckTransformer {
    public static Logger logger = Logger.getLogger("BMPConfigurationLogger");

    @Override
    public void renderCell(TransformerContext tableContext) throws Exception
    {
        JSONObject response;
        // Concatenating with an empty string turns the value into text, so a missing value arrives
        // as the string "null" and not as a Java null.
        String  isRoleEditable =""+tableContext.getAssociatedPropertyValue("UMRole.IS_EDITABLE");
        super.renderCell(tableContext);
        HashMap columnProperties = tableContext.getRenderedAttributes();
        // An existing JSONObject payload is extended so its other keys survive. A missing or
        // non-JSON payload is replaced by a fresh object.
        if ((columnProperties.containsKey("PAYLOAD")) && ((columnProperties.get("PAYLOAD") instanceof JSONObject)))
        {
            response = (JSONObject) columnProperties.get("PAYLOAD");
        }
        else
        {
            response = new JSONObject();
        }
        response.put("roleEditable",isRoleEditable);
        columnProperties.put("PAYLOAD", response);
    }
}
