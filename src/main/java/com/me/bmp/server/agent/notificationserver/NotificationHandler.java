/*
 * Builds an agent request JSON for a command and pushes it to each target resource through the
 * notification server client, updating inventory status for scan commands. sendNotification does
 * not send directly. It stamps the time and schedules NotificationScheduleHandler, which passes
 * the properties to NotificationThrottleHandler, and that handler calls back into
 * sendNotifications with at most one batch of ids.
 */
package com.me.bmp.server.agent.notificationserver;

import com.adventnet.sym.server.agent.request.AgentRequestHandler;
import com.adventnet.sym.server.nsclient.NSClient;
import com.adventnet.sym.server.nsclient.NSRequest;
import com.adventnet.sym.server.nsclient.NSResponse;
import com.me.bmp.server.inv.datapopulator.BMPInvDataPopulator;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationHandler {

    private static NotificationHandler nothandler = null;

    public NotificationHandler() {
    }

    public static NotificationHandler getInstance() {
        if (nothandler == null) {
            nothandler = new NotificationHandler();
        }
        return nothandler;
    }

    /**
     * Only "install" maps to 1002 and every other string maps to 1001, giving for example
     * {"agentrequestcommand":[{"agent_request_id":..., "request_command":1001}]}. A null type
     * makes the switch throw.
     */
    public JSONObject getNotificationMesaage(String messageType) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        JSONObject temp = new JSONObject();
        JSONArray jsonArray = new JSONArray();
        temp.put("agent_request_id", "UVH@16730594");
        switch (messageType) {
            case "install":
                temp.put("request_command", 1002);
                break;
            default:
                temp.put("request_command", 1001);
                break;
        }
        jsonArray.put(temp);
        jsonObject.put("agentrequestcommand", jsonArray);
        return jsonObject;
    }

    public void sendNotifications(Properties prop) {
        try {
            String agentRequestBuffer = getNotificationMesaage((String) prop.getProperty("command")).toString();
            NSResponse nsresponse = null;

            // resource_id may be a single Long or an ArrayList of Longs; any other type fails the
            // cast and ends in the catch below with nothing sent.
            Object resource = prop.get("resource_id");
            List resourceList = new ArrayList();
            if (resource instanceof Long) {
                resourceList.add((Long) resource);
            } else {
                resourceList = (ArrayList) resource;
            }

            // Each id gets its own request and client, and an exception on one id skips every id
            // after it.
            for (int i = 0; i < resourceList.size(); i++) {
                if (agentRequestBuffer != null) {
                    NSRequest nsrequest = new NSRequest();
                    Long lResourceId = (Long) resourceList.get(i);
                    nsrequest.createNSRequestData(lResourceId, agentRequestBuffer);
                    NSClient nsclient = new NSClient();
                    nsclient.setPort(AgentRequestHandler.getInstance().getNSPort());
                    nsresponse = nsclient.sendRequest(nsrequest);
                    // Status 0 counts as delivered. Only commands whose text contains "scan"
                    // update inventory status: "In Progress" on delivery and "Agent Down"
                    // otherwise.
                    if (nsresponse.getResponseStatus(lResourceId) == 0) {
                        if (((String) prop.get("command")).contains("scan")) {
                            BMPInvDataPopulator.getInstance().updateInvStatus(lResourceId, 6, "In Progress");
                        }
                    } else {
                        if (((String) prop.get("command")).contains("scan")) {
                            BMPInvDataPopulator.getInstance().updateInvStatus(lResourceId, 6, "Agent Down");
                        }
                    }
                }
            }
        } catch (Exception ex) {
            Logger.getLogger("BMPServiceLogger").log(Level.SEVERE, "Exception in Notification Handler -- " + ex.getMessage(), ex);
        }
    }

    public void sendNotification(Properties prop) {
        HashMap taskInfoMap = new HashMap<>();
        // The time stamp lets the throttle run skip resources whose LAST_ACCESS_TIME is later than
        // this moment.
        prop.put("time", System.currentTimeMillis());
        taskInfoMap.put("taskName", "NotificationThrottleTask");
        taskInfoMap.put("schedulerTime", System.currentTimeMillis());
        taskInfoMap.put("poolName", "bspPool");
        // The task is scheduled for now, and by then the properties must hold a List under
        // resource_id, since NotificationScheduleHandler casts it.
        ApiFactoryProvider.getSchedulerAPI().executeAsynchronously("com.me.bmp.server.agent.notificationserver.NotificationScheduleHandler", taskInfoMap, prop);

    }

}
