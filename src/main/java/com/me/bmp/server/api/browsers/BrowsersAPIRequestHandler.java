/*
 * Serves GET for the browser list. BSPAPIUtil turns the request into JSON, a new BrowserFacade
 * builds the list, and the result goes under RESPONSE with status 200.
 */
package com.me.bmp.server.api.browsers;

import com.me.bmp.server.api.util.BSPAPIUtil;
import com.me.bmp.server.browser.BrowserFacade;
import com.me.mdm.api.APIRequest;
import com.me.mdm.api.ApiRequestHandler;
import com.me.mdm.http.HttpException;

import org.json.JSONException;
import org.json.JSONObject;

public class BrowsersAPIRequestHandler extends ApiRequestHandler
{

    public BrowsersAPIRequestHandler()
    {
    }

    public Object doGet(APIRequest apiRequest) throws HttpException
    {
        try
        {
            final JSONObject responseJSON = new JSONObject();
            responseJSON.put("status", 200);
            responseJSON.put("RESPONSE", new BrowserFacade().getBrowserList(BSPAPIUtil.getInstance().toJSONObject(apiRequest)));
            return responseJSON;
        }
        catch (final JSONException ex)
        {
            // A JSONException becomes a 500. It must be caught before Exception, whose handler
            // turns every other failure, HttpException included, into a 400 carrying the message.
            throw new HttpException(500, ex.getMessage());
        }
        catch (final Exception ex)
        {
            throw new HttpException(400, ex.getMessage());
        }
    }
}
