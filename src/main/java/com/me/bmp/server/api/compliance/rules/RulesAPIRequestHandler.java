/*
 * Answers GET with the rules that ComplianceFacade.getAllRulesForCompliance returns for the
 * request, which BSPAPIUtil first turns into JSON, wrapped as status 200 with the rules under
 * RESPONSE.
 */
package com.me.bmp.server.api.compliance.rules;

import com.me.bmp.server.api.util.BSPAPIUtil;
import com.me.bmp.server.compliance.ComplianceFacade;
import com.me.mdm.api.APIRequest;
import com.me.mdm.api.ApiRequestHandler;
import com.me.mdm.http.HttpException;

import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;

public class RulesAPIRequestHandler extends ApiRequestHandler {

    public Object doGet(APIRequest apiRequest) throws HttpException {
        try {
            JSONObject responseJSON = new JSONObject();
            responseJSON.put("status", HttpServletResponse.SC_OK);
            responseJSON.put("RESPONSE", new ComplianceFacade().getAllRulesForCompliance(BSPAPIUtil.getInstance().toJSONObject(apiRequest)));
            return responseJSON;
        } catch (HttpException ex) {
            // An HttpException already carries its own status, so it is passed on unchanged; any
            // other failure becomes a 400 with no message.
            throw ex;
        } catch (Exception ex) {
            throw new HttpException(HttpServletResponse.SC_BAD_REQUEST, null);
        }
    }

}
