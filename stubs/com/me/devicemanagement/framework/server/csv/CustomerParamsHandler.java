package com.me.devicemanagement.framework.server.csv;

import host.Parameters;

/**
 * Stand-in for CustomerParamsHandler of the host's device-management framework: name/value
 * parameters per customer (table CustomerParams).
 */
public class CustomerParamsHandler {

    private static final CustomerParamsHandler INSTANCE = new CustomerParamsHandler();

    public static CustomerParamsHandler getInstance() {
        return INSTANCE;
    }

    public void addOrUpdateParameter(final Object name, final String value, final long customerId) {
        Parameters.setForCustomer(customerId, String.valueOf(name), value);
    }

    /** Stores each key of the JSON with its value as text. */
    public void addOrUpdateParameters(final org.json.simple.JSONObject parameters, final long customerId) {
        for (final Object key : parameters.keySet()) {
            final Object value = parameters.get(key);
            Parameters.setForCustomer(customerId, String.valueOf(key), value == null ? null : String.valueOf(value));
        }
    }

    /** The value, or null. */
    public String getParameterValue(final Object name, final long customerId) {
        return Parameters.getForCustomer(customerId, String.valueOf(name));
    }
}
