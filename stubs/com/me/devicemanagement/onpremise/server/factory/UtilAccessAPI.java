package com.me.devicemanagement.onpremise.server.factory;

/**
 * Stand-in for the on-premise host's URL of the server: http://&lt;server name&gt;:&lt;port&gt;
 * (setting server.url, else the local host name and the web server's port).
 */
public class UtilAccessAPI {

    public String getServerURL() throws java.net.UnknownHostException {
        final String url = host.Main.getInstance().getSetting("server.url");
        if (url != null && !url.isEmpty()) {
            return url;
        }
        return "http://" + java.net.InetAddress.getLocalHost().getHostName() + ":" + host.Main.getInstance().getPort();
    }
}
