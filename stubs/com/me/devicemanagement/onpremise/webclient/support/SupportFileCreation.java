package com.me.devicemanagement.onpremise.webclient.support;

import host.Parameters;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for SupportFileCreation of the host's on-premise server framework: the agent logs
 * uploaded for support. The count of uploads is the SyM parameter AgentLogUploadCount; the
 * computers whose logs are still awaited are the SyM parameter AgentLogUploadPendingDevices (a
 * JSON array of {platformType, dataId, dataValue}).
 */
public class SupportFileCreation {

    private static final SupportFileCreation INSTANCE = new SupportFileCreation();

    public static SupportFileCreation getInstance() {
        return INSTANCE;
    }

    public synchronized void incrementMDMLogUploadCount() {
        final String count = Parameters.get("AgentLogUploadCount");
        Parameters.set("AgentLogUploadCount", String.valueOf(count == null ? 1 : Long.parseLong(count) + 1));
    }

    /** The computer (dataId) no longer awaits its logs. */
    public synchronized void removeDeviceFromList(final JSONObject device) {
        final String pending = Parameters.get("AgentLogUploadPendingDevices");
        if (pending == null) {
            return;
        }
        final JSONArray devices = new JSONArray(pending);
        final JSONArray left = new JSONArray();
        for (int i = 0; i < devices.length(); i++) {
            if (!String.valueOf(devices.getJSONObject(i).opt("dataId")).equals(String.valueOf(device.opt("dataId")))) {
                left.put(devices.getJSONObject(i));
            }
        }
        Parameters.set("AgentLogUploadPendingDevices", left.toString());
    }
}
