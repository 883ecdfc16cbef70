/*
 * Turns a collection's Java rule settings into files and commands for devices, and saves, clones
 * and reads those settings. Rules come in three kinds: web domains, web domain groups and
 * certificate hashes, each with an action and an optional Java version. addJavaRulesManagerPayload
 * stages rule rows in the request's DataObject; only the per-customer DEFAULT_RIAS flag is written
 * to the database there. getJavaSettings reads those rows back for display, and
 * cloneJavaRulesSettings copies them to another collection. publishBMPRouter passes one JSONObject
 * through four steps in a fixed order: getBrowserRouterDetails, createJRMXMLFileAndJar,
 * createAndSignJar and addBrowserRouterCommand, where each step adds keys that the later steps
 * read.
 */
package com.me.bmp.server.javarulesmanager;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.internal.UniqueValueHolder;
import com.adventnet.sym.server.mdm.command.DeviceCommand;
import com.me.bmp.server.command.BMPCommandRepository;
import com.me.bmp.server.config.BMPConfigUtil;
import com.me.bmp.server.jarhandler.JarHandler;
import com.me.bmp.server.keystore.KeyStoreHandler;
import com.me.bmp.server.profiles.BSPProfileHandler;
import com.me.bmp.server.util.BSPMetaDataUtil;
import com.me.bmp.server.util.BSPUtil;
import com.me.bmp.util.JSONUtil;
import com.me.bmp.webclient.inv.webdomains.WebDomainsUtil;
import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.util.DBUtil;
import com.me.mdm.http.HttpException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Keeps no per-call state beyond the singleton field; every method reads and returns the
 * JSONObject it is given, often adding keys to that same object.
 */
public class JavaRulesManagerHandler
{
    private static String javaRulesMetaJSON = "jrm.json";
    /**
     * Name of the XML rule file written into the collection's profile directory; createAndSignJar
     * later passes this path as jar_file_name.
     */
    private static String javaRulesMetaXML = "ruleset.xml";
    /**
     * File names for the install and remove command payloads; the same paths are also stored as
     * commandFilePath in the command metadata.
     */
    private static String installJavaRules = "InstallJRM.json";
    private static String removeJavaRules = "RemoveJRM.json";

    /**
     * Set on the first getInstance call and returned on every later call.
     */
    public static JavaRulesManagerHandler javaRulesManagerHandler = null;

    public static JavaRulesManagerHandler getInstance()
    {
        if (javaRulesManagerHandler == null)
        {
            javaRulesManagerHandler = new JavaRulesManagerHandler();
        }
        return javaRulesManagerHandler;
    }

    /**
     * Needs COLLECTION_ID, PROFILE_ID and LAST_MODIFIED_BY as Long objects, since the casts below
     * throw ClassCastException for any other type, such as Integer.
     */
    public void publishBMPRouter(JSONObject jrmDetails) throws Exception
    {
        Long collectionID = null;
        Long profileID = null;
        int platformType = -1;
        Long modifiedUserID = null;

        collectionID = (Long) jrmDetails.get("COLLECTION_ID");
        profileID = (Long) jrmDetails.get("PROFILE_ID");
        modifiedUserID = (Long) jrmDetails.get("LAST_MODIFIED_BY");

        JSONObject profileMap = new JSONObject();
        profileMap.put("PROFILE_ID", profileID);
        profileMap.put("LAST_MODIFIED_BY", modifiedUserID);
        // The ID returned by addOrUpdateProfile replaces the one passed in, and the collection is
        // linked to that returned ID.
        profileID = BSPProfileHandler.addOrUpdateProfile(profileMap);
        BSPProfileHandler.addOrUpdateRecentPublishedProfileToCollection(profileID, collectionID);

        // Merges every configuration DataObject of the collection into one, so
        // getBrowserRouterDetails can find JRMCollection, rule, mapping and WebDomains rows in a
        // single object. Without a COLLECTION_ID no data_object is added here.
        DataObject DO = DataAccess.constructDataObject();
        if (collectionID != null)
        {
            List<DataObject> DOList = BMPConfigUtil.getConfigurations(collectionID);
            Iterator<DataObject> DOIterator = DOList.iterator();
            while (DOIterator.hasNext())
            {
                DO.merge(DOIterator.next());
            }
            jrmDetails.put("data_object", DO);
        }
        // Records status code 110 for the collection before any file is built.
        BSPProfileHandler.addOrUpdateProfileCollectionStatus(collectionID, 110);
        // CUSTOMER_ID is read later to build the client data directory paths and to look up
        // DEFAULT_RIAS.
        jrmDetails.put("CUSTOMER_ID", CustomerInfoUtil.getInstance().getCustomerId());

        // The order matters: the XML needs jrm_json, the jar step needs profile_url, url and
        // jrm_xml_url from the XML step, and the command step needs jar_path from the jar step.
        getBrowserRouterDetails(jrmDetails);
        createJRMXMLFileAndJar(jrmDetails);
        createAndSignJar(jrmDetails);
        addBrowserRouterCommand(jrmDetails);
    }

