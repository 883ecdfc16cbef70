/*
 * Checks how agents' browser scans are stored and how the console API reads the inventory back.
 * Before all tests, two computers are registered and each posts its fixture scan; the tests then
 * read the database through value and the API through get. Tests share that database, and some
 * change it: they insert component rows, move timestamps back, or register new computers with
 * scans of their own. So counts that other tests can shift are compared against a value read
 * first, or checked with a lower bound. The helpers look up internal ids by the external ids in
 * the fixtures, and entry picks one object out of an answer's array.
 */
package com.me.bmp.server.inv;

import static com.me.bmp.server.agent.AgentTestSupport.managedComputers;
import static com.me.bmp.server.agent.AgentTestSupport.value;
import static com.me.bmp.server.inv.InventoryTestSupport.result;
import static com.me.bmp.server.inv.InventoryTestSupport.scan;
import static com.me.bmp.server.inv.InventoryTestSupport.scanResult;
import static host.TestServer.api;
import static host.TestServer.await;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Two agents hand in their scans (scan.json: Chrome 97 and Internet Explorer with a PDF plugin, an
 * ActiveX control, two extensions, a native host, Chrome settings and IE zones on SCAN-PC1; Chrome
 * 96 and Internet Explorer on SCAN-PC2), and the console reads the inventory back.
 */
class InventoryScanTest {

    /**
     * The class id of the ActiveX control in the fixture scan; flash() and addOns use it to find
     * its plugin group.
     */
    private static final String FLASH = "{D27CDB6E-AE6D-11CF-96B8-444553540000}";
    /**
     * External ids of the two extensions in the fixture scan; extension() turns them into internal
     * ids.
     */
    private static final String HELPER = "invtesthelperaaaaaaaaaaaaaaaaaaa";
    private static final String BRIDGE = "invtestbridgebbbbbbbbbbbbbbbbbbb";

    /**
     * Set once before all tests; the fixtures give SCAN-PC1 and SCAN-PC2 different contents.
     */
    private static long pc1;
    private static long pc2;

    @BeforeAll
    static void scanned() throws Exception {
        // The ids come back in the order the names are given.
        final long[] pcs = managedComputers("INVSCAN", "SCAN-PC1", "SCAN-PC2");
        pc1 = pcs[0];
        pc2 = pcs[1];
        scanResult(pc1, scan("pc1"));
        scanResult(pc2, scan("pc2"));
    }

    /**
     * Fails with the path and body unless the answer is 200, then parses an array or an object
     * depending on the first character; callers cast to the shape they expect.
     */
    private static Object get(final String path) throws Exception {
        final String[] answer = api("GET", path, null);
        assertEquals("200", answer[0], path + ": " + answer[1]);
        return answer[1].startsWith("[") ? new JSONArray(answer[1]) : new JSONObject(answer[1]);
    }

    /**
     * Maps an extension's external id to the internal EXTENSION_ID used in API paths and answers.
     */
    private static long extension(final String id) {
        return Long.parseLong(value("SELECT EXTENSION_ID FROM ExtensionDetails WHERE ID = ?", id));
    }

    /**
     * Walks from plugin details through version groups to plugin groups, to find the control's
     * plugin at version 32.0.0.465.
     */
    private static long flash() {
        return Long.parseLong(value("SELECT d.PLUGIN_ID FROM PluginDetails d JOIN PluginVersionGroups v ON v.PLUGIN_VERSION_GROUP_ID = d.PLUGIN_VERSION_GROUP_ID"
                + " JOIN PluginGroups g ON g.PLUGIN_GROUP_ID = v.PLUGIN_GROUP_ID WHERE g.CLS_ID = ? AND d.MINOR_PLUGIN_VERSION = '32.0.0.465'", FLASH));
    }

    /** The entry of the array whose key holds the value, or null. */
    private static JSONObject entry(final Object array, final String key, final Object value) {
        // Values are compared as text, so a long 42 matches a JSON 42; the first match wins. A
        // missing key reads as "null".
        for (final Object item : (JSONArray) array) {
            if (String.valueOf(value).equals(String.valueOf(((JSONObject) item).opt(key)))) {
                return (JSONObject) item;
            }
        }
        return null;
    }

