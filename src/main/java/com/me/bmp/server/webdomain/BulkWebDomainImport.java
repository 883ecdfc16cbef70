/*
 * Takes a JSON holding "file_path" and first checks the file's encoding. It then either hands the
 * whole file to the framework CSV import for domain-and-group rows, or parses a single-column
 * domain list itself and creates the domains that are missing. Every entry point runs the same two
 * checks, each on its own stream from FormFileWrapper. isBOMPresent looks for a UTF-8 byte order
 * mark on the first line, and isUTFencoding decodes the whole content strictly; a file that fails
 * either check is turned away. closeQuietly releases streams without masking the exception already
 * in flight.
 */
package com.me.bmp.server.webdomain;

import au.com.bytecode.opencsv.CSVReader;

import com.me.bmp.util.FormFileWrapper;
import com.me.bmp.util.JSONUtil;
import com.me.bmp.webclient.inv.webdomains.WebDomainsUtil;
import com.me.devicemanagement.framework.server.csv.CSVImportStatusHandler;
import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;
import com.me.mdm.api.error.APIHTTPException;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.simple.JSONObject;

public class BulkWebDomainImport {
    public Logger logger = Logger.getLogger("BMPProfileConfigLogger");

    private CSVReader csvReader = null;
    private ArrayList<String[]> csvContents;

    WebDomainsUtil domainUtil = new WebDomainsUtil();

    /**
     * Returns an empty JSON when the file is accepted and passed on, or one holding "encode_error"
     * when the encoding check fails.
     */
    public JSONObject processWebDomainGroupImportFromCSV(JSONObject filePath) throws Exception {
        JSONObject responseJSON = new JSONObject();
        InputStream inputStream = null;
        try {
            String csvPath = filePath.get("file_path").toString();
            logger.log(java.util.logging.Level.INFO, "CSV File Name : {0}", csvPath);
            File tmp = new File(csvPath);
            FormFileWrapper fm = new FormFileWrapper(tmp);
            inputStream = fm.getInputStream();
            // Both checks close the stream they are given, so inputStream is kept apart for the
            // actual import.
            boolean bomPresent = isBOMPresent(fm.getInputStream());
            boolean isUTFencoding = isUTFencoding(fm.getInputStream());
            // Reduces to: reject when not valid UTF-8 or when a BOM is present, so even a valid
            // UTF-8 file that starts with a BOM is refused.
            if (!isUTFencoding || (isUTFencoding && bomPresent)) {
                responseJSON.put("encode_error", "CSV file not utf-8 encoded");
                closeQuietly(inputStream);
                return responseJSON;
            }
            JSONObject json = new JSONObject();
            Long customerID = CustomerInfoUtil.getInstance().getCustomerId();
            String operation = "WebDomainCSVImport";
            CSVImportStatusHandler.getInstance().processCSVFile(inputStream, json, customerID, operation);
        }
        catch(Exception e) {
            // Any failure is logged and passed on to the caller.
            logger.log(Level.INFO, null, e);
            // The stream is closed before the exception is rethrown.
            closeQuietly(inputStream);
            throw e;
        }
        return responseJSON;
    }

    /**
     * The reader uses the default UTF-8 decoder, which replaces bad bytes, so this check never
     * fails on non-UTF data; an empty file gives a null line and returns false, and closing the
     * reader closes the given stream.
     */
    public boolean isBOMPresent(InputStream input) throws IOException {
        BufferedReader r = new BufferedReader(new InputStreamReader(input, "UTF8"));
        boolean bomPresent = false;
        String UTF8_BOM = "\uFEFF";
        String s = r.readLine();
        if (s != null && s.startsWith(UTF8_BOM)) {
            bomPresent = true;
        }
        r.close();
        return bomPresent;
    }

    public boolean isUTFencoding(InputStream input) {
        boolean isUTFencoding = false;
        // The stream is decoded strictly as UTF-8 to the end; any malformed byte sequence means
        // the content is not UTF-8. The stream is closed afterwards.
        InputStreamReader is = new InputStreamReader(input, StandardCharsets.UTF_8.newDecoder()
                .onMalformedInput(CodingErrorAction.REPORT).onUnmappableCharacter(CodingErrorAction.REPORT));
        try {
            char[] buf = new char[4096];
            while (is.read(buf) != -1) {
                // keep reading so every byte is decoded
            }
            // Reached only after the whole stream decodes, so an empty stream also counts as
            // UTF-8.
            isUTFencoding = true;
        } catch (IOException e) {
            isUTFencoding = false;
        } finally {
            closeQuietly(is);
        }
        return isUTFencoding;
    }

