package com.me.mdm.api.error;

import java.io.Serializable;

/**
 * Stand-in for APIHTTPException of the host's API and management framework
 * (the host is not in this repository): the members the module calls.
 */
public class APIHTTPException extends RuntimeException {
    public APIHTTPException(String arg0) {
        super(String.valueOf(arg0));
    }

    public APIHTTPException(Object arg0, Serializable arg1) {
        super(String.valueOf(arg0));
    }

    public APIHTTPException(int arg0, String arg1, Object[] arg2) {
        super(String.valueOf(arg0));
    }
}
