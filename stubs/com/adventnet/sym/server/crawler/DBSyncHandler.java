package com.adventnet.sym.server.crawler;

import com.adventnet.persistence.DataAccessException;
import com.adventnet.sym.server.deploy.DCMetaDataUtil;
import com.adventnet.sym.server.patch.epm.ScanXmlGenerator;
import com.adventnet.sym.server.patch.util.PatchUtil;
import com.adventnet.sym.server.swpackage.PackageCRSStatusListenerImp;
import com.me.devicemanagement.framework.server.downloadmgr.DownloadManager;
import com.me.devicemanagement.framework.server.downloadmgr.DownloadStatus;
import com.me.devicemanagement.framework.server.downloadmgr.SSLValidationType;

import au.com.bytecode.opencsv.CSVReader;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import host.Database;
import host.Schema;
import host.Settings;
import host.Sql;

/**
 * Stand-in for DBSyncHandler of the host's server framework: keeps the server's patch and
 * vulnerability database in step with the patch database server, and holds the sync's parameters
 * (the static crawler parameters, table StaticCrawlerParams).
 * <p>
 * <b>The patch database server.</b> Its address is the host setting patch.server.url (a system
 * property of the same name wins; empty: not configured), e.g. {@code http://patchdb.example/dccrs}.
 * It serves two kinds of file:
 * <ul>
 * <li>{@code crs-meta-data.xml}: the modules it offers and their versions:
 * <pre>
 * &lt;crs-meta-data&gt;
 *   &lt;module name="bsp-details" definition="windows-details" version="12" file="bsp-details.zip"/&gt;
 *   &lt;module name="patch-scan-details-bsp" version="12" file="patch-scan-details-bsp.zip"/&gt;
 *   &lt;module name="component-details" version="3" file="component-details.zip"/&gt;
 * &lt;/crs-meta-data&gt;
 * </pre>
 * The definition (default: the module's name) names the module's row in DefinitionMetaData, which
 * holds the version this server has applied; -1 there marks a sync that began and did not end.</li>
 * <li>a module file: a zip with one CSV file per table, {@code <Table>.csv} (UTF-8): the first line
 * names the columns, each further line is a row, an empty field is NULL. The rows replace all the
 * rows of that table; the module's tables that the zip does not hold stay as they are. A module
 * writes only its own tables ({@link #MODULE_TABLES}).</li>
 * </ul>
 * <b>A sync.</b> {@code initSynchHnd(handler[, local])} chooses how the next modules are applied:
 * "PatchDBUpdate" (then, also when the module was up to date, the patch report is written:
 * counts, time of the sync), "PatchScan" (then the patch-scan data files for agents are made
 * again) or "ComponentScan" (then component-details.xml and the scan data zips). Local mode, or a
 * closed network (proxy type 3), takes the files that are already in the folder instead of
 * downloading them.
 * {@code downloadCRSFile(folder)} fetches crs-meta-data.xml into {@code <server home>/<folder>};
 * {@code synchorinizeModule(module, folder)} fetches the module's file there when its version is
 * newer than the one applied, unpacks it into the patch data folder ({@code <server home>/patch-data/<module>})
 * and applies it in one transaction. It returns 0 when it applied the module, 1 when the module
 * was up to date, 2 when it failed.
 */
public class DBSyncHandler {

    private static final Logger LOGGER = Logger.getLogger("HostLogger");

    /** The tables of each module of the patch database. */
    public static final Map<String, List<String>> MODULE_TABLES;

    static {
        final Map<String, List<String>> tables = new LinkedHashMap<>();
        tables.put("bsp-details", Arrays.asList("PatchDetails", "PMPatchType", "DCSupportedApplications", "PatchDependency"));
        tables.put("patch-scan-details-bsp", Arrays.asList("PatchScanDetails"));
        tables.put("component-details", Arrays.asList("Components"));
        MODULE_TABLES = Collections.unmodifiableMap(tables);
    }

    public static final int SYNC_APPLIED = 0;
    public static final int SYNC_UP_TO_DATE = 1;
    public static final int SYNC_FAILED = 2;

    private static final String META_FILE = "crs-meta-data.xml";
    private static final String PATCH_DATA_FOLDER = "patch-data";
    private static final List<String> HANDLERS = Arrays.asList("PatchDBUpdate", "PatchScan", "ComponentScan");

