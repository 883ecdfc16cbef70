package host;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/**
 * Stand-in for the host's property files under the server home: the product's properties
 * (conf/product.properties) and the installation's (conf/install.properties, written by the
 * server: the installation time "it" on first start, the login count "lc").
 */
public final class Settings {

    private Settings() {
    }

    public static File home() {
        return new File(System.getProperty("server.home"));
    }

    public static String product(final String key) {
        return load("product.properties").getProperty(key);
    }

    public static String installation(final String key) {
        return load("install.properties").getProperty(key);
    }

    public static synchronized void setInstallation(final String key, final String value) {
        final Properties props = load("install.properties");
        props.setProperty(key, value);
        try (OutputStream out = new FileOutputStream(file("install.properties"))) {
            props.store(out, "Written by the server");
        } catch (IOException ex) {
            throw new IllegalStateException(ex.getMessage(), ex);
        }
    }

    private static File file(final String name) {
        return new File(new File(home(), "conf"), name);
    }

    private static Properties load(final String name) {
        final Properties props = new Properties();
        final File file = file(name);
        if (file.exists()) {
            try (InputStream in = new FileInputStream(file)) {
                props.load(in);
            } catch (IOException ex) {
                throw new IllegalStateException(ex.getMessage(), ex);
            }
        }
        return props;
    }
}
