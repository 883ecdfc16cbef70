package com.me.devicemanagement.framework.server.config;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.server.util.SyMUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Stand-in for ConfigUtil of the host's configuration framework: reads the configurations of a
 * collection (CfgDataToCollection, ConfigData).
 */
public class ConfigUtil {
    public ConfigUtil() {
    }

    /**
     * The CONFIG_IDs (Integer) of the collection's configurations, in ORDER_OF_EXECUTION.
     */
    public static List getConfigIds(Long collectionID) throws SyMException {
        try {
            final SelectQuery query = new SelectQueryImpl(Table.getTable("CfgDataToCollection"));
            query.addJoin(new Join("CfgDataToCollection", "ConfigData", new String[]{"CONFIG_DATA_ID"}, new String[]{"CONFIG_DATA_ID"}, Join.INNER_JOIN));
            query.addSelectColumn(Column.getColumn("CfgDataToCollection", "*"));
            query.addSelectColumn(Column.getColumn("ConfigData", "*"));
            query.setCriteria(new Criteria(Column.getColumn("CfgDataToCollection", "COLLECTION_ID"), collectionID, QueryConstants.EQUAL));
            query.addSortColumn(new SortColumn("CfgDataToCollection", "ORDER_OF_EXECUTION", true));
            final DataObject configDO = SyMUtil.getPersistence().get(query);
            final List configIDs = new ArrayList();
            final Iterator<Row> rows = configDO.getRows("CfgDataToCollection");
            while (rows.hasNext()) {
                final Row relRow = rows.next();
                configIDs.add(configDO.getValue("ConfigData", "CONFIG_ID", new Criteria(Column.getColumn("ConfigData", "CONFIG_DATA_ID"), relRow.get("CONFIG_DATA_ID"), QueryConstants.EQUAL)));
            }
            return configIDs;
        } catch (DataAccessException ex) {
            throw new SyMException(1001, "Exception while reading the configurations of collection " + collectionID, ex);
        }
    }
}
