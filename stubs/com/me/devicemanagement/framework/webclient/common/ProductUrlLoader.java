package com.me.devicemanagement.framework.webclient.common;

import host.Settings;

/**
 * Stand-in for ProductUrlLoader of the host's device-management framework: the product's names
 * and URLs. A key of the product's properties (productname, productcode, ...) comes from there,
 * any other (webURL, the product's web site) from the host setting "product." + key.
 */
public class ProductUrlLoader {

    private static final ProductUrlLoader INSTANCE = new ProductUrlLoader();

    public static ProductUrlLoader getInstance() {
        return INSTANCE;
    }

    /** The value, or null when neither the product's properties nor the settings have the key. */
    public String getValue(final String key) {
        final String value = Settings.product(key);
        return value != null ? value : host.Main.getInstance().getSetting("product." + key);
    }
}
