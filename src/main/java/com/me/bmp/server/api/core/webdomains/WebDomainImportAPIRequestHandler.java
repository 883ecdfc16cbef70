/*
 * Imports web domains from an uploaded CSV. The FILE_ID in msg_body is resolved to a local path.
 * That path and the webdomain-group_id from the header's resource_identifier are packed into a
 * json-simple object for BulkWebDomainImport, whose returned array becomes RESPONSE with status
 * 200. Tracking counters record every attempt and every failure.
 */
package com.me.bmp.server.api.core.webdomains;

import com.me.bmp.server.api.util.BSPAPIUtil;
import com.me.bmp.server.webdomain.BulkWebDomainImport;
import com.me.devicemanagement.onpremise.server.metrack.METrackerUtil;
import com.me.mdm.api.APIRequest;
import com.me.mdm.api.ApiRequestHandler;
import com.me.mdm.api.error.APIHTTPException;
import com.me.mdm.files.FileFacade;
import com.me.mdm.http.HttpException;

import org.json.JSONObject;

public class WebDomainImportAPIRequestHandler extends ApiRequestHandler {

    @Override
    public Object doPost(APIRequest apiRequest) throws APIHTTPException {
        try {
            JSONObject responseJSON = new JSONObject();
            responseJSON.put("status", 200);
            {
                // The total counter is bumped before any parsing. Requests that fail later still
                // count as attempts, and each is matched by a failure increment in one of the
                // catch blocks.
                METrackerUtil.incrementMETrackParams("CSVFileTotalImportCount", 1);
                JSONObject apiRequestJSON = BSPAPIUtil.getInstance().toJSONObject(apiRequest);
                JSONObject msgBody = apiRequestJSON.getJSONObject("msg_body");
                FileFacade fileFacade = new FileFacade();
                String filePath = fileFacade.getLocalPathForFileID(msgBody.getLong("FILE_ID"));
                org.json.simple.JSONObject domainImportDetails = new org.json.simple.JSONObject();
                // The request is converted a second time here. opt returns null when
                // webdomain-group_id is absent, so the import receives a null group id rather than
                // failing.
                domainImportDetails.put("webdomain-group_id", BSPAPIUtil.getInstance().toJSONObject(apiRequest).getJSONObject("msg_header").
                        getJSONObject("resource_identifier").opt("webdomain-group_id"));
                domainImportDetails.put("file_path", filePath);
                BulkWebDomainImport blkImportExport = new BulkWebDomainImport();
                org.json.JSONArray responseJSONObj = blkImportExport.processWebDomainImportFromCSV(domainImportDetails);
                responseJSON.put("RESPONSE", responseJSONObj);
            }
            return responseJSON;
        } catch (APIHTTPException ex) {
            METrackerUtil.incrementMETrackParams("CSVFileFailedCount", 1);
            throw ex;
        } catch (Exception ex) {
            // getLong throws when FILE_ID is missing or not numeric, which lands here: the failure
            // is counted and reported as a 400.
            METrackerUtil.incrementMETrackParams("CSVFileFailedCount", 1);
            throw new HttpException(400, null);
        }
    }

}
