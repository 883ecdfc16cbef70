package com.me.devicemanagement.onpremise.webclient.support;

import com.me.devicemanagement.framework.server.api.SupportAPI;
import com.me.devicemanagement.onpremise.server.util.ZipUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Stand-in for Compress of the host's on-premise server framework: builds the support log bundle.
 * copyDirectory copies the logs (without the bundle folders support and supportLogs) and adds
 * support-info.properties, the server's OS and the product's support parameters (from the
 * product's SupportAPI class, the plug-in support); performZipOperation zips
 * logs/support under the server home into logs/supportLogs/&lt;name&gt;.zip. cancelOperation stops
 * a zip that is being made.
 */
public class Compress {

    private static volatile boolean cancelled;

    public static void cancelOperation() {
        cancelled = true;
    }

    public static void copyDirectory(final File source, final File target) throws Exception {
        copy(source, target, target);
        final Properties info = new Properties();
        final SupportAPI product = product();
        final String productOS = product == null ? null : product.getServerOS();
        info.setProperty("server.os", productOS != null ? productOS : System.getProperty("os.name") + " " + System.getProperty("os.version"));
        final HashMap<String, String> params = product == null ? null : product.getSupportParam();
        if (params != null) {
            for (final Map.Entry<String, String> param : params.entrySet()) {
                info.setProperty("param." + param.getKey(), String.valueOf(param.getValue()));
            }
        }
        try (OutputStream out = new FileOutputStream(new File(target, "support-info.properties"))) {
            info.store(out, "Support information");
        }
    }

    /** Zips logs/support into logs/supportLogs/&lt;name&gt;.zip; returns the zip's file name. */
    public static String performZipOperation(final String name, final ZipUtil zipUtil) throws IOException {
        cancelled = false;
        final File logs = new File(System.getProperty("server.home"), "logs");
        final File source = new File(logs, "support");
        final File folder = new File(logs, "supportLogs");
        folder.mkdirs();
        final String fileName = name + ".zip";
        final File zipFile = new File(folder, fileName);
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(zipFile))) {
            add(zip, source, "");
        }
        if (cancelled) {
            zipFile.delete();
            throw new IOException("The log bundle was cancelled");
        }
        return fileName;
    }

    private static void add(final ZipOutputStream zip, final File file, final String path) throws IOException {
        if (cancelled) {
            return;
        }
        final File[] children = file.listFiles();
        if (children == null) {
            zip.putNextEntry(new ZipEntry(path));
            Files.copy(file.toPath(), zip);
            zip.closeEntry();
            return;
        }
        for (final File child : children) {
            add(zip, child, path.isEmpty() ? child.getName() : path + "/" + child.getName());
        }
    }

    private static void copy(final File source, final File target, final File bundle) throws IOException {
        if (source.isDirectory()) {
            target.mkdirs();
            final File[] children = source.listFiles();
            for (final File child : children) {
                if (child.getCanonicalFile().equals(bundle.getCanonicalFile()) || child.getName().equals("supportLogs")) {
                    continue;
                }
                copy(child, new File(target, child.getName()), bundle);
            }
        } else if (source.exists()) {
            Files.copy(source.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } else {
            throw new IOException("No such folder: " + source);
        }
    }

    private static SupportAPI product() throws ReflectiveOperationException {
        final String className = host.Plugins.className("support");
        return className == null || className.trim().isEmpty() ? null
                : (SupportAPI) Class.forName(className.trim()).getDeclaredConstructor().newInstance();
    }
}
