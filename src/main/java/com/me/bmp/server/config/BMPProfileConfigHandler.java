/*
 * Creates, edits, clones, publishes and deletes profile collections and their payloads on the
 * persistence layer that BSPUtil returns. Storing and cloning a payload share one path: the
 * ConfigData and CfgDataToCollection rows of a collection are read or built into a DataObject, the
 * form bean named by ConfigRetriever for the config id adds its item and payload rows, and the
 * whole DataObject is then written in one call. Deletions run child tables first and parent rows
 * last, and deleteProfile reuses the configuration delete. Every failure becomes SyMException
 * 1001, except in deleteProfile, which reports failure by returning false.
 */
package com.me.bmp.server.config;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.internal.UniqueValueHolder;
import com.me.bmp.server.profiles.BSPProfileHandler;
import com.me.bmp.server.util.BSPUtil;
import com.me.bmp.webclient.formbean.BMPDefaultFormBean;
import com.me.devicemanagement.framework.server.authentication.DMUserHandler;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.util.DBUtil;
import com.me.mdm.server.config.MDMCollectionUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Profile and payload configuration of the module: creates, modifies, clones, publishes and
 * deletes profile collections, and stores payloads (ConfigData, ConfigDataItem and the payload
 * tables filled by the form bean of each config id).
 */
public class BMPProfileConfigHandler {

    private static Logger logger = Logger.getLogger("BMPProfileConfigLogger");

    /**
     * Creates a profile with its first collection (version 1, not published). The profile gets
     * platform 1 unless PLATFORM_TYPE is given, and PROFILE_NAME as PROFILE_IDENTIFIER unless one
     * is given. PROFILE_ID and COLLECTION_ID are put into profileJSON.
     */
    public static void addProfileCollection(JSONObject profileJSON) throws SyMException {
        try {
            // Writing the default back means the handler always receives a PLATFORM_TYPE: an
            // absent value becomes 1, and a given 2 stays 2.
            profileJSON.put("PLATFORM_TYPE", profileJSON.optInt("PLATFORM_TYPE", 1));
            // The name is copied only when the identifier is absent and the name is present; with
            // neither key, neither is set.
            if (!profileJSON.has("PROFILE_IDENTIFIER") && profileJSON.has("PROFILE_NAME")) {
                profileJSON.put("PROFILE_IDENTIFIER", profileJSON.getString("PROFILE_NAME"));
            }
            // The log reads PROFILE_ID back from profileJSON because this method never sets it
            // itself; the handler call fills it in.
            Long collectionID = BSPProfileHandler.addOrUpdateProfileCollectionDO(profileJSON);
            logger.log(Level.INFO, "Profile {0} created with collection {1}", new Object[]{profileJSON.opt("PROFILE_ID"), collectionID});
        } catch (JSONException ex) {
            logger.log(Level.SEVERE, "Exception in addProfileCollection", ex);
            // Only JSONException is wrapped here; runtime exceptions from the handler reach the
            // caller unchanged.
            throw new SyMException(1001, ex);
        }
    }

    /**
     * Applies PROFILE_NAME and PROFILE_DESCRIPTION of the request to the profile, stamps
     * LAST_MODIFIED_BY, and renames the latest collection with the profile.
     */
    public static void modifyProfileCollection(JSONObject profileJSON) throws SyMException {
        try {
            // getLong throws JSONException when PROFILE_ID is missing, which becomes SyMException
            // 1001 below.
            Long profileID = profileJSON.getLong("PROFILE_ID");
            // A fresh map is built so that only the keys set here reach the handler, whatever else
            // the request holds.
            JSONObject profileMap = new JSONObject();
            profileMap.put("PROFILE_ID", profileID);
            // opt returns null for an absent key, and JSONObject.put with a null value removes the
            // key, so an absent LAST_MODIFIED_BY or description is simply left out of the map.
            profileMap.put("LAST_MODIFIED_BY", profileJSON.opt("LAST_MODIFIED_BY"));
            profileMap.put("PROFILE_DESCRIPTION", profileJSON.opt("PROFILE_DESCRIPTION"));
            if (profileJSON.has("PROFILE_NAME")) {
                profileMap.put("PROFILE_NAME", profileJSON.get("PROFILE_NAME"));
                // COLLECTION_ID is passed only together with a new name, so the latest collection
                // is renamed along with the profile; a request without PROFILE_NAME passes no
                // collection.
                profileMap.put("COLLECTION_ID", BSPProfileHandler.getRecentProfileCollectionID(profileID));
            }
            BSPProfileHandler.addOrUpdateProfileCollectionDO(profileMap);
        } catch (JSONException ex) {
            logger.log(Level.SEVERE, "Exception in modifyProfileCollection", ex);
            throw new SyMException(1001, ex);
        }
    }

