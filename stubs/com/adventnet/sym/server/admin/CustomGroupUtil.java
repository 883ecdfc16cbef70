package com.adventnet.sym.server.admin;

/**
 * Stand-in for CustomGroupUtil of the host's server framework
 * (the host is not in this repository): the members the module calls.
 */
public class CustomGroupUtil {
    public static com.adventnet.sym.server.admin.CustomGroupUtil getInstance() {
        throw new UnsupportedOperationException("not written yet");
    }

    public void addCustomGroupListener(com.me.bmp.server.config.BMPProfileDistributionCGMemberListener arg0) {
        throw new UnsupportedOperationException("not written yet");
    }
}
