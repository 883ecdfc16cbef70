/*
 * Keeps the browser security add-on's state in step when the framework enables it (type 1),
 * disables it (type 0) or sends type 2. The affected state is the ManagedResourceBsp rows, a
 * bsp-meta.json file, the master metadata, the activity log and the scheduled tasks of TaskDetails
 * TYPE 64000. The framework calls addOnPreHandling first, which runs the matching enable or
 * disable handling and then toggles the schedulers. It then calls addOnPostHandling, which
 * republishes metadata and, only on success, notifies agents. INSTALLATION_STATUS 21 and 22 count
 * as applicable and 24 is written on disable. The per-resource methods add, reset or delete rows,
 * with new rows capped by the licensed count. getInstance hands out one shared instance.
 */
package com.me.bmp.server.addons;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.DeleteQuery;
import com.adventnet.ds.query.DeleteQueryImpl;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.QueryConstructionException;
import com.adventnet.ds.query.Range;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.mfw.bean.BeanUtil;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.admin.SoMUtil;
import com.adventnet.sym.server.mdm.util.JSONUtil;
import com.adventnet.sym.server.mesolutions.util.SolutionUtil;
import com.adventnet.taskengine.Scheduler;
import com.me.bmp.server.agent.notificationserver.NotificationHandler;
import com.me.bmp.server.license.BMPLicenseFacade;
import com.me.bmp.server.util.BSPUtil;
import com.me.bmp.util.BMPEventLogHandler;
import com.me.dc.server.addons.listener.FreeAddOnsComputerListener;
import com.me.devicemanagement.framework.addons.AddOnConstants;
import com.me.devicemanagement.framework.addons.AddOnsApplicationHandler;
import com.me.devicemanagement.framework.server.authentication.DMUserHandler;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.util.DBUtil;
import com.me.devicemanagement.framework.server.util.DCMetaDataUtil;
import com.me.devicemanagement.framework.server.util.SyMUtil;
import com.me.devicemanagement.onpremise.server.metrack.METrackerUtil;

import java.io.File;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Provides methods to handle Addon Actions such as Enable,Disable,install,uninstall
 *
 */
public class BSPApplicationAddOnHandler implements AddOnsApplicationHandler, FreeAddOnsComputerListener
{

    Logger logger = Logger.getLogger("BMPConfigurationLogger");
    /**
     * Same value as the TaskDetails TYPE literal that enableOrDisableBSPRelatedSchedulers filters
     * on.
     */
    public static int bspStalled = 64000;
    /**
     * Default meta file name in regenerateBSPMetaJSON and the global repository file registered in
     * updatedDSMetaDataFiles.
     */
    private static final String BSPMETAFILENAME = "bsp-meta.json";
    private static BSPApplicationAddOnHandler bspAddonOn = null;

    /**
     * Lazily creates the shared instance; synchronized so concurrent first calls build only one.
     */
    public static synchronized BSPApplicationAddOnHandler getInstance() {
        if (bspAddonOn == null) {
            bspAddonOn = new BSPApplicationAddOnHandler();
        }
        return bspAddonOn;
    }
    /*
    * Regenerates the BSP meta file, updates the managed resources for the addon, records the first enable time and logs the enable event.
    */
    public boolean addOnEnablePostHandling(int addOnType, JSONObject addOnJSON)
    {
        // Sits outside the try, so an exception here leaves the method instead of returning false.
        BSPAddOnFreeComputerHandler.reloadBSPTrialComputerHandler();        
        try
        {
            regenerateBSPMetaJSON();//regenerate this meta for addon with component version and checksum
            // Type 1 replaces resource_ids with every ManagedComputer ID, type 2 keeps the
            // resource_ids the caller supplied, and other types touch no ManagedResourceBsp rows.
            if (addOnType == 1 || addOnType == 2) {
                if(addOnType != 2){
                    addOnJSON.put("resource_ids", getManagedResourceIds());
                }
                // Database or JSON failures arrive as RuntimeException and are caught below, so
                // the enable time and event are then skipped and false is returned.
                addOrModifyAddonsForBulkResources(addOnJSON);
            }
            Column col = Column.getColumn("METrackParams", "PARAM_NAME");
	    Criteria criteria = new Criteria(col, "BSP_ADDON_ENABLE_TIME", 0);
            DataObject meParamsDO = SyMUtil.getPersistence().get("METrackParams", criteria);
            // Only the first enable stores a timestamp; later enables find the row and keep the
            // original time.
            if(meParamsDO.isEmpty())
            {
                METrackerUtil.addOrUpdateMETrackParams("BSP_ADDON_ENABLE_TIME",Long.toString(System.currentTimeMillis()));
            }
            addEnableEvent(addOnJSON);
            return true;
        }
        catch(Exception ex)
        {
           logger.log(Level.INFO, "Exception occurred while enabling addon", ex);
        }
        return false;
    }