    /**
     * Stores one payload. configJSON holds COLLECTION_ID, CURRENT_CONFIG (the config label) and,
     * under that label, the payload form with CONFIG_ID, BEAN_NAME and the fields; a positive
     * CONFIG_DATA_ITEM_ID in the form modifies that payload. The configuration (ConfigData) of the
     * config id is created for the collection when it has none. The form bean turns the form into
     * rows, which are written in one go; the payload's CONFIG_DATA_ITEM_ID is put into configJSON.
     */
    public static void addOrModifyConfiguration(JSONObject configJSON) throws SyMException {
        try {
            // CURRENT_CONFIG is the key under which the payload form itself sits in configJSON.
            String configLabel = configJSON.getString("CURRENT_CONFIG");
            JSONObject payloadForm = configJSON.getJSONObject(configLabel);
            // A CONFIG_ID in the form takes precedence over the top-level one, and it is written
            // back so the bean finds it in the form in either case.
            int configID = payloadForm.has("CONFIG_ID") ? payloadForm.getInt("CONFIG_ID") : configJSON.getInt("CONFIG_ID");
            payloadForm.put("CONFIG_ID", configID);
            Long collectionID = configJSON.getLong("COLLECTION_ID");
            String beanName = ConfigRetriever.getBeanName(configID);

            DataObject configDO = getCollectionConfigDO(collectionID, configID);
            // An empty result means the collection has no configuration of this config id yet, so
            // a new ConfigData row and its link row go into the same DataObject and are written
            // together with the payload.
            if (configDO.isEmpty()) {
                Row configDataRow = new Row("ConfigData");
                configDataRow.set("CONFIG_ID", configID);
                configDO.addRow(configDataRow);
                // The new configuration runs after the existing ones: a highest ORDER_OF_EXECUTION
                // of 3 gives 4, and a collection with no links (null) gives 1.
                Object lastOrder = DBUtil.getMaxOfValue("CfgDataToCollection", "ORDER_OF_EXECUTION", new Criteria(Column.getColumn("CfgDataToCollection", "COLLECTION_ID"), collectionID, QueryConstants.EQUAL));
                Row collectionRelRow = new Row("CfgDataToCollection");
                collectionRelRow.set("COLLECTION_ID", collectionID);
                // The link row takes the ConfigData row's id value before anything is stored, so
                // both rows receive the same generated id when the DataObject is written.
                collectionRelRow.set("CONFIG_DATA_ID", configDataRow.get("CONFIG_DATA_ID"));
                collectionRelRow.set("ORDER_OF_EXECUTION", (lastOrder == null) ? 1 : ((Number) lastOrder).intValue() + 1);
                configDO.addRow(collectionRelRow);
            }
            // optLong returns 0 for an absent key, which takes the add path.
            long configDataItemID = payloadForm.optLong("CONFIG_DATA_ITEM_ID");
            if (configDataItemID > 0) {
                // The beans edit the rows of the payload being modified, so they are loaded first.
                configDO.merge(BMPConfigUtil.getConfigDataItemsDO(configID, configDataItemID));
            }

            // A missing class becomes SyMException 1001, while a class that is not a
            // BMPDefaultFormBean throws a runtime exception that is rethrown unchanged.
            BMPDefaultFormBean bean = (BMPDefaultFormBean) Class.forName(beanName).newInstance();
            // The bean receives the whole request, the single form as a one-element array, and the
            // DataObject it must fill.
            bean.dynaFormToDO(configJSON, new JSONObject[]{payloadForm}, configDO);

            // Before the update, an item row added by the bean still holds a UniqueValueHolder as
            // its id, while rows loaded from the table hold stored values; if there are several
            // new rows, the last one seen is kept.
            Row newItemRow = null;
            Iterator itemRows = configDO.getRows("ConfigDataItem");
            while (itemRows.hasNext()) {
                Row itemRow = (Row) itemRows.next();
                if (itemRow.get("CONFIG_DATA_ITEM_ID") instanceof UniqueValueHolder) {
                    newItemRow = itemRow;
                }
            }
            // One update writes the ConfigData row, its link, the items and the payload rows
            // together.
            BSPUtil.getPersistence().update(configDO);

            if (newItemRow != null) {
                Object itemID = newItemRow.get("CONFIG_DATA_ITEM_ID");
                // After the update the holder carries the assigned id, and getValue unwraps it.
                configJSON.put("CONFIG_DATA_ITEM_ID", (itemID instanceof UniqueValueHolder) ? ((UniqueValueHolder) itemID).getValue() : itemID);
            } else {
                // When no new item row exists, the id from the form is returned, which is 0 if the
                // form had none.
                configJSON.put("CONFIG_DATA_ITEM_ID", configDataItemID);
            }
            logger.log(Level.INFO, "Payload {0} of config {1} stored in collection {2}", new Object[]{configJSON.opt("CONFIG_DATA_ITEM_ID"), configID, collectionID});
        } catch (SyMException ex) {
            // SyMException is rethrown first so that its own code is kept rather than being
            // wrapped again by the generic branch.
            throw ex;
        } catch (RuntimeException ex) {
            // API errors raised by the form beans reach the caller as they are.
            logger.log(Level.INFO, "Payload not stored", ex);
            throw ex;
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Exception in addOrModifyConfiguration", ex);
            // Checked failures such as JSON, data access and reflection errors all become code
            // 1001.
            throw new SyMException(1001, ex);
        }
    }

