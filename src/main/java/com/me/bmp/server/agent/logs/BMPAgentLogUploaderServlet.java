/*
 * Receives an agent log upload and writes the raw request body to server.home/bmp-logs/<customer
 * id>/<device name>_<udid>/<filename>. The udid parameter is parsed as a resource id to find the
 * customer and the device name. Without a udid, customer 0 and device name "default" are used. The
 * filename is lowercased, checked by FileUploadUtil against the pattern log|txt|zip|7z, and its
 * canonical path must fall strictly inside the device directory; otherwise the request gets 403.
 * After a successful write, the support upload count is incremented and the device is removed from
 * SupportFileCreation's device list.
 */
package com.me.bmp.server.agent.logs;

import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;
import com.me.devicemanagement.framework.server.util.DBUtil;
import com.me.devicemanagement.framework.webclient.common.FileUploadUtil;
import com.me.devicemanagement.onpremise.webclient.support.SupportFileCreation;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.Reader;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.GenericServlet;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;

/**
 * Servlet to receive the agent log files.
 */
public class BMPAgentLogUploaderServlet extends GenericServlet
{
    private Logger logger = Logger.getLogger("BSPAgentStatusUpdateLogger"); // NOI18N
    private Integer platformType;


    public void doPost(HttpServletRequest request,HttpServletResponse response)
    {
        Reader reader = null;
        Long customerID;
        String deviceName;
        Long resourceID = null;
        logger.log(Level.WARNING,"Received Log from agent");
        try
        {
            String udid= request.getParameter("udid");
            String fileName = request.getParameter("filename");

            if(udid != null){
                // A non-numeric udid throws NumberFormatException here. The outer catch only logs
                // it, so no error status is sent.
                Long resourceId= Long.parseLong(udid);
                customerID = CustomerInfoUtil.getInstance().getCustomerIDForResID(resourceId);
                deviceName=(String)DBUtil.getValueFromDB("Resource", "RESOURCE_ID", resourceId, "NAME");
                resourceID =  resourceId;
                
            } else {
                customerID = 0L;
                deviceName = "default";
            }
            String baseDir = System.getProperty("server.home");
            deviceName = removeInvalidCharactersInFileName(deviceName);
            // String concatenation turns a missing udid into the text "null", so requests without
            // a udid all share the directory 0/default_null.
            String localDirToStore = baseDir  + File.separator+ "bmp-logs"  + File.separator + customerID + File.separator + deviceName + "_" + udid;

            File file = new File(localDirToStore);

            if(!file.exists()){
                file.mkdirs();
            }

            logger.log(Level.WARNING,"absolute Dir {0} ", new Object[]{localDirToStore});
            if(fileName != null){
                // The name is lowercased before the check, so the name that is checked is the same
                // name that is written.
                fileName=fileName.toLowerCase();
            }
            if(fileName == null || FileUploadUtil.hasVulnerabilityInFileName(fileName, "log|txt|zip|7z"))
            {
                logger.log(Level.WARNING,"BMPLog upload Servlet : Going to reject the file upload {0}", fileName);
                response.sendError(HttpServletResponse.SC_FORBIDDEN, "Request Refused");
                return;
            }
            String absoluteFileName = localDirToStore  + File.separator+ fileName;
            File baseCanonical = file.getCanonicalFile();
            File targetCanonical = new File(absoluteFileName).getCanonicalFile();
            // Canonical paths resolve "..", so a name like "../x.log" resolves outside the
            // directory and is rejected. The equality test rejects names that resolve to the
            // directory itself, such as ".".
            if(!targetCanonical.toPath().startsWith(baseCanonical.toPath()) || targetCanonical.equals(baseCanonical))
            {
                logger.log(Level.WARNING,"BMPLog upload Servlet : Going to reject the file upload {0}", fileName);
                response.sendError(HttpServletResponse.SC_FORBIDDEN, "Request Refused");
                return;
            }
            logger.log(Level.WARNING,"absolute File Name {0} ", new Object[]{fileName});

            InputStream in = null;
            FileOutputStream fout = null;
            try
            {
                in = request.getInputStream();
                fout = new FileOutputStream(absoluteFileName);
                // The body is copied in chunks of up to 10000 bytes until read returns -1, so
                // uploads of any length are written in full.
                byte[] b = new byte[10000];
                int i;
                while((i = in.read(b)) != -1)
                {
                    fout.write(b, 0, i);
                }
                fout.flush();
            }
            catch (Exception e)
            {
                logger.log(Level.WARNING,null,e);
                response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, "Upload Failed");
                // Returning here skips the upload count and the device-list update below, and the
                // finally block still closes both streams.
                return;
            }
            finally
            {
                if(fout!=null){
                    fout.close();
                }
                if(in!=null){
                    in.close();
                }
            }

            // This point is reached only after the whole body was written, since every rejection
            // and write failure above returns early.
            SupportFileCreation supportFileCreation = SupportFileCreation.getInstance();
            supportFileCreation.incrementMDMLogUploadCount();
            org.json.JSONObject deviceDetails = new org.json.JSONObject();
            deviceDetails.put("platformType", platformType);
            // resourceID stays null when no udid was given.
            deviceDetails.put("dataId", resourceID);
            deviceDetails.put("dataValue",deviceName);

            supportFileCreation.removeDeviceFromList(deviceDetails);

        }
        catch(Exception e)
        {
            logger.log(Level.WARNING,"Exception   ",e);
        } finally {
            try{
                if(reader != null){
                    reader.close();
                }
            }catch(Exception e){
                e.fillInStackTrace();
            }
        }
    }

    @Override
    public void service(ServletRequest req, ServletResponse res)
    {
        // Every request is cast to HTTP and sent to doPost, whatever its method.
        doPost((HttpServletRequest)req, (HttpServletResponse)res);
    }
    
    private String removeInvalidCharactersInFileName(String fileName){
        // Replaces each of \ / : * ? " < > | with an underscore. For example, "Lab/PC:1" becomes
        // "Lab_PC_1".
        return fileName.replaceAll("[\\\\/:*?\"<>|]", "_");
    }
}
