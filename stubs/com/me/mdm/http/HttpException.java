package com.me.mdm.http;

/**
 * Stand-in for HttpException of the host's API and management framework
 * (the host is not in this repository): the members the module calls.
 */
public class HttpException extends RuntimeException {
    public HttpException(int arg0, Object arg1) {
        super(String.valueOf(arg0));
    }
}
