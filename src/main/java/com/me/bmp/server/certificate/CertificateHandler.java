/*
 * Manages the server's SSL certificate. processCertificate copies the uploaded certificate, key
 * and intermediate files into an upload directory under server.home, hands them to a PFX or
 * DER/CRT chain builder, and applies the resulting chain. It then updates banner flags, the
 * certificate cache and the event log. After a successful import it checks the NAT address against
 * the certificate host names and re-copies the CA certificate for agents through
 * copyCertificateFileForAgent. Once chain processing starts, the upload directory is deleted
 * whether it succeeds or throws. registerCertificate adds a certificate to the Windows Root store
 * with certutil, and getCertificateDetails reports the current certificate's fields.
 */
package com.me.bmp.server.certificate;

import com.adventnet.i18n.I18N;
import com.adventnet.sym.server.util.SyMUtil;
import com.me.bmp.server.util.BSPMetaDataUtil;
import com.me.devicemanagement.framework.server.certificate.CertificateCacheHandler;
import com.me.devicemanagement.framework.server.certificate.CertificateUtils;
import com.me.devicemanagement.framework.server.certificate.SSLCertificateUtil;
import com.me.devicemanagement.framework.server.eventlog.DCEventLogUtil;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.webclient.message.MessageProvider;
import com.me.devicemanagement.onpremise.server.certificate.CertificateChainBuilder;
import com.me.devicemanagement.onpremise.server.certificate.CertificateChainObject;
import com.me.devicemanagement.onpremise.server.certificate.DEROrCRTCertificateChainBuilder;
import com.me.devicemanagement.onpremise.server.certificate.PFXCertificateChainBuilder;
import com.me.devicemanagement.onpremise.server.certificate.ServerSSLCertificateChangeHandler;
import com.me.devicemanagement.onpremise.server.fileaccess.FileAccessImpl;
import com.me.devicemanagement.onpremise.webclient.admin.certificate.CertificateUtil;
import com.me.mdm.api.error.APIHTTPException;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.struts.upload.FormFile;
import org.json.JSONException;
import org.json.JSONObject;

public class CertificateHandler {

    Logger logger;
    private static final String SUCCESS = "success";
    private static final String ERROR = "error";
    private static final String CONFIRM = "confirm";
    /**
     * I18NKEY and I18NPARAMS are the message-map keys from which the event-log key and parameters
     * are read after processing.
     */
    private static final String I18NKEY = "i18nkey";
    private static final String I18NPARAMS = "i18nparams";

    public CertificateHandler() {
        logger = Logger.getLogger("BMPConfigurationLogger");
    }

