package com.me.mdm.api.error;

/**
 * Stand-in for APIError of the host's API and management framework
 * (the host is not in this repository): the members the module calls.
 */
public class APIError {
    public APIError(String arg0) {
    }

    public Object toJSONObject() {
        throw new UnsupportedOperationException("not written yet");
    }
}
