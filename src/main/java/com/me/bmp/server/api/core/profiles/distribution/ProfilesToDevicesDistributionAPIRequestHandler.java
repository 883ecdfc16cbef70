/*
 * Links profiles to devices and removes those links. POST calls the facade's
 * associateProfilesToDevices and DELETE calls its disassociateProfilesToDevices. Both take their
 * input from ProfilesWrapper.toJSONWithCollectionID, and both answer with a status-204 response
 * built by JSONUtil.
 */
package com.me.bmp.server.api.core.profiles.distribution;

import com.adventnet.sym.server.mdm.util.JSONUtil;
import com.me.bmp.server.api.core.profiles.ProfilesWrapper;
import com.me.bmp.server.profiles.BSPProfileFacade;
import com.me.mdm.api.APIRequest;
import com.me.mdm.api.ApiRequestHandler;
import com.me.mdm.http.HttpException;

public class ProfilesToDevicesDistributionAPIRequestHandler extends ApiRequestHandler{

    /**
     * Field initializers run before the constructor body, so the null assignment below happens
     * first and this one takes effect. That leaves profile set for both methods.
     */
    public ProfilesToDevicesDistributionAPIRequestHandler() {
        profile = new BSPProfileFacade();
    }
    
    BSPProfileFacade profile = null;
    
    @Override
    public Object doPost(APIRequest apiRequest) throws HttpException {
        try{
            profile.associateProfilesToDevices(ProfilesWrapper.toJSONWithCollectionID(apiRequest));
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
            profile.disassociateProfilesToDevices(ProfilesWrapper.toJSONWithCollectionID(apiRequest));
            return JSONUtil.toJSON("status", 204);
        }
        catch(HttpException ex){
            throw ex;
        }
        catch(Exception ex){
            // Errors other than HttpException become a 500 for both operations.
            throw new HttpException(500, null);
        }
    }
    
}
