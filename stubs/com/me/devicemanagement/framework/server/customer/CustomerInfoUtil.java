package com.me.devicemanagement.framework.server.customer;

import java.util.HashMap;
import java.util.List;

/**
 * Stand-in for CustomerInfoUtil of the host's device-management framework: the customers the
 * server manages (table CustomerInfo). This is an on-premise server with one customer, the
 * first of the table; it is not a multi-customer (MSP) or cloud (SAS) server.
 */
public class CustomerInfoUtil {

    private static final CustomerInfoUtil INSTANCE = new CustomerInfoUtil();

    public static CustomerInfoUtil getInstance() {
        return INSTANCE;
    }

    public static boolean isSAS() {
        return false;
    }

    public boolean isMSP() {
        return false;
    }

    /** The server's customer: the one of lowest id. */
    public Long getCustomerId() {
        final String id = host.Sql.queryValue("SELECT MIN(CUSTOMER_ID) FROM CustomerInfo");
        return id == null ? null : Long.valueOf(id);
    }

    public String getCustomerName(final Long customerId) {
        return host.Sql.queryValue("SELECT CUSTOMER_NAME FROM CustomerInfo WHERE CUSTOMER_ID = ?", customerId);
    }

    /** The customer of the resource (computer or group), or null. */
    public Long getCustomerIDForResID(final long resourceId) {
        final String id = host.Sql.queryValue("SELECT CUSTOMER_ID FROM Resource WHERE RESOURCE_ID = ?", resourceId);
        return id == null ? null : Long.valueOf(id);
    }

    public void addCustomersToUserMapping(final Long userId, final String customerIds) {
        throw new UnsupportedOperationException("not written yet");
    }

    public void removeUserFromCustomerMapping(final Long userId) {
        throw new UnsupportedOperationException("not written yet");
    }

    public List<HashMap> getCustomerDetailsForUser(final Long userId) {
        throw new UnsupportedOperationException("not written yet");
    }
}
