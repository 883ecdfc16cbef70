/*
 * Extends a web domain group table query with the users who created and last modified each group
 * and a count of the web domains mapped to it. Two left joins attach aliased copies of AaaUser,
 * and an inner join attaches WebDomainGroupMapping. A GROUP BY over the plain selected columns
 * collapses the mapping rows into one row per group carrying the count. Unlike the other
 * controllers, this one does not call the parent setCriteria.
 */
package com.me.bmp.viewcontroller.policies.webdomaingroup;

import com.adventnet.client.view.web.ViewContext;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.GroupByClause;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.Table;
import com.me.bmp.webclient.viewcontroller.BSPEmberTableController;

import java.util.ArrayList;
import java.util.List;

public class WebDomainsGroupViewController extends BSPEmberTableController{

    @Override
    public void setCriteria(SelectQuery sQuery, ViewContext viewCtx) {
        Table table = Table.getTable("WebDomainGroup");
        Table table1 = Table.getTable("AaaUser","CreatedUser");
        Table table2 = Table.getTable("AaaUser","ModifiedUser");
        
        // Left joins keep a group whose CREATED_BY or LAST_MODIFIED_BY has no matching AaaUser
        // row; the user columns are then null.
        Join join1 = new Join(table, table1, new String[]{"CREATED_BY"}, new String[]{"USER_ID"}, Join.LEFT_JOIN);
        Join join2 = new Join(table, table2, new String[]{"LAST_MODIFIED_BY"}, new String[]{"USER_ID"}, Join.LEFT_JOIN);
        // Because this join is inner, groups with no mapping rows do not appear in the listing at
        // all.
        Join join3 = new Join(table, Table.getTable("WebDomainGroupMapping"), new String[]{"GROUP_ID"}, new String[]{"GROUP_ID"}, Join.INNER_JOIN);

        sQuery.addJoin(join1);
        sQuery.addJoin(join2);
        sQuery.addJoin(join3);

        // The count of mapped WEB_DOMAIN_ID values per group is exposed under the alias
        // webdomaincount.
        Column count = Column.getColumn("WebDomainGroupMapping", "WEB_DOMAIN_ID").count();
        count.setColumnAlias("webdomaincount");
        sQuery.addSelectColumn(count);

        // The third argument gives each column an alias prefixed with its table alias, which keeps
        // the two AaaUser copies apart in the result.
        Column createdUserId = Column.getColumn(table1.getTableAlias(), "USER_ID","CreatedUser.USER_ID");
        Column modifiedUserId = Column.getColumn(table2.getTableAlias(), "USER_ID","ModifiedUser.USER_ID");
        Column createdUserName = Column.getColumn(table1.getTableAlias(), "FIRST_NAME","CreatedUser.FIRST_NAME");
        Column modifiedUserName = Column.getColumn(table2.getTableAlias(), "FIRST_NAME","ModifiedUser.FIRST_NAME");

        sQuery.addSelectColumn(createdUserId);
        sQuery.addSelectColumn(createdUserName);
        sQuery.addSelectColumn(modifiedUserId);
        sQuery.addSelectColumn(modifiedUserName);
        
        // The count aggregates per group only if every non-aggregated selected column is listed
        // here, so a new plain select column needs a matching entry.
        List<Column> groupByColumns = new ArrayList<>();

        groupByColumns.add(Column.getColumn("WebDomainGroup","GROUP_ID"));
        groupByColumns.add(modifiedUserId);
        groupByColumns.add(modifiedUserName);
        groupByColumns.add(createdUserId);
        groupByColumns.add(createdUserName);
        groupByColumns.add(Column.getColumn("WebDomainGroup","GROUP_NAME"));
        groupByColumns.add(Column.getColumn("WebDomainGroup","DESCRIPTION"));
        groupByColumns.add(Column.getColumn("WebDomainGroup","CREATED_TIME"));
        groupByColumns.add(Column.getColumn("WebDomainGroup","CREATED_BY"));
        groupByColumns.add(Column.getColumn("WebDomainGroup","LAST_MODIFIED_BY"));
        groupByColumns.add(Column.getColumn("WebDomainGroup","MODIFIED_TIME"));
        sQuery.setGroupByClause(new GroupByClause(groupByColumns));
    }
}
