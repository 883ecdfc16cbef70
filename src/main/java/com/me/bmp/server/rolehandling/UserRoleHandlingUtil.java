/*
 * Validates and saves user roles, and deletes a role only when it exists, is editable and has no
 * users mapped to it. addOrUpdateUMRole checks the name and description first, then either
 * modifies an existing role or adds a new one through RoleHandler. Every rejection is raised as an
 * APIHTTPException whose code carries the role name or id. deleteUMRole hides roles created by
 * DC-SYSTEM-USER by setting their STATUS to HIDDEN_ROLE instead of removing them; other roles lose
 * their UMRole row, module relations and home-page summary data. Both delete outcomes write an
 * audit event through BMPEventLogHandler.
 */
package com.me.bmp.server.rolehandling;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.i18n.I18N;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.bmp.server.util.BSPUtil;
import com.me.bmp.util.BMPEventLogHandler;
import com.me.bmp.util.JSONUtil;
import com.me.devicemanagement.framework.server.authentication.DCUserConstants;
import com.me.devicemanagement.framework.server.authorization.RoleHandler;
import com.me.devicemanagement.onpremise.server.util.DBUtil;
import com.me.mdm.api.error.APIHTTPException;

import java.util.ArrayList;
import java.util.logging.Level;

import org.json.JSONException;
import org.json.JSONObject;

public class UserRoleHandlingUtil {

    public UserRoleHandlingUtil() {
    }

    /* To addOrUpdate Role configuration */
    public String addOrUpdateUMRole(JSONObject roleJSON, String roleID, String userName) throws Exception {
        // ROLE_NAME and MODULE_ROLE_LIST are read with get and getJSONArray, so either one missing
        // throws a JSONException, while a missing ROLE_DESCRIPTION becomes an empty string through
        // optString.
        String roleName = String.valueOf(roleJSON.get("ROLE_NAME"));
        String roleDescription = "" + String.valueOf(roleJSON.optString("ROLE_DESCRIPTION"));
        JSONUtil jsonUtil = new JSONUtil();
        String[] moduleArray = jsonUtil.convertJSONArrayToStringArray(roleJSON.getJSONArray("MODULE_ROLE_LIST"));
        // Validation runs before the empty-module check, so a duplicate name or an over-long
        // description is reported ahead of an empty module list.
        this.preCheckRoleModification(roleID, roleName, roleDescription);
        if (moduleArray.length < 1) {
            throw new APIHTTPException("BSP_COM0012", new Object[]{roleName});
        }
        // A null or "-1" id means create. An id that is not found in UMRole also falls through to
        // addRole, so roleID "57" with no matching row creates a new role instead of failing.
        if (roleID != null && !(roleID.equalsIgnoreCase("-1")) && this.isRoleExists(roleID)) {
            if (this.isRoleEditable(roleID)) {
                String status = new RoleHandler().modifyRole(roleID, roleName, roleDescription, userName, moduleArray);
                // RoleHandler reports failure through a status string starting with "Error:"
                // rather than an exception, and that status is mapped to BSP_COM0009 here.
                if (status.startsWith("Error:")) {
                    throw new APIHTTPException("BSP_COM0009", new Object[]{roleName});
                }
                return I18N.getMsg("dc.admin.uac.ROLE_MOD_SUCCESS", new Object[]{roleName});
            } else {
                throw new APIHTTPException("BSP_COM0006", new Object[]{roleName});
            }
        } else {
            String status = new RoleHandler().addRole(roleName, roleDescription, userName, moduleArray);
            if (status.startsWith("Error:")) {
                throw new APIHTTPException("BSP_COM0008", new Object[]{roleName});
            }
            return I18N.getMsg("dc.admin.uac.ROLE_ADD_SUCCESS", new Object[]{roleName});
        }
    }

