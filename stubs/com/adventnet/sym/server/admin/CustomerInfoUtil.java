package com.adventnet.sym.server.admin;

/**
 * Stand-in for CustomerInfoUtil of the host's server framework
 * (the host is not in this repository): the members the module calls.
 */
public class CustomerInfoUtil {
    public static com.adventnet.sym.server.admin.CustomerInfoUtil getInstance() {
        throw new UnsupportedOperationException("not written yet");
    }

    public long getCustomerId() {
        throw new UnsupportedOperationException("not written yet");
    }
}
