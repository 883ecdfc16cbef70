package com.me.devicemanagement.framework.addons;

import org.json.JSONObject;

/**
 * Stand-in for AddOnsApplicationHandler of the host's device-management framework
 * (the host is not in this repository): the members the module calls, and the handling the
 * host's add-on manager (AddOnHandler) calls on a status change.
 */
public interface AddOnsApplicationHandler {
    boolean addOnPreHandling(int arg0, JSONObject arg1);

    boolean addOnPostHandling(int arg0, JSONObject arg1);

    void addOnPostHandlingRevert(int arg0, JSONObject arg1);

    void addOnPreHandlingRevert(int arg0, JSONObject arg1);
}
