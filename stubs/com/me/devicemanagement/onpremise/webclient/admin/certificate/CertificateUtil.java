package com.me.devicemanagement.onpremise.webclient.admin.certificate;

import com.me.devicemanagement.framework.server.certificate.CertificateUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.naming.ldap.LdapName;
import javax.naming.ldap.Rdn;

import org.apache.struts.upload.FormFile;

/**
 * Stand-in for CertificateUtil of the host's on-premise server framework: where the server's SSL
 * certificate is (conf/server-certificates under the server home: server.crt with the
 * certificate and its chain, server.key, and server-ca.crt, the top of an imported certificate's
 * chain; made from the server's root CA when the server has none), the details of a certificate file, and the upload folder of certificate imports
 * (apache/conf/uploaded_files under the server home).
 */
public class CertificateUtil {

    private static final Logger LOGGER = Logger.getLogger("HostLogger");
    private static final CertificateUtil INSTANCE = new CertificateUtil();

    public static CertificateUtil getInstance() {
        return INSTANCE;
    }

    /** The server certificate; made first, as the installer does, when there is none yet. */
    public String getServerCertificateWebSettingsFilePath() {
        final File file = new File(folder(), "server.crt");
        if (!file.exists()) {
            new com.me.devicemanagement.onpremise.server.certificate.ServerSANCertificateGeneratorTask().executeTask(new java.util.Properties());
        }
        return file.getPath();
    }

    /** The server certificate's private key (PEM). */
    public String getServerKeyFilePath() {
        return folder() + File.separator + "server.key";
    }

    /** The top certificate of an imported server certificate's chain (PEM). */
    public String getServerCAFilePath() {
        return folder() + File.separator + "server-ca.crt";
    }

    /** The upload folder of certificate imports. */
    public String getUploadDirectory() {
        return host.Settings.home().getAbsolutePath() + File.separator + "apache" + File.separator + "conf" + File.separator + "uploaded_files";
    }

    /** Copies the uploaded files into the folder; false when one of them cannot be written. */
    public boolean uploadListOfFiles(final String folder, final ArrayList<FormFile> files) {
        final File dir = new File(folder);
        dir.mkdirs();
        for (final FormFile file : files) {
            if (file == null) {
                continue;
            }
            try (InputStream in = file.getInputStream(); OutputStream out = new FileOutputStream(new File(dir, new File(file.getFileName()).getName()))) {
                in.transferTo(out);
            } catch (IOException ex) {
                LOGGER.log(Level.WARNING, "Cannot store the uploaded file " + file.getFileName(), ex);
                return false;
            }
        }
        return true;
    }

    public void deleteUploadDirectory() {
        delete(new File(this.getUploadDirectory()));
    }

    /** The extension of the file name with its dot (".crt"), or "" without one. */
    public String getExtension(final String path) {
        final String name = new File(path).getName();
        final int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot).toLowerCase(Locale.ROOT);
    }

    /**
     * The details of the (first) certificate of the file: CertificateName and IssuerName (the
     * common names), SubjectName and Issuer (the full names), IssuerOrganization, SerialNumber,
     * CreationDate, ExpiryDate, SubjectAlternativeNames and SignatureAlgorithm.
     */
    public Map getCertificateDetails(final String path) {
        final Map<String, Object> details = new LinkedHashMap<String, Object>();
        try {
            final X509Certificate certificate = CertificateUtils.loadX509CertificateFromFile(new File(path));
            final SimpleDateFormat format = new SimpleDateFormat("MMM dd, yyyy HH:mm", Locale.US);
            details.put("CertificateName", part(certificate.getSubjectX500Principal().getName(), "CN"));
            details.put("SubjectName", certificate.getSubjectX500Principal().getName());
            details.put("IssuerName", part(certificate.getIssuerX500Principal().getName(), "CN"));
            details.put("IssuerOrganization", part(certificate.getIssuerX500Principal().getName(), "O"));
            details.put("Issuer", certificate.getIssuerX500Principal().getName());
            details.put("SerialNumber", certificate.getSerialNumber().toString(16));
            details.put("CreationDate", format.format(certificate.getNotBefore()));
            details.put("ExpiryDate", format.format(certificate.getNotAfter()));
            details.put("SignatureAlgorithm", certificate.getSigAlgName());
            final List<String> names = new ArrayList<String>();
            final Collection<List<?>> altNames = certificate.getSubjectAlternativeNames();
            if (altNames != null) {
                for (final List<?> altName : altNames) {
                    names.add(String.valueOf(altName.get(1)));
                }
            }
            details.put("SubjectAlternativeNames", names);
        } catch (Exception ex) {
            throw new IllegalStateException("Cannot read the certificate " + path + ": " + ex.getMessage(), ex);
        }
        return details;
    }

    /** The value of the name's first attribute of the type, or null. */
    private static String part(final String name, final String type) throws javax.naming.InvalidNameException {
        for (final Rdn rdn : new LdapName(name).getRdns()) {
            if (rdn.getType().equalsIgnoreCase(type)) {
                return String.valueOf(rdn.getValue());
            }
        }
        return null;
    }

    private static String folder() {
        return host.Settings.home().getAbsolutePath() + File.separator + "conf" + File.separator + "server-certificates";
    }

    private static void delete(final File file) {
        final File[] children = file.listFiles();
        if (children != null) {
            for (final File child : children) {
                delete(child);
            }
        }
        file.delete();
    }
}
