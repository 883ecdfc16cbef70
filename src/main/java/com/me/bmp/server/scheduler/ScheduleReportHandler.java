/*
 * Creates, reads, lists and deletes scheduled report tasks, and reads and saves how long schedule
 * report history is kept. createOrModifyScheduledReport registers a scheduler task and then writes
 * its ScheduleRepTask row, one ScheduleRepToReportRel row per selected report and, per report,
 * CriteriaColumnDetails rows tied to it through SRToCriteriaRel. getSchedulerData reads that same
 * four-table chain back into JSON, and the create path ends by calling it, so both share the
 * column-to-key mapping. Deletion and modification only drop a schedule when DCScheduleReportUtil
 * reports that the current user owns the task.
 */
package com.me.bmp.server.scheduler;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.util.SyMUtil;
import com.me.bmp.webclient.reports.schedulereport.DCScheduleReportUtil;
import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.scheduler.SchedulerInfo;
import com.me.devicemanagement.framework.webclient.export.ExportSettingsUtil;
import com.me.devicemanagement.framework.webclient.reportcriteria.ReportCriteriaUtil;
import com.me.devicemanagement.framework.webclient.schedulereport.ScheduleReportUtil;
import com.me.devicemanagement.onpremise.server.util.DBUtil;
import com.me.mdm.api.error.APIHTTPException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Report-specific scheduler handler; getSchedulerDetails and the deleteScheduler contract come
 * from SchedulerHandler.
 */
public class ScheduleReportHandler extends SchedulerHandler {

