/*
 * Table controller for web domains. After the parent's criteria are applied, it adds a PLUGINS
 * column built by an ARRAY_STRING_ARRAY_ARG function over plugin names. It groups rows by domain,
 * visit, zone, resource and plugin group columns, and can narrow the result to one resource id
 * taken from the request.
 */
package com.me.bmp.viewcontroller.inv;

import com.adventnet.client.view.web.ViewContext;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.GroupByClause;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.Table;
import com.me.bmp.webclient.viewcontroller.BSPEmberTableController;

import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

public class BSPWebDomainsTableViewController extends BSPEmberTableController {

    @SuppressWarnings("deprecation")
	@Override
    public void setCriteria(SelectQuery sQuery, ViewContext viewCtx) {
        // The parent runs first, so any criteria it sets are kept and ANDed with the resource
        // filter below.
        super.setCriteria(sQuery, viewCtx);
        //All Web Plugin Names as an Array
        Column pluginNameArrayColumn = Column.createFunction("ARRAY_STRING_ARRAY_ARG", new Object[]{Column.getColumn("PluginVersionGroups","PLUGIN_NAME"),Table.getTable("PluginVersionGroups"),Column.getColumn("PluginGroups","PLUGIN_GROUP_ID"),Column.getColumn("PluginVersionGroups","PLUGIN_GROUP_ID")});
        // The column gets the alias PLUGINS and is typed VARCHAR, so the view reads it as one
        // string column.
        pluginNameArrayColumn.setColumnAlias("PLUGINS");
        pluginNameArrayColumn.setType(Types.VARCHAR);
        sQuery.addSelectColumn(pluginNameArrayColumn);
        
        List<Column> list = new ArrayList<Column>();
        list.add(Column.getColumn("WebDomains", "WEB_DOMAIN_NAME"));
        list.add(Column.getColumn("ResourceToWebDomains", "NO_OF_VISITS"));
        list.add(Column.getColumn("IEZones", "ZONE_NAME"));
        list.add(Column.getColumn("ResourceToWebDomains", "LAST_VISIT"));   
        list.add(Column.getColumn("ResourceToWebDomains", "ZONE"));
        list.add(Column.getColumn("Resource", "NAME"));
        list.add(Column.getColumn("Resource", "RESOURCE_ID"));
        list.add(Column.getColumn("PluginGroups", "PLUGIN_GROUP_ID"));

        // Each output row is one distinct combination of these eight grouped columns.
        GroupByClause groupByClause = new GroupByClause(list);
        sQuery.setGroupByClause(groupByClause);
        String resource_id = viewCtx.getRequest().getParameter("resource_id");
        // resource_id is optional; it is trimmed and then parsed, so " 42 " becomes 42, while a
        // non-numeric value throws NumberFormatException.
        if (resource_id != null && !resource_id.trim().isEmpty()) {
            Criteria resourceTableCri = new Criteria(
                    Column.getColumn("Resource", "RESOURCE_ID"),
                    Long.parseLong(resource_id.trim()),
                    QueryConstants.EQUAL);

            // The resource condition is ANDed onto existing criteria, or set alone when the query
            // has none.
            sQuery.setCriteria(sQuery.getCriteria() != null ? sQuery.getCriteria().and(resourceTableCri) : resourceTableCri);
        }
    }

}
