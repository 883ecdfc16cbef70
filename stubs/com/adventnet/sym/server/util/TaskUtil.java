package com.adventnet.sym.server.util;

import com.adventnet.persistence.DataObject;
import java.util.Properties;

/**
 * Stand-in for TaskUtil of the host's server framework
 * (the host is not in this repository): the members the module calls.
 */
public class TaskUtil {
    public static TaskUtil getInstance() {
        throw new UnsupportedOperationException("not written yet");
    }

    public DataObject createTaskDetailsDO(Properties arg0) {
        throw new UnsupportedOperationException("not written yet");
    }

    public void updateTaskDetails(Long arg0, Properties arg1) {
        throw new UnsupportedOperationException("not written yet");
    }
}
