/*
 * Applies an extension's enable/disable state reported by an agent to the stored record for that
 * extension on one resource. It resolves the EXTENSION_ID from ExtensionDetails by the body's
 * "Id", then finds the ResourceToExtensions link for that extension and the message's RESOURCE_ID.
 * It loads the linked InstalledExtensionDetailsInResource row and asks BMPInvDataPopulator to
 * build an updated row through the named mapper, then persists it.
 */
package com.me.bmp.server.agent.message.extension;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.bmp.server.agent.message.MessageProcessor;
import com.me.bmp.server.inv.datapopulator.BMPInvDataPopulator;
import com.me.devicemanagement.framework.server.util.DBUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * Extension Message Processor
 */
public class ExtensionMessageProcessor extends MessageProcessor {

    public void updateDisabledExtension(JSONObject message) throws ClassNotFoundException, InstantiationException, JSONException, IllegalAccessException, Exception {
        // The resource ID is stored on the shared populator singleton as its customer ID, so it is
        // overwritten on each message.
        BMPInvDataPopulator.getInstance().setCustomerID(message.getLong("RESOURCE_ID"));
        JSONObject messageBody = new JSONObject();
        messageBody = message.getJSONObject("MessageData");
        Long extension_id = (Long) DBUtil.getValueFromDB("ExtensionDetails", "ID", messageBody.getString("Id"), "EXTENSION_ID");
        Criteria extCrit = new Criteria(new Column("ResourceToExtensions", "EXTENSION_ID"), extension_id, QueryConstants.EQUAL);
        Criteria resCrit = new Criteria(new Column("ResourceToExtensions", "MANAGED_RESOURCE_ID"), message.get("RESOURCE_ID"), QueryConstants.EQUAL);
        DataObject resToExtDO = DataAccess.get("ResourceToExtensions", resCrit.and(extCrit));
        Row res_to_ext_row = resToExtDO.getFirstRow("ResourceToExtensions");
        // No link between this resource and extension means nothing is stored for it, so the
        // message is dropped without error.
        if (res_to_ext_row == null) {
            return;
        }
        Criteria resToExtCriteria = new Criteria(new Column("InstalledExtensionDetailsInResource", "RES_TO_EXTN_ID"), res_to_ext_row.get("RES_TO_EXTN_ID"), QueryConstants.EQUAL);
        DataObject resToExtDetailsDO = DataAccess.get("InstalledExtensionDetailsInResource", resToExtCriteria);
        messageBody.put("row", resToExtDetailsDO.getFirstRow("InstalledExtensionDetailsInResource"));
        // The existing row goes to the mapper with the state turned into a boolean: "Enabled"
        // contains "Enable" and becomes true, while "Disabled" becomes false.
        messageBody.put("State", messageBody.getString("State").contains("Enable"));
        BMPInvDataPopulator instance = BMPInvDataPopulator.getInstance();
        BMPInvDataPopulator.getInstance().getClass();
        Row updatedRow = instance.populate("com.me.bmp.server.inv.util.ExtensionToResourceDetailsMapper", messageBody);
        // updateRow only changes the in-memory DataObject. DataAccess.update is what writes the
        // change to the database.
        resToExtDetailsDO.updateRow(updatedRow);
        DataAccess.update(resToExtDetailsDO);
    }

}
