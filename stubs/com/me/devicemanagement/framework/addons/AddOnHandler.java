package com.me.devicemanagement.framework.addons;

import org.json.JSONObject;

/**
 * Stand-in for AddOnHandler of the host's device-management framework
 * (the host is not in this repository): the members the module calls.
 */
public class AddOnHandler {
    public static AddOnHandler getInstance() {
        throw new UnsupportedOperationException("not written yet");
    }

    public void enableOrDisbaleAddOns(JSONObject arg0) {
        throw new UnsupportedOperationException("not written yet");
    }

    public void generateAddonsMeta(Long arg0) {
        throw new UnsupportedOperationException("not written yet");
    }
}