    private static final DBSyncHandler INSTANCE = new DBSyncHandler();

    private final List<PackageCRSStatusListenerImp> listeners = new CopyOnWriteArrayList<>();
    private String handler;
    private boolean local;

    public static DBSyncHandler getInstance() {
        return INSTANCE;
    }

    /** The static crawler parameter, or null when it was never set. */
    public static String getStaticCrawlerParam(final String name) {
        return Sql.queryValue("SELECT PARAM_VALUE FROM StaticCrawlerParams WHERE PARAM_NAME = ?", name);
    }

    public static void updateStaticCrawlerParam(final String name, final String value) {
        Sql.update("MERGE INTO StaticCrawlerParams (PARAM_NAME, PARAM_VALUE) KEY (PARAM_NAME) VALUES (?, ?)", name, value);
    }

    /** Registers a listener of the sync's progress (until removeListner). */
    public void addListner(final PackageCRSStatusListenerImp listener) {
        this.listeners.add(listener);
    }

    public void removeListner(final PackageCRSStatusListenerImp listener) {
        this.listeners.remove(listener);
    }

    /** Deletes the module files unpacked by earlier syncs (the patch data folder). */
    public void deletePatchDataFolder() {
        delete(new File(Settings.home(), PATCH_DATA_FOLDER));
    }

    /** Deletes the folder (under the server home) that downloads went into. */
    public void deleteTempFolder(final String folder) {
        delete(new File(Settings.home(), folder));
    }

    /**
     * Chooses how the modules synced next are applied (see the class comment), downloading their
     * files.
     */
    public void initSynchHnd(final String handlerName) {
        this.initSynchHnd(handlerName, false);
    }

    /** As initSynchHnd(handlerName), taking the files already in the folder when local is true. */
    public synchronized void initSynchHnd(final String handlerName, final boolean localFiles) {
        if (!HANDLERS.contains(handlerName)) {
            throw new IllegalArgumentException("No patch database sync handler " + handlerName + "; there are " + HANDLERS);
        }
        this.handler = handlerName;
        this.local = localFiles;
        LOGGER.log(Level.INFO, "Patch database sync handler {0}{1}", new Object[] {handlerName, localFiles ? " (local files)" : ""});
    }

    /**
     * Fetches the patch database server's crs-meta-data.xml into the folder (under the server
     * home). Returns 0 when the file is there, the HTTP status of a failed reply, or -1 when the
     * server is not configured or cannot be reached (or, for local files, the file is missing).
     */
    public int downloadCRSFile(final String folder) {
        final File meta = new File(new File(Settings.home(), folder), META_FILE);
        if (this.usesLocalFiles()) {
            if (!meta.isFile()) {
                LOGGER.log(Level.WARNING, "No {0} in {1} for a patch database update from local files", new Object[] {META_FILE, meta.getParent()});
                return DownloadStatus.CONNECTION_FAILED;
            }
            return DownloadStatus.SUCCESS;
        }
        return download(META_FILE, meta);
    }

    /**
     * Brings the module up to the version the patch database server offers (see the class
     * comment). Returns 0 (applied), 1 (up to date) or 2 (failed).
     */
    public synchronized int synchorinizeModule(final String module, final String folder) {
        if (this.handler == null) {
            throw new IllegalStateException("initSynchHnd must choose a handler before a module is synced");
        }
        final File base = new File(Settings.home(), folder);
        try {
            final Element entry = this.findModule(new File(base, META_FILE), module);
            if (entry == null) {
                LOGGER.log(Level.WARNING, "The patch database server offers no module {0}", module);
                return SYNC_FAILED;
            }
            final String definition = entry.getAttribute("definition").isEmpty() ? module : entry.getAttribute("definition");
            final int offered = Integer.parseInt(entry.getAttribute("version").trim());
            final String applied = Sql.queryValue("SELECT DEFINITION_VERSION FROM DefinitionMetaData WHERE DEFINITION_NAME = ?", definition);
            if (applied != null && Integer.parseInt(applied) >= offered) {
                LOGGER.log(Level.INFO, "Patch database module {0} is up to date (version {1})", new Object[] {module, applied});
                if (this.handler.equals("PatchDBUpdate")) {
                    writePatchReport();
                }
                return SYNC_UP_TO_DATE;
            }
            final String fileName = entry.getAttribute("file");
            if (fileName.isEmpty() || fileName.contains("/") || fileName.contains("\\") || fileName.startsWith(".")) {
                throw new IOException("Module " + module + " names no plain file: '" + fileName + "'");
            }
            final File file = new File(base, fileName);
            if (!this.usesLocalFiles()) {
                final int status = download(fileName, file);
                if (status != DownloadStatus.SUCCESS) {
                    return SYNC_FAILED;
                }
            }
            final File data = new File(new File(Settings.home(), PATCH_DATA_FOLDER), module);
            final Map<String, File> tables = unpack(file, data, module);
            this.apply(module, definition, applied, offered, tables);
        } catch (Exception ex) {
            LOGGER.log(Level.WARNING, "Sync of patch database module " + module + " failed", ex);
            return SYNC_FAILED;
        }
        try {
            this.afterApply(module);
        } catch (Exception ex) {
            // The tables are in; db_update stays false, so the next service start makes the files.
            LOGGER.log(Level.WARNING, "Patch database module " + module + " was applied, but what follows it failed", ex);
        }
        return SYNC_APPLIED;
    }

