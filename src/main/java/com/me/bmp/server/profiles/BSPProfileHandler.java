package com.me.bmp.server.profiles;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.internal.UniqueValueHolder;
import com.adventnet.sym.server.mdm.config.ProfileHandler;
import com.me.bmp.server.util.BSPUtil;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.server.util.DBUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

/**
 * The module's layer over the host's ProfileHandler. The host keeps the Profile row
 * (addOrUpdateProfile), the publish state of a collection (addOrUpdateProfileCollectionStatus),
 * the latest published collection (addOrUpdateRecentPublishedProfileToCollection) and answers
 * the latest collection of a profile (getRecentProfileCollectionID); those are inherited. This
 * class adds the collections (versions) of a profile and the reads the profile facades need.
 */
public class BSPProfileHandler extends ProfileHandler {

    private static Logger logger = Logger.getLogger("BMPProfileConfigLogger");

    /**
     * PROFILE_COLLECTION_STATUS of a collection that is not published yet. The module tells only
     * 110 (published) apart, so a new version is written with this value until it is published.
     */
    public static final int PROFILE_COLLECTION_STATUS_DRAFT = 1;

    /**
     * Adds or updates the profile through the host, then adds a new collection (version) for it,
     * or renames the given one. Without COLLECTION_ID a Collection named after the profile gets
     * the next PROFILE_VERSION, becomes the profile's RecentProfileToColln collection and starts
     * as a draft. With COLLECTION_ID only that collection's name follows PROFILE_NAME, when given.
     * PROFILE_ID and COLLECTION_ID are put back into profileJSON.
     *
     * @param profileJSON Profile columns (PROFILE_ID absent for a new profile), CUSTOMER_ID,
     * LAST_MODIFIED_BY, optional COLLECTION_ID and COLLECTION_NAME
     * @return the collection id
     */
    public static Long addOrUpdateProfileCollectionDO(JSONObject profileJSON) throws SyMException {
        try {
            Long profileID = addOrUpdateProfile(profileJSON);
            profileJSON.put("PROFILE_ID", profileID);
            String collectionName = profileJSON.optString("COLLECTION_NAME", profileJSON.optString("PROFILE_NAME", null));
            Long collectionID = profileJSON.optLong("COLLECTION_ID", 0L);
            if (collectionID > 0) {
                if (collectionName != null) {
                    UpdateQuery query = new UpdateQueryImpl("Collection");
                    query.setCriteria(new Criteria(Column.getColumn("Collection", "COLLECTION_ID"), collectionID, QueryConstants.EQUAL));
                    query.setUpdateColumn("COLLECTION_NAME", collectionName);
                    BSPUtil.getPersistence().update(query);
                }
                return collectionID;
            }

            Object latestVersion = DBUtil.getMaxOfValue("ProfileToCollection", "PROFILE_VERSION", new Criteria(Column.getColumn("ProfileToCollection", "PROFILE_ID"), profileID, QueryConstants.EQUAL));
            int version = (latestVersion == null) ? 1 : ((Number) latestVersion).intValue() + 1;

            // The profile's former latest collection is replaced in the same write.
            Criteria recentCriteria = new Criteria(Column.getColumn("RecentProfileToColln", "PROFILE_ID"), profileID, QueryConstants.EQUAL);
            DataObject collectionDO = BSPUtil.getPersistence().get("RecentProfileToColln", recentCriteria);
            collectionDO.deleteRows("RecentProfileToColln", recentCriteria);

            Row collectionRow = new Row("Collection");
            collectionRow.set("COLLECTION_NAME", collectionName);
            collectionDO.addRow(collectionRow);

            Row profileCollectionRow = new Row("ProfileToCollection");
            profileCollectionRow.set("PROFILE_ID", profileID);
            profileCollectionRow.set("COLLECTION_ID", collectionRow.get("COLLECTION_ID"));
            profileCollectionRow.set("PROFILE_VERSION", version);
            collectionDO.addRow(profileCollectionRow);

            Row recentRow = new Row("RecentProfileToColln");
            recentRow.set("PROFILE_ID", profileID);
            recentRow.set("COLLECTION_ID", collectionRow.get("COLLECTION_ID"));
            collectionDO.addRow(recentRow);

            BSPUtil.getPersistence().update(collectionDO);

            Object generatedID = collectionRow.get("COLLECTION_ID");
            collectionID = (Long) ((generatedID instanceof UniqueValueHolder) ? ((UniqueValueHolder) generatedID).getValue() : generatedID);
            addOrUpdateProfileCollectionStatus(collectionID, PROFILE_COLLECTION_STATUS_DRAFT);
            profileJSON.put("COLLECTION_ID", collectionID);
            logger.log(Level.INFO, "Collection {0} added as version {1} of profile {2}", new Object[]{collectionID, version, profileID});
            return collectionID;
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Exception in addOrUpdateProfileCollectionDO", ex);
            throw new SyMException(1001, ex);
        }
    }

