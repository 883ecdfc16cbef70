/*
 * Reads and saves the retention period for scheduled reports through a ScheduleReportHandler built
 * in the constructor. POST parses the raw body as UTF-8 JSON, saves it and returns status 204 with
 * no RESPONSE. GET returns the stored period under RESPONSE with status 200. Any failure other
 * than APIHTTPException becomes COM0014.
 */
package com.me.bmp.server.api.schedule.report;

import com.me.bmp.server.scheduler.ScheduleReportHandler;
import com.me.mdm.api.APIRequest;
import com.me.mdm.api.ApiRequestHandler;
import com.me.mdm.api.error.APIHTTPException;
import com.me.mdm.http.HttpException;

import org.json.JSONObject;

public class ScheduleReportSettingsAPIRequestHandler extends ApiRequestHandler {

    public ScheduleReportSettingsAPIRequestHandler() {
        scanScheduler = new ScheduleReportHandler();

    }

    public ScheduleReportHandler scanScheduler = null;

    @Override
    public Object doPost(APIRequest apiRequest) throws HttpException {
        try {
            JSONObject rb = new JSONObject();
            rb.put("status", 204);   //No i18n
            // This reads the requestBody field directly rather than getRequestBody(). A null body
            // or text that is not JSON throws here and maps to COM0014, so nothing is saved.
            scanScheduler.saveScheduledReportRetensionPeriod(new JSONObject(new String(apiRequest.requestBody, "UTF-8")));
            return rb;
        } catch (APIHTTPException ex) {
            throw ex;
        } catch (Exception exp) {
            throw new APIHTTPException("COM0014", new Object[0]);
        }
    }

    @Override
    public Object doGet(APIRequest apiRequest) throws HttpException {
        try {
            JSONObject rb = new JSONObject();
            rb.put("status", 200);
            rb.put("RESPONSE", scanScheduler.getScheduleReportRetensionPeriod());
            return rb;
        } catch (APIHTTPException ex) {
            throw ex;
        } catch (Exception exp) {
            throw new APIHTTPException("COM0014", new Object[0]);
        }
    }
}
