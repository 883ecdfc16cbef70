/*
 * Builds a browser-routing setup for a profile collection and stores the router rows it is built
 * from. publishBMPRouter runs the publish steps in a fixed order on one shared routerDetails
 * JSONObject, which each step reads and extends in place. getBrowserRouterDetails merges the
 * collection's configuration rows into "router_json" and "site_group_ids". createXMLRouterFile
 * needs each entry's "doc_type", so it runs before that key is stripped. createJSONRouterFile then
 * sets the "url" and "router_profile_url" paths that addBrowserRouterCommand reads to write and
 * register the install and remove command files. addBrowserRouterPayload stages router rows in a
 * caller's DataObject, cloneRouterSettings copies stored rows to a new router id, and
 * getRouterSettings reads them back as response JSON.
 */
package com.me.bmp.server.browserrouter;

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
import com.me.bmp.server.profiles.BSPProfileHandler;
import com.me.bmp.server.util.BSPMetaDataUtil;
import com.me.bmp.server.util.BSPUtil;
import com.me.bmp.util.JSONUtil;
import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.util.DBUtil;
import com.me.mdm.api.error.APIHTTPException;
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

public class BrowserRouterHandler {

    /**
     * Plain file names placed inside each collection's profile directory; addBrowserRouterCommand
     * also joins the first two onto the relative "url" so the install payload can point at the
     * metadata files.
     */
    private static String routerMetaDataJSON = "SyncRouter.json";
    private static String routerMetaDataXML  = "SyncRouter.xml";
    private static String installBrowserRouterFile = "InstallRouter.json";
    private static String removeBrowserRouterFile = "RemoveRouter.json";
    public static BrowserRouterHandler browserRouterHandler = null;

    /**
     * Creates the shared instance on the first call and hands back that same object on every later
     * call.
     */
    public static BrowserRouterHandler getInstance() {
        if (browserRouterHandler == null) {
            browserRouterHandler = new BrowserRouterHandler();
        }
        return browserRouterHandler;
    }


    /**
     * Expects COLLECTION_ID, PROFILE_ID and LAST_MODIFIED_BY to be stored as Long values, since
     * they are cast directly, and CUSTOMER_ID for the directory lookups done by the file writers.
     * Any step that throws stops the chain, so the status update at the end runs only after both
     * files and the commands are written.
     */
    public void publishBMPRouter(JSONObject routerDetails) throws Exception {
        Long collectionID = (Long) routerDetails.get("COLLECTION_ID");
        Long profileID = (Long) routerDetails.get("PROFILE_ID");
        Long modifiedUserID = (Long) routerDetails.get("LAST_MODIFIED_BY");
        JSONObject profileMap = new JSONObject();
        profileMap.put("PROFILE_ID", profileID);
        profileMap.put("LAST_MODIFIED_BY", modifiedUserID);
        // The local profile id is replaced by the id returned from addOrUpdateProfile, and the
        // collection is linked to that id. routerDetails keeps its original PROFILE_ID, and that
        // is the value the detail lookup below reads.
        profileID = BSPProfileHandler.addOrUpdateProfile(profileMap);
        BSPProfileHandler.addOrUpdateRecentPublishedProfileToCollection(profileID, collectionID);

         // Fills "router_json" (IEZonePolicies, UrlsToRoute, MetadataVersion) and
         // "site_group_ids". Throws HttpException 424 when the collection has no saved
         // configuration rows.
         getBrowserRouterDetails(routerDetails);
        // XML site list for URLs opened in Internet Explorer
         createXMLRouterFile(routerDetails);
        //Removing document type
        JSONUtil.removeKeyFromJSONArray(routerDetails.getJSONObject("router_json").getJSONArray("UrlsToRoute"), "doc_type");
        // Actual Metadata File
         createJSONRouterFile(routerDetails);
        // Reads "url" and "router_profile_url", which only createJSONRouterFile sets, so it must
        // run after that call.
        addBrowserRouterCommand(routerDetails);
         // Records status code 110 for the collection. It is reached only when every earlier step
         // returned normally.
         BSPProfileHandler.addOrUpdateProfileCollectionStatus(collectionID,110);


    }

    /**
     * Writes "router_json" as SyncRouter.json under <client data
     * dir>/bmp/profiles/<COLLECTION_ID>; for COLLECTION_ID 42 the file is
     * .../bmp/profiles/42/SyncRouter.json. It stores the relative form of that directory in both
     * "url" and "router_json_url", and the absolute form in "router_profile_url". A missing
     * "router_json" makes optJSONObject return null, so toString throws before anything is
     * written.
     */
    public JSONObject createJSONRouterFile(JSONObject routerDetails) throws Exception {
        String bmpProfileDir = BSPMetaDataUtil.getInstance().getClientDataDir(routerDetails.getLong("CUSTOMER_ID")) + File.separator + "bmp" + File.separator + "profiles" + File.separator + routerDetails.getLong("COLLECTION_ID");
        String bmpProfileRelativeDirPath = BSPMetaDataUtil.getInstance().getClientDataDirRelative(routerDetails.getLong("CUSTOMER_ID")) + File.separator + "bmp" + File.separator + "profiles" + File.separator + routerDetails.getLong("COLLECTION_ID");
         String url=bmpProfileRelativeDirPath;
        String fileName = bmpProfileDir + File.separator + routerMetaDataJSON;
        ApiFactoryProvider.getFileAccessAPI().writeFile(fileName, routerDetails.optJSONObject("router_json").toString().getBytes());
        routerDetails.put("url",url);
        routerDetails.put("router_profile_url", bmpProfileDir);
        routerDetails.put("router_json_url", url);
        return routerDetails;
    }

