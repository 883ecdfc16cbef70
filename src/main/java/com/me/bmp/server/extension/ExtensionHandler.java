/*
 * Adds an uploaded or store-hosted browser extension to a managed package folder and ties its
 * binary to a distribution profile. It also answers lookups for the extension list, one
 * extension's details and the permissions allowed for it. addExtension drives the flow: it builds
 * the storage folder, gets a package id from addPackage, hands the request to CrxHandler, writes
 * inventory rows from the resulting "manifest", stores binary rows through addBinaryDetails, then
 * creates or modifies a profile through ExtensionDistributionFacade. One request JSON is changed
 * in place by every step and carries keys such as "package_id", "data_object", "collection_path",
 * "old_version_id_list" and "last_version_id" between them, so the order of the helper calls
 * matters.
 */
package com.me.bmp.server.extension;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.DerivedTable;
import com.adventnet.ds.query.GroupByClause;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.Range;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.i18n.I18N;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.mdm.util.JSONUtil;
import com.me.bmp.server.constants.BMPProfileConstant;
import com.me.bmp.server.extension.Distribution.ExtensionDistributionFacade;
import com.me.bmp.server.extension.Distribution.ExtensionDistributionHandler;
import com.me.bmp.server.extension.crxhandler.CrxHandler;
import com.me.bmp.server.inv.datapopulator.BMPInvDataPopulator;
import com.me.bmp.server.profiles.BSPProfileHandler;
import com.me.bmp.server.util.BSPMetaDataUtil;
import com.me.devicemanagement.framework.server.authentication.DMUserHandler;
import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.util.DBUtil;
import com.me.devicemanagement.onpremise.server.fileaccess.FileAccessImpl;
import com.me.mdm.api.APIUtil;
import com.me.mdm.api.error.APIHTTPException;
import com.me.mdm.api.paging.PagingUtil;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bouncycastle.asn1.x500.RDN;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.asn1.x500.style.IETFUtils;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cms.CMSException;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.util.Store;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps no per-request state in fields; everything a call needs travels in the JSON passed to it.
 */
public class ExtensionHandler
{
    Logger logger = Logger.getLogger("BMPConfigurationLogger");

