/*
 * Starts and checks the network-discovery refresh of configured domains. POST builds a
 * RESOURCE_TYPE and CUSTOMER_ID attribute table, runs the discovery task at once, then reports
 * whether an update is in progress. GET only reports that flag. Both use resource type 5, so the
 * status check matches the task started. Any failure other than HttpException becomes a 400.
 */
package com.me.bmp.server.api.addomain;

import com.adventnet.sym.server.discovery.NWDiscoveryTaskExecutor;
import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;
import com.me.mdm.api.APIRequest;
import com.me.mdm.api.ApiRequestHandler;
import com.me.mdm.http.HttpException;

import java.util.Hashtable;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;

/**
 * This is used to refresh domain details in all the configured domains
 */
public class AdDomainRefreshAPIRequestHandler extends ApiRequestHandler {

    /**
     * Starts the discovery task for resource type 5 and reports whether the
     * refresh is in progress
     */
    @Override
    public Object doPost(APIRequest apiRequest) throws HttpException {
        try {
            JSONObject responseJSON = new JSONObject();
            responseJSON.put("status", HttpServletResponse.SC_OK);
            // The customer comes from CustomerInfoUtil, not from the request body, which is not
            // read at all.
            Long customerID = CustomerInfoUtil.getInstance().getCustomerId();
            Integer resourceType = new Integer(5);
            Hashtable attributes = new Hashtable();
            attributes.put("RESOURCE_TYPE", resourceType);
            attributes.put("CUSTOMER_ID", customerID);
            // Both traces log at FINEST, so they appear only when BMPInventoryLogger is set to its
            // finest level.
            Logger.getLogger("BMPInventoryLogger").log(Level.FINEST, "executeTaskNow called with attributes :" + attributes);
            Logger.getLogger("BMPInventoryLogger").log(Level.FINEST, "executeTaskNow called with attributes RESOURCE_TYPE:" + attributes.get("RESOURCE_TYPE"));
            NWDiscoveryTaskExecutor.executeTaskNow(attributes);
            // The flag is read right after the start call, so it shows what the executor reports
            // at that moment.
            boolean isUpdateInProgress = NWDiscoveryTaskExecutor.isUpdateInProgress(resourceType);
            // The response body has a single boolean, for example {"refresh_in_progress": true}.
            responseJSON.put("RESPONSE", new JSONObject().put("refresh_in_progress", isUpdateInProgress));
            return responseJSON;
        } catch (HttpException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new HttpException(HttpServletResponse.SC_BAD_REQUEST, null);
        }
    }

    /**
     * Get Api to retrieve the refresh status for resource_type 5
     */
    @Override
    public Object doGet(APIRequest apiRequest) throws HttpException {
        try {
            // Must stay equal to the type used in doPost, or this would report on a different
            // task.
            Integer resourceType = new Integer(5);
            JSONObject responseJSON = new JSONObject();
            responseJSON.put("status", HttpServletResponse.SC_OK);
            boolean isUpdateInProgress = NWDiscoveryTaskExecutor.isUpdateInProgress(resourceType);
            responseJSON.put("RESPONSE", new JSONObject().put("refresh_in_progress", isUpdateInProgress));
            return responseJSON;
        } catch (HttpException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new HttpException(HttpServletResponse.SC_BAD_REQUEST, null);
        }
    }
}
