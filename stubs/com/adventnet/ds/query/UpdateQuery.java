package com.adventnet.ds.query;

import java.util.List;
import java.util.Map;

/**
 * Stand-in for UpdateQuery of the host's query API: sets columns of the rows of a table that meet
 * a criteria (see UpdateQueryImpl).
 */
public interface UpdateQuery {

    String getTableName();

    void addJoin(Join join);

    List<Join> getJoins();

    Criteria getCriteria();

    void setCriteria(Criteria criteria);

    void setUpdateColumn(String columnName, Object value);

    Map<String, Object> getUpdateColumns();
}
