/*
 * Publishes an extension profile by passing the request, converted with BSPAPIUtil, to
 * ExtensionDistributionFacade.publishProfile and answering 204. HttpException passes through, and
 * other failures become a 400.
 */
package com.me.bmp.server.api.extension;

import com.me.bmp.server.api.util.BSPAPIUtil;
import com.me.bmp.server.extension.Distribution.ExtensionDistributionFacade;
import com.me.mdm.api.APIRequest;
import com.me.mdm.api.ApiRequestHandler;
import com.me.mdm.http.HttpException;

import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;

/**
 * 
 * Module Name : BMP Publish Profile
 */
public class ExtensionPublishAPIRequestHandler extends ApiRequestHandler {
	ExtensionDistributionFacade extensionDistributor = new ExtensionDistributionFacade();
	
	@Override
	public Object doPost(APIRequest request) throws HttpException {
		try {
			JSONObject responseJSON = new JSONObject();
			responseJSON.put("status", HttpServletResponse.SC_NO_CONTENT);
			// Unlike the clone handler, this handler does not reshape the request with
			// ExtensionProfileWrapper, so publishProfile gets the converted request as it is.
			extensionDistributor.publishProfile(BSPAPIUtil.getInstance().toJSONObject(request));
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
