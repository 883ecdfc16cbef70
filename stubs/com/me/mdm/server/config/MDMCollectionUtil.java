package com.me.mdm.server.config;

import com.adventnet.persistence.DataObject;

/**
 * Stand-in for MDMCollectionUtil of the host's API and management framework
 * (the host is not in this repository): the members the module calls.
 */
public class MDMCollectionUtil {
    public static DataObject getCollection(Long arg0) {
        throw new UnsupportedOperationException("not written yet");
    }
}