    /**
     * The CfgDataToCollection and ConfigData rows of the collection's configuration of configID;
     * empty when the collection has none.
     */
    private static DataObject getCollectionConfigDO(Long collectionID, int configID) throws DataAccessException {
        SelectQuery query = new SelectQueryImpl(Table.getTable("CfgDataToCollection"));
        // The inner join leaves out any link row whose ConfigData row does not exist.
        query.addJoin(new Join("CfgDataToCollection", "ConfigData", new String[]{"CONFIG_DATA_ID"}, new String[]{"CONFIG_DATA_ID"}, Join.INNER_JOIN));
        query.addSelectColumn(Column.getColumn("CfgDataToCollection", "*"));
        query.addSelectColumn(Column.getColumn("ConfigData", "*"));
        // Every configuration that matches both the collection and the config id is returned;
        // deleteConfiguration removes all of them.
        query.setCriteria(new Criteria(Column.getColumn("CfgDataToCollection", "COLLECTION_ID"), collectionID, QueryConstants.EQUAL)
                .and(new Criteria(Column.getColumn("ConfigData", "CONFIG_ID"), Integer.valueOf(configID), QueryConstants.EQUAL)));
        return BSPUtil.getPersistence().get(query);
    }

    /**
     * CONFIG_DATA_ITEM_ID, CONFIG_DATA_ID, CONFIG_ID and LABEL (the config name) of a payload;
     * empty when no such payload exists.
     */
    public static JSONObject getConfigDetailsForConfigDataItem(Long configDataItemID) throws SyMException {
        JSONObject configDetails = new JSONObject();
        try {
            SelectQuery query = new SelectQueryImpl(Table.getTable("ConfigDataItem"));
            query.addJoin(new Join("ConfigDataItem", "ConfigData", new String[]{"CONFIG_DATA_ID"}, new String[]{"CONFIG_DATA_ID"}, Join.INNER_JOIN));
            query.addSelectColumn(Column.getColumn("ConfigDataItem", "*"));
            query.addSelectColumn(Column.getColumn("ConfigData", "*"));
            query.setCriteria(new Criteria(Column.getColumn("ConfigDataItem", "CONFIG_DATA_ITEM_ID"), configDataItemID, QueryConstants.EQUAL));
            DataObject itemDO = BSPUtil.getPersistence().get(query);
            // An unknown item id gives an empty result, with no exception.
            if (!itemDO.isEmpty()) {
                // The inner join ties the item to exactly one ConfigData row, so the first value
                // is that of the item's own configuration.
                Integer configID = (Integer) itemDO.getFirstValue("ConfigData", "CONFIG_ID");
                configDetails.put("CONFIG_DATA_ITEM_ID", configDataItemID);
                configDetails.put("CONFIG_DATA_ID", itemDO.getFirstValue("ConfigData", "CONFIG_DATA_ID"));
                configDetails.put("CONFIG_ID", configID);
                configDetails.put("LABEL", BMPConfigUtil.getConfigLabel(configID));
            }
        } catch (SyMException ex) {
            throw ex;
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Exception in getConfigDetailsForConfigDataItem for item " + configDataItemID, ex);
            throw new SyMException(1001, ex);
        }
        return configDetails;
    }

