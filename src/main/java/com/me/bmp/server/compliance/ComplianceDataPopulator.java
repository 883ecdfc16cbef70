/*
 * Evaluates one resource's reported JSON data against rule metadata and stores one status per rule
 * for that resource. updateComplianceData walks every rule row and uses checkRule to compare the
 * incoming JSON with the metadata array stored under the rule's name. It writes the results into a
 * single DataObject that holds that resource's status rows. The same in-memory DataObject then
 * goes to updateParentRuleState, which combines sub-rule statuses into parent-rule statuses, so
 * leaf statuses must be set before parents are computed. checkRule recurses through nested objects
 * and arrays and uses the two array helpers for element comparisons.
 */
package com.me.bmp.server.compliance;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ComplianceDataPopulator {

    /**
     * The same logger name is used by the facade and the metadata loader, so all compliance
     * messages go to one log.
     */
    Logger logger = Logger.getLogger("ComplianceEngineLogger");

    /**
     * Expects a RESOURCE_ID long in json; the whole object is the data checked against the
     * metadata. An exception other than the per-rule JSONException reaches the outer catch, which
     * logs it, and nothing is persisted if that happens before the update call.
     */
    public void updateComplianceData(JSONObject json) throws JSONException {
        // If the metadata file failed to load, this is an empty object, so every rule keeps
        // YET_TO_CHECK.
        JSONObject metaData = ComplianceMetaDataLoader.getInstance().metadataJSON;
        try {
            // Null criteria loads every rule, so a status row is written for each rule, including
            // parent rules, whose rows the parent pass later overwrites.
            DataObject rulesDO = DataAccess.get("ComplianceRules",(Criteria) null);
            Iterator itr = rulesDO.getRows("ComplianceRules");
            Long resource_id = json.getLong("RESOURCE_ID");
            // Loads only this resource's existing status rows; new and changed rows are collected
            // in this one DataObject and written back together.
            DataObject resourceDO = DataAccess.get("RuleStatusForResource",new Criteria(new Column("RuleStatusForResource", "MANAGED_RESOURCE_ID"), resource_id, 0));
            while(itr.hasNext()) {
                Row ruleRow = (Row) itr.next();
                String name = (String) ruleRow.get("RULE_NAME");
                // compare the received string keys with available metadata
                Long id = (Long) ruleRow.get("RULE_ID");
                // Each rule starts as YET_TO_CHECK, and it keeps that value when the rule has no
                // metadata entry or its metadata cannot be read.
                int state = RuleConstants.YET_TO_CHECK;
                // look up the existing status row for this rule and resource
                Criteria cr = new Criteria(new Column("RuleStatusForResource","RULE_ID"), id, 0).and(new Criteria(new Column("RuleStatusForResource","MANAGED_RESOURCE_ID"), resource_id, 0));
                // Null means the rule has no status row for this resource yet, which selects the
                // insert branch below.
                Row statusRow = resourceDO.getRow("RuleStatusForResource",cr);
                try {
                    if(metaData.has(name)) {
                        // The rule name is the key into the metadata, and its value is the array
                        // of checks for that rule.
                        state = checkRule(json, metaData.getJSONArray(name),state);
                    } 
                    else {
                        state = RuleConstants.YET_TO_CHECK;
                    }
                } 
                catch(JSONException ex) {
                    // A missing or mistyped metadata field marks only this rule as YET_TO_CHECK,
                    // so the remaining rules are still evaluated.
                    state = RuleConstants.YET_TO_CHECK;
                }

                // set the updated state
                if(statusRow == null) {
                    // New rows record resource, rule, status and time; existing rows only change
                    // status and time.
                    statusRow = new Row("RuleStatusForResource");
                    statusRow.set("MANAGED_RESOURCE_ID", resource_id);
                    statusRow.set("RULE_ID", id);
                    statusRow.set("STATUS", state);
                    statusRow.set("STATUS_UPDATED_TIME", System.currentTimeMillis());
                    resourceDO.addRow(statusRow);
                } else {
                    statusRow.set("STATUS", state);
                    statusRow.set("STATUS_UPDATED_TIME", System.currentTimeMillis());
                    resourceDO.updateRow(statusRow);
                }
            }
            // Writes every added and updated status row for this resource in one call.
            DataAccess.update(resourceDO);

            JSONObject updateJSON = new JSONObject();
            updateJSON.put("RESOURCE_ID", resource_id);
            // The DataObject itself is handed over, so the parent pass sees the statuses just set
            // without reloading them.
            updateJSON.put("resource_DO", resourceDO);
            updateParentRuleState(updateJSON);
            JSONArray device_ids = new JSONArray();
            device_ids.put(resource_id);
            JSONObject deviceJSON = new JSONObject();
            deviceJSON.put("device_ids", device_ids);
        } catch (Exception ex) {
            logger.log(Level.SEVERE, null, ex);
        }
    }

    
    /**
     * Recomputes each parent rule's status from its sub-rules for one resource; json must hold
     * RESOURCE_ID and resource_DO, and resource_DO must already hold that resource's sub-rule
     * status rows.
     */
    public void updateParentRuleState(JSONObject json) {

        try {
            Long resource_id = json.getLong("RESOURCE_ID");
            DataObject resourceDO = (DataObject)json.get("resource_DO");
            SelectQuery sq = new SelectQueryImpl(Table.getTable("ComplianceRules"));
            // The join brings each rule's relationship rows into the same result, so parent rules
            // and their sub-rule links come from one query.
            sq.addJoin(new Join("ComplianceRules","ComplianceRuleRelationship",new String[]{"RULE_ID"},new String[]{"RULE_ID"},2));
            sq.addSelectColumn(new Column(null, "*"));
            DataObject rulesDO = DataAccess.get(sq);
            // Parent rules are picked from the joined result by comparing RULE_TYPE with
            // PARENT_RULE; their sub-rule rows are read from the same result below.
            Iterator parentRules = rulesDO.getRows("ComplianceRules", new Criteria(new Column("ComplianceRules","RULE_TYPE"), Integer.valueOf(RuleConstants.PARENT_RULE), 4));
            while(parentRules.hasNext()) {
                Row parentRow = (Row) parentRules.next();
                Long rule_id = (Long) parentRow.get("RULE_ID");
                Iterator subrules = rulesDO.getRows("ComplianceRuleRelationship",new Criteria(new Column("ComplianceRuleRelationship","RULE_ID"), rule_id, 0));
                // parent status is the bitwise AND of all sub rule statuses
                Integer state = 1;
                // Get the corresponding rule status as a row
                while(subrules.hasNext()) {
                    Row subRuleRow = (Row) subrules.next();
                    Long subRuleID = (Long) subRuleRow.get("SUB_RULE_ID");
                    // Fetch the rule corresponding to rule id from resource Do
                    Row subRuleStatusRow = resourceDO.getRow("RuleStatusForResource",new Criteria(new Column("RuleStatusForResource","RULE_ID"), subRuleID, 0));
                    // The status row is found by rule id alone because resourceDO holds rows for a
                    // single resource.
                    Integer resourceRuleStatus = (Integer) subRuleStatusRow.get("STATUS");
                    // With COMPLIANT 1, NON_COMPLIANT 0 and YET_TO_CHECK -1 (all bits set), any 0
                    // makes the parent 0, while 1 & -1 stays 1. Sub-rules {1, -1} give 1, and a
                    // parent with no sub-rules keeps the starting 1.
                    state = state & resourceRuleStatus;
                }           
                Criteria cr = new Criteria(new Column("RuleStatusForResource","RULE_ID"), rule_id, 0);
                // When called from updateComplianceData, a row already exists for every rule, so
                // the update branch is taken; the insert branch covers a DataObject without one.
                Row statusRow = resourceDO.getRow("RuleStatusForResource",cr);
                // insert/update parent rule status value
                if(statusRow == null) {
                    statusRow = new Row("RuleStatusForResource");
                    statusRow.set("MANAGED_RESOURCE_ID", resource_id);
                    statusRow.set("RULE_ID", rule_id);
                    statusRow.set("STATUS", state);
                    statusRow.set("STATUS_UPDATED_TIME", System.currentTimeMillis());
                    resourceDO.addRow(statusRow);
                } else {
                    statusRow.set("STATUS", state);
                    statusRow.set("STATUS_UPDATED_TIME", System.currentTimeMillis());
                    resourceDO.updateRow(statusRow);
                }
            }
            // Persists the parent statuses in a second write, after the sub-rule statuses were
            // written.
            DataAccess.update(resourceDO);
        } catch (Exception ex) {
            logger.log(Level.SEVERE, null, ex);
        }
    }
    
    //This Function performs recursive metadata comparison with given json data
        // It returns the resulting rule state according to the metadata
    private int checkRule(Object json, JSONArray metaData, int state) throws JSONException {
        // For each entry in rule meta data, check the corresponding entry in JSON key
        int type,negate,skip;
        // Each metadata entry holds a type, a key, a value and an optional pre_check_key and
        // pre_check_value. Entries are applied in order and state carries from one to the next, so
        // a later entry can replace an earlier result, but a NON_COMPLIANT result ends the walk at
        // once.
        for (int i = 0; i < metaData.length(); i++) {
            JSONObject innerMetaData = metaData.getJSONObject(i);
            type = innerMetaData.getInt("type");
            // bit 64 marks a negated check, bit 32 marks a check whose mismatch is skipped
            negate = ((type & 64) == 64)?0:1;
            // Both flags are inverted: 0 means the bit is set and 1 means it is not, which lets
            // COMPLIANT & negate below yield 0 for a negated match.
            skip = ((type & 32) == 32)?0:1;
            int exorValue = 0;
            if(negate == 0) {
                exorValue += 64;
            }
            if(skip == 0) {
                exorValue += 32;
            }
            if(exorValue != 0) {
                // Clears the flag bits before the switch, so type 99 (64 + 32 + 3) gives negate 0,
                // skip 0 and type 3.
                type = type ^ exorValue;
            }
            
            String key = innerMetaData.getString("key");
            Object nextJSONObject = null;
            // Get pre-processing data to be checked to qualify a rule
            String precheck = innerMetaData.optString("pre_check_key");
            Object preValue = innerMetaData.opt("pre_check_value");
            
            // Get the metadata value for that key
            Object nextMetaData = innerMetaData.get("value");
                // Types other than 1, 2, 3 to 6, 8 and 9 match no case and leave state unchanged.
                switch(type) {
                    // assume only one value can be checked for each JSON element
                    case 1 :
                        // Type 1 descends into a nested object; a missing key makes the rule
                        // NON_COMPLIANT at once, unlike the plain-value cases, which give
                        // YET_TO_CHECK.
                        nextJSONObject = ((JSONObject)json).opt(key);
                        // if key is not found in rule data
                        if(nextJSONObject == null) {
                            // not found
                            state = RuleConstants.NON_COMPLIANT;
                            return state;
                        }
                        // The pre-check passes when no pre-check key is set, when the pre-check
                        // field is an object with preValue as a key, or when the field equals
                        // preValue; otherwise the nested checks are skipped and state stays as it
                        // was.
                        if(precheck == null || precheck.isEmpty() ||
                            (((JSONObject)json).get(precheck) instanceof JSONObject && ((JSONObject)json).getJSONObject(precheck).has(String.valueOf(preValue))) ||
                            ((JSONObject)json).get(precheck).equals(preValue)){
                            // evaluate the nested rules, return if not compliant
                            state = checkRule(nextJSONObject, (JSONArray)nextMetaData,state);
                        } 
                        if(state == RuleConstants.NON_COMPLIANT)
                        {
                            return state;
                        }
                        break;
                    // Only one JSONArray is available
                    case 2 :
                        // Type 2 applies the nested checks to each array element in turn, each
                        // with its own pre-check, and stops at the first NON_COMPLIANT element.
                        JSONArray jsonInnerData = ((JSONObject)json).getJSONArray(key);
                        // for each array element, we have to repeat the rules check
                        for(int j=0; j<jsonInnerData.length(); j++) {
                            nextJSONObject = jsonInnerData.get(j);
                            if(precheck == null || precheck.isEmpty() ||
                            (((JSONObject)nextJSONObject).get(precheck) instanceof JSONObject && ((JSONObject)nextJSONObject).getJSONObject(precheck).has(String.valueOf(preValue))) ||
                            ((JSONObject)nextJSONObject).get(precheck).equals(preValue)){
                                // evaluate the nested rules, return if not compliant
                                state = checkRule(nextJSONObject, (JSONArray)nextMetaData,state);
                            } 
                            if(state == RuleConstants.NON_COMPLIANT)
                            {
                                return state;
                            }
                         }
                        break;
                    // plain values compared for equality
                    case 3 :
                    case 4 :
                    case 5 :
                    case 6 :
                        // For a plain check with value a, data a gives COMPLIANT and data b gives
                        // NON_COMPLIANT. With bit 64, a gives NON_COMPLIANT and b gives COMPLIANT.
                        // With bit 32, b falls through to the last branch and counts like a match.
                        if(!((JSONObject)json).has(key)){
                            // A missing key gives YET_TO_CHECK rather than failing the rule, and
                            // it replaces any earlier COMPLIANT result.
                            state = RuleConstants.YET_TO_CHECK;
                        } else if(!((JSONObject)json).get(key).equals(nextMetaData) && skip != 0) {
                            state = (negate == 0)?RuleConstants.COMPLIANT:RuleConstants.NON_COMPLIANT;
                        } else if(state != RuleConstants.NON_COMPLIANT) {
                            state = RuleConstants.COMPLIANT & negate;
                        }
                        break;
                    // array compared against an array
                    case 8:
                        if(!((JSONObject)json).has(key)){
                            state = RuleConstants.YET_TO_CHECK;
                        } else if(!checkElementCorrelationInArrays((JSONArray)((JSONObject)json).get(key), (JSONArray)nextMetaData) && skip != 0) {
                            state = (negate == 0)?RuleConstants.COMPLIANT:RuleConstants.NON_COMPLIANT;
                        } else if(state != RuleConstants.NON_COMPLIANT) {
                            state = RuleConstants.COMPLIANT & negate;
                        }
                        break;
                        // single element looked up in an array
                        case 9:
                            if(!((JSONObject)json).has(key)){
                            state = RuleConstants.YET_TO_CHECK;
                        } else if(!checkElementInArray(((JSONObject)json).get(key), (JSONArray)nextMetaData)&& skip != 0) {
                            state = (negate == 0)?RuleConstants.COMPLIANT:RuleConstants.NON_COMPLIANT;
                        } else if(state != RuleConstants.NON_COMPLIANT) { 
                            state = RuleConstants.COMPLIANT & negate;
                        }
                        break;                    
                }
                // If no correct data matches the rule
                if(state == RuleConstants.NON_COMPLIANT)
                {
                    return state;
                }
       }
        return state;
   }
    
    // This function checks whether element in one array is present in other without considering the order
    public boolean checkElementCorrelationInArrays(JSONArray array1, JSONArray array2) throws JSONException{
        // The nested scan costs the product of the two lengths; it returns true at the first
        // shared element, so [1, 2] and [3, 2] match at the second pair, and it returns false if
        // either array is empty.
        boolean state = false;
        for(int i=0; i<array1.length(); i++) {
            for(int j=0; j<array2.length(); j++) {
                // apply equal to for all category of data types
                if(array2.get(j).equals(array1.get(i))) {
                    state = true;
                    return state;
                }
            }
        }
        return state;
    }
    
    // To check rule state for existence of an element in a array
    public boolean checkElementInArray(Object element, JSONArray array) throws JSONException {
        // Returns false for an empty array; because the comparison calls element.equals, a null
        // element throws NullPointerException.
        boolean state = false;
        for(int i=0; i<array.length(); i++) {
            // apply equal to for all category of data types
            if(element.equals(array.get(i))) {
                state = true;
                return state;
            }
        }
        return state;
    }
}
