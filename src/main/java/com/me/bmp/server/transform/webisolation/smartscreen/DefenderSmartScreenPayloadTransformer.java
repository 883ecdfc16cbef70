/*
 * Turns the SmartScreen settings in a DataObject into a DefenderSmartScreenPayload for the agent.
 * For each relation row it finds the matching DefaultSmartScreen row in the same DataObject by id,
 * copies that row's settings onto a fresh payload, and then sets the payload content and UUID. No
 * state is kept between calls, so one transformer can serve many DataObjects.
 */
package com.me.bmp.server.transform.webisolation.smartscreen;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.bmp.server.payload.CommonPayload;
import com.me.bmp.server.payload.webisolation.smartscreen.DefenderSmartScreenPayload;

import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Builds the Defender SmartScreen payload. DefaultSmartScreenConfigDataItemRelation ties each
 * config data item to its DefaultSmartScreen row, which holds the settings (see
 * BMPDefenderSmartScreenFormBean).
 */
public class DefenderSmartScreenPayloadTransformer {

    /**
     * Each relation row replaces the payload built before it, so the last one is returned, and no
     * rows yields null. A null column leaves its setting out.
     */
    public CommonPayload createPayload(final DataObject dataObject) {
        DefenderSmartScreenPayload payload = null;
        try {
            final Iterator iterator = dataObject.getRows("DefaultSmartScreenConfigDataItemRelation");
            while (iterator.hasNext()) {
                final Row relationRow = (Row) iterator.next();
                final Long configdataItem = (Long) relationRow.get("CONFIG_DATA_ITEM_ID");
                // The lookup searches only the DataObject passed in, not the database, so the
                // caller must load the DefaultSmartScreen rows together with the relation rows;
                // when no row carries that id the lookup gives null.
                final Row row = dataObject.getRow("DefaultSmartScreen", new Criteria(new Column("DefaultSmartScreen", "DEFAULT_SMART_SCREEN_ID"), relationRow.get("DEFAULT_SMART_SCREEN_ID"), QueryConstants.EQUAL));
                // Every row gets the same version "1.0", identifier and display name, so payloads
                // from different rows differ only in their settings and UUID.
                payload = new DefenderSmartScreenPayload("1.0", "com.me.bmp.defendersmartscreenpayload", "Defender SmartScreen Policy");
                // Without a matching settings row the payload still gets its content and UUID, but
                // carries no settings at all.
                if (row != null) {
                    final Integer network_phishing_filter = (Integer) row.get("NETWORK_PHISHING_FILTER");
                    final Integer downloaded_executable_restriction = (Integer) row.get("DOWNLOADED_EXECUTABLE_RESTRICTION");
                    final Integer allow_smart_screen = (Integer) row.get("ALLOW_SMART_SCREEN");
                    final Integer prevent_prompt_override = (Integer) row.get("PREVENT_SMART_SCREEN_PROMPT_OVERRIDE");
                    final Integer prevent_prompt_override_for_files = (Integer) row.get("PREVENT_SMART_SCREEN_PROMPT_OVERRIDE_FOR_FILES");
                    final Integer prevent_override = (Integer) row.get("PREVENT_OVERRIDE");
                    final Integer manage_smart_screen = (Integer) row.get("MANAGE_SMART_SCREEN");
                    if (network_phishing_filter != null) {
                        payload.setNetworkPhisingFilter(network_phishing_filter);
                    }
                    if (downloaded_executable_restriction != null) {
                        payload.setDownloadedExecutableRestriction(downloaded_executable_restriction);
                    }
                    if (allow_smart_screen != null) {
                        payload.setAllowSmartScreen(allow_smart_screen);
                    }
                    if (prevent_prompt_override != null) {
                        payload.setPreventSmartScreenPromptOverride(prevent_prompt_override);
                    }
                    if (prevent_prompt_override_for_files != null) {
                        payload.setPreventSmartScreenPromptOverrideForFiles(prevent_prompt_override_for_files);
                    }
                    if (prevent_override != null) {
                        payload.setPreventOverride(prevent_override);
                    }
                    if (manage_smart_screen != null) {
                        payload.setManageSmartScreen(manage_smart_screen);
                    }
                }
                // Content is set only after all the setters above have run, and the UUID comes
                // from the config data item id of the relation row, not from the settings row.
                payload.setPayloadContent();
                payload.setPayloadUUID(configdataItem);
            }
        } catch (Exception ex) {
            // A failure part way through returns the payload held at that moment, which may be
            // null or only partly filled, instead of throwing.
            Logger.getLogger("BMPConfigurationLogger").log(Level.SEVERE, "Exception in creating Defender SmartScreen payload", ex);
        }
        return payload;
    }
}
