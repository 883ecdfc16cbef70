/*
 * Publishes a web sandboxing profile. It reads the profile ID from the request header and refuses
 * a collection whose status is already 110. It then assembles a flat JSON of customer, collection,
 * profile, platform and user values and passes it to WebSandBoxingHandler.publish, which does the
 * database and file work.
 */
package com.me.bmp.server.websandboxing;

import com.adventnet.sym.server.mdm.config.ProfileUtil;
import com.me.bmp.server.profiles.BSPProfileFacade;
import com.me.bmp.server.profiles.BSPProfileHandler;
import com.me.devicemanagement.framework.server.authentication.DMUserHandler;
import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.util.DBUtil;
import com.me.mdm.http.HttpException;

import java.util.Arrays;
import java.util.HashSet;

import org.json.JSONException;
import org.json.JSONObject;

public class WebSandBoxingFacade extends BSPProfileFacade {
    
    @Override
    public void publishProfile(JSONObject message) throws JSONException, Exception {
        // Throws JSONException when msg_header, resource_identifier or profile_id is absent,
        // before anything is checked or written.
        Long profileID = message.getJSONObject("msg_header").getJSONObject("resource_identifier").getLong("profile_id");
        validateIfProfileFound(new HashSet<>(Arrays.asList(profileID)));
        Long loginId = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginID();
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("CUSTOMER_ID", CustomerInfoUtil.getInstance().getCustomerId());
        // The most recent collection of the profile is the one that is checked and published.
        Long collectionID = BSPProfileHandler.getRecentProfileCollectionID(profileID);
        int currentCollectionStatus = (Integer) DBUtil.getValueFromDB("CollectionStatus", "COLLECTION_ID",collectionID, "PROFILE_COLLECTION_STATUS");
        // 110 marks a collection that is already published
        if (currentCollectionStatus == 110) {
            throw new HttpException(409, "Profile already published.");
        }
        jsonObject.put("COLLECTION_ID", collectionID);
        jsonObject.put("PROFILE_ID", profileID);
        jsonObject.put("PLATFORM_TYPE", new ProfileUtil().getPlatformType(profileID));
        jsonObject.put("APP_CONFIG", false);
        // With no login ID, the user lookup falls back to login 1.
        if (loginId == null) {
            loginId = 1L;
        }
        jsonObject.put("LAST_MODIFIED_BY", DMUserHandler.getDCUserID(loginId));
        jsonObject.put("websandboxing_details", getProfile(message));
        WebSandBoxingHandler handler = new WebSandBoxingHandler();
        // publish logs its own exceptions and returns normally, so a failure inside it does not
        // reach this method's caller.
        handler.publish(jsonObject);

    }


}