    /**
     * Writes only the XML rule file; the jar itself is built in createAndSignJar. Rules are
     * written in this order: one per jrm_domains entry, then one per jrm_cert entry, then a final
     * rule with an empty id. The method also records profile_url, url and jrm_xml_url in
     * jrmDetails.
     */
    public JSONObject createJRMXMLFileAndJar(JSONObject jrmDetails) throws Exception
    {
        // Absolute directory: client data dir, then bmp, profiles and the collection ID. For
        // collection 42 it ends in bmp/profiles/42, using the platform separator.
        String bmpProfileDir = BSPMetaDataUtil.getInstance().getClientDataDir(jrmDetails.getLong("CUSTOMER_ID")) + File.separator + "bmp" + File.separator + "profiles" + File.separator + jrmDetails.getLong("COLLECTION_ID");
        jrmDetails.put("profile_url", bmpProfileDir);

        // The same path relative to the client data root; createAndSignJar derives jar_path from
        // it, and that value is what devices receive.
        String bmpProfileRelativeDirPath = BSPMetaDataUtil.getInstance().getClientDataDirRelative(jrmDetails.getLong("CUSTOMER_ID")) + File.separator + "bmp" + File.separator + "profiles" + File.separator + jrmDetails.getLong("COLLECTION_ID");
        jrmDetails.put("url", bmpProfileRelativeDirPath);

        String fileName = bmpProfileDir + File.separator + javaRulesMetaXML;
        jrmDetails.put("jrm_xml_url", fileName);

        DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
        DocumentBuilder docBuilder = docFactory.newDocumentBuilder();

        // root elements
        Document doc = docBuilder.newDocument();
        // Root element "ruleset" carrying version "1.0+"; it is attached to the document only
        // after every rule has been built.
        Element ruleList = doc.createElement("ruleset");
        ruleList.setAttribute("version", "1.0+");

        // Holds both group rules, already expanded to one entry per domain, and direct URL rules,
        // all produced by getBrowserRouterDetails.
        JSONArray jrmUrls = jrmDetails.getJSONObject("jrm_json").getJSONArray("jrm_domains");

        for (int i = 0; i < jrmUrls.length(); i++)
        {
            Element rule = doc.createElement("rule");

            Element id = doc.createElement("id");
            id.setAttribute("location", jrmUrls.getJSONObject(i).getString("URL"));
            rule.appendChild(id);

            Element action = doc.createElement("action");

            // optInt gives 0 when action is missing or not numeric, so such an entry becomes a
            // block rule. Code 0 means block with the block message, 1 means run, and any other
            // value means default; for example, action 2 gives permission="default" with no
            // version attribute.
            int code = jrmUrls.getJSONObject(i).optInt("action");

            if (code == 0)
            {
                action.setAttribute("permission", "block");

                Element blockMessage = doc.createElement("message");
                blockMessage.appendChild(doc.createTextNode(jrmDetails.getJSONObject("jrm_json").getString("block_message")));
                action.appendChild(blockMessage);

                rule.appendChild(action);

            }
            else if (code != 0)
            {
                String s = code == 1 ? "run" : "default";
                action.setAttribute("permission", s);
                // s can only be "run" or "default", so this test is the same as code == 1. The
                // java_version key is absent when the column was null, because JSONObject.put with
                // a null value removes the key.
                if (s.equalsIgnoreCase("run") && jrmUrls.getJSONObject(i).has("java_version") && !jrmUrls.getJSONObject(i).getString("java_version").isEmpty())
                {
                    action.setAttribute("version", jrmUrls.getJSONObject(i).getString("java_version"));
                }
                rule.appendChild(action);
            }
            ruleList.appendChild(rule);
        }

        // Certificate rules use the same action mapping as URL rules and follow all URL rules in
        // the file.
        JSONArray jrmCerts = jrmDetails.getJSONObject("jrm_json").getJSONArray("jrm_cert");

        for (int i = 0; i < jrmCerts.length(); i++)
        {
            Element rule = doc.createElement("rule");

            Element id = doc.createElement("id");
            // The certificate hash goes into a certificate element inside id. URL rules use the
            // location attribute instead.
            Element certificate = doc.createElement("certificate");
            certificate.setAttribute("hash", jrmCerts.getJSONObject(i).getString("cert_hash"));
            id.appendChild(certificate);

            rule.appendChild(id);

            Element action = doc.createElement("action");

            // A missing action here also defaults to 0 and becomes a block rule.
            int code = jrmCerts.getJSONObject(i).optInt("action");

            if (code == 0)
            {
                action.setAttribute("permission", "block");

                Element blockMessage = doc.createElement("message");
                blockMessage.appendChild(doc.createTextNode(jrmDetails.getJSONObject("jrm_json").getString("block_message")));
                action.appendChild(blockMessage);

                rule.appendChild(action);

            }
            else if (code != 0)
            {
                String s = code == 1 ? "run" : "default";
                action.setAttribute("permission", s);
                // contains("run") matches exactly the same cases as equalsIgnoreCase("run") above,
                // since s holds one of two literals.
                if (s.contains("run") && jrmCerts.getJSONObject(i).has("java_version") && !jrmCerts.getJSONObject(i).getString("java_version").isEmpty())
                {
                    action.setAttribute("version", jrmCerts.getJSONObject(i).getString("java_version"));
                }
                rule.appendChild(action);

            }

            ruleList.appendChild(rule);
        }

        // This final rule has an empty id element. When default_rias is true its permission is
        // default; when it is false or missing (a null DB value leaves the key absent) it blocks
        // and shows block_message.
        Element rule = doc.createElement("rule");

        Element id = doc.createElement("id");
        rule.appendChild(id);

        Element action = doc.createElement("action");

        if (jrmDetails.getJSONObject("jrm_json").optBoolean("default_rias"))
        {
            action.setAttribute("permission", "default");
            rule.appendChild(action);
        }
        else
        {
            action.setAttribute("permission", "block");

            Element blockMessage = doc.createElement("message");
            blockMessage.appendChild(doc.createTextNode(jrmDetails.getJSONObject("jrm_json").getString("block_message")));
            action.appendChild(blockMessage);

            rule.appendChild(action);
        }

        ruleList.appendChild(rule);

        doc.appendChild(ruleList);

        TransformerFactory transformerFactory = TransformerFactory.newInstance();
        Transformer transformer = transformerFactory.newTransformer();

        DOMSource source = new DOMSource(doc);

        // Serialized into memory first; toString and getBytes both use the platform default
        // charset before the bytes go to the file access API.
        ByteArrayOutputStream bos = new ByteArrayOutputStream();

        StreamResult result = new StreamResult(bos);
        transformer.transform(source, result);

        ApiFactoryProvider.getFileAccessAPI().writeFile(fileName, bos.toString().getBytes());
        return jrmDetails;
    }

