package com.me.devicemanagement.framework.server.fileaccess;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.stream.Stream;

/**
 * Stand-in for FileAccessAPI of the host's device-management framework: files on the server's
 * disk. A relative path is taken from the server home.
 */
public class FileAccessAPI {

    /** The file of a path; a relative path is under the server home. */
    public static File file(final String path) {
        final File file = new File(path);
        return file.isAbsolute() ? file : new File(host.Settings.home(), path);
    }

    /** Copies the file, making the destination's folders; returns whether it was copied. */
    public boolean copyFile(final String source, final String destination) throws IOException {
        final File target = file(destination);
        target.getAbsoluteFile().getParentFile().mkdirs();
        Files.copy(file(source).toPath(), target.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        return true;
    }

    public void createDirectory(final String path) {
        file(path).mkdirs();
    }

    /** Creates the empty file (and its folders) if it is not there. */
    public void createNewFile(final String path) throws IOException {
        final File file = file(path);
        file.getAbsoluteFile().getParentFile().mkdirs();
        file.createNewFile();
    }

    public void deleteFile(final String path) throws IOException {
        Files.deleteIfExists(file(path).toPath());
    }

    /** Deletes the folder with everything in it. */
    public void forceDeleteDirectory(final String path) throws IOException {
        final Path root = file(path).toPath();
        if (Files.exists(root)) {
            try (Stream<Path> paths = Files.walk(root)) {
                for (final Path p : (Iterable<Path>) paths.sorted(Comparator.reverseOrder())::iterator) {
                    Files.delete(p);
                }
            }
        }
    }

    public long getFileSize(final String path) {
        return file(path).length();
    }

    public InputStream getInputStream(final String path) throws IOException {
        return new FileInputStream(file(path));
    }

    public boolean isDirectory(final String path) {
        return file(path).isDirectory();
    }

    public boolean isFileExists(final String path) {
        return file(path).exists();
    }

    public byte[] readFile(final String path) throws IOException {
        return Files.readAllBytes(file(path).toPath());
    }

    /** Writes the file, making its folders. */
    public void writeFile(final String path, final byte[] data) throws IOException {
        final File file = file(path);
        file.getAbsoluteFile().getParentFile().mkdirs();
        Files.write(file.toPath(), data);
    }
}
