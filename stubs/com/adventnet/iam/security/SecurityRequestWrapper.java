package com.adventnet.iam.security;

/**
 * Stand-in for SecurityRequestWrapper of the host's request security
 * (the host is not in this repository): the members the module calls.
 */
public class SecurityRequestWrapper {
    public ActionRule getURLActionRule() {
        throw new UnsupportedOperationException("not written yet");
    }
}
