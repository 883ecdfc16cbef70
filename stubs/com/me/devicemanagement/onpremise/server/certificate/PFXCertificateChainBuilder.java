package com.me.devicemanagement.onpremise.server.certificate;

import java.util.List;
import java.util.Properties;

/**
 * Stand-in for PFXCertificateChainBuilder of the host's on-premise server framework
 * (the host is not in this repository): the members the module calls.
 */
public class PFXCertificateChainBuilder extends CertificateChainBuilder {
    public PFXCertificateChainBuilder(String arg0, String arg1, Properties arg2) {
    }

    public PFXCertificateChainBuilder(String arg0, String arg1, List<String> arg2, Properties arg3) {
    }
}
