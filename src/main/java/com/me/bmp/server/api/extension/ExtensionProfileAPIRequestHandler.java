/*
 * Creates, lists and moves to trash extension profiles through ExtensionDistributionFacade. doPost
 * wraps the converted request for createProfile and wraps the result back. doGet limits the list
 * query to BMPProfileConstant.BSP_EXTENSION_TYPES by adding a Criteria to the request filters
 * before it calls getProfilesList. doDelete passes the request to moveProfileToTrash and answers
 * 204. HttpException passes through; other failures become a 400, or a 500 for DELETE.
 */
package com.me.bmp.server.api.extension;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.me.bmp.server.api.util.BSPAPIUtil;
import com.me.bmp.server.constants.BMPProfileConstant;
import com.me.bmp.server.extension.Distribution.ExtensionDistributionFacade;
import com.me.bmp.server.extension.ExtensionProfileWrapper;
import com.me.mdm.api.APIRequest;
import com.me.mdm.api.ApiRequestHandler;
import com.me.mdm.http.HttpException;

import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;

/**
 * 
 * Module Name : BMP Create Individual profile.
 */
public class ExtensionProfileAPIRequestHandler extends ApiRequestHandler {

	ExtensionDistributionFacade extFacade = new ExtensionDistributionFacade();

	@Override
	public Object doPost(APIRequest request) throws HttpException {
		try {
			JSONObject responseJSON = new JSONObject();
			responseJSON.put("status", HttpServletResponse.SC_OK);
			responseJSON.put("RESPONSE", ExtensionProfileWrapper.toJSONFromInstallExtensionResponse(extFacade.createProfile(ExtensionProfileWrapper.toJSONFromInstallExtensionRequest(BSPAPIUtil.getInstance().toJSONObject(request)))));
			return responseJSON;
		} catch (HttpException e) {
			// to handle mds exceptions
			throw e;
		} catch (Exception e) {
			// handle some unexpected exceptions
			throw new HttpException(HttpServletResponse.SC_BAD_REQUEST, null);
		}
	}

	public Object doGet(APIRequest request) throws HttpException {
		try {
			JSONObject responseJSON = new JSONObject();
			responseJSON.put("status", HttpServletResponse.SC_OK);
			JSONObject profileJSON = BSPAPIUtil.getInstance()
					.toJSONObject(request);
			// The criterion on Profile.PROFILE_TYPE, built with comparator 8 against
			// BSP_EXTENSION_TYPES, is stored in filters as a Criteria object, not as JSON.
			// getProfilesList therefore has to read it as that object.
			Criteria cr = new Criteria(new Column(
					"Profile",
					"PROFILE_TYPE"),
					BMPProfileConstant.BSP_EXTENSION_TYPES, 8);
			// getJSONObject throws JSONException when msg_header or its filters entry is missing,
			// and the generic catch turns that into a 400. Any criteria value already under
			// filters is replaced by this put.
			profileJSON.getJSONObject("msg_header").getJSONObject("filters")
					.put("criteria", cr);
			// The list goes under RESPONSE exactly as getProfilesList returns it, without the
			// response wrapper that doPost applies.
			responseJSON.put("RESPONSE", extFacade.getProfilesList(profileJSON));
			return responseJSON;
		} catch (HttpException e) {
			throw e;
		} catch (Exception e) {
			throw new HttpException(HttpServletResponse.SC_BAD_REQUEST, null);
		}
	}
	
	public Object doDelete(APIRequest apiRequest) throws HttpException {
		try{
			
			extFacade.moveProfileToTrash(
					ExtensionProfileWrapper.toJSONFromInstallExtensionRequest(apiRequest.toJSONObject()));
			JSONObject response = new JSONObject();
			response.put("status", HttpServletResponse.SC_NO_CONTENT);
            return response;
		}
		catch (HttpException e) {
			throw e;
		} 
		catch (Exception e) {
			throw new HttpException(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, null);
		}
	}
}
