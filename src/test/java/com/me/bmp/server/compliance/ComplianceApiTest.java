/*
 * Scans two managed computers once and then checks what the compliance API reports for them: one
 * computer is compliant, and the other breaks only the PasswordSaving rule. The setup feeds both
 * scans through ComplianceDataPopulator before any test runs. The network overview, the device
 * view and the browser views then read the statuses those scans stored. The policy tests create,
 * change and delete compliance profiles of their own over the API, and follow them through the
 * profile list.
 */
package com.me.bmp.server.compliance;

import static host.TestServer.api;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.me.bmp.server.compliance.profile.ComplianceProfileHandler;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import host.TestServer;

/**
 * Compliance through the API: two managed computers scanned (one compliant, one not), then the
 * network, device and browser views of the default policy, its rules, and a policy of one's own.
 */
class ComplianceApiTest {

    /**
     * Resource ids of the two scanned computers. They are set once in scanTwoComputers and read by
     * every test.
     */
    private static long good;
    private static long bad;

    /**
     * Runs once before all tests. Both scans use chrome.exe and the extension permission tabs.
     * They differ only in the password saving value, settings(0, 1, 2) against settings(0, 0, 2),
     * so any difference between the computers comes from that one setting.
     */
    @BeforeAll
    static void scanTwoComputers() throws Exception {
        good = TestServer.managedComputer("WORKGROUP", "compliance-good");
        bad = TestServer.managedComputer("WORKGROUP", "compliance-bad");
        final ComplianceDataPopulator populator = new ComplianceDataPopulator();
        populator.updateComplianceData(ComplianceRuleEvaluationTest.scan(good, "chrome.exe", ComplianceRuleEvaluationTest.settings(0, 1, 2), "tabs"));
        populator.updateComplianceData(ComplianceRuleEvaluationTest.scan(bad, "chrome.exe", ComplianceRuleEvaluationTest.settings(0, 0, 2), "tabs"));
    }

    @Test
    void networkOverviewHasEachCategoryWithItsDevices() throws Exception {
        // api answers a two-element array: the status code as text, then the body. Each assert
        // passes the body as its failure message.
        final String[] answer = api("GET", "/compliance", null);
        assertEquals("200", answer[0], answer[1]);
        final JSONObject network = new JSONObject(answer[1]);
        final JSONArray categories = network.getJSONArray("category_details");
        // The default policy is expected to group its rules into exactly two categories. The
        // Privacy one must name bad, and not good, as non-compliant and list rule 102 among its
        // broken rules. The other category must count both computers as compliant.
        assertEquals(2, categories.length());
        for (int i = 0; i < categories.length(); i++) {
            final JSONObject category = categories.getJSONObject(i);
            if (category.getString("rule_name").equals("Privacy")) {
                assertTrue(has(category.getJSONArray("non_compliant_devices"), bad));
                assertFalse(has(category.getJSONArray("non_compliant_devices"), good));
                assertTrue(has(category.getJSONArray("non_compliant_rules"), 102));
            } else {
                assertTrue(has(category.getJSONArray("compliant_devices"), good) && has(category.getJSONArray("compliant_devices"), bad), category.toString());
            }
        }
        // good breaks no rule, so it must be among the device ids counted as secure.
        assertTrue(has(network.getJSONObject("percentage_details").getJSONObject("secure").getJSONArray("device_ids"), good));
    }

    @Test
    void deviceAndBrowserShowTheRulesOfTheirScan() throws Exception {
        final String[] device = api("GET", "/devices/" + bad + "/compliance", null);
        assertEquals("200", device[0], device[1]);
        // Takes the first entry of the device answer and the first compliance detail within it.
        // Its rule_status must hold the four rules of the default policy.
        final JSONArray rules = new JSONArray(device[1]).getJSONObject(0).getJSONArray("compliance_details").getJSONObject(0).getJSONArray("rule_status");
        assertEquals(4, rules.length());
        for (int i = 0; i < rules.length(); i++) {
            final JSONObject rule = rules.getJSONObject(i);
            // Expected status per rule: 0 for PasswordSaving, the one setting bad breaks, and 1
            // for the other three.
            assertEquals(rule.getString("rule_name").equals("PasswordSaving") ? 0 : 1, rule.getInt("compliant_status"), rule.toString());
        }
        final String[] browser = api("GET", "/browsers/1/compliance", null);
        assertEquals("200", browser[0], browser[1]);
        assertTrue(has(new JSONObject(browser[1]).getJSONArray("non_compliant_devices"), bad));
    }