    /**
     * Any failure, including a missing required key, a non-numeric format or limit, or a malformed
     * filter string, is logged and rethrown as APIHTTPException COM0014. A modify request is
     * handled as remove-then-create, so the returned task id is a new one.
     */
    public JSONObject createOrModifyScheduledReport(JSONObject scheduleReportDetails) {
        try {
            Logger.getLogger("BMPConfigurationLogger").log(Level.INFO, "Schedule Report :Entered into ScheduleReportAction.executeScheduleReport()");
            Long taskId =null;
            String reportName = scheduleReportDetails.getString("report_name");
            String description = scheduleReportDetails.getString("description").trim();
            String reportFormat = scheduleReportDetails.getString("report_format");
            String attachFormat = scheduleReportDetails.getString("attach_format");
            JSONArray repList = scheduleReportDetails.getJSONArray("selected_col_list");
            // The configured redact type is turned into a string here and parsed back at the
            // exportType line; only the value 4 lets the request's own export_type override it.
            String exportTypeString = ExportSettingsUtil.getScheduleExportRedactType()*1 + ""; //loading security level private data state
            // optString returns an empty string rather than null for a missing key, so useNAT
            // stays false unless the value is "on" in any letter case.
            String useNATString = scheduleReportDetails.optString("useNAT");
            String sender = scheduleReportDetails.getString("emails");
            String subject = scheduleReportDetails.getString("subject");
            String content = scheduleReportDetails.getString("content").trim();
            // These parses run before any schedule or row is created, so bad numbers fail the call
            // without side effects.
            int repFormat = Integer.parseInt(reportFormat);
            int delFormat = Integer.parseInt(attachFormat);
            String attLimit = scheduleReportDetails.getString("attach_limit");
            int attachLimit = Integer.parseInt(attLimit);
            String reportFilterList = null;
            // The filter list arrives as a JSON string; it is only parsed further down to decide
            // which message to log and is not stored.
            if(scheduleReportDetails.has("reportFilterList")) {
                reportFilterList = scheduleReportDetails.getString("reportFilterList");
            }
            int exportType = Integer.parseInt(exportTypeString);
            HashMap<Long, ArrayList<HashMap<String, String>>> criteriaColumnMap = new HashMap<>();
            String attachLimitFlag = scheduleReportDetails.getString("attach_limit_flag");
            Boolean useNAT = false;
            Long customerID = CustomerInfoUtil.getInstance().getCustomerId();
            JSONObject filterDetails =  null;
            Logger.getLogger("BMPConfigurationLogger").log(Level.INFO, "Criteria '" + scheduleReportDetails.optJSONArray("criteriaColsList") + "'");
            // The criteria list is optional; a present but non-array value is logged as no
            // criteria.
            if (scheduleReportDetails.has("criteriaColsList")) {
                JSONArray criteriaColDetails = scheduleReportDetails.optJSONArray("criteriaColsList");
                if (criteriaColDetails != null) {
                    criteriaColumnMap = ReportCriteriaUtil.getInstance().convertCriteriaJsonToHash(criteriaColDetails);
                    Logger.getLogger("BMPConfigurationLogger").log(Level.INFO, "Criteria set for schedule report is {0}", criteriaColumnMap);
                } else {
                    Logger.getLogger("BMPConfigurationLogger").log(Level.INFO, "No criteria set by user for scheduled report");
                }
            }
            if (useNATString != null) {
                useNAT = useNATString.equalsIgnoreCase("on");
            }
            if (reportFilterList != null) {
                filterDetails = new JSONObject(reportFilterList);
                if (filterDetails.length() != 0) {
                    Logger.getLogger("BMPConfigurationLogger").log(Level.INFO, "Filter set for schedule report is {0}", reportFilterList);
                } else {
                Logger.getLogger("BMPConfigurationLogger").log(Level.INFO, "No Filter set by the user for schedule report");
                }
            }
            // A task_id of -1 or an absent one means create; any other value marks an edit of an
            // existing task.
            taskId = scheduleReportDetails.optLong("task_id", -1L);
                if (taskId != -1L) {
                    boolean isAdmin = false;
                    // The old schedule is removed only when the current user owns that task;
                    // otherwise the old one is left in place and a new schedule is still created
                    // below.
                    if (isAdmin || DCScheduleReportUtil.taskBelongsToUser(taskId))
                    {
                        SchedulerInfo.getInstance().removeScheduleForTask(taskId);
                    }
                    Logger.getLogger("BMPConfigurationLogger").log(Level.FINE, "Successfully removed schedule for task : " + taskId);
                }
            String workEngineId = "BrowserManager";
            String workflowName = "BSPScheduleReport";
            // The timestamp suffix gives each call its own schedule name, which is used at the end
            // to look up the id of the task created here.
            String scheduleName = "scheduleShutdown_" + System.currentTimeMillis();
            String jsonString = "";
            JSONObject schedulerJson = null;
            // schedule_json is optional; when absent, null is passed to createScheduleFromJson.
            if (scheduleReportDetails.has("schedule_json")) {
                schedulerJson = scheduleReportDetails.getJSONObject("schedule_json");
            }
            // The owner name defaults to the user's FIRST_NAME from AaaUser; on an isSAS
            // deployment it is replaced by the login name.
            String loginName = (String) DBUtil.getValueFromDB("AaaUser", "USER_ID", ApiFactoryProvider.getAuthUtilAccessAPI().getUserID(), "FIRST_NAME");

            if(CustomerInfoUtil.getInstance()
                    .isSAS()){
                loginName = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName();
            }
            // The scheduler runs ScheduleReportTask under the BrowserManager engine and
            // BSPScheduleReport workflow; the returned task_id is the key for every row written
            // below.
            Long task_id = ApiFactoryProvider.getSchedulerAPI().createScheduleFromJson(schedulerJson, "64000", reportName, scheduleName, workEngineId, workflowName, "com.me.bmp.webclient.reports.schedulereport.ScheduleReportTask", null, null, loginName, CustomerInfoUtil.getInstance().getCustomerId(), null, Boolean.TRUE);
            Persistence dbpersistence = SyMUtil.getPersistence();
            if (exportType == 4) {
                exportType = Integer.parseInt(scheduleReportDetails.getString("export_type"));
            }
            DataObject dbDO = dbpersistence.constructDataObject();
            Row scheduleRepTask = new Row("ScheduleRepTask");
            scheduleRepTask.set("TASK_ID", task_id);
            scheduleRepTask.set("CUSTOMER_ID", customerID);
            scheduleRepTask.set("REPORT_FORMAT", repFormat);
            scheduleRepTask.set("DELIVERY_FORMAT", delFormat);
            scheduleRepTask.set("EMAIL_ADDRESS", sender);
            scheduleRepTask.set("SUBJECT", subject);
            scheduleRepTask.set("CONTENT", content);
            scheduleRepTask.set("DESCRIPTION", description);
            scheduleRepTask.set("ATTACHMENT_LIMIT", attachLimit);
            // Boolean.valueOf yields true only for "true" in any case; "yes" or "1" are stored as
            // false.
            scheduleRepTask.set("DELIVERY_FLAG", Boolean.valueOf(attachLimitFlag));
            scheduleRepTask.set("REDACT_TYPE", exportType);
            scheduleRepTask.set("USE_NAT_LINK",useNAT);
            dbDO.addRow(scheduleRepTask);
            // The task row is written first, and the same data object then grows with report and
            // criteria rows that are written again on each pass of the loop.
            dbpersistence.update(dbDO);
            ScheduleReportUtil bspScheduleReportUtil = new ScheduleReportUtil();
            Logger.getLogger("BMPConfigurationLogger").log(Level.FINE, "Data object scheduleRepTask " + dbDO);
            // Each entry in selected_col_list becomes one ScheduleRepToReportRel row; an empty
            // array leaves the task with no reports.
            for (int i = 0; i < repList.length(); i++) {
                Row scheduleRep = new Row("ScheduleRepToReportRel");
                // Both the report id and its type are derived by ScheduleReportUtil from the same
                // view_id string.
                long view_id = bspScheduleReportUtil.getviewID(repList.getJSONObject(i).getString("view_id"));
                long reportType = bspScheduleReportUtil.getType(repList.getJSONObject(i).getString("view_id"));
                scheduleRep.set("REPORT_ID", view_id);
                scheduleRep.set("TASK_ID", task_id);
                scheduleRep.set("REPORT_TYPE", (int) reportType);
                dbDO.addRow(scheduleRep);
                // criteria_columns is optional per report; when absent, only the report link row
                // is written.
                JSONArray criteriaArray = repList.getJSONObject(i).optJSONArray("criteria_columns");
                if (criteriaArray != null) {
                    for (int j = 0; j < criteriaArray.length(); j++) {
                        JSONObject critValues = criteriaArray.getJSONObject(j);
                        Row criteriaDetails = new Row("CriteriaColumnDetails");
                        Row scheduleCriteria = new Row("SRToCriteriaRel");
                        // The link row takes its key values from the report row and the criteria
                        // row built in this pass, so it refers to those rows within the same data
                        // object before they are written.
                        scheduleCriteria.set("SCHEDULE_REP_ID", scheduleRep.get("SCHEDULE_REP_ID"));
                        scheduleCriteria.set("CRITERIA_COLUMN_ID", criteriaDetails.get("CRITERIA_COLUMN_ID"));
                        criteriaDetails.set("COLUMN_ID", critValues.get("column_id"));
                        criteriaDetails.set("SEARCH_VALUE", critValues.get("search_value"));
                        criteriaDetails.set("SEARCH_VALUE_2", critValues.get("search_value_2"));
                        criteriaDetails.set("COMPARATOR", critValues.get("comparator"));
                        // Stored criteria are never negated, whatever the request holds.
                        criteriaDetails.set("IS_NEGATED", "false");
                        criteriaDetails.set("CRITERIA_ORDER", critValues.get("criteria_order"));
                        // logical_operator is copied only when present, so the first or only
                        // criterion can omit it.
                        if (critValues.opt("logical_operator") != null) {
                            criteriaDetails.set("LOGICAL_OPERATOR", critValues.get("logical_operator"));
                        }
                        dbDO.addRow(criteriaDetails);
                        dbDO.addRow(scheduleCriteria);
                    }
                }
                // Updating inside the loop writes this report's rows, along with those already
                // added, before the next report is processed.
                dbpersistence.update(dbDO);
            }
            Logger.getLogger("BMPConfigurationLogger").log(Level.INFO, "Successfully added schedule details in db for taskid  : {0}", task_id);
            String loginNamei18 = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName();
            
            String i18n = "dc.rep.scheduleReport.schedule_created";
            String scheduleReportScheduledI18N = "dc.reports.schedule_report_scheduled";
            String scheduleReportModifiedI18N = "dc.reports.schedule_report_modified";
            JSONObject temp = new JSONObject();
            // The id is looked up again through the unique schedule name and passed to
            // getSchedulerData, so the caller gets the saved state as read back from the database.
            temp.put("task_id", ApiFactoryProvider.getSchedulerAPI().getTaskIDForSchedule(scheduleName));
            return getSchedulerData(temp);
        } catch (Exception ex) {
            Logger.getLogger("BMPConfigurationLogger").log(Level.WARNING, "Exception in showing schedule report page", ex);
            throw new APIHTTPException("COM0014");
        }
    }

