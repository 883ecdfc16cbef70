/*
 * Turns the IELockdownPayload rows of a DataObject into one Internet Explorer lock-down payload.
 * For each row, createPayload reads CONFIG_DATA_ITEM_ID and eighteen Integer columns covering the
 * option tabs, printing, bars, proxy and connection settings. It builds a fresh IELockDownPayload
 * and passes each present value to its own setter. setPayloadContent runs once the row's setters
 * are done, and the payload UUID is set to the row's config data item id. No fields are kept, so
 * separate calls share nothing.
 */
package com.me.bmp.server.transform.internetexplorer;

import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.bmp.server.payload.CommonPayload;
import com.me.bmp.server.payload.internetexplorer.IELockDownPayload;

import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Builds an IE lock-down payload from IELockdownPayload.
 */
public class DO2IELockDownPayload {

    /**
     * Each IELockdownPayload row replaces the payload built before it, so the last
     * row's payload is returned, and no rows yields null. A null column leaves its setting out.
     */
    public CommonPayload createPayload(DataObject dataObject)
    {
        // Left null until a row is read; the loop reassigns it for each row rather than merging
        // rows into it.
        IELockDownPayload payload = null;
        try {
            // The table name is the literal IELockdownPayload, with a lower-case d unlike the
            // payload class name, and the lookup uses it exactly as written.
            Iterator iterator = dataObject.getRows("IELockdownPayload");
            while (iterator.hasNext()) {
                Row row = (Row) iterator.next();
                Long configdataItem = (Long) row.get("CONFIG_DATA_ITEM_ID");
                // All eighteen setting columns are read as Integer before any setter runs; a
                // column holding another type throws ClassCastException, which goes to the catch
                // below.
                Integer general_tab = (Integer) row.get("GENERAL_TAB");
                Integer security_tab = (Integer) row.get("SECURITY_TAB");
                Integer content_tab = (Integer) row.get("CONTENT_TAB");
                Integer connections_tab = (Integer) row.get("CONNECTIONS_TAB");
                Integer programs_tab = (Integer) row.get("PROGRAMS_TAB");
                Integer privacy_tab = (Integer) row.get("PRIVACY_TAB");
                Integer advanced_tab = (Integer) row.get("ADVANCED_TAB");
                Integer no_printing = (Integer) row.get("NO_PRINTING");
                Integer disable_ried = (Integer) row.get("DISABLE_RIED");
                Integer disabled = (Integer) row.get("DISABLED");
                Integer enable_inprivate_browsing = (Integer) row.get("ENABLE_INPRIVATE_BROWSING");
                Integer command_bar_enabled = (Integer) row.get("COMMAND_BAR_ENABLED");
                Integer status_bar_web = (Integer) row.get("STATUS_BAR_WEB");
                Integer locked = (Integer) row.get("LOCKED");
                Integer proxy = (Integer) row.get("PROXY");
                Integer autoconfig = (Integer) row.get("AUTOCONFIG");
                Integer connection_settings = (Integer) row.get("CONNECTION_SETTINGS");
                Integer always_show_menus = (Integer) row.get("ALWAYS_SHOW_MENUS");
                // Example: rows with LOCKED 1 and then LOCKED null give a returned payload with no
                // locked setting, because the second row's new object never received the first
                // row's value.
                payload = new IELockDownPayload("1.0", "bmp.ielockdownpayload", "IE LockDown Policy");
                // Each column reaches the payload only through its guarded setter call; a new
                // column needs both a row.get above and a matching call in this list, or it never
                // reaches the payload.
                if (general_tab != null) {
                    payload.setGeneralTab(general_tab);
                }
                if (security_tab != null) {
                    payload.setSecurityTab(security_tab);
                }
                if (content_tab != null) {
                    payload.setContentTab(content_tab);
                }
                if (connections_tab != null) {
                    payload.setConnectionsTab(connections_tab);
                }
                if (programs_tab != null) {
                    payload.setProgramsTab(programs_tab);
                }
                if (privacy_tab != null) {
                    payload.setPrivacyTab(privacy_tab);
                }
                if (advanced_tab != null) {
                    payload.setAdvancedTab(advanced_tab);
                }
                if (no_printing != null) {
                    payload.setNoPrinting(no_printing);
                }
                if (disable_ried != null) {
                    payload.setDisableRIED(disable_ried);
                }
                if (disabled != null) {
                    payload.setDisabled(disabled);
                }
                if (enable_inprivate_browsing != null) {
                    payload.setEnableInPrivateBrowsing(enable_inprivate_browsing);
                }
                if (command_bar_enabled != null) {
                    payload.setCommandBarEnabled(command_bar_enabled);
                }
                if (status_bar_web != null) {
                    payload.setStatusBarWeb(status_bar_web);
                }
                if (locked != null) {
                    payload.setLocked(locked);
                }
                if (proxy != null) {
                    payload.setProxy(proxy);
                }
                if (autoconfig != null) {
                    payload.setAutoconfig(autoconfig);
                }
                if (connection_settings != null) {
                    payload.setConnectionSettings(connection_settings);
                }
                if (always_show_menus != null) {
                    payload.setAlwaysShowMenus(always_show_menus);
                }
                // Called after every setter of the row has run; the UUID links the payload back to
                // the config data item the row belongs to.
                payload.setPayloadContent();
                payload.setPayloadUUID(configdataItem);
            }
        } catch (Exception e) {
            // Failures are logged and not rethrown, so callers see no Exception from this method.
            Logger.getLogger("BMPConfigurationLogger").log(Level.SEVERE, "Exception in creating IE LockDown Policy", e);
        }
        return payload;
    }
}
