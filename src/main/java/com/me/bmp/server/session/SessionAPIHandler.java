/*
 * Maintains the SessionAPIKey table, which maps HTTP session ids to API keys, and the BSP client
 * rows of APIKeyInfo, through a lazily created shared instance. The add, check and delete methods
 * each build a query on those tables and go straight to DataAccess, so callers see the database
 * state with no caching. The session listener calls the per-session delete at session end, and the
 * service clears both tables at start and destroy. The scope methods turn a user's roles into the
 * list of API scope ids those roles grant.
 */
package com.me.bmp.server.session;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DeleteQuery;
import com.adventnet.ds.query.DeleteQueryImpl;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.bmp.server.authentication.APIAuthKeyHandler;
import com.me.devicemanagement.framework.server.authentication.DMUserHandler;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.server.util.DBUtil;

import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SessionAPIHandler
{
    /**
     * Created on the first getInstance call and then returned to every later caller.
     */
    private static SessionAPIHandler sp;
    
    static {
        SessionAPIHandler.sp = null;
    }
    
    public static SessionAPIHandler getInstance() {
        if (SessionAPIHandler.sp == null) {
            SessionAPIHandler.sp = new SessionAPIHandler();
        }
        return SessionAPIHandler.sp;
    }
    
    /**
     * Both api_key and session_id must be present, since getString throws JSONException for a
     * missing key. A row is inserted only when none with the same key and session id exists, so
     * repeated calls for one pair leave a single row; the input object is returned unchanged
     * either way.
     */
    public JSONObject addAPIKeyForSession(final JSONObject jsonObject) throws JSONException, DataAccessException {
        final String apikey = jsonObject.getString("api_key");
        final String sessionId = jsonObject.getString("session_id");
        SelectQuery sq = new SelectQueryImpl(Table.getTable("SessionAPIKey"));
        sq.addSelectColumn(new Column((String)null, "*"));
        sq.setCriteria(new Criteria(new Column("SessionAPIKey", "APIKEY"), apikey, 0).and(new Criteria(new Column("SessionAPIKey", "SESSION_ID"), sessionId, 0)));
        DataObject dO = DataAccess.get(sq);
        Row sapiRow = new Row("SessionAPIKey");
        // A null result is replaced by a fresh data object so the new row has somewhere to go
        // before update writes it.
        if (dO == null || dO.isEmpty()) {
            if (dO == null) {
                dO = DataAccess.constructDataObject();
            }
            sapiRow.set("APIKEY", apikey);
            sapiRow.set("SESSION_ID", sessionId);
            dO.addRow(sapiRow);
            DataAccess.update(dO);
        }
        else {
            sapiRow = dO.getRow("SessionAPIKey");
        }
        return jsonObject;
    }
    
    /**
     * True when at least one row exists for the session, whatever key it maps to.
     */
    public boolean sessionAlreadyHasAPIKey(final JSONObject jsonObject) throws JSONException, DataAccessException {
        final String sessionId = jsonObject.getString("session_id");
        final SelectQuery sq = new SelectQueryImpl(Table.getTable("SessionAPIKey"));
        sq.addSelectColumn(new Column((String)null, "*"));
        sq.setCriteria(new Criteria(new Column("SessionAPIKey", "SESSION_ID"), sessionId, 0));
        final DataObject dO = DataAccess.get(sq);
        if (dO == null || dO.isEmpty()) {
            return false;
        }
        return true;
    }
    
    /**
     * Checks the key alone, across all sessions, so any remaining session keeps the key counted as
     * valid; session_id in the input is not read.
     */
    public boolean apiHasValidSessions(final JSONObject jsonObject) throws JSONException, DataAccessException, SyMException {
        final String api_key = jsonObject.getString("api_key");
        final SelectQuery sq = new SelectQueryImpl(Table.getTable("SessionAPIKey"));
        sq.addSelectColumn(new Column((String)null, "*"));
        sq.setCriteria(new Criteria(new Column("SessionAPIKey", "APIKEY"), api_key, 0));
        final DataObject dO = DataAccess.get(sq);
        if (dO == null || dO.isEmpty()) {
            return false;
        }
        return true;
    }
    
    /**
     * Requires a row matching both the session id and the key, so a key stored only for another
     * session returns false here.
     */
    public boolean validateAPISessionKey(final JSONObject jsonObject) throws JSONException, SyMException, DataAccessException {
        final String apikey = jsonObject.getString("api_key");
        final String sessionId = jsonObject.getString("session_id");
        final SelectQuery sq = new SelectQueryImpl(Table.getTable("SessionAPIKey"));
        sq.addSelectColumn(new Column((String)null, "*"));
        final Criteria sessionCriteria = new Criteria(new Column("SessionAPIKey", "SESSION_ID"), sessionId, 0);
        final Criteria apikeyCriteria = new Criteria(new Column("SessionAPIKey", "APIKEY"), apikey, 0);
        sq.setCriteria(sessionCriteria.and(apikeyCriteria));
        final DataObject dO = DataAccess.get(sq);
        if (dO == null || dO.isEmpty()) {
            return false;
        }
        return true;
    }
    
    /**
     * True only when the key exists in APIKeyInfo under the BSP client service id; keys belonging
     * to other services give false.
     */
    public boolean isAPIKeyForSelfClient(final String apikey) throws Exception {
        final SelectQuery sq = new SelectQueryImpl(Table.getTable("APIKeyInfo"));
        sq.addSelectColumn(new Column((String)null, "*"));
        final Criteria criteria = new Criteria(new Column("APIKeyInfo", "API_KEY"), apikey, 0);
        final Column column = new Column("APIKeyInfo", "SERVICE_ID");
        new APIAuthKeyHandler();
        sq.setCriteria(criteria.and(new Criteria(column, APIAuthKeyHandler.getBSPClientServiceID(), 0)));
        final DataObject dO = DataAccess.get(sq);
        if (dO == null || dO.isEmpty()) {
            return false;
        }
        return true;
    }
    
    /**
     * Reads the APIKEY column of the SessionAPIKey row whose SESSION_ID matches, cast to String.
     */
    public String getAPIKeyForSession(final String sessionId) throws Exception {
        final String APIKey = (String)DBUtil.getValueFromDB("SessionAPIKey", "SESSION_ID", sessionId, "APIKEY");
        return APIKey;
    }
    
    /**
     * Deletes every row for the session, whichever keys they hold.
     */
    public void deleteAPIKeyForSession(final String sessionId) throws DataAccessException {
        final DeleteQuery dq = (DeleteQuery)new DeleteQueryImpl("SessionAPIKey");
        dq.setCriteria(new Criteria(new Column("SessionAPIKey", "SESSION_ID"), sessionId, 0));
        DataAccess.delete(dq);
    }
    
    /**
     * The first delete has no criteria, so it clears the whole SessionAPIKey table; the second
     * removes only the APIKeyInfo rows of the BSP client service.
     */
    public void emptyAllSessionAPIs() throws Exception {
        DeleteQuery dq = (DeleteQuery)new DeleteQueryImpl("SessionAPIKey");
        DataAccess.delete(dq);
        dq = (DeleteQuery)new DeleteQueryImpl("APIKeyInfo");
        dq.setCriteria(new Criteria(new Column("APIKeyInfo", "SERVICE_ID"), APIAuthKeyHandler.getBSPClientServiceID(), 0));
        DataAccess.delete(dq);
    }
    
    /**
     * Looks up the user's role id, expands it through getRoleList into a role list, and returns
     * the scope ids granted to any role in that list.
     */
    public JSONArray getAllAPIScopesForUser(final Long userId) throws Exception {
        final Long roleId = DMUserHandler.getRoleIdForUser(userId);
        final List roleIds = DMUserHandler.getRoleList(String.valueOf(roleId));
        return this.getApplicableAPIScopesForRoles(roleIds);
    }
    
    /**
     * Loads all scopes joined to their role links in one query, then for each scope filters the
     * loaded ScopeRoleRel rows by its SCOPE_ID in memory.
     */
    public JSONArray getApplicableAPIScopesForRoles(final List roleIds) throws Exception {
        final SelectQuery sq = new SelectQueryImpl(Table.getTable("APIKeyScope"));
        sq.addJoin(new Join("APIKeyScope", "ScopeRoleRel", new String[] { "SCOPE_ID" }, new String[] { "SCOPE_ID" }, 2));
        sq.addSelectColumn(new Column((String)null, "*"));
        final DataObject availableScopeDO = DataAccess.get(sq);
        final JSONArray applicableScopes = new JSONArray();
        // With no scopes or links loaded, an empty array is returned.
        if (availableScopeDO != null && !availableScopeDO.isEmpty()) {
            final Iterator scopeItr = availableScopeDO.getRows("APIKeyScope");
            while (scopeItr.hasNext()) {
                final Row scopeRow = (Row)scopeItr.next();
                final Long scopeID = (Long)scopeRow.get("SCOPE_ID");
                final Iterator scopeRoleItr = availableScopeDO.getRows("ScopeRoleRel", new Criteria(new Column("ScopeRoleRel", "SCOPE_ID"), scopeID, 0));
                final List getRolesForScope = DBUtil.getColumnValuesAsList(scopeRoleItr, "AAA_ROLE_ID");
                // contains compares by equals, so roleIds must hold Long values to match. Example:
                // scope 5 linked to roles 1 and 3, with roleIds [3], is added once, and the break
                // stops further role checks for that scope.
                for (final Object roleValue : getRolesForScope) {
                    final Long role_id = (Long)roleValue;
                    if (roleIds.contains(role_id)) {
                        applicableScopes.put(scopeID);
                        break;
                    }
                }
            }
        }
        return applicableScopes;
    }
}
