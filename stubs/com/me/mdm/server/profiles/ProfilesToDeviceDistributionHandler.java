package com.me.mdm.server.profiles;

import java.util.Map;
import java.util.Properties;

/**
 * Stand-in for ProfilesToDeviceDistributionHandler of the host's API and management framework
 * (the host is not in this repository): the members the module calls.
 */
public class ProfilesToDeviceDistributionHandler {
    public ProfilesToDeviceDistributionHandler() {
    }

    public void associateCollectionForResource(Properties arg0) {
        throw new UnsupportedOperationException("not written yet");
    }

    public void disassociateCollectionForResource(Properties arg0) {
        throw new UnsupportedOperationException("not written yet");
    }

    public Map getManagedResourcesAssignedForProfile(Long arg0) {
        throw new UnsupportedOperationException("not written yet");
    }
}
