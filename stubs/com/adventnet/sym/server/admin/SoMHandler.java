package com.adventnet.sym.server.admin;

import java.util.Properties;

/**
 * Stand-in for SoMHandler of the host's server framework
 * (the host is not in this repository): the members the module calls.
 */
public class SoMHandler {
    public static SoMHandler getInstance() {
        throw new UnsupportedOperationException("not written yet");
    }

    public Properties getDomainInfo(String arg0) {
        throw new UnsupportedOperationException("not written yet");
    }

    public void updateHasManagedComputers() {
        throw new UnsupportedOperationException("not written yet");
    }

    public void updateHasManagedComputersForDomain(Properties arg0) {
        throw new UnsupportedOperationException("not written yet");
    }
}
