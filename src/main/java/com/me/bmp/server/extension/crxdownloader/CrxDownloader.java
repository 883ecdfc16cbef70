/*
 * Downloads a browser extension package into a caller-given folder, reading every input from the
 * same JSONObject and writing the saved file path back into it. downloadCrx builds a store URL
 * from app_id when type is web_store, and otherwise uses crx_hosted_path; downloadXPI takes
 * xpi_url. Both save under dest_path with a fixed file name and store that path as crx_path for
 * later steps. A non-zero download status becomes an APIHTTPException, and 404 gets its own code.
 */
package com.me.bmp.server.extension.crxdownloader;

import com.me.devicemanagement.framework.server.downloadmgr.DownloadManager;
import com.me.devicemanagement.framework.server.downloadmgr.DownloadStatus;
import com.me.devicemanagement.framework.server.downloadmgr.SSLValidationType;
import com.me.mdm.api.error.APIHTTPException;

import java.io.File;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class CrxDownloader {

    /** The store's address is the setting chrome.store.url, read on each download. */
    public static String crxUrl = "/service/update2/crx?response=redirect&prodversion=32.0&x=id%3D$APPID$%26installsource%3Dondemand%26uc";

    public void downloadCrx(JSONObject jsonObject) throws Exception {

        String appid = "";
        String crxPath = "";
        String crxFilename = "";
        String link = "";

        try {
            String type = jsonObject.getString("type");
            if(type.equalsIgnoreCase("web_store")) {
                appid = jsonObject.optString("app_id");
                link = System.getProperty("chrome.store.url", "https://clients2.google.com") + crxUrl.replace("$APPID$", appid);
            } else {
                link = jsonObject.getString("crx_hosted_path");
            }
            crxPath = jsonObject.getString("dest_path");
            crxFilename = crxPath + File.separator + "extension.crx";
            // crx_path is recorded before downloading, so it is present even when the download
            // then fails.
            jsonObject.put("crx_path", crxFilename);
        } catch (JSONException ex) {
            Logger.getLogger("BMPConfigurationLogger").log(Level.SEVERE, null, ex);
            throw ex;
        }
        DownloadStatus status = DownloadManager.getInstance().downloadFile(link, crxFilename, new SSLValidationType[0]);
        // A status of 0 is treated as success; 404 maps to BSP_EXT0001 and any other non-zero
        // status to BSP_COM0025.
        if(status.getStatus() != 0) {
            if (status.getStatus() == 404) {
                throw new APIHTTPException("BSP_EXT0001");
            } else {
                throw new APIHTTPException("BSP_COM0025");
            }
        }
    }

    public void downloadXPI(JSONObject jsonObject) throws Exception {

        String appid = "";
        String crxPath = "";
        String crxFilename = "";
        String link = "";

        try {
            link = jsonObject.getString("xpi_url");
            crxPath = jsonObject.getString("dest_path");
            crxFilename = crxPath + File.separator + "extension.xpi";
            // The XPI path goes under crx_path too, so the conversion and cleanup steps read a
            // single key for either package type.
            jsonObject.put("crx_path", crxFilename);
        } catch (JSONException ex) {
            Logger.getLogger("BMPConfigurationLogger").log(Level.SEVERE, null, ex);
            throw ex;
        }
        DownloadStatus status = DownloadManager.getInstance().downloadFile(link, crxFilename, new SSLValidationType[0]);
        if(status.getStatus() != 0) {
            if (status.getStatus() == 404) {
                throw new APIHTTPException("BSP_EXT0001");
            } else {
                throw new APIHTTPException("BSP_COM0025");
            }
        }
    }
}
