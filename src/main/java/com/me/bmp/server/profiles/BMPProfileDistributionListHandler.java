/*
 * Finds which devices must keep a profile when a group's profiles are removed.
 * getAddedProfileGroupList reads a group's live profiles for one platform, and the two
 * ForGroupListener methods reshape that list into a collection list carrying command names or a
 * profile-to-collection map. The map, with a device list, feeds getDeviceDeletableProfileMap for
 * direct assignments and getGroupDeviceDeletableProfileMap for assignments that arrive through
 * other custom groups. Both fill their profile-to-devices result through addToProfileMap, and both
 * return an empty map without querying when either input is empty.
 */
package com.me.bmp.server.profiles;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.bmp.server.util.BSPUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Lists used when group membership or group association changes: the profiles a group carries,
 * and per profile the member devices that must keep it when it is removed through a group. A
 * failed read is logged and thrown as IllegalStateException, so no profile is removed on a
 * partial answer.
 */
public class BMPProfileDistributionListHandler {

    private Logger logger = Logger.getLogger("BMPConfigurationLogger");

    public BMPProfileDistributionListHandler() {
    }

    /**
     * The profiles associated with the group (not marked for delete) whose platform is
     * platformType, one Properties per profile holding PROFILE_ID and COLLECTION_ID.
     */
    public List getAddedProfileGroupList(Long groupId, int platformType) {
        List profileGroupList = new ArrayList();
        try {
            // Profile is joined only so its PLATFORM_TYPE can filter the rows; the selected
            // columns come from RecentProfileForGroup alone.
            SelectQuery query = new SelectQueryImpl(Table.getTable("RecentProfileForGroup"));
            query.addJoin(new Join("RecentProfileForGroup", "Profile", new String[]{"PROFILE_ID"}, new String[]{"PROFILE_ID"}, Join.INNER_JOIN));
            query.addSelectColumn(Column.getColumn("RecentProfileForGroup", "*"));
            query.setCriteria(new Criteria(Column.getColumn("RecentProfileForGroup", "GROUP_ID"), groupId, QueryConstants.EQUAL)
                    .and(new Criteria(Column.getColumn("RecentProfileForGroup", "MARKED_FOR_DELETE"), Boolean.FALSE, QueryConstants.EQUAL))
                    .and(new Criteria(Column.getColumn("Profile", "PLATFORM_TYPE"), Integer.valueOf(platformType), QueryConstants.EQUAL)));
            DataObject groupProfileDO = BSPUtil.getPersistence().get(query);
            Iterator rows = groupProfileDO.getRows("RecentProfileForGroup");
            while (rows.hasNext()) {
                Row row = (Row) rows.next();
                // Properties takes no null, so a row with a null PROFILE_ID or COLLECTION_ID makes
                // put throw; the catch then turns that into IllegalStateException.
                Properties profileColProp = new Properties();
                profileColProp.put("PROFILE_ID", row.get("PROFILE_ID"));
                profileColProp.put("COLLECTION_ID", row.get("COLLECTION_ID"));
                profileGroupList.add(profileColProp);
            }
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Exception in getAddedProfileGroupList for group " + groupId, ex);
            throw new IllegalStateException(ex);
        }
        return profileGroupList;
    }

    /**
     * The group's profile collections as the associate handler takes them: PROFILE_ID,
     * COLLECTION_ID and the profile's commandName.
     */
    public List getProfileCollnListForGroupListener(List profileGroupList) {
        List profileCollectionList = new ArrayList();
        // The handler is built only for getProfileCommandName, which reads PROFILE_TYPE once per
        // entry; for example, a Java rules manager profile yields "JRM".
        BSPProfilesToDeviceDistributionHandler distributionHandler = new BSPProfilesToDeviceDistributionHandler();
        for (Object profileGroup : profileGroupList) {
            Properties groupProfile = (Properties) profileGroup;
            Properties profileColProp = new Properties();
            profileColProp.put("PROFILE_ID", groupProfile.get("PROFILE_ID"));
            profileColProp.put("COLLECTION_ID", groupProfile.get("COLLECTION_ID"));
            // PROFILE_ID must be a Long here; if the profile type cannot be read,
            // getProfileCommandName throws IllegalStateException and no list is returned.
            profileColProp.put("commandName", distributionHandler.getProfileCommandName((Long) groupProfile.get("PROFILE_ID")));
            profileCollectionList.add(profileColProp);
        }
        return profileCollectionList;
    }

