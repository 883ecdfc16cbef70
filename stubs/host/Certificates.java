/*
 * Creates a self-signed 2048-bit RSA CA certificate, valid from one day back for ten years, and
 * writes it and its private key as PEM to the paths InstallUtil gives, but only when either file
 * is missing.
 */
package host;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Date;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.cert.X509v3CertificateBuilder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.openssl.jcajce.JcaPEMWriter;
import org.bouncycastle.operator.OperatorCreationException;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

import com.me.devicemanagement.onpremise.start.util.InstallUtil;

/**
 * Stand-in for the host installer's server root CA: a self-signed RSA certificate and its key,
 * written as PEM where InstallUtil says, when they are not there.
 */
public final class Certificates {

    private Certificates() {
    }

    static void createRootCA() throws IOException, GeneralSecurityException, OperatorCreationException {
        final File certificate = new File(InstallUtil.getServerRootCertificateFilePath());
        final File key = new File(InstallUtil.getServerRootKeyFilePath());
        if (certificate.exists() && key.exists()) {
            return;
        }
        certificate.getParentFile().mkdirs();
        final KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        final KeyPair pair = generator.generateKeyPair();
        final X500Name name = new X500Name("CN=" + java.net.InetAddress.getLocalHost().getHostName() + " Root CA, O=Browser Manager");
        final long now = System.currentTimeMillis();
        final X509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(name, BigInteger.valueOf(now), new Date(now - 86400000L),
                new Date(now + 10L * 365 * 86400000L), name, pair.getPublic());
        builder.addExtension(Extension.basicConstraints, true, new BasicConstraints(true));
        final java.security.cert.X509Certificate ca = new JcaX509CertificateConverter()
                .getCertificate(builder.build(new JcaContentSignerBuilder("SHA256withRSA").build(pair.getPrivate())));
        try (JcaPEMWriter writer = new JcaPEMWriter(new FileWriter(certificate))) {
            writer.writeObject(ca);
        }
        try (JcaPEMWriter writer = new JcaPEMWriter(new FileWriter(key))) {
            writer.writeObject(pair.getPrivate());
        }
    }
}
