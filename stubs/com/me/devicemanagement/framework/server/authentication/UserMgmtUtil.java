package com.me.devicemanagement.framework.server.authentication;

import host.Sql;

/**
 * Stand-in for UserMgmtUtil of the host's device-management framework: the parameters of user
 * management (table UserMgmtParams).
 */
public class UserMgmtUtil {

    /** The parameter's value; null when it is not set. */
    public static String getUserMgmtParameter(final String paramName) {
        return Sql.queryValue("SELECT PARAM_VALUE FROM UserMgmtParams WHERE PARAM_NAME = ?", paramName);
    }
}