    /**
     * Errors reading task_id or the task details, or an unknown task, end in COM0014; a failed
     * ownership check is only logged and counts as not owned.
     */
    @Override
    public void deleteScheduler(JSONObject jsonObject) {
        Long taskID = null;
        try {
            taskID = jsonObject.getLong("task_id");
        } catch (JSONException e) {
            Logger.getLogger("BMPConfigurationLogger").log(Level.INFO, "Exception in getting task id",e);
            throw new APIHTTPException("COM0014");
        }
          Row taskDetails = null;
        try {
            taskDetails = ScheduleReportUtil.getInstance().getTaskDetailsProperties(taskID);
        } catch (DataAccessException e) {
            Logger.getLogger("BMPConfigurationLogger").log(Level.INFO, "Exception in getting task details from task id",e);
            throw new APIHTTPException("COM0014");
        }
        if (taskDetails == null) {
            throw new APIHTTPException("COM0014");
        }
        String taskName = (String) taskDetails.get("TASKNAME");
        // When the user does not own the task, the method returns without removing anything and
        // without signalling it.
        boolean ownsTask = false;
        try {
            ownsTask = DCScheduleReportUtil.taskBelongsToUser(taskID);
        } catch (Exception e) {
            Logger.getLogger("BMPConfigurationLogger").log(Level.INFO, "Exception in checking task owner",e);
        }
        if (ownsTask) {
            SchedulerInfo.getInstance().removeScheduleForTask(taskID);
        }
        String scheduleReportDeletedI18N = "dc.reports.schedule_report_deleted";
    }

