package com.me.devicemanagement.framework.server.customer;

import java.util.HashMap;
import java.util.List;

/**
 * Stand-in for CustomerInfoUtil of the host's device-management framework: the customers the
 * server manages (table CustomerInfo). This is an on-premise server with one customer, the
 * first of the table; it is not a multi-customer (MSP) or cloud (SAS) server. Which customers each
 * user manages is kept in CustomerUserMapping.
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

    /** Lets the user manage the customers of the comma-separated ids (table CustomerUserMapping). */
    public void addCustomersToUserMapping(final Long userId, final String customerIds) {
        for (final String id : customerIds.split(",")) {
            if (!id.trim().isEmpty()) {
                host.Sql.update("MERGE INTO CustomerUserMapping (USER_ID, CUSTOMER_ID) KEY (USER_ID, CUSTOMER_ID) VALUES (?, ?)", userId, Long.valueOf(id.trim()));
            }
        }
    }

    public void removeUserFromCustomerMapping(final Long userId) {
        host.Sql.update("DELETE FROM CustomerUserMapping WHERE USER_ID = ?", userId);
    }

    /** The customers the user manages, each a map of CUSTOMER_ID and CUSTOMER_NAME. */
    public List<HashMap> getCustomerDetailsForUser(final Long userId) throws java.sql.SQLException {
        final List<HashMap> customers = new java.util.ArrayList<>();
        try (java.sql.Connection con = host.Database.getConnection(); java.sql.PreparedStatement ps = con.prepareStatement(
                "SELECT c.CUSTOMER_ID, c.CUSTOMER_NAME FROM CustomerInfo c JOIN CustomerUserMapping m ON m.CUSTOMER_ID = c.CUSTOMER_ID WHERE m.USER_ID = ? ORDER BY c.CUSTOMER_ID")) {
            ps.setObject(1, userId);
            try (java.sql.ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    final HashMap customer = new HashMap();
                    customer.put("CUSTOMER_ID", rs.getLong(1));
                    customer.put("CUSTOMER_NAME", rs.getString(2));
                    customers.add(customer);
                }
            }
        }
        return customers;
    }
}
