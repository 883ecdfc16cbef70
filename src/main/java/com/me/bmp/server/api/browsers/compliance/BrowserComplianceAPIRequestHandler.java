/*
 * Serves GET for browser compliance details. BSPAPIUtil converts the request, a fresh
 * BrowserFacade computes the data, and the result is returned under RESPONSE with status 200.
 */
package com.me.bmp.server.api.browsers.compliance;

import com.me.bmp.server.api.util.BSPAPIUtil;
import com.me.bmp.server.browser.BrowserFacade;
import com.me.mdm.api.APIRequest;
import com.me.mdm.api.ApiRequestHandler;
import com.me.mdm.http.HttpException;

import org.json.JSONException;
import org.json.JSONObject;

public class BrowserComplianceAPIRequestHandler extends ApiRequestHandler
{

    public BrowserComplianceAPIRequestHandler()
    {

    }

    public Object doGet(APIRequest apiRequest) throws HttpException
    {
        try
        {
            final JSONObject responseJSON = new JSONObject();
            responseJSON.put("status", 200);
            responseJSON.put("RESPONSE", new BrowserFacade().getBrowserComplianceDetails(BSPAPIUtil.getInstance().toJSONObject(apiRequest)));
            return responseJSON;
        }
        catch (final JSONException ex)
        {
            // This clause precedes the Exception clause, so JSON errors give a 500. Every other
            // error, even an HttpException from the facade, is turned into a 400 with its message.
            throw new HttpException(500, ex.getMessage());
        }
        catch (final Exception ex)
        {
            throw new HttpException(400, ex.getMessage());
        }
    }

}
