package com.me.devicemanagement.framework.server.downloadmgr;

/**
 * Stand-in for SSLValidationType of the host's device-management framework: a check the host
 * makes on a server's certificate in addition to the usual ones. Callers pass none (an empty
 * array), so a download checks certificates as the JDK does.
 */
public class SSLValidationType {

}
