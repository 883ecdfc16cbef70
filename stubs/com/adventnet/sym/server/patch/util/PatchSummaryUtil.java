package com.adventnet.sym.server.patch.util;

import com.adventnet.sym.server.crawler.DBSyncHandler;

/**
 * Stand-in for PatchSummaryUtil of the host's server framework: the patch summary's view of the
 * patch database updates. The time of the last update is the patch report's
 * LATEST_DB_UPDATED_TIME (milliseconds, written by the sync); the settings of the differential
 * patch scan data are the crawler parameters diff_from_version and diff_to_version ("0", "0": the
 * scan data is made whole, not as a difference).
 */
public class PatchSummaryUtil {

    private static final PatchSummaryUtil INSTANCE = new PatchSummaryUtil();

    public static PatchSummaryUtil getInstance() {
        return INSTANCE;
    }

    /** The time of the last patch database update, or -1 when there was none. */
    public Long getPrevSyncTime() {
        final String time = PatchUtil.getInstance().getPatchReportParameter("LATEST_DB_UPDATED_TIME");
        if (time == null || time.isEmpty()) {
            return -1L;
        }
        return Long.valueOf(time);
    }

    public void updateDiffSettings(final String fromVersion, final String toVersion) {
        DBSyncHandler.updateStaticCrawlerParam("diff_from_version", fromVersion);
        DBSyncHandler.updateStaticCrawlerParam("diff_to_version", toVersion);
    }
}
