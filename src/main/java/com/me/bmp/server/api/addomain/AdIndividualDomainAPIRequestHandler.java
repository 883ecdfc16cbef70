/*
 * Reads and deletes a single managed domain through one DomainFacade. DELETE first looks the
 * domain up and refuses an empty result. It then adds the customer_id request parameter and passes
 * the found record to deleteDomainDetails.
 */
package com.me.bmp.server.api.addomain;

import com.me.bmp.server.api.util.BSPAPIUtil;
import com.me.bmp.server.domain.DomainFacade;
import com.me.mdm.api.APIRequest;
import com.me.mdm.api.ApiRequestHandler;
import com.me.mdm.api.error.APIHTTPException;
import com.me.mdm.http.HttpException;

import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;

public class AdIndividualDomainAPIRequestHandler extends ApiRequestHandler {

    /**
     * One facade instance serves every request handled by this handler object.
     */
    DomainFacade domainFacade = new DomainFacade();

    @Override
    public Object doGet(APIRequest apiRequest) throws HttpException {
        try{
            JSONObject responseJSON = new JSONObject();
            responseJSON.put("status", HttpServletResponse.SC_OK);
            
            // The whole converted request is passed, so the facade picks the domain from the
            // request's own identifiers.
            responseJSON.put("RESPONSE", domainFacade.getADManagedDomain(BSPAPIUtil.getInstance().toJSONObject(apiRequest)));
            return responseJSON;
        } catch(HttpException ex){
            throw ex;
        } catch(Exception ex){
            throw new HttpException(HttpServletResponse.SC_BAD_REQUEST,null);
        } 
    }

    @Override
    public Object doDelete(APIRequest apiRequest) throws HttpException {
        try{
            JSONObject responseJSON = new JSONObject();
            responseJSON.put("status", HttpServletResponse.SC_OK);
            JSONObject requestJSON = domainFacade.getADManagedDomain(BSPAPIUtil.getInstance().toJSONObject(apiRequest));
            // An empty lookup result means no matching domain, so COM0008 is thrown instead of
            // attempting a delete.
            if (requestJSON.length() <= 0) {
                throw new APIHTTPException("COM0008", new Object[0]);
            }
            // The lookup result is reused as the delete input, with customer_id taken from the
            // request parameters, which may be null if none was sent.
            requestJSON.put("customer_id",apiRequest.parameterList.get("customer_id"));
            responseJSON.put("RESPONSE", domainFacade.deleteDomainDetails(requestJSON));
            return responseJSON;
        } catch (HttpException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new HttpException(HttpServletResponse.SC_BAD_REQUEST, null);
        }
    }
}
