package com.me.mdm.files;

import com.me.mdm.api.error.APIHTTPException;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import host.Sql;

/**
 * Stand-in for FileFacade of the host's API and management framework: the files uploaded through
 * the host's upload API, kept under uploads/&lt;file id&gt;/ in the server home and listed in the
 * UploadedFiles table.
 */
public class FileFacade {

    public FileFacade() {
    }

    /** Stores an uploaded file; returns its id. */
    public long addFile(final String fileName, final String contentType, final byte[] data, final Long userId) throws IOException {
        final String name = new File(fileName.replace('\\', '/')).getName();
        if (name.isEmpty() || name.equals("..") || name.equals(".")) {
            throw new APIHTTPException(400, "Not a file name: " + fileName);
        }
        final long id;
        synchronized (FileFacade.class) {
            Sql.update("INSERT INTO UploadedFiles (FILE_NAME, CONTENT_TYPE, FILE_SIZE, USER_ID, CREATION_TIME) VALUES (?, ?, ?, ?, ?)", name, contentType,
                    (long) data.length, userId, System.currentTimeMillis());
            id = Long.parseLong(Sql.queryValue("SELECT MAX(FILE_ID) FROM UploadedFiles"));
        }
        final File file = new File(new File(new File(host.Settings.home(), "uploads"), String.valueOf(id)), name);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), data);
        Sql.update("UPDATE UploadedFiles SET FILE_PATH = ? WHERE FILE_ID = ?", file.getAbsolutePath(), id);
        return id;
    }

    /** The path of the uploaded file; COM0008 (not found) for an unknown id. */
    public String getLocalPathForFileID(final long fileId) {
        final String path = Sql.queryValue("SELECT FILE_PATH FROM UploadedFiles WHERE FILE_ID = ?", fileId);
        if (path == null || !new File(path).exists()) {
            throw new APIHTTPException("COM0008", new Object[0]);
        }
        return path;
    }
}
