/*
 * Turns extension-profile API messages into publish and modify operations, checking each against
 * the status of the profile's most recent collection first. Publishing reads the profile id,
 * refuses an already published collection with a 409, and hands a flat map of customer,
 * collection, profile, platform and user ids to ExtensionDistributionHandler. Modifying adds the
 * bound config data item and the resolved permission ids to the message body, persists the
 * permissions, and then lets the base facade apply the rest of the change.
 */
package com.me.bmp.server.extension.Distribution;

import com.adventnet.sym.server.mdm.config.ProfileUtil;
import com.me.bmp.server.extension.ExtensionHandler;
import com.me.bmp.server.profiles.BSPProfileFacade;
import com.me.bmp.server.profiles.BSPProfileHandler;
import com.me.devicemanagement.framework.server.authentication.DMUserHandler;
import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.util.DBUtil;
import com.me.mdm.http.HttpException;

import java.util.Arrays;
import java.util.HashSet;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExtensionDistributionFacade extends BSPProfileFacade {
    @Override
    public void publishProfile(JSONObject message) throws JSONException, Exception {
        // The profile id comes from the "extension_id" key of the resource identifier, whereas
        // modifyProfile reads "profile_id".
        Long profileID = message.getJSONObject("msg_header").getJSONObject("resource_identifier").getLong("extension_id");
        validateIfProfileFound(new HashSet<Long>(Arrays.asList(new Long[] { profileID })));
        Long loginId = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginID();
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("CUSTOMER_ID", CustomerInfoUtil.getInstance().getCustomerId());
        // Only the profile's most recent collection is checked and published, and its status
        // decides whether a 409 is raised.
        Long collectionID = BSPProfileHandler.getRecentProfileCollectionID(profileID);
        int currentCollectionStatus  = (Integer) DBUtil.getValueFromDB("CollectionStatus", "COLLECTION_ID", collectionID, "PROFILE_COLLECTION_STATUS");
        // 110: collection is already published
        if(currentCollectionStatus == 110) {
            throw new HttpException(409, "Profile already published.");
        }
        jsonObject.put("COLLECTION_ID",collectionID);
        jsonObject.put("PROFILE_ID", profileID);
        jsonObject.put("PLATFORM_TYPE", new ProfileUtil().getPlatformType(profileID));
        jsonObject.put("APP_CONFIG",false);
        // The editor is recorded as the user id mapped from the current login id, not as the login
        // id itself.
        jsonObject.put("LAST_MODIFIED_BY", DMUserHandler.getDCUserID(loginId));
        // The handler reads every key put above, and it casts COLLECTION_ID, PROFILE_ID and
        // LAST_MODIFIED_BY to Long.
        new ExtensionDistributionHandler().publishExtensionInstallation(jsonObject);
    }
    @Override
    public void modifyProfile(JSONObject message){
        try{
            Long profileID = message.getJSONObject("msg_header").getJSONObject("resource_identifier").getLong("profile_id");
            JSONObject msgbody = message.getJSONObject("msg_body");
            validateIfProfileFound(new HashSet<Long>(Arrays.asList(new Long[] { profileID })));
            Long collectionID = BSPProfileHandler.getRecentProfileCollectionID(profileID);
            int currentCollectionStatus = (Integer) DBUtil.getValueFromDB("CollectionStatus", "COLLECTION_ID", collectionID, "PROFILE_COLLECTION_STATUS");
            // Permissions of a published collection cannot be changed
            if (currentCollectionStatus == 110 && msgbody.has("ALLOWED_PERMISSIONS") ) {
                throw new HttpException(409, "Cannot modify published \u00c8xtensions. Clone the Extensions Profile and retry");
            }
            // Throws when no extension is bound to the profile; that exception lands in the
            // generic catch below, is logged and is passed on to the caller.
            msgbody.put("config_data_item_id",new ExtensionDistributionHandler().getExtensionDetailsForProfile(profileID).getLong("config_data_item_id"));
            // Names sent in ALLOWED_PERMISSIONS are turned one by one into permission ids in the
            // same order. An empty or absent array takes the else branch, where the ids are
            // derived from the rest of the body instead.
            JSONArray permissionNames = msgbody.optJSONArray("ALLOWED_PERMISSIONS");
            JSONArray permissions = new JSONArray();
            ExtensionHandler extHandler = new ExtensionHandler();
            if(permissionNames != null && permissionNames.length() > 0){
                for(int i=0; i<permissionNames.length(); i++){
                    permissions.put(extHandler.getPermissionId(permissionNames.getString(i)));
                }
            }
            else{
                permissions = extHandler.getAllowedExtensionPermissions(msgbody);
            }
            // The resolved ids are stored under the lower-case key, next to the caller's
            // upper-case one. They are persisted before the base class modifies the profile, so a
            // failure in either step stops the profile update.
            msgbody.put("allowed_permissions", permissions);
            extHandler.addOrUpdateAllowedPermissions(msgbody);
            super.modifyProfile(message);
        }
        catch (HttpException e) {
            throw e;
        }
        catch (SyMException e) {
            throw new HttpException(e.getErrorCode(), e.getMessage());
        } catch (JSONException e) {
            Logger.getLogger("BMPProfileConfigLogger").log(Level.INFO, "Exception in modifying policy", e);
            throw new RuntimeException(e);
        } catch (Exception e) {
            Logger.getLogger("BMPProfileConfigLogger").log(Level.INFO, "Exception in modifying policy", e);
            throw new RuntimeException(e);
        }
    }
}
