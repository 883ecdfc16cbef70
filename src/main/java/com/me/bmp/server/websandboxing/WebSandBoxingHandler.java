/*
 * Turns a saved web sandboxing configuration into published output for one collection. publish
 * records the profile, links it to the collection and sets status 110. It then calls
 * getWebSandBoxingDetails, generateXMLForTheData, generateHTMLFromXSLandXML and
 * addWebSandboxingCommand in that order. All four read and extend the same JSONObject, so each
 * later step depends on keys an earlier one added: the paths from the XML step, relativeHtmlPath
 * from the HTML step and site_group_ids from the details step. The output is domains.xml,
 * web_sandboxing.html and two command JSON files in the collection directory, plus two command
 * entries registered for the collection.
 */
package com.me.bmp.server.websandboxing;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.mdm.command.DeviceCommand;
import com.me.bmp.server.command.BMPCommandRepository;
import com.me.bmp.server.config.BMPConfigUtil;
import com.me.bmp.server.profiles.BSPProfileHandler;
import com.me.bmp.server.sites.SitesHandler;
import com.me.bmp.server.util.BSPMetaDataUtil;
import com.me.bmp.util.JSONUtil;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.mdm.http.HttpException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.TransformerFactoryConfigurationError;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class WebSandBoxingHandler {

    Logger logger = Logger.getLogger("BMPProfileConfigLogger");
    /**
     * Resolved once at class load. If the BSP context folder contains DesktopCentral, the template
     * sits under DesktopCentral/bsp, otherwise under BrowserManager. For example:
     * <server.home>/webapps/BrowserManager/xsl-templates/web_sandbox_template.xsl.
     */
    private static final String XSL_TEMPLATE_PATH = System.getProperty("server.home") + File.separator
            + "webapps" + File.separator
            + (BSPMetaDataUtil.getInstance().getBSPContextFolder().contains("DesktopCentral") ? "DesktopCentral" + File.separator + "bsp" : "BrowserManager")
            + File.separator + "xsl-templates" + File.separator + "web_sandbox_template.xsl";

    /**
     * Needs CUSTOMER_ID, COLLECTION_ID and a web_sandboxing_details array in json; a missing key
     * throws JSONException before the file is written. Adds domains_xml_url, collection_path and
     * relative_path to json, which the HTML and command steps read. With customer data directory D
     * and collection 42, the file is D/bmp/profiles/42/domains.xml.
     */
    public JSONObject generateXMLForTheData(JSONObject json) throws Exception {

        String bmpProfileDir = BSPMetaDataUtil.getInstance().getClientDataDir(json.getLong("CUSTOMER_ID")) + File.separator + "bmp" + File.separator + "profiles" + File.separator + json.getLong("COLLECTION_ID");
        String relativeProfileDir = BSPMetaDataUtil.getInstance().getClientDataDirRelative(json.getLong("CUSTOMER_ID")) + File.separator + "bmp" + File.separator + "profiles" + File.separator + json.getLong("COLLECTION_ID");
        String fileName = bmpProfileDir + File.separator + "domains.xml";

        json.put("domains_xml_url", fileName);
        json.put("collection_path", bmpProfileDir);
        json.put("relative_path", relativeProfileDir);
        DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
        DocumentBuilder docBuilder = docFactory.newDocumentBuilder();

        // root element
        Document doc = docBuilder.newDocument();
        // Produces a SandBoxedDomains root with one Domains child per array entry, in array order,
        // each carrying a url attribute. An empty array yields the root element alone.
        Element SiteList = doc.createElement("SandBoxedDomains");
        JSONArray urlsToRoute = json.getJSONArray("web_sandboxing_details");
        for (int i = 0; i < urlsToRoute.length(); i++) {
            Element site= doc.createElement("Domains");
            site.setAttribute("url", urlsToRoute.getJSONObject(i).getString("name"));
            site.setAttribute("url", urlsToRoute.getJSONObject(i).getString("name"));
            SiteList.appendChild(site);
        }
        doc.appendChild(SiteList);
        // A transformer created without a stylesheet copies the DOM unchanged, so this only
        // serializes the document into the in-memory buffer.
        TransformerFactory transformerFactory = TransformerFactory.newInstance();
        Transformer transformer = transformerFactory.newTransformer();
        DOMSource source = new DOMSource(doc);
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        StreamResult result = new StreamResult(bos);
        transformer.transform(source, result);
        // The serialized text is turned into bytes with the platform default charset.
        ApiFactoryProvider.getFileAccessAPI().writeFile(fileName, bos.toString().getBytes());
        return json;
    }

    /**
     * Renders domains.xml through the XSL template into web_sandboxing.html next to it. Errors are
     * only logged. htmlPath and relativeHtmlPath are set only after the file is written, so they
     * are absent when no HTML was produced.
     */
    public JSONObject generateHTMLFromXSLandXML(JSONObject json) {
        StringWriter sw = new StringWriter();
        String xmlPath;
        try {
            xmlPath = json.getString("domains_xml_url");
            String htmlPath = json.getString("collection_path") + File.separator + "web_sandboxing.html";
            String htmlRelativePath = json.getString("relative_path") + File.separator + "web_sandboxing.html";
            TransformerFactory tFactory = TransformerFactory.newInstance();
            // The template is read from disk again on every call.
            Transformer trasform = tFactory.newTransformer(new StreamSource(XSL_TEMPLATE_PATH));
            // Rendering into a StringWriter first means the HTML file is opened only after the
            // transform succeeds, so a failed transform does not touch the file.
            trasform.transform(new StreamSource(xmlPath), new StreamResult(sw));
            try (FileWriter fw = new FileWriter(htmlPath)) {
                fw.write(sw.toString());
            }
            json.put("htmlPath", htmlPath);
            json.put("relativeHtmlPath", htmlRelativePath);
        } catch (IOException | TransformerConfigurationException ex) {
            logger.log(Level.SEVERE, "Exception in generating html file", ex);
        } catch (TransformerFactoryConfigurationError ex) {
            logger.log(Level.SEVERE, "Exception in generating html file", ex);
        } catch (TransformerException ex) {
            logger.log(Level.SEVERE, "Exception in generating html file", ex);
        } catch (JSONException ex) {
            logger.log(Level.SEVERE, "Exception in generating html file", ex);
        }
        return json;
    }

    /**
     * Expects COLLECTION_ID, PROFILE_ID and LAST_MODIFIED_BY as Long values, as
     * WebSandBoxingFacade puts them. Any exception, including a failed cast, is logged and json is
     * returned without rethrowing. The database updates run before any file is generated.
     */
    public JSONObject publish(JSONObject json) {
        Long collectionID = null, profileID = null;
        int platformType = -1;
        Long modifiedUserID = null;
        try {
            collectionID = (Long) json.get("COLLECTION_ID");
            profileID = (Long) json.get("PROFILE_ID");
            modifiedUserID = (Long) json.get("LAST_MODIFIED_BY");
            JSONObject profileMap = new JSONObject();
            profileMap.put("PROFILE_ID", profileID);
            profileMap.put("LAST_MODIFIED_BY", modifiedUserID);
            // Later calls use the profile ID returned here rather than the one passed in.
            profileID = BSPProfileHandler.addOrUpdateProfile(profileMap);
            BSPProfileHandler.addOrUpdateRecentPublishedProfileToCollection(profileID, collectionID);
            // 110 is the status that WebSandBoxingFacade rejects with 409, so once this runs, a
            // second publish of the same collection is refused.
            BSPProfileHandler.addOrUpdateProfileCollectionStatus(collectionID, 110);
            // getWebSandBoxingDetails returns the same object it receives. The path keys that
            // generateXMLForTheData adds are therefore visible on json for the HTML and command
            // steps.
            generateXMLForTheData(getWebSandBoxingDetails(json));
            generateHTMLFromXSLandXML(json);
            this.addWebSandboxingCommand(json);
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Exception in publishing the profile", ex);
        }
        return json;
    }
    
    /**
     * Looks up the profile's most recent collection again from PROFILE_ID (optLong yields 0 when
     * the key is absent). It merges every stored configuration DataObject for that collection and
     * throws HttpException 424 if nothing is saved. It then collects site IDs through
     * WebSandBoxingSiteRelation and loads the WebDomains rows for them. These are stored as
     * web_sandboxing_details, each entry holding name and site_id taken from WEB_DOMAIN_NAME and
     * WEB_DOMAIN_ID. The method returns the same object it received.
     */
    public JSONObject getWebSandBoxingDetails(JSONObject sandboxingDetails) throws Exception {
        Long collectionId = BSPProfileHandler.getRecentProfileCollectionID(sandboxingDetails.optLong("PROFILE_ID"));
        List DOList =  BMPConfigUtil.getConfigurations(collectionId);
        Iterator<DataObject> DOIterator = DOList.iterator();
        DataObject dO = DataAccess.constructDataObject();

        while (DOIterator.hasNext()) {
            dO.merge(DOIterator.next());
        }
        Row row = null;
        if (dO == null || dO.isEmpty()) {
            throw new HttpException(424,"No Settings Saved To be Published");
        }
        Iterator sandBoxItr = dO.getRows("WebSandBoxingConfigRel");
        // A set, so a site ID listed more than once is queried only once.
        Set siteSet = new HashSet();
        while(sandBoxItr.hasNext()){
            Row configRow = (Row) sandBoxItr.next();
            JSONObject siteRequestJSON = new JSONObject();
            Criteria cr = new Criteria(new Column("WebSandBoxingSiteRelation", "WEB_SANDBOXING_ID"), configRow.get("WEB_SANDBOXING_ID"), 0);
            siteRequestJSON.put("table_name","WebSandBoxingSiteRelation");
            siteRequestJSON.put("column_name","SITE_ID");
            siteRequestJSON.put("criteria", cr);
            JSONArray sitesArray = new SitesHandler().getAllSiteIdsFromTable(siteRequestJSON);
            siteSet.addAll(JSONUtil.getInstance().convertJSONArrayTOList(sitesArray));
            sandboxingDetails.put("site_group_ids",siteRequestJSON.getJSONArray("site_group_ids"));
            // Because of this break, only the first WebSandBoxingConfigRel row contributes site
            // IDs and site_group_ids. When there is no such row, site_group_ids is never set here.
            break;
        }
        // Selects WebDomains rows by WEB_DOMAIN_ID against the collected site IDs; each row
        // becomes one name and site_id entry in the array below.
        Iterator sitesItr = DataAccess.get("WebDomains", new Criteria(new Column("WebDomains", "WEB_DOMAIN_ID"), siteSet.toArray(), 8)).getRows("WebDomains");
        JSONArray siteDataArray = new JSONArray();
        while(sitesItr.hasNext()){
            JSONObject temp = new JSONObject();
            Row rw = (Row)sitesItr.next();
            temp.put("name", rw.get("WEB_DOMAIN_NAME"));
            temp.put("site_id", rw.get("WEB_DOMAIN_ID"));
            siteDataArray.put(temp);
        }
        sandboxingDetails.put("web_sandboxing_details",siteDataArray);
        return sandboxingDetails;
    }
    
    /**
     * Needs relativeHtmlPath, site_group_ids, collection_path and COLLECTION_ID in json, so it
     * must run after the details and HTML steps; a missing key throws JSONException. Writes the
     * install and remove command files and registers both with the collection, install first. For
     * collection 42, the UUIDs are InstallWebSandBoxing;Collection=42 and
     * RemoveWebSandBoxing;Collection=42.
     */
    private void addWebSandboxingCommand(JSONObject jsonObject) throws Exception {
        DeviceCommand InstallCommand = new DeviceCommand();
        DeviceCommand RemoveCommand = new DeviceCommand();
        JSONObject installBrowserRouter = new JSONObject(), removeBrowserRouter = new JSONObject();
        JSONObject command = new JSONObject(), responseData = new JSONObject();
        InstallCommand.commandType = "InstallWebSandBoxing";
        // The relative HTML path is sent, not the absolute path under collection_path.
        responseData.put("sandboxing_url", jsonObject.getString("relativeHtmlPath"));
        responseData.put("site_group_ids", JSONUtil.convertObjectArrayToString(jsonObject.getJSONArray("site_group_ids")));
        InstallCommand.commandFilePath = jsonObject.getString("collection_path") + File.separator + "InstallWebSandBoxing.json";
        InstallCommand.commandUUID = "InstallWebSandBoxing;Collection=" + jsonObject.getLong("COLLECTION_ID");

        RemoveCommand.commandFilePath = jsonObject.getString("collection_path") + File.separator + "RemoveWebSandBoxing.json";
        RemoveCommand.commandType = "RemoveWebSandBoxing";
        RemoveCommand.commandUUID = "RemoveWebSandBoxing;Collection=" + jsonObject.getLong("COLLECTION_ID");
        // Each Properties entry names the same file path that its JSON payload is written to
        // below.
        Properties InstallProperties = new Properties(), UnInstallProperties = new Properties();
        List metaDataList = new ArrayList();
        InstallProperties.setProperty("commandUUID", InstallCommand.commandUUID);
        InstallProperties.setProperty("commandType", InstallCommand.commandType);
        InstallProperties.setProperty("commandFilePath", InstallCommand.commandFilePath);
        InstallProperties.setProperty("dynamicVariable", String.valueOf(Boolean.FALSE));
        metaDataList.add(InstallProperties);

        command.put("RequestType", "InstallWebSandBoxing");
        command.put("RequestData", responseData);
        installBrowserRouter.put("CommandUUID", InstallCommand.commandUUID);
        installBrowserRouter.put("CommandVersion", "1.0");
        // The install file has the form CommandUUID, CommandVersion 1.0 and Command, where Command
        // holds RequestType and RequestData with sandboxing_url and site_group_ids.
        installBrowserRouter.put("Command", command);

        UnInstallProperties.setProperty("commandUUID", RemoveCommand.commandUUID);
        UnInstallProperties.setProperty("commandType", RemoveCommand.commandType);
        UnInstallProperties.setProperty("commandFilePath", RemoveCommand.commandFilePath);
        UnInstallProperties.setProperty("commandFilePath", RemoveCommand.commandFilePath);
        UnInstallProperties.setProperty("dynamicVariable", String.valueOf(Boolean.FALSE));
        metaDataList.add(UnInstallProperties);
        removeBrowserRouter.put("CommandUUID", RemoveCommand.commandUUID);
        removeBrowserRouter.put("CommandVersion", "1.0");
        // A fresh object is needed because installBrowserRouter still holds the previous command;
        // changing that object would alter the install payload too.
        command = new JSONObject();
        command.put("RequestType", "RemoveWebSandBoxing");
        // The remove command carries a RequestType but no RequestData.
        removeBrowserRouter.put("Command", command);
        ApiFactoryProvider.getFileAccessAPI().writeFile(jsonObject.getString("collection_path") + File.separator + "InstallWebSandBoxing.json", installBrowserRouter.toString().getBytes());
        ApiFactoryProvider.getFileAccessAPI().writeFile(jsonObject.getString("collection_path") + File.separator + "RemoveWebSandBoxing.json", removeBrowserRouter.toString().getBytes());

        BMPCommandRepository.getInstance().addCollectionCommand(jsonObject.getLong("COLLECTION_ID"), metaDataList);
    }

}