    /**
     * Expects "browser_type" and the keys that addPackage and CrxHandler read, and returns the
     * profile wrapped by ExtensionProfileWrapper. Whether a profile is created or an existing one
     * is modified depends on manifest "extension_distribution_id", which addBinaryDetails sets
     * only when an earlier binary of the same app sits in an untrashed profile.
     */
    public JSONObject addExtension(JSONObject json) throws Exception 
    {
        String managedExtFileFolder = null;
        try
        {
            int browserType = json.getInt("browser_type");
            // For browser type 2 the app id is set to a random UUID, so addPackage below finds no
            // package for it and makes a new one; the id from the signed file replaces it further
            // down.
            if(browserType == 2)
            {
                json.put("app_id", UUID.randomUUID().toString());
            }
            // Folder is server.home/webapps/<DesktopCentral or
            // BrowserManager>/bsp/ManagedExtensions, picked by whether the context folder name
            // contains "DesktopCentral".
            managedExtFileFolder = System.getProperty("server.home") + File.separator + "webapps" + File.separator + (BSPMetaDataUtil.getInstance().getBSPContextFolder().contains("DesktopCentral") ? "DesktopCentral":"BrowserManager") + File.separator + "bsp" + File.separator + "ManagedExtensions";
            // The package id becomes the subfolder name, e.g. package 42 stores its files under
            // ManagedExtensions/42; addPackage also leaves "package_id" and "data_object" on json.
            json.put("collection_path", managedExtFileFolder+File.separator+addPackage(json));
            // Must run after collection_path is set; the code below reads "manifest" from json
            // afterwards, and for browser type 2 also "mozilla_rsa_file" and "xpi_url".
            new CrxHandler().handleCrxToBeDistributedFromWebStore(json);
            json.getJSONObject("manifest").put("browser_type", browserType);
            if(browserType == 2)
            {
                // The CN of the signer certificate in the signed file becomes both the manifest
                // app_id and Id.
                json.getJSONObject("manifest").put("app_id", getFirefoxExtensionId(json.getString("mozilla_rsa_file")));//check xpi file and get extension id
                json.getJSONObject("manifest").put("Id", json.getJSONObject("manifest").get("app_id"));
                json.getJSONObject("manifest").put("UpdateUrl", json.getString("xpi_url"));
                // getPackageDetailsForAppid also stores its query result on the manifest here, not
                // on json.
                if(getPackageDetailsForAppid(json.getJSONObject("manifest")))
                {
                    // A package already exists for the real id: the files written under the new
                    // package folder are copied to that package's folder and the new folder is
                    // removed, so every version of one app ends up in one folder.
                    FileAccessImpl fileAccess = new FileAccessImpl();
                    json.put("app_id", json.getJSONObject("manifest").get("app_id"));
                    // addPackage now finds the existing package, refreshes its modified time and
                    // sets json "package_id" to it, which addBinaryDetails links to the binary.
                    String oldFilePath = managedExtFileFolder+File.separator+addPackage(json);
                    fileAccess.copyFile(json.getString("collection_path"), oldFilePath);
                    fileAccess.deleteDirectory(json.getString("collection_path"));
                    json.put("collection_path", oldFilePath);
                }
            }
            json.getJSONObject("manifest").put("customer_id", CustomerInfoUtil.getInstance().getCustomerId());
            // The three inventory writes read only the manifest; by here the manifest must hold
            // "extension_id", used below as the binary id.
            BMPInvDataPopulator.getInstance().addOrUpdateExtension(json.getJSONObject("manifest"));
            BMPInvDataPopulator.getInstance().addOrUpdateExtensionDetails(json.getJSONObject("manifest"));
            BMPInvDataPopulator.getInstance().updateExtensionPermission(json.getJSONObject("manifest"));
            // Besides inserting binary rows, this may set manifest "extension_distribution_id" and
            // json "last_version_id", which pick the branch below.
            Long binary_id = addBinaryDetails(json);
            // -1 means no untrashed profile holds an earlier binary of this app.
            Long ext_profile_id = json.getJSONObject("manifest").optLong("extension_distribution_id",-1L);
            JSONObject message = new JSONObject();
            JSONObject messageHeader = new JSONObject();
            // resourceID is the same object inside message and inside profileJSON's header, so
            // later puts into it (profile_id on the create path, payload_id on the update path)
            // are seen through both.
            JSONObject resourceID = new JSONObject();
            resourceID.put("profile_id", ext_profile_id);
            messageHeader.put("resource_identifier", resourceID);
            message.put("msg_header", messageHeader);
            JSONObject profileJSON = new JSONObject();
            JSONObject msgBody = new JSONObject();
            JSONObject payloads = new JSONObject();
            JSONObject payloadData = new JSONObject();
            // Profile type is chosen by browser type: 64021 for type 2, 64020 for any other value.
            if(browserType == 2)
            {
                msgBody.put("PROFILE_TYPE",64021);
            }
            else
            {
                msgBody.put("PROFILE_TYPE",64020);
            }
            // isAvailableInTrash compares this name against trashed profile identifiers.
            msgBody.put("PROFILE_NAME",json.getJSONObject("manifest").getString("ExtensionName"));
            msgBody.put("PROFILE_DESCRIPTION",json.getJSONObject("manifest").getString("Description"));
            JSONObject profileResponseJSON;
            // Create path: the binary id is nested under PAYLOADS.EXTENSIONS; the update path
            // below puts BINARY_ID directly into PAYLOADS.
            if(ext_profile_id.equals(-1L))
            {
                payloadData.put("BINARY_ID", json.getJSONObject("manifest").getLong("extension_id"));
                payloads.put("EXTENSIONS", payloadData);
                msgBody.put("PAYLOADS", payloads);
                profileJSON.put("msg_body", msgBody);
                profileJSON.put("msg_header",messageHeader);
                // Throws APIHTTPException before createProfile when a trashed extension profile
                // carries the same name.
                isAvailableInTrash(profileJSON);
                profileResponseJSON = new ExtensionDistributionFacade().createProfile(profileJSON);
                // Recorded on the manifest so the new profile id is available with the rest of the
                // extension data.
                json.getJSONObject("manifest").put("extension_distribution_id", profileResponseJSON.getLong("PROFILE_ID"));
                // Names come from the request's "allowed_permissions" when non-empty, otherwise
                // from manifest "Permissions"; names without an ExtensionPermissions row are
                // dropped, e.g. ["a","b"] with only "a" known gives just a's id.
                JSONArray permissionsName=json.optJSONArray("allowed_permissions");
                if(permissionsName==null || permissionsName.length()<=0){
                	permissionsName = json.getJSONObject("manifest").optJSONArray("Permissions");
                }
                JSONArray permissions = new JSONArray();
                if(permissionsName!=null){
                	for (int i=0;i< permissionsName.length();i++){
                		Object perId = getPermissionId(permissionsName.getString(i));
                		if(perId!=null){
                			permissions.put(getPermissionId(permissionsName.getString(i)));
                		}
                	}
                }
                JSONObject request = new JSONObject();
                request.put("allowed_permissions", permissions);
                // The config data item is looked up by this binary's id only after createProfile,
                // and the permission ids are stored against it.
                request.put("config_data_item_id", DBUtil.getValueFromDB("ExtensionDistributionConfigRel", "BINARY_ID", binary_id, "CONFIG_DATA_ITEM_ID"));
                addOrUpdateAllowedPermissions(request);
                // Pointing the shared identifier at the new profile makes getProfile return that
                // profile's full details.
                resourceID.put("profile_id", profileResponseJSON.getLong("PROFILE_ID"));
                profileResponseJSON = new ExtensionDistributionFacade().getProfile(message);
            }
            else
            {
                // Update path: the existing profile is fetched first, as its payload and latest
                // collection decide what is changed.
                payloads.put("BINARY_ID", json.getJSONObject("manifest").getLong("extension_id"));
                msgBody.put("PAYLOADS", payloads);
                profileJSON.put("msg_body", msgBody);
                profileJSON.put("msg_header",messageHeader);
                isAvailableInTrash(profileJSON);
                profileResponseJSON = new ExtensionDistributionFacade().getProfile(message);
                // Latest collection of the profile; its PROFILE_COLLECTION_STATUS selects between
                // editing the payload in place and editing a clone.
                Long collectionID = BSPProfileHandler.getRecentProfileCollectionID(profileResponseJSON.getLong("PROFILE_ID"));
                // The first payload of the fetched profile is the one modified; its id goes into
                // the shared header.
                profileJSON.getJSONObject("msg_header").getJSONObject("resource_identifier").put("payload_id", profileResponseJSON.getJSONArray("payloads").getJSONObject(0).get("payload_id"));
                int currentCollectionStatus = (int) DBUtil.getValueFromDB("CollectionStatus", "COLLECTION_ID", collectionID, "PROFILE_COLLECTION_STATUS");
                // A binary id above last_version_id means a newer binary. With status 110 the
                // profile is cloned first and the clone's payload id replaces the old one, so
                // modifyPayload edits the clone. Example: extension_id 15, last_version_id 12,
                // status 110 gives clone, modify, "update" true.
                if(json.getJSONObject("manifest").getLong("extension_id")>json.getLong("last_version_id"))
                {
                    if(currentCollectionStatus==110)
                    {
                        JSONObject response = new ExtensionDistributionFacade().cloneProfile(message);    
                        profileJSON.getJSONObject("msg_header").getJSONObject("resource_identifier").put("payload_id", response.getJSONArray("payloads").getJSONObject(0).get("payload_id"));
                    }
                    new ExtensionDistributionFacade().modifyPayload(profileJSON);
                    profileResponseJSON = new ExtensionDistributionFacade().getProfile(message);
                    profileResponseJSON.put("update", true);
                }
                else
                {
                    // Same or older binary: the payload is modified unless status is 110, in which
                    // case the profile is returned unchanged with "update" false.
                    if (currentCollectionStatus != 110) {
                        new ExtensionDistributionFacade().modifyPayload(profileJSON);
                        profileResponseJSON = new ExtensionDistributionFacade().getProfile(message);
                    } else {
                        profileResponseJSON = new ExtensionDistributionFacade().getProfile(message);
                        profileResponseJSON.put("update", false);
                    }
                }
            }
            profileResponseJSON = ExtensionProfileWrapper.toJSONFromInstallExtensionResponse(profileResponseJSON);
            return profileResponseJSON;
        }
        catch(Exception ex)
        {
            // The exception is logged and rethrown unchanged, so callers still see the original
            // failure.
            logger.log(Level.SEVERE, " --------------- "+ex.getMessage()+" --------------- ",ex);
            throw ex;
        }
    }
    
