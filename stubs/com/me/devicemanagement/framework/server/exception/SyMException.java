package com.me.devicemanagement.framework.server.exception;

/**
 * Stand-in for SyMException of the host's device-management framework: a failure of the host's
 * framework, with an error code.
 */
public class SyMException extends Exception {

    private final int errorCode;

    public SyMException(final int errorCode, final Throwable cause) {
        super(cause == null ? "Error " + errorCode : cause.getMessage(), cause);
        this.errorCode = errorCode;
    }

    public SyMException(final int errorCode, final String message, final Exception cause) {
        super(message, cause);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return this.errorCode;
    }
}
