/*
 * Builds and uploads a support-log archive when the caller consents and supplies an email address.
 * uploadSupportFile checks "msg_body" and takes a static lock so that only one upload runs at
 * once. It then calls createSupportFile, which cleans the old output, copies the logs directory
 * into logs/support and has zipProcess archive it into logs/supportLogs. The size check result and
 * the file path flow back as a JSON status, and the file is sent through UploadAction.doUpload
 * only when that status is "SUCCESS".
 */
package com.me.bmp.server.logUpload;

import com.adventnet.i18n.I18N;
import com.me.devicemanagement.onpremise.server.util.ZipUtil;
import com.me.devicemanagement.onpremise.webclient.support.Compress;
import com.me.devicemanagement.onpremise.webclient.support.UploadAction;

import java.io.File;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.catalina.startup.ExpandWar;
import org.json.JSONException;
import org.json.JSONObject;

public class LogUploadUtil {

    private static Logger logger = Logger.getLogger("BMPConfigurationLogger");

    public static final String FILESEPERATOR = File.separator;
    /**
     * This is computed once when the class loads, so a later change to "server.home" does not move
     * it.
     */
    public static String logsFolderPath = System.getProperty("server.home") + FILESEPERATOR + "logs";
    /**
     * Holds "Open" or "Locked" and is read and written only inside the two static synchronized
     * methods below.
     */
    public static String logUploadLock = "Open";

    /**
     * Returns a JSON with "status" and, on failure, a localized "error". If "msg_body" is missing,
     * uploadLogsJSON is null and a NullPointerException escapes to the caller before any lock is
     * taken.
     */
    public JSONObject uploadSupportFile(JSONObject requestJSON) throws Exception {
        JSONObject uploadLogsJSON = requestJSON.optJSONObject("msg_body");
        JSONObject responseJSON = new JSONObject();
        boolean lockAcquired = false;
        try {
            String userConsentForLogUpload = null;
            if(uploadLogsJSON.has("END_USER_CONSENT_FOR_LOG_UPLOAD")) {
                // String concatenation accepts a JSON boolean true or any casing of the string
                // "true" alike.
                userConsentForLogUpload = "" + uploadLogsJSON.get("END_USER_CONSENT_FOR_LOG_UPLOAD");
            }
            if(userConsentForLogUpload != null && userConsentForLogUpload.equalsIgnoreCase(Boolean.TRUE.toString())) {
                if (uploadLogsJSON.has("EMAIL_ADDRESS")) {

                    // A second request arriving while one is in progress gets FAILURE with the
                    // in-progress message instead of waiting.
                    if(tryLockLogUpload()) {
                        lockAcquired = true;
                        logger.log(Level.INFO, "------ Support File Creation Started ------");

                        String userEmailAddress = uploadLogsJSON.get("EMAIL_ADDRESS") + "";
                        String userMessage = "";
                        if(uploadLogsJSON.has("USER_MESSAGE")) {
                            userMessage = uploadLogsJSON.get("USER_MESSAGE") + "";
                        }

                        logger.log(Level.INFO, "------ Support File UserEmailAddress ------  " + userEmailAddress);
                        logger.log(Level.INFO, "------ Support File UserMessage ------ \n" + userMessage);

                        JSONObject jsonObj = createSupportFile();
                        logger.log(Level.INFO, "------ Support File Created ------");

                        // If the size check failed, status holds the localized size message. That
                        // message is copied as status, and because no "error" key was set, the
                        // generic zip-creation message fills "error".
                        String logZipCreationStatus = "" + jsonObj.get("status");
                        if (!logZipCreationStatus.equalsIgnoreCase("SUCCESS")) {
                            logger.log(Level.INFO, "Log ZIP File creation Failed.");
                            if (jsonObj.has("error")) {
                                responseJSON.put("error", jsonObj.getString("error"));
                            } else {
                                responseJSON.put("error", I18N.getMsg("bmp.logUpload.zipcreation.failed"));
                            }
                            responseJSON.put("status", logZipCreationStatus);
                        } else {

                            boolean returnValue = Boolean.FALSE;
                            logger.log(Level.INFO, "------ Support File Upload Started ------");
                            returnValue = UploadAction.doUpload(jsonObj.get("logFilePath") + "", userEmailAddress, userMessage, "");
                            // The primitive result is compared after the Boolean constant unboxes,
                            // so this is a plain true test.
                            if (returnValue == Boolean.TRUE) {
                                responseJSON.put("status", "SUCCESS");
                            } else {
                                responseJSON.put("error", I18N.getMsg("bmp.logUpload.bonitas.failed"));
                                responseJSON.put("status", "FAILURE");
                            }
                            logger.log(Level.INFO, "------ Support File Upload Ended ------");
                        }

                    } else {
                        logger.log(Level.INFO, "Log Upload already in process... Kindly Wait, Do not upload Again unless necessary.");
                        responseJSON.put("error", I18N.getMsg("bmp.fileUpload.inProgress"));
                        responseJSON.put("status", "FAILURE");
                    }

                } else {
                    logger.log(Level.INFO, "User email Address Not available for log Upload. Hence cannot Upload Logs.");
                    responseJSON.put("error", I18N.getMsg("bmp.fileUpload.emailNotAvailable"));
                    responseJSON.put("status", "FAILURE");
                }
            } else {
                logger.log(Level.INFO, "User Consent Not available for log Upload. Hence cannot Upload Logs.");
                responseJSON.put("error", I18N.getMsg("bmp.fileUpload.userConsentNotAvailable"));
                responseJSON.put("status", "FAILURE");
            }
        } catch (JSONException ex) {
            responseJSON.put("error", ex.getMessage() + " \n\n ---- Contact Customer Support for further help.");
            responseJSON.put("status", "FAILURE");
            logger.log(Level.SEVERE, " ----- Exception while sending the log to bonitas server ----- \n" , ex);
        } finally {
            // The request that took the lock opens it again, whichever way it ends.
            if (lockAcquired) {
                releaseLogUploadLock();
            }
        }
        return responseJSON;
    }

