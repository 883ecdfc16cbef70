package com.me.bmp.webclient.views;

import static host.TestServer.await;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;

import host.TestServer;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * What the view tests share: signed-in sessions, a view's answer from the table-view servlet, an
 * agent's scan result, and rows of the host's tables that no API of this module makes.
 */
final class Views {

    private Views() {
    }

    /** The cookies of a form sign-in, as a Cookie header. */
    static String signIn(final String user, final String password) throws Exception {
        return cookie(TestServer.signIn(user, password));
    }

    private static String cookie(final Map<String, String> cookies) {
        return "JSESSIONID=" + cookies.get("JSESSIONID") + "; JSESSIONIDSSO=" + cookies.get("JSESSIONIDSSO");
    }

    /** The view's answer for the admin; the query string holds the view's parameters. */
    static JSONObject view(final String name, final String query) throws Exception {
        return view(name, query, cookie(TestServer.admin()));
    }

    static JSONObject view(final String name, final String query, final String cookie) throws Exception {
        final String[] answer = TestServer.request("GET", "/views/" + name + "?limit=500&" + query, null, "Cookie", cookie).split("\n", 2);
        assertEquals("200", answer[0], answer[1]);
        return new JSONObject(answer[1]);
    }

    /** The rendered row whose column shows the value, or null. */
    static JSONObject row(final JSONObject answer, final String alias, final Object value) {
        final JSONArray rows = answer.getJSONArray("rows");
        for (int i = 0; i < rows.length(); i++) {
            final JSONObject cell = rows.getJSONObject(i).optJSONObject(alias);
            if (cell != null && String.valueOf(value).equals(String.valueOf(cell.opt("VALUE")))) {
                return rows.getJSONObject(i);
            }
        }
        return null;
    }

    /** Adds a row (column, value, column, value, ...) and returns it with its generated key. */
    static Row add(final String table, final Object... values) throws Exception {
        TestServer.get();
        final Row row = new Row(table);
        for (int i = 0; i + 1 < values.length; i += 2) {
            row.set((String) values[i], values[i + 1]);
        }
        final WritableDataObject data = new WritableDataObject();
        data.addRow(row);
        DataAccess.add(data);
        return row;
    }

    /**
     * The computer's agent hands in a scan result with names from the prefix: Chrome
     * 120 holding an unsigned plugin "prefix-plugin", an extension "prefix-extension" of type
     * hosted_app, and a visited domain "prefix.example" (3 visits). Returns {plugin id, extension
     * id} once the server has processed the scan.
     */
    static long[] inventory(final long computer, final String prefix) throws Exception {
        final long now = System.currentTimeMillis();
        final JSONObject plugin = new JSONObject().put("GUID", prefix + "-cls").put("Type", "Plugins").put("ProductName", prefix + "-plugin")
                .put("FileVersion", "1.2").put("Signature", "Unsigned").put("Architecture", "64-bit");
        final JSONObject extension = new JSONObject().put("Id", prefix + "-store-id").put("Type", "hosted_app").put("ExtensionName", prefix + "-extension")
                .put("Version", "2.0").put("InstallType", "normal").put("State", true).put("Permissions", new JSONArray());
        final JSONObject browser = new JSONObject().put("ApplicationName", "chrome.exe").put("ProductVersion", "120.0.1").put("AccessTime", now)
                .put("Plugins", new JSONArray().put(plugin)).put("Extensions", new JSONArray().put(extension));
        final JSONObject domain = new JSONObject().put("Domain", prefix + ".example").put("zone", 3).put("No_of_Visits", 3).put("Last_Visit", now);
        final JSONObject scan = new JSONObject().put("UserName", prefix + "-user").put("BrowserInventory",
                new JSONObject().put("Browser", new JSONArray().put(browser)).put("Domains", new JSONArray().put(domain)));

        final String state = "SELECT PROCESS_END_TIME || ':' || SCAN_STATUS FROM BSPInvClientScanStatus WHERE RESOURCE_ID = ?";
        final String before = String.valueOf(host.Sql.queryValue(state, computer));
        final JSONObject result = new JSONObject().put("RESOURCE_ID", computer).put("Status", "Acknowledged").put("CommandUUID", "AssetScan;AssetScan")
                .put("CommandResponse", new JSONObject().put("ResponseData", scan));
        assertEquals("200", TestServer.request("POST", "/api/v1/bmp/agent/devices", result.toString()).split("\n", 2)[0]);
        final String after = await(() -> String.valueOf(host.Sql.queryValue(state, computer)), value -> !value.equals(before));
        assertNotEquals(before, after, "The scan of " + computer + " was not processed");
        return new long[] {
            Long.parseLong(host.Sql.queryValue("SELECT d.PLUGIN_ID FROM PluginDetails d JOIN PluginVersionGroups g"
                    + " ON g.PLUGIN_VERSION_GROUP_ID = d.PLUGIN_VERSION_GROUP_ID WHERE g.PLUGIN_NAME = ?", prefix + "-plugin")),
            Long.parseLong(host.Sql.queryValue("SELECT EXTENSION_ID FROM ExtensionDetails WHERE NAME = ?", prefix + "-extension"))};
    }
}
