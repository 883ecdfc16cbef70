/*
 * Wraps the platform scheduler API for one named scan schedule, reading each request's settings
 * from a JSON object and delegating creation, removal, enabling and disabling. Most methods fall
 * back to the name "scanSceduler" when no "scheduler_name" is given. getSchedulerDetails turns the
 * stored schedule values into display fields: padded times, day and month lists, descriptive text
 * and the next run time. getLastScheduleStatus reads the latest run of a schedule from the
 * Schedule_Audit table. The class keeps no fields, so each call stands alone and the methods can
 * be called in any order.
 */
package com.me.bmp.server.scheduler;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Range;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.bmp.server.scheduler.task.SchedulerFacade;
import com.me.bmp.util.defaultvalues.BMPDefaults;
import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.scheduler.SchedulerInfo;
import com.me.devicemanagement.framework.server.util.DateTimeUtil;

import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class SchedulerHandler {
    /**
     * Gathers every schedule setting from the request, with defaults for the operation type
     * "64000" and the schedule name, and hands them all to createScheduleFromJson in one call; the
     * nested "scheduler_json" object is passed through unchanged and is null when absent.
     */
    public void addScheduler(JSONObject json) {
        JSONObject schedulerJson = json.optJSONObject("scheduler_json");	//NO I18N

        String operationType = json.optString("operation_type", "64000"); 	//NO I18N
        String taskName = json.optString("task_name");	//NO I18N
        String scheduleName = json.optString("scheduler_name", "scanSceduler");	//NO I18N
        String workEngineId = json.optString("work_engine_id");	//NO I18N
        String workFlowName = json.optString("work_flow_name");	//NO I18N
        String className = json.optString("class_name");   // No I18N
        String description = json.optString("description");	//NO I18N
        String email = json.optString("email", null);	//NO I18N
        String loginName = null;
        // If the login lookup throws, the exception is dropped and loginName stays null unless the
        // request supplies "login_name".
        try {
            loginName = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName();
        } catch (Exception ex) {
            ex.getCause();
        }
        // A "login_name" in the request takes precedence over the logged-in user's name.
        loginName = json.optString("login_name", loginName); // NO I18N
        // The current customer's id is fetched and unboxed on every call, even when "customer_id"
        // is present, because Java evaluates the fallback argument before optLong runs.
        Long customerId = json.optLong("customer_id", CustomerInfoUtil.getInstance().getCustomerId().longValue());
       
        ApiFactoryProvider.getSchedulerAPI().createScheduleFromJson(schedulerJson, operationType, taskName, scheduleName, workEngineId, workFlowName, className, description, email, loginName, customerId, null, Boolean.TRUE);
    }

    public void modifyScheduler(JSONObject json) {
        // No default name here: a missing "scheduler_name" yields the empty string.
        String scheduler_name = json.optString("scheduler_name");
        // The flag holds the inverse of "schedulerDisabled": with the key absent or false it is
        // true, the same state enableScheduler passes. In that case the scan is also rescheduled
        // from the full request JSON.
        boolean disabled = !json.optBoolean("schedulerDisabled",false);
        ApiFactoryProvider.getSchedulerAPI().setSchedulerState(disabled, scheduler_name);
        if(disabled){
            new SchedulerFacade().scheduleScan(json);
        }
        
    }

    public void deleteScheduler(JSONObject json) {
        // Removes the named schedule, falling back to the default scan schedule name.
        String scheduler_name = json.optString("scheduler_name", "scanSceduler");
        ApiFactoryProvider.getSchedulerAPI().removeScheduler(scheduler_name);
    }

    public void enableScheduler(JSONObject json) {
        String scheduler_name = json.optString("scheduler_name", "scanSceduler");
        ApiFactoryProvider.getSchedulerAPI().setSchedulerState(true, scheduler_name);
    }

    public void disableScheduler(JSONObject json) {
        String scheduler_name = json.optString("scheduler_name", "scanSceduler");	//No I18N
	ApiFactoryProvider.getSchedulerAPI().setSchedulerState(false, scheduler_name);
    }

    /**
     * Builds a display JSON for one schedule. Only JSONException is caught, so the object filled
     * so far is still returned after a logged JSON error.
     */
    public JSONObject getSchedulerDetails(JSONObject json) {
        String scheduler_name = json.optString("scheduler_name", "scanSceduler");	//NO I18N
        JSONObject schedulerObj= new JSONObject();
        String scheduleTypeExtraText = "";
        String startTimeText = "";
        String startTimeExtraText = "";
        try{
        SchedulerInfo scheduler = new SchedulerInfo();
        // Always written first; overwritten with true when no schedule values are stored.
        schedulerObj.put("schedulerDisabled", ApiFactoryProvider.getSchedulerAPI().isSchedulerDisabled(scheduler_name));
        // Captured once before any lookup so the next run time is compared against a single "now".
        Long datetime = new Long(System.currentTimeMillis());
        if (scheduler_name != null) {
            HashMap schedule = ApiFactoryProvider.getSchedulerAPI().getScheduledValues(scheduler_name);
            // An empty map means nothing is stored for this name, which is reported as disabled.
            int schedLen = schedule.size();
            if (schedLen > 0 ) {
                String schType = (String)schedule.get("schedType");
                // Values are unboxed from Integer, so a missing key ends the method with a
                // NullPointerException that the catch below does not handle.
                int hours = (Integer)schedule.get("exeHours");
                int  minutes = (Integer)schedule.get("exeMinutes");
                String updateTime = null;
                String hourStr = null;
                // Zero-pads both parts: hours 9 and minutes 5 give "09:05", hours 14 and minutes
                // 30 give "14:30".
                if(hours < 10)
                	hourStr = "0"+hours ;
                else
                	hourStr = hours +"";
                if(minutes < 10)
                	updateTime = hourStr +":0"+minutes;
                else
                	updateTime = hourStr +":"+minutes;
                String dateOfExec = "";
                if (schType.equalsIgnoreCase("Once") || schType.equalsIgnoreCase("Daily")) {
                    int day = (Integer)schedule.get("startDate");
                    int month = (Integer)schedule.get("startMonth");
                    int year = (Integer)schedule.get("startYear");
                    // month is zero-based
                    dateOfExec = month < 9 ? dateOfExec.concat("0" + (month + 1) + "/") : dateOfExec.concat("" + (month + 1) + "/");
                    dateOfExec = day < 10 ? dateOfExec.concat("0" + day + "/") : dateOfExec.concat(day + "/");
                    dateOfExec = dateOfExec.concat("" + year);
                    if (schType.equalsIgnoreCase("Once")) {
                    	 scheduleTypeExtraText = "Once";
                        schedulerObj.put("onceTime", dateOfExec+", "+updateTime);
                    } else {
                    	  schedulerObj.put("dailyTime", dateOfExec+", "+updateTime);
                          // Every branch below assigns the raw interval type as the extra text.
                          String intervalType = (String)schedule.get("dailyIntervalType");
                          schedulerObj.put("dailyIntervalType", intervalType);
                          if (intervalType.equals("weekDays")) {
                              scheduleTypeExtraText = intervalType;
                            } else if(intervalType.equals("alternativeDays")) {
                                scheduleTypeExtraText = intervalType;
                            }
                              else{
                                scheduleTypeExtraText = intervalType;
                              }
                    	
                    }                   
 
                } else {
                    if (schType.equalsIgnoreCase("Weekly")) {
                        schedulerObj.put("weeklyTime", updateTime);
                        // The array is replaced by the stored one, which decides the length.
                        int[] days = new int[7];
                        days = (int[]) schedule.get("daysOfWeek");
                        String weekDays = "";
                        // Joins the values with commas, so {1,3,5} becomes "1,3,5" once the
                        // trailing comma is cut; trim changes nothing because no spaces are added.
                        // An empty array leaves an empty string, and charAt(-1) then throws.
                        for (int j = 0; j < days.length; j++) {
                            weekDays=weekDays+days[j]+",";
                            weekDays=weekDays.trim(); 
                        }
                          if(weekDays.charAt(weekDays.length()-1)  == ','){
                        	  weekDays =weekDays.substring(0, weekDays.length() - 1);
                           } 
                        schedulerObj.put("daysOfWeek", weekDays);
                        // The comma list is converted to readable text by SchedulerInfo.
                        scheduleTypeExtraText = scheduler.getWeekDaysString(weekDays);
                    } else {
                        schedulerObj.put("monthlyTime", updateTime);
                        int[] months = (int[])(int[]) schedule.get("months"); // No I18N
                        String monthList = "";
                        // Same joining as for week days; the month list must be non-empty for the
                        // trailing-comma check below.
                        for (int j = 0; j < months.length; j++) {
                            monthList=monthList+months[j]+",";
                            monthList=monthList.trim();
                        }
                        if(monthList.charAt(monthList.length()-1)  == ',')
                     			monthList =monthList.substring(0, monthList.length() - 1);
                        schedulerObj.put("monthsList", monthList);
                        scheduleTypeExtraText = scheduler.getMonthString(monthList);
                        String monthlyPerform = (String)schedule.get("monthlyPerform");
                        schedulerObj.put("monthlyPerform", monthlyPerform);
                        // The extra text starts with "during" and ends with "of selected Months",
                        // with either a week-number and weekday phrase or a single date in
                        // between.
                        startTimeExtraText ="during";
                        if (monthlyPerform.equals("WeekDay")) {
                            // Concatenation turns the Integer into a string, so a missing value
                            // becomes "null" rather than throwing.
                            String monthlyWeekDay = (Integer)schedule.get("monthlyWeekDay")+"";
                            int[] monthlyWeek = (int[])(int[])schedule.get("monthlyWeekNum");
                            String monthlyWeekNum = "";
                            for (int k = 0; k < monthlyWeek.length; k++) {
                                monthlyWeekNum=monthlyWeekNum+monthlyWeek[k]+",";
                                monthlyWeekNum=monthlyWeekNum.trim();
                            }
                            
                             if(monthlyWeekNum.charAt(monthlyWeekNum.length()-1)  == ',')
                          			monthlyWeekNum =monthlyWeekNum.substring(0, monthlyWeekNum.length() - 1);
                            
                            schedulerObj.put("monthlyWeekDay", monthlyWeekDay);
                            schedulerObj.put("monthlyWeekNum", monthlyWeekNum);
                            startTimeExtraText = startTimeExtraText +" "+scheduler.getWeekNumString(monthlyWeekNum)+" "+scheduler.getDaysString(monthlyWeekDay)+" of selected Months";
                        } else {
                            // Monthly-by-date keeps a single day number under "dates".
                            String monthlyDate = (Integer)schedule.get("dates")+"";
                            schedulerObj.put("monthlyDay", monthlyDate);
                            startTimeExtraText = startTimeExtraText + " "+scheduler.getDateString(monthlyDate);
                            startTimeExtraText = startTimeExtraText + " of selected Months";
                        }
                    }
                }
                schedulerObj.put("scheduleType", schType);
                schedulerObj.put("scheduleTypeExtraText", scheduleTypeExtraText);
                schedulerObj.put("startTimeExtraText",startTimeExtraText);
                // Picks the time text stored above for the type; anything other than Once, Daily
                // or Weekly reads the monthly key, matching the earlier branch.
                if (!schType.equals("")) {
                    if (schType.equals("Once")) {
                    	startTimeText = schedulerObj.getString("onceTime");
                    }
                    else if (schType.equals("Daily")) {
                    	startTimeText = schedulerObj.getString("dailyTime");
                    }
                    else if (schType.equals("Weekly")) {
                    	startTimeText = schedulerObj.getString("weeklyTime");
                    }
                    else {
                    	startTimeText = schedulerObj.getString("monthlyTime");            
                    }
                    Long nextRunTime = ApiFactoryProvider.getSchedulerAPI().getNextExecutionTimeForSchedule(scheduler_name);
                    // A null or -1 next execution time shows "--"; a time already in the past
                    // shows "Disabled"; otherwise it is formatted with the default time format.
                    if (nextRunTime != null && nextRunTime != -1) {
                        if ( nextRunTime < datetime){
                        	schedulerObj.put("nextRunTime", "Disabled");            //NO I18N
                        }else{
                            schedulerObj.put("nextRunTime", new SimpleDateFormat(BMPDefaults.defaultTimeFormat).format(nextRunTime));

                        }
                    } else {
                        schedulerObj.put("nextRunTime", "--");
                    }
                    // Reformat "M/d/yyyy, HH:mm" start times into the default display format
                    Pattern pr = Pattern.compile("[01]?[0-9]/[0123]?[0-9]/[0-9]+,\\s([01]?[0-9]|2[0-3]):[0-5][0-9]");
                    Matcher mc = pr.matcher(startTimeText);
                    if(mc.matches()){
                    	startTimeText= new SimpleDateFormat(BMPDefaults.defaultTimeFormat).format(DateTimeUtil.dateInLong(startTimeText, "M/d/yyyy, HH:mm"));                    		
                    }
					schedulerObj.put("startTimeText", startTimeText);
                }                   
            } else {
                schedulerObj.put("schedulerDisabled", true);
            }
            
            
        } else {
            schedulerObj.put("schedulerDisabled", true);
        }
         // Adds the server's current time in the same default format so callers can compare it
         // against the schedule times.
         java.text.Format formatter = new SimpleDateFormat(BMPDefaults.defaultTimeFormat);
         String dateString = formatter.format(new Date()); 
         schedulerObj.put("currentDateTime", dateString);
         
        }catch(JSONException ex){
            // The error is logged and the partly built object is still returned to the caller.
            Logger.getLogger("BMPConfigurationLogger").log(Level.SEVERE, null, ex);
        }
       
        
        return schedulerObj;
    }
    
    
    /**
     * Returns the latest audit record for the named schedule, or an empty object when none exists.
     * "scheduler_name" is required here, because getString throws JSONException when it is
     * missing.
     */
    public JSONObject getLastScheduleStatus(JSONObject json) throws JSONException, DataAccessException{
        JSONObject response = new JSONObject();
        String schedulerName = json.getString("scheduler_name");
        SelectQuery sq = new SelectQueryImpl(Table.getTable("Schedule_Audit"));
        sq.addSelectColumn(new Column(null, "*"));
        sq.setCriteria(new Criteria(new Column("Schedule_Audit","SCHEDULE_NAME"),schedulerName,0));
        // Sorting by finish time with the ascending flag false, combined with a range of one row,
        // leaves only the most recently finished run.
        sq.addSortColumn(new SortColumn(new Column("Schedule_Audit","SCHEDULE_FINISH_TIME"),false));
        sq.setRange(new Range(0,1));
        DataObject dO = DataAccess.get(sq);
        // With no matching audit rows the response stays empty rather than null.
        if(dO != null && !dO.isEmpty()){
            Row auditRow = dO.getFirstRow("Schedule_Audit");
            // The audit values are copied as returned by the row, without any formatting.
            response.put("start_time",auditRow.get("SCHEDULE_START_TIME"));
            response.put("finish_time",auditRow.get("SCHEDULE_FINISH_TIME"));
            response.put("status_message",auditRow.get("STATUS_MESSAGE"));
            response.put("execution_status",auditRow.get("TASK_EXECUTION_STATUS"));
            response.put("scheduled_time",auditRow.get("SCHEDULED_TIME"));
        }
        return response;
    }

}