    /**
     * Path defaults to the client data dir plus bsp-meta.json; if an AddOns row named
     * BrowserSecurity exists, the first such row's META_FILE_PATH under the client data parent dir
     * is used instead.
     */
    public static void regenerateBSPMetaJSON() throws Exception{
        SelectQuery sq = new SelectQueryImpl(Table.getTable("AddOns"));
        sq.addSelectColumn(new Column("AddOns","ADD_ON_ID"));
        sq.addSelectColumn(new Column("AddOns","META_FILE_PATH"));
        sq.setCriteria(new Criteria(new Column("AddOns","ADD_ON_NAME"),"BrowserSecurity",QueryConstants.EQUAL));
        DataObject dataObject = DataAccess.get(sq);
        String filepath = DCMetaDataUtil.getInstance().getClientDataDir() + File.separator + BSPMETAFILENAME;
        if(dataObject !=null && !dataObject.isEmpty()){
            Row rw = dataObject.getRow("AddOns");
            if(rw != null){
                filepath = DCMetaDataUtil.getInstance().getClientDataParentDir() + File.separator + (String)rw.get("META_FILE_PATH");
            }
        }
        regenerateBSPMetaJSON(filepath);
    }
    
    /**
     * Overwrites the file with a fixed component_version and, when a ChecksumValues row matches
     * the bsp_component.7z path, that row's CHECKSUM_VAL as checksum_value; with no match only the
     * version is written.
     */
    public static void regenerateBSPMetaJSON(String filepath) throws Exception{
        String componentversion = "11.1.0";
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("component_version",componentversion);
        // The checksum path is built with the deploy DCMetaDataUtil, a different class from the
        // imported one; getCheckSumDO turns backslashes into slashes before matching.
        DataObject dO = getCheckSumDO(com.adventnet.sym.server.deploy.DCMetaDataUtil.getInstance().getClientDataParentDir()+File.separator+ "agent"+File.separator+ "bsp_component.7z");
        if (!dO.isEmpty()){
            Row checksumRow = dO.getRow("ChecksumValues");
            String checksum = null;
            if (checksumRow != null) {
                checksum = (String) checksumRow.get("CHECKSUM_VAL");
            }
            jsonObject.put("checksum_value", checksum);
        }
        ApiFactoryProvider.getFileAccessAPI().writeFile(filepath, jsonObject.toString().getBytes());
    }
    
    /**
     * Marks every BSP managed resource as disabled and logs the disable event.
     */
    public boolean addOnDisablePostHandling(int addOnType, JSONObject addOnJSON)
    {
        boolean status = false;
        try {
            // No criteria is set, so every ManagedResourceBsp row gets status 24, which
            // addOrModifyAddonsForBulkResources turns into 22 on a later enable.
            UpdateQuery updateQuery = new UpdateQueryImpl("ManagedResourceBsp");
            updateQuery.setUpdateColumn("INSTALLATION_STATUS", 24);
            DataAccess.update(updateQuery);
            // Runs only after the update succeeds; if it throws, false is returned though the rows
            // are already updated.
            addDisableEvent(addOnJSON);
            status = true;
        }
        catch (DataAccessException e) {
            logger.log(Level.INFO, "Exception occurred while disabling addon", e);
        }
        catch (Exception e) {
            logger.log(Level.INFO, "Exception occurred while enabling addon", e);
        }

        return status;
    }
    
