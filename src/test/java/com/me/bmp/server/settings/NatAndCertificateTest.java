/*
 * Checks the NAT settings and the server certificate import through the API. The first test saves
 * a NAT address twice and checks that it reaches the database and the server's own certificate. It
 * then builds a CA and a server certificate with Bouncy Castle, uploads them as files, imports
 * them, and checks the details and the CA copy given to agents. The second test pairs a
 * certificate with a key from another key pair and expects the import to be refused. keys,
 * certificate and pem make and encode the material.
 */
package com.me.bmp.server.settings;

import static host.TestServer.api;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.StringWriter;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.Date;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.cert.X509v3CertificateBuilder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.openssl.jcajce.JcaPEMWriter;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;

import host.Sql;

/** The NAT address, and importing a server certificate made for the test. */
class NatAndCertificateTest {

    /**
     * The address that the second save sets and that the server certificate's subject and DNS
     * alternative name are made for.
     */
    private static final String NAT = "bmp-nat.example.test";

    @Test
    void natAddressIsSavedAndACertificateIsImported() throws Exception {
        // The first save uses another address, so the second save below is a change of address.
        final JSONObject nat = new JSONObject().put("nat_address", "bmp-nat-first.example.test").put("nat_https_port", 8443).put("nat_ns_port", 8027);
        assertEquals("200", api("POST", "/natsettings", nat.toString())[0]);
        // A changed address is saved too, though the server's certificate must be made again for it.
        final String[] changed = api("POST", "/natsettings", nat.put("nat_address", NAT).toString());
        // The body is the assertion message, so a refused change shows its reason.
        assertEquals("200", changed[0], changed[1]);
        assertEquals(NAT, new JSONObject(api("GET", "/natsettings", null)[1]).getJSONObject("nat_settings").getString("nat_address"));
        // The module's NAT listener makes the NAT address the server's second address.
        assertEquals(NAT, Sql.queryValue("SELECT SERVER_SEC_IPADDR FROM DCServerInfo"));
        // The server's own certificate is made again for the NAT address.
        assertTrue(api("GET", "/certificate", null)[1].contains(NAT));

        // A self-signed CA: its issuer is its own subject and it signs with its own private key.
        final KeyPair caKeys = keys();
        final X509Certificate ca = certificate("CN=Test CA", caKeys, "CN=Test CA", caKeys.getPrivate(), true, null);
        final KeyPair serverKeys = keys();
        // The server certificate is signed by the CA key, names the CA as issuer, and carries NAT
        // as its DNS alternative name.
        final X509Certificate server = certificate("CN=" + NAT, serverKeys, "CN=Test CA", caKeys.getPrivate(), false, NAT);
        // Each piece is uploaded first; the import request refers to them by the file ids that
        // upload returns.
        final JSONObject request = new JSONObject().put("server_certificate", SettingsTestSupport.upload("server.crt", pem(server)))
                .put("server_key", SettingsTestSupport.upload("server.key", pem(serverKeys.getPrivate())))
                .put("intermediate_file", SettingsTestSupport.upload("ca.crt", pem(ca))).put("intermediate_cert_count", 0);
        final String[] imported = api("POST", "/certificate", request.toString());
        assertEquals("200", imported[0], imported[1]);
        // Success is told by the i18n key in the body, not by a message text.
        assertEquals("dc.ssl.import.certificate.success.status", new JSONObject(imported[1]).getString("i18nkey"));

        final JSONObject details = new JSONObject(api("GET", "/certificate", null)[1]);
        assertEquals("Test CA", details.getString("IssuerName"));
        assertTrue(details.getBoolean("certificate_uploaded"));
        // The agents are given the new certificate's CA.
        final File agentCopy = new File(System.getProperty("server.home"), "webapps/BrowserManager/client-data/server-certificate/server-certificate.crt");
        // Both sides are trimmed, so a trailing newline difference between the PEM text and the
        // stored file does not fail the comparison.
        assertEquals(new String(pem(ca), StandardCharsets.UTF_8).trim(), new String(Files.readAllBytes(agentCopy.toPath()), StandardCharsets.UTF_8).trim());
    }

    @Test
    void certificateWithAnotherKeyIsRefused() throws Exception {
        final KeyPair keys = keys();
        // own is self-signed, so it also serves as its own intermediate; only the key does not
        // match.
        final X509Certificate own = certificate("CN=Self", keys, "CN=Self", keys.getPrivate(), true, null);
        final JSONObject request = new JSONObject().put("server_certificate", SettingsTestSupport.upload("self.crt", pem(own)))
                .put("server_key", SettingsTestSupport.upload("other.key", pem(keys().getPrivate())))
                .put("intermediate_file", SettingsTestSupport.upload("self-ca.crt", pem(own))).put("intermediate_cert_count", 0);
        final String[] refused = api("POST", "/certificate", request.toString());
        // The mismatched key is caught at import, with a 400 and the error code checked below.
        assertEquals("400", refused[0]);
        assertEquals("BSP_SSL0001", new JSONObject(refused[1]).getString("error_code"));
    }

    /**
     * Makes a fresh 2048-bit RSA pair on each call; certificateWithAnotherKeyIsRefused relies on
     * two calls giving different keys.
     */
    private static KeyPair keys() throws Exception {
        final KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        return generator.generateKeyPair();
    }

    /**
     * Builds a v3 certificate with the given subject, issuer and public key, signed by signer; ca
     * sets the critical basic constraints flag, and a non-null hostName adds a non-critical DNS
     * subject alternative name.
     */
    private static X509Certificate certificate(final String subject, final KeyPair keys, final String issuer, final PrivateKey signer, final boolean ca,
            final String hostName) throws Exception {
        final long now = System.currentTimeMillis();
        // The serial is the current time in milliseconds; validity runs from 60000 ms (one minute)
        // before now to 86400000 ms (one day) after.
        final X509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(new X500Name(issuer), BigInteger.valueOf(now), new Date(now - 60000L),
                new Date(now + 86400000L), new X500Name(subject), keys.getPublic());
        builder.addExtension(Extension.basicConstraints, true, new BasicConstraints(ca));
        if (hostName != null) {
            builder.addExtension(Extension.subjectAlternativeName, false, new GeneralNames(new GeneralName(GeneralName.dNSName, hostName)));
        }
        // Signed with SHA256withRSA, then converted to a JCA X509Certificate.
        return new JcaX509CertificateConverter().getCertificate(builder.build(new JcaContentSignerBuilder("SHA256withRSA").build(signer)));
    }

    /**
     * Writes a certificate or key as PEM; the writer is closed by the try block before out is
     * read, so the text is complete.
     */
    private static byte[] pem(final Object object) throws Exception {
        final StringWriter out = new StringWriter();
        try (JcaPEMWriter writer = new JcaPEMWriter(out)) {
            writer.writeObject(object);
        }
        return out.toString().getBytes(StandardCharsets.UTF_8);
    }
}