    // Rejects the request when an extension profile with the same name is already in the trash
    private void isAvailableInTrash(JSONObject jsonObject) throws Exception{
    	// Three conditions must all hold: profile type in BSP_EXTENSION_TYPES, trash flag true,
    	// and PROFILE_IDENTIFIER equal to msg_body PROFILE_NAME.
    	Criteria trashProfilesCriteria=new Criteria(new Column("Profile", "IS_MOVED_TO_TRASH"), "true", QueryConstants.EQUAL);
		Criteria extensionProfileCriteria=new Criteria(new Column("Profile", "PROFILE_TYPE"),BMPProfileConstant.BSP_EXTENSION_TYPES,QueryConstants.IN);
		SelectQuery trashProfilesQuery=new SelectQueryImpl(Table.getTable("Profile"));
		Connection conn=null;
		DataSet ds=null;
		try{
			// msg_body and PROFILE_NAME must be present; the value is turned into a string with ""
			// + value.
			String profileName=""+jsonObject.optJSONObject("msg_body").get("PROFILE_NAME");
			Criteria profileNameCriteria =  new Criteria(new Column("Profile", "PROFILE_IDENTIFIER"), profileName, QueryConstants.EQUAL);
			Column trashColumn = new Column("Profile", "IS_MOVED_TO_TRASH");
			trashProfilesQuery.addSelectColumn(trashColumn);
			trashProfilesQuery.setCriteria(extensionProfileCriteria.and(trashProfilesCriteria.and(profileNameCriteria)));
			RelationalAPI relapi = RelationalAPI.getInstance();
			conn = relapi.getConnection();
			ds =relapi.executeQuery(trashProfilesQuery, conn);
			// One matching row is enough; the error is thrown while the finally block still closes
			// the data set and connection.
			if(ds!=null && ds.next()){
				throw new APIHTTPException("BSP_COM0026");
			}
		}finally{
			// Close failures are only logged, so they never replace the exception or result of the
			// query.
			if(ds!=null){
				try {
					ds.close();
				} catch (SQLException e) {
					logger.log(Level.WARNING, "DS is not closed in ExtensionHandler",e);
				}
			}
			
			if(conn!=null){
				try {
					conn.close();
				} catch (SQLException e) {
					logger.log(Level.WARNING, "Connection is not closed in ExtensionHandler",e);
				}
			}
			
		}
    }
    
    /**
     * Makes the stored permission ids for one config data item match the requested set: ids only
     * in the request are inserted, ids only in the table are deleted, ids in both stay. Example:
     * stored {1,2,3}, requested {2,4} inserts 4 and deletes 1 and 3. Duplicate ids in the request
     * collapse in the HashSet. Returns the input JSON unchanged.
     */
    public JSONObject addOrUpdateAllowedPermissions(JSONObject jsonObject) throws Exception{
        Long configDataItemId = jsonObject.getLong("config_data_item_id");
        JSONArray permssions = jsonObject.getJSONArray("allowed_permissions");
        Criteria extenionCriteria = new Criteria(new Column("AllowedExtensionPermissions", "CONFIG_DATA_ITEM_ID"), configDataItemId, QueryConstants.EQUAL);
        SelectQuery allowedPermissionQuery = new SelectQueryImpl(Table.getTable("AllowedExtensionPermissions"));
        allowedPermissionQuery.addSelectColumn(new Column(null, "*"));
        allowedPermissionQuery.setCriteria(extenionCriteria);
        DataObject dataObject = DataAccess.get(allowedPermissionQuery);
        Iterator itr = dataObject.getRows("AllowedExtensionPermissions");
        HashSet<Long> permissionsSet = new HashSet<>(JSONUtil.getInstance().convertLongJSONArrayTOList(permssions));
        HashSet<Long> alreadyConfigured = new HashSet<>(DBUtil.getColumnValuesAsList(itr,"EXTN_PERMISSIONS"));
        // Cloned so the stored set stays whole for the next subtraction.
        HashSet<Long> toBeDeletedPermissions = (HashSet) alreadyConfigured.clone();
        toBeDeletedPermissions.removeAll(permissionsSet);
        // Must follow the delete set computation: once common ids leave permissionsSet,
        // subtracting it from the stored set would also mark them for deletion.
        permissionsSet.removeAll(alreadyConfigured);
        Iterator<Long> perItr = permissionsSet.iterator();
        while(perItr.hasNext())
        {
            Row allowedRow = new Row("AllowedExtensionPermissions");
            allowedRow.set("CONFIG_DATA_ITEM_ID", configDataItemId);
            allowedRow.set("EXTN_PERMISSIONS", perItr.next());
            dataObject.addRow(allowedRow);
        }
        // Deletes and inserts are only marked on the DataObject here; DataAccess.update applies
        // both together.
        dataObject.deleteRows("AllowedExtensionPermissions", new Criteria(new Column("AllowedExtensionPermissions", "EXTN_PERMISSIONS"), toBeDeletedPermissions.toArray(), QueryConstants.IN));
        DataAccess.update(dataObject);
        return jsonObject;
    }
    
