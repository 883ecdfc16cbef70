package com.me.devicemanagement.framework.server.authentication;

/**
 * Stand-in for UserEvent of the host's device-management framework
 * (the host is not in this repository): the members the module calls.
 */
public class UserEvent {
    public UserEvent() {
    }

    public Object isAdminUser;

    public Object isPreviouslyManagingAllComputers;

    public Boolean isUserRoleChanged;

    public Boolean isUserScopeChanged;

    public Long loginID;

    public Integer scope;

    public Long userID;

    public String userName;
}
