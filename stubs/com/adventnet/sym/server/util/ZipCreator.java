package com.adventnet.sym.server.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Stand-in for ZipCreator of the host's server framework: zips files into a stream.
 */
public class ZipCreator {

    public ZipCreator() {
    }

    /**
     * Zips the files (paths) into the stream and returns its bytes. With flat, each entry is the
     * file's name, else its path below the folder (or its name when it is not below the folder).
     */
    public byte[] createFolderZip(final String folder, final ArrayList paths, final ByteArrayOutputStream out, final boolean flat) throws IOException {
        final String base = folder == null || folder.isEmpty() ? null : new File(folder).getAbsolutePath() + File.separator;
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            for (final Object path : paths) {
                final File file = new File(String.valueOf(path));
                final String absolute = file.getAbsolutePath();
                final String name = flat || base == null || !absolute.startsWith(base) ? file.getName() : absolute.substring(base.length());
                zip.putNextEntry(new ZipEntry(name.replace(File.separatorChar, '/')));
                Files.copy(file.toPath(), zip);
                zip.closeEntry();
            }
        }
        return out.toByteArray();
    }
}