    /**
     * Returns the raw permission ids stored for "config_data_item_id", without names.
     */
    public JSONArray getAllowedExtensionPermissions(JSONObject jsonObject) throws Exception{
        Long extensionId = jsonObject.getLong("config_data_item_id");
        Criteria extenionCriteria = new Criteria(new Column("AllowedExtensionPermissions", "CONFIG_DATA_ITEM_ID"), extensionId, QueryConstants.EQUAL);
        SelectQuery allowedPermissionQuery = new SelectQueryImpl(Table.getTable("AllowedExtensionPermissions"));
        allowedPermissionQuery.addSelectColumn(new Column(null, "*"));
        allowedPermissionQuery.setCriteria(extenionCriteria);
        DataObject dataObject = DataAccess.get(allowedPermissionQuery);
        Iterator itr = dataObject.getRows("AllowedExtensionPermissions");
        return new JSONArray(DBUtil.getColumnValuesAsList(itr,"EXTN_PERMISSIONS"));
    }
    
    /**
     * Pairs each stored id with its display name through getPermssionDetails, one database lookup
     * per id.
     */
    public JSONArray getAllowedPermssionDetails(JSONObject jsonObject) throws Exception{
        JSONArray permssions = getAllowedExtensionPermissions(jsonObject);
        JSONArray permissionDetails = new JSONArray();
        for(int i=0;i<permssions.length();i++)
        {
            permissionDetails.put(getPermssionDetails(permssions.getLong(i)));
        }
        return permissionDetails;

    }
    
    public JSONObject getPermssionDetails(Long permissionId) throws Exception{
        JSONObject response = new JSONObject();
        // PERMISSIONS_NAME from ExtensionPermissionsExtn serves as the I18N key; with no row the
        // key becomes the string "null".
        response.put("name", I18N.getMsg(""+DBUtil.getValueFromDB("ExtensionPermissionsExtn", "PERMISSIONS_ID", permissionId, "PERMISSIONS_NAME")));
        response.put("id", permissionId);
        return response;
    }
    
    /**
     * Returns the id mapped to a permission name in ExtensionPermissions, or null when no row
     * matches; a stored id of -1 also comes back as null.
     */
    public Long getPermissionId(String permissionName) throws Exception{
    	Object perId =DBUtil.getValueFromDB("ExtensionPermissions", "PERMISSIONS", permissionName,
                "PERMISSIONS_ID");
    	Long permissionID = perId == null ? -1l : (Long) perId;
    	if(permissionID==-1l){
    		permissionID = null;
    	}
        return permissionID;
    }

    /**
     * Reuses the package of an app id already linked through ExtensionDetails, updating its
     * modified time and modifier; otherwise inserts a new MdPackge row for the current customer
     * and user. Either way the id is left in json "package_id" and returned.
     */
    public Long addPackage(JSONObject json) throws Exception {
        if (getPackageDetailsForAppid(json)) {
            // "data_object" was just stored by getPackageDetailsForAppid; its first package row is
            // the one reused.
            DataObject extDo = (DataObject) json.get("data_object");
            Row packageRow = extDo.getFirstRow("MdPackge");
            json.put("package_id", (Long) packageRow.get("PACKAGE_ID"));
            packageRow.set("PACKAGE_MODIFIED_TIME", System.currentTimeMillis());
            // The modifier is the user id mapped from the current login.
            packageRow.set("MODIFIED_BY", DMUserHandler.getDCUserID(ApiFactoryProvider.getAuthUtilAccessAPI().getLoginID()));
            extDo.updateRow(packageRow);
            DataAccess.update(extDo);
        } else {
            Row packageRow = new Row("MdPackge");
            packageRow.set("CUSTOMER_ID", CustomerInfoUtil.getInstance().getCustomerId());
            packageRow.set("ADDED_BY", DMUserHandler.getDCUserID(ApiFactoryProvider.getAuthUtilAccessAPI().getLoginID()));
            packageRow.set("MODIFIED_BY", DMUserHandler.getDCUserID(ApiFactoryProvider.getAuthUtilAccessAPI().getLoginID()));
            packageRow.set("PACKAGE_ADDED_TIME", System.currentTimeMillis());
            packageRow.set("PACKAGE_MODIFIED_TIME", System.currentTimeMillis());
            // PACKAGE_TYPE is 1 for a "type" of "web_store" (case-insensitive) and 2 for anything
            // else; "type" is required.
            packageRow.set("PACKAGE_TYPE", json.getString("type").equalsIgnoreCase("web_store") ? 1 : 2);
            DataObject packageDO = DataAccess.constructDataObject();
            packageDO.addRow(packageRow);
            DataAccess.add(packageDO);
            // PACKAGE_ID is read only after DataAccess.add, since the row is built without one.
            json.put("package_id", (Long) packageRow.get("PACKAGE_ID"));
        }
        return (Long) json.get("package_id");
    }

