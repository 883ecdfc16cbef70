/*
 * Stores one resource's patch scan results from a JSON response as database rows, inserting or
 * updating a row per component, per component patch, per browser and per browser patch.
 * updatePatchResponse loads the resource's existing rows for two related tables into one
 * DataObject, edits rows in memory, and persists each group with a single DataAccess.update,
 * components first, then browsers. For each component it also calls updateNetworkComponentStatus,
 * which keeps one status row per component id across resources and writes immediately. It chooses
 * between the stored and incoming status with PatchVulnerablityStatusComparator.
 */
package com.me.bmp.server.patch;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PatchHandler {

	/**
	 * Needs "RESOURCE_ID", "BrowserComponents" and "Browsers"; a missing key makes get or
	 * getJSONArray throw JSONException, and "Browsers" is read only after the component rows are
	 * already written.
	 */
	public void updatePatchResponse(JSONObject responseJSON) throws JSONException, DataAccessException {

		JSONArray componentJSONArray = responseJSON.getJSONArray("BrowserComponents");
		Object resourceID = responseJSON.get("RESOURCE_ID");
		Criteria affectedComponentPatchStatusCriteria = new Criteria(new Column("AffectedComponentPatchStatus", "RESOURCE_ID"), resourceID, 0);
		Criteria affectedComponentStatus = new Criteria(new Column("ResourceToComponents", "RESOURCE_ID"), resourceID, 0);
		DataObject affectedStatusDO = DataAccess.get("AffectedComponentPatchStatus", affectedComponentPatchStatusCriteria);
		DataObject affectedComponentStatusDO = DataAccess.get("ResourceToComponents", affectedComponentStatus);
		// Merging both tables into one DataObject lets the getRow lookups below find existing rows
		// of either table, and lets one update call persist every add and change.
		affectedStatusDO.merge(affectedComponentStatusDO);
		for (int componentIndex = 0; componentIndex < componentJSONArray.length(); componentIndex++) {
			JSONObject componentJSON = componentJSONArray.getJSONObject(componentIndex);
			Object componentID = componentJSON.get("ComponentId");
			Object statusID = componentJSON.get("ComponentStatus");
			// A component with no "Applications" array still gets its component status row; it
			// just has no patch rows.
			JSONArray patchJSONArray = componentJSON.optJSONArray("Applications") != null ? componentJSON.optJSONArray("Applications") : new JSONArray();
			
			//For Component
			Criteria alreadyAvailableComponentStatus = new Criteria(new Column("ResourceToComponents", "COMPONENT_ID"), componentID, 0);
			// The lookup only sees rows loaded for this resource plus rows added earlier in this
			// loop, so a component id repeated in the array updates the row added for its first
			// entry instead of adding a second.
			Row componentStatus = affectedStatusDO.getRow("ResourceToComponents", alreadyAvailableComponentStatus);
			if (componentStatus == null) {

				componentStatus = new Row("ResourceToComponents");
				componentStatus.set("COMPONENT_ID", componentID);
				componentStatus.set("RESOURCE_ID", resourceID);
				componentStatus.set("STATUS", statusID);
				componentStatus.set("UPDATED_TIME", System.currentTimeMillis());
				affectedStatusDO.addRow(componentStatus);
			}
			else {
				componentStatus.set("STATUS", statusID);
				componentStatus.set("UPDATED_TIME", System.currentTimeMillis());
				affectedStatusDO.updateRow(componentStatus);
			}
			
			//For Patches
			for (int indexofpatchJSON = 0; indexofpatchJSON < patchJSONArray.length(); indexofpatchJSON++) {
				JSONObject applicationJSON = patchJSONArray.getJSONObject(indexofpatchJSON);
				
				// An application without "ProductId" or "ServicePackId" is stored with -1 in that
				// column.
				Object productID = applicationJSON==null? -1:(applicationJSON.has("ProductId")?applicationJSON.get("ProductId"):-1);
				Object servicePackID = applicationJSON==null? -1:(applicationJSON.has("ServicePackId")?applicationJSON.get("ServicePackId"):-1);
				JSONArray patchJSONArrray = applicationJSON.optJSONArray("Patches") != null ? applicationJSON.optJSONArray("Patches") : new JSONArray();
				Object patchID = patchJSONArrray.length() > 0 ? null : -1l;
				for (int patchIndex = 0; patchIndex < patchJSONArrray.length(); patchIndex++) {
					JSONObject patchJSON = patchJSONArrray.getJSONObject(patchIndex);
					patchID = patchJSON.get("PatchId");
					Object patchStatus = patchJSON.get("PatchStatus");
					// A patch row is matched by component and patch id only, within rows already
					// limited to this resource; service pack and product are not part of the
					// match, so a later entry with the same pair overwrites them.
					Criteria alreadyAvailablePatch = new Criteria(new Column("AffectedComponentPatchStatus", "COMPONENT_ID"), componentID, 0);
					alreadyAvailablePatch = alreadyAvailablePatch.and(new Criteria(new Column("AffectedComponentPatchStatus", "PATCH_ID"), patchID, 0));
					Row statusRow = affectedStatusDO.getRow("AffectedComponentPatchStatus", alreadyAvailablePatch);
					if (statusRow == null) {

						statusRow = new Row("AffectedComponentPatchStatus");
						statusRow.set("COMPONENT_ID", componentID);
						statusRow.set("RESOURCE_ID", resourceID);
						statusRow.set("PATCH_ID", patchID);
						statusRow.set("SERVICE_PACK_ID", servicePackID);
						statusRow.set("PRODUCTID", productID);
						statusRow.set("STATUS_ID", patchStatus);

						statusRow.set("UPDATED_TIME", System.currentTimeMillis());
						affectedStatusDO.addRow(statusRow);
					}
					else {

						statusRow.set("STATUS_ID", patchStatus);
						statusRow.set("PATCH_ID", patchID);
						statusRow.set("SERVICE_PACK_ID", servicePackID);
						statusRow.set("PRODUCTID", productID);
						statusRow.set("UPDATED_TIME", System.currentTimeMillis());
						affectedStatusDO.updateRow(statusRow);
					}
				}
			}
			// This writes the network status table right away, so it stays changed even if a later
			// step throws before the update call below.
			JSONObject compStatusJSON = new JSONObject();
			compStatusJSON.put("component_id", componentID); 
			compStatusJSON.put("status_id", statusID);
			updateNetworkComponentStatus(compStatusJSON);
		}
		// Persists every component and component-patch row added or updated in the loop in one
		// call.
		DataAccess.update(affectedStatusDO);
		Criteria browserCr = new Criteria(new Column("AffectedBrowserPatchStatus", "RESOURCE_ID"), resourceID, 0);
		DataObject browserStatusDO = DataAccess.get("AffectedBrowserPatchStatus", browserCr);
		Criteria browserComponentstatus = new Criteria(new Column("ResourceToBrowserStatus", "RESOURCE_ID"), resourceID, 0);
		DataObject browserCompStatusDO = DataAccess.get("ResourceToBrowserStatus", browserComponentstatus);
		browserStatusDO.merge(browserCompStatusDO);
		JSONArray browserJSONArray = responseJSON.getJSONArray("Browsers");
		for (int browserCount = 0; browserCount < browserJSONArray.length(); browserCount++) {
			JSONObject browserJSON = browserJSONArray.getJSONObject(browserCount);
			Object browserID = browserJSON.get("Id");
			JSONArray patchJSONArray = browserJSON.optJSONArray("Patches") != null ? browserJSON.optJSONArray("Patches") : new JSONArray();
			Object status = browserJSON.get("BrowserStatus");;
			
			//For Browser Status
			Criteria browserProductCriteria = new Criteria(new Column("ResourceToBrowserStatus", "PRODUCTID"), browserID, 0);
			// A browser's status row is matched by PRODUCTID holding the browser "Id".
			Row browserStatusRow = browserStatusDO.getRow("ResourceToBrowserStatus", browserProductCriteria);
			
			if(browserStatusRow == null){
				browserStatusRow = new Row("ResourceToBrowserStatus");
				browserStatusRow.set("PRODUCTID", browserID);
				browserStatusRow.set("RESOURCE_ID", resourceID);
				browserStatusRow.set("STATUS", status);
				browserStatusRow.set("UPDATED_TIME", System.currentTimeMillis());
				browserStatusDO.addRow(browserStatusRow);
			}
			else{
				browserStatusRow.set("STATUS", status);
				browserStatusRow.set("UPDATED_TIME", System.currentTimeMillis());
				browserStatusDO.updateRow(browserStatusRow);
			}
			Object patchID = patchJSONArray.length() > 0 ? null : -1l;
			//For Patch Status
			for (int patchIndex = 0; patchIndex < patchJSONArray.length(); patchIndex++) {
				JSONObject patchJSON = patchJSONArray.getJSONObject(patchIndex);
				patchID = patchJSON.get("PatchId");
				Object patchStatus = patchJSON.get("PatchStatus");
				// A browser patch row is matched by browser id and patch id within this resource's
				// rows.
				Criteria alreadyAvailablePatch = new Criteria(new Column("AffectedBrowserPatchStatus", "PRODUCTID"), browserID, 0);
				alreadyAvailablePatch = alreadyAvailablePatch.and(new Criteria(new Column("AffectedBrowserPatchStatus", "PATCH_ID"), patchID, 0));
				Row statusRow = browserStatusDO.getRow("AffectedBrowserPatchStatus", alreadyAvailablePatch);
				if (statusRow == null) {

					statusRow = new Row("AffectedBrowserPatchStatus");
					statusRow.set("PRODUCTID", browserID);
					statusRow.set("RESOURCE_ID", resourceID);
					statusRow.set("PATCH_ID", patchID);
					statusRow.set("STATUS_ID", patchStatus);
					statusRow.set("UPDATED_TIME", System.currentTimeMillis());
					browserStatusDO.addRow(statusRow);
					// A newly added row already has its status set, so the update path below is
					// skipped for it.
					continue;
				}
				statusRow.set("STATUS_ID", patchStatus);
				statusRow.set("UPDATED_TIME", System.currentTimeMillis());
				browserStatusDO.updateRow(statusRow);
			}
		}
		// Persists all browser status and browser patch rows in one call.
		DataAccess.update(browserStatusDO);
	}

	/**
	 * Keeps one row per component id with no resource column, so every resource reporting a
	 * component feeds the same row; "status_id" must be readable as an int.
	 */
	public void updateNetworkComponentStatus(JSONObject compStatusJSON) throws JSONException, DataAccessException {
		Object componentId = compStatusJSON.get("component_id");
		Integer status = compStatusJSON.getInt("status_id");
		Criteria cr = new Criteria(new Column("AffectedComponentNetworkStatus", "COMPONENT_ID"), componentId, 0);
		DataObject affectedStatusDO = DataAccess.get("AffectedComponentNetworkStatus", cr);
		Row statusRow = null;
		// If several rows match, only the first is read and updated.
		if (affectedStatusDO != null && !affectedStatusDO.isEmpty()) {

			statusRow = affectedStatusDO.getFirstRow("AffectedComponentNetworkStatus");
		}
		if (statusRow == null) {

			statusRow = new Row("AffectedComponentNetworkStatus");
			statusRow.set("COMPONENT_ID", componentId);
			statusRow.set("STATUS_ID", status);
			statusRow.set("UPDATED_TIME", System.currentTimeMillis());
			affectedStatusDO.addRow(statusRow);
		}
		else {
			int oldStatus = (int) statusRow.get("STATUS_ID");

			// The comparator returns whichever status ranks higher, 103 over 102 over any other,
			// keeping the old one on a tie. For example, old 102 and new 103 give 103, while old
			// 103 and new 101 keep 103.
			status = new PatchVulnerablityStatusComparator().compare(oldStatus, status);
			//Condition for comparing the vulnerable status
			statusRow.set("STATUS_ID", status);
			statusRow.set("UPDATED_TIME", System.currentTimeMillis());
			affectedStatusDO.updateRow(statusRow);
		}

		DataAccess.update(affectedStatusDO);
	}
}
