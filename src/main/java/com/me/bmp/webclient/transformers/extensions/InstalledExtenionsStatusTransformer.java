/*
 * Sends the row's extension state to the client as a PAYLOAD entry and leaves the displayed value
 * as the parent rendered it.
 */
package com.me.bmp.webclient.transformers.extensions;

import com.adventnet.client.components.web.TransformerContext;
import com.me.devicemanagement.framework.webclient.authorization.RolecheckerTransformer;

import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONObject;

public class InstalledExtenionsStatusTransformer extends RolecheckerTransformer {

	private Logger logger = Logger.getLogger("BMPConfigurationLogger");

	
	@Override
	public void renderCell(TransformerContext tableContext) throws Exception  {

		try {
			
				super.renderCell(tableContext);
				HashMap columnProperties=tableContext.getRenderedAttributes();
				// The state comes from the row's associated EXTN_STATE column, not from this
				// cell's own value.
				Object extensionstatus=tableContext.getAssociatedPropertyValue("InstalledExtensionDetailsInResource.EXTN_STATE");
				HttpServletRequest request=tableContext.getRequest();
				JSONObject json=new JSONObject();
				json.put("extensionstatus",extensionstatus);
				columnProperties.put("PAYLOAD",json);
	
				
			} catch (Exception e) {
				// Failures are logged and not rethrown, so the cell falls back to the parent's
				// rendering.
				logger.log(Level.SEVERE, "Exception while render cell....", e);

			}
		}
	
}
