/*
 * Drives the admin settings endpoints through TestServer.api, which returns the status and the
 * body as a two-element array, and checks side effects in the audit feed, on disk and in the
 * stored parameters. Tests that change shared settings put them back afterwards: HTTPS is switched
 * off in a finally block, export redaction is saved again at the end, and rebranding is reset to
 * default. The disk alert is checked by calling ServerAlertInfoUtil directly while server.home
 * points at a path that cannot exist.
 */
package com.me.bmp.server.settings;

import static host.TestServer.api;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.me.bmp.server.serveralertinfo.ServerAlertInfoUtil;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;

import host.Parameters;
import host.TestServer;

/**
 * Server settings, export redaction, rebranding, getting
 * started, the audit feed, server information and alerts.
 */
class AdminSettingsTest {

    @Test
    void enablingHttpsRedirectsTheConsole() throws Exception {
        try {
            // Status and body are joined so one assertion pins both the code and the exact JSON
            // answer.
            assertEquals("200\n{\"ENABLE_HTTPS\":true}", String.join("\n", api("POST", "/server/settings", "{\"enable_https\":true}")));
            // With HTTPS on, a plain request to the console is answered with a 302 redirect rather
            // than the settings.
            assertTrue(TestServer.request("GET", TestServer.API + "/server/settings", null, TestServer.adminKey()).startsWith("302"));
        } finally {
            // Reset directly through Parameters in finally, so a failed assertion cannot leave
            // HTTPS on and redirect every later request; the next line confirms the API sees the
            // reset.
            Parameters.set("ENABLE_HTTPS", "false");
        }
        assertEquals("{\"ENABLE_HTTPS\":false}", api("GET", "/server/settings", null)[1]);
    }

    @Test
    void exportRedactionIsSavedGloballyAndPerUser() throws Exception {
        // Request keys are lower case while the answer uses upper-case names, and
        // selected_redact_types comes back as REDACT_AVAILABLE_OPTIONS.
        final JSONObject global = new JSONObject().put("export_redact_type", 3).put("selected_redact_types", "1")
                .put("schedule_report_redact_type", 2).put("schedule_report_selected_redact_types", "1,2");
        assertEquals("200\n\"Export settings saved.\"", String.join("\n", api("POST", "/exportsettings", global.toString())));
        final JSONObject settings = new JSONObject(api("GET", "/exportsettings", null)[1]);
        assertEquals(3, settings.getInt("EXPORT_REDACT_TYPE"));
        assertEquals("1", settings.getString("REDACT_AVAILABLE_OPTIONS"));
        assertEquals(2, settings.getInt("SCHEDULE_REPORT_REDACT_TYPE"));
        // A user who never saved a choice reads redact type 0; after saving 1 the user's own value
        // is returned, separately from the global type 3.
        assertEquals(0, new JSONObject(api("GET", "/exportsettings/user", null)[1]).getInt("USER_REDACT_TYPE"));
        api("POST", "/exportsettings/user", "{\"user_redact_type\":1}");
        assertEquals(1, new JSONObject(api("GET", "/exportsettings/user", null)[1]).getInt("USER_REDACT_TYPE"));
        // Saves redaction type 1 for both global settings at the end, so later tests do not run
        // under type 3.
        api("POST", "/exportsettings", "{\"export_redact_type\":1,\"schedule_report_redact_type\":1}");
    }

