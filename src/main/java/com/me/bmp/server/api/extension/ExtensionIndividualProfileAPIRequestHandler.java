/*
 * Reads, modifies and moves to trash one extension profile through ExtensionDistributionFacade.
 * Every method converts the request with BSPAPIUtil and reshapes it with
 * ExtensionProfileWrapper.toJSONFromInstallExtensionRequest before the facade call. doPut builds
 * its reply by calling doGet, so a PUT returns the profile as read after the change. HttpException
 * passes through, and anything else becomes a 400 with a null message.
 */
package com.me.bmp.server.api.extension;

import com.adventnet.sym.server.mdm.util.JSONUtil;
import com.me.bmp.server.api.util.BSPAPIUtil;
import com.me.bmp.server.extension.Distribution.ExtensionDistributionFacade;
import com.me.bmp.server.extension.ExtensionProfileWrapper;
import com.me.mdm.api.APIRequest;
import com.me.mdm.api.ApiRequestHandler;
import com.me.mdm.http.HttpException;

import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;

/**
 * Module Name : BMP Individual profile CRUD
 */
public class ExtensionIndividualProfileAPIRequestHandler extends ApiRequestHandler {

    ExtensionDistributionFacade extensionHandler = new ExtensionDistributionFacade();
    
	public Object doGet(APIRequest request) throws HttpException {
		try {
			 JSONObject responseDetails = new JSONObject();
			 responseDetails.put("status", HttpServletResponse.SC_OK);
			 responseDetails.put("RESPONSE", ExtensionProfileWrapper.toJSONFromInstallExtensionResponse(extensionHandler.getProfile(ExtensionProfileWrapper.toJSONFromInstallExtensionRequest(BSPAPIUtil.getInstance().toJSONObject(request)))));
			 return responseDetails;
		} catch (HttpException ex) {
			//to handle mds exceptions 
			throw ex;
		} catch(Exception ex){
			//to handle un expected exceptions 
			throw new HttpException(HttpServletResponse.SC_BAD_REQUEST, null);
		}
	}

	public Object doPut(APIRequest request) throws HttpException {
		try {
			extensionHandler.modifyProfile(ExtensionProfileWrapper.toJSONFromInstallExtensionRequest(BSPAPIUtil.getInstance().toJSONObject(request)));
			// modifyProfile has already run when doGet is called, so if the read-back fails the
			// change stays in place while the client gets an error. doGet throws only
			// HttpException, which the first catch rethrows unchanged.
			return doGet(request);
		} catch (HttpException ex) {
			//to handle mds exceptions 
			throw ex;
		} catch(Exception ex){
			//to handle un expected exceptions 
			throw new HttpException(HttpServletResponse.SC_BAD_REQUEST, null);
		}
		
	}

	public Object doDelete(APIRequest request) throws HttpException {
		try {
			extensionHandler.moveProfileToTrash(ExtensionProfileWrapper.toJSONFromInstallExtensionRequest(BSPAPIUtil.getInstance().toJSONObject(request)));
			// Answers 204 through JSONUtil.toJSON once moveProfileToTrash returns without
			// throwing.
			return JSONUtil.toJSON("status", HttpServletResponse.SC_NO_CONTENT);
		} catch (HttpException ex) {
			//to handle mds exceptions 
			throw ex;
		} catch(Exception ex){
			//to handle un expected exceptions 
			throw new HttpException(HttpServletResponse.SC_BAD_REQUEST, null);
		}
	}	
	
}
