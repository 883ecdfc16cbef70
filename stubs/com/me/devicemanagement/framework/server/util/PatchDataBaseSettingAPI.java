package com.me.devicemanagement.framework.server.util;

/**
 * Stand-in for PatchDataBaseSettingAPI of the host's device-management framework
 * (the host is not in this repository): the members the module calls.
 */
public interface PatchDataBaseSettingAPI {

}
