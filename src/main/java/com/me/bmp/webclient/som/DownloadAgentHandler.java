/*
 * Builds an in-memory zip of the agent install bundle: the MSI installer, setup batch file, README
 * and the current customer's server-info JSON, each resolved under the client-data parent
 * directory from BSPMetaDataUtil. The four paths are collected into a list and handed to
 * ZipCreator.createFolderZip together with a ByteArrayOutputStream. The bytes that call returns go
 * back to the caller unchanged.
 */
package com.me.bmp.webclient.som;

import com.adventnet.sym.server.util.ZipCreator;
import com.me.bmp.server.util.BSPMetaDataUtil;
import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class DownloadAgentHandler extends DownloadAgent{

    static Logger logger = Logger.getLogger("BSPSoMLogger");

    public byte[] createAgentZipBytes() throws IOException
    {
        logger.log(Level.INFO, "Starting to create Agent Zip file Bytes");

        ZipCreator zipper = new ZipCreator();
        ArrayList namePathArray = new ArrayList();

        String msiDirectory = BSPMetaDataUtil.getInstance().getClientDataParentDir() + File.separator + "agent" + File.separator + "BrowserSecurityPlusAgent.msi";
        String setupBatDirectory = BSPMetaDataUtil.getInstance().getClientDataParentDir() + File.separator + "agent" + File.separator + "setup.bat";
        String readmeFile = BSPMetaDataUtil.getInstance().getClientDataParentDir() + File.separator + "agent" + File.separator + "resources" + File.separator + "README.html";
        // Only this path is per customer: it contains the current customer id from
        // CustomerInfoUtil under client-data. The other three files come from one shared agent
        // folder.
        String serverInfoJSONDirectory = BSPMetaDataUtil.getInstance().getClientDataParentDir() + File.separator + "client-data" + File.separator + CustomerInfoUtil.getInstance().getCustomerId() + File.separator + "agent" + File.separator + "BMPAgentServerInfo.json";


        // The order of these additions is the order in which the paths reach createFolderZip.
        namePathArray.add(serverInfoJSONDirectory);
        namePathArray.add(msiDirectory);
        namePathArray.add(readmeFile);
        namePathArray.add(setupBatDirectory);

        ByteArrayOutputStream streamToWriteZip = new ByteArrayOutputStream();
        byte[] bytesToWrite = zipper.createFolderZip("" , namePathArray , streamToWriteZip , true);

        logger.log(Level.INFO, "Zip file Bytes created");

        return bytesToWrite;
    }
}
