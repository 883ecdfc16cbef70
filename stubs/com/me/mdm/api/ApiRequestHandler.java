package com.me.mdm.api;

import com.me.mdm.http.HttpException;

import java.util.logging.Logger;

/**
 * Stand-in for ApiRequestHandler of the host's API framework: the base of the API handlers. The
 * host's dispatcher (host.ApiServlet) calls the method of the request's HTTP method; one the
 * handler does not override answers 405.
 */
public class ApiRequestHandler {

    public Logger logger = Logger.getLogger("HostLogger");

    public ApiRequestHandler() {
    }

    public Object doGet(final APIRequest apiRequest) throws Exception {
        throw notAllowed();
    }

    public Object doPost(final APIRequest apiRequest) throws Exception {
        throw notAllowed();
    }

    public Object doPut(final APIRequest apiRequest) throws Exception {
        throw notAllowed();
    }

    public Object doDelete(final APIRequest apiRequest) throws Exception {
        throw notAllowed();
    }

    private static HttpException notAllowed() {
        return new HttpException(405, "Method not allowed");
    }
}
