/*
 * Serves license data: GET returns BMPLicenseFacade's license details, and POST stores an uploaded
 * license file. POST takes the file id from the request body, asks FileUploadManager for that
 * file's path and hands both to storeLicenseFile, whose result becomes RESPONSE. Failures other
 * than the rethrown exception types become a 400 with no message.
 */
package com.me.bmp.server.api.license;

import com.me.bmp.server.api.util.BSPAPIUtil;
import com.me.bmp.server.license.BMPLicenseFacade;
import com.me.mdm.api.APIRequest;
import com.me.mdm.api.ApiRequestHandler;
import com.me.mdm.api.error.APIHTTPException;
import com.me.mdm.files.upload.FileUploadManager;
import com.me.mdm.http.HttpException;

import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;

public class LicenseAPIRequestHandler extends ApiRequestHandler {

    public Object doGet(APIRequest apiRequest) throws HttpException {
        try {
            JSONObject responseJSON = new JSONObject();
            responseJSON.put("status", 200);
            responseJSON.put("RESPONSE", new BMPLicenseFacade().getLicenseDetails());
            return responseJSON;
        } catch (HttpException ex) {
            throw ex;
        } catch(Exception ex) {
            throw new HttpException(HttpServletResponse.SC_BAD_REQUEST, null);
        }
    }


    @Override
    public Object doPost(APIRequest apiRequest) throws HttpException {
        try {
            JSONObject responseDetails = new JSONObject();
            responseDetails.put("status", 200);
            // The id is read from the FILE_ID key of msg_body; if msg_body or FILE_ID is missing,
            // a JSONException is thrown and ends as a 400.
            JSONObject APIRequestJSON = BSPAPIUtil.getInstance().toJSONObject(apiRequest).getJSONObject("msg_body");
            JSONObject json = new JSONObject();
            json.put("file_id",APIRequestJSON.get("FILE_ID"));
            JSONObject res = FileUploadManager.getFilePath(json);
            String licensePath = res.getString("file_path");
            // The same object, now holding file_id and file_path, is what storeLicenseFile
            // receives.
            json.put("file_path",licensePath);
            JSONObject response = new BMPLicenseFacade().storeLicenseFile(json);
            responseDetails.put("RESPONSE",response);
            return responseDetails;
        } catch (APIHTTPException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new HttpException(HttpServletResponse.SC_BAD_REQUEST, null);
        }
    }
}