    /**
     * The profile's Profile columns and the ProfileToCollection columns (COLLECTION_ID,
     * PROFILE_VERSION) of the given collection, or of its latest collection when collectionID is
     * null. Column names are the keys; null values are left out. Empty when nothing matches.
     */
    public static HashMap getProfileBeanMap(Long profileID, Long collectionID) throws SyMException {
        HashMap profileMap = new HashMap();
        try {
            SelectQuery query = new SelectQueryImpl(Table.getTable("Profile"));
            query.addJoin(new Join("Profile", "ProfileToCollection", new String[]{"PROFILE_ID"}, new String[]{"PROFILE_ID"}, Join.INNER_JOIN));
            Criteria criteria = new Criteria(Column.getColumn("Profile", "PROFILE_ID"), profileID, QueryConstants.EQUAL);
            if (collectionID == null) {
                query.addJoin(new Join("ProfileToCollection", "RecentProfileToColln", new String[]{"PROFILE_ID", "COLLECTION_ID"}, new String[]{"PROFILE_ID", "COLLECTION_ID"}, Join.INNER_JOIN));
            } else {
                criteria = criteria.and(new Criteria(Column.getColumn("ProfileToCollection", "COLLECTION_ID"), collectionID, QueryConstants.EQUAL));
            }
            query.addSelectColumn(Column.getColumn("Profile", "*"));
            query.addSelectColumn(Column.getColumn("ProfileToCollection", "*"));
            query.setCriteria(criteria);
            DataObject profileDO = BSPUtil.getPersistence().get(query);
            if (!profileDO.isEmpty()) {
                putColumns(profileMap, profileDO.getFirstRow("Profile"));
                putColumns(profileMap, profileDO.getFirstRow("ProfileToCollection"));
            }
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Exception in getProfileBeanMap for profile " + profileID, ex);
            throw new SyMException(1001, ex);
        }
        return profileMap;
    }

    private static void putColumns(Map map, Row row) {
        if (row != null) {
            List columns = row.getColumns();
            for (int i = 0; i < columns.size(); i++) {
                String columnName = (String) columns.get(i);
                Object value = row.get(columnName);
                if (value != null) {
                    map.put(columnName, value);
                }
            }
        }
    }

    /**
     * Every collection (version) of each given profile, from ProfileToCollection. Profiles
     * without a collection are absent from the map. A failed read is logged and thrown as
     * IllegalStateException.
     */
    public static Map<Long, List<Long>> getProfileCollections(Set<Long> profileIDs) {
        Map<Long, List<Long>> profileCollnMap = new HashMap<Long, List<Long>>();
        if (profileIDs == null || profileIDs.isEmpty()) {
            return profileCollnMap;
        }
        try {
            Criteria criteria = new Criteria(Column.getColumn("ProfileToCollection", "PROFILE_ID"), profileIDs.toArray(), QueryConstants.IN);
            DataObject collectionDO = BSPUtil.getPersistence().get("ProfileToCollection", criteria);
            Iterator rows = collectionDO.getRows("ProfileToCollection");
            while (rows.hasNext()) {
                Row row = (Row) rows.next();
                Long profileID = (Long) row.get("PROFILE_ID");
                List<Long> collections = profileCollnMap.get(profileID);
                if (collections == null) {
                    collections = new ArrayList<Long>();
                    profileCollnMap.put(profileID, collections);
                }
                collections.add((Long) row.get("COLLECTION_ID"));
            }
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Exception in getProfileCollections for profiles " + profileIDs, ex);
            throw new IllegalStateException(ex);
        }
        return profileCollnMap;
    }

    /**
     * PROFILE_IDENTIFIER of the profile the collection belongs to, or null when there is none.
     */
    public static String getProfileIdentifierFromCollectionID(Long collectionID) throws DataAccessException {
        SelectQuery query = new SelectQueryImpl(Table.getTable("Profile"));
        query.addJoin(new Join("Profile", "ProfileToCollection", new String[]{"PROFILE_ID"}, new String[]{"PROFILE_ID"}, Join.INNER_JOIN));
        query.addSelectColumn(Column.getColumn("Profile", "*"));
        query.setCriteria(new Criteria(Column.getColumn("ProfileToCollection", "COLLECTION_ID"), collectionID, QueryConstants.EQUAL));
        DataObject profileDO = BSPUtil.getPersistence().get(query);
        return (String) profileDO.getFirstValue("Profile", "PROFILE_IDENTIFIER");
    }
}