    /**
     * Lists managed extensions as one entry per app id at its highest version having a
     * distribution config row, with paging, an optional name search and an optional exact id
     * filter. Entries are kept only when an untrashed profile holds that binary.
     */
    public JSONObject getManagedExtensionList(JSONObject json) throws DataAccessException, JSONException {
        JSONObject parameter = json.getJSONObject("msg_header").getJSONObject("filters");
        JSONObject response = new JSONObject();
        PagingUtil pagingUtil = APIUtil.getNewInstance().getPagingParams(json);
        SelectQuery extListQuery = new SelectQueryImpl(Table.getTable("ManagedBinaries"));
        extListQuery.addJoin(new Join(Table.getTable("ManagedBinaries"), Table.getTable("ExtensionDetails"), new String[]{"BINARY_ID"}, new String[]{"EXTENSION_ID"}, 2));
        SelectQuery extListSubQuery = new SelectQueryImpl(Table.getTable("ExtensionDetails"));
        Column idColumn = new Column("ExtensionDetails", "ID");
        Column extName = new Column("ExtensionDetails", "NAME");
        extListSubQuery.addJoin(new Join("ExtensionDetails", "ExtensionDistributionConfigRel", new String[]{"EXTENSION_ID"}, new String[]{"BINARY_ID"}, 2));
        extListSubQuery.addSelectColumn(idColumn);
        // Grouped by app id, this takes the highest version among versions that have an
        // ExtensionDistributionConfigRel row; alias MAX is what finalSq joins on.
        Column maxVersion = new Column("ExtensionDetails", "VERSION", "MAX_VERSION").maximum();
        maxVersion.setColumnAlias("MAX");
        extListSubQuery.addSelectColumn(maxVersion);
        List groupByList = new ArrayList();
        groupByList.add(idColumn);
        GroupByClause gpCls = new GroupByClause(groupByList);
        extListSubQuery.setGroupByClause(gpCls);
        DerivedTable subQueryTable = new DerivedTable("subQueryTable", extListSubQuery);
        extListQuery.addSelectColumn(new Column("ExtensionDetails", "VERSION"));
        extListQuery.addSelectColumn(extName);
        extListQuery.addSelectColumn(idColumn);
        // Optional filter: extension names containing the search text.
        if (parameter.has("search")) {
            String temp = parameter.getString("search");
            Criteria cr = new Criteria(extName, temp, QueryConstants.CONTAINS, false);
            if (extListQuery.getCriteria() != null) {
                extListQuery.setCriteria(extListQuery.getCriteria().and(cr));
            } else {
                extListQuery.setCriteria(cr);
            }
        }
        // Grouping by name, id and version collapses repeated rows for the same version.
        groupByList = new ArrayList();
        groupByList.add(extName);
        groupByList.add(idColumn);
        groupByList.add(new Column("ExtensionDetails", "VERSION"));
        GroupByClause gpClsExt = new GroupByClause(groupByList);
        extListQuery.setGroupByClause(gpClsExt);
        DerivedTable ExtensionTable = new DerivedTable("ExtensionTable", extListQuery);
        SelectQuery finalSq = new SelectQueryImpl(ExtensionTable);
        // Joining on ID and VERSION = MAX keeps only each app's highest configured version, e.g.
        // configured versions 1.0 and 1.2 leave only the 1.2 row.
        finalSq.addJoin(new Join(ExtensionTable, subQueryTable, new String[]{"ID", "VERSION"}, new String[]{"ID", "MAX"}, 2));
        // These joins add EXTENSION_ID for that version and BROWSER_TYPE for the app.
        finalSq.addJoin(new Join(ExtensionTable, Table.getTable("ExtensionDetails"), new String[]{"ID", "VERSION"}, new String[]{"ID", "VERSION"}, 2));
        finalSq.addJoin(new Join("ExtensionDetails", "ExtensionGroups", new String[]{"ID"}, new String[]{"ID"}, 2));
        // The first pass only counts distinct app ids for the paging block; its select column is
        // swapped for the real ones before the fetch.
        finalSq.addSelectColumn(new Column("subQueryTable", "ID").distinct().count());
        Connection conn = null;
        DataSet ds = null;
        JSONArray extensionsArray = new JSONArray();
        JSONObject extensionsJSON = new JSONObject();
        JSONObject pagingJSON = new JSONObject();
        try {
            // The id filter applies to both the count and the fetch.
            String idValue = parameter.optString("id", null);
            if (idValue != null) {
                finalSq.setCriteria(new Criteria(new Column("subQueryTable", "ID"), idValue, QueryConstants.EQUAL));
            }
            int count = DBUtil.getRecordCount(finalSq);
            // With no matches no paging key is written and managed_extensions is an empty array.
            if (count != 0) {
                pagingJSON = pagingUtil.getPagingJSON(count);
                if (pagingJSON != null) {
                    response.put("paging", pagingJSON);
                }
                finalSq.removeSelectColumn(new Column("subQueryTable", "ID").distinct().count());
                finalSq.addSelectColumn(new Column("subQueryTable", "ID"));
                finalSq.addSelectColumn(new Column("ExtensionTable", "VERSION"));
                finalSq.addSelectColumn(new Column("ExtensionTable", "NAME"));
                finalSq.addSelectColumn(new Column("ExtensionDetails", "EXTENSION_ID"));
                finalSq.addSelectColumn(new Column("ExtensionGroups", "BROWSER_TYPE"));
                // The page window comes from the paging start and limit, with rows ordered by
                // EXTENSION_ID.
                finalSq.setRange(new Range(pagingUtil.getStartIndex(), pagingUtil.getLimit()));
                finalSq.addSortColumn(new SortColumn("ExtensionDetails", "EXTENSION_ID", true));
                RelationalAPI relapi = RelationalAPI.getInstance();
                conn = relapi.getConnection();
                ds = relapi.executeQuery(finalSq, conn);
                while (ds.next()) {
                    extensionsJSON = new JSONObject();
                    // Values are read by lower-case alias for name, id and version, and by column
                    // name for the rest.
                    extensionsJSON.put("extension_name", ds.getValue("name"));
                    extensionsJSON.put("id", ds.getValue("id"));
                    extensionsJSON.put("latest_version", ds.getValue("version"));
                    Long id;
                    JSONObject temp;
                    List idList;
                    // A small JSON shaped like the addExtension request lets
                    // getProfileIdFromExtensionID be reused; it sets manifest
                    // "extension_distribution_id" when an untrashed profile holds this binary.
                    temp = new JSONObject();
                    idList = new ArrayList();
                    idList.add((Long) ds.getValue("EXTENSION_ID"));
                    temp.put("old_version_id_list", idList);
                    temp.put("manifest", new JSONObject());
                    getProfileIdFromExtensionID(temp);
                    id = temp.getJSONObject("manifest").optLong("extension_distribution_id", -1l);
                    extensionsJSON.put("extension_id", id);
                    extensionsJSON.put("browser_type", ds.getValue("BROWSER_TYPE"));
                    // Rows without such a profile are dropped after paging, so a page can hold
                    // fewer entries than the limit.
                    if (!id.equals(-1l)) {
                        extensionsArray.put(extensionsJSON);
                    }
                }
            }
            response.put("managed_extensions", extensionsArray);
            return response;
        } catch (Exception ex) {
            // Failures are swallowed here; nothing propagates to the caller beyond the log entry.
            logger.log(Level.SEVERE, null, ex);
        } finally {
            if (ds != null) {
                try {
                    ds.close();
                } catch (SQLException ex) {
                    logger.log(Level.SEVERE, null, ex);
                }
            }
            if (conn != null) {
                try {
                    conn.close();
                } catch (SQLException ex) {
                    logger.log(Level.SEVERE, null, ex);
                }
            }
        }
        // reached only when the listing query failed
        return pagingJSON;
    }

