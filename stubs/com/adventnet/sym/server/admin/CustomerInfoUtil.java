package com.adventnet.sym.server.admin;

/**
 * Stand-in for CustomerInfoUtil of the host's server framework: the same customer as the
 * framework's CustomerInfoUtil.
 */
public class CustomerInfoUtil {

    private static final CustomerInfoUtil INSTANCE = new CustomerInfoUtil();

    public static CustomerInfoUtil getInstance() {
        return INSTANCE;
    }

    public long getCustomerId() {
        return com.me.devicemanagement.framework.server.customer.CustomerInfoUtil.getInstance().getCustomerId();
    }
}
