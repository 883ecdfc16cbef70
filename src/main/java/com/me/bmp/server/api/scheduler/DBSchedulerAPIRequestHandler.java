/*
 * Saves and fetches database backup schedule settings through a new BSPDBBackupSchedulerFacade for
 * each call. A success returns status 200 with the facade's result under RESPONSE. An
 * HttpException is rethrown as is. Any other exception becomes HttpException 400 with no message,
 * unlike the schedule report handlers, which use COM0014.
 */
package com.me.bmp.server.api.scheduler;

import com.me.bmp.server.scheduler.database.BSPDBBackupSchedulerFacade;
import com.me.mdm.api.APIRequest;
import com.me.mdm.api.ApiRequestHandler;
import com.me.mdm.http.HttpException;

import org.json.JSONObject;

public class DBSchedulerAPIRequestHandler extends ApiRequestHandler {

    @Override
    public Object doPost(APIRequest apiRequest) throws HttpException {
        try {
            JSONObject resResponseJSON = new JSONObject();
            resResponseJSON.put("status", 200);
            // The whole decoded body goes to saveDBBackUpScheduler, with no msg_body extraction as
            // in the server settings handler.
            JSONObject reqJSON = new JSONObject(new String(apiRequest.requestBody, "UTF-8"));
            resResponseJSON.put("RESPONSE", (new BSPDBBackupSchedulerFacade()).saveDBBackUpScheduler(reqJSON));
            return resResponseJSON;
        }
        catch (HttpException ex) {
            throw ex;
        }
        catch (Exception ex) {
            throw new HttpException(400, null);
        }
    }

    @Override
    public Object doGet(APIRequest apiRequest) throws HttpException {
        try {
            JSONObject resResponseJSON = new JSONObject();
            resResponseJSON.put("status", 200);
            resResponseJSON.put("RESPONSE", (new BSPDBBackupSchedulerFacade()).getDBBackupSchedulerDetails());
            return resResponseJSON;
        }
        catch (HttpException ex) {
            throw ex;
        }
        catch (Exception ex) {
            // Even a failure while reading the stored details yields 400 here, although GET parses
            // nothing from the client.
            throw new HttpException(400, null);
        }
    }
}
