package com.me.devicemanagement.framework.server.authentication;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import host.Database;
import host.Rows;
import host.Sql;
import host.Users;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.logging.Level;
import java.util.logging.Logger;
import org.json.JSONObject;

/**
 * Stand-in for DMUserHandler of the host's device-management framework: the users of the host's
 * tables (host.Users). A user's "DC user id" is its AaaUser id. It adds a local user (AaaUser,
 * AaaUserStatus, AaaLogin, AaaAccount, contact info and the password, then the product's part
 * through addUserInTables, which a product's user handler overrides) and deletes one with all it
 * holds; it gives a login its user-management role (UsersRoleMapping, and to its account the
 * AaaRoles of the role's modules) and gives the login's API keys the scopes of that role.
 */
public class DMUserHandler {

    private static final Logger LOGGER = Logger.getLogger("HostLogger");

    public DMUserHandler() {
    }

    public static String getDCUser(Long arg0) {
        return Users.loginName(arg0);
    }

    public static Long getDCUserID(Long arg0) {
        return Users.userId(arg0);
    }

    /**
     * The names of the edition's roles (AaaRoles with an AaaRoleEdition row) that meet the
     * criteria (on AaaRole or AaaRoleEdition); all of them for null.
     */
    public static List<String> getEnterpriseRoleNames(final Criteria criteria) throws DataAccessException {
        final SelectQuery query = new SelectQueryImpl(Table.getTable("AaaRole"));
        query.addJoin(new Join("AaaRole", "AaaRoleEdition", new String[]{"ROLE_ID"}, new String[]{"ROLE_ID"}, Join.INNER_JOIN));
        query.addSelectColumn(Column.getColumn("AaaRole", "ROLE_ID"));
        query.addSelectColumn(Column.getColumn("AaaRole", "NAME"));
        query.addSelectColumn(Column.getColumn("AaaRoleEdition", "ROLE_ID"));
        query.addSelectColumn(Column.getColumn("AaaRoleEdition", "VERSION"));
        if (criteria != null) {
            query.setCriteria(criteria);
        }
        final DataObject roles = DataAccess.get(query);
        final List<String> names = new ArrayList<>();
        final Iterator<Row> rows = roles.getRows("AaaRole");
        while (rows.hasNext()) {
            names.add((String) rows.next().get("NAME"));
        }
        return names;
    }

    /** The login ids whose accounts hold the AaaRole of that name. */
    public static ArrayList getLoginIDsForAAARoleName(final String roleName) {
        return new ArrayList<>(Rows.longs("SELECT a.LOGIN_ID FROM AaaAccount a JOIN AaaAuthorizedRole ar ON ar.ACCOUNT_ID = a.ACCOUNT_ID"
                + " JOIN AaaRole r ON r.ROLE_ID = ar.ROLE_ID WHERE r.NAME = ? ORDER BY a.LOGIN_ID", roleName));
    }

    public static Long getLoginId() {
        return ApiFactoryProvider.getAuthUtilAccessAPI().getLoginID();
    }

    public static Long getLoginIdForUserId(Long arg0) {
        return Users.loginIdOfUser(arg0);
    }

    /** The UMRole of the user (by user id); null if it has none. */
    public static Long getRoleIdForUser(Long arg0) {
        return Users.umRoleId(arg0);
    }

    public static List<Long> getRoleIdsFromRoleName(List arg0) {
        return Users.roleIds(arg0);
    }

    /** The AaaRole ids of the UMRole (given as text; "null", a user without a role, has none). */
    public static List getRoleList(String arg0) {
        return arg0 == null || arg0.equals("null") ? new ArrayList<Long>() : Users.aaaRoleIds(Long.valueOf(arg0));
    }

    public static Long getUserID(Long arg0) throws SyMException {
        return Users.userId(arg0);
    }

    /** The users of the user-management role of that name: LOGIN_ID, USER_ID and NAME of each. */
    public static ArrayList<Hashtable> getUserListForRole(final String umRoleName) {
        final ArrayList<Hashtable> users = new ArrayList<>();
        for (final Object[] row : Rows.query("SELECT l.LOGIN_ID, l.USER_ID, l.NAME FROM AaaLogin l JOIN UsersRoleMapping m ON m.LOGIN_ID = l.LOGIN_ID"
                + " JOIN UMRole r ON r.UM_ROLE_ID = m.UM_ROLE_ID WHERE r.UM_ROLE_NAME = ? ORDER BY l.LOGIN_ID", umRoleName)) {
            final Hashtable<String, Object> user = new Hashtable<>();
            user.put("LOGIN_ID", ((Number) row[0]).longValue());
            user.put("USER_ID", ((Number) row[1]).longValue());
            user.put("NAME", row[2]);
            users.add(user);
        }
        return users;
    }

