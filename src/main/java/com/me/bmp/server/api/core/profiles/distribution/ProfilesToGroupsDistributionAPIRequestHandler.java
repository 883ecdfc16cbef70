/*
 * Links profiles to groups and removes those links. POST calls the facade's
 * associateProfilesToGroups and DELETE calls its disassociateProfilesToGroups. Each builds its
 * input with ProfilesWrapper.toJSONWithCollectionID and replies with a status-204 response from
 * JSONUtil.
 */
package com.me.bmp.server.api.core.profiles.distribution;

import com.adventnet.sym.server.mdm.util.JSONUtil;
import com.me.bmp.server.api.core.profiles.ProfilesWrapper;
import com.me.bmp.server.profiles.BSPProfileFacade;
import com.me.mdm.api.APIRequest;
import com.me.mdm.api.ApiRequestHandler;
import com.me.mdm.http.HttpException;

public class ProfilesToGroupsDistributionAPIRequestHandler extends ApiRequestHandler {
        
    /**
     * The null initializer on the field below runs before this body does. This assignment
     * therefore takes effect, and the facade is present when either method is called.
     */
    public ProfilesToGroupsDistributionAPIRequestHandler() {
        profile = new BSPProfileFacade();
    }
    
    BSPProfileFacade profile = null;
    
    @Override
    public Object doPost(APIRequest apiRequest) throws HttpException {
        try{
            profile.associateProfilesToGroups(ProfilesWrapper.toJSONWithCollectionID(apiRequest));
            return JSONUtil.toJSON("status", 204);
        }
        catch(HttpException ex){
            throw ex;
        }
        catch(Exception ex){
            throw new HttpException(500, null);
        }
    }
    
    public Object doDelete(APIRequest apiRequest) throws HttpException {
        try{
            profile.disassociateProfilesToGroups(ProfilesWrapper.toJSONWithCollectionID(apiRequest));
            return JSONUtil.toJSON("status", 204);
        }
        catch(HttpException ex){
            throw ex;
        }
        catch(Exception ex){
            // As in doPost, an HttpException keeps its own status and any other exception becomes
            // a 500.
            throw new HttpException(500, null);
        }
    }
}
