/*
 * Returns extensions from ExtensionFacade.get for the request converted with BSPAPIUtil, placed
 * under RESPONSE with status 200. HttpException is rethrown, and other failures become a 400.
 */
package com.me.bmp.server.api.extension;

import com.me.bmp.server.api.util.BSPAPIUtil;
import com.me.bmp.server.extension.ExtensionFacade;
import com.me.mdm.api.APIRequest;
import com.me.mdm.api.ApiRequestHandler;
import com.me.mdm.http.HttpException;

import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;

public class ExtensionsAPIRequestHandler extends ApiRequestHandler {

	ExtensionFacade extensionFacade = new ExtensionFacade();

	public Object doGet(APIRequest request) throws HttpException {

		try 
		{
			JSONObject respJSON = new JSONObject();
			respJSON.put("status", HttpServletResponse.SC_OK);
			respJSON.put("RESPONSE", extensionFacade.get(BSPAPIUtil.getInstance().toJSONObject(request)));

			return respJSON;
		}
		catch(HttpException e)
		{
			throw e;
		}
		catch(Exception e)
		{
			// The cause's message is passed into the HttpException, whereas most of the other
			// extension handlers pass null.
			throw new HttpException(HttpServletResponse.SC_BAD_REQUEST, e.getMessage());
		}
	}
}