   /**
    * add event in activity log to track addon enabling
    * @param addOnJSON
    * @throws JSONException 
    */ 
     public void addEnableEvent(JSONObject addOnJSON) throws JSONException{
        // customer_id falls back to -1 when absent, while a missing add_on_name makes get throw
        // JSONException to the caller; a name of BrowserSecurity gives remarks_args
        // "BrowserSecurity enabled".
        JSONObject eventLogJSON = new JSONObject();
        eventLogJSON.put("event_id", 50351);
        eventLogJSON.put("customer_id", addOnJSON.optLong("customer_id", -1L));
        eventLogJSON.put("user_name", DMUserHandler.getDCUser(DMUserHandler.getLoginId()));
        eventLogJSON.put("remarks","dc.admin.addon.bsp.auditlog.msg_for_bsp_enable");
        eventLogJSON.put("remarks_args",addOnJSON.get("add_on_name")+" enabled");
        eventLogJSON.put("update_time", System.currentTimeMillis());
        BMPEventLogHandler.getInstance().BMPEventLogEntry(eventLogJSON);
    }
    
     /**
      * add event in activity log to track addon disabling
      * @param addOnJSON
      * @throws JSONException 
      */
    public void addDisableEvent(JSONObject addOnJSON) throws JSONException{
    	JSONObject eventLogJSON = new JSONObject();
        // Same fields as addEnableEvent, but with event 50352, the disable remark key and a "
        // disabled" suffix.
        eventLogJSON.put("event_id", 50352);
        eventLogJSON.put("customer_id", addOnJSON.optLong("customer_id", -1L));
        eventLogJSON.put("user_name", DMUserHandler.getDCUser(DMUserHandler.getLoginId()));
        eventLogJSON.put("remarks", "dc.admin.addon.bsp.auditlog.msg_for_bsp_disable");
        eventLogJSON.put("remarks_args",addOnJSON.get("add_on_name")+" disabled");
        eventLogJSON.put("update_time", System.currentTimeMillis());
        BMPEventLogHandler.getInstance().BMPEventLogEntry(eventLogJSON);
    }
    
    /**
     * Does nothing; type 2 work happens in addOnEnablePostHandling and addOnPostHandling.
     */
    public void addOnStallPostHandling(JSONObject object)
    {
       
    }
    /**
    *   This Method is called before handling the Addon. On enable it checks for an existing proxy integration,
     *  runs the enable handling and enables the BSP schedulers; on disable it runs the disable handling and disables them.
    */
    public boolean addOnPreHandling(int addOnType, JSONObject addOnJSON)
    {
        boolean status = true;
        // Type 0 disables and type 1 enables; any other type changes nothing here and returns
        // true.
        if (addOnType == 0) {
            // Schedulers are switched off only after the disable handling succeeds, and this
            // returns false when either of the two fails.
            if (!this.addOnDisablePostHandling(addOnType, addOnJSON) || !enableOrDisableBSPRelatedSchedulers(false)) {
                status = false;
            }
        }
        else if (addOnType == 1 )
        {
            Properties props = null;
            try {
                // A non-empty BrowserSecurityPlus server setting blocks enabling: the error text
                // goes into addOnJSON for the caller and no rows or schedulers change.
                props = SolutionUtil.getInstance().getServerSettings("BrowserSecurityPlus");
                if (props != null && !props.isEmpty()) {	
                    addOnJSON.put("error", "already integrated by proxy model.contact support");
                    status = false;
                }
                else{
                    // Schedulers are switched on only when the enable handling returns true.
                    if(this.addOnEnablePostHandling(addOnType, addOnJSON) && !enableOrDisableBSPRelatedSchedulers(true))
                    {
                        status = false;
                    }
                }
            }
            catch (Exception ex) {
                logger.log(Level.SEVERE, "There is a error in getting the proxy server details");
                status = false;
            }         
        }
        return status;
    }
    /*
    * This method is called after handling  the add on 
    */
    public boolean addOnPostHandling(int addOnType, JSONObject addOnJSON)
    {
        if(addOnType == 2)
        {
            try
            {
                //This method is necessary to generate the free addon computer xmls if bsp gets stalled.
                SoMUtil.getInstance().generateComputerXMLsForFreeAddons();
           }
            catch(Exception ex)
            {
                logger.log(Level.SEVERE, "error while regenerating the addon files in the server", ex);
            }
        }
        // Runs for every type; agents are notified only when metadata publishing succeeds, and a
        // notification failure does not change the returned value.
        boolean dsMetaUpdateStatus = updatedDSMetaDataFiles(addOnType,addOnJSON);
        if(dsMetaUpdateStatus){
            try {
                notifyAgentInstallation();
            } catch (DataAccessException ex) {
                logger.log(Level.SEVERE, "error while notifying the bsp addon to be installed in agent", ex);
            }
        }
        return dsMetaUpdateStatus;
    }

