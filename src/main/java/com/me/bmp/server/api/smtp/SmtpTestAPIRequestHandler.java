/*
 * Tests a set of mail settings. POST decodes the body as UTF-8 JSON, hands it to
 * SmtpFacade.testMailSettings and returns the result under RESPONSE with status 200.
 */
package com.me.bmp.server.api.smtp;

import com.me.bmp.server.mailsettings.SmtpFacade;
import com.me.mdm.api.APIRequest;
import com.me.mdm.api.ApiRequestHandler;
import com.me.mdm.http.HttpException;

import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;

public class SmtpTestAPIRequestHandler extends ApiRequestHandler {

    public SmtpFacade smtpFacade = null;

    public SmtpTestAPIRequestHandler() {
        smtpFacade = new SmtpFacade();
    }

    @Override
    public Object doPost(APIRequest apiRequest) throws HttpException {
        try {
            JSONObject responseJSON = new JSONObject();
            responseJSON.put("status", 200);
            responseJSON.put("RESPONSE", smtpFacade.testMailSettings(new JSONObject(new String(apiRequest.requestBody, "UTF-8"))));
            return responseJSON;
        } catch (HttpException ex){
            throw ex;
        } catch (Exception ex) {
            // Unlike the settings handler, this handler turns any non-HTTP failure into a 400 with
            // no message, so the cause never reaches the caller.
            throw new HttpException(HttpServletResponse.SC_BAD_REQUEST, null);
        }
    }
}
