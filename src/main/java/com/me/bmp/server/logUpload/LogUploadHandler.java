/*
 * Serves the support-log upload POST. It converts the request to JSON and passes all of it to
 * LogUploadUtil.uploadSupportFile, which checks consent and email, builds the archive and sends
 * it. That method's result JSON is wrapped under "RESPONSE" with "status" 200, even when the inner
 * status is FAILURE.
 */
package com.me.bmp.server.logUpload;

import com.me.bmp.server.api.util.BSPAPIUtil;
import com.me.mdm.api.APIRequest;
import com.me.mdm.api.ApiRequestHandler;
import com.me.mdm.http.HttpException;

import org.json.JSONException;
import org.json.JSONObject;

public class LogUploadHandler extends ApiRequestHandler {

    /**
     * Each handler has its own util instance, but the upload lock inside it is static and so is
     * shared by all of them.
     */
    LogUploadUtil logUploadUtilObj = new LogUploadUtil();

    @Override
    public Object doPost(APIRequest apiRequest) throws HttpException {
        try {
            JSONObject responseJSON = new JSONObject();
            responseJSON.put("status", 200);
            responseJSON.put("RESPONSE", logUploadUtilObj.uploadSupportFile(BSPAPIUtil.getInstance().toJSONObject(apiRequest)));
            return responseJSON;
        } catch (JSONException ex) {
            // A JSON error maps to 400 here, while any other exception maps to 500.
            throw new HttpException(400, ex.getMessage());
        } catch (final Exception ex) {
            throw new HttpException(500, ex.getMessage());
        }
    }

}
