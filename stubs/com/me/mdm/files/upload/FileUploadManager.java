package com.me.mdm.files.upload;

import com.me.mdm.files.FileFacade;

import java.io.File;

import org.json.JSONObject;

/**
 * Stand-in for FileUploadManager of the host's API and management framework: where an uploaded
 * file (by file_id) is.
 */
public class FileUploadManager {

    /** The request with file_path and file_name of the uploaded file file_id added. */
    public static JSONObject getFilePath(final JSONObject request) {
        final String path = new FileFacade().getLocalPathForFileID(Long.parseLong(String.valueOf(request.get("file_id")).trim()));
        request.put("file_path", path);
        request.put("file_name", new File(path).getName());
        return request;
    }
}
