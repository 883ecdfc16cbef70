package com.me.devicemanagement.onpremise.webclient.support;

import java.io.File;
import java.util.logging.Level;
import java.util.logging.Logger;

import host.Sql;

/**
 * Stand-in for UploadAction of the host's on-premise server framework: the upload of a support log
 * bundle to the maker's support server, which is not here. The upload is recorded (the file, its
 * size, the user's mail address and message) in SupportFileUploads; a bundle that is not there
 * fails.
 */
public class UploadAction {

    private static final Logger LOGGER = Logger.getLogger("HostLogger");

    /** Uploads the bundle; the fourth argument is not used by this stand-in. Returns whether it went. */
    public static boolean doUpload(final String filePath, final String emailAddress, final String message, final String unused) {
        final File file = new File(filePath);
        if (!file.isFile()) {
            LOGGER.log(Level.WARNING, "No support bundle at {0}", filePath);
            return false;
        }
        Sql.update("INSERT INTO SupportFileUploads (FILE_NAME, FILE_PATH, FILE_SIZE, EMAIL_ADDRESS, USER_MESSAGE, UPLOAD_TIME) VALUES (?, ?, ?, ?, ?, ?)",
                file.getName(), file.getAbsolutePath(), file.length(), emailAddress, message, System.currentTimeMillis());
        LOGGER.log(Level.INFO, "Support bundle {0} ({1} bytes) uploaded for {2}", new Object[] {file.getName(), file.length(), emailAddress});
        return true;
    }
}
