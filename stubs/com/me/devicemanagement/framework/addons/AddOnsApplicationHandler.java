package com.me.devicemanagement.framework.addons;

import org.json.JSONObject;

/**
 * Stand-in for AddOnsApplicationHandler of the host's device-management framework
 * (the host is not in this repository): the members the module calls.
 */
public interface AddOnsApplicationHandler {
    void addOnPostHandlingRevert(int arg0, JSONObject arg1);

    void addOnPreHandlingRevert(int arg0, JSONObject arg1);

    void computersModified(Long[] arg0);
}
