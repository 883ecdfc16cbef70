/*
 * Manages agent commands for browser-management resources. Each command definition is stored once
 * per UUID in MdCommands and assigned to resources through MdCommandsToDevice rows with status 12.
 * Assignments are mirrored into a shared cache that agents pull from. The BMP_COMMAND cache holds,
 * per repository type, a map from device UDID to an ordered list of pending command ids;
 * getDeviceCommandFromCache pops the front of that list and resolves the definition through the
 * BMP_COMMAND_REPOSITORY cache, falling back to the database. Assignment methods write the
 * database first and then append to the cache, while loadCommandsForDevice and
 * refreshResourceCommandsToCache rebuild cache entries from rows still at status 12. Two dedicated
 * lock objects serialize assignment and cache edits, and the single-command helpers funnel into
 * assignCommandToDevices with repository type 1 unless a type is passed.
 */
package com.me.bmp.server.command;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.mdm.command.DeviceCommand;
import com.adventnet.sym.server.mdm.command.DeviceCommandRepository;
import com.adventnet.sym.server.mdm.config.MDMCollectionStatusUpdate;
import com.me.bmp.server.agent.notificationserver.NotificationHandler;
import com.me.bmp.server.config.BMPProfileAssociateHandler;
import com.me.bmp.server.som.BMPSOMHandler;
import com.me.bmp.server.util.BSPUtil;
import com.me.bmp.util.BMPCriteria;
import com.me.bmp.util.JSONUtil;
import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.util.DBUtil;
import com.me.mdm.server.command.CommandQueueItem;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Used as one shared instance obtained through getInstance. The protected hooks
 * canApplyThisCommand and getCommandAddedTime are overridable and here return true and null.
 */
public  class BMPCommandRepository extends DeviceCommandRepository {

    /**
     * Created lazily by getInstance on first use and reused afterwards.
     */
    private static BMPCommandRepository bmpCommandUtil = null;
    public Logger logger = Logger.getLogger("BMPConfigurationLogger");
    /**
     * Both loggers write to the same named logger; accesslogger carries the DATA-REMOVED audit
     * lines and the concurrent-insert warnings.
     */
    Logger accesslogger = Logger.getLogger("BMPConfigurationLogger");

    public static final int RUNTIME_COMMAND_DATA_TYPE = 0;
    public static final int FS_COMMAND_DATA_TYPE = 1;
    public static final int DB_COMMAND_DATA_TYPE = 2;


    /**
     * Lock for the per-resource assignment step in assignCommandToDevices. It is built with new
     * Integer, so it is its own object and not the shared boxed value that Integer.valueOf or
     * autoboxing would hand to any other code locking on 1.
     */
    private static final Integer SYNCHRONIZE_ADD_COMMAND = new Integer(1);
    /**
     * Guards the read-modify-write of the BMP_COMMAND cache in getDeviceCommandFromCache,
     * addDeviceCommandsToCache and clearCommandsFromCacheForResources; a separate instance from
     * the add lock for the same reason.
     */
    private static final Integer SYNCHRONIZE_COMMAND_CACHE = new Integer(2);

    /**
     * Returns the shared instance, creating it on the first call.
     */
    public static BMPCommandRepository getInstance() {
        if (bmpCommandUtil == null) {
            bmpCommandUtil = new BMPCommandRepository();
        }
        return bmpCommandUtil;
    }

    /**
     * Queues AssetScan for one resource: the parent's addCommand(String) resolves the command id,
     * and a single-element list goes through assignCommandToDevices with repository type 1.
     * Failures are logged and swallowed, so callers get no signal.
     */
    public void addscancommand(Long resourceId) {
        try {
            Long commandID = addCommand("AssetScan");
            List resourceList = new ArrayList();
            resourceList.add(resourceId);
            assignCommandToDevices(commandID, resourceList);
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Exception in adding command" + e);
        }
    }
    
    
    
    /**
     * Same flow as addscancommand, with the InstallBMPExtension command.
     */
    public void addInstallBMPExtension(Long resourceId) {
        try {
            Long commandID = addCommand("InstallBMPExtension");
            List resourceList = new ArrayList();
            resourceList.add(resourceId);
            assignCommandToDevices(commandID, resourceList);
        }  catch (Exception e) {
            logger.log(Level.SEVERE, "Exception in adding command" + e);
        }
    }
    
    /**
     * Same flow as addscancommand, with the InstallBMPFirefoxExtension command.
     */
    public void addInstallBMPFirefoxExtension(Long resourceId) {
        try {
            Long commandID = addCommand("InstallBMPFirefoxExtension");
            List resourceList = new ArrayList();
            resourceList.add(resourceId);
            assignCommandToDevices(commandID, resourceList);
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Exception in adding command" + e);
        }
    }

    /**
     * Same flow as addscancommand, with the AgentSettings command.
     */
    public void addAgentSettingsCommand(Long resourceId) {
        try {
            Long commandID = addCommand("AgentSettings");
            List resourceList = new ArrayList();
            resourceList.add(resourceId);
            assignCommandToDevices(commandID, resourceList);
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Exception in adding command" + e);
        }
    }

