/*
 * Serves the role API. The add, modify and delete calls unwrap the request JSON and hand the role
 * data and requesting user name to UserRoleHandlingUtil. The read calls query the role tables
 * directly and flatten the rows into JSON. getRoles and getUMRoles build each role object with the
 * same field mapping, and the methods share only the static logger.
 */
package com.me.bmp.server.rolehandling;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.i18n.I18N;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.bmp.server.util.BSPUtil;
import com.me.devicemanagement.framework.server.authentication.DCUserConstants;
import com.me.mdm.api.APIUtil;
import com.me.mdm.api.error.APIHTTPException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserRoleHandlerFacade
{
    public static Logger logger = Logger.getLogger("BMPConfigurationLogger");

    public JSONObject addUMRole(JSONObject apiRequestJSON) throws Exception
    {
        JSONObject roleJSON = apiRequestJSON.getJSONObject("msg_body");
        // Passes the string "-1" in the role-ID slot that modifyUMRole fills with the caller's ID;
        // the returned message is wrapped under "message".
        String message = new UserRoleHandlingUtil().addOrUpdateUMRole(roleJSON, Long.toString(-1L), APIUtil.getUserName(apiRequestJSON));
        JSONObject returnJSON = new JSONObject();
        returnJSON.put("message", message);
        return returnJSON;
    }

    public JSONObject modifyUMRole(JSONObject apiRequestJSON, String roleID) throws Exception
    {
        JSONObject roleJSON = apiRequestJSON.getJSONObject("msg_body");
        String message = new UserRoleHandlingUtil().addOrUpdateUMRole(roleJSON, roleID, APIUtil.getUserName(apiRequestJSON));
        JSONObject returnJSON = new JSONObject();
        returnJSON.put("message", message);
        return returnJSON;
    }

    public String deleteUMRole(JSONObject apiRequestJSON) throws Exception
    {
        // The role ID comes from msg_header.resource_identifier.role_id rather than from the body.
        // getLong throws JSONException on a missing or non-numeric value before the util is
        // called.
        String roleID = apiRequestJSON.getJSONObject("msg_header").getJSONObject("resource_identifier").getLong("role_id") + "";
        String userName = APIUtil.getUserName(apiRequestJSON);
        return new UserRoleHandlingUtil().deleteUMRole(roleID, userName);
    }

    /**
     * Each element has um_role_name, um_role_id, um_role_description, user_module and
     * user_module_id, with both IDs as strings.
     */
    public JSONArray getModuleRoles() throws DataAccessException, JSONException
    {
        try
        {
            JSONArray jsonArray = new JSONArray();
            SelectQuery sq = new SelectQueryImpl(new Table("AaaRole"));
            sq.addSelectColumns(UserRoleHandlingUtil.getModuleSelectColumnArray());
            // Joins AaaRole to UMModule on ROLE_ID, then UMModule.DC_MODULE_ID to
            // DCUserModule.MODULE_ID, so each role row can reach its module name.
            sq.addJoin(new Join("AaaRole", "UMModule", new String[]{"ROLE_ID"}, new String[]{"ROLE_ID"}, 2));
            sq.addJoin(new Join("UMModule", "DCUserModule", new String[]{"DC_MODULE_ID"}, new String[]{"MODULE_ID"}, 2));

            DataObject dataObj = DataAccess.get(sq);
            // A null DataObject gives an empty array.
            if (dataObj != null)
            {

                Iterator ite = dataObj.getRows("AaaRole");
                while (ite.hasNext())
                {
                    Row row = (Row) ite.next();

                    // Only the first UMModule row of each role is read, and only the first
                    // DCUserModule row of that. A role with none makes next() throw
                    // NoSuchElementException, which the catch below does not handle.
                    Iterator umModuleit = dataObj.getRows("UMModule", row);
                    JSONObject roleJSON = new JSONObject();
                    Long aaaRoleID = (Long) row.get("ROLE_ID");                       
                    roleJSON.put("um_role_name", (String) row.get("NAME"));
                    roleJSON.put("um_role_id", Long.toString(aaaRoleID));
                    roleJSON.put("um_role_description", (String) row.get("DESCRIPTION"));
                    Row r = (Row) umModuleit.next();
                    Iterator dcUserModuleit = dataObj.getRows("DCUserModule", r);
                    Row dcuserModRow = (Row) dcUserModuleit.next();
                    roleJSON.put("user_module", (String) dcuserModRow.get("MODULE_NAME"));
                    roleJSON.put("user_module_id", Long.toString((Long) dcuserModRow.get("MODULE_ID")));
                    jsonArray.put(roleJSON);
                }
            }
            return jsonArray;
        }
        catch (DataAccessException | JSONException ex)
        {
            logger.log(Level.SEVERE, " ****** Error occurred in  getModuleRoles  method ****** ", ex);
            // Rethrows the same exception after logging, so callers still see the original type.
            throw ex;
        }

    }

    public JSONObject getRoles(Long roleID) throws Exception
    {
        // An unknown ID fails at once with APIHTTPException code BSP_COM0010 carrying the ID,
        // before any query runs.
        if (!new UserRoleHandlingUtil().isRoleExists("" + roleID))
        {
            throw new APIHTTPException("BSP_COM0010", new Object[]{roleID});
        }
        JSONObject roleJSON = new JSONObject();
        SelectQuery sq = new SelectQueryImpl(new Table("UMRole"));

        // Filters UMRole on UM_ROLE_ID against roleID. The joins then bring its module relations,
        // UMModule rows, and their AaaRole and DCUserModule rows into the same DataObject.
        sq.setCriteria(new Criteria(Column.getColumn("UMRole", "UM_ROLE_ID"), roleID, 0));

        sq.addJoin(new Join("UMRole", "UMRoleModuleRelation", new String[]{"UM_ROLE_ID"}, new String[]{"UM_ROLE_ID"}, 2));

        sq.addJoin(new Join("UMRoleModuleRelation", "UMModule", new String[]{"UM_MODULE_ID"}, new String[]{"UM_MODULE_ID"}, 1));

        sq.addJoin(new Join("UMModule", "AaaRole", new String[]{"ROLE_ID"}, new String[]{"ROLE_ID"}, 1));

        sq.addJoin(new Join("UMModule", "DCUserModule", new String[]{"DC_MODULE_ID"}, new String[]{"MODULE_ID"}, 1));

        sq.addSelectColumns(UserRoleHandlingUtil.getUMRoleSelectColumnArray());

        // Uses BSPUtil.getPersistence() here, where getModuleRoles calls DataAccess.get directly.
        DataObject dataObj = BSPUtil.getPersistence().get(sq);
        if (dataObj != null && !dataObj.isEmpty())
        {
            Iterator umRoleIterator = dataObj.getRows("UMRole");
            if (umRoleIterator.hasNext())
            {
                Row umRoleRow = (Row) umRoleIterator.next();

                // Values are stringified by concatenation, so a null column yields "null" and, for
                // example, a Boolean true in IS_EDITABLE yields "true".
                roleJSON.put("role_id", "" + umRoleRow.get("UM_ROLE_ID"));
                roleJSON.put("role_name", "" + umRoleRow.get("UM_ROLE_NAME"));
                // The stored description is treated as an I18N key and resolved to the localized
                // text.
                roleJSON.put("role_description", I18N.getMsg("" + umRoleRow.get("UM_ROLE_DESCRIPTION"), new Object[0]));
                roleJSON.put("is_editable", "" + umRoleRow.get("IS_EDITABLE"));
                roleJSON.put("creation_time", "" + umRoleRow.get("CREATION_TIME"));
                roleJSON.put("modified_time", "" + umRoleRow.get("MODIFIED_TIME"));
                roleJSON.put("created_by", "" + umRoleRow.get("ADMIN_NAME"));
                // Unboxing STATUS for the comparison throws NullPointerException if the column is
                // null; any value other than HIDDEN_ROLE reads as "visible".
                String status = (Integer) umRoleRow.get("STATUS") == DCUserConstants.HIDDEN_ROLE? "hidden" : "visible";
                roleJSON.put("status", status);
                Iterator dcUserModuleRow = dataObj.getRows("DCUserModule");
                JSONArray jsonArray = new JSONArray();
                while (dcUserModuleRow.hasNext())
                {
                    Row dcUserRow = (Row) dcUserModuleRow.next();
                    Long dcUserModuleID = (Long) dcUserRow.get("MODULE_ID");
                    String dcUserModuleName = (String) dcUserRow.get("MODULE_NAME");
                    // For each DCUserModule, every UMModule row matched on DC_MODULE_ID adds one
                    // entry, with the AaaRole name and ID looked up in the same DataObject by that
                    // row's ROLE_ID. A module tied to two AaaRoles therefore appears twice.
                    Iterator umModuleIt = dataObj.getRows("UMModule", new Criteria(Column.getColumn("UMModule", "DC_MODULE_ID"), dcUserModuleID, 0));
                    while (umModuleIt.hasNext())
                    {
                        Row umModuleRow = (Row) umModuleIt.next();
                        String aaaRoleName = (String) dataObj.getValue("AaaRole", "NAME", new Criteria(Column.getColumn("AaaRole", "ROLE_ID"), umModuleRow.get("ROLE_ID"), 0));
                        Long aaaRoleID = (Long) dataObj.getValue("AaaRole", "ROLE_ID", new Criteria(Column.getColumn("AaaRole", "ROLE_ID"), umModuleRow.get("ROLE_ID"), 0));
                        JSONObject aaaRoleJSON = new JSONObject();
                        aaaRoleJSON.put("module_name", dcUserModuleName);
                        aaaRoleJSON.put("module_id", dcUserModuleID.toString());
                        aaaRoleJSON.put("um_role_id", aaaRoleID.toString());
                        aaaRoleJSON.put("um_role_name", aaaRoleName);
                        jsonArray.put(aaaRoleJSON);
                    }
                }
                roleJSON.put("modules", jsonArray);
            }
        }
        // An empty DataObject leaves roleJSON with no fields.
        return roleJSON;
    }

    public JSONObject getUMRoles() throws Exception
    {
        JSONArray jsonArray = new JSONArray();
        // Reads every UMRole row with no criteria or joins. The field mapping below matches
        // getRoles, so a change to one shape needs the same change in the other to keep the API
        // consistent.
        SelectQuery sq = new SelectQueryImpl(new Table("UMRole"));
        ArrayList columnArray = new ArrayList();

        columnArray.add(Column.getColumn("UMRole", "UM_ROLE_ID"));
        columnArray.add(Column.getColumn("UMRole", "UM_ROLE_NAME"));
        columnArray.add(Column.getColumn("UMRole", "UM_ROLE_DESCRIPTION"));
        columnArray.add(Column.getColumn("UMRole", "STATUS"));
        columnArray.add(Column.getColumn("UMRole", "IS_EDITABLE"));
        columnArray.add(Column.getColumn("UMRole", "MODIFIED_TIME"));
        columnArray.add(Column.getColumn("UMRole", "CREATION_TIME"));
        columnArray.add(Column.getColumn("UMRole", "ADMIN_NAME"));
        sq.addSelectColumns(columnArray);

        DataObject dataObj = BSPUtil.getPersistence().get(sq);
        if (dataObj != null && !dataObj.isEmpty())
        {
            Iterator umRoleIterator = dataObj.getRows("UMRole");
            while (umRoleIterator.hasNext())
            {
                JSONObject roleJSON = new JSONObject();
                Row umRoleRow = (Row) umRoleIterator.next();

                roleJSON.put("role_id", "" + umRoleRow.get("UM_ROLE_ID"));
                roleJSON.put("role_name", "" + umRoleRow.get("UM_ROLE_NAME"));
                roleJSON.put("role_description", I18N.getMsg("" + umRoleRow.get("UM_ROLE_DESCRIPTION"), new Object[0]));
                roleJSON.put("is_editable", "" + umRoleRow.get("IS_EDITABLE"));
                roleJSON.put("creation_time", "" + umRoleRow.get("CREATION_TIME"));
                roleJSON.put("modified_time", "" + umRoleRow.get("MODIFIED_TIME"));
                roleJSON.put("created_by", "" + umRoleRow.get("ADMIN_NAME"));
                String status = (Integer) umRoleRow.get("STATUS") == DCUserConstants.HIDDEN_ROLE ? "hidden" : "visible";
                roleJSON.put("status", status);
                jsonArray.put(roleJSON);
            }
        }
        // Wraps the list under "roles"; with no rows the result is {"roles": []}.
        return new JSONObject().put("roles", jsonArray);
    }
}
