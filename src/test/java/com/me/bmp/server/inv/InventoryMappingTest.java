/*
 * Checks the table mappers that turn an agent's browser scan into database rows, and how a
 * repeated scan merges into existing rows. The first test loads each named mapper class by
 * reflection and checks its map against the schema: the "Table" entry must name a known table and
 * every other value a column of it. For tables whose names begin with IE, every column except the
 * key columns must also have a label in the reverse mapper. The second test sends one scan for a
 * computer, changes some values in the very same JSON objects, and sends it again, then compares
 * row ids and values before and after.
 */
package com.me.bmp.server.inv;

import static com.me.bmp.server.agent.AgentTestSupport.managedComputers;
import static com.me.bmp.server.agent.AgentTestSupport.value;
import static com.me.bmp.server.inv.InventoryTestSupport.scanResult;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.me.bmp.server.inv.util.IEZoneReverseMapper;
import com.me.bmp.server.inv.util.JsonTableMapper;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;

import host.Schema;
import host.TestServer;

/** The rules that turn an agent's scan into rows: the row mappers, and a known row against a new one. */
class InventoryMappingTest {

    /** The mappers that BMPInvDataPopulator, ZoneDetailsBMPImpl and ExtensionMessageProcessor load by name. */
    private static final String[] MAPPERS = {"InstalledBrowserMapper", "PluginClsGroupMapper", "PluginVersionMapper", "PluginDetailsMapper",
            "PluginMimeTypeMapper", "WebDomainMapper", "WebDomainToResourceMapper", "WebDomainToPluginMimeMapper", "ExtensionMapper", "InstalledExtensions",
            "ExtensionToResourceMapper", "ExtensionToResourceDetailsMapper", "ChromePrivacySettingsMapper", "ChromeContentSettingsMapper",
            "IEZoneSettingsActiveXMapper", "IEZoneSettingsUserAuthMapper", "IEDotNETFrameworkMapper", "IEZoneSettingsDownloads",
            "IEZoneSettingsMiscellaneousMapper", "IEZoneSettingsScriptingMapper"};

    /** Every mapper names a table, and each of its keys a column of that table; every IE zone setting column has its label. */
    @Test
    void mappersNameColumnsOfTheirTables() throws Exception {
        // The test server is fetched before any mapper is built or any Schema lookup is made.
        TestServer.get();
        // Raw map from IE zone setting column to its label.
        final Map labels = new IEZoneReverseMapper().getMapper();
        for (final String name : MAPPERS) {
            // Every name is resolved in the util package and built with its no-argument
            // constructor; a missing class or constructor fails the test with that exception
            // rather than an assertion.
            final Map<?, ?> mapper = ((JsonTableMapper) Class.forName("com.me.bmp.server.inv.util." + name).getDeclaredConstructor().newInstance()).getMapper();
            // Schema.table gives null for an unknown table, which the next assertion reports with
            // the mapper's name.
            final Schema.TableInfo table = Schema.table((String) mapper.get("Table"));
            assertNotNull(table, name);
            for (final Map.Entry<?, ?> e : mapper.entrySet()) {
                // All entries other than "Table" are checked by their value, which must be a
                // column of that table.
                if (!"Table".equals(e.getKey())) {
                    assertNotNull(table.type((String) e.getValue()), name + ": " + e);
                }
            }
            // The prefix check ignores case, so both "IE" and "Ie" table names are covered.
            if (table.name.toUpperCase().startsWith("IE")) {
                for (final String column : table.columns) {
                    // The key columns hold ids, not settings, and carry no label.
                    if (!column.equals("PRIMARY_ID") && !column.equals("COMPUTER_USER_ID") && !column.equals("ZONE_ID")) {
                        assertNotNull(labels.get(column), table.name + "." + column);
                    }
                }
            }
        }
    }

