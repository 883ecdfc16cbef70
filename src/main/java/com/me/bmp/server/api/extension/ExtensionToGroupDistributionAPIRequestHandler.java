/*
 * Associates extension profiles with groups and removes that association through
 * ExtensionDistributionFacade. POST calls associateProfilesToGroups and DELETE calls
 * disassociateProfilesToGroups. Each passes the request converted by BSPAPIUtil and reshaped by
 * ExtensionProfileWrapper.toJSONFromInstallExtensionRequest. Both answer 204 through
 * JSONUtil.toJSON once the facade returns. An HttpException is rethrown, and other failures become
 * a 500 with a null message.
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

/**
 * 
 * Module Name : BMP Distribute To Group
 */
public class ExtensionToGroupDistributionAPIRequestHandler extends ApiRequestHandler {
	
	ExtensionDistributionFacade extensionFacade = null;
	
	public ExtensionToGroupDistributionAPIRequestHandler() {
		// Each handler instance builds and keeps its own facade here, at construction time.
		extensionFacade = new ExtensionDistributionFacade();
	}

	@Override
	public Object doPost(APIRequest request) throws HttpException {
		try 
		{
			extensionFacade.associateProfilesToGroups(ExtensionProfileWrapper.toJSONFromInstallExtensionRequest(BSPAPIUtil.getInstance().toJSONObject(request)));
			return JSONUtil.toJSON("status",
					HttpServletResponse.SC_NO_CONTENT);
		}
		catch(HttpException e) 
		{
			throw e;
		}
		catch(Exception e)
		{
			throw new HttpException(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, null);
		}
	}

	public Object doDelete(APIRequest request) throws HttpException {
		try
		{
			extensionFacade.disassociateProfilesToGroups(ExtensionProfileWrapper.toJSONFromInstallExtensionRequest(BSPAPIUtil.getInstance().toJSONObject(request)));
			return JSONUtil.toJSON("status",
					HttpServletResponse.SC_NO_CONTENT);
		}
		catch(HttpException e) {
			throw e;
		}
		catch(Exception e)
		{
			throw new HttpException(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, null);
		}
	}
}
