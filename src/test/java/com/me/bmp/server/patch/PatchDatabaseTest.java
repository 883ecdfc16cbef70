/*
 * Checks what the patch service's background start leaves behind, then runs the daily patch
 * database update against a local HTTP server. That server hands out a metadata file and three
 * zips built in memory. The start runs on its own thread, so both tests first wait for its flag to
 * clear. The update runs through the scheduler with patch.server.url pointing at the local server,
 * and the property is cleared again once the run returns. The tests then read the patch tables,
 * the report parameters and the regenerated scan data archive that agents fetch.
 */
package com.me.bmp.server.patch;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;

import host.Sql;
import host.TestServer;

/** What the patch service's start leaves; the daily patch database update applies a downloaded database. */
class PatchDatabaseTest {

    /**
     * Names both the Schedule row read from the table and the schedule run through the scheduler
     * API.
     */
    private static final String SCHEDULE = "AutoUpdateDBScheduler";

    /** Waits for the background thread of the patch service's start, whose last step clears offline_task_inprogress. */
    private static void awaitPatchServiceStart() throws Exception {
        TestServer.get();
        // Polls up to 300 times at 100 ms, about 30 seconds in all. It returns without failing if
        // the flag never turns "false", which leaves the callers' assertions to catch that.
        for (int i = 0; i < 300 && !"false".equals(Sql.queryValue("SELECT PARAM_VALUE FROM CrawlerParams WHERE PARAM_NAME = 'offline_task_inprogress'")); i++) {
            Thread.sleep(100);
        }
    }

    private static File patchResources() {
        return new File(System.getProperty("server.home"), "webapps/BrowserManager/client-data/patch-resources");
    }

    @Test
    void startCreatesTheDailyUpdateAndTheScanData() throws Exception {
        awaitPatchServiceStart();
        assertEquals("false", Sql.queryValue("SELECT PARAM_VALUE FROM CrawlerParams WHERE PARAM_NAME = 'offline_task_inprogress'"));
        assertEquals("com.me.bmp.server.patch.task.BSPUpdateDBTask", Sql.queryValue("SELECT CLASS_NAME FROM Schedule WHERE SCHEDULE_NAME = ?", SCHEDULE));
        // The daily update must have a next run time in the future.
        assertTrue(ApiFactoryProvider.getSchedulerAPI().getNextExecutionTimeForSchedule(SCHEDULE) > System.currentTimeMillis());
        // The archive is opened with ZipFile, so it must be readable in zip format despite its
        // extension.
        try (ZipFile zip = new ZipFile(new File(patchResources(), "patch-scan-data.7z"))) {
            assertTrue(zip.getEntry("patch-scan-details.xml") != null);
        }
        assertTrue(new File(patchResources(), "patch-scan-data-av.7z").isFile());
        assertEquals("true", Sql.queryValue("SELECT PARAM_VALUE FROM StaticCrawlerParams WHERE PARAM_NAME = 'db_update'"));
        assertTrue(Sql.queryValue("SELECT PARAM_VALUE FROM MetaDataParams WHERE PARAM_NAME = 'PatchResources'") != null);
    }