    /**
     * The CONFIG_DATA_ITEM_IDs of a configuration.
     */
    public static List getConfigDataItemIds(Long configDataID) throws DataAccessException {
        // The list is empty when the configuration has no items.
        DataObject itemDO = BSPUtil.getPersistence().get("ConfigDataItem", new Criteria(Column.getColumn("ConfigDataItem", "CONFIG_DATA_ID"), configDataID, QueryConstants.EQUAL));
        return DBUtil.getColumnValuesAsList(itemDO.getRows("ConfigDataItem"), "CONFIG_DATA_ITEM_ID");
    }

    /**
     * Removes the collection's configuration named configLabel, with all its payloads.
     */
    public static void deleteConfiguration(Long collectionID, String configLabel) throws SyMException {
        try {
            // The label is turned into its config id, and the configuration is then found the same
            // way as when a payload is stored.
            int configID = BMPConfigUtil.getConfigID(configLabel);
            DataObject configDO = getCollectionConfigDO(collectionID, configID);
            List configDataIDs = DBUtil.getColumnValuesAsList(configDO.getRows("ConfigData"), "CONFIG_DATA_ID");
            // When the collection has no configuration with this label, the list is empty and
            // nothing is deleted, but the removal is still logged.
            deleteConfigData(BSPUtil.getPersistence(), configDataIDs);
            logger.log(Level.INFO, "Configuration {0} removed from collection {1}", new Object[]{configLabel, collectionID});
        } catch (SyMException ex) {
            throw ex;
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Exception in deleteConfiguration", ex);
            throw new SyMException(1001, ex);
        }
    }

    /**
     * Deletes configurations: their links to collections, their items and the ConfigData rows.
     * Payload rows are read only through their items, so once the items are gone they are no
     * longer part of any profile.
     */
    private static void deleteConfigData(Persistence persistence, List configDataIDs) throws DataAccessException {
        // No delete runs for an empty list.
        if (!configDataIDs.isEmpty()) {
            Object[] ids = configDataIDs.toArray();
            // Links and items go before the ConfigData rows, so no remaining row refers to a
            // ConfigData row that has been removed.
            persistence.delete(new Criteria(Column.getColumn("CfgDataToCollection", "CONFIG_DATA_ID"), ids, QueryConstants.IN));
            persistence.delete(new Criteria(Column.getColumn("ConfigDataItem", "CONFIG_DATA_ID"), ids, QueryConstants.IN));
            persistence.delete(new Criteria(Column.getColumn("ConfigData", "CONFIG_DATA_ID"), ids, QueryConstants.IN));
        }
    }

