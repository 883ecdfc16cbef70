/*
 * Publishes a BMP profile or app collection. persistCollection saves the profile, links it to the
 * collection and sets the collection status. It then calls createJSON, which builds install and
 * remove command descriptions and, for non-app collections, has PayloadHandler generate the
 * profiles. createJSON then stores the commands and records the collection's file path. addCommand
 * stores command rows in MdCommands and reuses an existing row with the same UUID, and
 * addCollectionCommand links each command to the collection through MdCollectionCommand.
 * getInstance hands out a single lazily created instance. Of the ConfigOperations methods, only
 * persistCollection and addorUpdateCollectionMetaData do work, and failures in the publish path
 * are logged rather than thrown.
 */
package com.me.bmp.server.config;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.mdm.command.DeviceCommand;
import com.me.bmp.server.payload.PayloadHandler;
import com.me.bmp.server.profiles.BSPProfileHandler;
import com.me.bmp.server.util.BSPMetaDataUtil;
import com.me.devicemanagement.framework.server.config.ConfigOperations;
import com.me.devicemanagement.framework.server.config.SYMConfigUtil;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.server.logger.SyMLogger;
import com.me.devicemanagement.framework.server.util.SyMUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class BMPConfigHandler implements ConfigOperations {

    /**
     * Shared instance, created on the first getInstance call and returned by every later one.
     */
    private static BMPConfigHandler handler = null;
    /*Command Data Type*/
    public static final int BMP_COMMAND_DATA_TYPE = 1;
    /**
     * XML install file name; createJSON uses it only to build the collection metadata path, while
     * the command files use the JSON names below.
     */
    public static final String INSTALL_PROFILE = "install_profile.xml";
    public static final String REMOVE_PROFILE = "remove_profile.xml";
    /**
     * File names, under <client data dir>/bmp/profiles/<collectionID>, of the install and remove
     * command files that the MdCommands rows point to.
     */
    public static final String INSTALL_PROFILE_JSON = "install_profile.json";
    public static final String REMOVE_PROFILE_JSON = "remove_profile.json";
    private String className = BMPConfigHandler.class.getName();
    private static Logger logger = Logger.getLogger("BMPConfigurationLogger");
    /**
     * Public, so other classes can write to the publish audit trail; persistCollection writes
     * tab-separated profile ID, collection ID, kind and action.
     */
    public static Logger profileLogger = Logger.getLogger("BMPProfileConfigLogger");

    /**
     * Returns the shared handler, creating it on first use.
     */
    public static BMPConfigHandler getInstance() {
        if (handler == null) {
            handler = new BMPConfigHandler();
        }

        return handler;
    }

    /**
     * Expects collectionId, PROFILE_ID and LAST_MODIFIED_BY as Long, APP_CONFIG as Boolean, plus
     * the keys createJSON reads. Any exception is logged and not rethrown, and the same Properties
     * object is returned whether or not publishing finished.
     */
    @Override
    public Properties persistCollection(Properties collectionProps) throws SyMException {
        Long collectionID = null;
        Long profileID = null;
        int platformType = -1;
        Long modifiedUserID = null;
        try {
            logger.log(Level.FINE, "persistCollection(): collectionProps: ", collectionProps);
            collectionID = (Long) collectionProps.get("collectionId");
            profileID = (Long) collectionProps.get("PROFILE_ID");
            modifiedUserID = (Long) collectionProps.get("LAST_MODIFIED_BY");
            JSONObject profileMap = new JSONObject();
            profileMap.put("PROFILE_ID", profileID);
            profileMap.put("LAST_MODIFIED_BY", modifiedUserID);
            // The ID returned by addOrUpdateProfile replaces the one passed in, so the collection
            // link and the audit entry use the stored profile's ID.
            profileID = BSPProfileHandler.addOrUpdateProfile(profileMap);
            BSPProfileHandler.addOrUpdateRecentPublishedProfileToCollection(profileID, collectionID);
            
            //Update collection status once the profile is published
            BSPProfileHandler.addOrUpdateProfileCollectionStatus(collectionID, 110);
            // Runs only after the profile, the collection link and the status are saved;
            // createJSON catches its own exceptions, so a failure there still reaches the audit
            // entry below.
            createJSON(collectionProps);
            String appAction = "APP_ADDED_TO_REPOSITORY";
            // Boolean.FALSE.equals treats a missing addConfig as not false. Example: APP_CONFIG
            // true with addConfig false gives APP_MODIFIED_IN_REPOSITORY; with addConfig absent or
            // true it stays APP_ADDED_TO_REPOSITORY.
            if(((Boolean) collectionProps.get("APP_CONFIG")) && Boolean.FALSE.equals(collectionProps.get("addConfig"))){
                appAction ="APP_MODIFIED_IN_REPOSITORY" ;
            }
            // Non-app collections are always logged as Profile with PROFILE_PUBLISHED, whatever
            // appAction holds.
            BMPConfigHandler.profileLogger.log(Level.INFO, "{0}\t\t{1}\t\t{2}\t\t{3};", new Object[]{profileID, collectionID, ((Boolean) collectionProps.get("APP_CONFIG")) ? "App" : "Profile", ((Boolean) collectionProps.get("APP_CONFIG")) ? appAction : "PROFILE_PUBLISHED"});
        } catch (Exception ex) {
            SyMLogger.error(logger, className, "persistCollection", "Exception", ex);

        }
        return collectionProps;
    }

    /**
     * Returns false when isMobileConfig is absent; a present value must be a Boolean.
     */
    public boolean isMobileConfig(Properties collectionProps) {
        boolean isMobileConfig = false;
        if (collectionProps.get("isMobileConfig") != null) {
            isMobileConfig = (Boolean) collectionProps.get("isMobileConfig");
        }
        return isMobileConfig;
    }

    /**
     * Builds the install and remove command metadata for a collection, registers the commands when
     * addConfig allows, and records the collection file path. Reads collectionId, APP_CONFIG,
     * collectionDO, CUSTOMER_ID and PROFILE_PAYLOAD_IDENTIFIER from the props. Any exception is
     * logged and ends the method at that step.
     */
    private void createJSON(Properties collectionProps) {
        Long collectionID = null;
        Long customerID = null;
        Boolean isAppPolicy = false;
        try {
            logger.log(Level.FINE, "createJSON : collectionProps: ", collectionProps);
            collectionID = (Long) collectionProps.get("collectionId");
            isAppPolicy = (Boolean) collectionProps.get("APP_CONFIG");
            
            DataObject collectionDO = (DataObject) collectionProps.get("collectionDO");
            Row collectionRow = collectionDO.getRow("Collection");
            String collectionName = (String) collectionRow.get("COLLECTION_NAME");
            // If the collection's config IDs include 553, 554 or 556, the install command is
            // marked as using dynamic variables.
            List configIdList = BMPConfigUtil.getConfigIds(collectionID);
            Boolean dynamicVariable = Boolean.FALSE;
            if ((configIdList.contains(new Integer(553))) || (configIdList.contains(new Integer(554))) || (configIdList.contains(new Integer(556)))) {
                dynamicVariable = Boolean.TRUE;
            }
            customerID = (Long) collectionProps.get("CUSTOMER_ID");
            // Example: for collection 42 the install file is <client data
            // dir>/bmp/profiles/42/install_profile.json, with File.separator between parts.
            String mdmProfileDir = BSPMetaDataUtil.getInstance().getClientDataDir(customerID) + File.separator + "bmp" + File.separator + "profiles" + File.separator + collectionID;
            String installProfileFileName = mdmProfileDir + File.separator + INSTALL_PROFILE_JSON;
            String removeProfileFileName = mdmProfileDir + File.separator + REMOVE_PROFILE_JSON;

            logger.log(Level.INFO, "createJSON #####  Going to create profile file in  : {0}", installProfileFileName);

            PayloadHandler payloadHdlr = PayloadHandler.getInstance();
            List metaDataList = new ArrayList();
            DeviceCommand installCommand = new DeviceCommand();
            DeviceCommand removeCommand = new DeviceCommand();
            Properties installProperties = new Properties();
            Properties removeProperties = new Properties();

            String clientDataDir = BSPMetaDataUtil.getInstance().getClientDataDir(customerID);
            // Same paths as installProfileFileName and removeProfileFileName, rebuilt from a
            // second getClientDataDir call; these are the paths stored in the command rows.
            installCommand.commandFilePath = clientDataDir + File.separator + "bmp" + File.separator + "profiles" + File.separator + collectionID + File.separator + INSTALL_PROFILE_JSON;
            removeCommand.commandFilePath = clientDataDir + File.separator + "bmp" + File.separator + "profiles" + File.separator + collectionID + File.separator + REMOVE_PROFILE_JSON;
            // App collections only get command types here; no profile is generated and no UUID is
            // assigned in this method.
            if (isAppPolicy) {
                installCommand.commandType = "InstallApplication";
                removeCommand.commandType = "RemoveApplication";
            } else {
                // getProperty returns null when the key is missing or its value is not a String.
                String payloadIdentifier = collectionProps.getProperty("PROFILE_PAYLOAD_IDENTIFIER", null);
                // PayloadHandler builds the profiles at the given paths and returns the UUIDs that
                // addCommand later uses to find or create MdCommands rows.
                installCommand.commandUUID = payloadHdlr.generateProfile(collectionID, installProfileFileName);
                removeCommand.commandUUID = payloadHdlr.generateRemoveProfile(payloadIdentifier, collectionID, removeProfileFileName);
                installCommand.commandType = "InstallProfile";
                removeCommand.commandType = "RemoveProfile";

                // Only the install command carries the flag; the remove command keeps the value
                // DeviceCommand gives it.
                installCommand.dynamicVariable = dynamicVariable;
            }
            // Each command is flattened to a Properties entry with string values;
            // addCollectionCommand reads them back by these same keys, so both sides must match.
            installProperties.setProperty("commandUUID", installCommand.commandUUID);
            installProperties.setProperty("commandType", installCommand.commandType);
            installProperties.setProperty("commandFilePath", installCommand.commandFilePath);
            // String.valueOf turns the flag into text that Boolean.valueOf parses back; a null
            // flag becomes the text null and reads back as false.
            installProperties.setProperty("dynamicVariable", String.valueOf(installCommand.dynamicVariable));
            // The install entry is added first, so its collection command row is built before the
            // remove one.
            metaDataList.add(installProperties);

            removeProperties.setProperty("commandUUID", removeCommand.commandUUID);
            removeProperties.setProperty("commandType", removeCommand.commandType);
            removeProperties.setProperty("commandFilePath", removeCommand.commandFilePath);
            removeProperties.setProperty("dynamicVariable", String.valueOf(removeCommand.dynamicVariable));
            metaDataList.add(removeProperties);
           
            Boolean addConfigCommand = (Boolean)collectionProps.get("addConfig");
            if (addConfigCommand == null || addConfigCommand) {  //Commands are added unless the addConfig flag is explicitly false
                addCollectionCommand(collectionID, metaDataList);
            }
            // Registered under the domain name BMP; this runs even when addConfig is false.
            mdmProfileDir = mdmProfileDir + File.separator + INSTALL_PROFILE;

            getInstance().addorUpdateCollectionMetaData(collectionID, mdmProfileDir, "BMP");

        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Exception in createJSON", ex);
        }
    }

    /**
     * Finds the MdCommands row with the command's UUID, inserts one if none exists, and returns
     * its COMMAND_ID; returns -1 when the UUID is null. commandStr is overwritten with -- first,
     * so COMMAND_DATA_VALUE is always set. DataAccessExceptions are logged and rethrown.
     */
    private Long addCommand(DeviceCommand command) throws Exception {
        logger.log(Level.INFO, "addCommand(): command.commandUUID", command.commandUUID);
        SelectQuery sQuery;
        DataObject dataObject;
        Row commandRow;
        Long commandID = null;
        try {
            command.commandStr = "--";
            if (command.commandUUID != null) {
                sQuery = new SelectQueryImpl(new Table("MdCommands"));
                Criteria criteria = new Criteria(Column.getColumn("MdCommands", "COMMAND_UUID"), command.commandUUID, 0, false);
                sQuery.setCriteria(criteria);
                sQuery.addSelectColumn(new Column("MdCommands", "COMMAND_ID"));
                dataObject = SyMUtil.getPersistence().get(sQuery);
                // When a row already exists the insert is skipped and its ID is read below, so
                // republishing with the same UUID reuses the same command.
                if (dataObject.isEmpty()) {
                    try {
                        commandRow = new Row("MdCommands");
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

                        //Handling Concurrency when Command gets added by another Transaction in another thread
                        dataObject = SyMUtil.getPersistence().add(dataObject);
                    } catch (DataAccessException exp) {
                        int errorCode = exp.getErrorCode();
                        if (errorCode == 1001) { //This code will be executed when the command is added in different thread
                            profileLogger.log(Level.WARNING, "DeviceCommand Seems to be already added by another Transaction, So gracefully handle the Exception", exp);
                            // Repeats the lookup so the ID below comes from the row the other
                            // transaction committed.
                            dataObject = SyMUtil.getPersistence().get(sQuery);
                        } else {
                            // Other database errors reach the outer catch, which logs and rethrows
                            // them.
                            throw exp;
                        }
                    }
                }
                // Read from whichever ran last: the DataObject returned by add, or the lookup.
                commandID = (Long) dataObject.getFirstValue("MdCommands", "COMMAND_ID");
                return commandID;
            }
            return -1L;
        } catch (DataAccessException exp) {
            profileLogger.log(Level.WARNING, "Exception While adding Command {0}", exp);
            throw exp;
        }
    }

    /**
     * Turns each metadata Properties into a DeviceCommand, stores it through addCommand and links
     * it to the collection. Command rows are committed one at a time inside the loop, while all
     * MdCollectionCommand rows go in one add at the end. A failure partway therefore leaves the
     * earlier commands stored but no links. Exceptions are logged, not thrown.
     */
    public void addCollectionCommand(Long collectionID, List collectionMetaDataList) {
        logger.log(Level.INFO, "addCollectionCommand(): collectionID:", collectionID);
        logger.log(Level.INFO, "addCollectionCommand(): collectionMetaDataList:", collectionMetaDataList);
        try {
            Long commandID;
            String commandUUID;
            String commandFilePath;
            String commandType;
            Boolean dynamicVariable;
            DeviceCommand command;
            DataObject dataObject = SyMUtil.getPersistence().constructDataObject();
            for (int i = 0; i < collectionMetaDataList.size(); i++) {
                Properties collectionMetaData = (Properties) collectionMetaDataList.get(i);
                commandUUID = (String) collectionMetaData.get("commandUUID");
                commandFilePath = (String) collectionMetaData.get("commandFilePath");
                commandType = (String) collectionMetaData.get("commandType");
                // Boolean.valueOf gives true only for the text true, ignoring case; missing or
                // null text gives false.
                dynamicVariable = Boolean.valueOf((String) collectionMetaData.get("dynamicVariable"));
                command = new DeviceCommand();
                command.commandUUID = commandUUID;
                command.commandFilePath = commandFilePath;
                command.commandType = commandType;
                command.commandDataType = BMP_COMMAND_DATA_TYPE;
                command.dynamicVariable = dynamicVariable;
                // A null UUID makes addCommand return -1, and that value is still written as the
                // COMMAND_ID of the link row.
                commandID = addCommand(command);

                Row collectionCommandRow = new Row("MdCollectionCommand");
                collectionCommandRow.set("COLLECTION_ID", collectionID);
                collectionCommandRow.set("COMMAND_ID", commandID);
                dataObject.addRow(collectionCommandRow);
            }
            // Skips the write when the metadata list was empty.
            if (!dataObject.isEmpty()) {
                SyMUtil.getPersistence().add(dataObject);
            }
        } catch (Exception exp) {
            logger.log(Level.SEVERE, "Exception in addCollectionCommand", exp);
        }

    }

    /**
     * Delegates to the framework's SYMConfigUtil with the given domain name; createJSON passes
     * BMP.
     */
    @Override
    public void addorUpdateCollectionMetaData(Long collectionId, String collectionPath, String domainNBName) throws SyMException {
        SYMConfigUtil.addorUpdateCollectionMetaData(collectionId, collectionPath, domainNBName);
    }

    /**
     * This and every later override throws UnsupportedOperationException; publishing goes through
     * persistCollection.
     */
    @Override
    public Properties persistAndDeployCollection(Properties collectionProps) throws SyMException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public Properties persistModifiedCollection(Properties collectionProps) throws SyMException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public Properties persistAndDeployModifiedCollection(Properties collectionProps) throws SyMException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public Properties deployCollection(Long collectionId, String userName) throws SyMException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public Properties deleteCollection(Long collectionId) throws SyMException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public Properties suspendCollection(Long collectionId) throws SyMException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public Properties suspendCollection(Long collectionId, Long userID) throws SyMException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public Properties resumeCollection(Long collectionId, Long userID) throws SyMException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public Properties resumeCollection(Long collectionId) throws SyMException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void moveCollectionsToTrash(List<Long> collectionIds, Long userID) throws SyMException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

}
