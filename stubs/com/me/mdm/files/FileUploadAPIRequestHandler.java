package com.me.mdm.files;

import com.me.mdm.api.APIRequest;
import com.me.mdm.api.ApiRequestHandler;
import com.me.mdm.http.HttpException;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Stand-in for the host's file upload API: POST with the file's bytes as the body and its name in
 * the query parameter file_name answers 201 with {file_id, file_name, file_size}; the id is what
 * the other APIs take for an uploaded file.
 */
public class FileUploadAPIRequestHandler extends ApiRequestHandler {

    @Override
    public Object doPost(final APIRequest apiRequest) throws Exception {
        final HashMap parameters = apiRequest.getParameterList();
        final Object fileName = parameters == null ? null : parameters.get("file_name");
        if (fileName == null || String.valueOf(fileName).trim().isEmpty()) {
            throw new HttpException(400, "The query parameter file_name is needed");
        }
        final Object userId = parameters.get("user_id");
        final byte[] data = apiRequest.requestBody == null ? new byte[0] : apiRequest.requestBody;
        final String contentType = apiRequest.httpServletRequest == null ? null : apiRequest.httpServletRequest.getContentType();
        final long id = new FileFacade().addFile(String.valueOf(fileName), contentType, data, userId == null ? null : Long.valueOf(String.valueOf(userId)));
        final JSONObject file = new JSONObject();
        file.put("file_id", id);
        file.put("file_name", new java.io.File(new FileFacade().getLocalPathForFileID(id)).getName());
        file.put("file_size", data.length);
        final JSONObject response = new JSONObject();
        response.put("status", 201);
        response.put("RESPONSE", file);
        return response;
    }
}
