package com.me.devicemanagement.framework.server.csv;

import au.com.bytecode.opencsv.CSVReader;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Stand-in for CSVImportStatusHandler of the host's device-management framework: takes an
 * uploaded CSV for an import operation, puts its rows in the operation's table and starts the
 * operation's task. The operations are host configuration, in conf/host-plugins.properties under
 * server.home: csv.&lt;operation&gt;=&lt;processor class&gt;,&lt;task class&gt;,&lt;table&gt;. The first
 * line of the CSV holds the column names (any case); the processor's mandatory headers must be
 * there. Each later non-blank line becomes a row
 * of the table with CUSTOMER_ID; a value longer than its column allows gives the row an
 * ERROR_REMARKS, so the task counts it as failed. The customer's earlier rows are removed first.
 * The customer parameters of the operation get the total, processed (0) and failed (0) counts,
 * the status IN_PROGRESS, and for each column whether the CSV had it.
 */
public class CSVImportStatusHandler {

    private static final Logger LOGGER = Logger.getLogger("HostLogger");
    private static final CSVImportStatusHandler INSTANCE = new CSVImportStatusHandler();

    public static CSVImportStatusHandler getInstance() {
        return INSTANCE;
    }

    /**
     * Reads the CSV of the operation into its table and starts its task; taskJSON's entries go to
     * the task's properties. An unknown operation throws; a missing mandatory header sets the
     * status parameter to FAILED and throws.
     */
    public void processCSVFile(final InputStream csvStream, final org.json.simple.JSONObject taskJSON, final Long customerID, final String operation) throws Exception {
        final Properties bindings = new Properties();
        final File file = new File(System.getProperty("server.home"), "conf" + File.separator + "host-plugins.properties");
        try (InputStream in = new FileInputStream(file)) {
            bindings.load(in);
        }
        final String[] binding = bindings.getProperty("csv." + operation, "").split(",");
        if (binding.length != 3) {
            throw new IllegalArgumentException("No CSV import operation " + operation);
        }
        final String processorClass = binding[0].trim();
        final String taskClass = binding[1].trim();
        final String tableName = binding[2].trim();
        final CustomerParamsHandler params = CustomerParamsHandler.getInstance();
        final CSVProcessor processor = (CSVProcessor) Class.forName(processorClass).getDeclaredConstructor().newInstance();
        final org.json.simple.JSONObject tableDetails = processor.generateTableDetails();

        final List<String[]> lines = new CSVReader(new InputStreamReader(csvStream, StandardCharsets.UTF_8)).readAll();
        final HashMap<String, Integer> headerIndex = new HashMap<>();
        if (!lines.isEmpty()) {
            final String[] headers = lines.get(0);
            for (int i = 0; i < headers.length; i++) {
                headerIndex.put(headers[i].trim().toUpperCase(Locale.ROOT), i);
            }
        }
        for (final String header : processor.listMandatoryHeaders()) {
            if (!headerIndex.containsKey(header.toUpperCase(Locale.ROOT))) {
                params.addOrUpdateParameter(CSVProcessor.getStatusLabel(operation), "FAILED", customerID);
                throw new IllegalArgumentException("The CSV has no column " + header);
            }
        }

        DataAccess.delete(tableName, new Criteria(Column.getColumn(tableName, "CUSTOMER_ID"), customerID, QueryConstants.EQUAL));
        final DataObject rowsDO = DataAccess.constructDataObject();
        int total = 0;
        for (int l = 1; l < lines.size(); l++) {
            final String[] line = lines.get(l);
            if (isBlank(line)) {
                continue;
            }
            final Row row = new Row(tableName);
            row.set("CUSTOMER_ID", customerID);
            for (final Object key : tableDetails.keySet()) {
                final String column = String.valueOf(key);
                final Integer index = headerIndex.get(column.toUpperCase(Locale.ROOT));
                if (index == null || index >= line.length) {
                    continue;
                }
                final String value = line[index].trim();
                final Object maxLength = ((org.json.simple.JSONObject) tableDetails.get(key)).get(CSVProcessor.MAX_LENGTH);
                if (maxLength != null && value.length() > ((Number) maxLength).intValue()) {
                    row.set("ERROR_REMARKS", column + " is longer than " + maxLength + " characters");
                }
                row.set(column, value);
            }
            rowsDO.addRow(row);
            total++;
        }
        if (total > 0) {
            DataAccess.add(rowsDO);
        }

        final org.json.simple.JSONObject status = new org.json.simple.JSONObject();
        status.put(CSVProcessor.getTotalLabel(operation), String.valueOf(total));
        status.put(CSVProcessor.getProcessedLabel(operation), "0");
        status.put(CSVProcessor.getFailedLabel(operation), "0");
        status.put(CSVProcessor.getStatusLabel(operation), "IN_PROGRESS");
        for (final Object key : tableDetails.keySet()) {
            final Object inCSVKey = ((org.json.simple.JSONObject) tableDetails.get(key)).get(CSVProcessor.IN_CSV_KEY);
            if (inCSVKey != null) {
                status.put(inCSVKey, String.valueOf(headerIndex.containsKey(String.valueOf(key).toUpperCase(Locale.ROOT))));
            }
        }
        params.addOrUpdateParameters(status, customerID);

        final Properties taskProps = new Properties();
        if (taskJSON != null) {
            for (final Object key : taskJSON.keySet()) {
                taskProps.setProperty(String.valueOf(key), String.valueOf(taskJSON.get(key)));
            }
        }
        taskProps.setProperty("customerID", String.valueOf(customerID));
        taskProps.setProperty("operation", operation);
        final HashMap taskInfo = new HashMap();
        taskInfo.put("taskName", operation);
        ApiFactoryProvider.getSchedulerAPI().executeAsynchronously(taskClass, taskInfo, taskProps);
        LOGGER.log(Level.INFO, "CSV import {0}: {1} rows for customer {2}, task {3} started", new Object[]{operation, total, customerID, taskClass});
    }

    private static boolean isBlank(final String[] line) {
        for (final String value : line) {
            if (value != null && !value.trim().isEmpty()) {
                return false;
            }
        }
        return true;
    }
}
