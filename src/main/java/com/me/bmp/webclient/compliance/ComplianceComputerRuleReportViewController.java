/*
 * Narrows a table-backed report query by two optional request parameters and then hands it to the
 * parent controller. setCriteria reads category_id and resource_id, builds an equality criteria
 * for each one present, ANDs them, sets the result on the query and then calls the parent
 * setCriteria.
 */
package com.me.bmp.webclient.compliance;

import com.adventnet.client.view.web.ViewContext;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.me.bmp.webclient.viewcontroller.BSPEmberTableController;

import javax.servlet.http.HttpServletRequest;

public class ComplianceComputerRuleReportViewController extends BSPEmberTableController {

    @Override
    public void setCriteria(SelectQuery selectQuery, ViewContext viewCtx) {
        HttpServletRequest request = viewCtx.getRequest();

        // A missing category_id becomes -1, which means no rule filter, and a non-numeric value
        // throws NumberFormatException.
        Long category_id = Long.parseLong(request.getParameter("category_id") == null
                ? "-1"
                : request.getParameter("category_id"));
        Criteria cr = null;

        if (category_id != -1) {
            Criteria cr1 = new Criteria(new Column("ComplianceRules", "RULE_ID"), category_id, QueryConstants.EQUAL);
            cr = cr1;
        }

        Long managed_resource_id = Long.parseLong(request.getParameter("resource_id") == null
                ? "-1"
                : request.getParameter("resource_id"));

        if (managed_resource_id != -1) {
            Criteria cr1 = new Criteria(new Column("ManagedResourceBsp", "MANAGED_RESOURCE_ID"), managed_resource_id, QueryConstants.EQUAL);

            // When both ids are given they are combined, e.g. category_id=3 and resource_id=9
            // gives RULE_ID = 3 AND MANAGED_RESOURCE_ID = 9.
            if (cr == null) {
                cr = cr1;
            } else {
                cr = cr.and(cr1);
            }
        }

        // With neither parameter present, cr is still null when it is passed here.
        selectQuery.setCriteria(cr);
        super.setCriteria(selectQuery, viewCtx);
    }
}
