/*
 * Saves and reads the settings of the scheduled database backup, which span one named scheduler, a
 * DBBackupInfo row and a DBBackup email entry. saveDBBackUpScheduler first writes fixed workflow
 * values into the request and enables or disables the scheduler, creating a daily schedule only
 * when enabled. It then validates the backup folder, writes the row and stores the email choice.
 * Every save ends by reading everything back through getDBBackupSchedulerDetails, which merges
 * scheduler timing, backup row fields and email settings into one JSON reply. Failures surface as
 * APIHTTPException, with FIL0001 for an unwritable folder and COM0014 for other unexpected errors.
 */
package com.me.bmp.server.scheduler.database;

import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.bmp.util.JSONUtil;
import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.scheduler.SchedulerConstants;
import com.me.devicemanagement.onpremise.server.util.ScheduleDBBackupUtil;
import com.me.devicemanagement.onpremise.server.util.SyMUtil;
import com.me.devicemanagement.onpremise.webclient.admin.ScheduledDBBackupAction;
import com.me.mdm.api.error.APIHTTPException;

import java.io.File;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class  BSPDBBackupSchedulerFacade
{
	Logger logger = Logger.getLogger("BMPConfigurationLogger");
	ScheduledDBBackupAction scheduledDBBackupAction = new ScheduledDBBackupAction();
	/**
	 * Mutates the caller's JSON: the three fixed keys added below are read back by
	 * saveScheduledValues, so they must be put before it runs. getBoolean throws when
	 * enable_dbbackup_scheduler is missing, which ends as COM0014.
	 */
	public JSONObject saveDBBackUpScheduler(JSONObject jsonObject)
	{
		try{
			String workflowName 	= "ScheduledDBBackupTask";
			String workEngineId		= "BrowserManager";
			String email			= null;
			Long taskId				= null;
			String operationType	= String.valueOf(5000);
			Boolean enable			= jsonObject.getBoolean("enable_dbbackup_scheduler");
			String schedulerName	= "ScheduledDBBackupTaskScheduler";
			
			jsonObject.put("workflow_name", workflowName);
			jsonObject.put("workengine_id", workEngineId);
			jsonObject.put("operation_type", operationType);
			
			// Only the enabled path creates a schedule, so daily_time and daily_date are required
			// only when enabling; disabling just changes the scheduler state.
			if(enable){
				ApiFactoryProvider.getSchedulerAPI().setSchedulerState(SchedulerConstants.ENABLE,schedulerName);
				taskId				= saveScheduledValues(jsonObject);
				logger.log(Level.FINE,"Task_Id for DBBackup : "+taskId);
			}else{
				ApiFactoryProvider.getSchedulerAPI().setSchedulerState(SchedulerConstants.DISABLE,schedulerName);
			}
			// Runs on both paths, so folder and password settings are validated and saved even
			// when the scheduler is being disabled.
			updateScheduledInfo(jsonObject);
			// get throws when enable_email_alert is absent, and the cast fails on a non-boolean
			// value; either ends as COM0014 through the generic catch.
			Boolean enableEmail = (Boolean)jsonObject.get("enable_email_alert");
			email = jsonObject.optString("email_id");
			SyMUtil.addOrUpdateEmailAddr("DBBackup", enableEmail, email);
			
		}catch(APIHTTPException e){
			logger.log(Level.WARNING, "Failure while saving db backup Settings", e);
			throw e;
		}catch(Exception e){
			logger.log(Level.WARNING, "Failure while saving db backup Settings", e);
			throw new APIHTTPException("COM0014");
		}
		// Replies with freshly read settings rather than echoing the request.
		return this.getDBBackupSchedulerDetails();
	}
	
	public JSONObject getDBBackupSchedulerDetails(){
		try{
			JSONObject dbSchedulerDetails = new JSONObject();			
			String schedulerName = "ScheduledDBBackupTaskScheduler";
			HashMap schedule = ApiFactoryProvider.getSchedulerAPI().getScheduledValues(schedulerName);
			logger.log(Level.INFO, "schedule" + schedule);
			// An empty map means no schedule has been created yet; then only the flag is sent and
			// the time and date keys are left out.
			if(schedule.size() == 0){
				dbSchedulerDetails.put("enable_dbbackup_scheduler", false);
			}else{
				boolean disabled = ApiFactoryProvider.getSchedulerAPI().isSchedulerDisabled(schedulerName);
				if(disabled){
					dbSchedulerDetails.put("enable_dbbackup_scheduler", false);
				}else{
					dbSchedulerDetails.put("enable_dbbackup_scheduler", true);
				}		
				int hours = (Integer) schedule.get("exeHours");
				int minutes = (Integer) schedule.get("exeMinutes");
				int seconds = (Integer) schedule.get("exeSeconds");
				// Zero-pads each part to two digits, e.g. hours 9, minutes 5 and seconds 30 give
				// "09:05:30".
				String updateTime = ""+ (hours < 10 ? "0" + hours : hours)+ (minutes < 10 ? ":0" + minutes : ":" + minutes)+ (seconds < 10 ? ":0"+ seconds: ":" + seconds);
				String dateOfExec = "";
				int day = (Integer) schedule.get("startDate");
				int month = (Integer) schedule.get("startMonth");
				int year = (Integer) schedule.get("startYear");
				// startMonth is zero-based, hence month + 1, and month < 9 pads exactly the months
				// shown as 1 to 9; e.g. stored month 2 becomes "03/" and day 7 becomes "07/",
				// giving an MM/dd/yyyy string.
				dateOfExec = month<9 ? dateOfExec.concat("0"+(month + 1)+"/") : dateOfExec.concat(""+(month + 1)+"/");
				dateOfExec = day < 10 ? dateOfExec.concat("0"+day + "/") : dateOfExec.concat(""+day + "/");
				dateOfExec = dateOfExec.concat(""+ year);
				dbSchedulerDetails.put("daily_time", updateTime);
				dbSchedulerDetails.put("daily_date", dateOfExec);
			}
			boolean ismailServerConfigured = ApiFactoryProvider.getMailSettingAPI().isMailServerConfigured();
			dbSchedulerDetails.put("enable_email_alert", ismailServerConfigured);	
			// Backup row fields and email settings are merged into the same object after the
			// scheduler fields.
			JSONUtil.getInstance().putAll(dbSchedulerDetails,this.getDBBackupInfo());
			JSONUtil.getInstance().putAll(dbSchedulerDetails,this.getEmailAlertConfigInfo());
			return dbSchedulerDetails;
		}catch(Exception exp){
			logger.log(Level.WARNING, "Exception while loading personalise page", exp);
			throw new APIHTTPException("COM0014");
		}
	}
	
	/**
	 * Reads the single DBBackupInfo row. A stored folder of null or "--" means the default folder,
	 * which is resolved here to a canonical path under server.home instead of being stored.
	 */
	public  JSONObject getDBBackupInfo() throws Exception{
		JSONObject response = new JSONObject();
		DataObject data = ScheduleDBBackupUtil.getDbBackupInfoDO();
		Row dcBackupInfoRow = data.getRow("DBBackupInfo");
		Integer noBackupMaintain =(Integer) dcBackupInfoRow.get("NO_OF_BACKUP");
		String dbfilesDEST=(String) dcBackupInfoRow.get("BACKUP_DIR");
		Boolean isBackupPWDEnabled = ScheduleDBBackupUtil.isPasswordEnabled(dcBackupInfoRow);
		if(dbfilesDEST == null || dbfilesDEST.equalsIgnoreCase("--")){
			dbfilesDEST = System.getProperty("server.home")+File.separator+"ScheduledDBBackup";
			File dbBackupDir = new File(dbfilesDEST);
			dbfilesDEST = dbBackupDir.getCanonicalPath();
		}
		response.put("no_of_backup", noBackupMaintain);
		response.put("backup_dir", dbfilesDEST);
		response.put("enable_password_proection", isBackupPWDEnabled);
		response.put("enable_password_protection", isBackupPWDEnabled);
		return response;
	}
	/**
	 * Checks the requested folder before touching the row, so an unwritable folder leaves
	 * persisted settings unchanged. A missing no_of_backup becomes 0 through optInt, and a missing
	 * backup_dir stays null, which the reachability check treats as the default folder.
	 */
	private JSONObject updateScheduledInfo(JSONObject jsonObject) throws Exception{
		try{
			DataObject data = ScheduleDBBackupUtil.getDbBackupInfoDO();
			Row dcBackupInfoRow = data.getRow("DBBackupInfo");
			if(dcBackupInfoRow == null){
				 dcBackupInfoRow = new Row("DBBackupInfo");
				 data.addRow(dcBackupInfoRow);
			}
			Integer noBackupMaintain = jsonObject.optInt("no_of_backup");
			String dbfilesDEST =  jsonObject.optString("backup_dir", null);
			Boolean isBackupPWDEnabled = jsonObject.optBoolean("enable_password_protection");
			Boolean isPWDChanged = jsonObject.optBoolean("password_changed");
			String newPWD = jsonObject.optString("new_backup_password");
			String passwordHint = jsonObject.optString("backup_password_hint");
			if(!isBackupLocationReachable(dbfilesDEST)){
				throw new APIHTTPException("FIL0001");
			}
			
			// Three cases: enabled and changed stores the new password and hint, enabled but
			// unchanged keeps the existing values, and disabled clears both.
			if(isBackupPWDEnabled && isPWDChanged){
				dcBackupInfoRow.set("BACKUP_PASSWORD", newPWD);
				dcBackupInfoRow.set("BACKUP_PASSWORD_HINT", passwordHint);
			}else if(!isBackupPWDEnabled){
				dcBackupInfoRow.set("BACKUP_PASSWORD", null);
				dcBackupInfoRow.set("BACKUP_PASSWORD_HINT", null);
			}
			dcBackupInfoRow.set("NO_OF_BACKUP", noBackupMaintain);
			// Stores the folder as given, so null or "--" is kept and only resolved to the default
			// folder when read.
			dcBackupInfoRow.set("BACKUP_DIR", dbfilesDEST);
			data.updateRow(dcBackupInfoRow);
			SyMUtil.getPersistence().update(data);
			return jsonObject;
		}catch(Exception e){
			logger.log(Level.WARNING, "Failure while updateScheduledInfo() Settings", e);
			throw e;
		}
	}
	
	/**
	 * Builds a daily scheduler definition and returns the task id from createScheduler. getString
	 * throws when daily_time, daily_date or the three keys written by saveDBBackUpScheduler are
	 * missing, while daily_interval_type defaults to everyDay.
	 */
	private Long saveScheduledValues(JSONObject jsonObject) throws Exception{
		try{
			Long taskId					= 0L;
			Long customerId          	= CustomerInfoUtil.getInstance().getCustomerId();
			String time	            	= jsonObject.getString("daily_time");
			String date	            	= jsonObject.getString("daily_date");
			String dailyIntervalType	= jsonObject.optString("daily_interval_type","everyDay");
			               
			HashMap schedulerProps = new HashMap();
			schedulerProps.put("workEngineId", jsonObject.getString("workengine_id"));
			schedulerProps.put("operationType", jsonObject.getString("operation_type"));
			schedulerProps.put("workflowName", jsonObject.getString("workflow_name"));
			schedulerProps.put("schedulerName", "ScheduledDBBackupTaskScheduler");
			schedulerProps.put("taskName", "ScheduledDBBackupTask");
			schedulerProps.put("className", "com.me.devicemanagement.onpremise.server.task.ScheduledDBBackupTask");
			schedulerProps.put("description", "Scheduled db back up configured");
			schedulerProps.put("email", jsonObject.optString("email_id"));
			schedulerProps.put("customerID", customerId);
			schedulerProps.put("owner", ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName());
			schedulerProps.put("schType", "Daily");
			schedulerProps.put("time", time);
			schedulerProps.put("date", date);
			schedulerProps.put("dailyIntervalType", dailyIntervalType);
			taskId = ApiFactoryProvider.getSchedulerAPI().createScheduler(schedulerProps);
			return taskId;
		}catch(Exception e){
			logger.log(Level.WARNING, "Failure while saving DBBackup Schedule Settings", e);
			throw e;
		}
	}
	/**
	 * Ensures the folder exists, then proves it is writable by creating and deleting a file. The
	 * result is true only when createNewFile succeeds, so a failed mkdirs shows up as a failed
	 * create.
	 */
	private boolean isBackupLocationReachable(String dbfilesDEST) {
		boolean isSuccess = false;
		if(dbfilesDEST == null || dbfilesDEST.equalsIgnoreCase("--")){
			dbfilesDEST = System.getProperty("server.home")+File.separator+"ScheduledDBBackup";
		}
		File file = new File(dbfilesDEST);
		if(!file.exists()){
			file.mkdirs();
		}
		// Probe write access by creating and removing a temporary file
		String tempFile = dbfilesDEST+File.separator+"temp"+System.currentTimeMillis()+".txt";
		File tempfile = new File(tempFile);
		// If a file with this name already exists, no create is tried and the result stays false;
		// that file is still deleted below.
		if(!tempfile.exists()){
			try{
				isSuccess = tempfile.createNewFile();
			}catch (Exception e) {
				isSuccess = false;
				logger.info("Exception caught while checking file permissions: " + e);
			}
		}
		// Deletes the probe whether or not creation reported success, so no file is left behind.
		if(tempfile.exists()){
			tempfile.delete();
		}
		return isSuccess;
	}
	/**
	 * An empty DataObject means no DBBackup email entry exists yet, so alerts are reported off
	 * with an empty address string.
	 */
	private JSONObject getEmailAlertConfigInfo() {
		JSONObject response = new JSONObject();
		try {
			DataObject mailDObj = SyMUtil.getEmailAddDO("DBBackup");
			if(!mailDObj.isEmpty()){
				Row row = mailDObj.getRow("EMailAddr");
				Boolean isEnabled = (Boolean)row.get("SEND_MAIL");
				String emailIDS =(String) row.get("EMAIL_ADDR");
				response.put("enable_email_alert", isEnabled);
				response.put("email_id", emailIDS);
			}else{
				response.put("enable_email_alert", false);
				response.put("email_id", "");
			}
		return response;
		} catch (Exception e) {
			logger.log(Level.WARNING, "Exception while getting DBBackupInfo page", e);
			throw new APIHTTPException("COM0014");
		}
	}
}
