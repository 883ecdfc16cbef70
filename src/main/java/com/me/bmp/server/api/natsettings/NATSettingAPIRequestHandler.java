/*
 * Reads and writes NAT settings through NATSettingsUtil: GET returns getNATSettings, POST passes
 * msg_body to addOrUpdateNATSettings and returns its result. Both map errors the same way:
 * JSONException gives a 400 with its message, APIHTTPException passes through, and anything else
 * gives a 500 with its message. The JSONException catch must stay ahead of the general one, or bad
 * input would be reported as a 500.
 */
package com.me.bmp.server.api.natsettings;

import com.me.bmp.server.api.util.BSPAPIUtil;
import com.me.bmp.server.natsettings.NATSettingsUtil;
import com.me.mdm.api.APIRequest;
import com.me.mdm.api.ApiRequestHandler;
import com.me.mdm.api.error.APIHTTPException;
import com.me.mdm.http.HttpException;

import javax.servlet.http.HttpServletResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class NATSettingAPIRequestHandler extends ApiRequestHandler {

    public Object doGet(APIRequest apiRequest) throws HttpException {
        JSONObject responseJSON = new JSONObject();
        try{
            responseJSON.put("status", 200);
            responseJSON.put("RESPONSE", new NATSettingsUtil().getNATSettings());
        } catch (JSONException ex) {
            throw new HttpException(HttpServletResponse.SC_BAD_REQUEST, ex.getMessage());
        } catch (APIHTTPException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new HttpException(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, ex.getMessage());
        }
        // Reached only when nothing was thrown, so status 200 is always sent together with a
        // RESPONSE value.
        return responseJSON;
    }

    @Override
    public Object doPost(APIRequest apiRequest) throws HttpException {
        JSONObject responseJSON = new JSONObject();
        try {
            responseJSON.put("status", 200);
            // A request without msg_body throws JSONException from getJSONObject and gets a 400
            // rather than a 500.
            responseJSON.put("RESPONSE", new NATSettingsUtil().addOrUpdateNATSettings(BSPAPIUtil.getInstance().toJSONObject(apiRequest).getJSONObject("msg_body")));
        } catch (JSONException ex) {
            throw new HttpException(HttpServletResponse.SC_BAD_REQUEST, ex.getMessage());
        } catch (APIHTTPException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new HttpException(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, ex.getMessage());
        }
        return responseJSON;
    }

}
