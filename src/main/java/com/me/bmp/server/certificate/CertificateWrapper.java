/*
 * Converts a certificate request's msg_body from uploaded file ids into FormFileWrapper objects,
 * the form that CertificateHandler.processCertificate reads. Each id is resolved to a file path
 * through FileUploadManager, and the id is replaced in place under the same key, so the request's
 * own msg_body is modified and then returned.
 */
package com.me.bmp.server.certificate;

import com.me.bmp.util.FormFileWrapper;
import com.me.mdm.files.upload.FileUploadManager;
import com.me.mdm.http.HttpException;

import java.io.File;

import org.json.JSONObject;

public class CertificateWrapper {

    /**
     * Returns null when msg_body is absent. Numbered intermediate certificates are resolved only
     * when INTERMEDIATE_FILE is present, which matches when processCertificate reads them.
     */
    public static JSONObject toJSONFromCertRequest(JSONObject json) throws HttpException {
        JSONObject requestJSON = json;
        JSONObject msgbody = null;
        try {
            if (requestJSON.has("msg_body")) {
                msgbody = requestJSON.getJSONObject("msg_body");
                if (msgbody.has("SERVER_CERTIFICATE")) {
                    JSONObject fileRequestJSON = new JSONObject();
                    fileRequestJSON.put("file_id", msgbody.getLong("SERVER_CERTIFICATE"));
                    fileRequestJSON = FileUploadManager.getFilePath(fileRequestJSON);
                    File tmp = new File(fileRequestJSON.getString("file_path"));
                    msgbody.put("SERVER_CERTIFICATE", new FormFileWrapper(tmp));
                }
                if (msgbody.has("SERVER_KEY")) {
                    JSONObject fileRequestJSON = new JSONObject();
                    fileRequestJSON.put("file_id", msgbody.getLong("SERVER_KEY"));
                    fileRequestJSON = FileUploadManager.getFilePath(fileRequestJSON);
                    File tmp = new File(fileRequestJSON.getString("file_path"));
                    msgbody.put("SERVER_KEY", new FormFileWrapper(tmp));
                }
                if (msgbody.has("INTERMEDIATE_FILE")) {
                    JSONObject fileRequestJSON = new JSONObject();
                    fileRequestJSON.put("file_id", msgbody.getLong("INTERMEDIATE_FILE"));
                    fileRequestJSON = FileUploadManager.getFilePath(fileRequestJSON);
                    File tmp = new File(fileRequestJSON.getString("file_path"));
                    msgbody.put("INTERMEDIATE_FILE", new FormFileWrapper(tmp));
                    // Each INTERMEDIATE_CERTIFICATE_i from 1 to the count must hold a long id; for
                    // example, a count of 2 resolves keys _1 and _2.
                    if (msgbody.has("INTERMEDIATE_CERT_COUNT")) {
                        int size = msgbody.getInt("INTERMEDIATE_CERT_COUNT");
                        for (int i = 1; i <= size; i++) {
                            JSONObject fileRequestJSON1 = new JSONObject();
                            fileRequestJSON1.put("file_id", msgbody.getLong("INTERMEDIATE_CERTIFICATE_" + i));
                            fileRequestJSON1 = FileUploadManager.getFilePath(fileRequestJSON1);
                            File tmp1 = new File(fileRequestJSON1.getString("file_path"));
                            msgbody.put("INTERMEDIATE_CERTIFICATE_" + i, new FormFileWrapper(tmp1));
                        }
                    }
                }
            }
            return msgbody;
        } catch (Exception ex) {
            throw new HttpException(404, ex.getMessage());
        }
    }
}
