/*
 * Publishes a download-access profile. doPost turns the API request into JSON, reshapes it with
 * DownloadAccessWrapper.toJSONFromRouterRequest and passes it to
 * DownloadAccessFacade.publishProfile, then answers with status 204.
 */
package com.me.bmp.server.api.downloadaccess;

import com.me.bmp.server.downloadaccess.DownloadAccessFacade;
import com.me.bmp.server.downloadaccess.DownloadAccessWrapper;
import com.me.mdm.api.APIRequest;
import com.me.mdm.api.ApiRequestHandler;
import com.me.mdm.api.error.APIHTTPException;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;

public class DownloadAccessPublishAPIRequestHandler extends ApiRequestHandler {
	DownloadAccessFacade downloadAccessFacade = new DownloadAccessFacade();
	private transient Logger out = Logger.getLogger(this.getClass().getName());
	Logger logger = Logger.getLogger("BMPProfileAPILogger");
	
	@Override
	public JSONObject doPost(APIRequest apiRequest) throws APIHTTPException {
		try {
			downloadAccessFacade.publishProfile(DownloadAccessWrapper.toJSONFromRouterRequest(apiRequest.toJSONObject()));
			JSONObject responseJSON = new JSONObject();
			responseJSON.put("status", HttpServletResponse.SC_NO_CONTENT);
			return responseJSON;
			
		} catch (APIHTTPException ex) {
			// An APIHTTPException from further down is logged at INFO and rethrown unchanged, so
			// it keeps its own status and code.
			logger.log(Level.INFO,"--",ex);
			throw ex;
		}catch (Exception ex) {
			// Any other failure becomes an APIHTTPException with code COM0004, so clients see that
			// one code whatever the cause.
			throw new APIHTTPException("COM0004");
		}
	}

}