    /**
     * Fills the given object in place and returns it; task_id must be present and numeric or
     * getLong throws.
     */
    public JSONObject getSchedulerData(JSONObject jsonObject) throws Exception {
        Long task_id = jsonObject.getLong("task_id");
           String schedulerName = ApiFactoryProvider.getSchedulerAPI().getScheduleNameForTask(task_id);
            jsonObject.put("scheduler_name", schedulerName);
        jsonObject.put("report_name", DBUtil.getValueFromDB("TaskDetails", "TASK_ID", task_id, "TASKNAME"));
        // Left joins keep the task row even when it has no reports, and keep reports that have no
        // criteria.
        SelectQuery scheduledQuery = new SelectQueryImpl(Table.getTable("ScheduleRepTask"));
        scheduledQuery.addJoin(new Join("ScheduleRepTask", "ScheduleRepToReportRel", new String[]{"TASK_ID"}, new String[]{"TASK_ID"}, Join.LEFT_JOIN));
        scheduledQuery.addJoin(new Join("ScheduleRepToReportRel", "SRToCriteriaRel", new String[]{"SCHEDULE_REP_ID"}, new String[]{"SCHEDULE_REP_ID"}, Join.LEFT_JOIN));
        scheduledQuery.addJoin(new Join("SRToCriteriaRel", "CriteriaColumnDetails", new String[]{"CRITERIA_COLUMN_ID"}, new String[]{"CRITERIA_COLUMN_ID"}, Join.LEFT_JOIN));
        scheduledQuery.addSelectColumn(new Column(null, "*"));
        scheduledQuery.setCriteria(new Criteria(new Column("ScheduleRepTask", "TASK_ID"), task_id, QueryConstants.EQUAL));
        DataObject scheduleReportDo = DataAccess.get(scheduledQuery);
        // When the task has no ScheduleRepTask row, only the names and schedule_json are returned.
        if (scheduleReportDo != null && !scheduleReportDo.isEmpty()) {
            // The task columns repeat on every joined row, so the first ScheduleRepTask row is
            // enough. Note that report_type here carries REPORT_FORMAT, not a per-report type.
            Row scheduleRepRow = scheduleReportDo.getRow("ScheduleRepTask");
            jsonObject.put("attach_limit", scheduleRepRow.get("ATTACHMENT_LIMIT"));
            jsonObject.put("attach_format", scheduleRepRow.get("DELIVERY_FORMAT"));
            jsonObject.put("customer_id", scheduleRepRow.get("CUSTOMER_ID"));
            jsonObject.put("emails", scheduleRepRow.get("EMAIL_ADDRESS"));
            jsonObject.put("content", scheduleRepRow.get("CONTENT"));
            jsonObject.put("subject", scheduleRepRow.get("SUBJECT"));
            jsonObject.put("attach_limit_flag", scheduleRepRow.get("DELIVERY_FLAG"));
            jsonObject.put("export_type", scheduleRepRow.get("REDACT_TYPE"));
            jsonObject.put("report_type", scheduleRepRow.get("REPORT_FORMAT"));
            Iterator reportList = scheduleReportDo.getRows("ScheduleRepToReportRel");
            JSONArray reportListArray = new JSONArray();
            while (reportList.hasNext()) {
                Row repRelRow = (Row) reportList.next();
                // Criteria are picked per report in two steps: gather the CRITERIA_COLUMN_ID
                // values of the SRToCriteriaRel rows for this SCHEDULE_REP_ID, then select the
                // CriteriaColumnDetails rows whose id is in that list.
                Iterator columnCriteriaItr = scheduleReportDo.getRows("CriteriaColumnDetails", new Criteria(new Column("CriteriaColumnDetails", "CRITERIA_COLUMN_ID"), DBUtil.getColumnValuesAsList(scheduleReportDo.getRows("SRToCriteriaRel", new Criteria(new Column("SRToCriteriaRel", "SCHEDULE_REP_ID"), repRelRow.get("SCHEDULE_REP_ID"), QueryConstants.EQUAL)), "CRITERIA_COLUMN_ID").toArray(), QueryConstants.IN));
                JSONObject temp = new JSONObject();
                Integer reportType = (Integer) repRelRow.get("REPORT_TYPE");
                String report = "";
                // Type 1 maps to prefix "pchbox" and type 2 to "cchbox"; any other type gets no
                // prefix. For example, type 2 with REPORT_ID 105 gives "cchbox105", and type 3
                // with REPORT_ID 105 gives "105".
                if (reportType.intValue() == 1) {
                    report = "pchbox";
                } else if (reportType.intValue() == 2) {
                    report = "cchbox";
                }
                temp.put("report_type", report + repRelRow.get("REPORT_ID"));
                JSONArray tempArray = new JSONArray();
                while (columnCriteriaItr.hasNext()) {
                    JSONObject temp1 = new JSONObject();
                    Row columnCrtiteriaRow = (Row) columnCriteriaItr.next();
                    temp1.put("search_value", columnCrtiteriaRow.get("SEARCH_VALUE"));
                    temp1.put("search_value_2", columnCrtiteriaRow.get("SEARCH_VALUE_2"));
                    temp1.put("column_id", columnCrtiteriaRow.get("COLUMN_ID"));
                    temp1.put("logical_operator", columnCrtiteriaRow.get("LOGICAL_OPERATOR"));
                    temp1.put("is_negated", columnCrtiteriaRow.get("IS_NEGATED"));
                    temp1.put("op_custom_type", columnCrtiteriaRow.get("OP_CUSTOM_TYPE"));
                    temp1.put("criteria_order", columnCrtiteriaRow.get("CRITERIA_ORDER"));
                    tempArray.put(temp1);
                }
                temp.put("criteria_columns", tempArray);
                reportListArray.put(temp);
            }
            // The reports are written under select_col_list, whereas create reads
            // selected_col_list.
            jsonObject.put("select_col_list", reportListArray);
        }
        // getSchedulerDetails is handed the object that already holds task_id and the fields set
        // above.
        jsonObject.put("schedule_json", getSchedulerDetails(jsonObject));
        return jsonObject;
    }

