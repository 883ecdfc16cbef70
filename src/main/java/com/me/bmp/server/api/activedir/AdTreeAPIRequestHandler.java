/*
 * Answers GET with status 200 and whatever AdHandler.getDomainObjects returns. Any exception other
 * than HttpException becomes a 400.
 */
package com.me.bmp.server.api.activedir;

import com.me.bmp.agent.handlers.AdHandler;
import com.me.bmp.server.api.util.BSPAPIUtil;
import com.me.mdm.api.APIRequest;
import com.me.mdm.api.ApiRequestHandler;
import com.me.mdm.http.HttpException;

import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;

/**
 * Returns domain objects for the filters given in the request header
 */
public class AdTreeAPIRequestHandler extends ApiRequestHandler{
    @Override
    public Object doGet(APIRequest apiRequest) throws HttpException {
        try{
        JSONObject responseJSON = new JSONObject();
        responseJSON.put("status", HttpServletResponse.SC_OK);
        // msg_header.filters must exist. If it is missing, getJSONObject throws a JSONException
        // and the request returns 400.
        responseJSON.put("RESPONSE", new AdHandler().getDomainObjects(BSPAPIUtil.getInstance().toJSONObject(apiRequest).getJSONObject("msg_header").getJSONObject("filters")));
        return responseJSON;
        
        }catch(HttpException ex){
            throw ex;
        } catch (Exception ex) {            
            throw new HttpException(HttpServletResponse.SC_BAD_REQUEST,null);
        }
    }
}
