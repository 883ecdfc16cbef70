package com.me.devicemanagement.onpremise.server.certificate;

import java.util.Properties;

/**
 * Stand-in for ServerSSLCertificateChangeHandler of the host's on-premise server framework
 * (the host is not in this repository): the members the module calls.
 */
public class ServerSSLCertificateChangeHandler {
    public ServerSSLCertificateChangeHandler(CertificateChainObject arg0, Properties arg1) {
    }

    public void processRequest() {
        throw new UnsupportedOperationException("not written yet");
    }
}
