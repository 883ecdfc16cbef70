package com.adventnet.sym.server.util;

import com.adventnet.persistence.DataObject;

/**
 * Stand-in for ChecksumUtil of the host's server framework
 * (the host is not in this repository): the members the module calls.
 */
public class ChecksumUtil {
    public static ChecksumUtil getInstance() {
        throw new UnsupportedOperationException("not written yet");
    }

    public DataObject addOrUpdateCheckSumValues(Long arg0, String arg1, String arg2) {
        throw new UnsupportedOperationException("not written yet");
    }
}