    @Test
    void dailyUpdateAppliesTheDownloadedPatchDatabase() throws Exception {
        awaitPatchServiceStart();
        final Map<String, byte[]> files = new HashMap<>();
        // Lists three modules, each with a version and the file to fetch. The windows-details
        // definition at version 7 should end up in DefinitionMetaData.
        files.put("crs-meta-data.xml", ("<crs-meta-data>"
                + "<module name=\"bsp-details\" definition=\"windows-details\" version=\"7\" file=\"bsp-details.zip\"/>"
                + "<module name=\"patch-scan-details-bsp\" version=\"7\" file=\"patch-scan-details-bsp.zip\"/>"
                + "<module name=\"component-details\" version=\"2\" file=\"component-details.zip\"/>"
                + "</crs-meta-data>").getBytes(StandardCharsets.UTF_8));
        // Two patches. 9002 leaves SUPPORTEDTIME empty, and both are typed on platform 1.
        files.put("bsp-details.zip", zip("PatchDetails.csv", "PATCHID,BULLETINID,PATCHNAME,SEVERITYID,RELEASEDTIME,SUPPORTEDTIME,UPDATED\n"
                + "9001,CHR-1,Chrome 120 security fix,4,1700000000000,1700000100000,1700000200000\n"
                + "9002,FF-7,Firefox 121 fix,2,1700000000000,,1700000300000\n",
                "PMPatchType.csv", "PATCHID,PLATFORM_ID,PATCH_TYPE\n9001,1,1\n9002,1,1\n"));
        files.put("patch-scan-details-bsp.zip", zip("PatchScanDetails.csv", "PATCHID,PRODUCTID,SERVICE_PACK_ID,FIXED_VERSION\n9001,1,0,120.0.6099.71\n"));
        files.put("component-details.zip", zip("Components.csv", "COMPONENT_ID,CLASS_ID\n77,{D27CDB6E-AE6D-11CF-96B8-444553540000}\n"));
        // Port 0 lets the system pick a free port, which is read back when the URL is built.
        final HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/dccrs/", exchange -> {
            // The part of the path after /dccrs/ is the file name. A name not in the map gets 404,
            // with -1 meaning no response body.
            final byte[] body = files.get(exchange.getRequestURI().getPath().substring("/dccrs/".length()));
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            // The body stream is closed for a 404 too, which ends the exchange.
            try (OutputStream out = exchange.getResponseBody()) {
                if (body != null) {
                    out.write(body);
                }
            }
        });
        server.start();
        System.setProperty("patch.server.url", "http://localhost:" + server.getAddress().getPort() + "/dccrs");
        try {
            // The assertions below run right after this call returns, so they rely on the update
            // having finished by then.
            ApiFactoryProvider.getSchedulerAPI().runSchedule(SCHEDULE);
        } finally {
            System.clearProperty("patch.server.url");
            // Stops at once, with no delay for pending exchanges, after the property is cleared.
            server.stop(0);
        }
        assertEquals("2", Sql.queryValue("SELECT COUNT(*) FROM PatchDetails"));
        assertEquals("Firefox 121 fix", Sql.queryValue("SELECT PATCHNAME FROM PatchDetails WHERE PATCHID = 9002"));
        assertEquals("120.0.6099.71", Sql.queryValue("SELECT FIXED_VERSION FROM PatchScanDetails WHERE PATCHID = 9001 AND PRODUCTID = 1"));
        assertEquals("{D27CDB6E-AE6D-11CF-96B8-444553540000}", Sql.queryValue("SELECT CLASS_ID FROM Components WHERE COMPONENT_ID = 77"));
        assertEquals("7", Sql.queryValue("SELECT DEFINITION_VERSION FROM DefinitionMetaData WHERE DEFINITION_NAME = 'windows-details'"));
        // The patch count matches the two rows of PatchDetails.csv.
        assertEquals("2", Sql.queryValue("SELECT PARAM_VALUE FROM PatchReportDetails WHERE PARAM_NAME = 'PATCH_COUNT'"));
        assertEquals("dc.common.SUCCESS", Sql.queryValue("SELECT PARAM_VALUE FROM PatchReportDetails WHERE PARAM_NAME = 'LAST_UPDATE_STATUS'"));
        assertEquals("false", Sql.queryValue("SELECT PARAM_VALUE FROM StaticCrawlerParams WHERE PARAM_NAME = 'dbupdate_inprogress'"));
        // The scan data agents fetch was made again from the new tables.
        try (ZipFile zip = new ZipFile(new File(patchResources(), "patch-scan-data.7z"))) {
            final String scan = new String(zip.getInputStream(zip.getEntry("patch-scan-details.xml")).readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(scan.contains("PATCHID=\"9001\""), scan);
            // The component table fed from Components.csv now also has its entry in the archive.
            assertTrue(zip.getEntry("component-details.xml") != null);
        }
    }

    /** A zip of the given entries (name, text, name, text, ...). */
    private static byte[] zip(final String... entries) throws IOException {
        // Entries come in name and text pairs. The bound i + 1 < length drops an unpaired trailing
        // name, so four arguments give two entries and five still give two.
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(bytes)) {
            for (int i = 0; i + 1 < entries.length; i += 2) {
                out.putNextEntry(new ZipEntry(entries[i]));
                out.write(entries[i + 1].getBytes(StandardCharsets.UTF_8));
                out.closeEntry();
            }
        }
        return bytes.toByteArray();
    }
}
