/*
 * Checks the inventory table views. Each view is fetched by name with a query string through
 * Views.view, against computers set up once before all tests. An answer holds columns and rows.
 * Views.row picks the row whose given column has a given value. Each cell is an object with a
 * VALUE and, where a cell transformer fills one in, a PAYLOAD. Setup registers INV-PC1 in INVVIEWS
 * and gives it the inventory that the tests expect (one Chrome, a plugin, an extension, visits to
 * inv.example), plus INV-PC2 in INVOTHER with none. Tests read these statics, so @BeforeAll must
 * run before them.
 */
package com.me.bmp.webclient.views;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.me.bmp.server.agent.AgentTestSupport;
import com.me.bmp.server.compliance.ComplianceDataPopulator;

import host.TestServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The inventory views through the table-view servlet, with their cell transformers
 * and the computer onboarding views.
 */
class InventoryViewsTest {

    /**
     * Resource id of INV-PC1, the computer that is given inventory in setup.
     */
    private static long scanned;
    /**
     * A managed computer in another domain with no inventory, used to show that filters leave it
     * out.
     */
    private static long other;
    /**
     * Ids returned by Views.inventory; only the first is read.
     */
    private static long[] found;

    @BeforeAll
    static void scannedComputer() throws Exception {
        // managedComputers returns one id per computer name, so [0] takes the only one.
        scanned = AgentTestSupport.managedComputers("INVVIEWS", "INV-PC1")[0];
        other = AgentTestSupport.managedComputers("INVOTHER", "INV-PC2")[0];
        found = Views.inventory(scanned, "inv");
    }

    /** The computers of one domain with their browser count and agent status. */
    @Test
    void computersOfADomain() throws Exception {
        // The Domain filter keeps INV-PC2 out, as it sits in INVOTHER.
        final JSONObject answer = Views.view("BSPInvComputers", "Domain=INVVIEWS");
        final JSONObject pc = Views.row(answer, "Resource.NAME", "INV-PC1");
        assertNotNull(pc, answer.toString());
        assertNull(Views.row(answer, "Resource.NAME", "INV-PC2"));
        // The browser count sits in the cell's payload, while the plugin count sits directly in
        // VALUE.
        assertEquals(1, pc.getJSONObject("BrowserTable.BROWSERCOUNT").getJSONObject("PAYLOAD").getInt("browser_count"));
        assertEquals(1, pc.getJSONObject("PluginTable.PLUGINCOUNT").getInt("VALUE"));
        assertEquals(22, pc.getJSONObject("Resource.NAME").getJSONObject("PAYLOAD").getInt("installation_status"));
        final String serverAgent = host.Sql.queryValue("SELECT AGENT_VERSION FROM DCServerInfo");
        // The expected text is worked out from DCServerInfo's agent version, so the assertion
        // holds for either state of the database.
        assertEquals("11.1.0".equals(serverAgent) ? "uptodate" : "outofdate", pc.getJSONObject("ManagedComputer.AGENT_VERSION").getString("VALUE"));
    }

    /** An export masks the kinds of personal data the export settings select. */
    @Test
    void exportMasksSelectedPersonalData() throws Exception {
        // With these settings the computer name counts as selected personal data and the domain
        // name does not, as the assertions show.
        final String[] set = TestServer.api("POST", "/exportsettings", "{\"EXPORT_REDACT_TYPE\":3,\"SELECTED_REDACT_TYPES\":\"1\"}");
        assertEquals("200", set[0], set[1]);
        // The export settings hold for later calls too, so they are reset in finally even when an
        // assertion fails; otherwise later exports would stay masked.
        try {
            // Only the first row is read, which relies on INVVIEWS holding INV-PC1 alone.
            final JSONObject pc = Views.view("BSPInvComputers", "Domain=INVVIEWS&isExport=true").getJSONArray("rows").getJSONObject(0);
            assertEquals("*****", pc.getJSONObject("Resource.NAME").getString("VALUE"));
            // Masking removes the payload too, so the name is not kept there.
            assertNull(pc.getJSONObject("Resource.NAME").opt("PAYLOAD"));
            assertEquals("INVVIEWS", pc.getJSONObject("Resource.DOMAIN_NETBIOS_NAME").getString("VALUE"));
        } finally {
            TestServer.api("POST", "/exportsettings", "{\"EXPORT_REDACT_TYPE\":1}");
        }
    }

    /**
     * The computers' compliance with the default policy, counted over the sub rules of a
     * browser (id 1: Chrome); a workgroup with an & in its name is filtered on as it is.
     */
    @Test
    void complianceOfComputersForOneBrowser() throws Exception {
        final long[] pcs = AgentTestSupport.managedComputers("R&D", "INV-PC3", "INV-PC4");
        // i also serves as the SafeBrowsingEnabled value: 0 for INV-PC3 and 1 for INV-PC4.
        for (int i = 0; i < pcs.length; i++) {
            // The first meets every Chrome sub rule, the second breaks one (safe browsing).
            final JSONObject settings = new JSONObject().put("ContentSettings", new JSONObject().put("location", 2))
                    .put("PrivacySettings", new JSONObject().put("SafeBrowsingEnabled", i).put("PasswordSavingEnabled", 1));
            final JSONObject browser = new JSONObject().put("ApplicationName", "chrome.exe").put("ProductVersion", "120.0.1").put("Settings", settings);
            // Compliance data for each computer is stored directly through
            // ComplianceDataPopulator, with a browser list of one Chrome entry.
            new ComplianceDataPopulator().updateComplianceData(new JSONObject().put("RESOURCE_ID", pcs[i]).put("UserName", "user")
                    .put("BrowserInventory", new JSONObject().put("Browser", new JSONArray().put(browser))));
        }
        // The & of R&D is sent as %26 so that it stays part of the value instead of starting a new
        // parameter.
        final JSONObject answer = Views.view("browser-compliance-computer-status", "browser_id=1&Domain=R%26D");
        // nccount counts the broken sub rules: 0 for INV-PC3 and 1 for INV-PC4.
        assertEquals(0, Views.row(answer, "Resource.NAME", "INV-PC3").getJSONObject("nccount").getInt("VALUE"), answer.toString());
        assertEquals(1, Views.row(answer, "Resource.NAME", "INV-PC4").getJSONObject("nccount").getInt("VALUE"));
    }

