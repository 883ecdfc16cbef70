/*
 * Reports which permissions from a chosen set (by default the ones stored as webRequest,
 * nativeMessaging and proxy) are held by extensions installed on managed computers, and lists
 * localized names and descriptions for extension permissions. getDangerousPermissions joins each
 * permission through the installed-extension tables to managed computers, keeps only groups with
 * at least one install whose type is neither admin nor Whitelist, and folds the rows into one JSON
 * entry per permission with its extension IDs, plus a count of all extensions.
 * getExtensionPermissions reads permission rows joined to their name and description keys and
 * resolves those keys through I18N.
 */
package com.me.bmp.server.permissions;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.CaseExpression;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.GroupByClause;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.Range;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.i18n.I18N;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.bmp.util.BMPCriteria;
import com.me.bmp.util.JSONUtil;
import com.me.devicemanagement.onpremise.server.util.DBUtil;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PermissionFacade {

	Logger logger = Logger.getLogger("BMPProfileConfigLogger");

	/**
	 * Missing permission_ids or range fall back to the defaults: optInt gives 0 for an absent
	 * range, which leaves the query unlimited.
	 */
	public JSONObject getDangerousPermissions(JSONObject json) throws JSONException {
		JSONArray permissionIds = json.optJSONArray("permission_ids");
		int range = json.optInt("range");

		// If one of the lookups throws, the exception is logged and the query runs with whatever
		// IDs were added before it.
		try {
			if (permissionIds == null || permissionIds.length() <= 0) {
				permissionIds = new JSONArray();
				permissionIds.put((Long) DBUtil.getValueFromDB("ExtensionPermissions", "PERMISSIONS", "webRequest", "PERMISSIONS_ID"));
				permissionIds.put((Long) DBUtil.getValueFromDB("ExtensionPermissions", "PERMISSIONS", "nativeMessaging", "PERMISSIONS_ID"));
				permissionIds.put((Long) DBUtil.getValueFromDB("ExtensionPermissions", "PERMISSIONS", "proxy", "PERMISSIONS_ID"));
			}
		} catch (Exception ex) {
			logger.log(Level.SEVERE, "Exception Occurs ... ----  \n", ex);
		}

		SelectQuery permissionQuery = new SelectQueryImpl(Table.getTable("ExtensionPermissions"));
		permissionQuery.addJoin(new Join("ExtensionPermissions", "InstalledExtensionPermissionsInResource", new String[]{"PERMISSIONS_ID"}, new String[]{"EXTN_PERMISSIONS"}, Join.INNER_JOIN));
		permissionQuery.addJoin(new Join("InstalledExtensionPermissionsInResource", "ResourceToExtensions", new String[]{"RES_TO_EXTN_ID"}, new String[]{"RES_TO_EXTN_ID"}, Join.INNER_JOIN));
		permissionQuery.addJoin(new Join("ResourceToExtensions", "Resource", new String[]{"MANAGED_RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
		permissionQuery.addJoin(new Join("Resource", "ManagedComputer", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
		permissionQuery.addJoin(new Join("ManagedComputer", "ManagedResourceBsp", new String[]{"RESOURCE_ID"}, new String[]{"MANAGED_RESOURCE_ID"}, Join.INNER_JOIN));
		permissionQuery.addJoin(new Join("ResourceToExtensions", "InstalledExtensionDetailsInResource", new String[]{"RES_TO_EXTN_ID"}, new String[]{"RES_TO_EXTN_ID"}, Join.INNER_JOIN));

		// The CASE yields 1 only for install types other than admin and Whitelist, so its count is
		// the number of such installs in a group; the HAVING test below drops groups where that
		// count is 0.
		CaseExpression ce = new CaseExpression("not_admin");
		ce.addWhen(new Criteria(new Column("InstalledExtensionDetailsInResource", "EXTN_INSTALL_TYPE"), "admin", Criteria.NOT_EQUAL).and(new Criteria(new Column("InstalledExtensionDetailsInResource", "EXTN_INSTALL_TYPE"), "Whitelist", Criteria.NOT_EQUAL)), 1);
		Column notAdminCount = ce.count();
		Criteria notAdminCrit = new Criteria(notAdminCount, Integer.valueOf(0), Criteria.GREATER_THAN);

		// Although aliased COUNT, this column holds the raw extension ID, which is why it is also
		// a grouping key and why each result row names one extension.
		Column permissionCount = new Column("ResourceToExtensions", "EXTENSION_ID");
		permissionCount.setColumnAlias("COUNT");

		Column permissionName = new Column("ExtensionPermissions", "PERMISSIONS");
		Column permissionId = new Column("ExtensionPermissions", "PERMISSIONS_ID");

		permissionQuery.addSelectColumn(permissionCount);
		permissionQuery.addSelectColumn(permissionName);
		permissionQuery.addSelectColumn(permissionId);

		// Besides the permission ID filter, the managed-resource criteria from BMPCriteria are
		// ANDed in.
		permissionQuery.setCriteria(new Criteria(new Column("ExtensionPermissions", "PERMISSIONS_ID"), JSONUtil.getInstance().convertJSONArrayTOList(permissionIds).toArray(), Criteria.IN).and(BMPCriteria.getManagedCriteria()));
		List groupByList = new ArrayList();
		groupByList.add(permissionName);
		groupByList.add(permissionId);
		groupByList.add(permissionCount);

		// The range caps grouped rows, that is permission and extension pairs, not distinct
		// permissions, so a permission's extension list can be cut short.
		if (range > 0) {
			permissionQuery.setRange(new Range(0, range));
		}
		GroupByClause gpc = new GroupByClause(groupByList, notAdminCrit);
		permissionQuery.setGroupByClause(gpc);
		RelationalAPI rapi = RelationalAPI.getInstance();
		Connection conn = null;
		DataSet ds = null;
		JSONObject dangerousPerJSON = new JSONObject();
		try {
			conn = rapi.getConnection();
			ds = rapi.executeQuery(permissionQuery, conn);
			JSONArray dangerousPermisssion = new JSONArray();
			// Rows for the same permission are merged by looking up an existing entry by id: rows
			// (webRequest, id 5, extension A) and (webRequest, id 5, extension B) give one object
			// {name: webRequest, id: 5, extension_ids: [A, B]}.
			while (ds.next()) {
				JSONObject permissionJSON = JSONUtil.getJSONForTheKeyAndValueInJSONArray(dangerousPermisssion, "id", (Long) ds.getValue("PERMISSIONS_ID"));

				JSONArray extensionIds = null;
				boolean update = false;

				if (permissionJSON == null) {
					permissionJSON = new JSONObject();
					permissionJSON.put("name", (String) ds.getValue("PERMISSIONS"));
					permissionJSON.put("id", (Long) ds.getValue("PERMISSIONS_ID"));
					extensionIds = new JSONArray();
					// Only a newly built entry is appended to the array; an existing one is
					// updated in place because it was fetched from that array.
					update = true;
				} else {
					extensionIds = permissionJSON.getJSONArray("extension_ids");
				}
				extensionIds.put((Long) ds.getValue("COUNT"));

				permissionJSON.put("extension_ids", extensionIds);
				if (update) {
					dangerousPermisssion.put(permissionJSON);
				}
			}

			dangerousPerJSON.put("dangerous_permission", dangerousPermisssion);
			// total_extensions counts every ExtensionDetails row, with no managed-resource or
			// permission filter, so it can exceed the extensions listed above.
			SelectQuery extensionCount = new SelectQueryImpl(Table.getTable("ExtensionDetails"));
			Column extensionDetails = new Column("ExtensionDetails", "EXTENSION_ID").count();
			extensionCount.addSelectColumn(extensionDetails);
			dangerousPerJSON.put("total_extensions", DBUtil.getRecordCount(extensionCount));
		} catch (Exception ex) {
			// failures are logged; whatever was collected so far is returned
			logger.log(Level.SEVERE, "Exception Occurs ... ----  \n", ex);
		} finally {
			// The data set is closed before the connection it was read from; each close failure is
			// logged at INFO and does not stop the other close.
			if (ds != null) {
				try {
					ds.close();
				} catch (SQLException e) {
					logger.log(Level.INFO, null, e);
				}
			}
			if (conn != null) {
				try {
					conn.close();
				} catch (SQLException e) {
					logger.log(Level.INFO, null, e);
				}
			}
		}
		return dangerousPerJSON;
	}

	/**
	 * The ids entry of properties must be a JSONArray of longs; an empty array leaves the query
	 * without criteria, so every permission that has a name and description row is returned.
	 */
	public JSONArray getExtensionPermissions(HashMap properties) throws Exception {
		SelectQuery sq = new SelectQueryImpl(Table.getTable("ExtensionPermissions"));
		sq.addJoin(new Join("ExtensionPermissions", "ExtensionPermissionsExtn", new String[]{"PERMISSIONS_ID"}, new String[]{"PERMISSIONS_ID"}, Join.INNER_JOIN));
		sq.addSelectColumn(new Column("ExtensionPermissionsExtn", "PERMISSIONS_ID"));
		sq.addSelectColumn(new Column("ExtensionPermissionsExtn", "PERMISSIONS_NAME"));
		sq.addSelectColumn(new Column("ExtensionPermissionsExtn", "PERMISSIONS_DESCRIPTION"));
		JSONArray ids = (JSONArray) properties.get("ids");
		List idList = JSONUtil.getInstance().convertLongJSONArrayTOList(ids);
		if (idList.size() > 0) {
			sq.setCriteria(new Criteria(new Column("ExtensionPermissions", "PERMISSIONS_ID"), idList.toArray(), Criteria.IN));
		}
		DataObject dataObject = DataAccess.get(sq);
		JSONArray permissions = new JSONArray();
		if (dataObject != null && !dataObject.isEmpty()) {
			// Rows are read from the joined ExtensionPermissionsExtn table, since that is where
			// all three selected columns live.
			Iterator itr = dataObject.getRows("ExtensionPermissionsExtn");
			while (itr.hasNext()) {
				Row perRow = (Row) itr.next();
				JSONObject json = new JSONObject();
				json.put("permission_id", perRow.get("PERMISSIONS_ID"));
				// PERMISSIONS_NAME and PERMISSIONS_DESCRIPTION are treated as I18N keys and
				// translated with no arguments.
				json.put("permission_name", I18N.getMsg((String) perRow.get("PERMISSIONS_NAME"), new Object[0]));
				json.put("permission_description", I18N.getMsg((String) perRow.get("PERMISSIONS_DESCRIPTION"), new Object[0]));
				permissions.put(json);
			}
		}
		return permissions;
	}

}
