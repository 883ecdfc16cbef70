package com.adventnet.ds.query;

import java.util.List;

/**
 * Stand-in for SelectQuery of the host's query API
 * (the host is not in this repository): the members the module calls.
 */
public class SelectQuery {
    public void addGroupByColumn(Column arg0) {
        throw new UnsupportedOperationException("not written yet");
    }

    public void addJoin(Join arg0) {
        throw new UnsupportedOperationException("not written yet");
    }

    public void addSelectColumn(Column arg0) {
        throw new UnsupportedOperationException("not written yet");
    }

    public void addSelectColumns(List<Column> arg0) {
        throw new UnsupportedOperationException("not written yet");
    }

    public void addSortColumn(SortColumn arg0) {
        throw new UnsupportedOperationException("not written yet");
    }

    public Object clone() {
        throw new UnsupportedOperationException("not written yet");
    }

    public Criteria getCriteria() {
        throw new UnsupportedOperationException("not written yet");
    }

    public List getSelectColumns() {
        throw new UnsupportedOperationException("not written yet");
    }

    public List<SortColumn> getSortColumns() {
        throw new UnsupportedOperationException("not written yet");
    }

    public void removeSelectColumn(Column arg0) {
        throw new UnsupportedOperationException("not written yet");
    }

    public void setCriteria(Object arg0) {
        throw new UnsupportedOperationException("not written yet");
    }

    public void setDistinct(Boolean arg0) {
        throw new UnsupportedOperationException("not written yet");
    }

    public void setGroupByClause(GroupByClause arg0) {
        throw new UnsupportedOperationException("not written yet");
    }

    public void setRange(Range arg0) {
        throw new UnsupportedOperationException("not written yet");
    }
}
