package com.me.devicemanagement.framework.server.csv;

import java.util.List;

/**
 * Stand-in for CSVProcessor of the host's device-management framework: the column layout of one
 * CSV import operation, which the host's CSVImportStatusHandler reads the uploaded file with, and
 * the names of the customer parameters that hold the operation's progress (total, processed and
 * failed rows, and its status).
 */
public abstract class CSVProcessor {

    /** Key of the column details: the longest value the column takes. */
    public static final String MAX_LENGTH = "MAX_LENGTH";
    /** Key of the column details: the customer parameter told whether the CSV had the column. */
    public static final String IN_CSV_KEY = "IN_CSV_KEY";

    public CSVProcessor() {
    }

    public static Object getTotalLabel(final String operation) {
        return operation + "_TotalCount";
    }

    public static Object getProcessedLabel(final String operation) {
        return operation + "_ProcessedCount";
    }

    public static Object getFailedLabel(final String operation) {
        return operation + "_FailedCount";
    }

    public static Object getStatusLabel(final String operation) {
        return operation + "_Status";
    }

    /** The details of one column: its longest value and the parameter that tells it was in the CSV. */
    public Object generateColumnDetailsJSON(final int maxLength, final String inCSVKey) {
        final org.json.simple.JSONObject details = new org.json.simple.JSONObject();
        details.put(MAX_LENGTH, maxLength);
        details.put(IN_CSV_KEY, inCSVKey);
        return details;
    }

    /** Column name (as in the CSV header and the import table) to its details. */
    protected abstract org.json.simple.JSONObject generateTableDetails() throws Exception;

    protected abstract String getOperationLabel();

    /** The headers the CSV must have. */
    protected abstract List<String> listMandatoryHeaders() throws Exception;
}
