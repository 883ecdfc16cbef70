/*
 * Exposes endpoints that link and unlink profiles for a collection. POST and DELETE each turn the
 * request into JSON with ProfilesWrapper.toJSONWithCollectionID and pass it to the shared
 * JavaRulesManagerFacade. Both answer with a status 204 JSON body and let HttpException pass
 * unchanged.
 */
package com.me.bmp.server.api.javarulesmanager.distribution;

import com.adventnet.sym.server.mdm.util.JSONUtil;
import com.me.bmp.server.api.core.profiles.ProfilesWrapper;
import com.me.bmp.server.javarulesmanager.JavaRulesManagerFacade;
import com.me.mdm.api.APIRequest;
import com.me.mdm.api.ApiRequestHandler;
import com.me.mdm.http.HttpException;

public class JavaRulesManagerDistributionAPIRequestHandler extends ApiRequestHandler {

	public JavaRulesManagerDistributionAPIRequestHandler() {
		jrmFacade = new JavaRulesManagerFacade();
	}

	/**
	 * Field initializers run before the constructor body, so this null is replaced by the facade
	 * the constructor creates.
	 */
	JavaRulesManagerFacade jrmFacade = null;

	@Override
	public Object doPost(APIRequest apiRequest) throws HttpException {
		try {
			jrmFacade.associateJrmProfiles(ProfilesWrapper.toJSONWithCollectionID(apiRequest));
			return JSONUtil.toJSON("status", 204);
		} catch (HttpException ex) {
			throw ex;
		} catch (Exception ex) {
			// Any other failure loses its message here, so the caller sees only a 500.
			throw new HttpException(500, null);
		}
	}

	public Object doDelete(APIRequest apiRequest) throws HttpException {
		try {
			jrmFacade.dissociateJrmProfiles(ProfilesWrapper
				.toJSONWithCollectionID(apiRequest));
			return JSONUtil.toJSON("status", 204);
		} catch (HttpException ex) {
			throw ex;
		} catch (Exception ex) {
			throw new HttpException(500, null);
		}
	}
}
