package com.me.bmp.webclient.som;

/**
 * Base of the agent download handler (DownloadAgentHandler), which builds the agent package.
 */
public class DownloadAgent {
    public DownloadAgent() {
    }
}