    /**
     * Does nothing, so changes already made by addOnPreHandling stay in place.
     */
    @Override
    public void addOnPreHandlingRevert(int status, JSONObject jsonObject) {

    }

    @Override
    public void addOnPostHandlingRevert(int status, JSONObject jsonObject) {
        
    }
     /**
     * This method is to add or modify add on table with the given resource ids
     * @param addOnJSON
     */
    public void addOrModifyAddonsForBulkResources(JSONObject addOnJSON)
    {
        try
        {
            String componentversion = "11.1.0";
            
            // IDs must be Long values because of the cast below; existing rows are loaded with one
            // IN query and saved together by the single update at the end.
            JSONArray jsonArray = addOnJSON.optJSONArray("resource_ids");
            DataObject dO = DataAccess.get("ManagedResourceBsp", new Criteria(new Column("ManagedResourceBsp", "MANAGED_RESOURCE_ID"), JSONUtil.getInstance().convertJSONArrayTOList(jsonArray).toArray(), QueryConstants.IN));
            for(int i=0; i< jsonArray.length(); i++)
            {
                // Searches the already loaded DataObject instead of querying again; null means the
                // resource has no row yet.
                Row rw = dO.getRow("ManagedResourceBsp",new Criteria(new Column("ManagedResourceBsp","MANAGED_RESOURCE_ID"), jsonArray.get(i), QueryConstants.EQUAL));
                // Ineligible IDs are skipped, so any existing rows for them keep their status.
                if(isResourceIsEligible((Long)jsonArray.get(i)))
                {
                    if(rw == null){
                        rw = new Row("ManagedResourceBsp");
                        rw.set("MANAGED_RESOURCE_ID", jsonArray.get(i));
                        // The status is set here so that the read below finds a value on a new
                        // row.
                        rw.set("INSTALLATION_STATUS", 21);
                        dO.addRow(rw);
                    }
                    int status = (Integer) rw.get("INSTALLATION_STATUS");
                    // A row disabled earlier (24) becomes 22 and any other status, including a new
                    // row, becomes 21; rows with 24, 22 and a new one end as 22, 21 and 21.
                    if (status == 24) {
                        rw.set("INSTALLATION_STATUS", 22);
                    }
                    else {
                        rw.set("INSTALLATION_STATUS", 21);
                    }
                    rw.set("MANAGED_STATUS", 61);
                    rw.set("COMPONENT_VERSION", componentversion);
                    dO.updateRow(rw);
                }
            }
            DataAccess.update(dO);
        }catch(DataAccessException e)
        {
            logger.log(Level.INFO, "Exception occurred while modifying bulk resource", e);
            // Rethrown unchecked so that addOnEnablePostHandling's general catch turns it into
            // false.
            throw new RuntimeException(e);
        } catch (JSONException ex) {
            logger.log(Level.INFO, "Exception occurred while modifying bulk resource", ex);
            throw new RuntimeException(ex);
        }
    }
    
