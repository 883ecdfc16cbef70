/*
 * Loads the compliance rule metadata, a JSON object keyed by rule name, from
 * conf/metaDataJSON.json under the server.home directory. It keeps the result in a shared instance
 * created on the first getInstance call.
 */
package com.me.bmp.server.compliance;

import com.me.devicemanagement.onpremise.server.fileaccess.FileAccessImpl;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.io.IOUtils;
import org.json.JSONObject;

public class ComplianceMetaDataLoader {

    public static ComplianceMetaDataLoader cmpDataLoader = null;

    /**
     * Package-private so the populator reads it directly; it starts empty, so a failed load still
     * leaves an object to query.
     */
    JSONObject metadataJSON = new JSONObject();

    Logger logger = Logger.getLogger("ComplianceEngineLogger");

    public static ComplianceMetaDataLoader getInstance() {
        if (cmpDataLoader == null) {
            cmpDataLoader = new ComplianceMetaDataLoader();
        }
        return cmpDataLoader;
    }

    public ComplianceMetaDataLoader() {
        FileAccessImpl fileAccess = new FileAccessImpl();
        InputStream in = null;
        try {
            in = fileAccess.readFile(System.getProperty("server.home") + File.separator + "conf" + File.separator + "metaDataJSON.json");
            String manifestJSON = IOUtils.toString(in);
            metadataJSON = new JSONObject(manifestJSON);
        } catch (Exception ex) {
            logger.log(Level.SEVERE, null, ex);
        } finally {
            try {
                if (in != null) {
                    // Closed in finally so the stream is released whether or not parsing
                    // succeeded.
                    in.close();
                }
            } catch (IOException ex) {
                logger.log(Level.SEVERE, null, ex);
            }
        }
    }
}