    /**
     * Builds an install command (RequestType InstallJRM with RequestData) and a remove command
     * (RequestType RemoveJRM only), writes both as JSON files under profile_url, and registers
     * their metadata under the collection. Needs profile_url, jrm_json, site_group_ids and
     * COLLECTION_ID; jar_path falls back to an empty string through optString.
     */
    public void addBrowserRouterCommand(JSONObject jrmDetails) throws Exception
    {
        DeviceCommand syncRouterCommand = new DeviceCommand();
        DeviceCommand unSyncRouterCommand = new DeviceCommand();
        JSONObject installBrowserRouter = new JSONObject();
        JSONObject removeBrowserRouter = new JSONObject();
        JSONObject command = new JSONObject();
        JSONObject responseData = new JSONObject();

        // The certificate path uses the no-argument relative client data dir plus the certificate
        // name held by KeyStoreHandler, unlike the customer-scoped directory used for the profile
        // files.
        responseData.put("cer-file", new StringBuilder().append(BSPMetaDataUtil.getInstance().getClientDataDirRelative()).append(File.separator).append(KeyStoreHandler.getInstance().cert_name).toString());
        responseData.put("jar-file", jrmDetails.optString("jar_path"));

        syncRouterCommand.commandType = "InstallJRM";
        // MetadataVersion is the highest PROFILE_VERSION found by getBrowserRouterDetails.
        responseData.put("metadata-version", jrmDetails.getJSONObject("jrm_json").get("MetadataVersion"));
        // Only the jrm_domains entries are passed to build the JavaVersions list; certificate
        // entries in jrm_cert are not included.
        responseData.put("JavaVersions", new JSONArray(JSONUtil.convertJSONArraysJSONKeyValuesToList(jrmDetails.getJSONObject("jrm_json").getJSONArray("jrm_domains"), "java_version")));
        responseData.put("site_group_ids", JSONUtil.convertObjectArrayToString(jrmDetails.getJSONArray("site_group_ids")));

        syncRouterCommand.commandFilePath = jrmDetails.getString("profile_url") + File.separator + installJavaRules;
        // Command UUIDs take the form "InstallJRM;Collection=<id>", for example
        // InstallJRM;Collection=42, and "RemoveJRM;Collection=42" for the remove command.
        syncRouterCommand.commandUUID = "InstallJRM;Collection=" + jrmDetails.getLong("COLLECTION_ID");

        unSyncRouterCommand.commandFilePath = jrmDetails.getString("profile_url") + File.separator + removeJavaRules;
        unSyncRouterCommand.commandType = "RemoveJRM";
        unSyncRouterCommand.commandUUID = "RemoveJRM;Collection=" + jrmDetails.getLong("COLLECTION_ID");

        // One Properties entry per command, install first and then remove; each one records UUID,
        // type, file path and dynamicVariable "false".
        Properties syncRouterProperties = new Properties();
        Properties unSyncRouterProperties = new Properties();
        List metaDataList = new ArrayList();

        syncRouterProperties.setProperty("commandUUID", syncRouterCommand.commandUUID);
        syncRouterProperties.setProperty("commandType", syncRouterCommand.commandType);
        syncRouterProperties.setProperty("commandFilePath", syncRouterCommand.commandFilePath);
        syncRouterProperties.setProperty("dynamicVariable", String.valueOf(Boolean.FALSE));

        metaDataList.add(syncRouterProperties);

        //Command Details
        command.put("RequestType", syncRouterCommand.commandType);
        command.put("RequestData", responseData);

        installBrowserRouter.put("CommandUUID", syncRouterCommand.commandUUID);
        installBrowserRouter.put("CommandVersion", "1.0");
        installBrowserRouter.put("Command", command);

        unSyncRouterProperties.setProperty("commandUUID", unSyncRouterCommand.commandUUID);
        unSyncRouterProperties.setProperty("commandType", unSyncRouterCommand.commandType);
        unSyncRouterProperties.setProperty("commandFilePath", unSyncRouterCommand.commandFilePath);
        unSyncRouterProperties.setProperty("commandFilePath", unSyncRouterCommand.commandFilePath);
        unSyncRouterProperties.setProperty("dynamicVariable", String.valueOf(Boolean.FALSE));
        metaDataList.add(unSyncRouterProperties);
        //Command Details
        removeBrowserRouter.put("CommandUUID", unSyncRouterCommand.commandUUID);
        removeBrowserRouter.put("CommandVersion", "1.0");
        // A fresh object, so the remove command carries only RequestType and no RequestData.
        command = new JSONObject();
        command.put("RequestType", "RemoveJRM");

        removeBrowserRouter.put("Command", command);

        // Both files are written before addCollectionCommand registers metadata that points at
        // them.
        ApiFactoryProvider.getFileAccessAPI()
                .writeFile(jrmDetails.getString("profile_url") + File.separator + installJavaRules, installBrowserRouter.toString().getBytes());
        ApiFactoryProvider.getFileAccessAPI().writeFile(jrmDetails.getString("profile_url") + File.separator + removeJavaRules, removeBrowserRouter.toString().getBytes());
        BMPCommandRepository.getInstance().addCollectionCommand(jrmDetails.getLong("COLLECTION_ID"), metaDataList);

    }

    /**
     * Expands each group rule into one URL entry per domain in the group, using the group's action
     * and Java version. For example, group 7 holding a.com and b.com with action 1 and version 1.8
     * yields two entries. Direct URL rules follow the group entries, and certificate rules go into
     * a separate array. Stores the result as jrm_json and the group IDs as site_group_ids; throws
     * HttpException 424 when the DataObject is null or empty.
     */
    @SuppressWarnings("rawtypes")