    /* To remove the Role Configuration */
    public String deleteUMRole(String roleID, String userName) throws Exception {
        // The name is looked up before the existence check so later errors can quote it.
        // Concatenating with "" turns a null lookup into the text "null".
        String roleName = "" + DBUtil.getValueFromDB("UMRole", "UM_ROLE_ID", roleID, "UM_ROLE_NAME");
        if (!this.isRoleExists(roleID)) {
            throw new APIHTTPException("BSP_COM0010", new Object[]{roleID});
        }
        if (!this.isRoleEditable(roleID)) {
            throw new APIHTTPException("BSP_COM0007", new Object[]{roleName});
        }
        // Fetches every login bound to this role in UsersRoleMapping, so that deletion can be
        // refused while the role is still assigned.
        Criteria roleCriteria = new Criteria(new Column("UsersRoleMapping", "UM_ROLE_ID"), roleID, QueryConstants.EQUAL);
        SelectQuery selectQuery = new SelectQueryImpl(new Table("UsersRoleMapping"));
        selectQuery.addSelectColumn(new Column("UsersRoleMapping", "LOGIN_ID"));
        selectQuery.setCriteria(roleCriteria);
        DataObject dataObject = BSPUtil.getPersistence().get(selectQuery);
        // Deletion goes ahead only if the query returned a result that has no mapping rows. A null
        // DataObject takes the else branch and is treated like a mapped role.
        if (dataObject != null && dataObject.getRow("UsersRoleMapping") == null) {
            roleCriteria = new Criteria(new Column("UMRole", "UM_ROLE_ID"), roleID, QueryConstants.EQUAL);
            DataObject dObj = BSPUtil.getPersistence().get("UMRole", roleCriteria);
            if (!dObj.isEmpty()) {
                String creatorName = (String) dObj.getFirstRow("UMRole").get("ADMIN_NAME");
                roleName = (String) dObj.getFirstRow("UMRole").get("UM_ROLE_NAME");
                // System-created roles are hidden, not removed, and their module relations and
                // home-page data stay in place. A later role with the same name is rejected with
                // BSP_COM0004 by isRoleNameAlreadyExists.
                if (creatorName.equalsIgnoreCase("DC-SYSTEM-USER")) {
                    UpdateQuery updateQuery = new UpdateQueryImpl("UMRole");
                    updateQuery.setUpdateColumn("STATUS", DCUserConstants.HIDDEN_ROLE);
                    updateQuery.setCriteria(roleCriteria);
                    BSPUtil.getPersistence().update(updateQuery);
                    this.updateDeleteAuditLog(711, userName, "dc.admin.uac.DELETE_SUCCESS", roleName, true);
                    return I18N.getMsg("dc.admin.uac.DELETE_SUCCESS", new Object[]{roleName});
                }
            }
            // At this point roleCriteria still targets UMRole, so this removes the role row
            // itself. The criteria is then rebuilt to remove the UMRoleModuleRelation rows.
            BSPUtil.getPersistence().delete(roleCriteria);
            roleCriteria = new Criteria(new Column("UMRoleModuleRelation", "UM_ROLE_ID"), roleID, QueryConstants.EQUAL);
            BSPUtil.getPersistence().delete(roleCriteria);
            // removeHomePageViewDetails swallows its own exceptions, so a failed summary cleanup
            // still ends in a success message.
            this.removeHomePageViewDetails(roleID);
            UserRoleHandlerFacade.logger.log(Level.INFO, roleID + " Successfully deleted ");
            this.updateDeleteAuditLog(711, userName, "dc.admin.uac.DELETE_SUCCESS", roleName, true);
            return I18N.getMsg("dc.admin.uac.DELETE_SUCCESS", new Object[]{roleName});
        } else {
            // Event 712 records the refused attempt, with the freshly read role name, before
            // BSP_COM0005 is thrown.
            roleName = (String) DBUtil.getValueFromDB("UMRole", "UM_ROLE_ID", roleID, "UM_ROLE_NAME");
            this.updateDeleteAuditLog(712, userName, "dc.admin.uac.USERS_MAPPED", roleName, true);
            throw new APIHTTPException("BSP_COM0005", new Object[]{roleName});
        }
    }

    /* Activity log for the deleted Role */
    private void updateDeleteAuditLog(int eventID, String userName, String remarks, Object remarksArgs, boolean updateTime) {
        try {
            JSONObject json = new JSONObject();
            json.put("event_id", eventID);
            json.put("user_name", userName);
            json.put("remarks", remarks);
            json.put("remarks_args", remarksArgs);
            json.put("update_time", updateTime);
            BMPEventLogHandler.getInstance().BMPEventLogEntry(json);
        } catch (JSONException ex) {
            UserRoleHandlerFacade.logger.log(Level.SEVERE, " *** Exception while updating delete User Audit log *** ", ex);
        }
    }

    /* To Check Role is Editable */
    private boolean isRoleEditable(String roleId) throws Exception {
        // The returned flag comes from DBUtil.getValueFromDB, which reads IS_EDITABLE for this id
        // and casts it to Boolean.
        SelectQuery sq = new SelectQueryImpl(new Table("UMRole"));
        ArrayList columnList = new ArrayList();
        columnList.add(Column.getColumn("UMRole", "UM_ROLE_ID"));
        columnList.add(Column.getColumn("UMRole", "IS_EDITABLE"));
        sq.addSelectColumns(columnList);
        Criteria criteria = new Criteria(Column.getColumn("UMRole", "UM_ROLE_ID"), roleId, QueryConstants.EQUAL);
        sq.setCriteria(criteria);
        return (Boolean) DBUtil.getValueFromDB("UMRole", "UM_ROLE_ID", roleId, "IS_EDITABLE");
    }

