/*
 * Runs inventory module code against the H2 database of the shared test server and checks the
 * numbers its queries produce. One test makes two binaries and their browser-to-computer links,
 * runs the inventory summary update, and reads back a count per application. The other inserts
 * scan status rows and reads the last-scan summary, with and without a start-time filter. Rows are
 * added through DataAccess in one DataObject per test and are not removed, so the resource ids 900
 * to 904 and the new binary ids stay in the database for later tests.
 */
package com.me.bmp.server.inv;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.bmp.server.inv.datachangelistener.InventoryDataChangeListener;
import com.me.bmp.server.inv.datapopulator.BMPInvDataPopulator;
import com.me.bmp.server.inv.scan.ScanHandler;
import com.me.devicemanagement.framework.server.util.DBUtil;

import org.json.JSONObject;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import host.TestServer;

/** The query API on H2, through module code: generated keys, joins, group by, aggregates, CASE. */
class QueryTranslationTest {

    @BeforeAll
    static void start() throws Exception {
        // Starts the shared server, or reuses a running one, so DataAccess and the module
        // singletons have a database before any test runs.
        TestServer.get();
    }

    /**
     * addNewBinaries writes the new key back into the JSONObject it is given, and the key is read
     * from there. Two calls must give two different ids, which the test checks before using them
     * as application ids.
     */
    private static Long newBinary() throws Exception {
        final JSONObject json = new JSONObject().put("binary_type", 6);
        BMPInvDataPopulator.getInstance().addNewBinaries(json);
        return json.getLong("binary_id");
    }

    @Test
    void summaryCountsBrowsersPerApplicationThroughJoinAndGroupBy() throws Exception {
        final Long chrome = newBinary();
        final Long firefox = newBinary();
        assertNotEquals(chrome, firefox);
        final DataObject dataObject = DataAccess.constructDataObject();
        for (final Long application : new Long[] {chrome, firefox}) {
            final Row browser = new Row("InstalledBrowsers");
            browser.set("APPLICATION_ID", application);
            browser.set("APPLICATION_NAME", application.equals(chrome) ? "chrome.exe" : "firefox.exe");
            dataObject.addRow(browser);
        }
        // Chrome is linked to computers 101 and 102 and Firefox only to 101, so the
        // per-application counts should come out as 2 and 1.
        for (final Long[] rel : new Long[][] {{chrome, 101L}, {chrome, 102L}, {firefox, 101L}}) {
            final Row row = new Row("ResourceToBrowserRel");
            row.set("APPLICATION_ID", rel[0]);
            row.set("MANAGED_RESOURCE_ID", rel[1]);
            dataObject.addRow(row);
        }
        DataAccess.add(dataObject);

        // Recomputes the COUNT column of InstalledBrowsers from the ResourceToBrowserRel rows just
        // added.
        new InventoryDataChangeListener().updateInvSummary();

        assertEquals(2, DBUtil.getValueFromDB("InstalledBrowsers", "APPLICATION_ID", chrome, "COUNT"));
        assertEquals(1, DBUtil.getValueFromDB("InstalledBrowsers", "APPLICATION_ID", firefox, "COUNT"));
    }

    @Test
    void scanSummaryBucketsStatusesWithCaseCounts() throws Exception {
        final DataObject dataObject = DataAccess.constructDataObject();
        // Five rows with distinct resource ids 900 to 904. Only the last row, with status 6, gets
        // the early start time 10, and every other row gets 1000.
        final int[] statuses = {512, 1536, 0, 1, 6};
        for (int i = 0; i < statuses.length; i++) {
            final Row row = new Row("BSPInvClientScanStatus");
            row.set("RESOURCE_ID", 900L + i);
            row.set("SCAN_STATUS", statuses[i]);
            row.set("PROCESS_START_TIME", i == 4 ? 10L : 1000L);
            dataObject.addRow(row);
        }
        DataAccess.add(dataObject);

        // An empty filter counts all five rows, which land in four buckets as 2 + 1 + 1 + 1.
        final JSONObject all = new ScanHandler().getLastScanSummary(new JSONObject());
        assertEquals(2, all.getInt("success"));
        assertEquals(1, all.getInt("failed"));
        assertEquals(1, all.getInt("scan_initiated"));
        assertEquals(1, all.getInt("in_progress"));
        // With start_time 100 the row started at 10 drops out. in_progress falls from 1 to 0 while
        // success stays 2, so that row is the one counted as in progress.
        final JSONObject recent = new ScanHandler().getLastScanSummary(new JSONObject().put("start_time", 100L));
        assertEquals(0, recent.getInt("in_progress"));
        assertEquals(2, recent.getInt("success"));
    }
}
