/*
 * Adds a payload to an extension profile, and reads the profile back, through
 * ExtensionDistributionFacade, with ExtensionProfileWrapper reshaping both the input and the
 * output. doPost builds its request JSON with ProfilesWrapper.toJSONWithCollectionID, and doGet
 * builds it with BSPAPIUtil. Both return status 200 with the wrapped facade result under RESPONSE.
 * HttpException is rethrown, and any other failure becomes a 400 with a null message.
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
 * Module Name : BMP PayloadForIndividualProfile
 */
public class ExtensionPayloadAPIRequestHandler extends ApiRequestHandler {
	
	ExtensionDistributionFacade extFacade = new ExtensionDistributionFacade();
	
    @Override
    public Object doPost(APIRequest request) throws HttpException{
    	try{
    		JSONObject responseJSON = new JSONObject();
			responseJSON.put("status", HttpServletResponse.SC_OK);
			// RESPONSE holds what addPayload returned, after toJSONFromInstallExtensionResponse,
			// not a fresh read of the profile.
			responseJSON.put("RESPONSE", ExtensionProfileWrapper.toJSONFromInstallExtensionResponse(extFacade.addPayload(ExtensionProfileWrapper.toJSONFromInstallExtensionRequest(ProfilesWrapper.toJSONWithCollectionID(request)))));
			return responseJSON;
    	}
		catch(HttpException e){
			//handle mds exception
			throw e;
		}catch(Exception ex){
    		//to handle un expected exception
			throw new HttpException(HttpServletResponse.SC_BAD_REQUEST, null);
    	}
	}
    
	public Object doGet (APIRequest request) throws HttpException {
		try {
			JSONObject responseJSON = new JSONObject();
			responseJSON.put("status", HttpServletResponse.SC_OK);
			// GET calls getProfile with the same request conversion that
			// ExtensionIndividualProfileAPIRequestHandler uses for its GET.
			responseJSON.put("RESPONSE", ExtensionProfileWrapper.toJSONFromInstallExtensionResponse(extFacade.getProfile(ExtensionProfileWrapper.toJSONFromInstallExtensionRequest(BSPAPIUtil.getInstance().toJSONObject(request)))));
			return responseJSON;
		} 
		//to handle MDS exception
		catch (HttpException e) {
			throw e;
		}
		//to handle un expected exception
		catch (Exception e) {
			throw new HttpException(HttpServletResponse.SC_BAD_REQUEST, null);
		}
	}
}