    /**
     * The check and the set happen under the class lock, so two callers can never both see "Open".
     */
    private static synchronized boolean tryLockLogUpload() {
        if (logUploadLock.equalsIgnoreCase("Open")) {
            logUploadLock = "Locked";
            return true;
        }
        return false;
    }

    private static synchronized void releaseLogUploadLock() {
        logUploadLock = "Open";
    }

    /**
     * Never throws. Each failure is logged and reported as status "FAILURE" with the exception
     * message. Compress.cancelOperation runs first, and any earlier supportLogs output and
     * logs/support copy are removed before the fresh copy is zipped.
     */
    public JSONObject createSupportFile() {
        JSONObject jsonObj = new JSONObject();
        try {
            Compress.cancelOperation();
            cleanSupportLogFolder(true);
            File logsDir = new File(logsFolderPath);
            File supportDir = new File(logsFolderPath + FILESEPERATOR + "support");
            if (supportDir.exists()) {
                ExpandWar.deleteDir(supportDir, true);
            }
            Compress.copyDirectory(logsDir, supportDir);
            String supportFileStatus = "";
            String sevenZippedLogFileName = zipProcess();

            // zipProcess returns only a file name, which is resolved here under logs/supportLogs.
            File logFile = new File(logsFolderPath + FILESEPERATOR + "supportLogs" + FILESEPERATOR + sevenZippedLogFileName);

            // Upload size limit of 90 MB
            if (logFile.length() > (90 * 1024 * 1024)) {
                supportFileStatus = I18N.getMsg("bmp.fileUpload.size.exceeded");
                logger.log(Level.INFO, "Log size is higher than the max size for Bonitas server, So cannot Upload the log.");
            } else {
                supportFileStatus = "SUCCESS";
            }

            jsonObj.put("status", supportFileStatus);
            jsonObj.put("logFileName", logFile.getName());
            jsonObj.put("logFilePath", logFile.getAbsolutePath());

        } catch (JSONException ex) {
            logger.log(Level.SEVERE, "JSON Exception occurred while creating support Log file", ex);
            try {
                jsonObj.put("status", "FAILURE");
                jsonObj.put("error", ex.getMessage());
            } catch (JSONException e) {
                logger.log(Level.SEVERE, "JSON Exception occurred while adding data in JSON", e);
            }
        } catch (IOException ex) {
            logger.log(Level.SEVERE, "IO Exception occurred while creating support Log file", ex);
            try {
                jsonObj.put("status", "FAILURE");
                jsonObj.put("error", ex.getMessage());
            } catch (JSONException e) {
                logger.log(Level.SEVERE, "JSON Exception occurred while adding data in JSON", e);
            }

        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Exception occurred while creating support Log file", ex);
            try {
                jsonObj.put("status", "FAILURE");
                jsonObj.put("error", ex.getMessage());
            } catch (JSONException e) {
                logger.log(Level.SEVERE, "JSON Exception occurred while adding data in JSON", e);
            }
        }
        return jsonObj;
    }