    /**
     * A second scan updates the rows of what is known and adds rows for what is new: the installed
     * browser of the same version and the computer's plugin are kept, a new version is added, and
     * the visits of a domain add up.
     */
    @Test
    void knownRowsAreUpdatedAndNewOnesAdded() throws Exception {
        final long pc = managedComputers("INVRULES", "RULES-PC")[0];
        // The plugin, browsers and domain are kept as objects of their own so the second scan can
        // change them in place.
        final JSONObject plugin = new JSONObject().put("GUID", "{inv-rules-control}").put("Type", "ActiveX").put("ProductName", "Rules Control")
                .put("FileVersion", "1.0").put("Signature", "Signed");
        final JSONObject ie = new JSONObject().put("ApplicationName", "iexplore.exe").put("ProductVersion", "10.0.1").put("Plugins", new JSONArray().put(plugin));
        final JSONObject chrome = new JSONObject().put("ApplicationName", "chrome.exe").put("ProductVersion", "95.0.1");
        // Two visits now and three in the second scan must add up to 5.
        final JSONObject domain = new JSONObject().put("Domain", "rules.example").put("zone", 3).put("No_of_Visits", 2).put("Last_Visit", 1700000000000L);
        final JSONObject inventory = new JSONObject().put("Browser", new JSONArray().put(ie).put(chrome)).put("Domains", new JSONArray().put(domain));
        scanResult(pc, new JSONObject().put("UserName", "carol").put("BrowserInventory", inventory));
        // GROUP_CONCAT ordered by version makes the answer predictable: "10.0.1,95.0.1" for the
        // first scan.
        final String browsers = "SELECT GROUP_CONCAT(b.APPLICATION_VERSION ORDER BY b.APPLICATION_VERSION) FROM ResourceToBrowserRel r"
                + " JOIN InstalledBrowsers b ON b.APPLICATION_ID = r.APPLICATION_ID WHERE r.MANAGED_RESOURCE_ID = ?";
        assertEquals("10.0.1,95.0.1", value(browsers, pc));
        // The IE row's id is kept to prove the second scan reuses the same row.
        final String ieId = value("SELECT APPLICATION_ID FROM InstalledBrowsers WHERE APPLICATION_VERSION = '10.0.1'");
        // Joining the relation id and the signature lets one value show both that the row was kept
        // and that its signature changed.
        final String pluginRel = "SELECT RESOURCE_PLUGIN_REL_ID || ':' || SIGNATURE FROM ResourceToPluginRel WHERE MANAGED_RESOURCE_ID = ?";
        final String firstPlugin = value(pluginRel, pc);
        assertTrue(firstPlugin.endsWith(":Signed"), firstPlugin);

        // The inventory holds these very objects, so these changes go out in the second scan
        // without rebuilding it.
        chrome.put("ProductVersion", "95.0.2");
        plugin.put("Signature", "Unsigned");
        domain.put("No_of_Visits", 3);
        scanResult(pc, new JSONObject().put("UserName", "carol").put("BrowserInventory", inventory));
        assertEquals("10.0.1,95.0.2", value(browsers, pc));
        assertEquals(ieId, value("SELECT APPLICATION_ID FROM InstalledBrowsers WHERE APPLICATION_VERSION = '10.0.1'"));
        // The old Chrome version's row is neither removed nor duplicated; the computer is simply
        // linked to the new one.
        assertEquals("1", value("SELECT COUNT(*) FROM InstalledBrowsers WHERE APPLICATION_VERSION = '95.0.1'"));
        // Same relation id, with only the signature replaced.
        assertEquals(firstPlugin.replace(":Signed", ":Unsigned"), value(pluginRel, pc));
        assertEquals("5", value("SELECT NO_OF_VISITS FROM ResourceToWebDomains WHERE MANAGED_RESOURCE_ID = ?", pc));
        // The same user name in both scans leaves a single user row for the computer.
        assertEquals("1", value("SELECT COUNT(*) FROM UsersInComputer WHERE MANAGED_RESOURCE_ID = ?", pc));
    }
}