    /**
     * Finds earlier binaries of the app, inserts ManagedBinaries, BinaryDetails and
     * BmExtPackageToExtRel rows when the manifest's extension_id differs from the newest one
     * found, and returns the binary id. It also sets json "old_version_id_list", may set the
     * profile id and "last_version_id", and copies file_path, package_id and img_file into the
     * manifest.
     */
    public Long addBinaryDetails(JSONObject json) throws Exception {
        String appId = json.getString("app_id");
        SelectQuery lastVersionQuery = new SelectQueryImpl(Table.getTable("ExtensionDetails"));
        lastVersionQuery.addJoin(new Join("ExtensionDetails", "ManagedBinaries", new String[]{"EXTENSION_ID"}, new String[]{"BINARY_ID"}, 2));
        Column extId = new Column("ExtensionDetails", "EXTENSION_ID");
        Column version = new Column("ExtensionDetails", "VERSION").maximum();
        lastVersionQuery.addSelectColumn(extId);
        lastVersionQuery.addSelectColumn(version);
        Criteria extGroupCriteria = new Criteria(new Column("ExtensionDetails", "ID"), appId, QueryConstants.EQUAL);
        lastVersionQuery.setCriteria(extGroupCriteria);
        List groupByList = new ArrayList();
        groupByList.add(extId);
        GroupByClause gpc = new GroupByClause(groupByList);
        lastVersionQuery.setGroupByClause(gpc);
        // Grouped per EXTENSION_ID and sorted by version descending; the first value is taken as
        // the latest binary, e.g. binaries 10 at 1.0 and 12 at 1.1 make previous_version_id 12,
        // with both in the old list.
        lastVersionQuery.addSortColumn(new SortColumn(version, false));
        DataObject lastVersionDO = DataAccess.get(lastVersionQuery);
        // -1 means no earlier binary exists, which also skips the profile lookup below.
        Long previous_version_id = -1l;
        if (lastVersionDO != null && !lastVersionDO.isEmpty()) {
            Iterator itr = lastVersionDO.getRows("ExtensionDetails");
            previous_version_id = (Long) lastVersionDO.getFirstValue("ExtensionDetails", "EXTENSION_ID");
            List oldVersionList = new ArrayList();
            while (itr.hasNext()) {
                Row oldVersionRow = (Row) itr.next();
                oldVersionList.add(oldVersionRow.get("EXTENSION_ID"));
            }
            json.put("old_version_id_list", oldVersionList);
        }
        Long binaryId = json.getJSONObject("manifest").getLong("extension_id");
        // Adding the newest existing binary again inserts nothing and returns that id unchanged.
        if (!binaryId.equals(previous_version_id)) {
            Row managedBinaryRow = new Row("ManagedBinaries");
            managedBinaryRow.set("BINARY_ID", json.getJSONObject("manifest").get("extension_id"));
            Row binaryDetailsRow = new Row("BinaryDetails");
            binaryDetailsRow.set("BINARY_ID", json.getJSONObject("manifest").get("extension_id"));
            binaryDetailsRow.set("CRX_FILE_PATH", json.get("collection_path"));
            binaryDetailsRow.set("ICON", json.get("img_file"));
            Row binaryPackageRow = new Row("BmExtPackageToExtRel");
            binaryPackageRow.set("BINARY_ID", json.getJSONObject("manifest").get("extension_id"));
            binaryPackageRow.set("PACKAGE_ID", json.get("package_id"));
            DataObject binaryDO = DataAccess.constructDataObject();
            binaryDO.addRow(managedBinaryRow);
            binaryDO.addRow(binaryDetailsRow);
            binaryDO.addRow(binaryPackageRow);
            DataAccess.add(binaryDO);
            binaryId = (Long) managedBinaryRow.get("BINARY_ID");
        }
        // "old_version_id_list" exists only when an earlier binary was found;
        // getProfileIdFromExtensionID reads it with get, which throws when it is missing.
        if (previous_version_id != -1l) {
            getProfileIdFromExtensionID(json);
        }
        json.getJSONObject("manifest").put("file_path", json.get("collection_path"));
        json.getJSONObject("manifest").put("package_id", json.get("package_id"));
        json.getJSONObject("manifest").put("img_file", json.get("img_file"));
        return binaryId;
    }

