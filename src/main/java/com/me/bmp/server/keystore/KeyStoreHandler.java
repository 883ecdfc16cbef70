/*
 * Builds a JKS key store and a copy of a certificate under the client data directory, from a
 * certificate file and a private key file. All paths are static fields shared by every instance.
 * The constructor resets the location to "client-data" and rebuilds both paths from the current
 * names, and setKeyStoreDetails can override them afterwards. generateKeyStoreForServerCertificate
 * writes the files only when one of them is missing. It protects them with a password that
 * getKeyPass reads from, or first stores in, the KeyStorePassword table. Creating another
 * instance, including a subclass, after setKeyStoreDetails puts the location back to
 * "client-data".
 */
package com.me.bmp.server.keystore;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.fileaccess.ApiFactory;
import com.me.bmp.server.util.BSPMetaDataUtil;
import com.me.devicemanagement.framework.server.certificate.CertificateUtils;
import com.me.devicemanagement.onpremise.server.fileaccess.FileAccessImpl;
import com.me.devicemanagement.onpremise.start.util.InstallUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.security.KeyPair;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class KeyStoreHandler
{
    private static String keyStoreLocation = null;
    private static String keyStoreFile = null;
    private static String certificateLocation = null;
    public static String key_store_name = "certifcate_Keystore.jks";
    public static String cert_name = "certificate_file.crt";
    public static String key_store_alias = "JavaRulesManagerCert";
    private static KeyStoreHandler keyStoreHandler = null;
    /**
     * Computed once at class load and put in front of every relative path below; by default the
     * key store lands at baseDir + "client-data" + separator + key_store_name.
     */
    public static String baseDir = BSPMetaDataUtil.getInstance().getClientDataParentDir() + File.separator;

    public KeyStoreHandler()
    {
        keyStoreLocation = "client-data";
        keyStoreFile = keyStoreLocation + File.separator + key_store_name;
        certificateLocation = keyStoreLocation + File.separator + cert_name;
    }

    public static KeyStoreHandler getInstance() {
        if (keyStoreHandler == null) {
            keyStoreHandler = new KeyStoreHandler();
        }
        return keyStoreHandler;
    }

    public static String getKeyStoreLocation()
    {
        return keyStoreFile;
    }

    /**
     * The first call on an empty table creates a random UUID string and saves it, so later calls
     * and the written key store use the same password; when rows exist, only the first row is
     * read.
     */
    public static String getKeyPass() throws DataAccessException
    {
        String key_store_pass = null;
        SelectQuery sq = new SelectQueryImpl(Table.getTable("KeyStorePassword"));
        sq.addSelectColumn(new Column(null, "*"));
        DataObject ksDO = DataAccess.get(sq);
        if (ksDO == null || ksDO.isEmpty()) {
            key_store_pass = UUID.randomUUID() + "";
            Row ksPassRow = new Row("KeyStorePassword");
            ksPassRow.set("KEY_STORE_PASSWORD", key_store_pass);
            ksDO.addRow(ksPassRow);
            DataAccess.update(ksDO);
        }
        else {
            Row ksPassRow = ksDO.getFirstRow("KeyStorePassword");
            key_store_pass = (String) ksPassRow.get("KEY_STORE_PASSWORD");
        }
        return key_store_pass;
    }

    /**
     * Each key falls back to its current value when absent, so partial JSON changes only what it
     * names. Both derived paths are rebuilt here. For example, {"keystore_location":"conf"} gives
     * conf + separator + the unchanged key store name.
     */
    public static void setKeyStoreDetails(JSONObject keyStoreDetails)
    {
        keyStoreLocation = keyStoreDetails.optString("keystore_location", keyStoreLocation);
        key_store_name = keyStoreDetails.optString("keystore_name", key_store_name);
        keyStoreFile = keyStoreLocation + File.separator + key_store_name;
        cert_name = keyStoreDetails.optString("cert_name", cert_name);
        certificateLocation = keyStoreLocation + File.separator + cert_name;
        key_store_alias = keyStoreDetails.optString("keystore_alias", key_store_alias);
    }

    /**
     * details may supply "cert_file_path" and "key_file_path"; missing keys fall back to the
     * server root files from InstallUtil. Every exception is logged and swallowed, so the caller
     * gets no failure signal.
     */
    public void generateKeyStoreForServerCertificate(JSONObject details) {
        try {
            // Generation is skipped only when both files exist; if just one is missing, both are
            // written again, and existing files must be removed to force a rebuild.
            if (!ApiFactory.getFileAccessAPI().isFileExists(baseDir + keyStoreFile) || !ApiFactory.getFileAccessAPI().isFileExists(baseDir + certificateLocation)) {
                File rootCACertFile = new File(details.optString("cert_file_path", InstallUtil.getServerRootCertificateFilePath()));
                File rootCAKeyFile = new File(details.optString("key_file_path", InstallUtil.getServerRootKeyFilePath()));
                X509Certificate rootCA = CertificateUtils.loadX509CertificateFromFile(rootCACertFile);
                PrivateKey privateKey = CertificateUtils.loadPrivateKeyFromFile(rootCAKeyFile);

                new KeyPair(rootCA.getPublicKey(), privateKey);
                KeyStore ks = KeyStore.getInstance("JKS");
                // Loading from a null stream starts an empty in-memory key store.
                ks.load(null, KeyStoreHandler.getKeyPass().toCharArray());
                ks.setCertificateEntry(key_store_alias, rootCA);

                Certificate[] ca = new Certificate[1];
                ca[0] = rootCA;
                // The alias already holds the certificate entry from the line above, and
                // setKeyEntry replaces it with a private key entry whose chain is the one root
                // certificate.
                ks.setKeyEntry(key_store_alias, privateKey, KeyStoreHandler.getKeyPass().toCharArray(), ca);
                FileAccessImpl fileAccess = new FileAccessImpl();
                fileAccess.copyFile(details.optString("cert_file_path", InstallUtil.getServerRootCertificateFilePath()), baseDir + certificateLocation);
                // try-with-resources closes the output stream even if store fails; the same
                // database password guards both the store and the key entry.
                try (FileOutputStream keyStoreOut = new FileOutputStream(baseDir + keyStoreFile)) {
                    ks.store(keyStoreOut, KeyStoreHandler.getKeyPass().toCharArray());
                }
            }
        } catch (Exception ex) {
            Logger.getLogger("BMPServiceLogger").log(Level.SEVERE, ex.getMessage(), ex);
        }
    }
}
