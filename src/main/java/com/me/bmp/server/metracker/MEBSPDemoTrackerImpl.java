/*
 * Supplies demo-mode tracking data: the installation property "lc" stored as loginCount and nested
 * under a "payloads" key.
 */
package com.me.bmp.server.metracker;

import com.adventnet.sym.server.SyMLogger;
import com.adventnet.sym.server.util.SyMUtil;
import com.me.devicemanagement.onpremise.server.metrack.MEDMTracker;

import java.util.Properties;
import java.util.logging.Logger;

public class MEBSPDemoTrackerImpl implements MEDMTracker
{
	private Properties bspDemoTrackerProperties = new Properties();
	private Logger logger = Logger.getLogger("BSPMETrackLog"); // No I18N
	private String sourceClass = "MEBSPDemoTrackerImpl"; // No I18N	
	
	public Properties getTrackerProperties() {
		SyMLogger.info(logger, sourceClass, "getTrackerProperties", "Demo tracking Implementation starts"); //No I18N
		// The string concatenation turns a missing property into the text "null". The field keeps
		// the entry between calls, and each call overwrites it.
		bspDemoTrackerProperties.put("loginCount",""+ SyMUtil.getInstallationProperty("lc") ); //No I18N
		return getInventoryTrackerProperties();
	}


	
	private Properties getInventoryTrackerProperties() {
		Properties inventoryTrackerProperties = new Properties();
		// The nested value is the field object itself, so a later call changes a result that was
		// returned earlier.
		inventoryTrackerProperties.put("payloads", bspDemoTrackerProperties); //No I18N
		return inventoryTrackerProperties;
	}

}
