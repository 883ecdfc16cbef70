/*
 * Accepts a POST whose raw body is a JSON object, decodes it as UTF-8 and passes it to
 * METrackerFacade.updateModule, answering with status 204. Parse errors and any other exception
 * both become a 500 carrying the exception message.
 */
package com.me.bmp.server.api.metrack;

import com.me.bmp.server.metracker.METrackerFacade;
import com.me.mdm.api.APIRequest;
import com.me.mdm.api.ApiRequestHandler;
import com.me.mdm.http.HttpException;

import javax.servlet.http.HttpServletResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class METrackAPIRequestHandler extends ApiRequestHandler {

    @Override
    public Object doPost(APIRequest apiRequest) throws HttpException {
        try {
            JSONObject responseJSON = new JSONObject();
            responseJSON.put("status", 204);

            METrackerFacade facade = new METrackerFacade();
            // A body that is not valid JSON throws JSONException here, before updateModule is
            // called.
            facade.updateModule(new JSONObject(new String(apiRequest.requestBody, "UTF-8")));

            return responseJSON;
        } catch (JSONException ex) {
            throw new HttpException(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, ex.getMessage());
        } catch (Exception ex) {
            throw new HttpException(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, ex.getMessage());
        }
    }
}
