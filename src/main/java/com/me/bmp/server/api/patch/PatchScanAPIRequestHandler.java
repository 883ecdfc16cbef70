/*
 * Starts a task on POST and reports database sync and patch report state on GET. POST reads
 * user_name from msg_header.filters and checks the crawler parameter dbupdate_inprogress. If no
 * update is running, it creates a TaskDetails row through TaskUtil and hands that row's TASK_ID,
 * with the same properties, to DCTaskExecutor.executeNow. If an update is running, POST returns
 * the GET report instead of starting another task. GET merges crawler parameters, SyM parameters
 * and each PatchReportDetails row into one RESPONSE object.
 */
package com.me.bmp.server.api.patch;

import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.crawler.DBSyncHandler;
import com.adventnet.sym.server.taskengine.DCTaskExecutor;
import com.adventnet.sym.server.util.SyMUtil;
import com.adventnet.sym.server.util.TaskUtil;
import com.me.bmp.server.api.util.BSPAPIUtil;
import com.me.mdm.api.APIRequest;
import com.me.mdm.api.ApiRequestHandler;
import com.me.mdm.http.HttpException;

import java.util.Iterator;
import java.util.Properties;

import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;

public class PatchScanAPIRequestHandler extends ApiRequestHandler {

    @Override
    public Object doPost(APIRequest apiRequest) throws HttpException {
        try {
            JSONObject responseJSON = new JSONObject();
            responseJSON.put("status", 204);

            Long taskID = null;
            JSONObject json = (JSONObject) BSPAPIUtil.getInstance().toJSONObject(apiRequest);

            // A request lacking msg_header, filters or user_name throws JSONException here, which
            // is reported as a 400.
            String userName = (String) json.getJSONObject("msg_header").getJSONObject("filters").getString("user_name");

            String dbupdate_inprogress = (String) DBSyncHandler.getStaticCrawlerParam("dbupdate_inprogress");

            // A null value (parameter not set) counts like "false", so a task starts; any other
            // value, such as "true", sends the request to the status report instead.
            if(dbupdate_inprogress == null || dbupdate_inprogress.equalsIgnoreCase("false")) {

                Properties properties = new Properties();
                properties.put("operationType", 5);
                properties.put("userName", userName);

                DataObject taskDetailsDO = TaskUtil.getInstance().createTaskDetailsDO(properties);
                Row taskRow = taskDetailsDO.getRow("TaskDetails");
                taskID = (Long) taskRow.get("TASK_ID");
                // taskId is added only after createTaskDetailsDO has used the properties, so the
                // executor gets the id of the row just created.
                properties.put("taskId", taskID);
                DCTaskExecutor taskScheduler = new DCTaskExecutor();
                taskScheduler.executeNow(properties);
                // The request thread waits one second after scheduling before the 204 goes back.
                Thread.sleep(1000);
                return responseJSON;
            }
            // The status report carries status 200 with db_update_inprogress set, so the caller
            // can tell that no new task was started.
            return doGet(apiRequest);
        } catch(HttpException ex) {
            throw ex;
        } catch(Exception ex) {
            throw new HttpException(HttpServletResponse.SC_BAD_REQUEST, null);
        }
    }

    public Object doGet(APIRequest apiRequest) throws HttpException {
        try {
            JSONObject responseJSON = new JSONObject();
            responseJSON.put("status", 200);

            JSONObject response = new JSONObject();
            response.put("db_update_inprogress", (String) DBSyncHandler.getStaticCrawlerParam("dbupdate_inprogress"));
            response.put("db_update", (String) DBSyncHandler.getStaticCrawlerParam("db_update"));
            response.put("sql_sync_inprogress", (String) DBSyncHandler.getStaticCrawlerParam("sql_sync_inprogress"));
            response.put("recent_db_sync_start_time", (String) SyMUtil.getSyMParameter("recent_db_sync_start_time"));
            response.put("recent_db_sync_done_by", (String) SyMUtil.getSyMParameter("recent_db_sync_done_by"));
            response.put("recent_db_sync_type", (String) SyMUtil.getSyMParameter("recent_db_sync_type"));

            DataObject patchdetails = null;
            Criteria cr = null;
            // The Criteria is null, so no filter is passed to the fetch.
            patchdetails = DataAccess.get("PatchReportDetails", cr);
            Iterator itr = patchdetails.getRows("PatchReportDetails");
            while (itr.hasNext()) {
                Row patchReportRow = (Row) itr.next();
                // Each row adds one key named by PARAM_NAME; a name equal to an earlier key,
                // including the sync fields above, replaces that value.
                response.put((String) patchReportRow.get("PARAM_NAME"), patchReportRow.get("PARAM_VALUE"));
            }
            responseJSON.put("RESPONSE", response);
            return responseJSON;
        } catch(HttpException ex) {
            throw ex;
        } catch(Exception ex){
            throw new HttpException(HttpServletResponse.SC_BAD_REQUEST, null);
        }
    }
}
