/*
 * Static read helpers for configuration data, all querying through BSPUtil's persistence.
 * getConfigurations lists the ConfigData linked to a collection in execution order and calls
 * getConfigurationDO for each. getConfigurationDO looks up the config type and uses
 * BMPConfigQueryUtil to build the query for that type; getConfigDataItemsDO does the same for one
 * config data item. getConfigLabel and getConfigID map between CONFIG_ID and CONFIG_NAME in the
 * Configuration table. Failures are logged and rethrown as SyMException with code 1001, while
 * lookups that find nothing return an empty list, null or -1.
 */
package com.me.bmp.server.config;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.devicemanagement.framework.server.config.ConfigUtil;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.server.util.DBUtil;

import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Contains common utility methods needed for configuration related operations
 *
 */
public class BMPConfigUtil extends ConfigUtil {

    /**
     * Same logger name as BMPConfigHandler, so both classes write to one log.
     */
    private static Logger logger = Logger.getLogger("BMPConfigurationLogger");

    /**
     * Get all the configurations (ConfigData) associated with the given
     * collectionId
     *
     * @param collectionId
     * @return list of configuration DataObjects
     * @throws SyMException
     */
    public static java.util.List getConfigurations(Long collectionId) throws SyMException {
        logger.log(Level.INFO, "getConfigurations() invoked with collection id: " + collectionId);
        java.util.List configList = new java.util.ArrayList();
        
        try {
            String relTblName = "CfgDataToCollection";
            // Reads every column of the CfgDataToCollection link rows for the collection.
            com.adventnet.ds.query.SelectQuery selectQuery = new com.adventnet.ds.query.SelectQueryImpl(new com.adventnet.ds.query.Table("CfgDataToCollection"));
            com.adventnet.ds.query.Column col = com.adventnet.ds.query.Column.getColumn(relTblName, "COLLECTION_ID");
            selectQuery.addSelectColumn(new com.adventnet.ds.query.Column(null, "*"));
            com.adventnet.ds.query.Criteria criteria = new com.adventnet.ds.query.Criteria(col, collectionId, 0);
            selectQuery.setCriteria(criteria);

            //order by ORDER_OF_EXECUTION
            SortColumn sortColumn = new SortColumn("CfgDataToCollection", "ORDER_OF_EXECUTION", true);
            // Rows are appended in iteration order, so this sort fixes the order of the returned
            // list.
            selectQuery.addSortColumn(sortColumn);

            DataObject collRelDO = com.me.bmp.server.util.BSPUtil.getPersistence().get(selectQuery);
            // An empty result leaves configList empty, and it is returned without error.
            if (!collRelDO.isEmpty()) {
                Iterator rows = collRelDO.getRows(relTblName);
                while (rows.hasNext()) {
                    Row row = (Row) rows.next();
                    Long cfgDataId = (Long) row.get("CONFIG_DATA_ID");
                   // Costs one further query per linked row; an exception on any row aborts the
                   // whole call, so no partial list is returned.
                   configList.add(getConfigurationDO(cfgDataId));
                }
            }
        } catch (com.adventnet.persistence.DataAccessException ex) {
            logger.log(Level.SEVERE, "Error while retrieving configurations for collection id: " + collectionId, ex);
            // Both catch branches use the same code 1001, so callers cannot tell a database error
            // from any other failure by the code.
            throw new SyMException(1001, ex);
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Error while retrieving configurations for collection id: " + collectionId, ex);
            throw new SyMException(1001, ex);
        }

        logger.log(Level.FINEST, "Returning ConfigData list for given collectionId: "+collectionId+" is: "+configList);
        return configList;
    }

    /**
     * Gets the configuration data items for the given config id and
     * configDataItemID.
     *
     * @param configID
     * @param configDataItemID
     * @return DataObject holding the matching configuration data
     * @throws SyMException
     */
    public static DataObject getConfigDataItemsDO(int configID, Long configDataItemID) throws SyMException {
        com.adventnet.ds.query.SelectQuery query = null;
        try {
            // The query shape depends on the config type; the criteria set next narrows it to the
            // single item with that CONFIG_DATA_ITEM_ID.
            query = BMPConfigQueryUtil.getConfigDataQuery(configID);
            com.adventnet.ds.query.Column col = com.adventnet.ds.query.Column.getColumn("ConfigDataItem", "CONFIG_DATA_ITEM_ID");
            com.adventnet.ds.query.Criteria criteria = new com.adventnet.ds.query.Criteria(col, configDataItemID, 0);
            query.setCriteria(criteria);
            // Selects all columns of the tables in the query.
            query.addSelectColumn(new Column(null, "*"));
            logger.log(Level.FINEST, "Config Select Query: {0} for fetching configuration with config data item id: {1}", new Object[]{query, configDataItemID});
            DataObject resultDO = com.me.bmp.server.util.BSPUtil.getPersistence().get(query);
            return resultDO;
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Caught Exception while retrieving ConfigData for given configDataId: " + configDataItemID + " query used: " + query, ex);
            throw new SyMException(1001, ex);
        }
    }

