/*
 * Narrows a browser-details table query using request parameters, then hands it to the parent
 * controller. Each parameter that is present builds one Criteria, and that Criteria is AND-ed into
 * the accumulator cri. The accumulated filters are then joined with the managed-resource criteria
 * and with any criteria already on the query. Two branches also add joins and call
 * setGroupByClause, so the shape of the result depends on which parameters and which view are
 * present. A sort on browser name is added, and super.setCriteria runs last so that it sees the
 * finished query.
 */
package com.me.bmp.webclient.bmp.inv;

import com.adventnet.client.view.web.ViewContext;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.GroupByClause;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SortColumn;
import com.me.bmp.util.BMPCriteria;
import com.me.bmp.webclient.viewcontroller.BSPEmberTableController;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

public class BmpBrowserDetailsTableRetrieverAction extends BSPEmberTableController {

    @Override
    public void setCriteria(SelectQuery selectQuery, ViewContext viewCtx) {
        final HttpServletRequest request = viewCtx.getRequest();
        final String browser_id = request.getParameter("browser_id");
        final String latest_version = request.getParameter("latest_version");
        final String rulebasedcomputer = request.getParameter("rulebasedcomputer");
        final String default_browser_id = request.getParameter("default_browser_id");
        String plugin_id = request.getParameter("plugin_type");
        String outdatd_plugin_type = request.getParameter("outdatd_plugin_type");
        final String version = request.getParameter("application_version");
        // cri starts as null, so the first filter that applies becomes cri itself and each later
        // filter is AND-ed onto it; every branch below repeats this null check.
        Criteria cri = null;
        if (browser_id != null) {
            final Criteria cri2 = new Criteria(new Column("Browsers", "BROWSER_ID"), browser_id, 0);
            if (cri == null) {
                cri = cri2;
            } else {
                cri = cri.and(cri2);
            }
        }
        if (latest_version != null) {
            final Criteria cri2 = new Criteria(new Column("InstalledBrowsers","BSP_APPLICATION_VERSION"), latest_version, 1);
            if (cri == null) {
                cri = cri2;
            }
            else {
                cri = cri.and(cri2);
            }
        }
        if (rulebasedcomputer != null && !rulebasedcomputer.isEmpty()) {
            // rulebasedcomputer is a comma-separated id list, for example "12,15" becomes
            // {"12","15"}, and the whole array goes into one Criteria on MANAGED_RESOURCE_ID; an
            // empty string is skipped by the isEmpty check.
            final String[] computers = rulebasedcomputer.split(",");
            final Criteria cri2 = new Criteria(new Column("ManagedResourceBsp", "MANAGED_RESOURCE_ID"), computers, 8);
            if (cri == null) {
                cri = cri2;
            } else {
                cri = cri.and(cri2);
            }
        }
        if (version != null && !version.isEmpty()) {
            // The comma-separated application_version values are matched against
            // BrowsersGroup.BROWSER_GROUP_ID, not against a version column.
            final String[] versions = version.split(",");
            final Criteria cri2 = new Criteria(new Column("BrowsersGroup", "BROWSER_GROUP_ID"), versions, 8);
            if (cri == null) {
                cri = cri2;
            } else {
                cri = cri.and(cri2);
            }
        }
        // Both an empty value and "-1" leave the default-browser filter off. Otherwise
        // DefaultBrowserInResource is joined on MANAGED_RESOURCE_ID so that its BROWSER_ID can be
        // filtered. The group-by merges rows that are identical in the seven listed columns into
        // one.
        if (default_browser_id != null && !default_browser_id.isEmpty() && !default_browser_id.equalsIgnoreCase("-1")) {
            selectQuery.addJoin(new Join("ManagedResourceBsp", "DefaultBrowserInResource", new String[] { "MANAGED_RESOURCE_ID" }, new String[] { "MANAGED_RESOURCE_ID" }, 2));
            final Criteria cri3 = new Criteria(new Column("DefaultBrowserInResource", "BROWSER_ID"), default_browser_id, 0);
            final Column resourceName = new Column("Resource", "NAME");
            final Column netBiosName = new Column("Resource", "DOMAIN_NETBIOS_NAME");
            final Column browserName = new Column("Browsers", "BROWSER_NAME");
            final Column applicationVersion = new Column("InstalledBrowsers","BSP_APPLICATION_VERSION");
            final Column browserId = new Column("Browsers", "BROWSER_ID");
            final Column osName = new Column("Computer", "OS_NAME");
            final Column lastAccessTime = new Column("ManagedResourceBsp", "LAST_ACCESS_TIME");
            final List groupByColumns = new ArrayList();
            groupByColumns.add(resourceName);
            groupByColumns.add(netBiosName);
            groupByColumns.add(browserName);
            groupByColumns.add(applicationVersion);
            groupByColumns.add(browserId);
            groupByColumns.add(osName);
            groupByColumns.add(lastAccessTime);
            final GroupByClause gpc = new GroupByClause(groupByColumns);
            selectQuery.setGroupByClause(gpc);
            if (cri == null) {
                cri = cri3;
            } else {
                cri = cri.and(cri3);
            }
        }
        // plugin_type carries marker words in front of ids. "unsigned" is removed before "signed",
        // because the other order would leave "un" behind. For example, "outdated12,15" becomes
        // "12,15", and a bare "signed" becomes "".
        if (plugin_id != null && !plugin_id.equalsIgnoreCase("all")) {
            plugin_id = plugin_id.replace("outdated", "");
            plugin_id = plugin_id.replace("unsigned", "");
            plugin_id = plugin_id.replace("signed", "");
            Criteria cri4 = null;
            // When only marker words were sent, the filter compares PLUGIN_ID with -1 instead of
            // passing an empty array.
            if (plugin_id.isEmpty()) {
                cri4 = new Criteria(new Column("PluginDetails", "PLUGIN_ID"), (-1L), 0);
            } else {
                final String[] plugin_ids = plugin_id.split(",");
                cri4 = new Criteria(new Column("PluginDetails", "PLUGIN_ID"), plugin_ids, 8);
            }
            if (cri == null) {
                cri = cri4;
            } else {
                cri = cri.and(cri4);
            }
        }
        // Only the "outdated" marker is stripped here, so for example "outdated7" becomes "7".
        // This filter is AND-ed alongside the plugin_type one, so both can apply at once.
        if (outdatd_plugin_type != null && !outdatd_plugin_type.equalsIgnoreCase("all")) {
            outdatd_plugin_type = outdatd_plugin_type.replace("outdated", "");
            Criteria cri4 = null;
            if (outdatd_plugin_type.isEmpty()) {
                cri4 = new Criteria(new Column("PluginDetails", "PLUGIN_ID"), (-1L), 0);
            } else {
                final String[] outdatd_plugin_ids = outdatd_plugin_type.split(",");
                cri4 = new Criteria(new Column("PluginDetails", "PLUGIN_ID"), outdatd_plugin_ids, 8);
            }
            if (cri == null) {
                cri = cri4;
            } else {
                cri = cri.and(cri4);
            }
        }
        // The join chain runs PluginDetails, ResourceToPluginRel, ManagedResourceBsp, Resource,
        // ManagedComputer, and is added only for the BrowsertoPluginDetails view. cri is checked
        // before the managed criteria are merged in, so the joins depend on at least one request
        // filter having been set. This group-by call comes after the default-browser one, so it is
        // the last setGroupByClause made.
        if (viewCtx.getUniqueId().equalsIgnoreCase("BrowsertoPluginDetails") && cri != null) {
            selectQuery.addJoin(new Join("PluginDetails", "ResourceToPluginRel", new String[] { "PLUGIN_ID" }, new String[] { "INSTALLED_PLUGIN_ID" }, 2));
            selectQuery.addJoin(new Join("ResourceToPluginRel", "ManagedResourceBsp", new String[] { "MANAGED_RESOURCE_ID" }, new String[] { "MANAGED_RESOURCE_ID" }, 2));
            selectQuery.addJoin(new Join("ManagedResourceBsp", "Resource", new String[] { "MANAGED_RESOURCE_ID" }, new String[] { "RESOURCE_ID" }, 2));
            selectQuery.addJoin(new Join("Resource", "ManagedComputer", new String[] { "RESOURCE_ID" }, new String[] { "RESOURCE_ID" }, 2));
            final List<Column> groupByColumns2 = (List<Column>)new ArrayList();
            groupByColumns2.add(Column.getColumn("Browsers", "BROWSER_NAME"));
            groupByColumns2.add(Column.getColumn("BrowserPluginRel", "INSTALLED_PLUGIN_ID"));
            groupByColumns2.add(Column.getColumn("PluginDetails", "PLUGIN_ID"));
            groupByColumns2.add(Column.getColumn("PluginDetails", "MINOR_PLUGIN_VERSION"));
            groupByColumns2.add(Column.getColumn("PluginVersionGroups", "PLUGIN_NAME"));
            groupByColumns2.add(Column.getColumn("PluginGroups", "PLUGIN_TYPE"));
            final GroupByClause grpBy = new GroupByClause((List)groupByColumns2);
            selectQuery.setGroupByClause(grpBy);
        }
        // The managed-resource criteria are always added, whether or not any request filter
        // applied.
        if (cri == null) {
            cri = BMPCriteria.getManagedCriteria();
        } else {
            cri = cri.and(BMPCriteria.getManagedCriteria());
        }
        if (cri != null) {
            // Criteria already on the query are kept by AND-ing them after the new ones.
            selectQuery.setCriteria((selectQuery.getCriteria() != null) ? cri.and(selectQuery.getCriteria()) : cri);
        }
        selectQuery.addSortColumn(new SortColumn(new Column("Browsers", "BROWSER_NAME"), true));
        // The parent runs only after the criteria, joins, grouping and sort are all in place.
        super.setCriteria(selectQuery, viewCtx);
    }
}
