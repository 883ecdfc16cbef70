package com.adventnet.iam.security;

/**
 * Stand-in for ActionRule of the host's request security
 * (the host is not in this repository): the members the module calls.
 */
public class ActionRule {
    public String[] getRoles() {
        throw new UnsupportedOperationException("not written yet");
    }
}
