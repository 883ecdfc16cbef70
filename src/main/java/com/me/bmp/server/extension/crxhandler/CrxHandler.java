/*
 * Turns a downloaded or packaged browser extension into extracted metadata files, with every step
 * reading its inputs from one shared JSONObject and writing its results back into it. The
 * web-store flow downloads the package and copies its embedded zip to a .zip file. It then
 * extracts manifest.json, summarises it under the manifest key, extracts the icon, and deletes the
 * package and the zip. Keys must be set in order: crx_path before conversion, zip_path before any
 * extraction, and files_to_be_copied with crx_dest_folder before each unzipAndCopyFiles call. That
 * call's output key, such as manifest_file_name, is what handleManifestJSON reads.
 */
package com.me.bmp.server.extension.crxhandler;

import com.me.bmp.server.extension.crxdownloader.CrxDownloader;
import com.me.bmp.util.JSONUtil;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.onpremise.server.fileaccess.FileAccessImpl;
import com.me.devicemanagement.onpremise.server.util.ZipUtil;
import com.me.mdm.api.error.APIHTTPException;

import java.io.File;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.FileSystems;
import java.security.MessageDigest;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.io.IOUtils;
import org.bouncycastle.util.Arrays;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CrxHandler {

    /**
     * Strips the CRX header so the remaining bytes form a plain zip. The header is 16 bytes with
     * the public-key length at bytes 8-11 and the signature length at 12-15, followed by the key
     * and the signature. For example, lengths 294 and 256 put the zip at 16+294+256=566. The
     * result is written next to the source with .crx replaced by .zip, and its path is stored as
     * zip_path.
     */
    private void renameAndCopyCrxToZip(JSONObject jsonObject) {
        FileAccessImpl fileAccess = new FileAccessImpl();
        InputStream in = null;
        try {
            String source = jsonObject.getString("crx_path");
            in = fileAccess.getInputStream(source);
            byte[] buf = new byte[in.available()];
            in.read(buf);
            // find public key length
            byte[] lengthPubKey = Arrays.copyOfRange(buf, 8, 12);
            ByteBuffer bb = ByteBuffer.wrap(lengthPubKey);
            bb.order(ByteOrder.LITTLE_ENDIAN);
            // Masking reads the four little-endian bytes as unsigned, so a length above
            // Integer.MAX_VALUE stays positive and then fails in parseInt instead of turning
            // negative.
            long pubLength = bb.getInt() & 0xFFFFFFFFL;
            int pl = Integer.parseInt(String.valueOf(pubLength));
            // find signature length
            byte[] lengthSig = Arrays.copyOfRange(buf, 12, 16);
            ByteBuffer bbSig = ByteBuffer.wrap(lengthSig);
            bbSig.order(ByteOrder.LITTLE_ENDIAN);
            long sigLength = bbSig.getInt() & 0xFFFFFFFFL;
            int signatureLength = Integer.parseInt(String.valueOf(sigLength));

            int header = 16;
            int zipStartOffset = header + pl + signatureLength;
            buf = Arrays.copyOfRange(buf, zipStartOffset, buf.length);
            String dest = source.replace(".crx", ".zip");
            jsonObject.put("zip_path", dest);
            fileAccess.writeFile(dest, buf);
        } catch (Exception ex) {
            Logger.getLogger("BMPConfigurationLogger").log(Level.SEVERE, null, ex);
            throw new RuntimeException(ex);
        } finally {
            try {
                if (in != null) {
                    in.close();
                }

            } catch (Exception e) {
            }
        }
    }

    /**
     * Extracts one named entry from the zip at zip_path into crx_dest_folder and records where it
     * landed. The output key is the entry name after its last '/', cut at the first dot, plus
     * _file_name. For example, _locales/en/messages.json gives messages_file_name = destFolder +
     * separator + messages.json. Only JSONException is caught; it is logged, and no key is
     * recorded.
     */
    private void unzipAndCopyFiles(JSONObject jsonObject) {
        String fileName = "";
        String destFolder = "";
        try {


            fileName = jsonObject.getString("zip_path");
            destFolder = jsonObject.getString("crx_dest_folder");
            ZipUtil zipper = new ZipUtil();
            String[] arguments = new String[7];
            // e extracts without folder structure, so the entry lands directly in destFolder; -aoa
            // overwrites existing files and -r searches subfolders for the name. Both paths are
            // normalised to absolute form first.
            arguments[1] = "e";
            arguments[2] = "-aoa";
            arguments[3] = "-o" + FileSystems.getDefault().getPath(destFolder).normalize().toAbsolutePath().toString();
            arguments[4] = FileSystems.getDefault().getPath(fileName).normalize().toAbsolutePath().toString();
            arguments[6] = "-r";
            arguments[5] = jsonObject.getString("files_to_be_copied");
            zipper.SevenZipCommand(arguments, "processing your crx file");
            jsonObject.put(arguments[5].substring(arguments[5].lastIndexOf('/') + 1).split("\\.")[0] + "_file_name", destFolder + File.separator + arguments[5].substring(arguments[5].lastIndexOf('/') + 1));
        } catch (JSONException ex) {
            Logger.getLogger("BMPConfigurationLogger").log(Level.SEVERE, null, ex);
        }
    }

    /**
     * browser_type 1 downloads a CRX and strips its header, 2 downloads an XPI and copies it as a
     * zip, and any other value throws APIHTTPException COM0014. Both types then share the manifest
     * and icon steps below. It needs collection_path, browser_type and app_id; a missing key is
     * logged and rethrown as JSONException.
     */
    public JSONObject handleCrxToBeDistributedFromWebStore(JSONObject jsonObject) throws Exception {
        String collectionPath = "";
        try {
            collectionPath = jsonObject.getString("collection_path");
            jsonObject.put("dest_path", collectionPath);
            int browserType = jsonObject.getInt("browser_type");
            if (browserType == 1) {
                //This call will download the crx file to collection path
                handleChromeCRX(jsonObject);
            } else if (browserType == 2) {
                handleFirefoxXPI(jsonObject);
            } else {
                throw new APIHTTPException("COM0014");
            }
            //Now we have the downloaded file and its zip in our collection path
            //First step is to unzip it to get manifest.json
            //So now get manifest.json path
            jsonObject.put("files_to_be_copied", "manifest.json");
            //crx_dest_folder - API key is defined just for unzip folder path
            jsonObject.put("crx_dest_folder", jsonObject.getString("dest_path"));
            unzipAndCopyFiles(jsonObject);

            //now we will get manifest.json now to get the icon path we need to parse manifest.json and extract icon path from there
            handleManifestJSON(jsonObject);


            //Now we need to set id also for the manifest.json
            jsonObject.getJSONObject("manifest").put("Id", jsonObject.getString("app_id"));
            // Id comes from the caller's app_id. icon_path is removed from the returned summary,
            // but its value still drives the icon extraction.
            Object imgCopy = jsonObject.getJSONObject("manifest").opt("icon_path");
            jsonObject.getJSONObject("manifest").remove("icon_path");
            String imagePath = "";
            // If the icon_path text parses as a JSON object, the value under its first key is
            // used; otherwise the text itself is the path. That includes "--" when the manifest
            // had no icons object.
            try {
                JSONObject imgJSON = new JSONObject((String) imgCopy);
                Iterator itr = imgJSON.keys();
                if (itr.hasNext()) {
                    String key = (String) itr.next();
                    imagePath = imgJSON.getString(key);
                }
            } catch (Exception ex) {
                imagePath = (String) imgCopy;
            }
            jsonObject.put("files_to_be_copied", imagePath);
            // Takes the file name after the last '/': icons/icon128.png gives icon128.png, and the
            // extraction below also records it as icon128_file_name.
            String imageFile = imagePath.substring(imagePath.lastIndexOf('/') + 1, imagePath.length());
            jsonObject.put("img_file", imageFile);
            unzipAndCopyFiles(jsonObject);
            // Runs last because it needs both crx_path and zip_path; if either key is missing,
            // getString throws.
            deleteCrxAndUnzippedFiles(jsonObject);
        } catch (JSONException ex) {
            Logger.getLogger("BMPConfigurationLogger").log(Level.SEVERE, " --------------------  " + ex.getMessage() + " --------------------  ", ex);
            throw ex;
        }

        return jsonObject;
    }

    /**
     * The download sets crx_path, which the conversion then reads to produce zip_path, so the two
     * calls cannot be swapped.
     */
    public JSONObject handleChromeCRX(JSONObject jsonObject) throws Exception {
        CrxDownloader crxDownloader = new CrxDownloader();
        //This call will download the crx file to collection path
        crxDownloader.downloadCrx(jsonObject);
        //Now copy the crx to a zip so that we can unzip it to retrieve manifest.json
        renameAndCopyCrxToZip(jsonObject);
        return jsonObject;
    }

    /**
     * Only the package and its zip copy are deleted; extracted files stay in place.
     */
    public void deleteCrxAndUnzippedFiles(JSONObject jsonObject) throws Exception {
        String crxPath = jsonObject.getString("crx_path");
        String zipPath = jsonObject.getString("zip_path");
        ApiFactoryProvider.getFileAccessAPI().deleteFile(crxPath);
        ApiFactoryProvider.getFileAccessAPI().deleteFile(zipPath);
    }

    /**
     * An XPI is already a zip, so its bytes are copied unchanged to a .zip path stored as
     * zip_path. META-INF/mozilla.rsa is then extracted into collection_path, and its path is
     * recorded as mozilla_rsa_file.
     */
    public JSONObject handleFirefoxXPI(JSONObject jsonObject) throws Exception {
        CrxDownloader crxDownloader = new CrxDownloader();
        //This call will download the xpi file to collection path
        crxDownloader.downloadXPI(jsonObject);
        //Now copy the xpi to a zip so that we can unzip it
        String source = jsonObject.getString("crx_path");
        FileAccessImpl fileAccess = new FileAccessImpl();
        InputStream in = null;
         try {
             in = fileAccess.getInputStream(source);
             byte[] buf = new byte[in.available()];
             in.read(buf);
             String dest = source.replace(".xpi", ".zip");
             jsonObject.put("zip_path", dest);
             fileAccess.writeFile(dest, buf);
         } catch (Exception ex) {
             Logger.getLogger("BMPConfigurationLogger").log(Level.SEVERE, null, ex);
             throw ex;
         } finally {
             try {
                 if (in != null) {
                     in.close();
                 }
             } catch (Exception ex) {
             }
         }
        jsonObject.put("files_to_be_copied", "META-INF" + File.separator + MOZILLA_RSA);
        jsonObject.put("crx_dest_folder", jsonObject.getString("collection_path"));
        unzipAndCopyFiles(jsonObject);
        jsonObject.put("mozilla_rsa_file", jsonObject.getString("collection_path")+File.separator+MOZILLA_RSA);
        return jsonObject;

    }

    /**
     * In-house flow: crx_path is set to extension.crx in collection_path before CrxPackager runs,
     * and manifest.json is extracted into a manifest subfolder. The id is computed from the
     * package's public key and set as Id on jsonObject itself, not inside manifest, and icon_path
     * stays in the summary. unzipAndCopyFiles reads zip_path, which this method does not set. Any
     * exception becomes a RuntimeException.
     */
    public JSONObject handleCrxToBeDistributedInHouse(JSONObject jsonObject) {
        String collectionPath = "";
        try {
            collectionPath = jsonObject.getString("collection_path");
            jsonObject.put("dest_path", collectionPath);
            jsonObject.put("crx_path", collectionPath + File.separator + "extension.crx");
            new CrxPackager().createCrxFromZip(jsonObject);
            //So now get manifest.json path
            jsonObject.put("files_to_be_copied", "manifest.json");
            //crx_dest_folder - API key is defined just for unzip folder path
            jsonObject.put("crx_dest_folder", jsonObject.getString("dest_path") + File.separator + "manifest");
            unzipAndCopyFiles(jsonObject);
            //now we will get manifest.json now to get the icon path we need to parse manifest.json and extract icon path from there
            handleManifestJSON(jsonObject);
            //We have no id like the one present in chrome webstore
            Object imgCopy = jsonObject.getJSONObject("manifest").opt("icon_path");

            String imagePath = "";
            try {
                JSONObject imgJSON = new JSONObject((String) imgCopy);
                Iterator itr = imgJSON.keys();
                if (itr.hasNext()) {
                    String key = (String) itr.next();
                    imagePath = imgJSON.getString(key);
                }
            } catch (Exception ex) {
                imagePath = (String) imgCopy;
            }
            // Reads crx_path, so it has to come after the packager call.
            getCrxIdFromCRX(jsonObject);
            jsonObject.put("files_to_be_copied", imagePath);
            // crx_dest_folder still points at the manifest subfolder, so the icon is extracted
            // there as well.
            unzipAndCopyFiles(jsonObject);
        } catch (Exception ex) {
            Logger.getLogger("BMPConfigurationLogger").log(Level.SEVERE, null, ex);
            throw new RuntimeException(ex);
        }
        return jsonObject;
    }

    /**
     * The character at index i is the letter for a nibble of value i, from 0 → a to 15 → p.
     */
    public static final String ARRAY_CRX_ID = "abcdefghijklmnop";

    public static final String MOZILLA_RSA_PATH = "META-INF/mozilla.rsa";

    public static final String MOZILLA_RSA = "mozilla.rsa";

    /**
     * name and version must be present, or the call fails with a RuntimeException; description
     * defaults to "--" and short_name to name.
     */
    public void handleManifestJSON(JSONObject jsonObject) {
        FileAccessImpl fileAccess = new FileAccessImpl();
        InputStream in = null;
        InputStream i18nStream = null;
        try {
            in = fileAccess.readFile(jsonObject.getString("manifest_file_name"));
            //Convert input stream to JSON
            String manifestJSON = IOUtils.toString(in);
            JSONObject manifestJSONObject = new JSONObject(manifestJSON);
            JSONObject manifestResult = new JSONObject();
            String name = manifestJSONObject.getString("name");
            String description = manifestJSONObject.optString("description","--");
            String shortName = manifestJSONObject.optString("short_name",name);
            try {
                // A localised name looks like __MSG_appName__. For it, the en messages.json is
                // extracted and the key between the markers is looked up ignoring case: start 6
                // and end length-2 give appName, and its message value replaces the name.
                // description and short_name reuse start 6, since a matching value also begins
                // with the marker. Any failure here is swallowed and the texts found so far are
                // kept.
                if(name.matches("__MSG_[a-zA-z0-9]*__")) {
                    jsonObject.put("files_to_be_copied", "_locales/en/messages.json");
                    jsonObject.put("crx_dest_folder", jsonObject.getString("dest_path"));
                    unzipAndCopyFiles(jsonObject);
                    i18nStream = fileAccess.readFile(jsonObject.getString("messages_file_name"));
                    String i18nMessage = IOUtils.toString(i18nStream);
                    JSONObject messageJSON = new JSONObject(i18nMessage);
                    int start, end;
                    start = name.lastIndexOf("__MSG_") + 6;
                    end = name.lastIndexOf("__");
                    name = name.substring(start, end);
                    name = ((JSONObject) JSONUtil.getFirstValueIgnoreCase(messageJSON, name)).getString("message");
                    end = description.lastIndexOf("__");
                    if(description.matches("__MSG_[a-zA-z0-9]*__")){
                        description = description.substring(start, end);
                        description = ((JSONObject) JSONUtil.getFirstValueIgnoreCase(messageJSON, description)).getString("message");
                    }
                    end = shortName.lastIndexOf("__");
                    if(shortName.matches("__MSG_[a-zA-z0-9]*__")){
                        shortName = shortName.substring(start, end);
                        shortName = ((JSONObject) JSONUtil.getFirstValueIgnoreCase(messageJSON, shortName)).getString("message");
                    }
                }
            } catch (Exception e) {
            }

            JSONArray permission = manifestJSONObject.optJSONArray("permissions");
            JSONArray optionalPermissions = manifestJSONObject.optJSONArray("optional_permissions");
            // Optional permissions are appended to permissions, or used alone when permissions is
            // missing or empty. If neither exists the result is null, and Permissions is then left
            // out.
            if(permission==null || permission.length()==0){
                permission = optionalPermissions;
            }else if(optionalPermissions != null && optionalPermissions.length() > 0){
                for(int i=0;i<optionalPermissions.length();i++){
                    permission.put(optionalPermissions.get(i));
                }
            }

            // Caps the name and short name at 99 characters and the description at 499; a
            // 120-character name keeps its first 99.
            int lowerlimit = 0, upperlimit;
            upperlimit = name.length();
            upperlimit = upperlimit<99 ?upperlimit : 99;
            name = name.substring(lowerlimit, upperlimit);

            upperlimit = description.length();
            upperlimit = upperlimit<499 ?upperlimit : 499;
            description = description.substring(lowerlimit, upperlimit);

            upperlimit = shortName.length();
            upperlimit = upperlimit<99 ?upperlimit : 99;
            shortName = shortName.substring(lowerlimit, upperlimit);

            manifestResult.put("ExtensionName", name);
            manifestResult.put("Version", manifestJSONObject.getString("version"));
            manifestResult.put("Description", description);
            manifestResult.put("Permissions", permission);
            manifestResult.put("UpdateUrl", manifestJSONObject.optString("update_url"));
            // A missing homepage_url gives null, and org.json's put with a null value removes the
            // key, so HomepageUrl is simply absent.
            manifestResult.put("HomepageUrl", manifestJSONObject.optString("homepage_url",null));
            manifestResult.put("ShortName", shortName);
            Object icon_path = manifestJSONObject.opt("icons");
            // Only the value under the first key the icons iterator yields is kept; a missing or
            // non-object icons entry gives "--".
            if (icon_path != null && icon_path instanceof JSONObject) {
                JSONObject icondetails = (JSONObject) icon_path;
                Iterator keys = icondetails.keys();
                if (keys.hasNext()) {
                    String keyname = (String) keys.next();
                    String iconPath = icondetails.getString(keyname);
                    manifestResult.put("icon_path", iconPath);
                }
            } else {
                manifestResult.put("icon_path","--");
            }
            jsonObject.put("manifest", manifestResult);
        } catch (Exception ex) {
            ex.getCause();
            throw new RuntimeException(ex);
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (i18nStream != null) {
                    i18nStream.close();
                }
            } catch (Exception e) {
            }
        }
    }
    
    /**
     * Reads the public key from bytes 16 to 16+length of the package at crx_path and hashes it
     * with SHA-256. The first 16 hash bytes then become a 32-letter Id.
     */
    public void getCrxIdFromCRX(JSONObject jsonObject) {
        InputStream in = null;
        try {
            String crxFilePath = jsonObject.getString("crx_path");
            FileAccessImpl fileAccess = new FileAccessImpl();
            in = fileAccess.getInputStream(crxFilePath);
            byte[] b = new byte[in.available()];
            in.read(b);
            //find public key length, stored in bytes 8 to 12
            byte[] lengthPubKey = Arrays.copyOfRange(b, 8, 12);
            //now convert to long

            ByteBuffer bb = ByteBuffer.wrap(lengthPubKey);
            bb.order(ByteOrder.LITTLE_ENDIAN);
            long pubLength = bb.getInt() & 0xFFFFFFFFL;
            int pl = Integer.parseInt(String.valueOf(pubLength));
            //public key bits are public key length + start point
            byte[] getContent = Arrays.copyOfRange(b, 16, 16 + pl);
            String key = new String(getContent);
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] hash = digest.digest(getContent);
            // chrome extension id uses the letters a-p, so each hash nibble is mapped to one of them.
            jsonObject.put("Id", getIdFromHash(hash));

        } catch (Exception ex) {
            ex.getCause();
            throw new RuntimeException(ex);
        } finally {
            try {
                in.close();
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Each of the first 16 bytes gives two letters, high nibble first, so 0x3A gives d then k and
     * the id is 32 characters from a to p.
     */
    public String getIdFromHash(byte[] hash) {
        String s = "";
        for (int i = 0; i < 16; i++) {
            byte[] twobytes = splitByteToTwoBytes(hash[i]);
            int firstLetter = twobytes[1];
            int secondLetter = twobytes[0];
            s += ARRAY_CRX_ID.charAt(firstLetter);
            s += ARRAY_CRX_ID.charAt(secondLetter);
        }
        return s;
    }

    /**
     * Returns the low nibble at index 0 and the high nibble at index 1, each between 0 and 15.
     */
    public byte[] splitByteToTwoBytes(byte s) {
        byte[] result = new byte[2];
        result[0] = (byte) (s & 0x0f);
        result[1] = (byte) (s & 0xf0);
        // Shifting a negative byte keeps its sign bits, so it is masked again: 0xA7 gives -96
        // after the first mask, -6 after the shift, and 10 after the final mask.
        result[1] = (byte) (result[1] >> 4);
        result[1] = (byte) (result[1] & 0x0f);
        return result;
    }
}
