/*
 * Extends a Tomcat form authenticator so that, after the standard registration, requests accepted
 * by matchRequest get an API key for the BSP client service. An existing key is looked up and
 * regenerated when its status check returns 103; otherwise a new key is created with all of the
 * user's scopes. The key is then bound to the request's single-sign-on session id and returned as
 * an HttpOnly Authorization cookie. Every registration, matched or not, also records a successful
 * login for METracker. Each step logs its own failures and lets the flow continue.
 */
package com.me.bmp.server.catalina.authenticator;

import com.adventnet.persistence.DataAccessException;
import com.me.bmp.server.authentication.APIAuthKeyHandler;
import com.me.bmp.server.metracker.METrackerFacade;
import com.me.bmp.server.session.SessionAPIHandler;
import com.me.devicemanagement.framework.server.authentication.DMUserHandler;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.util.DBUtil;
import com.me.devicemanagement.onpremise.server.authentication.APIKeyUtil;

import java.security.Principal;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletResponse;

import org.apache.catalina.authenticator.CustomFormAuthenticator856;
import org.apache.catalina.connector.Request;
import org.json.JSONException;
import org.json.JSONObject;

public class BMPCustomForm extends CustomFormAuthenticator856
{

	Logger logger = Logger.getLogger("BMPClientAPILogger");
	
	@Override
	public void register(Request request, HttpServletResponse response, Principal principal, String authType, String username, String password)
	{
				
		// The base registration runs first, and it runs even when the request does not match.
		super.register(request, response, principal, authType, username, password);
		APIAuthKeyHandler apiAuthKeyHandler = new APIAuthKeyHandler();
		if(this.matchRequest(request)){
		
			Long loginId = null;
			
			try {
				// If this lookup throws, loginId stays null and is still passed to the key lookup
				// and user-id calls below.
				loginId = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginID();
			} catch (Exception e) {
				logger.log(Level.SEVERE, null, e);
			}
			
			APIKeyUtil akeyutil = APIKeyUtil.getNewInstance();
			
			/* check api key already present for user for bsp client */
			
			Object apiKey = null;
			try {
				apiKey = apiAuthKeyHandler.getApiKeyForLoginID(loginId,APIAuthKeyHandler.getBSPClientServiceID());
			} catch (SyMException e) {
				logger.log(Level.SEVERE, null, e);
			} catch (Exception e) {
				logger.log(Level.SEVERE, null, e);
			}
			
			JSONObject apiKeyProp = new JSONObject();
			
			JSONObject responseJSON;
			
			// A null key means either that none was found for this login and service or that the
			// lookup threw.
			if(apiKey == null ){
				
				try {
					apiKeyProp.put("USER_ID", DMUserHandler.getUserID(loginId));
					apiKeyProp.put("logged_in_user", DMUserHandler.getUserID(loginId));
					apiKeyProp.put("SERVICE_ID",APIAuthKeyHandler.getBSPClientServiceID());
					// scope_ids receives every scope returned for the user, so the created key
					// carries all of them.
					apiKeyProp.put("scope_ids",apiAuthKeyHandler.getAllAPIScopesForUser(DMUserHandler.getUserID(loginId)));
				} catch (JSONException e) {
					logger.log(Level.SEVERE,"Exception in getting logged in user details", e);
				} catch (SyMException e) {
					logger.log(Level.SEVERE,"Exception in getting logged in user details", e);
				} catch (Exception e) {
					logger.log(Level.SEVERE,"Exception in getting logged in user details", e);
				}
				
				try {
					responseJSON = akeyutil.createAPIKey(apiKeyProp);
					// opt returns null when API_KEY is absent, so apiKey can still be null after a
					// failed creation.
					apiKey = responseJSON.opt("API_KEY");
				} catch (Exception e) {
					logger.log(Level.SEVERE,"Exception in creating api key", e);
				}
			
			}
			else{
				try{
			
					responseJSON = new JSONObject();
					responseJSON.put("API_KEY",apiKey);
					JSONObject sessionAPIRequestJSON = akeyutil.getUserDetails(responseJSON);
					int status = sessionAPIRequestJSON.getInt("status_id");
					// Only status_id 103 triggers regeneration. The existing key's row id is read
					// from APIKeyInfo by its key value, and the regenerated key replaces apiKey.
					if (status == 103)
					{
						apiKeyProp.put("API_KEY_ID", DBUtil.getValueFromDB("APIKeyInfo", "API_KEY", apiKey, "API_KEY_ID"));
						sessionAPIRequestJSON = akeyutil.regenerateAPIKey(apiKeyProp);
						apiKey = sessionAPIRequestJSON.get("API_KEY");
					}
				}
				catch (SyMException e) {
					logger.log(Level.SEVERE, null, e);
				} catch (JSONException e) {
					logger.log(Level.SEVERE, e.getMessage());
				} catch (Exception e) {
					logger.log(Level.SEVERE, e.getMessage());
				}
				
			}
			
			String sessId = (String) request.getNote("org.apache.catalina.request.SSOID");

			JSONObject sessionAPIRequestJSON = new JSONObject();
			try {
				// The key and the session id are stored as they are, so either can be null if an
				// earlier step failed.
				sessionAPIRequestJSON.put("api_key", apiKey);
				sessionAPIRequestJSON.put("session_id", sessId);
				
				new SessionAPIHandler().addAPIKeyForSession(sessionAPIRequestJSON);
			} catch (JSONException e) {
				logger.log(Level.SEVERE, e.getMessage());
			}
			catch (DataAccessException e) {
				logger.log(Level.SEVERE, e.getMessage());
			}
			
			Cookie auth = new Cookie("Authorization",(String) apiKey);
			auth.setPath("/");
			// Max age -1 makes this a browser-session cookie that is not persisted. The Secure
			// flag follows whether this request arrived over a secure channel.
			auth.setMaxAge(-1);
			auth.setHttpOnly(true);
			auth.setSecure(request.isSecure());
			response.addCookie(auth);
			
			
		}
		/*
		 * Traking the last login info for METracker.
		 */
		try {
            // This runs outside the matchRequest branch, so every registration updates the
            // tracker, and a failure here only gets logged.
            new METrackerFacade().updateSuccessfullLoginDetails();
        } catch (Exception e) {
            logger.log(Level.SEVERE, e.getMessage());
        }
		
	}
	
	

}