    /**
     * Reads the status through a raw connection; it stays 0 when no row exists or the query fails,
     * so those cases return false, and only 21 or 22 return true.
     */
    public boolean isResourceApplicableForAddon(Long resourceId){
        SelectQuery sq = new SelectQueryImpl(Table.getTable("ManagedResourceBsp"));
        sq.addSelectColumn(new Column("ManagedResourceBsp","MANAGED_RESOURCE_ID"));
        sq.addSelectColumn(new Column("ManagedResourceBsp","INSTALLATION_STATUS"));
        sq.setCriteria(new Criteria(new Column("ManagedResourceBsp","MANAGED_RESOURCE_ID"), resourceId, QueryConstants.EQUAL));
        RelationalAPI relapi = RelationalAPI.getInstance();
        Connection conn = null;
        DataSet ds = null;
        int state = 0;
        try{
            conn = relapi.getConnection();
            ds = relapi.executeQuery(sq, conn);
            if (ds.next()) {
                state = (Integer) ds.getValue("INSTALLATION_STATUS");
            }
            ds.close();
        }catch (QueryConstructionException ex) {
            logger.log(Level.INFO, "Exception occurred while getting installation status",ex);
        }catch (SQLException ex) {
                logger.log(Level.INFO, "Exception occurred while getting installation status", ex);
        } finally{
            try{
                if(ds != null){
                    ds.close();
                }
            }catch(Exception e){
            }
            try{
                if(conn != null){
                    conn.close();
                }
            }catch(Exception e){  
            }
            
    	}
        if(state==21 || state==22){
            return true;
        }
        return false;
    }
    
