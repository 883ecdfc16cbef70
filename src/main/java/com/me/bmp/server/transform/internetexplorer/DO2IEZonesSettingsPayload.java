/*
 * Builds one Internet Explorer security zone payload from two tables in a DataObject.
 * createPayload walks the IEZoneConfigurationDataId rows, keeps adding to the current
 * IEZonePayload while rows share a CONFIG_DATA_ITEM_ID and starts a new one when it changes. For
 * each row it sets the zone id first, then looks up that zone's settings row by
 * ZONE_CONFIG_DATA_ITEM_ID and hands its present columns and sites group to the payload. Only
 * after the loop are setPayloadContent and the UUID applied, once, to the payload that is left.
 * When an Exception is caught the result is null.
 */
package com.me.bmp.server.transform.internetexplorer;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.bmp.server.payload.CommonPayload;
import com.me.bmp.server.payload.internetexplorer.IEZonePayload;

import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;

/**
 * Builds the IE security zones payload. IEZoneConfigurationDataId holds one row per zone of a
 * config data item (ZONE_ID, generated ZONE_CONFIG_DATA_ITEM_ID), and the zone's settings are the
 * IEZoneConfigurationSettings row whose CONFIG_DATA_ITEM_ID is that ZONE_CONFIG_DATA_ITEM_ID.
 */
public class DO2IEZonesSettingsPayload {

