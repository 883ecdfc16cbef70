/*
 * Handles the scheduled-report collection. POST passes the UTF-8 JSON body to
 * createOrModifyScheduledReport, and GET returns getScheduledReportList, both through a
 * ScheduleReportHandler built in the constructor. Results go under RESPONSE with status 200.
 * Failures other than APIHTTPException, including invalid JSON or a body that is not a byte array,
 * become COM0014.
 */
package com.me.bmp.server.api.schedule.report;

import com.me.bmp.server.api.util.BSPAPIUtil;
import com.me.bmp.server.scheduler.ScheduleReportHandler;
import com.me.mdm.api.APIRequest;
import com.me.mdm.api.ApiRequestHandler;
import com.me.mdm.api.error.APIHTTPException;
import com.me.mdm.http.HttpException;

import org.json.JSONObject;

public class ScheduleReportAPIRequestHandler extends ApiRequestHandler {

    public ScheduleReportAPIRequestHandler() {
        scanScheduler = new ScheduleReportHandler();

    }

    public ScheduleReportHandler scanScheduler = null;

    @Override
    public Object doPost(APIRequest apiRequest) throws HttpException {
        try {
            JSONObject rb = new JSONObject();
            rb.put("status", 200);
            // Unlike the PUT on a single report, no task_id is added here, so the body is passed
            // exactly as sent.
            rb.put("RESPONSE", scanScheduler.createOrModifyScheduledReport(new JSONObject(new String((byte[]) apiRequest.getRequestBody(), "UTF-8"))));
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
            // The whole converted request JSON, headers included, is passed rather than only its
            // msg_body.
            rb.put("RESPONSE", scanScheduler.getScheduledReportList(BSPAPIUtil.getInstance().toJSONObject(apiRequest)));
            return rb;
        } catch (APIHTTPException ex) {
            throw ex;
        } catch (Exception exp) {
            throw new APIHTTPException("COM0014", new Object[0]);
        }
    }
}
