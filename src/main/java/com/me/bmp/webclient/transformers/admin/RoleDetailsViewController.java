/*
 * Extends the roles table query so that each role row also carries the number of users mapped to
 * it. setCriteria joins UMRole to UsersRoleMapping on UM_ROLE_ID and adds a COUNT of LOGIN_ID
 * aliased userCount. It then groups by the UMRole columns so each role yields one row, and finally
 * hands the query to the base controller.
 */
package com.me.bmp.webclient.transformers.admin;

import com.adventnet.client.view.web.ViewContext;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.GroupByClause;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.me.bmp.webclient.viewcontroller.BSPEmberTableController;

import java.util.ArrayList;

public class RoleDetailsViewController extends BSPEmberTableController {
    @Override
    public void setCriteria(SelectQuery query, ViewContext viewCtx) {
        query.addJoin(new Join("UMRole","UsersRoleMapping",new String[] {"UM_ROLE_ID"},new String[] {"UM_ROLE_ID"},1));
        // The alias userCount is the property name the user-count column transformer reads back
        // for each row.
        Column userCountAS = Column.getColumn("UsersRoleMapping", "LOGIN_ID").count();
        userCountAS.setColumnAlias("userCount");
        userCountAS.setType(4);
        query.addSelectColumn(userCountAS);
        // Grouping by these columns collapses a role's joined mapping rows into one row whose
        // count is its number of users. Any further non-aggregated UMRole column the view selects
        // would need adding here too.
        ArrayList<Column> arrayList = new ArrayList<Column>();
        arrayList.add(Column.getColumn("UMRole", "UM_ROLE_ID"));
        arrayList.add(Column.getColumn("UMRole", "UM_ROLE_NAME"));
        arrayList.add(Column.getColumn("UMRole", "ADMIN_NAME"));
        arrayList.add(Column.getColumn("UMRole", "STATUS"));
        arrayList.add(Column.getColumn("UMRole", "CREATION_TIME"));
        arrayList.add(Column.getColumn("UMRole", "MODIFIED_TIME"));
        arrayList.add(Column.getColumn("UMRole", "UM_ROLE_DESCRIPTION"));
        arrayList.add(Column.getColumn("UMRole", "IS_EDITABLE"));
        query.setGroupByClause(new GroupByClause(arrayList));
        // The base controller runs last, so its criteria apply to the query that is already joined
        // and grouped.
        super.setCriteria(query, viewCtx);
    }
}
