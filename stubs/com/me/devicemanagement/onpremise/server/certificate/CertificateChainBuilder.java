package com.me.devicemanagement.onpremise.server.certificate;

import com.me.devicemanagement.framework.server.exception.SyMException;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Properties;

import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.x509.AccessDescription;
import org.bouncycastle.asn1.x509.AuthorityInformationAccess;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;

/**
 * Stand-in for CertificateChainBuilder of the host's on-premise server framework: checks an
 * uploaded server certificate (its key must match it, it must be within its validity) and builds
 * the chain of its issuers from the uploaded certificates, or, with isAutoDownloadIntermediateCerts,
 * from the issuer URLs the certificates name. The issuer of the server certificate must be found
 * unless the certificate signs itself. Failures are SyMException with the error code
 * INVALID_CERTIFICATE and the reason as its cause.
 */
public abstract class CertificateChainBuilder {

    /** The uploaded files are not a valid certificate, key and chain. */
    public static final int INVALID_CERTIFICATE = 80001;

    protected final Properties userConfig;
    /** Files of further intermediate certificates, uploaded beside the certificate. */
    private final List<String> intermediatePaths;

    protected CertificateChainBuilder(final List<String> intermediatePaths, final Properties userConfig) {
        this.intermediatePaths = intermediatePaths;
        this.userConfig = userConfig;
    }

    public abstract CertificateChainObject processRequest() throws SyMException;

    /** Checks the certificate and its key, and builds its chain from the candidates and the intermediate files. */
    protected CertificateChainObject build(final X509Certificate certificate, final PrivateKey key, final List<X509Certificate> candidates)
            throws SyMException {
        for (final String path : this.intermediatePaths) {
            candidates.addAll(readCertificates(path));
        }
        try {
            certificate.checkValidity();
        } catch (GeneralSecurityException ex) {
            throw invalid("The certificate is not valid now: " + ex.getMessage(), ex);
        }
        if (!matches(certificate, key)) {
            throw invalid("The private key does not belong to the certificate", null);
        }
        final boolean download = Boolean.parseBoolean(this.userConfig.getProperty("isAutoDownloadIntermediateCerts", "false"));
        final List<X509Certificate> chain = new ArrayList<X509Certificate>();
        X509Certificate current = certificate;
        while (!isSelfSigned(current) && chain.size() < 10) {
            X509Certificate issuer = issuerOf(current, candidates);
            if (issuer == null && download) {
                issuer = issuerOf(current, downloadIssuers(current));
            }
            if (issuer == null) {
                if (current == certificate) {
                    throw invalid("The issuer of the certificate (" + current.getIssuerX500Principal().getName()
                            + ") is not among the intermediate certificates", null);
                }
                break;
            }
            chain.add(issuer);
            current = issuer;
        }
        return new CertificateChainObject(certificate, key, chain);
    }

    /** All certificates of a file (PEM with one or more, or DER). */
    protected static List<X509Certificate> readCertificates(final String path) throws SyMException {
        final List<X509Certificate> certificates = new ArrayList<X509Certificate>();
        try (InputStream in = new ByteArrayInputStream(Files.readAllBytes(new File(path).toPath()))) {
            for (final Object certificate : CertificateFactory.getInstance("X.509").generateCertificates(in)) {
                certificates.add((X509Certificate) certificate);
            }
        } catch (IOException | GeneralSecurityException ex) {
            throw invalid("Not a certificate file: " + new File(path).getName(), ex);
        }
        if (certificates.isEmpty()) {
            throw invalid("No certificate in " + new File(path).getName(), null);
        }
        return certificates;
    }

    protected static SyMException invalid(final String reason, final Exception cause) {
        return new SyMException(INVALID_CERTIFICATE, reason, new GeneralSecurityException(reason, cause));
    }

    private static boolean matches(final X509Certificate certificate, final PrivateKey key) {
        try {
            final String algorithm = key.getAlgorithm().equals("EC") ? "SHA256withECDSA" : "SHA256with" + key.getAlgorithm();
            final byte[] data = "key check".getBytes(StandardCharsets.UTF_8);
            final Signature signer = Signature.getInstance(algorithm);
            signer.initSign(key);
            signer.update(data);
            final byte[] signature = signer.sign();
            final Signature verifier = Signature.getInstance(algorithm);
            verifier.initVerify(certificate.getPublicKey());
            verifier.update(data);
            return verifier.verify(signature);
        } catch (GeneralSecurityException ex) {
            return false;
        }
    }

    private static boolean isSelfSigned(final X509Certificate certificate) {
        if (!certificate.getIssuerX500Principal().equals(certificate.getSubjectX500Principal())) {
            return false;
        }
        try {
            certificate.verify(certificate.getPublicKey());
            return true;
        } catch (GeneralSecurityException ex) {
            return false;
        }
    }

    private static X509Certificate issuerOf(final X509Certificate certificate, final Collection<X509Certificate> candidates) {
        for (final X509Certificate candidate : candidates) {
            if (candidate.getSubjectX500Principal().equals(certificate.getIssuerX500Principal())) {
                try {
                    certificate.verify(candidate.getPublicKey());
                    return candidate;
                } catch (GeneralSecurityException ex) {
                    // Same name, other key: not the issuer.
                }
            }
        }
        return null;
    }

    /** The issuer certificates the certificate's authority information access names (CA issuers). */
    private static List<X509Certificate> downloadIssuers(final X509Certificate certificate) throws SyMException {
        final List<X509Certificate> issuers = new ArrayList<X509Certificate>();
        final byte[] extension = certificate.getExtensionValue(Extension.authorityInfoAccess.getId());
        if (extension == null) {
            return issuers;
        }
        for (final AccessDescription access : AuthorityInformationAccess.getInstance(ASN1OctetString.getInstance(extension).getOctets())
                .getAccessDescriptions()) {
            if (AccessDescription.id_ad_caIssuers.equals(access.getAccessMethod())
                    && access.getAccessLocation().getTagNo() == GeneralName.uniformResourceIdentifier) {
                final String url = access.getAccessLocation().getName().toString();
                try {
                    final URLConnection con = new URL(url).openConnection();
                    con.setConnectTimeout(10000);
                    con.setReadTimeout(10000);
                    try (InputStream in = con.getInputStream()) {
                        for (final Object issuer : CertificateFactory.getInstance("X.509").generateCertificates(new ByteArrayInputStream(in.readAllBytes()))) {
                            issuers.add((X509Certificate) issuer);
                        }
                    }
                } catch (IOException | GeneralSecurityException ex) {
                    throw invalid("Cannot download the intermediate certificate from " + url + ": " + ex.getMessage(), ex);
                }
            }
        }
        return issuers;
    }
}
