package org.apache.catalina.authenticator;

/**
 * Stand-in for the host's form authenticator: the host's own class adds nothing that the module
 * calls beyond Tomcat's FormAuthenticator (register and matchRequest), so this is that class.
 */
public class CustomFormAuthenticator856 extends FormAuthenticator {
}
