package host;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Stand-in for the host's plug-in configuration: the module's classes that host services find by
 * name, listed in conf/host-plugins.properties under the server home.
 */
public final class Plugins {

    private Plugins() {
    }

    /** The class name bound to the key, or null. */
    public static String className(final String key) {
        final Properties props = new Properties();
        final File file = new File(Settings.home(), "conf" + File.separator + "host-plugins.properties");
        try (InputStream in = new FileInputStream(file)) {
            props.load(in);
        } catch (IOException ex) {
            throw new IllegalStateException("Cannot read " + file, ex);
        }
        final String name = props.getProperty(key);
        return name == null ? null : name.trim();
    }

    /**
     * The plug-in bound to the key: its static getInstance() where it has one, else a new
     * instance. A key bound to nothing is IllegalArgumentException.
     */
    public static Object get(final String key) {
        final String name = className(key);
        if (name == null) {
            throw new IllegalArgumentException("No plug-in bound to " + key);
        }
        try {
            final Class<?> type = Class.forName(name);
            try {
                return type.getMethod("getInstance").invoke(null);
            } catch (NoSuchMethodException ex) {
                return type.getDeclaredConstructor().newInstance();
            }
        } catch (ReflectiveOperationException ex) {
            throw new IllegalStateException("Plug-in " + name + " of " + key + " cannot be made", ex);
        }
    }

    /** Calls the plug-in's method of the given name that takes the argument's class. */
    public static Object call(final String key, final String method, final Object argument) {
        final Object plugin = get(key);
        try {
            return plugin.getClass().getMethod(method, argument.getClass()).invoke(plugin, argument);
        } catch (java.lang.reflect.InvocationTargetException ex) {
            throw ex.getCause() instanceof RuntimeException ? (RuntimeException) ex.getCause() : new IllegalStateException(ex.getCause());
        } catch (ReflectiveOperationException ex) {
            throw new IllegalStateException("Plug-in of " + key + " has no " + method, ex);
        }
    }
}
