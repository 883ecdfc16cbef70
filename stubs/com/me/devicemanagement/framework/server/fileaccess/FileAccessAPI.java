package com.me.devicemanagement.framework.server.fileaccess;

import java.io.InputStream;

/**
 * Stand-in for FileAccessAPI of the host's device-management framework
 * (the host is not in this repository): the members the module calls.
 */
public class FileAccessAPI {
    public boolean copyFile(String arg0, String arg1) {
        throw new UnsupportedOperationException("not written yet");
    }

    public void createDirectory(String arg0) {
        throw new UnsupportedOperationException("not written yet");
    }

    public void createNewFile(String arg0) {
        throw new UnsupportedOperationException("not written yet");
    }

    public void deleteFile(String arg0) {
        throw new UnsupportedOperationException("not written yet");
    }

    public void forceDeleteDirectory(String arg0) {
        throw new UnsupportedOperationException("not written yet");
    }

    public Object getFileSize(String arg0) {
        throw new UnsupportedOperationException("not written yet");
    }

    public InputStream getInputStream(String arg0) {
        throw new UnsupportedOperationException("not written yet");
    }

    public boolean isDirectory(String arg0) {
        throw new UnsupportedOperationException("not written yet");
    }

    public boolean isFileExists(String arg0) {
        throw new UnsupportedOperationException("not written yet");
    }

    public byte[] readFile(String arg0) {
        throw new UnsupportedOperationException("not written yet");
    }

    public void writeFile(String arg0, byte[] arg1) {
        throw new UnsupportedOperationException("not written yet");
    }
}
