package com.me.devicemanagement.framework.server.factory;

import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.Row;

import java.util.Properties;

/**
 * Stand-in for ServerSettingsAPI of the host's device-management framework: the server's NAT
 * settings (the DCServerNATInfo row: NAT_ADDRESS, NAT_HTTPS_PORT, NAT_NS_PORT; empty when none
 * is stored).
 */
public class ServerSettingsAPI {

    public Properties getNATConfigurationProperties() throws DataAccessException {
        final Properties props = new Properties();
        final Row row = DataAccess.get("DCServerNATInfo", (Criteria) null).getFirstRow("DCServerNATInfo");
        if (row != null) {
            for (final Object column : row.getColumns()) {
                if (row.get((String) column) != null) {
                    props.put(column, row.get((String) column));
                }
            }
        }
        return props;
    }
}