    /**
     * One payload holds every zone of a config data item, since its keys carry the zone id. A row
     * of another item starts a new payload, so the last item's payload is returned, and no rows
     * yields null. A null column leaves its setting out.
     */
    public CommonPayload createPayload(DataObject dataObject)
    {
        // Null until the first zone row; from then on it is the payload of the item held in
        // payloadItem.
        IEZonePayload payload = null;
        // The config data item the current payload belongs to; it is compared with each row's item
        // and, after the loop, becomes the payload UUID.
        Long payloadItem = null;
        try {
            // Only zone rows drive the loop; settings rows are reached solely through the lookup
            // below, so a settings row no zone row points to is ignored.
            final Iterator iterator = dataObject.getRows("IEZoneConfigurationDataId");
            while (iterator.hasNext()) {
                final Row zoneRow = (Row) iterator.next();
                // Rows of one item must be adjacent: for items 5, 5, 7 the first two zones share a
                // payload and the 7 row replaces it, while for 5, 7, 5 the returned payload for 5
                // holds only the third row's zone.
                final Long configdataItem = (Long) zoneRow.get("CONFIG_DATA_ITEM_ID");
                // ZONE_ID is read as Integer and passed unchanged to setZoneId; this method does
                // not check which zone numbers are allowed.
                final Integer zoneId = (Integer) zoneRow.get("ZONE_ID");
                // payload == null catches the first row; after that, a different item id starts a
                // fresh payload, so the zones gathered for the earlier item are dropped, not
                // merged.
                if (payload == null || !configdataItem.equals(payloadItem)) {
                    // The constructor arguments are the same for every zone payload; payloads
                    // differ only by the zone values set on them and the UUID.
                    payload = new IEZonePayload("1.0", "bmp.iezonepayload", "IE Zone Policy");
                    payloadItem = configdataItem;
                }
                // Must precede the zone setters, which build their keys from it.
                payload.setZoneId(zoneId);
                // Finds the settings row whose CONFIG_DATA_ITEM_ID equals this zone row's
                // ZONE_CONFIG_DATA_ITEM_ID; a zone row with ZONE_CONFIG_DATA_ITEM_ID 40 reads the
                // settings row of item 40. The value goes into the criteria uncast.
                final Row settingsRow = dataObject.getRow("IEZoneConfigurationSettings",
                        new Criteria(new Column("IEZoneConfigurationSettings", "CONFIG_DATA_ITEM_ID"), zoneRow.get("ZONE_CONFIG_DATA_ITEM_ID"), QueryConstants.EQUAL));
                // With no matching settings row the zone has had setZoneId called, but no setting
                // and no sites group is added for it.
                if (settingsRow != null) {
                    // All forty-seven setting columns are read as Integer before any setter runs;
                    // a value of another type throws ClassCastException, which reaches the catch
                    // and makes the method return null.
                    final Integer signed_activex_controls = (Integer) settingsRow.get("SIGNED_ACTIVEX_CONTROLS");
                    final Integer unsigned_activex_controls = (Integer) settingsRow.get("UNSIGNED_ACTIVEX_CONTROLS");
                    final Integer run_activex_controls = (Integer) settingsRow.get("RUN_ACTIVEX_CONTROLS");
                    final Integer initialize_and_script_activex_not_safe = (Integer) settingsRow.get("INITIALIZE_AND_SCRIPT_ACTIVEX_NOT_SAFE");
                    final Integer allow_scripting_for_web_browser = (Integer) settingsRow.get("ALLOW_SCRIPTING_FOR_WEB_BROWSER");
                    final Integer previously_unused_activex_without_prompt = (Integer) settingsRow.get("PREVIOUSLY_UNUSED_ACTIVEX_WITHOUT_PROMPT");
                    final Integer allow_scriptlets = (Integer) settingsRow.get("ALLOW_SCRIPTLETS");
                    final Integer override_per_site_activex = (Integer) settingsRow.get("OVERRIDE_PER_SITE_ACTIVEX");
                    final Integer active_scripting = (Integer) settingsRow.get("ACTIVE_SCRIPTING");
                    final Integer scripting_of_java_applets = (Integer) settingsRow.get("SCRIPTING_OF_JAVA_APPLETS");
                    final Integer script_activex_marked_safe = (Integer) settingsRow.get("SCRIPT_ACTIVEX_MARKED_SAFE");
                    final Integer access_data_source_across_domain = (Integer) settingsRow.get("ACCESS_DATA_SOURCE_ACROSS_DOMAIN");
                    final Integer allow_programmatic_clipboard_access = (Integer) settingsRow.get("ALLOW_PROGRAMMATIC_CLIPBOARD_ACCESS");
                    final Integer enable_xss_filter = (Integer) settingsRow.get("ENABLE_XSS_FILTER");
                    final Integer submit_non_encrypted_form = (Integer) settingsRow.get("SUBMIT_NON_ENCRYPTED_FORM");
                    final Integer font_download = (Integer) settingsRow.get("FONT_DOWNLOAD");
                    final Integer user_data_persistence = (Integer) settingsRow.get("USER_DATA_PERSISTENCE");
                    final Integer navigate_sub_frames = (Integer) settingsRow.get("NAVIGATE_SUB_FRAMES");
                    final Integer allow_meta_refresh = (Integer) settingsRow.get("ALLOW_META_REFRESH");
                    final Integer display_mixed_content = (Integer) settingsRow.get("DISPLAY_MIXED_CONTENT");
                    final Integer include_local_directory_path = (Integer) settingsRow.get("INCLUDE_LOCAL_DIRECTORY_PATH");
                    final Integer installation_of_desktop_items = (Integer) settingsRow.get("INSTALLATION_OF_DESKTOP_ITEMS");
                    final Integer drag_drop_copy_paste = (Integer) settingsRow.get("DRAG_DROP_COPY_PASTE");
                    final Integer file_download = (Integer) settingsRow.get("FILE_DOWNLOAD");
                    final Integer launching_programs_and_files = (Integer) settingsRow.get("LAUNCHING_PROGRAMS_AND_FILES");
                    final Integer launching_applications_and_unsafe_files = (Integer) settingsRow.get("LAUNCHING_APPLICATIONS_AND_UNSAFE_FILES");
                    final Integer use_popup_blocker = (Integer) settingsRow.get("USE_POPUP_BLOCKER");
                    final Integer dont_prompt_client_cert = (Integer) settingsRow.get("DONT_PROMPT_CLIENT_CERT");
                    final Integer binary_and_script_behaviours = (Integer) settingsRow.get("BINARY_AND_SCRIPT_BEHAVIOURS");
                    final Integer run_signed_authenticode_components = (Integer) settingsRow.get("RUN_SIGNED_AUTHENTICODE_COMPONENTS");
                    final Integer run_unsigned_authenticode_components = (Integer) settingsRow.get("RUN_UNSIGNED_AUTHENTICODE_COMPONENTS");
                    final Integer open_files_based_on_content = (Integer) settingsRow.get("OPEN_FILES_BASED_ON_CONTENT");
                    final Integer less_privileged_navigate_zone = (Integer) settingsRow.get("LESS_PRIVILEGED_NAVIGATE_ZONE");
                    final Integer script_windows_without_size_or_position = (Integer) settingsRow.get("SCRIPT_WINDOWS_WITHOUT_SIZE_OR_POSITION");
                    final Integer status_bar_update_via_script = (Integer) settingsRow.get("STATUS_BAR_UPDATE_VIA_SCRIPT");
                    final Integer windows_without_status_and_address_bar = (Integer) settingsRow.get("WINDOWS_WITHOUT_STATUS_AND_ADDRESS_BAR");
                    final Integer script_prompt_for_information = (Integer) settingsRow.get("SCRIPT_PROMPT_FOR_INFORMATION");
                    final Integer auto_prompting_for_file_download = (Integer) settingsRow.get("AUTO_PROMPTING_FOR_FILE_DOWNLOAD");
                    final Integer auto_prompting_for_activex = (Integer) settingsRow.get("AUTO_PROMPTING_FOR_ACTIVEX");
                    final Integer allow_restricted_protocols = (Integer) settingsRow.get("ALLOW_RESTRICTED_PROTOCOLS");
                    final Integer use_smart_screen = (Integer) settingsRow.get("USE_SMART_SCREEN");
                    final Integer xaml_browser_applications = (Integer) settingsRow.get("XAML_BROWSER_APPLICATIONS");
                    final Integer xps_documents = (Integer) settingsRow.get("XPS_DOCUMENTS");
                    final Integer loose_xaml = (Integer) settingsRow.get("LOOSE_XAML");
                    final Integer drag_content_in_same_window = (Integer) settingsRow.get("DRAG_CONTENT_IN_SAME_WINDOW");
                    final Integer drag_content_across_windows = (Integer) settingsRow.get("DRAG_CONTENT_ACROSS_WINDOWS");
                    final Integer logon = (Integer) settingsRow.get("LOGON");
                    // From here each column goes only to its own guarded setter, under the zone id
                    // set above; a column read above but left out of this list never reaches the
                    // payload.
                    if (signed_activex_controls != null) {
                        payload.setSignedActiveXControls(signed_activex_controls);
                    }
                    if (unsigned_activex_controls != null) {
                        payload.setUnSignedActiveXControls(unsigned_activex_controls);
                    }
                    if (run_activex_controls != null) {
                        payload.setRunActiveXControls(run_activex_controls);
                    }
                    if (initialize_and_script_activex_not_safe != null) {
                        payload.setIntializeAndScriptActiveXMarkedNotSafe(initialize_and_script_activex_not_safe);
                    }
                    if (allow_scripting_for_web_browser != null) {
                        payload.setAllowScriptingForWebBrowser(allow_scripting_for_web_browser);
                    }
                    if (previously_unused_activex_without_prompt != null) {
                        payload.setPreviouslyUnusedActiveXWithoutPrompt(previously_unused_activex_without_prompt);
                    }
                    if (allow_scriptlets != null) {
                        payload.setAllowScriptlets(allow_scriptlets);
                    }
                    if (override_per_site_activex != null) {
                        payload.setOverridePerSiteActiveX(override_per_site_activex);
                    }
                    // The same payload receives these calls for every zone of the item, so the
                    // zone id set at the top of this turn is what keeps one zone's values apart
                    // from another's.
                    if (active_scripting != null) {
                        payload.setActiveScripting(active_scripting);
                    }
                    if (scripting_of_java_applets != null) {
                        payload.setScriptingOfJavaApplets(scripting_of_java_applets);
                    }
                    if (script_activex_marked_safe != null) {
                        payload.setScriptActiveXMarkedForSafe(script_activex_marked_safe);
                    }
                    if (access_data_source_across_domain != null) {
                        payload.setAccessDataSourceAcrossDomain(access_data_source_across_domain);
                    }
                    if (allow_programmatic_clipboard_access != null) {
                        payload.setAllowProgrammaticClipBoardAccess(allow_programmatic_clipboard_access);
                    }
                    if (enable_xss_filter != null) {
                        payload.setEnableXssFilter(enable_xss_filter);
                    }
                    if (submit_non_encrypted_form != null) {
                        payload.setSubmitNonEncrpytedForm(submit_non_encrypted_form);
                    }
                    if (font_download != null) {
                        payload.setFontDownload(font_download);
                    }
                    if (user_data_persistence != null) {
                        payload.setUserDataPersistence(user_data_persistence);
                    }
                    if (navigate_sub_frames != null) {
                        payload.setNavigateSubFrames(navigate_sub_frames);
                    }
                    if (allow_meta_refresh != null) {
                        payload.setAllowMetaRefresh(allow_meta_refresh);
                    }
                    if (display_mixed_content != null) {
                        payload.setDisplayMixedContent(display_mixed_content);
                    }
                    if (include_local_directory_path != null) {
                        // INCLUDE_LOCAL_DIRECTORY_PATH goes to setIncludeLocDirecPath; several
                        // setters here shorten or reword their column's name, so match each pair
                        // by the variable passed, not by name.
                        payload.setIncludeLocDirecPath(include_local_directory_path);
                    }
                    if (installation_of_desktop_items != null) {
                        payload.setInstallationOfDesktopItems(installation_of_desktop_items);
                    }
                    if (drag_drop_copy_paste != null) {
                        payload.setDragDropCopyPaste(drag_drop_copy_paste);
                    }
                    if (file_download != null) {
                        payload.setFileDownload(file_download);
                    }
                    if (launching_programs_and_files != null) {
                        payload.setLaunchingProgramsAndFiles(launching_programs_and_files);
                    }
                    if (launching_applications_and_unsafe_files != null) {
                        payload.setLaunchingApplicationAndUnsafeFiles(launching_applications_and_unsafe_files);
                    }
                    if (use_popup_blocker != null) {
                        payload.setUsePopUpBlocker(use_popup_blocker);
                    }
                    if (dont_prompt_client_cert != null) {
                        payload.setDontPromptClientCert(dont_prompt_client_cert);
                    }
                    if (binary_and_script_behaviours != null) {
                        payload.setBinaryAndScriptBehaviour(binary_and_script_behaviours);
                    }
                    if (run_signed_authenticode_components != null) {
                        // RUN_SIGNED_AUTHENTICODE_COMPONENTS and
                        // RUN_UNSIGNED_AUTHENTICODE_COMPONENTS go to
                        // setRunComponentSignedWithAuthenticode and
                        // setRunComponentNotSignedWithAuthenticode; only these two calls fix that
                        // pairing.
                        payload.setRunComponentSignedWithAuthenticode(run_signed_authenticode_components);
                    }
                    if (run_unsigned_authenticode_components != null) {
                        payload.setRunComponentNotSignedWithAuthenticode(run_unsigned_authenticode_components);
                    }
                    if (open_files_based_on_content != null) {
                        payload.setOpenFilesBasedOnContent(open_files_based_on_content);
                    }
                    if (less_privileged_navigate_zone != null) {
                        payload.setLessPrevilegedNavigateZone(less_privileged_navigate_zone);
                    }
                    if (script_windows_without_size_or_position != null) {
                        payload.setScriptIniatedWithoutSizeOrPos(script_windows_without_size_or_position);
                    }
                    if (status_bar_update_via_script != null) {
                        payload.setStatusBarUpdateViaScript(status_bar_update_via_script);
                    }
                    if (windows_without_status_and_address_bar != null) {
                        payload.setWindowsToOpenWithoutStatusAndAddrBar(windows_without_status_and_address_bar);
                    }
                    if (script_prompt_for_information != null) {
                        payload.setAllowWindowsToPromptForInfoUsingScript(script_prompt_for_information);
                    }
                    if (auto_prompting_for_file_download != null) {
                        payload.setAutoPromptingForFileDownload(auto_prompting_for_file_download);
                    }
                    if (auto_prompting_for_activex != null) {
                        payload.setAutomaticPromptingForActiveX(auto_prompting_for_activex);
                    }
                    if (allow_restricted_protocols != null) {
                        payload.setAllowWebToUseRestrictedProtocols(allow_restricted_protocols);
                    }
                    if (use_smart_screen != null) {
                        payload.setUseSmartScreen(use_smart_screen);
                    }
                    if (xaml_browser_applications != null) {
                        payload.setXAMLBrowserApplication(xaml_browser_applications);
                    }
                    if (xps_documents != null) {
                        payload.setXPSDocuments(xps_documents);
                    }
                    if (loose_xaml != null) {
                        payload.setLooseXAML(loose_xaml);
                    }
                    if (drag_content_in_same_window != null) {
                        payload.setAllowDraggingBetweenContentInSameWin(drag_content_in_same_window);
                    }
                    if (drag_content_across_windows != null) {
                        payload.setAllowDraggingBetweenContentInSepWin(drag_content_across_windows);
                    }
                    // LOGON is the last Integer column; like the others it is forwarded as stored,
                    // with no range check in this method.
                    if (logon != null) {
                        payload.setLogon(logon);
                    }
                    // The site id of the web domain group listed for the zone. Only zones 1, 2
                    // and 4 carry a site list.
                    final Long sitesGroup = (Long) settingsRow.get("CONFIGURED_SITES_GROUP_ID");
                    // A fresh one-element JSONArray per zone: a zone with group id 9 gets [9], and
                    // a null CONFIGURED_SITES_GROUP_ID leaves the zone without a site list.
                    if (sitesGroup != null) {
                        payload.setZoneConfiguredSitesGroups(new JSONArray().put(sitesGroup));
                    }
                }
            }
            // Null here means the zone table had no rows; content and UUID are applied once, after
            // every zone of the last item has been added, not per row as in the other IE
            // transformers above.
            if (payload != null) {
                payload.setPayloadContent();
                // payloadItem is the item of the payload being returned, since both were updated
                // together at the last item change.
                payload.setPayloadUUID(payloadItem);
            }
        } catch (Exception e) {
            // Logged under BMPConfigurationLogger; the exception is not rethrown.
            Logger.getLogger("BMPConfigurationLogger").log(Level.SEVERE, "Exception in creating IE Zone Policy", e);
            // A payload cut short here would miss zones, so none is sent.
            payload = null;
        }
        // Either the payload of the last config data item with all its zones, or null.
        return payload;
    }
}