    /** The browsers of one computer. */
    @Test
    void browsersOfAComputer() throws Exception {
        final JSONObject answer = Views.view("BSPComputerBrowsers", "resource_id=" + scanned);
        assertEquals(1, answer.getJSONArray("rows").length(), answer.toString());
        assertEquals("Chrome", answer.getJSONArray("rows").getJSONObject(0).getJSONObject("Browsers.BROWSER_NAME").getString("VALUE"));
        // The computer without inventory lists no browsers.
        assertEquals(0, Views.view("BSPComputerBrowsers", "resource_id=" + other).getJSONArray("rows").length());
    }

    /** The plugins by signature, with their signature counts and managed installs. */
    @Test
    void unsignedPlugins() throws Exception {
        final JSONObject answer = Views.view("BSPBrowserPlugins", "plugin_type=unsigned" + found[0]);
        assertEquals(1, answer.getJSONArray("rows").length(), answer.toString());
        final JSONObject plugin = answer.getJSONArray("rows").getJSONObject(0);
        assertEquals("inv-plugin", plugin.getJSONObject("PluginVersionGroups.PLUGIN_NAME").getString("VALUE"));
        // The signature counts sit in the payload: 0 signed and 1 unsigned.
        final JSONObject signature = plugin.getJSONObject("signedcount").getJSONObject("PAYLOAD");
        assertEquals(0, signature.getInt("signedcount"));
        assertEquals(1, signature.getInt("unsignedplugincount"));
        assertEquals(1, plugin.getJSONObject("PluginVersionGroups.PLUGIN_VERSION_GROUP_ID").getInt("VALUE"));
    }

    /** The extensions of one computer and their installs. */
    @Test
    void extensionsOfAComputer() throws Exception {
        // browser_type=1 limits the list to one browser's extensions.
        final JSONObject installed = Views.view("BSPInstalledextensions", "resource_id=" + scanned + "&browser_type=1");
        final JSONObject extension = Views.row(installed, "ExtensionDetails.NAME", "inv-extension");
        assertNotNull(extension, installed.toString());
        assertEquals("Hosted app", extension.getJSONObject("ExtensionGroups.EXTENSION_TYPE").getString("VALUE"));
        // get compares with Boolean true, so a payload string "true" would not match.
        assertEquals(true, extension.getJSONObject("InstalledExtensionDetailsInResource.EXTN_INSTALL_TYPE").getJSONObject("PAYLOAD").get("extensionstatus"));
        // The overall list, filtered to hosted_app, must also hold the extension.
        final JSONObject all = Views.view("BSPExtensions", "overall_extensions_type=hosted_app");
        assertEquals(1, Views.row(all, "ExtensionDetails.NAME", "inv-extension").getJSONObject("ExtensionDetails.EXTENSION_ID").getInt("VALUE"));
    }

    /** The web domains a computer visited, with the plugins used there. */
    @Test
    void webDomainsOfAComputer() throws Exception {
        assertNotNull(Views.row(Views.view("BSPComputerDomains", "resource_id=" + scanned), "WebDomains.WEB_DOMAIN_NAME", "inv.example"));
        // With an empty query the view spans all computers, and inv.example is listed there too.
        assertNotNull(Views.row(Views.view("BSPComputerDomains", ""), "WebDomains.WEB_DOMAIN_NAME", "inv.example"));
        final JSONObject answer = Views.view("BSPWebDomains", "resource_id=" + scanned);
        assertEquals(1, answer.getJSONArray("rows").length(), answer.toString());
        // The single domain row counts 3 visits.
        assertEquals(3, answer.getJSONArray("rows").getJSONObject(0).getJSONObject("ResourceToWebDomains.NO_OF_VISITS").getInt("VALUE"));
    }

    /** The computers under management with their installation state, and the domains. */
    @Test
    void onboardingViews() throws Exception {
        // The onboarding list shows the same installation status as the inventory list, in the
        // payload of another column.
        final JSONObject computers = Views.view("BSPSoMManagedComputers", "");
        final JSONObject pc = Views.row(computers, "Resource.NAME", "INV-PC1");
        assertEquals(22, pc.getJSONObject("ManagedComputer.INSTALLATION_STATUS").getJSONObject("PAYLOAD").getInt("installation_status"));
        final JSONObject domain = Views.row(Views.view("BSPSoMDomains", ""), "Resource.NAME", "INVVIEWS");
        // get compares with Boolean false, so the payload must hold a JSON boolean.
        assertEquals(false, domain.getJSONObject("ManagedDomain.IS_AD_DOMAIN").getJSONObject("PAYLOAD").get("isADdomain"));
    }
}
