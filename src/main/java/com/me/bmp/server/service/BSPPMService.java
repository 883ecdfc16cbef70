/*
 * Service lifecycle for patch management: start creates and initiates a BSPPMServiceHandler only
 * when CustomerInfoUtil.isSAS() is false, and destroy forwards to that handler if one was created.
 */
package com.me.bmp.server.service;

import com.adventnet.mfw.service.Service;
import com.adventnet.persistence.DataObject;
import com.adventnet.sym.server.patch.util.PatchDBHandler;
import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;
import com.me.devicemanagement.framework.server.service.ServiceHandlerAPI;

import java.util.logging.Level;
import java.util.logging.Logger;

public class BSPPMService implements Service {
    private Logger logger = null;
    /**
     * Static, so it is shared by every BSPPMService instance, including the handler, which is
     * itself a BSPPMService; it stays null when start skips creating it.
     */
    private static ServiceHandlerAPI handlerObj = null;

    public BSPPMService() {
        logger = Logger.getLogger("BMPServiceLogger"); // No i18n
    }

    @Override
    public void create(DataObject serviceDO) throws Exception {
        logger.log(Level.INFO, "Creating BSPPMService..."); // No I18N
    }

    @Override
    public void start() throws Exception {
        logger.log(Level.INFO, "Starting PM Service..."); // No I18N
        CustomerInfoUtil.getInstance();
    	if(!CustomerInfoUtil.isSAS()) {
    		handlerObj = new BSPPMServiceHandler();
            handlerObj.initiate();
    	}
    }

    @Override
    public void stop() throws Exception {
        logger.log(Level.INFO, "Stopping PM Service..."); // No I18N
    }

    @Override
    public void destroy() throws Exception {
        logger.log(Level.INFO, "Destroying PM Service..."); // No I18N
        // The null check covers the case where start skipped the handler or never ran.
        if (handlerObj != null) {
            handlerObj.destroy();
        }
    }
    /**
     * Updates the patch static variables.
     * To be overridden by the Service Handler
     */
     public void handleOrg(){
        // Passes null to updateStaticVariables; any exception is logged so the caller continues.
        try {
        	PatchDBHandler.getInstance().updateStaticVariables(null);
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Exception occured while starting the service BSPPMService", e); // No I18N
        }
    }
}
