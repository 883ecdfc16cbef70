package com.me.devicemanagement.framework.server.certificate;

import java.io.File;
import java.util.List;

/**
 * Stand-in for CertificateUtils of the host's device-management framework: reads certificates and
 * keys from files, and splits files of several certificates.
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

    /**
     * Writes each certificate of the files (a file may hold several) to a file of its own in the
     * folder, as PEM; returns those files' paths in order.
     */
    public static List<String> splitMultipleCertificatesInEachFileToCertificateFileList(final List<String> paths, final String folder)
            throws java.io.IOException, java.security.cert.CertificateException {
        final List<String> split = new java.util.ArrayList<String>();
        for (final String path : paths) {
            final java.util.Collection<? extends java.security.cert.Certificate> certificates;
            try (java.io.InputStream in = new java.io.FileInputStream(path)) {
                certificates = java.security.cert.CertificateFactory.getInstance("X.509").generateCertificates(in);
            }
            final String name = new File(path).getName();
            int i = 0;
            for (final java.security.cert.Certificate certificate : certificates) {
                final File out = new File(folder, name + "." + (++i) + ".pem");
                try (org.bouncycastle.openssl.jcajce.JcaPEMWriter writer = new org.bouncycastle.openssl.jcajce.JcaPEMWriter(new java.io.FileWriter(out))) {
                    writer.writeObject(certificate);
                }
                split.add(out.getPath());
            }
        }
        return split;
    }
}
