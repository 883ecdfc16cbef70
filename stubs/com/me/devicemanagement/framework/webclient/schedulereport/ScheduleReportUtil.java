package com.me.devicemanagement.framework.webclient.schedulereport;

import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.Row;
import java.util.Properties;

/**
 * Stand-in for ScheduleReportUtil of the host's device-management framework
 * (the host is not in this repository): the members the module calls.
 */
public class ScheduleReportUtil {
    public ScheduleReportUtil() {
    }

    public static ScheduleReportUtil getInstance() {
        throw new UnsupportedOperationException("not written yet");
    }

    public Properties getScheduleBackupDetails() {
        throw new UnsupportedOperationException("not written yet");
    }

    public Row getTaskDetailsProperties(Long arg0) throws DataAccessException {
        throw new UnsupportedOperationException("not written yet");
    }

    public long getType(String arg0) {
        throw new UnsupportedOperationException("not written yet");
    }

    public long getviewID(String arg0) {
        throw new UnsupportedOperationException("not written yet");
    }

    public void saveScheduleHistory(String arg0, String arg1) {
        throw new UnsupportedOperationException("not written yet");
    }
}
