package com.me.mdm.api;

/**
 * Stand-in for ApiRequestHandler of the host's API and management framework
 * (the host is not in this repository): the members the module calls.
 */
public class ApiRequestHandler {
    public ApiRequestHandler() {
    }

    public Object doDelete(APIRequest arg0) {
        throw new UnsupportedOperationException("not written yet");
    }

    public Object doGet(APIRequest arg0) {
        throw new UnsupportedOperationException("not written yet");
    }

    public Object doPost(APIRequest arg0) {
        throw new UnsupportedOperationException("not written yet");
    }

    public Object doPut(APIRequest arg0) {
        throw new UnsupportedOperationException("not written yet");
    }

    public java.util.logging.Logger logger;
}
