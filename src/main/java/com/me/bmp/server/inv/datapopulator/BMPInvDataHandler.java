/*
 * Stores one agent inventory scan for a resource. updateInventoryData first updates compliance
 * data. Then, inside a transaction and while holding the lock on the BMPInvDataPopulator instance,
 * it initializes that populator's data object, adds user details, and routes the BrowserInventory
 * and Inetcpl sections through bmpInventoryDataPopulator. That method maps each section key to an
 * implementation class loaded by reflection. The finalized data object is then written. Commit and
 * the summary listeners happen only when every step succeeded, and afterwards the scan status bits
 * and a localized remark are recorded.
 */
package com.me.bmp.server.inv.datapopulator;

import com.adventnet.i18n.I18N;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.me.bmp.server.compliance.ComplianceDataPopulator;
import com.me.bmp.server.inv.datachangelistener.InventorySummaryHandler;
import com.me.bmp.server.util.BSPUtil;
import com.me.devicemanagement.framework.server.util.DBUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.transaction.TransactionManager;

import org.json.JSONException;
import org.json.JSONObject;

public class BMPInvDataHandler {
	private static final String BROWSER_DETAILS = "Browser";
	private static final String PLUGIN_DETAILS = "Plugins";
	private static final String DOMAIN_DETAILS = "Domains";
	private static final String ZONE_SETTINGS = "Security";
	private static final String EXTENSIONS = "Extensions";
	private static final String CHROME_SETTINGS = "ChromeSettings";
	private static final String DEFAULT_SETTINGS = "DefaultBrowser";

	private static final String BROWSER_DETAILS_IMPL = "com.me.bmp.server.inv.datapopulatorimpl.BrowserDetailsBMPInvImpl";
	private static final String PLUGIN_DETAILS_IMPL = "com.me.bmp.server.inv.datapopulatorimpl.PluginDetailsBMPImpl";
	private static final String DOMAIN_DETAILS_IMPL = "com.me.bmp.server.inv.datapopulatorimpl.DomainDetailsBMPImpl";
	private static final String IE_SETTINGS_ACTIVE_X = "com.me.bmp.server.inv.datapopulatorimpl.ZoneDetailsBMPImpl";
	private static final String EXTENSION_DETAILS = "com.me.bmp.server.inv.datapopulatorimpl.ExtensionDetailsImpl";
	private static final String CHROME_SETTINGS_IMPL = "com.me.bmp.server.inv.datapopulatorimpl.ChromeSettingsImpl";
	private static final String DEFAULT_SETTINGS_IMPL = "com.me.bmp.server.inv.datapopulatorimpl.DefaultSettingsImpl";

	/**
	 * Maps a section key to the implementation class name. Keys not listed here, such as
	 * RESOURCE_ID or UserName, are skipped by the dispatch loop.
	 */
	private final HashMap<String, String> instiantiateInventoryImpl = new HashMap<String, String>();
	private static BMPInventory bmpInvDataPopulator = null;
	private Logger logger = null;

	public BMPInvDataHandler() {
		instiantiateInventoryImpl.put(BROWSER_DETAILS, BROWSER_DETAILS_IMPL);
		instiantiateInventoryImpl.put(PLUGIN_DETAILS, PLUGIN_DETAILS_IMPL);
		instiantiateInventoryImpl.put(DOMAIN_DETAILS, DOMAIN_DETAILS_IMPL);
		instiantiateInventoryImpl.put(ZONE_SETTINGS, IE_SETTINGS_ACTIVE_X);
		instiantiateInventoryImpl.put(EXTENSIONS, EXTENSION_DETAILS);
		instiantiateInventoryImpl.put(CHROME_SETTINGS, CHROME_SETTINGS_IMPL);
		instiantiateInventoryImpl.put(DEFAULT_SETTINGS, DEFAULT_SETTINGS_IMPL);
		logger = Logger.getLogger("BMPInventoryLogger");
	}

	/**
	 * Each known section gets a new implementation instance and a JSON with RESOURCE_ID, UserName
	 * and the section value as response_data. Processing stops at the first section whose populate
	 * returns false. Any exception is logged and also returns false.
	 */
	public boolean bmpInventoryDataPopulator(JSONObject data) {
		try {
			Iterator<String> iter = data.keys();
			while (iter.hasNext()) {
				String key = iter.next();
				String className = instiantiateInventoryImpl.get(key);
				if (className != null) {
					Object invData = data.get(key);
					// Loading fails, and the method returns false, if the class lacks an
					// accessible no-arg constructor or does not implement BMPInventory.
					bmpInvDataPopulator = (BMPInventory) Class.forName(
							className).newInstance();

					JSONObject invPopulationData = new JSONObject();
					invPopulationData.put("RESOURCE_ID",
							data.getLong("RESOURCE_ID"));
					invPopulationData.put("UserName",
							data.getString("UserName"));
					invPopulationData.put("response_data", invData);
					BMPInvdetails inventoryObject = new BMPInvdetails(
							invPopulationData);
					if(!bmpInvDataPopulator.populateInventoryData(inventoryObject)) {
						return false;
					}
				}
			}
			return true;
		} catch (Exception exp) {
			logger.log(Level.INFO,
					"Exception occurred while handling inventory data.. ", exp);
			return false;
		}
	}

