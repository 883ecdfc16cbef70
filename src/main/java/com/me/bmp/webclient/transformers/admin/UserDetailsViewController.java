/*
 * Narrows the users table to one role when the request carries a non-empty role_id parameter, then
 * lets the base controller add its own criteria.
 */
package com.me.bmp.webclient.transformers.admin;

import com.adventnet.client.view.web.ViewContext;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQuery;
import com.me.bmp.webclient.viewcontroller.BSPEmberTableController;

import javax.servlet.http.HttpServletRequest;

public class UserDetailsViewController extends BSPEmberTableController {

    @Override
    public void setCriteria(SelectQuery query, ViewContext viewCtx) {
        HttpServletRequest request = viewCtx.getRequest();
        String roleId = request.getParameter("role_id");
        if (roleId != null && !roleId.isEmpty()) {
            // role_id must be a decimal long such as "5". A non-numeric value makes parseLong
            // throw NumberFormatException.
            Criteria cr = new Criteria(Column.getColumn("UMRole", "UM_ROLE_ID"), Long.valueOf(Long.parseLong(roleId)), 0);
            // The role filter is ANDed onto any existing criteria; when there are none, it becomes
            // the whole criteria.
            query.setCriteria(query.getCriteria() != null ? query.getCriteria().and(cr) : cr);
        }
        super.setCriteria(query, viewCtx);
    }
}
