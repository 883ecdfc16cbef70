/*
 * Restricts a table-backed plugin report to unsigned plugins, optionally narrowed to one resource
 * and to managed resources, and then hands the query to the parent controller. setCriteria builds
 * the criteria chain from the resource_id request parameter, sets it on the query and then calls
 * the parent setCriteria.
 */
package com.me.bmp.webclient.compliance;

import com.adventnet.client.view.web.ViewContext;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.me.bmp.util.BMPCriteria;
import com.me.bmp.webclient.viewcontroller.BSPEmberTableController;

import javax.servlet.http.HttpServletRequest;

public class CompliancePluginDetailReport extends BSPEmberTableController {

    @Override
    public void setCriteria(SelectQuery selectQuery, ViewContext viewCtx) {
        HttpServletRequest request = viewCtx.getRequest();
        String resoureid = request.getParameter("resource_id");

        Criteria cr = null;
        // cr starts out null, so the unsigned-signature condition always becomes the base of the
        // chain.
        Criteria cr1 = new Criteria(new Column("ResourceToPluginRel", "SIGNATURE"), "Unsigned", QueryConstants.EQUAL);
        if(cr == null){
            cr = cr1;
        } else {
            cr = cr.and(cr1);
        }
        // Without resource_id only the unsigned condition applies. With it, the managed-resource
        // criteria is added even when the value is "all", which drops only the single-resource
        // match. E.g. resource_id=12 gives SIGNATURE = Unsigned AND RESOURCE_ID = 12 AND the
        // managed criteria.
        if (resoureid != null) {
            if (!resoureid.equals("all")) {
                // The id is compared as the raw parameter string, not parsed to a number.
                Criteria cri1 = new Criteria(new Column("Resource", "RESOURCE_ID"), resoureid, QueryConstants.EQUAL);
                if(cr == null){
                    cr = cri1;
                } else {
                    cr = cr.and(cri1);
                }
            }            

            Criteria cri3 = BMPCriteria.getManagedCriteria();
            if(cr == null){
                cr = cri3;
            } else {
                cr = cr.and(cri3);
            }
        }

        selectQuery.setCriteria(cr);        
        super.setCriteria(selectQuery, viewCtx);
    }
    
}
