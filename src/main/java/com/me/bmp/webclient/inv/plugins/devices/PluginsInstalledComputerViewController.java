/*
 * Sets the criteria for a table of managed computers filtered by plugin names from the request.
 * The managed criteria is the starting point, and a criterion on PluginVersionGroups.PLUGIN_NAME
 * built from the comma-split "names" parameter is joined onto it. All selected columns become the
 * group-by. For search_type "not_in", the query is executed immediately, and its Resource IDs
 * replace the name filter in a criterion on Resource.RESOURCE_ID that is joined again with the
 * managed criteria. Finally the base controller receives the query.
 */
package com.me.bmp.webclient.inv.plugins.devices;

import com.adventnet.client.view.web.ViewContext;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.GroupByClause;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.me.bmp.util.BMPCriteria;
import com.me.bmp.webclient.viewcontroller.BSPEmberTableController;
import com.me.devicemanagement.framework.server.util.DBUtil;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

public class PluginsInstalledComputerViewController extends BSPEmberTableController {
    
    @Override
    public void setCriteria(SelectQuery selectQuery, ViewContext viewCtx) {
        HttpServletRequest request = viewCtx.getRequest();
        String pluginName = request.getParameter("names");
        String searchType = request.getParameter("search_type");
        // The same operator constant is passed for the name criterion as in the extensions
        // controller.
        int queryConstant = 8;
        Criteria cr = null;
        Criteria managedCriteria = BMPCriteria.getManagedCriteria();
        if(cr == null){
        	 cr = managedCriteria;
        }
        else{
        	cr = cr.and(managedCriteria);
        }
        if (pluginName != null) {
            // With "a,b" the list holds "a" and "b"; surrounding spaces stay part of each name.
            String[] pluginList = pluginName.split(",");
            if(pluginList != null && pluginList.length > 0) {
                Criteria cr1 = new Criteria(new Column("PluginVersionGroups", "PLUGIN_NAME"), pluginList, queryConstant);
                if(cr == null){
                	 cr = cr1;
                }else{
                	cr= cr.and(cr1);
                }
            }
        }
        // Grouping by all selected columns removes rows that repeat in every selected value.
        GroupByClause gpc = new GroupByClause(selectQuery.getSelectColumns());
        selectQuery.setGroupByClause(gpc);
        if (cr != null) {
            selectQuery.setCriteria(cr);
        }
        // Replace the criteria with one excluding the resources matched above
        if (searchType != null && (searchType.equalsIgnoreCase("not_in"))) {
            try {
                // This runs with the name criteria and group-by already set, so it must come after
                // them, and it costs one extra database read per request.
                DataObject resourceDo = DataAccess.get(selectQuery);
                // The IDs come only from the rows of the Resource table in the fetched object.
                List managedResourceList = DBUtil.getColumnValuesAsList(resourceDo.getRows("Resource"), "RESOURCE_ID");
                Criteria excludeList = new Criteria(new Column("Resource", "RESOURCE_ID"), managedResourceList.toArray(), 9);
                // The managed criteria is added back so the excluded result still covers only
                // managed resources. If the fetch fails, the error is logged and raised, since the
                // name filter would otherwise stay and the view would list matches instead.
                selectQuery.setCriteria(excludeList.and(BMPCriteria.getManagedCriteria()));
            } catch (DataAccessException e) {
                Logger.getLogger("BMPInventoryLogger").log(Level.INFO, "Exception in getting resource id", e);
                throw new RuntimeException("Exception in getting resource id", e);
            } catch (Exception e) {
                Logger.getLogger("BMPInventoryLogger").log(Level.INFO, "Exception in getting resource id", e);
                throw new RuntimeException("Exception in getting resource id", e);
            }
        }
        // This is called only after the criteria have their final form, or not at all if the
        // exclusion step threw.
        super.setCriteria(selectQuery, viewCtx);
    }
}
