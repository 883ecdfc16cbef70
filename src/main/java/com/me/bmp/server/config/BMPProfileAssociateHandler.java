/*
 * Records which profiles and collections are assigned to devices and groups in the database, then
 * hands the device command work to an asynchronous scheduler task. Each of the four associate and
 * disassociate entry points reads a Properties bag and walks its profile/collection pairs. For
 * each pair it calls the row helpers in a fixed order: recent-profile rows, history rows,
 * collection-to-resource status rows, and then the device and group profile summaries, which are
 * recounted from those rows. After the rows are written, the entry point schedules
 * AssignBMPCommandTask on the bspPool pool; the group paths first expand the groups into member
 * resources with the inherited getMemberGroupsId. Summary refreshes go through the shared instance
 * returned by getInstance, and separate helpers clear queued commands that belong to other
 * collections of a profile.
 */
package com.me.bmp.server.config;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.GroupByClause;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.mdm.config.ProfileAssociateHandler;
import com.adventnet.sym.server.mdm.util.MDMCommonConstants;
import com.adventnet.sym.server.mdm.util.MDMUtil;
import com.me.bmp.server.command.BMPCommandRepository;
import com.me.bmp.server.profiles.BMPProfileDistributionListHandler;
import com.me.bmp.server.profiles.BSPProfileHandler;
import com.me.bmp.server.util.BSPUtil;
import com.me.bmp.util.BMPEventLogHandler;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.mdm.server.status.GroupCollectionStatusSummary;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Every database write below goes through BSPUtil.getPersistence(), and each row helper collects
 * its inserts and updates in one data object before writing it once.
 */
public class BMPProfileAssociateHandler extends ProfileAssociateHandler{

     /**
      * Receives the INFO trace and SEVERE messages of every method here, including the exceptions
      * that the entry points catch and do not rethrow.
      */
     Logger logger;
    /**
     * Receives one tab-separated audit line per profile/collection pair on association and
     * disassociation: profile id, collection id, App or Profile, platform type, action name, then
     * the target ids.
     */
    Logger profileLogger;
    /**
     * Holds the shared instance that getInstance hands out; it is public and non-final, so any
     * code can replace it.
     */
    public static BMPProfileAssociateHandler profileassociator = null;
      
       	/**
       	 * Only binds the two named loggers. The constructor is public, so other instances can
       	 * exist, but the entry points still send summary refreshes to the shared instance through
       	 * getInstance().
       	 */
       	public BMPProfileAssociateHandler()
        {
                logger = Logger.getLogger("BMPInventoryLogger");
                profileLogger =  Logger.getLogger("BMPProfileConfigLogger");
        }

       

        /**
         * Creates the shared instance on the first call and returns that same object on later
         * calls, as long as the field stays non-null.
         */
        public static BMPProfileAssociateHandler getInstance()
    {
        if(profileassociator == null)
        {
            profileassociator = new BMPProfileAssociateHandler();
        }
        return profileassociator;
    }
    