    /**
     * Sets the applied version of every definition back to 0, so that the next sync applies all
     * the modules again.
     */
    public void updateDBVersionForModules() {
        Sql.update("UPDATE DefinitionMetaData SET DEFINITION_VERSION = 0");
    }

    private boolean usesLocalFiles() {
        try {
            DownloadManager.getInstance();
        } catch (DataAccessException ex) {
            throw new IllegalStateException("Cannot read the proxy settings: " + ex.getMessage(), ex);
        }
        return this.local || DownloadManager.proxyType == 3;
    }

    /** The patch database server's address, without a trailing slash; null when not configured. */
    private static String getServerUrl() {
        // Read on each use, so that a changed system property (the tests' server) is seen.
        String url = System.getProperty("patch.server.url");
        if (url == null && host.Main.getInstance() != null) {
            url = host.Main.getInstance().getSetting("patch.server.url");
        }
        if (url == null || url.trim().isEmpty()) {
            return null;
        }
        url = url.trim();
        return url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
    }

    private static int download(final String fileName, final File target) {
        final String url = getServerUrl();
        if (url == null) {
            LOGGER.log(Level.WARNING, "The patch database server is not configured (setting patch.server.url)");
            return DownloadStatus.CONNECTION_FAILED;
        }
        try {
            return DownloadManager.getInstance().downloadFile(url + "/" + fileName, target.getPath(), new SSLValidationType[0]).getStatus();
        } catch (DataAccessException ex) {
            LOGGER.log(Level.WARNING, "Cannot read the proxy settings", ex);
            return DownloadStatus.CONNECTION_FAILED;
        }
    }

    private Element findModule(final File meta, final String module) throws Exception {
        final DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
        factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        final Document doc = factory.newDocumentBuilder().parse(meta);
        final NodeList modules = doc.getDocumentElement().getElementsByTagName("module");
        for (int i = 0; i < modules.getLength(); i++) {
            final Element entry = (Element) modules.item(i);
            if (module.equals(entry.getAttribute("name"))) {
                return entry;
            }
        }
        return null;
    }