    /**
     * Matches the given ID against MANAGED_RESOURCE_ID in a join with Resource; no row or a
     * database error returns false, and only status 21 or 22 returns true.
     */
    public boolean isGroupApplicableForAddon(Long groupId){
        SelectQuery sq = new SelectQueryImpl(Table.getTable("ManagedResourceBsp"));
        sq.addJoin(new Join("ManagedResourceBsp","Resource",new String[]{"MANAGED_RESOURCE_ID"},new String[]{"RESOURCE_ID"},2));
        sq.addSelectColumn(new Column(null, "*"));  
        sq.setCriteria(new Criteria(new Column("ManagedResourceBsp","MANAGED_RESOURCE_ID"), groupId, QueryConstants.EQUAL));
        DataObject dO=null;
        try{
            dO=DataAccess.get(sq);
            if(dO.isEmpty()){
                return false;
            }
            Row managedRow=dO.getRow("ManagedResourceBsp");
            int status = (Integer) managedRow.get("INSTALLATION_STATUS");
            if (status == 21 || status == 22) {
                return true;
            }
        }
        catch(DataAccessException e){
            logger.log(Level.INFO, "Exception occurred while getting installation status",e);
        }
        return false;
    }
    /**
     * This Method adds the Resource ID for BSP module
     * @param resourceId 
     */
    public void addAddonForResource(Long resourceId){
        try{
            SelectQuery sq = new SelectQueryImpl(Table.getTable("ManagedResourceBsp"));
            sq.addSelectColumn(new Column(null, "*"));  
            sq.setCriteria(new Criteria(new Column("ManagedResourceBsp","MANAGED_RESOURCE_ID"), resourceId, QueryConstants.EQUAL));
            DataObject dataObject = DataAccess.get(sq);
            Row managedRow = null;
            // An existing row with any status but 22 is reset to 21, so a disabled row (24)
            // becomes active again, while 22 is left as it is.
            if(!dataObject.isEmpty())
            {
                managedRow = dataObject.getRow("ManagedResourceBsp");
                int status = (Integer) managedRow.get("INSTALLATION_STATUS");
                if (status != 22) {
                    managedRow.set("INSTALLATION_STATUS", 21);
                    dataObject.updateRow(managedRow);
                }
            }
            else if (getAddonInstalledCount() + 1 <= getLicensedResourceCountForAddon() && isResourceIsEligible(resourceId))
            {
                // Reached only when one more install stays within the license and the computer is
                // eligible: with 100 licensed, 99 installed gives 100 <= 100 and the row is added,
                // while 100 installed gives 101 and nothing is added.
                managedRow = new Row("ManagedResourceBsp");
                managedRow.set("INSTALLATION_STATUS", 21);
                managedRow.set("MANAGED_RESOURCE_ID", resourceId);
                // Placeholder version; addOrModifyAddonsForBulkResources writes its own version
                // string on the rows it handles.
                managedRow.set("COMPONENT_VERSION", "--");
                dataObject.addRow(managedRow);
            }
            // Called even when no row was added or changed.
            DataAccess.update(dataObject);
       }
       catch(DataAccessException e){
           logger.log(Level.INFO, "Exception occurred while getting resource based addon",e);
        }
    }
    /**
     * This Method removes the Resource ID for Addon
     * @param resourceId 
     */
    public void removeAddonForResource(Long resourceId){
        try{
            Criteria crit = new Criteria(new Column("ManagedResourceBsp","MANAGED_RESOURCE_ID"), resourceId, QueryConstants.EQUAL);
            // The table to delete from is taken from the criteria's column, ManagedResourceBsp.
            DataAccess.delete(crit);
           }
        catch(DataAccessException e){
            logger.log(Level.INFO, "Exception occurred while removing addon for resource",e);
        }
    }
    /**
     * This Method queries the databse to identify how many addon has been installed
     */
    public int getAddonInstalledCount(){
        SelectQuery countQuery = new SelectQueryImpl(Table.getTable("ManagedResourceBsp"));
        // Counts every row whatever its status, including disabled ones (24), so those still use
        // up license room in addAddonForResource.
        Column countColumn = new Column("ManagedResourceBsp","MANAGED_RESOURCE_ID").count();
        countColumn.setColumnAlias("count");
        countQuery.addSelectColumn(countColumn);
        RelationalAPI relapi = RelationalAPI.getInstance();
        Connection conn = null;
        int managedCount = 0;
        DataSet ds = null;
        try{
            conn = relapi.getConnection();
            ds = relapi.executeQuery(countQuery, conn);
            if(ds.next())
            {
                // Stays 0 when no result comes back or the query fails.
                managedCount = (Integer)ds.getValue("count");
            }
        }catch (QueryConstructionException | SQLException ex) {
            logger.log(Level.INFO, "Exception occurred while getting addon installation count", ex);
        }
        finally{
             new BSPUtil().closeDataSetAndConnection(ds, conn);
        }
        return managedCount;
    }
    /**
     * This Method returns how many system can be managed by BSP module
     * @return 
     */
    public int getLicensedResourceCountForAddon(){
        new BMPLicenseFacade();
        String numOfSys = BMPLicenseFacade.getBMPLicenseImpl().getNoOfComputersManaged();
        // "unlimited" maps to 65536 so the limit stays numeric; any other non-numeric value makes
        // Integer.valueOf throw NumberFormatException.
        if(numOfSys.equalsIgnoreCase("unlimited")){
            numOfSys = "65536";
        }
        return Integer.valueOf(numOfSys);
    }
    /**
     * This Helper Method is triggered when the resource limit has been exceeded.
     * Currently not supported for BSP
     */
    public void addOnResourceLimitExceedHandling(){
        
    }
    
    /**
     * This Method returns whether a resource is eligible for BSP
     * @return 
     */
    public boolean isResourceIsEligible(Long resourceId){
        SelectQuery sq = new SelectQueryImpl(Table.getTable("ManagedComputer"));
        sq.addJoin(new Join("ManagedComputer","Computer",new String[]{"RESOURCE_ID"},new String[]{"RESOURCE_ID"},2));
        Column managedComputer= Column.getColumn("ManagedComputer", "RESOURCE_ID");
        sq.addSelectColumn(managedComputer);
        // Eligible means a ManagedComputer row joined to a Computer row whose OS_PLATFORM is 1; no
        // row or a database error gives false.
        sq.setCriteria(new Criteria(managedComputer,resourceId,0).and(new Criteria(Column.getColumn("Computer","OS_PLATFORM"),Integer.valueOf(1),0)));
        try {
            DataObject dO = DataAccess.get(sq);
            if(dO == null || dO.isEmpty()){
                return false;
            }
            Row mangedRow = dO.getRow("ManagedComputer");
            if(mangedRow == null){
                return false;
            }
        } catch (DataAccessException ex) {
            logger.log(Level.INFO, "Exception occurred while fetching managed computer table", ex);
            return false;
        }
        return true;
    }

