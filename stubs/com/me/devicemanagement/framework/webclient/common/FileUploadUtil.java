package com.me.devicemanagement.framework.webclient.common;

import java.util.Locale;

/**
 * Stand-in for FileUploadUtil of the host's device-management framework: checks of uploaded
 * files' names.
 */
public class FileUploadUtil {

    /**
     * Whether the file name is unsafe: it names a folder (a path separator or "..", or a control
     * character) or its extension is not one of the allowed ones ("log|txt|zip", case ignored).
     */
    public static boolean hasVulnerabilityInFileName(final String fileName, final String allowedExtensions) {
        if (fileName.contains("/") || fileName.contains("\\") || fileName.contains("..") || fileName.chars().anyMatch(c -> c < 32)) {
            return true;
        }
        final int dot = fileName.lastIndexOf('.');
        if (dot < 0) {
            return true;
        }
        final String extension = fileName.substring(dot + 1).toLowerCase(Locale.ROOT);
        for (final String allowed : allowedExtensions.toLowerCase(Locale.ROOT).split("\\|")) {
            if (allowed.equals(extension)) {
                return false;
            }
        }
        return true;
    }
}
