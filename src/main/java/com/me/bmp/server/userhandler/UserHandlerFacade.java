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
import com.me.bmp.server.rolehandling.UserRoleHandlingUtil;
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
     * listeners are then told. Without it, adds a local user from msg_body USER_NAME, PASSWORD
     * (held to the host's password policy), ROLE_ID, and optionally FIRST_NAME, EMAIL and SCOPE:
     * the host's user handler writes the login, and BMPUserHandler addUserInTables its role and
     * API key; the user listeners are then told. COM0010 when a user of that name exists,
     * BSP_COM0010 when there is no such role. Returns the user as getUserDetails.
     */
    public JSONObject createOrModifyBMPUser(JSONObject userDetails) throws Exception {
        if (!userDetails.optBoolean("is_update", false)) {
            return addUser(userDetails);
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

    private JSONObject addUser(JSONObject userDetails) throws Exception {
        final String userName = userDetails.getString("USER_NAME").trim();
        final String roleId = String.valueOf(userDetails.get("ROLE_ID"));
        if (BMPUserHandler.isUserAvailable(new Criteria(Column.getColumn("AaaLogin", "NAME"), userName, QueryConstants.EQUAL, false))) {
            throw new APIHTTPException("COM0010", new Object[]{userName});
        }
        if (!new UserRoleHandlingUtil().isRoleExists(roleId)) {
            throw new APIHTTPException("BSP_COM0010", new Object[]{roleId});
        }
        final JSONObject addUserJObj = new JSONObject();
        addUserJObj.put("userName", userName);
        addUserJObj.put("password", userDetails.getString("PASSWORD"));
        addUserJObj.put("role_ID", roleId);
        addUserJObj.put("firstName", userDetails.optString("FIRST_NAME", userName));
        addUserJObj.put("email", userDetails.optString("EMAIL", ""));
        addUserJObj.put("scope", userDetails.optInt("SCOPE", 0));
        final Long loginId = new BMPUserHandler().addUser(addUserJObj);
        BMPUserHandler.handleUserAddedListeners(loginId, addUserJObj);
        logger.log(Level.INFO, "User {0} added", userName);
        final JSONObject user = new JSONObject();
        user.put("login_id", loginId);
        return getUserDetails(user);
    }

    /**
     * Deletes the user loginID through the host's user handler and tells the user listeners.
     * COM0008 when there is no such user; BSP_COM0011 when the user is the last administrator.
     */
    public void deleteUser(JSONObject userDetails) throws Exception {
        final Long loginId = userDetails.getLong("loginID");
        final JSONObject user = new JSONObject();
        user.put("login_id", loginId);
        final JSONObject storedUser = getUserDetails(user);
        final Long userId = BMPUserHandler.getUserID(loginId);
        final Long roleId = storedUser.has("role_id") ? Long.valueOf(storedUser.getString("role_id")) : null;
        if (Boolean.TRUE.equals(BMPUserHandler.isDefaultAdministratorRole(roleId)) && !isAdminAvailableOtherThan(loginId)) {
            throw new APIHTTPException("BSP_COM0011", new Object[0]);
        }
        new BMPUserHandler().deleteUser(loginId);
        BMPUserHandler.handleUserDeletedListeners(loginId, userId, roleId);
        logger.log(Level.INFO, "User {0} deleted", loginId);
    }

    /**
     * Changes the password of the user login_id from msg_body OLD_PASSWORD to NEW_PASSWORD
     * through the host's user handler, which checks the old password and holds the new one to
     * the password policy. Returns the user as getUserDetails.
     */
    public JSONObject changeUserPassword(JSONObject passwordDetails) throws Exception {
        final JSONObject storedUser = getUserDetails(passwordDetails);
        new BMPUserHandler().changePassword(passwordDetails.getLong("login_id"), passwordDetails.getString("OLD_PASSWORD"), passwordDetails.getString("NEW_PASSWORD"));
        logger.log(Level.INFO, "Password of user {0} changed", storedUser.opt("user_name"));
        return storedUser;
    }

    /** Whether a login other than this one has the Administrator role. */
    private boolean isAdminAvailableOtherThan(Long loginId) throws DataAccessException {
        final SelectQuery adminQuery = new SelectQueryImpl(Table.getTable("UsersRoleMapping"));
        adminQuery.addJoin(new Join("UsersRoleMapping", "UMRole", new String[]{"UM_ROLE_ID"}, new String[]{"UM_ROLE_ID"}, Join.INNER_JOIN));
        final Criteria adminCriteria = new Criteria(Column.getColumn("UMRole", "UM_ROLE_NAME"), "Administrator", QueryConstants.EQUAL);
        final Criteria otherUserCriteria = new Criteria(Column.getColumn("UsersRoleMapping", "LOGIN_ID"), loginId, QueryConstants.NOT_EQUAL);
        adminQuery.setCriteria(adminCriteria.and(otherUserCriteria));
        adminQuery.addSelectColumn(Column.getColumn("UsersRoleMapping", "LOGIN_ID"));
        adminQuery.addSelectColumn(Column.getColumn("UsersRoleMapping", "UM_ROLE_ID"));
        return !DataAccess.get(adminQuery).isEmpty();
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
