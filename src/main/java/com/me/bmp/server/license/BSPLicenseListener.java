/*
 * Reacts to license changes by syncing the browser-security add-on state with the current license
 * type. When the license type is "F", it stores the bsp_free_edition_computer_defined parameter
 * from the managed-resource count. For any other type, it passes every ManagedComputer id that has
 * no ManagedResourceBsp row to the add-on handler in one bulk call. It then moves BrowserSecurity
 * AddOnStatus rows from STATUS 2 to 1 and refreshes metadata for each affected customer.
 * Exceptions are caught and logged as warnings.
 */
package com.me.bmp.server.license;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.bmp.server.addons.BSPApplicationAddOnHandler;
import com.me.bmp.server.command.BMPCommandRepository;
import com.me.bmp.util.JSONUtil;
import com.me.devicemanagement.framework.addons.AddOnHandler;
import com.me.devicemanagement.framework.server.license.LicenseEvent;
import com.me.devicemanagement.framework.server.license.LicenseListener;
import com.me.devicemanagement.framework.server.util.DBUtil;
import com.me.devicemanagement.framework.server.util.SyMUtil;

import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class BSPLicenseListener implements LicenseListener
{
    private static Logger logger = Logger.getLogger("BSPLicenseLogger");

    public void licenseChanged(LicenseEvent licenseEvent)
    {
        try
        {
            // The count is taken before the branch but only the "F" branch uses it.
            int managedCompCount = BMPCommandRepository.getInstance().getManagedResourceList().size();
            LicenseImpl bmpLicense = com.me.bmp.server.license.BMPLicenseFacade.getBMPLicenseImpl();
            // equalsIgnoreCase also accepts "f"; a null license type throws here and ends up in
            // the catch below.
            if(bmpLicense.getLicenseType().equalsIgnoreCase("F"))
            {
                // The boundary is inclusive on the true side: 25 resources store "true", while 26
                // store "false".
                if(managedCompCount > 25)
                {
                    SyMUtil.updateSyMParameter("bsp_free_edition_computer_defined","false");
                }
                else
                {
                    SyMUtil.updateSyMParameter("bsp_free_edition_computer_defined","true");
                }
            }
            else
            {
                SelectQuery sQuery = new SelectQueryImpl(new Table("ManagedComputer"));
                sQuery.addSelectColumn(Column.getColumn("ManagedComputer", "RESOURCE_ID"));
                DataObject dataObject = DataAccess.get(sQuery);
                Iterator itr = dataObject.getRows("ManagedComputer");
                // Collects the RESOURCE_ID of every ManagedComputer row, with no filter.
                List managedComputerIds = DBUtil.getColumnValuesAsList(itr,"RESOURCE_ID");

                SelectQuery sq = new SelectQueryImpl(new Table("ManagedResourceBsp"));
                sq.addSelectColumn(Column.getColumn("ManagedResourceBsp","MANAGED_RESOURCE_ID"));
                dataObject = DataAccess.get(sq);
                itr = dataObject.getRows("ManagedResourceBsp");

                List managedResourceIds = DBUtil.getColumnValuesAsList(itr,"MANAGED_RESOURCE_ID");
                // Leaves only the computers that have no ManagedResourceBsp entry. For example,
                // computers [1,2,3] minus BSP ids [2] gives [1,3].
                managedComputerIds.removeAll(managedResourceIds);

                JSONObject jsonObject = new JSONObject();
                jsonObject.put("resource_ids", JSONUtil.getInstance().convertListToJSONArray(managedComputerIds));
                BSPApplicationAddOnHandler bspApplicationAddOnHandler = new BSPApplicationAddOnHandler();
                // The bulk call is made even when the difference is empty.
                bspApplicationAddOnHandler.addOrModifyAddonsForBulkResources(jsonObject);

                SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("AddOns"));
                // The left join keeps the BrowserSecurity AddOns row even when it has no status
                // rows. In that case getRows("AddOnStatus") yields nothing and the loop is
                // skipped.
                selectQuery.addJoin(new Join("AddOns", "AddOnStatus", new String[]{"ADD_ON_ID"}, new String[]{"ADD_ON_ID"}, Join.LEFT_JOIN));
                Criteria cr = new Criteria(new Column("AddOns", "ADD_ON_NAME"), "BrowserSecurity", QueryConstants.EQUAL);
                selectQuery.addSelectColumn(new Column("AddOnStatus", "ADD_ON_STATUS_ID"));
                selectQuery.addSelectColumn(new Column("AddOnStatus", "STATUS"));
                selectQuery.addSelectColumn(new Column("AddOnStatus", "CUSTOMER_ID"));
                selectQuery.setCriteria(cr);
                DataObject dO = DataAccess.get(selectQuery);
                JSONObject json = new JSONObject();
                if (dO != null) {
                    Iterator iter = dO.getRows("AddOnStatus");
                    while (iter.hasNext()) {
                        Row addOnsRow = (Row) iter.next();
                        // STATUS is cast to Integer, so a null STATUS would throw and abort the
                        // remaining rows.
                        if (((Integer)addOnsRow.get("STATUS")).intValue() == 2) {
                            addOnsRow.set("STATUS", 1);
                            dO.updateRow(addOnsRow);
                            // The whole DataObject is written back once per matching row, not once
                            // after the loop.
                            DataAccess.update(dO);
                            // Metadata is regenerated for the row's customer before the DS
                            // metadata files are updated with that customer id.
                            AddOnHandler.getInstance().generateAddonsMeta((Long)addOnsRow.get("CUSTOMER_ID"));
                            // The same JSON object is reused across iterations; each match
                            // overwrites customer_id.
                            json.put("add_on_name", "BrowserSecurity");
                            json.put("customer_id", addOnsRow.get("CUSTOMER_ID"));
                            bspApplicationAddOnHandler.updatedDSMetaDataFiles(1, json);
                        }
                    }
                }
            }
        }
        catch(Exception ex)
        {
            // The message mentions the count, but it is logged for a failure anywhere in the
            // method.
            logger.log(Level.WARNING,"Error getting managed computer count", ex);
        }
    }
}
