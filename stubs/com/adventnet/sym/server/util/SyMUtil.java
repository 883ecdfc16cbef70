package com.adventnet.sym.server.util;

import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.Persistence;
import com.me.devicemanagement.framework.server.exception.SyMException;
import java.util.Properties;

/**
 * Stand-in for SyMUtil of the host's server framework
 * (the host is not in this repository): the members the module calls.
 */
public class SyMUtil {
    public static void addOrUpdateDCServerInfo(Properties arg0) {
        throw new UnsupportedOperationException("not written yet");
    }

    public static String getCanonicalPath(String arg0) {
        throw new UnsupportedOperationException("not written yet");
    }

    public static Properties getDCServerInfo() {
        throw new UnsupportedOperationException("not written yet");
    }

    public static Object getDefaultTimeZoneID() {
        throw new UnsupportedOperationException("not written yet");
    }

    public static String getInstallationDir() {
        throw new UnsupportedOperationException("not written yet");
    }

    public static String getInstallationProperty(String arg0) {
        throw new UnsupportedOperationException("not written yet");
    }

    public static com.adventnet.sym.server.util.SyMUtil getInstance() {
        throw new UnsupportedOperationException("not written yet");
    }

    public static Persistence getPersistence() throws DataAccessException {
        throw new UnsupportedOperationException("not written yet");
    }

    public static Object getProductProperty(String arg0) {
        throw new UnsupportedOperationException("not written yet");
    }

    public static String getServerOS() {
        throw new UnsupportedOperationException("not written yet");
    }

    public static String getSyMParameter(String arg0) {
        throw new UnsupportedOperationException("not written yet");
    }

    public static String getUserParameter(Long arg0, String arg1) throws SyMException {
        throw new UnsupportedOperationException("not written yet");
    }

    public static void updateSyMParameter(String arg0, String arg1) {
        throw new UnsupportedOperationException("not written yet");
    }

    public static void updateUserParameter(Long arg0, String arg1, Object arg2) throws SyMException {
        throw new UnsupportedOperationException("not written yet");
    }

    public Object getProductMode() {
        throw new UnsupportedOperationException("not written yet");
    }
}
