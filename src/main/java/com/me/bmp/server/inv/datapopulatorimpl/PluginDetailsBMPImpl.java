package com.me.bmp.server.inv.datapopulatorimpl;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.bmp.server.inv.datapopulator.BMPInvDataPopulator;
import com.me.bmp.server.inv.datapopulator.BMPInvdetails;
import com.me.bmp.server.inv.datapopulator.BMPInventory;

import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stores the plugins reported under the scan key Plugins, outside the browser entries. Each entry
 * has the shape of a plugin under a browser entry and names its browser by ApplicationName, as the
 * browser entries do (e.g. iexplore.exe). It is stored against that browser's ResourceToBrowserRel
 * row queued in BMPInvDataPopulator.newdo by the Browser key of the same scan.
 */
public class PluginDetailsBMPImpl implements BMPInventory {

    Logger logger = Logger.getLogger("BMPInventoryLogger");

    @Override
    public boolean populateInventoryData(BMPInvdetails inventoryObject) throws Exception {
        JSONArray pluginData = (JSONArray) inventoryObject.strData;
        for (int i = 0; i < pluginData.length(); i++) {
            JSONObject pluginJSONObject = pluginData.getJSONObject(i);
            final String applicationName = pluginJSONObject.getString("ApplicationName");
            Row browserInRes = getBrowserInResource(inventoryObject.resourceId, applicationName);
            // A plugin can only be tied to a browser reported in this scan; others are left out.
            if (browserInRes == null) {
                logger.log(Level.WARNING, "No browser {0} reported for resource {1}, plugin {2} not stored",
                        new Object[] { applicationName, inventoryObject.resourceId, pluginJSONObject.opt("GUID") });
                continue;
            }
            // Returns false at the first rejected entry; entries already queued are kept.
            if (!BMPInvDataPopulator.getInstance().addOrUpdatePluginDetails(inventoryObject.resourceId, browserInRes, pluginJSONObject)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns the ResourceToBrowserRel row queued for this resource whose installed browser has
     * the given application name, or null. The installed browser is looked up among the rows
     * queued in this scan first, then among the stored ones.
     */
    private Row getBrowserInResource(Long resourceId, String applicationName) throws DataAccessException {
        final DataObject newdo = BMPInvDataPopulator.newdo;
        if (newdo == null || !newdo.containsTable("ResourceToBrowserRel")) {
            return null;
        }
        final Criteria resourceCriteria = new Criteria(new Column("ResourceToBrowserRel", "MANAGED_RESOURCE_ID"), resourceId, 0);
        final Iterator browsersInRes = newdo.getRows("ResourceToBrowserRel", resourceCriteria);
        while (browsersInRes.hasNext()) {
            final Row browserInRes = (Row) browsersInRes.next();
            final Criteria applicationCriteria = new Criteria(new Column("InstalledBrowsers", "APPLICATION_ID"), browserInRes.get("APPLICATION_ID"), 0);
            Row installedBrowser = newdo.containsTable("InstalledBrowsers") ? newdo.getRow("InstalledBrowsers", applicationCriteria) : null;
            if (installedBrowser == null) {
                final DataObject dO = DataAccess.get("InstalledBrowsers", applicationCriteria);
                if (dO != null && !dO.isEmpty()) {
                    installedBrowser = dO.getFirstRow("InstalledBrowsers");
                }
            }
            if (installedBrowser != null && applicationName.equalsIgnoreCase((String) installedBrowser.get("APPLICATION_NAME"))) {
                return browserInRes;
            }
        }
        return null;
    }
}