    /**
     * Builds an XML site list from "router_json" for entries routed to Internet Explorer and
     * writes it as SyncRouter.xml in the same collection directory the JSON writer uses. Its
     * absolute path is kept in "router_xml_url". The document is a single site-list root whose
     * version attribute is MetadataVersion, with one site element per matching entry.
     */
    public JSONObject createXMLRouterFile(JSONObject routerDetails) throws Exception {
        String bmpProfileDir = BSPMetaDataUtil.getInstance().getClientDataDir(routerDetails.getLong("CUSTOMER_ID")) + File.separator + "bmp" + File.separator + "profiles" + File.separator + routerDetails.getLong("COLLECTION_ID");
        String fileName = bmpProfileDir + File.separator + routerMetaDataXML;
        routerDetails.put("router_xml_url", (fileName));
        DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
        DocumentBuilder docBuilder = docFactory.newDocumentBuilder();

        // root elements
        Document doc = docBuilder.newDocument();
        Element siteList = doc.createElement("site-list");
        // getInt throws when MetadataVersion is absent. That happens when the maximum profile
        // version looked up in getBrowserRouterDetails came back null, because putting null into
        // an org.json object removes the key.
        int metaVersion = routerDetails.getJSONObject("router_json").getInt("MetadataVersion");
        siteList.setAttribute("version", String.valueOf(metaVersion));
        JSONArray urlsToRoute = (JSONArray) routerDetails.getJSONObject("router_json").getJSONArray("UrlsToRoute");
        for (int i = 0; i < urlsToRoute.length(); i++) {
            JSONObject urlsToRouteJSON = (JSONObject) urlsToRoute.getJSONObject(i);
            // Matching is case-insensitive, so "IExplorer" also qualifies. Entries with no open_in
            // get the null default and are skipped. For example,
            // {"URL":"example.com","open_in":"iexplorer","doc_type":"X"} becomes a site element
            // with url="example.com", compat-mode X and open-in IE11. An IE entry lacking doc_type
            // makes getString throw.
            if ("iexplorer".equalsIgnoreCase(urlsToRouteJSON.optString("open_in", null))) {
                Element site = doc.createElement("site");
                site.setAttribute("url", urlsToRouteJSON.getString("URL"));
                Element compatMode = doc.createElement("compat-mode");
                compatMode.appendChild(doc.createTextNode(urlsToRouteJSON.getString("doc_type")));
                site.appendChild(compatMode);
                Element openIn = doc.createElement("open-in");
                openIn.appendChild(doc.createTextNode("IE11"));
                site.appendChild(openIn);
                siteList.appendChild(site);
            }

        }
        // The root is attached to the document only after all site children are built. A list with
        // no IE entries still produces an empty site-list element carrying the version.
        doc.appendChild(siteList);
        // write the content into xml file
        TransformerFactory transformerFactory = TransformerFactory.newInstance();
        // The default transformer serialises the DOM into memory, and the resulting bytes are
        // written through the file access API rather than directly to disk.
        Transformer transformer = transformerFactory.newTransformer();
        DOMSource source = new DOMSource(doc);
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        StreamResult result = new StreamResult(bos);

        transformer.transform(source, result);
        ApiFactoryProvider.getFileAccessAPI().writeFile(fileName, bos.toString().getBytes());
        return routerDetails;
    }