    /**
     * Lists every scheduled report task as its name and id; an empty table yields an empty array.
     */
    public JSONArray getScheduledReportList(JSONObject jsonObject) throws Exception {
        SelectQuery scheduledQuery = new SelectQueryImpl(Table.getTable("ScheduleRepTask"));
        scheduledQuery.addJoin(new Join("ScheduleRepTask", "TaskDetails", new String[]{"TASK_ID"}, new String[]{"TASK_ID"}, Join.LEFT_JOIN));
        scheduledQuery.addSelectColumn(new Column("TaskDetails", "TASK_ID"));
        scheduledQuery.addSelectColumn(new Column("TaskDetails", "TASKNAME"));

        DataObject scheduleReportDo = DataAccess.get(scheduledQuery);
        JSONArray reportListArray = new JSONArray();
        if (scheduleReportDo != null && !scheduleReportDo.isEmpty()) {
            // Only TaskDetails columns are selected, so rows are read from that table; a
            // ScheduleRepTask whose TaskDetails row is missing adds nothing.
            Iterator scheduleRepRows = scheduleReportDo.getRows("TaskDetails");
            while (scheduleRepRows.hasNext()) {
                Row repRelRow = (Row) scheduleRepRows.next();
                JSONObject temp = new JSONObject();
                temp.put("report_name", repRelRow.get("TASKNAME"));
                temp.put("task_id", repRelRow.get("TASK_ID"));
                reportListArray.put(temp);
            }
        }
        return reportListArray;
    }

    /**
     * days_to_maintain is required and passed on as a string, unvalidated, to saveScheduleHistory.
     */
    public void saveScheduledReportRetensionPeriod(JSONObject jsonObject) throws JSONException {
        // Backup is always saved as disabled; only the retention days come from the request.
        String enableBackup = "false";
        String historyDays = jsonObject.getString("days_to_maintain");

        ScheduleReportUtil.getInstance().saveScheduleHistory(enableBackup,historyDays);
    }

    /**
     * Reads the stored history settings and maps isEnable and historyPeriod to the API keys.
     */
    public JSONObject getScheduleReportRetensionPeriod() throws JSONException {
           Properties properties = ScheduleReportUtil.getInstance().getScheduleBackupDetails();
            JSONObject jsonObject = new JSONObject();
            // org.json's put removes the key when the value is null, so a missing property leaves
            // that key out of the response.
            jsonObject.put("is_enabled", properties.get("isEnable"));
            jsonObject.put("days_to_maintain", properties.get("historyPeriod"));
            return jsonObject;
    }
}