    public JSONObject getBrowserRouterDetails(final JSONObject jsonDetails) throws Exception
    {
        // JSONObject.get throws when data_object was never set, for example when publishBMPRouter
        // had no COLLECTION_ID and the caller did not supply one.
        final DataObject dO = (DataObject) jsonDetails.get("data_object");
        Row row = null;

        JSONObject json = new JSONObject();

        if (dO != null && !dO.isEmpty())
        {
            row = dO.getFirstRow("JRMCollection");
            json.put("block_message", (String) row.get("BLOCK_MESSAGE"));

            JSONArray url_ids = new JSONArray();
            Iterator jrmGroupItr = dO.getRows("JRMForGroupDomains");
            JSONArray groupIds = new JSONArray();
            while (jrmGroupItr.hasNext())
            {
                Row routerGroupRow = (Row) jrmGroupItr.next();
                // One ID is added per group rule row, so a group used by two rows appears twice.
                groupIds.put(routerGroupRow.get("WEBDOMAIN_GROUP_ID"));
                Object action = routerGroupRow.get("ACTION");
                String javaVersion = (String) routerGroupRow.get("JAVA_VERSION");

                // Mapping rows and WebDomains rows are searched inside the merged DataObject, so
                // they must already be present there to produce entries.
                Iterator webdomainsInGroup = dO.getRows("WebDomainGroupMapping", new Criteria(new Column("WebDomainGroupMapping", "GROUP_ID"), routerGroupRow.get("WEBDOMAIN_GROUP_ID"), QueryConstants.EQUAL));
                while (webdomainsInGroup.hasNext())
                {
                    Row webdomainInGroupRow = (Row) webdomainsInGroup.next();
                    JSONObject javaRuleURL = new JSONObject();

                    String url = (String) dO.getValue("WebDomains", "WEB_DOMAIN_NAME", new Criteria(new Column("WebDomains", "WEB_DOMAIN_ID"), webdomainInGroupRow.get("WEB_DOMAIN_ID"), QueryConstants.EQUAL));
                    javaRuleURL.put("java_version", javaVersion);
                    javaRuleURL.put("action", action);
                    javaRuleURL.put("URL", url);
                    url_ids.put(javaRuleURL);
                }

            }

            jsonDetails.put("site_group_ids", groupIds);
            Iterator urlJrmItr = dO.getRows("JRMForUrlDomains");

            while (urlJrmItr.hasNext())
            {
                JSONObject routerUrl = new JSONObject();
                Row routerUrlRow = (Row) urlJrmItr.next();
                String javaVersion = (String) routerUrlRow.get("JAVA_VERSION");
                // Direct URL rows get the domain name from WebDomainsUtil by ID instead of from
                // the DataObject.
                String url = new WebDomainsUtil().getWebDomain((Long) routerUrlRow.get("WEBDOMAINS")).getString("webdomain_name");
                routerUrl.put("URL", url);
                routerUrl.put("action", routerUrlRow.get("ACTION"));
                routerUrl.put("java_version", javaVersion);
                url_ids.put(routerUrl);

            }

            Iterator certJrmItr = dO.getRows("JRMForCertDomains");
            JSONArray certJrmArray = new JSONArray();
            while (certJrmItr.hasNext())
            {
                JSONObject jrmCert = new JSONObject();
                Row routerUrlRow = (Row) certJrmItr.next();
                String javaVersion = (String) routerUrlRow.get("JAVA_VERSION");
                String certHash = (String) routerUrlRow.get("CERT_HASH");
                jrmCert.put("cert_hash", certHash);
                jrmCert.put("action", routerUrlRow.get("ACTION"));
                jrmCert.put("java_version", javaVersion);
                certJrmArray.put(jrmCert);

            }
            // default_rias is per customer, read from JRMGlobalSettings rather than from the
            // collection.
            json.put("default_rias", DBUtil.getValueFromDB("JRMGlobalSettings", "CUSTOMER_ID", Long.valueOf(jsonDetails.getLong("CUSTOMER_ID")), "DEFAULT_RIAS"));
            json.put("jrm_domains", url_ids);
            json.put("jrm_cert", certJrmArray);
            // Highest PROFILE_VERSION among the ProfileToCollection rows of this profile, cast to
            // Integer.
            json.put("MetadataVersion", (Integer) DBUtil.getMaxOfValue("ProfileToCollection", "PROFILE_VERSION", new Criteria(Column.getColumn("ProfileToCollection", "PROFILE_ID"), jsonDetails.get("PROFILE_ID"), QueryConstants.EQUAL)));

            jsonDetails.put("jrm_json", json);
            return jsonDetails;
        }
        else
        {
            throw new HttpException(424, "No Settings Saved To be Published");

        }
    }

