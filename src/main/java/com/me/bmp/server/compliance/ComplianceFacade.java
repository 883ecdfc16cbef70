/*
 * Turns request messages into calls on the profile handler and the data retriever for compliance
 * queries and profile changes. The query methods read ids from msg_header.resource_identifier and
 * map a profile id to a compliance id with getComplianceIdForProfileID. They then pass a request
 * object to a ComplianceDataRetriever method. Query failures are logged, and an empty or null
 * result is returned instead.
 */
package com.me.bmp.server.compliance;

import com.me.bmp.server.compliance.profile.ComplianceProfileHandler;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ComplianceFacade {

    Logger complianceLogger = Logger.getLogger("ComplianceEngineLogger");

    /**
     * Returns an empty object if any step fails, because the result is created before the try.
     */
    public JSONObject getNetworkDetails(JSONObject json) {
        JSONObject networkDetailsJSON = new JSONObject();
        try {
            // The key is read as "complianc_id". When it is absent, the default profile is used.
            JSONObject resourceIdentifier = json.getJSONObject("msg_header").getJSONObject("resource_identifier");
            Long complianceID = resourceIdentifier.has("complianc_id") ? resourceIdentifier.getLong("complianc_id") : new ComplianceProfileHandler().getDefaultComplianceProfile();
            // Whether read or defaulted, the value is treated as a profile id and mapped to its
            // compliance id here.
            complianceID = new ComplianceProfileHandler().getComplianceIdForProfileID(complianceID);
            JSONArray complianceIDs = new JSONArray();
            complianceIDs.put(complianceID);
            JSONObject requestJSON = new JSONObject();
            requestJSON.put("compliance_ids", complianceIDs);
            requestJSON.put("category_type", RuleConstants.RULE_CATEGORY_GROUP);
            requestJSON.put("device_ids", json.getJSONArray("device_ids"));
            requestJSON.put("compliance_id", complianceID);
            // The return value is not used; the handler receives requestJSON itself, which then
            // goes to the retriever.
            new ComplianceProfileHandler().getRuleIDSForComplianceID(requestJSON);
            networkDetailsJSON = new ComplianceDataRetriever().getCategoryRulesDetails(requestJSON);
            // Removes request keys from the retriever's result before it is returned.
            networkDetailsJSON.remove("compliance_ids");
            networkDetailsJSON.remove("device_ids");
            networkDetailsJSON.remove("category_type");
        } catch (JSONException ex) {
            complianceLogger.log(Level.SEVERE, null, ex);
        } catch (Exception e) {
            complianceLogger.log(Level.SEVERE, null, e);
        }
        return networkDetailsJSON;
    }
   
    /**
     * Get all the rules for that profile id
     */
    
    public JSONArray getAllRulesForCompliance(JSONObject json) throws Exception {
        JSONArray rules = null;
        try {
            // optLong yields 0 when the key is absent; unlike getComplianceDetails, this method
            // passes 0 on as a profile id instead of replacing it with the default.
            Long complianceID = json.getJSONObject("msg_header").getJSONObject("resource_identifier").optLong("complianc_id");
            complianceID = new ComplianceProfileHandler().getComplianceIdForProfileID(complianceID);
            // The caller's json is changed: compliance_id is added, and the object becomes the
            // request for the handler and the retriever.
            json.put("compliance_id", complianceID);
            new ComplianceProfileHandler().getRuleIDSForComplianceID(json);
            // Returns null on a JSONException; other exceptions reach the caller.
            rules = new ComplianceDataRetriever().getAllRulesDetails(json);
        } catch (JSONException ex) {
            complianceLogger.log(Level.SEVERE, null, ex);
        }
        return rules;
    }

    // Returns the compliance details for the requested devices and profiles
    public JSONArray getComplianceDetails(JSONObject json) {
        JSONArray requestJSON = null;
        try {
            // Absent ids come back as 0 from optLong; a device id of 0 selects the DEVICE_IDS list
            // from msg_body, and a compliance id of 0 selects the default profile.
            Long deviceID = json.getJSONObject("msg_header").getJSONObject("resource_identifier").optLong("device_id");
            Long complianceID = json.getJSONObject("msg_header").getJSONObject("resource_identifier").optLong("complianc_id");
            Long browserId = json.getJSONObject("msg_header").getJSONObject("resource_identifier").optLong("browser_id");
            // convert browser ID to rule type
            JSONObject browserJSON = new JSONObject();
            browserJSON.put("rule_type", browserId);
            int type = -1; // represents all rules

            // Browser ids are not the rule-type values: 3 maps to SUB_RULE_IE (2) and 2 maps to
            // SUB_RULE_FIREFOX (8); any other id, including 0, keeps -1 and skips the sub-rule
            // lookup.
            if(browserId == 1) {
                // chrome
                type = RuleConstants.SUB_RULE_CHROME;
            } else if(browserId == 3) {
                // internet explorer
                type = RuleConstants.SUB_RULE_IE;
            } else if(browserId == 4) {
                // edge
                type = RuleConstants.SUB_RULE_EDGE;
            } else if(browserId == 2) {
                // for mozilla firefox
                type = RuleConstants.SUB_RULE_FIREFOX;
            }
            // Overwrites the raw browser id put above, so the retriever sees a rule type.
            browserJSON.put("rule_type", type);
            if(type != -1) {
                new ComplianceDataRetriever().getApplicableRuleIdsForRuleTypes(browserJSON);
            }

            JSONArray list = new JSONArray();
            // this case for complete devices
            if(deviceID != null && deviceID == 0) {
                list = json.getJSONObject("msg_body").getJSONArray("DEVICE_IDS");
            } else {
                list.put(deviceID);
            }
            JSONArray complianceArray = new JSONArray();
            if(complianceID != null && complianceID == 0) {
                complianceArray.put(new ComplianceProfileHandler().getDefaultComplianceProfile());
            } else {
                complianceArray.put(complianceID);
            }
            json.put("device_ids", list);
            JSONArray complianceIDArray = new JSONArray();
            // Maps each profile id to its compliance id; the array holds one entry.
            for(int i=0; i<complianceArray.length(); i++) {
                complianceIDArray.put(new ComplianceProfileHandler().getComplianceIdForProfileID((Long)complianceArray.get(i)));
            }
            json.put("compliance_ids", complianceIDArray);
            // When no lookup ran or it added no sub_rule_ids, optJSONArray returns null, and put
            // with null removes sub_rules from json.
            json.put("sub_rules", browserJSON.optJSONArray("sub_rule_ids"));
            // Returns null if any step fails.
            requestJSON = new ComplianceDataRetriever().getCompllianceDetailsForDevice(json);
        } catch (JSONException ex) {
            complianceLogger.log(Level.SEVERE, null, ex);
        } catch (Exception e) {
            complianceLogger.log(Level.SEVERE, null, e);
        }
        return requestJSON;
    }
    
    // this creates a new compliance profile
    public JSONObject addComplianceProfile(JSONObject json) throws JSONException, Exception {
        // msg_body goes to the handler and is also the response; errors propagate to the caller.
        JSONObject msgBody = json.getJSONObject("msg_body");
        new ComplianceProfileHandler().createComplianceProfile(msgBody);
        return msgBody;
    }

    // this method modifies the profile with new profile information 
    // with the existing profile id
    public JSONObject modifyComplianceProfile(JSONObject json) throws JSONException, Exception {
        Long profileID = json.getJSONObject("msg_header").getJSONObject("resource_identifier").optLong("complianc_id");
        JSONObject msgBody = json.getJSONObject("msg_body");
        // This is the only difference from addComplianceProfile: profile_id comes from
        // complianc_id and is 0 when that key is absent.
        msgBody.put("profile_id", profileID);
        new ComplianceProfileHandler().createComplianceProfile(msgBody);
        return msgBody;
    }
}
