/*
 * Table controller for patch details that filters AffectedComponentPatchStatus rows to one
 * RESOURCE_ID before calling the parent's setCriteria.
 */
package com.me.bmp.viewcontroller.inv;

import com.adventnet.client.view.web.ViewContext;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.me.bmp.webclient.viewcontroller.BSPEmberTableController;

import javax.servlet.http.HttpServletRequest;

/**
 * This class will return the relevant details of Patch Details
 */
public class InventoryPatchDetailsRetrieverAction extends BSPEmberTableController {

    @Override
    public void setCriteria(SelectQuery selectQuery, ViewContext viewCtx) {

        HttpServletRequest request = viewCtx.getRequest();
        String state = request.getParameter("resource_id");
        // The variable state holds the resource_id parameter. A missing value or "all" leaves the
        // query's criteria unchanged; otherwise it replaces them with an equality on the raw
        // string.
        if (state!=null&&!state.equalsIgnoreCase("all")) {
            Criteria cri = new Criteria(new Column("AffectedComponentPatchStatus","RESOURCE_ID"), state, QueryConstants.EQUAL);
            selectQuery.setCriteria(cri);
        }
        super.setCriteria(selectQuery, viewCtx);
    }
}