    /**
     * Applies a rule item from the request to the DataObject under data_object and returns the
     * request. Only JRMGlobalSettings is written to the database here. A domain, group or hash
     * already used by another item raises HttpException 409. For an existing item, domain, group
     * and hash rows not listed in the request are deleted; a list left out entirely removes all of
     * that item's rows of that kind.
     */
    public JSONObject addJavaRulesManagerPayload(JSONObject requestJSON) throws Exception
    {
        DataObject dataItemObject = (DataObject) requestJSON.get("data_object");
        Long customerId = CustomerInfoUtil.getInstance().getCustomerId();
        // This ID becomes JRM_COLLECTION_ID on every URL, group and certificate row;
        // getJavaSettings later matches rows to ConfigDataItem by it.
        Object java_rule_id = requestJSON.get("CONFIG_DATA_ITEM_ID");
        Object config_data_id = dataItemObject.getFirstValue("ConfigData", "CONFIG_DATA_ID");
        Boolean isNewAddMore = false;
        // A UniqueValueHolder here marks an item that has not been stored yet. For such an item
        // the conflict checks match rows of any item, and the deletion of stale rows is skipped.
        if (java_rule_id instanceof UniqueValueHolder) {
            isNewAddMore = true;
        }

        Row javaRuleRow = new Row("JRMCollection");

        // Global settings are read and written directly through persistence, separately from the
        // staged DataObject.
        SelectQuery globalSq = new SelectQueryImpl(Table.getTable("JRMGlobalSettings"));
        globalSq.setCriteria(new Criteria(new Column("JRMGlobalSettings", "CUSTOMER_ID"), customerId, QueryConstants.EQUAL));
        globalSq.addSelectColumn(new Column(null, "*"));
        DataObject globalDO = BSPUtil.getPersistence().get(globalSq);
        if (globalDO != null && !globalDO.isEmpty())
        {
            Row globalJRMSettings = globalDO.getFirstRow("JRMGlobalSettings");
            // An existing row keeps its DEFAULT_RIAS unless the request carries the key, yet it is
            // still passed to update.
            if (requestJSON.has("DEFAULT_RIAS"))
            {
                globalJRMSettings.set("DEFAULT_RIAS", requestJSON.getBoolean("DEFAULT_RIAS"));
            }
            globalDO.updateRow(globalJRMSettings);
        }
        else
        {
            Row globalJRMSettings = new Row("JRMGlobalSettings");
            // A customer without global settings gets a new row, with DEFAULT_RIAS false unless
            // the request says otherwise.
            globalJRMSettings.set("DEFAULT_RIAS", requestJSON.optBoolean("DEFAULT_RIAS", false));
            globalJRMSettings.set("CUSTOMER_ID", customerId);
            globalDO.addRow(globalJRMSettings);

        }
        BSPUtil.getPersistence().update(globalDO);

        // is_added decides between adding a JRMCollection row keyed by CONFIG_DATA_ID and updating
        // the block message of the first existing row.
        Boolean isAdded = requestJSON.optBoolean("is_added");
        DataObject dO = dataItemObject;
        if (isAdded)
        {
            javaRuleRow.set("BLOCK_MESSAGE", requestJSON.optString("BLOCK_MESSAGE"));
            javaRuleRow.set("JRM_COLLECTION_ID", config_data_id);
            dO.addRow(javaRuleRow);
        }
        else
        {
            javaRuleRow = dO.getFirstRow("JRMCollection");
            javaRuleRow.set("BLOCK_MESSAGE", requestJSON.optString("BLOCK_MESSAGE"));
            dO.updateRow(javaRuleRow);
        }

        if (isNewAddMore)
        {
            // A new item is also recorded in JRMConfigDataItems under its placeholder ID.
            Row jrmConfigDataItem = new Row("JRMConfigDataItems");
            jrmConfigDataItem.set("JRM_CONFIG_DATA_ITEM_ID", java_rule_id);
            dO.addRow(jrmConfigDataItem);

        }

        // Collects every domain ID in the request so that, after the loop, this item's rows for
        // unlisted domains can be deleted.
        HashSet<Long> usedDomains = new HashSet();
        if (requestJSON.has("URLS"))
        {
            JSONArray urls = requestJSON.getJSONArray("URLS");

            for (int i = 0; i < urls.length(); i++)
            {
                // All IDs in one URLS entry share that entry's JAVA_VERSION and ACTION.
                JSONArray webdomainArray = urls.getJSONObject(i).getJSONArray("WEBDOMAIN_IDS");
                usedDomains.addAll(JSONUtil.getInstance().convertLongJSONArrayTOList(webdomainArray));

                for (int j = 0; j < webdomainArray.length(); j++)
                {
                    // Parsing through String.valueOf accepts both JSON numbers and numeric
                    // strings; any other value throws NumberFormatException.
                    Long val = Long.parseLong(String.valueOf(webdomainArray.get(j)));
                    Criteria urlConf = new Criteria(new Column("JRMForUrlDomains", "WEBDOMAINS"), val, QueryConstants.EQUAL);
                    // For an existing item, the conflict check ignores the item's own rows. For a
                    // new item, any row with the domain conflicts, so a domain listed twice in one
                    // request hits the row added for its first occurrence and raises 409.
                    Criteria urlInOtherConf = (Criteria) urlConf.clone();
                    if (!isNewAddMore)
                    {
                        urlInOtherConf = urlConf.and(new Criteria(new Column("JRMForUrlDomains", "JRM_COLLECTION_ID"), java_rule_id, QueryConstants.NOT_EQUAL));
                    }
                    Row javaURLDetails = dO.getRow("JRMForUrlDomains", urlInOtherConf);

                    if (javaURLDetails != null)
                    {
                        throw new HttpException(409, "webdomain already configured." + javaURLDetails.get("WEBDOMAINS"));
                    }

                    // Looks for this item's own row for the domain; for an existing item a
                    // repeated domain finds it and takes the later entry's values.
                    urlConf = urlConf.and(new Criteria(new Column("JRMForUrlDomains", "JRM_COLLECTION_ID"), java_rule_id, QueryConstants.EQUAL));
                    javaURLDetails = dO.getRow("JRMForUrlDomains", urlConf);

                    if (javaURLDetails == null)
                    {
                        javaURLDetails = new Row("JRMForUrlDomains");
                        javaURLDetails.set("WEBDOMAINS", Long.parseLong(String.valueOf(webdomainArray.get(j))));
                        javaURLDetails.set("JRM_COLLECTION_ID", java_rule_id);
                    }

                    javaURLDetails.set("JAVA_VERSION", urls.getJSONObject(i).optString("JAVA_VERSION"));
                    javaURLDetails.set("WEBDOMAINS", Long.parseLong(String.valueOf(webdomainArray.get(j))));
                    javaURLDetails.set("ACTION", urls.getJSONObject(i).optInt("ACTION"));

                    // A JRM_URL_ID still holding a UniqueValueHolder marks a row not yet stored,
                    // so it is added; a stored row is updated in place.
                    if (javaURLDetails.get("JRM_URL_ID") instanceof UniqueValueHolder)
                    {
                        dO.addRow(javaURLDetails);
                    }
                    else
                    {
                        dO.updateRow(javaURLDetails);
                    }
                }

            }
            // Example: an existing item with domains 5, 6 and 9 and a request listing 5 and 6
            // loses its row for 9.
            Criteria jrmUrlUnConf = new Criteria(new Column("JRMForUrlDomains", "WEBDOMAINS"), usedDomains.toArray(), QueryConstants.NOT_IN);
            if (!(java_rule_id instanceof UniqueValueHolder))
            {
                jrmUrlUnConf = jrmUrlUnConf.and(new Criteria(new Column("JRMForUrlDomains", "JRM_COLLECTION_ID"), java_rule_id, QueryConstants.EQUAL));
                dO.deleteRows("JRMForUrlDomains", jrmUrlUnConf);
            }
        }
        else
        {
            // With no URLS key, every URL row of an existing item is removed.
            if (!isNewAddMore)
            {
                dO.deleteRows("JRMForUrlDomains", new Criteria(new Column("JRMForUrlDomains", "JRM_COLLECTION_ID"), java_rule_id, QueryConstants.EQUAL));

            }

        }

        if (requestJSON.has("GROUPS"))
        {
            HashSet<Long> groupSet = new HashSet();
            JSONArray groupIds = requestJSON.getJSONArray("GROUPS");
            for (int i = 0; i < groupIds.length(); i++)
            {
                JSONArray groupIdArray = groupIds.getJSONObject(i).getJSONArray("IDS");
                groupSet.addAll(JSONUtil.getInstance().convertLongJSONArrayTOList(groupIdArray));

                for (int j = 0; j < groupIdArray.length(); j++)
                {
                    // Each group ID is checked against WebDomainGroup for the current customer. An
                    // ID not found there is skipped without an error, but it stays in groupSet, so
                    // an existing row for it is not deleted.
                    SelectQuery sq = new SelectQueryImpl(Table.getTable("WebDomainGroup"));
                    sq.addSelectColumn(new Column("WebDomainGroup", "*"));

                    Criteria cr = new Criteria(new Column("WebDomainGroup", "GROUP_ID"), Long.parseLong(String.valueOf(groupIdArray.get(j))), QueryConstants.EQUAL)
                            .and(new Criteria(new Column("WebDomainGroup", "CUSTOMER_ID"), customerId, QueryConstants.EQUAL));
                    sq.setCriteria(cr);

                    DataObject group = BSPUtil.getPersistence().get(sq);

                    if (group != null && !group.isEmpty())
                    {
                        Row groupRow = group.getFirstRow("WebDomainGroup");
                        // Overwritten for each group found, so GROUP_ID ends up holding the last
                        // group processed.
                        requestJSON.put("GROUP_ID", groupRow.get("GROUP_ID"));
                        // Same conflict rule as for domains: other items only for an existing
                        // item, any row for a new one.
                        Criteria confJrmGroup = new Criteria(new Column("JRMForGroupDomains", "WEBDOMAIN_GROUP_ID"), Long.parseLong(String.valueOf(groupIdArray.get(j))), QueryConstants.EQUAL);
                        if (!isNewAddMore)
                        {
                            confJrmGroup = confJrmGroup.and(new Criteria(new Column("JRMForGroupDomains", "JRM_COLLECTION_ID"), java_rule_id, QueryConstants.NOT_EQUAL));
                        }
                        Row javaRulesGroupDetails = dO.getRow("JRMForGroupDomains", confJrmGroup);
                        if (javaRulesGroupDetails != null)
                        {
                            throw new HttpException(409, "webdomain group already configured." + javaRulesGroupDetails.get("JRM_GROUP_ID"));
                        }
                        javaRulesGroupDetails = dO.getRow("JRMForGroupDomains", new Criteria(new Column("JRMForGroupDomains", "WEBDOMAIN_GROUP_ID"), Long.parseLong(String.valueOf(groupIdArray.get(j))), QueryConstants.EQUAL)
                                .and(new Criteria(new Column("JRMForGroupDomains", "JRM_COLLECTION_ID"), java_rule_id, QueryConstants.EQUAL)));

                        if (javaRulesGroupDetails == null)
                        {
                            javaRulesGroupDetails = new Row("JRMForGroupDomains");
                            javaRulesGroupDetails.set("JRM_COLLECTION_ID", java_rule_id);
                            javaRulesGroupDetails.set("WEBDOMAIN_GROUP_ID", Long.parseLong(String.valueOf(groupIdArray.get(j))));
                        }
                        javaRulesGroupDetails.set("JAVA_VERSION", groupIds.getJSONObject(i).optString("JAVA_VERSION"));
                        javaRulesGroupDetails.set("ACTION", groupIds.getJSONObject(i).optInt("ACTION"));

                        // New group rows still hold a UniqueValueHolder in JRM_GROUP_ID and are
                        // added; stored rows are updated.
                        if (javaRulesGroupDetails.get("JRM_GROUP_ID") instanceof UniqueValueHolder)
                        {
                            dO.addRow(javaRulesGroupDetails);
                        }
                        else
                        {
                            dO.updateRow(javaRulesGroupDetails);
                        }

                    }

                }
            }

            // Removes this item's group rows whose group ID the request no longer lists.
            Criteria jrmGroupUnConf = new Criteria(new Column("JRMForGroupDomains", "WEBDOMAIN_GROUP_ID"), groupSet.toArray(), QueryConstants.NOT_IN);

            if (!isNewAddMore)
            {
                jrmGroupUnConf = jrmGroupUnConf.and(new Criteria(new Column("JRMForGroupDomains", "JRM_COLLECTION_ID"), java_rule_id, QueryConstants.EQUAL));
                dO.deleteRows("JRMForGroupDomains", jrmGroupUnConf);
            }
        }
        else
        {
            if (!isNewAddMore)
            {
                dO.deleteRows("JRMForGroupDomains", new Criteria(new Column("JRMForGroupDomains", "JRM_COLLECTION_ID"), java_rule_id, QueryConstants.EQUAL));
            }
        }

        if (requestJSON.has("CERTS"))
        {
            // Hashes are compared as raw JSON values with no parsing, so the same hash given as a
            // different type would not match.
            HashSet<Object> usedCerts = new HashSet();
            JSONArray certs = requestJSON.getJSONArray("CERTS");

            for (int i = 0; i < certs.length(); i++)
            {
                // Each CERTS entry carries an array of hashes under CERT_HASH that share its
                // JAVA_VERSION and ACTION.
                JSONArray certIdsArray = certs.getJSONObject(i).getJSONArray("CERT_HASH");

                for (int j = 0; j < certIdsArray.length(); j++)
                {
                    usedCerts.add(certIdsArray.get(j));
                    Criteria jrmCert = new Criteria(new Column("JRMForCertDomains", "CERT_HASH"), certIdsArray.get(j), QueryConstants.EQUAL);
                    if (!isNewAddMore)
                    {
                        jrmCert = jrmCert.and(new Criteria(new Column("JRMForCertDomains", "JRM_COLLECTION_ID"), java_rule_id, QueryConstants.NOT_EQUAL));
                    }
                    Row javaCertDetails = dO.getRow("JRMForCertDomains", jrmCert);
                    // 409 when the hash already belongs to another item, or, for a new item, to
                    // any row including one added earlier in this request.
                    if (javaCertDetails != null)
                    {
                        throw new HttpException(409, "cert Hash already configured." + javaCertDetails.get("CERT_HASH"));
                    }
                    javaCertDetails = dO.getRow("JRMForCertDomains", new Criteria(new Column("JRMForCertDomains", "CERT_HASH"), certIdsArray.get(j), QueryConstants.EQUAL)
                            .and(new Criteria(new Column("JRMForCertDomains", "JRM_COLLECTION_ID"), java_rule_id, QueryConstants.EQUAL)));

                    if (javaCertDetails == null)
                    {
                        javaCertDetails = new Row("JRMForCertDomains");
                        javaCertDetails.set("CERT_HASH", certIdsArray.get(j));
                        javaCertDetails.set("JRM_COLLECTION_ID", java_rule_id);
                    }
                    javaCertDetails.set("JAVA_VERSION", certs.getJSONObject(i).optString("JAVA_VERSION"));
                    javaCertDetails.set("ACTION", certs.getJSONObject(i).optInt("ACTION"));

                    if (javaCertDetails.get("JRM_CERT_ID") instanceof UniqueValueHolder)
                    {
                        dO.addRow(javaCertDetails);
                    }
                    else
                    {
                        dO.updateRow(javaCertDetails);
                    }
                }

            }
            // Removes this item's certificate rows whose hash the request no longer lists.
            Criteria deleteUnConf = new Criteria(new Column("JRMForCertDomains", "CERT_HASH"), usedCerts.toArray(), QueryConstants.NOT_IN);

            if (!isNewAddMore)
            {
                deleteUnConf = deleteUnConf.and(new Criteria(new Column("JRMForCertDomains", "JRM_COLLECTION_ID"), java_rule_id, QueryConstants.EQUAL));
                dO.deleteRows("JRMForCertDomains", deleteUnConf);
            }
        }
        else
        {
            if (!isNewAddMore)
            {
                dO.deleteRows("JRMForCertDomains", new Criteria(new Column("JRMForCertDomains", "JRM_COLLECTION_ID"), java_rule_id, QueryConstants.EQUAL));
            }
        }

        // The rule rows are only staged here; storing the DataObject is left to the caller.
        requestJSON.put("data_object", dO);
        return requestJSON;
    }

