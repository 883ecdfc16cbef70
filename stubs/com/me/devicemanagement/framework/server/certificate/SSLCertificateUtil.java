package com.me.devicemanagement.framework.server.certificate;

/**
 * Stand-in for SSLCertificateUtil of the host's device-management framework
 * (the host is not in this repository): the members the module calls.
 */
public class SSLCertificateUtil {
    public static com.me.devicemanagement.framework.server.certificate.SSLCertificateUtil getInstance() {
        throw new UnsupportedOperationException("not written yet");
    }

    public static void resetInstance() {
        throw new UnsupportedOperationException("not written yet");
    }

    public Boolean checkHostNameValidWithSSL(String arg0) {
        throw new UnsupportedOperationException("not written yet");
    }

    public Object getSSLCertificateHostNames() {
        throw new UnsupportedOperationException("not written yet");
    }

    public String getServerCACertificateFilePath() {
        throw new UnsupportedOperationException("not written yet");
    }

    public Boolean isThirdPartySSLInstalled() {
        throw new UnsupportedOperationException("not written yet");
    }
}
