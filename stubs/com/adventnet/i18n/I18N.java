package com.adventnet.i18n;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

/**
 * Stand-in for I18N of the host's message catalogue: the messages of conf/messages.properties
 * under the server home (UTF-8), with {0}, {1}, ... replaced by the arguments in order. A key the
 * catalogue lacks is returned as it is.
 */
public class I18N {

    private static Properties messages;
    private static String loadedFrom;

    public static String getMsg(final String key) {
        return getMsg(key, new Object[0]);
    }

    public static String getMsg(final String key, final Object[] args) {
        if (key == null) {
            return null;
        }
        String message = catalogue().getProperty(key, key);
        if (args != null) {
            for (int i = 0; i < args.length; i++) {
                message = message.replace("{" + i + "}", String.valueOf(args[i]));
            }
        }
        return message;
    }

    /** The catalogue of the current server home, read once per home. */
    private static synchronized Properties catalogue() {
        final String home = System.getProperty("server.home");
        if (messages == null || !String.valueOf(home).equals(loadedFrom)) {
            final Properties props = new Properties();
            final File file = new File(new File(home, "conf"), "messages.properties");
            if (file.exists()) {
                try (InputStream in = new FileInputStream(file)) {
                    props.load(new InputStreamReader(in, StandardCharsets.UTF_8));
                } catch (IOException ex) {
                    throw new IllegalStateException("Cannot read the message catalogue " + file + ": " + ex.getMessage(), ex);
                }
            }
            messages = props;
            loadedFrom = String.valueOf(home);
        }
        return messages;
    }
}
