package com.me.devicemanagement.onpremise.server.twofactor;

import host.Sql;

/**
 * Stand-in for TwoFactorAction of the host's on-premise server framework: the login name of a
 * user (AaaLogin by user id).
 */
public class TwoFactorAction {

    /** The user's login name, or null for an unknown user. */
    public static Object getUserName(final Long userId) {
        return userId == null ? null : Sql.queryValue("SELECT NAME FROM AaaLogin WHERE USER_ID = ?", userId);
    }
}
