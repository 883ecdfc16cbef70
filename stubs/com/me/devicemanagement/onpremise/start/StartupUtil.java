package com.me.devicemanagement.onpremise.start;

/**
 * Stand-in for StartupUtil of the host's on-premise start: the architecture the server runs as
 * ("64bit" or "32bit", by the JVM's data model).
 */
public class StartupUtil {

    public static String dcProductArch() {
        final String model = System.getProperty("sun.arch.data.model");
        if (model != null) {
            return model + "bit";
        }
        return System.getProperty("os.arch").contains("64") ? "64bit" : "32bit";
    }
}
