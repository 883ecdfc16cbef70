/*
 * Handles browser-router profile messages. Each method reads IDs from
 * msg_header.resource_identifier, msg_header.filters or msg_body and checks that the profile
 * exists through the inherited validateIfProfileFound. It then delegates to the profile,
 * configuration, publishing and distribution helpers. Payload edits and publishing act on the
 * profile's most recent collection and are refused with 409 once that collection's status is 110.
 * The profile ID is read as route_id by the get, add and modify methods, and as browser_route_id
 * by delete, clone, publish, sync and unsync. Sync and unsync hand profile and device sets to
 * BrowserRouterDistributionHandler.
 */
package com.me.bmp.server.browserrouter;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.i18n.I18N;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.mdm.config.ProfileUtil;
import com.adventnet.sym.server.mdm.util.JSONUtil;
import com.me.bmp.server.config.BMPConfigUtil;
import com.me.bmp.server.config.BMPProfileConfigHandler;
import com.me.bmp.server.config.BMPProfileUtil;
import com.me.bmp.server.config.ConfigRetriever;
import com.me.bmp.server.profiles.BSPProfileFacade;
import com.me.bmp.server.profiles.BSPProfileHandler;
import com.me.bmp.server.util.BSPUtil;
import com.me.devicemanagement.framework.server.authentication.DMUserHandler;
import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.util.DBUtil;
import com.me.mdm.http.HttpException;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BrowserRouterFacade extends BSPProfileFacade {

    Logger logger = Logger.getLogger("BMPConfigurationLogger");

    /**
     * Returns the profile bean fields renamed for the router API, plus version numbers and the
     * payloads that the inherited getPayload builds from the same message.
     */
    public JSONObject getRouterProfile(JSONObject message) throws Exception {
        Long profileId = message.getJSONObject("msg_header").getJSONObject("resource_identifier").getLong("route_id");

        HashSet set = new HashSet();
        set.add(profileId);
        validateIfProfileFound(set);

        JSONObject profileDetails = JSONUtil.mapToJSON(BSPProfileHandler.getProfileBeanMap(profileId, null));
        // Highest PROFILE_VERSION among the profile's collections; null, when no row matches, is
        // shown as 1 below.
        Integer latestVersion = (Integer) DBUtil.getMaxOfValue("ProfileToCollection", "PROFILE_VERSION", new Criteria(Column.getColumn("ProfileToCollection", "PROFILE_ID"), profileId, 0));
        Integer latestPublishedVersion = null;
        try {
            // Any failure fetching the first published collection is only logged, which leaves the
            // value null so the response shows "--" instead of failing.
            latestPublishedVersion = (Integer) ((Properties) BMPProfileUtil.getInstance().getPublishedCollectionDetailsForProfile(new Long[]{profileId}).get(0)).get("PROFILE_VERSION");
        } catch (Exception ex) {
            logger.log(Level.SEVERE, null, ex);
        }
        JSONUtil.renameKey(profileDetails, "profile_name", "router_profile_name");
        JSONUtil.renameKey(profileDetails, "profile_id", "router_profile_id");
        profileDetails.put("latest_version", latestVersion == null ? 1 : latestVersion);
        profileDetails.put("latest_published_version", latestPublishedVersion == null ? "--" : latestPublishedVersion);
        profileDetails.put("router_payloads", getPayload(message));
        return profileDetails;
    }

    public JSONObject addRouterPayload(JSONObject message) throws Exception {
        // optLong yields 0 rather than null when route_id is absent, so the check below is
        // effectively the zero test.
        Long profileID = message.getJSONObject("msg_header").getJSONObject("resource_identifier").optLong("route_id");
        JSONObject requestJSON = message.getJSONObject("msg_body");
        if (profileID == null || profileID == 0) {
            profileID = requestJSON.getLong("PROFILE_ID");
            // The ID taken from the body is written back into the header because getPayload at the
            // end reads the header.
            message.getJSONObject("msg_header").getJSONObject("resource_identifier").put("route_id", profileID);
        }
        Long collectionID = BSPProfileHandler.getRecentProfileCollectionID(profileID);
        validateIfProfileFound(new HashSet<>(Arrays.asList(profileID)));
        int currentCollectionStatus = (Integer) DBUtil.getValueFromDB("CollectionStatus", "COLLECTION_ID", collectionID, "PROFILE_COLLECTION_STATUS");
        // Status 110 means the recent collection can no longer be changed, so adding a payload is
        // refused with 409.
        if (currentCollectionStatus == 110) {
            throw new HttpException(409, I18N.getMsg("bmp.profile.modifyFailed", new Object[0]));
        }
        // Fixed configuration ID for router payloads. The label, bean name and table name are all
        // looked up from it.
        int configID = 64100;
        requestJSON.put("PROFILE_ID", profileID);
        requestJSON.put("COLLECTION_ID", collectionID);
        String configLabel = BMPConfigUtil.getConfigLabel(configID);
        JSONObject individualPayloadJSON = new JSONObject();

        individualPayloadJSON.put("CURRENT_CONFIG", configLabel);
        individualPayloadJSON.put("CONFIG_NAME", configLabel);
        individualPayloadJSON.put("CONFIG_ID", configID);
        individualPayloadJSON.put("COLLECTION_ID", collectionID);
        individualPayloadJSON.put("APP_CONFIG", false);

        ConfigRetriever.getInstance();
        String beanName = ConfigRetriever.getBeanName(configID);
        // The request's PAYLOADS object is decorated with bean, table and config metadata. It is
        // then nested under the config label inside the wrapper passed to
        // addOrModifyConfiguration.
        JSONObject tempJSON = requestJSON.getJSONObject("PAYLOADS");

        tempJSON.put("BEAN_NAME", beanName);
        tempJSON.put("CURRENT_CONFIG", configLabel);
        tempJSON.put("CONFIG_NAME", configLabel);
        tempJSON.put("CONFIG_ID", configID);
        ConfigRetriever.getInstance();
        tempJSON.put("TABLE_NAME", ConfigRetriever.tablemapper.get(configID));
        tempJSON.put("CONFIG_TYPE", 3);

        individualPayloadJSON.put(configLabel, tempJSON);
        BMPProfileConfigHandler.addOrModifyConfiguration(individualPayloadJSON);
        JSONObject resourceJSON = message.getJSONObject("msg_header").getJSONObject("resource_identifier");
        // getLong throws if addOrModifyConfiguration has not put CONFIG_DATA_ITEM_ID into the
        // wrapper. The new ID goes into the header so getPayload returns the payload just created.
        resourceJSON.put("router_payload_id", individualPayloadJSON.getLong("CONFIG_DATA_ITEM_ID"));
        JSONObject messageHeader = message.getJSONObject("msg_header");
        messageHeader.put("resource_identifier", resourceJSON);
        message.put("msg_header", messageHeader);
        return getPayload(message);

    }

    public JSONObject modifyRouterPayload(JSONObject message) throws Exception {
        Long profileID = message.getJSONObject("msg_header").getJSONObject("resource_identifier").optLong("route_id");
        // The collection is looked up before validation, so an unknown or missing route_id
        // (optLong gives 0) is resolved before validateIfProfileFound rejects it.
        Long collectionID = BSPProfileHandler.getRecentProfileCollectionID(profileID);
        JSONObject requestJSON = message.getJSONObject("msg_body");
        validateIfProfileFound(new HashSet<>(Arrays.asList(profileID)));
        int currentCollectionStatus = (Integer) DBUtil.getValueFromDB("CollectionStatus", "COLLECTION_ID", collectionID, "PROFILE_COLLECTION_STATUS");
        if (currentCollectionStatus == 110) {
            throw new HttpException(409, I18N.getMsg("bmp.profile.modifyFailed", new Object[0]));
        }
        // Existing URL and group domain rows keyed by this collection are deleted before the
        // payload is re-added. The request's domain lists therefore replace the stored ones
        // instead of adding to them.
        Criteria deleteDomainRouter = new Criteria(new Column("RouterUrlDomainDetails", "ROUTER_ID"), collectionID, 0);
        Criteria deleteDomainGroupRouter = new Criteria(new Column("RouterGroupDomainDetails", "ROUTER_ID"), collectionID, 0);
        BSPUtil.getPersistence().delete(deleteDomainRouter);
        BSPUtil.getPersistence().delete(deleteDomainGroupRouter);
        requestJSON.put("PROFILE_ID", profileID);
        requestJSON.put("COLLECTION_ID", collectionID);

        BrowserRouterHandler.getInstance().addBrowserRouterPayload(requestJSON);

        // Returns the whole profile view rather than just the payload. getRouterProfile reads the
        // same route_id from the header.
        return getRouterProfile(message);

    }

    public JSONObject getRouterPayload(JSONObject message) throws Exception {
        return null;

    }

    @Override
    public void deletePayload(JSONObject message) {
        try {
            // getLong throws JSONException when either ID is missing; the catch below maps that to
            // 400.
            Long profileID = message.getJSONObject("msg_header").getJSONObject("resource_identifier").getLong("browser_route_id");
            Long configDataItemID = message.getJSONObject("msg_header").getJSONObject("resource_identifier").getLong("router_payload_id");
            validateIfProfileFound(new HashSet<>(Arrays.asList(profileID)));

            JSONObject configDetails = BMPProfileConfigHandler.getConfigDetailsForConfigDataItem(configDataItemID);

            // An empty result for the config data item is reported as 404 before any delete is
            // attempted.
            if (configDetails.length() == 0) {
                throw new HttpException(404, "Payload not found");
            }
            if (configDataItemID != null) {
                Row row = new Row("ConfigDataItem");
                row.set("CONFIG_DATA_ITEM_ID", configDataItemID);
                try {
                    // Deletes the ConfigDataItem row matching the given CONFIG_DATA_ITEM_ID; a
                    // DataAccessException becomes 500 with its message.
                    DataAccess.delete(row);
                } catch (DataAccessException ex) {
                    logger.log(Level.SEVERE, null, ex);
                    throw new HttpException(500, ex.getMessage());
                }
            }
        } catch (SyMException e) {
            // SyMExceptions from validation or lookups keep their error code when turned into HTTP
            // errors.
            throw new HttpException(e.getErrorCode(), e.getMessage());
        } catch (JSONException e) {
            logger.log(Level.SEVERE, "Exception in deleting the row in configdataitem", e);
            throw new HttpException(400, e.getMessage());
        }
    }

    @Override
    public JSONObject cloneProfile(JSONObject message) throws Exception {
        Long profileId = message.getJSONObject("msg_header").getJSONObject("resource_identifier").optLong("browser_route_id");
        // The parent cloneProfile reads profile_id, so the router ID is copied under that key
        // first. optLong puts 0 there when browser_route_id is absent.
        message.getJSONObject("msg_header").getJSONObject("resource_identifier").put("profile_id", profileId);
        return super.cloneProfile(message);
    }

    @Override
    public void publishProfile(JSONObject message) throws JSONException, Exception {
        Long profileID = message.getJSONObject("msg_header").getJSONObject("resource_identifier").getLong("browser_route_id");
        validateIfProfileFound(new HashSet<>(Arrays.asList(profileID)));
        Long loginId = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginID();
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("CUSTOMER_ID", CustomerInfoUtil.getInstance().getCustomerId());
        Long collectionID = BSPProfileHandler.getRecentProfileCollectionID(profileID);
        int currentCollectionStatus = (Integer) DBUtil.getValueFromDB("CollectionStatus", "COLLECTION_ID", collectionID, "PROFILE_COLLECTION_STATUS");
        // A recent collection already at status 110 is refused with 409, so an unchanged
        // collection is not published twice.
        if (currentCollectionStatus == 110) {
            throw new HttpException(409, "Profile already published.");
        }
        jsonObject.put("COLLECTION_ID", collectionID);
        jsonObject.put("PROFILE_ID", profileID);
        jsonObject.put("PLATFORM_TYPE", new ProfileUtil().getPlatformType(profileID));
        jsonObject.put("APP_CONFIG", false);
        // LAST_MODIFIED_BY is the DC user ID mapped from the current login ID, not the login ID
        // itself.
        jsonObject.put("LAST_MODIFIED_BY", DMUserHandler.getDCUserID(loginId));
        BrowserRouterHandler.getInstance().publishBMPRouter(jsonObject);
    }

    @Override
    public JSONObject getProfilesList(JSONObject parameter) throws JSONException, SQLException {
        // Only the filters object of the header is used from here on.
        parameter = parameter.getJSONObject("msg_header").getJSONObject("filters");
        SelectQuery sq = new SelectQueryImpl(Table.getTable("Profile"));
        sq.addJoin(new Join("Profile", "ProfileToCollection",
                new String[]{"PROFILE_ID"}, new String[]{"PROFILE_ID"}, Join.INNER_JOIN));
        sq.addJoin(new Join("ProfileToCollection", "CollectionStatus",
                new String[]{"COLLECTION_ID"}, new String[]{"COLLECTION_ID"}, Join.INNER_JOIN));
        // The inner join to RecentProfileToColln keeps only rows whose collection appears there,
        // one per profile if that table holds one per profile. The published filter then applies
        // to that collection only.
        sq.addJoin(new Join("ProfileToCollection", "RecentProfileToColln",
                new String[]{"COLLECTION_ID"}, new String[]{"COLLECTION_ID"}, Join.INNER_JOIN));
        sq.addSelectColumn(new Column(null, "*"));
        Criteria cr = new Criteria(new Column("Profile", "IS_MOVED_TO_TRASH"), false, QueryConstants.EQUAL);
        if (parameter.has("search")) {
            cr = cr.and(new Criteria(new Column("Profile", "PROFILE_NAME"), parameter.get("search"), QueryConstants.CONTAINS));
        }
        // Only the presence of the published key matters; its value is not read.
        if (parameter.has("published")) {
            if (cr != null) {
                cr = cr.and(new Criteria(new Column("CollectionStatus", "PROFILE_COLLECTION_STATUS"), 110,
                        QueryConstants.EQUAL));
            } else {
                cr = new Criteria(new Column("CollectionStatus", "PROFILE_COLLECTION_STATUS"), 110, QueryConstants.EQUAL);
            }
        }
        // Restricts the list to profiles of type 64011, on top of the trash filter and the
        // optional filters.
        cr = cr.and(new Criteria(new Column("Profile", "PROFILE_TYPE"), 64011, QueryConstants.EQUAL));
        if (parameter.has("criteria")) {
            // A criteria entry must hold a Criteria object. Because the cast runs before the try,
            // any other type fails with ClassCastException instead of a 500 HttpException.
            cr = cr.and((Criteria) parameter.get("criteria"));
        }
        Connection conn = null;
        DataSet ds = null;
        try {
            if (cr != null) {
                sq.setCriteria(cr);
            }
            RelationalAPI rapi = RelationalAPI.getInstance();
            conn = rapi.getConnection();
            ds = rapi.executeQuery(sq, conn);
            JSONArray selectedProfileArray = new JSONArray();
            JSONObject profile;
            JSONObject response = new JSONObject();
            // Each result row yields only the profile ID and name under the browser_router keys.
            while (ds.next()) {
                profile = new JSONObject();
                profile.put("browser_router_id", ds.getValue("PROFILE_ID"));
                profile.put("browser_router_name", ds.getValue("PROFILE_NAME"));
                selectedProfileArray.put(profile);
            }
            response.put("browser_router", selectedProfileArray);
            return response;
        } catch (Exception ex) {
            logger.log(Level.SEVERE, null, ex);
            throw new HttpException(500, ex.getMessage());
        } finally {
            if (ds != null) {
                try {
                    ds.close();
                } catch (Exception ex) {
                    logger.log(Level.SEVERE, null, ex);
                }
            }
            if (conn != null) {
                conn.close();
            }
        }
    }

    public JSONObject syncRouterProfiles(JSONObject message) throws HttpException, JSONException {
        try {
            // optInt and optLong return 0 for absent keys, and 0 is turned into null below.
            // Example: with no version_id, associateProfile receives null and pushes the published
            // collections of every profile in the set.
            Integer version = message.getJSONObject("msg_header").getJSONObject("resource_identifier").optInt("version_id");
            Long profileID = message.getJSONObject("msg_header").getJSONObject("resource_identifier").optLong("browser_route_id");
            if (profileID == 0) {
                profileID = null;
            }
            if (version == 0) {
                version = null;
            }
            HashSet<Long> profileSet = null;
            // A single browser_route_id in the header takes precedence; otherwise the body's
            // PROFILE_IDS array supplies the set.
            if (profileID != null) {
                profileSet = new HashSet<>(Arrays.asList(message.getJSONObject("msg_header").getJSONObject("resource_identifier").getLong("browser_route_id")));
            } else {
                profileSet = new HashSet<>(JSONUtil.getInstance().convertLongJSONArrayTOList(message.getJSONObject("msg_body").getJSONArray("PROFILE_IDS")));
            }
            String urlFilter = message.getJSONObject("msg_header").getJSONObject("filters").optString("devices");
            HashSet<Long> resourceSet = new BSPUtil().parseDevicesFromJSON(message.getJSONObject("msg_body"));
            // Device IDs come from msg_body through BSPUtil, and the method returns null once the
            // association has been queued.
            new BrowserRouterDistributionHandler().associateProfile(profileSet, version, resourceSet);
            return null;
        } catch (SyMException e) {
            logger.log(Level.SEVERE, null, e);
            throw new HttpException(e.getErrorCode(), e.getMessage());
        }
    }

    /**
     * Mirrors syncRouterProfiles with the same ID and version handling, but calls
     * disassociateProfile, which picks collections from current assignments.
     */
    public JSONObject unSyncRouterProfiles(JSONObject message) throws HttpException, JSONException {
        try {
            Integer version = message.getJSONObject("msg_header").getJSONObject("resource_identifier").optInt("version_id");
            Long profileID = message.getJSONObject("msg_header").getJSONObject("resource_identifier").optLong("browser_route_id");
            if (profileID == 0) {
                profileID = null;
            }
            if (version == 0) {
                version = null;
            }
            HashSet<Long> profileSet = null;
            if (profileID != null) {
                profileSet = new HashSet<>(Arrays.asList(message.getJSONObject("msg_header").getJSONObject("resource_identifier").getLong("browser_route_id")));
            } else {
                profileSet = new HashSet<>(JSONUtil.getInstance().convertLongJSONArrayTOList(message.getJSONObject("msg_body").getJSONArray("PROFILE_IDS")));
            }
            String urlFilter = message.getJSONObject("msg_header").getJSONObject("filters").optString("devices");
            HashSet<Long> resourceSet = new BSPUtil().parseDevicesFromJSON(message.getJSONObject("msg_body"));
            new BrowserRouterDistributionHandler().disassociateProfile(profileSet, version, resourceSet);
            return null;
        } catch (SyMException e) {
            logger.log(Level.SEVERE, null, e);
            throw new HttpException(e.getErrorCode(), e.getMessage());
        }
    }

}
