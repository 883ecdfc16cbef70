/*
 * Takes a status message from an agent and records it. processData copies each key of the
 * MessageData object into a Properties map as Strings and adds the Boolean IS_STANDALONE flag. It
 * then either passes the map to the shared agent status updater or, for an add-on install within
 * the licensed count, upserts the computer's ManagedResourceBsp row. When the reported
 * installation status is 22 for a managed computer, both paths run post-installation steps, record
 * the install source and write a per-computer JSON file under the domain's resources directory.
 * prepareRequest turns an HTTP request body into the JSONObject these methods read.
 */
package com.me.bmp.agent.handlers;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.admin.SoMUtil;
import com.adventnet.sym.server.agent.AgentStatusUpdator;
import com.adventnet.sym.server.fileaccess.ApiFactory;
import com.me.bmp.server.addons.BSPApplicationAddOnHandler;
import com.me.bmp.server.agent.PostInstallationHandler;
import com.me.bmp.server.metracker.METrackerFacade;
import com.me.bmp.server.som.BMPSOMHandler;
import com.me.bmp.server.util.BSPMetaDataUtil;
import com.me.bmp.server.util.BSPUtil;
import com.me.bmp.util.JSONUtil;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.onpremise.server.util.EventConstant;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONObject;

public class AgentServerStatusUpdateHandler {
    private Logger logger = Logger.getLogger("BSPAgentStatusUpdateLogger");
    private Logger accesslogger = Logger.getLogger("BSPAgentContactLogger");
    private String separator = "\t";
    
    /**
     * Always answers "success"; any failure in processData reaches the caller as a
     * RuntimeException, not as a different response string.
     */
    public String processRequest(JSONObject request) throws Exception {
        
        String responseData = "success";
        processData(request);
        return responseData;
    }


    public void processData(JSONObject json) {
        String sourceMethod = "processData";
        String strXml = null;
        try
        {
            Long startTime = System.currentTimeMillis();
            Properties prop = new Properties();
            DataAccess.constructDataObject();
            
            // Values are read with getString, so every agent field lands in the map as a String,
            // which the later Integer.parseInt calls on INSTALLATION_STATUS rely on. A missing
            // MessageData object makes keys() fail, and that exception is rethrown wrapped.
            JSONObject agentParams = json.optJSONObject("MessageData");
            logger.log(Level.SEVERE, " -- Message Data from Agent : \n"+ agentParams);
            
            Iterator<String> myIter = agentParams.keys();
            while(myIter.hasNext()){
                String key = myIter.next().toString();
                String value = agentParams.getString(key);
                prop.put(key, value);
            }
            
            // Stored as a Boolean rather than a String, so the cast below works. getBoolean throws
            // if the flag is absent, which ends the call through the catch block.
            prop.put("IS_STANDALONE", json.getBoolean("IS_STANDALONE"));
            if (!prop.isEmpty()) {
                if ((Boolean) prop.get("IS_STANDALONE")) {
                    updateBSPStandAlone(prop);
                }
                else {
                    // Add-on updates go ahead only while one more install still fits the license.
                    // With 9 installed and 10 licensed, 9 + 1 <= 10 passes. With 10 installed, 11
                    // > 10, and the message is dropped without an error.
                    if (new BSPApplicationAddOnHandler().getAddonInstalledCount() + 1 <= new BSPApplicationAddOnHandler()
                            .getLicensedResourceCountForAddon()) {
                        updateDCBSPAddonResource(prop);
                    }
                }
                logger.log(Level.INFO, "Agent Installation Status Update Ends Here.");
            }
        }
        catch (Exception exp) {
            logger.log(Level.INFO,"Received XML Data : "+ strXml);
            logger.log(Level.WARNING, "Exception occured while updating the status ", exp);
            throw new RuntimeException(exp);
        }
    }

