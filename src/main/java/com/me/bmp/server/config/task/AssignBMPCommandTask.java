/*
 * Scheduled task that turns the resources and collections passed in its Properties into device
 * commands. For install command names it first clears earlier RemoveProfile and InstallProfile
 * commands for the same profiles through BMPProfileAssociateHandler. It then assigns each
 * collection's Install command to the resources through BMPCommandRepository. For the handled
 * remove names it drops pending install commands and assigns each collection's Remove command, and
 * for resources removed directly it deletes their InstallProfile commands, recent-profile rows and
 * status. If no exception occurs, it ends with one "profile" notification for the whole resource
 * list.
 */
package com.me.bmp.server.config.task;

import com.adventnet.sym.server.mdm.config.MDMCollectionStatusUpdate;
import com.me.bmp.server.agent.notificationserver.NotificationHandler;
import com.me.bmp.server.command.BMPCommandRepository;
import com.me.bmp.server.config.BMPProfileAssociateHandler;
import com.me.devicemanagement.framework.server.scheduler.SchedulerExecutionInterface;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class AssignBMPCommandTask implements SchedulerExecutionInterface
{

    /**
     * Exceptions from executeTask are written here at SEVERE.
     */
    public static Logger logger=Logger.getLogger("BMPConfigurationLogger");
    @Override
    public void executeTask(Properties taskProps){
        // Lists arrive untyped; resourceList must hold Long ids, since
        // removeInstallProfileCommandFromDevice casts each entry to Long.
        List resourceList=(List)taskProps.get("resourceList");  
        List collectionList=(List)taskProps.get("collectionList");  
        Map<Long,Long> profileCollnMap=(Map)taskProps.get("profileCollnMap"); 
        String commandName=(String)taskProps.get("commandName");
        List profileCollectionList=(List)taskProps.get("profileCollectionList");
        // Unboxed straight to int, so a missing platformtype throws NullPointerException here,
        // outside the try block, and is not logged.
        int platformtype=((Integer)taskProps.get("platformtype"));
        Long customerId=(Long)taskProps.get("customerId");
        Boolean isSilentInstall = (Boolean) taskProps.get("isSilentInstall");
        Boolean isNotify = (Boolean) taskProps.get("isNotify");
        Boolean isAppConfig = (Boolean) taskProps.get("isAppConfig");
		
		// Keyed by collection id; each value lists the resources whose profile is removed directly
		// and is read per collection in the remove loop.
		Map<Long,List> collnToProfileDirectRemovalResources=(HashMap)taskProps.get("collnToProfileDirectRemovalResources");
        
        
        try {
            Long commandID=null;
            // An empty list ends the task here, with no commands and no notification; a null list
            // throws instead and is caught below.
            if(resourceList.isEmpty() || collectionList.isEmpty()){
            	return;
            }
            // Any name containing "Install" takes this branch, "InstallProfile" included.
            if(commandName != null && ((commandName.contains("InstallProfile")) || commandName.contains("Install")) ){
            	
            	// Both calls run before the assignment loop, so the commands they clear for these
            	// profiles are gone before the new ones are added.
            	BMPProfileAssociateHandler.getInstance().removeCollectionCommandsForSameProfile(resourceList, profileCollnMap,false,"RemoveProfile");
            	BMPProfileAssociateHandler.getInstance().removeCollectionCommandsForSameProfile(resourceList, profileCollnMap,true,"InstallProfile");
            	
            	// One copy serves every iteration and goes to the repository in place of
            	// resourceList, which the notification still uses.
            	List clonedResourceList = new ArrayList(resourceList);
            	for(int j=0;j<profileCollectionList.size();j++){
            		Properties collectionProperties=(Properties)profileCollectionList.get(j);
            		String collectionCommandName=(String)collectionProperties.get("commandName");
            		Long collectionId=(Long)collectionProperties.get("COLLECTION_ID");
            		// The command name joins "Install" with the collection's own commandName, e.g.
            		// "Profile" gives "InstallProfile".
            		List commandList = BMPCommandRepository.getInstance().getCollectionIdsCommandList(Arrays.asList(collectionId),"Install"+collectionCommandName);
            		BMPCommandRepository.getInstance().assignCommandToDevices(commandList, clonedResourceList);
            	}
            }

            // RemoveApplication and RemoveProfile must match the whole name (case ignored);
            // RemoveBrowserRouter and RemoveJRM only need to appear in it.
            if(commandName != null && (commandName.equalsIgnoreCase("RemoveApplication") || commandName.equalsIgnoreCase("RemoveProfile") || commandName.contains("RemoveBrowserRouter") || commandName.contains("RemoveJRM")) ){
            	
            	// RemoveProfile always passes; the other remove names pass only when
            	// profileCollnMap is non-empty.
            	if((commandName.equalsIgnoreCase("RemoveProfile")) || ( commandName.contains("Remove") && profileCollnMap!=null && !profileCollnMap.isEmpty())){
            		BMPProfileAssociateHandler.getInstance().removeInstallProfileCommand(resourceList,profileCollnMap);
            		
            		if(commandName.equalsIgnoreCase("RemoveApplication")){
            			if(profileCollnMap!=null && !profileCollnMap.isEmpty()){
            				BMPProfileAssociateHandler.getInstance().removeCollectionCommandsForSameProfile(resourceList, profileCollnMap, false, "InstallApplication");
            			}
            		}
            		int collResConstant=18;
            		// Per-device InstallProfile entries are cleared only for RemoveProfile, before
            		// any remove command is assigned.
            		if(commandName.contains("RemoveProfile")){
            			removeInstallProfileCommandFromDevice(resourceList,collectionList);
            		}
            		
	            	// Entry j here is paired with entry j of collectionList, so both lists must
	            	// share one order and collectionList must be at least as long.
	            	for(int j=0;j<profileCollectionList.size();j++){
	            		List clonedResourceList = new ArrayList(resourceList);
	            		Properties collectionProperties=(Properties)profileCollectionList.get(j);
	            		String collectionCommandName=(String)collectionProperties.get("commandName");
	            		Long collectionId=(Long)collectionProperties.get("COLLECTION_ID");
	            		List commandList = BMPCommandRepository.getInstance().getCollectionIdsCommandList(Arrays.asList(collectionId),"Remove"+collectionCommandName);
	            		BMPCommandRepository.getInstance().assignCommandToDevices(commandList, clonedResourceList);
	            		
	            		String remarks="dc.db.mdm.collection.Successfully_removed_the_policy";
	            		
	            		List directRemovalResourceListForCollection=collnToProfileDirectRemovalResources.get(collectionList.get(j));
	            		// subList(j, j+1) passes only collection j, so only that collection's
	            		// InstallProfile commands are looked up.
	            		List deleteCommandList = BMPCommandRepository.getInstance().getCollectionIdsCommandList(collectionList.subList(j, j+1),"InstallProfile");
						// Commands leave the cache, keyed by resource ids as strings, before their
						// stored rows are deleted.
						BMPCommandRepository.getInstance().clearCommandsFromCacheForResources(deleteCommandList,directRemovalResourceListForCollection.stream().map(String::valueOf).toList(), 1);
						BMPCommandRepository.getInstance().deleteResourcesCommands(deleteCommandList,directRemovalResourceListForCollection, 1);
						
						BMPProfileAssociateHandler.getInstance().deleteRecentProfileForResourceListCollection(directRemovalResourceListForCollection, (Long)collectionList.get(j));
						BMPProfileAssociateHandler.getInstance().updateDeviceProfileSummary(directRemovalResourceListForCollection);
						// Each directly removed resource's row for this collection gets status 18
						// and the removed-policy remarks key.
						MDMCollectionStatusUpdate.getInstance().updateCollnToResourcesRow(directRemovalResourceListForCollection, (Long)collectionList.get(j), 18, remarks);

	            	}
            	}
            	
            }
			// Sent for the full resourceList whichever branch ran, including a name that matched
			// neither.
			Properties prop = new Properties();
			prop.put("resource_id", resourceList);
			prop.put("command", "profile");
			NotificationHandler.getInstance().sendNotification(prop);
        } catch (Exception e) {
            // Failures are logged, not rethrown; work done before the failure stays and no
            // notification is sent.
            logger.log(Level.SEVERE, "Exception in Assigndevice command ",e);
        }
        
    }
    /**
     * Clears one command per collection and resource pair, with the resource id as text for the
     * UDID; e.g. collections [7] and resources [101, 102] clear "InstallProfile;Collection=7" from
     * "101" and "102".
     */
    private void removeInstallProfileCommandFromDevice(List resourceIDs,List collectionIDs){
		for(int i=0;i<collectionIDs.size();i++){
			for(int j=0;j<resourceIDs.size();j++){
				String commandName="InstallProfile;Collection="+collectionIDs.get(i);
				Long resourceID=(Long)resourceIDs.get(j);
				String deviceUDID=resourceID+"";
				BMPCommandRepository.getInstance().clearCommandFromDevice(deviceUDID,resourceID,commandName);
			}
		}
	}
}
