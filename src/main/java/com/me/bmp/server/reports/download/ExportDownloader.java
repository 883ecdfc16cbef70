/*
 * Streams a published report file to the browser by report ID. The id request parameter is
 * resolved through PublishedReportHandler to a path under the installation directory. If that file
 * exists, its bytes are copied in 1 KB chunks with a content type chosen from the extension. When
 * no file is found, it sets request attributes describing the missing report and writes an empty
 * body.
 */
package com.me.bmp.server.reports.download;

import com.adventnet.i18n.I18N;
import com.adventnet.sym.server.util.SyMUtil;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.webclient.schedulereport.PublishedReportHandler;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ExportDownloader extends HttpServlet {

    Logger logger = Logger.getLogger("BMPConfigurationLogger");

    @Override
    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
        OutputStream outStream = null;
        InputStream inStream = null;
        try {
            // A missing id parameter becomes the string "null" rather than null, so it still goes
            // to getReportPath.
            String reportID = String.valueOf(request.getParameter("id"));
            String urlStr = PublishedReportHandler.getReportPath(reportID);
            String server_home = SyMUtil.getInstallationDir();
            String fileName = null;
            String file = null;
            File reportFile = null;
            if (urlStr != null) {
                urlStr = server_home + File.separator + urlStr;
                reportFile = new File(urlStr);
                fileName = reportFile.getName();
                // Spaces become underscores, e.g. "Asset Report.pdf" becomes "Asset_Report.pdf".
                // This form is used for both the extension check and the attachment filename.
                file = fileName.replaceAll(" ", "_");
            } else {
                // These empty strings make the existence check fail and mark the report as
                // unresolved for the else branch.
                urlStr = "";
                file = "";
            }
            if (ApiFactoryProvider.getFileAccessAPI().isFileExists(urlStr)) { //valid report path
                outStream = response.getOutputStream();
                int i = file.lastIndexOf(".");
                // Takes the text after the last dot. With no dot, lastIndexOf gives -1 and the
                // whole name becomes the format, which falls through to the spreadsheet content
                // type.
                String format = file.substring(i + 1, file.length());
                logger.log(Level.INFO, "The url for file to be download is {0}", urlStr);
                if (format.equals("pdf")) {
                    response.reset();
                    response.setContentType("application/pdf");
                } else if (format.equals("csv")) {
                    response.setContentType("application/text");
                } else {
                    response.setContentType("application/vnd.ms-excel");
                }
                response.setContentLength((int) ApiFactoryProvider.getFileAccessAPI().getFileSize(urlStr));
                String reportName = new String(file);
                response.setHeader("Content-Disposition", "attachment; filename=" + reportName);
                byte[] buf = new byte[1024];
                inStream = ApiFactoryProvider.getFileAccessAPI().getInputStream(urlStr);
                int sizeRead = 0;
                while ((sizeRead = inStream.read(buf, 0, buf.length)) > 0) {
                    outStream.write(buf, 0, sizeRead);
                }
            } else {
                // The not-found message is set only when the ID resolved to no path. A resolved
                // path whose file is absent skips that message but still gets the
                // restricted-description and oldFilePath attributes.
                if (!ApiFactoryProvider.getFileAccessAPI().isFileExists(file) && urlStr.equalsIgnoreCase("")) {
                    request.setAttribute("MSGFROMSERVER", I18N.getMsg("dc.rep.reportDetails.filenotfound", new Object[0]));
                }
                fileName = new File(file).getName();
                String restrictedDescrip = I18N.getMsg("dc.rep.restricted_description", new Object[]{fileName});
                request.setAttribute("restrictedDescription", restrictedDescrip);
                request.setAttribute("oldFilePath", file);
                response.setContentType("application/JSON");
                response.getWriter().write("");
            }
        } catch (Exception ex) {
            // Exceptions are logged and not rethrown; an error status is sent if the response is
            // not yet committed.
            logger.log(Level.SEVERE, " ---------- Exception Occurred ---------- ", ex);
            if (!response.isCommitted()) {
                response.reset();
                response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
            }
        } finally{
            // Closes the input stream before the output stream; a failure in either close is only
            // logged.
            try{
                if(inStream != null){
                    inStream.close();
                }
                if(outStream != null){
                    outStream.close();
                }
            }catch(Exception ee){
                logger.log(Level.WARNING, "Exception while exporting Report", ee);
            }
        }
    }
}
