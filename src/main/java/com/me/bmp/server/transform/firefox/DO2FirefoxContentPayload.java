/*
 * Turns the FirefoxControlPanelSettings rows of a DataObject into a FirefoxContentPayload of
 * Firefox control-panel restrictions. createPayload reads twelve integer columns and the config
 * item id from each row. It copies only the non-null columns into a fresh payload, then builds the
 * payload content and sets its UUID. Because each row replaces the payload, the result reflects
 * the last row; with no rows, or a failure before the first payload is created, it returns null.
 */
package com.me.bmp.server.transform.firefox;

import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.bmp.server.payload.CommonPayload;
import com.me.bmp.server.payload.firefox.FirefoxContentPayload;

import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DO2FirefoxContentPayload  {

    /**
     * Returns the payload built from the last row read. Any exception is logged and swallowed,
     * including one from a null dataObject or from a column whose stored type does not match its
     * cast. The payload variable is not cleared in that case, so a payload that was already
     * created, possibly with only some setters applied, is still returned.
     */
    public CommonPayload createPayload(DataObject dataObject) {
        FirefoxContentPayload payload = null;
        try {
            final Iterator iterator = dataObject.getRows("FirefoxControlPanelSettings");
            while (iterator.hasNext()) {
                final Row row = (Row) iterator.next();
                // The config item id becomes the payload UUID below; it is read without a null
                // check and passed on as is.
                final Long configdataItem = (Long) row.get("CONFIG_DATA_ITEM_ID");
                final Integer block_about_addons = (Integer) row.get("FF_BLOCK_ABOUT_ADDONS");
                final Integer block_about_config = (Integer) row.get("FF_BLOCK_ABOUT_CONFIG");
                final Integer block_about_profiles = (Integer) row.get("FF_BLOCK_ABOUT_PROFILES");
                final Integer block_about_support = (Integer) row.get("FF_BLOCK_ABOUT_SUPPORT");
                final Integer disable_developer_tools = (Integer) row.get("FF_DISABLE_DEVELOPER_TOOLS");
                final Integer disable_builtin_pdfviewer = (Integer) row.get("FF_DISABLE_BUILTIN_PDFVIEWER");
                final Integer disable_firefox_screenshots = (Integer) row.get("FF_DISABLE_FIREFOX_SCREENSHOTS");
                final Integer disable_firefox_accounts = (Integer) row.get("FF_DISABLE_FIREFOX_ACCOUNTS");
                final Integer disable_private_browsing = (Integer) row.get("FF_DISABLE_PRIVATE_BROWSING");
                final Integer display_bookmarks_toolbar = (Integer) row.get("FF_DISPLAY_BOOKMARKS_TOOLBAR");
                final Integer display_menubar = (Integer) row.get("FF_DISPLAY_MENUBAR");
                final Integer disable_updates = (Integer) row.get("FF_DISABLE_UPDATES");
                
                // A new payload per row means values from an earlier row never carry into a later
                // one; with two rows, the first payload is simply discarded.
                payload = new FirefoxContentPayload("1.0", "com.me.bmp.firefoxContentPayload", "Firefox Content Payload");
                // Each setter runs only when its column holds a value, so a null column leaves
                // that field as the constructor set it rather than writing null.
                if (block_about_addons != null) {
                    payload.setBlockAboutAddons(block_about_addons);
                }
                if(block_about_config != null) {
                    payload.setBlockAboutConfig(block_about_config);
                }
                if(block_about_profiles != null) {
                    payload.setBlockAboutProfiles(block_about_profiles);
                }
                if(block_about_support != null) {
                    payload.setBlockAboutSupport(block_about_support);
                }
                if(disable_developer_tools != null) {
                     payload.setDisableDeveloperTools(disable_developer_tools);
                }
                if(disable_builtin_pdfviewer != null) {
                    payload.setDisableBuiltinPDFViewer(disable_builtin_pdfviewer);
                }
                if(disable_firefox_screenshots != null) {
                     payload.setDisableFirefoxScreenshots(disable_firefox_screenshots);
                }
                if(disable_firefox_accounts != null) {
                    payload.setDisableFirefoxAccounts(disable_firefox_accounts);
                }
                if(disable_private_browsing != null) {
                    payload.setDisablePrivateBrowsing(disable_private_browsing);
                }
                if(display_bookmarks_toolbar != null) {
                    payload.setDisplayBookmarksToolbar(display_bookmarks_toolbar);
                }
                if(display_menubar != null) {
                    payload.setDisplayMenuBar(display_menubar);
                }
                if(disable_updates != null) {
                    payload.setDisableUpdates(disable_updates);
                }
                // Content is built only after every present column has been copied in, and the
                // UUID is set afterwards.
                payload.setPayloadContent();
                payload.setPayloadUUID(configdataItem);
            }
        } catch (Exception e) {
            Logger.getLogger(DO2FirefoxContentPayload.class.getName()).log(Level.SEVERE, "Exception while creating Firefox content payload", e);
        }
        return payload;
    }
}
