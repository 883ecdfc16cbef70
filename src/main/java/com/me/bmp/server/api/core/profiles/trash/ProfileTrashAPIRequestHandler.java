/*
 * Exposes profile trash actions over the API. POST converts the request to JSON and passes it to
 * the profile facade to move a profile into the trash. DELETE passes the same converted request to
 * restore a profile from the trash. Both reply with status 204 and no payload.
 */
package com.me.bmp.server.api.core.profiles.trash;

import com.me.bmp.server.api.util.BSPAPIUtil;
import com.me.bmp.server.profiles.BSPProfileFacade;
import com.me.mdm.api.APIRequest;
import com.me.mdm.api.ApiRequestHandler;
import com.me.mdm.http.HttpException;

import org.json.JSONObject;

public class ProfileTrashAPIRequestHandler extends ApiRequestHandler {
    BSPProfileFacade profile = new BSPProfileFacade();

    @Override
    public Object doPost(APIRequest apiRequest) throws HttpException {
        try {
            // The status is set first, but the object is returned only after the facade call
            // succeeds; on any failure it is discarded.
            JSONObject responseDetails = new JSONObject();
            responseDetails.put("status", 204);
            {
                JSONObject requestJSON = BSPAPIUtil.getInstance().toJSONObject(apiRequest);
                profile.moveProfileToTrash(requestJSON);
            }
            return responseDetails;
        } catch (HttpException ex) {
            throw ex;
        } catch (Exception ex) {
            // Any failure other than an HttpException, such as a missing JSON field or a facade
            // error, becomes a 400 with no message. HttpExceptions keep their own status.
            throw new HttpException(400, null);
        }
    }

    public Object doDelete(APIRequest apiRequest) throws HttpException {
        try {
            JSONObject responseDetails = new JSONObject();
            responseDetails.put("status", 204);
            {
                JSONObject requestJSON = BSPAPIUtil.getInstance().toJSONObject(apiRequest);
                profile.restoreProfileFromTrash(requestJSON);
            }
            return responseDetails;
        } catch (HttpException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new HttpException(400, null);
        }
    }
}
