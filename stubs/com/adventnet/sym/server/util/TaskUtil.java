package com.adventnet.sym.server.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.util.Locale;
import java.util.Properties;

import host.Schema;

/**
 * Stand-in for TaskUtil of the host's server framework: the host's task records (TaskDetails).
 */
public class TaskUtil {

    private static final TaskUtil INSTANCE = new TaskUtil();

    public static TaskUtil getInstance() {
        return INSTANCE;
    }

    /**
     * Records a new task (properties operationType, userName the owner, optional taskName) as
     * SCHEDULED; returns the DataObject with its TaskDetails row (TASK_ID set).
     */
    public DataObject createTaskDetailsDO(final Properties props) throws DataAccessException {
        final Object operationType = props.get("operationType");
        final Row row = new Row("TaskDetails");
        row.set("TASKNAME", props.get("taskName") != null ? String.valueOf(props.get("taskName")) : "Task-" + operationType);
        row.set("OWNER", props.get("userName") == null ? null : String.valueOf(props.get("userName")));
        row.set("TYPE", operationType == null ? null : Integer.valueOf(String.valueOf(operationType)));
        row.set("STATUS", "SCHEDULED");
        row.set("CREATIONTIME", System.currentTimeMillis());
        final DataObject dataObject = new com.adventnet.persistence.WritableDataObject();
        dataObject.addRow(row);
        DataAccess.add(dataObject);
        return dataObject;
    }

    /** Sets the task's columns that the properties name (STATUS, REMARKS, STARTTIME, COMPLETIONTIME, ...). */
    public void updateTaskDetails(final Long taskId, final Properties props) throws DataAccessException {
        final DataObject dataObject = DataAccess.get("TaskDetails", new Criteria(Column.getColumn("TaskDetails", "TASK_ID"), taskId, QueryConstants.EQUAL));
        final Row row = dataObject.getRow("TaskDetails");
        if (row == null) {
            throw new DataAccessException("No task " + taskId);
        }
        for (final String column : Schema.columns("TaskDetails")) {
            for (final Object key : props.keySet()) {
                if (String.valueOf(key).toUpperCase(Locale.ROOT).equals(column.toUpperCase(Locale.ROOT)) && !column.equalsIgnoreCase("TASK_ID")) {
                    row.set(column, props.get(key));
                }
            }
        }
        dataObject.updateRow(row);
        DataAccess.update(dataObject);
    }
}
