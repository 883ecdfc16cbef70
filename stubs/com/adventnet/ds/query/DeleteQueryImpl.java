package com.adventnet.ds.query;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for DeleteQueryImpl of the host's query API; DataAccess.delete runs it.
 */
public class DeleteQueryImpl implements DeleteQuery {

    private final String tableName;
    private final List<Join> joins = new ArrayList<>();
    private Criteria criteria;

    public DeleteQueryImpl(final String tableName) {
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
}
