package com.adventnet.sym.server.mdm.util;

import com.adventnet.persistence.Persistence;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Stand-in for MDMUtil of the host's server framework
 * (the host is not in this repository): the members the module calls.
 */
public class MDMUtil {
    public static MDMUtil getInstance() {
        throw new UnsupportedOperationException("not written yet");
    }

    public static Persistence getPersistence() {
        throw new UnsupportedOperationException("not written yet");
    }

    public ArrayList getProfileDetails(String arg0) {
        throw new UnsupportedOperationException("not written yet");
    }

    public HashMap getProfileDetails(Long arg0) {
        throw new UnsupportedOperationException("not written yet");
    }
}
