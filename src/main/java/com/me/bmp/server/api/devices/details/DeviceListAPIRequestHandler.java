/*
 * Backs the device list with three verbs. POST hands msg_body to BMPSOMHandler in two stages,
 * saveInitialData and then saveFinalData, and reads the response object from msg_body after each
 * stage to catch errors. GET forwards the query parameter map plus the request URL to
 * BSPDeviceFacade.getDevices. DELETE removes the devices listed under DEVICE_IDS in msg_body on
 * behalf of the user named in the header filters.
 */
package com.me.bmp.server.api.devices.details;

import com.adventnet.sym.server.admin.SoMUtil;
import com.adventnet.sym.server.mdm.util.JSONUtil;
import com.me.bmp.server.api.util.BSPAPIUtil;
import com.me.bmp.server.device.BSPDeviceFacade;
import com.me.bmp.server.som.BMPSOMHandler;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.mdm.api.APIRequest;
import com.me.mdm.api.ApiRequestHandler;
import com.me.mdm.http.HttpException;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceListAPIRequestHandler extends ApiRequestHandler {

    @Override
    public Object doPost(final APIRequest apiRequest) throws HttpException {
        try{
            final JSONObject responseJSON = new JSONObject();
            responseJSON.put("status", 200);
            final JSONObject requestJSON = BSPAPIUtil.getInstance().toJSONObject(apiRequest);
            final JSONObject remoteJSON = requestJSON.getJSONObject("msg_body");
            // LOGIN_ID is copied from the header filters into msg_body because only msg_body is
            // handed to BMPSOMHandler.
            remoteJSON.put("LOGIN_ID",requestJSON.getJSONObject("msg_header").getJSONObject("filters").get("login_id"));
            new BMPSOMHandler().saveInitialData(remoteJSON);
            JSONObject res = remoteJSON.getJSONObject("response");
            // An error key after the first stage stops the request with a 400 carrying that
            // message, so saveFinalData never runs.
            if(res.has("error")){
                throw new HttpException(400, res.getString("error"));
            }
            new BMPSOMHandler().saveFinalData(remoteJSON);
            // The response is read again after the second stage so that any error it records is
            // seen before replying.
            res = remoteJSON.getJSONObject("response");
            if(res.has("error")){
                throw new HttpException(400, res.getString("error"));
            }
            responseJSON.put("RESPONSE", res);
            return responseJSON;
        }
        catch(final HttpException ex){
            throw ex;
        }
        catch (final Exception ex) {
            // Missing keys, such as msg_body, msg_header or response, end up here as a 400 with no
            // message.
            throw new HttpException(400, null);
        }
    }

    /**
     * The raw HashMap cast needs the unchecked suppression, and adding request_url writes into the
     * map returned by getParameterList itself.
     */
    @SuppressWarnings("unchecked")
    @Override
    public Object doGet(final APIRequest apiRequest) throws HttpException {

        try {
            final JSONObject responseJSON = new JSONObject();
            responseJSON.put("status", 200);
            final HashMap request = (HashMap) apiRequest.getParameterList();
            // request_url is taken from apiRequest.toJSONObject rather than BSPAPIUtil. A JSON
            // failure here maps to 500.
            request.put("request_url", apiRequest.toJSONObject().getJSONObject("msg_header").get("request_url"));
            responseJSON.put("RESPONSE", new BSPDeviceFacade().getDevices(request));
            return responseJSON;
        } catch (final SyMException ex) {
            throw new HttpException(ex.getErrorCode(), ex.getMessage());
        } catch (final JSONException ex) {
            throw new HttpException(500, ex.getMessage());
        }

    }

    @Override
    public Object doDelete(final APIRequest apiRequest) throws HttpException {

        try {
            final JSONObject responseJSON = new JSONObject();
            final JSONObject request = BSPAPIUtil.getInstance().toJSONObject(apiRequest);
            final Long userID = Long.valueOf(request.getJSONObject("msg_header").getJSONObject("filters").getLong("user_id"));
            final JSONArray resArray = request.getJSONObject("msg_body").getJSONArray("DEVICE_IDS");
            // DEVICE_IDS is converted to a list of longs and then to an Object array for
            // removeComputers. With [7, 9], both ids are removed in one call.
            final Object[] resourceIDs = JSONUtil.getInstance().convertLongJSONArrayTOList(resArray).toArray();
            SoMUtil.getInstance().removeComputers(resourceIDs, userID);
            responseJSON.put("status", 204);
            return responseJSON;
        } catch (final HttpException ex) {
            throw ex;
        } catch (final Exception ex) {
            // Unlike POST, any non-HTTP failure here, including missing keys, is reported as 500.
            throw new HttpException(500, null);
        }

    }
}
