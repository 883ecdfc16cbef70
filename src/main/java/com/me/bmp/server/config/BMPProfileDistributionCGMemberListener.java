/*
 * Reacts to custom group events by sending profile installs and removals for the group's members.
 * A member-add event installs every profile collection currently assigned to the group on the
 * newly added resources. A member-remove event sends one removal per assigned profile, after
 * dropping from that profile's list any resource named in the handler's two exclusion maps. A
 * modify event runs both paths in turn, and a group deletion removes from the group itself every
 * profile recorded for it in RecentProfileForGroup, while customGroupAdded and customGroupDeleted
 * are empty.
 */
package com.me.bmp.server.config;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.mdm.config.ProfileUtil;
import com.me.bmp.server.profiles.BMPProfileDistributionListHandler;
import com.me.bmp.server.profiles.BSPProfilesToDeviceDistributionHandler;
import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;
import com.me.devicemanagement.framework.server.customgroup.CustomGroupEvent;
import com.me.devicemanagement.framework.server.customgroup.CustomGroupListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

public class BMPProfileDistributionCGMemberListener implements CustomGroupListener {

    public Logger logger = Logger.getLogger("BMPConfigurationLogger");

    @Override
    public void customGroupAdded(CustomGroupEvent customGroupEvent) {
    }

    @Override
    public void customGroupModified(CustomGroupEvent customGroupEvent) {
        // A modify event may carry both newlyAddedResources and removedResources. Each handler
        // checks only its own key and returns quietly when that key is absent or empty, so calling
        // both is harmless when only one kind of change happened; installs are sent before
        // removals.
        groupMemberAdded(customGroupEvent);
        groupMemberRemoved(customGroupEvent);
    }

    @Override
    public void customGroupDeleted(CustomGroupEvent customGroupEvent) {
    }

    @Override
    public void groupMemberAdded(CustomGroupEvent groupEvent) {
        // The property holds an Object array of resource ids; copyOf into Long[] needs every
        // element to be a Long, otherwise it throws ArrayStoreException and nothing is installed.
        Object[] newAddedResources = (Object[]) groupEvent.cgProperties.get("newlyAddedResources");
        if (newAddedResources != null && newAddedResources.length > 0) {
            List<Long> resourceList = Arrays.asList(Arrays.copyOf(newAddedResources, newAddedResources.length, Long[].class));
            BMPProfileDistributionListHandler handler = new BMPProfileDistributionListHandler();
            // Looks up the profile groups assigned to this custom group and turns them into the
            // collections to install; the removal path makes the same lookup, so both paths see
            // the same assigned profiles.
            List grpList = handler.getAddedProfileGroupList(groupEvent.customGroupID, 1);
            List profileCollectionList = handler.getProfileCollnListForGroupListener(grpList);
            logger.log(Level.INFO, "Going to assign profile for devices: collectionList: {0} resourceList: {1}", new Object[]{profileCollectionList, resourceList});
            Properties properties = new Properties();
            properties.put("profileCollectionList", profileCollectionList);
            properties.put("commandName", "InstallProfile");
            properties.put("isAppConfig", false);
            properties.put("isSilentInstall", false);
            properties.put("isNotify", false);
            properties.put("resourceList", resourceList);
            properties.put("platformtype", 1);
            // Events without a customer id fall back to the customer id from CustomerInfoUtil, so
            // the install is still scoped to a customer.
            if (groupEvent.customerID != null) {
                properties.put("customerId", groupEvent.customerID);
            } else {
                properties.put("customerId", CustomerInfoUtil.getInstance().getCustomerId());
            }
            // Actions started by this listener are attributed to a fixed system user name rather
            // than to a logged-on user.
            properties.put("loggedOnUserName", "BSP-SYSTEM-USER");
            BMPProfileAssociateHandler.getInstance().associateCollectionForResource(properties);
        }
    }

