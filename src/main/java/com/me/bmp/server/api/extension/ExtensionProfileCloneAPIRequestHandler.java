/*
 * Clones an extension profile. doPost converts the request with BSPAPIUtil, reshapes it with
 * ExtensionProfileWrapper.toJSONFromInstallExtensionRequest and calls
 * ExtensionDistributionFacade.cloneProfile, then answers 204. HttpException is rethrown, and other
 * failures become a 400 with a null message.
 */
package com.me.bmp.server.api.extension;

import com.me.bmp.server.api.util.BSPAPIUtil;
import com.me.bmp.server.extension.Distribution.ExtensionDistributionFacade;
import com.me.bmp.server.extension.ExtensionProfileWrapper;
import com.me.mdm.api.APIRequest;
import com.me.mdm.api.ApiRequestHandler;
import com.me.mdm.http.HttpException;

import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;

/**
 * 
 * Module Name : BMP Clone Profile
 */
public class ExtensionProfileCloneAPIRequestHandler extends ApiRequestHandler {
	ExtensionDistributionFacade extensionDistributor = new ExtensionDistributionFacade();
	
	@Override
	public Object doPost(APIRequest request) throws HttpException {
		try {
			JSONObject responseJSON = new JSONObject();
			// The 204 status is set before cloneProfile runs, but responseJSON is returned only if
			// the clone call completes without throwing.
			responseJSON.put("status", HttpServletResponse.SC_NO_CONTENT);
			extensionDistributor.cloneProfile(ExtensionProfileWrapper.toJSONFromInstallExtensionRequest(BSPAPIUtil.getInstance().toJSONObject(request)));
			return responseJSON;
		} catch (HttpException e) {
			// to handle mds exception
			throw e;
		} catch (Exception e) {
			// to handle all un caught exception
			throw new HttpException(HttpServletResponse.SC_BAD_REQUEST, null);

		}
	}
}