    /**
     * Returns true when the folder does not exist, so a first run counts as success. The flag is
     * passed through as deleteDir's second argument. The path is rebuilt from "server.home"
     * instead of using logsFolderPath, and createSupportFile ignores the result.
     */
    public boolean cleanSupportLogFolder(boolean clear) {
        boolean deletionSuccess = Boolean.FALSE;
        String serverDir = System.getProperty("server.home");
        String desPath = serverDir + FILESEPERATOR + "logs" + FILESEPERATOR + "supportLogs";
        File dir = new File(desPath);

        if (!dir.exists()) {
            logger.log(Level.INFO, " ----- No supportLogs folder found to delete!!!  ----- ");
            deletionSuccess = Boolean.TRUE;
        } else {
            deletionSuccess = ExpandWar.deleteDir(dir, clear);

            if (deletionSuccess) {
                logger.log(Level.INFO, " ----- Support Log folder deleted!!! ----- ");
            } else {
                logger.log(Level.INFO, " ----- Support Log folder is not deleted!!! ----- ");
            }
        }
        return deletionSuccess;
    }

    /**
     * Returns the name of the archive actually produced: "BrowserSecurity_Support_Logs.7z" when
     * 7za succeeds, otherwise whatever name Compress.performZipOperation returns.
     */
    public String zipProcess() throws IOException {
        File wrapperLogFile = new File(logsFolderPath + FILESEPERATOR + "supportLogs" + FILESEPERATOR);
        if (!wrapperLogFile.exists()) {
            // mkdir creates only the last directory level, so logs must already exist.
            wrapperLogFile.mkdir();
        }
        ZipUtil zipProcess = new ZipUtil();
        // Source and destination are relative paths, unlike logsFolderPath, and are handed as they
        // are to the 7za command line.
        String source = "logs" + FILESEPERATOR + "support";
        String sevenZipFileName = getLogsFileName();
        String outFileName = sevenZipFileName + ".7z";
        String dest = "logs" + FILESEPERATOR + wrapperLogFile.getName() + FILESEPERATOR + outFileName;
        // The command runs bin/7za.exe under server home with "a", which adds the source folder to
        // the destination archive.
        String[] arguments = new String[]{System.getProperty("server.home") + File.separator + "bin" + FILESEPERATOR + "7za.exe", "a", dest, source};

        boolean isZipped = zipProcess.SevenZipCommand(arguments, "");
        if (!isZipped) {
            logger.log(Level.INFO, "7 Zip file creation Failed. Trying zip format");
            outFileName = Compress.performZipOperation(sevenZipFileName, zipProcess);
        } else {
            logger.log(Level.INFO, "7 Zip file creation ended");
        }
        return outFileName;
    }

    private String getLogsFileName() {
        return "BrowserSecurity_Support_Logs";
    }
}
