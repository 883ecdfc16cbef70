package com.adventnet.ds.query;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for GroupByClause of the host's query API: the grouping columns of a query and the
 * criteria on the groups (HAVING).
 */
public class GroupByClause {

    private final List<Column> groupByColumns;
    private final Criteria havingCriteria;

    public GroupByClause(final List groupByColumns) {
        this(groupByColumns, null);
    }

    public GroupByClause(final List groupByColumns, final Criteria havingCriteria) {
        this.groupByColumns = new ArrayList<>(groupByColumns);
        this.havingCriteria = havingCriteria;
    }

    public List<Column> getGroupByColumns() {
        return this.groupByColumns;
    }

    public Criteria getCriteria() {
        return this.havingCriteria;
    }
}
