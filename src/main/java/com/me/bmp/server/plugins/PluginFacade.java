/*
 * Builds plugin reports for the managed network by running grouped queries over the plugin,
 * resource and component-status tables, and turns each result set into JSON. getPlugins reads
 * "msg_header.filters.type" and sends the request to one of four report builders, each of which
 * reads an optional "range" row limit from the same filters object. The other methods are called
 * directly with their own request shapes. Each method opens its own connection and DataSet, logs
 * any query failure, and in a finally block closes the DataSet first and then the connection. No
 * state is shared between calls apart from the logger.
 */
package com.me.bmp.server.plugins;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.CaseExpression;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.GroupByClause;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstructionException;
import com.adventnet.ds.query.Range;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccessException;
import com.me.bmp.util.BMPCriteria;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PluginFacade
{

	/**
	 * Instance logger that every method in this class writes to, including close failures in the
	 * finally blocks.
	 */
	Logger				logger				= Logger.getLogger("BMPInventoryLogger");
	/**
	 * Filter type value that getPlugins compares case-sensitively, unlike the other type values it
	 * checks.
	 */
	private static final String RECENTLYUSEDPLUGINS = "recentlyUsedPlugins";

	/**
	 * Counts plugins by signature and by component status. The query yields one row per (plugin,
	 * status) group, and the loop folds those rows into three plugin-id sets and a row total. On
	 * any exception the error is logged and the response may come back empty or only partly
	 * filled. The json argument is not read.
	 */
	public JSONObject getPluginsSummary(JSONObject json) throws JSONException
	{
		JSONObject response = new JSONObject();
		// ResourceToPluginRel is the base table, so every row stands for one plugin installation
		// on one managed resource before grouping.
		SelectQuery sq = new SelectQueryImpl(Table.getTable("ResourceToPluginRel"));
		sq.addJoin(new Join("ResourceToPluginRel", "PluginDetails", new String[] { "INSTALLED_PLUGIN_ID" }, new String[] { "PLUGIN_ID" },
				2));
		sq.addJoin(new Join("ResourceToPluginRel", "ManagedComputer", new String[] { "MANAGED_RESOURCE_ID" }, new String[] { "RESOURCE_ID" },
				2));
		
		sq.addJoin(new Join("ManagedComputer", "ManagedResourceBsp", new String[] { "RESOURCE_ID" }, new String[] { "MANAGED_RESOURCE_ID" },
				2));
		
		sq.addJoin(new Join("PluginDetails", "PluginVersionGroups", new String[] { "PLUGIN_VERSION_GROUP_ID" }, new String[] { "PLUGIN_VERSION_GROUP_ID"}, 2));
		sq.addJoin(new Join("PluginVersionGroups", "PluginGroups", new String[] { "PLUGIN_GROUP_ID" }, new String[] { "PLUGIN_GROUP_ID"}, 2));
		// These three joins use join type 1, while the joins above use type 2, so a plugin can
		// appear here with no status row. The loop below handles that through the null STATUS_ID
		// check.
		sq.addJoin(new Join("PluginGroups", "Components", new String[] { "CLS_ID" }, new String[] { "CLASS_ID"}, 1));
		sq.addJoin(new Join("Components", "AffectedComponentNetworkStatus", new String[] { "COMPONENT_ID" }, new String[] { "COMPONENT_ID"}, 1));
		sq.addJoin(new Join("AffectedComponentNetworkStatus", "ComponentPatchStatusDefinition", new String[] { "STATUS_ID" }, new String[] { "STATUS_ID"}, 1));
		
		// Each CASE yields 1 only when SIGNATURE matches its literal. Counting the expression
		// therefore counts only the matching installations in each group, so one grouped row
		// carries both the signed and the unsigned tallies.
		CaseExpression ce = new CaseExpression("signed_count"); 
		ce.addWhen(new Criteria(new Column("ResourceToPluginRel", "SIGNATURE"),"Signed",0 ), 1); 
		CaseExpression ce1 = new CaseExpression("unsigned_count"); 
		ce1.addWhen(new Criteria(new Column("ResourceToPluginRel", "SIGNATURE"),"Unsigned",0 ), 1); 
		Column ceCount = ce.count();
		Column ce1Count = ce1.count();
		
		ceCount.setColumnAlias("signed_count");
		ce1Count.setColumnAlias("unsigned_count");
		
		sq.addSelectColumn(ceCount); 
		sq.addSelectColumn(ce1Count);
		Column pluginId = new Column("PluginDetails", "PLUGIN_ID");
		Column statusId = new Column("AffectedComponentNetworkStatus", "STATUS_ID");
		sq.addSelectColumn(pluginId);
		sq.addSelectColumn(statusId);
		List columnList = new ArrayList();
		columnList.add(pluginId);
		columnList.add(statusId);
		// Grouping by plugin and status means a plugin installed with two different statuses comes
		// back as two rows.
		GroupByClause gpc = new GroupByClause(columnList);
		sq.setGroupByClause(gpc);
		// Limits the rows to managed resources through the shared BMPCriteria filter. The same
		// filter is applied in the other report queries.
		sq.setCriteria(BMPCriteria.getManagedCriteria());
		RelationalAPI rapi = RelationalAPI.getInstance();
		Connection conn = null;
		DataSet ds = null;
		int totalPlugins=0;
		Set signedPlugins = new HashSet();
		Set unsignedPlugins = new HashSet();
		Set obseletePlugins = new HashSet();
		try
		{
			conn = rapi.getConnection();
			ds = rapi.executeQuery(sq, conn);
			
			// Every grouped row adds its plugin id to each set whose condition it meets, so one
			// plugin can land in several sets. The HashSets drop repeats that come from its other
			// status rows.
			while(ds.next()){
				
				Long plugin = (Long) ds.getValue("PLUGIN_ID");
				int signedCount = (Integer) ds.getValue("signed_count");
				int unsignedCount = (Integer) ds.getValue("unsigned_count");
				// A missing status is mapped to -1, which matches neither 102 nor 203, so such
				// rows never count as obsolete.
				int status_id = ds.getValue("STATUS_ID") == null ? -1 : (Integer)ds.getValue("STATUS_ID");
				
				if(signedCount>0){
					signedPlugins.add(plugin);
				}
				if(unsignedCount>0){
					unsignedPlugins.add(plugin);
				}
				if(status_id==102 || status_id==203){
					obseletePlugins.add(plugin);
				}
				
				// This counts result rows, not distinct plugins. For example, plugin 7 with
				// statuses 102 and 203 adds 2 here but appears once in the obsolete set.
				totalPlugins++;
				
				
			}
			// A plugin with at least one unsigned installation is reported only as unsigned. For
			// example, signed {1,2} and unsigned {2} end up as signed {1}.
			signedPlugins.removeAll(unsignedPlugins);
			
			JSONArray signedArray = new JSONArray(signedPlugins);
			
			JSONArray unSignedArray = new JSONArray(unsignedPlugins);
			
			JSONArray obseleteArray = new JSONArray(obseletePlugins);
			
			response.put("signed_plugins", signedArray);
			response.put("unsigned_plugins", unSignedArray);
			response.put("obselete", obseleteArray);
			response.put("total_plugins", totalPlugins);
			
			
		}
		catch(Exception ex)
		{
			// Only the exception's cause is logged, which can be null, and the response built so
			// far is still returned below.
			logger.log(Level.SEVERE, "exception occured while getting the plugin summary \n\n"+ex.getCause());
		}
		finally
		{
			// The DataSet is closed before the connection it was read from, and each close failure
			// is logged on its own so the other close still runs.
			if(ds != null)
			{
				try
				{
					ds.close();
				}
				catch(SQLException e)
				{
					logger.log(Level.SEVERE, "exception occured while closing the dataset \n\n"+e.getCause());
				}
			}
			if(conn != null)
			{
				try
				{
					conn.close();
				}
				catch(SQLException e)
				{
					logger.log(Level.SEVERE, "exception occured while closing the connection \n\n"+e.getCause());
				}
			}
		}
		return response;
	}

	/**
	 * Sorts managed resource ids into three signature buckets by running one query three times on
	 * a single connection, changing only the criteria each time. The result is an array of three
	 * objects in the fixed order signed, unsigned, unknown. The jsonObject argument is not read.
	 */
	public JSONArray getSignatureStatusPlugin(JSONObject jsonObject) throws DataAccessException
	{
		SelectQuery sq = new SelectQueryImpl(Table.getTable("ResourceToPluginRel"));
		JSONArray jsonArray = new JSONArray();
		JSONObject responseJSON = new JSONObject();
		// Selecting only the distinct resource id makes each query return every resource that has
		// at least one plugin with that signature value.
		Column managedRsID = new Column("ResourceToPluginRel", "MANAGED_RESOURCE_ID").distinct();
		managedRsID.setColumnAlias("managed_id");
		sq.addSelectColumn(managedRsID);
		// The array index ties each criterion to its bucket in signSet: 0 for "Signed", 1 for
		// "UnSigned" and 2 for "unknown".
		Criteria[] cr = new Criteria[3];
		cr[0] = new Criteria(new Column("ResourceToPluginRel", "SIGNATURE"), "Signed", 0, Boolean.FALSE);
		cr[1] = new Criteria(new Column("ResourceToPluginRel", "SIGNATURE"), "UnSigned", 0, Boolean.FALSE);
		cr[2] = new Criteria(new Column("ResourceToPluginRel", "SIGNATURE"), "unknown", 0, Boolean.FALSE);
		Set signSet[] = new HashSet[3];
		RelationalAPI rapi = RelationalAPI.getInstance();
		Connection conn = null;
		DataSet ds = null;
		try
		{
			conn = rapi.getConnection();
			for (int i = 0; i < 3; i++)
			{
				// The same SelectQuery is reused, so each pass replaces the criteria set by the
				// previous pass instead of adding to it.
				sq.setCriteria(cr[i]);
				ds = rapi.executeQuery(sq, conn);
				signSet[i] = new HashSet();
				while (ds.next())
				{
					signSet[i].add(ds.getValue("managed_id"));
				}
				ds.close();
			}
			// Gives precedence to unsigned, then unknown, then signed. For example, a resource in
			// both the Signed and unknown results stays only in unknown. A resource found in all
			// three stays only in unsigned.
			signSet[2].removeAll(signSet[1]);
			signSet[0].removeAll(signSet[1]);
			signSet[0].removeAll(signSet[2]);
			// Putting the Set into the JSONObject with put stores it as a JSON array, and count is
			// taken from the deduplicated set after the removals.
			responseJSON.put("device_ids", signSet[0]);
			responseJSON.put("count", signSet[0].size());
			responseJSON.put("type", "signed");
			jsonArray.put(responseJSON);
			responseJSON = new JSONObject();
			responseJSON.put("device_ids", signSet[1]);
			responseJSON.put("count", signSet[1].size());
			responseJSON.put("type", "unsigned");
			jsonArray.put(responseJSON);
			responseJSON = new JSONObject();
			responseJSON.put("device_ids", signSet[2]);
			responseJSON.put("count", signSet[2].size());
			responseJSON.put("type", "unknown");
			jsonArray.put(responseJSON);
		}
		catch (Exception ex)
		{
			// If a query fails part way, the buckets not yet built stay null and the array
			// returned may hold fewer than three objects.
			logger.log(Level.SEVERE, "exception occured while getting the signature of the plugin \n\n" + ex.getCause());
		}
		finally
		{
			if (ds != null)
			{
				try
				{
					ds.close();
				}
				catch (SQLException e)
				{
					logger.log(Level.SEVERE, "exception occured while closing the dataset \n\n" + e.getCause());
				}
			}
			if (conn != null)
			{
				try
				{
					conn.close();
				}
				catch (SQLException e)
				{
					logger.log(Level.SEVERE, "exception occured while closing the connection \n\n" + e.getCause());
				}
			}
		}
		return jsonArray;
	}

	/**
	 * Lists the plugins with the most obsolete-status components across managed resources. The
	 * list is sorted by that count and cut to "range" rows, which defaults to 5 when the filter is
	 * absent. Failures are logged and leave "obselete_plugins" unset in the response.
	 */
	public JSONObject getOutdatedPluginDetails(JSONObject jsonObject){
		JSONObject response = new JSONObject();
		int range = jsonObject.optInt("range", 5);
		// Joins ResourceToComponents on both keys at once, so a component status row counts only
		// for the same resource that has the plugin installed, not for other resources with that
		// component.
		Criteria cr = new Criteria(new Column("ResourceToComponents", "RESOURCE_ID"),new Column("ResourceToPluginRel","MANAGED_RESOURCE_ID"), 0).and(new Criteria(new Column("ResourceToComponents", "COMPONENT_ID"),new Column("Components","COMPONENT_ID"), 0));
		SelectQuery sq = new SelectQueryImpl(Table.getTable("ResourceToPluginRel"));
		sq.addJoin(new Join("ResourceToPluginRel", "PluginDetails", new String[] { "INSTALLED_PLUGIN_ID" }, new String[] { "PLUGIN_ID" },
				2));
		sq.addJoin(new Join("ResourceToPluginRel", "ManagedComputer", new String[] { "MANAGED_RESOURCE_ID" }, new String[] { "RESOURCE_ID" },
				2));
		
		sq.addJoin(new Join("ManagedComputer", "ManagedResourceBsp", new String[] { "RESOURCE_ID" }, new String[] { "MANAGED_RESOURCE_ID" },
				2));
		
		sq.addJoin(new Join("PluginDetails", "PluginVersionGroups", new String[] { "PLUGIN_VERSION_GROUP_ID" }, new String[] { "PLUGIN_VERSION_GROUP_ID"}, 2));
		sq.addJoin(new Join("PluginVersionGroups", "PluginGroups", new String[] { "PLUGIN_GROUP_ID" }, new String[] { "PLUGIN_GROUP_ID"}, 2));
		sq.addJoin(new Join("PluginGroups", "Components", new String[] { "CLS_ID" }, new String[] { "CLASS_ID"}, 2));
		// All joins in this query use type 2, unlike getPluginDetails, so plugins with no matching
		// ResourceToComponents row can drop out of this report.
		sq.addJoin(new Join("Components", "ResourceToComponents", cr, 2));
		sq.addJoin(new Join("ResourceToComponents", "ComponentPatchStatusDefinition", new String[] { "STATUS" }, new String[] { "STATUS_ID" }, 2));
		// Both WHEN branches give 1, so the count covers rows whose STATUS is 102 or 203.
		CaseExpression ce = new CaseExpression("obselete_count"); 
		ce.addWhen(new Criteria(new Column("ResourceToComponents", "STATUS"),102,0 ), 1); 
		ce.addWhen(new Criteria(new Column("ResourceToComponents", "STATUS"),203,0 ), 1);
		Column ceCount = ce.count();
		
		ceCount.setColumnAlias("obselete_count");
		
		sq.addSelectColumn(ceCount); 
		Column pluginId = new Column("PluginDetails", "PLUGIN_ID");
		Column pluginName = new Column("PluginVersionGroups", "PLUGIN_NAME");
		Column clsid = new Column("PluginGroups", "CLS_ID");
		Column type = new Column("PluginGroups", "PLUGIN_TYPE");
		sq.addSelectColumn(pluginId);
		sq.addSelectColumn(clsid);
		sq.addSelectColumn(type);
		sq.addSelectColumn(pluginName);
		// Sorts on the aggregated count with the ascending flag false, so with the range below the
		// plugins with the highest counts are returned first.
		sq.addSortColumn(new SortColumn(ceCount, false));
		List columnList = new ArrayList();
		columnList.add(pluginId);
		columnList.add(pluginName);
		columnList.add(clsid);
		columnList.add(type);
		GroupByClause gpc = new GroupByClause(columnList);
		sq.setGroupByClause(gpc);
		sq.setCriteria(BMPCriteria.getManagedCriteria());
		// The range is applied after sorting, so "range" 3 returns the top three plugin groups. A
		// missing "range" returns five.
		sq.setRange(new Range(0, range));
		RelationalAPI rapi = RelationalAPI.getInstance();
		Connection conn = null;
		DataSet ds = null;
		// A LinkedHashSet keeps the query's sort order when the set is placed in the response.
		Set obseletePlugins = new LinkedHashSet();
		try
		{
			conn = rapi.getConnection();
			ds = rapi.executeQuery(sq, conn);
			
			while(ds.next()){
				JSONObject plugins = new JSONObject();
				
				Long plugin = (Long) ds.getValue("PLUGIN_ID");
				int obselete_count = (Integer) ds.getValue("obselete_count");
				plugins.put("plugin_id", plugin);
				plugins.put("obselete_count", obselete_count);
				plugins.put("name", ds.getValue("PLUGIN_NAME"));
				plugins.put("cls_id", ds.getValue("CLS_ID"));
				plugins.put("type", ds.getValue("PLUGIN_TYPE"));
				obseletePlugins.add(plugins);
			}
			response.put("obselete_plugins", obseletePlugins);
		}
		catch(Exception ex)
		{
			logger.log(Level.SEVERE, "exception occured while getting the plugin summary \n\n"+ex.getCause());
		}
		finally
		{
			if(ds != null)
			{
				try
				{
					ds.close();
				}
				catch(SQLException e)
				{
					logger.log(Level.SEVERE, "exception occured while closing the dataset \n\n"+e.getCause());
				}
			}
			if(conn != null)
			{
				try
				{
					conn.close();
				}
				catch(SQLException e)
				{
					logger.log(Level.SEVERE, "exception occured while closing the connection \n\n"+e.getCause());
				}
			}
		}
		return response;
	}
	
	/**
	 * Backs the "dangerous" filter. It ranks plugins by obsolete-status count and then by
	 * unsigned-installation count, and keeps only groups that pass either count check in the
	 * HAVING criteria. It is limited to "range" rows, which defaults to 5.
	 */
	public JSONObject getPluginDetails(JSONObject jsonObject)
	{
		JSONObject response = new JSONObject();
		int range = jsonObject.optInt("range", 5);
		Criteria cr = new Criteria(new Column("ResourceToComponents", "RESOURCE_ID"),new Column("ResourceToPluginRel","MANAGED_RESOURCE_ID"), 0).and(new Criteria(new Column("ResourceToComponents", "COMPONENT_ID"),new Column("Components","COMPONENT_ID"), 0));
		SelectQuery sq = new SelectQueryImpl(Table.getTable("ResourceToPluginRel"));
		sq.addJoin(new Join("ResourceToPluginRel", "PluginDetails", new String[] { "INSTALLED_PLUGIN_ID" }, new String[] { "PLUGIN_ID" },
				2));
		sq.addJoin(new Join("ResourceToPluginRel", "ManagedComputer", new String[] { "MANAGED_RESOURCE_ID" }, new String[] { "RESOURCE_ID" },
				2));
		
		sq.addJoin(new Join("ManagedComputer", "ManagedResourceBsp", new String[] { "RESOURCE_ID" }, new String[] { "MANAGED_RESOURCE_ID" },
				2));
		
		sq.addJoin(new Join("PluginDetails", "PluginVersionGroups", new String[] { "PLUGIN_VERSION_GROUP_ID" }, new String[] { "PLUGIN_VERSION_GROUP_ID"}, 2));
		sq.addJoin(new Join("PluginVersionGroups", "PluginGroups", new String[] { "PLUGIN_GROUP_ID" }, new String[] { "PLUGIN_GROUP_ID"}, 2));
		// These three joins use type 1, so plugins without component status rows can still be
		// returned through their untrusted count.
		sq.addJoin(new Join("PluginGroups", "Components", new String[] { "CLS_ID" }, new String[] { "CLASS_ID"}, 1));
		sq.addJoin(new Join("Components", "ResourceToComponents", cr, 1));
		sq.addJoin(new Join("ResourceToComponents", "ComponentPatchStatusDefinition", new String[] { "STATUS" }, new String[] { "STATUS_ID" }, 1));
		CaseExpression ce = new CaseExpression("obselete_count"); 
		ce.addWhen(new Criteria(new Column("ResourceToComponents", "STATUS"),102,0 ), 1); 
		ce.addWhen(new Criteria(new Column("ResourceToComponents", "STATUS"),203,0 ), 1);
		// Status 103 is counted here as well as 102 and 203, so this obsolete_count can be higher
		// than the one from getOutdatedPluginDetails for the same plugin.
		ce.addWhen(new Criteria(new Column("ResourceToComponents", "STATUS"),103,0 ), 1); 
		
		// The CASE alias "untrusted" differs from the alias "untrusted_count" set on the counted
		// column below; the result set is read by the column alias.
		CaseExpression ce1 = new CaseExpression("untrusted"); 
		ce1.addWhen(new Criteria(new Column("ResourceToPluginRel", "SIGNATURE"),"Unsigned",0 ), 1); 
		Column ceCount = ce.count();
		ceCount.setColumnAlias("obselete_count");
		
		Column unTrustedCount = ce1.count();
		unTrustedCount.setColumnAlias("untrusted_count");
		
		// Both criteria compare an aggregate with 0, so they are passed to the GroupByClause as
		// HAVING conditions rather than to the row criteria.
		Criteria obseleteCr = new Criteria(ceCount, 0, 5);
		Criteria untrusted = new Criteria(unTrustedCount, 0, 5);
		sq.addSelectColumn(ceCount); 
		sq.addSelectColumn(unTrustedCount); 
		Column pluginId = new Column("PluginDetails", "PLUGIN_ID");
		Column pluginName = new Column("PluginVersionGroups", "PLUGIN_NAME");
		Column clsid = new Column("PluginGroups", "CLS_ID");
		Column type = new Column("PluginGroups", "PLUGIN_TYPE");
		sq.addSelectColumn(pluginId);
		sq.addSelectColumn(clsid);
		sq.addSelectColumn(type);
		sq.addSelectColumn(pluginName);
		sq.addSortColumn(new SortColumn(ceCount, false));
		sq.addSortColumn(new SortColumn(unTrustedCount, false));
		List columnList = new ArrayList();
		columnList.add(pluginId);
		columnList.add(pluginName);
		columnList.add(clsid);
		columnList.add(type);
		// The OR keeps a group when either count passes its check, so a plugin can be listed for
		// being unsigned even with no obsolete components.
		GroupByClause gpc = new GroupByClause(columnList,untrusted.or(obseleteCr));
		sq.setGroupByClause(gpc);
		sq.setCriteria(BMPCriteria.getManagedCriteria());
		// Sorting is by obsolete count first, with untrusted count only breaking ties, before the
		// range cuts the list.
		sq.setRange(new Range(0, range));
		RelationalAPI rapi = RelationalAPI.getInstance();
		Connection conn = null;
		DataSet ds = null;
		// Rows keep their sorted order in this LinkedHashSet. The response key stays
		// "obselete_plugins" even though untrusted plugins are included.
		Set obseletePlugins = new LinkedHashSet();
		try
		{
			conn = rapi.getConnection();
			ds = rapi.executeQuery(sq, conn);
			
			while(ds.next()){
				JSONObject plugins = new JSONObject();
				
				Long plugin = (Long) ds.getValue("PLUGIN_ID");
				int obselete_count = (Integer) ds.getValue("obselete_count");
				int untrusted_count = (Integer) ds.getValue("untrusted_count");
				plugins.put("plugin_id", plugin);
				plugins.put("obselete_count", obselete_count);
				plugins.put("untrusted_count", untrusted_count);
				plugins.put("name", ds.getValue("PLUGIN_NAME"));
				plugins.put("cls_id", ds.getValue("CLS_ID"));
				plugins.put("type", ds.getValue("PLUGIN_TYPE"));
				obseletePlugins.add(plugins);
			}
			response.put("obselete_plugins", obseletePlugins);
		}
		catch(Exception ex)
		{
			logger.log(Level.SEVERE, "exception occured while getting the plugin summary \n\n"+ex.getCause());
		}
		finally
		{
			if(ds != null)
			{
				try
				{
					ds.close();
				}
				catch(SQLException e)
				{
					logger.log(Level.SEVERE, "exception occured while closing the dataset \n\n"+e.getCause());
				}
			}
			if(conn != null)
			{
				try
				{
					conn.close();
				}
				catch(SQLException e)
				{
					logger.log(Level.SEVERE, "exception occured while closing the connection \n\n"+e.getCause());
				}
			}
		}
		return response;
	}
	
	/**
	 * Gets the most recently detected plugins in the managed network
	 * @param jsonObject JSONObject instance holding the request filters; "range" limits the number of plugins
	 * @return JSONObject contains the list of recently detected plugin details in network
	 * @throws JSONException
	 */
	public JSONObject getRecentPluginsInNetwork(JSONObject jsonObject) throws JSONException
	{
		// The query starts from PluginGroups and uses type 2 joins through to ManagedComputer, so
		// only plugins installed on a managed computer are listed.
		SelectQuery sq = new SelectQueryImpl(Table.getTable("PluginGroups"));
		sq.addJoin(new Join("PluginGroups", "PluginVersionGroups", new String[]{"PLUGIN_GROUP_ID"}, new String[]{"PLUGIN_GROUP_ID"}, 2));
		sq.addJoin(new Join("PluginVersionGroups", "PluginDetails", new String[]{"PLUGIN_VERSION_GROUP_ID"}, new String[]{"PLUGIN_VERSION_GROUP_ID"}, 2));
		sq.addJoin(new Join("PluginDetails", "ResourceToPluginRel", new String[]{"PLUGIN_ID"}, new String[]{"INSTALLED_PLUGIN_ID"}, 2));
		sq.addJoin(new Join("ResourceToPluginRel", "ManagedResourceBsp", new String[]{"MANAGED_RESOURCE_ID"}, new String[]{"MANAGED_RESOURCE_ID"}, 2));
		sq.addJoin(new Join("ManagedResourceBsp", "Resource", new String[]{"MANAGED_RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, 2));
		sq.addJoin(new Join("Resource", "ManagedComputer", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, 2));
		
		Column pluginName = new Column("PluginVersionGroups", "PLUGIN_NAME");
		Column pluginType = new Column("PluginGroups", "PLUGIN_TYPE");
		Column PluginClsID = new Column("PluginGroups", "CLS_ID");
		Column pluginId = new Column("PluginDetails", "PLUGIN_ID");
		// Counts installation rows for each plugin group, which gives the number of managed
		// resources per plugin when each resource has one relation row per plugin.
		Column resourceCount = new Column("ResourceToPluginRel", "MANAGED_RESOURCE_ID").count();
		resourceCount.setColumnAlias("resource_count");
		sq.addSelectColumn(pluginName);
		sq.addSelectColumn(pluginType);
		sq.addSelectColumn(PluginClsID);
		sq.addSelectColumn(pluginId);
		sq.addSelectColumn(resourceCount);
		// Sorts by DETECTED_TIME with the ascending flag false, so the most recently detected
		// plugins come first.
		sq.addSortColumn(new SortColumn(new Column("PluginDetails","DETECTED_TIME"), false));
		List groupByColumns = new ArrayList();
		groupByColumns.add(pluginId);
		groupByColumns.add(PluginClsID);
		groupByColumns.add(pluginType);
		groupByColumns.add(pluginName);
		// DETECTED_TIME must be in the group-by because it is sorted on without being aggregated.
		// Each PLUGIN_ID has one detection time, so this does not split groups.
		groupByColumns.add(new Column("PluginDetails","DETECTED_TIME"));
		sq.setGroupByClause(new GroupByClause(groupByColumns));
		// "range" defaults to 5 and caps how many plugins are returned.
		sq.setRange(new Range(0, jsonObject.optInt("range", 5)));
		sq.setCriteria(BMPCriteria.getManagedCriteria());
		RelationalAPI rapi = RelationalAPI.getInstance();
		Connection conn = null;
		DataSet ds = null;
		JSONArray pluginArray = new JSONArray();
		JSONObject response = new JSONObject();
		try
		{
			conn = rapi.getConnection();
			ds = rapi.executeQuery(sq, conn);
			JSONObject pluginDetails;
			while(ds.next()){
				pluginDetails = new JSONObject();
				pluginDetails.put("name", (String) ds.getValue("PLUGIN_NAME"));
				pluginDetails.put("plugin_id", (Long)ds.getValue("PLUGIN_ID"));
				pluginDetails.put("cls_id", (String)ds.getValue("CLS_ID"));
				pluginDetails.put("type", (String)ds.getValue("PLUGIN_TYPE"));
				pluginDetails.put("resource_count", ds.getValue("resource_count"));
				pluginArray.put(pluginDetails);
			}
		}
		catch (Exception ex)
		{
			// The whole exception is logged here, and the method still returns a response with
			// whatever rows were read.
			logger.log(Level.SEVERE, " ----- Exception Occurred in getRecentPluginsInNetwork Method -----   " + ex.getMessage() + "\n", ex);
		}finally{
			if(ds!=null){
				try	{
					ds.close();
				} catch (SQLException e) {
					logger.log(Level.SEVERE,"Exception while closing DS",e);
				}
			}
			if(conn != null){
				try {
					conn.close();
				} catch (SQLException e) {
					logger.log(Level.SEVERE,"Exception while closing connection",e);
				}
			}
		}
		// The array is attached after the finally block, so "recent_plugins" is always present,
		// even when empty after a failure.
		response.put("recent_plugins", pluginArray);
		return response;
	}
	
	/**
	 * Sends a plugin list request to the matching report builder and passes it the filters object,
	 * from which the builders read "range". The first three type values match case-insensitively
	 * after trimming, and "recentlyUsedPlugins" must match exactly. Any other value throws, and a
	 * request with no "type" returns null.
	 */
	public Object getPlugins(JSONObject message) throws Exception
	{
		// getJSONObject throws JSONException when "msg_header" or "filters" is missing. That
		// exception reaches the caller, because this method declares throws Exception.
		JSONObject jsonObject = message.getJSONObject("msg_header").getJSONObject("filters");
		if (jsonObject.has("type"))
		{
			// Trimming means " recents " still matches, but the case-sensitive check for
			// RECENTLYUSEDPLUGINS still needs the exact casing.
			String type = (String) jsonObject.getString("type").trim();
			if (type.equalsIgnoreCase("outdated"))
			{
				return getOutdatedPluginDetails(jsonObject);
			}
			else if (type.equalsIgnoreCase("recents"))
			{
				return getRecentPluginsInNetwork(jsonObject);
			}
			else if (type.equalsIgnoreCase("dangerous"))
			{
				return getPluginDetails(jsonObject);
			}
			else if (type.equals(RECENTLYUSEDPLUGINS)) 
			{
				return getRecentlyUsedPluginDetails(jsonObject);
			} else {
				// Unrecognized type values are rejected with an exception instead of returning an
				// empty report.
				throw new Exception("Type parameter values does not match the predefined values. Kindly check the API or retry later.");
			}
		}
		// Callers must handle null, which is returned when no "type" filter is given.
		return null;
	}

	/**
	 * Represents the get list of recently used plugins in the managed network
	 * @param jsonObject JSONObject instance holding the request filters; "range" limits the number of plugins
	 * @return JSONObject contains the list of recently used plugin details in network
	 * @throws JSONException
	 */
	public JSONObject getRecentlyUsedPluginDetails(JSONObject jsonObject) throws JSONException
	{
		// Groups installations per plugin and keeps the latest LAST_ACCESS_TIME for each group.
		// Plugins are then ordered by that maximum with the most recent first, and the list is cut
		// to "range" rows, which defaults to 5.
		SelectQuery sq = new SelectQueryImpl(Table.getTable("PluginGroups"));
		sq.addJoin(new Join("PluginGroups", "PluginVersionGroups", new String[]{"PLUGIN_GROUP_ID"}, new String[]{"PLUGIN_GROUP_ID"}, 2));
		sq.addJoin(new Join("PluginVersionGroups", "PluginDetails", new String[]{"PLUGIN_VERSION_GROUP_ID"}, new String[]{"PLUGIN_VERSION_GROUP_ID"}, 2));
		sq.addJoin(new Join("PluginDetails", "ResourceToPluginRel", new String[]{"PLUGIN_ID"}, new String[]{"INSTALLED_PLUGIN_ID"}, 2));
		Column pluginName = new Column("PluginVersionGroups", "PLUGIN_NAME");
		Column pluginType = new Column("PluginGroups", "PLUGIN_TYPE");
		Column PluginClsID = new Column("PluginGroups", "CLS_ID");
		Column pluginId = new Column("PluginDetails", "PLUGIN_ID");
		// MAX over the group gives the most recent access by any managed resource, and this
		// aggregate is both selected and used as the sort key below.
		Column lastAccessTime = new Column("ResourceToPluginRel", "LAST_ACCESS_TIME").maximum();
		lastAccessTime.setColumnAlias("lastAccessTimeMax");
		Column resourceCount = new Column("ResourceToPluginRel", "MANAGED_RESOURCE_ID").count();
		resourceCount.setColumnAlias("resource_count");
		// These joins limit the query to installations on managed computers. The same join path is
		// used in getRecentPluginsInNetwork.
		sq.addJoin(new Join("ResourceToPluginRel", "ManagedResourceBsp", new String[]{"MANAGED_RESOURCE_ID"}, new String[]{"MANAGED_RESOURCE_ID"}, 2));
		sq.addJoin(new Join("ManagedResourceBsp", "Resource", new String[]{"MANAGED_RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, 2));
		sq.addJoin(new Join("Resource", "ManagedComputer", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, 2));
		sq.addSelectColumn(pluginName);
		sq.addSelectColumn(pluginType);
		sq.addSelectColumn(PluginClsID);
		sq.addSelectColumn(pluginId);
		sq.addSelectColumn(resourceCount);
		sq.addSelectColumn(lastAccessTime);
		List groupByColumns = new ArrayList();
		groupByColumns.add(pluginId);
		groupByColumns.add(PluginClsID);
		groupByColumns.add(pluginType);
		groupByColumns.add(pluginName);
		sq.setGroupByClause(new GroupByClause(groupByColumns));
		sq.setRange(new Range(0, jsonObject.optInt("range", 5)));
		sq.addSortColumn(new SortColumn(lastAccessTime, false));
		// Uses comparator 1 to compare LAST_ACCESS_TIME with -1. The result is combined through
		// AND with the managed-resource filter, so both conditions apply to each installation row
		// before grouping.
		Criteria lastAccessTimeNotAvailableCriteria = new Criteria(new Column("ResourceToPluginRel", "LAST_ACCESS_TIME"), Long.valueOf(-1), 1);
		sq.setCriteria(lastAccessTimeNotAvailableCriteria.and(BMPCriteria.getManagedCriteria()));
		RelationalAPI rapi = RelationalAPI.getInstance();
		Connection conn = null;
		DataSet ds = null;
		JSONArray pluginArray = new JSONArray();
		try {
			conn = rapi.getConnection();
			ds = rapi.executeQuery(sq, conn);
			JSONObject pluginDetails;
			while (ds.next()) {
				pluginDetails = new JSONObject();
				pluginDetails.put("name", (String) ds.getValue("PLUGIN_NAME"));
				pluginDetails.put("plugin_id", (Long) ds.getValue("PLUGIN_ID"));
				pluginDetails.put("cls_id", (String) ds.getValue("CLS_ID"));
				pluginDetails.put("type", (String) ds.getValue("PLUGIN_TYPE"));
				pluginDetails.put("resource_count", ds.getValue("resource_count"));
				pluginArray.put(pluginDetails);
			}
		} catch (QueryConstructionException ex) {
			// Only query-construction and SQL failures are caught here. A JSONException from
			// building the rows passes to the caller after the finally block closes the resources.
			logger.log(Level.SEVERE, "--------" + ex.getMessage() + "--------", ex);
		} catch (SQLException ex) {
			logger.log(Level.SEVERE, "--------" + ex.getMessage() + "--------", ex);
		} finally {
			if (ds != null) {
				try {
					ds.close();
				} catch (SQLException ex) {
					logger.log(Level.WARNING, "  ------- Exception while closing the DataSet  ------- \n", ex);
				}
			}
			if (conn != null) {
				try {
					conn.close();
				} catch (SQLException ex) {
					logger.log(Level.SEVERE, "  ------- Exception while closing the connection  ------- \n", ex);
				}
			}
		}
		// The response is built after cleanup, so a caught failure still yields an empty
		// "recent_plugins" array.
		JSONObject responseJSON = new JSONObject();
		responseJSON.put("recent_plugins", pluginArray);
		return responseJSON;
	}

	/**
	 * Looks up one plugin by the id in "msg_header.resource_identifier.plugin_id" and returns its
	 * name, type, class id, group ids and minor version as a flat object. If no row matches, or a
	 * query failure is caught, an empty object is returned.
	 */
	public JSONObject getIndividualPluginDetails(JSONObject jsonObject) throws JSONException
	{
		// getLong throws JSONException when the path or the key is missing, and the result is
		// autoboxed to Long for the criteria.
		Long pluginId =  (Long) jsonObject.getJSONObject("msg_header").getJSONObject("resource_identifier").getLong("plugin_id");
		SelectQuery sq = new SelectQueryImpl(Table.getTable("PluginDetails"));
		sq.addJoin(new Join("PluginDetails", "PluginVersionGroups", new String[]{"PLUGIN_VERSION_GROUP_ID"}, new String[]{"PLUGIN_VERSION_GROUP_ID"}, 2));
		sq.addJoin(new Join("PluginVersionGroups", "PluginGroups", new String[]{"PLUGIN_GROUP_ID"}, new String[]{"PLUGIN_GROUP_ID"}, 2));
		Column pluginName = new Column("PluginVersionGroups", "PLUGIN_NAME");
		Column pluginType = new Column("PluginGroups", "PLUGIN_TYPE");
		Column pluginGroupID = new Column("PluginGroups", "PLUGIN_GROUP_ID");
		Column pluginVersionGroupId = new Column("PluginVersionGroups", "PLUGIN_VERSION_GROUP_ID");
		Column PluginClsID = new Column("PluginGroups", "CLS_ID");
		Column pluginIdCol = new Column("PluginDetails", "PLUGIN_ID");
		Column pluginVersions = new Column("PluginDetails", "MINOR_PLUGIN_VERSION");
		sq.addSelectColumn(pluginName);
		sq.addSelectColumn(pluginType);
		sq.addSelectColumn(PluginClsID);
		sq.addSelectColumn(pluginIdCol);
		sq.addSelectColumn(pluginGroupID);
		sq.addSelectColumn(pluginVersionGroupId);
		sq.addSelectColumn(pluginVersions);
		// The criteria is matched against PLUGIN_ID, so at most one plugin is expected to be
		// returned.
		sq.setCriteria(new Criteria(pluginIdCol, pluginId, 0));
		RelationalAPI rapi = RelationalAPI.getInstance();
		Connection conn = null;
		DataSet ds = null;
		JSONObject pluginDetails = new JSONObject();
		try
		{
			conn = rapi.getConnection();
			ds = rapi.executeQuery(sq, conn);
			// Each row writes the same keys again, so if the joins ever gave several rows, the
			// values from the last row would be the ones kept.
			while (ds.next())
			{
				pluginDetails.put("name", (String) ds.getValue("PLUGIN_NAME"));
				pluginDetails.put("plugin_id", (Long) ds.getValue("PLUGIN_ID"));
				pluginDetails.put("cls_id", (String) ds.getValue("CLS_ID"));
				pluginDetails.put("type", (String) ds.getValue("PLUGIN_TYPE"));
				pluginDetails.put("plugin_group_id", (Long) ds.getValue("PLUGIN_GROUP_ID"));
				pluginDetails.put("plugin_version_group_id", (Long) ds.getValue("PLUGIN_VERSION_GROUP_ID"));
				pluginDetails.put("version", (String) ds.getValue("MINOR_PLUGIN_VERSION"));
			}
		}
		catch (QueryConstructionException ex)
		{
			// Like getRecentlyUsedPluginDetails, only query and SQL failures are logged here.
			// Other exceptions reach the caller after the resources are closed.
			logger.log(Level.SEVERE, "--------" + ex.getMessage() + "--------", ex);
		}
		catch (SQLException ex)
		{
			logger.log(Level.SEVERE, "--------" + ex.getMessage() + "--------", ex);
		}
		finally
		{
			if (ds != null)
			{
				try
				{
					ds.close();
				}
				catch (SQLException ex)
				{
					logger.log(Level.WARNING, "  ------- Exception while closing the DataSet  ------- \n", ex);
				}
			}
			if (conn != null)
			{
				try
				{
					conn.close();
				}
				catch (SQLException ex)
				{
					logger.log(Level.SEVERE, "  ------- Exception while closing the connection  ------- \n", ex);
				}
			}
		}
		return pluginDetails;
	}

}
