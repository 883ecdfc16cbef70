/*
 * Restricts a browser table query to one resource when the request carries resource_id, AND-ing
 * that condition after any criteria already on the query, then delegates to the parent controller.
 */
package com.me.bmp.webclient.bmp.inv;

import com.adventnet.client.view.web.ViewContext;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQuery;
import com.me.bmp.webclient.viewcontroller.BSPEmberTableController;

import javax.servlet.http.HttpServletRequest;

public class BmpBrowserTableRetrieverAction extends BSPEmberTableController {

    @Override
    public void setCriteria(SelectQuery selectQuery, ViewContext viewCtx) {
        Criteria cri = null;
        HttpServletRequest request = viewCtx.getRequest();
        String resId = request.getParameter("resource_id");

        // Without resource_id the query reaches the parent unchanged.
        if (resId != null) {
            cri = new Criteria(new Column("Resource", "RESOURCE_ID"), resId, 0);
            selectQuery.setCriteria((selectQuery.getCriteria() != null) ? selectQuery.getCriteria().and(cri) : cri);
        }
        super.setCriteria(selectQuery, viewCtx);
    }
}