    /**
     * Details of the profile a published collection belongs to, for making its next version:
     * PROFILE_ID, PROFILE_NAME, PROFILE_DESCRIPTION, PROFILE_TYPE, PLATFORM_TYPE, SCOPE,
     * CUSTOMER_ID and the cloning user as LAST_MODIFIED_BY. Only the customer's profiles count.
     */
    public static JSONObject getProfileDetailsForCloning(Long collectionID, Long customerID) throws SyMException {
        try {
            SelectQuery query = new SelectQueryImpl(Table.getTable("Profile"));
            query.addJoin(new Join("Profile", "ProfileToCollection", new String[]{"PROFILE_ID"}, new String[]{"PROFILE_ID"}, Join.INNER_JOIN));
            query.addJoin(new Join("Profile", "ProfileToCustomerRel", new String[]{"PROFILE_ID"}, new String[]{"PROFILE_ID"}, Join.INNER_JOIN));
            query.addSelectColumn(Column.getColumn("Profile", "*"));
            query.setCriteria(new Criteria(Column.getColumn("ProfileToCollection", "COLLECTION_ID"), collectionID, QueryConstants.EQUAL)
                    .and(new Criteria(Column.getColumn("ProfileToCustomerRel", "CUSTOMER_ID"), customerID, QueryConstants.EQUAL)));
            // Both joins are inner, so a collection that belongs to another customer's profile
            // yields no row, and the exception below is thrown.
            Row profileRow = BSPUtil.getPersistence().get(query).getFirstRow("Profile");
            if (profileRow == null) {
                // This SyMException is thrown directly and passes through the first catch
                // unchanged.
                throw new SyMException(1001, "No profile of customer " + customerID + " has collection " + collectionID, null);
            }
            JSONObject profileData = new JSONObject();
            // Only these columns are copied; a column that is null is left out, because
            // JSONObject.put with a null value removes the key.
            String[] columns = {"PROFILE_ID", "PROFILE_NAME", "PROFILE_DESCRIPTION", "PROFILE_TYPE", "PLATFORM_TYPE", "SCOPE"};
            for (String column : columns) {
                profileData.put(column, profileRow.get(column));
            }
            profileData.put("CUSTOMER_ID", customerID);
            // LAST_MODIFIED_BY is set only when a login id exists; otherwise the key is absent.
            Long loginID = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginID();
            if (loginID != null) {
                profileData.put("LAST_MODIFIED_BY", DMUserHandler.getDCUserID(loginID));
            }
            return profileData;
        } catch (SyMException ex) {
            throw ex;
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Exception in getProfileDetailsForCloning", ex);
            throw new SyMException(1001, ex);
        }
    }

    /**
     * Copies every configuration of a collection, with its payloads, into another collection.
     * Each copy gets its own ConfigData and the same ORDER_OF_EXECUTION; the form bean of the
     * config id copies the items and payload rows.
     */
    public static void cloneConfigurations(Long collectionID, Long newCollectionID) throws SyMException {
        try {
            Persistence persistence = BSPUtil.getPersistence();
            // Each link row of the source collection is cloned in turn, and each clone is written
            // by its own add call at the end of the loop.
            DataObject relDO = persistence.get("CfgDataToCollection", new Criteria(Column.getColumn("CfgDataToCollection", "COLLECTION_ID"), collectionID, QueryConstants.EQUAL));
            Iterator relRows = relDO.getRows("CfgDataToCollection");
            while (relRows.hasNext()) {
                Row relRow = (Row) relRows.next();
                // The full configuration read from the database is the source the bean copies
                // items and payload rows from.
                DataObject configDOFromDB = BMPConfigUtil.getConfigurationDO((Long) relRow.get("CONFIG_DATA_ID"));
                Row configDataRow = configDOFromDB.getFirstRow("ConfigData");
                Integer configID = (Integer) configDataRow.get("CONFIG_ID");

                DataObject cloneConfigDO = persistence.constructDataObject();
                Row clonedConfigDataRow = new Row("ConfigData");
                // Every non-null column except CONFIG_DATA_ID is copied, so the clone gets a newly
                // generated id.
                List columns = configDataRow.getColumns();
                for (int i = 0; i < columns.size(); i++) {
                    String columnName = (String) columns.get(i);
                    if (!columnName.equals("CONFIG_DATA_ID") && configDataRow.get(columnName) != null) {
                        clonedConfigDataRow.set(columnName, configDataRow.get(columnName));
                    }
                }
                cloneConfigDO.addRow(clonedConfigDataRow);
                Row clonedRelRow = new Row("CfgDataToCollection");
                clonedRelRow.set("COLLECTION_ID", newCollectionID);
                // The new link row takes the clone's id value, not the source id.
                clonedRelRow.set("CONFIG_DATA_ID", clonedConfigDataRow.get("CONFIG_DATA_ID"));
                // Keeping the source order preserves the execution sequence of the configurations
                // in the new collection.
                clonedRelRow.set("ORDER_OF_EXECUTION", relRow.get("ORDER_OF_EXECUTION"));
                cloneConfigDO.addRow(clonedRelRow);

                BMPDefaultFormBean bean = (BMPDefaultFormBean) Class.forName(ConfigRetriever.getBeanName(configID)).newInstance();
                bean.cloneConfigDO(configID, configDOFromDB, cloneConfigDO);
                persistence.add(cloneConfigDO);
            }
            logger.log(Level.INFO, "Configurations of collection {0} cloned into collection {1}", new Object[]{collectionID, newCollectionID});
        } catch (SyMException ex) {
            throw ex;
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Exception in cloneConfigurations", ex);
            throw new SyMException(1001, ex);
        }
    }