    /**
     * Returns {webdomain_id, webdomain_name} objects for every listed domain that already exists,
     * plus those created here; if the encoding check fails, it only logs a warning and returns an
     * empty array.
     */
    public JSONArray processWebDomainImportFromCSV(JSONObject domainImportDetails) throws IOException, JSONException {
        JSONArray availableWebDomains = new JSONArray();
        InputStream inputStream = null;
        BufferedReader br = null;
        try {
            String csvPath = domainImportDetails.get("file_path").toString();
            logger.log(java.util.logging.Level.INFO, "CSV File Name : {0}", csvPath);
            File tmp = new File(csvPath);
            FormFileWrapper fm = new FormFileWrapper(tmp);
            inputStream = fm.getInputStream();
            boolean bomPresent = isBOMPresent(fm.getInputStream());
            boolean isUTFencoding = isUTFencoding(fm.getInputStream());
            if (!isUTFencoding || (isUTFencoding && bomPresent)) {
                logger.log(java.util.logging.Level.WARNING, "encode_error CSV file not utf-8 encoded");
                return availableWebDomains;
            }
            InputStreamReader is = new InputStreamReader(inputStream, "UTF-8");
            br = new BufferedReader(is);
            // Parsing through BSPCSVReader makes any line with more than one value, or an empty
            // first column, abort the import with BSP_COM0024.
            BSPCSVReader bspcsvReader = new BSPCSVReader(br);
            this.csvContents = (ArrayList<String[]>)bspcsvReader.readAll();
            Iterator iter = csvContents.iterator();
            HashSet<String> webdomainlist = new HashSet<>();
            HashSet<String> availableWebDomainlist = new HashSet<>();
            while (iter.hasNext()) { 
                String[] singleLine = (String[])iter.next();
                // Only the first column is used, and the set drops repeated names.
                webdomainlist.add(singleLine[0]);
            }
            // The limit counts distinct names: 1200 rows holding 1000 distinct domains pass, while
            // 1001 distinct domains throw BSP_COM0023.
            if (webdomainlist.size() > 1000) {
                throw new APIHTTPException("BSP_COM0023", new Object[0]);
            }
            
            // The lookup result becomes the start of the returned array, so existing domains are
            // reported with their IDs.
            availableWebDomains = domainUtil.getAvailableWebDomainsCsv(webdomainlist);
            availableWebDomainlist.addAll(JSONUtil.convertJSONArraysJSONKeyValuesToList(availableWebDomains, "webdomain_name"));
            // Only domains that do not exist yet are added
            webdomainlist.removeAll(availableWebDomainlist);
            iter = webdomainlist.iterator();
            Long webDomainID = 0L;
            String webDomainName = "";
            while (iter.hasNext()) {
                webDomainName = (String)iter.next();
                // Names without a dot, such as "localhost", are skipped without an error and are
                // missing from the result.
                if(!webDomainName.contains(".")) {
                    continue;
                }
                // Each new domain is appended, so the result covers both existing and newly added
                // domains.
                webDomainID = domainUtil.addWebDomain(webDomainName);
                org.json.JSONObject addToDomain = new org.json.JSONObject();
                addToDomain.put("webdomain_id", webDomainID);
                addToDomain.put("webdomain_name", webDomainName);
                availableWebDomains.put(addToDomain);
            }
            return availableWebDomains;
        } catch (IOException e) {
            logger.log(Level.INFO, e.getMessage(), e);
            throw e;
        } catch (JSONException e) {
            logger.log(Level.INFO, e.getMessage(), e);
            throw e;
        } finally {
            // Runs on every exit, including the early return on an encoding error.
            closeQuietly(br);
            closeQuietly(inputStream);
        }
    }

    /**
     * Tolerates null, and logs a failed close instead of throwing, so cleanup in catch and finally
     * blocks cannot replace the original exception.
     */
    private void closeQuietly(Closeable c) {
        if (c == null) {
            return;
        }
        try {
            c.close();
        } catch (IOException e) {
            logger.log(Level.INFO, null, e);
        }
    }

}