     /**
      * Entry point for associating profiles with groups. The resourceList key holds group ids, and
      * profileCollectionList holds Properties that each carry PROFILE_ID and COLLECTION_ID. Other
      * keys are isAppConfig, commandName, customerId, platformtype and loggedOnUserName, plus the
      * optional toBeAssociatedAppSource, isSilentInstall and isNotify. Exceptions inside the try
      * are logged and not rethrown, so rows written for earlier pairs stay in place and the caller
      * cannot tell whether the task was scheduled.
      */
     public void associateCollectionForGroup(Properties properties) {
        List resourceList = new ArrayList();
        List groupList = (List) properties.get("resourceList");
        List profileCollectionList = (List) properties.get("profileCollectionList");
        Boolean isAppConfig = (Boolean) properties.get("isAppConfig");
        String commandName = (String) properties.get("commandName");
        // customerId and platformtype are unboxed before the try, so a missing value throws
        // NullPointerException to the caller instead of being logged.
        long customerId = (Long) properties.get("customerId");
        int platformtype = (Integer) properties.get("platformtype");
        String sLoggedOnUserName = (String) properties.get("loggedOnUserName");

        try {
            logger.log(java.util.logging.Level.INFO, "associateCollection:groupId {0}", groupList.toString());
            logger.log(java.util.logging.Level.INFO, "associateCollection:profileId {0}", profileCollectionList.toString());

            List collectionList = new ArrayList();
            Map<Long, Long> profileCollnMap = new HashMap<Long, Long>();

            // The member list is computed once from the groups and used by every per-pair resource
            // step. If it is empty, the resource-level helpers return without work, because each
            // of them checks for an empty list.
            resourceList = getMemberGroupsId(groupList);

            // Runs one pass per profile/collection pair. If the same profile appears twice,
            // profileCollnMap keeps only the last collection, while collectionList keeps both.
            for (int j = 0; j < profileCollectionList.size(); j++) {
                Properties profileColProp = (Properties) profileCollectionList.get(j);
                Long profileID = (Long) profileColProp.get("PROFILE_ID");
                Long collectionID = (Long) profileColProp.get("COLLECTION_ID");
                collectionList.add(collectionID);
                profileCollnMap.put(profileID, collectionID);
                // Group rows are written first. Each group's recent-profile row is pointed at this
                // collection and left unmarked for delete, and a history row keyed by group,
                // profile and collection is added or refreshed.
                addOrUpdateRecentProfileForGroup(groupList, profileID, collectionID, false);
                addOrUpdateGroupProfileHistory(groupList, profileID, collectionID);
                /*Association has to be added for resources in group*/

                addOrUpdateRecentProfileForResource(resourceList, profileID, collectionID, false);//MARKED_FOR_DELETE is false
                // The true origin flag records that the member got the profile through a group;
                // the direct device path passes false for the same column.
                addOrUpdateResourceProfileHistory(resourceList, profileID, collectionID, true);//profileOriginType is true
                // Resets each member's CollnToResources row for this collection to status 12 with
                // "--" remarks and deletes its stored error-code row, so the status reflects this
                // assignment and not an earlier attempt.
                addTargetIDsForCollectionProfile(collectionID, resourceList, "--");
                // The group status summary is refreshed for each collection. The group and device
                // profile summaries that follow are recounted from RecentProfileForGroup and
                // RecentProfileForResource, so they must run after the rows above are written.
                GroupCollectionStatusSummary.getInstance().updateGroupCollectionStatusSummary(groupList, collectionID);
                // Update the profile summaries for the groups and their member devices
                getInstance().updateGroupProfileSummary(groupList);
                // Runs once per pair, so with three pairs each member is recounted three times.
                // Each run is a full recount of the current rows, so the last run already includes
                // every pair.
                getInstance().updateDeviceProfileSummary(resourceList);
                // The user name is looked up at most once, on the first pair, and only when the
                // caller did not supply it.
                if (sLoggedOnUserName == null) {
                    HashMap hash = BSPUtil.getInstance().getCurrentlyLoggenOnUserInfo();
                    sLoggedOnUserName = (String) hash.get("UserName");
                }
                // Example for profile 5, collection 12, isAppConfig false and platform 2:
                // "5\t\t12\t\tProfile\t\t2\t\tPROFILE_ASSOCIATION\t\tGroupID: [...]". isAppConfig
                // is unboxed here, so a null value throws on the first pair, after that pair's
                // rows have been written.
                profileLogger.log(java.util.logging.Level.INFO, "{0}\t\t{1}\t\t{2}\t\t{3}\t\t{4}\t\tGroupID: {5}; Group memeber resourceID: {6}",
                        new Object[]{profileID, collectionID, isAppConfig ? "App" : "Profile", platformtype, "PROFILE_ASSOCIATION", groupList, resourceList});
            }

            // One task covers all pairs. In the task, resourceList is the expanded member list,
            // while groupList keeps the original group ids.
            Properties taskProps = new Properties();
            taskProps.put("isGroup", Boolean.TRUE);
            taskProps.put("resourceList", resourceList);
            taskProps.put("collectionList", collectionList);
            taskProps.put("profileCollnMap", profileCollnMap);
            taskProps.put("isAppConfig", isAppConfig);
            if (commandName != null) {
                taskProps.put("commandName", commandName);
            }
            // Properties extends Hashtable, which rejects null values. For app configs,
            // isSilentInstall and isNotify must therefore be present, or the put throws and no
            // task is scheduled.
            if (isAppConfig) {
                taskProps.put("isSilentInstall", (Boolean) properties.get("isSilentInstall"));
                taskProps.put("isNotify", (Boolean) properties.get("isNotify"));
            }
            taskProps.put("groupList", groupList);
            taskProps.put("platformtype", platformtype);
            taskProps.put("customerId", customerId);
            taskProps.put("profileCollectionList", profileCollectionList);
            // When the caller gives no app source, the group-policy source is used; the direct
            // device path applies the same default.
            Integer toBeAssociatedAppSource = (Integer) properties.get("toBeAssociatedAppSource");
            if(toBeAssociatedAppSource == null) {
               toBeAssociatedAppSource =  MDMCommonConstants.ASSOCIATED_APP_SOURCE_BY_GROUP_POLICY;
            } 
            taskProps.put("toBeAssociatedAppSource", toBeAssociatedAppSource);
            // schedulerTime is the current time, and the scheduler runs the task asynchronously on
            // bspPool, so device commands are assigned after this method has returned.
            HashMap taskInfoMap = new HashMap();
            taskInfoMap.put("taskName", "AssignDeviceCommandTask");
            taskInfoMap.put("schedulerTime", System.currentTimeMillis());
            taskInfoMap.put("poolName", "bspPool");
            ApiFactoryProvider.getSchedulerAPI().executeAsynchronously("com.me.bmp.server.config.task.AssignBMPCommandTask", taskInfoMap, taskProps);
            

        } catch (Exception exp) {
            logger.log(java.util.logging.Level.SEVERE, "Exception in associateCollectionForGroup", exp);
        }
    }
     /**
      * Clears queued commands of the given type for every collection of each profile in the map,
      * for the listed resources only. The map's keys are profile ids, and its values are the
      * collections being associated now. Example: profile 5 has collections 10, 11 and 12, and the
      * map holds 5→12. With ignoreLatestCollectionComamnd true, the commands of 10 and 11 are
      * cleared; with false, those of 12 are cleared as well.
      */
     public void removeCollectionCommandsForSameProfile(List resourceList, Map<Long, Long> associatedProfileCollnMap, boolean ignoreLatestCollectionComamnd, String commandType) {
        logger.log(java.util.logging.Level.INFO, "** Remove collection commands initiated. ResourceList : {0}, ProfileCollectionList : {1}", new Object[]{resourceList, associatedProfileCollnMap});
        Set<Long> profileIDSet = associatedProfileCollnMap.keySet(); // Profile ids
        Map<Long, List<Long>> profileCollnMap = BSPProfileHandler.getProfileCollections(profileIDSet); //Collection ids
        List<List<Long>> collectionList = new ArrayList<List<Long>>(profileCollnMap.values());
        List<Long> collnMergeList = new ArrayList<Long>();

        for (List<Long> collections : collectionList) {
            collnMergeList.addAll(collections);
        }
        // removeAll drops every occurrence of each current collection id, so a current collection
        // that is listed under two profiles is kept for both.
        if (ignoreLatestCollectionComamnd) { // Delete earlier version of collection
            collnMergeList.removeAll(new ArrayList<Long>(associatedProfileCollnMap.values())); // Remove the latest collection commands from to be deleted list, since the presence of the same in DB means it is already associated to collections.
        }
        
            // With no collections found, nothing is queried or cleared. Otherwise the repository
            // maps the collection ids to command ids of commandType, and those commands are
            // cleared for each listed resource.
            if(!collnMergeList.isEmpty()){
            BMPCommandRepository deviceCommandRepository = BMPCommandRepository.getInstance();
            List<Long> commandIDList = deviceCommandRepository.getCollectionIdsCommandList(collnMergeList, commandType);
            deviceCommandRepository.clearDeviceCommand(resourceList, commandIDList);
            logger.log(java.util.logging.Level.INFO, "** Removed collection of profile command");
            }
            
    
    }
      /**
       * Performs the same merge as removeCollectionCommandsForSameProfile, but with the command
       * type fixed to InstallProfile and no exclusion of the current collection. Example: profile
       * 5 with collections 10, 11 and 12 has the install commands of all three cleared for the
       * listed resources.
       */
      public void removeInstallProfileCommand(List resourceList, Map<Long, Long> associatedProfileCollnMap) {
        logger.log(java.util.logging.Level.INFO, "** Remove earlier version commands initiated. ResourceList : {0}, ProfileCollectionList : {1}", new Object[]{resourceList, associatedProfileCollnMap});
        Set<Long> profileIDSet = associatedProfileCollnMap.keySet(); // Profile ids
        Map<Long, List<Long>> profileCollnMap = BSPProfileHandler.getProfileCollections(profileIDSet); //Collection ids
        List<List<Long>> collectionList = new ArrayList<List<Long>>(profileCollnMap.values());
        List<Long> collnMergeList = new ArrayList<Long>();

        for (List<Long> collections : collectionList) {
            collnMergeList.addAll(collections);
        }

            if(!collnMergeList.isEmpty()){
            BMPCommandRepository deviceCommandRepository = BMPCommandRepository.getInstance();
            List<Long> commandIDList = deviceCommandRepository.getCollectionIdsCommandList(collnMergeList, "InstallProfile");
            deviceCommandRepository.clearDeviceCommand(resourceList, commandIDList);
              logger.log(java.util.logging.Level.INFO, "** Removed earlier verion of profile command");
            }
            
    
    }
         /**
          * Upserts one RecentProfileForResource row per listed resource for this profile. Existing
          * rows are fetched in one query; missing rows are added, and present rows get the new
          * COLLECTION_ID and MARKED_FOR_DELETE. An empty list or a null profile or collection id
          * makes the method do nothing.
          */
         public void addOrUpdateRecentProfileForResource(List resourceList, Long profileId, Long collectionId, Boolean markForDelete) throws Exception {
        DataObject resourceProfileCheckDO;
        Criteria resourceIDCriteria;
        Row collectionRow;
        if (!resourceList.isEmpty() && (profileId != null) && (collectionId != null)) {
            logger.log(java.util.logging.Level.INFO, "addOrUpdateRecentProfileForResource: profileId{0}", profileId);
            logger.log(java.util.logging.Level.INFO, "addOrUpdateRecentProfileForResource: collectionId{0}", collectionId);
            Column resourceIdColumn = new Column("RecentProfileForResource", "RESOURCE_ID");
            Column profileColumn = new Column("RecentProfileForResource", "PROFILE_ID");
            // Only rows of this profile are fetched, so the per-resource lookup in the loop can
            // match on RESOURCE_ID alone.
            Criteria resourceCriteria = new Criteria(resourceIdColumn, resourceList.toArray(), QueryConstants.IN);
            Criteria profileCriteria = new Criteria(profileColumn, profileId, QueryConstants.EQUAL);
            Criteria criteria = resourceCriteria.and(profileCriteria);

            resourceProfileCheckDO = BSPUtil.getPersistence().get("RecentProfileForResource", criteria);
            resourceIDCriteria = null;
            collectionRow = null;
            for (int j = 0; j < resourceList.size(); j++) {
                resourceIDCriteria = new Criteria(Column.getColumn("RecentProfileForResource", "RESOURCE_ID"), resourceList.get(j), QueryConstants.EQUAL);
                collectionRow = resourceProfileCheckDO.getRow("RecentProfileForResource", resourceIDCriteria);
                // A new row takes all four values. An existing row keeps its PROFILE_ID and moves
                // to the given collection, so associating a newer collection of the same profile
                // replaces the older one in that row instead of adding a second one.
                if (collectionRow == null) {
                    collectionRow = new Row("RecentProfileForResource");
                    collectionRow.set("RESOURCE_ID", resourceList.get(j));
                    collectionRow.set("PROFILE_ID", profileId);
                    collectionRow.set("COLLECTION_ID", collectionId);
                    collectionRow.set("MARKED_FOR_DELETE", markForDelete);
                    resourceProfileCheckDO.addRow(collectionRow);
                } else {
                    collectionRow.set("MARKED_FOR_DELETE", markForDelete);
                    collectionRow.set("COLLECTION_ID", collectionId);
                    resourceProfileCheckDO.updateRow(collectionRow);
                }
            }
            // Nothing reaches the database until this single update writes all the rows added and
            // changed in the loop.
            BSPUtil.getPersistence().update(resourceProfileCheckDO);
        }
    }
          /**
           * Looks up the command whose COMMAND_UUID is "InstallProfile;Collection=" followed by
           * the collection id; collection 42 gives "InstallProfile;Collection=42". The id is read
           * with getFirstValue from the matching MDCommands rows.
           */
          public Long getCommandIdForCollectionInstallProfile(Long collection) throws DataAccessException{
        DataObject resourceProfileCheckDO;
        Column commanduuid = new Column("MDCommands", "COMMAND_UUID");
        Criteria criteria = new Criteria(commanduuid, "InstallProfile;Collection=" +collection, QueryConstants.EQUAL);
        
        resourceProfileCheckDO = BSPUtil.getPersistence().get("MDCommands", criteria);
            
        Long commandId = null;
        commandId = (Long)resourceProfileCheckDO.getFirstValue("MDCommands", "COMMAND_ID");
        return commandId;
        
        }
        