    /**
     * Expects SERVER_CERTIFICATE as a FormFile, SERVER_KEY when no PASSWORD is given, and
     * INTERMEDIATE_FILE unless AUTOMATIC is true; a missing required entry makes JSONObject.get
     * throw before anything is uploaded. Returns the message map as JSON with the success text and
     * i18nkey, throws APIHTTPException when chain processing raised a SyMException, and throws
     * IOException when the upload fails.
     */
    public JSONObject processCertificate(JSONObject certificateDetails) throws Exception {
        HashMap mapMessage = null;
        Boolean pfxIntermediateManualUpload = false;
        // The confirmation arrives as a string and is parsed with Boolean.valueOf, so only a
        // case-insensitive "true" counts; an absent value means false.
        Boolean confirmedSelfSignedCA = (certificateDetails.opt("CONFIRMEDSELFSIGNEDCA") == null) ? false : Boolean.valueOf((String) certificateDetails.get("CONFIRMEDSELFSIGNEDCA"));
        // The NAT confirmation is read as a JSON boolean and defaults to true when absent.
        Boolean confirmedChangeInNatSettings = (certificateDetails.opt("CONFIRMEDCHANGEINNATSETTINGS") == null) ? Boolean.TRUE : certificateDetails.getBoolean("CONFIRMEDCHANGEINNATSETTINGS");

        String serverHome = System.getProperty("server.home");
        CertificateUtil certificateUtility = CertificateUtil.getInstance();
        // Uploaded files land in apache/conf/uploaded_files under server.home; for example,
        // server.home /opt/app and file a.pfx give /opt/app/apache/conf/uploaded_files/a.pfx.
        String uploadFilePath = serverHome + File.separator + "apache"
                + File.separator + "conf" + File.separator + "uploaded_files";
        String serverCertificateFilePath = null;
        FormFile serverKeyFile = null;
        FormFile intermediateCertificateFile = null;
        FormFile serverCertificateFile = (FormFile) certificateDetails.get("SERVER_CERTIFICATE");
        String serverCertificateFileName = serverCertificateFile.getFileName();
        serverCertificateFilePath = uploadFilePath + File.separator
                + serverCertificateFileName;
        String password = (String) certificateDetails.opt("PASSWORD");
        // A separate key file is required only when the password is null or empty; a non-empty
        // password is paired with a keystore-type file further down.
        if (password == null || password.isEmpty()) {
            serverKeyFile = (FormFile) certificateDetails.get("SERVER_KEY");
        }

        if (!certificateDetails.optBoolean("AUTOMATIC", false)) {
            intermediateCertificateFile = (FormFile) certificateDetails.get("INTERMEDIATE_FILE");
        }

        ArrayList<FormFile> listOfFilesToUpload = new ArrayList<>();
        listOfFilesToUpload.add(serverCertificateFile);
        // A file with an empty name is treated as not supplied and is not uploaded.
        if (serverKeyFile != null && !"".equals(serverKeyFile.getFileName())) {
            listOfFilesToUpload.add(serverKeyFile);
        }
        if (intermediateCertificateFile != null && !"".equals(intermediateCertificateFile.getFileName())) {
            // A keystore-type certificate combined with manually uploaded intermediates selects
            // the PFX builder constructor that takes the intermediate list; this suffix test is
            // case-sensitive and has no leading dot.
            if (serverCertificateFileName.endsWith("pfx") || serverCertificateFileName.endsWith("jks") || serverCertificateFileName.endsWith("keystore")) {
                pfxIntermediateManualUpload = true;
            }
            listOfFilesToUpload.add(intermediateCertificateFile);
            // INTERMEDIATE_CERT_COUNT is required here and numbering starts at 1; with a count of
            // 2 the list becomes certificate, key, intermediate file, INTERMEDIATE_CERTIFICATE_1
            // and INTERMEDIATE_CERTIFICATE_2.
            for (int i = 1; i <= certificateDetails.getInt("INTERMEDIATE_CERT_COUNT"); i++) {
                FormFile file = (FormFile) certificateDetails.get("INTERMEDIATE_CERTIFICATE_" + i);
                listOfFilesToUpload.add(file);
            }
        }

        // uploading the server certificate to check if its a valid certificate
        if (certificateUtility.uploadListOfFiles(uploadFilePath, listOfFilesToUpload)) {
            String uploadedServerCertificateFilePath = uploadFilePath
                    + File.separator + serverCertificateFile.getFileName();
            // When a password is given there is no key file, so this path stays the bare upload
            // directory.
            String uploadedServerKeyFilePath = uploadFilePath;
            if (password == null || password.isEmpty()) {
                uploadedServerKeyFilePath = uploadFilePath + File.separator + serverKeyFile.getFileName();
            }
            // Removing the certificate and key leaves only intermediate files in the list;
            // removing a null key changes nothing.
            listOfFilesToUpload.remove(serverCertificateFile);
            listOfFilesToUpload.remove(serverKeyFile);

            //if auto-download is selected, intermediate files wont be uploaded
            List<String> uploadedIntermediateCertificate = null;

            // In the count-2 example three intermediate paths remain; with AUTOMATIC true only the
            // certificate and key were added, so the list is empty and the intermediate list stays
            // null.
            if (!listOfFilesToUpload.isEmpty()) {
                uploadedIntermediateCertificate = new ArrayList<>();
                for (FormFile uploadedFile : listOfFilesToUpload) {
                    uploadedIntermediateCertificate.add(uploadFilePath + File.separator
                            + uploadedFile.getFileName());
                }
            }

            if (uploadedIntermediateCertificate != null) {
                // The paths go through CertificateUtils, which returns a per-certificate file list
                // under the upload directory for files holding several certificates.
                uploadedIntermediateCertificate = CertificateUtils.splitMultipleCertificatesInEachFileToCertificateFileList(uploadedIntermediateCertificate, uploadFilePath);
            }
            CertificateChainBuilder chainBuilder = null;
            // These properties carry the user's confirmations and upload mode to both the chain
            // builder and ServerSSLCertificateChangeHandler.
            Properties userConfigProperties = new Properties();
            userConfigProperties.setProperty("confirmedSelfSignedCA", confirmedSelfSignedCA.toString());
            userConfigProperties.setProperty("confirmedChangeInNatSettings", confirmedChangeInNatSettings.toString());
            userConfigProperties.setProperty("uploadedCertificateFilePath", uploadedServerCertificateFilePath);
            userConfigProperties.setProperty("pfxIntermediateManualUplaod", Boolean.toString(pfxIntermediateManualUpload));
            String certificateExtension = certificateUtility.getExtension(serverCertificateFilePath);
            // The PFX builder is chosen only when a non-empty password is given and the extension
            // is .jks, .pfx or .keystore, compared case-insensitively; any other case, including a
            // password with a .crt file, uses the DER/CRT builder with the key path.
            if (password != null && !"".equalsIgnoreCase(password) && (certificateExtension.equalsIgnoreCase(".jks") || certificateExtension.equalsIgnoreCase(".pfx") || certificateExtension.equalsIgnoreCase(".keystore"))) //this has passed from UI
            {
                if (certificateExtension.equalsIgnoreCase(".jks")) {
                    userConfigProperties.setProperty("jksUpload", Boolean.toString(Boolean.TRUE));
                } else if (certificateExtension.equalsIgnoreCase(".keystore")) {
                    userConfigProperties.setProperty("keystoreUpload", Boolean.toString(Boolean.TRUE));
                }
                if (pfxIntermediateManualUpload) {
                    userConfigProperties.setProperty("pfxIntermediateManualUplaod", Boolean.toString(pfxIntermediateManualUpload));
                    chainBuilder = new PFXCertificateChainBuilder(uploadedServerCertificateFilePath, password, uploadedIntermediateCertificate, userConfigProperties);
                } else {
                    chainBuilder = new PFXCertificateChainBuilder(uploadedServerCertificateFilePath, password, userConfigProperties);
                }
            } else {
                Boolean isAutoDownloadIntermediateCerts = certificateDetails.optBoolean("AUTOMATIC", false);
                userConfigProperties.setProperty("isAutoDownloadIntermediateCerts", isAutoDownloadIntermediateCerts.toString());
                // Intermediate paths are passed to the builder only when at least one remains
                // after splitting.
                if (uploadedIntermediateCertificate != null && !uploadedIntermediateCertificate.isEmpty()) {
                    chainBuilder = new DEROrCRTCertificateChainBuilder(uploadedServerCertificateFilePath, uploadedServerKeyFilePath, uploadedIntermediateCertificate, userConfigProperties);

                } else {
                    chainBuilder = new DEROrCRTCertificateChainBuilder(uploadedServerCertificateFilePath, uploadedServerKeyFilePath, userConfigProperties);
                }
            }

            String loginName = null;
            // A failure to read the login name is only logged, and the event-log entry is then
            // written with a null user.
            try {
                loginName = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName();
            } catch (Exception ex) {
                logger.log(Level.SEVERE, "Exception in getting currently logged in user name");
            }
            // map collects banner flags that are pushed to CertificateCacheHandler after
            // processing, on both the success and the SyMException path.
            HashMap map = new HashMap();
            // -1 means no SyMException was caught.
            int errorCode = -1;
            String errorMsg = null;
            try {

                //chain building is for uploading pfx file , auto download of intermediate certs, Upload of intermediate certs
                CertificateChainObject certificateResponseObject = null;

                if (chainBuilder != null) {
                    certificateResponseObject = chainBuilder.processRequest();
                }

                // The chain is applied only when the builder returned an object; a null result
                // still falls through to the success message.
                if (certificateResponseObject != null) {
                    ServerSSLCertificateChangeHandler certChangeHandler = new ServerSSLCertificateChangeHandler(certificateResponseObject, userConfigProperties);
                    certChangeHandler.processRequest();

                }

                mapMessage = new HashMap();
                mapMessage.put("success", I18N.getMsg("dc.ssl.import.certificate.success.status",new Object[0]));
                mapMessage.put("i18nkey", "dc.ssl.import.certificate.success.status");
                // A successful import clears the chain-not-verified and expired flags and hides
                // their banners.
                map.put("CERT_CHAIN_NOT_VERIFIED", false);
                com.me.devicemanagement.framework.webclient.message.MessageProvider.getInstance().hideMessage("CERT_CHAIN_NOT_VERIFIED");
                map.put("SSL_CERTIFICATE_EXPIRED", false);
                com.me.devicemanagement.framework.webclient.message.MessageProvider.getInstance().hideMessage("SSL_CERTIFICATE_EXPIRED");

            } catch (SyMException exp) {
                Properties messageParams = new Properties();
                errorCode = exp.getErrorCode();
                errorMsg = exp.getCause().getLocalizedMessage();
                messageParams.setProperty("certificateFileName", uploadedServerCertificateFilePath.substring(uploadedServerCertificateFilePath.lastIndexOf(File.separator) + 1));
                // An error entry is created only when no message map exists yet.
                if (mapMessage == null) {
                    mapMessage = new HashMap();
                    mapMessage.put("error", exp.getLocalizedMessage());
                }
                String s = mapMessage.get("error") != null ? (String) mapMessage.get("error") : (String) mapMessage.get("confirm");

            } catch (Exception exp) {
                // Any other exception still removes the uploaded files before it propagates.
                CertificateUtil.getInstance().deleteUploadDirectory();
                throw exp;
            }
            // Cleanup runs here for both the success path and the SyMException path.
            CertificateUtil.getInstance().deleteUploadDirectory();
            String eventLogKey = (String) mapMessage.get(I18NKEY);
            String eventLogParams = (String) mapMessage.get(I18NPARAMS);

            if (mapMessage.get("success") != null) {
                // The NAT check may replace the success text with a message listing the
                // certificate host names, and it raises the host-name mismatch flag.
                if (isNATConfigurationNeeded(serverCertificateFilePath, mapMessage)) {
                    map.put("SSL_HOST_NAME_MISMATCH", true);
                    com.me.devicemanagement.framework.webclient.message.MessageProvider.getInstance().unhideMessage("SSL_HOST_NAME_MISMATCH");
                }

                // A restart notice is shown, and the SSLCertificateUtil instance is reset so later
                // calls read the new certificate; the agent copy is forced so the old file is
                // overwritten.
                com.me.devicemanagement.framework.webclient.message.MessageProvider.getInstance().unhideMessage("REQUIRED_SERVICE_RESTART");
                SSLCertificateUtil.resetInstance();
                copyCertificateFileForAgent(true);
            }
            CertificateCacheHandler.getInstance().putAll(map);
            if (mapMessage.get("error") != null) {
                // Error code 80001 reports the cause's message; any other code reports the
                // exception's own message.
                if(errorCode == 80001) {
                    throw new APIHTTPException("BSP_SSL0001", new Object[]{errorMsg});
                }
                throw new APIHTTPException("BSP_SSL0001", new Object[]{(String) mapMessage.get("error")});
            }
            // The event-log entry is written only when no error occurred, because each error path
            // throws above.
            DCEventLogUtil.getInstance().addEventLogEntry(121, loginName, eventLogKey, eventLogParams);
        } else {
            throw new IOException("Unable to upload the certificate files");
        }
        
        return new JSONObject(mapMessage);
    }