    /* Rolename Validation */
    private void preCheckRoleModification(String roleId, String roleName, String description) throws DataAccessException {
        // The name check runs before the description check, so a request that breaks both rules
        // reports the name conflict.
        this.isRoleNameAlreadyExists(roleId, roleName);
        this.checkDescriptionLength(description);
    }

    /* Role Name Exists Checker */
    private void isRoleNameAlreadyExists(String roleID, String roleName) throws DataAccessException {
        // The requested name is trimmed before matching, so " Audit " is compared as "Audit".
        Criteria checkCriteria = new Criteria(new Column("UMRole", "UM_ROLE_NAME"), roleName.trim(), QueryConstants.EQUAL, false);
        // When an existing role is edited, its own row is excluded from the check. Role 5 can keep
        // the name "Audit" while any other role holding that name still counts as a conflict.
        if (roleID != null && !"-1".equalsIgnoreCase(roleID)) {
            checkCriteria = checkCriteria.and(new Criteria(new Column("UMRole", "UM_ROLE_ID"), roleID, QueryConstants.NOT_EQUAL, false));
        }
        DataObject checkDobj = BSPUtil.getPersistence().get("UMRole", checkCriteria);
        Row row = checkDobj.getRow("UMRole", checkCriteria);
        if (row != null) {
            String errorCode;
            // A clash with a hidden role gets its own code, BSP_COM0004, so the caller can tell it
            // apart from a visible duplicate, which gets BSP_COM0003.
            if(row.get("STATUS").equals(DCUserConstants.HIDDEN_ROLE)) {
                errorCode="BSP_COM0004";
            }
            else {
                errorCode="BSP_COM0003";
            }
            UserRoleHandlerFacade.logger.log(Level.INFO,"Role name (" + roleName + ")already exists");
            throw new APIHTTPException(errorCode, new Object[]{roleName});
        }
    }

    /* Role exist checker using Role Id */
    public boolean isRoleExists(String roleId) throws DataAccessException {
        // With a null or "-1" id no criteria is set and every role is selected, but the result is
        // forced to false for those ids anyway.
        SelectQuery sq = new SelectQueryImpl(new Table("UMRole"));
        ArrayList columnList = new ArrayList();
        columnList.add(Column.getColumn("UMRole", "UM_ROLE_ID"));
        sq.addSelectColumns(columnList);
        if (roleId != null && !"-1".equalsIgnoreCase(roleId)) {
            Criteria criteria = new Criteria(Column.getColumn("UMRole", "UM_ROLE_ID"), roleId, QueryConstants.EQUAL);
            sq.setCriteria(criteria);
        }
        DataObject dObj = BSPUtil.getPersistence().get(sq);
        return (roleId == null || roleId.equalsIgnoreCase("-1") || dObj == null || dObj.isEmpty()) ? false : true;
    }

    /* Description Validator */
    private void checkDescriptionLength(String description) {
        // The limit is 250 characters inclusive: a 251-character description throws BSP_COM0002
        // with "250" as the message argument.
        if (description.length() > 250) {
            throw new APIHTTPException("BSP_COM0002", new Object[]{"250"});
        }
    }

