/*
 * Describes the web domain CSV import to the framework CSV processor: its operation label, the two
 * columns it maps, each given 250 as its first argument, and that both column headers must be
 * present. BulkWebDomainImportTask reuses OPERATION_LABEL to build the names of the processed,
 * failed, total and status customer parameters, so these parameters are stored under this label.
 */
package com.me.bmp.server.webdomain;

import com.me.devicemanagement.framework.server.csv.CSVProcessor;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import org.json.simple.JSONObject;

public class BulkWebDomainCSVProcessor extends CSVProcessor {
    private static Logger logger = Logger.getLogger("BMPProfileConfigLogger");
    public static final String IS_DOMAIN_NAME_IN_CSV = "WebDomainCSVImport_IsDomainNameInCSV";
    public static final String IS_GROUP_NAME_IN_CSV = "WebDomainCSVImport_IsGroupNameInCSV";
    /**
     * Equal to the operation string that BulkWebDomainImport passes to CSVImportStatusHandler,
     * which ties an upload to this processor and to the task's counters.
     */
    public static final String OPERATION_LABEL = "WebDomainCSVImport";

    @Override
    protected String getOperationLabel() {
        return OPERATION_LABEL;
    }

    @Override
    protected JSONObject generateTableDetails() throws Exception {
        try {
            JSONObject tableDetails = new JSONObject();

            // These column names are the ones BulkWebDomainImportTask reads from each
            // WebDomainImportInfo row, so renaming them here means changing both places.
            tableDetails.put("WEB_DOMAIN_NAME", generateColumnDetailsJSON(250, IS_DOMAIN_NAME_IN_CSV));
            tableDetails.put("WEB_DOMAIN_GROUP_NAME", generateColumnDetailsJSON(250, IS_GROUP_NAME_IN_CSV));
            return tableDetails;
        }
        catch(Exception e){
            throw e;
        }
    }

    @Override
    protected List<String> listMandatoryHeaders() throws Exception {
        try {
            List<String> mandatoryHeaders = new ArrayList<>();
            mandatoryHeaders.add("WEB_DOMAIN_NAME");
            mandatoryHeaders.add("WEB_DOMAIN_GROUP_NAME");
            return mandatoryHeaders;
        }
        catch(Exception e){
            throw e;
        }
    }
    
}
