package com.me.devicemanagement.onpremise.start.util;

import java.io.File;

/**
 * Stand-in for InstallUtil of the host's installer: where the server's root CA certificate and key
 * are (conf/server-certificates under the server home; the host start makes them on first start).
 */
public class InstallUtil {

    public static String getServerRootCertificateFilePath() {
        return folder() + File.separator + "ServerRootCA.crt";
    }

    public static String getServerRootKeyFilePath() {
        return folder() + File.separator + "ServerRootCA.key";
    }

    private static String folder() {
        return host.Settings.home().getAbsolutePath() + File.separator + "conf" + File.separator + "server-certificates";
    }
}
