package com.adventnet.sym.winaccess;

import java.util.List;
import java.util.Properties;

/**
 * Stand-in for ADAccessProvider of the host's server framework
 * (the host is not in this repository): the members the module calls.
 */
public class ADAccessProvider {
    public static ADAccessProvider getInstance() {
        throw new UnsupportedOperationException("not written yet");
    }

    public List getADObjects(String arg0, int arg1, String arg2, List arg3, Object arg4) {
        throw new UnsupportedOperationException("not written yet");
    }

    public Object getDomainGUID(String arg0, String arg1, String arg2, String arg3, String arg4, boolean arg5, int arg6) {
        throw new UnsupportedOperationException("not written yet");
    }

    public Properties getThisADObjectByName(String arg0, String arg1, int arg2, Object arg3) {
        throw new UnsupportedOperationException("not written yet");
    }

    public List searchADObject(String arg0, int arg1, String arg2, String arg3, List arg4, int arg5, int arg6) {
        throw new UnsupportedOperationException("not written yet");
    }

    public List searchAndFetchADObject(String arg0, int arg1, List arg2, String arg3) {
        throw new UnsupportedOperationException("not written yet");
    }
}