    /**
     * Copies the JRMCollection row for COLLECTION_ID and all its URL, group and certificate rows
     * to CLONED_COLLECTION_ID, and stores them with one add call. For example, a source with two
     * URL rows and one group row gives one collection row, two URL rows and one group row. When
     * the source has no rows, nothing is written.
     */
    public JSONObject cloneJavaRulesSettings(JSONObject javaRulesDetails) throws Exception
    {
        Object cloneJavaRuleId = javaRulesDetails.get("CLONED_COLLECTION_ID");

        SelectQuery sq = new SelectQueryImpl(Table.getTable("JRMCollection"));
        // Left joins let the collection row load even when it has no rows of one or more rule
        // kinds.
        sq.addJoin(new Join("JRMCollection", "JRMForUrlDomains", new String[]{"JRM_COLLECTION_ID"}, new String[]{"JRM_COLLECTION_ID"}, Join.LEFT_JOIN));
        sq.addJoin(new Join("JRMCollection", "JRMForGroupDomains", new String[]{"JRM_COLLECTION_ID"}, new String[]{"JRM_COLLECTION_ID"}, Join.LEFT_JOIN));
        sq.addJoin(new Join("JRMCollection", "JRMForCertDomains", new String[]{"JRM_COLLECTION_ID"}, new String[]{"JRM_COLLECTION_ID"}, Join.LEFT_JOIN));

        Criteria oldCollectionCrit = new Criteria(new Column("JRMCollection", "JRM_COLLECTION_ID"), javaRulesDetails.get("COLLECTION_ID"), QueryConstants.EQUAL);

        sq.addSelectColumn(new Column(null, "*"));
        sq.setCriteria(oldCollectionCrit);

        DataObject javaRulesDO = BSPUtil.getPersistence().get(sq);
        DataObject javaRulesClonedDO = DataAccess.constructDataObject();
        Row javaRulesRow = new Row("JRMCollection");
        Row javaRulesClonedRow = new Row("JRMCollection");

        if (javaRulesDO != null && !javaRulesDO.isEmpty())
        {
            javaRulesRow = javaRulesDO.getFirstRow("JRMCollection");

            List columns = javaRulesRow.getColumns();

            // Only non-null columns are copied; the primary key is then replaced with the clone
            // ID.
            for (int i = 0; i < columns.size(); i++)
            {
                String columnName = (String) columns.get(i);

                if (javaRulesRow.get(columnName) != null)
                {
                    javaRulesClonedRow.set(columnName, javaRulesRow.get(columnName));
                }
            }
            javaRulesClonedRow.set("JRM_COLLECTION_ID", cloneJavaRuleId);
            javaRulesClonedDO.addRow(javaRulesClonedRow);

            Iterator javaRulesGroupItr = javaRulesDO.getRows("JRMForGroupDomains");

            while (javaRulesGroupItr.hasNext())
            {
                Row javaRulesGroupRow = (Row) javaRulesGroupItr.next();
                Row javaRulesGroupClonedRow = new Row("JRMForGroupDomains");

                columns = javaRulesGroupRow.getColumns();
                for (int i = 0; i < columns.size(); i++)
                {
                    String columnName = (String) columns.get(i);

                    // The child primary key is skipped, matched case-insensitively, so the added
                    // row gets a new key; JRM_COLLECTION_ID is then pointed at the clone.
                    if (!columnName.equalsIgnoreCase("JRM_GROUP_ID") && javaRulesGroupRow.get(columnName) != null)
                    {
                        javaRulesGroupClonedRow.set(columnName, javaRulesGroupRow.get(columnName));
                    }
                }
                javaRulesGroupClonedRow.set("JRM_COLLECTION_ID", cloneJavaRuleId);
                javaRulesClonedDO.addRow(javaRulesGroupClonedRow);
            }

            Iterator javaRulesURLItr = javaRulesDO.getRows("JRMForUrlDomains");

            while (javaRulesURLItr.hasNext())
            {
                Row javaRulesURLRow = (Row) javaRulesURLItr.next();
                Row javaRulesURLClonedRow = new Row("JRMForUrlDomains");

                columns = javaRulesURLRow.getColumns();
                for (int i = 0; i < columns.size(); i++)
                {
                    String columnName = (String) columns.get(i);

                    // URL rows follow the same rule: JRM_URL_ID is left out and the collection ID
                    // is replaced.
                    if (!columnName.equalsIgnoreCase("JRM_URL_ID") && javaRulesURLRow.get(columnName) != null)
                    {
                        javaRulesURLClonedRow.set(columnName, javaRulesURLRow.get(columnName));
                    }
                }
                javaRulesURLClonedRow.set("JRM_COLLECTION_ID", cloneJavaRuleId);
                javaRulesClonedDO.addRow(javaRulesURLClonedRow);
            }

            Iterator javaRulesCertItr = javaRulesDO.getRows("JRMForCertDomains");

            while (javaRulesCertItr.hasNext())
            {
                Row javaRulesCertRow = (Row) javaRulesCertItr.next();
                Row javaRulesCertClonedRow = new Row("JRMForCertDomains");

                columns = javaRulesCertRow.getColumns();
                for (int i = 0; i < columns.size(); i++)
                {
                    String columnName = (String) columns.get(i);

                    // Certificate rows follow the same rule, leaving out JRM_CERT_ID.
                    if (!columnName.equalsIgnoreCase("JRM_CERT_ID") && javaRulesCertRow.get(columnName) != null)
                    {
                        javaRulesCertClonedRow.set(columnName, javaRulesCertRow.get(columnName));
                    }
                }
                javaRulesCertClonedRow.set("JRM_COLLECTION_ID", cloneJavaRuleId);
                javaRulesClonedDO.addRow(javaRulesCertClonedRow);
            }

            BSPUtil.getPersistence().add(javaRulesClonedDO);

        }
        return javaRulesDetails;
    }

