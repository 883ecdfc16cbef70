/*
 * Reads, deletes and modifies a single payload of an extension profile through
 * ExtensionDistributionFacade. Each method converts the request to JSON and reshapes it with
 * ExtensionProfileWrapper.toJSONFromInstallExtensionRequest before it calls the facade. GET and
 * PUT also reshape the facade result with toJSONFromInstallExtensionResponse before putting it
 * under RESPONSE. GET and DELETE build the request JSON with
 * ProfilesWrapper.toJSONWithCollectionID, while PUT uses BSPAPIUtil. An HttpException is rethrown
 * as is; any other failure becomes a 500 for GET and DELETE or a 400 for PUT, each with a null
 * message.
 */
package com.me.bmp.server.api.extension;

import com.me.bmp.server.api.core.profiles.ProfilesWrapper;
import com.me.bmp.server.api.util.BSPAPIUtil;
import com.me.bmp.server.extension.Distribution.ExtensionDistributionFacade;
import com.me.bmp.server.extension.ExtensionProfileWrapper;
import com.me.mdm.api.APIRequest;
import com.me.mdm.api.ApiRequestHandler;
import com.me.mdm.http.HttpException;

import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;

/**
 * Module Name : BMP Individual payload CRUD
 */
public class ExtensionIndividualPayloadAPIRequestHandler extends ApiRequestHandler {

    ExtensionDistributionFacade extensionHandler = new ExtensionDistributionFacade();

	public Object doGet(APIRequest request) throws HttpException {
		 try {
			 JSONObject responseDetails = new JSONObject();
			 responseDetails.put("status", HttpServletResponse.SC_OK);
			 responseDetails.put("RESPONSE",
			 ExtensionProfileWrapper.
			 toJSONFromInstallExtensionResponse(extensionHandler.getPayload(ExtensionProfileWrapper.toJSONFromInstallExtensionRequest(ProfilesWrapper.toJSONWithCollectionID(request)))));
			 return responseDetails;
		} catch (HttpException e) {
			// handle mds exception
			throw e;
		} catch (Exception e) {
			// handle un expected exception
			throw new HttpException(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, null);
		}
	}
	
	public Object doDelete(APIRequest request) throws HttpException {
		try {
			extensionHandler.deletePayload(ExtensionProfileWrapper.toJSONFromInstallExtensionRequest(ProfilesWrapper.toJSONWithCollectionID(request)));
			JSONObject responseJSON = new JSONObject();
			// DELETE answers 204 with no RESPONSE entry. The status is set only after
			// deletePayload returns, so a failed delete never reports success.
			responseJSON.put("status", HttpServletResponse.SC_NO_CONTENT);
			return responseJSON;
		} catch (HttpException e) {
			// to handle mds exception
			throw e;
		} catch (Exception e) {
			// to handle un expected exception
			throw new HttpException(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, null);
		}
	}

	public Object doPut(APIRequest request) throws HttpException {
		try {
			JSONObject responseJSON = new JSONObject();
			 responseJSON.put("status", HttpServletResponse.SC_OK);
			 // The result of modifyPayload goes through the same response wrapper that doGet
			 // applies to getPayload.
			 responseJSON.put("RESPONSE", ExtensionProfileWrapper.toJSONFromInstallExtensionResponse(extensionHandler.modifyPayload(ExtensionProfileWrapper.toJSONFromInstallExtensionRequest(BSPAPIUtil.getInstance().toJSONObject(request)))));
			return responseJSON;
		} catch (HttpException e) {
			throw e;
		} catch (Exception e) {
			throw new HttpException(HttpServletResponse.SC_BAD_REQUEST, null);
		}
	}
}
