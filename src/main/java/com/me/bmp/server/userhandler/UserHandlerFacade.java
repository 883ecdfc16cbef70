package com.me.bmp.server.userhandler;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.mdm.api.error.APIHTTPException;

import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Console users for the API. A user is named by its login id (the API's user_id). Users are read
 * from the host's user tables (AaaLogin, AaaUser, AaaUserStatus, contact info) with their UM role
 * (UsersRoleMapping, UMRole). Changes to the role, customers and API key go through the module's
 * user-management hooks in BMPUserHandler.
 */
public class UserHandlerFacade {

    private static Logger logger = Logger.getLogger("BSPUserManagementLogger");

    public UserHandlerFacade() {
    }

    /**
     * {users:[...]}, each as getUserDetails, sorted by login name. activeOnly keeps the users
     * whose AaaUserStatus is ACTIVE (as BMPUserHandler.isUserAvailable counts them).
     */
    public JSONObject getUsers(boolean activeOnly) throws Exception {
        Criteria criteria = null;
        if (activeOnly) {
            criteria = new Criteria(Column.getColumn("AaaUserStatus", "STATUS"), "ACTIVE", QueryConstants.EQUAL, false);
        }
        final DataObject userDO = getUserDO(criteria);
        final JSONArray users = new JSONArray();
        final Iterator loginRows = userDO.getRows("AaaLogin");
        while (loginRows.hasNext()) {
            users.put(toJSON(userDO, (Row) loginRows.next()));
        }
        final JSONObject response = new JSONObject();
        response.put("users", users);
        return response;
    }

    /**
     * The user login_id: {user_id, user_name, first_name, domain_name, email, status, role_id,
     * role_name}. COM0008 when there is no such user.
     */
    public JSONObject getUserDetails(JSONObject userDetails) throws Exception {
        final Long loginId = userDetails.getLong("login_id");
        final DataObject userDO = getUserDO(new Criteria(Column.getColumn("AaaLogin", "LOGIN_ID"), loginId, QueryConstants.EQUAL));
        final Row loginRow = userDO.getRow("AaaLogin");
        if (loginRow == null) {
            throw new APIHTTPException("COM0008", new Object[]{loginId});
        }
        return toJSON(userDO, loginRow);
    }

    /**
     * With is_update, changes the user login_id: msg_body ROLE_ID (a UM role id) becomes the
     * user's role, and the customer mapping and API key are rewritten (BMPUserHandler
     * updateUserInTables, which refuses to move the last administrator, BSP_COM0011); the user
     * listeners are then told. Returns the user as getUserDetails. Adding a user (no is_update)
     * creates the login and its password in the host's user store, which the host's user
     * handler stand-in cannot do yet.
     */
    public JSONObject createOrModifyBMPUser(JSONObject userDetails) throws Exception {
        if (!userDetails.optBoolean("is_update", false)) {
            throw new UnsupportedOperationException("not written yet");
        }
        final Long loginId = userDetails.getLong("login_id");
        final JSONObject storedUser = getUserDetails(userDetails);
        final JSONObject modifyUserJObj = new JSONObject();
        modifyUserJObj.put("loginID", loginId);
        modifyUserJObj.put("userName", userDetails.optString("USER_NAME", storedUser.optString("user_name")));
        if (userDetails.has("ROLE_ID")) {
            final String roleId = String.valueOf(userDetails.get("ROLE_ID"));
            modifyUserJObj.put("role_ID", roleId);
            modifyUserJObj.put("roleChanged", String.valueOf(!roleId.equals(storedUser.optString("role_id"))));
        }
        if (userDetails.has("SCOPE")) {
            modifyUserJObj.put("scope", userDetails.getInt("SCOPE"));
        }
        final BMPUserHandler userHandler = new BMPUserHandler();
        userHandler.updateUserInTables(modifyUserJObj);
        BMPUserHandler.handleUserModifiedListeners(modifyUserJObj);
        logger.log(Level.INFO, "User {0} modified", loginId);
        return getUserDetails(userDetails);
    }

    /**
     * Deletes the user loginID. Removing a login is the host user store's work; its stand-in has
     * no member for it yet.
     */
    public void deleteUser(JSONObject userDetails) {
        throw new UnsupportedOperationException("not written yet");
    }

    /**
     * Changes the password of the user login_id. Passwords are kept and checked by the host's
     * user store (the sign-in realm); its stand-in has no member for it yet.
     */
    public JSONObject changeUserPassword(JSONObject passwordDetails) {
        throw new UnsupportedOperationException("not written yet");
    }

    /**
     * Logins meeting the criteria with their user, status, contact info and UM role.
     */
    private DataObject getUserDO(Criteria criteria) throws DataAccessException {
        final SelectQuery userQuery = new SelectQueryImpl(Table.getTable("AaaLogin"));
        userQuery.addJoin(new Join("AaaLogin", "AaaUser", new String[]{"USER_ID"}, new String[]{"USER_ID"}, Join.INNER_JOIN));
        userQuery.addJoin(new Join("AaaLogin", "AaaUserStatus", new String[]{"USER_ID"}, new String[]{"USER_ID"}, Join.LEFT_JOIN));
        userQuery.addJoin(new Join("AaaLogin", "AaaUserContactInfo", new String[]{"USER_ID"}, new String[]{"USER_ID"}, Join.LEFT_JOIN));
        userQuery.addJoin(new Join("AaaUserContactInfo", "AaaContactInfo", new String[]{"CONTACTINFO_ID"}, new String[]{"CONTACTINFO_ID"}, Join.LEFT_JOIN));
        userQuery.addJoin(new Join("AaaLogin", "UsersRoleMapping", new String[]{"LOGIN_ID"}, new String[]{"LOGIN_ID"}, Join.LEFT_JOIN));
        userQuery.addJoin(new Join("UsersRoleMapping", "UMRole", new String[]{"UM_ROLE_ID"}, new String[]{"UM_ROLE_ID"}, Join.LEFT_JOIN));
        userQuery.addSelectColumn(new Column(null, "*"));
        if (criteria != null) {
            userQuery.setCriteria(criteria);
        }
        userQuery.addSortColumn(new SortColumn("AaaLogin", "NAME", true));
        return DataAccess.get(userQuery);
    }

    private JSONObject toJSON(DataObject userDO, Row loginRow) throws JSONException {
        final JSONObject user = new JSONObject();
        final Object loginId = loginRow.get("LOGIN_ID");
        final Object userId = loginRow.get("USER_ID");
        user.put("user_id", loginId);
        user.put("user_name", loginRow.get("NAME"));
        user.put("domain_name", loginRow.get("DOMAINNAME"));
        final Row userRow = userDO.getRow("AaaUser", new Criteria(Column.getColumn("AaaUser", "USER_ID"), userId, QueryConstants.EQUAL));
        if (userRow != null) {
            user.put("first_name", userRow.get("FIRST_NAME"));
        }
        final Row statusRow = userDO.getRow("AaaUserStatus", new Criteria(Column.getColumn("AaaUserStatus", "USER_ID"), userId, QueryConstants.EQUAL));
        if (statusRow != null) {
            user.put("status", statusRow.get("STATUS"));
        }
        final Row userContactRow = userDO.getRow("AaaUserContactInfo", new Criteria(Column.getColumn("AaaUserContactInfo", "USER_ID"), userId, QueryConstants.EQUAL));
        if (userContactRow != null) {
            final Row contactRow = userDO.getRow("AaaContactInfo", new Criteria(Column.getColumn("AaaContactInfo", "CONTACTINFO_ID"), userContactRow.get("CONTACTINFO_ID"), QueryConstants.EQUAL));
            if (contactRow != null) {
                user.put("email", contactRow.get("EMAILID"));
            }
        }
        final Row roleMappingRow = userDO.getRow("UsersRoleMapping", new Criteria(Column.getColumn("UsersRoleMapping", "LOGIN_ID"), loginId, QueryConstants.EQUAL));
        if (roleMappingRow != null) {
            user.put("role_id", String.valueOf(roleMappingRow.get("UM_ROLE_ID")));
            final Row roleRow = userDO.getRow("UMRole", new Criteria(Column.getColumn("UMRole", "UM_ROLE_ID"), roleMappingRow.get("UM_ROLE_ID"), QueryConstants.EQUAL));
            if (roleRow != null) {
                user.put("role_name", roleRow.get("UM_ROLE_NAME"));
            }
        }
        return user;
    }
}