    /**
     * Publishes a collection through the module's ConfigOperations plug-in (BMPConfigHandler),
     * which marks it published and writes its install and remove commands. publishJSON holds
     * COLLECTION_ID, PROFILE_ID, CUSTOMER_ID, APP_CONFIG and LAST_MODIFIED_BY.
     */
    public static void publishProfile(JSONObject publishJSON) throws SyMException {
        try {
            Long collectionID = publishJSON.getLong("COLLECTION_ID");
            // The keys are the ones the plug-in reads, including the lower-case "collectionId".
            Properties collectionProps = new Properties();
            collectionProps.put("collectionId", collectionID);
            collectionProps.put("PROFILE_ID", publishJSON.getLong("PROFILE_ID"));
            collectionProps.put("CUSTOMER_ID", publishJSON.getLong("CUSTOMER_ID"));
            // APP_CONFIG defaults to false when the request does not carry it.
            collectionProps.put("APP_CONFIG", publishJSON.optBoolean("APP_CONFIG", false));
            // Optional values are put only when present, because Properties, being a Hashtable,
            // throws NullPointerException on a null value.
            if (publishJSON.has("LAST_MODIFIED_BY")) {
                collectionProps.put("LAST_MODIFIED_BY", publishJSON.getLong("LAST_MODIFIED_BY"));
            }
            if (publishJSON.has("PLATFORM_TYPE")) {
                collectionProps.put("PLATFORM_TYPE", publishJSON.getInt("PLATFORM_TYPE"));
            }
            collectionProps.put("collectionDO", MDMCollectionUtil.getCollection(collectionID));
            String payloadIdentifier = BSPProfileHandler.getProfileIdentifierFromCollectionID(collectionID);
            // A profile without an identifier simply omits this key, for the same null rule.
            if (payloadIdentifier != null) {
                collectionProps.put("PROFILE_PAYLOAD_IDENTIFIER", payloadIdentifier);
            }
            BMPConfigHandler.getInstance().persistCollection(collectionProps);
            logger.log(Level.INFO, "Collection {0} of profile {1} published", new Object[]{collectionID, collectionProps.get("PROFILE_ID")});
        } catch (SyMException ex) {
            throw ex;
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Exception in publishProfile", ex);
            throw new SyMException(1001, ex);
        }
    }

