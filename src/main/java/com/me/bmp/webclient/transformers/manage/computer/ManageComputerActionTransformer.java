/*
 * Decides whether a row's action control is disabled from three status values of that row and puts
 * the flag in a JSON PAYLOAD, with a key name that depends on which column is being rendered.
 */
package com.me.bmp.webclient.transformers.manage.computer;

import com.adventnet.client.components.web.TransformerContext;
import com.me.bmp.webclient.transformers.common.BSPRoleCheckTransformer;

import java.util.HashMap;
import java.util.logging.Logger;

import org.json.JSONObject;

public class ManageComputerActionTransformer extends BSPRoleCheckTransformer {

    public Logger logger = Logger.getLogger("BMPConfigurationLogger");

    @Override
    public void renderCell(TransformerContext tableContext) throws Exception {
        super.renderCell(tableContext);
        // Each status is turned into text and then parsed, so a missing value becomes "null" and
        // parseInt throws NumberFormatException, which propagates out of renderCell.
        Integer dc_managedstatus = Integer.parseInt(tableContext.getAssociatedPropertyValue("ManagedComputer.MANAGED_STATUS")+"");
        Integer bsp_managedstatus = Integer.parseInt(tableContext.getAssociatedPropertyValue("ManagedResourceBsp.MANAGED_STATUS")+"");
        Integer bsp_installationstatus = Integer.parseInt(tableContext.getAssociatedPropertyValue("ManagedResourceBsp.INSTALLATION_STATUS")+"");
        String columnalias = tableContext.getPropertyName();
        HashMap columnProperties = tableContext.getRenderedAttributes();
        JSONObject response = new JSONObject();


        Boolean disableStatus = false;

        // The control stays enabled only when all three match 61, 61 and 22; for example 61, 61,
        // 21 disables it.
        if (dc_managedstatus != 61 || bsp_managedstatus != 61 || bsp_installationstatus != 22) {
            disableStatus = true;
        }

        // The Checkbox column, matched case-insensitively, gets the isDisabled key; every other
        // column gets disable.
        if (columnalias.equalsIgnoreCase("Checkbox")) {
            response.put("isDisabled", disableStatus);

        } else {
            response.put("disable", disableStatus);

        }
        columnProperties.put("PAYLOAD", response);

    }

}