    /**
     * Adds the certificate at certificate_path to the Windows Root store by running certutil from
     * server.home with stderr merged into stdout, and returns the input object unchanged.
     */
    public JSONObject registerCertificate(JSONObject jsonObject) throws JSONException, IOException {
        String certificatePath = jsonObject.getString("certificate_path");
        File dir = new File(System.getProperty("server.home"));
        String[] arguments = new String[]{"C:\\Windows\\System32\\certutil.exe", "-f", "-addstore", "\"Root\"", SyMUtil.getCanonicalPath(certificatePath)};
        String s = null;
        Process process = new ProcessBuilder(arguments).directory(dir.getCanonicalFile()).redirectErrorStream(true).start();
        // Output is drained and logged line by line before waiting, so the process cannot block on
        // a full output pipe.
        try (BufferedReader commandOutput = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
            while ((s = commandOutput.readLine()) != null) {
                logger.log(Level.INFO, s);
            }
        }
        int exitCode;
        try {
            exitCode = process.waitFor();
        } catch (InterruptedException e) {
            // The interrupt flag is restored before the interruption is rethrown as an
            // IOException.
            Thread.currentThread().interrupt();
            throw new IOException("Interrupted while waiting for certutil.exe", e);
        }
        logger.log(Level.INFO, "\t\tExit code :: {0}", exitCode);
        logger.log(Level.INFO, "\t\t ################ certutil.exe OUTPUT ################");

        // Exit codes 0 and 1 are both accepted; any other value throws.
        if (exitCode != 0 && exitCode != 1) {
            logger.log(Level.WARNING, "Seems like fatal error. CertUtil failed!");
            throw new IOException("CertUtil failed with exit code " + exitCode);
        }
        return jsonObject;
    }

