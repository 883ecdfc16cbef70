package com.me.mdm.files.upload;

import org.json.JSONObject;

/**
 * Stand-in for FileUploadManager of the host's API and management framework
 * (the host is not in this repository): the members the module calls.
 */
public class FileUploadManager {
    public static JSONObject getFilePath(JSONObject arg0) {
        throw new UnsupportedOperationException("not written yet");
    }
}