    /**
     * Looks up one binary by "binary_id" and returns its manifest fields, browser type and
     * permission display names. When binary details exist it adds file path, icon and the names of
     * permissions allowed in its distribution config. Returns an empty JSON for an unknown binary.
     */
    public JSONObject getExtensionDetails(JSONObject json) throws Exception {
        Criteria cr = new Criteria(new Column("ExtensionDetails", "EXTENSION_ID"), json.get("binary_id"), QueryConstants.EQUAL);
        SelectQuery sq = new SelectQueryImpl(Table.getTable("ExtensionDetails"));
        sq.addJoin(new Join("ExtensionDetails", "ExtensionGroups", new String[]{"ID"}, new String[]{"ID"}, 1));
        sq.addJoin(new Join("ExtensionGroups", "DetectedExtensionPermission", new String[]{"EXTENSION_GROUP_ID"}, new String[]{"EXTENSION_GROUP_ID"}, 1));
        sq.addJoin(new Join("DetectedExtensionPermission", "ExtensionPermissions", new String[]{"EXTN_PERMISSIONS"}, new String[]{"PERMISSIONS_ID"}, 1));
        sq.addJoin(new Join("ExtensionDetails", "BinaryDetails", new String[]{"EXTENSION_ID"}, new String[]{"BINARY_ID"}, 1));
        sq.addSelectColumn(new Column("ExtensionDetails", "*"));
        sq.addSelectColumn(new Column("ExtensionPermissions", "*"));
        sq.addSelectColumn(new Column("BinaryDetails", "*"));
        sq.addSelectColumn(new Column("ExtensionGroups", "*"));
        sq.setCriteria(cr);
        DataObject extensionDO = DataAccess.get(sq);
        JSONObject extensionDetails = new JSONObject();
        if (extensionDO != null && !extensionDO.isEmpty()) {
            Row extensionDetail = extensionDO.getFirstRow("ExtensionDetails");
            extensionDetails.put("extensionname", extensionDetail.get("NAME"));
            extensionDetails.put("description", extensionDetail.get("DESCRIPTION"));
            extensionDetails.put("homepageurl", extensionDetail.get("HOMEPAGE_URL"));
            extensionDetails.put("id", extensionDetail.get("ID"));
            extensionDetails.put("shortname", extensionDetail.get("SHORT_NAME"));
            extensionDetails.put("version", extensionDetail.get("VERSION"));
            extensionDetails.put("updateurl", extensionDetail.get("UPDATE_URL"));
            extensionDetail = extensionDO.getFirstRow("ExtensionGroups");
            extensionDetails.put("browser_type", extensionDetail.get("BROWSER_TYPE"));
            // Each permission id is turned into a display name with its own
            // ExtensionPermissionsExtn lookup and I18N.
            Iterator perItr = extensionDO.getRows("ExtensionPermissions");
            Row permissionRow;
            Long permissionId;
            JSONArray permissions = new JSONArray();
            while (perItr.hasNext()) {
            	permissionRow = (Row) perItr.next();
            	permissionId =(Long) permissionRow.get("PERMISSIONS_ID");
                permissions.put(I18N.getMsg(""+DBUtil.getValueFromDB("ExtensionPermissionsExtn",
                        "PERMISSIONS_ID", permissionId, "PERMISSIONS_NAME")));
            }
            extensionDetails.put("permissions", permissions);
            if (extensionDO.containsTable("BinaryDetails")) {
                Row binaryDetails = extensionDO.getFirstRow("BinaryDetails");
                if (binaryDetails != null) {
                    extensionDetails.put("crx_path", binaryDetails.get("CRX_FILE_PATH"));
                    extensionDetails.put("img_file", binaryDetails.get("ICON"));
                    JSONObject request = new JSONObject();
                    request.put("extension_id", json.get("binary_id"));
                    // The request is filled in place; allowed permissions are added only if this
                    // call put "config_data_item_id" there.
                    new ExtensionDistributionHandler().getProfileRelatedIdsFromExtensionID(request);
                    if(request.has("config_data_item_id")){
                    	extensionDetails.put("allowed_permissions", com.me.bmp.util.JSONUtil.convertJSONArraysJSONKeyValuesToList(getAllowedPermssionDetails(request),"name"));
                    }
                    
                }
            }
        }
        return extensionDetails;
    }

