package com.me.devicemanagement.onpremise.server.fileaccess;

import com.me.devicemanagement.framework.server.fileaccess.FileAccessAPI;

import java.io.IOException;
import java.io.InputStream;

/**
 * Stand-in for FileAccessImpl of the host's on-premise framework: the same files as FileAccessAPI,
 * read as streams.
 */
public class FileAccessImpl {

    private final FileAccessAPI files = new FileAccessAPI();

    public void copyFile(final String source, final String destination) throws IOException {
        this.files.copyFile(source, destination);
    }

    public void createDirectory(final String path) {
        this.files.createDirectory(path);
    }

    public void deleteDirectory(final String path) throws IOException {
        this.files.forceDeleteDirectory(path);
    }

    public boolean exists(final String path) {
        return this.files.isFileExists(path);
    }

    public boolean isFileExists(final String path) {
        return this.files.isFileExists(path);
    }

    public InputStream getInputStream(final String path) throws IOException {
        return this.files.getInputStream(path);
    }

    public InputStream readFile(final String path) throws IOException {
        return this.files.getInputStream(path);
    }

    public void writeFile(final String path, final byte[] data) throws IOException {
        this.files.writeFile(path, data);
    }
}
