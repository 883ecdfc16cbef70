package com.me.devicemanagement.onpremise.webclient.support;

/**
 * Stand-in for SupportAction of the host's on-premise server framework: where the server is
 * hosted (the host setting server.hosted.at).
 */
public class SupportAction {

    public static String getServerHostedAt() {
        return host.Main.getInstance().getSetting("server.hosted.at");
    }
}