    /** The scans are stored, the compliance statuses refreshed and the counts updated. */
    @Test
    void scanResultsAreStoredWithComplianceAndCounts() {
        assertEquals("1536", value("SELECT SCAN_STATUS FROM BSPInvClientScanStatus WHERE RESOURCE_ID = ?", pc1));
        // SCAN-PC2 sends no Internet options (Inetcpl): only its browser inventory counts.
        assertEquals("512", value("SELECT SCAN_STATUS FROM BSPInvClientScanStatus WHERE RESOURCE_ID = ?", pc2));
        // SCAN-PC1's Chrome has safe browsing off (rule 101 broken) and password saving off (rule 102 kept).
        assertEquals("0", value("SELECT STATUS FROM RuleStatusForResource WHERE MANAGED_RESOURCE_ID = ? AND RULE_ID = 101", pc1));
        assertEquals("1", value("SELECT STATUS FROM RuleStatusForResource WHERE MANAGED_RESOURCE_ID = ? AND RULE_ID = 102", pc1));
        // Both computers report this Internet Explorer version, so its count is 2.
        assertEquals("2", value("SELECT COUNT FROM InstalledBrowsers WHERE APPLICATION_NAME = 'iexplore.exe' AND APPLICATION_VERSION = '11.0.9600.19036'"));
        assertEquals("2", value("SELECT INSTALLED_COUNT FROM PluginDetails WHERE PLUGIN_ID = ?", flash()));
    }

    /** The browser-component scan result is stored through the agent channel and its queue. */
    @Test
    void componentScanResultIsStored() throws Exception {
        // A component with one application (product 11) carrying patch 501, and browser 11 with no
        // patches.
        final JSONObject patch = new JSONObject().put("PatchId", 501).put("PatchStatus", 202);
        final JSONObject component = new JSONObject().put("ComponentId", 7001).put("ComponentStatus", 102)
                .put("Applications", new JSONArray().put(new JSONObject().put("ProductId", 11).put("Patches", new JSONArray().put(patch))));
        final JSONObject browser = new JSONObject().put("Id", 11).put("BrowserStatus", 102).put("Patches", new JSONArray());
        // The result goes through the agent channel and its queue, so it is stored some time after
        // this call returns.
        result(pc2, "BrowserComponents;BrowserComponents", new JSONObject().put("BrowserComponents", new JSONArray().put(component))
                .put("Browsers", new JSONArray().put(browser)));
        // await polls until the browser status reads 102; the reads after it rely on the other
        // rows of the same result being stored by then.
        assertEquals("102", await("102", "SELECT STATUS FROM ResourceToBrowserStatus WHERE RESOURCE_ID = ? AND PRODUCTID = 11", pc2));
        assertEquals("102", value("SELECT STATUS FROM ResourceToComponents WHERE RESOURCE_ID = ? AND COMPONENT_ID = 7001", pc2));
        assertEquals("202", value("SELECT STATUS_ID FROM AffectedComponentPatchStatus WHERE RESOURCE_ID = ? AND PATCH_ID = 501", pc2));
    }

    /** A component without applications and a browser without patches are stored all the same. */
    @Test
    void componentScanResultWithoutApplicationsOrPatchesIsStored() throws Exception {
        // Here the Applications and Patches keys are left out entirely, not sent as empty arrays.
        final JSONObject component = new JSONObject().put("ComponentId", 7002).put("ComponentStatus", 101);
        final JSONObject browser = new JSONObject().put("Id", 12).put("BrowserStatus", 101);
        result(pc1, "BrowserComponents;BrowserComponents", new JSONObject().put("BrowserComponents", new JSONArray().put(component))
                .put("Browsers", new JSONArray().put(browser)));
        assertEquals("101", await("101", "SELECT STATUS FROM ResourceToBrowserStatus WHERE RESOURCE_ID = ? AND PRODUCTID = 12", pc1));
        assertEquals("101", value("SELECT STATUS FROM ResourceToComponents WHERE RESOURCE_ID = ? AND COMPONENT_ID = 7002", pc1));
    }

    /** Browsers with their default-browser counts, one browser's versions, one version. */
    @Test
    void browsers() throws Exception {
        final Object list = get("/browsers");
        // Chrome and Firefox are each the default browser on one computer.
        assertEquals(1, entry(list, "browser_name", "Chrome").getInt("default_browser_count"), list.toString());
        assertEquals(1, entry(list, "browser_name", "Firefox").getInt("default_browser_count"));
        final JSONObject chrome = (JSONObject) get("/browsers/1");
        // One computer has Chrome 97 and the other Chrome 96, so each version is installed once.
        final JSONObject v97 = entry(chrome.getJSONArray("versions"), "version", "97");
        assertEquals(1, v97.getInt("installed_count"), chrome.toString());
        assertEquals(1, entry(chrome.getJSONArray("versions"), "version", "96").getInt("installed_count"));
        // The id from the versions list opens that version on its own.
        final JSONObject version = (JSONObject) get("/browsers/1/versions/" + v97.getLong("id"));
        assertEquals("97", version.getString("version"));
        assertEquals(1, version.getInt("installed_plugins"));
    }

