package com.me.devicemanagement.onpremise.server.certificate;

import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.List;

/**
 * Stand-in for CertificateChainObject of the host's on-premise server framework: a server
 * certificate with its private key and the chain of its issuers (nearest first).
 */
public class CertificateChainObject {

    private final X509Certificate certificate;
    private final PrivateKey privateKey;
    private final List<X509Certificate> chain;

    public CertificateChainObject(final X509Certificate certificate, final PrivateKey privateKey, final List<X509Certificate> chain) {
        this.certificate = certificate;
        this.privateKey = privateKey;
        this.chain = chain;
    }

    public X509Certificate getCertificate() {
        return this.certificate;
    }

    public PrivateKey getPrivateKey() {
        return this.privateKey;
    }

    public List<X509Certificate> getChain() {
        return this.chain;
    }
}
