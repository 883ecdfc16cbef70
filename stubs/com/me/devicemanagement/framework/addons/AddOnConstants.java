package com.me.devicemanagement.framework.addons;

/**
 * Stand-in for AddOnConstants of the host's device-management framework
 * (the host is not in this repository): the members the module calls.
 */
public class AddOnConstants {
    public static final String meta_FILE = "addon-meta.json";
}
