package com.me.devicemanagement.framework.server.customer;

import java.util.HashMap;
import java.util.List;

/**
 * Stand-in for CustomerInfoUtil of the host's device-management framework
 * (the host is not in this repository): the members the module calls.
 */
public class CustomerInfoUtil {
    public static com.me.devicemanagement.framework.server.customer.CustomerInfoUtil getInstance() {
        throw new UnsupportedOperationException("not written yet");
    }

    public static boolean isSAS() {
        throw new UnsupportedOperationException("not written yet");
    }

    public void addCustomersToUserMapping(Long arg0, String arg1) {
        throw new UnsupportedOperationException("not written yet");
    }

    public List<HashMap> getCustomerDetailsForUser(Long arg0) {
        throw new UnsupportedOperationException("not written yet");
    }

    public Long getCustomerIDForResID(long arg0) {
        throw new UnsupportedOperationException("not written yet");
    }

    public Long getCustomerId() {
        throw new UnsupportedOperationException("not written yet");
    }

    public String getCustomerName(Long arg0) {
        throw new UnsupportedOperationException("not written yet");
    }

    public boolean isMSP() {
        throw new UnsupportedOperationException("not written yet");
    }

    public void removeUserFromCustomerMapping(Long arg0) {
        throw new UnsupportedOperationException("not written yet");
    }
}
