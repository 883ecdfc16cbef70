/*
 * Feeds hand-built inventory scans straight into ComplianceDataPopulator, then reads back from the
 * database the rule statuses it stored for each resource. scan and settings build the scan JSON,
 * and ComplianceApiTest reuses both to prepare its two computers. Each test uses its own resource
 * ids (9001 to 9004), so the rows one test writes never meet those of another.
 */
package com.me.bmp.server.compliance;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;

import host.Sql;
import host.TestServer;

/**
 * The checks of conf/metaDataJSON.json as ComplianceDataPopulator evaluates them against a scan:
 * nested keys and the browser array (with its pre-check), equality (SafeBrowsing), negation
 * (PasswordSaving), value in a list (LocationAccess), negated intersection (ExtensionPermissions),
 * and the rule above each sub rule. Statuses: 1 compliant, 0 not, -1 yet to check.
 */
class ComplianceRuleEvaluationTest {

    /**
     * Builds a scan of one browser with one extension whose permissions are tabs plus the given
     * one. Version and user name are fixed. Passing tabs gives the list [tabs, tabs].
     */
    static JSONObject scan(final long resourceId, final String application, final JSONObject settings, final String permission) {
        final JSONObject browser = new JSONObject().put("ApplicationName", application).put("ProductVersion", "120.0.1")
                .put("Extensions", new JSONArray().put(new JSONObject().put("Id", "ext1").put("Permissions", new JSONArray().put("tabs").put(permission))));
        // Null settings leaves the Settings key out entirely; this is how the missing-settings
        // case is built.
        if (settings != null) {
            browser.put("Settings", settings);
        }
        return new JSONObject().put("RESOURCE_ID", resourceId).put("UserName", "user")
                .put("BrowserInventory", new JSONObject().put("Browser", new JSONArray().put(browser)));
    }

    /**
     * The three numbers go, in order, to SafeBrowsingEnabled and PasswordSavingEnabled under
     * PrivacySettings, and to location under ContentSettings.
     */
    static JSONObject settings(final int safeBrowsing, final int passwordSaving, final int location) {
        return new JSONObject()
                .put("PrivacySettings", new JSONObject().put("SafeBrowsingEnabled", safeBrowsing).put("PasswordSavingEnabled", passwordSaving))
                .put("ContentSettings", new JSONObject().put("location", location));
    }

    private static String status(final long resourceId, final long ruleId) {
        // Reads the stored STATUS of one rule for one resource as text, so a status of -1 comes
        // back as the two characters -1.
        return Sql.queryValue("SELECT STATUS FROM RuleStatusForResource WHERE MANAGED_RESOURCE_ID = ? AND RULE_ID = ?", resourceId, ruleId);
    }

    private static String statuses(final long resourceId) {
        // Concatenates rules 11 to 14, then a space, then rule 101. For example, four compliant
        // sub rules and a compliant rule 101 read 1111 1.
        return status(resourceId, 11) + status(resourceId, 12) + status(resourceId, 13) + status(resourceId, 14) + " " + status(resourceId, 101);
    }

    @Test
    void settingsThatMeetTheRulesAreCompliant() throws Exception {
        TestServer.get();
        new ComplianceDataPopulator().updateComplianceData(scan(9001, "chrome.exe", settings(0, 1, 2), "storage"));
        assertEquals("1111 1", statuses(9001));
    }

    @Test
    void settingsThatBreakTheRulesAreNotCompliant() throws Exception {
        TestServer.get();
        new ComplianceDataPopulator().updateComplianceData(scan(9002, "chrome.exe", settings(1, 0, 0), "proxy"));
        assertEquals("0000 0", statuses(9002));
    }

    @Test
    void missingSettingsAreNotCompliantAndAnotherBrowserIsNotChecked() throws Exception {
        TestServer.get();
        new ComplianceDataPopulator().updateComplianceData(scan(9003, "chrome.exe", null, "tabs"));
        // With no Settings the first three sub rules fail while the fourth passes, giving 0001,
        // and rule 101 reads 0.
        assertEquals("0001 0", statuses(9003));
        new ComplianceDataPopulator().updateComplianceData(scan(9004, "firefox.exe", settings(1, 0, 0), "proxy"));
        // For firefox.exe the four sub rules stay at -1, even though its settings and the proxy
        // permission break the checks that failed for resource 9002. Rule 101 reads 1.
        assertEquals("-1-1-1-1 1", statuses(9004));
    }
}
