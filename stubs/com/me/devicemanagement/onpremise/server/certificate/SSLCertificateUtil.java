package com.me.devicemanagement.onpremise.server.certificate;

/**
 * Stand-in for SSLCertificateUtil of the host's on-premise server framework
 * (the host is not in this repository): the members the module calls.
 */
public class SSLCertificateUtil {
    public static com.me.devicemanagement.onpremise.server.certificate.SSLCertificateUtil getInstance() {
        throw new UnsupportedOperationException("not written yet");
    }

    public void checkAndGenerateServerCertificate(String arg0) {
        throw new UnsupportedOperationException("not written yet");
    }
}
