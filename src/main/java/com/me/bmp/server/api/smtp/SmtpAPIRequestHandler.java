/*
 * Serves the mail-server settings over REST. POST and PUT decode the request body as UTF-8 JSON
 * and pass it to SmtpFacade.updateMailSettings, and GET returns SmtpFacade.getMailSettings. Each
 * verb puts the facade result under RESPONSE next to a status of 200. An HttpException is rethrown
 * as it is, and any other failure becomes a 400 carrying the exception message.
 */
package com.me.bmp.server.api.smtp;

import com.me.bmp.server.mailsettings.SmtpFacade;
import com.me.mdm.api.APIRequest;
import com.me.mdm.api.ApiRequestHandler;
import com.me.mdm.http.HttpException;

import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;

public class SmtpAPIRequestHandler extends ApiRequestHandler {

    public SmtpFacade smtpFacade = null;

    public SmtpAPIRequestHandler() {
        smtpFacade = new SmtpFacade();
    }

    @Override
    public Object doPost(APIRequest apiRequest) throws HttpException {
        try {
            JSONObject responseJSON = new JSONObject();
            responseJSON.put("status", 200);
            // Malformed JSON or a null body fails before updateMailSettings is called, so nothing
            // is written and the caller gets the 400 below.
            responseJSON.put("RESPONSE", smtpFacade.updateMailSettings(new JSONObject(new String(apiRequest.requestBody, "UTF-8"))));
            return responseJSON;
        } catch (HttpException ex){
            throw ex;
        } catch (Exception ex) {
            // Only exceptions that are not already HttpException reach this catch, so a status
            // chosen by the facade is kept.
            throw new HttpException(HttpServletResponse.SC_BAD_REQUEST, ex.getMessage());
        }
    }
    
    /**
     * Follows the same path as doPost, so PUT and POST behave the same for this resource.
     */
    public Object doPut(APIRequest apiRequest) throws HttpException {
        try {
            JSONObject responseJSON = new JSONObject();
            responseJSON.put("status", 200);
            responseJSON.put("RESPONSE", smtpFacade.updateMailSettings(new JSONObject(new String(apiRequest.requestBody, "UTF-8"))));
            return responseJSON;
        } catch (HttpException ex){
            throw ex;
        } catch (Exception ex) {
            throw new HttpException(HttpServletResponse.SC_BAD_REQUEST, ex.getMessage());
        }
    }
    
    public Object doGet(APIRequest apiRequest) throws HttpException {
        try {
            JSONObject responseJSON = new JSONObject();
            responseJSON.put("status", 200);
            responseJSON.put("RESPONSE", smtpFacade.getMailSettings());
            return responseJSON;
        } catch (HttpException ex){
            throw ex;
        } catch (Exception ex) {
            throw new HttpException(HttpServletResponse.SC_BAD_REQUEST, ex.getMessage());
        }
    }
}
