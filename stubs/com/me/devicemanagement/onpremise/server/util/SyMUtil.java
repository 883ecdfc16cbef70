package com.me.devicemanagement.onpremise.server.util;

import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;

/**
 * Stand-in for SyMUtil of the host's on-premise server framework
 * (the host is not in this repository): the members the module calls.
 */
public class SyMUtil {
    public static void addOrUpdateEmailAddr(String arg0, Boolean arg1, String arg2) {
        throw new UnsupportedOperationException("not written yet");
    }

    public static DataObject getEmailAddDO(String arg0) {
        throw new UnsupportedOperationException("not written yet");
    }

    public static int getNioWebServerPort() {
        throw new UnsupportedOperationException("not written yet");
    }

    public static Persistence getPersistence() {
        throw new UnsupportedOperationException("not written yet");
    }

    public static String getProductProperty(String arg0) {
        throw new UnsupportedOperationException("not written yet");
    }

    public static Object getSSLPort() {
        throw new UnsupportedOperationException("not written yet");
    }

    public static String getSyMParameter(String arg0) {
        throw new UnsupportedOperationException("not written yet");
    }

    public static Integer getWebServerPort() {
        throw new UnsupportedOperationException("not written yet");
    }

    public static void writeLogonCountInFile() {
        throw new UnsupportedOperationException("not written yet");
    }
}