    /**
     * Creates two commands for the collection: an install payload that carries the metadata
     * locations and settings, and a remove payload that carries only its request type. Both
     * payloads are written to the collection's absolute profile directory. Their command
     * descriptors are then registered together for the collection, install first and remove
     * second.
     */
    private void addBrowserRouterCommand(JSONObject routerDetails) throws Exception {
        DeviceCommand syncRouterCommand = new DeviceCommand();
        DeviceCommand unSyncRouterCommand = new DeviceCommand();
        JSONObject installBrowserRouter = new JSONObject();
        JSONObject removeBrowserRouter = new JSONObject();
        JSONObject command = new JSONObject();
        JSONObject responseData = new JSONObject();
        // The metadata paths are built from the relative "url", not the absolute directory, so the
        // device payload never holds the server's absolute path.
        responseData.put("metadataJSONURL", routerDetails.getString("url") +  File.separator + routerMetaDataJSON);
        responseData.put("metadataXMLURL", routerDetails.getString("url") + File.separator  + routerMetaDataXML);
        // IEZonePolicies gets at most one entry, because the zone loop in getBrowserRouterDetails
        // stops at the first enabled row. The flag is therefore true only when some global
        // settings row for the collection has INTRANET_ZONE set.
        responseData.put("intranetZoneInIE", routerDetails.getJSONObject("router_json").getJSONArray("IEZonePolicies").length() > 0);
        //InstallRouter
        syncRouterCommand.commandType = "InstallBrowserRouter";
        responseData.put("metadata-version", routerDetails.getJSONObject("router_json").get("MetadataVersion"));
        responseData.put("site_group_ids", JSONUtil.convertObjectArrayToString(routerDetails.getJSONArray("site_group_ids")));
        syncRouterCommand.commandFilePath = routerDetails.getString("router_profile_url") + File.separator + installBrowserRouterFile;
        // The UUID embeds the collection id, e.g. "InstallBrowserRouter;Collection=42", so each
        // collection's install and remove commands have distinct ids.
        syncRouterCommand.commandUUID = "InstallBrowserRouter;Collection=" + routerDetails.getLong("COLLECTION_ID");
        //RemoveRouter
        unSyncRouterCommand.commandFilePath = routerDetails.getString("router_profile_url") + File.separator + removeBrowserRouterFile;
        unSyncRouterCommand.commandType = "RemoveBrowserRouter";
        unSyncRouterCommand.commandUUID = "RemoveBrowserRouter;Collection=" + routerDetails.getLong("COLLECTION_ID");

        //mdm command creation
        Properties syncRouterProperties = new Properties();
        Properties unSyncRouterProperties =new Properties();
        // Holds both descriptors in the order they are handed to the repository: install, then
        // remove.
        List metaDataList = new ArrayList();

        syncRouterProperties.setProperty("commandUUID", syncRouterCommand.commandUUID);
        syncRouterProperties.setProperty("commandType", syncRouterCommand.commandType);
        syncRouterProperties.setProperty("commandFilePath", syncRouterCommand.commandFilePath);
        syncRouterProperties.setProperty("dynamicVariable", String.valueOf(Boolean.FALSE));
        metaDataList.add(syncRouterProperties);

        // Only the install command carries RequestData. The remove payload below gets a fresh
        // Command object so it does not share or expose the install data.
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

        removeBrowserRouter.put("CommandUUID", unSyncRouterCommand.commandUUID);
        removeBrowserRouter.put("CommandVersion", "1.0");
        command = new JSONObject();
        command.put("RequestType", "RemoveBrowserRouter");
        removeBrowserRouter.put("Command", command);

        // Both payload files are written before the descriptors are registered, so the
        // commandFilePath values stored in the repository already point at existing files.
        ApiFactoryProvider.getFileAccessAPI().writeFile(routerDetails.getString("router_profile_url") + File.separator + installBrowserRouterFile, installBrowserRouter.toString().getBytes());
        ApiFactoryProvider.getFileAccessAPI().writeFile(routerDetails.getString("router_profile_url") + File.separator + removeBrowserRouterFile, removeBrowserRouter.toString().getBytes());
        BMPCommandRepository.getInstance().addCollectionCommand(routerDetails.getLong("COLLECTION_ID"), metaDataList);
    }

