/*
 * Handles a single group: GET reads it, PUT modifies it and DELETE removes it, each passing the
 * request as JSON from BSPAPIUtil to a shared GroupFacade. GET and PUT reply with status 200 and
 * the facade result under RESPONSE, while DELETE replies with status 204 alone. HttpException is
 * rethrown unchanged, and other failures become a 400.
 */
package com.me.bmp.server.api.core.groups;

import com.adventnet.i18n.I18N;
import com.adventnet.sym.server.mdm.util.JSONUtil;
import com.me.bmp.server.api.util.BSPAPIUtil;
import com.me.bmp.server.group.GroupFacade;
import com.me.mdm.api.APIRequest;
import com.me.mdm.api.ApiRequestHandler;
import com.me.mdm.http.HttpException;

import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;

    public class IndividualGroupAPIRequestHandler extends ApiRequestHandler {

    GroupFacade group = new GroupFacade();

    public IndividualGroupAPIRequestHandler() {
    }

    public Object doGet(APIRequest apiRequest) throws HttpException {
        try {
            JSONObject responseJSON = new JSONObject();
            responseJSON.put("status", HttpServletResponse.SC_OK);
            responseJSON.put("RESPONSE", group.getGroup(BSPAPIUtil.getInstance().toJSONObject(apiRequest)));
            return responseJSON;
        } catch (HttpException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new HttpException(HttpServletResponse.SC_BAD_REQUEST, null);
        }
    }

    public Object doPut(APIRequest apiRequest) throws HttpException{ 
        try {
            JSONObject responseJSON = new JSONObject();
            responseJSON.put("status", HttpServletResponse.SC_OK);
            responseJSON.put("RESPONSE", group.modifyGroup(BSPAPIUtil.getInstance().toJSONObject(apiRequest)));
            return responseJSON;
        } catch (HttpException ex) {
            throw ex;
        } catch (Exception ex) {
            // Only PUT gives its 400 a message: the localized text for bmp.common.error.occurred,
            // or a fixed English fallback if that lookup throws. A failing I18N lookup therefore
            // never replaces the HttpException with another exception.
            String exceptionMsg = null;
            try {
                exceptionMsg = I18N.getMsg("bmp.common.error.occurred");
            } catch (Exception e) {
                exceptionMsg = "Something went wrong, Kindly contact customer support.";
            }
            throw new HttpException(HttpServletResponse.SC_BAD_REQUEST, exceptionMsg);
        }
    }

    public Object doDelete(APIRequest apiRequest) throws HttpException  {
        try {
            // This calls the same deleteGroups as the collection DELETE and ignores its result,
            // returning 204 only after the call completes without throwing.
            group.deleteGroups(BSPAPIUtil.getInstance().toJSONObject(apiRequest));
        } catch (HttpException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new HttpException(HttpServletResponse.SC_BAD_REQUEST, null);
        }
        return JSONUtil.toJSON("status", HttpServletResponse.SC_NO_CONTENT);
    }
}