	public void updateInventoryData(JSONObject jsonObject) throws Exception {
		// Runs before the transaction begins, so a rollback below does not cover it.
		new ComplianceDataPopulator().updateComplianceData(jsonObject);
		DataObject updatedInvData = null;
		boolean state = true;
		Integer scanStatus = 0;
		TransactionManager txMgr = DataAccess.getTransactionManager();
		try {
			txMgr.begin();
			synchronized (BMPInvDataPopulator.getInstance()) {
				scanStatus = (Integer) DBUtil.getValueFromDB(
						"BSPInvClientScanStatus", "RESOURCE_ID",
						jsonObject.getLong("RESOURCE_ID"), "SCAN_STATUS");
				// A missing status, or one below 512, starts from 0, so only earlier bits from 512
				// up carry over. For example, a prior 1536 stays 1536.
				if (scanStatus == null || scanStatus < 512) {
					scanStatus = 0;
				}
				boolean status;
				status = true;
				BMPInvDataPopulator.getInstance().initializeDO(jsonObject);
				BMPInvDataPopulator.getInstance().addOrUpdateUserDetails(jsonObject);
				// Status bits: 512 = browser inventory done, 1024 = Inetcpl inventory done
				if (jsonObject.has("BrowserInventory")) {
					status = bmpInventoryDataPopulator(getInvCompatibleJSONObject(jsonObject, "BrowserInventory"));
					// The bit is added only when it is not already set, so a repeat scan cannot
					// add 512 twice and spill into the 1024 bit. Starting at 0, browser and
					// Inetcpl sections give 512 + 1024 = 1536.
					if ((scanStatus & 512) == 0) {
						scanStatus = scanStatus + 512;
					}
				}
				// A failed section clears the status. When Inetcpl is absent, status still holds
				// the browser result, so this second check repeats the first.
				if (!status) {
					scanStatus = 0;
				}
				state = status && state;
				if (jsonObject.has("Inetcpl")) {
					status = bmpInventoryDataPopulator(getInvCompatibleJSONObject(jsonObject, "Inetcpl"));
					if ((scanStatus & 1024) == 0) {
						scanStatus = scanStatus + 1024;
					}
				}
				if (!status) {
					scanStatus = 0;
				}
				state = status && state;
				BMPInvDataPopulator.getInstance();
				updatedInvData = BMPInvDataPopulator.finalizedo();
				// An empty finalized data object counts as a failed scan.
				if (!updatedInvData.isEmpty()) {
					BSPUtil.getPersistence().update(updatedInvData);
				} else {
					scanStatus = 0;
					state = false;
				}
			}
		} catch (Exception e) {
			// The exception is logged and not rethrown, so the caller learns of the failure only
			// through the recorded status.
			state = false;
			logger.log(Level.INFO,
					"Inventory Scan failed while updating the data for resource id  :"
							+ jsonObject.get("RESOURCE_ID") + "{0} \n\n error ",
					e.getMessage());
			logger.log(Level.INFO,
					"Json Data received from the agent :\n\n\n\n{0}",
					jsonObject);
		}
		finally {		
			// If commit throws, the exception leaves this method and the status update below is
			// skipped.
			if (state) {
				txMgr.commit();
				InventorySummaryHandler.getInstance().invokeSummaryUpdate();
				logger.log(Level.INFO,"Inventory Scan Successful for resourceId --> {0}" + jsonObject.getLong("RESOURCE_ID"), jsonObject.getLong("RESOURCE_ID"));
			} else {
				// Any failure forces status 0, so the remark becomes the scan-failed message.
				scanStatus = 0;
				txMgr.rollback();
			}
		}
		// The status is written after the transaction has ended, outside it.
		BMPInvDataPopulator.getInstance().updateInvStatus(jsonObject.getLong("RESOURCE_ID"), scanStatus,
				getBMPInventoryRemarks(scanStatus));
	}
	
	/**
	 * Only exact codes match: 512 means browsers only, 1024 means Inetcpl only, and 1536 means
	 * both. Zero or any other value gives the scan-failed message.
	 */
	public String getBMPInventoryRemarks(int statusCode) throws Exception {
		String remarks;
		switch (statusCode) {
			case 512 : 
				remarks = I18N.getMsg("bmp.inventory.BrowsersScanSuccess");
				break;
			case 1024 :
				remarks = I18N.getMsg("bmp.inventory.InetcplScanSuccess"); 
				break;
			case 1536:
				remarks = I18N.getMsg("bmp.inventory.ScanSuccessful");
				break;
			default :
				remarks = I18N.getMsg("bmp.inventory.ScanFailed"); 
				break;
		}
				
		return remarks;
	}
	
	public JSONObject getInvCompatibleJSONObject(JSONObject jsonObject, String key) throws JSONException {
		// A null key uses the whole object. Otherwise the nested section object is modified in
		// place. RESOURCE_ID must exist, and UserName defaults to SYSTEM.
		JSONObject browserInventory = (key == null) ? jsonObject : jsonObject.getJSONObject(key);
		browserInventory.put("RESOURCE_ID", jsonObject.getLong("RESOURCE_ID"));
		browserInventory.put("UserName", jsonObject.optString("UserName", "SYSTEM"));
		return browserInventory;
	}
}
