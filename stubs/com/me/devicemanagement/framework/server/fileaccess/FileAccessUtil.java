package com.me.devicemanagement.framework.server.fileaccess;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Stand-in for FileAccessUtil of the host's device-management framework: reads a properties file
 * (a relative path is under the server home).
 */
public class FileAccessUtil {

    public static Properties readProperties(final String path) throws IOException {
        final Properties props = new Properties();
        try (InputStream in = new FileAccessAPI().getInputStream(path)) {
            props.load(in);
        }
        return props;
    }
}