    /**
     * Runs the generic status update first, so the follow-up steps see the computer already
     * updated. The casts expect INSTALLATION_STATUS, NAME, DOMAIN_NETBIOS_NAME and INSTALL_SOURCE
     * as Strings, and RESOURCE_ID and CUSTOMER_ID as Long objects.
     */
    public void updateBSPStandAlone(Properties properties) throws Exception {
        AgentStatusUpdator.getInstance().updateAgentStatus(properties,EventConstant.DC_SYSTEM_USER);
        logger.log(Level.INFO, "Agent Installation Status Update");
        logger.log(Level.FINEST, "Going to call updateAgentStatus of AgentStatusUpdator");
        if (properties.get("INSTALLATION_STATUS") != null) {
            int status = Integer.parseInt((String) properties.get("INSTALLATION_STATUS"));
            Long resourceId = (Long) properties.get("RESOURCE_ID");
            // Follow-up work happens only for status 22 on a computer that BMPSOMHandler reports
            // as managed. Any other status ends the method after the generic update.
            if (status == 22 && BMPSOMHandler.isManagedComputer(resourceId)) {
                PostInstallationHandler.getInstance().checkPostInstallation(resourceId);
                PostInstallationHandler.getInstance().addPostInstallationCommand(resourceId);
                new METrackerFacade().checkAndUpdateOnceManagedStatus();
                new METrackerFacade().addOrUpdateAgentInstallSrc((String) properties.get("INSTALL_SOURCE"));
                updateManagedComputerToInstallSource((String) properties.get("INSTALL_SOURCE"), resourceId);

                // Resolving the path first also creates the domain's resources directory and
                // rejects a computer name that would leave it. An IllegalArgumentException from
                // that check propagates out of this method.
                String compNamePath = getComputerNameJSONPath((String) properties.get("NAME"), (String) properties.get("DOMAIN_NETBIOS_NAME"), (Long) properties.get("CUSTOMER_ID"));
                Properties props = new Properties();
                // The JSON file records the resource id and IS_DELETED as string values, the
                // latter as "false".
                props.put("RESOURCE_ID", String.valueOf(resourceId));
                props.put("IS_DELETED", String.valueOf(Boolean.FALSE));
                ApiFactory.getFileAccessAPI().isFileExists(compNamePath);
                generateComputerNameJSON((String) properties.get("NAME"), (String) properties.get("DOMAIN_NETBIOS_NAME"), props, (Long) properties.get("CUSTOMER_ID"));
            }
        }
    }

