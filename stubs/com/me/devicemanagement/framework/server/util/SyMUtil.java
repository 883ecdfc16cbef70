package com.me.devicemanagement.framework.server.util;

import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.Persistence;
import java.util.Properties;

/**
 * Stand-in for SyMUtil of the host's device-management framework
 * (the host is not in this repository): the members the module calls.
 */
public class SyMUtil {
    public SyMUtil() {
    }

    public static void deleteSyMParameter(String arg0) {
        throw new UnsupportedOperationException("not written yet");
    }

    public static Properties getDCServerInfo() {
        throw new UnsupportedOperationException("not written yet");
    }

    public static Persistence getPersistence() throws DataAccessException {
        throw new UnsupportedOperationException("not written yet");
    }

    public static String getSyMParameter(String arg0) {
        throw new UnsupportedOperationException("not written yet");
    }

    public static void updateSyMParameter(String arg0, String arg1) {
        throw new UnsupportedOperationException("not written yet");
    }
}
