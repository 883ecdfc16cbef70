/*
 * Serves Java Rules Manager profile requests: most methods read the profile id from
 * msg_header.resource_identifier.jr_id, check that the profile exists with validateIfProfileFound,
 * and work on the profile's most recent collection. Adding, modifying and publishing refuse with
 * HTTP 409 once that collection has status 110. The add and modify paths finish by calling
 * getJrmProfile, which in turn calls getJrmPayload, so the response is read back from storage
 * after the write. Listing runs its own query over the profile tables. Association and
 * dissociation turn request ids into sets handed to JavaRulesManagerDistributionHandler, while
 * storing and publishing go through JavaRulesManagerHandler.
 */
package com.me.bmp.server.javarulesmanager;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.i18n.I18N;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.mdm.config.ProfileUtil;
import com.adventnet.sym.server.mdm.util.JSONUtil;
import com.me.bmp.server.command.BMPCommandRepository;
import com.me.bmp.server.config.BMPProfileConfigHandler;
import com.me.bmp.server.config.BMPProfileUtil;
import com.me.bmp.server.profiles.BSPProfileFacade;
import com.me.bmp.server.profiles.BSPProfileHandler;
import com.me.bmp.server.util.BSPUtil;
import com.me.devicemanagement.framework.server.authentication.DMUserHandler;
import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.util.DBUtil;
import com.me.devicemanagement.framework.server.util.SyMUtil;
import com.me.mdm.http.HttpException;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JavaRulesManagerFacade extends BSPProfileFacade {

    /**
     * Shared by all methods; failures are logged at SEVERE before being rethrown or, in a few
     * places, only recorded.
     */
    Logger logger = Logger.getLogger("BMPConfigurationLogger");

    /**
     * Builds the profile detail response from four parts. The first is the profile bean map. The
     * second is the highest PROFILE_VERSION among the profile's collections as latest_version, or
     * 1 when no maximum is found. The third is the version of its published collection as
     * latest_published_version, or "--" when that lookup yields null or fails. The last is the
     * payload settings under java_rules. jr_id is read with getLong, so it must already be in the
     * header; addJrmPayload writes it there before calling this.
     */
    public JSONObject getJrmProfile(JSONObject message) throws Exception {

        Long jrm_id = message.getJSONObject("msg_header").getJSONObject("resource_identifier").getLong("jr_id");
        HashSet profileIds = new HashSet();
        profileIds.add(jrm_id);
        validateIfProfileFound(profileIds);

        JSONObject resultJSON = JSONUtil.mapToJSON(BSPProfileHandler.getProfileBeanMap(jrm_id, null));
        Integer version = (Integer) DBUtil.getMaxOfValue("ProfileToCollection", "PROFILE_VERSION", new Criteria(Column.getColumn("ProfileToCollection", "PROFILE_ID"), jrm_id, 0));
        Integer publishedVersion = null;
        try {
            // Any failure here, such as get(0) throwing on an empty published list, is only
            // logged, so an unpublished profile still gets a response.
            publishedVersion = (Integer) ((Properties)BMPProfileUtil.getInstance().getPublishedCollectionDetailsForProfile(new Long[]{jrm_id}).get(0)).get("PROFILE_VERSION");
        } catch (Exception ex) {
            logger.log(Level.SEVERE, null, ex);
        }
        resultJSON.put("latest_version", version == null ? 1 : version);
        resultJSON.put("latest_published_version", publishedVersion == null ? "--" : publishedVersion);
        resultJSON.put("java_rules", getJrmPayload(message));
        return resultJSON;
    }

    /**
     * Adds payload data to the profile's current collection. The profile id comes from the header
     * or, when absent there, from msg_body.PROFILE_ID.
     */
    public JSONObject addJrmPayload(JSONObject message) throws Exception {

        // optLong yields 0 rather than null when jr_id is missing, so the zero test below is what
        // selects the body fallback.
        Long jrm_id = message.getJSONObject("msg_header").getJSONObject("resource_identifier").optLong("jr_id");
        JSONObject msgBody = message.getJSONObject("msg_body");
        if (jrm_id == null || jrm_id == 0) {
            jrm_id = msgBody.getLong("PROFILE_ID");
            // Writing the id back into the header lets getJrmProfile, which reads jr_id with
            // getLong, find it at the end of this method.
            message.getJSONObject("msg_header").getJSONObject("resource_identifier").put("jr_id", jrm_id);
        }
        Long collectionId = BSPProfileHandler.getRecentProfileCollectionID(jrm_id);
        HashSet profileIds = new HashSet(Arrays.asList(jrm_id));
        validateIfProfileFound(profileIds);
        int status = (Integer) DBUtil.getValueFromDB("CollectionStatus", "COLLECTION_ID", collectionId, "PROFILE_COLLECTION_STATUS");
        // 110: the collection is already published
        if (status == 110) {
            throw new HttpException(409, I18N.getMsg("bmp.profile.modifyFailed", new Object[0]));
        }
        // The handler receives the target profile and collection inside the body itself.
        msgBody.put("PROFILE_ID", jrm_id);
        msgBody.put("COLLECTION_ID", collectionId);
        JavaRulesManagerHandler.getInstance().addJavaRulesManagerPayload(msgBody);
        JSONObject resultJSON = getJrmProfile(message);
        return resultJSON;
    }

    /**
     * Replaces the payload of the current collection. It deletes the rows of JRMForUrlDomains,
     * JRMForGroupDomains and JRMForCertDomains keyed by that collection, then stores the body
     * through the same handler call that addJrmPayload uses. Unlike addJrmPayload, there is no
     * fallback to the body for the profile id.
     */
    public JSONObject modifyJrmPayload(JSONObject message) throws Exception {

        Long jrm_id = message.getJSONObject("msg_header").getJSONObject("resource_identifier").optLong("jr_id");
        Long collectionId = BSPProfileHandler.getRecentProfileCollectionID(jrm_id);
        JSONObject msgBody = message.getJSONObject("msg_body");
        HashSet profileIds = new HashSet(Arrays.asList(jrm_id));
        validateIfProfileFound(profileIds);
        int status = (Integer) DBUtil.getValueFromDB("CollectionStatus", "COLLECTION_ID", collectionId, "PROFILE_COLLECTION_STATUS");
        if (status == 110) {
            throw new HttpException(409, I18N.getMsg("bmp.profile.modifyFailed", new Object[0]));
        }
        // Deleting first keeps the re-added domain lists from being appended to the old ones. The
        // deletes run only after the published check, so a published collection is left untouched.
        Criteria domainCri = new Criteria(new Column("JRMForUrlDomains", "JRM_COLLECTION_ID"), collectionId, 0);
        Criteria domainCri1 = new Criteria(new Column("JRMForGroupDomains", "JRM_COLLECTION_ID"), collectionId, 0);
        Criteria domainCerti = new Criteria(new Column("JRMForCertDomains", "JRM_COLLECTION_ID"), collectionId, 0);
        SyMUtil.getPersistence().delete(domainCri);
        SyMUtil.getPersistence().delete(domainCri1);
        SyMUtil.getPersistence().delete(domainCerti);
        msgBody.put("PROFILE_ID", jrm_id);
        msgBody.put("COLLECTION_ID", collectionId);
        JavaRulesManagerHandler.getInstance().addJavaRulesManagerPayload(msgBody);
        JSONObject resultJSON = getJrmProfile(message);
        return resultJSON;
    }

    /**
     * Returns the stored settings for one collection. With a nonzero jr_id, the profile's recent
     * collection is used; with jr_id absent or 0, both PROFILE_ID and COLLECTION_ID must be given
     * in msg_body.
     */
    public JSONObject getJrmPayload(JSONObject message) throws Exception {

        Long jrm_id = message.getJSONObject("msg_header").getJSONObject("resource_identifier").optLong("jr_id");
        // Looked up even when jr_id is 0, but the value is used only in the first branch.
        Long collectionId = BSPProfileHandler.getRecentProfileCollectionID(jrm_id);
        JSONObject json = new JSONObject();
        if (jrm_id != null && jrm_id != 0) {
            json.put("PROFILE_ID", jrm_id);
            json.put("COLLECTION_ID", collectionId);
        } else {
            json.put("PROFILE_ID", message.getJSONObject("msg_body").getLong("PROFILE_ID"));
            json.put("COLLECTION_ID", message.getJSONObject("msg_body").getLong("COLLECTION_ID"));
        }
        JSONObject resultJSON = JavaRulesManagerHandler.getInstance().getJavaSettings(json);
        return resultJSON;
    }

    /**
     * Delegates unchanged to the shared profile logic.
     */
    @Override
    public JSONObject cloneProfile(JSONObject msgJSON) throws Exception {
        return super.cloneProfile(msgJSON);
    }

    /**
     * Publishes the profile's recent collection through publishBMPRouter. It passes the customer,
     * collection, profile and platform type, APP_CONFIG set to false, and, as LAST_MODIFIED_BY,
     * the user id resolved from the current login id. A collection already in status 110 is
     * rejected with 409 before the rest of the request is built.
     */
    @Override
    public void publishProfile(JSONObject msgJSON) throws JSONException, Exception {

        Long profileId = msgJSON.getJSONObject("msg_header").getJSONObject("resource_identifier").getLong("jr_id");
        HashSet profileIds = new HashSet(Arrays.asList(profileId));
        validateIfProfileFound(profileIds);
        Long clientID = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginID();
        JSONObject json = new JSONObject();
        json.put("CUSTOMER_ID", CustomerInfoUtil.getInstance().getCustomerId());

        Long collectionId = BSPProfileHandler.getRecentProfileCollectionID(profileId);
        int status = (Integer) DBUtil.getValueFromDB("CollectionStatus", "COLLECTION_ID", collectionId, "PROFILE_COLLECTION_STATUS");
        if (status == 110) {
            throw new HttpException(409, "Profile already published.");
        }
        json.put("COLLECTION_ID", collectionId);

        json.put("PROFILE_ID", profileId);
        json.put("PLATFORM_TYPE", new ProfileUtil().getPlatformType(profileId));
        json.put("APP_CONFIG", false);
        json.put("LAST_MODIFIED_BY", DMUserHandler.getDCUserID(clientID));
        JavaRulesManagerHandler.getInstance().publishBMPRouter(json);
    }

    /**
     * Lists non-trashed profiles of type 64012 as pairs of jrm_profile_id and jrm_profile_name,
     * joined to their recent collection and its status. The search filter is matched against
     * PROFILE_NAME, published keeps only status 110, and criteria is ANDed in as given.
     */
    @Override
    public JSONObject getProfilesList(JSONObject msgHeader) throws JSONException, SQLException {

        JSONObject filters = msgHeader.getJSONObject("msg_header").getJSONObject("filters");
        SelectQuery jrmProfilesQuery = new SelectQueryImpl(Table.getTable("Profile"));
        jrmProfilesQuery.addJoin(new Join("Profile", "ProfileToCollection", new String[]{"PROFILE_ID"}, new String[]{"PROFILE_ID"}, 2));
        jrmProfilesQuery.addJoin(new Join("ProfileToCollection", "CollectionStatus", new String[]{"COLLECTION_ID"}, new String[]{"COLLECTION_ID"}, 2));
        jrmProfilesQuery.addJoin(new Join("ProfileToCollection", "RecentProfileToColln", new String[]{"COLLECTION_ID"}, new String[]{"COLLECTION_ID"}, 2));
        jrmProfilesQuery.addSelectColumn(new Column(null, "*"));
        // cr starts non-null here, so every later filter is ANDed onto it.
        Criteria cr = new Criteria(new Column("Profile", "IS_MOVED_TO_TRASH"), false, 0);
        if (filters.has("search")) {
            cr = cr.and(new Criteria(new Column("Profile", "PROFILE_NAME"), filters.get("search"), 12));
        }
        if (filters.has("published")) {
            if (cr != null) {
                cr = cr.and(new Criteria(new Column("CollectionStatus", "PROFILE_COLLECTION_STATUS"), 110, 0));
            } else {
                cr = new Criteria(new Column("CollectionStatus", "PROFILE_COLLECTION_STATUS"), 110, 0);
            }
        }
        // 64012: Java Rules Manager profile type
        cr = cr.and(new Criteria(new Column("Profile", "PROFILE_TYPE"), 64012, 0));
        if (filters.has("criteria")) {
            // The cast requires the caller to have put a Criteria instance, not JSON, under
            // filters.criteria; anything else fails with ClassCastException.
            cr = cr.and((Criteria) filters.get("criteria"));
        }
        Connection con = null;
        DataSet ds = null;

        try {
            if (cr != null) {
                jrmProfilesQuery.setCriteria(cr);
            }

            RelationalAPI rapi = RelationalAPI.getInstance();
            con = rapi.getConnection();
            ds = rapi.executeQuery(jrmProfilesQuery, con);
            JSONArray selectedProfileArray = new JSONArray();
            JSONObject result = new JSONObject();

            while (ds.next()) {
                JSONObject json = new JSONObject();
                json.put("jrm_profile_id", ds.getValue("PROFILE_ID"));
                json.put("jrm_profile_name", ds.getValue("PROFILE_NAME"));
                selectedProfileArray.put(json);
            }
            result.put("jrm", selectedProfileArray);
            return result;
        } catch (Exception ex) {
            // Any query or JSON failure becomes HTTP 500 carrying the exception message.
            logger.log(Level.SEVERE, null, ex);
            throw new HttpException(500, ex.getMessage());
        } finally {
            // The connection and the data set are released on every path; an error while closing
            // the data set is only logged.
            if (con != null) {
                con.close();
            }

            if (ds != null) {
                try {
                    ds.close();
                } catch (Exception ex) {
                    logger.log(Level.SEVERE, null, ex);
                }
            }
        }
    }

    /**
     * Associates one or more profiles, optionally at a given version, with the devices described
     * in msg_body. Returns null. Errors from the distribution handler keep their error code as the
     * HTTP status.
     */
    public JSONObject associateJrmProfiles(JSONObject msgJSON) throws HttpException, JSONException {
        try {
            Integer versionId = msgJSON.getJSONObject("msg_header").getJSONObject("resource_identifier").optInt("version_id");
            Long profileID = msgJSON.getJSONObject("msg_header").getJSONObject("resource_identifier").optLong("jr_id");
            // optLong and optInt give 0 for missing keys, so 0 becomes null to mean "not given".
            // For example, a request with jr_id but no version_id passes a null versionId on.
            if (profileID == 0) {
                profileID = null;
            }
            if (versionId == 0) {
                versionId = null;
            }
            HashSet profileIDs = null;
            // A header jr_id selects only that profile; otherwise the ids come from
            // msg_body.PROFILE_IDS, and the set collapses any duplicates.
            if (profileID != null) {
                profileIDs = new HashSet(Arrays.asList(new Long[]{msgJSON.getJSONObject("msg_header").getJSONObject("resource_identifier").getLong("jr_id")}));
            } else {
                profileIDs = new HashSet(JSONUtil.getInstance().convertLongJSONArrayTOList(msgJSON.getJSONObject("msg_body").getJSONArray("PROFILE_IDS")));
            }

            msgJSON.getJSONObject("msg_header").getJSONObject("filters").optString("devices");
            // BSPUtil takes the device ids from the body.
            HashSet resourceIds = new BSPUtil().parseDevicesFromJSON(msgJSON.getJSONObject("msg_body"));

            new JavaRulesManagerDistributionHandler().associateProfile(profileIDs, versionId, resourceIds);
        } catch (SyMException ex) {
            logger.log(Level.SEVERE, null, ex);
            throw new HttpException(ex.getErrorCode(), ex.getMessage());
        }
        return null;
    }
    /**
     * Deletes one payload, the ConfigDataItem row with id jrm_payload_id, after checking that the
     * profile exists and that the item has config details. Both ids are read with getLong, so a
     * missing key throws JSONException and becomes HTTP 400.
     */
    @Override
    public void deletePayload(JSONObject msgJSON) {
        try {
            Long profileID = msgJSON.getJSONObject("msg_header").getJSONObject("resource_identifier").getLong("jr_id");
            Long configDataItemId = msgJSON.getJSONObject("msg_header").getJSONObject("resource_identifier").getLong("jrm_payload_id");
            HashSet<Long> profileIds = new HashSet(Arrays.asList(profileID));
            validateIfProfileFound(profileIds);
            JSONObject payload = BMPProfileConfigHandler.getConfigDetailsForConfigDataItem(configDataItemId);

            // An empty details object means there is no payload with that id, reported as 404.
            if (payload.length() == 0) {
                throw new HttpException(404, "Payload not found");
            }
            if (configDataItemId != null) {
                // The row carries only CONFIG_DATA_ITEM_ID as the key of the item to delete.
                Row configItem = new Row("ConfigDataItem");
                configItem.set("CONFIG_DATA_ITEM_ID", configDataItemId);
                try {
                    DataAccess.delete(configItem);
                } catch (DataAccessException ex) {
                    logger.log(Level.SEVERE, null, ex);
                    throw new HttpException(500, ex.getMessage());
                }
            }

        } catch (SyMException ex) {
            // A SyMException from validation keeps its own error code as the HTTP status.
            throw new HttpException(ex.getErrorCode(), ex.getMessage());
        } catch (JSONException ex) {
            logger.log(Level.SEVERE, "Exception in deleting the row in configdataitem", ex);
            throw new HttpException(400, ex.getMessage());
        }

    }

    /**
     * Reverses associateJrmProfiles for the chosen profiles and version. It resolves the device
     * set itself from filters.devices instead of going through BSPUtil.
     */
    public JSONObject dissociateJrmProfiles(JSONObject msgJSON) throws HttpException, JSONException {
        try {
            Integer versionId = msgJSON.getJSONObject("msg_header").getJSONObject("resource_identifier").optInt("version_id");
            Long profileID = msgJSON.getJSONObject("msg_header").getJSONObject("resource_identifier").optLong("jr_id");
            if (profileID == 0) {
                profileID = null;
            }
            if (versionId == 0) {
                versionId = null;
            }
            HashSet profileIDs = null;
            if (profileID != null) {
                profileIDs = new HashSet(Arrays.asList(new Long[]{msgJSON.getJSONObject("msg_header").getJSONObject("resource_identifier").getLong("jr_id")}));
            } else {
                profileIDs = new HashSet(JSONUtil.getInstance().convertLongJSONArrayTOList(msgJSON.getJSONObject("msg_body").getJSONArray("PROFILE_IDS")));
            }

            String devices = msgJSON.getJSONObject("msg_header").getJSONObject("filters").optString("devices");
            HashSet resourceIds = null;
            List resorceSet = new ArrayList();
            List excludeSet = new ArrayList();

            // The managed resource list is the base for the all and exclude modes.
            resorceSet = BMPCommandRepository.getInstance().getManagedResourceList();
            // optString returns an empty string for a missing filter, so no filter means all
            // managed devices. Exclude removes DEVICE_IDS from the managed list: managed [1, 2, 3]
            // with DEVICE_IDS [2] gives {1, 3}. Include uses DEVICE_IDS as given, without checking
            // them against the managed list. Any other value leaves resourceIds null.
            if (devices == null || devices.isEmpty() || devices.equalsIgnoreCase("all")) {
                resourceIds = new HashSet(resorceSet);
            } else if (devices.equalsIgnoreCase("exclude")) {
                excludeSet = JSONUtil.getInstance().convertLongJSONArrayTOList(msgJSON.getJSONObject("msg_body").getJSONArray("DEVICE_IDS"));
                resorceSet.removeAll(excludeSet);
                resourceIds = new HashSet(resorceSet);
            } else if (devices.equalsIgnoreCase("include")) {
                resourceIds = new HashSet(JSONUtil.getInstance().convertLongJSONArrayTOList(msgJSON.getJSONObject("msg_body").getJSONArray("DEVICE_IDS")));
            }

            // The handler receives a null versionId when no version was given.
            new JavaRulesManagerDistributionHandler().disassociateProfile(profileIDs, versionId, resourceIds);
        } catch (SyMException ex) {
            logger.log(Level.SEVERE, null, ex);
            throw new HttpException(ex.getErrorCode(), ex.getMessage());
        }
        return null;
    }
}
