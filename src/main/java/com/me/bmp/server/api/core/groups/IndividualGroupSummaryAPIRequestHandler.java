/*
 * Answers GET with GroupFacade.getGroupSummary for the request, which BSPAPIUtil first turns into
 * JSON, in a reply of status 200 with the summary under RESPONSE.
 */
package com.me.bmp.server.api.core.groups;

import com.me.bmp.server.api.util.BSPAPIUtil;
import com.me.bmp.server.group.GroupFacade;
import com.me.mdm.api.APIRequest;
import com.me.mdm.api.ApiRequestHandler;
import com.me.mdm.http.HttpException;

import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;

public class IndividualGroupSummaryAPIRequestHandler extends ApiRequestHandler{
    GroupFacade group = null;
    public IndividualGroupSummaryAPIRequestHandler() {
        // The constructor replaces the null initializer with a real facade before any request can
        // reach doGet.
        group = new GroupFacade();
    }
    
    public Object doGet(APIRequest apiRequest) throws HttpException {
        try{
            JSONObject responseJSON = new JSONObject();
            responseJSON.put("status", HttpServletResponse.SC_OK);
            responseJSON.put("RESPONSE", group.getGroupSummary(BSPAPIUtil.getInstance().toJSONObject(apiRequest)));
            return responseJSON;
        } catch (HttpException ex) {
            throw ex;
        } catch (Exception ex) {
            // Failures other than HttpException become a 400 with no message.
            throw new HttpException(HttpServletResponse.SC_BAD_REQUEST, null);
        }
    }   
}
