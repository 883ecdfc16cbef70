package com.me.devicemanagement.onpremise.server.fileaccess;

import java.io.InputStream;

/**
 * Stand-in for FileAccessImpl of the host's on-premise server framework
 * (the host is not in this repository): the members the module calls.
 */
public class FileAccessImpl {
    public FileAccessImpl() {
    }

    public void copyFile(String arg0, String arg1) {
        throw new UnsupportedOperationException("not written yet");
    }

    public void createDirectory(String arg0) {
        throw new UnsupportedOperationException("not written yet");
    }

    public void deleteDirectory(String arg0) {
        throw new UnsupportedOperationException("not written yet");
    }

    public boolean exists(String arg0) {
        throw new UnsupportedOperationException("not written yet");
    }

    public InputStream getInputStream(String arg0) {
        throw new UnsupportedOperationException("not written yet");
    }

    public boolean isFileExists(String arg0) {
        throw new UnsupportedOperationException("not written yet");
    }

    public InputStream readFile(String arg0) {
        throw new UnsupportedOperationException("not written yet");
    }

    public void writeFile(String arg0, byte[] arg1) {
        throw new UnsupportedOperationException("not written yet");
    }
}
