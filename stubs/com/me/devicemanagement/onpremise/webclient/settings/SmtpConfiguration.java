package com.me.devicemanagement.onpremise.webclient.settings;

import java.util.Properties;

/**
 * Stand-in for SmtpConfiguration of the host's on-premise server framework
 * (the host is not in this repository): the members the module calls.
 */
public class SmtpConfiguration {
    public SmtpConfiguration() {
    }

    public boolean checkMailServer(Properties arg0) {
        throw new UnsupportedOperationException("not written yet");
    }
}
