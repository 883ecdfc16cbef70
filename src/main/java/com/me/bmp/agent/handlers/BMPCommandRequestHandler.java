/*
 * Serves an agent's poll for work. processRequest either records an idle contact and loads the
 * agent's pending commands into the repository cache, or routes the posted result to a processing
 * queue chosen by its CommandUUID. It then returns the next cached command as a JSON string, or
 * "{}" when there is none. getNextCommand builds the payload for each command type, from a stored
 * command file or from fixed fields, and skips commands whose CommandVersion needs a newer agent
 * than the one installed.
 */
package com.me.bmp.agent.handlers;

import com.adventnet.sym.server.admin.SoMUtil;
import com.adventnet.sym.server.mdm.command.DeviceCommand;
import com.adventnet.sym.server.mdm.config.MDMCollectionStatusUpdate;
import com.me.bmp.server.command.BMPCommandRepository;
import com.me.bmp.server.payload.CommandPayload;
import com.me.bmp.server.payload.PayloadHandler;
import com.me.bmp.server.util.BSPUtil;
import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.queue.DCQueue;
import com.me.devicemanagement.framework.server.queue.DCQueueData;
import com.me.devicemanagement.framework.server.queue.DCQueueHandler;
import com.me.devicemanagement.framework.server.util.DBUtil;
import com.me.devicemanagement.framework.server.util.DateTimeUtil;
import com.me.devicemanagement.framework.server.util.SyMUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.io.IOUtils;
import org.json.JSONObject;

public class BMPCommandRequestHandler {
    private static Logger agentContactLogger = Logger.getLogger("BSPAgentContactLogger");

    public static Logger getAgentContactLogger() {
        return agentContactLogger;
    }
    /**
     * An empty response "{}" means no command is pending, so the contact time is refreshed here
     * too; when a command is returned it is not.
     */
    public String processRequest(JSONObject jsonObject) throws Exception {
        String responseData = "";
        String requestStatus = jsonObject.optString("Status", null);
        // A request with no Status, or with any value other than "Idle", is treated as result data
        // to be queued.
        if(requestStatus != null && requestStatus.equals("Idle")) {
            initServerRequest(jsonObject.getLong("RESOURCE_ID"), 1);
        }
        else {
            addToQueue(CustomerInfoUtil.getInstance().getCustomerIDForResID(jsonObject.getLong("RESOURCE_ID")), jsonObject.getLong("RESOURCE_ID")+"", jsonObject);
        }
        responseData = getNextCommand(jsonObject.getLong("RESOURCE_ID"));
        if(responseData.equals("{}")){
            Long currentMillis = System.currentTimeMillis();
            BSPUtil.addOrupdateAgentLastContact(jsonObject.getLong("RESOURCE_ID"), currentMillis, null, null, new Long(0), "");
        }
        return responseData;
    }
    

    /**
     * Records the contact time only when an id is given. It always reloads the device's commands
     * of the given repository type into the cache, so getNextCommand reads current entries.
     */
    protected void initServerRequest(Long resourceId, int repositoryType) throws Exception
    {
       if (resourceId != null) {
           Long currentMillis = System.currentTimeMillis();
           BSPUtil.addOrupdateAgentLastContact(resourceId, currentMillis, null, null, new Long(0), "");
           getAgentContactLogger().log(Level.INFO, " **** Agent Resource ID -- " + resourceId + "\n Contact Time -- "
                                                   + currentMillis);
       }
       BMPCommandRepository.getInstance().loadCommandsForDevice(String.valueOf(resourceId),repositoryType);
    }
    
