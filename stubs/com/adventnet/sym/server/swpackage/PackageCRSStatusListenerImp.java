package com.adventnet.sym.server.swpackage;

/**
 * Stand-in for PackageCRSStatusListenerImp of the host's server framework
 * (the host is not in this repository): the members the module calls.
 */
public class PackageCRSStatusListenerImp {
    public PackageCRSStatusListenerImp() {
    }

    public void completed() {
        throw new UnsupportedOperationException("not written yet");
    }

    public void setModuleName(String arg0) {
        throw new UnsupportedOperationException("not written yet");
    }
}
