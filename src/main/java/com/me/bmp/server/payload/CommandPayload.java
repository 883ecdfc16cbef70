/*
 * Builds a device command as JSON: a CommandUUID, a nested Command object carrying RequestType and
 * RequestData, a CommandVersion that defaults to "1.0", and optionally a CommandScope. The Command
 * object is created empty in the constructor and later reached through getCommandJSON.
 * setRequestType must run before setCommandUUID(String), because the latter reads RequestType to
 * build its prefix.
 */
package com.me.bmp.server.payload;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Command Payload Mandatory Elements: CommandUUID and Command
 */
public class CommandPayload extends CommonPayload {

    /**
     * Mirrors the CommandUUID key; setRequestType and setCommandUUID(String) rewrite both
     * together.
     */
    String commandUUID = null;

    public CommandPayload() throws JSONException {
        commandUUID = UUID.randomUUID().toString();
        JSONObject commandJSON = new JSONObject();
        getPayloadJSON().put("CommandUUID", commandUUID);
        getPayloadJSON().put("Command", commandJSON);
        getPayloadJSON().put("CommandVersion", "1.0");
    }

    protected JSONObject getCommandJSON() throws JSONException {
        return (JSONObject) getPayloadJSON().get("Command");
    }

    public void setRequestType(String requestType) throws JSONException {
        getCommandJSON().put("RequestType", requestType);
        // Prefixes the random UUID, e.g. request type DeviceLock gives "DeviceLock;<uuid>".
        commandUUID = requestType + ";" + commandUUID;
        getPayloadJSON().put("CommandUUID", commandUUID);
    }
    
    public void setCommandVersion(String commandVersion) throws JSONException {
        getPayloadJSON().put("CommandVersion", commandVersion);
    }

    public void setRequestData(Object json) throws JSONException {
        getCommandJSON().put("RequestData", json);
    }

    public String getCommandUUID() {
        return commandUUID;
    }

    public void setCommandUUID(String uuid) throws JSONException {
        String requestType = (String) getCommandJSON().get("RequestType");
        if (requestType!=null) {
            // The prefix plus uuid replaces the whole value, so request type "RemoveProfile" with
            // uuid "Collection=5" yields "RemoveProfile;Collection=5" and drops any earlier UUID.
            commandUUID = requestType + ";" + uuid;
        }
        getPayloadJSON().put("CommandUUID", commandUUID);
    }

    public void setCommandUUID(String uuid, boolean requestTypeAppended) throws JSONException {
        if (requestTypeAppended) {
            setCommandUUID(uuid);
        } else {
            getPayloadJSON().put("CommandUUID", uuid);
        }
    }

    /**
     * 1 maps to "container", -1 writes the literal placeholder "%scope%", and every other value,
     * including 0, maps to "Machine".
     */
    public void setScope(int scope) throws JSONException {
        if (scope == 1) {
            getPayloadJSON().put("CommandScope", "container");
        } else if(scope == -1) {
            getPayloadJSON().put("CommandScope", "%scope%");
        } else {
            getPayloadJSON().put("CommandScope", "Machine");
        }

    }
}
