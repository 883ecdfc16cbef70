/*
 * Adds extensions and lists managed extensions through ExtensionHandler. doPost builds its input
 * from the raw request body alone, decoded as UTF-8, so nothing outside the body reaches
 * addExtension. doGet converts the whole request with BSPAPIUtil before it calls
 * getManagedExtensionList. Both return the handler result under RESPONSE with status 200.
 */
package com.me.bmp.server.api.extension;

import com.me.bmp.server.api.util.BSPAPIUtil;
import com.me.bmp.server.extension.ExtensionHandler;
import com.me.mdm.api.APIRequest;
import com.me.mdm.api.ApiRequestHandler;
import com.me.mdm.api.error.APIHTTPException;
import com.me.mdm.http.HttpException;

import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;

public class ExtensionAPIRequestHandler extends ApiRequestHandler {


    ExtensionHandler extensionHandler = new ExtensionHandler();

	@Override
	public Object doPost(APIRequest request) throws HttpException {
		try {			
			 JSONObject responseJSON = new JSONObject();
			 responseJSON.put("status", HttpServletResponse.SC_OK);
			 // A body that is not valid JSON makes the JSONObject constructor throw, and the
			 // generic catch turns that into a 400 carrying the exception's message.
			 responseJSON.put("RESPONSE", extensionHandler.addExtension(new JSONObject(new String(request.requestBody, "UTF-8"))));
			return responseJSON;
		} catch (APIHTTPException e) {
			// for mds exception
			throw e;
		} catch (Exception e) {
			// for unexpected
			throw new APIHTTPException(HttpServletResponse.SC_BAD_REQUEST,e.getMessage());
		}
	}

	public Object doGet(APIRequest request) throws APIHTTPException {
		try {
			JSONObject responseJSON = new JSONObject();
			 responseJSON.put("status", HttpServletResponse.SC_OK);
			 JSONObject requestJSON = BSPAPIUtil.getInstance().toJSONObject(request);
			 responseJSON.put("RESPONSE", extensionHandler.getManagedExtensionList(requestJSON));
			 return responseJSON;
		} catch (APIHTTPException ex) {
			throw ex;
		} catch (Exception ex) {
			// Here the 400 is thrown with a null message, whereas doPost passes on the cause's
			// message.
			throw new APIHTTPException(HttpServletResponse.SC_BAD_REQUEST, null);
		}
	}
}
