package com.me.bmp.server.transform.webisolation.applicationgaurd;

import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.bmp.server.payload.CommonPayload;
import com.me.bmp.server.payload.webisolation.applicationgaurd.DefenderAppGaurdPayload;

import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Builds the Defender Application Guard payload from DefenderConfigDataItemRelation, which holds
 * the settings of each config data item.
 */
public class DefenderAppGaurdPayloadTransformer {

    /**
     * Each row replaces the payload built before it, so the last row's payload is returned, and no
     * rows yields null. A null column leaves its setting out.
     */
    public CommonPayload createPayload(final DataObject dataObject) {
        DefenderAppGaurdPayload payload = null;
        try {
            final Iterator iterator = dataObject.getRows("DefenderConfigDataItemRelation");
            while (iterator.hasNext()) {
                final Row row = (Row) iterator.next();
                final Long configdataItem = (Long) row.get("CONFIG_DATA_ITEM_ID");
                final Integer app_guard = (Integer) row.get("APP_GUARD");
                final String ip_range = (String) row.get("IP_RANGE");
                // The enterprise domains are kept as the text the agent gets.
                final String enterprise_domains = (String) row.get("ENTERPRISE_DOMAINS");
                final Integer allow_data_persistence = (Integer) row.get("ALLOW_DATA_PERSISTENCE_BETWEEN_SESSIONS");
                final Integer prevent_embedded_content = (Integer) row.get("PREVENT_EMBEDDED_NON_ENTERPRISE_CONTENT");
                payload = new DefenderAppGaurdPayload("1.0", "com.me.bmp.defenderappgaurdpayload", "Defender Application Guard Policy");
                if (app_guard != null) {
                    payload.setAppGuard(app_guard);
                }
                if (ip_range != null) {
                    payload.setIPRange(ip_range);
                }
                if (enterprise_domains != null) {
                    payload.setEnterpriseDomains(enterprise_domains);
                }
                if (allow_data_persistence != null) {
                    payload.setAllowDataPersistenceBetweenSessions(allow_data_persistence);
                }
                if (prevent_embedded_content != null) {
                    payload.setPreventEmbeddedNonEnterpriseContentInEnterpriseDomain(prevent_embedded_content);
                }
                payload.setPayloadContent();
                payload.setPayloadUUID(configdataItem);
            }
        } catch (Exception ex) {
            Logger.getLogger("BMPConfigurationLogger").log(Level.SEVERE, "Exception in creating Defender Application Guard payload", ex);
        }
        return payload;
    }
}