    /**
     * Builds the settings view: block_message, default_rias and jrm_details, with one entry per
     * ConfigDataItem row listing its URLs, groups and certificate hashes. A null or empty
     * DataObject gives an empty JSON object.
     */
    public JSONObject getJavaSettings(JSONObject javaRulesDetails) throws Exception
    {
        DataObject dO = (DataObject) javaRulesDetails.get("data_object");

        JSONObject result = new JSONObject();
        JSONArray javaRulesJSONArray = new JSONArray();
        if (dO != null && !dO.isEmpty())
        {
            Row row = dO.getFirstRow("JRMCollection");

            Iterator confItr = dO.getRows("ConfigDataItem");
            while (confItr.hasNext())
            {
                JSONObject javaRulesJSON = new JSONObject();
                Row confDataItemRow = (Row) confItr.next();

                Long configDataItemId = (Long) confDataItemRow.get("CONFIG_DATA_ITEM_ID");
                // Rule rows are matched by JRM_COLLECTION_ID equal to the config data item ID, the
                // same value addJavaRulesManagerPayload stored there.
                Criteria cr = new Criteria(new Column("JRMForUrlDomains", "JRM_COLLECTION_ID"), configDataItemId, QueryConstants.EQUAL);

                Iterator javaRulesItr = dO.getRows("JRMForUrlDomains", cr);

                // Taken from the first JRMCollection row, so every item reports the same message;
                // it is rewritten on each pass.
                result.put("block_message", row.get("BLOCK_MESSAGE"));
                JSONArray urlArray = new JSONArray();
                while (javaRulesItr.hasNext())
                {
                    JSONObject urlJavaRulesDetail = new JSONObject();
                    Row javaRulesURLRow = (Row) javaRulesItr.next();

                    urlJavaRulesDetail.put("java_version", javaRulesURLRow.get("JAVA_VERSION"));
                    urlJavaRulesDetail.put("id", javaRulesURLRow.get("WEBDOMAINS"));
                    // Domain names come from WebDomainsUtil, so they are not needed in the
                    // DataObject.
                    urlJavaRulesDetail.put("url", new WebDomainsUtil().getWebDomain((Long) javaRulesURLRow.get("WEBDOMAINS")).getString("webdomain_name"));
                    urlJavaRulesDetail.put("action", javaRulesURLRow.get("ACTION"));

                    urlArray.put(urlJavaRulesDetail);
                }

                JSONArray groupArray = new JSONArray();
                cr = new Criteria(new Column("JRMForGroupDomains", "JRM_COLLECTION_ID"), configDataItemId, QueryConstants.EQUAL);

                Iterator javaRulesGroupsItr = dO.getRows("JRMForGroupDomains", cr);
                while (javaRulesGroupsItr.hasNext())
                {
                    JSONObject groupRouteDetails = new JSONObject();
                    Row routerGroupRow = (Row) javaRulesGroupsItr.next();
                    groupRouteDetails.put("java_version", routerGroupRow.get("JAVA_VERSION"));
                    // Group name and ID come from the WebDomainGroup row in the same DataObject,
                    // so that row must be loaded with the rules.
                    Row groupDetailRow = dO.getRow("WebDomainGroup", new Criteria(new Column("WebDomainGroup", "GROUP_ID"), routerGroupRow.get("WEBDOMAIN_GROUP_ID"), QueryConstants.EQUAL));
                    groupRouteDetails.put("webdomain_group", (String) groupDetailRow.get("GROUP_NAME"));
                    groupRouteDetails.put("action", routerGroupRow.get("ACTION"));
                    groupRouteDetails.put("group_id", (Long) groupDetailRow.get("GROUP_ID"));
                    groupArray.put(groupRouteDetails);
                }

                JSONArray certArray = new JSONArray();
                cr = new Criteria(new Column("JRMForCertDomains", "JRM_COLLECTION_ID"), configDataItemId, QueryConstants.EQUAL);

                Iterator javaRulesCertItr = dO.getRows("JRMForCertDomains", cr);
                while (javaRulesCertItr.hasNext())
                {
                    JSONObject certHashDetails = new JSONObject();
                    Row routerGroupRow = (Row) javaRulesCertItr.next();
                    certHashDetails.put("java_version", routerGroupRow.get("JAVA_VERSION"));
                    certHashDetails.put("action", routerGroupRow.get("ACTION"));
                    certHashDetails.put("cert_hash", routerGroupRow.get("CERT_HASH"));
                    certArray.put(certHashDetails);
                }

                javaRulesJSON.put("urls", urlArray);
                javaRulesJSON.put("groups", groupArray);
                javaRulesJSON.put("cert_hash", certArray);
                javaRulesJSON.put("config_data_item_id", configDataItemId);
                javaRulesJSONArray.put(javaRulesJSON);

            }

            result.put("jrm_details", javaRulesJSONArray);
            // default_rias is added only when the DataObject has rows, and it is read for the
            // current customer.
            result.put("default_rias", DBUtil.getValueFromDB("JRMGlobalSettings", "CUSTOMER_ID", CustomerInfoUtil.getInstance().getCustomerId(), "DEFAULT_RIAS"));
        }

        return result;
    }

    /**
     * Needs profile_url, url and jrm_xml_url from createJRMXMLFileAndJar. Adds jar_file (absolute
     * path), jar_path (relative path sent to devices by addBrowserRouterCommand) and jar_file_name
     * (the XML path), then builds the jar and signs it, in that order.
     */
    public void createAndSignJar(JSONObject jrmDetails)
    {
        // Exceptions from any step below are rethrown unchecked, so publishBMPRouter stops before
        // writing the commands.
        try
        {
            // The jar keeps the same file name in every collection directory; only the directory
            // differs.
            jrmDetails.put("jar_file", jrmDetails.getString("profile_url") + File.separator + "DeploymentRuleSet.jar");
            jrmDetails.put("jar_path", jrmDetails.getString("url") + File.separator + "DeploymentRuleSet.jar");
            jrmDetails.put("jar_file_name", jrmDetails.getString("jrm_xml_url"));
            JarHandler jarHandler = new JarHandler();
            jarHandler.createJar(jrmDetails);
            jarHandler.signJar(jrmDetails);
        }
        catch (Exception ex)
        {
            throw new RuntimeException(ex);
        }
    }
}