    /** The extensions and plugins found in one browser, with the filters. */
    @Test
    void extensionsAndPluginsOfABrowser() throws Exception {
        final JSONArray extensions = (JSONArray) get("/browsers/1/extensions");
        // Ids are cast to int to match the Integer values in the parsed list.
        assertTrue(extensions.toList().containsAll(List.of((int) extension(HELPER), (int) extension(BRIDGE))), extensions.toString());
        // Filtered to native messaging, only the bridge extension remains, and the list must equal
        // exactly that.
        assertEquals(List.of((int) extension(BRIDGE)), ((JSONArray) get("/browsers/1/extensions?type=native_messaging")).toList());
        assertTrue(((JSONArray) get("/browsers/3/plugins?type=unsigned")).toList().contains((int) flash()));
    }

    /** One plugin, the plugin summary and the untrusted plugins. */
    @Test
    void plugins() throws Exception {
        final JSONObject plugin = (JSONObject) get("/plugins/" + flash());
        assertEquals("Shockwave Flash Object", plugin.getString("name"));
        assertEquals("ActiveX", plugin.getString("type"));
        assertEquals("32.0.0.465", plugin.getString("version"));
        // The control must appear among the unsigned plugins of the summary.
        assertTrue(((JSONObject) get("/plugins/summary")).getJSONArray("unsigned_plugins").toList().contains((int) flash()));
        final JSONObject dangerous = (JSONObject) get("/plugins?type=dangerous");
        // The answer's key is spelled "obselete_plugins" and is used as it stands.
        assertEquals(2, entry(dangerous.getJSONArray("obselete_plugins"), "plugin_id", flash()).getInt("untrusted_count"), dangerous.toString());
    }

    /** The outdated plugins, by the status an agent reports for the plugin's component. */
    @Test
    void outdatedPlugins() throws Exception {
        // The component rows are inserted directly, tying component 7002 to the control's class id
        // and giving SCAN-PC1 status 102 for it.
        host.Sql.update("INSERT INTO Components (COMPONENT_ID, CLASS_ID) VALUES (7002, ?)", FLASH);
        // As the component scan stores it (componentScanResultIsStored).
        host.Sql.update("INSERT INTO ResourceToComponents (RESOURCE_ID, COMPONENT_ID, STATUS, UPDATED_TIME) VALUES (?, 7002, 102, 1)", pc1);
        final JSONObject outdated = (JSONObject) get("/plugins?type=outdated");
        assertEquals(1, entry(outdated.getJSONArray("obselete_plugins"), "plugin_id", flash()).getInt("obselete_count"), outdated.toString());
    }

    /** One computer's summary. */
    @Test
    void computerSummary() throws Exception {
        // SCAN-PC1 has two browsers and one web domain; its Chrome has one plugin and both
        // extensions.
        final JSONObject summary = ((JSONObject) get("/devices/" + pc1 + "/summary")).getJSONObject("assetsummary");
        assertEquals(2, summary.getInt("browser_count"), summary.toString());
        assertEquals(1, summary.getInt("webdomain_count"));
        final JSONObject chrome = entry(summary.getJSONArray("browsers"), "browser_name", "Chrome");
        assertEquals(1, chrome.getInt("plugin_count"));
        assertEquals(2, chrome.getInt("extension_count"));
    }

    /** A computer last scanned five days ago and last seen ten days ago falls in those buckets. */
    @Test
    void healthBuckets() throws Exception {
        final String scans = "/devices/summary/scans";
        final String contacts = "/devices/summary/contacts";
        // Counts are read first, because other computers in the shared database may already sit in
        // these buckets.
        final int scannedBefore = entry(get(scans), "device_scanned_in", "4_7_days").getInt("scanned_count");
        final int contactedBefore = entry(get(contacts), "device_contacted_in", "8_15_days").getInt("contacted_count");
        // One day in milliseconds: 24 × 60 × 60 × 1000 = 86,400,000.
        final long day = 86400000L;
        // Five days back puts the last scan in the 4 to 7 day bucket, and ten days back puts the
        // last contact in the 8 to 15 day bucket.
        host.Sql.update("UPDATE BSPInvClientScanStatus SET LAST_SUCCESSFUL_SCAN = ? WHERE RESOURCE_ID = ?", System.currentTimeMillis() - 5 * day, pc2);
        host.Sql.update("UPDATE ManagedResourceBsp SET LAST_ACCESS_TIME = ? WHERE MANAGED_RESOURCE_ID = ?", System.currentTimeMillis() - 10 * day, pc2);
        assertEquals(scannedBefore + 1, entry(get(scans), "device_scanned_in", "4_7_days").getInt("scanned_count"));
        assertEquals(contactedBefore + 1, entry(get(contacts), "device_contacted_in", "8_15_days").getInt("contacted_count"));
    }

