package com.me.devicemanagement.framework.server.util;

import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.Persistence;

import java.util.Properties;

import host.Parameters;

/**
 * Stand-in for SyMUtil of the host's device-management framework: the same server parameters,
 * server details and persistence as the server framework's SyMUtil.
 */
public class SyMUtil {

    public static Persistence getPersistence() throws DataAccessException {
        return com.adventnet.sym.server.util.SyMUtil.getPersistence();
    }

    public static String getSyMParameter(final String name) {
        return Parameters.get(name);
    }

    public static void updateSyMParameter(final String name, final String value) {
        Parameters.set(name, value);
    }

    public static void deleteSyMParameter(final String name) {
        Parameters.delete(name);
    }

    public static Properties getDCServerInfo() {
        return com.adventnet.sym.server.util.SyMUtil.getDCServerInfo();
    }
}