    protected String getNextCommand(Long resourceId) throws IOException,Exception
    {
       String strQuery = null;
       // Branches are tested in order, so the two exact install types must stay ahead of the
       // generic contains("Extension") branch, which would otherwise read a command file for them.
       DeviceCommand command = BMPCommandRepository.getInstance().getDeviceCommandFromCache(String.valueOf(resourceId), 1);
       if (command == null)
       {
           strQuery = "{}";
       }
       else if(command.commandType.equalsIgnoreCase("InstallBMPExtension")){
           CommandPayload installExtension = PayloadHandler.getInstance().createCommandPayload("InstallExtension");
           String manifestURL = "https://clients2.google.com/service/update2/crx";
           JSONObject response = new JSONObject();
           response.put("ManifestURL", manifestURL);
           response.put("TargetBrowser", "Chrome");
           response.put("InstallType", "ForceInstall");
           response.put("ExtensionID", "<CHROME_EXTENSION_ID>");
           installExtension.setRequestData(response);
           installExtension.setCommandUUID("Collection=0");
           installExtension.setCommandVersion("2.0");
           strQuery = installExtension.toString();
       }
       else if(command.commandType.equalsIgnoreCase("InstallBMPFirefoxExtension")){
           CommandPayload installExtension = PayloadHandler.getInstance().createCommandPayload("InstallExtension");
           String manifestURL = "https://addons.mozilla.org/firefox/downloads/file/1703572/browser_security_plus-2.7-fx.xpi";
           JSONObject response = new JSONObject();
           response.put("ManifestURL", manifestURL);
           response.put("TargetBrowser", "Firefox");
           response.put("InstallType", "ForceInstall");
           response.put("ExtensionID", "<FIREFOX_EXTENSION_ID>");
           installExtension.setRequestData(response);
           installExtension.setCommandUUID("Collection=0");
           installExtension.setCommandVersion("2.0");
           strQuery = installExtension.toString();
       }
       else if(command.commandType.contains("Profile") || command.commandType.contains("JRM") || command.commandType.contains("Router") || command.commandType.contains("Extension") || command.commandType.contains("AddOnManagement") || command.commandType.contains("WebSandBoxing") || command.commandType.contains("DownloadsFilter")){
           String result=null;
           result = IOUtils.toString(ApiFactoryProvider.getFileAccessAPI().readFile(command.commandFilePath), "UTF-8");
           strQuery = result;
           String[] collection = command.commandUUID.split("=");
           List resourceList = new ArrayList();
           resourceList.add(resourceId);
           MDMCollectionStatusUpdate.getInstance().updateMdmConfigStatus(resourceId,collection[1],3, "In Progress");
       }
       else if(command.commandType.contains("AssetScan")) {
           CommandPayload assetScan = PayloadHandler.getInstance().createAssetScanCommand();
           strQuery = assetScan.toString();
       }else if (command.commandType.equalsIgnoreCase("uninstallagent")) {
           CommandPayload uninstall = PayloadHandler.getInstance().createCommandPayload(command.commandType);
           strQuery = uninstall.toString();
       }else if (command.commandType.equalsIgnoreCase("BrowserComponents")) {
           CommandPayload patchScan = PayloadHandler.getInstance().createCommandPayload(command.commandType);           
           strQuery = patchScan.toString();
       }else if(command.commandType.equalsIgnoreCase("AgentSettings")){           
           CommandPayload agentSettings = PayloadHandler.getInstance().createCommandPayload(command.commandType);           
           JSONObject responseBody = new JSONObject();          
           responseBody.put("DisableNtfsAccessTime", SyMUtil.getSyMParameter("DisableNtfsAccessTime"));                      
           responseBody.put("DisableAgentUninstallFrmCpl", SyMUtil.getSyMParameter("DisableAgentUninstallFrmCpl"));
           responseBody.put("DisableAgentModifyFrmCpl", SyMUtil.getSyMParameter("DisableAgentModifyFrmCpl"));
           responseBody.put("DisableAgentStopService", SyMUtil.getSyMParameter("DisableAgentStopService"));
           agentSettings.setRequestData(responseBody); 
           strQuery = agentSettings.toString();
       }
       else if(command.commandType.equalsIgnoreCase("UploadAgentLogs"))
       {
               CommandPayload uploadCommand = PayloadHandler.getInstance().createCommandPayload(command.commandType);
               
               strQuery = uploadCommand.toString();
         }
       // Only payloads that declare a CommandVersion are checked. When the agent is too old, the
       // command gets status 12, and so does its collection if the UUID names one, with an upgrade
       // message. The method then calls itself to pick the following command instead.
       JSONObject commandJSON = new JSONObject(strQuery);
       if (commandJSON.has("CommandVersion")) {
           if (!checkCommandApplicableForAgent(resourceId, commandJSON.getString("CommandVersion"))) {
               BMPCommandRepository.getInstance().updateResourceCommandStatus((Long)DBUtil.getValueFromDB("MdCommands", "COMMAND_UUID", command.commandUUID, "COMMAND_ID"), String.valueOf(resourceId), 1, 12);
               if (command.commandUUID.contains("Collection")) {
                   MDMCollectionStatusUpdate.getInstance().updateMdmConfigStatus(resourceId, command.commandUUID.split("=")[1], 12, "Upgrade the agent in this machine to apply this command");
               }
               strQuery = getNextCommand(resourceId);
           }
       }
       return strQuery;
   }

