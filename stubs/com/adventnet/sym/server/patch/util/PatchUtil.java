package com.adventnet.sym.server.patch.util;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.sym.server.crawler.DBSyncHandler;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import host.Database;
import host.Sql;

/**
 * Stand-in for PatchUtil of the host's server framework: the patch service's parameters (the
 * patch report, table PatchReportDetails, with the counts per severity, type and platform as
 * SEVERITY_COUNT_&lt;id&gt;, TYPE_COUNT_&lt;id&gt; and PLATFORM_COUNT_&lt;id&gt;; the crawler
 * parameters, table CrawlerParams), the steps of the current vulnerability database update as the
 * console shows them, the patch database's tables, and the hold on the patch scan queue while the
 * patch database is written.
 */
public class PatchUtil {

    private static final Logger LOGGER = Logger.getLogger("HostLogger");

    public static final String SEVERITY_COUNT = "SEVERITY_COUNT_";
    public static final String TYPE_COUNT = "TYPE_COUNT_";
    public static final String PLATFORM_COUNT = "PLATFORM_COUNT_";

    private static final PatchUtil INSTANCE = new PatchUtil();

    /** The steps of the current vulnerability database update and their states, in order. */
    private static final Map<String, String> VUL_DB_REMARKS = Collections.synchronizedMap(new LinkedHashMap<>());

    private static volatile boolean patchScanQueueSuspended = false;

    public static PatchUtil getInstance() {
        return INSTANCE;
    }

    /** Starts a new list of the update's steps. */
    public static void initiateVulDBRemarks() {
        VUL_DB_REMARKS.clear();
    }

    /** Records the state of a step of the update (e.g. CONNECT_TO_SERVER, In progress). */
    public static void addOrUpdateVulDBRemarksHash(final String step, final String state) {
        VUL_DB_REMARKS.put(step, state);
        LOGGER.log(Level.INFO, "Vulnerability database update: {0} {1}", new Object[] {step, state});
    }

    public static void updateCrawlerParam(final String name, final String value) {
        Sql.update("MERGE INTO CrawlerParams (PARAM_NAME, PARAM_VALUE) KEY (PARAM_NAME) VALUES (?, ?)", name, value);
    }

    /**
     * Deletes all the rows of the module's tables. "EnterprisePatchManager" is the patch database:
     * the tables of all its sync modules (DBSyncHandler.MODULE_TABLES); their applied versions go
     * back to 0 with them.
     */
    public void deleteAllTablesInModule(final String moduleName) {
        if (!"EnterprisePatchManager".equals(moduleName)) {
            throw new IllegalArgumentException("No tables are known for module " + moduleName);
        }
        final List<String> tables = new ArrayList<>();
        for (final List<String> moduleTables : DBSyncHandler.MODULE_TABLES.values()) {
            tables.addAll(moduleTables);
        }
        for (final String table : tables) {
            Sql.update("DELETE FROM " + Sql.quote(table));
        }
        DBSyncHandler.getInstance().updateDBVersionForModules();
        LOGGER.log(Level.INFO, "Emptied the tables of module {0}: {1}", new Object[] {moduleName, tables});
    }

    public String getPatchReportParameter(final String name) {
        return Sql.queryValue("SELECT PARAM_VALUE FROM PatchReportDetails WHERE PARAM_NAME = ?", name);
    }

    public void updatePatchReportParameter(final String name, final String value) {
        Sql.update("MERGE INTO PatchReportDetails (PARAM_NAME, PARAM_VALUE) KEY (PARAM_NAME) VALUES (?, ?)", name, value);
    }

    public void deletePatchReportParam(final String name) {
        Sql.update("DELETE FROM PatchReportDetails WHERE PARAM_NAME = ?", name);
    }

    public void deleteSeverityCount() {
        deleteReportParams(SEVERITY_COUNT);
    }

    public void deleteTypeCount() {
        deleteReportParams(TYPE_COUNT);
    }

    public void deletePlatformCount() {
        deleteReportParams(PLATFORM_COUNT);
    }

    private static void deleteReportParams(final String prefix) {
        Sql.update("DELETE FROM PatchReportDetails WHERE PARAM_NAME LIKE ? ESCAPE '\\'", prefix.replace("_", "\\_") + "%");
    }

    /**
     * The greatest value of the table's column among the rows of the query that meet the criteria,
     * or null when none does.
     */
    public Object getMaxOfValue(final Object query, final String tableName, final String columnName, final Criteria criteria) throws DataAccessException {
        final SelectQuery select = (SelectQuery) query;
        select.addSelectColumn(Column.getColumn(tableName, columnName).maximum());
        if (criteria != null) {
            select.setCriteria(select.getCriteria() == null ? criteria : select.getCriteria().and(criteria));
        }
        try (Connection con = Database.getConnection()) {
            final DataSet ds = RelationalAPI.getInstance().executeQuery(select, con);
            try {
                return ds.next() ? ds.getValue(1) : null;
            } finally {
                ds.close();
            }
        } catch (Exception ex) {
            throw new DataAccessException(ex.getMessage(), ex);
        }
    }

    /** Holds back patch scan results while the patch database is written. */
    public void suspendPatchScanQueue() {
        patchScanQueueSuspended = true;
        LOGGER.log(Level.INFO, "Patch scan queue held while the patch database is written");
    }

    /** Lets the patch scan results be processed again. */
    public void resumePatchScanQueue() {
        if (patchScanQueueSuspended) {
            patchScanQueueSuspended = false;
            LOGGER.log(Level.INFO, "Patch scan queue resumed");
        }
    }

    /** Whether patch scan results are held back (the queue of patch scan data asks this). */
    public static boolean isPatchScanQueueSuspended() {
        return patchScanQueueSuspended;
    }
}
