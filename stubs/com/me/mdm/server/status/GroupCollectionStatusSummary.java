package com.me.mdm.server.status;

import java.util.List;

/**
 * Stand-in for GroupCollectionStatusSummary of the host's API and management framework
 * (the host is not in this repository): the members the module calls.
 */
public class GroupCollectionStatusSummary {
    public static GroupCollectionStatusSummary getInstance() {
        throw new UnsupportedOperationException("not written yet");
    }

    public void updateGroupCollectionStatusSummary(List arg0, Long arg1) {
        throw new UnsupportedOperationException("not written yet");
    }
}