    /**
     * Finds the most recent collection for PROFILE_ID (optLong gives 0 when the key is absent) and
     * merges every configuration DataObject of that collection into one object. It then derives
     * the routing JSON from the merged rows. The null check on the merged object always passes
     * because it is constructed here, so only emptiness leads to the 424 error.
     */
    public JSONObject getBrowserRouterDetails(JSONObject routerDetails) throws Exception {
        Long collectionId = BSPProfileHandler.getRecentProfileCollectionID(routerDetails.optLong("PROFILE_ID"));
        List DOList = BMPConfigUtil.getConfigurations(collectionId);
        Iterator<DataObject> DOIterator = DOList.iterator();
        DataObject dO = DataAccess.constructDataObject();
        while (DOIterator.hasNext()) {
            dO.merge(DOIterator.next());
        }
        if(dO != null && !dO.isEmpty())
        {
            JSONArray zonePolicy = new JSONArray();
            Row intranetZoneRow;
            // Only the first global settings row with INTRANET_ZONE true yields a policy, and the
            // loop breaks right after it. The value is cast to Boolean and unboxed, so a null
            // INTRANET_ZONE throws.
            Iterator it = dO.getRows("RouterGlobalSettings");
            while(it.hasNext())
            {
                intranetZoneRow = (Row) it.next();
                boolean intranet_zone = (Boolean) intranetZoneRow.get("INTRANET_ZONE");
                if(!intranet_zone)
                    continue;
                Object routerId = intranetZoneRow.get("ROUTER_ID");
                // open_in is fetched from the Router table in the database by router id rather
                // than taken from the merged object.
                String open_in = (String) DBUtil.getValueFromDB("Router","ROUTER_ID", routerId,"OPEN_IN");
                JSONObject temp = new JSONObject();
                temp.put("open_in", open_in);
                temp.put("Zone", "Intranet");
                zonePolicy.put(temp);
                break;
            }
            JSONArray url_ids = new JSONArray();
            List urldocs = new ArrayList();

            // Collects the ids of domains routed directly, then removes any id that also appears
            // in the merged WebDomainGroupMapping rows. For example, direct ids [5, 7] with 7
            // mapped into a group leave [5], so domain 7 is emitted once, through its group, using
            // the group's router and document type.
            Iterator urlItr = dO.getRows("RouterUrlDomainDetails");
            if(urlItr.hasNext()){
                urldocs = DBUtil.getColumnValuesAsList(urlItr,"WEBDOMAIN_ID");
            }
           //removing from group
            Iterator groupItr = dO.getRows("WebDomainGroupMapping");
            if(groupItr.hasNext()){
                List groupsUrlList = DBUtil.getColumnValuesAsList(groupItr,"WEB_DOMAIN_ID");
                urldocs.removeAll(groupsUrlList);
            }

            Iterator routerGroupItr = dO.getRows("RouterGroupDomainDetails");
            JSONArray groupIds = new JSONArray();
         // Each routed group adds its id to "site_group_ids" and one UrlsToRoute entry per domain
         // mapped to it. Every such entry takes the group's DOCUMENT_TYPE and its router's
         // open_in.
         while (routerGroupItr.hasNext()){
             Row routerGroupRow = (Row) routerGroupItr.next();
             groupIds.put(routerGroupRow.get("WEBDOMAIN_GROUP_ID"));
             String docType= (String) routerGroupRow.get("DOCUMENT_TYPE");
             Iterator webdomainsInGroup = dO.getRows("WebDomainGroupMapping",new Criteria(new Column("WebDomainGroupMapping","GROUP_ID"),
                     routerGroupRow.get("WEBDOMAIN_GROUP_ID"), QueryConstants.EQUAL));
             while (webdomainsInGroup.hasNext()) {
                 Row webdomainInGroupRow = (Row)webdomainsInGroup.next();
                 JSONObject routeurl = new JSONObject();
                 Object routerID = routerGroupRow.get("ROUTER_ID");
                 String open_in = (String) DBUtil.getValueFromDB("Router","ROUTER_ID", routerID,"OPEN_IN");
                 routeurl.put("open_in", open_in);
                 // The domain name is read from the database. An id with no WebDomains row gives
                 // null, and the contains check then throws.
                 String url = (String) DBUtil.getValueFromDB("WebDomains","WEB_DOMAIN_ID",webdomainInGroupRow.get("WEB_DOMAIN_ID"),"WEB_DOMAIN_NAME");
                 // The wildcard test runs first: "*.example.com" becomes "example.com" with type
                 // 3, "example.com/app" is type 1, and plain "example.com" is type 2.
                 // "*.example.com/app" therefore becomes type 3 with every "*." removed.
                 if(url.contains("*.")){
                     url = url.replace("*.","");
                     routeurl.put("type",3);
                 }
                 else if(url.contains("/")){
                     routeurl.put("type",1);
                 }
                 else {
                     routeurl.put("type",2);
                 }
                 routeurl.put("doc_type", docType);
                 routeurl.put("URL", url);
                 url_ids.put(routeurl);


             }
         }
         routerDetails.put("site_group_ids", groupIds);


            // Only direct-route rows whose domain survived the group filter above are emitted, so
            // no domain is listed twice.
            Iterator urlRouterItr = dO.getRows("RouterUrlDomainDetails", new Criteria(new Column("RouterUrlDomainDetails", "WEBDOMAIN_ID"),
                    urldocs.toArray(), QueryConstants.IN));
            while (urlRouterItr.hasNext()) {
                JSONObject routerUrl = new JSONObject();
                Row routerUrlRow = (Row) urlRouterItr.next();
                String docType = (String) routerUrlRow.get("DOCUMENT_TYPE");
                Object routerID = routerUrlRow.get("ROUTER_ID");
                String open_in = (String) DBUtil.getValueFromDB("Router","ROUTER_ID", routerID,"OPEN_IN");
                routerUrl.put("open_in", open_in);
                // Unlike the group branch, the name is looked up in the merged object. The
                // WebDomains rows for these ids must therefore be part of the collection's
                // configuration, or url is null and the next check throws.
                String url = (String) dO.getValue("WebDomains", "WEB_DOMAIN_NAME", new Criteria(new Column("WebDomains", "WEB_DOMAIN_ID"), routerUrlRow.get("WEBDOMAIN_ID"), QueryConstants.EQUAL));
                if(url.contains("*.")){
                    url = url.replace("*.","");
                    routerUrl.put("type",3);
                }
                else if(url.contains("/")){
                    routerUrl.put("type",1);
                }
                else {
                    routerUrl.put("type",2);
                }
                routerUrl.put("URL", url);
                routerUrl.put("doc_type", docType);
                url_ids.put(routerUrl);
            }
            JSONObject json = new JSONObject();
            json.put("IEZonePolicies", zonePolicy);
            json.put("UrlsToRoute", url_ids);
            // MetadataVersion is the highest PROFILE_VERSION among the ProfileToCollection rows
            // for this profile, cast to Integer. The XML root and the install payload both reuse
            // it.
            json.put("MetadataVersion", (Integer) DBUtil.getMaxOfValue("ProfileToCollection", "PROFILE_VERSION",new Criteria(Column.getColumn("ProfileToCollection", "PROFILE_ID"), routerDetails.get("PROFILE_ID"), QueryConstants.EQUAL)));
            routerDetails.put("router_json", json);
            return routerDetails;
        }
        else {
            throw new HttpException(424,"No Settings Saved To be Published");
        }

    }