    public static Object getUserName(Long arg0) {
        return Users.loginName(arg0);
    }

    /** Whether the UMRole of that id (a number or its text) is the Administrator role. */
    public static Boolean isDefaultAdministratorRole(final Object umRoleId) {
        if (umRoleId == null || String.valueOf(umRoleId).equals("null")) {
            return Boolean.FALSE;
        }
        return "Administrator".equals(Sql.queryValue("SELECT UM_ROLE_NAME FROM UMRole WHERE UM_ROLE_ID = ?", Long.valueOf(String.valueOf(umRoleId))));
    }

    /** Whether the login manages all computers: no custom group limits its scope (UserCustomGroupMapping). */
    public static boolean isUserManagingAllComputers(final Long loginId) {
        return Rows.firstLong("SELECT COUNT(*) FROM UserCustomGroupMapping WHERE LOGIN_ID = ?", loginId) == 0L;
    }

    /**
     * Adds a local user: userName (login name), password (must meet the password policy),
     * firstName (the login name if absent), email (optional); then the product's part
     * (addUserInTables with the same JSON). All of it or nothing. Returns the new login id; a
     * name a local login already has is an IllegalArgumentException.
     */
    public Long addUser(final JSONObject addUserJObj) throws Exception {
        final String userName = addUserJObj.getString("userName");
        if (Users.loginId(userName) != null) {
            throw new IllegalArgumentException("A user named " + userName + " exists");
        }
        final Long loginId = inTransaction(() -> {
            final Long userId = Rows.insert("INSERT INTO AaaUser (FIRST_NAME) VALUES (?)", addUserJObj.optString("firstName", userName));
            Sql.update("INSERT INTO AaaUserStatus (USER_ID, STATUS) VALUES (?, ?)", userId, "ACTIVE");
            final Long newLoginId = Rows.insert("INSERT INTO AaaLogin (DOMAINNAME, NAME, USER_ID) VALUES (?, ?, ?)", "-", userName, userId);
            Rows.insert("INSERT INTO AaaAccount (LOGIN_ID) VALUES (?)", newLoginId);
            final String email = addUserJObj.optString("email", "");
            if (!email.isEmpty()) {
                final Long contactId = Rows.insert("INSERT INTO AaaContactInfo (EMAILID) VALUES (?)", email);
                Sql.update("INSERT INTO AaaUserContactInfo (USER_ID, CONTACTINFO_ID) VALUES (?, ?)", userId, contactId);
            }
            Users.setPassword(newLoginId, addUserJObj.optString("password", null));
            this.addUserInTables(newLoginId, addUserJObj);
            return newLoginId;
        });
        LOGGER.log(Level.INFO, "User {0} added, login {1}", new Object[]{userName, loginId});
        return loginId;
    }

    /**
     * Deletes the user of the login with all it holds: its login, account and roles, password and
     * history, user-management role, custom-group scope, API keys (and their sessions), contact
     * info, status and parameters. All of it or nothing.
     */
    public void deleteUser(final Long loginId) throws Exception {
        final Long userId = Users.userId(loginId);
        inTransaction(() -> {
            Sql.update("DELETE FROM SessionAPIKey WHERE APIKEY IN (SELECT API_KEY FROM APIKeyInfo WHERE USER_ID = ?)", userId);
            Sql.update("DELETE FROM APIKeyToScope WHERE API_KEY_ID IN (SELECT API_KEY_ID FROM APIKeyInfo WHERE USER_ID = ?)", userId);
            Sql.update("DELETE FROM APIKeyInfo WHERE USER_ID = ?", userId);
            Sql.update("DELETE FROM AaaAuthorizedRole WHERE ACCOUNT_ID IN (SELECT ACCOUNT_ID FROM AaaAccount WHERE LOGIN_ID = ?)", loginId);
            for (final String table : new String[]{"AaaAccount", "AaaPassword", "AaaPasswordHistory", "UsersRoleMapping", "UserCustomGroupMapping",
                    "HomePageSummaryDisplayOrder", "AaaLogin"}) {
                Sql.update("DELETE FROM " + table + " WHERE LOGIN_ID = ?", loginId);
            }
            if (userId != null && Users.loginIdOfUser(userId) == null) {
                Sql.update("DELETE FROM AaaContactInfo WHERE CONTACTINFO_ID IN (SELECT CONTACTINFO_ID FROM AaaUserContactInfo WHERE USER_ID = ?)", userId);
                for (final String table : new String[]{"AaaUserContactInfo", "AaaUserStatus", "AaaUserProfile", "UserParameter", "AaaUser"}) {
                    Sql.update("DELETE FROM " + table + " WHERE USER_ID = ?", userId);
                }
            }
            return null;
        });
        LOGGER.log(Level.INFO, "User of login {0} deleted", loginId);
    }

