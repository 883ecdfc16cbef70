/*
 * Builds an IESiteToZonePayload from the IESiteToZoneSettings rows of a DataObject, covering
 * Internet Explorer site-to-zone options stored as integer columns. createPayload reads seven
 * integer columns and the config item id from each row, sets those that are non-null, builds the
 * content and sets the UUID. Each row starts a new payload, so the returned payload reflects the
 * last row. When the table has no rows, it returns null.
 */
package com.me.bmp.server.transform.internetexplorer;

import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.bmp.server.payload.CommonPayload;
import com.me.bmp.server.payload.internetexplorer.IESiteToZonePayload;

import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DO2IESiteToZonePayload {
    public CommonPayload createPayload(DataObject dataObject)
    {
        IESiteToZonePayload payload = null;
        try {
            Iterator iterator = dataObject.getRows("IESiteToZoneSettings");
            while (iterator.hasNext()) {
                Row row = (Row) iterator.next();
                Long configdataItem = (Long) row.get("CONFIG_DATA_ITEM_ID");
                // Column and setter names differ here: DONT_ADD_DELETE_SITES feeds
                // setSecurityZonesMapEdit and DONT_CHANGE_POLICY feeds setSecurityOptionsEdit. A
                // change to a column must update its paired setter below, not a setter of a
                // similar name.
                Integer dontAddSites = (Integer) row.get("DONT_ADD_DELETE_SITES");
                Integer dontChangePolicy = (Integer) row.get("DONT_CHANGE_POLICY");
                Integer intranetName = (Integer) row.get("INTRANET_NAME");
                Integer uncasIntranet = (Integer) row.get("UNCAS_INTRANET");
                Integer proxyBypass = (Integer) row.get("PROXY_BY_PASS");
                Integer autoDetect = (Integer) row.get("AUTO_DETECT");
                // WARN_ON_INTRANET is held in warnOnInternet and reaches setWarnOnIntranet.
                Integer warnOnInternet = (Integer) row.get("WARN_ON_INTRANET");
                payload = new IESiteToZonePayload("1.0", "bmp.iesitetozonepayload", "IE Site To Zone Policy");
                if (dontAddSites != null) {
                    payload.setSecurityZonesMapEdit(dontAddSites);
                }
                if (dontChangePolicy != null) {
                    payload.setSecurityOptionsEdit(dontChangePolicy);
                }
                if (intranetName != null) {
                    payload.setIntranetName(intranetName);
                }
                if (uncasIntranet != null) {
                    payload.setUNCAsIntranet(uncasIntranet);
                }
                if (proxyBypass != null) {
                    payload.setProxyByPass(proxyBypass);
                }
                if (autoDetect != null) {
                    payload.setAutoDetect(autoDetect);
                }
                if(warnOnInternet != null) {
                   payload.setWarnOnIntranet(warnOnInternet);
                  
                }
                payload.setPayloadContent();

                payload.setPayloadUUID(configdataItem);

            }
        } catch (Exception e) {
            // The payload is not reset here, so an exception after construction returns whatever
            // the current or previous row had set so far.
            Logger.getLogger(DO2IESiteToZonePayload.class.getName()).log(Level.SEVERE, "Failed to build IE site-to-zone payload", e);
        }
        return payload;
    }

}
