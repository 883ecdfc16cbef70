package com.me.devicemanagement.onpremise.server.certificate;

import java.util.Properties;

/**
 * Stand-in for ServerSANCertificateGeneratorTask of the host's on-premise server framework
 * (the host is not in this repository): the members the module calls.
 */
public class ServerSANCertificateGeneratorTask {
    public ServerSANCertificateGeneratorTask() {
    }

    public void executeTask(Properties arg0) {
        throw new UnsupportedOperationException("not written yet");
    }
}
