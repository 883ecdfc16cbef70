package com.adventnet.persistence;

import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQuery;

/**
 * Stand-in for Persistence of the host's persistence: the same reads and writes as DataAccess,
 * through an object the host hands out.
 */
public class Persistence {

    public DataObject constructDataObject() {
        return DataAccess.constructDataObject();
    }

    public DataObject get(final SelectQuery query) throws DataAccessException {
        return DataAccess.get(query);
    }

    /** The table's rows that meet a Criteria, or that hold every value a Row sets. */
    public DataObject get(final String tableName, final Object condition) throws DataAccessException {
        return condition instanceof Row ? DataAccess.get(tableName, (Row) condition) : DataAccess.get(tableName, (Criteria) condition);
    }

    /** Writes the DataObject's changes and hands it back, its new rows holding their keys. */
    public DataObject add(final DataObject dataObject) throws DataAccessException {
        DataAccess.add(dataObject);
        return dataObject;
    }

    public void update(final Object update) throws DataAccessException {
        DataAccess.update(update);
    }

    public void delete(final Object delete) throws DataAccessException {
        DataAccess.delete(delete);
    }
}
