package com.me.devicemanagement.onpremise.webclient.admin.certificate;

import java.util.ArrayList;
import java.util.Map;

/**
 * Stand-in for CertificateUtil of the host's on-premise server framework
 * (the host is not in this repository): the members the module calls.
 */
public class CertificateUtil {
    public static CertificateUtil getInstance() {
        throw new UnsupportedOperationException("not written yet");
    }

    public void deleteUploadDirectory() {
        throw new UnsupportedOperationException("not written yet");
    }

    public Map getCertificateDetails(String arg0) {
        throw new UnsupportedOperationException("not written yet");
    }

    public String getExtension(String arg0) {
        throw new UnsupportedOperationException("not written yet");
    }

    public String getServerCertificateWebSettingsFilePath() {
        throw new UnsupportedOperationException("not written yet");
    }

    public boolean uploadListOfFiles(String arg0, ArrayList<org.apache.struts.upload.FormFile> arg1) {
        throw new UnsupportedOperationException("not written yet");
    }
}
