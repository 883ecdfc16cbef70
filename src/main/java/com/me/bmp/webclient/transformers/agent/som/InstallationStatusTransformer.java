/*
 * Replaces the cell payload with a JSON object that holds only the row's installation status,
 * after the framework role-check rendering. Any exception, including a null or non-Integer status
 * failing the int cast, is logged and swallowed.
 */
package com.me.bmp.webclient.transformers.agent.som;

import com.adventnet.client.components.web.TransformerContext;
import com.me.devicemanagement.framework.webclient.authorization.RolecheckerTransformer;

import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class InstallationStatusTransformer extends RolecheckerTransformer
{
	public Logger logger = Logger.getLogger("BMPConfigurationLogger");
    
	public InstallationStatusTransformer()
	{
		super();
	}

	@Override
	public void renderCell(TransformerContext tableContext)
	{
		try {
			super.renderCell(tableContext);
			int installation_status = (int)tableContext.getAssociatedPropertyValue("ManagedComputer.INSTALLATION_STATUS");
			HashMap columnProperties = tableContext.getRenderedAttributes();
			
			JSONObject response = new JSONObject();
	        response.put("installation_status", installation_status);
	        // Because a fresh object is stored, any keys the base renderer put under PAYLOAD are
	        // discarded.
	        columnProperties.put("PAYLOAD", response);
		} catch (Exception ex) {
			logger.log(Level.SEVERE, "Exception while render cell....", ex);
		}
		
	}
}