    /**
     * Checks whether the configured NAT address is covered by the SSL certificate host names;
     * if not, replaces the success message with one asking for NAT configuration.
     *
     * @param serverCertificateFilePath
     * @param mapMessage
     * @return true if NAT configuration is needed
     */
    private boolean isNATConfigurationNeeded(String serverCertificateFilePath, HashMap mapMessage) {
        try {
            String givenNATAddress = null;
            Properties natProps = ApiFactoryProvider.getServerSettingsAPI().getNATConfigurationProperties();
            // A missing or empty NAT_ADDRESS means no NAT is configured, so no configuration is
            // needed.
            if (natProps != null && natProps.get("NAT_ADDRESS") != null && !((String) natProps.get("NAT_ADDRESS")).equals("")) {
                givenNATAddress = (String) natProps.get("NAT_ADDRESS");
            }
            if (givenNATAddress == null) {
                return false;
            }

            givenNATAddress = givenNATAddress.trim();
            // The trimmed address is checked against the host names of the active certificate.
            Boolean isValid = SSLCertificateUtil.getInstance().checkHostNameValidWithSSL(givenNATAddress);
            if (isValid) {
                return false;
            } else {
                mapMessage.put("success", I18N.getMsg("dc.ssl.import.certificate.nat.configure.needed", new Object[]{SSLCertificateUtil.getInstance().getSSLCertificateHostNames().toString()}));
                return true;
            }

        } catch (Exception ex) {
            // Any failure is logged and treated as not needed, which leaves the success message
            // unchanged.
            logger.log(Level.SEVERE, "Exception in determining if Nat configuration needed..", ex);
            Logger.getLogger("BMPConfigurationLogger").severe("Exception in determining if Nat configuration needed..");
            return false;
        }

    }

