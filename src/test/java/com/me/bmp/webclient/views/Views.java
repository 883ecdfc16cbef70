package com.me.bmp.webclient.views;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;

import host.TestServer;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * What the view tests share: signed-in sessions, a view's answer from the table-view servlet, the
 * API calls that make computers and policies, and inventory rows as a scan leaves them (added
 * through the host's persistence until the scan path is reachable).
 */
final class Views {

    private static String adminCookie;
    private static String[] adminKey;

    private Views() {
    }

    /** The cookies of a form sign-in, as a Cookie header. */
    static String signIn(final String user, final String password) throws Exception {
        final Map<String, String> cookies = TestServer.signIn(user, password);
        return "JSESSIONID=" + cookies.get("JSESSIONID") + "; JSESSIONIDSSO=" + cookies.get("JSESSIONIDSSO");
    }

    private static synchronized void admin() throws Exception {
        if (adminCookie == null) {
            final Map<String, String> cookies = TestServer.signIn("admin", "admin");
            adminCookie = "JSESSIONID=" + cookies.get("JSESSIONID") + "; JSESSIONIDSSO=" + cookies.get("JSESSIONIDSSO");
            adminKey = new String[] {"Authorization", cookies.get("Authorization"), "Cookie", "JSESSIONIDSSO=" + cookies.get("JSESSIONIDSSO")};
        }
    }

    /** The view's answer for the admin; the query string holds the view's parameters. */
    static JSONObject view(final String name, final String query) throws Exception {
        admin();
        return view(name, query, adminCookie);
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

    /** Status and body of an API call with the admin's key. */
    static String[] call(final String method, final String path, final String body) throws Exception {
        admin();
        final String[] answer = TestServer.request(method, "/api/v1/bmp" + path, body, adminKey).split("\n", 2);
        return new String[] {answer[0], answer.length > 1 ? answer[1] : ""};
    }

    /**
     * Computers of a workgroup under management (J48), their agents installed (J96); returns their
     * resource ids.
     */
    static long[] managedComputers(final String workgroup, final String... names) throws Exception {
        assertEquals("200", call("POST", "/addomains", new JSONObject().put("domain_name", workgroup).toString())[0]);
        final String[] added = call("POST", "/devices", new JSONObject().put("domain_name", workgroup).put("manual_computer", String.join(",", names)).toString());
        assertEquals("200", added[0], added[1]);
        final long[] ids = new long[names.length];
        for (int i = 0; i < names.length; i++) {
            final JSONObject data = new JSONObject().put("NAME", names[i]).put("DOMAIN_NETBIOS_NAME", workgroup).put("INSTALLATION_STATUS", "22")
                    .put("AGENT_VERSION", "11.1.0").put("INSTALL_SOURCE", "Manual");
            final String[] status = TestServer.request("POST", "/bmp/agent/status", new JSONObject().put("MessageData", data).toString()).split("\n", 2);
            assertEquals("200\nsuccess", status[0] + "\n" + status[1]);
            ids[i] = Long.parseLong(host.Sql.queryValue("SELECT RESOURCE_ID FROM Resource WHERE NAME = ? AND DOMAIN_NETBIOS_NAME = ?", names[i], workgroup));
        }
        return ids;
    }

    /** A published policy (J1, J3); returns {profile id, collection id}. */
    static long[] publishedProfile(final String name) throws Exception {
        final String body = "{\"profile_name\":\"" + name + "\",\"profile_type\":\"64001\",\"payloads\":{\"CHROME_HOMEPAGE_POLICY\":"
                + "{\"home_page_location\":\"https://intranet.example\",\"restore_on_startup\":4}}}";
        final String[] created = call("POST", "/profiles", body);
        assertEquals("200", created[0], created[1]);
        final JSONObject profile = new JSONObject(created[1]);
        assertEquals("204", call("POST", "/profiles/" + profile.getLong("PROFILE_ID") + "/publish", null)[0]);
        return new long[] {profile.getLong("PROFILE_ID"), profile.getLong("COLLECTION_ID")};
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

    private static long binary(final int type) throws Exception {
        return (Long) add("Binaries", "BINARY_TYPE", type).get("BINARY_ID");
    }

    /**
     * What a scan of the computer leaves, with names from the prefix: Chrome 120 holding an
     * unsigned plugin "prefix-plugin", an extension "prefix-extension" of type hosted_app, and a
     * visited domain "prefix.example". Returns {plugin id, extension id}. Ids of browser, plugin
     * and extension groups come from Binaries, as BMPInvDataPopulator takes them.
     */
    static long[] inventory(final long computer, final String prefix) throws Exception {
        final long now = System.currentTimeMillis();
        final long browserGroup = binary(5);
        add("BrowsersGroup", "BROWSER_GROUP_ID", browserGroup, "BROWSER_ID", 1L, "BROWSER_VERSION", "120");
        final long application = binary(6);
        add("InstalledBrowsers", "APPLICATION_ID", application, "BROWSER_GROUP_ID", browserGroup, "APPLICATION_NAME", "Google Chrome",
                "BSP_APPLICATION_VERSION", "120.0", "CUSTOMER_ID", 1L);
        final Object resBrowser = add("ResourceToBrowserRel", "APPLICATION_ID", application, "MANAGED_RESOURCE_ID", computer, "LAST_ACCESS_TIME", now)
                .get("RES_BROWSER_ID");

        final long pluginGroup = binary(100);
        add("PluginGroups", "PLUGIN_GROUP_ID", pluginGroup, "CLS_ID", prefix + "-cls", "PLUGIN_TYPE", "ActiveX");
        final long versionGroup = binary(101);
        add("PluginVersionGroups", "PLUGIN_VERSION_GROUP_ID", versionGroup, "PLUGIN_GROUP_ID", pluginGroup, "PLUGIN_NAME", prefix + "-plugin",
                "MAJOR_PLUGIN_VERSION", "1");
        final long plugin = binary(10);
        add("PluginDetails", "PLUGIN_ID", plugin, "PLUGIN_VERSION_GROUP_ID", versionGroup, "MINOR_PLUGIN_VERSION", "1.2", "CUSTOMER_ID", 1L);
        add("BrowserPluginRel", "APPLICATION_ID", application, "INSTALLED_PLUGIN_ID", plugin);
        final Object pluginRel = add("ResourceToPluginRel", "INSTALLED_PLUGIN_ID", plugin, "MANAGED_RESOURCE_ID", computer, "SIGNATURE", "Unsigned")
                .get("RESOURCE_PLUGIN_REL_ID");
        add("ResourceToBrowserPluginRel", "RESOURCE_PLUGIN_REL_ID", pluginRel, "RES_BROWSER_ID", resBrowser, "STATUS", "enabled");

        final long extensionGroup = binary(7);
        add("ExtensionGroups", "EXTENSION_GROUP_ID", extensionGroup, "BROWSER_TYPE", 1L, "EXTENSION_TYPE", "hosted_app", "ID", prefix + "-store-id");
        final long extension = binary(8);
        add("ExtensionDetails", "EXTENSION_ID", extension, "ID", prefix + "-store-id", "NAME", prefix + "-extension", "VERSION", "2.0",
                "CUSTOMER_ID", 1L);
        final Object resExtension = add("ResourceToExtensions", "EXTENSION_ID", extension, "MANAGED_RESOURCE_ID", computer).get("RES_TO_EXTN_ID");
        add("InstalledExtensionDetailsInResource", "RES_TO_EXTN_ID", resExtension, "EXTN_STATE", true, "EXTN_INSTALL_TYPE", "normal");

        final long site = (Long) add("Sites", "SITE_TYPE", 1).get("SITE_ID");
        add("WebDomains", "WEB_DOMAIN_ID", site, "WEB_DOMAIN_NAME", prefix + ".example", "CUSTOMER_ID", 1L);
        add("ResourceToWebDomains", "WEB_DOMAIN_ID", site, "MANAGED_RESOURCE_ID", computer, "RESOURCE_ID", computer, "NO_OF_VISITS", 3,
                "LAST_VISIT", now, "ZONE", 3L);
        return new long[] {plugin, extension};
    }
}
