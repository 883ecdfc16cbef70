package com.me.mdm.http;

/**
 * Stand-in for HttpException of the host's API framework: ends a request with an HTTP status and
 * a message.
 */
public class HttpException extends RuntimeException {

    private final int status;

    public HttpException(final int status, final Object message) {
        super(message == null ? null : String.valueOf(message));
        this.status = status;
    }

    public int getStatus() {
        return this.status;
    }
}
