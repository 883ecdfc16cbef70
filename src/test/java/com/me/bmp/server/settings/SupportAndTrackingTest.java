/*
 * Checks two support features through the API and the database. The first writes a server log,
 * checks that a log upload without consent is refused and one with consent succeeds, then opens
 * the recorded zip bundle to check the log and support information. The second posts a page visit,
 * checks that no click count was stored and that a request without page_name answers 500. It then
 * runs the tracker task in the background and polls the uploads table for its inputs.
 */
package com.me.bmp.server.settings;

import static host.TestServer.api;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Properties;
import java.util.zip.ZipFile;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;

import host.Sql;

/** The support log bundle and its upload; usage tracking and its upload. */
class SupportAndTrackingTest {

    @Test
    void logBundleIsBuiltAndUploaded() throws Exception {
        // Gets the test server before server.home is used below.
        host.TestServer.get();
        final File log = new File(System.getProperty("server.home"), "logs/serverout.log");
        log.getParentFile().mkdirs();
        // The bundle checked below must contain this file as serverout.log.
        Files.write(log.toPath(), "server started".getBytes(StandardCharsets.UTF_8));

        // The support page's GET answers with a json-simple object.
        assertEquals("200", api("GET", "/logupload", null)[0]);
        // Without end_user_consent_for_log_upload the request fails in the body, with status
        // FAILURE.
        final JSONObject refused = new JSONObject(api("POST", "/logupload", "{\"email_address\":\"admin@example.com\"}")[1]);
        assertEquals("FAILURE", refused.getString("status"));
        assertEquals("Your consent is needed to upload the logs.", refused.getString("error"));

        final JSONObject request = new JSONObject().put("email_address", "admin@example.com").put("user_message", "Please look")
                .put("end_user_consent_for_log_upload", true);
        final String[] answer = api("POST", "/logupload", request.toString());
        assertEquals("200", answer[0]);
        assertEquals("SUCCESS", new JSONObject(answer[1]).getString("status"));
        // The upload's row is found by the email and message sent, and its FILE_PATH is the bundle
        // opened below.
        final String path = Sql.queryValue("SELECT FILE_PATH FROM SupportFileUploads WHERE EMAIL_ADDRESS = 'admin@example.com' AND USER_MESSAGE = 'Please look'");
        assertNotNull(path);
        try (ZipFile bundle = new ZipFile(path)) {
            assertNotNull(bundle.getEntry("serverout.log"));
            // The host asks the module's support hooks for the bundle's support information.
            final Properties info = new Properties();
            info.load(bundle.getInputStream(bundle.getEntry("support-info.properties")));
            // server.os must be this JVM's OS name and version joined by a space.
            assertEquals(System.getProperty("os.name") + " " + System.getProperty("os.version"), info.getProperty("server.os"));
        }
    }

    @Test
    void usageIsTrackedAndUploaded() throws Exception {
        final String[] visit = api("POST", "/metrack", "{\"module_name\":\"Admin_Module\",\"page_name\":\"smtp\"}");
        assertEquals("204", visit[0]);
        // Page visits count for trial licences only; the free edition counts none.
        assertNull(Sql.queryValue("SELECT CLICK_COUNT FROM EvaluatorClickCount WHERE MODULE_NAME = 'Admin_Module'"));
        // Without page_name the request answers 500.
        assertEquals("500", api("POST", "/metrack", "{\"module_name\":\"Admin_Module\"}")[0]);

        // The task runs in the background, so its results are polled below.
        ApiFactoryProvider.getSchedulerAPI().executeAsynchronously("com.me.devicemanagement.onpremise.server.metrack.METrackerTask", new HashMap(),
                new Properties());
        String pages = null;
        // Polls up to 100 times, 100 ms apart, until both the page navigation data and the
        // evaluator input are stored.
        for (int i = 0; i < 100 && (pages == null || Sql.queryValue("SELECT COUNT(*) FROM METrackerUploads WHERE INPUT_NAME = 'inputevaluator'").equals("0")); i++) {
            Thread.sleep(100);
            pages = Sql.queryValue("SELECT DATA FROM METrackerUploads WHERE INPUT_NAME = 'inputpagenavigation'");
        }
        assertNotNull(pages);
        // The Admin_Module entry is stored as the text {}.
        assertEquals("{}", new JSONObject(pages).getString("Admin_Module"));
        final String common = Sql.queryValue("SELECT DATA FROM METrackerUploads WHERE INPUT_NAME = 'inputcommon'");
        assertTrue(new JSONObject(common).has("ProductDetails"), common);
        // Every step of the inventory tracker ran.
        final String inventory = Sql.queryValue("SELECT DATA FROM METrackerUploads WHERE INPUT_NAME = 'inputbspinventory'");
        // The flag is kept as text, so it is compared with the string false.
        assertEquals("false", new JSONObject(inventory).getString("invTrackError"), inventory);
    }
}