    /** Unpacks the module's zip into the folder; returns each table's CSV file. */
    private static Map<String, File> unpack(final File zip, final File folder, final String module) throws IOException {
        final List<String> allowed = MODULE_TABLES.get(module);
        if (allowed == null) {
            throw new IOException("No tables are known for patch database module " + module);
        }
        delete(folder);
        folder.mkdirs();
        final Map<String, File> tables = new LinkedHashMap<>();
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zip))) {
            ZipEntry entry;
            while ((entry = in.getNextEntry()) != null) {
                if (entry.isDirectory()) {
                    continue;
                }
                final String name = entry.getName();
                String table = null;
                for (final String t : allowed) {
                    if (name.equalsIgnoreCase(t + ".csv")) {
                        table = t;
                    }
                }
                if (table == null) {
                    throw new IOException("Module " + module + " holds " + name + ", which is not the CSV of one of its tables " + allowed);
                }
                final File file = new File(folder, table + ".csv");
                Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
                tables.put(table, file);
            }
        }
        return tables;
    }

    /**
     * Writes the tables in one transaction. The definition's version is -1 while this runs (so a
     * start after a crash here sees an unfinished sync), the offered one after, and the earlier
     * one again when it fails.
     */
    private void apply(final String module, final String definition, final String applied, final int offered, final Map<String, File> tables)
            throws IOException, SQLException {
        setVersion(definition, -1);
        updateStaticCrawlerParam("sql_sync_inprogress", "true");
        PatchUtil.getInstance().suspendPatchScanQueue();
        boolean done = false;
        try (Connection con = Database.getConnection()) {
            con.setAutoCommit(false);
            try {
                for (final Map.Entry<String, File> table : tables.entrySet()) {
                    final int rows = load(con, table.getKey(), table.getValue());
                    LOGGER.log(Level.INFO, "Patch database module {0}: {1} rows in {2}", new Object[] {module, String.valueOf(rows), table.getKey()});
                }
                con.commit();
                done = true;
            } finally {
                if (!done) {
                    con.rollback();
                }
                con.setAutoCommit(true);
            }
        } finally {
            updateStaticCrawlerParam("sql_sync_inprogress", "false");
            if (done) {
                setVersion(definition, offered);
            } else if (applied == null) {
                Sql.update("DELETE FROM DefinitionMetaData WHERE DEFINITION_NAME = ?", definition);
            } else {
                setVersion(definition, Integer.parseInt(applied));
            }
        }
        // The scan data files no longer match the tables until they are made again.
        updateStaticCrawlerParam("db_update", "false");
        LOGGER.log(Level.INFO, "Patch database module {0} is at version {1}", new Object[] {module, String.valueOf(offered)});
    }

    private static void setVersion(final String definition, final int version) {
        Sql.update("MERGE INTO DefinitionMetaData (DEFINITION_NAME, DEFINITION_VERSION) KEY (DEFINITION_NAME) VALUES (?, ?)", definition, version);
    }

    /** Replaces the table's rows by those of the CSV file; returns their number. */
    private static int load(final Connection con, final String table, final File csv) throws IOException, SQLException {
        final Schema.TableInfo info = Schema.table(table);
        if (info == null) {
            throw new IOException("The database has no table " + table);
        }
        try (Reader reader = new InputStreamReader(new FileInputStream(csv), StandardCharsets.UTF_8); CSVReader rows = new CSVReader(reader)) {
            final String[] columns = rows.readNext();
            if (columns == null) {
                throw new IOException(csv.getName() + " is empty: its first line must name the columns");
            }
            final List<String> quoted = new ArrayList<>();
            final List<String> marks = new ArrayList<>();
            for (int i = 0; i < columns.length; i++) {
                columns[i] = columns[i].trim();
                if (info.type(columns[i]) == null) {
                    throw new IOException("Table " + table + " has no column " + columns[i]);
                }
                quoted.add(Sql.quote(columns[i]));
                marks.add("?");
            }
            try (Statement st = con.createStatement()) {
                st.executeUpdate("DELETE FROM " + Sql.quote(table));
            }
            int count = 0;
            try (PreparedStatement ps = con.prepareStatement("INSERT INTO " + Sql.quote(table) + " (" + String.join(", ", quoted) + ") VALUES ("
                    + String.join(", ", marks) + ")")) {
                String[] row;
                while ((row = rows.readNext()) != null) {
                    if (row.length == 1 && row[0].isEmpty()) {
                        continue;
                    }
                    if (row.length != columns.length) {
                        throw new IOException(csv.getName() + " line " + (count + 2) + " has " + row.length + " fields for " + columns.length + " columns");
                    }
                    for (int i = 0; i < columns.length; i++) {
                        ps.setObject(i + 1, row[i].isEmpty() ? null : Schema.coerce(row[i], info.type(columns[i])));
                    }
                    ps.executeUpdate();
                    count++;
                }
            }
            return count;
        }
    }

    /** What follows a module's update, by the handler chosen. */
    private void afterApply(final String module) throws Exception {
        if (this.handler.equals("PatchDBUpdate")) {
            writePatchReport();
        } else if (this.handler.equals("PatchScan")) {
            for (final Integer platform : platforms()) {
                ScanXmlGenerator.generatePatchResources(platform);
                ScanXmlGenerator.generateAllPatchScanXML(platform);
                ScanXmlGenerator.generateDependencyXML(platform);
                ScanXmlGenerator.createPatchScanDataZip(platform);
            }
            publishPatchResources();
        } else {
            ScanXmlGenerator.generateLocalPatchResources(1, module + ".xml");
            ScanXmlGenerator.createPatchScanDataZip(1);
            publishPatchResources();
        }
    }

    /** Windows, and the other platforms (2 Mac, 3 Linux) that have patches. */
    private static TreeSet<Integer> platforms() throws SQLException {
        final TreeSet<Integer> platforms = new TreeSet<>();
        platforms.add(1);
        try (Connection con = Database.getConnection(); PreparedStatement ps = con.prepareStatement(
                "SELECT DISTINCT PLATFORM_ID FROM PMPatchType WHERE PLATFORM_ID IN (2, 3)"); ResultSet rs = ps.executeQuery()) {
            while (rs.next()) {
                platforms.add(rs.getInt(1));
            }
        }
        return platforms;
    }

    /** Tells agents that the patch resources changed (as the patch service's start does). */
    private static void publishPatchResources() throws Exception {
        final DCMetaDataUtil metaData = DCMetaDataUtil.getInstance();
        metaData.addOrUpdateMetaDataParam("PatchResources", String.valueOf(System.currentTimeMillis() / 1000L));
        metaData.generateMetaData();
    }

    /**
     * The patch report after a sync of the patch tables: its time and status, the numbers of
     * patches and applications, the patches per severity, type and platform; and the newest change
     * of a Windows patch (crawler parameter WINDOWS_LAST_RELEASE_TIME).
     */
    private static void writePatchReport() throws SQLException {
        final PatchUtil patchUtil = PatchUtil.getInstance();
        patchUtil.updatePatchReportParameter("LATEST_DB_UPDATED_TIME", String.valueOf(System.currentTimeMillis()));
        patchUtil.updatePatchReportParameter("LAST_UPDATE_STATUS", "dc.common.SUCCESS");
        patchUtil.deletePatchReportParam("LAST_UPDATE_REPORT");
        patchUtil.updatePatchReportParameter("PATCH_COUNT", Sql.queryValue("SELECT COUNT(*) FROM PatchDetails"));
        patchUtil.updatePatchReportParameter("APPLICATIONS_COUNT", Sql.queryValue("SELECT COUNT(*) FROM DCSupportedApplications"));
        patchUtil.deleteSeverityCount();
        patchUtil.deleteTypeCount();
        patchUtil.deletePlatformCount();
        writeCounts(PatchUtil.SEVERITY_COUNT, "SELECT SEVERITYID, COUNT(*) FROM PatchDetails WHERE SEVERITYID IS NOT NULL GROUP BY SEVERITYID");
        writeCounts(PatchUtil.TYPE_COUNT, "SELECT PATCH_TYPE, COUNT(*) FROM PMPatchType WHERE PATCH_TYPE IS NOT NULL GROUP BY PATCH_TYPE");
        writeCounts(PatchUtil.PLATFORM_COUNT, "SELECT PLATFORM_ID, COUNT(*) FROM PMPatchType WHERE PLATFORM_ID IS NOT NULL GROUP BY PLATFORM_ID");
        final String lastRelease = Sql.queryValue("SELECT MAX(d.UPDATED) FROM PatchDetails d JOIN PMPatchType t ON t.PATCHID = d.PATCHID WHERE t.PLATFORM_ID = 1");
        if (lastRelease != null) {
            updateStaticCrawlerParam("WINDOWS_LAST_RELEASE_TIME", lastRelease);
        }
    }

    private static void writeCounts(final String prefix, final String sql) throws SQLException {
        final PatchUtil patchUtil = PatchUtil.getInstance();
        try (Connection con = Database.getConnection(); PreparedStatement ps = con.prepareStatement(sql); ResultSet rs = ps.executeQuery()) {
            while (rs.next()) {
                patchUtil.updatePatchReportParameter(prefix + rs.getString(1), rs.getString(2));
            }
        }
    }

    private static void delete(final File folder) {
        if (!folder.exists()) {
            return;
        }
        try (Stream<java.nio.file.Path> paths = Files.walk(folder.toPath())) {
            paths.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
        } catch (IOException ex) {
            throw new IllegalStateException("Cannot delete " + folder + ": " + ex.getMessage(), ex);
        }
    }
}
