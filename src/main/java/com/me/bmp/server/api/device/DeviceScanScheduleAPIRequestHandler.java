/*
 * Manages the device scan schedule through a SchedulerFacade: POST creates it, PUT modifies it,
 * GET reads it and DELETE removes it. POST, PUT and DELETE decode the raw request body as UTF-8
 * JSON and pass it on directly, without BSPAPIUtil. GET ignores the request and looks up a fixed
 * scheduler name. In POST, PUT and DELETE a JSONException becomes a 400 and any other exception a
 * 500, each carrying its message.
 */
package com.me.bmp.server.api.device;

import com.me.bmp.server.scheduler.task.SchedulerFacade;
import com.me.mdm.api.APIRequest;
import com.me.mdm.api.ApiRequestHandler;
import com.me.mdm.http.HttpException;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceScanScheduleAPIRequestHandler extends ApiRequestHandler {

            
     /**
      * Field initializers run before the constructor body, so the null written by the declaration
      * below is replaced here. The handler therefore holds a facade once construction ends.
      */
     public DeviceScanScheduleAPIRequestHandler() {
        scanScheduler = new SchedulerFacade();
    }
    public SchedulerFacade scanScheduler = null;
    @Override
    public Object doPost(APIRequest apiRequest) throws HttpException {
        try {
            
            // The body must be a byte[]. Any other type throws a ClassCastException, which falls
            // into the generic catch and becomes a 500.
            scanScheduler.scheduleScan(new JSONObject(new String((byte[]) apiRequest.getRequestBody(), "UTF-8")));
               JSONObject responseJSON = new JSONObject();
            responseJSON.put("status", 202);
            return responseJSON;
        } catch (JSONException ex) {
            throw new HttpException(400,ex.getMessage());
        }
        catch (Exception exp) {
            throw new HttpException(500,exp.getMessage());
        }
    }

    public Object doPut(APIRequest apiRequest) throws HttpException {
        try {
                JSONObject responseJSON = new JSONObject();
            responseJSON.put("status", 200);
            // PUT returns the result of modifyScheduleScan under RESPONSE with status 200.
            responseJSON.put("RESPONSE", scanScheduler.modifyScheduleScan(new JSONObject(new String((byte[]) apiRequest.getRequestBody(), "UTF-8"))));
            return responseJSON;
        }
        catch (JSONException ex) {
            throw new HttpException(400,ex.getMessage());
        }
        catch (Exception exp) {
            throw new HttpException(500,exp.getMessage());
        }
    }

    public Object doGet(APIRequest apiRequest) throws HttpException {
        try {
            JSONObject responseJSON = new JSONObject();
            responseJSON.put("status", 200);
            JSONObject json =new JSONObject();
            // The lookup key is a fixed string, so GET returns details for that one scheduler
            // whatever the request holds.
            json.put("scheduler_name","scanSceduler");
            responseJSON.put("RESPONSE", scanScheduler.getSchedulerDetails(json));
            return responseJSON;
        }
        catch (JSONException ex) {
            throw null;
        }
        catch (Exception exp) {
            throw new HttpException(500,exp.getMessage());
        }
    }

    public Object doDelete(APIRequest apiRequest) throws HttpException {
        try {
            
            // DELETE parses the body the same way as POST, and the response is only a 204 status.
            scanScheduler.removeScheduleScan(new JSONObject(new String((byte[]) apiRequest.getRequestBody(), "UTF-8")));
              JSONObject responseJSON = new JSONObject();
            responseJSON.put("status", 204);
            return responseJSON;
        }
        catch (JSONException ex) {
            throw new HttpException(400,ex.getMessage());
        }
        catch (Exception exp) {
            throw new HttpException(500,exp.getMessage());
        }
    }
}
