package com.me.mdm.api.error;

/**
 * Stand-in for APIErrorConstants of the host's API and management framework
 * (the host is not in this repository): the members the module calls.
 */
public class APIErrorConstants {
    public APIErrorConstants() {
    }
}
