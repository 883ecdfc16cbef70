package com.adventnet.sym.server.mdm.config;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.internal.UniqueValueHolder;
import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;
import com.me.devicemanagement.framework.server.util.SyMUtil;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

import host.Schema;

/**
 * Stand-in for ProfileHandler of the host's profile framework: keeps the Profile row of a
 * profile and its customer (ProfileToCustomerRel), the publish state of a collection
 * (CollectionStatus), and the latest collection (RecentProfileToColln) and latest published
 * collection (RecentPubProfileToColln) of a profile. A failed read or write is logged and thrown
 * as IllegalStateException.
 */
public class ProfileHandler {

    private static final Logger LOGGER = Logger.getLogger("MDMConfigLogger");

    /** Profile columns the caller may not set: the key and the creation time. */
    private static final List<String> FIXED_COLUMNS = java.util.Arrays.asList("PROFILE_ID", "CREATION_TIME");

    /**
     * Adds or updates a profile from the JSON keys that are Profile columns (PROFILE_NAME,
     * PROFILE_DESCRIPTION, PROFILE_TYPE, PLATFORM_TYPE, PROFILE_IDENTIFIER, SCOPE, CREATED_BY,
     * LAST_MODIFIED_BY, SECURITY_TYPE, ...). Without a positive PROFILE_ID a new profile is added
     * with CREATION_TIME and LAST_MODIFIED_TIME now and IS_MOVED_TO_TRASH false, and is given to
     * CUSTOMER_ID (the server's customer when absent). With one, the given columns and
     * LAST_MODIFIED_TIME of that profile are updated. Returns the profile id.
     */
    public static Long addOrUpdateProfile(JSONObject profileJSON) {
        try {
            final long profileID = profileJSON.optLong("PROFILE_ID", 0L);
            final long now = System.currentTimeMillis();
            if (profileID <= 0L) {
                final DataObject profileDO = SyMUtil.getPersistence().constructDataObject();
                final Row profileRow = new Row("Profile");
                setColumns(profileRow, profileJSON);
                profileRow.set("CREATION_TIME", now);
                profileRow.set("LAST_MODIFIED_TIME", now);
                profileRow.set("IS_MOVED_TO_TRASH", Boolean.FALSE);
                profileDO.addRow(profileRow);
                final Row customerRow = new Row("ProfileToCustomerRel");
                customerRow.set("PROFILE_ID", profileRow.get("PROFILE_ID"));
                customerRow.set("CUSTOMER_ID", profileJSON.has("CUSTOMER_ID") ? profileJSON.get("CUSTOMER_ID") : CustomerInfoUtil.getInstance().getCustomerId());
                profileDO.addRow(customerRow);
                SyMUtil.getPersistence().add(profileDO);
                final Object id = profileRow.get("PROFILE_ID");
                final Long newID = (Long) (id instanceof UniqueValueHolder ? ((UniqueValueHolder) id).getValue() : id);
                LOGGER.log(Level.INFO, "Profile {0} added", newID);
                return newID;
            }
            final DataObject profileDO = SyMUtil.getPersistence().get("Profile", new Criteria(Column.getColumn("Profile", "PROFILE_ID"), profileID, QueryConstants.EQUAL));
            final Row profileRow = profileDO.getRow("Profile");
            if (profileRow == null) {
                throw new IllegalStateException("No profile " + profileID);
            }
            setColumns(profileRow, profileJSON);
            profileRow.set("LAST_MODIFIED_TIME", now);
            profileDO.updateRow(profileRow);
            SyMUtil.getPersistence().update(profileDO);
            return profileID;
        } catch (DataAccessException | org.json.JSONException ex) {
            LOGGER.log(Level.SEVERE, "Exception in addOrUpdateProfile", ex);
            throw new IllegalStateException(ex);
        }
    }

    private static void setColumns(final Row profileRow, final JSONObject profileJSON) {
        for (final String column : Schema.columns("Profile")) {
            if (!FIXED_COLUMNS.contains(column) && profileJSON.has(column)) {
                final Object value = profileJSON.opt(column);
                profileRow.set(column, JSONObject.NULL.equals(value) ? null : value);
            }
        }
    }

    /**
     * Sets the publish state of a collection (PROFILE_COLLECTION_STATUS, e.g. 110 published), and
     * its STATUS to the same value, adding its CollectionStatus row when it has none.
     */
    public static void addOrUpdateProfileCollectionStatus(Long collectionID, int status) {
        try {
            final DataObject statusDO = SyMUtil.getPersistence().get("CollectionStatus", new Criteria(Column.getColumn("CollectionStatus", "COLLECTION_ID"), collectionID, QueryConstants.EQUAL));
            Row statusRow = statusDO.getRow("CollectionStatus");
            if (statusRow == null) {
                statusRow = new Row("CollectionStatus");
                statusRow.set("COLLECTION_ID", collectionID);
                statusRow.set("PROFILE_COLLECTION_STATUS", status);
                statusRow.set("STATUS", status);
                statusDO.addRow(statusRow);
                SyMUtil.getPersistence().add(statusDO);
            } else {
                statusRow.set("PROFILE_COLLECTION_STATUS", status);
                statusRow.set("STATUS", status);
                statusDO.updateRow(statusRow);
                SyMUtil.getPersistence().update(statusDO);
            }
        } catch (DataAccessException ex) {
            LOGGER.log(Level.SEVERE, "Exception in addOrUpdateProfileCollectionStatus", ex);
            throw new IllegalStateException(ex);
        }
    }

    /**
     * Records the collection as the profile's latest published one (RecentPubProfileToColln).
     */
    public static void addOrUpdateRecentPublishedProfileToCollection(Long profileID, Long collectionID) {
        try {
            final DataObject recentDO = SyMUtil.getPersistence().get("RecentPubProfileToColln", new Criteria(Column.getColumn("RecentPubProfileToColln", "PROFILE_ID"), profileID, QueryConstants.EQUAL));
            Row recentRow = recentDO.getRow("RecentPubProfileToColln");
            if (recentRow == null) {
                recentRow = new Row("RecentPubProfileToColln");
                recentRow.set("PROFILE_ID", profileID);
                recentRow.set("COLLECTION_ID", collectionID);
                recentDO.addRow(recentRow);
                SyMUtil.getPersistence().add(recentDO);
            } else {
                recentRow.set("COLLECTION_ID", collectionID);
                recentDO.updateRow(recentRow);
                SyMUtil.getPersistence().update(recentDO);
            }
        } catch (DataAccessException ex) {
            LOGGER.log(Level.SEVERE, "Exception in addOrUpdateRecentPublishedProfileToCollection", ex);
            throw new IllegalStateException(ex);
        }
    }

    /**
     * The profile's latest collection (RecentProfileToColln), or null when it has none.
     */
    public static Long getRecentProfileCollectionID(Long profileID) {
        try {
            final DataObject recentDO = SyMUtil.getPersistence().get("RecentProfileToColln", new Criteria(Column.getColumn("RecentProfileToColln", "PROFILE_ID"), profileID, QueryConstants.EQUAL));
            final Row recent = recentDO.getFirstRow("RecentProfileToColln");
            return recent == null ? null : (Long) recent.get("COLLECTION_ID");
        } catch (DataAccessException ex) {
            LOGGER.log(Level.SEVERE, "Exception in getRecentProfileCollectionID", ex);
            throw new IllegalStateException(ex);
        }
    }
}
