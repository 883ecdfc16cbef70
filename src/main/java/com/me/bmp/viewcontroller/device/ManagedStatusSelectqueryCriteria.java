/*
 * Before delegating to the parent's setCriteria, this replaces the query's criteria with
 * BMPCriteria's managed criteria for every view except BSPSoMManagedComputers, where the view id
 * is compared ignoring case.
 */
package com.me.bmp.viewcontroller.device;

import com.adventnet.client.view.web.ViewContext;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQuery;
import com.me.bmp.util.BMPCriteria;
import com.me.bmp.webclient.viewcontroller.BSPEmberTableController;

public class ManagedStatusSelectqueryCriteria extends BSPEmberTableController
{
    @Override
    public void setCriteria(SelectQuery selectQuery, ViewContext viewCtx) {

        viewCtx.getRequest();
        Criteria cri =null;
        cri = BMPCriteria.getManagedCriteria();
        String viewName = viewCtx.getUniqueId();
        if(!viewName.equalsIgnoreCase("BSPSoMManagedComputers")){
            selectQuery.setCriteria(cri);
        }
        // This runs after the criteria is set, so the parent receives the query already narrowed.
        super.setCriteria(selectQuery, viewCtx);
        
    }
   
}
