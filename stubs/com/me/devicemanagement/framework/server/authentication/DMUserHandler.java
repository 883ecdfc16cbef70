package com.me.devicemanagement.framework.server.authentication;

import com.adventnet.ds.query.Criteria;
import com.me.devicemanagement.framework.server.exception.SyMException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import org.json.JSONObject;

/**
 * Stand-in for DMUserHandler of the host's device-management framework
 * (the host is not in this repository): the members the module calls.
 */
public class DMUserHandler {
    public DMUserHandler() {
    }

    public static String getDCUser(Long arg0) {
        throw new UnsupportedOperationException("not written yet");
    }

    public static Long getDCUserID(Long arg0) {
        throw new UnsupportedOperationException("not written yet");
    }

    public static List<String> getEnterpriseRoleNames(Criteria arg0) {
        throw new UnsupportedOperationException("not written yet");
    }

    public static ArrayList getLoginIDsForAAARoleName(String arg0) {
        throw new UnsupportedOperationException("not written yet");
    }

    public static Long getLoginId() {
        throw new UnsupportedOperationException("not written yet");
    }

    public static Long getLoginIdForUserId(Long arg0) {
        throw new UnsupportedOperationException("not written yet");
    }

    public static Long getRoleIdForUser(Long arg0) {
        throw new UnsupportedOperationException("not written yet");
    }

    public static List<Long> getRoleIdsFromRoleName(List arg0) {
        throw new UnsupportedOperationException("not written yet");
    }

    public static List getRoleList(String arg0) {
        throw new UnsupportedOperationException("not written yet");
    }

    public static Long getUserID(Long arg0) throws SyMException {
        throw new UnsupportedOperationException("not written yet");
    }

    public static ArrayList<Hashtable> getUserListForRole(String arg0) {
        throw new UnsupportedOperationException("not written yet");
    }

    public static Object getUserName(Long arg0) {
        throw new UnsupportedOperationException("not written yet");
    }

    public static Object isDefaultAdministratorRole(Object arg0) {
        throw new UnsupportedOperationException("not written yet");
    }

    public static boolean isUserManagingAllComputers(Long arg0) {
        throw new UnsupportedOperationException("not written yet");
    }

    public void addOrUpdateAPIKeyForLoginId(Long arg0) {
        throw new UnsupportedOperationException("not written yet");
    }

    protected void addUserInTables(Long arg0, JSONObject arg1) throws Exception {
        throw new UnsupportedOperationException("not written yet");
    }

    public void setRoleForUser(Long arg0, long arg1) {
        throw new UnsupportedOperationException("not written yet");
    }

    protected void updateUserInTables(JSONObject arg0) throws Exception {
        throw new UnsupportedOperationException("not written yet");
    }
}
