/*
 * Reads API key data and works out which API scopes a user's roles grant. getApiKeyForLoginID maps
 * the login to a user id and fetches the key row for that user and service. getAllAPIScopesForUser
 * resolves the user's role list and passes it to getApplicableAPIScopesForRoles, which loads every
 * scope joined with its required roles and keeps the scopes whose roles are all held. The static
 * helpers look up service ids by integration service name.
 */
package com.me.bmp.server.authentication;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.bmp.server.util.BSPUtil;
import com.me.devicemanagement.framework.server.authentication.DMUserHandler;
import com.me.devicemanagement.framework.server.util.DBUtil;

import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;

public class APIAuthKeyHandler {

    Logger logger = Logger.getLogger("BMPConfigurationLogger");

    public Object getApiKeyForLoginID(Object loginId, Long serviceId) throws Exception {
        Object authKey = null;
        SelectQuery sq = new SelectQueryImpl(Table.getTable("APIKeyInfo"));
        sq.addSelectColumn(new Column("APIKeyInfo", "*"));
        // loginId must be a Long at run time because of this cast. A failure while building the
        // criteria propagates to the caller, while a failed fetch is only logged and gives null.
        sq.setCriteria(new Criteria(new Column("APIKeyInfo", "USER_ID"), DMUserHandler.getUserID((Long) loginId), QueryConstants.EQUAL).and(new Criteria(new Column("APIKeyInfo", "SERVICE_ID"), serviceId, QueryConstants.EQUAL)));
        try {
            DataObject authKeyDo = BSPUtil.getPersistence().get(sq);
            // When several rows match, only the first is used, and no match leaves the result
            // null.
            if (authKeyDo != null && !authKeyDo.isEmpty()) {
                Row authRow = authKeyDo.getFirstRow("APIKeyInfo");
                authKey = authRow.get("API_KEY");
            }
        } catch (Exception ex) {
            logger.log(Level.SEVERE, null, ex);
        }
        return authKey;
    }

    public JSONArray getAllAPIScopesForUser(Long userId) throws Exception {
        Long roleId = DMUserHandler.getRoleIdForUser(userId);
        List roleIds = DMUserHandler.getRoleList(String.valueOf(roleId));
        return getApplicableAPIScopesForRoles(roleIds);
    }

    public JSONArray getApplicableAPIScopesForRoles(List roleIds) throws Exception {
        SelectQuery sq = new SelectQueryImpl(Table.getTable("APIKeyScope"));
        // Because this is an inner join, a scope with no ScopeRoleRel row is never loaded and so
        // never granted.
        sq.addJoin(new Join("APIKeyScope", "ScopeRoleRel", new String[]{"SCOPE_ID"}, new String[]{"SCOPE_ID"}, Join.INNER_JOIN));
        sq.addSelectColumn(new Column(null, "*"));
        DataObject availableScopeDO = DataAccess.get(sq);
        JSONArray applicableScopes = new JSONArray();
        Iterator scopeItr;
        // An empty result gives an empty array, not null.
        if (availableScopeDO != null && !availableScopeDO.isEmpty()) {
            scopeItr = availableScopeDO.getRows("APIKeyScope");
            Iterator scopeRoleItr;
            while (scopeItr.hasNext()) {
                Row scopeRow = (Row) scopeItr.next();
                Long scopeID = (Long) scopeRow.get("SCOPE_ID");
                // Filters rows that are already loaded, in memory, so there is no extra query for
                // each scope.
                scopeRoleItr = availableScopeDO.getRows("ScopeRoleRel", new Criteria(new Column("ScopeRoleRel", "SCOPE_ID"), scopeID, QueryConstants.EQUAL));
                // Example: with held roles [1, 2], a scope needing [1] or [1, 2] is kept, and one
                // needing [1, 3] is not.
                List getRolesForScope = DBUtil.getColumnValuesAsList(scopeRoleItr, "AAA_ROLE_ID");
                // a scope applies only when every role it requires is held
                if (roleIds.containsAll(getRolesForScope)) {
                    applicableScopes.put(scopeID);
                }
            }
        }
        return applicableScopes;
    }

    public static Long getBSPClientServiceID() throws Exception {
        // Returns the SERVICE_ID of the IntegrationService row named BSP-SELF-CLIENT, and the cast
        // assumes that column holds a Long.
        return (Long) DBUtil.getValueFromDB("IntegrationService", "NAME", "BSP-SELF-CLIENT", "SERVICE_ID");
    }

    public static Long getDCBSPIntegServiceID() throws Exception {
        return (Long) DBUtil.getValueFromDB("IntegrationService", "NAME", "DC-INTEGRATION", "SERVICE_ID");
    }
}
