package com.me.devicemanagement.framework.server.csv;

import com.me.devicemanagement.framework.server.scheduler.SchedulerExecutionInterface;

import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Stand-in for CSVTask of the host's device-management framework: the scheduler task that works
 * through the rows a CSV import put in the operation's table. CSVImportStatusHandler starts it
 * with the customer ("customerID") and the operation ("operation"); the subclass does the work in
 * performOperation. A failure sets the operation's status parameter to FAILED.
 */
public abstract class CSVTask implements SchedulerExecutionInterface {

    private static final Logger LOGGER = Logger.getLogger("HostLogger");

    public long customerID;

    public CSVTask() {
    }

    @Override
    public void executeTask(final Properties props) {
        this.customerID = Long.parseLong(props.getProperty("customerID"));
        final org.json.simple.JSONObject taskJSON = new org.json.simple.JSONObject();
        taskJSON.putAll(props);
        try {
            this.performOperation(taskJSON);
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "CSV task " + this.getClass().getName() + " failed", ex);
            final String operation = props.getProperty("operation");
            if (operation != null) {
                CustomerParamsHandler.getInstance().addOrUpdateParameter(CSVProcessor.getStatusLabel(operation), "FAILED", this.customerID);
            }
        }
    }

    protected abstract void performOperation(org.json.simple.JSONObject taskJSON) throws Exception;
}
