/*
 * Lets the parent transformer render the cell first. For the APIKeyInfo.VALIDITY column, it then
 * replaces the shown value with Active when the stored time in milliseconds is later than the
 * current clock, and with Expired otherwise, including when the value is null.
 */
package com.me.bmp.webclient.integration.transformers;

import com.adventnet.client.components.web.TransformerContext;
import com.me.devicemanagement.framework.webclient.authorization.RolecheckerTransformer;

import java.util.HashMap;

public class BSPIntegStatusTransformer extends RolecheckerTransformer {
	@Override
	public void renderCell(TransformerContext tableContext) throws Exception {
		super.renderCell(tableContext);
		HashMap columnProperties = tableContext.getRenderedAttributes();
		String columnalais = tableContext.getPropertyName();
		if (columnalais.equals("APIKeyInfo.VALIDITY")) {
			Long validity = (Long) tableContext.getAssociatedPropertyValue("APIKeyInfo.VALIDITY");
			if (validity != null && validity > System.currentTimeMillis()) {
				columnProperties.put("VALUE", "Active");
			} else {
				columnProperties.put("VALUE", "Expired");
			}
		}
	}
}