    /**
     * The group's profiles as profile id to collection id.
     */
    public HashMap getProfileCollnMapForGroupListener(List profileGroupList) {
        // If a profile id appears twice, the later entry's COLLECTION_ID overwrites the earlier
        // one, so the map holds one collection per profile.
        HashMap profileCollnMap = new HashMap();
        for (Object profileGroup : profileGroupList) {
            Properties groupProfile = (Properties) profileGroup;
            profileCollnMap.put(groupProfile.get("PROFILE_ID"), groupProfile.get("COLLECTION_ID"));
        }
        return profileCollnMap;
    }

    /**
     * Per profile of the map, the devices of resourceList that were given the profile directly
     * (its current association was not made through a group), so removal through a group leaves
     * it on them. Profiles with no such device are absent.
     */
    public HashMap<Long, List> getDeviceDeletableProfileMap(List resourceList, HashMap profileCollnMap) {
        HashMap<Long, List> deviceProfileMap = new HashMap<Long, List>();
        // Returning early also keeps an IN criterion from being built over an empty array.
        if (resourceList.isEmpty() || profileCollnMap.isEmpty()) {
            return deviceProfileMap;
        }
        try {
            SelectQuery query = new SelectQueryImpl(Table.getTable("RecentProfileForResource"));
            // The join covers resource, profile and collection together, so only the history row
            // of the current collection decides, and an origin recorded for an older collection of
            // the same profile does not count.
            query.addJoin(new Join("RecentProfileForResource", "ResourceToProfileHistory", new String[]{"RESOURCE_ID", "PROFILE_ID", "COLLECTION_ID"}, new String[]{"RESOURCE_ID", "PROFILE_ID", "COLLECTION_ID"}, Join.INNER_JOIN));
            query.addSelectColumn(Column.getColumn("RecentProfileForResource", "*"));
            query.setCriteria(new Criteria(Column.getColumn("RecentProfileForResource", "RESOURCE_ID"), resourceList.toArray(), QueryConstants.IN)
                    .and(new Criteria(Column.getColumn("RecentProfileForResource", "PROFILE_ID"), profileCollnMap.keySet().toArray(), QueryConstants.IN))
                    .and(new Criteria(Column.getColumn("RecentProfileForResource", "MARKED_FOR_DELETE"), Boolean.FALSE, QueryConstants.EQUAL))
                    .and(new Criteria(Column.getColumn("ResourceToProfileHistory", "PROFILE_ORIGIN_TYPE"), Boolean.FALSE, QueryConstants.EQUAL)));
            // Keys are profile ids taken from the rows; the values are RESOURCE_IDs from
            // resourceList.
            addToProfileMap(deviceProfileMap, BSPUtil.getPersistence().get(query), "RecentProfileForResource", "RESOURCE_ID");
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Exception in getDeviceDeletableProfileMap", ex);
            throw new IllegalStateException(ex);
        }
        return deviceProfileMap;
    }

    /**
     * Per profile of the map, the devices of resourceList that still get the profile through a
     * custom group they are a member of. Profiles with no such device are absent.
     */
    public HashMap<Long, List> getGroupDeviceDeletableProfileMap(List<Long> resourceList, HashMap profileCollnMap) {
        // An empty exclude list makes the overload below add no NOT_IN condition, so every custom
        // group of the members is considered.
        return getGroupDeviceDeletableProfileMap(resourceList, profileCollnMap, new ArrayList());
    }