    /**
     * Returns every ManagedComputer ID without filtering, in row order; eligibility is checked per
     * ID later, and an empty table gives an empty array.
     */
    public JSONArray getManagedResourceIds() throws DataAccessException {
        SelectQuery sq = new SelectQueryImpl(Table.getTable("ManagedComputer"));
        sq.addSelectColumn(new Column("ManagedComputer", "RESOURCE_ID"));
        DataObject dO = DataAccess.get(sq);
        JSONArray jsonArray = new JSONArray();
        if (dO != null && !dO.isEmpty()) {
            Iterator iterator = dO.getRows("ManagedComputer");
            while (iterator.hasNext()) {
                jsonArray.put(((Row) iterator.next()).get("RESOURCE_ID"));
            }
        }
        return jsonArray;
    }    

    /*
     * Updates the addon status change entries in the master meta data
     */
    public boolean updatedDSMetaDataFiles(int addOnType, JSONObject addOnJSON)
    {
         // Uses the current customer when customer_id is absent from the JSON.
         Long customerId = addOnJSON.optLong("customer_id",CustomerInfoUtil.getInstance().getCustomerId());       
        try
        {
            com.adventnet.sym.server.deploy.DCMetaDataUtil metadataUtil = com.adventnet.sym.server.deploy.DCMetaDataUtil.getInstance();
            String addOnJSONFile = AddOnConstants.meta_FILE;
            // Both status-change parameters get fresh timestamps and both files are registered,
            // the add-on file per customer and bsp-meta.json globally, before
            // generateMasterMetaData builds the master data from them.
            metadataUtil.addOrUpdateMasterMetaDataParam("addon-status-change", System.currentTimeMillis()+"", customerId);
            metadataUtil.addOrUpdateMasterRepository("AddOnStatusChange", metadataUtil.getClientDataDirRelative(customerId), addOnJSONFile, com.adventnet.sym.server.deploy.DCMetaDataUtil.DS_CUSTOMER_WISE_DATA, customerId);
            metadataUtil.addOrUpdateMasterMetaDataParam("bsp-addon-status-change", System.currentTimeMillis()+"", customerId);
            metadataUtil.addOrUpdateMasterRepository("BSPAddOnStatusChange", metadataUtil.getClientDataDirRelative(), BSPMETAFILENAME, com.adventnet.sym.server.deploy.DCMetaDataUtil.DS_GLOBAL_DATA, customerId);
            metadataUtil.generateMasterMetaData(customerId);
            return true;
        }catch(SyMException ex)
        {
            logger.log(Level.SEVERE, " *** Exception while updating meta - SyMException *** ",ex);
        }
        
        return false;
    }

    @Override
    public void computersModified(Long[] resourceIds) {
        // The resourceIds argument is not read; every ManagedResourceBsp row whose ID is outside
        // the current free add-on computer list is deleted.
        DeleteQuery deleteQuery = new DeleteQueryImpl("ManagedResourceBsp");
        deleteQuery.setCriteria(new Criteria(new Column("ManagedResourceBsp", "MANAGED_RESOURCE_ID"),SoMUtil.getInstance().getFreeAddOnComputersForAddons(),QueryConstants.NOT_IN));
        try
        {
            DataAccess.delete(deleteQuery);
        }
        catch(DataAccessException e)
        {
            logger.log(Level.SEVERE, " *** Exception while updating the free computers ",e);
        }
    }
    