          /**
           * Performs the same lookup as the install variant, with the "RemoveProfile;Collection="
           * prefix; collection 42 gives "RemoveProfile;Collection=42".
           */
          public Long getCommandIdForCollectionRemoveProfile(Long collection) throws DataAccessException{
        DataObject resourceProfileCheckDO;
        Column commanduuid = new Column("MDCommands", "COMMAND_UUID");
        Criteria criteria = new Criteria(commanduuid, "RemoveProfile;Collection=" +collection, QueryConstants.EQUAL);
        
        resourceProfileCheckDO = BSPUtil.getPersistence().get("MDCommands", criteria);
            
        Long commandId = null;
        commandId = (Long)resourceProfileCheckDO.getFirstValue("MDCommands", "COMMAND_ID");
        return commandId;
        
        }
        
         /**
          * Entry point for associating profiles directly with devices. It takes the same keys as
          * the group path plus an optional isAppUpgrade, which defaults to false. resourceList
          * holds device ids and is used as given, with no group expansion. Group rows, group
          * history and group summaries are not touched, and exceptions inside the try are only
          * logged.
          */
         public void associateCollectionForResource(Properties properties) {
        List resourceList = (List) properties.get("resourceList");
        List profileCollectionList = (List) properties.get("profileCollectionList");
        Boolean isAppConfig = (Boolean) properties.get("isAppConfig");
        String commandName = (String) properties.get("commandName");
        // As on the group path, these two values are unboxed outside the try, so missing keys
        // throw to the caller.
        long customerId = (Long) properties.get("customerId");
        int platformtype = (Integer) properties.get("platformtype");
        String sLoggedOnUserName = (String) properties.get("loggedOnUserName");
        Boolean isAppUpgrade = (Boolean) properties.get("isAppUpgrade");
        if (isAppUpgrade == null) {
            isAppUpgrade = false;
        }
        List removedInstalledAppResourceList = null;

        try {
            logger.log(java.util.logging.Level.INFO, "associateCollection:Resource ID {0}", resourceList.toString());
            logger.log(java.util.logging.Level.INFO, "associateCollection:profileId {0}", profileCollectionList.toString());

            List collectionList = new ArrayList();
            Map<Long, Long> profileCollnMap = new HashMap<Long, Long>();

            for (int j = 0; j < profileCollectionList.size(); j++) {
                Properties profileColProp = (Properties) profileCollectionList.get(j);
                Long profileID = (Long) profileColProp.get("PROFILE_ID");
                Long collectionID = (Long) profileColProp.get("COLLECTION_ID");
                collectionList.add(collectionID);
                profileCollnMap.put(profileID, collectionID);
                addOrUpdateRecentProfileForResource(resourceList, profileID, collectionID, false);//MARKED_FOR_DELETE is false
                // The false origin flag records the history row as a direct assignment. A later
                // group assignment of the same collection overwrites the flag, because the history
                // helper sets it on update too.
                addOrUpdateResourceProfileHistory(resourceList, profileID, collectionID, false);//profileOriginType is false
                addTargetIDsForCollectionProfile(collectionID, resourceList, "--");

                // Only device summaries are recounted. The recount runs once per pair, after that
                // pair's rows are written.
                getInstance().updateDeviceProfileSummary(resourceList);
                if (sLoggedOnUserName == null) {
                    HashMap hash = BSPUtil.getInstance().getCurrentlyLoggenOnUserInfo();
                    sLoggedOnUserName = (String) hash.get("UserName");
                }
                
                profileLogger.log(java.util.logging.Level.INFO, "{0}\t\t{1}\t\t{2}\t\t{3}\t\t{4}\t\tResourceID: {5}",
                        new Object[]{profileID, collectionID, isAppConfig ? "App" : "Profile", platformtype, "PROFILE_ASSOCIATION", resourceList});
                
                
            }

            // One task is scheduled for all pairs, flagged isGroup false. It carries isAppUpgrade,
            // which the group association path does not send.
            Properties taskProps = new Properties();
            taskProps.put("isGroup", Boolean.FALSE);
            taskProps.put("resourceList", resourceList);
            taskProps.put("collectionList", collectionList);
            taskProps.put("profileCollnMap", profileCollnMap);
            taskProps.put("isAppConfig", isAppConfig);
            taskProps.put("platformtype", platformtype);
            taskProps.put("customerId", customerId);
            taskProps.put("isAppUpgrade", isAppUpgrade);
            taskProps.put("profileCollectionList",profileCollectionList);
            // Applies the same default app source as the group path when the caller gives none.
            Integer toBeAssociatedAppSource = (Integer) properties.get("toBeAssociatedAppSource");
            if(toBeAssociatedAppSource == null) {
               toBeAssociatedAppSource =  MDMCommonConstants.ASSOCIATED_APP_SOURCE_BY_GROUP_POLICY;
            } 
            taskProps.put("toBeAssociatedAppSource", toBeAssociatedAppSource);
            // The same null rule applies: for app configs both flags must be present, or
            // Properties.put throws and no task is scheduled.
            if (isAppConfig) {
                taskProps.put("isSilentInstall", (Boolean) properties.get("isSilentInstall"));
                taskProps.put("isNotify", (Boolean) properties.get("isNotify"));
            }
            if (commandName != null) {
                taskProps.put("commandName", commandName);
            }

            HashMap taskInfoMap = new HashMap();
            taskInfoMap.put("taskName", "AssignDeviceCommandTask");
            taskInfoMap.put("schedulerTime", System.currentTimeMillis());
            taskInfoMap.put("poolName", "bspPool");
            ApiFactoryProvider.getSchedulerAPI().executeAsynchronously("com.me.bmp.server.config.task.AssignBMPCommandTask", taskInfoMap, taskProps);
            

        } catch (Exception exp) {
            logger.log(java.util.logging.Level.SEVERE, "Exception in associateCollectionForResource", exp);
        }
    }
         /**
          * Entry point for disassociating profiles from devices. For each pair it records which
          * devices can have the profile removed directly, marks their recent-profile rows for
          * delete, resets the collection status rows and recounts the device summaries; it then
          * schedules one task for all pairs. It returns the resourceList it was given, whether or
          * not scheduling succeeded.
          */
         public List disAssociateCollectionForResource(Properties properties) {
        List resourceList = (List) properties.get("resourceList");
        List profileCollectionList = (List) properties.get("profileCollectionList");
        Boolean isAppConfig = (Boolean) properties.get("isAppConfig");
        String commandName = (String) properties.get("commandName");
        long customerId = (Long) properties.get("customerId");
        int platformtype = (Integer) properties.get("platformtype");
        String sLoggedOnUserName = (String) properties.get("loggedOnUserName");

        try {
            logger.log(java.util.logging.Level.INFO, "associateCollection:groupId {0}", resourceList.toString());
            logger.log(java.util.logging.Level.INFO, "associateCollection:profileId {0}", profileCollectionList.toString());

            List collectionList = new ArrayList();
            Map<Long, List> collnToProfileDirectRemovalResources = new HashMap<Long, List>();
    
            for (int j = 0; j < profileCollectionList.size(); j++) {
                Properties profileColProp = (Properties) profileCollectionList.get(j);
                Long profileID = (Long) profileColProp.get("PROFILE_ID");
                // The direct-removal list computed next reads MARKED_FOR_DELETE, so it must come
                // before the rows are marked below. Computing it afterwards would test every
                // device against the marked-for-delete status set only.
                Long collectionID = (Long) profileColProp.get("COLLECTION_ID");
                // Resources from which the profile can be removed directly
                collnToProfileDirectRemovalResources.put(collectionID, getResourceListForWhichDirectProfileRemovalSafe(profileID, resourceList));
                collectionList.add(collectionID);
                // Rows stay in place and are only flagged. Unlike the association paths, this path
                // writes no history row.
                addOrUpdateRecentProfileForResource(resourceList, profileID, collectionID, true);//MARKED_FOR_DELETE is true
                // Status rows are reset to status 12 with "--" remarks, exactly as on association;
                // the flag written above is what tells the task that this is a removal.
                addTargetIDsForCollectionProfile(collectionID, resourceList, "--");

                getInstance().updateDeviceProfileSummary(resourceList);
                if (sLoggedOnUserName == null) {
                    HashMap hash = BSPUtil.getInstance().getCurrentlyLoggenOnUserInfo();
                    sLoggedOnUserName = (String) hash.get("UserName");
                }
                profileLogger.log(java.util.logging.Level.INFO, "{0}\t\t{1}\t\t{2}\t\t{3}\t\t{4}\t\tResourceID: {5}",
                        new Object[]{profileID, collectionID, isAppConfig ? "App" : "Profile", platformtype, "PROFILE_DIS_ASSOCIATION", resourceList});
            }

            // The payload carries the per-collection direct-removal lists and the caller's
            // profileCollnMap. Because Properties rejects null values, commandName and
            // profileCollnMap must be non-null; otherwise the put throws, the exception is logged,
            // and no task is scheduled.
            Properties taskProps = new Properties();

            taskProps.put("isGroup", Boolean.FALSE);
            taskProps.put("platformtype", platformtype);
            taskProps.put("resourceList", resourceList);
            taskProps.put("collectionList", collectionList);
            taskProps.put("isAppConfig", isAppConfig);
            taskProps.put("commandName", commandName);
            taskProps.put("customerId", customerId);
            taskProps.put("collnToProfileDirectRemovalResources", collnToProfileDirectRemovalResources);
            taskProps.put("profileCollnMap", properties.get("profileCollnMap"));
            taskProps.put("profileCollectionList",profileCollectionList);
            HashMap taskInfoMap = new HashMap();
            taskInfoMap.put("taskName", "AssignDeviceCommandTask");
            taskInfoMap.put("schedulerTime", System.currentTimeMillis());
            taskInfoMap.put("poolName", "bspPool");
            ApiFactoryProvider.getSchedulerAPI().executeAsynchronously("com.me.bmp.server.config.task.AssignBMPCommandTask", taskInfoMap, taskProps);
            
        } catch (Exception exp) {
            logger.log(java.util.logging.Level.SEVERE, "Exception in disAssociateCollectionForResource", exp);
        }
        
        // Returns the same list object that came in, and no expansion or filtering is applied to
        // it.
        return resourceList;
    }
    
