package com.adventnet.sym.server.mdm.config;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.QueryConstructionException;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.me.devicemanagement.framework.server.util.SyMUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.transaction.TransactionManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for ProfileUtil of the host's profile framework: reads about profiles (platform, the
 * devices and groups they are on, whether a customer owns them), moves profiles to trash and
 * deletes them for good, on the host's profile, collection and association tables.
 */
public class ProfileUtil {

    private static final Logger LOGGER = Logger.getLogger("MDMConfigLogger");
    private static ProfileUtil profileUtil = null;

    /** The host's tables that refer to a profile, cleared when it is deleted. */
    private static final String[] PROFILE_TABLES = {"RecentProfileForResource", "RecentProfileForGroup", "ResourceToProfileHistory", "GroupToProfileHistory", "RecentProfileToColln", "RecentPubProfileToColln"};
    /** The host's tables that refer to a collection, cleared when it is deleted (ProfileToCollection and Collection last). */
    private static final String[] COLLECTION_TABLES = {"MDMCollnToResErrorCode", "CollnToResources", "MdCollectionCommand", "CollectionStatus", "ProfileToCollection", "Collection"};

    public ProfileUtil() {
    }

    public static ProfileUtil getInstance() {
        if (profileUtil == null) {
            profileUtil = new ProfileUtil();
        }
        return profileUtil;
    }

