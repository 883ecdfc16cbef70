package com.me.devicemanagement.onpremise.server.util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Stand-in for ZipUtil of the host's on-premise server framework: runs a 7-Zip command line
 * (arguments[0] the 7-Zip program; the host's bin/7za.exe when empty). The program runs in the
 * server home, so relative paths are the server home's. Where the program is not there, the
 * extract commands (e and x: archive, file patterns, -o&lt;folder&gt;, -aoa, -r) are done here for
 * zip archives (prepended data, as in a browser extension package, is allowed); any other command
 * then fails. Returns whether the command succeeded.
 */
public class ZipUtil {

    private static final Logger LOGGER = Logger.getLogger("HostLogger");

    public ZipUtil() {
    }

    public boolean SevenZipCommand(final String[] arguments, final String purpose) {
        final String[] command = arguments.clone();
        if (command[0] == null || command[0].isEmpty()) {
            command[0] = System.getProperty("server.home") + File.separator + "bin" + File.separator + "7za.exe";
        }
        final List<String> args = new ArrayList<String>();
        for (final String argument : command) {
            if (argument != null) {
                args.add(argument);
            }
        }
        if (new File(command[0]).canExecute()) {
            try {
                final Process process = new ProcessBuilder(args).directory(new File(System.getProperty("server.home"))).redirectErrorStream(true).start();
                process.getInputStream().transferTo(java.io.OutputStream.nullOutputStream());
                final int exit = process.waitFor();
                LOGGER.log(Level.INFO, "7-Zip ({0}) ended with {1}", new Object[] {purpose, exit});
                return exit == 0;
            } catch (IOException | InterruptedException ex) {
                LOGGER.log(Level.WARNING, "7-Zip (" + purpose + ") failed", ex);
                return false;
            }
        }
        // Without the 7-Zip program only the e and x commands are done, and only for archives that
        // java.util.zip can open, unlike 7-Zip, which also reads formats such as 7z. Every switch
        // but -o is ignored, so existing files are always overwritten as with -aoa, even where
        // 7-Zip without -aoa would ask first.
        if (args.size() > 1 && (args.get(1).equals("e") || args.get(1).equals("x"))) {
            return extract(args.subList(2, args.size()), args.get(1).equals("x"), purpose);
        }
        LOGGER.log(Level.INFO, "No 7-Zip program at {0}: {1} not done", new Object[] {command[0], purpose});
        return false;
    }

    /** Extracts the zip archive's entries that match the patterns (all without patterns). */
    private static boolean extract(final List<String> args, final boolean keepFolders, final String purpose) {
        String archive = null;
        File out = new File(System.getProperty("server.home"));
        final List<Pattern> patterns = new ArrayList<Pattern>();
        for (final String arg : args) {
            if (arg.startsWith("-o")) {
                out = new File(arg.substring(2));
            } else if (!arg.startsWith("-")) {
                if (archive == null) {
                    archive = arg;
                } else {
                    patterns.add(Pattern.compile(arg.replace("\\", "/").replace(".", "\\.").replace("*", ".*").replace("?", ".")));
                }
            }
        }
        if (archive == null) {
            return false;
        }
        final File archiveFile = new File(archive).isAbsolute() ? new File(archive) : new File(System.getProperty("server.home"), archive);
        try (ZipFile zip = new ZipFile(archiveFile)) {
            out.mkdirs();
            final Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                final ZipEntry entry = entries.nextElement();
                final String name = entry.getName();
                final String baseName = name.substring(name.lastIndexOf('/') + 1);
                if (entry.isDirectory() || !matches(patterns, name, baseName)) {
                    continue;
                }
                final File target = keepFolders ? new File(out, name) : new File(out, baseName);
                if (!target.getCanonicalPath().startsWith(out.getCanonicalPath() + File.separator)) {
                    throw new IOException("Entry outside the folder: " + name);
                }
                target.getParentFile().mkdirs();
                try (InputStream in = zip.getInputStream(entry)) {
                    Files.copy(in, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
                }
            }
            return true;
        } catch (IOException ex) {
            LOGGER.log(Level.WARNING, "Extracting " + archive + " (" + purpose + ") failed", ex);
            return false;
        }
    }

    private static boolean matches(final List<Pattern> patterns, final String name, final String baseName) {
        if (patterns.isEmpty()) {
            return true;
        }
        for (final Pattern pattern : patterns) {
            if (pattern.matcher(name).matches() || pattern.matcher(baseName).matches()) {
                return true;
            }
        }
        return false;
    }
}
