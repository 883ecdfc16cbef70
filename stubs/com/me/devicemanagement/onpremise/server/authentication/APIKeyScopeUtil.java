package com.me.devicemanagement.onpremise.server.authentication;

import host.Rows;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * Stand-in for APIKeyScopeUtil of the host's on-premise framework: the AaaRoles that API key
 * scopes give (ScopeRoleRel).
 */
public class APIKeyScopeUtil {

    public static APIKeyScopeUtil getNewInstance() {
        return new APIKeyScopeUtil();
    }

    public List<Long> convertLongJSONArrayTOList(final JSONArray array) {
        final List<Long> values = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            values.add(array.getLong(i));
        }
        return values;
    }

    /** The AaaRole ids of the scopes (ids as Long). */
    public List<Long> getRolesForScopes(final List scopeIds) {
        final List<Long> roles = new ArrayList<>();
        for (final Object scopeId : scopeIds) {
            for (final Long role : Rows.longs("SELECT AAA_ROLE_ID FROM ScopeRoleRel WHERE SCOPE_ID = ?", Long.valueOf(String.valueOf(scopeId)))) {
                if (!roles.contains(role)) {
                    roles.add(role);
                }
            }
        }
        return roles;
    }
}
