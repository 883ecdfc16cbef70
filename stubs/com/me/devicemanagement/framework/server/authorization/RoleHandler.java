package com.me.devicemanagement.framework.server.authorization;

import com.me.devicemanagement.framework.server.authentication.DCUserConstants;
import com.me.devicemanagement.framework.server.authentication.DMUserHandler;

import host.Database;
import host.Rows;
import host.Sql;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Stand-in for RoleHandler of the host's device-management framework: adds and modifies the
 * user-management roles (UMRole) and the modules they give (UMRoleModuleRelation). A role is given
 * as the AaaRoles of its modules (the ids of the module-role catalogue, UMModule.ROLE_ID). After a
 * change the role listeners are told, and the users of a modified role get its new AaaRoles and
 * API scopes. Failures are answered as a status that starts with "Error:".
 */
public class RoleHandler {

    private static final Logger LOGGER = Logger.getLogger("HostLogger");

    public RoleHandler() {
    }

    /**
     * Adds a visible, editable role made by userName with the modules of the AaaRoles; returns the
     * new role's id as text, or "Error: ..." (nothing added).
     */
    public String addRole(final String roleName, final String description, final String userName, final String[] moduleRoleIds) {
        try {
            final List<Long> modules = modules(moduleRoleIds);
            final long now = System.currentTimeMillis();
            Database.getTransactions().begin();
            final Long roleId;
            try {
                roleId = Rows.insert("INSERT INTO UMRole (UM_ROLE_NAME, UM_ROLE_DESCRIPTION, ADMIN_NAME, IS_EDITABLE, STATUS, CREATION_TIME, MODIFIED_TIME)"
                        + " VALUES (?, ?, ?, ?, ?, ?, ?)", roleName.trim(), description, userName, true, DCUserConstants.VISIBLE_ROLE, now, now);
                for (final Long moduleId : modules) {
                    Sql.update("INSERT INTO UMRoleModuleRelation (UM_ROLE_ID, UM_MODULE_ID) VALUES (?, ?)", roleId, moduleId);
                }
                Database.getTransactions().commit();
            } catch (Exception ex) {
                Database.getTransactions().rollback();
                throw ex;
            }
            LOGGER.log(Level.INFO, "Role {0} added by {1}", new Object[]{roleName, userName});
            RoleListenerHandler.getInstance().invokeRoleListeners(RoleListener::roleAdded, new RoleEvent());
            return String.valueOf(roleId);
        } catch (Exception ex) {
            LOGGER.log(Level.WARNING, "Role " + roleName + " not added", ex);
            return "Error: " + ex.getMessage();
        }
    }

    /**
     * Renames the role, sets its description and modules, and gives its users the role's new
     * AaaRoles and API scopes; returns the role id, or "Error: ..." (nothing changed).
     */
    public String modifyRole(final String roleId, final String roleName, final String description, final String userName, final String[] moduleRoleIds) {
        try {
            final Long id = Long.valueOf(roleId);
            final List<Long> modules = modules(moduleRoleIds);
            Database.getTransactions().begin();
            try {
                if (Sql.update("UPDATE UMRole SET UM_ROLE_NAME = ?, UM_ROLE_DESCRIPTION = ?, MODIFIED_TIME = ? WHERE UM_ROLE_ID = ?",
                        roleName.trim(), description, System.currentTimeMillis(), id) == 0) {
                    throw new IllegalArgumentException("No role " + roleId);
                }
                Sql.update("DELETE FROM UMRoleModuleRelation WHERE UM_ROLE_ID = ?", id);
                for (final Long moduleId : modules) {
                    Sql.update("INSERT INTO UMRoleModuleRelation (UM_ROLE_ID, UM_MODULE_ID) VALUES (?, ?)", id, moduleId);
                }
                final DMUserHandler userHandler = new DMUserHandler();
                for (final Long loginId : Rows.longs("SELECT LOGIN_ID FROM UsersRoleMapping WHERE UM_ROLE_ID = ?", id)) {
                    userHandler.setRoleForUser(loginId, id);
                    userHandler.addOrUpdateAPIKeyForLoginId(loginId);
                }
                Database.getTransactions().commit();
            } catch (Exception ex) {
                Database.getTransactions().rollback();
                throw ex;
            }
            LOGGER.log(Level.INFO, "Role {0} modified by {1}", new Object[]{roleId, userName});
            RoleListenerHandler.getInstance().invokeRoleListeners(RoleListener::roleUpdated, new RoleEvent());
            return roleId;
        } catch (Exception ex) {
            LOGGER.log(Level.WARNING, "Role " + roleId + " not modified", ex);
            return "Error: " + ex.getMessage();
        }
    }

    /** The UMModules that give the AaaRoles; an AaaRole no module gives is an IllegalArgumentException. */
    private static List<Long> modules(final String[] moduleRoleIds) {
        final List<Long> modules = new ArrayList<>();
        for (final String roleId : moduleRoleIds) {
            final List<Long> ids = Rows.longs("SELECT UM_MODULE_ID FROM UMModule WHERE ROLE_ID = ?", Long.valueOf(roleId.trim()));
            if (ids.isEmpty()) {
                throw new IllegalArgumentException("No module gives the role " + roleId);
            }
            for (final Long id : ids) {
                if (!modules.contains(id)) {
                    modules.add(id);
                }
            }
        }
        return modules;
    }
}