    /**
     * Returns true when the agent's version equals or exceeds the MIN_AGENT_VERSION stored for the
     * command version. Parts are compared as integers, so "10.10" beats "10.9". When all shared
     * parts are equal, the longer or equal-length version passes: agent "10.2.5" against minimum
     * "10.2" gives true, while "10.2" against "10.2.5" gives false.
     */
    public boolean checkCommandApplicableForAgent(Long resourceId, String commandVersion) throws Exception {
        String agentVerison = SoMUtil.getInstance().getAgentVersionForComputer(resourceId);
        String minAgentVersion = (String)DBUtil.getValueFromDB("BSPCommandVersionData", "COMMAND_VERSION", commandVersion, "MIN_AGENT_VERSION");
        if (agentVerison.trim().equalsIgnoreCase(minAgentVersion.trim())) {
            return true;
        }
        // Compare dot-separated version parts from the most significant one
        String[] agentVersions = agentVerison.split("\\.");
        String[] minAgentVersions = minAgentVersion.split("\\.");
        for (int i = 0; i < agentVersions.length && i < minAgentVersions.length; ++i) {
            if (Integer.parseInt(agentVersions[i]) > Integer.parseInt(minAgentVersions[i])) {
                return true;
            }
            if (Integer.parseInt(agentVersions[i]) < Integer.parseInt(minAgentVersions[i])) {
                return false;
            }
        }
        return agentVersions.length >= minAgentVersions.length;
    }

   /**
    * Queue file names take the form <customerId>-<resource NAME>-<post time>.txt, using the
    * resource id passed as strUDID. The queue is chosen by substring of CommandUUID in the order
    * AssetScan, BrowserComponents, Collection, so a UUID containing more than one keyword goes to
    * the first match.
    */
   private void addToQueue(Long customerId, String strUDID,JSONObject json)throws Exception {
       long postTime = BSPUtil.getCurrentTimeInMillis();
       String qFileName = customerId + "-" + DBUtil.getValueFromDB("Resource", "RESOURCE_ID", Long.valueOf(strUDID), "NAME") + "-" + DateTimeUtil.longdateToString(postTime, "dd-MMM-yyyy---hh-mm-ss") + ".txt";
       String strData = json.toString();
       String commandType = json.getString("CommandUUID");
       DCQueue queue = null;

       if (commandType.contains("AssetScan"))
       {
          queue = DCQueueHandler.getQueue("bmp-inv-data");
       }
       else if (commandType.contains("BrowserComponents"))
       {
           queue = DCQueueHandler.getQueue("bmp-patch-data");
       }
       else if(commandType.contains("Collection"))
       {
           queue = DCQueueHandler.getQueue("bmp-collection-data");
       }
       else
       {
           // Results of any other command type are not queued. Instead the command is deleted for
           // this resource, looked up by the second ';'-separated part of CommandUUID, which must
           // therefore be present.
           BMPCommandRepository.getInstance().deleteResourceCommand((Long)DBUtil.getValueFromDB("MdCommands", "COMMAND_UUID", commandType.split(";")[1], "COMMAND_ID"), Long.valueOf(json.optLong("RESOURCE_ID")));
           return;
       }
       // The queued data is the entire request JSON, not only its result fields, tagged with the
       // customer id and post time.
       DCQueueData queueData = new DCQueueData();
       queueData.fileName = qFileName;
       queueData.postTime = postTime;
       queueData.queueData = strData;
       queueData.customerID = customerId;
       queueData.queueExtnTableData = null;
       queue.addToQueue(queueData);

   }
}
