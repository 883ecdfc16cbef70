/*
 * Wires the browser management module into the service framework's lifecycle. create loads the
 * module's API error definitions from an XML file under the server home. start registers this
 * module's listeners with the proxy, inventory, custom group, site group, role, license and free
 * add-on handlers, refreshes agent data and the JRM keystore, clears the session API key tables
 * and records a checksum for the BSP component archive. destroy clears the same session key
 * tables, and stop only records the shutdown in the build history. The public static checksum
 * method reports failures through the log rather than by throwing.
 */
package com.me.bmp.server.service;

import com.adventnet.mfw.service.Service;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.admin.CustomGroupUtil;
import com.adventnet.sym.server.admin.SoMUtil;
import com.adventnet.sym.server.deploy.DCMetaDataUtil;
import com.adventnet.sym.server.util.ChecksumUtil;
import com.me.bmp.server.addons.BSPApplicationAddOnHandler;
import com.me.bmp.server.agent.serverInfoJSON.AgentServerInfoCreation;
import com.me.bmp.server.agent.settings.AgentSettingsHandler;
import com.me.bmp.server.config.BMPProfileDistributionCGMemberListener;
import com.me.bmp.server.handlers.BSPHandler;
import com.me.bmp.server.inv.datachangelistener.InventoryDataChangeListener;
import com.me.bmp.server.inv.datachangelistener.InventorySummaryHandler;
import com.me.bmp.server.javarulesmanager.keystore.JRMKeyStoreHandler;
import com.me.bmp.server.license.BSPLicenseListener;
import com.me.bmp.server.proxy.BMPProxyListenerImpl;
import com.me.bmp.server.session.SessionAPIHandler;
import com.me.bmp.server.sites.GroupListenerHandler;
import com.me.bmp.server.sites.SiteGroupListener;
import com.me.dc.server.addons.listener.handler.FreeAddOnListenerHandler;
import com.me.devicemanagement.framework.server.license.LicenseListenerHandler;
import com.me.devicemanagement.onpremise.server.certificate.ServerSANCertificateGeneratorTask;
import com.me.devicemanagement.onpremise.server.common.ProxyConfiguredHandler;
import com.me.devicemanagement.onpremise.server.service.DCServerBuildHistoryProvider;
import com.me.mdm.api.error.APIErrorUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class BrowserManagerService implements Service
{
    /**
     * Shared by every method here, including the static ones; it is assigned once in the static
     * block before any instance exists.
     */
    private static Logger logger;
    
    static {
        BrowserManagerService.logger = Logger.getLogger("BMPServiceLogger");
    }
    
    public void create(final DataObject d) {
        BrowserManagerService.logger.log(Level.INFO, "_____________________________________________________________________________________________");
        BrowserManagerService.logger.log(Level.INFO, "-----------------------------Creating BrowserManager Service...------------------------------");
        BrowserManagerService.logger.log(Level.INFO, "_____________________________________________________________________________________________");
        // The path is server.home/conf/BrowserManager/api/bsp-op-api-error-constants.xml; if the
        // server.home property is unset, string concatenation turns the null into the text null at
        // the start of the path.
        final File file = new File(System.getProperty("server.home") + File.separator + "conf" + File.separator + "BrowserManager" + File.separator + "api" + File.separator + "bsp-op-api-error-constants.xml");
        APIErrorUtil.getInstance().parseAndAddErrorsFromXML(file);
    }
    
    public void destroy() {
        // Removes all session-to-key rows and the BSP client API keys; both catch blocks only log,
        // so destroy itself does not throw.
        try {
            SessionAPIHandler.getInstance().emptyAllSessionAPIs();
        }
        catch (final DataAccessException ex) {
            BrowserManagerService.logger.log(Level.SEVERE, "Exception while starting service", (Throwable)ex);
        }
        catch (final Exception ex2) {
            BrowserManagerService.logger.log(Level.SEVERE, "Exception while starting service", ex2);
        }
    }
    
    /**
     * The steps run in the order written and start declares throws Exception, so an exception from
     * any step other than the checksum update, which catches its own, ends start and skips every
     * later step.
     */
    public void start() throws Exception {
        BrowserManagerService.logger.log(Level.INFO, "Starting BrowserManager Service...");
        registerProxyListener();
        this.registerInvDataLister();
        this.registerCGMemberListener();
        this.registerGroupChangeListener();
        this.agentServerInfoGenerationTask();
        AgentSettingsHandler.updateAgentSettings(AgentSettingsHandler.getAgentSettings());
        JRMKeyStoreHandler.getInstance().generateKeyStoreForJRM();
        // Running the same clearing as destroy here removes session key rows and BSP client keys
        // left in the tables from an earlier run.
        SessionAPIHandler.getInstance().emptyAllSessionAPIs();
        SoMUtil.writeSoMPropsInFile();
        BSPHandler.registerRoleListener();
        LicenseListenerHandler.getInstance().addLicenseListener(new BSPLicenseListener());
        // For a client data parent dir of /data on a system whose separator is a slash, the path
        // is /data/agent/bsp_component.7z.
        final String componentPath = DCMetaDataUtil.getInstance().getClientDataParentDir() + File.separator + "agent" + File.separator + "bsp_component.7z";
        checkAndSetCheckSumValueTable(componentPath);
        BSPApplicationAddOnHandler.regenerateBSPMetaJSON();
        // The add-on handler singleton is registered as a listener only after its meta JSON has
        // been regenerated on the line above.
        FreeAddOnListenerHandler.getInstance().addFreeAddOnListener(BSPApplicationAddOnHandler.getInstance());
    }
    
    /**
     * Builds the agent server info JSON on the calling thread, passing an empty Properties object.
     */
    private void agentServerInfoGenerationTask() {
        final Properties taskProps = new Properties();
        final AgentServerInfoCreation agentServerInfoCreation = new AgentServerInfoCreation();
        agentServerInfoCreation.createServerInfoJSON(taskProps);
        BrowserManagerService.logger.log(Level.INFO, "Called agentServerInfoGenerationTask");
    }
    
    /**
     * Listeners registered in start are not removed here; only the shutdown record is written.
     */
    public void stop() throws Exception {
        DCServerBuildHistoryProvider.getInstance().updateDCServerShutdown();
    }
    
    /**
     * Runs the certificate task directly on the calling thread with an empty Properties object.
     */
    private static void checkAndGenerateServerCertificate() {
        final Properties properties = new Properties();
        final HashMap taskInfo = new HashMap();
        taskInfo.put("taskName", "ServerSANCertificateGeneratorTask");
        taskInfo.put("schedulerTime", System.currentTimeMillis());
        new ServerSANCertificateGeneratorTask().executeTask(properties);
    }
    
    private void registerInvDataLister() {
        final InventoryDataChangeListener listener = new InventoryDataChangeListener();
        InventorySummaryHandler.getInstance().addSummaryListener(listener);
    }
    
    private void registerCGMemberListener() {
        final BMPProfileDistributionCGMemberListener groupListener = new BMPProfileDistributionCGMemberListener();
        CustomGroupUtil.getInstance().addCustomGroupListener(groupListener);
    }
    
    private void registerGroupChangeListener() {
        final SiteGroupListener siteGroupListener = new SiteGroupListener();
        GroupListenerHandler.getInstance().addGroupModifiedListener(siteGroupListener);
    }
    
    private static void registerProxyListener() {
        ProxyConfiguredHandler.getInstance().addProxyConfiguredListener(new BMPProxyListenerImpl());
    }
    
    /**
     * Looks up the checksum data for the given path and takes one of three routes. An existing
     * ChecksumValues row is updated under its CHECKSUM_ID, and an empty result adds a new entry. A
     * non-empty result without that row writes nothing and, since the result stays non-empty, logs
     * no failure. The path is passed as both the second and third argument of
     * addOrUpdateCheckSumValues.
     */
    public static void checkAndSetCheckSumValueTable(final String downloadURL) {
        try {
            DataObject checkSumDo = BSPApplicationAddOnHandler.getCheckSumDO(downloadURL);
            if (!checkSumDo.isEmpty()) {
                final Row checkSumRow = checkSumDo.getRow("ChecksumValues");
                if (checkSumRow != null) {
                    // Cast to Long, the type passed as the first argument of
                    // addOrUpdateCheckSumValues.
                    final Long checkSuMID = (Long)checkSumRow.get("CHECKSUM_ID");
                    BrowserManagerService.logger.info(downloadURL + " Updating Check Sum Value with CheckSuMID " + checkSuMID);
                    checkSumDo = ChecksumUtil.getInstance().addOrUpdateCheckSumValues(checkSuMID, downloadURL, downloadURL);
                }
            }
            else {
                BrowserManagerService.logger.info(downloadURL + " Adding Check Sum Value with CheckSuMID ");
                // A null id is the case the log text above marks as an add rather than an update.
                checkSumDo = ChecksumUtil.getInstance().addOrUpdateCheckSumValues(null, downloadURL, downloadURL);
            }
            // A null or empty result from either write is logged as a failure but not thrown, so
            // start carries on.
            if (checkSumDo == null || checkSumDo.isEmpty()) {
                BrowserManagerService.logger.severe(downloadURL + " Check sum value updation failed. ");
            }
        }
        catch (final Exception ex) {
            // The path and the exception are logged; start continues.
            BrowserManagerService.logger.log(Level.SEVERE, downloadURL + " Exception in check sum value updation.", ex);
        }
    }
}
