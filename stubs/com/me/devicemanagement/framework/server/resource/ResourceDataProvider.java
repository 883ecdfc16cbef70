package com.me.devicemanagement.framework.server.resource;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;

/**
 * Stand-in for ResourceDataProvider of the host's device-management framework: resources
 * (computers, domains, groups) from the host's Resource table.
 */
public class ResourceDataProvider {

    /** The resource's name; null when there is no such resource. */
    public static String getResourceName(Long resourceId) {
        return host.Sql.queryValue("SELECT NAME FROM Resource WHERE RESOURCE_ID = ?", resourceId);
    }

    /**
     * The Resource rows of that type in the domain or workgroup (DOMAIN_NETBIOS_NAME, any case).
     */
    public static DataObject getResourceRowsAlone(String domainName, int resourceType) throws DataAccessException {
        return DataAccess.get("Resource", new Criteria(Column.getColumn("Resource", "DOMAIN_NETBIOS_NAME"), domainName, QueryConstants.EQUAL, false)
                .and(new Criteria(Column.getColumn("Resource", "RESOURCE_TYPE"), resourceType, QueryConstants.EQUAL)));
    }
}
