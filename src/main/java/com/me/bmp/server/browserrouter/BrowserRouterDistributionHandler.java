/*
 * Prepares browser-router sync and unsync jobs as a property bag for the inherited
 * associateCollectionForResource and disassociateCollectionForResource. Association picks the
 * collections to push in one of two ways: one exact version of a profile, or the published
 * collections of every profile in the set. Removal first intersects the requested devices with
 * those each profile is assigned to. Both paths log failures and convert them into SyMException
 * codes.
 */
package com.me.bmp.server.browserrouter;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataObject;
import com.adventnet.sym.server.mdm.config.ProfileUtil;
import com.me.bmp.server.config.BMPProfileUtil;
import com.me.bmp.server.util.BSPUtil;
import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.util.DBUtil;
import com.me.mdm.server.profiles.ProfilesToDeviceDistributionHandler;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONException;

public class BrowserRouterDistributionHandler extends ProfilesToDeviceDistributionHandler {

    /**
     * Same logger name as BrowserRouterFacade, so java.util.logging hands both classes one shared
     * logger.
     */
    Logger logger = Logger.getLogger("BMPConfigurationLogger");

    public BrowserRouterDistributionHandler() {
    }

    /**
     * profileSet must hold at least one ID. An empty set makes iterator().next() throw, which ends
     * up as a 500.
     */
    public void associateProfile(HashSet<Long> profileSet, Integer version, HashSet<Long> resourceSet) throws SyMException {
        try {
            Properties properties = new Properties();
            properties.put("isAppConfig", false);
            properties.put("commandName", "InstallBrowserRouter");
            properties.put("customerId", CustomerInfoUtil.getInstance().getCustomerId());
            properties.put("loggedOnUserName", ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName());
            properties.put("resourceList", new ArrayList<>(resourceSet));
            try {
                List<Properties> profileCollectionList = new ArrayList<>();
                if (version != null) {
                    // With an explicit version only the first profile the HashSet iterator yields
                    // is used, and any others are ignored. Example: version 2 with profile 15
                    // selects the ProfileToCollection row having PROFILE_VERSION 2 and PROFILE_ID
                    // 15.
                    Long profileId = profileSet.iterator().next();
                    DataObject DO = BSPUtil.getPersistence().get("ProfileToCollection",
                            new Criteria(Column.getColumn("ProfileToCollection", "PROFILE_VERSION"), (long) version, 0).and(new Criteria(Column.getColumn("ProfileToCollection", "PROFILE_ID"), profileId, 0)));
                    if (DO.isEmpty()) {
                        throw new SyMException(404, "invalid version", null);
                    }
                    Long collectionID = (Long) DO.getValue("ProfileToCollection", "COLLECTION_ID", (Criteria) null);
                    int collectionStatus = (Integer) DBUtil.getValueFromDB("CollectionStatus", "COLLECTION_ID", collectionID, "PROFILE_COLLECTION_STATUS");
                    // Only a collection whose status is 110 may be pushed; any other status gets
                    // 409 with the not-published message.
                    if (collectionStatus != 110) {
                        throw new SyMException(409, "Profile is not published.", null);
                    }
                    Properties profileColProp = new Properties();
                    profileColProp.put("PROFILE_ID", profileId);
                    profileColProp.put("COLLECTION_ID", collectionID);
                    profileColProp.put("PROFILE_VERSION", (int)version);
                    profileCollectionList.add(profileColProp);
                } else {
                    // Without a version, the list BMPProfileUtil returns for all profiles in the
                    // set is used as is.
                    profileCollectionList = BMPProfileUtil.getInstance().getPublishedCollectionDetailsForProfile(profileSet.toArray(new Long[profileSet.size()]));
                }

                properties.put("profileCollectionList", profileCollectionList);
                // The platform type for the whole job comes from the first profile in the set.
                properties.put("platformtype", new ProfileUtil().getPlatformType(profileSet.iterator().next()));
            } catch (JSONException ex) {
                logger.log(Level.SEVERE, null, ex);
                throw new SyMException(400, null);
            }
            // This check runs after the collection lookups, so a bad version reports 404 or 409
            // before an empty device list reports 400.
            if(resourceSet.isEmpty()){
                throw new SyMException(400, "No valid resoource Ids provided",null);
            }
            associateCollectionForResource(properties);
        } catch (SyMException ex) {
            logger.log(Level.SEVERE, null, ex);
            throw ex;
        } catch (Exception ex) {
            logger.log(Level.SEVERE, null, ex);
            throw new SyMException(500, null);
        }
    }

    /**
     * The version argument is not read; collections come from each profile's current device
     * assignments.
     */
    public void disassociateProfile(HashSet<Long> profileSet, Integer version, HashSet<Long> resourceSet) throws SyMException {
        Properties properties = new Properties();
        List resourceList = new ArrayList(resourceSet);
        properties.put("resourceList", new ArrayList(resourceSet));
        properties.put("customerId", CustomerInfoUtil.getInstance().getCustomerId());
        properties.put("isAppConfig", false);
        properties.put("commandName", "RemoveBrowserRouter");
        Set<Long> associatedResourceList = new HashSet<>();
        Map<Long, Long> profileCollnMap = new HashMap<>();

        try {
            List<Properties> profileCollectionList = new ArrayList<>();
            for (Long profileID : profileSet) {
                // Keys are matched against the requested resource IDs and values are used as
                // collection IDs. retainAll on the key-set view removes non-requested devices from
                // the map itself. Example: request {1,2,3} and assignments {2,5} leave only device
                // 2.
                Map resourceMap = getManagedResourcesAssignedForProfile(profileID);
                resourceMap.keySet().retainAll(resourceList);
                associatedResourceList.addAll(resourceMap.keySet());
                for (Long collectionID : (Collection<Long>) resourceMap.values()) {
                    // When a profile has several matching collections, profileCollnMap keeps only
                    // the last one, while profileCollectionList gets an entry for each.
                    profileCollnMap.put(profileID, collectionID);
                    Properties profileColProp = new Properties();
                    profileColProp.put("PROFILE_ID", profileID);
                    profileColProp.put("COLLECTION_ID", collectionID);
                    profileCollectionList.add(profileColProp);
                }
            }

            for (Long profileID : profileSet) {
                properties.put("profileCollnMap", profileCollnMap);
                properties.put("profileCollectionList", profileCollectionList);
                properties.put("platformtype", new ProfileUtil().getPlatformType(profileSet.iterator().next()));
                break;
            }
            List invalidResources = new ArrayList(resourceList);
            invalidResources.removeAll(associatedResourceList);
            // The removal targets only devices actually found assigned; requested devices without
            // an assignment are dropped here.
            properties.put("resourceList", new ArrayList(associatedResourceList));
            disassociateCollectionForResource(properties);
        } catch (Exception ex) {
            logger.log(Level.SEVERE, null, ex);
            throw new SyMException(500, null);
        }

    }
}
