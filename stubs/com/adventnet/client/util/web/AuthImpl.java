package com.adventnet.client.util.web;

import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;

import java.util.List;

/**
 * Stand-in for the authorization helper of the host's web client (the host is not in this
 * repository): answers role questions about the signed-in user of the current request.
 */
public class AuthImpl {

    /** Whether the signed-in user has the role of this name. */
    public Boolean userExists(final String roleName) {
        final List<String> roles = ApiFactoryProvider.getAuthUtilAccessAPI().getRoles();
        return roles != null && roles.contains(roleName);
    }
}
