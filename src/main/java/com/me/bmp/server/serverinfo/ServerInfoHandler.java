/*
 * Returns the server details built by ServerDetailsDataRetriver; the json argument does not affect
 * the result.
 */
package com.me.bmp.server.serverinfo;

import org.json.JSONObject;

public class ServerInfoHandler {

    public JSONObject addServerinfo(JSONObject json) {
        JSONObject serverinfoResponseJSON = new JSONObject();
        serverinfoResponseJSON = (new ServerDetailsDataRetriver()).getServerDetails();
        return serverinfoResponseJSON;
    }
}
