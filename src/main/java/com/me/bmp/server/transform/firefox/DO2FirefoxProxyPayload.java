/*
 * Maps FirefoxProxySettings rows of a DataObject to a FirefoxProxyPayload holding the proxy mode,
 * PAC URL and server as strings. createPayload copies each row's non-null columns into a new
 * payload, builds its content and sets the UUID from the config item id. The last row wins, and an
 * empty table returns null.
 */
package com.me.bmp.server.transform.firefox;

import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.bmp.server.payload.CommonPayload;
import com.me.bmp.server.payload.firefox.FirefoxProxyPayload;

import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DO2FirefoxProxyPayload  {
    private static final Logger LOGGER = Logger.getLogger(DO2FirefoxProxyPayload.class.getName());

    public CommonPayload createPayload(DataObject dataObject)
    {
        FirefoxProxyPayload payload = null;
        try {
            final Iterator iterator = dataObject.getRows("FirefoxProxySettings");
            while (iterator.hasNext()) {
                final Row row = (Row) iterator.next();
                final Long configdataItem = (Long) row.get("CONFIG_DATA_ITEM_ID");
                final String proxyMode = (String) row.get("PROXY_MODE");
                final String proxyPacUrl = (String) row.get("PROXY_PAC_URL");
                final String proxyServer = (String) row.get("PROXY_SERVER");
                
                payload = new FirefoxProxyPayload("1.0", "com.me.bmp.firefoxProxyPayload", "Firefox Proxy Payload");
                // The three strings are set independently with no cross-check; for example, a row
                // with a PAC URL but a null mode still yields a payload with only the URL set.
                if (proxyMode != null) {
                    payload.setProxyMode(proxyMode);
                }
                if(proxyPacUrl != null) {
                    payload.setProxyPacUrl(proxyPacUrl);
                }
                if(proxyServer != null) {
                    payload.setProxyServer(proxyServer);
                }
                
                payload.setPayloadContent();
                payload.setPayloadUUID(configdataItem);
            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Unable to create Firefox proxy payload", e);
            // Clearing the payload means a failure on any row yields null, even when earlier rows
            // were built successfully.
            payload = null;
        }
        return payload;
    }
}