    /**
     * Deletes the customer's profiles among the comma-separated ids for good: their collections,
     * configurations, associations, statuses and history. The device and group profile counts are
     * refreshed. Returns false when none of the profiles is the customer's or a read or write
     * fails; the caller then rolls its transaction back.
     */
    public static Boolean deleteProfile(String profileIDs, Long customerID) {
        try {
            Persistence persistence = BSPUtil.getPersistence();
            SelectQuery query = new SelectQueryImpl(Table.getTable("Profile"));
            query.addJoin(new Join("Profile", "ProfileToCustomerRel", new String[]{"PROFILE_ID"}, new String[]{"PROFILE_ID"}, Join.INNER_JOIN));
            query.addSelectColumn(Column.getColumn("Profile", "*"));
            // The id string is split on commas and matched with IN, and the customer criterion
            // drops ids that are not the customer's without raising an error; for example, "5,9"
            // with only profile 5 owned by the customer deletes only profile 5.
            query.setCriteria(new Criteria(Column.getColumn("Profile", "PROFILE_ID"), profileIDs.split(","), QueryConstants.IN)
                    .and(new Criteria(Column.getColumn("ProfileToCustomerRel", "CUSTOMER_ID"), customerID, QueryConstants.EQUAL)));
            // These are the profiles actually deleted; later steps use this list, not the input
            // string.
            List profileList = DBUtil.getColumnValuesAsList(persistence.get(query).getRows("Profile"), "PROFILE_ID");
            if (profileList.isEmpty()) {
                logger.log(Level.INFO, "None of the profiles {0} belongs to customer {1}", new Object[]{profileIDs, customerID});
                return Boolean.FALSE;
            }
            Object[] profiles = profileList.toArray();
            // Collections, devices and groups are read before any delete, since the rows that name
            // them are removed next.
            List collectionList = DBUtil.getColumnValuesAsList(persistence.get("ProfileToCollection", profileCriteria("ProfileToCollection", profiles)).getRows("ProfileToCollection"), "COLLECTION_ID");
            List resourceList = DBUtil.getColumnValuesAsList(persistence.get("RecentProfileForResource", profileCriteria("RecentProfileForResource", profiles)).getRows("RecentProfileForResource"), "RESOURCE_ID");
            List groupList = DBUtil.getColumnValuesAsList(persistence.get("RecentProfileForGroup", profileCriteria("RecentProfileForGroup", profiles)).getRows("RecentProfileForGroup"), "GROUP_ID");

            // Association, history and recent-collection rows keyed by PROFILE_ID are removed
            // before the profile rows.
            String[] profileTables = {"RecentProfileForResource", "RecentProfileForGroup", "ResourceToProfileHistory", "GroupToProfileHistory", "RecentProfileToColln", "RecentPubProfileToColln"};
            for (String tableName : profileTables) {
                persistence.delete(profileCriteria(tableName, profiles));
            }
            if (!collectionList.isEmpty()) {
                Object[] collections = collectionList.toArray();
                // The configurations of all the collections are gathered and removed through
                // deleteConfigData.
                List configDataIDs = DBUtil.getColumnValuesAsList(persistence.get("CfgDataToCollection", new Criteria(Column.getColumn("CfgDataToCollection", "COLLECTION_ID"), collections, QueryConstants.IN)).getRows("CfgDataToCollection"), "CONFIG_DATA_ID");
                deleteConfigData(persistence, configDataIDs);
                String[] collectionTables = {"MDMCollnToResErrorCode", "CollnToResources", "CollectionToCompliance", "MdCollectionCommand", "CollectionStatus", "ProfileToCollection"};
                for (String tableName : collectionTables) {
                    persistence.delete(new Criteria(Column.getColumn(tableName, "COLLECTION_ID"), collections, QueryConstants.IN));
                }
                // Collection rows are deleted only after every table keyed by COLLECTION_ID has
                // been cleared.
                persistence.delete(new Criteria(Column.getColumn("Collection", "COLLECTION_ID"), collections, QueryConstants.IN));
            }
            // The customer link and then the Profile rows go last, after all rows that refer to
            // them.
            persistence.delete(profileCriteria("ProfileToCustomerRel", profiles));
            persistence.delete(profileCriteria("Profile", profiles));

            // Counts are refreshed for the devices and groups that had one of these profiles,
            // using the ids gathered before the deletes.
            BMPProfileAssociateHandler.getInstance().updateDeviceProfileSummary(new ArrayList(resourceList));
            if (!groupList.isEmpty()) {
                BMPProfileAssociateHandler.getInstance().updateGroupProfileSummary(new ArrayList(groupList));
            }
            logger.log(Level.INFO, "Profiles {0} deleted with collections {1}", new Object[]{profileList, collectionList});
            return Boolean.TRUE;
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Exception in deleteProfile for profiles " + profileIDs, ex);
            return Boolean.FALSE;
        }
    }

    /**
     * Matches the PROFILE_ID column of the named table against every id in the array; each table
     * passed here has that column.
     */
    private static Criteria profileCriteria(String tableName, Object[] profiles) {
        return new Criteria(Column.getColumn(tableName, "PROFILE_ID"), profiles, QueryConstants.IN);
    }
}
