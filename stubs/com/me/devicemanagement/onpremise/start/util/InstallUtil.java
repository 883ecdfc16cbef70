package com.me.devicemanagement.onpremise.start.util;

/**
 * Stand-in for InstallUtil of the host's on-premise server framework
 * (the host is not in this repository): the members the module calls.
 */
public class InstallUtil {
    public static String getServerRootCertificateFilePath() {
        throw new UnsupportedOperationException("not written yet");
    }

    public static String getServerRootKeyFilePath() {
        throw new UnsupportedOperationException("not written yet");
    }
}
