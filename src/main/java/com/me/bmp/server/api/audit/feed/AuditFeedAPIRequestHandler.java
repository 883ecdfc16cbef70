/*
 * Returns the audit log entries from the BMPEventLogHandler singleton under "RESPONSE" with status
 * 200.
 */
package com.me.bmp.server.api.audit.feed;

import com.me.bmp.util.BMPEventLogHandler;
import com.me.mdm.api.APIRequest;
import com.me.mdm.api.ApiRequestHandler;
import com.me.mdm.http.HttpException;

import org.json.JSONObject;

public class AuditFeedAPIRequestHandler extends ApiRequestHandler {

    public Object doGet(APIRequest apiRequest) throws HttpException {
        try {
            JSONObject responseJSON = new JSONObject();

            responseJSON.put("status", 200);

            // The request is not read at all, so every GET returns the same full set of entries
            // that getLogEntries supplies.
            responseJSON.put("RESPONSE", BMPEventLogHandler.getInstance().getLogEntries());

            return responseJSON;
        } catch (HttpException ex) {
            throw ex;
        } catch (Exception ex) {
            // Failures other than an HttpException map to 400 with no message.
            throw new HttpException(400, null);
        }
    }
}
