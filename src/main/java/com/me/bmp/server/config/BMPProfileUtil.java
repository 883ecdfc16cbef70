/*
 * Profile helper built on ProfileUtil and used through one lazily created shared instance. It
 * reads the latest published collection and version for profiles, moves profiles to trash by first
 * flagging their Profile rows for the customer and then removing each profile from the groups and
 * devices it is assigned to, and restores profiles by clearing that flag. Permanent deletion runs
 * inside a user transaction that commits or rolls back on the result of
 * BMPProfileConfigHandler.deleteProfile, then writes one event-log entry per profile name.
 * isProfileDeleteSafe reports whether any listed profile is still recorded against a managed
 * resource.
 */
package com.me.bmp.server.config;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstructionException;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.mdm.config.ProfileUtil;
import com.adventnet.sym.server.mdm.util.JSONUtil;
import com.adventnet.sym.server.mdm.util.MDMUtil;
import com.me.bmp.server.profiles.BSPProfilesToDeviceDistributionHandler;
import com.me.bmp.server.util.BSPUtil;
import com.me.bmp.util.BMPEventLogHandler;
import com.me.devicemanagement.framework.server.authentication.DMUserHandler;
import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.server.util.DBUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class BMPProfileUtil extends ProfileUtil {

    private static Logger logger = Logger.getLogger("BMPConfigurationLogger");
    /**
     * Holds the instance returned by getInstance; it is created on the first call and reused
     * afterwards.
     */
    private static BMPProfileUtil profileUtil = null;

    /**
     * Gets a singleton instance of the profile util class .
     *
     * @return BMPProfileUtil instance .
     */
    public static BMPProfileUtil getInstance() {
        if (profileUtil == null) {
            profileUtil = new BMPProfileUtil();
        }

        return profileUtil;
    }

    /**
     * Returns the latest published collection detail for the specified profile ID's
     *
     * @param profileIDs - Array containing the profiles
     * @return List<Properties> - List containing the details of the published collection Properties containing the keys: PROFILE_ID ,
     * COLLECTION_ID, PROFILE_VERSION
     * @throws SyMException Exception will be raised if any of the specified profiles is not published or the data access fails
     */
    public List<Properties> getPublishedCollectionDetailsForProfile(Long[] profileIDs) throws SyMException {
        List<Properties> profileCollectionList = new ArrayList<Properties>();
        try {
            // Joins the latest published profile-to-collection rows to ProfileToCollection on both
            // PROFILE_ID and COLLECTION_ID, so the version for that exact collection comes back in
            // the same result.
            SelectQuery query = new SelectQueryImpl(Table.getTable("RecentPubProfileToColln"));
            query.addJoin(new Join("RecentPubProfileToColln", "ProfileToCollection", new String[]{"PROFILE_ID", "COLLECTION_ID"}, new String[]{"PROFILE_ID", "COLLECTION_ID"}, Join.INNER_JOIN));
            query.addSelectColumn(Column.getColumn(null, "*"));
            query.setCriteria(new Criteria(Column.getColumn("RecentPubProfileToColln", "PROFILE_ID"), profileIDs, 8));
            DataObject dobj = MDMUtil.getPersistence().get(query);
            // Two checks give the same 409: no rows at all, or fewer rows than requested ids.
            // Example: ids [5, 6] with only 5 published return one row, 1 < 2, so the whole call
            // fails instead of returning a partial list. The count is compared with the array
            // length, so the ids are expected to be distinct.
            if (dobj.isEmpty()) {
                throw new SyMException(409, (profileIDs.length == 1 ? "Profile is" : "Some profiles are") + " not published", null);
            }
            // The size check calls getRows a second time, so this iterator stays unconsumed for
            // the loop below.
            Iterator<Row> iterator = dobj.getRows("RecentPubProfileToColln");
            if (DBUtil.getIteratorSize(dobj.getRows("RecentPubProfileToColln")) < profileIDs.length) {
                throw new SyMException(409, (profileIDs.length == 1 ? "Profile is" : "Some profiles are") + " not published", null);
            }

            while (iterator.hasNext()) {
                Row row = iterator.next();
                Long profileID = (Long) row.get("PROFILE_ID");
                Long collectionID = (Long) row.get("COLLECTION_ID");
                // The version is read from the already-fetched DataObject by matching this row's
                // profile and collection, with no further database query.
                int version = (int) dobj.getValue("ProfileToCollection", "PROFILE_VERSION", new Criteria(Column.getColumn("ProfileToCollection", "PROFILE_ID"), profileID, 0).and(new Criteria(Column.getColumn("ProfileToCollection", "COLLECTION_ID"), collectionID, 0)));
                Properties profileColProp = new Properties();
                profileColProp.put("PROFILE_ID", profileID);
                profileColProp.put("COLLECTION_ID", collectionID);
                profileColProp.put("PROFILE_VERSION", version);
                profileCollectionList.add(profileColProp);
            }

        } catch (DataAccessException ex) {
            // Only DataAccessException is caught here, so it becomes a 500 after logging, while
            // the 409 SyMExceptions thrown above pass through unchanged.
            logger.log(Level.SEVERE, null, ex);
            throw new SyMException(500, null, null);
        }
        return profileCollectionList;
    }

    /**
     * For moving the selected profiles to trash
     *
     * @param profileId
     * @param customerId
     * @param loginId
     */
    public void moveProfilesToTrash(String profileId, Long customerId, Long loginId) throws Exception {

        logger.log(Level.INFO, "Profile moved to trash.Profile Ids:{0}", new Object[]{profileId});
        // profileId is a comma-separated list and each token later goes through Long.parseLong, so
        // tokens must be bare digits; a space after a comma makes parsing throw.
        String[] sArrProfileID = profileId.split(",");
        // When the customer check fails for the listed ids, nothing is flagged or disassociated
        // and a plain Exception is thrown.
        if (isCustomerEligible(customerId, Arrays.asList(sArrProfileID))) {
            // All ids are flagged as trashed before any disassociation. markAsDeleted logs and
            // rethrows its failures, so disassociation does not run if the flag update failed.
            markAsDeleted(profileId, customerId);
            DMUserHandler.getUserName(loginId);
            ArrayList multipleRemarksArgs = MDMUtil.getInstance().getProfileDetails(profileId);
            multipleRemarksArgs.iterator();
            for (String sArrProfileID1 : sArrProfileID) {
                try {

                    Map groupList = new HashMap();

                    // The map's keys are resource ids and its values are collection ids, as
                    // disassociateResourcesForProfiles reads them. Assigned groups go through the
                    // group path first, then directly assigned devices through the resource path.
                    groupList = getManagedGroupsAssignedForProfile(Long.parseLong(sArrProfileID1));
                    if (!groupList.isEmpty()) {
                        logger.log(Level.INFO, "Disassociating the profile from group due to trash.GroupList:{0}", new Object[]{groupList});
                        disassociateResourcesForProfiles(Long.parseLong(sArrProfileID1), customerId, true, groupList);
                    }
                    groupList = getManagedDevicesAssignedForProfile(Long.parseLong(sArrProfileID1));
                    if (!groupList.isEmpty()) {
                        logger.log(Level.INFO, "Disassociating the profile from the device due to trash.DeviceList:{0}", new Object[]{});
                        disassociateResourcesForProfiles(Long.parseLong(sArrProfileID1), customerId, false, groupList);
                    }

                } catch (DataAccessException | QueryConstructionException ex) {
                    // A lookup failure for one id is rethrown and stops the loop, so ids after it
                    // are not disassociated.
                    logger.log(Level.SEVERE, "Exception while moving the profile to trash.", ex);
                    throw ex;
                }
            }

        } else {
            logger.log(Level.INFO, "Customer Id is invalid for profile");
            throw new Exception();
        }
    }

    /**
     * Sets IS_MOVED_TO_TRASH only on Profile rows that match the listed ids and are linked to
     * customerId through ProfileToCustomerRel, so another customer's ids are left untouched. It
     * also stamps the current time and the currently logged-on user id. Any failure is logged and
     * rethrown wrapped in RuntimeException, which stops the String-based trash flows before they
     * disassociate anything.
     */
    private void markAsDeleted(String profileID, Long customerId) {

        //Update Profile table.Set column is_moved_to_trash to true
        try {
            String[] sArrProfileID = profileID.split(",");
            UpdateQuery query = new UpdateQueryImpl("Profile");
            query.addJoin(new Join("Profile", "ProfileToCustomerRel", new String[]{"PROFILE_ID"}, new String[]{"PROFILE_ID"}, Join.INNER_JOIN));
            Criteria criteria = new Criteria(Column.getColumn("Profile", "PROFILE_ID"), sArrProfileID, 8).and(new Criteria(new Column("ProfileToCustomerRel", "CUSTOMER_ID"), customerId, 0));
            query.setCriteria(criteria);
            query.setUpdateColumn("IS_MOVED_TO_TRASH", Boolean.valueOf(true));
            query.setUpdateColumn("LAST_MODIFIED_TIME", System.currentTimeMillis());
            Long currentlyLoggedInUserLoginId = BSPUtil.getInstance().getCurrentlyLoggedOnUserID();
            query.setUpdateColumn("LAST_MODIFIED_BY", currentlyLoggedInUserLoginId);
            BSPUtil.getPersistence().update(query);

        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception in Mark the profile as Deleted", ex);
            throw new RuntimeException(ex);
        }

    }

    /**
     * Same trash flow for numeric ids: flag first, then disassociate each profile from its groups
     * and then its devices; no customer eligibility check runs here.
     */
    public void moveProfilesToTrash(List<Long> profileIds, Long customerId) throws QueryConstructionException, DataAccessException {
        markAsDeleted(profileIds, customerId);

        for (Long sArrProfileID1 : profileIds) {
            try {

                Map grpList = new HashMap();

                grpList = getManagedGroupsAssignedForProfile(sArrProfileID1);
                if (!grpList.isEmpty()) {
                    logger.log(Level.INFO, "Disassociating the profile from group due to trash.GroupList:{0}", new Object[]{grpList});
                    disassociateResourcesForProfiles(sArrProfileID1, customerId, true, grpList);
                }

                grpList = getManagedDevicesAssignedForProfile(sArrProfileID1);
                if (!grpList.isEmpty()) {
                    logger.log(Level.INFO, "Disassociating the profile from the device due to trash.DeviceList:{0}", new Object[]{});
                    disassociateResourcesForProfiles(sArrProfileID1, customerId, false, grpList);
                }

            } catch (DataAccessException | QueryConstructionException ex) {
                logger.log(Level.SEVERE, "Exception while moving the profile to trash.", ex);
                throw ex;
            }
        }
    }

    /**
     * String form without a login id: skips the customer eligibility check and the progress
     * logging, and reports failures on a separate logger before rethrowing.
     */
    public void moveProfilesToTrash(String profileId, Long customerId) throws Exception {
        markAsDeleted(profileId, customerId);
        String[] sArrProfileID = profileId.split(",");

        for (String sArrProfileID1 : sArrProfileID) {
            try {

                Map grpList = new HashMap();

                grpList = getManagedGroupsAssignedForProfile(Long.parseLong(sArrProfileID1));
                if (!grpList.isEmpty()) {
                    disassociateResourcesForProfiles(Long.parseLong(sArrProfileID1), customerId, true, grpList);
                }

                grpList = getManagedDevicesAssignedForProfile(Long.parseLong(sArrProfileID1));
                if (!grpList.isEmpty()) {
                    disassociateResourcesForProfiles(Long.parseLong(sArrProfileID1), customerId, false, grpList);
                }

            } catch (DataAccessException | QueryConstructionException ex) {
                Logger.getLogger("BMPProfileConfigLogger").log(Level.SEVERE, null, ex);
                throw ex;
            }
        }

    }

    /**
     * For disassociate the profile from assigned devices,groups and delete the profiles from trash
     *
     * @param json --profileIds, customer_id, login_id
     * @return responseJSON status
     */
    @Override
    public JSONObject deleteProfile(JSONObject json) throws JSONException {
        // Status starts as Acknowledged and is overwritten with Error on a false delete result or
        // on any exception.
        JSONObject responseJSON = new JSONObject();
        try {
            responseJSON.put("Status", "Acknowledged");
            Long customerId = json.getLong("CUSTOMER_ID");
            String sUserName = null, sEventLogRemarks = null;
            sUserName = DMUserHandler.getDCUser(json.getLong("LOGIN_ID"));
            String sProfileIDs = json.getString("profileIDs");
            // Profile details are read before the delete, so the profile names are still available
            // for the event-log remarks afterwards.
            ArrayList multipleRemarksArgs = MDMUtil.getInstance().getProfileDetails(sProfileIDs);
            // A true delete result commits and a false one rolls back. An exception anywhere in
            // the try triggers a rollback attempt, and a failure of that rollback is only logged.
            BSPUtil.getUserTransaction().begin();
            Boolean successfullyDeleted = BMPProfileConfigHandler.deleteProfile(sProfileIDs, customerId);
            if (successfullyDeleted) {
                logger.log(Level.INFO, "Profiles removed succeeded. Profile ID : {0}", sProfileIDs);
                BSPUtil.getUserTransaction().commit();
                sEventLogRemarks = "bsp.actionlog.profilemgmt.delete_success";
                responseJSON.put("Status", "Acknowledged");
            } else {
                responseJSON.put("Status", "Error");
                sEventLogRemarks = "bsp.actionlog.profilemgmt.delete_failure";
                BSPUtil.getUserTransaction().rollback();
            }
            JSONObject logEntryJSON = new JSONObject();
            logEntryJSON.put("user_name", sUserName);
            logEntryJSON.put("customer_id", customerId);
            logEntryJSON.put("remarks", sEventLogRemarks);
            logEntryJSON.put("event_id", 50051);
            // Writes one event-log entry per profile detail. The same JSON object is reused and
            // only remarks_args changes, so each entry carries one profile name with the shared
            // user, customer and outcome; deleting two profiles writes two entries with the same
            // remarks key.
            for (Iterator remarksIterator = multipleRemarksArgs.iterator(); remarksIterator.hasNext();) {
                HashMap profileHash = (HashMap) remarksIterator.next();
                String remarksArgs = (String) profileHash.get("PROFILE_NAME");
                logEntryJSON.put("remarks_args", remarksArgs);
                BMPEventLogHandler.getInstance().BMPEventLogEntry(logEntryJSON);

            }
        } catch (Exception ex) {
            logger.log(Level.SEVERE, null, ex);
            try {
                BSPUtil.getUserTransaction().rollback();
            } catch (Exception rollbackEx) {
                logger.log(Level.WARNING, "Exception while rolling back profile delete", rollbackEx);
            }
            responseJSON.put("Status", "Error");
        }

        return responseJSON;
    }

    @Override
    public boolean isProfileDeleteSafe(String profileIds) {
        // Returns true only when the query finds no row, that is, when none of the listed profiles
        // appears in RecentProfileForResource for a resource present in ManagedResourceBsp.
        // Example: ids "3,4" where profile 4 is recorded for a managed device return a row, giving
        // false. Any exception also yields false.
        boolean isProfileDeleteSafe = false;
        try {
            String[] sArrProfileID = profileIds.split(",");
            SelectQuery profileSafeQuery = new SelectQueryImpl(Table.getTable("Profile"));
            Join profileJoin = new Join("Profile", "RecentProfileForResource", new String[]{"PROFILE_ID"}, new String[]{"PROFILE_ID"}, Join.INNER_JOIN);
            Join managedDeviceJoin = new Join("RecentProfileForResource", "ManagedResourceBsp", new String[]{"RESOURCE_ID"}, new String[]{"MANAGED_RESOURCE_ID"}, Join.INNER_JOIN);
            profileSafeQuery.addJoin(profileJoin);
            profileSafeQuery.addJoin(managedDeviceJoin);
            profileSafeQuery.addSelectColumn(Column.getColumn("Profile", "PROFILE_ID"));
            Criteria profileIdCri = new Criteria(Column.getColumn("Profile", "PROFILE_ID"), sArrProfileID, 8);
            profileSafeQuery.setCriteria(profileIdCri);
            DataObject dObj = BSPUtil.getPersistence().get(profileSafeQuery);
            if (dObj.isEmpty()) {
                isProfileDeleteSafe = true;
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception in isProfileDeleteSafe...", ex);
        }
        return isProfileDeleteSafe;

    }

    /**
     * Sends one removal request for a profile to the resources in grplist, whose keys are resource
     * ids and whose values are collection ids. One collection entry is added per map value, while
     * profileCollnMap keeps only the last collection seen for the profile. Example: {100 to 7, 101
     * to 7} gives resources [100, 101] and two identical entries for collection 7. Exceptions are
     * logged and swallowed, so the trash flows move on to their next step.
     */
    @Override
    public void disassociateResourcesForProfiles(Long profileID, Long customerID, Boolean isGroup, Map grplist) {
        try {
            List profileCollectionList = new ArrayList();
            Map<Long, Long> profileCollnMap = new HashMap<Long, Long>();
            int platformType = getPlatformType(profileID);
            List resourceList = new ArrayList(grplist.keySet());
            List collIDList = new ArrayList(grplist.values());
            Boolean isAppConfig = false;
            Long collID = null;

            Properties properties = new Properties();

            for (Object o : collIDList) {
                collID = (Long) o;
                Properties colln_props = new Properties();
                profileCollnMap.put(profileID, collID);
                colln_props.put("PROFILE_ID", profileID);
                colln_props.put("COLLECTION_ID", collID);
                colln_props.put("commandName", new BSPProfilesToDeviceDistributionHandler().getProfileCommandName(profileID));
                profileCollectionList.add(colln_props);
            }

            properties.put("profileCollectionList", profileCollectionList);
            properties.put("profileCollnMap", profileCollnMap);
            properties.put("commandName", "RemoveProfile");
            properties.put("resourceList", resourceList);
            properties.put("customerId", customerID);
            properties.put("platformtype", Integer.valueOf(platformType));

            properties.put("isAppConfig", isAppConfig);

            // isGroup picks the group removal handler, which treats the map keys as group ids;
            // otherwise the keys go to the device removal handler as resource ids.
            if (isGroup) {
                BMPProfileAssociateHandler.getInstance().disAssociateCollectionForGroup(properties);
            } else {
                BMPProfileAssociateHandler.getInstance().disAssociateCollectionForResource(properties);
            }

        } catch (Exception exp) {
            logger.log(Level.WARNING, "Exception in disAssociation of groups and devices", exp);
        }
    }

    /**
     *
     * @param request List of ProfileIds for restoring
     * @throws DataAccessException
     * @throws JSONException
     */
    public void restoreProfilesFromTrash(JSONObject request) throws DataAccessException, JSONException {
        // The scope comes from the current customer in CustomerInfoUtil, not from the request, so
        // only that customer's profiles are restored. Only the trash flag and modified time
        // change; group and device associations removed when trashing are not recreated here.
        List sArrProfileID = JSONUtil.getInstance().convertJSONArrayTOList(request.getJSONArray("profile_ids"));
        UpdateQuery query = new UpdateQueryImpl("Profile");
        query.addJoin(new Join("Profile", "ProfileToCustomerRel", new String[]{"PROFILE_ID"}, new String[]{"PROFILE_ID"}, Join.INNER_JOIN));
        Criteria criteria = new Criteria(Column.getColumn("Profile", "PROFILE_ID"), sArrProfileID.toArray(), 8).and(new Criteria(new Column("ProfileToCustomerRel", "CUSTOMER_ID"), CustomerInfoUtil.getInstance().getCustomerId(), 0));
        query.setCriteria(criteria);
        query.setUpdateColumn("IS_MOVED_TO_TRASH", false);
        query.setUpdateColumn("LAST_MODIFIED_TIME", System.currentTimeMillis());
        BSPUtil.getPersistence().update(query);

    }
}