    /**
     * Deletes the customer's profiles among profileIDs (comma-separated ids) for good, in one
     * transaction: their associations and history, their collections with their configurations
     * (CfgDataToCollection, ConfigData, ConfigDataItem), statuses and commands, and the profiles.
     * request: profileIDs, CUSTOMER_ID, LOGIN_ID. Returns Status "Acknowledged", or "Error" when
     * none of the profiles is the customer's or the delete failed (nothing is then deleted).
     */
    public JSONObject deleteProfile(JSONObject request) throws JSONException {
        final JSONObject response = new JSONObject();
        final String profileIDs = request.getString("profileIDs");
        final Long customerID = request.getLong("CUSTOMER_ID");
        final TransactionManager transactions = DataAccess.getTransactionManager();
        try {
            final Persistence persistence = SyMUtil.getPersistence();
            final List<Long> profiles = getCustomerProfiles(customerID, profileIDs.split(","));
            if (profiles.isEmpty()) {
                LOGGER.log(Level.INFO, "None of the profiles {0} belongs to customer {1}", new Object[]{profileIDs, customerID});
                response.put("Status", "Error");
                return response;
            }
            transactions.begin();
            final Object[] profileArray = profiles.toArray();
            final List<Object> collections = columnValues(persistence.get("ProfileToCollection", new Criteria(Column.getColumn("ProfileToCollection", "PROFILE_ID"), profileArray, QueryConstants.IN)), "ProfileToCollection", "COLLECTION_ID");
            for (final String tableName : PROFILE_TABLES) {
                persistence.delete(new Criteria(Column.getColumn(tableName, "PROFILE_ID"), profileArray, QueryConstants.IN));
            }
            if (!collections.isEmpty()) {
                final Object[] collectionArray = collections.toArray();
                final List<Object> configDataIDs = columnValues(persistence.get("CfgDataToCollection", new Criteria(Column.getColumn("CfgDataToCollection", "COLLECTION_ID"), collectionArray, QueryConstants.IN)), "CfgDataToCollection", "CONFIG_DATA_ID");
                persistence.delete(new Criteria(Column.getColumn("CfgDataToCollection", "COLLECTION_ID"), collectionArray, QueryConstants.IN));
                if (!configDataIDs.isEmpty()) {
                    persistence.delete(new Criteria(Column.getColumn("ConfigDataItem", "CONFIG_DATA_ID"), configDataIDs.toArray(), QueryConstants.IN));
                    persistence.delete(new Criteria(Column.getColumn("ConfigData", "CONFIG_DATA_ID"), configDataIDs.toArray(), QueryConstants.IN));
                }
                for (final String tableName : COLLECTION_TABLES) {
                    persistence.delete(new Criteria(Column.getColumn(tableName, "COLLECTION_ID"), collectionArray, QueryConstants.IN));
                }
            }
            persistence.delete(new Criteria(Column.getColumn("ProfileToCustomerRel", "PROFILE_ID"), profileArray, QueryConstants.IN));
            persistence.delete(new Criteria(Column.getColumn("Profile", "PROFILE_ID"), profileArray, QueryConstants.IN));
            transactions.commit();
            LOGGER.log(Level.INFO, "Profiles {0} deleted with collections {1}", new Object[]{profiles, collections});
            response.put("Status", "Acknowledged");
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "Exception in deleteProfile for profiles " + profileIDs, ex);
            try {
                if (transactions.getStatus() != javax.transaction.Status.STATUS_NO_TRANSACTION) {
                    transactions.rollback();
                }
            } catch (Exception rollbackEx) {
                LOGGER.log(Level.SEVERE, "Rollback failed", rollbackEx);
            }
            response.put("Status", "Error");
        }
        return response;
    }

    /** Those of the profiles (ids as text or numbers) that belong to the customer. */
    private List<Long> getCustomerProfiles(final Long customerID, final Object[] profileIDs) throws DataAccessException {
        final Criteria criteria = new Criteria(Column.getColumn("ProfileToCustomerRel", "PROFILE_ID"), profileIDs, QueryConstants.IN)
                .and(new Criteria(Column.getColumn("ProfileToCustomerRel", "CUSTOMER_ID"), customerID, QueryConstants.EQUAL));
        final List<Long> profiles = new ArrayList<Long>();
        for (final Object id : columnValues(SyMUtil.getPersistence().get("ProfileToCustomerRel", criteria), "ProfileToCustomerRel", "PROFILE_ID")) {
            profiles.add((Long) id);
        }
        return profiles;
    }

    private static List<Object> columnValues(final DataObject dataObject, final String tableName, final String columnName) throws DataAccessException {
        final List<Object> values = new ArrayList<Object>();
        final Iterator<Row> rows = dataObject.getRows(tableName);
        while (rows.hasNext()) {
            values.add(rows.next().get(columnName));
        }
        return values;
    }

    /**
     * Takes the given devices or groups off the profile. The host does this through the
     * module's own distribution handlers, which override it; the host alone has no command
     * pipeline for the module's agents.
     */
    public void disassociateResourcesForProfiles(Long profileID, Long customerID, Boolean isGroup, Map resourceCollectionMap) {
        throw new UnsupportedOperationException("not written yet");
    }

    /**
     * The devices the profile is on: RESOURCE_ID to COLLECTION_ID of its RecentProfileForResource
     * rows that are not marked for delete.
     */
    public Map getManagedDevicesAssignedForProfile(long profileID) throws DataAccessException, QueryConstructionException {
        return getAssigned("RecentProfileForResource", "RESOURCE_ID", profileID);
    }

    /**
     * The groups the profile is on: GROUP_ID to COLLECTION_ID of its RecentProfileForGroup rows
     * that are not marked for delete.
     */
    public Map getManagedGroupsAssignedForProfile(long profileID) {
        try {
            return getAssigned("RecentProfileForGroup", "GROUP_ID", profileID);
        } catch (DataAccessException ex) {
            LOGGER.log(Level.SEVERE, "Exception in getManagedGroupsAssignedForProfile", ex);
            throw new IllegalStateException(ex);
        }
    }

    private Map getAssigned(final String tableName, final String targetColumn, final long profileID) throws DataAccessException {
        final Criteria notMarked = new Criteria(Column.getColumn(tableName, "MARKED_FOR_DELETE"), Boolean.FALSE, QueryConstants.EQUAL)
                .or(new Criteria(Column.getColumn(tableName, "MARKED_FOR_DELETE"), null, QueryConstants.EQUAL));
        final Criteria criteria = new Criteria(Column.getColumn(tableName, "PROFILE_ID"), profileID, QueryConstants.EQUAL).and(notMarked);
        final Map<Long, Long> assigned = new HashMap<Long, Long>();
        final Iterator<Row> rows = SyMUtil.getPersistence().get(tableName, criteria).getRows(tableName);
        while (rows.hasNext()) {
            final Row row = rows.next();
            assigned.put((Long) row.get(targetColumn), (Long) row.get("COLLECTION_ID"));
        }
        return assigned;
    }

    /**
     * PLATFORM_TYPE of the profile.
     */
    public int getPlatformType(Long profileID) {
        try {
            final com.adventnet.persistence.Row profile = SyMUtil.getPersistence().get("Profile", new Criteria(Column.getColumn("Profile", "PROFILE_ID"), profileID, QueryConstants.EQUAL)).getFirstRow("Profile");
            final Object platform = profile == null ? null : profile.get("PLATFORM_TYPE");
            if (platform == null) {
                throw new IllegalStateException("Profile " + profileID + " has no platform");
            }
            return ((Number) platform).intValue();
        } catch (DataAccessException ex) {
            LOGGER.log(Level.SEVERE, "Exception in getPlatformType", ex);
            throw new IllegalStateException(ex);
        }
    }

    /**
     * Whether every one of the profiles belongs to the customer.
     */
    public boolean isCustomerEligible(Long customerID, List<String> profileIDs) {
        try {
            final Set<String> wanted = new HashSet<String>();
            for (final String id : profileIDs) {
                wanted.add(id.trim());
            }
            return getCustomerProfiles(customerID, wanted.toArray()).size() == wanted.size();
        } catch (DataAccessException ex) {
            LOGGER.log(Level.SEVERE, "Exception in isCustomerEligible", ex);
            throw new IllegalStateException(ex);
        }
    }

    /**
     * Whether none of the profiles (comma-separated ids) is on a device: no RecentProfileForResource
     * row of theirs that is not marked for delete.
     */
    public boolean isProfileDeleteSafe(String profileIDs) {
        try {
            final SelectQuery query = new SelectQueryImpl(Table.getTable("RecentProfileForResource"));
            query.addSelectColumn(Column.getColumn("RecentProfileForResource", "*"));
            query.setCriteria(new Criteria(Column.getColumn("RecentProfileForResource", "PROFILE_ID"), profileIDs.split(","), QueryConstants.IN)
                    .and(new Criteria(Column.getColumn("RecentProfileForResource", "MARKED_FOR_DELETE"), Boolean.FALSE, QueryConstants.EQUAL)
                            .or(new Criteria(Column.getColumn("RecentProfileForResource", "MARKED_FOR_DELETE"), null, QueryConstants.EQUAL))));
            return SyMUtil.getPersistence().get(query).isEmpty();
        } catch (DataAccessException ex) {
            LOGGER.log(Level.SEVERE, "Exception in isProfileDeleteSafe", ex);
            throw new IllegalStateException(ex);
        }
    }

    /**
     * Moves the customer's profiles among profileIDs to trash: IS_MOVED_TO_TRASH true and
     * LAST_MODIFIED_TIME now.
     */
    public void markAsDeleted(List<Long> profileIDs, Long customerID) {
        try {
            final UpdateQuery query = new UpdateQueryImpl("Profile");
            query.addJoin(new Join("Profile", "ProfileToCustomerRel", new String[]{"PROFILE_ID"}, new String[]{"PROFILE_ID"}, Join.INNER_JOIN));
            query.setCriteria(new Criteria(Column.getColumn("Profile", "PROFILE_ID"), profileIDs.toArray(), QueryConstants.IN)
                    .and(new Criteria(Column.getColumn("ProfileToCustomerRel", "CUSTOMER_ID"), customerID, QueryConstants.EQUAL)));
            query.setUpdateColumn("IS_MOVED_TO_TRASH", Boolean.TRUE);
            query.setUpdateColumn("LAST_MODIFIED_TIME", System.currentTimeMillis());
            SyMUtil.getPersistence().update(query);
        } catch (DataAccessException ex) {
            LOGGER.log(Level.SEVERE, "Exception in markAsDeleted", ex);
            throw new IllegalStateException(ex);
        }
    }
}
