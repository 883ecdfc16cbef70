/*
 * Builds the computer-name cell's payload from the row's installation status and, when one is
 * recorded, the agent's last contact time as a long. This runs after role-check rendering. Unlike
 * InstallationStatusTransformer, this class lets exceptions propagate out of renderCell.
 */
package com.me.bmp.webclient.transformers.agent.som;

import com.adventnet.client.components.web.TransformerContext;
import com.me.devicemanagement.framework.webclient.authorization.RolecheckerTransformer;

import java.util.HashMap;
import java.util.logging.Logger;

import org.json.JSONObject;

public class ComputerNameTransformer extends RolecheckerTransformer 
{
    public Logger logger = Logger.getLogger("BMPConfigurationLogger");

    public ComputerNameTransformer()
    {
        super();
    }

    @Override
    public void renderCell(TransformerContext tableContext) throws Exception
    {
        super.renderCell(tableContext);
        // The cast unboxes an Integer. A null status throws NullPointerException and a non-Integer
        // value throws ClassCastException, and both escape renderCell.
        int installation_status = (int)tableContext.getAssociatedPropertyValue("ManagedComputer.INSTALLATION_STATUS");
        HashMap<String, Object> columnProperties = tableContext.getRenderedAttributes();
        JSONObject response = new JSONObject();
        response.put("installation_status", installation_status);

        //Add the agent's last contact time when one is recorded.
        if(tableContext.getAssociatedPropertyValue("ManagedResourceBsp.LAST_ACCESS_TIME") != null)
        {
            // The value is parsed from its string form, so it must print as a whole number: a
            // stored 1234 becomes the long 1234, while a decimal string throws
            // NumberFormatException.
            long agent_last_contact_time = Long.parseLong(""+tableContext.getAssociatedPropertyValue("ManagedResourceBsp.LAST_ACCESS_TIME"));
            response.put("agent_last_contact_time", agent_last_contact_time);
        }
        // The fresh object replaces any payload the base renderer stored.
        columnProperties.put("PAYLOAD", response);
    }
}
