/*
 * Wraps each non-null cell value as the row's event type in a JSON payload for the client, after
 * the role-checking parent has rendered the cell.
 */
package com.me.bmp.webclient.transformers.audit;

import com.adventnet.client.components.web.TransformerContext;
import com.me.devicemanagement.framework.webclient.authorization.RolecheckerTransformer;

import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class AuditLogEventTransformer extends RolecheckerTransformer {

	public Logger logger = Logger.getLogger("BMPConfigurationLogger");

	@Override
	public void renderCell(TransformerContext tableContext) {

		try {
			super.renderCell(tableContext);
			HashMap columnProperties = tableContext.getRenderedAttributes();
			Object propsValue = tableContext.getPropertyValue();
			// A null value adds no PAYLOAD, and any failure is only logged, so the cell keeps the
			// attributes the parent set.
			if (propsValue != null) {

				JSONObject response = new JSONObject();
				response.put("event_type", propsValue);
				columnProperties.put("PAYLOAD", response);
			}
			
		} catch (Exception e) {
			 logger.log(Level.SEVERE, "Exception while render cell....", e);
		}
	}
}
