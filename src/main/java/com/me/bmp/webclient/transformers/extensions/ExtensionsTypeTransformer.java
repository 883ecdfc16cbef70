/*
 * Turns the rendered extension type into readable text for the EXTENSION_TYPE column only, so
 * "browser_helper" becomes "Browser helper".
 */
package com.me.bmp.webclient.transformers.extensions;

import com.adventnet.client.components.web.TransformerContext;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.webclient.authorization.RolecheckerTransformer;

import java.util.HashMap;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletResponse;

public class ExtensionsTypeTransformer extends RolecheckerTransformer
{
	private Logger logger = Logger.getLogger("BMPConfigurationLogger");
	
	@Override
	public void renderCell(TransformerContext tableContext) throws Exception
    {
		super.renderCell(tableContext);
		HashMap columnProperties=tableContext.getRenderedAttributes();
		String columnalais=tableContext.getPropertyName();
		if(columnalais.equals("ExtensionGroups.EXTENSION_TYPE"))
		{
			try
			{
				// Reads the parent's rendered VALUE rather than the raw property value, so the
				// reformatting starts from what the parent produced.
				String extensionType=(String) columnProperties.get("VALUE");
				columnProperties.put("VALUE",changeExtensionType(extensionType));	
			}	
			catch (Exception e) 
			{
				// A null or empty value fails inside changeExtensionType and arrives here, where
				// it is rethrown as a SyMException with status 500.
				throw new SyMException(HttpServletResponse.SC_INTERNAL_SERVER_ERROR,e.getMessage(), null);
			} 
			
		}
    }

	private String changeExtensionType(String extensionType)
	{
		extensionType=extensionType.replaceAll("_", " ");
		// Only the first character is uppercased; later words keep their own case.
		extensionType=extensionType.substring(0,1).toUpperCase()+extensionType.substring(1);
		return extensionType;
	}
	
	
}
