/*
 * Runs a sync of the patch vulnerability database from a central download and records its progress
 * and outcome. updateTaskDetailsPreDownload must run first: it copies the task properties (task
 * id, user, scan, schedule and local-update flags, listener) into instance fields and marks the
 * task row RUNNING for scheduled runs. performStaticSync then claims a static running flag shared
 * by all instances and calls downloadSQLData. That method caches release and support times, resets
 * report counters, downloads the CRS file and synchronizes the BSP, patch-scan and component
 * modules. Failures are written to the task details and to patch report parameters through
 * getUpdateDetailsProp and updateTaskDetails.
 */
package com.me.bmp.server.patch.task;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.i18n.I18N;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.crawler.DBSyncHandler;
import com.adventnet.sym.server.deploy.DCMetaDataUtil;
import com.adventnet.sym.server.patch.epm.EPMDataProvider;
import com.adventnet.sym.server.patch.epm.EPMPatchUtil;
import com.adventnet.sym.server.patch.util.PatchSummaryUtil;
import com.adventnet.sym.server.patch.util.PatchUtil;
import com.adventnet.sym.server.swpackage.PackageCRSStatusListenerImp;
import com.adventnet.sym.server.taskengine.DCTaskExecutor;
import com.adventnet.sym.server.util.SyMUtil;
import com.adventnet.sym.server.util.TaskUtil;
import com.adventnet.taskengine.TaskExecutionException;
import com.me.dc.server.factory.DCApiFactoryProvider;
import com.me.devicemanagement.framework.server.downloadmgr.DownloadManager;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.util.DBUtil;
import com.me.devicemanagement.framework.start.util.DateTime;

