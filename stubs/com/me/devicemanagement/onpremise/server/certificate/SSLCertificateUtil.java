package com.me.devicemanagement.onpremise.server.certificate;

import java.util.Properties;

/**
 * Stand-in for SSLCertificateUtil of the host's on-premise server framework: keeps the server's
 * own SSL certificate (the one its root CA signed) valid for the server's names. An imported
 * (third-party) certificate is left alone.
 */
public class SSLCertificateUtil {

    private static final SSLCertificateUtil INSTANCE = new SSLCertificateUtil();

    public static SSLCertificateUtil getInstance() {
        return INSTANCE;
    }

    /**
     * Makes a new server certificate, for the server's names and the given address, unless the
     * certificate is a third-party one or already covers the address.
     */
    public void checkAndGenerateServerCertificate(final String address) {
        final com.me.devicemanagement.framework.server.certificate.SSLCertificateUtil current =
                com.me.devicemanagement.framework.server.certificate.SSLCertificateUtil.getInstance();
        if (current.isThirdPartySSLInstalled() || current.checkHostNameValidWithSSL(address)) {
            return;
        }
        final Properties props = new Properties();
        props.setProperty("regenerate", "true");
        props.setProperty("hostNames", address);
        new ServerSANCertificateGeneratorTask().executeTask(props);
    }
}
