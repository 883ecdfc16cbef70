/*
 * Gives JsonDataPopulator the table and the key-to-column pairs it needs to turn one zone's
 * Miscellaneous settings object into an IEMiscellaneousZone row; IEZoneReverseMapper turns the
 * same pairs around to label that table's columns.
 */
package com.me.bmp.server.inv.util;

import java.util.HashMap;

/**
 * Maps the "Miscellaneous" category of one zone's security settings to IEMiscellaneousZone, one
 * row per user and zone. Zone, UserId and primaryKey are put in by ZoneDetailsBMPImpl; every other
 * key is a setting as named in that category, holding its value (0 enable, 1 prompt, 3 disable).
 * IEZoneReverseMapper reads these entries back for ZoneFacade.
 */
public class IEZoneSettingsMiscellaneousMapper implements JsonTableMapper {

    /**
     * A fresh map is built on each call, so a caller that changes the returned map does not affect
     * later callers.
     */
    public HashMap getMapper() {
        HashMap mapper = new HashMap();
        // JsonDataPopulator reads "Table" to name a new row and skips it when setting columns.
        mapper.put("Table", "IEMiscellaneousZone");
        // IEZoneReverseMapper drops these three bookkeeping keys, so they never show up as setting
        // labels.
        mapper.put("Zone", "ZONE_ID");
        mapper.put("UserId", "COMPUTER_USER_ID");
        mapper.put("primaryKey", "PRIMARY_ID");
        // Keys must match the agent's setting names exactly, case and punctuation included,
        // because JsonDataPopulator checks them with json.has; a key spelled any other way leaves
        // its column unset.
        mapper.put("Access data sources across domains", "ACCESS_DATA_SOURCES_ACROSS_DOMAINS");
        mapper.put("Allow dragging of content between domains into separate windows", "DRAG_CONTENT_SEPARATE_WINDOWS");
        mapper.put("Allow dragging of content between domains into the same window", "DRAG_CONTENT_SAME_WINDOW");
        mapper.put("Allow META REFRESH", "ALLOW_META_REFRESH");
        mapper.put("Allow scripting of Microsoft web browser control", "ALLOW_SCRIPTING_WEB_BROWSER_CONTROL");
        mapper.put("Allow script-initiated windows without size or position constraints", "SCRIPT_WINDOWS_WITHOUT_CONSTRAINTS");
        mapper.put("Allow webpages to use restricted protocols for active content", "RESTRICTED_PROTOCOLS_ACTIVE_CONTENT");
        mapper.put("Allow websites to open windows without address or status bars", "WINDOWS_WITHOUT_ADDRESS_STATUS_BARS");
        mapper.put("Display mixed content", "DISPLAY_MIXED_CONTENT");
        mapper.put("Don't prompt for client certificate selection when only one certificate exists", "NO_CLIENT_CERT_PROMPT");
        mapper.put("Drag and drop or copy and paste files", "DRAG_DROP_COPY_PASTE_FILES");
        mapper.put("Enable MIME Sniffing", "ENABLE_MIME_SNIFFING");
        mapper.put("Include local directory path when uploading files to a server", "INCLUDE_LOCAL_DIRECTORY_PATH");
        mapper.put("Installation of desktop items", "INSTALL_DESKTOP_ITEMS");
        mapper.put("Launching applications and unsafe files", "LAUNCH_APPS_UNSAFE_FILES");
        mapper.put("Launching programs and files in an IFRAME", "LAUNCH_PROGRAMS_IN_IFRAME");
        mapper.put("Navigate windows and frames across different domains", "NAVIGATE_ACROSS_DOMAINS");
        mapper.put("Submit non-encrypted form data", "SUBMIT_NON_ENCRYPTED_FORM_DATA");
        mapper.put("Use Pop-up Blocker", "USE_POPUP_BLOCKER");
        mapper.put("Use SmartScreen Filter", "USE_SMARTSCREEN_FILTER");
        mapper.put("Userdata persistence", "USERDATA_PERSISTENCE");
        // Each column here must differ from those of the other zone mappers, since
        // IEZoneReverseMapper keys its map by column and a repeated column would keep only one
        // name.
        mapper.put("Websites in less privileged web content zone can navigate into this zone", "LESS_PRIVILEGED_ZONE_NAVIGATION");
        return mapper;
    }

}
