/*
 * Turns the IEAddOnPayload rows of a DataObject into one Internet Explorer add-on payload.
 * createPayload reads a row's CONFIG_DATA_ITEM_ID and seven Integer setting columns, builds a
 * fresh IEAddOnPayload, and hands each present value to its setter. It then calls
 * setPayloadContent and sets the payload UUID to that config data item id. The class holds no
 * fields, so calls share no state and one instance can be reused.
 */
package com.me.bmp.server.transform.internetexplorer;

import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.bmp.server.payload.CommonPayload;
import com.me.bmp.server.payload.internetexplorer.IEAddOnPayload;

import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Builds an IE add-on payload from IEAddOnPayload.
 */
public class DO2IEAddOnPayload {

    /**
     * Each IEAddOnPayload row replaces the payload built before it, so the last
     * row's payload is returned, and no rows yields null. A null column leaves its setting out.
     */
    public CommonPayload createPayload(DataObject dataObject)
    {
        IEAddOnPayload payload = null;
        try {
            Iterator iterator = dataObject.getRows("IEAddOnPayload");
            while (iterator.hasNext()) {
                Row row = (Row) iterator.next();
                Long configdataItem = (Long) row.get("CONFIG_DATA_ITEM_ID");
                // Every setting column is cast to Integer, so the table must return Integer values
                // for them; a value of any other type throws ClassCastException, which the catch
                // below logs.
                Integer no_extension_management = (Integer) row.get("NO_EXTENSION_MANAGEMENT");
                Integer ignore_frame_approval_check = (Integer) row.get("IGNORE_FRAME_APPROVAL_CHECK");
                Integer restrict_activex_install = (Integer) row.get("RESTRICT_ACTIVEX_INSTALL");
                Integer version_check_enabled = (Integer) row.get("VERSION_CHECK_ENABLED");
                Integer run_this_time_enabled = (Integer) row.get("RUN_THIS_TIME_ENABLED");
                Integer enable_browser_extensions = (Integer) row.get("ENABLE_BROWSER_EXTENSIONS");
                Integer disable_toolbars = (Integer) row.get("DISABLE_TOOLBARS");
                // A fresh object per row keeps earlier rows out of the result: if row one sets
                // DISABLE_TOOLBARS and row two has it null, the returned payload has no toolbar
                // setting.
                payload = new IEAddOnPayload("1.0", "bmp.ieaddonpayload", "IE Addon Policy");
                if (no_extension_management != null) {
                    payload.setNoExtensionManagement(no_extension_management);
                }
                if (ignore_frame_approval_check != null) {
                    payload.setIgnoreFrameApproval(ignore_frame_approval_check);
                }
                if (restrict_activex_install != null) {
                    payload.setRestrictActiveXInstall(restrict_activex_install);
                }
                if (version_check_enabled != null) {
                    payload.setVersionCheckEnabled(version_check_enabled);
                }
                if (run_this_time_enabled != null) {
                    payload.setRunThisTimeEnabled(run_this_time_enabled);
                }
                if (enable_browser_extensions != null) {
                    payload.setEnableBrowserExtensions(enable_browser_extensions);
                }
                if (disable_toolbars != null) {
                    payload.setDisableToolbars(disable_toolbars);
                }
                // Called only after all seven guarded setters of the row have run; the UUID then
                // ties the payload to the row's config data item.
                payload.setPayloadContent();
                payload.setPayloadUUID(configdataItem);
            }
        } catch (Exception e) {
            // Errors are logged under BMPConfigurationLogger and not rethrown, so no Exception
            // leaves this method.
            Logger.getLogger("BMPConfigurationLogger").log(Level.SEVERE, "Exception in creating IE Addon Policy", e);
        }
        return payload;
    }
}