    /**
     * Entry point for disassociating profiles from groups. It expands the groups into members and
     * marks the group recent-profile rows for delete. It then marks only the members that lose the
     * profile, leaving out those in the distribution handler's per-profile exclusion lists. Unlike
     * the other entry points, it schedules one task per pair, each with that pair's filtered
     * members, and returns the full member list, or an empty list if the expansion throws.
     */
    public List disAssociateCollectionForGroup(Properties properties){
        List resourceList = new ArrayList();
        List groupList = (List) properties.get("resourceList");
        List profileCollectionList = (List) properties.get("profileCollectionList");
        Boolean isAppConfig = (Boolean) properties.get("isAppConfig");
        String commandName = (String) properties.get("commandName");
        long customerId = (Long) properties.get("customerId");
        int platformtype = (Integer) properties.get("platformtype");
        String sLoggedOnUserName = (String) properties.get("loggedOnUserName");

        try {
            logger.log(java.util.logging.Level.INFO, "associateCollection:groupId {0}", groupList.toString());
            logger.log(java.util.logging.Level.INFO, "associateCollection:profileId {0}", profileCollectionList.toString());

            // The cast requires a HashMap or null. Any other map type fails the cast, which is
            // logged, and nothing is written.
            HashMap profileCollnMap = (HashMap) properties.get("profileCollnMap");

            resourceList = getMemberGroupsId(groupList);
            
            BMPProfileDistributionListHandler handler = new BMPProfileDistributionListHandler();
            // Both exclusion maps are keyed by profile id. They are computed once, for all members
            // and all pairs, before any row changes.
            HashMap<Long, List> excludeProfileForGroup = handler.getGroupDeviceDeletableProfileMap(resourceList, profileCollnMap, groupList);
            HashMap<Long, List> excludeProfileForDevice = handler.getDeviceDeletableProfileMap(resourceList, profileCollnMap);
            for (int j = 0; j < profileCollectionList.size(); j++) {
                Properties profileColProp = (Properties) profileCollectionList.get(j);
                Long profileID = (Long) profileColProp.get("PROFILE_ID");
                Long collectionID = (Long) profileColProp.get("COLLECTION_ID");
                
                // This map is created fresh for each pair because each pair gets its own task. As
                // on the direct path, the safe-removal check runs on all members before anything
                // is marked.
                Map<Long, List> collnToProfileDirectRemovalResources = new HashMap<Long, List>();
                // Resources from which the profile can be removed directly
                collnToProfileDirectRemovalResources.put(collectionID, getResourceListForWhichDirectProfileRemovalSafe(profileID, resourceList));
                
                List collectionList = new ArrayList();
                collectionList.add(collectionID);
                addOrUpdateRecentProfileForGroup(groupList, profileID, collectionID, true);//MARKED_FOR_DELETE is true
                addOrUpdateGroupProfileHistory(groupList, profileID, collectionID);
                // Builds a copy of the members with both exclusion lists for this profile removed.
                // Example: members [1, 2, 3, 4], group exclusions [2] and device exclusions [4]
                // leave [1, 3], so only 1 and 3 are marked for delete, reset and sent to the task.
                List groupMember = new ArrayList(resourceList);
                List groupExclude = excludeProfileForGroup.get(profileID);
                if(groupExclude != null) groupMember.removeAll(groupExclude);
                List deviceExclude = excludeProfileForDevice.get(profileID);
                if(deviceExclude != null) groupMember.removeAll(deviceExclude);
                addOrUpdateRecentProfileForResource(groupMember, profileID, collectionID, true);//MARKED_FOR_DELETE is true
                addTargetIDsForCollectionProfile(collectionID, groupMember, "--");
                // The group summaries and the device summaries cover the full member list, not
                // just the filtered one, so excluded members are recounted too.
                GroupCollectionStatusSummary.getInstance().updateGroupCollectionStatusSummary(groupList, collectionID);
                getInstance().updateGroupProfileSummary(groupList);
                getInstance().updateDeviceProfileSummary(resourceList);
                if (sLoggedOnUserName == null) {
                    HashMap hash = BSPUtil.getInstance().getCurrentlyLoggenOnUserInfo();
                    sLoggedOnUserName = (String) hash.get("UserName");
                }
                profileLogger.log(java.util.logging.Level.INFO, "{0}\t\t{1}\t\t{2}\t\t{3}\t\t{4}\t\tGroupID: {5}; Group memeber resourceID: {6}",
                        new Object[]{profileID, collectionID, isAppConfig ? "App" : "Profile", platformtype, "PROFILE_DIS_ASSOCIATION", groupList, resourceList});
                // Each pair builds its own payload with isGroup TRUE and only its own collection.
                // As on the direct path, commandName and profileCollnMap must be non-null for the
                // puts to succeed.
                Properties taskProps = new Properties();

            taskProps.put("isGroup", Boolean.TRUE);
            taskProps.put("resourceList", groupMember);
            taskProps.put("collectionList", collectionList);
            taskProps.put("isAppConfig", isAppConfig);
            taskProps.put("commandName", commandName);
            taskProps.put("groupList", groupList);
            taskProps.put("platformtype", platformtype);
            taskProps.put("customerId", customerId);
            taskProps.put("collnToProfileDirectRemovalResources", collnToProfileDirectRemovalResources);
            taskProps.put("profileCollnMap", properties.get("profileCollnMap"));
            taskProps.put("profileCollectionList",profileCollectionList);
            HashMap taskInfoMap = new HashMap();
            taskInfoMap.put("taskName", "AssignDeviceCommandTask");
            taskInfoMap.put("schedulerTime", System.currentTimeMillis());
            taskInfoMap.put("poolName", "bspPool");

            // Scheduling happens inside the loop, so n pairs produce n tasks on bspPool. A failure
            // on a later pair stops the loop but leaves the tasks already scheduled in place.
            ApiFactoryProvider.getSchedulerAPI().executeAsynchronously("com.me.bmp.server.config.task.AssignBMPCommandTask", taskInfoMap, taskProps);
            
            }  
        } catch (Exception exp) {
            logger.log(java.util.logging.Level.SEVERE, "Exception in disAssociateCollectionForGroup" ,exp);
        }
        return resourceList;
    }
    