    /**
     * As above, leaving out the groups of excludeGroupList (the groups being dissociated).
     */
    public HashMap<Long, List> getGroupDeviceDeletableProfileMap(List resourceList, HashMap profileCollnMap, List excludeGroupList) {
        HashMap<Long, List> groupProfileMap = new HashMap<Long, List>();
        if (resourceList.isEmpty() || profileCollnMap.isEmpty()) {
            return groupProfileMap;
        }
        try {
            SelectQuery query = new SelectQueryImpl(Table.getTable("CustomGroupMemberRel"));
            // A group's profiles are matched to its members through GROUP_RESOURCE_ID equal to
            // GROUP_ID; both tables' columns are selected so the loop below can pair them from a
            // single read.
            query.addJoin(new Join("CustomGroupMemberRel", "RecentProfileForGroup", new String[]{"GROUP_RESOURCE_ID"}, new String[]{"GROUP_ID"}, Join.INNER_JOIN));
            query.addSelectColumn(Column.getColumn("CustomGroupMemberRel", "*"));
            query.addSelectColumn(Column.getColumn("RecentProfileForGroup", "*"));
            Criteria criteria = new Criteria(Column.getColumn("CustomGroupMemberRel", "MEMBER_RESOURCE_ID"), resourceList.toArray(), QueryConstants.IN)
                    .and(new Criteria(Column.getColumn("RecentProfileForGroup", "PROFILE_ID"), profileCollnMap.keySet().toArray(), QueryConstants.IN))
                    .and(new Criteria(Column.getColumn("RecentProfileForGroup", "MARKED_FOR_DELETE"), Boolean.FALSE, QueryConstants.EQUAL));
            // A null or empty exclude list leaves the criteria unchanged.
            if (excludeGroupList != null && !excludeGroupList.isEmpty()) {
                criteria = criteria.and(new Criteria(Column.getColumn("CustomGroupMemberRel", "GROUP_RESOURCE_ID"), excludeGroupList.toArray(), QueryConstants.NOT_IN));
            }
            query.setCriteria(criteria);
            DataObject memberDO = BSPUtil.getPersistence().get(query);
            // Each group-profile row is paired in memory with the member rows of the same group.
            // For example, if group 7 carries profile 3 and its fetched members are 11 and 12, the
            // result holds 3 -> [11, 12]. A device that gets profile 3 from two groups is listed
            // once.
            Iterator groupRows = memberDO.getRows("RecentProfileForGroup");
            while (groupRows.hasNext()) {
                Row groupRow = (Row) groupRows.next();
                Long profileId = (Long) groupRow.get("PROFILE_ID");
                // The member rows are filtered from the DataObject already fetched, so they
                // include only members that matched the query, which means devices in
                // resourceList.
                Iterator memberRows = memberDO.getRows("CustomGroupMemberRel", new Criteria(Column.getColumn("CustomGroupMemberRel", "GROUP_RESOURCE_ID"), groupRow.get("GROUP_ID"), QueryConstants.EQUAL));
                while (memberRows.hasNext()) {
                    Long memberId = (Long) ((Row) memberRows.next()).get("MEMBER_RESOURCE_ID");
                    addToProfileMap(groupProfileMap, profileId, memberId);
                }
            }
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Exception in getGroupDeviceDeletableProfileMap", ex);
            throw new IllegalStateException(ex);
        }
        return groupProfileMap;
    }

    /**
     * Adds every row of tableName, pairing its PROFILE_ID with the value of resourceColumn; this
     * keeps the direct query independent of the device column's name.
     */
    private void addToProfileMap(HashMap<Long, List> profileMap, DataObject dataObject, String tableName, String resourceColumn) throws Exception {
        Iterator rows = dataObject.getRows(tableName);
        while (rows.hasNext()) {
            Row row = (Row) rows.next();
            addToProfileMap(profileMap, (Long) row.get("PROFILE_ID"), (Long) row.get(resourceColumn));
        }
    }

    /**
     * Creates a profile's list when its first device is seen, so profiles with no device never get
     * a key.
     */
    private void addToProfileMap(HashMap<Long, List> profileMap, Long profileId, Long resourceId) {
        List resources = profileMap.get(profileId);
        if (resources == null) {
            resources = new ArrayList();
            profileMap.put(profileId, resources);
        }
        // The contains check drops duplicates from repeated rows while keeping first-seen order;
        // it scans the whole list each time.
        if (!resources.contains(resourceId)) {
            resources.add(resourceId);
        }
    }
}
