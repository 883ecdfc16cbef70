package com.adventnet.ds.query;

import java.util.List;

/**
 * Stand-in for DeleteQuery of the host's query API: deletes the rows of a table that meet a
 * criteria (see DeleteQueryImpl).
 */
public interface DeleteQuery {

    String getTableName();

    void addJoin(Join join);

    List<Join> getJoins();

    Criteria getCriteria();

    void setCriteria(Criteria criteria);
}
