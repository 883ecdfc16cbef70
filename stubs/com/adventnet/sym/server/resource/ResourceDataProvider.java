package com.adventnet.sym.server.resource;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Stand-in for ResourceDataProvider of the host's server framework: the managed computers, from
 * the host's tables.
 */
public class ResourceDataProvider {

    private static final Logger LOGGER = Logger.getLogger("HostLogger");

    /**
     * The ManagedComputer rows (with their Resource rows) meeting the criteria; all when null.
     */
    public static DataObject getManagedComputerDO(Criteria criteria) {
        final SelectQuery query = new SelectQueryImpl(Table.getTable("ManagedComputer"));
        query.addJoin(new Join("ManagedComputer", "Resource", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
        query.addSelectColumn(Column.getColumn(null, "*"));
        query.setCriteria(criteria);
        try {
            return DataAccess.get(query);
        } catch (DataAccessException ex) {
            LOGGER.log(Level.SEVERE, "Cannot read the managed computers", ex);
            throw new IllegalStateException(ex);
        }
    }
}
