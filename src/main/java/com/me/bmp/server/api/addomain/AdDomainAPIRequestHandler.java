/*
 * Adds, updates and lists managed Active Directory domains through DomainFacade. Each method wraps
 * the facade result under RESPONSE with status 200, and any exception other than HttpException
 * becomes a 400.
 */
package com.me.bmp.server.api.addomain;

import com.me.bmp.server.api.util.BSPAPIUtil;
import com.me.bmp.server.domain.DomainFacade;
import com.me.mdm.api.APIRequest;
import com.me.mdm.api.ApiRequestHandler;
import com.me.mdm.http.HttpException;

import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;

public class AdDomainAPIRequestHandler extends ApiRequestHandler {

    @Override
    public Object doPost(APIRequest apiRequest) throws HttpException {
        try{
            JSONObject responseJSON = new JSONObject();
            responseJSON.put("status", HttpServletResponse.SC_OK);
            // Only msg_body is passed on, and it must be present; a request without it fails with
            // 400.
            responseJSON.put("RESPONSE", new DomainFacade().addOrUpdateDomainDetails(BSPAPIUtil.getInstance().toJSONObject(apiRequest).getJSONObject("msg_body")));
            return responseJSON;
        } catch(HttpException ex){
            throw ex;
        } catch(Exception ex){
            throw new HttpException(HttpServletResponse.SC_BAD_REQUEST,null);
        }
    }
    @Override
    public Object doGet(APIRequest apiRequest) throws HttpException {
        try{
            JSONObject responseJSON = new JSONObject();
            responseJSON.put("status", HttpServletResponse.SC_OK);
            // The whole converted request is passed, not just msg_body, so the facade can read
            // header filters or identifiers itself.
            responseJSON.put("RESPONSE", new DomainFacade().getADManagedDomains(BSPAPIUtil.getInstance().toJSONObject(apiRequest)));
            return responseJSON;
        }catch(HttpException ex){
            throw ex;
        }catch (Exception ex) {
            throw new HttpException(HttpServletResponse.SC_BAD_REQUEST,null);
        }
    }
}
