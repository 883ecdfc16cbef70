/*
 * Handles agent check-in GET requests. It copies the server certificate, found through the
 * certificate web settings, to server-certificates/RootCA.crt under the client data parent
 * directory. It then returns that destination path as trust_cert_url in a JSON body. If the copy
 * or the write fails, the error is logged and the response becomes a 500 status with no body.
 */
package com.me.bmp.server.agent;

import com.me.bmp.server.util.BSPMetaDataUtil;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.onpremise.webclient.admin.certificate.CertificateUtil;

import java.io.File;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;

public class AgentCheckInServlet extends HttpServlet
{
    Logger logger = Logger.getLogger("BSPAgentInstallerLogger");
    
    @Override
    public void doGet(HttpServletRequest request,HttpServletResponse response)
    {
        logger.info("Inside AgentCheckInServlet doGet");
        JSONObject responseJSON = new JSONObject();
        CertificateUtil certificateUtil = CertificateUtil.getInstance();
        String serverCertificatePath = certificateUtil.getServerCertificateWebSettingsFilePath();
        // The destination is rebuilt and copied on every request, so each check-in refreshes the
        // copy from the current server certificate path.
        String bmpCertDir = BSPMetaDataUtil.getInstance().getClientDataParentDir()+File.separator+"server-certificates"+File.separator+"RootCA.crt";
        try
        {
            ApiFactoryProvider.getFileAccessAPI().copyFile(serverCertificatePath, bmpCertDir);
            // The response carries the server-side file path, not the certificate content.
            responseJSON.put("trust_cert_url", bmpCertDir);
            String resultJSON = responseJSON.toString();
            response.setContentType("application/json");
            // The buffer is sized to the JSON string's character count, so the whole body fits in
            // one buffer.
            response.setBufferSize(resultJSON.length());
            response.getWriter().write(resultJSON);
        }
        catch (Exception e)
        {
            logger.log(Level.SEVERE,null,e);
            response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
        }
    }
}
