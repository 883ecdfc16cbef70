package com.me.devicemanagement.framework.server.resource;

import com.adventnet.persistence.DataObject;

/**
 * Stand-in for ResourceDataProvider of the host's device-management framework
 * (the host is not in this repository): the members the module calls.
 */
public class ResourceDataProvider {
    public static String getResourceName(Long arg0) {
        throw new UnsupportedOperationException("not written yet");
    }

    public static DataObject getResourceRowsAlone(String arg0, int arg1) {
        throw new UnsupportedOperationException("not written yet");
    }
}
