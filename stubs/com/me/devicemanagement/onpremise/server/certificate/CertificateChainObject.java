package com.me.devicemanagement.onpremise.server.certificate;

/**
 * Stand-in for CertificateChainObject of the host's on-premise server framework
 * (the host is not in this repository): the members the module calls.
 */
public class CertificateChainObject {

}
