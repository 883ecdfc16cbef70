package com.me.devicemanagement.framework.server.certificate;

import java.io.File;
import java.util.List;

/**
 * Stand-in for CertificateUtils of the host's device-management framework: reads certificates and
 * keys from files.
 */
public class CertificateUtils {
    /** The private key of a PEM file (PKCS#8 or PKCS#1). */
    public static java.security.PrivateKey loadPrivateKeyFromFile(final File file) throws java.io.IOException {
        try (org.bouncycastle.openssl.PEMParser parser = new org.bouncycastle.openssl.PEMParser(new java.io.FileReader(file))) {
            final Object pem = parser.readObject();
            final org.bouncycastle.openssl.jcajce.JcaPEMKeyConverter converter = new org.bouncycastle.openssl.jcajce.JcaPEMKeyConverter();
            if (pem instanceof org.bouncycastle.openssl.PEMKeyPair) {
                return converter.getKeyPair((org.bouncycastle.openssl.PEMKeyPair) pem).getPrivate();
            }
            return converter.getPrivateKey((org.bouncycastle.asn1.pkcs.PrivateKeyInfo) pem);
        }
    }

    /** The certificate of a PEM or DER file. */
    public static java.security.cert.X509Certificate loadX509CertificateFromFile(final File file)
            throws java.io.IOException, java.security.cert.CertificateException {
        try (java.io.InputStream in = new java.io.FileInputStream(file)) {
            return (java.security.cert.X509Certificate) java.security.cert.CertificateFactory.getInstance("X.509").generateCertificate(in);
        }
    }

    public static List<String> splitMultipleCertificatesInEachFileToCertificateFileList(List<String> arg0, String arg1) {
        throw new UnsupportedOperationException("not written yet");
    }
}