    /**
     * Stages one router's rows in the caller's "data_object" without persisting anything. It reads
     * CONFIG_DATA_ITEM_ID as the router id, OPEN_IN, and the optional URLS, GROUPS and
     * INTRANET_ZONE sections. For an existing router, any section missing from the request has its
     * rows deleted for that router. For a new router, only rows present in the request are added.
     * Returns the request, with GROUP_ID set when any group was processed.
     */
    public JSONObject addBrowserRouterPayload(JSONObject requestJSON) throws Exception {
        Long customerId = CustomerInfoUtil.getInstance().getCustomerId();
        DataObject dataItemObject = (DataObject)requestJSON.get("data_object");
        Object router_id=requestJSON.get("CONFIG_DATA_ITEM_ID");
        Object open_in = requestJSON.get("OPEN_IN");
        Boolean isNewAddMore = false;
        // An id still held as a UniqueValueHolder has not been generated yet, which marks the
        // router as new. A new router adds a Router row; an existing one updates the row already
        // in the object.
        if(router_id instanceof UniqueValueHolder){
            isNewAddMore = true;
        }
        if(isNewAddMore) {
            Row router = new Row("Router");
            router.set("ROUTER_ID", router_id);
            router.set("OPEN_IN", open_in);
            dataItemObject.addRow(router);
        }
        else {
            Row router = dataItemObject.getRow("Router", new Criteria(new Column("Router", "ROUTER_ID"), router_id, QueryConstants.EQUAL));
            router.set("OPEN_IN", open_in);
            dataItemObject.updateRow(router);
        }

        if (requestJSON.has("URLS")) {
            List urlList = new ArrayList();
            JSONArray urls = requestJSON.getJSONArray("URLS");
            HashSet domainSet= new HashSet();
            // Each URLS entry holds WEBDOMAIN_IDS and, for IE routing, DOC_TYPE. Every id is
            // gathered into domainSet, so rows for ids left out of the request can be deleted
            // afterwards.
            for (int i = 0; i < urls.length(); i++) {
                JSONArray routerDomains=urls.getJSONObject(i).getJSONArray("WEBDOMAIN_IDS");
                domainSet.addAll(JSONUtil.getInstance().convertLongJSONArrayTOList(routerDomains));
                for (int j = 0; j < routerDomains.length(); j++) {

                    // webConfigured looks for the domain under any other router (for a new router,
                    // any row at all). A match throws BSP_BR0001 with the domain's name, so a
                    // domain can belong to at most one router. For example, saving router 4 with
                    // domain 9 fails if router 3 already routes domain 9.
                    Criteria webConfigured = new Criteria(new Column("RouterUrlDomainDetails", "WEBDOMAIN_ID"), Long.parseLong(String.valueOf(routerDomains.get(j))), QueryConstants.EQUAL);
                    Criteria  webCheck = webConfigured;
                    if (!isNewAddMore) {
                       webConfigured = webConfigured.and(new Criteria(new Column("RouterUrlDomainDetails", "ROUTER_ID"), router_id, QueryConstants.NOT_EQUAL));
                    }
                    // webCheck finds this router's own row for the domain, so a resubmitted domain
                    // updates that row instead of adding a duplicate.
                    webCheck = webCheck.and(new Criteria(new Column("RouterUrlDomainDetails", "ROUTER_ID"), router_id, QueryConstants.EQUAL));


                    Row routerURLDetails = dataItemObject.getRow("RouterUrlDomainDetails", webConfigured);
                    if (routerURLDetails != null) {
                        String domainName = "" + DBUtil.getValueFromDB("WebDomains", "WEB_DOMAIN_ID", routerDomains.getLong(j), "WEB_DOMAIN_NAME");
                        throw new APIHTTPException("BSP_BR0001", new Object[]{domainName});
                    }
                    routerURLDetails = dataItemObject.getRow("RouterUrlDomainDetails", webCheck);
                    if (routerURLDetails == null) {
                        routerURLDetails = new Row("RouterUrlDomainDetails");
                        routerURLDetails.set("WEBDOMAIN_ID", Long.parseLong(String.valueOf(routerDomains.get(j))));
                        routerURLDetails.set("ROUTER_ID", router_id);
                    }
                    urlList.add(Long.parseLong(String.valueOf(routerDomains.get(j))));
                    // DOCUMENT_TYPE is written only for Internet Explorer routing. For other
                    // browsers an existing row keeps whatever value it already had.
                    if (open_in.equals("iexplorer")){
                        routerURLDetails.set("DOCUMENT_TYPE",urls.getJSONObject(i).getString("DOC_TYPE"));
                    }
                    // A row whose ROUTER_DOMAIN_DETAIL_ID is still a UniqueValueHolder has not
                    // been stored yet, so it is added. Rows found in the object are updated
                    // instead.
                    if(routerURLDetails.get("ROUTER_DOMAIN_DETAIL_ID") instanceof UniqueValueHolder){
                        dataItemObject.addRow(routerURLDetails);
                    }
                    else
                        dataItemObject.updateRow(routerURLDetails);

                }
            }
            // For an existing router, its rows whose domain is not in the request are deleted. For
            // example, stored domains 5, 7 and 9 with a request of 5 and 9 drop the row for 7.
            Criteria deleteUnConfUrls=new Criteria(new Column("RouterUrlDomainDetails", "WEBDOMAIN_ID"), domainSet.toArray(), QueryConstants.NOT_IN);
            if (!isNewAddMore) {
                deleteUnConfUrls=deleteUnConfUrls.and(new Criteria(new Column("RouterUrlDomainDetails", "ROUTER_ID"), router_id, QueryConstants.EQUAL));
                    dataItemObject.deleteRows("RouterUrlDomainDetails",deleteUnConfUrls);
                }
            }
            else {
                // With no URLS section, every URL row of an existing router is removed.
                if (!isNewAddMore)
                dataItemObject.deleteRows("RouterUrlDomainDetails",new Criteria(new Column("RouterUrlDomainDetails", "ROUTER_ID"), router_id, QueryConstants.EQUAL));

        }

        if(requestJSON.has("GROUPS"))
        {
            HashSet groupSet= new HashSet();
            JSONArray groupIds = requestJSON.getJSONArray("GROUPS");
            // Loads every WebDomainGroup of the current customer once. Each requested group id is
            // looked up in that set; when the customer has no groups, the ids are skipped but
            // still recorded in groupSet.
            SelectQuery sq = new SelectQueryImpl(Table.getTable("WebDomainGroup"));
            sq.addSelectColumn(new Column("WebDomainGroup", "*"));
            Criteria cr = new Criteria(new Column("WebDomainGroup", "CUSTOMER_ID"), customerId, QueryConstants.EQUAL);
            sq.setCriteria(cr);
            DataObject group = BSPUtil.getPersistence().get(sq);
            for(int i=0;i<groupIds.length();i++){
                JSONArray groupIdArray=groupIds.getJSONObject(i).getJSONArray("IDS");
                groupSet.addAll(JSONUtil.getInstance().convertLongJSONArrayTOList(groupIdArray));
                for(int j=0;j<groupIdArray.length();j++) {
                    Criteria checkGroup = new Criteria(new Column("WebDomainGroup", "GROUP_ID"), Long.parseLong(String.valueOf(groupIdArray.get(j))), QueryConstants.EQUAL);
                    Criteria checkGroupConf = new Criteria(new Column("RouterGroupDomainDetails", "WEBDOMAIN_GROUP_ID"), Long.parseLong(String.valueOf(groupIdArray.get(j))), QueryConstants.EQUAL);
                    if(group != null && !group.isEmpty()) {
                        Row groupRow = group.getRow("WebDomainGroup", checkGroup);
                        // GROUP_ID is overwritten on each pass, so the returned request keeps the
                        // last group processed. A group id outside the customer's groups leaves
                        // groupRow null and fails here.
                        requestJSON.put("GROUP_ID", groupRow.get("GROUP_ID"));

                        // Same one-router-per-group rule as for domains: the group may not already
                        // be routed by a different router, otherwise BSP_BR0001 is thrown with the
                        // group's name.
                        if (!isNewAddMore)
                            checkGroupConf = checkGroupConf.and(new Criteria(new Column("RouterGroupDomainDetails", "ROUTER_ID"), router_id, QueryConstants.NOT_EQUAL));
                        Row routerGroupDetails = dataItemObject.getRow("RouterGroupDomainDetails", checkGroupConf);
                        if (routerGroupDetails != null) {
                            String groupName = "" + DBUtil.getValueFromDB("WebDomainGroup", "GROUP_ID", groupIdArray.getLong(j), "GROUP_NAME");
                            throw new APIHTTPException("BSP_BR0001", new Object[]{groupName});
                        }
                        routerGroupDetails = dataItemObject.getRow("RouterGroupDomainDetails", new Criteria(new Column("RouterGroupDomainDetails", "WEBDOMAIN_GROUP_ID"), Long.parseLong(String.valueOf(groupIdArray.get(j))), QueryConstants.EQUAL).and(new Criteria(new Column("RouterGroupDomainDetails", "ROUTER_ID"), router_id, QueryConstants.EQUAL)));
                        if (routerGroupDetails == null) {
                            routerGroupDetails = new Row("RouterGroupDomainDetails");
                            routerGroupDetails.set("WEBDOMAIN_GROUP_ID", Long.parseLong(String.valueOf(groupIdArray.get(j))));
                        }
                        // ROUTER_ID is set on both found and new rows so that a new row is tied to
                        // this router.
                        routerGroupDetails.set("ROUTER_ID", router_id);

                        if (open_in.equals("iexplorer")) {
                            routerGroupDetails.set("DOCUMENT_TYPE",groupIds.getJSONObject(i).getString("DOC_TYPE"));

                        }
                        if (routerGroupDetails.get("ROUTER_DOMAIN_GROUP_DETAIL_ID") instanceof UniqueValueHolder) {
                            dataItemObject.addRow(routerGroupDetails);

                        }
                        else {
                            dataItemObject.updateRow(routerGroupDetails);

                        }
                    }

                }
            }
            // Deletes only this existing router's group rows whose group id was not submitted,
            // mirroring the domain cleanup above.
            Criteria groupNotConf=new Criteria(new Column("RouterGroupDomainDetails", "WEBDOMAIN_GROUP_ID"), groupSet.toArray(), QueryConstants.NOT_IN);
            if (!isNewAddMore) {
                groupNotConf=groupNotConf.and(new Criteria(new Column("RouterGroupDomainDetails", "ROUTER_ID"), router_id, QueryConstants.EQUAL));
                dataItemObject.deleteRows("RouterGroupDomainDetails",groupNotConf);
            }
        }
        else {
            if (!isNewAddMore) {
                dataItemObject.deleteRows("RouterGroupDomainDetails",new Criteria(new Column("RouterGroupDomainDetails", "ROUTER_ID"), router_id, QueryConstants.EQUAL));
            }
        }
        // Keeps at most one global settings row per router, stamped with the current customer. If
        // the request omits INTRANET_ZONE, an existing router loses that row, and
        // getBrowserRouterDetails then emits no zone policy for it.
        if (requestJSON.has("INTRANET_ZONE")) {
            Row globalRouterSettings = null;
            boolean isNewSettings = false;
            Criteria checkRouterConf =new Criteria(new Column("RouterGlobalSettings","ROUTER_ID"), router_id, QueryConstants.EQUAL);
            if(!dataItemObject.isEmpty() && dataItemObject.getRow("RouterGlobalSettings", checkRouterConf)!= null) {
                globalRouterSettings = dataItemObject.getRow("RouterGlobalSettings", checkRouterConf);
            }else {
                globalRouterSettings = new Row("RouterGlobalSettings");
                isNewSettings = true;
            }
            globalRouterSettings.set("INTRANET_ZONE",requestJSON.getBoolean("INTRANET_ZONE"));
            globalRouterSettings.set("CUSTOMER_ID",customerId);
            globalRouterSettings.set("ROUTER_ID",router_id);
            if(isNewSettings){
                dataItemObject.addRow(globalRouterSettings);
            }else{
                dataItemObject.updateRow(globalRouterSettings);
            }

        }
        else{
            if (!isNewAddMore) {
                dataItemObject.deleteRows("RouterGlobalSettings",new Criteria(new Column("RouterGlobalSettings","ROUTER_ID"), router_id, QueryConstants.EQUAL));
            }
        }

        return requestJSON;
    }

