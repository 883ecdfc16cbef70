/*
 * Builds and publishes the browser-extension payload of a profile collection and answers lookups
 * between profiles, config data items and extension binaries. Publishing runs in a fixed order.
 * publishExtensionInstallation records the profile, its published collection and the collection
 * status, then merges the collection's configuration DataObjects into one under "data_object". It
 * reads the extension relation rows from that object into "ext" and only then calls
 * addExtensionDistributionCommand, which writes the install and remove command files and registers
 * them for the collection. The JSON argument is shared and grows at each step, so each method
 * relies on keys put by the one before.
 */
package com.me.bmp.server.extension.Distribution;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DerivedTable;
import com.adventnet.ds.query.GroupByClause;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.internal.UniqueValueHolder;
import com.adventnet.sym.server.mdm.command.DeviceCommand;
import com.me.bmp.server.command.BMPCommandRepository;
import com.me.bmp.server.config.BMPConfigUtil;
import com.me.bmp.server.extension.ExtensionHandler;
import com.me.bmp.server.profiles.BSPProfileHandler;
import com.me.bmp.server.util.BSPMetaDataUtil;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.mdm.api.error.APIHTTPException;
import com.me.mdm.http.HttpException;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

public class ExtensionDistributionHandler {
    /**
     * These are the file names of the two command files written under each collection's profile
     * directory, and the command records point at these paths.
     */
    public static String installExtensionFileName = "InstallExtension.json";
    public static String removeExtensionFileName = "RemoveExtension.json";
    /**
     * Stages, without persisting, the link between a config data item and an extension binary in
     * the caller's DataObject. The caller supplies BINARY_ID, CONFIG_DATA_ITEM_ID and the
     * DataObject under "data_object".
     */
    public void addOrUpdateExtensionPayload(JSONObject json) throws Exception {
        Long binaryId = json.getLong("BINARY_ID");
        Object configDataItemId = json.get("CONFIG_DATA_ITEM_ID");
        DataObject dataItemObject = (DataObject) json.get("data_object");
        Row configExt = new Row("ExtensionDistributionConfigRel");
        // A not yet persisted config data item means a new relation row
        if(configDataItemId instanceof UniqueValueHolder) {
            configExt.set("CONFIG_DATA_ITEM_ID", configDataItemId);
            configExt.set("BINARY_ID", binaryId);
            dataItemObject.addRow(configExt);
        } else {
            // For a persisted item, the DataObject must already hold a relation row. Only its
            // BINARY_ID changes, and only the first such row is updated.
            configExt = dataItemObject.getFirstRow("ExtensionDistributionConfigRel");
            configExt.set("BINARY_ID", binaryId);
            dataItemObject.updateRow(configExt);
        }
    }
    /**
     * Reads the relation rows from the DataObject under "data_object" and, for each row, sets
     * config_data_item and binary_id and looks up the extension details from that pair. With
     * several rows, each pass overwrites the keys, so the last row wins; with none, an empty
     * object is returned.
     */
    public JSONObject getExtensionPayloadDetails(JSONObject json) throws Exception {
        DataObject dataItemObject = (DataObject) json.get("data_object");
        Iterator itr = dataItemObject.getRows("ExtensionDistributionConfigRel");
        JSONObject jsonResponse = new JSONObject();
        Row configRow = null;
        while(itr.hasNext()) {
            configRow = (Row) itr.next();
            jsonResponse.put("config_data_item",configRow.get("CONFIG_DATA_ITEM_ID"));
            jsonResponse.put("binary_id", configRow.get("BINARY_ID"));
            // getExtensionDetails receives the partly filled response itself, so the two keys
            // above must be set before this call.
            jsonResponse.put("extension_details",new ExtensionHandler().getExtensionDetails(jsonResponse));
        }
        return jsonResponse;
    }
    public void publishExtensionInstallation(JSONObject json) throws Exception {
        Long profileID = null, collectionID = null;
        int platformType = -1;
        Long modifiedUserID  = null;
        collectionID = (Long) json.get("COLLECTION_ID");
        profileID = (Long) json.get("PROFILE_ID");
        modifiedUserID = (Long) json.get("LAST_MODIFIED_BY");
        JSONObject profileMap = new JSONObject();
        profileMap.put("PROFILE_ID", profileID);
        profileMap.put("LAST_MODIFIED_BY",modifiedUserID);
        // The profile row is written first, and its returned id replaces the one from the map
        // before the collection is linked to it.
        profileID = BSPProfileHandler.addOrUpdateProfile(profileMap);
        BSPProfileHandler.addOrUpdateRecentPublishedProfileToCollection(profileID, collectionID);
        // Mark the collection as published
        BSPProfileHandler.addOrUpdateProfileCollectionStatus(collectionID,110);
        // The recent collection is looked up again from the caller's PROFILE_ID after publishing.
        // Each configuration DataObject in it is merged into one empty DataObject, so the relation
        // rows can be read from a single object.
        Long collectionId = BSPProfileHandler.getRecentProfileCollectionID(json.optLong("PROFILE_ID"));
        List DOList = BMPConfigUtil.getConfigurations(collectionId);
        Iterator<DataObject> DOIterator = DOList.iterator();
        DataObject dO = DataAccess.constructDataObject();
        while(DOIterator.hasNext()) {
            dO.merge(DOIterator.next());
        }
        // "data_object" must be set before getExtensionPayloadDetails, which reads it, and "ext"
        // must be set before addExtensionDistributionCommand, which reads ext.extension_details.
        json.put("data_object",dO);
        json.put("ext",getExtensionPayloadDetails(json));
        addExtensionDistributionCommand(json);
    }
    /**
     * Needs CUSTOMER_ID, COLLECTION_ID, and an ext.extension_details object holding updateurl,
     * browser_type and id. Both command files go into the customer's client data directory under
     * bmp/profiles/<collection id>. For collection 42, the install file is
     * .../bmp/profiles/42/InstallExtension.json and its UUID is "InstallExtension;Collection=42".
     */
    public void addExtensionDistributionCommand(JSONObject extensionDetails) throws Exception {
        JSONObject extDetails = extensionDetails.getJSONObject("ext").getJSONObject("extension_details");
        String bmpProfileDir = BSPMetaDataUtil.getInstance().getClientDataDir(extensionDetails.getLong("CUSTOMER_ID")) + File.separator + "bmp" + File.separator + "profiles" + File.separator + extensionDetails.getLong("COLLECTION_ID");
        String bmpProfileRelativeDirPath = BSPMetaDataUtil.getInstance().getClientDataDirRelative(extensionDetails.getLong("CUSTOMER_ID")) + File.separator + "bmp" + File.separator + "profiles" + File.separator + extensionDetails.getLong("COLLECTION_ID");
        DeviceCommand installExtension = new DeviceCommand();
        DeviceCommand removeExtension = new DeviceCommand();
        JSONObject installBrowserRouter = new JSONObject();
        JSONObject removeBrowserRouter= new JSONObject();
        JSONObject command= new JSONObject();
        JSONObject responseData= new JSONObject();
        responseData.put("ManifestURL",extDetails.get("updateurl"));
        // An unsupported browser type raises COM0014 before any file is written or any command is
        // registered.
        int browserType = extDetails.getInt("browser_type");
        // 1 = Chrome, 2 = Firefox
        if(browserType == 1) {
            responseData.put("TargetBrowser","Chrome");
        }else if (browserType == 2){
            responseData.put("TargetBrowser","Firefox");
        }else {
            throw new APIHTTPException("COM0014",new Object[0]);
        }
        // The install and remove requests carry the same RequestData object, so both name the same
        // manifest URL, target browser, install type and extension id.
        responseData.put("InstallType","ForceInstall");
        responseData.put("ExtensionID", extDetails.get("id"));
        installExtension.commandType = "InstallExtension";
        installExtension.commandFilePath = bmpProfileDir + File.separator + installExtensionFileName;
        installExtension.commandUUID = "InstallExtension" + ";Collection=" + extensionDetails.getLong("COLLECTION_ID");
        removeExtension.commandFilePath = bmpProfileDir + File.separator + removeExtensionFileName;
        removeExtension.commandType = "RemoveExtension";
        removeExtension.commandUUID = "RemoveExtension" + ";Collection=" + extensionDetails.getLong("COLLECTION_ID");

        Properties installExtensionProp = new Properties();
        Properties removeExtensionProp = new Properties();

        // Each command's Properties record its UUID, type and file path for the command
        // repository, with the install entry first and the remove entry second.
        List metaDataList = new ArrayList();
        installExtensionProp.setProperty("commandUUID", installExtension.commandUUID);
        installExtensionProp.setProperty("commandType", installExtension.commandType);
        installExtensionProp.setProperty("commandFilePath", installExtension.commandFilePath);
        installExtensionProp.setProperty("dynamicVariable", String.valueOf(Boolean.FALSE));
        metaDataList.add(installExtensionProp);

        command.put("RequestType",installExtension.commandType);
        command.put("RequestData",responseData);
        installBrowserRouter.put("CommandUUID", installExtension.commandUUID);
        installBrowserRouter.put("CommandVersion", "2.0");
        installBrowserRouter.put("Command", command);

        removeExtensionProp.setProperty("commandUUID", removeExtension.commandUUID);
        removeExtensionProp.setProperty("commandType", removeExtension.commandType);
        removeExtensionProp.setProperty("commandFilePath", removeExtension.commandFilePath);
        removeExtensionProp.setProperty("commandFilePath", removeExtension.commandFilePath);
        removeExtensionProp.setProperty("dynamicVariable", String.valueOf(Boolean.FALSE));
        metaDataList.add(removeExtensionProp);
        removeBrowserRouter.put("CommandUUID", removeExtension.commandUUID);
        removeBrowserRouter.put("CommandVersion", "2.0");
        // A fresh command object is needed here, because installBrowserRouter holds a reference to
        // the earlier one and reusing it would change the install request.
        command =new JSONObject();
        command.put("RequestData",responseData);
        command.put("RequestType","RemoveExtension");
        removeBrowserRouter.put("Command", command);


        // If either write throws, no command is registered for the collection.
        ApiFactoryProvider.getFileAccessAPI().writeFile(bmpProfileDir + File.separator + installExtensionFileName, installBrowserRouter.toString().getBytes());
        ApiFactoryProvider.getFileAccessAPI().writeFile(bmpProfileDir + File.separator + removeExtensionFileName, removeBrowserRouter.toString().getBytes());
        BMPCommandRepository.getInstance().addCollectionCommand(extensionDetails.getLong("COLLECTION_ID"), metaDataList);

    }
    public JSONObject checkExtensionAlreadyConfigured(JSONObject json) throws HttpException {
        try {
            SelectQuery extListQuery = new SelectQueryImpl(Table.getTable("ManagedBinaries"));
            extListQuery.addJoin(new Join(Table.getTable("ManagedBinaries"),Table.getTable("ExtensionDetails"), new String[]{"BINARY_ID"},new String[]{"EXTENSION_ID"}, 2));
            SelectQuery extListSubQuery = new SelectQueryImpl(Table.getTable("ExtensionDetails"));
            Column idColumn = new Column("ExtensionDetails","ID");
            Column extName = new Column("ExtensionDetails","NAME");
            extListSubQuery.addSelectColumn(idColumn);
            extListSubQuery.addSelectColumn(new Column("ExtensionDetails","VERSION", "MAX_VERSION").maximum());
            List groupByList = new ArrayList();
            groupByList.add(idColumn);
            GroupByClause gpCls = new GroupByClause(groupByList);
            extListSubQuery.setGroupByClause(gpCls);
            DerivedTable subQueryTable = new DerivedTable("subQueryTable",extListSubQuery);

            extListQuery.addSelectColumn(new Column("ExtensionDetails","VERSION"));
            extListQuery.addSelectColumn(extName);
            extListQuery.addSelectColumn(idColumn);

            groupByList = new ArrayList();
            groupByList.add(extName);
            groupByList.add(idColumn);
            groupByList.add(new Column("ExtensionDetails","VERSION"));
            GroupByClause gpClsExt = new GroupByClause(groupByList);
            extListQuery.setGroupByClause(gpClsExt);
            DerivedTable ExtensionTable = new DerivedTable("ExtensionTable",extListQuery);
            SelectQuery finalSq = new SelectQueryImpl(ExtensionTable);
            finalSq.addJoin(new Join(ExtensionTable,subQueryTable,new String[]{"ID","VERSION"},new String[]{"ID","MAX"},2));
            finalSq.addJoin(new Join(ExtensionTable,Table.getTable("ExtensionDetails"),new String[]{"ID","VERSION"},new String[]{"ID","VERSION"},2));
            finalSq.addJoin(new Join(ExtensionTable,Table.getTable("ExtensionDistributionConfigRel"),new String[]{"BINARY_ID"},new String[]{"BINARY_ID"},2));
            finalSq.addSelectColumn(new Column("subQueryTable","ID"));
            finalSq.addSelectColumn(new Column("ExtensionTable","VERSION"));
            finalSq.addSelectColumn(new Column("ExtensionTable","NAME"));
            finalSq.addSelectColumn(new Column("ExtensionDetails","EXTENSION_ID"));
        } catch (Exception e) {

        }
        return null;
    }
    /**
     * Follows the profile's recent collection through its config data and items to the extension
     * relation, filtered by profile id. It returns only the first relation's CONFIG_DATA_ITEM_ID,
     * under "config_data_item_id".
     */
    public JSONObject getExtensionDetailsForProfile(Long profileId) throws Exception {
        JSONObject response = new JSONObject();
        SelectQuery extensionDetails = new SelectQueryImpl(Table.getTable("RecentProfileToColln"));
        extensionDetails.addJoin(new Join("RecentProfileToColln","CfgDataToCollection",new String[]{"COLLECTION_ID"},new String[]{"COLLECTION_ID"},2));
        extensionDetails.addJoin(new Join("CfgDataToCollection","ConfigDataItem",new String[]{"CONFIG_DATA_ID"},new String[]{"CONFIG_DATA_ID"},2));
        extensionDetails.addJoin(new Join("ConfigDataItem","ExtensionDistributionConfigRel",new String[]{"CONFIG_DATA_ITEM_ID"},new String[]{"CONFIG_DATA_ITEM_ID"},2));
        extensionDetails.addSelectColumn(new Column("ExtensionDistributionConfigRel","*"));
        extensionDetails.setCriteria(new Criteria(new Column("RecentProfileToColln","PROFILE_ID"),profileId,0));
        DataObject dO =DataAccess.get(extensionDetails);
        Long extensionId = -1L;
        // When no row matches, this throws a plain Exception, which modifyProfile turns into a
        // RuntimeException.
        if (dO != null && !dO.isEmpty()) {
            Row extRow = dO.getFirstRow("ExtensionDistributionConfigRel");
            extensionId = (Long) extRow.get("CONFIG_DATA_ITEM_ID");
            response.put("config_data_item_id",extensionId);
        }else {
            throw new Exception("there is no extension binded with this profile");
        }
        return response;
    }
    /**
     * Treats the given "extension_id" as a binary id and walks from the relation to the config
     * data item, config data, collection and profile, keeping only profiles not moved to trash.
     */
    public JSONObject getProfileRelatedIdsFromExtensionID(JSONObject json) throws JSONException, DataAccessException {
        Long binary_id = json.getLong("extension_id");
        SelectQuery lastConfExtQuery = new SelectQueryImpl(Table.getTable("ExtensionDistributionConfigRel"));
        lastConfExtQuery.addJoin(new Join("ExtensionDistributionConfigRel", "ConfigDataItem",new String[]{"CONFIG_DATA_ITEM_ID"}, new String[]{"CONFIG_DATA_ITEM_ID"}, 2));
        lastConfExtQuery.addJoin(new Join("ConfigDataItem", "ConfigData",new String[]{"CONFIG_DATA_ID"}, new String[]{"CONFIG_DATA_ID"}, 2));
        lastConfExtQuery.addJoin(new Join("ConfigData", "CfgDataToCollection",new String[]{"CONFIG_DATA_ID"}, new String[]{"CONFIG_DATA_ID"}, 2));
        lastConfExtQuery.addJoin(new Join("CfgDataToCollection", "ProfileToCollection",new String[]{"COLLECTION_ID"}, new String[]{"COLLECTION_ID"}, 2));
        lastConfExtQuery.addJoin(new Join("ProfileToCollection", "Profile",new String[]{"PROFILE_ID"}, new String[]{"PROFILE_ID"}, 2));
        lastConfExtQuery.setCriteria(new Criteria(new Column("ExtensionDistributionConfigRel", "BINARY_ID"), binary_id,0).and(new Criteria(new Column("Profile", "IS_MOVED_TO_TRASH"), Boolean.valueOf(false),0)));
        lastConfExtQuery.addSelectColumn(new Column(null, "*"));
        DataObject lastConfProfileDO = DataAccess.get(lastConfExtQuery);
        // Results are written into the caller's own JSON from the first rows found. With no match,
        // the object comes back unchanged and both keys stay absent.
        if (lastConfProfileDO != null && !lastConfProfileDO.isEmpty()) {
            json.put("config_data_item_id", lastConfProfileDO.getFirstValue("ExtensionDistributionConfigRel", "CONFIG_DATA_ITEM_ID"));
            json.put("profile_id", lastConfProfileDO.getFirstValue("ProfileToCollection", "PROFILE_ID"));
        }
        return json;
    }
}
