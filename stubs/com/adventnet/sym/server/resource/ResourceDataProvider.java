package com.adventnet.sym.server.resource;

import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataObject;

/**
 * Stand-in for ResourceDataProvider of the host's server framework
 * (the host is not in this repository): the members the module calls.
 */
public class ResourceDataProvider {
    public static DataObject getManagedComputerDO(Criteria arg0) {
        throw new UnsupportedOperationException("not written yet");
    }
}