    /**
     * Copies the router whose ROUTER_ID equals COLLECTION_ID, together with its URL and group
     * detail rows, to a router with ROUTER_ID CLONED_COLLECTION_ID, and persists them in one add
     * call. Only those three tables are copied. Nothing is written when the source Router row is
     * not found.
     */
    public JSONObject cloneRouterSettings(JSONObject routerDetails) throws Exception {
        Object clonedRouterId = routerDetails.get("CLONED_COLLECTION_ID");
        SelectQuery sq = new SelectQueryImpl(Table.getTable("Router"));
        sq.addJoin(new Join("Router","RouterUrlDomainDetails",new String[]{"ROUTER_ID"},new String[]{"ROUTER_ID"},1));
        sq.addJoin(new Join("Router","RouterGroupDomainDetails",new String[]{"ROUTER_ID"},new String[]{"ROUTER_ID"},1));
        Criteria oldCollectionCrit = new Criteria(new Column("Router", "ROUTER_ID"), routerDetails.get("COLLECTION_ID"),QueryConstants.EQUAL);
        // A null table with "*" selects every column of all joined tables, so the detail rows
        // arrive in the same DataObject as the Router row.
        sq.addSelectColumn(new Column(null, "*"));
        sq.setCriteria(oldCollectionCrit);
        DataObject routerDO = BSPUtil.getPersistence().get(sq);
        DataObject routerClonedDO = DataAccess.constructDataObject();
        Row routerRow = new Row("Router");
        Row clonedRow = new Row("Router");
        if(routerDO != null && !routerDO.isEmpty()){
            routerRow = routerDO.getFirstRow("Router");
            List columns = routerRow.getColumns();
            // Only non-null columns are copied. ROUTER_ID is then replaced with the cloned id, so
            // the new row never keeps the source key.
            for(int i=0;i < columns.size();i++)
            {
                String columnName = (String) columns.get(i);
                if(routerRow.get(columnName) != null){
                    clonedRow.set(columnName,routerRow.get(columnName));
                }
            }
            clonedRow.set("ROUTER_ID",clonedRouterId);
            routerClonedDO.addRow(clonedRow);
            Iterator routerGroupItr = routerDO.getRows("RouterGroupDomainDetails");
            while (routerGroupItr.hasNext()) {
                Row routerGroupRow = (Row) routerGroupItr.next();
                Row routerGroupClonedRow = new Row("RouterGroupDomainDetails");
                columns = routerGroupRow.getColumns();
                for (int i = 0; i < columns.size(); i++) {
                    String columnName = (String) columns.get(i);
                    // The detail primary key is skipped so that the copy gets a newly generated
                    // key instead of colliding with the source row.
                    if(!columnName.equalsIgnoreCase("ROUTER_DOMAIN_GROUP_DETAIL_ID")){
                        if (routerGroupRow.get(columnName) != null) {
                            routerGroupClonedRow.set(columnName, routerGroupRow.get(columnName));
                        }
                    }
                }
                routerGroupClonedRow.set("ROUTER_ID", clonedRouterId);
                routerClonedDO.addRow(routerGroupClonedRow);
            }
            Iterator routerUrlItr = routerDO.getRows("RouterUrlDomainDetails");
            while (routerUrlItr.hasNext()){
                Row routerUrlRow = (Row) routerUrlItr.next();
                Row routerUrlClonedRow = new Row("RouterUrlDomainDetails");
                columns = routerUrlRow.getColumns();
                for (int i = 0; i < columns.size(); i++) {
                    String columnName = (String) columns.get(i);
                    if(!columnName.equalsIgnoreCase("ROUTER_DOMAIN_DETAIL_ID")) {
                        if (routerUrlRow.get(columnName) != null) {
                            routerUrlClonedRow.set(columnName, routerUrlRow.get(columnName));
                        }
                    }
                }
                routerUrlClonedRow.set("ROUTER_ID", clonedRouterId);
                routerClonedDO.addRow(routerUrlClonedRow);
            }
            BSPUtil.getPersistence().add(routerClonedDO);

        }
        return routerDetails;
    }

