/*
 * Turns a generated report file into a download link. It registers the file's path with
 * PublishedReportHandler, and if an ID comes back, it builds a server URL whose id parameter is
 * the one ExportDownloader reads; a null ID gives an empty string.
 */
package com.me.bmp.server.reports;

import com.me.devicemanagement.framework.webclient.reports.ReportsProductInvoker;
import com.me.devicemanagement.framework.webclient.schedulereport.PublishedReportHandler;
import com.me.devicemanagement.onpremise.server.factory.ApiFactoryProvider;

import java.io.File;
import java.util.logging.Level;
import java.util.logging.Logger;

public class BSPReportInvokerImpl extends ReportsProductInvoker
{
    private static Logger out = Logger.getLogger("BMPConfigurationLogger");
    public String getDownloadUrlForFile(Object reportFile)
    {
        String downloadURL = "";
        try
        {
            File file = (File) reportFile;
            String filePath = file.getPath();
            // Keeps the path from its last "webapps" onward, e.g. /srv/app/webapps/reports/a.pdf
            // becomes webapps/reports/a.pdf. A path without "webapps" gives -1 and substring
            // throws; the catch turns that into an empty URL, as it does for a non-File argument.
            int lastIndex = filePath.lastIndexOf("webapps");
            filePath = filePath.substring(lastIndex);
            String reportID = null;
            if((reportID = PublishedReportHandler.addReportRelatedDetails(filePath,true)) == null){
                downloadURL = "";
            }
            else
            {
                downloadURL = ApiFactoryProvider.getUtilAccessAPI().getServerURL()+"/bsp/downloadExport?id="+reportID;
            }
        }
        catch (Exception e)
        {
            out.log(Level.WARNING, "Exception occured while fetching DO for PublishedReportDetails" + e);
            downloadURL = "";
        }
        return downloadURL;
    }
}