     public void addProfileActionEventLogEntry(JSONObject jsonObject) {
        try{
            Object remarksArgs = null;
            JSONArray resourceArray = jsonObject.getJSONArray("resources");
            Long profileID = jsonObject.getLong("profile_id");
            HashMap profileHash = MDMUtil.getInstance().getProfileDetails(profileID);
            String profileName = (String) profileHash.get("PROFILE_NAME");
            String resourceOrGroupCount = jsonObject.getString("message");
            remarksArgs = profileName + "@@@" + resourceOrGroupCount;
            jsonObject.put("remarks_args", remarksArgs);
            // Only the first resource id is recorded. An empty array makes getLong(0) throw
            // JSONException, which is logged, and no entry is written.
            jsonObject.put("resource_id", resourceArray.getLong(0));
            
            BMPEventLogHandler.getInstance().BMPEventLogEntry(jsonObject);
        }catch(Exception ex){
            logger.log(java.util.logging.Level.SEVERE, "Exception in addProfileActionEventLogEntry", ex);
        }
    }
    
    /**
     * Stores counts into BSPResourceToProfileSummary from a map of id to Properties holding
     * APP_COUNT and PROFILE_COUNT; a missing count is written as 0. Existing rows for the map's
     * ids are updated, and the remaining ids are added as new rows. Example: {101→PROFILE_COUNT 2,
     * 102→APP_COUNT 1}, with only 101 already stored, updates 101 to 0 and 2 and adds 102 with 1
     * and 0.
     */
    private void updateResourceProfileSummary(Map summaryData){
        try {
            
            List resourceList = new ArrayList(summaryData.keySet());
            Criteria cri = new Criteria(Column.getColumn("BSPResourceToProfileSummary", "RESOURCE_ID"), resourceList.toArray(), QueryConstants.IN);
            DataObject profileSummaryDO = DataAccess.get("BSPResourceToProfileSummary", cri);
            Row profileSummaryRow = null;
            Iterator iterator = profileSummaryDO.getRows("BSPResourceToProfileSummary");
            Long resourceID = null;
            while(iterator.hasNext()){
                profileSummaryRow = (Row) iterator.next();
                resourceID = (Long) profileSummaryRow.get("RESOURCE_ID");
                // The else branch below writes both counts as 0 for a fetched row whose id has no
                // Properties in the map.
                Properties properties = (Properties) summaryData.get(resourceID);
                if(properties != null){
                    Integer appCount = (Integer) properties.get("APP_COUNT");
                    Integer profileCount = (Integer) properties.get("PROFILE_COUNT");
                    if(appCount == null){
                        appCount = new Integer(0);
                    }
                    if(profileCount == null){
                        profileCount = new Integer(0);
                    }
                    profileSummaryRow.set("APP_COUNT", appCount);
                    profileSummaryRow.set("PROFILE_COUNT", profileCount);
                    profileSummaryDO.updateRow(profileSummaryRow);
                }else{
                    profileSummaryRow.set("APP_COUNT", new Integer(0));
                    profileSummaryRow.set("PROFILE_COUNT", new Integer(0));
                    profileSummaryDO.updateRow(profileSummaryRow);
                }
                // Removing each handled id, which changes the caller's map, leaves only ids that
                // have no stored row, and those are inserted next.
                summaryData.remove(resourceID);
            }
            
            if(!summaryData.isEmpty()){
                Set keySet = summaryData.keySet();
                Iterator keyIterator = keySet.iterator();
                while(keyIterator.hasNext()){
                    resourceID = (Long) keyIterator.next();
                    Properties properties = (Properties) summaryData.get(resourceID);
                    Integer appCount = (Integer) properties.get("APP_COUNT");
                    Integer profileCount = (Integer) properties.get("PROFILE_COUNT");
                    if(appCount == null){
                        appCount = new Integer(0);
                    }
                    if(profileCount == null){
                        profileCount = new Integer(0);
                    }
                    profileSummaryRow = new Row("BSPResourceToProfileSummary");
                    profileSummaryRow.set("RESOURCE_ID",resourceID);
                    profileSummaryRow.set("APP_COUNT", appCount);
                    profileSummaryRow.set("PROFILE_COUNT", profileCount);
                    profileSummaryDO.addRow(profileSummaryRow);
                }
            }
            
            // The write is skipped when there is nothing to store. Failures anywhere in the method
            // are logged and not rethrown.
            if(!profileSummaryDO.isEmpty()){
                BSPUtil.getPersistence().update(profileSummaryDO);
            }
            
        }catch(Exception exp){
            logger.log(java.util.logging.Level.SEVERE, "Exception in updateResourceProfileSummary", exp);
        }
    }
    
    /**
     * Sets both counts to 0 for every listed id that already has a summary row; no rows are added.
     * The refresh methods call this when their count queries return no rows at all.
     */
    private void updateResourceProfileSummary(List resourceList){
        
        UpdateQuery uQuery = new UpdateQueryImpl("BSPResourceToProfileSummary");
        Criteria cRes = new Criteria(new Column("BSPResourceToProfileSummary", "RESOURCE_ID"), resourceList.toArray(), QueryConstants.IN);
        uQuery.setCriteria(cRes);
        uQuery.setUpdateColumn("APP_COUNT", 0);
        uQuery.setUpdateColumn("PROFILE_COUNT", 0);
        try {
            BSPUtil.getPersistence().update(uQuery);
        } catch (DataAccessException ex) {
            logger.log(java.util.logging.Level.SEVERE, "Exception in updateResourceProfileSummary", ex);
        }
    }
    
    /**
     * Recounts, for each group, the distinct profiles in RecentProfileForGroup. The count is split
     * by Profile.PROFILE_TYPE into an app count and a count of the other types, and both are
     * stored in BSPResourceToProfileSummary with the group id in RESOURCE_ID. No criterion on
     * MARKED_FOR_DELETE is applied, so flagged rows are counted. Both queries share one
     * connection, which is closed in finally.
     */
    public void updateGroupProfileSummary(List groupList){
        Connection dbConnection = null;
        Map summaryData = new HashMap();
        try {
            SelectQuery profileCountQuery = new SelectQueryImpl(Table.getTable("RecentProfileForGroup"));
            Join profileJoin = new Join("RecentProfileForGroup", "Profile", new String[]{"PROFILE_ID"}, new String[]{"PROFILE_ID"}, Join.INNER_JOIN);
            profileCountQuery.addJoin(profileJoin);

            Column groupIdCol = Column.getColumn("RecentProfileForGroup", "GROUP_ID");
            Criteria resourceIdCriCri = new Criteria(Column.getColumn("RecentProfileForGroup", "GROUP_ID"), groupList.toArray(), QueryConstants.IN);
            List profileGrouplist = new ArrayList();
            profileGrouplist.add(groupIdCol);
            // Grouping by GROUP_ID with COUNT(DISTINCT PROFILE_ID) gives one result row per group
            // holding its number of profiles. The count is the second selected column, which is
            // why it is read with getValue(2).
            GroupByClause profileGroupBy = new GroupByClause(profileGrouplist);
            profileCountQuery.setGroupByClause(profileGroupBy);

            Column resourceCol = Column.getColumn("RecentProfileForGroup", "GROUP_ID");
            profileCountQuery.addSelectColumn(resourceCol);
            Column selCol = Column.getColumn("RecentProfileForGroup", "PROFILE_ID");
            selCol = selCol.distinct();
            selCol = selCol.count();
            profileCountQuery.addSelectColumn(selCol);

            // Profile types left out of the profile count, the app types among them
            List profileExcludes = new ArrayList();
            profileExcludes.add(Integer.valueOf(64020));
            profileExcludes.add(Integer.valueOf(64021));
            profileExcludes.add(Integer.valueOf(64500));
            profileExcludes.add(Integer.valueOf(64501));
            profileExcludes.add(Integer.valueOf(64502));

            Criteria profileTypeCri = new Criteria(Column.getColumn("Profile", "PROFILE_TYPE"), profileExcludes.toArray(), QueryConstants.NOT_IN);
            // setCriteria replaces any earlier criteria, so the same query object can be reused
            // further down with only the type filter changed.
            profileCountQuery.setCriteria(resourceIdCriCri.and(profileTypeCri));
            profileCountQuery.setCriteria(resourceIdCriCri.and(profileTypeCri));

            dbConnection = RelationalAPI.getInstance().getConnection();
            DataSet dataSet = RelationalAPI.getInstance().executeQuery(profileCountQuery, dbConnection);
            while (dataSet.next()) {
                Object key = dataSet.getValue(resourceCol.getColumnName());
                // Column 2 is the distinct count; the key is the group id from the first selected
                // column.
                Object value = dataSet.getValue(2);
                Properties properties = new Properties();
                if (value != null) {
                    properties.put("PROFILE_COUNT", value);
                    summaryData.put(key, properties);
                } else {
                    // A null count is stored as 0 so that the writer always receives a number.
                    properties.put("PROFILE_COUNT", 0);
                    summaryData.put(key, properties);
                }
            }
            dataSet.close();

            // App profile types
            List appIncludes = new ArrayList();
            appIncludes.add(Integer.valueOf(64020));
            appIncludes.add(Integer.valueOf(64021));

            Criteria appTypeCri = new Criteria(Column.getColumn("Profile", "PROFILE_TYPE"), appIncludes.toArray(), QueryConstants.IN);
            // The second pass reuses the join, grouping and group filter, and swaps only the type
            // filter to the app types. Example: group 7 with two profiles of other types and one
            // of an app type gets PROFILE_COUNT 2 and APP_COUNT 1.
            profileCountQuery.setCriteria(resourceIdCriCri.and(appTypeCri));

            dataSet = RelationalAPI.getInstance().executeQuery(profileCountQuery, dbConnection);
            while (dataSet.next()) {
                Object key = dataSet.getValue(resourceCol.getColumnName());
                Object value = dataSet.getValue(2);
                Properties properties = null;
                properties = (Properties) summaryData.get(key);
                // A group with only app profiles has no entry from the first pass, so it is given
                // PROFILE_COUNT 0 here.
                if (properties == null) {
                    properties = new Properties();
                    properties.put("PROFILE_COUNT", 0);
                }
                if (value != null) {
                    properties.put("APP_COUNT", value);
                    summaryData.put(key, properties);
                } else {
                    properties.put("APP_COUNT", 0);
                    summaryData.put(key, properties);
                }
            }
            dataSet.close();
            // When neither pass returned a row, the stored counts of the listed groups are set to
            // 0 instead.
            if(!summaryData.isEmpty()){
                updateResourceProfileSummary(summaryData);
            }else{
                updateResourceProfileSummary(groupList);
            }
            
        }catch (Exception exp) {
            logger.log(java.util.logging.Level.SEVERE, "Exception in updateGroupProfileSummary", exp);
        } finally {
            if (dbConnection != null) {
                try {
                    dbConnection.close();
                } catch (Exception exp) {
                    logger.log(java.util.logging.Level.SEVERE, "Exception in updateGroupProfileSummary dbconnection close", exp);
                }
            }

        }
    }
    