    @Test
    void rebrandingSetsLogoAndUrlIsLoggedAndResets() throws Exception {
        // The upload starts with the standard PNG signature followed by arbitrary bytes; the
        // stored file is compared byte for byte below, so it must be kept unchanged.
        final byte[] logo = {(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10, 0, 1, 2, (byte) 0xff};
        final JSONObject brand = new JSONObject().put("rebrandimageid", SettingsTestSupport.upload("logo.png", logo)).put("weburl", "intranet.example.com");
        assertEquals("200", api("POST", "/rebranding", brand.toString())[0]);
        final JSONObject details = new JSONObject(api("GET", "/rebranding", null)[1]);
        // Only the prefix is checked because the logo path carries a query string after the
        // question mark.
        assertTrue(details.getString("logoPath").startsWith("/images/rebrandedLogo.png?"));
        assertEquals("http://intranet.example.com", details.getString("webURL"));
        final File stored = new File(System.getProperty("server.home"), "webapps/BrowserManager/bsp/images/rebrandedLogo.png");
        assertTrue(java.util.Arrays.equals(logo, Files.readAllBytes(stored.toPath())));
        // The change is in the audit feed.
        assertTrue(api("GET", "/audit/feed", null)[1].contains("Product rebranding saved."));

        // Resetting to the default type restores the bundled logo path and the default web URL
        // checked below.
        api("POST", "/rebranding", "{\"type\":\"default\"}");
        final JSONObject reset = new JSONObject(api("GET", "/rebranding", null)[1]);
        assertEquals("/public/BSP.svg", reset.getString("logoPath"));
        assertEquals("https://www.example.com", reset.getString("webURL"));
    }

    @Test
    void gettingStartedIsKeptPerUser() throws Exception {
        // POST answers with the saved state, and a following GET shows that state kept for the
        // signed-in user.
        assertFalse(new JSONObject(api("GET", "/gettingstarted", null)[1]).getBoolean("getting_started_close"));
        final JSONObject state = new JSONObject(api("POST", "/gettingstarted", "{\"getting_started_close\":true,\"show_install_agent_help\":false}")[1]);
        assertTrue(state.getBoolean("getting_started_close"));
        assertFalse(state.getBoolean("show_install_agent_help"));
        assertTrue(new JSONObject(api("GET", "/gettingstarted", null)[1]).getBoolean("getting_started_close"));
    }

    /** A profile associated only to a group counts as associated in getting started. */
    @Test
    void profileOfAGroupCountsAsAssociatedInGettingStarted() throws Exception {
        // A group with no resources is enough; the body is passed as the assertion message so a
        // failure shows the server's answer.
        final String[] group = api("POST", "/groups", "{\"platform_type\":1,\"name\":\"Getting started\",\"resource_ids\":[]}");
        assertEquals("200", group[0], group[1]);
        final long profile = new JSONObject(api("POST", "/compliance/profiles", "{\"profile_name\":\"Getting started\",\"rule_ids\":[101]}")[1]).getLong("PROFILE_ID");
        // The association returns 204 with no body, and getting started then counts the profile as
        // associated even though no resource was targeted directly.
        assertEquals("204", api("POST", "/profiles/" + profile + "/groups", "{\"group_ids\":[" + new JSONObject(group[1]).getLong("GROUP_ID") + "]}")[0]);
        assertTrue(new JSONObject(api("GET", "/gettingstarted", null)[1]).getBoolean("profile_associated"));
    }

    @Test
    void serverInformationAndAlerts() throws Exception {
        final JSONObject info = new JSONObject(api("GET", "/serverinfo", null)[1]);
        assertEquals("Browser Manager", info.getJSONObject("productinfo").getString("productname"));
        assertEquals("On-premises", info.getJSONObject("sysinfo").getString("hosted_at"));
        assertTrue(info.getJSONObject("heapinfo").getInt("totalmemory") > 0);
        // In a normal run the alert array is empty; the last test shows what fills it.
        assertEquals(0, new JSONObject(api("GET", "/serveralertinfo", null)[1]).getJSONArray("alert").length());
    }

    /** The alert rule: under 250 MB free on the installation's disk (none at all for a missing one). */
    @Test
    void lowDiskSpaceRaisesTheAlert() throws Exception {
        // The server is obtained before server.home is changed, so its own start sees the real
        // home.
        TestServer.get();
        final String home = System.getProperty("server.home");
        final JSONObject data;
        try {
            // Under a file, so that no task running meanwhile can make the folder.
            System.setProperty("server.home", new File(home, "conf/host.properties/no-such-disk").getPath());
            data = new ServerAlertInfoUtil().getServerInfoData();
        } finally {
            // Restored in finally so every later test and task sees the real server home again.
            System.setProperty("server.home", home);
        }
        assertEquals(1, data.getJSONArray("alert").length());
    }
}
