/*
 * Turns a row's signed and unsigned plugin counts into either a JSON PAYLOAD or a localized secure
 * or unsecure label, chosen by the render type of the view.
 */
package com.me.bmp.webclient.transformers.plugins;

import com.adventnet.client.components.web.TransformerContext;
import com.adventnet.i18n.I18N;
import com.me.devicemanagement.framework.webclient.authorization.RolecheckerTransformer;

import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class PluginsSignatureTransformer extends RolecheckerTransformer {

	public Logger logger = Logger.getLogger("BMPConfigurationLogger");

	@Override
	public void renderCell(TransformerContext tableContext) {

		try {
			super.renderCell(tableContext);
			HashMap columnProperties = tableContext.getRenderedAttributes();
			// The casts unbox directly, so a null or non-Integer count throws; the catch below
			// logs it and the cell gets neither PAYLOAD nor VALUE from this method.
			int signedcount = (Integer) tableContext.getAssociatedPropertyValue("signedcount");
			int unsignedplugincount = (Integer) tableContext.getAssociatedPropertyValue("unsignedplugincount");
			JSONObject json = new JSONObject();
			json.put("signedcount", signedcount);
			json.put("unsignedplugincount", unsignedplugincount);
			int reportType = tableContext.getViewContext().getRenderType();
			if (reportType == 4) {
				columnProperties.put("PAYLOAD", json);
			} 
			else {
				// Only the unsigned count decides the label: 0 gives the secure message and 2
				// gives unsecure, whatever the signed count is.
				if(unsignedplugincount > 0){
					columnProperties.put("VALUE", I18N.getMsg("bmp.common.plugins.unsecure", new Object[0]));
				} else {
					columnProperties.put("VALUE", I18N.getMsg("bmp.common.plugins.secure", new Object[0]));
				}
			}
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Exception while render cell....", e);
		}
	}
}
