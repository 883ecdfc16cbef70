package com.me.bmp.server.api.core.webdomains.groups.mapping;

import com.me.bmp.server.api.util.BSPAPIUtil;
import com.me.bmp.server.webdomain.BulkWebDomainImport;
import com.me.mdm.api.APIRequest;
import com.me.mdm.api.ApiRequestHandler;
import com.me.mdm.files.upload.FileUploadManager;
import com.me.mdm.http.HttpException;

import org.json.JSONObject;

/**
 * Looks up the stored path of an uploaded file from the FILE_ID in the request body and starts
 * the import of its web-domain groups. On success the response holds the import's answer.
 */
public class WebDomainGroupImportAPIRequestHandler extends ApiRequestHandler{

    @Override
    public Object doPost(APIRequest apiRequest) throws HttpException {
        try {
            JSONObject responseJSON = new JSONObject();
            responseJSON.put("status", 200);
            // A body without msg_body or FILE_ID throws a JSONException here, which is reported as
            // a 400.
            JSONObject apiRequestJSON =  BSPAPIUtil.getInstance().toJSONObject(apiRequest).getJSONObject("msg_body");
            JSONObject json = new JSONObject();
            json.put("file_id", apiRequestJSON.get("FILE_ID"));
            String filePath = FileUploadManager.getFilePath(json).getString("file_path");
            org.json.simple.JSONObject filePathJSON = new org.json.simple.JSONObject();
            filePathJSON.put("file_path", filePath);
            responseJSON.put("RESPONSE", new BulkWebDomainImport().processWebDomainGroupImportFromCSV(filePathJSON));
            return responseJSON;
        } catch (HttpException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new HttpException(400, null);
        }
    }
}
