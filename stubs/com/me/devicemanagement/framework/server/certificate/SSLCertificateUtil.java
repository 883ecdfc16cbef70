package com.me.devicemanagement.framework.server.certificate;

import com.me.devicemanagement.onpremise.start.util.InstallUtil;
import com.me.devicemanagement.onpremise.webclient.admin.certificate.CertificateUtil;

import java.io.File;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

import javax.naming.ldap.LdapName;
import javax.naming.ldap.Rdn;

/**
 * Stand-in for SSLCertificateUtil of the host's device-management framework: what the server's
 * SSL certificate (CertificateUtil's server.crt) is: its host names (the subject alternative
 * names, else the common name), whether it is a third-party one (not signed by the server's root
 * CA), and the CA certificate agents are to trust. The certificate is read once per instance;
 * resetInstance makes the next getInstance read it again.
 */
public class SSLCertificateUtil {

    private static SSLCertificateUtil instance;

    private final X509Certificate certificate;
    private final X509Certificate rootCA;

    private SSLCertificateUtil() throws Exception {
        this.certificate = CertificateUtils.loadX509CertificateFromFile(new File(CertificateUtil.getInstance().getServerCertificateWebSettingsFilePath()));
        this.rootCA = CertificateUtils.loadX509CertificateFromFile(new File(InstallUtil.getServerRootCertificateFilePath()));
    }

    public static synchronized SSLCertificateUtil getInstance() {
        if (instance == null) {
            try {
                instance = new SSLCertificateUtil();
            } catch (Exception ex) {
                throw new IllegalStateException("Cannot read the server certificate: " + ex.getMessage(), ex);
            }
        }
        return instance;
    }

    public static synchronized void resetInstance() {
        instance = null;
    }

    /** Whether the host name (or address) is one the certificate is for; "*." names match one label. */
    public Boolean checkHostNameValidWithSSL(final String hostName) {
        final String name = hostName.trim().toLowerCase(Locale.ROOT);
        for (final String certName : this.getSSLCertificateHostNames()) {
            final String pattern = certName.toLowerCase(Locale.ROOT);
            if (pattern.equals(name)) {
                return Boolean.TRUE;
            }
            if (pattern.startsWith("*.") && name.endsWith(pattern.substring(1)) && name.indexOf('.') == name.length() - pattern.length() + 1) {
                return Boolean.TRUE;
            }
        }
        return Boolean.FALSE;
    }

    /** The certificate's host names: its DNS and IP subject alternative names, else its common name. */
    public List<String> getSSLCertificateHostNames() {
        final List<String> names = new ArrayList<String>();
        try {
            final Collection<List<?>> altNames = this.certificate.getSubjectAlternativeNames();
            if (altNames != null) {
                for (final List<?> altName : altNames) {
                    final int type = (Integer) altName.get(0);
                    if (type == 2 || type == 7) {
                        names.add(String.valueOf(altName.get(1)));
                    }
                }
            }
            if (names.isEmpty()) {
                for (final Rdn rdn : new LdapName(this.certificate.getSubjectX500Principal().getName()).getRdns()) {
                    if (rdn.getType().equalsIgnoreCase("CN")) {
                        names.add(String.valueOf(rdn.getValue()));
                    }
                }
            }
        } catch (Exception ex) {
            throw new IllegalStateException("Cannot read the names of the server certificate: " + ex.getMessage(), ex);
        }
        return names;
    }

    /** The CA certificate of the server certificate: the top of an imported chain, else the root CA. */
    public String getServerCACertificateFilePath() {
        final File importedCA = new File(CertificateUtil.getInstance().getServerCAFilePath());
        if (this.isThirdPartySSLInstalled() && importedCA.exists()) {
            return importedCA.getPath();
        }
        return InstallUtil.getServerRootCertificateFilePath();
    }

    /** Whether the server certificate is one that the server's root CA did not sign. */
    public Boolean isThirdPartySSLInstalled() {
        if (!this.certificate.getIssuerX500Principal().equals(this.rootCA.getSubjectX500Principal())) {
            return Boolean.TRUE;
        }
        try {
            this.certificate.verify(this.rootCA.getPublicKey());
            return Boolean.FALSE;
        } catch (Exception ex) {
            return Boolean.TRUE;
        }
    }
}
