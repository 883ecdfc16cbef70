/*
 * Builds the JSON list of filter groups for a comma-separated list of filter names. Each name is
 * looked up in classMapper to a FilterMapper class name, and that class is created by reflection.
 * Its map gives the table, selected column, optional criteria and join, and a title, and one query
 * per name fills that group's options. The result has the shape filters: [{selectGroup, options:
 * [{Label, value}]}].
 */
package com.me.bmp.util.filter;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.me.bmp.server.util.BSPUtil;

import java.sql.Connection;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FilterJsonPopulator {

    private static String status = "ScanStatus";
    private static String domains = "Domains";
    private static String browsers = "Browsers";
    private static String plugins = "Plugins";
    /**
     * Maps each filter name to a mapper class name; init swaps in a fully built map with one
     * assignment, so a reader sees either the old map or the complete new one.
     */
    private static volatile HashMap classMapper = new HashMap();
    private static String statusClass = "com.me.bmp.util.filter.ScanStatusFilterMapper";
    private static String domainClass = "com.me.bmp.util.filter.DomainsFilterMapper";
    private static String browserclass = "com.me.bmp.util.filter.BrowserFilterMapper";
    private static String pluginclass = "com.me.bmp.util.filter.PluginFilterMapper";

    public static void init() {
        HashMap mapper = new HashMap();
        mapper.put(status, statusClass);
        mapper.put(domains, domainClass);
        mapper.put(browsers, browserclass);
        mapper.put(plugins, pluginclass);
        classMapper = mapper;
    }

    public static JSONObject populateFilterJson(String filters) throws JSONException,ClassNotFoundException,InstantiationException,IllegalAccessException
    {
        // init runs on every call, so the lookup map is rebuilt before each use and needs no
        // separate setup step.
        init();
        // Names are matched exactly, with no trimming. For example, "Browsers,Plugins" gives two
        // groups in that order, while " Plugins" finds no entry; a missing entry passes a null
        // class name to Class.forName, which then throws NullPointerException.
        String filter[] = filters.split(",");
        JSONArray responseFilter = new JSONArray();
        for (int i = 0; i < filter.length; i++) {
            JSONObject tmp = new JSONObject();
            FilterMapper filtermapper = (FilterMapper) Class.forName((String) classMapper.get(filter[i])).newInstance();
            HashMap filterMapping = new HashMap();
            filterMapping = filtermapper.getFilterTable();
            SelectQuery sq = (SelectQuery) new SelectQueryImpl(Table.getTable((String) filterMapping.get("Table")));
            Column filtercolumn = (Column) filterMapping.get("SelectColumn");
            // Selecting DISTINCT under the alias filter makes each value appear once and lets the
            // loop below read it back by that alias.
            filtercolumn = filtercolumn.distinct();
            filtercolumn.setColumnAlias("filter");
            sq.addSelectColumn(filtercolumn);
            if (filterMapping.containsKey("Criteria")) {
                sq.setCriteria((Criteria) filterMapping.get("Criteria"));
            }
            if (filterMapping.containsKey("Join")) {
                sq.addJoin((Join) filterMapping.get("Join"));
            }
            tmp.put("selectGroup", (String) filterMapping.get("title"));
            Connection conn = null;
            DataSet ds = null;
            try {
                RelationalAPI rapi = RelationalAPI.getInstance();
                conn = rapi.getConnection();
                ds = rapi.executeQuery(sq, conn);
                JSONArray options = new JSONArray();
                while (ds.next()) {
                    JSONObject filterval = new JSONObject();
                    // The same database value serves as both the label and the value of an option.
                    filterval.put("Label", ds.getValue("filter"));
                    filterval.put("value", ds.getValue("filter"));
                    options.put(filterval);
                }
                tmp.put("options", options);
                responseFilter.put(tmp);
            } catch (Exception e) {
                return null;
            } finally {
                // This also runs on the null return, so the connection taken in this iteration is
                // released on both paths.
                new BSPUtil().closeDataSetAndConnection(ds, conn);
            }
        }
        JSONObject response = new JSONObject();
        response.put("filters", responseFilter);
        return response;
    }
}