    /**
     * Looks for an untrashed profile whose collection config includes any binary in
     * "old_version_id_list", walking ExtensionDistributionConfigRel, ConfigDataItem, ConfigData,
     * CfgDataToCollection and ProfileToCollection to Profile. On a match it sets manifest
     * "extension_distribution_id" and json "last_version_id"; otherwise json is left unchanged.
     * Needs both "old_version_id_list" and "manifest".
     */
    public void getProfileIdFromExtensionID(JSONObject json) throws JSONException, DataAccessException {
        // Callers put a java List, which org.json stores as a JSONArray, so the cast holds.
        List idList = (List) com.adventnet.sym.server.mdm.util.JSONUtil.getInstance().convertLongJSONArrayTOList((JSONArray) json.get("old_version_id_list"));
        SelectQuery lastConfExtQuery = new SelectQueryImpl(Table.getTable("ExtensionDistributionConfigRel"));
        lastConfExtQuery.addJoin(new Join("ExtensionDistributionConfigRel", "ConfigDataItem", new String[]{"CONFIG_DATA_ITEM_ID"}, new String[]{"CONFIG_DATA_ITEM_ID"}, 2));
        lastConfExtQuery.addJoin(new Join("ConfigDataItem", "ConfigData", new String[]{"CONFIG_DATA_ID"}, new String[]{"CONFIG_DATA_ID"}, 2));
        lastConfExtQuery.addJoin(new Join("ConfigData", "CfgDataToCollection", new String[]{"CONFIG_DATA_ID"}, new String[]{"CONFIG_DATA_ID"}, 2));
        lastConfExtQuery.addJoin(new Join("CfgDataToCollection", "ProfileToCollection", new String[]{"COLLECTION_ID"}, new String[]{"COLLECTION_ID"}, 2));
        lastConfExtQuery.addJoin(new Join("ProfileToCollection", "Profile", new String[]{"PROFILE_ID"}, new String[]{"PROFILE_ID"}, 2));
        lastConfExtQuery.setCriteria(new Criteria(new Column("ExtensionDistributionConfigRel", "BINARY_ID"), idList.toArray(), QueryConstants.IN)
                .and(new Criteria(new Column("Profile", "IS_MOVED_TO_TRASH"),Boolean.FALSE,QueryConstants.EQUAL)));
        lastConfExtQuery.addSelectColumn(new Column(null, "*"));
        DataObject lastConfProfileDO = DataAccess.get(lastConfExtQuery);
        if (lastConfProfileDO != null && !lastConfProfileDO.isEmpty()) {
            // With several matches the first row wins; no sort is set, so row order decides which
            // profile that is.
            json.getJSONObject("manifest").put("extension_distribution_id", lastConfProfileDO.getFirstValue("ProfileToCollection", "PROFILE_ID"));
            json.put("last_version_id", lastConfProfileDO.getFirstValue("ExtensionDistributionConfigRel", "BINARY_ID"));
        }
    }

    /**
     * Parses the file as CMS signed data, takes the first signer, finds its certificate in the
     * embedded store and returns the first CN of that certificate's subject as a string. Throws
     * when the file is unreadable or has no signer, no matching certificate or no CN.
     */
    public String getFirefoxExtensionId(String mozilla_rsa_file) throws IOException, CMSException {
        byte[] keyBytes = Files.readAllBytes(Paths.get(mozilla_rsa_file));
        SignerInformation signerInformation = (SignerInformation) new CMSSignedData(keyBytes).getSignerInfos().getSigners().iterator().next();
        Store certs = new CMSSignedData(keyBytes).getCertificates();
        X509CertificateHolder cert = (X509CertificateHolder) certs.getMatches(signerInformation.getSID()).iterator().next();
        RDN cn = cert.getSubject().getRDNs(BCStyle.CN)[0];
        return IETFUtils.valueToString(cn.getFirst().getValue());
    }

    /**
     * Reports whether any ExtensionDetails row with this app id is linked to a package, and stores
     * the query result on json as "data_object" for addPackage to reuse.
     */
    public boolean getPackageDetailsForAppid(JSONObject json) throws JSONException, DataAccessException {
        String appId = json.getString("app_id");
        SelectQuery sq = new SelectQueryImpl(Table.getTable("ExtensionDetails"));
        sq.addJoin(new Join("ExtensionDetails", "BmExtPackageToExtRel", new String[]{"EXTENSION_ID"}, new String[]{"BINARY_ID"}, 2));
        sq.addJoin(new Join("BmExtPackageToExtRel", "MdPackge", new String[]{"PACKAGE_ID"}, new String[]{"PACKAGE_ID"}, 2));
        sq.addSelectColumn(new Column("ExtensionDetails", "*"));
        sq.addSelectColumn(new Column("MdPackge", "*"));
        Criteria extGroupCr = new Criteria(new Column("ExtensionDetails", "ID"), appId, QueryConstants.EQUAL);
        sq.setCriteria(extGroupCr);
        DataObject extDo = DataAccess.get(sq);
        json.put("data_object", extDo);
        if (extDo != null && !extDo.isEmpty()) {
            return true;
        }
        return false;
    }
}
