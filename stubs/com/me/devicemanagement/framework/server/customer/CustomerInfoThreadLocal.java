package com.me.devicemanagement.framework.server.customer;

/**
 * Stand-in for CustomerInfoThreadLocal of the host's device-management framework: per thread,
 * whether queries skip the customer filter. The one-customer host stand-in filters nothing by
 * customer, so the flag is only held.
 */
public class CustomerInfoThreadLocal {

    private static final ThreadLocal<String> SKIP_CUSTOMER_FILTER = new ThreadLocal<>();

    public static void setSkipCustomerFilter(final String skip) {
        SKIP_CUSTOMER_FILTER.set(skip);
    }

    public static String getSkipCustomerFilter() {
        return SKIP_CUSTOMER_FILTER.get();
    }
}
