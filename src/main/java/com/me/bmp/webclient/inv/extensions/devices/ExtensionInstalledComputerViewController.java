/*
 * Builds the query criteria for a table of managed computers, filtered by extension names taken
 * from the request. The comma-separated "names" parameter becomes a criterion on
 * ExtensionDetails.NAME, joined onto the managed criteria, and every selected column is made a
 * group-by column. When search_type is "not_in", the filtered query is run at once, its Resource
 * IDs are gathered, and the criteria are rebuilt from those IDs. The base controller's setCriteria
 * runs last, on the finished query.
 */
package com.me.bmp.webclient.inv.extensions.devices;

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

public class ExtensionInstalledComputerViewController extends BSPEmberTableController {
    
    @Override
    public void setCriteria(SelectQuery selectQuery, ViewContext viewCtx) {
        HttpServletRequest request = viewCtx.getRequest();
        String extensionName = request.getParameter("names");
        String searchType = request.getParameter("search_type");
        Criteria cr = BMPCriteria.getManagedCriteria();
        if (extensionName != null) {
            // Parts are not trimmed, so "Chrome, Zoom" gives "Chrome" and " Zoom", and the second
            // part keeps its leading space in the match.
            String[] extensionList = extensionName.split(",");
            int queryConstant = 8;
            if(extensionList != null && extensionList.length > 0) {
                Criteria cr1 = new Criteria(new Column("ExtensionDetails", "NAME"), extensionList, queryConstant);
                cr = cr.and(cr1);
            }
        }
        // Grouping by all selected columns collapses rows that are identical in every one of them,
        // so a computer that repeats with the same values shows once.
        GroupByClause gpc = new GroupByClause(selectQuery.getSelectColumns());
        selectQuery.setGroupByClause(gpc);
        if (cr != null) {
            selectQuery.setCriteria(cr);
        }
        // Replace the criteria with one excluding the resources matched above
        if (searchType != null && (searchType.equalsIgnoreCase("not_in") )) {
            try {
                // This must follow the group-by and setCriteria calls above, because the ID list
                // comes from running the query with the name filter already applied.
                DataObject resourceDo = DataAccess.get(selectQuery);
                // Only rows of the Resource table are read, so the list holds one RESOURCE_ID per
                // matched computer row.
                List managedResourceList = DBUtil.getColumnValuesAsList(resourceDo.getRows("Resource"), "RESOURCE_ID");
                Criteria excludeList = new Criteria(new Column("Resource", "RESOURCE_ID"), managedResourceList.toArray(), 9);
                excludeList = excludeList.and(BMPCriteria.getManagedCriteria());
                // The ID criterion is joined with the managed criteria set above. If the fetch
                // fails, the error is logged and raised, since the name filter would otherwise
                // stay and the view would list matches instead of non-matches.
                selectQuery.setCriteria(excludeList);
            } catch (DataAccessException e) {
                Logger.getLogger("BMPInventoryLogger").log(Level.INFO, "Exception in getting resource id", e);
                throw new RuntimeException("Exception in getting resource id", e);
            } catch (Exception e) {
                Logger.getLogger("BMPInventoryLogger").log(Level.INFO, "Exception in getting resource id", e);
                throw new RuntimeException("Exception in getting resource id", e);
            }
        }
        // The base class gets the query in its final form, with either the name filter or the
        // ID-based criteria.
        super.setCriteria(selectQuery, viewCtx);
    }
}