    /** One computer's Chrome settings and IE zone settings, of all zones and of one. */
    @Test
    void browserSettings() throws Exception {
        final JSONObject chrome = (JSONObject) get("/devices/" + pc1 + "/chromesettings");
        assertEquals("disabled", chrome.getJSONObject("invchromeprivacyrestrict").getString("password_saving_enabled"), chrome.toString());
        assertEquals("enabled", chrome.getJSONObject("invchromeprivacyrestrict").getString("third_party_cookies"));
        final JSONObject zones = (JSONObject) get("/devices/" + pc1 + "/iezones");
        // One value per zone: Local intranet, Trusted sites, Internet, Restricted sites.
        final JSONArray scripting = zones.getJSONObject("iescriptingzone").getJSONArray("Active scripting");
        assertEquals("Enable", scripting.getString(2), zones.toString());
        assertEquals("Disable", scripting.getString(3));
        // Asked for a single zone, each setting comes back as a single string instead of an array
        // of one value per zone.
        final JSONObject restricted = (JSONObject) get("/devices/" + pc1 + "/iezones?zone=4");
        assertEquals("Disable", restricted.getJSONObject("ieactivexzone").getString("Run ActiveX controls and plug-ins"));
    }

    /** One extension of the repository, here one the scans found, with its permissions. */
    @Test
    void oneExtension() throws Exception {
        final JSONObject helper = (JSONObject) get("/extensions/" + extension(HELPER) + "/details");
        assertEquals("Inventory Helper", helper.getString("extensionname"), helper.toString());
        // Compared as a set, because the order is not fixed; permissions come back as labels such
        // as "Web request".
        assertEquals(Set.of("Tabs", "Web request", "Cookies"), new HashSet<>(helper.getJSONArray("permissions").toList()));
    }

    /** The native-messaging hosts with the extensions allowed to connect. */
    @Test
    void nativeMessagingHosts() throws Exception {
        final JSONObject host = entry(get("/nativehosts"), "Name", "com.example.bridge");
        assertNotNull(host);
        // The first version entry of the bridge host is expected to be 2.1, with only the bridge
        // extension allowed to connect.
        final JSONObject version = host.getJSONArray("VersionWiseDetails").getJSONObject(0);
        assertEquals("2.1", version.getString("Version"));
        assertEquals(List.of(BRIDGE), version.getJSONArray("ExtensionsAllowedToConnect").toList());
    }

    /** Risky extensions by their permissions, and the dangerous permissions in the network. */
    @Test
    void extensionRisks() throws Exception {
        final JSONArray leakage = ((JSONObject) get("/extensions/insights?type=data_leakage")).getJSONArray("data_leakage");
        assertNotNull(entry(leakage, "Id", HELPER), leakage.toString());
        // The bridge extension counts as dangerous but not as a data-leakage risk.
        assertNull(entry(leakage, "Id", BRIDGE));
        final JSONArray dangerous = ((JSONObject) get("/extensions/insights?type=dangerous")).getJSONArray("dangerous");
        assertEquals(2, entry(dangerous, "Id", HELPER).getInt("resource_count"));
        assertNotNull(entry(dangerous, "Id", BRIDGE));
        final JSONArray permissions = ((JSONObject) get("/permissions/summary")).getJSONArray("dangerous_permission");
        // The nativeMessaging permission is held by the bridge extension alone.
        assertEquals(List.of((int) extension(BRIDGE)), entry(permissions, "name", "nativeMessaging").getJSONArray("extension_ids").toList());
    }

    /** The dangerous-permission summary of the permissions asked for. */
    @Test
    void dangerousPermissionsAskedFor() throws Exception {
        // %5B and %5D encode the brackets, so the query asks for permission_ids=[id] for the
        // cookies permission alone.
        final String cookies = value("SELECT PERMISSIONS_ID FROM ExtensionPermissions WHERE PERMISSIONS = 'cookies'");
        final JSONArray permissions = ((JSONObject) get("/permissions/summary?permission_ids=%5B" + cookies + "%5D")).getJSONArray("dangerous_permission");
        assertEquals(1, permissions.length(), permissions.toString());
        assertEquals(List.of((int) extension(HELPER)), entry(permissions, "name", "cookies").getJSONArray("extension_ids").toList());
    }

