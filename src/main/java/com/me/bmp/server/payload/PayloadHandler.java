/*
 * Builds device command payloads and writes profile install and removal commands to files. Each
 * command starts from CommandPayload through createCommandPayload, so its CommandUUID is
 * "<type>;<type>" until a caller overrides it. For profiles, getProfilePayloadData turns a
 * collection's stored configurations into ConfigurationPayload JSON through DO2PayloadHandler.
 * generateProfile wraps that JSON as InstallProfile RequestData, while generateRemoveProfile first
 * blanks every setting with changeToRemoveProfilePayload. Both then add a CommandScope read from
 * the collection's Profile row, write the command JSON to the given file, and return the command
 * UUID, or null after logging any exception.
 */
package com.me.bmp.server.payload;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.bmp.server.config.BMPConfigUtil;
import com.me.bmp.server.transform.DO2PayloadHandler;
import com.me.bmp.server.util.BSPUtil;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.mdm.server.config.MDMCollectionUtil;

import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PayloadHandler {

    /**
     * Shared instance, created lazily by getInstance on its first call.
     */
    private static PayloadHandler pHandler = null;

    private Logger logger = Logger.getLogger("BMPConfigurationLogger");
    /**
     * Names the same logger as the private field, so both write to one Logger instance.
     */
    public Logger mdmLogger = Logger.getLogger("BMPConfigurationLogger");

    public static PayloadHandler getInstance() {
        if (pHandler == null) {
            pHandler = new PayloadHandler();
        }
        return pHandler;
    }

    /**
     * 
     * Create basic skeleton for command payload
     * 
     * @param requestType
     *            A string that indicate device will perform which command
     * @return A skeleton of command payload
     * @throws JSONException
     */
    public CommandPayload createCommandPayload(String requestType) throws JSONException {
        // The constructor picks a random CommandUUID, which the two calls below replace.
        CommandPayload cPayload = new CommandPayload();

        cPayload.setRequestType(requestType);
        // Reads the RequestType just set, so for "DeviceLock" the CommandUUID ends up
        // "DeviceLock;DeviceLock" and the random part is discarded.
        cPayload.setCommandUUID(requestType);

        return cPayload;
    }

    /**
     * Request type AndroidInvScan gives CommandUUID "AndroidInvScan;AndroidInvScan"; the FINE
     * record prints the whole command JSON.
     */
    public CommandPayload createDeviceScanCommand() throws JSONException {
        CommandPayload cPayload = createCommandPayload("AndroidInvScan");
        mdmLogger.log(Level.INFO, "AndroidInvScan Command has been created successfully");
        mdmLogger.log(Level.FINE, "{0} Command Payload Data : {1}",new Object[]{ "AndroidInvScan",cPayload.toString()});
        return cPayload;

    }
    
    
    public CommandPayload createContainerScanCommand() throws JSONException {
        CommandPayload cPayload = createCommandPayload("AndroidInvScanContainer");
        mdmLogger.log(Level.INFO, "AndroidInvScan Command has been created successfully");
        mdmLogger.log(Level.FINE, "{0} Command Payload Data : {1}",new Object[]{ "AndroidInvScanContainer",cPayload.toString()});
        return cPayload;

    }

    public CommandPayload createAssetScanCommand() throws JSONException {
        CommandPayload cPayload = createCommandPayload("AssetScan");
        mdmLogger.log(Level.INFO, "AssetScan Command has been created successfully");
        mdmLogger.log(Level.FINE, "{0} Command Payload Data : {1}",new Object[]{ "AssetScan",cPayload.toString()});
        return cPayload;
    }
    
    public CommandPayload createAssetScanContainerCommand() throws JSONException {
        CommandPayload cPayload = createCommandPayload("AssetScanContainer");
        mdmLogger.log(Level.INFO, "AssetScanContainer Command has been created successfully");
        mdmLogger.log(Level.FINE, "{0} Command Payload Data : {1}",new Object[]{ "AssetScanContainer",cPayload.toString()});
        return cPayload;
    }
    
    public CommandPayload createDeviceLockCommand() throws JSONException {
        CommandPayload cPayload = createCommandPayload("DeviceLock");
        mdmLogger.log(Level.INFO, "DeviceLock Command has been created successfully");
        mdmLogger.log(Level.FINE, "{0} Command Payload Data : {1}",new Object[]{ "DeviceLock",cPayload.toString()});
        return cPayload;
    }

    public CommandPayload createDeviceInfoCommand() throws JSONException {
        CommandPayload cPayload = createCommandPayload("DeviceInfo");
        mdmLogger.log(Level.INFO, "DeviceInfo Command has been created successfully");
        mdmLogger.log(Level.FINE, "{0} Command Payload Data : {1}",new Object[]{ "DeviceInfo",cPayload.toString()});
        return cPayload;
    }
    
    public CommandPayload createDeviceRingCommand() throws JSONException {
        // Sends request type RemoteAlarm, although the log lines call it DeviceRing.
        CommandPayload cPayload = createCommandPayload("RemoteAlarm");
        mdmLogger.log(Level.INFO, "DeviceRing Command has been created successfully");
        mdmLogger.log(Level.FINE, "{0} Command Payload Data : {1}",new Object[]{ "DeviceRing",cPayload.toString()});
        return cPayload;
    }

    /**
     * Logs only at FINE, with no INFO line.
     */
    public CommandPayload createClearPasscodeCommand() throws JSONException { 
        CommandPayload cPayload = createCommandPayload("ClearPasscode");
        mdmLogger.log(Level.FINE, "{0} Command Payload Data : {1}",new Object[]{ "ClearPasscode",cPayload.toString()});
        return cPayload;
    }

    public CommandPayload createPersonalAppsInfoCommand() throws JSONException {
        CommandPayload cPayload = createCommandPayload("PersonalAppsInfo");
        mdmLogger.log(Level.FINE, "{0} Command Payload Data : {1}",new Object[]{ "PersonalAppsInfo",cPayload.toString()});
        return cPayload;
    }
    
    public CommandPayload createRemoveProfileCommand(String profileName, Long collectionID) throws JSONException {
    	CommandPayload cPayload = createCommandPayload("RemoveProfile");
    	// Rebuilds the same configuration JSON that an install of this collection carries, so the
    	// removal names the same payloads.
    	org.json.JSONObject idenJSON = new org.json.JSONObject(getProfilePayloadData(collectionID));
    	changeToRemoveProfilePayload(idenJSON);        
        cPayload.setRequestData(idenJSON);
        // Gives "RemoveProfile;Collection=<id>", which generateRemoveProfile returns to its
        // caller.
        cPayload.setCommandUUID("Collection="+collectionID.toString());
        logger.log(Level.INFO, "RemoveProfile Command has been created successfully");
        logger.log(Level.FINE, "{0} Command Payload Data : {1}",new Object[]{ "RemoveProfile",cPayload.toString()});
        return cPayload;
    }

    public Integer getProfileScopeForCollection(Long CollectionId) throws DataAccessException {
        // Joins Collection to ProfileToCollection to Profile on the shared ID columns and filters
        // on the given collection ID, so the result holds the Profile row linked to that
        // collection.
        SelectQuery sQuery = new SelectQueryImpl(new Table("Collection"));
        Join collectionJoin = new Join("Collection", "ProfileToCollection",
                new String[] { "COLLECTION_ID" }, new String[] { "COLLECTION_ID" }, 2);
        Join profileJoin = new Join("ProfileToCollection","Profile", new String[] { "PROFILE_ID" }, new String[] { "PROFILE_ID" },
                2);
        sQuery.addJoin(collectionJoin);
        sQuery.addJoin(profileJoin);
        sQuery.addSelectColumn(new Column(null, "*"));
        Criteria deviceCriteria = new Criteria(new Column("Collection", "COLLECTION_ID"), CollectionId, 0);
        sQuery.setCriteria(deviceCriteria);
        DataObject dO = BSPUtil.getPersistence().get(sQuery);
        Row profileRow = dO.getRow("Profile");
        // Default used when no Profile row is found; setScope turns 0 into "Machine".
        Integer scope = 0;
        if(profileRow != null) {
            // The cast expects SCOPE to hold an Integer, which setScope then maps to a scope
            // string.
            scope = (Integer) profileRow.get("SCOPE");            
        }
        return scope;
    }

    /**
     * Returns null on any failure, a failed write of the profile file included.
     */
    public String generateProfile(Long CollectionId, String profileFileName) {
        CommandPayload commandPayload;
        String commandUUID = null;
        try {            
            // Here the UUID becomes "InstallProfile;InstallProfile"; it is replaced below.
            commandPayload =  createCommandPayLoad("InstallProfile");
            String payloadData = getProfilePayloadData(CollectionId);
            logger.log(Level.INFO, "Profile payloadData for collection ID -- {0} \n\n{1}",
                    new Object[] { CollectionId, payloadData });
            
            // The configuration is parsed back from its string form so that it is stored as a
            // nested object rather than as a quoted string.
            commandPayload.setRequestData(new org.json.JSONObject(payloadData));
            // Collection 5 gives CommandUUID "InstallProfile;Collection=5", the value returned on
            // success.
            commandPayload.setCommandUUID("Collection="+CollectionId.toString());
            commandPayload.setScope(getProfileScopeForCollection(CollectionId));
            commandUUID = commandPayload.getCommandUUID();
            String plist = commandPayload.getPayloadJSON().toString();
            // Writes the JSON text encoded with the platform default charset.
            ApiFactoryProvider.getFileAccessAPI().writeFile(profileFileName, plist.getBytes());
            logger.log(Level.INFO, "Profile file {0} has been generated successfully",profileFileName);
        }
        catch(Exception ex) {
            logger.log(Level.SEVERE, "Exception while getting generateProfile ", ex);
            // Discards the UUID read before the failure, so a failed write yields null even though
            // the UUID was already read.
            commandUUID = null;
        }
        return commandUUID;
    }
    
    /**
     * Same steps as createCommandPayload, but without logging.
     */
    private CommandPayload createCommandPayLoad(String requestType)throws JSONException
    {
            CommandPayload cPayload = new CommandPayload();
            cPayload.setRequestType(requestType);
            cPayload.setCommandUUID(requestType);

            return cPayload;
    }

    /**
     * Returns the configuration payload JSON as a string, or null when loading the collection or
     * its configurations throws SyMException, which is logged.
     */
    private String getProfilePayloadData(Long CollectionId){
        String cfgPayload = null;
        try {
            DataObject colObject = MDMCollectionUtil.getCollection(CollectionId);
            List configList = BMPConfigUtil.getConfigurations(CollectionId);
            DO2PayloadHandler handler = new DO2PayloadHandler();
            // Builds the ConfigurationPayload from the collection data and its configuration list.
            ConfigurationPayload cPayload = handler.createPayload(colObject, configList);
            cfgPayload = cPayload.getPayloadJSON().toString();
        }
        catch (SyMException ex) {
            logger.log(Level.SEVERE,"Exception ",ex);
        }
        return cfgPayload;
    }

    /**
     * The profileID is used as a collection ID, both for building the payload and for the scope
     * lookup.
     */
    public String generateRemoveProfile( String profileName, Long profileID, String profileFileName ){
        CommandPayload commandPayload; 
        String commandUUID = null;
        try
        {
	        commandPayload = createRemoveProfileCommand(profileName, profileID);
            // Read before the scope lookup and the write; it is cleared again if either of them
            // fails.
            commandUUID = commandPayload.getCommandUUID();
	        // Adds CommandScope from the same Profile lookup used for installs, so the removal
	        // targets the same scope.
	        commandPayload.setScope(getProfileScopeForCollection(profileID));
	        
	        // toString returns the same JSON text as getPayloadJSON().toString() in
	        // generateProfile.
	        String plist = commandPayload.toString();
                    ApiFactoryProvider.getFileAccessAPI().writeFile(profileFileName,plist.getBytes());
                logger.log(Level.INFO,"Profile file {0} has been generated successfully",profileFileName);
        }
        catch(Exception exp){
            logger.log(Level.SEVERE, "Exception  ", exp);
            commandUUID = null;
        }
        return commandUUID;
    }

    /**
     * Sets every value of each payload's content to "-1" so that the
     * profile payload can be sent as a removal request.
     *
     * @param payloadData
     */
    public void changeToRemoveProfilePayload(org.json.JSONObject payloadData){
        try{
        	// Expects a PayloadContent array; if it or any nested key is missing, the exception is
        	// only logged, and elements already processed stay changed.
        	org.json.JSONArray tempJSON = payloadData.getJSONArray("PayloadContent");

    		for(int i = 0; i < tempJSON.length(); i++){
    			org.json.JSONObject json=tempJSON.getJSONObject(i);
    			String payloadType = json.getString("PayloadType");
    			// Each element keeps its settings under a key equal to its own PayloadType, e.g.
    			// {"PayloadType":"T","T":{"a":"x","b":true}} becomes
    			// {"PayloadType":"T","T":{"a":"-1","b":"-1"}}.
    			org.json.JSONObject jsontemp=json.getJSONObject(payloadType);
    			Iterator<?> iter=jsontemp.keys();
    			while(iter.hasNext()){
    				String key=(String)iter.next();
    				// Only the values of existing keys are replaced, so the key set being iterated
    				// stays the same.
    				jsontemp.put(key,"-1");
    			}
    			json.put(payloadType,jsontemp);
    			tempJSON.put(i,json);
    		}
        } 
        catch(Exception ex){
            // Logs to a different logger from the rest of this class and passes no message.
            Logger.getLogger("BMPProfileConfigLogger").log(Level.SEVERE, null, ex);
        }
    }
    
    /**
     * No logging here; the CommandUUID is "RemoveOldAgent;RemoveOldAgent".
     */
    public CommandPayload createUnManageOldAgentCommand() throws JSONException {
        CommandPayload cPayload = createCommandPayload("RemoveOldAgent");
        return cPayload;
    }

    
}
