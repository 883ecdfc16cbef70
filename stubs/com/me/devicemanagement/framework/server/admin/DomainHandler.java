package com.me.devicemanagement.framework.server.admin;

import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataObject;

/**
 * Stand-in for DomainHandler of the host's device-management framework
 * (the host is not in this repository): the members the module calls.
 */
public class DomainHandler {
    public static DomainHandler getInstance() {
        throw new UnsupportedOperationException("not written yet");
    }

    public DataObject getDomainsDO(Criteria arg0) {
        throw new UnsupportedOperationException("not written yet");
    }
}
