package com.me.devicemanagement.framework.server.exception;

/**
 * Stand-in for SyMException of the host's device-management framework
 * (the host is not in this repository): the members the module calls.
 */
public class SyMException extends Exception {
    public SyMException(int arg0, Throwable arg1) {
        super(String.valueOf(arg0));
    }

    public SyMException(int arg0, String arg1, Exception arg2) {
        super(String.valueOf(arg0));
    }

    public int getErrorCode() {
        throw new UnsupportedOperationException("not written yet");
    }
}
