package com.me.devicemanagement.framework.server.certificate;

import java.io.File;
import java.util.List;

/**
 * Stand-in for CertificateUtils of the host's device-management framework
 * (the host is not in this repository): the members the module calls.
 */
public class CertificateUtils {
    public static java.security.PrivateKey loadPrivateKeyFromFile(File arg0) {
        throw new UnsupportedOperationException("not written yet");
    }

    public static java.security.cert.X509Certificate loadX509CertificateFromFile(File arg0) {
        throw new UnsupportedOperationException("not written yet");
    }

    public static List<String> splitMultipleCertificatesInEachFileToCertificateFileList(List<String> arg0, String arg1) {
        throw new UnsupportedOperationException("not written yet");
    }
}
