package com.me.devicemanagement.framework.server.admin;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.sym.server.admin.SoMUtil;

/**
 * Stand-in for DomainHandler of the host's device-management framework: the managed domains and
 * workgroups, each a Resource of type 5 with its ManagedDomain row.
 */
public class DomainHandler {

    private static final DomainHandler INSTANCE = new DomainHandler();

    public static DomainHandler getInstance() {
        return INSTANCE;
    }

    /**
     * The managed domains meeting the criteria (on Resource or ManagedDomain columns): their
     * Resource and ManagedDomain rows.
     */
    public DataObject getDomainsDO(Criteria criteria) throws DataAccessException {
        final SelectQuery query = new SelectQueryImpl(Table.getTable("Resource"));
        query.addJoin(new Join("Resource", "ManagedDomain", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
        query.addSelectColumn(Column.getColumn(null, "*"));
        final Criteria domains = new Criteria(Column.getColumn("Resource", "RESOURCE_TYPE"), SoMUtil.DOMAIN_RESOURCE_TYPE, QueryConstants.EQUAL);
        query.setCriteria(criteria == null ? domains : domains.and(criteria));
        return DataAccess.get(query);
    }
}