    /**
     * Reads the certificate named in the web-server settings and returns its fields as JSON.
     * certificate_uploaded is true when IssuerName is missing or differs from the default issuer
     * string compared below, so a certificate from that default issuer gives false.
     */
    public JSONObject getCertificateDetails() throws JSONException {
        CertificateUtil certificateUtil = CertificateUtil.getInstance();
        String serverCertificatePath = certificateUtil.getServerCertificateWebSettingsFilePath();
        Map certificateDetails = certificateUtil.getCertificateDetails(serverCertificatePath);
        JSONObject json = new JSONObject(certificateDetails);
        json.put("certificate_uploaded", (null == certificateDetails.get("IssuerName")
                || !("ManageEngineCA".equals(certificateDetails.get("IssuerName")))));
        return json;
    }

    /**
     * Copies the server CA certificate to server-certificate/server-certificate.crt under the
     * client data directory and creates the folder if needed; without isForcedCopy an existing
     * copy is kept.
     */
    public void copyCertificateFileForAgent(boolean isForcedCopy) throws Exception {
        SSLCertificateUtil certificateUtil = SSLCertificateUtil.getInstance();
        String serverCertificatePath = certificateUtil.getServerCACertificateFilePath();
        String copyPath = BSPMetaDataUtil.getInstance().getClientDataDir() + File.separator + "server-certificate";
        FileAccessImpl fileAccess = new FileAccessImpl();
        if (!fileAccess.isFileExists(copyPath)) {
            fileAccess.createDirectory(copyPath);
        }
        String copyCert = copyPath + File.separator + "server-certificate.crt";
        // Copy failures are logged and swallowed, so a failed copy never fails the caller; the
        // directory creation above is outside this catch.
        try {
            if (!fileAccess.exists(copyCert) || isForcedCopy) {
                fileAccess.copyFile(serverCertificatePath, copyCert);
            }
        } catch (Exception e) {
            logger.log(Level.INFO, null, e);
        }

    }
}
