package com.me.devicemanagement.onpremise.server.certificate;

import com.me.devicemanagement.framework.server.certificate.CertificateUtils;
import com.me.devicemanagement.framework.server.exception.SyMException;

import java.io.File;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * Stand-in for DEROrCRTCertificateChainBuilder of the host's on-premise server framework: a server
 * certificate file (PEM or DER; further certificates in it count as intermediates), its private
 * key file (PEM) and the intermediate certificate files.
 */
public class DEROrCRTCertificateChainBuilder extends CertificateChainBuilder {

    private final String certificatePath;
    private final String keyPath;

    public DEROrCRTCertificateChainBuilder(final String certificatePath, final String keyPath, final Properties userConfig) {
        this(certificatePath, keyPath, new ArrayList<String>(), userConfig);
    }

    public DEROrCRTCertificateChainBuilder(final String certificatePath, final String keyPath, final List<String> intermediatePaths,
            final Properties userConfig) {
        super(intermediatePaths, userConfig);
        this.certificatePath = certificatePath;
        this.keyPath = keyPath;
    }

    @Override
    public CertificateChainObject processRequest() throws SyMException {
        final List<X509Certificate> certificates = readCertificates(this.certificatePath);
        final PrivateKey key;
        try {
            key = CertificateUtils.loadPrivateKeyFromFile(new File(this.keyPath));
        } catch (Exception ex) {
            throw invalid("Not a private key file: " + new File(this.keyPath).getName(), ex);
        }
        return this.build(certificates.get(0), key, new ArrayList<X509Certificate>(certificates.subList(1, certificates.size())));
    }
}
