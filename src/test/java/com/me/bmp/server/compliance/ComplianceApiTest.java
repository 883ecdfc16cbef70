package com.me.bmp.server.compliance;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.me.bmp.server.compliance.profile.ComplianceProfileHandler;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import host.Sql;
import host.TestServer;

/**
 * J36-J40 through the API: two managed computers scanned (one compliant, one not), then the
 * network, device and browser views of the default policy, its rules, and a policy of one's own.
 */
class ComplianceApiTest {

    private static String[] key;
    private static long good;
    private static long bad;

    /** A computer the server manages with its agent installed (as after J48 and the agent's first contact). */
    static long managedComputer(final String name) {
        Sql.update("INSERT INTO Resource (NAME, RESOURCE_TYPE, CUSTOMER_ID, DOMAIN_NETBIOS_NAME) VALUES (?, 1, 1, 'WORKGROUP')", name);
        final long id = Long.parseLong(Sql.queryValue("SELECT RESOURCE_ID FROM Resource WHERE NAME = ?", name));
        Sql.update("INSERT INTO ManagedComputer (RESOURCE_ID, MANAGED_STATUS) VALUES (?, 61)", id);
        Sql.update("INSERT INTO ManagedResourceBsp (MANAGED_RESOURCE_ID, MANAGED_STATUS, INSTALLATION_STATUS) VALUES (?, 61, 22)", id);
        return id;
    }

    static String[] signIn() throws Exception {
        final Map<String, String> cookies = TestServer.signIn("admin", "admin");
        return new String[] {"Authorization", cookies.get("Authorization"), "Cookie", "JSESSIONIDSSO=" + cookies.get("JSESSIONIDSSO")};
    }

    private static String[] call(final String method, final String path, final String body) throws Exception {
        return TestServer.request(method, "/api/v1/bmp" + path, body, key).split("\n", 2);
    }

    @BeforeAll
    static void scanTwoComputers() throws Exception {
        key = signIn();
        good = managedComputer("compliance-good");
        bad = managedComputer("compliance-bad");
        final ComplianceDataPopulator populator = new ComplianceDataPopulator();
        populator.updateComplianceData(ComplianceRuleEvaluationTest.scan(good, "chrome.exe", ComplianceRuleEvaluationTest.settings(0, 1, 2), "tabs"));
        populator.updateComplianceData(ComplianceRuleEvaluationTest.scan(bad, "chrome.exe", ComplianceRuleEvaluationTest.settings(0, 0, 2), "tabs"));
    }

    @Test
    void networkOverviewHasEachCategoryWithItsDevices() throws Exception {
        final String[] answer = call("GET", "/compliance", null);
        assertEquals("200", answer[0], answer[1]);
        final JSONObject network = new JSONObject(answer[1]);
        final JSONArray categories = network.getJSONArray("category_details");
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
        assertTrue(has(network.getJSONObject("percentage_details").getJSONObject("secure").getJSONArray("device_ids"), good));
    }

    @Test
    void deviceAndBrowserShowTheRulesOfTheirScan() throws Exception {
        final String[] device = call("GET", "/devices/" + bad + "/compliance", null);
        assertEquals("200", device[0], device[1]);
        final JSONArray rules = new JSONArray(device[1]).getJSONObject(0).getJSONArray("compliance_details").getJSONObject(0).getJSONArray("rule_status");
        assertEquals(4, rules.length());
        for (int i = 0; i < rules.length(); i++) {
            final JSONObject rule = rules.getJSONObject(i);
            assertEquals(rule.getString("rule_name").equals("PasswordSaving") ? 0 : 1, rule.getInt("compliant_status"), rule.toString());
        }
        final String[] browser = call("GET", "/browsers/1/compliance", null);
        assertEquals("200", browser[0], browser[1]);
        assertTrue(has(new JSONObject(browser[1]).getJSONArray("non_compliant_devices"), bad));
    }

    @Test
    void ownPolicyKeepsItsRules() throws Exception {
        final Long defaultPolicy = new ComplianceProfileHandler().getDefaultComplianceProfile();
        final String[] rules = call("GET", "/compliance/" + defaultPolicy + "/rules", null);
        assertEquals("200", rules[0], rules[1]);
        assertEquals(4, new JSONArray(rules[1]).length());

        final String[] created = call("POST", "/compliance/profiles", "{\"profile_name\":\"Browsers at work\",\"rule_ids\":[101,102]}");
        assertEquals("200", created[0], created[1]);
        final long profileId = new JSONObject(created[1]).getLong("PROFILE_ID");
        assertTrue(listed(profileId));

        final String[] modified = call("PUT", "/compliance/" + profileId, "{\"profile_name\":\"Browsers at work\",\"rule_ids\":[103]}");
        assertEquals("200", modified[0], modified[1]);
        final String[] got = call("GET", "/compliance/" + profileId, null);
        assertEquals("[103]", new JSONObject(got[1]).getJSONObject("compliance_details").getJSONArray("rule_ids").toString(), got[1]);

        assertEquals("204", call("DELETE", "/compliance/" + profileId, null)[0]);
        assertFalse(listed(profileId));
    }

    /** Whether the list of compliance policies holds the profile. */
    private static boolean listed(final long profileId) throws Exception {
        final String[] listed = call("GET", "/compliance/profiles", null);
        assertEquals("200", listed[0], listed[1]);
        final JSONArray policies = new JSONObject(listed[1]).getJSONArray("compliance");
        for (int i = 0; i < policies.length(); i++) {
            if (policies.getJSONObject(i).getLong("profileid") == profileId) {
                return true;
            }
        }
        return false;
    }

    private static boolean has(final JSONArray ids, final long id) {
        for (int i = 0; i < ids.length(); i++) {
            if (ids.getLong(i) == id) {
                return true;
            }
        }
        return false;
    }
}
