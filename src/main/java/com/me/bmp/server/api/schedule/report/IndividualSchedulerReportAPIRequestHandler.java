/*
 * Serves reading, updating and deleting one scheduled report, whose id is taken from
 * "schedule_report_id" under msg_header.resource_identifier of the converted request. Each method
 * hands the work to the ScheduleReportHandler made in the constructor. GET and PUT put that
 * handler's result under RESPONSE with status 200, and DELETE returns status 204 with no RESPONSE.
 * An APIHTTPException passes through unchanged, and any other exception becomes an
 * APIHTTPException with code COM0014.
 */
package com.me.bmp.server.api.schedule.report;

import com.me.bmp.server.api.util.BSPAPIUtil;
import com.me.bmp.server.scheduler.ScheduleReportHandler;
import com.me.mdm.api.APIRequest;
import com.me.mdm.api.ApiRequestHandler;
import com.me.mdm.api.error.APIHTTPException;
import com.me.mdm.http.HttpException;

import org.json.JSONObject;

public class IndividualSchedulerReportAPIRequestHandler extends ApiRequestHandler {

    public IndividualSchedulerReportAPIRequestHandler() {
        scanScheduler = new ScheduleReportHandler();

    }

    /**
     * Field initializers run before the constructor body, so this = null does not undo the
     * constructor's assignment even though it appears after it.
     */
    public ScheduleReportHandler scanScheduler = null;

    @Override
    public Object doGet(APIRequest apiRequest) throws HttpException {
        try {
            JSONObject ob = new JSONObject();
            Long taskid = null;
            // optLong returns 0 when schedule_report_id is absent or not numeric, so a missing id
            // reaches getSchedulerData as task_id 0. A missing msg_header or resource_identifier
            // makes getJSONObject throw instead, which ends as COM0014.
            taskid = BSPAPIUtil.getInstance().toJSONObject(apiRequest).getJSONObject("msg_header").getJSONObject("resource_identifier").optLong("schedule_report_id");
            ob.put("task_id", taskid);
            JSONObject rb = new JSONObject();
            rb.put("status", 200);
            rb.put("RESPONSE", scanScheduler.getSchedulerData(ob));
            return rb;
        } catch (APIHTTPException ex) {
            throw ex;
        } catch (Exception exp) {
            // Anything else, such as a JSONException from a malformed request, is replaced by
            // COM0014 and the original cause is dropped.
            throw new APIHTTPException("COM0014", new Object[0]);
        }
    }

    @Override
    public Object doPut(APIRequest apiRequest) throws HttpException {
        try {
            JSONObject ob1 = new JSONObject();
            Long taskid = BSPAPIUtil.getInstance().toJSONObject(apiRequest).getJSONObject("msg_header").getJSONObject("resource_identifier").optLong("schedule_report_id");
            JSONObject rb = new JSONObject();
            rb.put("status", 200);
            // The raw body is decoded as UTF-8 JSON, and the path id is then put as task_id,
            // overwriting any task_id in the body. createOrModifyScheduledReport therefore always
            // sees the id that the path names.
            rb.put("RESPONSE", scanScheduler.createOrModifyScheduledReport(
                    new JSONObject(new String((byte[]) apiRequest.getRequestBody(), "UTF-8")).put("task_id", taskid)));
            return rb;
        } catch (APIHTTPException ex) {
            throw ex;
        } catch (Exception exp) {
            throw new APIHTTPException("COM0014", new Object[0]);
        }
    }

    @Override
    public Object doDelete(APIRequest apiRequest) throws HttpException {
        try {
            JSONObject rb = new JSONObject();
            // Status 204 is set before the delete runs. If deleteScheduler throws, this object is
            // discarded and COM0014 is raised instead.
            rb.put("status", 204);   //No i18n
            JSONObject ob = new JSONObject();
            Long taskid = null;
            taskid = BSPAPIUtil.getInstance().toJSONObject(apiRequest).getJSONObject("msg_header").getJSONObject("resource_identifier").optLong("schedule_report_id");
            ob.put("task_id", taskid);
            scanScheduler.deleteScheduler(ob);
            return rb;
        } catch (APIHTTPException ex) {
            throw ex;
        } catch (Exception exp) {
            throw new APIHTTPException("COM0014", new Object[0]);
        }
    }
}
