package com.me.devicemanagement.onpremise.server.certificate;

/**
 * Stand-in for CertificateChainBuilder of the host's on-premise server framework
 * (the host is not in this repository): the members the module calls.
 */
public class CertificateChainBuilder {
    public CertificateChainObject processRequest() {
        throw new UnsupportedOperationException("not written yet");
    }
}
