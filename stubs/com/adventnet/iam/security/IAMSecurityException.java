package com.adventnet.iam.security;

/**
 * Stand-in for IAMSecurityException of the host's request security
 * (the host is not in this repository): the members the module calls.
 */
public class IAMSecurityException extends RuntimeException {
    public IAMSecurityException(String arg0) {
        super(String.valueOf(arg0));
    }
}
