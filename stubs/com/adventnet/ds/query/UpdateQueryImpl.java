package com.adventnet.ds.query;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for UpdateQueryImpl of the host's query API; DataAccess.update runs it.
 */
public class UpdateQueryImpl implements UpdateQuery {

    private final String tableName;
    private final List<Join> joins = new ArrayList<>();
    private final Map<String, Object> updateColumns = new LinkedHashMap<>();
    private Criteria criteria;

    public UpdateQueryImpl(final String tableName) {
        this.tableName = tableName;
    }

    @Override
    public String getTableName() {
        return this.tableName;
    }

    @Override
    public void addJoin(final Join join) {
        this.joins.add(join);
    }

    @Override
    public List<Join> getJoins() {
        return this.joins;
    }

    @Override
    public Criteria getCriteria() {
        return this.criteria;
    }

    @Override
    public void setCriteria(final Criteria criteria) {
        this.criteria = criteria;
    }

    @Override
    public void setUpdateColumn(final String columnName, final Object value) {
        this.updateColumns.put(columnName, value);
    }

    @Override
    public Map<String, Object> getUpdateColumns() {
        return this.updateColumns;
    }
}
