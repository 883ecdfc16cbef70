/*
 * Queues scan and agent-log upload commands for devices through the command repository. A scan is
 * queued only when BSPInvClientScanStatus shows no status-1 scan started in the last ten minutes.
 * The inventory status is then set to 1 with the remark Scan Initiated. Each distinct device gets
 * one log upload command, followed by a notification naming it.
 */
package com.me.bmp.server.command;

import com.adventnet.persistence.Row;
import com.adventnet.sym.server.mdm.util.JSONUtil;
import com.me.bmp.server.agent.notificationserver.NotificationHandler;
import com.me.bmp.server.inv.datapopulator.BMPInvDataPopulator;
import com.me.devicemanagement.framework.server.util.DBUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Responsible for Sending Inventory commands to the Device.
 *
 */
public class BMPInvCommandHandler {

    private static BMPInvCommandHandler bmpInvHandler = null;

    private static Logger logger = Logger.getLogger("BMPConfigurationLogger");

    /**
     * Creates the shared instance on the first call and returns that same object afterwards.
     */
    public static BMPInvCommandHandler getInstance() {
        if (bmpInvHandler == null) {
            bmpInvHandler = new BMPInvCommandHandler();
        }
        return bmpInvHandler;
    }

    /**
     * Initiates a scan on each device that is not already being scanned.
     * @param resourceIDs
     */
    
    public void scanDevice(List resourceIDs) {
        Iterator iterator = resourceIDs.iterator();
        while (iterator.hasNext()) {
            Long resourceID = (Long) iterator.next();
            if (isScanAllowed(resourceID)) {
                BMPCommandRepository.getInstance().addscancommand(resourceID);
                // Value 1 matches the in-process status that isScanAllowed checks.
                int scanStatus = 1; // indicates scan initiated
                String remarks = "Scan Initiated";
                BMPInvDataPopulator.getInstance().updateInvStatus(resourceID, scanStatus, remarks);
            }
        }
    }
    
    public void distribute() {
        
    }

    /**
     * Returns true when there is no status row, when the status is not 1, or when a status-1 scan
     * started ten or more minutes ago.
     */
    private boolean isScanAllowed(Long resourceID) {
        boolean isAllowed = false;
        try {
            Row scanResRow = DBUtil.getRowFromDB("BSPInvClientScanStatus", "RESOURCE_ID", resourceID);
            if (scanResRow == null) {
                return true;
            }
            Integer curScanStaus = (Integer) scanResRow.get("SCAN_STATUS");
            isAllowed = true;
            if (curScanStaus == 1) { // in process
                // With now at 1,000,000 ms the cutoff is 400,000. A start time of 700,000 blocks
                // the scan, and 300,000 allows it.
                Long calcTime = System.currentTimeMillis() - (10 * 60 * 1000);
                Long scanStartedTime = (Long) scanResRow.get("PROCESS_START_TIME");
                if (scanStartedTime > calcTime) { // already in process
                    isAllowed = false;
                }
            }
        } catch (Exception ex) {
            // An exception thrown before isAllowed is set true yields false. One thrown after it,
            // such as unboxing a null status or start time, yields true.
            logger.log(Level.INFO, "Exception occurred while checking the device for allowed scan " + resourceID, ex);
        }
        return isAllowed;
    }

    public JSONObject addUploadAgentLogs(JSONObject jsonObject) throws JSONException {
        // A header device_id selects one device. Without it, the default -1 switches to the
        // DEVICE_IDS array in the body.
        Long resource_id = jsonObject.getJSONObject("msg_header").getJSONObject("resource_identifier").optLong("device_id", -1);
        HashSet<Long> deviceSet = null;
        if (resource_id.longValue() == -1) {
            // The set drops repeated ids, so each device gets one upload command.
            deviceSet = new HashSet<Long>(JSONUtil.getInstance().convertLongJSONArrayTOList((jsonObject.getJSONObject("msg_body").getJSONArray("DEVICE_IDS"))));
        } else {
            deviceSet = new HashSet<Long>(Arrays.asList(resource_id));
        }
        Iterator itr = deviceSet.iterator();

        while (itr.hasNext()) {
            this.uploadAgentLog((Long) itr.next());
        }
        return null;
    }

    /**
     * Returns 1 when the command is stored and the notification sent. Returns 0 when either step
     * throws, since the exception is only logged.
     */
    public int uploadAgentLog(Long resourceID) {
        int counter = 0;;
        try {
            logger.log(Level.FINE, "Inside uploadAgentLog()",resourceID);
            List resourceList = new ArrayList();
            resourceList.add(resourceID);
            BMPCommandRepository.getInstance().adduploadAgentLogCommand(resourceID, 1);
            Properties prop = new Properties();
            prop.put("resource_id", resourceList);
            prop.put("command", "UploadAgentLogs");
            NotificationHandler.getInstance().sendNotification(prop);
            counter++;
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception occurred in uploadAgentLog() method : {0}", ex);
        }
        return counter;
    }
}