    /** A plugin's architecture as the agent reports it. */
    @Test
    void pluginArchitecture() {
        assertEquals("64", value("SELECT r.ARCHITECTURE FROM ResourceToPluginRel r JOIN PluginDetails d ON d.PLUGIN_ID = r.INSTALLED_PLUGIN_ID"
                + " WHERE r.MANAGED_RESOURCE_ID = ? AND d.MINOR_PLUGIN_VERSION = '97.0.1'", pc1));
    }

    /** A known native-messaging host reported at a new version. */
    @Test
    void nativeHostAtANewVersion() throws Exception {
        // A computer of its own, so the relay host's versions come only from this test's scans.
        final long pc = managedComputers("INVHOSTS", "HOSTS-PC")[0];
        // The same host is reported at 1.0 and then at 1.1, each time in a freshly built scan.
        for (final String version : List.of("1.0", "1.1")) {
            final JSONObject host = new JSONObject().put("Name", "com.example.relay").put("FileVersion", version).put("SystemWideHost", true)
                    .put("ExtensionsAllowedToConnect", new JSONArray().put(BRIDGE));
            final JSONObject chrome = new JSONObject().put("ApplicationName", "chrome.exe").put("ProductVersion", "98.0.1")
                    .put("NativeMessagingHosts", new JSONArray().put(host));
            scanResult(pc, new JSONObject().put("UserName", "carol").put("BrowserInventory", new JSONObject().put("Browser", new JSONArray().put(chrome))));
        }
        final JSONArray versions = entry(get("/nativehosts"), "Name", "com.example.relay").getJSONArray("VersionWiseDetails");
        assertNotNull(entry(versions, "Version", "1.1"), versions.toString());
    }

    /** The plugins of one browser are paged by how many there are. */
    @Test
    void pluginsOfABrowserArePagedByTheirCount() throws Exception {
        final long pc = managedComputers("INVPLUGINS", "PLUGINS-PC")[0];
        final JSONArray plugins = new JSONArray();
        for (final String id : List.of("{0A1B2C3D-0000-4000-8000-0000000000A1}", "{0A1B2C3D-0000-4000-8000-0000000000A2}")) {
            // The product name takes the array length before this put, giving "Control 0" and
            // "Control 1".
            plugins.put(new JSONObject().put("GUID", id).put("Type", "ActiveX").put("ProductName", "Control " + plugins.length()).put("FileVersion", "1.0")
                    .put("Signature", "Signed").put("Architecture", "32-bit"));
        }
        final JSONObject ie = new JSONObject().put("ApplicationName", "iexplore.exe").put("ProductVersion", "11.0.9600.20000").put("Plugins", plugins);
        scanResult(pc, new JSONObject().put("UserName", "dave").put("BrowserInventory", new JSONObject().put("Browser", new JSONArray().put(ie))));
        // The two new controls plus the control from the fixtures make at least 3 plugins.
        final JSONObject listed = (JSONObject) get("/addons?type=plugins&browser_type=3");
        assertTrue(listed.getJSONArray("addons").length() >= 3, listed.toString());
        // The paging total must equal the number listed, so every plugin arrives in this one
        // answer.
        assertEquals(listed.getJSONArray("addons").length(), listed.getJSONObject("paging").getInt("total"), listed.toString());
    }

    /** Register add-on ids (a known ActiveX control, a new one), list plugins of a browser, one add-on's usage. */
    @Test
    void addOns() throws Exception {
        final String group = value("SELECT PLUGIN_GROUP_ID FROM PluginGroups WHERE CLS_ID = ?", FLASH);
        // Registering a known class id answers the control's existing plugin group as binary_id.
        assertEquals(group, new JSONObject(api("POST", "/addons", new JSONObject().put("id", FLASH).toString())[1]).get("binary_id").toString());
        final String added = api("POST", "/addons", new JSONObject().put("id", "{0A1B2C3D-0000-4000-8000-00000000CAFE}").toString())[1];
        // Registering the same new id twice gives the same answer, so no second group is created.
        assertEquals(added, api("POST", "/addons", new JSONObject().put("id", "{0A1B2C3D-0000-4000-8000-00000000CAFE}").toString())[1]);
        assertFalse(group.equals(new JSONObject(added).get("binary_id").toString()));
        assertNotNull(entry(((JSONObject) get("/addons?type=plugins&browser_type=3")).getJSONArray("addons"), "id", FLASH));
        final JSONObject usage = (JSONObject) get("/addons/" + flash());
        // The control's usage count is 2.
        assertEquals(2, usage.getInt("count"), usage.toString());
    }
}
