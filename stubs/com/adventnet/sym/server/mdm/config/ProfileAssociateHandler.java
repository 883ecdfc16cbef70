package com.adventnet.sym.server.mdm.config;

import java.util.List;

/**
 * Stand-in for ProfileAssociateHandler of the host's server framework
 * (the host is not in this repository): the members the module calls.
 */
public class ProfileAssociateHandler {
    public ProfileAssociateHandler() {
    }

    public void deleteRecentProfileForResource(long arg0, long arg1) {
        throw new UnsupportedOperationException("not written yet");
    }

    public void deleteRecentProfileForResourceListCollection(List arg0, Long arg1) {
        throw new UnsupportedOperationException("not written yet");
    }

    public List getMemberGroupsId(List arg0) {
        throw new UnsupportedOperationException("not written yet");
    }
}