    @Override
    public void groupMemberRemoved(CustomGroupEvent groupEvent) {
        Object[] removedResources = (Object[]) groupEvent.cgProperties.get("removedResources");
        if (removedResources != null && removedResources.length > 0) {
            List<Long> resourceList = Arrays.asList(Arrays.copyOf(removedResources, removedResources.length, Long[].class));
            BMPProfileDistributionListHandler handler = new BMPProfileDistributionListHandler();
            List addedProfileGroupList = handler.getAddedProfileGroupList(groupEvent.customGroupID, 1);
            HashMap profileCollnMap = handler.getProfileCollnMapForGroupListener(addedProfileGroupList);
            // Two maps keyed by profile id, each listing resources that get no removal for that
            // profile; one is built from device data, the other from group data.
            HashMap<Long, List> excludeProfileForDevice = handler.getDeviceDeletableProfileMap(resourceList, profileCollnMap);
            HashMap<Long, List> excludeProfileForGroup = handler.getGroupDeviceDeletableProfileMap(resourceList, profileCollnMap);
            Set profileSet = profileCollnMap.keySet();
            Iterator profileIter = profileSet.iterator();
            while (profileIter.hasNext()) {
                Long profileId = (Long) profileIter.next();
                Long collectionId = (Long) profileCollnMap.get(profileId);
                // A fresh copy per profile keeps one profile's exclusions from shrinking the list
                // used for the next. Example: removed [10, 11, 12], device exclusions for profile
                // P are [11] and group exclusions [12], so P's removal goes to [10] only.
                List<Long> profileResList = new ArrayList<>(resourceList);
                List deviceExclude = excludeProfileForDevice.get(profileId);
                if (deviceExclude != null) {
                    profileResList.removeAll(deviceExclude);
                }
                List groupExclude = excludeProfileForGroup.get(profileId);
                if (groupExclude != null) {
                    profileResList.removeAll(groupExclude);
                }
                // Each iteration builds a one-entry collection list and a one-entry map, so every
                // removal call covers exactly one profile with its own filtered resource list; a
                // list left empty by filtering is still passed on.
                List<Properties> profileCollectionList = new ArrayList<>();
                Properties collProperties = new Properties();
                collProperties.put("PROFILE_ID", profileId);
                collProperties.put("COLLECTION_ID", collectionId);
                collProperties.put("commandName", new BSPProfilesToDeviceDistributionHandler().getProfileCommandName(profileId));
                profileCollectionList.add(collProperties);
                Properties properties = new Properties();
                properties.put("profileCollectionList", profileCollectionList);
                HashMap<Long, Long> collnMap = new HashMap<>();
                collnMap.put(profileId, collectionId);
                properties.put("profileCollnMap", collnMap);
                properties.put("commandName", "RemoveProfile");
                properties.put("isAppConfig", false);
                properties.put("resourceList", profileResList);
                properties.put("platformtype", 1);
                if (groupEvent.customerID != null) {
                    properties.put("customerId", groupEvent.customerID);
                } else {
                    properties.put("customerId", CustomerInfoUtil.getInstance().getCustomerId());
                }
                properties.put("loggedOnUserName", "BSP-SYSTEM-USER");
                logger.log(Level.INFO, "Going to remove profile for devices: collectionList: {0} resourceList: {1}", new Object[]{profileCollectionList, profileResList});
                // Runs once per assigned profile, so a group with three profiles yields three
                // separate removal requests.
                BMPProfileAssociateHandler.getInstance().disAssociateCollectionForResource(properties);
            }
        }
    }

    @Override
    public void groupDeleted(CustomGroupEvent customGroupEvent) {
        // The group id is the only entry in resourceList, so the removal targets the group itself,
        // not its members.
        Long groupId = customGroupEvent.customGroupID;
        try {
            List<Long> resourceList = new ArrayList<>();
            resourceList.add(groupId);
            Properties properties = new Properties();
            properties.put("resourceList", resourceList);
            // Unlike the member handlers, this always takes the customer id from CustomerInfoUtil,
            // never from the event.
            properties.put("customerId", CustomerInfoUtil.getInstance().getCustomerId());
            properties.put("isAppConfig", false);
            properties.put("commandName", "RemoveProfile");
            DataObject dO = DataAccess.get("RecentProfileForGroup", new Criteria(Column.getColumn("RecentProfileForGroup", "GROUP_ID"), groupId, 0));
            Iterator itr = dO.getRows("RecentProfileForGroup");
            List<Properties> profileCollectionList = new ArrayList<>();
            Set<Long> profileSet = new HashSet<>();
            Long profileId = null;
            Long collectionId = null;
            Map<Long, Long> profileCollnMap = new HashMap<>();
            // Repeated profile ids collapse in profileSet and profileCollnMap, where the last
            // row's collection wins, but profileCollectionList keeps one entry per row.
            while (itr.hasNext()) {
                Row row = (Row) itr.next();
                profileId = (Long) row.get("PROFILE_ID");
                collectionId = (Long) row.get("COLLECTION_ID");
                profileSet.add(profileId);
                profileCollnMap.put(profileId, collectionId);
                Properties profileColProp = new Properties();
                profileColProp.put("PROFILE_ID", profileId);
                profileColProp.put("COLLECTION_ID", collectionId);
                profileColProp.put("commandName", new BSPProfilesToDeviceDistributionHandler().getProfileCommandName(profileId));
                profileCollectionList.add(profileColProp);
            }
            Iterator iterator = profileSet.iterator();
            // With no recorded rows, the collection keys and platform type stay unset and the
            // removal is still sent with only the base keys. The platform type comes from
            // whichever profile the HashSet iterator yields first, so it matches every profile
            // only when all recorded profiles share one platform.
            if (iterator.hasNext()) {
                properties.put("profileCollnMap", profileCollnMap);
                properties.put("profileCollectionList", profileCollectionList);
                properties.put("platformtype", new ProfileUtil().getPlatformType(profileSet.iterator().next()));
            }
            BMPProfileAssociateHandler.getInstance().disAssociateCollectionForGroup(properties);
        } catch (DataAccessException ex) {
            // A failed RecentProfileForGroup read is logged and swallowed, and no removal is sent.
            logger.log(Level.INFO, "Exception while deleting an entry in recentprofileforgroup table", ex);
        }
    }

}