    /**
     * Collects MANAGED_RESOURCE_ID for every ManagedResourceBsp row that joins to ManagedComputer
     * and passes BMPCriteria.getManagedCriteria(). On failure it logs and returns the ids read so
     * far, which may be an empty list.
     */
    public List getManagedResourceList() {
        List resourceList = new ArrayList();
        Connection conn = null;
        DataSet ds = null;
        //ManagedResourceBsp
        try {
            SelectQuery sq = new SelectQueryImpl(Table.getTable("ManagedResourceBsp"));
            sq.addJoin(new Join("ManagedResourceBsp", "ManagedComputer", new String[]{"MANAGED_RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, 2));
            sq.addSelectColumn(new Column("ManagedResourceBsp", "MANAGED_RESOURCE_ID"));
            sq.setCriteria(BMPCriteria.getManagedCriteria());
            RelationalAPI rapi = RelationalAPI.getInstance();
             conn = null;
            conn = rapi.getConnection();
            ds = rapi.executeQuery(sq, conn);
            while (ds.next()) {
                resourceList.add((Long) ds.getValue("MANAGED_RESOURCE_ID"));
            }

        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Exception in adding command" + ex);
        } finally {
            if (ds != null) {
                try {
                    ds.close();
                } catch (Exception ex) {
                }
            }
            if (conn != null) {
                try {
                    conn.close();
                } catch (Exception ex) {
                }
            }
        }
        return resourceList;
    }

    /**
     * Registers InstallBrowserRouter with the given file path, assigns it to every managed
     * resource from getManagedResourceList, then sends one notification listing them all. When no
     * resource is managed, the command row is still created but nothing is assigned or notified.
     */
    public void addBrowserRouterCommand(String filepath) {
        try {
            DeviceCommand command = new DeviceCommand();
            command.commandUUID = "InstallBrowserRouter";
            command.commandType = "InstallBrowserRouter";
            // addCommand sets commandStr to "--" again, so this value does not change what is
            // stored.
            command.commandStr = "--";
            command.commandFilePath = filepath;
            Long commandId = addCommand(command);
            List resourceList = getManagedResourceList();
            if (!resourceList.isEmpty()) {
                assignCommandToDevices(commandId, resourceList);
                Properties prop = new Properties();
                // The notification carries the whole id list under resource_id and the command
                // name under command.
                prop.put("resource_id", resourceList);
                prop.put("command", "InstallBrowserRouter");
                NotificationHandler.getInstance().sendNotification(prop);
            }
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Exception in adding command" + ex);
        }
    }

    /**
     * Queues the uninstall command for each resource, updates its remarks and notifies the agents.
     *
     * @param jsonArray
     * @throws Exception
     */
    public void addUninstallAgentCommand(JSONArray jsonArray) throws Exception
    {
        BMPSOMHandler bmpsomHandler = new BMPSOMHandler ();
        // One JSONObject is reused for every resource and only resource_id changes per iteration,
        // so each updateAgentRemarks call sees the same remark key and arguments.
        JSONObject temp = new JSONObject();
        temp.put("remarks","bmp.common.uninstall.initiated");
        temp.put("remarks_args","--");
        
        for (int i=0; i < jsonArray.length(); i++)
        {
            // Queueing per resource swallows its own failures. Errors from the JSON array or
            // updateAgentRemarks escape, stop the loop and skip the notification below.
            addUninstallAgentCommand( Long.valueOf(jsonArray.getLong(i)) );
            temp.put("resource_id",jsonArray.getLong(i));
            bmpsomHandler.updateAgentRemarks(temp);
        }          
        
            // Agents are notified once, in a single batch, after every id in the array has been
            // queued and its remark set.
            List resourceList = JSONUtil.getInstance().convertLongJSONArrayTOList(jsonArray);
            Properties prop = new Properties();
        
            prop.put("resource_id", resourceList);
            prop.put("command", "UninstallAgent");
            NotificationHandler.getInstance().sendNotification(prop);
            
        
    }

    /**
     * Queues UninstallAgent for one resource with repository type 1; the array overload calls it
     * per element and adds remarks and the notification.
     */
    public void addUninstallAgentCommand(Long resourceId) {
        try {
            Long commandId = addCommand("UninstallAgent");
            List resourceList = new ArrayList();
            resourceList.add(resourceId);
            assignCommandToDevices(commandId, resourceList);
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Exception in adding command" + ex);
        }
    }

    /**
     * Same flow as addscancommand, with the BrowserComponents command.
     */
    public void addPatchScanCommand(Long resourceId) {
        try {
            Long commandId = addCommand("BrowserComponents");
            List resourceList = new ArrayList();
            resourceList.add(resourceId);
            assignCommandToDevices(commandId, resourceList);
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Exception in adding command" + ex);
        }
    }
    
       
    /**
     * Returns the id of the MdCommands row whose COMMAND_UUID equals command.commandUUID,
     * inserting the row only when none exists. Repeated calls with the same UUID therefore share
     * one id and never update the stored type, path or flags. A null UUID returns -1 without
     * touching the database.
     */
    protected Long addCommand(DeviceCommand command) throws Exception{
        logger.log(Level.INFO,"addCommand(): command.commandUUID", command.commandUUID);
        Long commandID = null;
        try {
            // Any caller-supplied commandStr is replaced, so every row this method inserts stores
            // "--" as COMMAND_DATA_VALUE, and the null check below always passes.
            command.commandStr="--";
            if (command.commandUUID != null) {
                SelectQuery sQuery = new SelectQueryImpl(new Table("MdCommands"));
                Criteria criteria = new Criteria(Column.getColumn("MdCommands", "COMMAND_UUID"), command.commandUUID, 0, false);
                sQuery.setCriteria(criteria);
                sQuery.addSelectColumn(new Column("MdCommands", "COMMAND_ID"));
                DataObject dataObject = (DataObject) BSPUtil.getPersistence().get(sQuery);
                if (dataObject.isEmpty()) {
                    try {
                        Row commandRow = new Row("MdCommands");
                        commandRow.set("COMMAND_UUID", command.commandUUID);
                        if (command.commandFilePath != null) {
                            commandRow.set("COMMAND_DATA_FILE_PATH", command.commandFilePath);
                        }
                        if (command.commandStr != null) {
                            commandRow.set("COMMAND_DATA_VALUE", command.commandStr);
                        }
                        commandRow.set("COMMAND_DATA_TYPE", command.commandDataType);
                        commandRow.set("COMMAND_TYPE", command.commandType);
                        commandRow.set("COMMAND_DYNAMIC_VARIABLE", command.dynamicVariable);
                        dataObject.addRow(commandRow);
                        // The object returned by add replaces the local one, so the COMMAND_ID
                        // read below comes from the inserted row.
                        dataObject = (DataObject) BSPUtil.getPersistence().add(dataObject);
                    } catch (DataAccessException exp) {
                        int errorCode = exp.getErrorCode();
                        // Error code 1001 is handled as another transaction having inserted the
                        // same UUID between the lookup and this insert: the lookup is repeated and
                        // that row's id is used. Any other code propagates.
                        if (errorCode == 1001) {
                            accesslogger.log(Level.WARNING, "DeviceCommand Seems to be already added by another Transaction, So gracefully handle the Exception", exp);
                            dataObject = (DataObject) BSPUtil.getPersistence().get(sQuery);
                        } else {
                            throw exp;
                        }
                    }
                }
                // Reached with the pre-existing row, the newly inserted row or the re-read row,
                // and takes the first COMMAND_ID among them.
                commandID = (Long) dataObject.getFirstValue("MdCommands", "COMMAND_ID");
            } else {
                return -1l;
            }
        } catch (DataAccessException exp) {
            // Logged and rethrown, so callers such as addscancommand see the failure in their own
            // catch.
            accesslogger.log(Level.WARNING, "Exception While adding Command {0}", exp);
            throw exp;
        }
        return commandID;
    }

  
    /**
     * Parses the UDID as a numeric resource id and delegates to the parent's resource-id overload.
     * A non-numeric UDID makes parseLong throw NumberFormatException, which is not caught here and
     * reaches the caller.
     */
    @Override
    public void updateResourceCommandStatus(Long commandID, String resourceUDID, int commandRepositoryType, int status) {
        logger.log(Level.INFO, "updateResourceCommandStatus(): commandID:{0}", commandID);
        logger.log(Level.INFO, "updateResourceCommandStatus(): resourceUDID:{0}", resourceUDID);
        logger.log(Level.INFO, "updateResourceCommandStatus(): status:{0}", status);
        Long resourceID = Long.parseLong(resourceUDID);
        if (resourceID != null) {
            updateResourceCommandStatus(commandID, resourceID, commandRepositoryType,status);
        } else {
            try {
                UpdateQuery updateQuery = new UpdateQueryImpl("MdCommandsToDevice");
                Criteria resourceCriteria = new Criteria(Column.getColumn("MdCommandsToDevice", "UDID"), resourceUDID, 0);
                Criteria commandCriteria = new Criteria(Column.getColumn("MdCommandsToDevice", "COMMAND_ID"), commandID, 0);
                Criteria agentTypeCriteria =  new Criteria(Column.getColumn("MdCommandsToDevice", "COMMAND_REPOSITORY_TYPE"), commandRepositoryType, 0);
                Criteria criteria = resourceCriteria.and(commandCriteria).and(agentTypeCriteria);
                updateQuery.setCriteria(criteria);
                updateQuery.setUpdateColumn("RESOURCE_COMMAND_STATUS", status);
                BSPUtil.getPersistence().update(updateQuery);
            } catch (Exception exp) {
                logger.log(Level.SEVERE, "Exception in updateResourceCommandStatus", exp);
            }
        }
    }


    /**
     * Pops the next pending command for a device. The id at index 0 of that UDID's list in
     * BMP_COMMAND is removed and its definition resolved through getCommandFromCache, and the
     * assignment's status is set to 3 after the lock is released. Returns null, with no status
     * change, when the cache, the repository map or the list is missing or empty. If an id was
     * removed but its definition cannot be found, null is returned and the status is still
     * updated.
     */
    public DeviceCommand getDeviceCommandFromCache(String strUDID, int commandRepositoryType) {
        HashMap parentHash = null;
        DeviceCommand command = null;
        Long commandID = null;
        try {
            synchronized (SYNCHRONIZE_COMMAND_CACHE) {
                parentHash = (HashMap) ApiFactoryProvider.getCacheAccessAPI().getCache("BMP_COMMAND", 2);
                if (parentHash != null) {
                    HashMap cacheHash = (HashMap) parentHash.get(commandRepositoryType);
                    if (cacheHash != null) {
                        List commandList = (ArrayList) cacheHash.get(strUDID);
                        if (commandList != null && !commandList.isEmpty()) {
                            commandID = (Long) commandList.remove(0); // Fetch first element in the List and remove it.
                            command = getCommandFromCache(commandID, commandRepositoryType);
                            // The shortened list is written back through putCache only when
                            // CustomerInfoUtil reports SAS; otherwise the only change is the
                            // in-memory removal on the map that was fetched.
                            if (CustomerInfoUtil.getInstance().isSAS()) {
                                ApiFactoryProvider.getCacheAccessAPI().putCache("BMP_COMMAND", parentHash, 2);
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception occurred in getDeviceCommandFromCache() {0}", ex);
        }

        // Runs outside the synchronized block, so the database update does not hold the cache
        // lock. A non-numeric UDID throws here, uncaught.
        if (commandID != null) {
            updateResourceCommandStatus(commandID, strUDID, commandRepositoryType, 3);
        }
        return command;

    }


    /**
     * Returns the COMMAND_ID of each MdCollectionCommand row whose COLLECTION_ID is matched
     * against the collectionList array and whose joined MdCommands row has COMMAND_TYPE equal to
     * commandName. Ids come one per row in row order, and a failure is logged and yields the ids
     * gathered so far.
     */
    @Override
    public List getCollectionIdsCommandList(List collectionList, String commandName) {
        logger.log(Level.INFO, "getCollectionIdsCommandList(): collectionList: {0}", collectionList);
        logger.log(Level.INFO, "getCollectionIdsCommandList(): commandName: {0}", commandName);
        List collectionCommandIdList = new ArrayList();
        try {
            SelectQuery selectQuery = new SelectQueryImpl(new Table("MdCollectionCommand"));
            Join commandJoin = new Join("MdCollectionCommand", "MdCommands", new String[]{"COMMAND_ID"}, new String[]{"COMMAND_ID"}, 2);
            Criteria commandCriteria = new Criteria(Column.getColumn("MdCommands", "COMMAND_TYPE"), commandName, 0, false);
            selectQuery.addJoin(commandJoin);
            DataObject dataObject = (DataObject) BSPUtil.getPersistence().constructDataObject();
            Criteria criteria = new Criteria(Column.getColumn("MdCollectionCommand", "COLLECTION_ID"), collectionList.toArray(), 8);
            selectQuery.setCriteria(criteria.and(commandCriteria));
            selectQuery.addSelectColumn(Column.getColumn("MdCollectionCommand", "*"));
            selectQuery.addSelectColumn(Column.getColumn("MdCommands", "*"));
            dataObject = (DataObject) BSPUtil.getPersistence().get(selectQuery);
            if (!dataObject.isEmpty()) {
                Iterator rowIterator = dataObject.getRows("MdCollectionCommand");
                while (rowIterator.hasNext()) {
                    Row collectionCommandRow = (Row) rowIterator.next();
                    Long collectionID = (Long) collectionCommandRow.get("COLLECTION_ID");
                    Long commandID = (Long) collectionCommandRow.get("COMMAND_ID");
                    collectionCommandIdList.add(commandID);
                }
            }
        } catch (Exception exp) {
            logger.log(Level.SEVERE, "Exception in getCollectionIdsCommandList", exp);
        }
        return collectionCommandIdList;
    }

    /**
     * Uses repository type 1.
     */
    public void assignCommandToDevice(Long commandID, String deviceUDID) {
        assignCommandToDevice(commandID, deviceUDID, 1);
    }

    /**
     * Assigns one command to one device whose UDID is the decimal resource id. An
     * MdCommandsToDevice row with status 12 is inserted only if none exists for this resource,
     * command and repository type, and in both cases the command is appended to the UDID's cached
     * queue. An existing row keeps its current status, unlike assignCommandToDevices, which resets
     * it to 12.
     */
    public void assignCommandToDevice(Long commandID, String deviceUDID,int commandRepositoryType) {
        logger.log(Level.INFO, "assignCommandToDevice(): commandID:{0}", commandID);
        logger.log(Level.INFO, "assignCommandToDevice(): deviceUDID:{0}", deviceUDID);

        try {
            Long resourceId = Long.parseLong(deviceUDID);
            Criteria commandIDCriteria = new Criteria(Column.getColumn("MdCommandsToDevice", "COMMAND_ID"), commandID, 0);
            Criteria resourceIDCriteria = new Criteria(Column.getColumn("MdCommandsToDevice", "RESOURCE_ID"), resourceId, 0, false);
            Criteria cmdRepTypeCriteria = new Criteria(Column.getColumn("MdCommandsToDevice", "COMMAND_REPOSITORY_TYPE"), commandRepositoryType, 0);
            Criteria criteria = resourceIDCriteria.and(commandIDCriteria).and(cmdRepTypeCriteria);
            DataObject deviceCommandObject = BSPUtil.getPersistence().get("MdCommandsToDevice", criteria);
            if (deviceCommandObject.isEmpty()) {
                Row deviceCommandRow = new Row("MdCommandsToDevice");
                deviceCommandRow.set("RESOURCE_ID", resourceId);
                deviceCommandRow.set("COMMAND_ID", commandID);
                deviceCommandRow.set("COMMAND_REPOSITORY_TYPE", commandRepositoryType);
                deviceCommandRow.set("RESOURCE_COMMAND_STATUS", 12);
                deviceCommandObject.addRow(deviceCommandRow);
                BSPUtil.getPersistence().add(deviceCommandObject);
                // The cache key is the UDID string passed in, not a UDID looked up from
                // ManagedDevice.
                addDeviceCommandsToCache(deviceUDID, commandID,commandRepositoryType);
            } else {
                addDeviceCommandsToCache(deviceUDID, commandID,commandRepositoryType);
            }
        } catch (Exception exp) {
            logger.log(Level.SEVERE, "Exception in assignCommandToDevice", exp);
        }
    }
    
    /**
     * Resolves the command id from COMMAND_UUID and assigns it to one resource with repository
     * type 1. An unknown UUID does nothing and reports nothing.
     */
    public void assignCommandToDevice(String commandUUID, Long resourceID) {
        logger.log(Level.INFO, "assignCommandToDevice(): commandUUID:{0}", commandUUID);
        try {
            Criteria criteria = new Criteria(Column.getColumn("MdCommands", "COMMAND_UUID"), commandUUID, 0, false);
            DataObject dataObject = BSPUtil.getPersistence().get("MdCommands", criteria);
            List resourceList = new ArrayList();
            resourceList.add(resourceID);
            if (!dataObject.isEmpty()) {
                Long commandID=(Long) dataObject.getFirstValue("MdCommands", "COMMAND_ID");
                assignCommandToDevices(commandID, resourceList);
            }
        } catch (Exception exp) {
            logger.log(Level.SEVERE, "Exception in assignCommandToDevice", exp);
        }
        
    }


    /**
     * Uses repository type 1.
     */
    public void assignCommandToDevices(List commandList, List resourceList) {
        assignCommandToDevices(commandList, resourceList, 1);

    }

    /**
     * Assigns each listed command to all resources, in list order. The per-command overload
     * catches its own errors, so a failing command does not stop later ones; this catch only sees
     * errors such as a non-Long element.
     */
    public void assignCommandToDevices(List commandList, List resourceList,int repoType) {
        logger.log(Level.INFO, "assignCommandToDevice(): commandList:{0}", commandList);
        logger.log(Level.INFO, "assignCommandToDevice(): resourceList:{0}", resourceList);

        try {
            for(int j=0;j<commandList.size();j++){
                assignCommandToDevices((Long)commandList.get(j), resourceList,repoType);
            }
              
        } catch (Exception exp) {
            logger.log(Level.SEVERE, "Exception in assignCommandToDevices", exp);
        }
    }
    
    
    /**
     * Uses repository type 1; the single-command helpers above all come through here.
     */
    @Override
    public void assignCommandToDevices(Long commandID, List resourceList) {
        assignCommandToDevices(commandID, resourceList, 1);
    }

    /**
     * Rebuilds a device's cached queue from the database. Every MdCommandsToDevice row still at
     * status 12 for the repository type, matched by the UDID column or by the resource id parsed
     * from the UDID, is appended to the cache under resourceUDID in row order. Ids already queued
     * are skipped by addDeviceCommandsToCache, so reloading never duplicates entries. A
     * non-numeric UDID throws at parseLong, is logged, and loads nothing.
     */
    @SuppressWarnings("unchecked")
    public void loadCommandsForDevice(String resourceUDID, int commandRepositoryType){
        logger.log(Level.INFO, "updating the commands to cache for resource {0}", resourceUDID);
        try{
            SelectQuery selectQuery = new SelectQueryImpl(new Table("MdCommandsToDevice"));
            Criteria resourceCommandStatusCriteria = new Criteria(Column.getColumn("MdCommandsToDevice", "RESOURCE_COMMAND_STATUS"), Integer.valueOf(12), 0);
            Criteria agentTypeCriteria = new Criteria(Column.getColumn("MdCommandsToDevice", "COMMAND_REPOSITORY_TYPE"), commandRepositoryType, 0);
            Criteria resourceCriteria = new Criteria(Column.getColumn("MdCommandsToDevice", "UDID"), resourceUDID, 0, false);
            Long resourceId=Long.parseLong(resourceUDID);
            if (resourceId != null) {
                resourceCriteria=resourceCriteria.or(new Criteria(Column.getColumn("MdCommandsToDevice", "RESOURCE_ID"), resourceId, 0));
            }
            Criteria criteria = resourceCriteria.and(resourceCommandStatusCriteria).and(agentTypeCriteria);
            selectQuery.setCriteria(criteria);
            selectQuery.addSelectColumn(Column.getColumn("MdCommandsToDevice", "*"));
            DataObject dataObject = (DataObject) BSPUtil.getPersistence().get(selectQuery);
            if (!dataObject.isEmpty()) {
                Iterator rowIterator = dataObject.getRows("MdCommandsToDevice");
                 while (rowIterator.hasNext()) {
                    Row deviceToCommandRow = (Row) rowIterator.next();
                    addDeviceCommandsToCache(resourceUDID, (Long) deviceToCommandRow.get("COMMAND_ID"),commandRepositoryType);
                }
                Long resId =Long.parseLong(resourceUDID);
            }             
        }catch(Exception exp){
            logger.log(Level.SEVERE, "Exception in loadCommandsForDevice", exp);
        }
    }
    
    /**
     * For each resource, under SYNCHRONIZE_ADD_COMMAND, either queues the command, when
     * canApplyThisCommand allows (here always), or records it as not applicable. Queueing upserts
     * the MdCommandsToDevice row with status 12, setting an existing row back to 12. It then
     * appends the command to the cache under the UDID taken from ManagedDevice.
     */
    public void assignCommandToDevices(Long commandId, List resourceList, int commandRepositoryType) {
        logger.log(Level.INFO, "assignCommandToDevice(): commandID:{0} resourceList {1} ", new Object[]{commandId,resourceList});
        try {
            DataObject deviceCommandObject = (DataObject) BSPUtil.getPersistence().constructDataObject();
            Criteria commandIDCriteria = new Criteria(Column.getColumn("MdCommandsToDevice", "COMMAND_ID"), commandId, 0);
            Criteria commandRepCriteria = new Criteria(Column.getColumn("MdCommandsToDevice", "COMMAND_REPOSITORY_TYPE"), commandRepositoryType, 0);
            Criteria resourceCriteria = null;
            Column resourceColumn = Column.getColumn("MdCommandsToDevice", "RESOURCE_ID");
            // The try encloses this whole loop, so an exception for one resource skips every
            // resource after it.
            for (int i = 0; i < resourceList.size(); i++) {
                // stime is taken before waiting for the lock and stime1 once inside it, giving the
                // wait and process times logged at the end of each iteration.
                long stime = System.currentTimeMillis();
                long stime1;
                synchronized (SYNCHRONIZE_ADD_COMMAND) {
                    stime1 = System.currentTimeMillis();
                    resourceCriteria = new Criteria(resourceColumn, resourceList.get(i), 0);
                    Criteria criteria = resourceCriteria.and(commandIDCriteria).and(commandRepCriteria);
                    deviceCommandObject = BSPUtil.getPersistence().get("MdCommandsToDevice", criteria);
                    if(canApplyThisCommand((Long) resourceList.get(i),commandId)){
                        // getRow with the same criteria finds the existing assignment, if any, in
                        // the object just fetched.
                        Row deviceCommandRow = deviceCommandObject.getRow("MdCommandsToDevice", criteria);
                        if (deviceCommandRow == null) {
                            deviceCommandRow = new Row("MdCommandsToDevice");
                            deviceCommandRow.set("RESOURCE_ID", resourceList.get(i));
                            deviceCommandRow.set("COMMAND_ID", commandId);
                            deviceCommandRow.set("COMMAND_REPOSITORY_TYPE", commandRepositoryType);
                            deviceCommandRow.set("RESOURCE_COMMAND_STATUS", 12);
                            deviceCommandObject.addRow(deviceCommandRow);
                            BSPUtil.getPersistence().update(deviceCommandObject);

                        }else{
                            deviceCommandRow.set("RESOURCE_COMMAND_STATUS", 12);
                            deviceCommandObject.updateRow(deviceCommandRow);
                            BSPUtil.getPersistence().update(deviceCommandObject);
                        }
                        Criteria resourceUDIDCriteria = new Criteria(Column.getColumn("ManagedDevice", "RESOURCE_ID"), resourceList.get(i), 0);
                        DataObject dataObject = BSPUtil.getPersistence().get("ManagedDevice", resourceUDIDCriteria);
                        // When the resource has no ManagedDevice row the cache is left alone; the
                        // row at status 12 can still be picked up later by loadCommandsForDevice
                        // or refreshResourceCommandsToCache.
                        if (dataObject.containsTable("ManagedDevice")) {
                            String deviceUDID = (String) dataObject.getFirstValue("ManagedDevice", "UDID");
                            addDeviceCommandsToCache(deviceUDID,commandId,commandRepositoryType); // add the command to the device cache
                        }
                    }else{        
                        // A RemoveProfile command that cannot be applied is recorded as removed:
                        // the recent profile for the resource is deleted and the collection is
                        // marked with status 6 and the successfully-removed remark. Any other
                        // command is marked with status 8 and the parent's not-applicable remark.
                        if (((String) DBUtil.getValueFromDB("MdCommands", "COMMAND_ID", commandId, "COMMAND_TYPE")).equals("RemoveProfile")) {
                            BMPProfileAssociateHandler.getInstance().deleteRecentProfileForResource((Long) resourceList.get(i), (Long) DBUtil.getValueFromDB("MdCollectionCommand", "COMMAND_ID", commandId, "COLLECTION_ID"));
                            MDMCollectionStatusUpdate.getInstance().updateMdmConfigStatus((Long) resourceList.get(i), getCollectionId(commandId).toString(), 6, "dc.db.mdm.collection.Successfully_removed_the_policy");
                        }
                        else{
                            MDMCollectionStatusUpdate.getInstance().updateMdmConfigStatus((Long) resourceList.get(i), getCollectionId(commandId).toString(), 8, getNotApplicableRemarks((Long) resourceList.get(i)));
                        }
                        // Both not-applicable paths clear the collection-to-resource error code.
                        MDMCollectionStatusUpdate.getInstance().updateCollnToResErrorCode((Long) resourceList.get(i), getCollectionId(commandId), null);      
                    }
                }
                logger.log(Level.INFO, "assignCommandToDevices(): Wait Time For Cache - {0} Process Time - {1}", new Object[]{Long.valueOf(stime1 - stime), Long.valueOf(System.currentTimeMillis() - stime1)});
            }


        } catch (Exception exp) {
            logger.log(Level.SEVERE, "Exception in assignCommandToDevices", exp);
        }
    }
        
    
     /**
      * Replaces each listed resource's cached queue with the ids of its rows at status 12 for the
      * repository type. One query covers all resources, and the result is filtered per resource in
      * memory. The cache key is String.valueOf(resourceId), and only keys already present are
      * replaced. Example: for resources [10, 11] with pending rows (10, 5) and (10, 7), key "10"
      * becomes [5, 7] and key "11", if present, becomes an empty list. Synchronized on the
      * instance, which is a different lock from SYNCHRONIZE_COMMAND_CACHE.
      */
     public synchronized void refreshResourceCommandsToCache(List<Long> resourceIDList, int commandRepositoryType)
    {
        logger.log(Level.INFO, "updating the commands to cache for resources {0}", resourceIDList);
        try{
            SelectQuery selectQuery = new SelectQueryImpl(new Table("MdCommandsToDevice"));
            Criteria resourceCommandStatusCriteria = new Criteria(Column.getColumn("MdCommandsToDevice", "RESOURCE_COMMAND_STATUS"), Integer.valueOf(12), 0);
            Criteria agentTypeCriteria = new Criteria(Column.getColumn("MdCommandsToDevice", "COMMAND_REPOSITORY_TYPE"), commandRepositoryType, 0);
            Criteria resourceCriteria = new Criteria(Column.getColumn("MdCommandsToDevice", "RESOURCE_ID"), resourceIDList.toArray(), 8, false);
            Criteria criteria = resourceCriteria.and(resourceCommandStatusCriteria).and(agentTypeCriteria);
            selectQuery.setCriteria(criteria);
            selectQuery.addSelectColumn(Column.getColumn("MdCommandsToDevice", "COMMAND_DEVICE_ID"));
            selectQuery.addSelectColumn(Column.getColumn("MdCommandsToDevice", "COMMAND_ID"));
            selectQuery.addSelectColumn(Column.getColumn("MdCommandsToDevice", "RESOURCE_ID"));
            selectQuery.addSelectColumn(Column.getColumn("MdCommandsToDevice", "COMMAND_REPOSITORY_TYPE"));
            selectQuery.addSelectColumn(Column.getColumn("MdCommandsToDevice", "RESOURCE_COMMAND_STATUS"));
            DataObject dataObject = (DataObject) BSPUtil.getPersistence().get(selectQuery);
            for (int i = 0; i < resourceIDList.size(); i++) {
                ArrayList commandIDList = new ArrayList();
                Criteria resource = new Criteria(Column.getColumn("MdCommandsToDevice", "RESOURCE_ID"), resourceIDList.get(i), 0);
                Iterator rowIterator = dataObject.getRows("MdCommandsToDevice", resource);
                while (rowIterator.hasNext()) {
                    Row deviceToCommandRow = (Row) rowIterator.next();
                    commandIDList.add((Long) deviceToCommandRow.get("COMMAND_ID"));
                }
                updateResourceCommandsToCache(String.valueOf(resourceIDList.get(i)), commandIDList, commandRepositoryType);
            }
        }catch(Exception exp){
            logger.log(Level.SEVERE, "Exception occurred while updating the commands to cache for resource", exp);
        }
    }

    /**
     * Same replace-only-if-present rule as the List overload, but stores the PriorityQueue itself
     * as the device's entry.
     */
    protected void updateResourceCommandsToCache(String deviceUDID, PriorityQueue<CommandQueueItem> commandIDList, int commandRepositoryType) {
        logger.log(Level.INFO, "updateresourceCommandsToCache initiated. deviceUDID : {0}; CommandIDList : {1}; reposositoryType : {2}", new Object[]{deviceUDID, commandIDList, commandRepositoryType});
        HashMap deviceCommandCache = (HashMap) ApiFactoryProvider.getCacheAccessAPI().getCache("BMP_COMMAND", 2);
        if (deviceCommandCache != null) {
            HashMap cmdRepoCache = (HashMap) deviceCommandCache.get(commandRepositoryType);
            if (cmdRepoCache != null) {
                if (cmdRepoCache.containsKey(deviceUDID)) {
                    cmdRepoCache.put(deviceUDID, commandIDList);
                    deviceCommandCache.put(commandRepositoryType, cmdRepoCache);
                    ApiFactoryProvider.getCacheAccessAPI().putCache("BMP_COMMAND", deviceCommandCache, 2);
                }
            }
        }
    }
    
    /**
     * Builds a queue entry from the cached command's priority and the time from
     * getCommandAddedTime, which is null here unless a subclass overrides it.
     */
    protected CommandQueueItem getCommandQueueItem(Long commandID, Long resourceID,int commandRepositoryType) throws DataAccessException {
        CommandQueueItem queueItem = new CommandQueueItem();
        queueItem.commandID = commandID;
        queueItem.priority =  getCommandFromCache(commandID,commandRepositoryType).priority;
        queueItem.addedTime =  getCommandAddedTime(commandID,resourceID);
        return queueItem;
    }

    /**
     * Writes commandIDList as the device's queue only when the repository map already holds the
     * UDID key. A missing cache, repository map or key leaves everything unchanged, so this method
     * never creates entries.
     */
    private void updateResourceCommandsToCache(String deviceUDID, List<Long> commandIDList, int commandRepositoryType) {
        logger.log(Level.INFO, "updateresourceCommandsToCache initiated. deviceUDID : {0}; CommandIDList : {1}; reposositoryType : {2}", new Object[]{deviceUDID, commandIDList, commandRepositoryType});
        HashMap deviceCommandCache = (HashMap) ApiFactoryProvider.getCacheAccessAPI().getCache("BMP_COMMAND", 2);
        if (deviceCommandCache != null) {
            HashMap cmdRepoCache = (HashMap) deviceCommandCache.get(commandRepositoryType);
            if (cmdRepoCache != null) {
                if (cmdRepoCache.containsKey(deviceUDID)) {
                    cmdRepoCache.put(deviceUDID, commandIDList);
                    deviceCommandCache.put(commandRepositoryType, cmdRepoCache);
                    ApiFactoryProvider.getCacheAccessAPI().putCache("BMP_COMMAND", deviceCommandCache, 2);
                }
            }
        }
    }


    /**
     * Deletes the assignment rows for this command and resource across every repository type,
     * since no COMMAND_REPOSITORY_TYPE criterion is applied. The cached queue is not touched.
     */
    @Override
    public void deleteResourceCommand(Long commandID, Long resourceID) {
        logger.log(Level.INFO, "deleteResourceCommand(): commandID:{0}", commandID);
        logger.log(Level.INFO, "deleteResourceCommand(): resourceID:{0}", resourceID);

        try {
            Criteria resourceCriteria = new Criteria(Column.getColumn("MdCommandsToDevice", "RESOURCE_ID"), resourceID, 0);
            Criteria commandCriteria = new Criteria(Column.getColumn("MdCommandsToDevice", "COMMAND_ID"), commandID, 0);
            Criteria criteria = resourceCriteria.and(commandCriteria);
            DataAccess.delete("MdCommandsToDevice", criteria);
        } catch (Exception exp) {
            logger.log(Level.SEVERE, "Exception in deleteResourceCommand", exp);
        }
    }
    
    
    /**
     * Bulk form of deleteResourceCommand over resourceList, with the same scope; the cache is not
     * touched.
     */
    public void deleteResourcesCommand(Long commandID, List resourceList){
        logger.log(Level.INFO, "deleteResourceCommand(): commandID:{0}", commandID);
        logger.log(Level.INFO, "deleteResourceCommand(): resourceList:{0}", resourceList);

        try {
            Criteria resourceCriteria = new Criteria(Column.getColumn("MdCommandsToDevice", "RESOURCE_ID"), resourceList.toArray(), 8);
            Criteria commandCriteria = new Criteria(Column.getColumn("MdCommandsToDevice", "COMMAND_ID"), commandID, 0);
            Criteria criteria = resourceCriteria.and(commandCriteria);
            DataAccess.delete("MdCommandsToDevice", criteria);
        } catch (Exception exp) {
            logger.log(Level.SEVERE, "Exception in deleteResourcesCommand", exp);
        }
        
    }

    /**
     * Loads the MdCommands row for commandID into a new DeviceCommand and places it in the
     * BMP_COMMAND_REPOSITORY maps for the repository type, creating missing maps. Priority is not
     * set here. Returns null when no row exists or the load fails.
     */
    protected DeviceCommand addCommandToCache(Long commandID, int commandRepositoryType) {
        logger.log(Level.INFO, "addCommandToCache(): commandID:{0}", commandID);
        DeviceCommand command = null;
        try {
            SelectQuery sQuery = new SelectQueryImpl(new Table("MdCommands"));
            Criteria criteria = new Criteria(Column.getColumn("MdCommands", "COMMAND_ID"), commandID, 0);
            sQuery.setCriteria(criteria);
            sQuery.addSelectColumn(new Column(null, "*"));
            DataObject dataObject = (DataObject) BSPUtil.getPersistence().get(sQuery);
            if (!dataObject.isEmpty()) {
                Row commandRow = dataObject.getRow("MdCommands");
                command = new DeviceCommand();
                command.commandUUID = (String) commandRow.get("COMMAND_UUID");
                command.commandType = (String) commandRow.get("COMMAND_TYPE");
                command.commandFilePath = (String) commandRow.get("COMMAND_DATA_FILE_PATH");
                command.commandStr = (String) commandRow.get("COMMAND_DATA_VALUE");
                command.commandDataType = (Integer) commandRow.get("COMMAND_DATA_TYPE");
                command.dynamicVariable = (Boolean) commandRow.get("COMMAND_DYNAMIC_VARIABLE");
            }
            if (command != null) {
                HashMap cacheParentHash = (HashMap) ApiFactoryProvider.getCacheAccessAPI().getCache("BMP_COMMAND_REPOSITORY", 2);
                if (cacheParentHash == null) {
                    cacheParentHash = new HashMap();
                }
                HashMap cacheHash = (HashMap) cacheParentHash.get(commandRepositoryType);
                if (cacheHash == null) {
                    cacheHash = new HashMap();
                }
                cacheHash.put(commandID, command);
                cacheParentHash.put(commandRepositoryType, cacheHash);
            }
          
        } catch (Exception exp) {
            logger.log(Level.SEVERE, "Exception in addCommandToCache", exp);
        }
        return command;
    }

    /**
     * Read-through lookup: returns the cached definition for the repository type or, on a miss,
     * loads it from MdCommands through addCommandToCache. Null means the id is unknown or the load
     * failed.
     */
    protected DeviceCommand getCommandFromCache(Long commandID, int commandRepositoryType) {
        logger.log(Level.INFO, "getCommandFromCache(): commandID:{0}", commandID);
        DeviceCommand command = null;
        try {
            HashMap cacheParentHash = (HashMap) ApiFactoryProvider.getCacheAccessAPI().getCache("BMP_COMMAND_REPOSITORY", 2);
            if (cacheParentHash != null) {
                HashMap cacheHash = (HashMap) cacheParentHash.get(commandRepositoryType);
                if (cacheHash != null) {
                    command = (DeviceCommand) cacheHash.get(commandID);
                }
            }
            if (command == null) {
                command = addCommandToCache(commandID, commandRepositoryType);
            }
          
        } catch (Exception exp) {
            logger.log(Level.SEVERE, "Exception in getCommandFromCache", exp);
        }
        return command;
    }

   

    /**
     * Appends commandID to the end of the UDID's pending list under SYNCHRONIZE_COMMAND_CACHE,
     * creating the parent and repository maps when missing, and writes the parent back with
     * putCache. An id already present is not added again, so the list acts as an ordered set
     * consumed from the front by getDeviceCommandFromCache. Example: with [5, 7], adding 7 leaves
     * it unchanged, adding 9 gives [5, 7, 9], and the next fetch returns 5.
     */
    private void addDeviceCommandsToCache(String resourceUDID,Long commandID, int commandRepositoryType) {
        logger.log(Level.INFO, "addDeviceCommandsToCache(): resourceUDID:{0}", resourceUDID);
        logger.log(Level.INFO, "addDeviceCommandsToCache(): commandID:{0}", commandID);
        synchronized (SYNCHRONIZE_COMMAND_CACHE) {
            try {
                String cacheName = "BMP_COMMAND";
                HashMap cacheParentHash = (HashMap) ApiFactoryProvider.getCacheAccessAPI().getCache(cacheName, 2);
                if (cacheParentHash == null) {
                    cacheParentHash = new HashMap();
                }
                if (cacheParentHash != null) {
                    HashMap cacheHash = (HashMap) cacheParentHash.get(commandRepositoryType);
                    if (cacheHash == null) {
                        cacheHash = new HashMap();
                    }
                    ArrayList cacheCommandList = (ArrayList) cacheHash.get(resourceUDID);
                    if (cacheCommandList != null) {
                        if (!cacheCommandList.contains(commandID)) {
                            cacheCommandList.add(commandID);
                            cacheHash.put(resourceUDID, cacheCommandList);
                        }
                    } else {
                        List commandList = new ArrayList();
                        commandList.add(commandID);
                        cacheHash.put(resourceUDID, commandList);
                    }
                    cacheParentHash.put(commandRepositoryType, cacheHash);
                    ApiFactoryProvider.getCacheAccessAPI().putCache(cacheName, cacheParentHash, 2);
                }

            } catch (Exception exp) {
                logger.log(Level.SEVERE, "Exception in addDeviceCommandsToCache", exp);
            }
        }
    }
    
    /**
     * Removes the commands from the listed resources in the database through the parent's list
     * overload of deleteResourceCommand. It then rebuilds those resources' queues for repository
     * type 1 and writes one DATA-REMOVED audit line per resource and command name. Nothing happens
     * when either list is null.
     */
    public void clearDeviceCommand(List<Long> resourceList, List<Long> commandIDList) {
        logger.log(Level.INFO, "Clear Device Command. ResourceList : {0}, CommandIDList : {1}",new Object[]{resourceList,commandIDList});
        if ((commandIDList != null) && (resourceList != null))
        {
            deleteResourceCommand(resourceList,commandIDList);
            // Runs after the delete, so it reads only the rows left behind by it.
            refreshResourceCommandsToCache(resourceList, 1);
            Map<Long,String> commandInfo =getCommandInfoMap(commandIDList);
            List<String> commandNameList = new ArrayList<String>(commandInfo.values());
            for (int i = 0; i < resourceList.size(); i++) {
                for(String commandName : commandNameList) {                
                String accessMessage = "DATA-REMOVED: " + commandName + "\t" + resourceList.get(i) + "\t" + "Command-Removed";
                accesslogger.log(Level.INFO, accessMessage);
            }                    
        }
    }
    }

    /**
     * Uses repository type 1 with the parent's four-argument form.
     */
    public void clearCommandFromDevice(String strUDID,Long resourceID, String commandName) {
        clearCommandFromDevice(strUDID, resourceID, commandName, 1);
    }

    /**
     * Hook checked by assignCommandToDevices for each resource; returning true means every
     * resource takes the queueing branch.
     */
    protected boolean canApplyThisCommand(Long resourceId, Long commandId) throws Exception {
        return true;
    }

    /**
     * Hook used by getCommandQueueItem for the added time; returns null here.
     */
    protected Long getCommandAddedTime(Long commandID,Long resourceID) throws DataAccessException{
       return null;
    }

    /**
     * Registers UploadAgentLogs (addCommand resets commandStr to "--" anyway) and assigns it with
     * the caller's repository type instead of the default 1.
     */
    public void adduploadAgentLogCommand(Long resourceId, int commandRepType) {
        DeviceCommand command = new DeviceCommand();
        command.commandUUID = "UploadAgentLogs";
        command.commandType = "UploadAgentLogs";
        command.commandStr = "--";
        try {
            Long commandID = addCommand(command);
            List resourceList= new ArrayList();
            resourceList.add(resourceId);
            assignCommandToDevices(commandID, resourceList, commandRepType);
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Exception occurred while uploading agent log command", e);
        }
    }

    /**
     * Strips the given command ids from each UDID's cached list under SYNCHRONIZE_COMMAND_CACHE
     * and writes the parent back through putCache; the database is not changed. Returns true when
     * at least one UDID had a list, even if none of the ids were in it. Returns false when nothing
     * was found or a DataAccessException occurred.
     */
    public Boolean clearCommandsFromCacheForResources(List commandIDList,List resourceList,int commandRepositoryType) {
        Boolean isCommandCleared = null;
        try {
            HashMap parentHash = null;
            isCommandCleared = false;
            // resourceList is treated as holding UDID strings, which are the cache keys.
            List<String> udidList = (List<String>) resourceList ;
            // Runs before the null checks below; a DataAccessException here ends the method with
            // false.
            List<CommandQueueItem> commandList = getQueueItemListforCommandList((List<Long>) commandIDList, commandRepositoryType);
            if (commandIDList != null && udidList != null) {
                synchronized (SYNCHRONIZE_COMMAND_CACHE) {
                for (String strUDID : udidList) {
                    parentHash = (HashMap) ApiFactoryProvider.getCacheAccessAPI().getCache("BMP_COMMAND", 2);
                    if (parentHash != null) {
                        HashMap childCacheHash = (HashMap) parentHash.get(commandRepositoryType);
                        if (childCacheHash != null && !childCacheHash.isEmpty()) {
                            List cacheCommandList = (List) childCacheHash.get(strUDID);
                            if (cacheCommandList != null) {
                                // removeAll drops every occurrence of each listed id from this
                                // device's list.
                                cacheCommandList.removeAll(commandIDList);
                                parentHash.put(strUDID, cacheCommandList);
                                ApiFactoryProvider.getCacheAccessAPI().putCache("BMP_COMMAND", parentHash, 2);
                                isCommandCleared = true;
                                logger.log(Level.INFO, "{0} for device uuid, the {1} command to be removed, without processing.", new Object[]{strUDID, commandIDList});
                                String accessMessage = "DATA-REMOVED: " + commandIDList.toString() + "\t" + strUDID + "\t" + "Command-Removed";
                                accesslogger.log(Level.INFO, accessMessage);
                            } else {
                                logger.log(Level.INFO, "{0} for device uuid, no commands are available to process.", strUDID);
                            }
                        }
                    }
                 }
                }
            }
        } catch (DataAccessException ex) {
            logger.log(Level.SEVERE, "Exception occured while removing commands from cache", ex);
        }
        return isCommandCleared;
    }
    
    /**
     * Removes one command from a device's cached queue, finding its id by matching commandName
     * against COMMAND_UUID. Returns true only when the id was in the list; unknown names, missing
     * cache levels and failures return false and leave the cache unchanged.
     */
    protected boolean clearDeviceCommand(String strUDID, String commandName, int commandRepositoryType) {
        HashMap parentHash = null;
        boolean isCommandCleared = false;

        try {
            Long commandId = (Long) DBUtil.getValueFromDB("MdCommands", "COMMAND_UUID", commandName, "COMMAND_ID");
            if (commandId != null) {
                parentHash = (HashMap) ApiFactoryProvider.getCacheAccessAPI().getCache("BMP_COMMAND", 2);
                if (parentHash != null) {
                    HashMap childCacheHash = (HashMap) parentHash.get(commandRepositoryType);
                    if (childCacheHash != null && !childCacheHash.isEmpty()) {
                        ArrayList cacheCommandList = (ArrayList) childCacheHash.get(strUDID);
                        if (cacheCommandList != null && cacheCommandList.contains(commandId)) {
                            // commandId is a Long, so this call binds to ArrayList.remove(Object)
                            // and removes the value rather than an index.
                            cacheCommandList.remove(commandId);
                            parentHash.put(strUDID, cacheCommandList);
                            ApiFactoryProvider.getCacheAccessAPI().putCache("BMP_COMMAND", parentHash, 2);
                            isCommandCleared = true;
                            logger.log(Level.INFO, "{0} for device uuid, the {1} command to be removed, without processing.", new Object[]{strUDID, commandId});
                        } else {
                            logger.log(Level.INFO, "{0} for device uuid, no commands are available to process.", strUDID);
                        }
                    }
                }
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception occurred in clearRemoveDeviceCommand() {0}", ex);
        }
        return isCommandCleared;
    }
}
