/*
 * Handles requests that attach add-on management profiles to groups (POST) or detach them
 * (DELETE). Each method converts the request with BSPAPIUtil, reshapes it through
 * AddOnManagementWrapper.toJSONFromRouterRequest, then calls the group association methods on one
 * shared facade. Success reports status 204.
 */
package com.me.bmp.server.api.addonmanagement.distribution;

import com.adventnet.sym.server.mdm.util.JSONUtil;
import com.me.bmp.server.addonmanagement.AddOnManagementFacade;
import com.me.bmp.server.addonmanagement.AddOnManagementWrapper;
import com.me.bmp.server.api.util.BSPAPIUtil;
import com.me.bmp.server.profiles.BSPProfileFacade;
import com.me.mdm.api.APIRequest;
import com.me.mdm.api.ApiRequestHandler;
import com.me.mdm.http.HttpException;

public class AddOnManagementToGroupDistributionHandler extends ApiRequestHandler {

    /**
     * A single AddOnManagementFacade per handler object, reached through the BSPProfileFacade type
     * and shared by doPost and doDelete.
     */
    BSPProfileFacade profile = new AddOnManagementFacade();

    @Override
    public Object doPost(APIRequest apiRequest) throws HttpException {
        try {
            // Builds the JSON, reshapes it for the facade and associates the profiles with groups.
            // Any exception here skips the 204 reply.
            profile.associateProfilesToGroups(AddOnManagementWrapper.toJSONFromRouterRequest(BSPAPIUtil.getInstance().toJSONObject(apiRequest)));
            return JSONUtil.toJSON("status", 204);

        } catch (HttpException ex) {
            // An HttpException is rethrown as is, so its own status code survives.
            throw ex;
        } catch (Exception ex) {
            // Every other exception becomes a 500 with a null message.
            throw new HttpException(500, null);
        }
    }

    public Object doDelete(APIRequest apiRequest) throws HttpException {
        try {
            // Uses the same chain as doPost but ends in disassociateProfilesToGroups, with
            // identical error mapping.
            profile.disassociateProfilesToGroups(AddOnManagementWrapper.toJSONFromRouterRequest(BSPAPIUtil.getInstance().toJSONObject(apiRequest)));
            return JSONUtil.toJSON("status", 204);
        } catch (HttpException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new HttpException(500, null);
        }
    }
}
