package com.me.bmp.server.api.core.profiles;

import com.me.bmp.server.api.util.BSPAPIUtil;
import com.me.bmp.server.profiles.BSPProfileHandler;
import com.me.mdm.api.APIRequest;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

/**
 * Builds the request JSON of the profile payload and distribution APIs.
 */
public class ProfilesWrapper {

    private static Logger logger = Logger.getLogger("BMPProfileAPILogger");

    /**
     * The request as BSPAPIUtil.toJSONObject builds it, plus msg_header.resource_identifier.
     * collection_id: the latest collection of the profile the path starts with
     * ("/profiles/5/payloads/7" or "/jrs/9/devices" name profile 5 or 9, under the id key that
     * BSPAPIUtil gives the first path pair). Without a profile id in the path, or when the
     * profile has no collection, the request is returned as BSPAPIUtil built it.
     */
    public static JSONObject toJSONWithCollectionID(APIRequest apiRequest) {
        JSONObject requestJSON = BSPAPIUtil.getInstance().toJSONObject(apiRequest);
        try {
            String[] paths = (apiRequest.pathInfo != null) ? apiRequest.pathInfo.split("/") : new String[0];
            // paths[0] is the empty text before the leading "/", paths[1] the collection name
            if (paths.length > 2 && paths[1].length() > 0 && requestJSON.has("msg_header")) {
                JSONObject idJSON = requestJSON.getJSONObject("msg_header").getJSONObject("resource_identifier");
                long profileId = idJSON.optLong(paths[1].substring(0, paths[1].length() - 1) + "_id", 0L);
                if (profileId > 0) {
                    idJSON.put("collection_id", BSPProfileHandler.getRecentProfileCollectionID(profileId));
                }
            }
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Exception while adding the collection id to the request", ex);
        }
        return requestJSON;
    }
}
