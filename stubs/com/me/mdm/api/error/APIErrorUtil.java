package com.me.mdm.api.error;

import java.io.File;

/**
 * Stand-in for APIErrorUtil of the host's API and management framework
 * (the host is not in this repository): the members the module calls.
 */
public class APIErrorUtil {
    public static APIErrorUtil getInstance() {
        throw new UnsupportedOperationException("not written yet");
    }

    public void parseAndAddErrorsFromXML(File arg0) {
        throw new UnsupportedOperationException("not written yet");
    }
}