    /* To Delete Home page ViewsDetails */
    private void removeHomePageViewDetails(String roleID) {
        try {
            // Only the first RoleSummaryGroupMapping row for the role is processed. Its
            // SUMMARYGROUP_ID is then used as the key for SUMMARY_ID in the Summary lookup.
            Criteria roleCriteria = new Criteria(new Column("RoleSummaryGroupMapping", "UM_ROLE_ID"), roleID, QueryConstants.EQUAL);
            SelectQuery selectQuery = new SelectQueryImpl(new Table("RoleSummaryGroupMapping"));
            selectQuery.addSelectColumn(new Column("RoleSummaryGroupMapping", "SUMMARYGROUP_ID"));
            selectQuery.addSelectColumn(new Column("RoleSummaryGroupMapping", "UM_ROLE_ID"));
            selectQuery.setCriteria(roleCriteria);
            DataObject dataObject = BSPUtil.getPersistence().get(selectQuery);
            if (dataObject.getRow("RoleSummaryGroupMapping") != null) {
                Row r = dataObject.getRow("RoleSummaryGroupMapping");
                Long summaryId = (Long) r.get("SUMMARYGROUP_ID");
                Criteria summaryCriteria = new Criteria(new Column("Summary", "SUMMARY_ID"), summaryId, QueryConstants.EQUAL);
                dataObject = BSPUtil.getPersistence().get("Summary", summaryCriteria);
                if (dataObject != null && !dataObject.isEmpty()) {
                    String creatorName = (String) dataObject.getFirstRow("Summary").get("SUMMARY_CREATE_BY");
                    // For a summary created by the system user, the group, role mapping, user
                    // mapping and display-order rows keyed by that id are deleted, the Summary row
                    // is left, and the method returns early.
                    if (creatorName.equalsIgnoreCase("DC-SYSTEM-USER")) {
                        Criteria summaryGroupCriteria = new Criteria(new Column("SummaryGroup", "SUMMARY_ID"), summaryId, QueryConstants.EQUAL);
                        Criteria roleSummaryGroupCriteria = new Criteria(new Column("RoleSummaryGroupMapping", "SUMMARYGROUP_ID"), summaryId, QueryConstants.EQUAL);
                        Criteria userSummaryCriteria = new Criteria(new Column("UserSummaryMapping", "SUMMARYGROUP_ID"), summaryId, QueryConstants.EQUAL);
                        Criteria userSummaryDisplayCriteria = new Criteria(new Column("HomePageSummaryDisplayOrder", "SUMMARY_ID"), summaryId, QueryConstants.EQUAL);
                        BSPUtil.getPersistence().delete(summaryGroupCriteria);
                        BSPUtil.getPersistence().delete(roleSummaryGroupCriteria);
                        BSPUtil.getPersistence().delete(userSummaryCriteria);
                        BSPUtil.getPersistence().delete(userSummaryDisplayCriteria);
                        return;
                    }
                }
                // When the summary was not created by the system user, or no Summary row was
                // found, the Summary row is deleted through its criteria.
                BSPUtil.getPersistence().delete(summaryCriteria);
            }
        } catch (Exception e) {
            // Any failure is logged at WARNING level and not rethrown, which keeps role deletion
            // from failing over home-page data.
            UserRoleHandlerFacade.logger.log(Level.WARNING,"Exception while removeHomePageViewDetails time :", e);
        }
    }

    /* SelectColumn Array for UMRoleConfiguration */
    public static ArrayList getUMRoleSelectColumnArray() {
        // The columns span UMRole, UMRoleModuleRelation, UMModule, DCUserModule and AaaRole, so a
        // query using this list must join all five tables.
        ArrayList columnArray = new ArrayList();
        columnArray.add(Column.getColumn("UMRole", "UM_ROLE_ID"));
        columnArray.add(Column.getColumn("UMRole", "UM_ROLE_NAME"));
        columnArray.add(Column.getColumn("UMRole", "UM_ROLE_DESCRIPTION"));
        columnArray.add(Column.getColumn("UMRole", "STATUS"));        
        columnArray.add(Column.getColumn("UMRole", "IS_EDITABLE"));
        columnArray.add(Column.getColumn("UMRole", "MODIFIED_TIME"));
        columnArray.add(Column.getColumn("UMRole", "CREATION_TIME"));
        columnArray.add(Column.getColumn("UMRole", "ADMIN_NAME"));
        columnArray.add(Column.getColumn("UMRoleModuleRelation", "UM_ROLE_ID"));
        columnArray.add(Column.getColumn("UMRoleModuleRelation", "UM_MODULE_ID"));
        columnArray.add(Column.getColumn("UMModule", "UM_MODULE_ID"));
        columnArray.add(Column.getColumn("UMModule", "DC_MODULE_ID"));
        columnArray.add(Column.getColumn("UMModule", "ROLE_ID"));
        columnArray.add(Column.getColumn("DCUserModule", "MODULE_ID"));
        columnArray.add(Column.getColumn("DCUserModule", "MODULE_NAME"));
        columnArray.add(Column.getColumn("AaaRole", "ROLE_ID"));
        columnArray.add(Column.getColumn("AaaRole", "NAME"));
        return columnArray;
    }

    /* SelectColumn Array for UMModule */
    public static ArrayList getModuleSelectColumnArray() {
        // The columns span AaaRole, UMModule and DCUserModule, so a query using this list needs
        // joins across those three tables.
        ArrayList columnList = new ArrayList();
        columnList.add(Column.getColumn("AaaRole", "ROLE_ID"));
        columnList.add(Column.getColumn("AaaRole", "NAME"));
        columnList.add(Column.getColumn("AaaRole", "DESCRIPTION"));
        columnList.add(Column.getColumn("UMModule", "DC_MODULE_ID"));
        columnList.add(Column.getColumn("UMModule", "UM_MODULE_ID"));
        columnList.add(Column.getColumn("UMModule", "ROLE_ID"));
        columnList.add(Column.getColumn("DCUserModule", "MODULE_NAME"));
        columnList.add(Column.getColumn("DCUserModule", "MODULE_ID"));
        return columnList;
    }                
}