    /**
     * Reads the "data_object" the caller loaded and returns {"router_details":[...]} with one
     * entry per ConfigDataItem row. CONFIG_DATA_ITEM_ID is used as the router id. Each entry lists
     * URLs, groups, open_in and intranet_zone. A null or empty object gives an empty JSON object.
     */
    public JSONObject getRouterSettings(JSONObject routerDetails) throws Exception {
        DataObject dO = (DataObject) routerDetails.get("data_object");
        JSONObject router = new JSONObject();
        if(dO != null && !dO.isEmpty()) {
            Iterator confItr = dO.getRows("ConfigDataItem");
            JSONArray routerArray = new JSONArray();
            while (confItr.hasNext()) {
                JSONObject tempRout = new JSONObject();
                Row confDataItemRow = (Row) confItr.next();
                Long configDataItemId = (Long) confDataItemRow.get("CONFIG_DATA_ITEM_ID");
                // open_in comes from the database, and string concatenation turns a missing value
                // into the text "null" rather than leaving the key out.
                String open_in=  ""+ DBUtil.getValueFromDB("Router","ROUTER_ID", configDataItemId,"OPEN_IN");
                Criteria cr = new Criteria(new Column("RouterUrlDomainDetails", "ROUTER_ID"), configDataItemId, QueryConstants.EQUAL);
                Iterator routerUrls = dO.getRows("RouterUrlDomainDetails", cr);
                JSONArray urlArray = new JSONArray();
                while (routerUrls.hasNext()) {
                    JSONObject urlRouteDetails = new JSONObject();
                    Row routerUrlRow = (Row) routerUrls.next();
                    urlRouteDetails.put("doc_type", routerUrlRow.get("DOCUMENT_TYPE"));
                    // URL names and group names are resolved from WebDomains and WebDomainGroup
                    // rows inside the passed object, so the caller must have loaded them along
                    // with the detail rows.
                    Row urlDetailRow = dO.getRow("WebDomains", new Criteria(new Column("WebDomains", "WEB_DOMAIN_ID"), routerUrlRow.get("WEBDOMAIN_ID"), QueryConstants.EQUAL));
                    urlRouteDetails.put("url", urlDetailRow.get("WEB_DOMAIN_NAME"));
                    urlRouteDetails.put("id", urlDetailRow.get("WEB_DOMAIN_ID"));
                    urlArray.put(urlRouteDetails);
                }
                JSONArray groupArray = new JSONArray();
                cr = new Criteria(new Column("RouterGroupDomainDetails", "ROUTER_ID"), configDataItemId, QueryConstants.EQUAL);
                Iterator routerGroups = dO.getRows("RouterGroupDomainDetails", cr);
                while (routerGroups.hasNext()) {
                    JSONObject groupRouteDetails = new JSONObject();
                    Row routerGroupRow = (Row) routerGroups.next();
                    groupRouteDetails.put("doc_type", routerGroupRow.get("DOCUMENT_TYPE"));
                    Row groupDetailRow = dO.getRow("WebDomainGroup", new Criteria(new Column("WebDomainGroup", "GROUP_ID"), routerGroupRow.get("WEBDOMAIN_GROUP_ID"), QueryConstants.EQUAL));
                    groupRouteDetails.put("webdomain_group", (String) groupDetailRow.get("GROUP_NAME"));
                    groupRouteDetails.put("group_id", (Long) groupDetailRow.get("GROUP_ID"));
                    groupArray.put(groupRouteDetails);
                }
                cr = new Criteria(new Column("RouterGlobalSettings", "ROUTER_ID"), configDataItemId, QueryConstants.EQUAL);
                // Zone settings are read fresh from the database, not from the passed object. With
                // several rows the last one's INTRANET_ZONE wins, and with none the intranet_zone
                // key is absent.
                DataObject routerGlobalSettingsDO = BSPUtil.getPersistence().get("RouterGlobalSettings", cr);
                Iterator zoneSettings = routerGlobalSettingsDO.getRows("RouterGlobalSettings", cr);
                JSONArray zoneArray = new JSONArray();
                while (zoneSettings.hasNext()) {
                    JSONObject zoneDetails = new JSONObject();
                    Row zonesRow = (Row) zoneSettings.next();
                    tempRout.put("intranet_zone", zonesRow.get("INTRANET_ZONE"));
                    zoneArray.put(zoneDetails);
                }
                tempRout.put("urls", urlArray);
                tempRout.put("groups",groupArray);
                tempRout.put("open_in",open_in);
                tempRout.put("config_data_item_id",configDataItemId);
                routerArray.put(tempRout);
            }
            router.put("router_details", routerArray);
        }
      return router;
    }

}
