package com.me.devicemanagement.onpremise.server.authentication;

import com.me.devicemanagement.framework.server.authentication.DMUserHandler;
import com.me.devicemanagement.framework.server.authentication.UserEvent;
import com.me.devicemanagement.framework.server.authentication.UserListenerHandler;

import host.Rows;
import host.Users;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Stand-in for DMOnPremiseUserHandler of the host's on-premise server framework: deletes users
 * (DMUserHandler.deleteUser) and tells the user listeners.
 */
public class DMOnPremiseUserHandler {

    private static final Logger LOGGER = Logger.getLogger("HostLogger");

    /**
     * Deletes every user but the one of the given login (as when the licence allows fewer
     * technicians); a null login deletes none.
     */
    public static void deleteDCUsersExceptCurrent(final Long currentLoginId) throws Exception {
        if (currentLoginId == null) {
            return;
        }
        final DMUserHandler userHandler = new DMUserHandler();
        for (final Long loginId : Rows.longs("SELECT LOGIN_ID FROM AaaLogin WHERE LOGIN_ID <> ? ORDER BY LOGIN_ID", currentLoginId)) {
            final UserEvent userEvent = new UserEvent();
            userEvent.loginID = loginId;
            userEvent.userID = Users.userId(loginId);
            userEvent.userName = Users.loginName(loginId);
            userEvent.isAdminUser = DMUserHandler.isDefaultAdministratorRole(Users.umRoleId(userEvent.userID));
            userHandler.deleteUser(loginId);
            UserListenerHandler.getInstance().invokeuserDeletedListeners(userEvent);
        }
        LOGGER.log(Level.INFO, "Users other than login {0} deleted", currentLoginId);
    }
}
