package com.adventnet.ds.query;

import java.util.List;

/**
 * Stand-in for SelectQuery of the host's query API: what a select reads (see SelectQueryImpl).
 */
public interface SelectQuery extends Cloneable {

    Table getBaseTable();

    List<Join> getJoins();

    void addJoin(Join join);

    List<Column> getSelectColumns();

    void addSelectColumn(Column column);

    void addSelectColumns(List<Column> columns);

    void removeSelectColumn(Column column);

    Criteria getCriteria();

    void setCriteria(Object criteria);

    void addGroupByColumn(Column column);

    GroupByClause getGroupByClause();

    void setGroupByClause(GroupByClause groupByClause);

    List<SortColumn> getSortColumns();

    void addSortColumn(SortColumn sortColumn);

    Range getRange();

    void setRange(Range range);

    boolean isDistinct();

    void setDistinct(Boolean distinct);

    Object clone();
}
