package com.me.devicemanagement.framework.server.config;

import java.util.List;

/**
 * Stand-in for ConfigUtil of the host's device-management framework
 * (the host is not in this repository): the members the module calls.
 */
public class ConfigUtil {
    public ConfigUtil() {
    }

    public static List getConfigIds(Long arg0) {
        throw new UnsupportedOperationException("not written yet");
    }
}
