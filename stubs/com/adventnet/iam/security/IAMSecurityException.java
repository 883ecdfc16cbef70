package com.adventnet.iam.security;

/**
 * Stand-in for IAMSecurityException of the host's request security: a request the security
 * filter refused (the host's filter, host.ApiSecurityFilter, ends the request with it).
 */
public class IAMSecurityException extends RuntimeException {
    public IAMSecurityException(String arg0) {
        super(String.valueOf(arg0));
    }
}
