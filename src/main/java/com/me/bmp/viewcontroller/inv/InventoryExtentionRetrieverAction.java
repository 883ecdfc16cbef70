/*
 * Table controller for the extensions installed on resources. It builds one criteria from request
 * parameters, ANDing each present filter onto a base condition on MANAGED_RESOURCE_ID. It then
 * replaces the query's criteria and calls the parent's setCriteria last.
 */
package com.me.bmp.viewcontroller.inv;

import com.adventnet.client.view.web.ViewContext;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.me.bmp.util.BMPCriteria;
import com.me.bmp.webclient.viewcontroller.BSPEmberTableController;

import javax.servlet.http.HttpServletRequest;

/**
 * This class will return the relevant details of individualextensions
 */
public class InventoryExtentionRetrieverAction extends BSPEmberTableController {

    @Override
    public void setCriteria(SelectQuery selectQuery, ViewContext viewCtx) {

        HttpServletRequest request = viewCtx.getRequest();
        String resId = request.getParameter("resource_id");
        String state = request.getParameter("individual_extensions_type");
        String extension_id = request.getParameter("extension_id");
        String browser_type = request.getParameter("browser_type");
        //Base criteria: managed resource id greater than zero
        Criteria commonCri = new Criteria(new Column("ResourceToExtensions","MANAGED_RESOURCE_ID"), 0, 5);
        // resource_id is compared as the raw request string, without parsing.
        if (resId != null) {
            Criteria cri1 = new Criteria(new Column("ResourceToExtensions","MANAGED_RESOURCE_ID"), resId, QueryConstants.EQUAL);
            commonCri = commonCri.and(cri1);
        }
	// A comma list is split into an array, so "a,b" gives two values for the operator-8 condition
	// on BROWSER_TYPE, while "all" in any case skips the filter.
	if (browser_type!=null&&!browser_type.equalsIgnoreCase("all")) {
            String[] filterary = browser_type.split(",");
            Criteria cri1 = new Criteria(new Column("ExtensionGroups","BROWSER_TYPE"), filterary, 8);
            commonCri = commonCri.and(cri1);
        }
        // A missing state, or "all" in any case, leaves the extension type unfiltered.
        if (state!=null&&!state.equalsIgnoreCase("all")) {
            Criteria cri2 = new Criteria(new Column("ExtensionGroups","EXTENSION_TYPE"), state, QueryConstants.EQUAL);
            commonCri = commonCri.and(cri2);	
        }
        if(extension_id!=null)
        {
            Criteria crit4 = new Criteria(new Column("ExtensionDetails","EXTENSION_ID"), extension_id, QueryConstants.EQUAL);    
            commonCri = commonCri.and(crit4);	   
        }
        // Only the BSPInstalledextensions view, matched with case, adds the joins from Resource
        // through ManagedComputer to ManagedResourceBsp and ANDs in BMPCriteria's managed
        // criteria.
        if (viewCtx.getUniqueId().equals("BSPInstalledextensions")){
            selectQuery.addJoin(new Join("Resource", "ManagedComputer", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
            selectQuery.addJoin(new Join("ManagedComputer", "ManagedResourceBsp", new String[]{"RESOURCE_ID"}, new String[]{"MANAGED_RESOURCE_ID"}, Join.INNER_JOIN));
            Criteria cr2 = BMPCriteria.getManagedCriteria();

            commonCri = commonCri.and(cr2);
        }
        // This replaces any criteria already on the query before the parent runs.
        selectQuery.setCriteria(commonCri);
        super.setCriteria(selectQuery, viewCtx);
    }
}