import java.io.DataInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class BSPUpdateDBTaskUtil {

    private static Logger actionLogger = Logger.getLogger("BSPPatchActionLogger"); //No I18N
    /**
     * Starts at -1 and then holds the status returned by the component-details synchronization,
     * the last module run in downloadSQLData.
     */
    public int windowsexecutionStatus; //No I18N
    /**
     * Written only after a successful download, from the bsp-details synchronization status; it
     * keeps its value when the download fails.
     */
    public int executionStatus; //No I18N
    /**
     * Previous sync time; a value of -1 makes performStaticSync delete every table in the
     * EnterprisePatchManager module before downloading.
     */
    public Long lasySyncTime;
    public int macexecutionStatus; //No I18N
    public boolean isOfflineMetaGenReq; //No I18N
    public String userName;
    /**
     * Either taken from the task properties or created in downloadSQLData; it is completed and
     * unregistered in that method's finally block.
     */
    public PackageCRSStatusListenerImp msgListner;

    protected Logger reportlogger = Logger.getLogger("BSPPatchManagementLogger"); //No I18N
    PatchUtil patchutil = null;
    /**
     * Stays null when the task properties carry neither "taskID" nor "taskId".
     */
    Long taskId=null;
    String remarks="";
    /**
     * When true, getUpdateDetailsProp reports COMPLETED as RUNNING.
     */
    Boolean isScan = false;
    /**
     * These three flags are either null or "true"; the code only checks them against null or
     * "true".
     */
    String isSchModeStr = null;
    String  isLocalDBUpdate = null;
    String isTuesdayScheduler = null;
    boolean isVulnerabilityDBChanged = false;
    boolean isExceptionCaught = false;
    /**
     * Captured when the object is built, so the sync start time recorded later is the construction
     * time.
     */
    Long time1 = new Long(System.currentTimeMillis());
    String time = DateTime.longdateToString(time1,"yyyy-MM-dd HH:mm:ss");
    
    DBSyncHandler syncHandler = null;
    DCMetaDataUtil dcmetautil = DCMetaDataUtil.getInstance();
    /**
     * Holds the Windows last-release time under the key WINDOWS_LAST_RELEASE_TIME, either read
     * from the crawler parameter or computed from PatchDetails.
     */
    private HashMap lastReleaseTimeMap = new HashMap();
    /**
     * Gets one entry, platform 1 and flavor 0, when the bsp-details synchronization returns 0.
     */
    private List syncList = new ArrayList();
    /**
     * Set to false when the CRS download does not return 0.
     */
    boolean syncStatus = true;
    /**
     * Static and volatile, so every instance and thread sees the same flag; it is cleared in
     * performStaticSync's finally block, in onException and in downloadSQLData's catch block.
     */
    protected static volatile boolean isUpdateRunning = false;
    private static BSPUpdateDBTaskUtil bspUpdateDBTaskUtil ;
    public static Logger logger = Logger.getLogger("BSPPatchManagementLogger"); //NO I18N
    /**
     * -1 in both status fields means no synchronization has run on this instance yet.
     */
    public BSPUpdateDBTaskUtil() {
        patchutil = PatchUtil.getInstance();
        syncHandler = DBSyncHandler.getInstance();
        windowsexecutionStatus = -1;
        macexecutionStatus = -1;
        isOfflineMetaGenReq = false;
    }
    
    
    /**
     * Reads the volatile flag without locking, so the answer can be stale as soon as it is
     * returned.
     */
    public static boolean updateRunningStatus(){
        return isUpdateRunning;
    }

    /**
     * The check and the set happen under the class lock, so when several threads race, only one of
     * them gets true.
     */
    private static synchronized boolean tryStartUpdate(){
        if(isUpdateRunning){
            return false;
        }
        isUpdateRunning = true;
        return true;
    }
    /**
     * "taskID" is read as a String and parsed, for example "42" becomes 42L; "taskId" is read as a
     * Long and used only when "taskID" gave nothing. A value of the wrong type throws
     * ClassCastException.
     */
    public void updateTaskDetailsPreDownload(Properties taskProps){
        if(taskProps.get("taskID") !=null) {    //No I18N
            taskId = Long.valueOf((String)taskProps.get("taskID"));
        }
        if(taskProps.get("taskId")!=null && taskId == null) {    //No I18N
            taskId =(Long)taskProps.get("taskId");   //No I18N 
        }
        // "isScheduledMode" must be a Boolean; any value other than TRUE leaves the run in manual
        // mode.
        if(taskProps.get("isScheduledMode")!=null && (Boolean)taskProps.get("isScheduledMode")){  //No I18N
            isSchModeStr = "true";   //No I18N
        }
        if(taskProps.get("userName")!=null){   //No I18N
            userName = (String) taskProps.get("userName");  //No I18N
        }else{
            userName = "DC-SYSTEM-USER";    //No I18N
        }
        if(taskProps.get("scheduleName")!=null && ((String)taskProps.get("scheduleName")).equalsIgnoreCase("PatchTuesdayScheduler")){
            isTuesdayScheduler = "true";
            logger.log(Level.INFO,"This is PatchTuesdayScheduled Update DB");
        }
        // Any non-null value turns the local flag on, even the string "false".
        if(taskProps.get("isLocalDBUpdate")!=null){
            isLocalDBUpdate = "true";
        }
        if(taskProps.get("msgListner")!=null){
            msgListner = (PackageCRSStatusListenerImp)taskProps.get("msgListner");
        }
        // Recorded before the mode branch, so both scheduled and manual runs store the user.
        SyMUtil.updateSyMParameter("recent_db_sync_done_by", userName);
        // In scheduled mode the TaskDetails row is set to RUNNING with the current start time and
        // empty remarks. If that fails, the exception is logged, and the sync type and start time
        // parameters below are not written, because they sit inside the same try block.
        if(isSchModeStr!=null && isSchModeStr.equalsIgnoreCase("true")){
            try {
                Persistence persistenceAPI = SyMUtil.getPersistence();
                Row theRow = new Row("TaskDetails");   //NO I18N
                theRow.set("TASK_ID", taskId); 
                DataObject pmTaskDetailsDO = persistenceAPI.get("TaskDetails", theRow);   
                Row pmTaskDetailsRow=pmTaskDetailsDO.getFirstRow("TaskDetails");  
                String status="RUNNING"; 
                Long startTime = new Long(System.currentTimeMillis());
                pmTaskDetailsRow.set("STATUS", status); 
                pmTaskDetailsRow.set("STARTTIME", startTime);  
                pmTaskDetailsRow.set("REMARKS", "");   
                pmTaskDetailsDO.updateRow(pmTaskDetailsRow);
                persistenceAPI.update(pmTaskDetailsDO);

            SyMUtil.updateSyMParameter("recent_db_sync_type","dc.common.SCHEDULE");
            SyMUtil.updateSyMParameter("recent_db_sync_start_time",time1.toString());
            logger.log(Level.INFO,"This is Scheduled DB Update with taskid ::"+taskId);
            }catch (Exception ex){
                 isExceptionCaught = true;                 
                 logger.log(Level.INFO, "Exception : ",ex);
            }
        }else{
            SyMUtil.updateSyMParameter("recent_db_sync_type","dc.common.MANUAL");
            SyMUtil.updateSyMParameter("recent_db_sync_start_time",time1.toString());
            logger.log(Level.INFO,"This is Manual DB Update.");
        }
         String  isScanStr  = null ;
         if(taskProps.get("isScan") != null){ //No I18N
              isScanStr = (String)taskProps.get("isScan"); //No I18N
         }
         // Boolean.valueOf treats null as false and accepts "true" in any letter case.
         isScan = Boolean.valueOf(isScanStr); 
    }

    /**
     * Only a caller that won tryStartUpdate clears the running flag in finally, so a rejected
     * caller does not release another caller's run. A rejected caller instead records COMPLETED,
     * or RUNNING when isScan is set, with the busy message.
     */
    public void performStaticSync(){
        boolean startedUpdate = false;
        try {
            PatchUtil.initiateVulDBRemarks();
            PatchUtil.addOrUpdateVulDBRemarksHash("CHECK_FOR_UPDATES", "Completed");  //NO I18N
            lasySyncTime=PatchSummaryUtil.getInstance().getPrevSyncTime();
            try {
                if(tryStartUpdate()){
                    startedUpdate = true;
                    if(lasySyncTime ==-1 ) PatchUtil.getInstance().deleteAllTablesInModule("EnterprisePatchManager"); //No I18N
                    // Reset to "false" in downloadSQLData's finally block.
                    com.adventnet.sym.server.crawler.DBSyncHandler.updateStaticCrawlerParam("dbupdate_inprogress", "true");
                    downloadSQLData(userName,msgListner);
                }
                else{
                    remarks = "dc.patch.updatedb.Currently_some_other_process_is";  //No I18N
                    Properties prop = getUpdateDetailsProp("COMPLETED", true, I18N.getMsg(remarks), userName);
                    updateTaskDetails(taskId, prop);
                }
            }
            catch (Exception excep) {  
                // Handled here so that the sql_sync_inprogress reset below still runs after a
                // failure.
                onException(excep);
            }
            com.adventnet.sym.server.crawler.DBSyncHandler.updateStaticCrawlerParam("sql_sync_inprogress", "false");  //No I18N
        }
        catch (Exception ex) {
             isExceptionCaught = true;
            logger.log(Level.WARNING, "Caught exception from BSPUpdateDBTask:", ex);
        }
        finally{
            if(startedUpdate) isUpdateRunning = false;
        }
    }

    /**
     * Marks the update as failed in the patch report; the report text is an i18n-wrapped key
     * followed by the raw message, for example
     * "[i18n]dc.patch.updatedb.Failed_to_Update_the_Vulnerability_1[/i18n]timeout".
     */
    private void onException(Exception excep) {
        
        isUpdateRunning = false;
        isExceptionCaught = true;
        patchutil.updatePatchReportParameter("LAST_UPDATE_STATUS","dc.common.FAILURE");
        patchutil.updatePatchReportParameter("LAST_UPDATE_REPORT","[i18n]dc.patch.updatedb.Failed_to_Update_the_Vulnerability_1[/i18n]"+excep.getMessage());    
        logger.log(Level.INFO, null, excep);
    }
    
     /**
     * Removes the not-required patches when the vulnerability DB has changed.
     */
    public void ValNotRequiredPatchesHandling(){    
        if(isVulnerabilityDBChanged) EPMPatchUtil.getInstance().removeValNotRequiredPatches();
    }
    /**
     * The parameters shadow the fields with the same names, and a new listener is assigned only to
     * the parameter. The steps are: cache times that are not stored yet, roll the latest update
     * time into the previous one, clear the counts, then download and synchronize. A failure in
     * the caching steps is logged and the run goes on.
     */
    protected void downloadSQLData(String userName,PackageCRSStatusListenerImp msgListner) {
        Properties prop = new Properties();
        DataInputStream in = null;
        DBSyncHandler.getInstance();
        String windowslastReleaseTime = DBSyncHandler.getStaticCrawlerParam("WINDOWS_LAST_RELEASE_TIME");   //No I18N
        try {
            
            // Computed from the database only when the crawler parameter is missing; the maximum
            // UPDATED value is taken under a criteria on PLATFORM_ID with value 1.
            if (windowslastReleaseTime==null) {              
               Long windowslastReleasedTime = null;
                Criteria cri1 = new Criteria(new Column("PMPatchType", "PLATFORM_ID"), 1, 0);   //No I18N
                windowslastReleasedTime = (Long) PatchUtil.getInstance().getMaxOfValue(EPMDataProvider.getInstance().getPatchDetailsMaxQuery(), "PatchDetails", "UPDATED", cri1);  //No I18N
              // A null maximum, which happens when no rows match, leaves both the crawler
              // parameter and the map unset.
              if(windowslastReleasedTime != null) {
                  DBSyncHandler.getInstance();
                  DBSyncHandler.updateStaticCrawlerParam("WINDOWS_LAST_RELEASE_TIME",windowslastReleasedTime.toString()); //No I18N
                  lastReleaseTimeMap.put("WINDOWS_LAST_RELEASE_TIME", windowslastReleasedTime.toString());
              }
           }
            else {
                lastReleaseTimeMap.put("WINDOWS_LAST_RELEASE_TIME", windowslastReleaseTime);    //No I18N
            }
                 
        }
        catch (Exception ex) {           
           logger.log(Level.INFO, null, ex);            
        }
        
        // Same compute-once pattern: once LAST_PATCH_SUPPORT_TIME is stored, no query is made.
        String lastPatchSupportTime = SyMUtil.getSyMParameter("LAST_PATCH_SUPPORT_TIME");  //NO I18N
        if(lastPatchSupportTime ==null){
            Long lastPatchSupportedTime = null;
             try {
                 lastPatchSupportedTime = (Long) DBUtil.getMaxOfValue("PatchDetails", "SUPPORTEDTIME", (Criteria) null);
                 if(lastPatchSupportedTime != null)
                 {
                     SyMUtil.updateSyMParameter("LAST_PATCH_SUPPORT_TIME",lastPatchSupportedTime.toString());
                 }
             }
             catch (Exception ex) {
                 logger.log(Level.INFO, null, ex);                 
             }
        }
        String lastApplicationSupportTime = SyMUtil.getSyMParameter("LAST_APPLICATION_SUPPORT_TIME");  //NO I18N
        if(lastApplicationSupportTime == null){
           Long lastApplicationSupportedTime = null;
            try {
                lastApplicationSupportedTime = (Long) DBUtil.getMaxOfValue("DCSupportedApplications", "SUPPORTEDTIME", (Criteria) null);
                if(lastApplicationSupportedTime != null)
                {
                    SyMUtil.updateSyMParameter("LAST_APPLICATION_SUPPORT_TIME",lastApplicationSupportedTime.toString());    //No I18N
                }
            }
            catch (Exception ex) {
                logger.log(Level.INFO, null, ex);                 
            }
       }
        
        // A missing or empty latest time is stored as "--".
        String lastSyncTime = patchutil.getPatchReportParameter("LATEST_DB_UPDATED_TIME");   //No I18N
        if (lastSyncTime != null && !lastSyncTime.equals("")) { //No I18N
            patchutil.updatePatchReportParameter("PREVIOUS_DB_UPDATED_TIME", lastSyncTime);   //No I18N
        }
        else {
            patchutil.updatePatchReportParameter("PREVIOUS_DB_UPDATED_TIME", "--");   //No I18N
        }
        try {
            // The counts are deleted before the download, so a failed sync leaves them absent
            // rather than stale.
            patchutil.deletePatchReportParam("LAST_UPDATE_ERROR_CODE");  //No I18N
            patchutil.deletePatchReportParam("PATCH_COUNT");  //No I18N
            
            patchutil.deletePatchReportParam("APPLICATIONS_COUNT");    //NO I18N  

            patchutil.deleteSeverityCount();
            patchutil.deleteTypeCount();
            patchutil.deletePlatformCount();
                               
            String baseFolder = "patch_temp_data";  //No I18N
             // For a local update the proxy configuration is emptied and the handler is started
             // with the extra true flag.
             if (isLocalDBUpdate != null ) {
                DownloadManager downloadmanager = DownloadManager.getInstance(); 
                Properties emptyprops = new Properties();    
                downloadmanager.setProxyConfiguration(emptyprops);   
                syncHandler.initSynchHnd("PatchDBUpdate",Boolean.TRUE.booleanValue());   //NO I18N
            }
            else{
                syncHandler.initSynchHnd("PatchDBUpdate");
            }
            int proxyType=DownloadManager.getInstance().proxyType;
            // Proxy type 3 uses the "updatedb" folder, updates module DB versions and wipes the
            // module tables. Every other type clears the temp folder both before and after the
            // sync.
            if(proxyType!=3)
            {
                syncHandler.deleteTempFolder(baseFolder);
            }
            else{
                baseFolder="updatedb";  //No I18N
                syncHandler.updateDBVersionForModules();
                PatchUtil.getInstance().deleteAllTablesInModule("EnterprisePatchManager");   //No I18N
                
                
            }
            syncHandler.deletePatchDataFolder();
            if(msgListner==null)
            {
                msgListner= new PackageCRSStatusListenerImp();
            } 
            // Registered before the download so that it receives progress for the "patchdetails"
            // module.
            syncHandler.addListner(msgListner); 
            msgListner.setModuleName("patchdetails"); //No I18N 
            PatchUtil.addOrUpdateVulDBRemarksHash("CONNECT_TO_SERVER", "In progress"); //NO I18N
            // Only 0 counts as success; any other value is handled as a failure to connect.
            int downloadStatus = syncHandler.downloadCRSFile(baseFolder);   
                       
            if (downloadStatus == 0) {
                PatchUtil.addOrUpdateVulDBRemarksHash("CONNECT_TO_SERVER", "Completed");  //NO I18N
                // This local variable shadows the field and is copied into it at the end of the
                // success branch.
                int executionStatus = 0; 
                boolean enable_win_os_updates=true;
                boolean enable_win_tp_updates=true;                                 
                if(enable_win_os_updates||enable_win_tp_updates) {
                    executionStatus = syncHandler.synchorinizeModule("bsp-details", baseFolder); //NO I18N
                    if(executionStatus == 0)
                    {
                                Properties props = new Properties();
                                props.setProperty("platform",String.valueOf(1));
                                props.setProperty("flavorId","0");
                                syncList.add(props);
                    }
                }
                
                // Status 0 or 1 goes on to the scan modules and domain validation. Each module
                // restarts the handler under its own name before it is synchronized.
                if(executionStatus == 0 || executionStatus == 1) {
                        if(enable_win_os_updates||enable_win_tp_updates) {
                            if(isLocalDBUpdate != null){
                                syncHandler.initSynchHnd("PatchScan",Boolean.TRUE.booleanValue()); //NO I18N
                            }else{
                                syncHandler.initSynchHnd("PatchScan"); //NO I18N
                            }
                            windowsexecutionStatus=syncHandler.synchorinizeModule("patch-scan-details-bsp", baseFolder);  //NO I18N 
                            if(isLocalDBUpdate != null){
                                syncHandler.initSynchHnd("ComponentScan",Boolean.TRUE.booleanValue()); //NO I18N
                            }else{
                                syncHandler.initSynchHnd("ComponentScan"); //NO I18N
                            }
                            windowsexecutionStatus=syncHandler.synchorinizeModule("component-details", baseFolder);  //NO I18N 
                        }
                      // Schedules the domain validator by class name on the bspPool pool to run
                      // now, with DBUpdateValidation set to true.
                      HashMap taskInfoMap=new HashMap();
                      taskInfoMap.put("taskName","DomainValidationTask");
                      taskInfoMap.put("schedulerTime",System.currentTimeMillis());
                      taskInfoMap.put("poolName","bspPool");
                      Properties userProps=new Properties();
                      userProps.put("DBUpdateValidation","true");
                      ApiFactoryProvider.getSchedulerAPI().executeAsynchronously("com.me.devicemanagement.onpremise.server.util.DomainValidator", taskInfoMap,userProps); //NO I18N
                   }
                this.executionStatus = executionStatus;
            }
            else {
                // The task is marked FAILED; isScan does not change this, because only COMPLETED
                // is rewritten.
                syncStatus=false;
                remarks = "dc.patch.updatedb.Failed_to_Connect_to_central";   //No I18N
                patchutil.updatePatchReportParameter("LAST_UPDATE_STATUS","dc.common.FAILURE");  //No I18N
                patchutil.updatePatchReportParameter("LAST_UPDATE_REPORT","[i18n]" + remarks +"[/i18n]");   //No I18N
                prop = getUpdateDetailsProp("FAILED", true, I18N.getMsg(remarks), userName);
                updateTaskDetails(taskId, prop);
                PatchUtil.addOrUpdateVulDBRemarksHash("CONNECT_TO_SERVER", "Failed");  //NO I18N
                PatchUtil.addOrUpdateVulDBRemarksHash("Sync Status", "failed");//No I18N
            }
            if(proxyType != 3)
            {
             syncHandler.deleteTempFolder(baseFolder);
            }
        }
        catch (Exception ex) {
            logger.log(Level.INFO, "Error occured ", ex);  //NO I18N
            String msg = "";   //NO I18N
            if (ex.getMessage() != null) {
                msg = ex.getMessage();
                msg =  msg.replaceAll("\"", "\\\\\""); //NO I18N
            }
            // Clears the running flag and records COMPLETED, or RUNNING when isScan is set, with
            // the translated message followed by the exception message.
            isExceptionCaught = true;
            isUpdateRunning = false;            
            try {
                remarks = I18N.getMsg("dc.patch.updatedb.The_update_of_latest_patch") + ex.getMessage(); //No I18N
                prop = getUpdateDetailsProp("COMPLETED", true, remarks, userName);
                updateTaskDetails(taskId, prop);
                patchutil.updatePatchReportParameter("LAST_UPDATE_STATUS", "dc.common.FAILURE"); //No I18N
                patchutil.updatePatchReportParameter("LAST_UPDATE_REPORT", "[i18n]dc.patch.updatedb.Failed_to_Update_the_Vulnerability_1[/i18n]" + ex.getMessage());  //NO I18N                
            } catch (Exception ee) {                
                logger.log(Level.INFO, null, ee);
            }
        }
        finally {
           // Runs on every path: clears the in-progress flag, resumes the patch scan queue, then
           // completes and unregisters the listener.
           DBSyncHandler.updateStaticCrawlerParam("dbupdate_inprogress", "false"); //NO I18N
           patchutil.resumePatchScanQueue();
           if(msgListner != null)
           {
                msgListner.completed();
                syncHandler.removeListner(msgListner);
           }
           try {
                if (in != null)
                in.close();
           }
            
           catch (Exception e) {
              logger.log(Level.INFO, null, e);
            }
        }
         // Runs after the finally block, whatever the outcome; a failure here is only logged.
         try{
             DCApiFactoryProvider.getPatchDBSyncApi().resetDailyLogonCount();
          }catch(Exception e){
             logger.log(Level.INFO, null, e);
          }
    }

    public void stopTask() throws TaskExecutionException {
        // nothing to do
    }

    /**
     * Exceptions are logged and swallowed, so callers go on as if the update succeeded.
     */
    public void updateTaskDetails(Long taskId, Properties prop) {
        try {
            TaskUtil.getInstance().updateTaskDetails(taskId, prop);
        }
        catch (Exception ex1) {
            logger.log(Level.INFO, "Error occured ", ex1);  //NO I18N
        }
    }

    /**
     * For example, with isScan true, "COMPLETED" becomes "RUNNING" while "FAILED" passes through
     * unchanged. COMPLETIONTIME is the current time in milliseconds and a null user becomes
     * DC-SYSTEM-USER. Properties rejects null values, so remarks must not be null.
     */
    public Properties getUpdateDetailsProp(String status, boolean setCompletionTime, String remarks, String userName) {
        Properties prop = new Properties();
        if( (isScan != null && isScan) && status.equals("COMPLETED")){
            status = "RUNNING";     //No I18N
        }
        if (setCompletionTime) {
            prop.put("COMPLETIONTIME", new Long(System.currentTimeMillis()));   //No I18N
        }
        prop.setProperty("STATUS", status); //No I18N
        prop.put("REMARKS", remarks);   //No I18N
        if(userName==null){
            userName = "DC-SYSTEM-USER";    //No I18N
        }
        prop.put("userName", userName);   //No I18N
        return prop;
    }
    
    /**
     * Packs the patch list, operation type and user into task properties with downloadAgain set,
     * and runs them at once. It returns the executor's task id, or null when execution throws.
     */
    public static Long scheduleNow(ArrayList patchList, String opType,String userName) {
        Properties prop = new Properties();
        prop.put("operationType", opType);  //NO I18N
        prop.put("downloadAgain", "true");  //NO I18N
        prop.put("patches", patchList); //NO I18N
        prop.put("userName", userName); //NO I18N
        DCTaskExecutor scheduler = new DCTaskExecutor();
        try {
            Long taskId = (Long) scheduler.executeNow(prop);
            return taskId;
        } catch (Exception ex) {
            logger.log(Level.INFO, "Exception : ", ex);
            return null;
        }
    }
}
