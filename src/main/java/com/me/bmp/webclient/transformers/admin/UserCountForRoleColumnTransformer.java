/*
 * Puts the per-role user count into the cell's JSON payload as a string after the base role-check
 * rendering. An existing JSONObject payload is kept and extended.
 */
package com.me.bmp.webclient.transformers.admin;

import com.adventnet.client.components.web.TransformerContext;
import com.me.bmp.webclient.transformers.common.BSPRoleCheckTransformer;

import java.util.HashMap;

import org.json.JSONObject;

public class UserCountForRoleColumnTransformer extends BSPRoleCheckTransformer {
    @Override
    public void renderCell(TransformerContext tableContext) throws Exception
    {
        JSONObject response;
        super.renderCell(tableContext);
        // userCount is the alias of the COUNT column added by RoleDetailsViewController. Because
        // the value is stringified, a count of 3 becomes "3" and an absent value becomes "null".
        String  userAssociatedCount =""+tableContext.getAssociatedPropertyValue("userCount");
        HashMap columnProperties = tableContext.getRenderedAttributes();
        if ((columnProperties.containsKey("PAYLOAD")) && ((columnProperties.get("PAYLOAD") instanceof JSONObject)))
        {
            response = (JSONObject) columnProperties.get("PAYLOAD");
        }
        else
        {
            response = new JSONObject();
        }
        response.put("userAssociatedCount",userAssociatedCount);
        columnProperties.put("PAYLOAD", response);
    }
}
