/*
 * Returns network compliance details on GET. Before ComplianceFacade.getNetworkDetails reads the
 * request JSON, the JSON gains device_ids, the managed resource list from BMPCommandRepository as
 * a JSON array. The result goes under RESPONSE with status 200. HttpException passes through, and
 * other exceptions become a 400 without a message.
 */
package com.me.bmp.server.api.compliance;

import com.adventnet.sym.server.mdm.util.JSONUtil;
import com.me.bmp.server.api.util.BSPAPIUtil;
import com.me.bmp.server.command.BMPCommandRepository;
import com.me.bmp.server.compliance.ComplianceFacade;
import com.me.mdm.api.APIRequest;
import com.me.mdm.api.ApiRequestHandler;
import com.me.mdm.http.HttpException;

import org.json.JSONObject;

public class ComplianceAPIRequestHandler extends ApiRequestHandler
{

    public ComplianceAPIRequestHandler()
    {
    }

    public Object doGet(APIRequest apiRequest) throws HttpException
    {
        try
        {
            final JSONObject responseJSON = new JSONObject();
            responseJSON.put("status", 200);
            JSONObject requestJSON  = BSPAPIUtil.getInstance().toJSONObject(apiRequest);
            // put replaces any device_ids the client sent, so the facade always receives the
            // repository's list.
            requestJSON.put("device_ids", JSONUtil.getInstance().convertListToJSONArray(new BMPCommandRepository().getManagedResourceList()));
            responseJSON.put("RESPONSE",new ComplianceFacade().getNetworkDetails(requestJSON));
            return responseJSON;
        }
        catch (HttpException ex)
        {
            throw ex;
        }
        catch (Exception ex)
        {
            throw new HttpException(400, null);
        }

    }
}
