package com.me.devicemanagement.onpremise.server.certificate;

import com.me.devicemanagement.framework.server.exception.SyMException;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;

/**
 * Stand-in for PFXCertificateChainBuilder of the host's on-premise server framework: a key store
 * (PKCS#12, or a Java key store when the user configuration has jksUpload or keystoreUpload) with
 * the server certificate, its key and its chain, opened with the password; further intermediate
 * certificate files may be given.
 */
public class PFXCertificateChainBuilder extends CertificateChainBuilder {

    private final String keyStorePath;
    private final String password;

    public PFXCertificateChainBuilder(final String keyStorePath, final String password, final Properties userConfig) {
        this(keyStorePath, password, new ArrayList<String>(), userConfig);
    }

    public PFXCertificateChainBuilder(final String keyStorePath, final String password, final List<String> intermediatePaths,
            final Properties userConfig) {
        super(intermediatePaths, userConfig);
        this.keyStorePath = keyStorePath;
        this.password = password;
    }

    @Override
    public CertificateChainObject processRequest() throws SyMException {
        final boolean javaKeyStore = Boolean.parseBoolean(this.userConfig.getProperty("jksUpload", "false"))
                || Boolean.parseBoolean(this.userConfig.getProperty("keystoreUpload", "false"));
        try (InputStream in = new FileInputStream(this.keyStorePath)) {
            final KeyStore store = KeyStore.getInstance(javaKeyStore ? "JKS" : "PKCS12");
            store.load(in, this.password.toCharArray());
            final Enumeration<String> aliases = store.aliases();
            while (aliases.hasMoreElements()) {
                final String alias = aliases.nextElement();
                if (store.isKeyEntry(alias)) {
                    final PrivateKey key = (PrivateKey) store.getKey(alias, this.password.toCharArray());
                    final Certificate[] stored = store.getCertificateChain(alias);
                    final List<X509Certificate> candidates = new ArrayList<X509Certificate>();
                    for (int i = 1; i < stored.length; i++) {
                        candidates.add((X509Certificate) stored[i]);
                    }
                    return this.build((X509Certificate) stored[0], key, candidates);
                }
            }
        } catch (IOException | GeneralSecurityException ex) {
            throw invalid("Cannot open the key store (wrong password or not a key store): " + ex.getMessage(), ex);
        }
        throw invalid("The key store holds no private key", null);
    }
}