    /**
     * Recounts devices the same way as the group version, using RecentProfileForResource grouped
     * by RESOURCE_ID. No criterion on MARKED_FOR_DELETE is applied. An empty list skips the
     * queries entirely, so no connection is opened.
     */
    public void updateDeviceProfileSummary(List resourceList){
        Connection dbConnection = null;
        Map summaryData = new HashMap();
        try {
            // Returning early on an empty list matters because the entry points call this method
            // once per pair, even when a group expands to no members.
            if(!resourceList.isEmpty()){
            SelectQuery profileCountQuery = new SelectQueryImpl(Table.getTable("RecentProfileForResource"));
            Join profileJoin = new Join("RecentProfileForResource", "Profile", new String[]{"PROFILE_ID"}, new String[]{"PROFILE_ID"}, Join.INNER_JOIN);
            profileCountQuery.addJoin(profileJoin);

            Column groupIdCol = Column.getColumn("RecentProfileForResource", "RESOURCE_ID");
            Criteria resourceIdCriCri = new Criteria(Column.getColumn("RecentProfileForResource", "RESOURCE_ID"), resourceList.toArray(), QueryConstants.IN);
            List profileGrouplist = new ArrayList();
            profileGrouplist.add(groupIdCol);
            GroupByClause profileGroupBy = new GroupByClause(profileGrouplist);
            profileCountQuery.setGroupByClause(profileGroupBy);

            Column resourceCol = Column.getColumn("RecentProfileForResource", "RESOURCE_ID");
            profileCountQuery.addSelectColumn(resourceCol);
            Column selCol = Column.getColumn("RecentProfileForResource", "PROFILE_ID");
            selCol = selCol.distinct();
            selCol = selCol.count();
            profileCountQuery.addSelectColumn(selCol);

            // Profile types left out of the profile count, the app types among them
            List profileExcludes = new ArrayList();
            profileExcludes.add(Integer.valueOf(64020));
            profileExcludes.add(Integer.valueOf(64021));
            profileExcludes.add(Integer.valueOf(64500));
            profileExcludes.add(Integer.valueOf(64501));
            profileExcludes.add(Integer.valueOf(64502));

            Criteria profileTypeCri = new Criteria(Column.getColumn("Profile", "PROFILE_TYPE"), profileExcludes.toArray(), QueryConstants.NOT_IN);
            profileCountQuery.setCriteria(resourceIdCriCri.and(profileTypeCri));

            dbConnection = RelationalAPI.getInstance().getConnection();
            DataSet dataSet = RelationalAPI.getInstance().executeQuery(profileCountQuery, dbConnection);
            while (dataSet.next()) {
                Object key = dataSet.getValue(resourceCol.getColumnName());
                Object value = dataSet.getValue(2);
                Properties properties = new Properties();
                if (value != null) {
                    properties.put("PROFILE_COUNT", value);
                    summaryData.put(key, properties);
                } else {
                    properties.put("PROFILE_COUNT", 0);
                    summaryData.put(key, properties);
                }
            }
            dataSet.close();

            // App profile types
            List appIncludes = new ArrayList();
            appIncludes.add(Integer.valueOf(64020));
            appIncludes.add(Integer.valueOf(64021));

            Criteria appTypeCri = new Criteria(Column.getColumn("Profile", "PROFILE_TYPE"), appIncludes.toArray(), QueryConstants.IN);
            profileCountQuery.setCriteria(resourceIdCriCri.and(appTypeCri));

            dataSet = RelationalAPI.getInstance().executeQuery(profileCountQuery, dbConnection);
            while (dataSet.next()) {
                Object key = dataSet.getValue(resourceCol.getColumnName());
                Object value = dataSet.getValue(2);
                Properties properties = null;
                properties = (Properties) summaryData.get(key);
                // Unlike the group version, a device with only app profiles gets no PROFILE_COUNT
                // here. The map-based writer stores that missing value as 0.
                if (properties == null) {
                    properties = new Properties();
                }
                if (value != null) {
                    properties.put("APP_COUNT", value);
                    summaryData.put(key, properties);
                } else {
                    properties.put("APP_COUNT", 0);
                    summaryData.put(key, properties);
                }
            }
            dataSet.close();
            // The map-based writer updates or inserts rows; the list-based fallback only sets
            // existing rows to 0 when no device had any matching profile.
            if(!summaryData.isEmpty()){
                updateResourceProfileSummary(summaryData);
            }else{
                updateResourceProfileSummary(resourceList);
            }
            }
        } catch (Exception exp) {
            logger.log(java.util.logging.Level.SEVERE, "Exception in updateDeviceProfileSummary", exp);
        } finally {
            if (dbConnection != null) {
                try {
                    dbConnection.close();
                } catch (Exception exp) {
                    logger.log(java.util.logging.Level.SEVERE, "Exception in updateDeviceProfileSummary", exp);
                }
            }
        }
    }
    
