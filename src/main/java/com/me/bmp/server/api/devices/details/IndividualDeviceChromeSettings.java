/*
 * Answers a GET with the Chrome settings data that ChromeSettingsFacade.getChromeSettingsData
 * returns for the converted request, wrapped under RESPONSE with status 200.
 */
package com.me.bmp.server.api.devices.details;

import com.adventnet.persistence.xml.DynamicValueHandlingException;
import com.me.bmp.server.api.util.BSPAPIUtil;
import com.me.bmp.server.inv.chromesettings.ChromeSettingsFacade;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.mdm.api.APIRequest;
import com.me.mdm.api.ApiRequestHandler;
import com.me.mdm.http.HttpException;

import org.json.JSONException;
import org.json.JSONObject;

public class IndividualDeviceChromeSettings extends ApiRequestHandler {

    @Override
    public Object doGet(final APIRequest apiRequest) throws HttpException {

        try {
            final JSONObject responseJSON = new JSONObject();
            responseJSON.put("status", 200);
            final JSONObject request = BSPAPIUtil.getInstance().toJSONObject(apiRequest);
            responseJSON.put("RESPONSE", new ChromeSettingsFacade().getChromeSettingsData(request));
            return responseJSON;
        } catch (final SyMException ex) {
            // Only a SyMException keeps its own error code. JSON, dynamic-value and every other
            // exception all produce a 500 carrying the exception message, so the separate catches
            // behave the same as the final catch.
            throw new HttpException(ex.getErrorCode(), ex.getMessage());
        } catch (final JSONException ex) {
            throw new HttpException(500, ex.getMessage());
        } catch (final DynamicValueHandlingException ex) {
            throw new HttpException(500, ex.getMessage());
        } catch (final Exception ex) {
            throw new HttpException(500, ex.getMessage());
        }

    }
}
