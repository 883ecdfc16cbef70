/*
 * Shapes the query for a browser plugin list. It adds per-group counts of signed and unsigned
 * plugins, groups by the columns from getGroupByColumns, and limits rows to computers with one
 * managed status. It then narrows the result further using the optional request parameters
 * plugin_type and obsolete_plugin_type. The fixed status list for the obsolete filter is a static
 * field filled on first construction.
 */
package com.me.bmp.webclient.inv.browsers.plugins;

import com.adventnet.client.view.web.ViewContext;
import com.adventnet.ds.query.CaseExpression;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.GroupByClause;
import com.adventnet.ds.query.SelectQuery;
import com.me.bmp.webclient.viewcontroller.BSPEmberTableController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

public class BrowserDetailsPluginsViewController extends BSPEmberTableController {
	/**
	 * Shared by all instances. It is filled once by the first constructor call and read only by
	 * the obsolete_plugin_type filter.
	 */
	private static List<Integer> obsoletePluginStatusList = null;
	public BrowserDetailsPluginsViewController() {
		if(obsoletePluginStatusList == null) {
			obsoletePluginStatusList = new ArrayList<Integer>();
			obsoletePluginStatusList.add(Integer.valueOf(102));
			obsoletePluginStatusList.add(Integer.valueOf(203));
		}
	}
@Override
	public void setCriteria(SelectQuery sQuery, ViewContext viewCtx) {
		super.setCriteria(sQuery, viewCtx);
		// The case expression yields 1 for rows whose SIGNATURE is Signed, and count() turns that
		// into the number of such rows in each group, aliased signedcount. The unsigned count
		// below is built the same way.
		CaseExpression signed_ce=new CaseExpression("SIGNATURE");		
		signed_ce.addWhen(new Criteria(new Column("ResourceToPluginRel", "SIGNATURE"), "Signed", 0, false), 1);
		Column signedCount = signed_ce.count();
		signedCount.setColumnAlias("signedcount");
		sQuery.addSelectColumn(signedCount);	

		CaseExpression unsigned_ce=new CaseExpression("SIGNATURE");		
		unsigned_ce.addWhen(new Criteria(new Column("ResourceToPluginRel", "SIGNATURE"), "UnSigned", 0, false), 1);
		Column unsignedCount = unsigned_ce.count();
		unsignedCount.setColumnAlias("unsignedplugincount");
		sQuery.addSelectColumn(unsignedCount);

		HttpServletRequest req=viewCtx.getRequest();
		String plugin_type=req.getParameter("plugin_type");
		String obsolete_plugin_type=req.getParameter("obsolete_plugin_type");

		Criteria managedComputerCr = new Criteria(new Column("ManagedComputer", "MANAGED_STATUS"), Integer.valueOf(61), 0);
		GroupByClause groupBy = new GroupByClause(getGroupByColumns());
		// The two counts are computed per combination of the grouping columns listed in
		// getGroupByColumns.
		sQuery.setGroupByClause(groupBy);
		Criteria cr = sQuery.getCriteria() != null ? sQuery.getCriteria().and(managedComputerCr) : managedComputerCr;
		// After this, the query's criteria contain the managed-status condition combined with
		// whatever the parent call set.
		sQuery.setCriteria(sQuery.getCriteria() != null ? sQuery.getCriteria().and(cr) : cr);	
		if(plugin_type!=null && !plugin_type.isEmpty() && !plugin_type.equalsIgnoreCase("all")){
			// unsigned is removed before signed, because signed is contained in unsigned and
			// removing it first would leave a stray un. For example, 12,34unsigned becomes 12,34
			// and is split into the id strings 12 and 34.
			plugin_type=plugin_type.replace("unsigned", "");
			plugin_type=plugin_type.replace("signed", "");
			if(!plugin_type.trim().isEmpty()){
				Criteria pluginIdCriteria = new Criteria(new Column("PluginDetails", "PLUGIN_ID"),Arrays.asList(plugin_type.split(",")).toArray(), 8);
				sQuery.setCriteria(sQuery.getCriteria().and(pluginIdCriteria));	
			}
			else{
				// If only the words signed or unsigned were sent, a PLUGIN_ID criterion with a
				// null value is added instead of an id list.
				Criteria pluginIdCriteria = new Criteria(new Column("PluginDetails", "PLUGIN_ID"), null, 0);
				sQuery.setCriteria(sQuery.getCriteria().and(pluginIdCriteria));	
			}
			
		}
		
		// Any value other than empty or all applies the same STATUS_ID filter with the static
		// list; the parameter's actual content is not used.
		if(obsolete_plugin_type!=null && !obsolete_plugin_type.isEmpty() && !obsolete_plugin_type.equalsIgnoreCase("all")){
				Criteria pluginCriteria = new Criteria(Column.getColumn("AffectedComponentNetworkStatus", "STATUS_ID"),  obsoletePluginStatusList , 8);
				sQuery.setCriteria(sQuery.getCriteria().and(pluginCriteria));				
		}
		
	}
	/**
	 * These are the columns the counts are grouped by: plugin type, version group, status
	 * definition, plugin id and component identifiers.
	 */
	private static List getGroupByColumns() {
		List<Column> list = new ArrayList<Column>();
		list.add(Column.getColumn("PluginGroups", "PLUGIN_TYPE"));
		list.add(Column.getColumn("PluginVersionGroups", "PLUGIN_VERSION_GROUP_ID"));	
		list.add(Column.getColumn("ComponentPatchStatusDefinition", "STATUS_DEF"));
		list.add(Column.getColumn("PluginDetails", "PLUGIN_ID"));
		list.add(Column.getColumn("PluginGroups", "CLS_ID"));		
		list.add(Column.getColumn("PluginVersionGroups", "MAJOR_PLUGIN_VERSION"));	
		list.add(Column.getColumn("PluginVersionGroups", "PLUGIN_NAME"));
		list.add(Column.getColumn("Components", "CLASS_ID"));
		list.add(Column.getColumn("Components", "COMPONENT_ID"));
		 return list;
	}

}
