package com.me.devicemanagement.onpremise.server.certificate;

import com.me.devicemanagement.framework.server.certificate.SSLCertificateUtil;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.onpremise.webclient.admin.certificate.CertificateUtil;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.security.cert.X509Certificate;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bouncycastle.openssl.jcajce.JcaPEMWriter;

/**
 * Stand-in for ServerSSLCertificateChangeHandler of the host's on-premise server framework:
 * installs a checked server certificate as the server's: server.crt (the certificate, then its
 * chain), server.key and server-ca.crt (the top of the chain) in CertificateUtil's folder.
 */
public class ServerSSLCertificateChangeHandler {

    private static final Logger LOGGER = Logger.getLogger("HostLogger");

    private final CertificateChainObject chainObject;

    public ServerSSLCertificateChangeHandler(final CertificateChainObject chainObject, final Properties userConfig) {
        this.chainObject = chainObject;
    }

    public void processRequest() throws SyMException {
        final CertificateUtil util = CertificateUtil.getInstance();
        final List<X509Certificate> chain = this.chainObject.getChain();
        try {
            try (JcaPEMWriter writer = new JcaPEMWriter(new FileWriter(new File(new File(util.getServerCAFilePath()).getParentFile(), "server.crt")))) {
                writer.writeObject(this.chainObject.getCertificate());
                for (final X509Certificate issuer : chain) {
                    writer.writeObject(issuer);
                }
            }
            try (JcaPEMWriter writer = new JcaPEMWriter(new FileWriter(util.getServerKeyFilePath()))) {
                writer.writeObject(this.chainObject.getPrivateKey());
            }
            try (JcaPEMWriter writer = new JcaPEMWriter(new FileWriter(util.getServerCAFilePath()))) {
                writer.writeObject(chain.isEmpty() ? this.chainObject.getCertificate() : chain.get(chain.size() - 1));
            }
        } catch (IOException ex) {
            throw new SyMException(CertificateChainBuilder.INVALID_CERTIFICATE, "Cannot store the server certificate: " + ex.getMessage(), ex);
        }
        SSLCertificateUtil.resetInstance();
        LOGGER.log(Level.INFO, "Server certificate replaced: {0}", this.chainObject.getCertificate().getSubjectX500Principal());
    }
}
