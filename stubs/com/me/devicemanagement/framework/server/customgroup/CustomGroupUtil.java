package com.me.devicemanagement.framework.server.customgroup;

import com.adventnet.ds.query.DataSet;

import java.sql.Connection;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Stand-in for CustomGroupUtil of the host's device-management framework: the helper the custom
 * group queries close their connection and data set with.
 */
public class CustomGroupUtil {

    private static final Logger LOGGER = Logger.getLogger("HostLogger");
    private static final CustomGroupUtil INSTANCE = new CustomGroupUtil();

    public static CustomGroupUtil getInstance() {
        return INSTANCE;
    }

    /** Closes the data set, then the connection; either may be null. Failures are logged. */
    public void closeConnection(final Connection connection, final DataSet dataSet) {
        if (dataSet != null) {
            try {
                dataSet.close();
            } catch (Exception ex) {
                LOGGER.log(Level.WARNING, "Cannot close the data set", ex);
            }
        }
        if (connection != null) {
            try {
                connection.close();
            } catch (Exception ex) {
                LOGGER.log(Level.WARNING, "Cannot close the connection", ex);
            }
        }
    }
}
