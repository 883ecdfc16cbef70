package com.me.bmp.server.util;

import com.adventnet.ds.query.DataSet;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.me.devicemanagement.framework.server.exception.SyMException;
import java.io.Reader;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Properties;
import org.json.JSONObject;

public class BSPUtil {
    public BSPUtil() {
    }

    public static void addOrupdateAgentLastContact(long arg0, Long arg1, Object arg2, Object arg3, Long arg4, String arg5) {
        throw new UnsupportedOperationException("not written yet");
    }

    public static long getCurrentTimeInMillis() {
        throw new UnsupportedOperationException("not written yet");
    }

    public static Properties getDCServerInfo() {
        throw new UnsupportedOperationException("not written yet");
    }

    public static DataObject getDCServerInfoFromDB() {
        throw new UnsupportedOperationException("not written yet");
    }

    public static BSPUtil getInstance() {
        throw new UnsupportedOperationException("not written yet");
    }

    public static int getNSPort() {
        throw new UnsupportedOperationException("not written yet");
    }

    public static Persistence getPersistence() throws DataAccessException {
        throw new UnsupportedOperationException("not written yet");
    }

    public static javax.transaction.UserTransaction getUserTransaction() {
        throw new UnsupportedOperationException("not written yet");
    }

    public static String replaceProductUrlLoaderValuesinText(String arg0) {
        throw new UnsupportedOperationException("not written yet");
    }

    public void closeDataSetAndConnection(DataSet arg0, java.sql.Connection arg1) {
        throw new UnsupportedOperationException("not written yet");
    }

    public Long getCurrentlyLoggedOnUserID() {
        throw new UnsupportedOperationException("not written yet");
    }

    public HashMap getCurrentlyLoggenOnUserInfo() {
        throw new UnsupportedOperationException("not written yet");
    }

    public Long getLoggedInUserID() {
        throw new UnsupportedOperationException("not written yet");
    }

    public Reader getProperEncodedReader(javax.servlet.http.HttpServletRequest arg0, Object arg1) {
        throw new UnsupportedOperationException("not written yet");
    }

    public String getSSOId(javax.servlet.http.Cookie[] arg0) {
        throw new UnsupportedOperationException("not written yet");
    }

    public HashSet<Long> parseDevicesFromJSON(JSONObject arg0) throws SyMException {
        throw new UnsupportedOperationException("not written yet");
    }

    public HashSet<Long> parseGroupsFromJSON(JSONObject arg0) {
        throw new UnsupportedOperationException("not written yet");
    }
}
