package com.me.devicemanagement.onpremise.server.certificate;

import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.Row;
import com.me.devicemanagement.framework.server.certificate.CertificateUtils;
import com.me.devicemanagement.onpremise.start.util.InstallUtil;
import com.me.devicemanagement.onpremise.webclient.admin.certificate.CertificateUtil;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.math.BigInteger;
import java.net.InetAddress;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.cert.X509v3CertificateBuilder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.openssl.jcajce.JcaPEMWriter;
import org.bouncycastle.operator.OperatorCreationException;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

/**
 * Stand-in for ServerSANCertificateGeneratorTask of the host's on-premise server framework: makes
 * the server's SSL certificate (conf/server-certificates/server.crt and server.key), signed by the
 * server's root CA, for the server's names: the host name, its full name and address, localhost,
 * the NAT address when one is set, and the task property hostNames (comma-separated). It does so
 * when there is no server certificate yet, or (property regenerate "true") to replace one the root
 * CA signed; an imported (third-party) certificate is left alone.
 */
public class ServerSANCertificateGeneratorTask {

    private static final Logger LOGGER = Logger.getLogger("HostLogger");

    public ServerSANCertificateGeneratorTask() {
    }

    public void executeTask(final Properties props) {
        try {
            final File certificate = certificateFile();
            final boolean regenerate = Boolean.parseBoolean(props.getProperty("regenerate", "false"));
            if (certificate.exists() && (!regenerate || com.me.devicemanagement.framework.server.certificate.SSLCertificateUtil.getInstance()
                    .isThirdPartySSLInstalled())) {
                return;
            }
            final Set<String> names = serverNames();
            if (props.getProperty("hostNames") != null) {
                for (final String name : props.getProperty("hostNames").split(",")) {
                    if (!name.trim().isEmpty()) {
                        names.add(name.trim());
                    }
                }
            }
            generate(names);
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "Cannot make the server certificate", ex);
            throw new IllegalStateException("Cannot make the server certificate: " + ex.getMessage(), ex);
        }
    }

    /** The server certificate's file (server.crt beside the root CA). */
    static File certificateFile() {
        return new File(new File(InstallUtil.getServerRootCertificateFilePath()).getParentFile(), "server.crt");
    }

    /** The server's own names, and the NAT address when one is set. */
    static Set<String> serverNames() throws IOException, DataAccessException {
        final Set<String> names = new LinkedHashSet<String>();
        final InetAddress local = InetAddress.getLocalHost();
        names.add(local.getHostName());
        names.add(local.getCanonicalHostName());
        names.add(local.getHostAddress());
        names.add("localhost");
        final Row nat = DataAccess.get("DCServerNATInfo", (Criteria) null).getFirstRow("DCServerNATInfo");
        if (nat != null && nat.get("NAT_ADDRESS") != null && !String.valueOf(nat.get("NAT_ADDRESS")).trim().isEmpty()) {
            names.add(String.valueOf(nat.get("NAT_ADDRESS")).trim());
        }
        return names;
    }

    /** Writes a new server certificate and key for the names, signed by the root CA. */
    static synchronized void generate(final Collection<String> names) throws IOException, GeneralSecurityException, OperatorCreationException {
        final X509Certificate ca = CertificateUtils.loadX509CertificateFromFile(new File(InstallUtil.getServerRootCertificateFilePath()));
        final PrivateKey caKey = CertificateUtils.loadPrivateKeyFromFile(new File(InstallUtil.getServerRootKeyFilePath()));
        final KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        final KeyPair pair = generator.generateKeyPair();
        final List<GeneralName> altNames = new ArrayList<GeneralName>();
        for (final String name : names) {
            altNames.add(new GeneralName(name.matches("[0-9.]+|[0-9a-fA-F:]+:[0-9a-fA-F:]*") ? GeneralName.iPAddress : GeneralName.dNSName, name));
        }
        final long now = System.currentTimeMillis();
        final X509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(new JcaX509CertificateHolder(ca).getSubject(), BigInteger.valueOf(now),
                new Date(now - 86400000L), new Date(now + 2L * 365 * 86400000L), new X500Name("CN=" + names.iterator().next()), pair.getPublic());
        builder.addExtension(Extension.basicConstraints, true, new BasicConstraints(false));
        builder.addExtension(Extension.subjectAlternativeName, false, new GeneralNames(altNames.toArray(new GeneralName[0])));
        final X509Certificate certificate = new JcaX509CertificateConverter()
                .getCertificate(builder.build(new JcaContentSignerBuilder("SHA256withRSA").build(caKey)));
        final File file = certificateFile();
        file.getParentFile().mkdirs();
        try (JcaPEMWriter writer = new JcaPEMWriter(new FileWriter(file))) {
            writer.writeObject(certificate);
        }
        try (JcaPEMWriter writer = new JcaPEMWriter(new FileWriter(CertificateUtil.getInstance().getServerKeyFilePath()))) {
            writer.writeObject(pair.getPrivate());
        }
        new File(CertificateUtil.getInstance().getServerCAFilePath()).delete();
        com.me.devicemanagement.framework.server.certificate.SSLCertificateUtil.resetInstance();
        LOGGER.log(Level.INFO, "Server certificate made for {0}", names);
    }
}