    /**
     * Returns the resources from resourceIds whose current collection of this profile is in a
     * state that allows direct removal. The two joins tie RecentProfileForResource to its profile
     * and then to the CollnToResources row matching both its COLLECTION_ID and RESOURCE_ID. As a
     * result, only the status of the collection currently recorded for each resource is checked.
     */
    protected List getResourceListForWhichDirectProfileRemovalSafe(Long profileId, List resourceIds) throws DataAccessException {
        SelectQuery profileSafeQuery = new SelectQueryImpl(Table.getTable("ProfileToCollection"));
        
        Join profileJoin = new Join("ProfileToCollection", "RecentProfileForResource", new String[]{"PROFILE_ID"}, new String[]{"PROFILE_ID"}, Join.INNER_JOIN);
        // Joining on COLLECTION_ID as well as RESOURCE_ID keeps status rows of other collections
        // of the same resource out of the check.
        Join collectionToResourceJoin = new Join("RecentProfileForResource", "CollnToResources", new String[]{"COLLECTION_ID", "RESOURCE_ID"}, new String[]{"COLLECTION_ID", "RESOURCE_ID"}, Join.INNER_JOIN);
        profileSafeQuery.addJoin(profileJoin);
        profileSafeQuery.addJoin(collectionToResourceJoin);
        
        profileSafeQuery.addSelectColumn(Column.getColumn("ProfileToCollection", "*"));
        profileSafeQuery.addSelectColumn(Column.getColumn("RecentProfileForResource", "*"));
        
        Criteria profileCriteria = new Criteria(new Column("ProfileToCollection", "PROFILE_ID"), profileId, QueryConstants.EQUAL, Boolean.FALSE);
        Criteria resourceCriteria = new Criteria(new Column("RecentProfileForResource", "RESOURCE_ID"), resourceIds.toArray(), QueryConstants.IN, Boolean.FALSE);
        
        // Two state combinations are accepted: a row not marked for delete qualifies with status
        // 12, 8 or 18, and a marked row qualifies with 6 or 8. Example: resource 1 unmarked at
        // status 8 and resource 2 marked at status 12 give only [1].
        Criteria notMarkedForDeleteCriteria = (new Criteria(new Column("RecentProfileForResource", "MARKED_FOR_DELETE"), Boolean.FALSE, QueryConstants.EQUAL, Boolean.FALSE))
                .and(new Criteria( new Column("CollnToResources", "STATUS"), new Integer[]{12, 8, 18}, QueryConstants.IN, Boolean.FALSE));
        Criteria markedForDeleteCriteria = (new Criteria(new Column("RecentProfileForResource", "MARKED_FOR_DELETE"), Boolean.TRUE, QueryConstants.EQUAL, Boolean.FALSE))
                .and(new Criteria( new Column("CollnToResources", "STATUS"), new Integer[]{6, 8}, QueryConstants.IN, Boolean.FALSE));
        
        Criteria criteria = profileCriteria.and(resourceCriteria).and(notMarkedForDeleteCriteria.or(markedForDeleteCriteria));
        profileSafeQuery.setCriteria(criteria);
        
        DataObject dao = BSPUtil.getPersistence().get(profileSafeQuery);
        // The ids are read from the RecentProfileForResource rows of the result, not from the
        // status rows.
        Iterator iter = dao.getRows("RecentProfileForResource");
        Row row;
        List resourceList = new ArrayList();
        while (iter.hasNext()) {
            row = (Row) iter.next();
            resourceList.add((Long) row.get("RESOURCE_ID"));
        }
        return resourceList;
    }
    
     /**
      * Upserts GroupToProfileHistory rows for each group, keyed by group, profile and collection.
      * A new collection gets a new row, and the same collection refreshes the existing row.
      * COLLECTION_STATUS is set to 2 and REMARKS is cleared in both branches, and both association
      * and disassociation call this method. Unlike the resource version, it has no guard against
      * an empty list or null ids.
      */
     public void addOrUpdateGroupProfileHistory(List groupList, Long profileId, Long collectionId) throws DataAccessException {
        Column col1 = Column.getColumn("GroupToProfileHistory", "GROUP_ID");
        Criteria cri1 = new Criteria(col1, groupList.toArray(), QueryConstants.IN);

        Column col2 = Column.getColumn("GroupToProfileHistory", "PROFILE_ID");
        Criteria cri2 = new Criteria(col2, profileId, QueryConstants.EQUAL);

        Column col3 = Column.getColumn("GroupToProfileHistory", "COLLECTION_ID");
        Criteria cri3 = new Criteria(col3, collectionId, QueryConstants.EQUAL);

        SelectQuery query = new SelectQueryImpl(Table.getTable("GroupToProfileHistory"));
        query.addSelectColumn(Column.getColumn("GroupToProfileHistory", "*"));
        query.setCriteria(cri1.and(cri2).and(cri3));

        DataObject resourceProfileCheckDO = BSPUtil.getPersistence().get(query);

        // The logged-in user id is written to ASSOCIATED_BY on new rows and to LAST_MODIFIED_BY on
        // both new and updated rows.
        Long associatedUserID = BSPUtil.getInstance().getLoggedInUserID();

        Criteria groupIDCriteria = null;
        Row historyRow = null;
        for (int j = 0; j < groupList.size(); j++) {
            // The fetch is already limited to this profile and collection, so matching on GROUP_ID
            // alone finds the group's row.
            groupIDCriteria = new Criteria(Column.getColumn("GroupToProfileHistory", "GROUP_ID"), groupList.get(j), QueryConstants.EQUAL);
            historyRow = resourceProfileCheckDO.getRow("GroupToProfileHistory", groupIDCriteria);
            if (historyRow == null) {
                historyRow = new Row("GroupToProfileHistory");
                historyRow.set("GROUP_ID", groupList.get(j));
                historyRow.set("PROFILE_ID", profileId);
                historyRow.set("COLLECTION_ID", collectionId);
                historyRow.set("ASSOCIATED_BY", associatedUserID);
                historyRow.set("COLLECTION_STATUS", 2);
                historyRow.set("ASSOCIATED_TIME", System.currentTimeMillis());
                historyRow.set("LAST_MODIFIED_BY", associatedUserID);
                historyRow.set("LAST_MODIFIED_TIME", System.currentTimeMillis());
                historyRow.set("REMARKS", "");
                resourceProfileCheckDO.addRow(historyRow);
            } else {
                // Updates leave ASSOCIATED_BY and ASSOCIATED_TIME untouched, so the user and time
                // of the first association are kept.
                historyRow.set("LAST_MODIFIED_BY", associatedUserID);
                historyRow.set("LAST_MODIFIED_TIME", System.currentTimeMillis());
                historyRow.set("COLLECTION_STATUS", 2);
                historyRow.set("REMARKS", "");
                resourceProfileCheckDO.updateRow(historyRow);
            }

        }
        BSPUtil.getPersistence().update(resourceProfileCheckDO);
    }
      /**
       * Resource counterpart of the group history upsert, with the same key of resource, profile
       * and collection, plus a PROFILE_ORIGIN_TYPE flag. An empty list or a null profile or
       * collection id makes the method do nothing.
       */
      public void addOrUpdateResourceProfileHistory(List resourceList, Long profileId, Long collectionId, boolean profileOriginType) throws DataAccessException {
        if (!resourceList.isEmpty() && (profileId != null) && (collectionId != null)) {
            Column col1 = Column.getColumn("ResourceToProfileHistory", "RESOURCE_ID");
            Criteria cri1 = new Criteria(col1, resourceList.toArray(), QueryConstants.IN);

            Column col2 = Column.getColumn("ResourceToProfileHistory", "PROFILE_ID");
            Criteria cri2 = new Criteria(col2, profileId, QueryConstants.EQUAL);

            Column col3 = Column.getColumn("ResourceToProfileHistory", "COLLECTION_ID");
            Criteria cri3 = new Criteria(col3, collectionId, QueryConstants.EQUAL);

            SelectQuery query = new SelectQueryImpl(Table.getTable("ResourceToProfileHistory"));
            // With a null table name, the wildcard selects every column of the only table in the
            // query.
            query.addSelectColumn(Column.getColumn(null, "*"));
            query.setCriteria(cri1.and(cri2).and(cri3));

            DataObject resourceProfileCheckDO = BSPUtil.getPersistence().get(query);

            Long associatedUserID = BSPUtil.getInstance().getLoggedInUserID();

            Criteria resourceIDCriteria = null;
            Row historyRow = null;
            for (int j = 0; j < resourceList.size(); j++) {
                resourceIDCriteria = new Criteria(Column.getColumn("ResourceToProfileHistory", "RESOURCE_ID"), resourceList.get(j), QueryConstants.EQUAL);
                historyRow = resourceProfileCheckDO.getRow("ResourceToProfileHistory", resourceIDCriteria);
                if (historyRow == null) {
                    historyRow = new Row("ResourceToProfileHistory");
                    historyRow.set("RESOURCE_ID", resourceList.get(j));
                    historyRow.set("PROFILE_ID", profileId);
                    historyRow.set("COLLECTION_ID", collectionId);
                    historyRow.set("ASSOCIATED_BY", associatedUserID);
                    historyRow.set("ASSOCIATED_TIME", System.currentTimeMillis());
                    historyRow.set("LAST_MODIFIED_BY", associatedUserID);
                    historyRow.set("LAST_MODIFIED_TIME", System.currentTimeMillis());
                    historyRow.set("PROFILE_ORIGIN_TYPE", profileOriginType);
                    historyRow.set("REMARKS", "");
                    resourceProfileCheckDO.addRow(historyRow);
                } else {
                    historyRow.set("LAST_MODIFIED_BY", associatedUserID);
                    historyRow.set("LAST_MODIFIED_TIME", System.currentTimeMillis());
                    // The origin flag is overwritten on update, so the most recent assignment path
                    // of a collection decides the flag, whether that is the group path or the
                    // direct path.
                    historyRow.set("PROFILE_ORIGIN_TYPE", profileOriginType);
                    historyRow.set("REMARKS", "");
                    resourceProfileCheckDO.updateRow(historyRow);
                }
            }
            BSPUtil.getPersistence().update(resourceProfileCheckDO);
        }
    }
      
