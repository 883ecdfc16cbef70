/*
 * Manages compliance profiles. A profile's collection is linked to a compliance ID through
 * CollectionToCompliance, and that compliance ID is linked to rule IDs through
 * CompliancePolicyRuleMapping. createComplianceProfile chains the steps in a fixed order: profile
 * collection, new compliance ID, rule mapping, collection mapping, then publishing.
 * modifyComplianceProfile resolves the compliance ID from the profile's recent collection and
 * reruns the rule mapping. getProfile and getProfilesList read the same chain back, and
 * getProfilesList counts mapped rules per profile in one grouped query. The request JSON is passed
 * between the steps, and each step adds keys that the next one reads.
 */
package com.me.bmp.server.compliance.profile;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.GroupByClause;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.mdm.util.JSONUtil;
import com.me.bmp.server.config.BMPProfileConfigHandler;
import com.me.bmp.server.config.BMPProfileUtil;
import com.me.bmp.server.profiles.BSPProfileFacade;
import com.me.bmp.server.profiles.BSPProfileHandler;
import com.me.bmp.util.defaultvalues.BMPDefaults;
import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.server.util.DBUtil;
import com.me.devicemanagement.framework.server.util.DateTimeUtil;
import com.me.mdm.api.error.APIHTTPException;
import com.me.mdm.http.HttpException;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ComplianceProfileHandler extends BSPProfileFacade
{

	/**
	 * Named logger shared with any other code that asks for the same name.
	 */
	Logger complianceLogger = Logger.getLogger("ComplianceEngineLogger");

	/**
	 * Returns the profile bean plus version info and compliance rule IDs. A SyMException becomes
	 * an HttpException with its error code, and a JSONException becomes COM0014. Any other
	 * exception is logged, and whatever profileDetails holds so far is returned.
	 */
	@Override
	public JSONObject getProfile(JSONObject message)
	{
		JSONObject profileDetails = new JSONObject();
		try {
			Long profileId = message.getLong("profile_id");

			HashSet set = new HashSet();
			set.add(profileId);
			validateIfProfileFound(set);
			profileDetails = JSONUtil.mapToJSON(BSPProfileHandler.getProfileBeanMap(profileId, null));
			// Highest PROFILE_VERSION across all of this profile's collections. It is null when
			// there are none and is reported as 1.
			Integer latestVersion = (Integer) DBUtil.getMaxOfValue("ProfileToCollection", "PROFILE_VERSION", new Criteria(Column.getColumn("ProfileToCollection", "PROFILE_ID"), profileId, 0));
			Integer latestPublishedVersion = null;

			try {
				// Takes the first entry for this single profile. Any exception here leaves the
				// value null, which is reported as "--".
				latestPublishedVersion = (Integer) ((Properties) BMPProfileUtil.getInstance().getPublishedCollectionDetailsForProfile(new Long[]{profileId}).get(0)).get("PROFILE_VERSION");
			} catch (Exception e) {
			}

			profileDetails.put("latest_version", latestVersion == null ? 1 : latestVersion);
			profileDetails.put("latest_published_version", latestPublishedVersion == null ? "--" : latestPublishedVersion);

			// Throws JSONException (mapped to COM0014) when the bean map has no COLLECTION_ID.
			Long collectionID = profileDetails.getLong("COLLECTION_ID");

			JSONObject tempRequest = new JSONObject();
			// When the profile has no recent collection the ID is null, and org.json's put with
			// null removes the key. getRuleIDSForComplianceID then falls back to the default
			// compliance profile.
			tempRequest.put("compliance_id", new ComplianceProfileHandler().getComplianceIdForProfileID(profileId));

			if (collectionID != null) {
				profileDetails.put("compliance_details", new ComplianceProfileHandler().getRuleIDSForComplianceID(tempRequest));
			}

		} catch (SyMException e) {
			throw new HttpException(e.getErrorCode(), e.getMessage());
		} catch (JSONException e) {
			throw new APIHTTPException("COM0014", new Object[0]);
		} catch (Exception e) {
			complianceLogger.log(Level.INFO, "Exception in getting compliance profile", e);
		}
		return profileDetails;
	}

	/*
	 *Mechanism to avoid the duplicates for compliance policy Rule mapping. Creates if the mapping for the rule does not exist
	 *
	 */
	public JSONObject addOrUpdateRulesToComplianceRepository(JSONObject json) throws JSONException, com.adventnet.persistence.DataAccessException, Exception
	{
		JSONArray rule_ids = json.optJSONArray("rule_ids");
		if (rule_ids == null || rule_ids.length() <= 0) {
			rule_ids = JSONUtil.getInstance().convertListToJSONArray(DBUtil.getColumnValuesAsList(DBUtil.getRowsFromDB("ComplianceRules", "RULE_TYPE", 200), "RULE_ID"));
		}
		Long complianceID = json.getLong("compliance_id");
		// Existing mappings are loaded before the delete below, so the in-memory object still
		// holds the earlier rows when the loop checks them.
		DataObject complianceMappingDO = DataAccess.get("CompliancePolicyRuleMapping", new Criteria(new Column("CompliancePolicyRuleMapping", "COMPLIANCE_ID"), complianceID, 0));
		// Deletes this compliance ID's mappings that match the rule-ID list criterion, directly in
		// the database.
		DataAccess.delete(new Criteria(new Column("CompliancePolicyRuleMapping", "RULE_ID"), JSONUtil.getInstance().convertJSONArrayTOList(rule_ids).toArray(), 9).and(new Criteria(new Column("CompliancePolicyRuleMapping", "COMPLIANCE_ID"), complianceID, 0)));
		for (int i = 0; i < rule_ids.length(); i++) {
			// A row is added only for a rule ID not already in the loaded mappings. Rule IDs
			// already mapped are left as they are.
			Row complianceMappingRow = complianceMappingDO.getRow("CompliancePolicyRuleMapping", new Criteria(new Column("CompliancePolicyRuleMapping", "RULE_ID"), rule_ids.get(i), 0));
			if (complianceMappingRow == null) {
				complianceMappingRow = new Row("CompliancePolicyRuleMapping");
				complianceMappingRow.set("COMPLIANCE_ID", complianceID);
				complianceMappingRow.set("RULE_ID", rule_ids.get(i));
				complianceMappingDO.addRow(complianceMappingRow);
			}
		}
		// Persists the rows added in the loop.
		DataAccess.update(complianceMappingDO);
		return json;
	}

	/*Creates an entry in the ComplianceRepository and sets the generated complianceID in the json
	 *
	 */
	public JSONObject addComplianceID(JSONObject json) throws JSONException, com.adventnet.persistence.DataAccessException
	{
		// getLong throws JSONException when user_id is missing. The same user is recorded as
		// creator and modifier.
		Long user_id = json.getLong("user_id");
		Row complianceIDRow = new Row("ComplianceRepository");
		complianceIDRow.set("CREATED_BY", user_id);
		complianceIDRow.set("MODIFIED_BY", user_id);
		complianceIDRow.set("CREATED_TIME", System.currentTimeMillis());
		complianceIDRow.set("MODIFIED_TIME", System.currentTimeMillis());
		DataObject complianceIDDO = DataAccess.constructDataObject();
		complianceIDDO.addRow(complianceIDRow);
		DataAccess.add(complianceIDDO);
		// The key is read from the row after DataAccess.add has stored it.
		json.put("compliance_id", complianceIDRow.get("COMPLIANCE_ID"));
		return json;
	}

	/**
	 * Requires CREATED_BY and PROFILE_ID in json. The order matters because each later step reads
	 * keys the earlier one put in json.
	 */
	public JSONObject createComplianceProfile(JSONObject json) throws JSONException, Exception
	{
		// Defaults to "64500" as a string when the caller gives no PROFILE_TYPE.
		json.put("PROFILE_TYPE", json.optString("PROFILE_TYPE", String.valueOf(64500)));
		json.put("CUSTOMER_ID", CustomerInfoUtil.getInstance().getCustomerId());
		json.put("SECURITY_TYPE", -1);
		// Reads lowercase "scope" from the request and writes it as SCOPE, defaulting to 0.
		json.put("SCOPE", json.optInt("scope", 0));
		BMPProfileConfigHandler.addProfileCollection(json);
		// Expects addProfileCollection to have put COLLECTION_ID into json. Otherwise getLong
		// throws here.
		Long collectionID = json.getLong("COLLECTION_ID");
		json.put("collection_id", collectionID);
		json.put("user_id", json.get("CREATED_BY"));
		addComplianceID(json);
		// If RULE_IDS is absent, optJSONArray gives null and the key is removed. The rule mapping
		// then covers all rules of type 200.
		json.put("rule_ids", json.optJSONArray("RULE_IDS"));
		addOrUpdateRulesToComplianceRepository(json);
		addProfileComplianceMapping(json);
		//Publish the profile
		JSONObject resourceIdentifierJSON = new JSONObject();
		JSONObject msgHeader = new JSONObject();
		resourceIdentifierJSON.put("profile_id", json.getLong("PROFILE_ID"));
		msgHeader.put("resource_identifier", resourceIdentifierJSON);
		// publishProfile reads the profile ID from msg_header.resource_identifier.profile_id.
		json.put("msg_header", msgHeader);
		publishProfile(json);
		return json;
	}

	/**
	 * Needs collection_id and compliance_id, which createComplianceProfile sets before this call.
	 * It always inserts a new row.
	 */
	public JSONObject addProfileComplianceMapping(JSONObject json) throws JSONException, com.adventnet.persistence.DataAccessException
	{
		Long collectionId = json.getLong("collection_id");
		Long complianceId = json.getLong("compliance_id");
		DataObject complianceMappingDo = DataAccess.constructDataObject();
		Row collectionComplianceRow = new Row("CollectionToCompliance");
		collectionComplianceRow.set("COLLECTION_ID", collectionId);
		collectionComplianceRow.set("COMPLIANCE_ID", complianceId);
		complianceMappingDo.addRow(collectionComplianceRow);
		DataAccess.add(complianceMappingDo);
		return json;
	}

	/**
	 * Works on the profile's most recent collection and its existing compliance ID. It creates no
	 * new collection or compliance ID, only updates the rule mapping.
	 */
	public JSONObject modifyComplianceProfile(JSONObject json) throws JSONException, Exception
	{
		Long profileID = json.getLong("profile_id");
		Long collectionID = BSPProfileHandler.getRecentProfileCollectionID(profileID);
		json.put("collection_id", collectionID);
		getComplianceIDs(json);
		addOrUpdateRulesToComplianceRepository(json);
		return json;
	}

	/**
	 * Uses the first COMPLIANCE_ID mapped to collection_id. With no mapping, list.get(0) throws
	 * IndexOutOfBoundsException.
	 */
	public JSONObject getComplianceIDs(JSONObject json) throws Exception
	{
		List complianceList = DBUtil.getColumnValuesAsList(DBUtil.getRowsFromDB("CollectionToCompliance", "COLLECTION_ID", json.get("collection_id")), "COMPLIANCE_ID");
		json.put("compliance_id", complianceList.get(0));
		return json;
	}

	/**
	 * Without compliance_id the default compliance profile is used. An id of 0, or no default,
	 * leaves json unchanged.
	 */
	public JSONObject getRuleIDSForComplianceID(JSONObject json) throws Exception
	{
		Long complianceID = json.has("compliance_id") ? json.getLong("compliance_id") : new ComplianceProfileHandler().getDefaultComplianceProfile();
		if (complianceID != null && complianceID != 0) {
			Iterator itr = DBUtil.getRowsFromDB("CompliancePolicyRuleMapping", "COMPLIANCE_ID", complianceID);
			if (itr != null) {
				List ruleList = DBUtil.getColumnValuesAsList(itr, "RULE_ID");
				if (ruleList != null) {
					// Replaces any rule_ids already present in json.
					json.put("rule_ids", JSONUtil.getInstance().convertListToJSONArray(ruleList));
				}
			}
		}
		return json;
	}

	/**
	 * Returns the PROFILE_ID of a Profile row with PROFILE_TYPE 64501. If the lookup throws, it
	 * logs the error and returns null.
	 */
	public Long getDefaultComplianceProfile()
	{
		Long complianceID = null;
		try {
			complianceID = (Long) DBUtil.getValueFromDB("Profile", "PROFILE_TYPE", 64501, "PROFILE_ID");
		} catch (Exception e) {
			complianceLogger.log(Level.INFO, "Exception in getting default compliance profile", e);
		}
		return complianceID;
	}

	/**
	 * Returns null when the profile has no recent collection or when the lookup throws. The
	 * exception is logged with its message only.
	 */
	public Long getComplianceIdForProfileID(Long profileID)
	{
		Long collectionId = BSPProfileHandler.getRecentProfileCollectionID(profileID);
		if (collectionId != null) {
			try {
				Long complianceId = (Long) DBUtil.getValueFromDB("CollectionToCompliance", "COLLECTION_ID", collectionId, "COMPLIANCE_ID");
				return complianceId;
			} catch (Exception ex) {
				complianceLogger.log(Level.SEVERE, ex.getMessage());
			}
		}
		return null;
	}

	/**
	 * Reads its filters from msg_header.filters. It returns {"compliance":[...]}, one entry per
	 * non-trashed profile of types 64500, 64501 or 64502 that reaches a rule mapping through its
	 * recent collection.
	 */
	@Override
	public JSONObject getProfilesList(JSONObject parameter) throws JSONException, SQLException
	{
		parameter = parameter.getJSONObject("msg_header").getJSONObject("filters");
		//Profiles joined with their recent collection and its compliance rule mappings
		SelectQuery sq = new SelectQueryImpl(Table.getTable("Profile"));
		sq.addJoin(new Join("Profile","ProfileToCollection",new String[]{"PROFILE_ID"},new String[]{"PROFILE_ID"},2));
		sq.addJoin(new Join("ProfileToCollection","CollectionStatus",new String[]{"COLLECTION_ID"},new String[]{"COLLECTION_ID"},2));
		sq.addJoin(new Join("ProfileToCollection","RecentProfileToColln",new String[]{"COLLECTION_ID"},new String[]{"COLLECTION_ID"},2));
		sq.addJoin(new Join("RecentProfileToColln","CollectionToCompliance",new String[]{"COLLECTION_ID"},new String[]{"COLLECTION_ID"},2));
		sq.addJoin(new Join("CollectionToCompliance","CompliancePolicyRuleMapping",new String[]{"COMPLIANCE_ID"},new String[]{"COMPLIANCE_ID"},2));
		Column profileIDColumn = new Column("Profile","PROFILE_ID");

		Column profileNameColumn=new Column("Profile", "PROFILE_NAME");
		Column profileTypeColumn=new Column("Profile","PROFILE_TYPE");
		Column lastModified=new Column("Profile","LAST_MODIFIED_TIME");
		sq.addSelectColumn(profileNameColumn);
		sq.addSelectColumn(profileTypeColumn);
		sq.addSelectColumn(profileIDColumn);
		sq.addSelectColumn(lastModified);
		// Grouping by the four profile columns makes this count the rule mappings of each profile.
		Column ruleCount=new Column("CompliancePolicyRuleMapping","RULE_ID").count();
		ruleCount.setColumnAlias("count");
		sq.addSelectColumn(ruleCount);


		List groupByColumns = new ArrayList();
		groupByColumns.add(profileIDColumn);
		groupByColumns.add(profileNameColumn);
		groupByColumns.add(profileTypeColumn);
		groupByColumns.add(lastModified);

		GroupByClause gpc=new GroupByClause(groupByColumns);
		sq.setGroupByClause(gpc);

		int[] includeTypes = {64500,64501,64502};
		Criteria cr = new Criteria(new Column("Profile", "IS_MOVED_TO_TRASH"), false, 0)
			.and(new Criteria(new Column("Profile", "PROFILE_TYPE"), includeTypes, 8));
		// search, published, type and criteria are optional filters, each ANDed onto the base
		// criteria. Published means collection status 110.
		if (parameter.has("search")) {
			cr = cr.and(new Criteria(new Column("Profile", "PROFILE_NAME"), parameter.get("search"), 12));
		}
		if (parameter.has("published")) {
			if (cr != null) {
				cr = cr.and(new Criteria(new Column("CollectionStatus", "PROFILE_COLLECTION_STATUS"),110,0));
			} else {
				cr = new Criteria(new Column("CollectionStatus", "PROFILE_COLLECTION_STATUS"),110,0);
			}
		}
		if (parameter.has("type")) {
			if (cr != null) {
				cr = cr.and(new Criteria(new Column("Profile", "PROFILE_TYPE"), parameter.get("type"), 0));
			} else {
				cr = new Criteria(new Column("Profile", "PROFILE_TYPE"), parameter.get("type"), 0);
			}
		}
		if (parameter.has("criteria")) {
			// The criteria value must already be a Criteria object placed in the JSON. Anything
			// else fails the cast.
			cr = cr.and((Criteria) parameter.get("criteria"));
		}
		Connection conn = null;
		try {
			if (cr != null) {
				sq.setCriteria(cr);

			}

			RelationalAPI rapi = RelationalAPI.getInstance();
			conn = rapi.getConnection();
			DataSet ds = rapi.executeQuery(sq, conn);
			JSONArray selectedProfileArray = new JSONArray();
			JSONObject response = new JSONObject();


			while (ds.next()) {
				JSONObject profile = new JSONObject();
				profile.put("profileid", ds.getValue("PROFILE_ID"));
				profile.put("profilename", ds.getValue("PROFILE_NAME"));
				profile.put("profiletype", ds.getValue("PROFILE_TYPE"));
				profile.put("rule_count",ds.getValue("count"));
				// The modified time, a long, is formatted with the default time format from
				// BMPDefaults.
				profile.put("last_modified",DateTimeUtil.longdateToString((Long)ds.getValue("LAST_MODIFIED_TIME"),BMPDefaults.defaultTimeFormat));
				selectedProfileArray.put(profile);
			}
			ds.close();
			response.put("compliance", selectedProfileArray);
			return response;
		} catch (Exception ex) {
		   // Any failure in running or reading the query becomes an HTTP 500 carrying the
		   // exception message.
		   throw new HttpException(500, ex.getMessage());
		} finally {
			// Closes the connection on both success and failure.
			if (conn != null) {
				conn.close();
			}
		}
	}
}
