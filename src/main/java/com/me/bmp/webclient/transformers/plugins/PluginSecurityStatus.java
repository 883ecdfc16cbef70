/*
 * Renders a plugin component status either as a JSON PAYLOAD or as localized text, chosen by the
 * render type of the view.
 */
package com.me.bmp.webclient.transformers.plugins;

import com.adventnet.client.components.web.TransformerContext;
import com.adventnet.i18n.I18N;
import com.me.devicemanagement.framework.webclient.authorization.RolecheckerTransformer;

import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class PluginSecurityStatus extends RolecheckerTransformer {

	public Logger logger = Logger.getLogger("BMPConfigurationLogger");

	@Override
	public void renderCell(TransformerContext tableContext) {

		try {
			super.renderCell(tableContext);
			HashMap columnProperties = tableContext.getRenderedAttributes();
			Object signedcount = tableContext.getAssociatedPropertyValue("RESOURCETOCOMPONENTS.STATUS");
			JSONObject json = new JSONObject();
			json.put("signedcount", signedcount);
			int reportType = tableContext.getViewContext().getRenderType();
			// Render type 4 gets the raw status in PAYLOAD under signedcount; any other type gets
			// a localized VALUE instead.
			if (reportType == 4) {
				columnProperties.put("PAYLOAD", json);
			} 
			else {
				// A null status shows the unknown message. equals compares with a boxed Integer,
				// so 102 or 103 matches only when the status is an Integer; any other status
				// leaves VALUE as it was.
				if(signedcount == null){
					columnProperties.put("VALUE", I18N.getMsg("bmp.common.plugins.unknown", new Object[0]));
				} else if(signedcount.equals(102)){
					columnProperties.put("VALUE", I18N.getMsg("bmp.common.plugins.outdated", new Object[0]));
				} else if(signedcount.equals(103)){
					columnProperties.put("VALUE", I18N.getMsg("bmp.common.plugins.untrusted", new Object[0]));
				}
			}
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Exception while render cell....", e);
		}
	}
}