       /**
        * Upserts one CollnToResources row per resource for the collection. Each row gets status
        * 12, the current time as applied and agent-applied time, the caller's REMARKS and
        * REMARKS_EN "--". The resource's error-code row is then deleted, and everything is written
        * in one update. An empty list or a null collection makes the method do nothing, and any
        * failure is rethrown as SyMException with code 1001.
        */
       public void addTargetIDsForCollectionProfile(Long collectionId, List resourceIds, String remarks) throws SyMException {

        try {
            if (!resourceIds.isEmpty() && (collectionId != null)) {
                logger.log(java.util.logging.Level.INFO, "addTargetIDsForCollectionProfile: collectionId {0}", collectionId);
                logger.log(java.util.logging.Level.INFO, "addTargetIDsForCollectionProfile: resourceIds {0}", resourceIds);
                
                SelectQuery collnQuery = new SelectQueryImpl(Table.getTable("CollnToResources"));
                // The left join is on COLLECTION_ID and RESOURCE_ID, so only error-code rows for
                // the listed resources of this collection are fetched.
                Join colnToErrorCodeJoin = new Join("CollnToResources", "MDMCollnToResErrorCode", new String[]{"COLLECTION_ID", "RESOURCE_ID"}, new String[]{"COLLECTION_ID", "RESOURCE_ID"}, Join.LEFT_JOIN);
                // The status rows are filtered by collection and by the listed resources, so the
                // per-resource lookup in the loop only needs RESOURCE_ID.
                Criteria collectionCriteria = new Criteria(Column.getColumn("CollnToResources", "COLLECTION_ID"), collectionId, QueryConstants.EQUAL);
                Criteria resourceCriteria = new Criteria(Column.getColumn("CollnToResources", "RESOURCE_ID"), resourceIds.toArray(), QueryConstants.IN);
                Criteria criteria = resourceCriteria.and(collectionCriteria);
                collnQuery.addJoin(colnToErrorCodeJoin);
                collnQuery.setCriteria(criteria);
                collnQuery.addSelectColumn(new Column("CollnToResources", "*"));
                collnQuery.addSelectColumn(new Column("MDMCollnToResErrorCode", "*"));
                
                DataObject dataObject = BSPUtil.getPersistence().get(collnQuery);

                Criteria resourceIDCriteria = null;
                Row collectionRow = null;
                for (int s = 0; s < resourceIds.size(); s++) {

                    Long resId = (Long) resourceIds.get(s);
                    resourceIDCriteria = new Criteria(Column.getColumn("CollnToResources", "RESOURCE_ID"), resId, QueryConstants.EQUAL);
                    // When nothing was fetched, the first resource goes straight to the insert
                    // branch. After that, the added row makes the data object non-empty, so every
                    // later resource is looked up.
                    if (!dataObject.isEmpty()) {
                        collectionRow = dataObject.getRow("CollnToResources", resourceIDCriteria);
                    }
                    if (collectionRow == null) {
                        collectionRow = new Row("CollnToResources");
                        collectionRow.set("COLLECTION_ID", collectionId);
                        collectionRow.set("RESOURCE_ID", resId);
                        collectionRow.set("STATUS", new Integer(12));
                        collectionRow.set("APPLIED_TIME", System.currentTimeMillis());
                        collectionRow.set("AGENT_APPLIED_TIME", System.currentTimeMillis());
                        collectionRow.set("REMARKS", remarks);
                        collectionRow.set("REMARKS_EN", "--");
                        dataObject.addRow(collectionRow);
                    } else {
                        // Updates leave COLLECTION_ID and RESOURCE_ID unchanged, so an existing
                        // row keeps its identity and only its status, times and remarks are
                        // refreshed.
                        collectionRow.set("STATUS", new Integer(12));
                        collectionRow.set("APPLIED_TIME", System.currentTimeMillis());
                        collectionRow.set("AGENT_APPLIED_TIME", System.currentTimeMillis());
                        collectionRow.set("REMARKS", remarks);
                        collectionRow.set("REMARKS_EN", "--");
                        dataObject.updateRow(collectionRow);
                    }
                    // The error-code rows come from the left join. A resource without one simply
                    // gets a null lookup, and nothing is deleted for it.
                    if(!dataObject.isEmpty()){
                        if(dataObject.containsTable("MDMCollnToResErrorCode")){
                            // This takes the error-code row of the current resource, so at most
                            // one is deleted per resource iteration.
                            Row collnToResErrorCodeRow = dataObject.getRow("MDMCollnToResErrorCode", new Criteria(Column.getColumn("MDMCollnToResErrorCode", "RESOURCE_ID"), resId, QueryConstants.EQUAL));
                            if(collnToResErrorCodeRow != null){
                                dataObject.deleteRow(collnToResErrorCodeRow);
                            }
                        }
                    }
                }
                // A single write stores the inserts, the updates and the error-code deletions
                // together.
                BSPUtil.getPersistence().update(dataObject);
            }

        } catch (Exception ex2) {
            // Every exception is wrapped the same way, so callers see code 1001 whichever step
            // failed.
            throw new SyMException(1001, ex2);
        }
    }
       
       /**
        * Single-device form that wraps the id in a one-element list and runs the full two-pass
        * recount for it.
        */
       public void updateDeviceProfileSummary(Long resourceID){
       List resourceList = new ArrayList();
       resourceList.add(resourceID);
       updateDeviceProfileSummary(resourceList);
    }
       
       /**
        * Group counterpart of addOrUpdateRecentProfileForResource: it upserts by GROUP_ID and
        * profile in the same way, pointing existing rows at the given collection and flag, but it
        * has no guard against an empty list or null ids.
        */
       public void addOrUpdateRecentProfileForGroup(List groupList, Long profileId, Long collectionId, Boolean markForDelete) throws Exception {

        logger.log(java.util.logging.Level.INFO, "addOrUpdateRecentProfileForGroup: groupId{0}", groupList.toString());
        logger.log(java.util.logging.Level.INFO, "addOrUpdateRecentProfileForGroup: profileId{0}", profileId);
        logger.log(java.util.logging.Level.INFO, "addOrUpdateRecentProfileForGroup: collectionId{0}", collectionId);

        Column groupIdColumn = new Column("RecentProfileForGroup", "GROUP_ID");
        Column profileColumn = new Column("RecentProfileForGroup", "PROFILE_ID");
        Criteria groupIdCriteria = new Criteria(groupIdColumn, groupList.toArray(), QueryConstants.IN);
        Criteria profileCriteria = new Criteria(profileColumn, profileId, QueryConstants.EQUAL);
        Criteria criteria = groupIdCriteria.and(profileCriteria);
        DataObject groupProfileCheckDO = BSPUtil.getPersistence().get("RecentProfileForGroup", criteria);

        Criteria resourceIDCriteria = null;
        Row collectionRow = null;
        for (int j = 0; j < groupList.size(); j++) {
            resourceIDCriteria = new Criteria(Column.getColumn("RecentProfileForGroup", "GROUP_ID"), groupList.get(j), QueryConstants.EQUAL);
            // The lookup is skipped while nothing is fetched. Once the first group's row has been
            // added, the data object is non-empty, so later groups are looked up.
            if (!groupProfileCheckDO.isEmpty()) {
                collectionRow = groupProfileCheckDO.getRow("RecentProfileForGroup", resourceIDCriteria);
            }
            if (collectionRow == null) {
                collectionRow = new Row("RecentProfileForGroup");
                collectionRow.set("GROUP_ID", groupList.get(j));
                collectionRow.set("PROFILE_ID", profileId);
                collectionRow.set("COLLECTION_ID", collectionId);
                collectionRow.set("MARKED_FOR_DELETE", markForDelete);
                groupProfileCheckDO.addRow(collectionRow);
            } else {
                collectionRow.set("MARKED_FOR_DELETE", markForDelete);
                collectionRow.set("COLLECTION_ID", collectionId);
                groupProfileCheckDO.updateRow(collectionRow);
            }
        }

        // Nothing is persisted until this single update of all the added and changed group rows.
        BSPUtil.getPersistence().update(groupProfileCheckDO);
    }
     
    
}