    @Test
    void ownPolicyKeepsItsRules() throws Exception {
        // The default policy's id comes straight from the profile handler, not from the API. Its
        // rule list must have the same four rules the device view showed.
        final Long defaultPolicy = new ComplianceProfileHandler().getDefaultComplianceProfile();
        final String[] rules = api("GET", "/compliance/" + defaultPolicy + "/rules", null);
        assertEquals("200", rules[0], rules[1]);
        assertEquals(4, new JSONArray(rules[1]).length());
        // A create that fails takes a compliance id, so the ids of collection rows and policies part.
        assertEquals("400", api("POST", "/compliance/profiles", "{\"profile_name\":\"Broken\",\"rule_ids\":[\"none\"]}")[0]);

        // A valid create answers the new id under PROFILE_ID. Here the rule ids are numbers,
        // unlike the string none sent by the failing create.
        final String[] created = api("POST", "/compliance/profiles", "{\"profile_name\":\"Browsers at work\",\"rule_ids\":[101,102]}");
        assertEquals("200", created[0], created[1]);
        final long profileId = new JSONObject(created[1]).getLong("PROFILE_ID");
        assertTrue(listed(profileId));

        // PUT replaces the rule list rather than adding to it. After sending [103], the policy
        // must read back exactly [103], with 101 and 102 gone.
        final String[] modified = api("PUT", "/compliance/" + profileId, "{\"profile_name\":\"Browsers at work\",\"rule_ids\":[103]}");
        assertEquals("200", modified[0], modified[1]);
        final String[] got = api("GET", "/compliance/" + profileId, null);
        assertEquals("[103]", new JSONObject(got[1]).getJSONObject("compliance_details").getJSONArray("rule_ids").toString(), got[1]);

        // Deletion answers 204 with no body and takes the policy off the list.
        assertEquals("204", api("DELETE", "/compliance/" + profileId, null)[0]);
        assertFalse(listed(profileId));
    }

    @Test
    void browserUnderAChosenPolicyHasThatPolicysPercentages() throws Exception {
        final String[] created = api("POST", "/compliance/profiles", "{\"profile_name\":\"Safe browsing\",\"rule_ids\":[101]}");
        assertEquals("200", created[0], created[1]);
        // Asking for browser 1 under this policy's id scores the scans against rule 101 alone.
        final String[] browser = api("GET", "/browsers/1/compliance/" + new JSONObject(created[1]).getLong("PROFILE_ID"), null);
        assertEquals("200", browser[0], browser[1]);
        // The bad computer breaks only a rule the policy leaves out.
        assertTrue(has(new JSONObject(browser[1]).getJSONObject("percentage_details").getJSONObject("secure").getJSONArray("device_ids"), bad), browser[1]);
    }

    /** Whether the list of compliance policies holds the profile. */
    private static boolean listed(final long profileId) throws Exception {
        // Fetches the whole policy list on each call and matches on profileid, so it reflects the
        // state right after a create or a delete.
        final String[] listed = api("GET", "/compliance/profiles", null);
        assertEquals("200", listed[0], listed[1]);
        final JSONArray policies = new JSONObject(listed[1]).getJSONArray("compliance");
        for (int i = 0; i < policies.length(); i++) {
            if (policies.getJSONObject(i).getLong("profileid") == profileId) {
                return true;
            }
        }
        return false;
    }

    /**
     * Linear search that reads each element as a long, so an int argument such as 102 matches once
     * widened. An empty array gives false.
     */
    private static boolean has(final JSONArray ids, final long id) {
        for (int i = 0; i < ids.length(); i++) {
            if (ids.getLong(i) == id) {
                return true;
            }
        }
        return false;
    }
}