    public boolean enableOrDisableBSPRelatedSchedulers(boolean enable){
        try{
            // Admin status 3 is applied on enable and 4 on disable to each Scheduled_Task row
            // reached from TaskDetails of TYPE 64000.
            int adminstatus = 4;
            if(enable){
                adminstatus = 3;
            }
            SelectQuery reportSchedulers = new SelectQueryImpl(Table.getTable("TaskDetails"));
            reportSchedulers.addJoin(new Join("TaskDetails", "ScheduledTaskDetails", new String[]{"TASK_ID"}, new String[]{"TASK_ID"}, 2)); 
            reportSchedulers.addJoin(new Join("ScheduledTaskDetails", "Schedule", new String[]{"SCHEDULE_ID"}, new String[]{"SCHEDULE_ID"}, 2));
            reportSchedulers.addJoin(new Join("Schedule", "Scheduled_Task", new String[]{"SCHEDULE_ID"}, new String[]{"SCHEDULE_ID"}, 2));
            reportSchedulers.setCriteria(new Criteria(new Column("TaskDetails","TYPE"), Integer.valueOf(64000), QueryConstants.EQUAL));
            reportSchedulers.addSelectColumn(new Column("Scheduled_Task","*"));
            DataObject dataObject = DataAccess.get(reportSchedulers);
            Iterator iterator = null;
            if (!dataObject.isEmpty()) {
                iterator = dataObject.getRows("Scheduled_Task");

                Scheduler sch = (Scheduler) BeanUtil.lookup("Scheduler");
                while (iterator.hasNext()) {
                    Row schedRow = (Row) iterator.next();
                    Long scheduleId = (Long) schedRow.get("SCHEDULE_ID");
                    Long taskId = (Long) schedRow.get("TASK_ID");
                    // Rows missing either ID are skipped.
                    if (scheduleId != null && taskId != null) {
                        sch.setScheduledTaskAdminStatus(scheduleId, taskId, adminstatus);
                    }
                }
            } 
            // Also true when no matching task exists.
            return true;
        }catch(Exception ex){
        }
        // Any exception, even partway through the loop, ends here without logging; tasks already
        // switched keep their new status.
        return false;
    }
    /**
     * Returns the possibly empty set of ChecksumValues rows whose DOWNLOAD_URL equals the given
     * path after backslashes become slashes.
     */
    public static DataObject getCheckSumDO(String downloadURL) throws DataAccessException{
            downloadURL =downloadURL.replace('\\', '/'); //Normalize path separators before looking up the checksum
            Criteria criteria = new Criteria(new Column("ChecksumValues", "DOWNLOAD_URL"), downloadURL, QueryConstants.EQUAL,false);
            SelectQuery query = new SelectQueryImpl(Table.getTable("ChecksumValues"));
            query.setCriteria(criteria);
            query.addSelectColumn(new Column("ChecksumValues", "*"));
            DataObject checksum_DO = DataAccess.get(query);
            return checksum_DO;
    }
    public void notifyAgentInstallation() throws DataAccessException{
        // Sends a single install notification for up to fifty AgentContact rows ordered by
        // LAST_CONTACT_TIME; when no row exists nothing is sent.
        SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("AgentContact"));
        selectQuery.addSelectColumn(new Column("AgentContact", "RESOURCE_ID"));
        selectQuery.setRange(new Range(0, 50)); //Notify at most 50 agents
        SortColumn sortColumn = new SortColumn(new Column("AgentContact","LAST_CONTACT_TIME"), true);
        selectQuery.addSortColumn(sortColumn);
        DataObject dataObject = DataAccess.get(selectQuery);
        
        if (!dataObject.isEmpty()) {

            // The list object itself goes into Properties under resource_id, not a joined string.
            List resourceIds = DBUtil.getColumnValuesAsList(dataObject.getRows("AgentContact"), "RESOURCE_ID");
            Properties prop = new Properties();
            prop.put("command", "install");
            prop.put("resource_id", resourceIds);
            NotificationHandler.getInstance().sendNotification(prop);
        }
    }
}
