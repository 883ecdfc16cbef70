/*
 * Returns the profiles of a group, as listed by BSPProfileFacade.getProfileListForGroup for the
 * request as JSON from BSPAPIUtil, under RESPONSE with status 200.
 */
package com.me.bmp.server.api.core.groups.profiles;

import com.me.bmp.server.api.util.BSPAPIUtil;
import com.me.bmp.server.profiles.BSPProfileFacade;
import com.me.mdm.api.APIRequest;
import com.me.mdm.api.ApiRequestHandler;
import com.me.mdm.http.HttpException;

import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;

public class GroupProfilesAPIRequestHandler extends ApiRequestHandler{
    /**
     * A single facade instance is reused for every request to this handler.
     */
    BSPProfileFacade profile = new BSPProfileFacade();
    @Override
    public Object doGet(APIRequest apiRequest) throws HttpException {
        try {
            JSONObject responseDetails = new JSONObject();
            responseDetails.put("status", HttpServletResponse.SC_OK);
            responseDetails.put("RESPONSE",profile.getProfileListForGroup(BSPAPIUtil.getInstance().toJSONObject(apiRequest)));
            return responseDetails;
        }catch (HttpException ex) {
            throw ex;
        } catch (Exception ex) {
            // Unlike the group handlers, any failure other than HttpException is reported as a 500
            // rather than a 400, with no message.
            throw new HttpException(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, null);
        }
    }
}
