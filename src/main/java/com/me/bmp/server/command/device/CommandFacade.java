/*
 * Turns device requests into stored commands plus one notification per request. Each method
 * resolves a list of device ids and adds one repository command per id. It then sends a single
 * notification whose resource_id property lists every id in request order. scanDevices also starts
 * inventory scans and writes one event log entry per device. Every failure, including a missing
 * key, reaches the caller as HttpException with status 400.
 */
package com.me.bmp.server.command.device;

import com.me.bmp.server.agent.notificationserver.NotificationHandler;
import com.me.bmp.server.command.BMPCommandRepository;
import com.me.bmp.server.command.BMPInvCommandHandler;
import com.me.bmp.util.BMPEventLogHandler;
import com.me.bmp.util.JSONUtil;
import com.me.devicemanagement.framework.server.authentication.DMUserHandler;
import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.resource.ResourceDataProvider;
import com.me.mdm.http.HttpException;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONObject;

public class CommandFacade {

    public void scanDevices(JSONObject message) throws HttpException {
        try {
            // DEVICE_IDS must be in msg_body. org.json throws when it is missing or not an array,
            // and that ends in the 400 below.
            JSONArray selectedSystems = message.getJSONObject("msg_body").getJSONArray("DEVICE_IDS");
            long customerId = CustomerInfoUtil.getInstance().getCustomerId();
            Long currentlyLoggedInUserLoginId = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginID();
            String userName = DMUserHandler.getDCUser(currentlyLoggedInUserLoginId);
            String sEventLogRemarks = "bmp.actionlog.inv.scan_success";
            Object remarksArgs = null;
            // This log object is built once and reused. Only resource_id and remarks_args change
            // for each device in the loop.
            JSONObject logEntryJSON = new JSONObject();
            logEntryJSON.put("user_name", userName);
            logEntryJSON.put("customer_id", customerId);
            logEntryJSON.put("remarks", sEventLogRemarks);
            logEntryJSON.put("event_id", 50151);

            // scanDevice may skip devices whose scan began within ten minutes, but the loop below
            // still logs, adds a patch scan command and notifies for every id.
            BMPInvCommandHandler.getInstance().scanDevice(JSONUtil.getInstance().convertLongJSONArrayTOList(selectedSystems));

            if (selectedSystems != null) {
                int noOfSystems = selectedSystems.length();
                List resourceIDsList = new ArrayList();
                for (int i = 0; i < noOfSystems; i++) {
                    Long resID = selectedSystems.getLong(i);
                    resourceIDsList.add(resID);
                    logEntryJSON.put("resource_id", resID);
                    // remarks_args holds the device's resource name for the scan_success remark.
                    remarksArgs = ResourceDataProvider.getResourceName(resID);
                    logEntryJSON.put("remarks_args", remarksArgs);
                    BMPEventLogHandler.getInstance().BMPEventLogEntry(logEntryJSON);
                    BMPCommandRepository.getInstance().addPatchScanCommand(resID);
                }
                Properties prop = new Properties();
                prop.put("command", "scan");
                prop.put("resource_id", resourceIDsList);
                NotificationHandler.getInstance().sendNotification(prop);
            }
        } catch (HttpException ex) {
            // Any HttpException is replaced by a new one with status 400 and no message, so its
            // own status is not kept.
            throw new HttpException(400, null);
        } catch (Exception ex) {
            throw new HttpException(400, null);
        }
    }

    /**
     * This method declares no throws clause, so HttpException must be unchecked for it to reach
     * callers.
     */
    public void addRemoveAgentCommand(JSONObject message) {
        try {
            JSONArray selectedSystems = new JSONArray();
            // A header device_id targets that one device; for example, device_id 7 gives [7].
            // Without it, the default -1 selects the DEVICE_IDS array from the body.
            Long deviceId = message.getJSONObject("msg_header").getJSONObject("resource_identifier").optLong("device_id", -1L);
            if (deviceId.longValue() == -1L) {
                selectedSystems = message.getJSONObject("msg_body").getJSONArray("DEVICE_IDS");
            } else {
                selectedSystems.put(deviceId);
            }

            if (selectedSystems != null) {
                int noOfSystems = selectedSystems.length();
                List resourceIDsList = new ArrayList();
                for (int i = 0; i < noOfSystems; i++) {
                    // Ids are not deduplicated, so a repeated id gets a repeated command and
                    // appears twice in the notification list.
                    Long resID = selectedSystems.getLong(i);
                    resourceIDsList.add(resID);
                    BMPCommandRepository.getInstance().addUninstallAgentCommand(resID);
                }
                // Reached only after every id's command is added. A failure partway leaves the
                // earlier commands stored but sends no notification.
                Properties prop = new Properties();
                prop.put("command", "Uninstall");
                prop.put("resource_id", resourceIDsList);
                NotificationHandler.getInstance().sendNotification(prop);
            }
        } catch (HttpException ex) {
            throw new HttpException(400, null);
        } catch (Exception ex) {
            throw new HttpException(400, null);
        }
    }

    /**
     * Adds a patch scan command for the device(s) in the message and notifies them.
     *
     * @param message JSONObject containing the device details
     */
    public void addPatchScanCommand(JSONObject message) {
        try {
            JSONArray selectedSystems = new JSONArray();
            // Uses the same device selection as addRemoveAgentCommand: a missing or -1 header
            // device_id falls back to DEVICE_IDS.
            Long deviceId = message.getJSONObject("msg_header").getJSONObject("resource_identifier").optLong("device_id", -1L);
            if (deviceId.longValue() == -1L) {
                selectedSystems = message.getJSONObject("msg_body").getJSONArray("DEVICE_IDS");
            } else {
                selectedSystems.put(deviceId);
            }

            if (selectedSystems != null) {
                int noOfSystems = selectedSystems.length();
                List resourceIDsList = new ArrayList();
                for (int i = 0; i < noOfSystems; i++) {
                    Long resId = selectedSystems.getLong(i);
                    resourceIDsList.add(resId);
                    BMPCommandRepository.getInstance().addPatchScanCommand(resId);
                }
                Properties prop = new Properties();
                prop.put("command", "PatchScan");
                prop.put("resource_id", resourceIDsList);
                NotificationHandler.getInstance().sendNotification(prop);
            }
        } catch (HttpException ex) {
            throw new HttpException(400, null);
        } catch (Exception ex) {
            throw new HttpException(400, null);
        }
    }
}
