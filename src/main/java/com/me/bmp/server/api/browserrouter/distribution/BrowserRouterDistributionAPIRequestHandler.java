/*
 * Handles POST and DELETE for browser-router profile distribution. Each request is converted to
 * JSON and passed to a BrowserRouterFacade that the handler instance keeps. On success both
 * methods return a JSON status of 204. An HttpException passes through unchanged, and any other
 * exception becomes a 500 with no message.
 */
package com.me.bmp.server.api.browserrouter.distribution;

import com.adventnet.sym.server.mdm.util.JSONUtil;
import com.me.bmp.server.api.core.profiles.ProfilesWrapper;
import com.me.bmp.server.api.util.BSPAPIUtil;
import com.me.bmp.server.browserrouter.BrowserRouterFacade;
import com.me.mdm.api.APIRequest;
import com.me.mdm.api.ApiRequestHandler;
import com.me.mdm.http.HttpException;

public class BrowserRouterDistributionAPIRequestHandler extends ApiRequestHandler
{

    public BrowserRouterDistributionAPIRequestHandler()
    {
        browserRouter = new BrowserRouterFacade();
    }

    /**
     * Field initializers run before the constructor body, so the constructor's assignment replaces
     * this null.
     */
    BrowserRouterFacade browserRouter = null;

    @Override
    public Object doPost(APIRequest apiRequest) throws HttpException
    {
        try
        {
            browserRouter.syncRouterProfiles(BSPAPIUtil.getInstance().toJSONObject(apiRequest));
            return JSONUtil.toJSON("status", 204);
        }
        catch (HttpException ex)
        {
            throw ex;
        }
        catch (Exception ex)
        {
            throw new HttpException(500, null);
        }
    }

    public Object doDelete(APIRequest apiRequest) throws HttpException
    {
        try
        {
            // DELETE builds its JSON with ProfilesWrapper.toJSONWithCollectionID, not with
            // BSPAPIUtil as POST does.
            browserRouter.unSyncRouterProfiles(ProfilesWrapper.toJSONWithCollectionID(apiRequest));
            return JSONUtil.toJSON("status", 204);
        }
        catch (HttpException ex)
        {
            throw ex;
        }
        catch (Exception ex)
        {
            throw new HttpException(500, null);
        }
    }
}