    /**
     * Two-step read: fetches CONFIG_ID for the ConfigData row, then builds that type's query
     * through BMPConfigQueryUtil and filters it to the same CONFIG_DATA_ID. Any failure surfaces
     * as SyMException 1001.
     */
    public static DataObject getConfigurationDO(Long configDataId) throws SyMException {
        com.adventnet.ds.query.SelectQuery query = null;
        try {
            Integer configType = (Integer) DBUtil.getValueFromDB("ConfigData", "CONFIG_DATA_ID", configDataId, "CONFIG_ID");
            query = BMPConfigQueryUtil.getConfigDataQuery(configType);
            com.adventnet.ds.query.Column col = com.adventnet.ds.query.Column.getColumn("ConfigData", "CONFIG_DATA_ID");
            com.adventnet.ds.query.Criteria criteria = new com.adventnet.ds.query.Criteria(col, configDataId, 0);
            query.setCriteria(criteria);
            query.addSelectColumn(new Column(null, "*"));
            logger.log(Level.FINEST, "Config Select Query: " + query + " for fetching configuration with config data id: " + configDataId);
            DataObject resultDO = com.me.bmp.server.util.BSPUtil.getPersistence().get(query);
            return resultDO;
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Caught Exception while retrieving ConfigData for given configDataId: " + configDataId + " query used: " + query, ex);
            throw new SyMException(1001, ex);
        }
    }

    /**
     * Method to get the Config Label for the given Config Id
     *
     * @param configID
     * @return configLabel
     * @throws SyMException If any problem occurs in getting the Config Label
     */
    public static String getConfigLabel(int configID) throws SyMException {
        String configLabel = null;
        try {
            String configurationTable = "Configuration";
            com.adventnet.ds.query.SelectQuery query = new com.adventnet.ds.query.SelectQueryImpl(com.adventnet.ds.query.Table.getTable(configurationTable));
            query.addSelectColumn(new Column(null, "*"));
            com.adventnet.ds.query.Column col = com.adventnet.ds.query.Column.getColumn(configurationTable, "CONFIG_ID");
            com.adventnet.ds.query.Criteria criteria = new com.adventnet.ds.query.Criteria(col, Integer.valueOf(configID), 0);
            query.setCriteria(criteria);
            DataObject resultDO = com.me.bmp.server.util.BSPUtil.getPersistence().get(query);
            // Returns null when no Configuration row has that CONFIG_ID.
            if (!resultDO.isEmpty() && resultDO.containsTable(configurationTable)) {
                configLabel = (String) resultDO.getFirstValue(configurationTable, "CONFIG_NAME");
            }
            return configLabel;
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception while getting config Label for the given config id :" + configID, ex);
            throw new SyMException(1001, "Exception while getting config Label for the given config id", ex);
        }

    }
    
     /**
      * Reverse of getConfigLabel: returns the CONFIG_ID of the first Configuration row with that
      * CONFIG_NAME, or -1 when none matches.
      */
     public static int getConfigID(String configLabel) throws SyMException {
        int configID = -1;
        try {
            String configurationTable = "Configuration";
            com.adventnet.ds.query.SelectQuery query = new com.adventnet.ds.query.SelectQueryImpl(com.adventnet.ds.query.Table.getTable(configurationTable));
            query.addSelectColumn(new Column(null, "*"));
            com.adventnet.ds.query.Column col = com.adventnet.ds.query.Column.getColumn(configurationTable, "CONFIG_NAME");
            com.adventnet.ds.query.Criteria criteria = new com.adventnet.ds.query.Criteria(col, configLabel, 0);
            query.setCriteria(criteria);
            DataObject resultDO = com.me.bmp.server.util.BSPUtil.getPersistence().get(query);
            if (!resultDO.isEmpty() && resultDO.containsTable(configurationTable)) {
                // Unboxes CONFIG_ID, so the column must hold an Integer.
                configID = (Integer) resultDO.getFirstValue(configurationTable, "CONFIG_ID");
            }
            return configID;
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception while getting config Label for the given config id :" + configID, ex);
            throw new SyMException(1001, "Exception while getting config Label for the given config id", ex);
        }

    }
    
    
}
