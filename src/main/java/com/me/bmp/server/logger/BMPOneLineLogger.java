/*
 * Writes agent traffic to the java.util.logging logger named "BMPOneLineLogger", one line per
 * message, each stamped with System.currentTimeMillis. Callers obtain the shared instance through
 * getInstance, which creates it lazily on first use. Incoming agent data and outgoing commands are
 * logged by separate methods.
 */
package com.me.bmp.server.logger;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class BMPOneLineLogger {
    private static BMPOneLineLogger logger = null;

    public static BMPOneLineLogger getInstance(){
        if(logger == null){
            logger = new BMPOneLineLogger();
        }
        return logger;
    }

    /**
     * Logger.getLogger returns the same named logger on each call, so no field is needed.
     */
    public Logger getLogger(){
        return Logger.getLogger("BMPOneLineLogger");
    }

    /**
     * Messages whose CommandUUID equals "AssetScan;AssetScan" (ignoring case) are logged at
     * SEVERE. Their full JSON is included only when "Status" contains "error", otherwise only a
     * receipt line. All other commands are logged at INFO with the whole message substituted for
     * {0}.
     */
    public void addAgentCommandRequestLog(JSONObject message) {
        String msgType = message.optString("CommandUUID","");
        if(msgType.equalsIgnoreCase("AssetScan;AssetScan")){
            String status = message.optString("Status","");
            if(status.contains("error")){
                getLogger().log(Level.SEVERE, "Data Recieved From Agent ResourceId "+message.optString("RESOURCE_ID")+" ,Data - {0} recieved @"+System.currentTimeMillis() ,message.toString());
            }else {
                getLogger().log(Level.SEVERE, "Data Recieved From Agent ResourceId "+message.optString("RESOURCE_ID")+" ,Inventory data recieved @"+System.currentTimeMillis() );
            }
        }else{
            getLogger().log(Level.INFO, "Data Recieved From Agent ResourceId "+message.optString("RESOURCE_ID")+" ,Data - {0} recieved @"+System.currentTimeMillis() ,message.toString());
        }
    }

    public void addAgentCommandResponseLog(JSONObject message) {
        getLogger().log(Level.INFO, "Command Sent to the agent" + message.optString("RESOURCE_ID") + " From the Server - {0} @"+System.currentTimeMillis() ,message.toString());
    }

    public void addRepositoryAdditionLog(JSONObject message) {
    }
}