    /**
     * Changes the login's password: the old password must be the stored one, the new one must
     * meet the password policy; else an IllegalArgumentException.
     */
    public void changePassword(final Long loginId, final String oldPassword, final String newPassword) {
        if (!Users.passwordMatches(loginId, oldPassword)) {
            throw new IllegalArgumentException("The old password is not the password of login " + loginId);
        }
        Users.setPassword(loginId, newPassword);
        LOGGER.log(Level.INFO, "Password of login {0} changed", loginId);
    }

    /**
     * Gives every API key of the login's user the scopes that the user's role allows: each scope
     * all of whose AaaRoles (ScopeRoleRel) the role's modules give.
     */
    public void addOrUpdateAPIKeyForLoginId(final Long loginId) {
        final Long userId = Users.userId(loginId);
        final List<Long> scopes = scopesOfRoles(getRoleList(String.valueOf(Users.umRoleId(userId))));
        for (final Long keyId : Rows.longs("SELECT API_KEY_ID FROM APIKeyInfo WHERE USER_ID = ?", userId)) {
            Sql.update("DELETE FROM APIKeyToScope WHERE API_KEY_ID = ?", keyId);
            for (final Long scopeId : scopes) {
                Sql.update("INSERT INTO APIKeyToScope (API_KEY_ID, SCOPE_ID) VALUES (?, ?)", keyId, scopeId);
            }
        }
    }

    /** The product's part of adding a user; the host's own part is done when this is called. */
    protected void addUserInTables(Long arg0, JSONObject arg1) throws Exception {
    }

    /**
     * Gives the login the user-management role: its UsersRoleMapping, and to its account the
     * AaaRoles of the role's modules in place of the module roles it had (other roles, such as
     * the edition's, stay).
     */
    public void setRoleForUser(final Long loginId, final long umRoleId) {
        Sql.update("DELETE FROM UsersRoleMapping WHERE LOGIN_ID = ?", loginId);
        Sql.update("INSERT INTO UsersRoleMapping (LOGIN_ID, UM_ROLE_ID) VALUES (?, ?)", loginId, umRoleId);
        final Long accountId = Rows.firstLong("SELECT ACCOUNT_ID FROM AaaAccount WHERE LOGIN_ID = ?", loginId);
        Sql.update("DELETE FROM AaaAuthorizedRole WHERE ACCOUNT_ID = ? AND ROLE_ID IN (SELECT ROLE_ID FROM UMModule)", accountId);
        for (final Long roleId : Users.aaaRoleIds(umRoleId)) {
            Sql.update("INSERT INTO AaaAuthorizedRole (ACCOUNT_ID, ROLE_ID) VALUES (?, ?)", accountId, roleId);
        }
    }

    /** The product's part of changing a user; the host's own part is done when this is called. */
    protected void updateUserInTables(JSONObject arg0) throws Exception {
    }

    /** The API scopes of which the AaaRoles hold every role the scope needs. */
    private static List<Long> scopesOfRoles(final List roleIds) {
        final List<Long> scopes = new ArrayList<>();
        for (final Long scopeId : Rows.longs("SELECT SCOPE_ID FROM APIKeyScope ORDER BY SCOPE_ID")) {
            final List<Long> needed = Rows.longs("SELECT AAA_ROLE_ID FROM ScopeRoleRel WHERE SCOPE_ID = ?", scopeId);
            if (!needed.isEmpty() && roleIds.containsAll(needed)) {
                scopes.add(scopeId);
            }
        }
        return scopes;
    }

    /** Runs the work in a transaction of its own: committed when it ends, rolled back when it throws. */
    private static <T> T inTransaction(final Callable<T> work) throws Exception {
        Database.getTransactions().begin();
        try {
            final T result = work.call();
            Database.getTransactions().commit();
            return result;
        } catch (Exception | Error ex) {
            Database.getTransactions().rollback();
            throw ex;
        }
    }
}
