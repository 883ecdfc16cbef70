package com.me.bmp.server.profiles;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.QueryConstructionException;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.me.bmp.server.config.BMPProfileUtil;
import com.me.bmp.server.constants.BMPProfileConstant;
import com.me.bmp.server.util.BSPUtil;
import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.util.DBUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Distribution of published profiles to resources. associateProfile and disassociateProfile
 * build the collection list and the properties BMPProfileAssociateHandler works with; the
 * subclasses say what the resources are (devices or custom groups), how they are checked and
 * where the association goes.
 */
public abstract class BSPProfileDistributionHandler {

    protected Logger logger = Logger.getLogger("BMPConfigurationLogger");

    public BSPProfileDistributionHandler() {
    }

    /**
     * Keeps in the list only the resources the profiles can go to (the list is changed in place).
     */
    protected abstract void validateResourceList(List<Long> resourceList, int platform) throws Exception;

    public abstract void associateCollectionForResource(Properties associateProperties);

    public abstract void disassociateCollectionForResource(Properties associateProperties);

    /**
     * The resources the profile is assigned to, each mapped to its collection id.
     */
    public abstract Map getManagedResourcesAssignedForProfile(Long profileId) throws DataAccessException, QueryConstructionException;

    /**
     * Associates the latest published collection of each profile, or with a version the
     * collection of that version of the (single) profile, with the resources. 404 for an unknown
     * version, 409 for an unpublished one, 400 when no valid resource remains.
     */
    public void associateProfile(HashSet<Long> profileSet, Integer version, HashSet<Long> resourceSet) throws SyMException {
        try {
            List<Properties> profileCollectionList = null;
            Long firstProfileId = profileSet.iterator().next();
            if (version != null) {
                DataObject DO = BSPUtil.getPersistence().get("ProfileToCollection",
                        new Criteria(Column.getColumn("ProfileToCollection", "PROFILE_VERSION"), version, QueryConstants.EQUAL).and(new Criteria(Column.getColumn("ProfileToCollection", "PROFILE_ID"), firstProfileId, QueryConstants.EQUAL)));
                if (DO.isEmpty()) {
                    throw new SyMException(404, "invalid version", null);
                }
                Long collectionID = (Long) DO.getFirstValue("ProfileToCollection", "COLLECTION_ID");
                int collectionStatus = (Integer) DBUtil.getValueFromDB("CollectionStatus", "COLLECTION_ID", collectionID, "PROFILE_COLLECTION_STATUS");
                if (collectionStatus != 110) {
                    throw new SyMException(409, "Profile is not published.", null);
                }
                Properties profileColProp = new Properties();
                profileColProp.put("PROFILE_ID", firstProfileId);
                profileColProp.put("COLLECTION_ID", collectionID);
                profileColProp.put("PROFILE_VERSION", version);
                profileCollectionList = new ArrayList<Properties>();
                profileCollectionList.add(profileColProp);
            } else {
                profileCollectionList = BMPProfileUtil.getInstance().getPublishedCollectionDetailsForProfile(profileSet.toArray(new Long[profileSet.size()]));
            }
            // AssignBMPCommandTask names each collection's command "Install" + this name.
            for (Properties profileColProp : profileCollectionList) {
                profileColProp.put("commandName", getProfileCommandName((Long) profileColProp.get("PROFILE_ID")));
            }
            int platformType = BMPProfileUtil.getInstance().getPlatformType(firstProfileId);
            List<Long> resourceList = new ArrayList<Long>(resourceSet);
            validateResourceList(resourceList, platformType);
            if (resourceList.isEmpty()) {
                throw new SyMException(400, "No valid resource Ids provided", null);
            }
            Properties properties = new Properties();
            properties.put("profileCollectionList", profileCollectionList);
            properties.put("resourceList", resourceList);
            properties.put("commandName", "InstallProfile");
            properties.put("isAppConfig", false);
            properties.put("platformtype", platformType);
            properties.put("customerId", CustomerInfoUtil.getInstance().getCustomerId());
            putLoggedOnUserName(properties);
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
     * Dissociates the profiles from those of the resources they are assigned to, whatever
     * collection (version) each resource has; the version does not narrow it. Nothing is done
     * when none of the resources has any of the profiles.
     */
    public void disassociateProfile(HashSet<Long> profileSet, Integer version, HashSet<Long> resourceSet) throws SyMException {
        try {
            List resourceList = new ArrayList(resourceSet);
            Set<Long> associatedResources = new LinkedHashSet<Long>();
            HashMap<Long, Long> profileCollnMap = new HashMap<Long, Long>();
            List<Properties> profileCollectionList = new ArrayList<Properties>();
            for (Long profileID : profileSet) {
                Map resourceMap = new HashMap(getManagedResourcesAssignedForProfile(profileID));
                resourceMap.keySet().retainAll(resourceList);
                associatedResources.addAll(resourceMap.keySet());
                for (Long collectionID : new LinkedHashSet<Long>((Collection<Long>) resourceMap.values())) {
                    profileCollnMap.put(profileID, collectionID);
                    Properties profileColProp = new Properties();
                    profileColProp.put("PROFILE_ID", profileID);
                    profileColProp.put("COLLECTION_ID", collectionID);
                    profileColProp.put("commandName", getProfileCommandName(profileID));
                    profileCollectionList.add(profileColProp);
                }
            }
            if (associatedResources.isEmpty()) {
                logger.log(Level.INFO, "Profiles {0} are not assigned to any of {1}", new Object[]{profileSet, resourceList});
                return;
            }
            Properties properties = new Properties();
            properties.put("profileCollectionList", profileCollectionList);
            properties.put("profileCollnMap", profileCollnMap);
            properties.put("resourceList", new ArrayList<Long>(associatedResources));
            properties.put("commandName", "RemoveProfile");
            properties.put("isAppConfig", false);
            properties.put("platformtype", BMPProfileUtil.getInstance().getPlatformType(profileSet.iterator().next()));
            properties.put("customerId", CustomerInfoUtil.getInstance().getCustomerId());
            putLoggedOnUserName(properties);
            disassociateCollectionForResource(properties);
        } catch (Exception ex) {
            logger.log(Level.SEVERE, null, ex);
            throw new SyMException(500, null);
        }
    }

    private void putLoggedOnUserName(Properties properties) throws SyMException {
        // Properties takes no null; without a name the associate handler looks the user up.
        String loggedOnUserName = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName();
        if (loggedOnUserName != null) {
            properties.put("loggedOnUserName", loggedOnUserName);
        }
    }

    /**
     * The name of the profile's install and remove commands after "Install" / "Remove", by
     * profile type: the family handlers publish InstallBrowserRouter, InstallJRM,
     * InstallExtension, InstallAddOnManagement, InstallDownloadsFilter and InstallWebSandBoxing;
     * every other profile is published as InstallProfile.
     */
    public Object getProfileCommandName(Long profileId) {
        Integer profileType = null;
        try {
            profileType = (Integer) DBUtil.getValueFromDB("Profile", "PROFILE_ID", profileId, "PROFILE_TYPE");
        } catch (SyMException ex) {
            logger.log(Level.SEVERE, "Exception while reading the type of profile " + profileId, ex);
            throw new IllegalStateException("The type of profile " + profileId + " could not be read", ex);
        }
        String commandName = "Profile";
        if (profileType != null) {
            switch (profileType) {
                case BMPProfileConstant.BROWSER_ROUTER:
                    commandName = "BrowserRouter";
                    break;
                case BMPProfileConstant.JAVA_RULES_MANAGER:
                    commandName = "JRM";
                    break;
                case BMPProfileConstant.MANAGED_EXTENSION_CHROME:
                case BMPProfileConstant.MANAGED_EXTENSION_FIREFOX:
                    commandName = "Extension";
                    break;
                case BMPProfileConstant.ADD_ON_MANAGEMENT:
                    commandName = "AddOnManagement";
                    break;
                case BMPProfileConstant.DOWNLOAD_ACCESS:
                    commandName = "DownloadsFilter";
                    break;
                case BMPProfileConstant.WEB_ISOLATION:
                    commandName = "WebSandBoxing";
                    break;
                default:
                    break;
            }
        }
        return commandName;
    }
}