    /**
     * Finds the computer by NAME and DOMAIN_NETBIOS_NAME, joining Resource and the optional
     * ManagedResourceBsp row, then writes install state onto the BSP row. If no ManagedComputer
     * row matches, nothing is written and resourceId stays null for the follow-up step.
     */
    public void updateDCBSPAddonResource(Properties properties) throws Exception {
        String computerName = (String)properties.get("NAME");
        String netbiosName = (String)properties.get("DOMAIN_NETBIOS_NAME");
        SelectQuery sq = new SelectQueryImpl(Table.getTable("ManagedComputer"));
        sq.addJoin(new Join("ManagedComputer", "Resource", new String[] { "RESOURCE_ID" }, new String[] { "RESOURCE_ID" }, 2));
        sq.addJoin(new Join("Resource", "ManagedResourceBsp", new String[] { "RESOURCE_ID" }, new String[] { "MANAGED_RESOURCE_ID" }, 1));
        sq.addSelectColumn(new Column("ManagedComputer", "*"));
        sq.addSelectColumn(new Column("ManagedResourceBsp", "*"));
        sq.setCriteria(new Criteria(new Column("Resource", "NAME"), computerName, 0, false).and(new Criteria(new Column("Resource", "DOMAIN_NETBIOS_NAME"), netbiosName, 0)));
        DataObject dataObject = DataAccess.get(sq);
        Long resourceId = null;
        if (!dataObject.isEmpty()) {
            Row managedRow = dataObject.getRow("ManagedComputer");
            if (managedRow != null) {
                Row managedBSPRow = dataObject.getRow("ManagedResourceBsp");
                // A computer seen for the first time by the add-on has no BSP row yet, so one is
                // created, keyed by the ManagedComputer resource id. The same update call below
                // saves either the new row or the fetched one.
                if (managedBSPRow == null) {
                    managedBSPRow = new Row("ManagedResourceBsp");
                    managedBSPRow.set("MANAGED_RESOURCE_ID", managedRow.get("RESOURCE_ID"));
                    dataObject.addRow(managedBSPRow);
                }
                if (properties.get("INSTALLATION_STATUS") != null) {
                    managedBSPRow.set("INSTALLATION_STATUS", Integer.parseInt((String)properties.get("INSTALLATION_STATUS")));
                }
                // MANAGED_STATUS is derived from the reported status. INSTALLATION_STATUS "22"
                // gives 61, "23" gives 62, and a message with no INSTALLATION_STATUS gives 62.
                if (properties.get("INSTALLATION_STATUS") != null) {
                    managedBSPRow.set("MANAGED_STATUS", Integer.valueOf(61));
                    int status = Integer.parseInt((String)properties.get("INSTALLATION_STATUS"));
                    if (status == 23) {
                        managedBSPRow.set("MANAGED_STATUS", Integer.valueOf(62));
                    }
                }
                else {
                    managedBSPRow.set("MANAGED_STATUS", Integer.valueOf(62));
                }
                managedBSPRow.set("COMPONENT_VERSION", properties.get("AGENT_VERSION"));
                // The access time is the server's clock at processing time, not a time sent by the
                // agent.
                managedBSPRow.set("LAST_ACCESS_TIME", Long.valueOf(System.currentTimeMillis()));
                dataObject.updateRow(managedBSPRow);
                DataAccess.update(dataObject);
                resourceId = (Long)managedBSPRow.get("MANAGED_RESOURCE_ID");
            }
        }
        if (properties.get("INSTALLATION_STATUS") != null) {
            int status = Integer.parseInt((String)properties.get("INSTALLATION_STATUS"));
            if (status == 22 && BMPSOMHandler.isManagedComputer(resourceId)) {
                // Unlike the standalone path, the post-installation command is added only when
                // checkPostInstallation returns true.
                if (PostInstallationHandler.getInstance().checkPostInstallation(resourceId))
                    PostInstallationHandler.getInstance().addPostInstallationCommand(resourceId);
                new METrackerFacade().checkAndUpdateOnceManagedStatus();
                new METrackerFacade().addOrUpdateAgentInstallSrc((String)properties.get("INSTALL_SOURCE"));
                updateManagedComputerToInstallSource((String)properties.get("INSTALL_SOURCE"), resourceId);

                // CUSTOMER_ID passes through String.valueOf and Long.parseLong, so it may be held
                // as either a Long or a numeric String. A missing value becomes "null" and fails
                // to parse.
                String compNamePath = getComputerNameJSONPath((String) properties.get("NAME"), (String) properties
                                .get("DOMAIN_NETBIOS_NAME"),
                        Long.parseLong(String
                                .valueOf(properties.get("CUSTOMER_ID"))));
                Properties props = new Properties();
                props.put("RESOURCE_ID", String.valueOf(resourceId));
                props.put("IS_DELETED", String.valueOf(Boolean.FALSE));
                ApiFactory.getFileAccessAPI().isFileExists(compNamePath);
                generateComputerNameJSON((String) properties.get("NAME"), (String) properties.get("DOMAIN_NETBIOS_NAME"), props,
                        Long.parseLong(String.valueOf(properties.get("CUSTOMER_ID"))));
            }
        }
    }
    /**
     * Upserts one install-source row per resource. The first row found for the id gets the new
     * INSTALL_TYPE; if there is none, a new row is added. Nothing happens if the persistence layer
     * returns no DataObject.
     */
    public static void updateManagedComputerToInstallSource(String installSource, Long resourceId) throws Exception {
        SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("ManagedComputerToInstallSource"));
        selectQuery.addSelectColumn(new Column("ManagedComputerToInstallSource", "RESOURCE_ID"));
        selectQuery.addSelectColumn(new Column("ManagedComputerToInstallSource", "INSTALL_TYPE"));
        selectQuery.setCriteria(new Criteria(new Column("ManagedComputerToInstallSource", "RESOURCE_ID"), resourceId, 0));
        DataObject dO = BSPUtil.getPersistence().get(selectQuery);
        if (dO != null) {
            Iterator it = dO.getRows("ManagedComputerToInstallSource");
            if (it != null && it.hasNext()) {
                Row row = (Row)it.next();
                row.set("RESOURCE_ID", resourceId);
                row.set("INSTALL_TYPE", installSource);
                dO.updateRow(row);
                BSPUtil.getPersistence().update(dO);
            }
            else {
                Row row = new Row("ManagedComputerToInstallSource");
                row.set("RESOURCE_ID", resourceId);
                row.set("INSTALL_TYPE", installSource);
                dO.addRow(row);
                BSPUtil.getPersistence().add(dO);
            }
        }
    }
    /**
     * Reads the whole body through the encoding-aware reader in 500-char chunks until read returns
     * -1, then parses it as one JSON object. Read and parse failures are logged to the supplied
     * logger and rethrown unchanged.
     */
    public JSONObject prepareRequest(HttpServletRequest request, Logger logger) throws Exception {
        try {
            int read = 0;
            char[] chBuf = new char[500];
            StringBuilder strBuilder = new StringBuilder();
            try {
                Reader reader = BSPUtil.getInstance().getProperEncodedReader(request, null);
                while ((read = reader.read(chBuf)) > -1) {
                    strBuilder.append(chBuf, 0, read);
                }
            }
            catch (IOException ex) {
                logger.log(Level.WARNING, "IOException occured while reading request : {0}", ex);
                throw ex;
            }
            return new JSONObject(strBuilder.toString());
        }
        catch (Exception ex) {
            logger.log(Level.WARNING, "Exception occured while reading request : {0}", ex);
            throw ex;
        }
    }
    
    /**
     * Builds the domain's resources directory path plus "<computerName>.json", creating the
     * directory if it is missing. A failure to create it is only logged, and the path is still
     * returned.
     */
    private String getComputerNameJSONPath(String computerName, String domainName, Long customerId) {
        String dir = BSPMetaDataUtil.getInstance().getDomainsPathWithParentDir(customerId, domainName) + File.separator + "resources";
        try{
        if (!ApiFactory.getFileAccessAPI().isFileExists(dir)) {
            ApiFactory.getFileAccessAPI().createDirectory(dir);
        }
        }catch (Exception e) {
           logger.log(Level.WARNING, "Exception while creating directory : "+ dir, e);
        }
        final String fileName = dir + File.separator + computerName + ".json";
        File baseDir = new File(dir);
        try {
            // Canonicalising the full file name and comparing its parent with the resources
            // directory rejects names that place the file elsewhere. "PC1" resolves to
            // resources/PC1.json and passes. "../PC1" resolves into the domain directory and
            // "a/PC1" into a subdirectory, so both throw IllegalArgumentException.
            File parent = new File(fileName).getCanonicalFile().getParentFile();
            if (parent == null || !parent.equals(baseDir.getCanonicalFile())) {
                throw new IllegalArgumentException("Invalid computer name : " + computerName);
            }
        } catch (IOException e) {
            throw new IllegalArgumentException("Unable to resolve path for computer name : " + computerName, e);
        }
        return fileName;
    }
    
    /**
     * Writes {"ResourceDetails": {...props}} to the computer's JSON file, then records the domain
     * in SoM metadata for deleted computers. Every failure, including an invalid computer name or
     * a non-numeric RESOURCE_ID, is caught and logged, so callers never see an exception from
     * here.
     */
    public void generateComputerNameJSON(String computerName, String domainName, Properties props, Long customerId) {
        String filePath = null;
        try {
            logger.log(Level.INFO,"*********Generating Computer Name JSON => computerName -> " + computerName + " domainName -> " + domainName + " customerId -> " + customerId +" properties -> " + props + "***********");
            if (props == null || props.isEmpty()) {
                logger.log(Level.WARNING, "Properties to generate json is null or empty in generateComputerNameJSON method ; So returning ");
                return;
            }
            // RESOURCE_ID must be a numeric String; a missing or non-numeric value throws, and the
            // catch block logs it.
            Long resourceId = Long.parseLong((String)props.get("RESOURCE_ID"));
            if (resourceId == null) {
                logger.log(Level.WARNING, "Resource ID is null in generateComputerNameJSON method ; So returning ");
                return;
            }
            filePath = getComputerNameJSONPath(computerName, domainName, customerId);
            JSONObject jsonObject = new JSONObject();
            
            JSONUtil.getInstance();
            jsonObject.put("ResourceDetails", new JSONObject(com.adventnet.sym.server.mdm.util.JSONUtil.convertPropertiesToJSONObject(props).toJSONString()));
           
            ApiFactoryProvider.getFileAccessAPI().writeFile(filePath, jsonObject.toString().getBytes());
            // The metadata call takes a list of domain entries; here it holds exactly one, with
            // the domain name and customer id.
            List domainList = new ArrayList();
            Properties domainProps = new Properties();
            domainProps.put("DOMAIN_NETBIOS_NAME", domainName);
            domainProps.put("CUSTOMER_ID", customerId);
            domainList.add(domainProps);

            SoMUtil.getInstance().addOrUpdateMetaDataParamForDeletedComputer(domainList);

            logger.log(Level.INFO, computerName + " Resource JSON generated at : "+ filePath);
        }
        catch (Exception ex) {
            logger.log(Level.WARNING,"Exception while generating JSON file. File path : "+ filePath, ex);
        }
    }
}
