package com.adventnet.sym.server.patch.epm;

import com.adventnet.sym.server.crawler.DBSyncHandler;
import com.adventnet.sym.server.deploy.DCMetaDataUtil;
import com.adventnet.sym.server.patch.util.PatchDBHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import host.Database;
import host.Sql;

/**
 * Stand-in for ScanXmlGenerator of the host's server framework: makes the patch-scan data that
 * agents fetch from the patch database tables, in client-data/patch-resources (Windows, platform
 * 1) or its folder mac/ (2) or linux/ (3). Each file is plain XML, one element per row with the
 * columns as attributes:
 * <ul>
 * <li>patch-resources.xml: the platform's patches (PatchDetails with PMPatchType) and supported
 * applications (DCSupportedApplications);</li>
 * <li>patch-scan-details.xml: what agents scan for (PatchScanDetails) for the vendors' patches;
 * patch-scan-details-av.xml: those that have a fix (PatchDetails.SUPPORTEDTIME set);
 * patch-scan-details-tp.xml: the third-party patches, only when the patch database settings
 * have ENABLE_WIN_TP_UPDATES;</li>
 * <li>patch-dependency.xml: the patches a patch needs first (PatchDependency);</li>
 * <li>&lt;module&gt;.xml (generateLocalPatchResources): the rows of a patch database module's
 * tables, e.g. component-details.xml (Components).</li>
 * </ul>
 * createPatchScanDataZip packs them as patch-scan-data.7z (with patch-scan-details.xml),
 * patch-scan-data-av.7z and patch-scan-data-tp.7z (with the -av or -tp scan details as
 * patch-scan-details.xml); the files keep the names agents ask for, but are zip archives.
 */
public class ScanXmlGenerator {

    private static final Logger LOGGER = Logger.getLogger("HostLogger");

    private static final String RESOURCES = "patch-resources.xml";
    private static final String SCAN = "patch-scan-details.xml";
    private static final String SCAN_AV = "patch-scan-details-av.xml";
    private static final String SCAN_TP = "patch-scan-details-tp.xml";
    private static final String DEPENDENCY = "patch-dependency.xml";

    private static final String SCAN_QUERY = "SELECT s.PATCHID, s.PRODUCTID, s.SERVICE_PACK_ID, s.FIXED_VERSION, d.SEVERITYID FROM PatchScanDetails s"
            + " JOIN PMPatchType t ON t.PATCHID = s.PATCHID LEFT OUTER JOIN PatchDetails d ON d.PATCHID = s.PATCHID WHERE t.PLATFORM_ID = ?";
    private static final String SCAN_ORDER = " ORDER BY s.PATCHID, s.PRODUCTID, s.SERVICE_PACK_ID";

    /** The folder of the platform's patch resources (made when missing). */
    private static File getPatchResourcesFolder(final int platform) {
        final File base = new File(DCMetaDataUtil.getInstance().getClientDataDir(), "patch-resources");
        final File folder;
        switch (platform) {
            case 1:
                folder = base;
                break;
            case 2:
                folder = new File(base, "mac");
                break;
            case 3:
                folder = new File(base, "linux");
                break;
            default:
                throw new IllegalArgumentException("No patch platform " + platform + " (1 Windows, 2 Mac, 3 Linux)");
        }
        folder.mkdirs();
        return folder;
    }

    /** Writes patch-resources.xml: the platform's patches and supported applications. */
    public static void generatePatchResources(final int platform) throws IOException, SQLException {
        final Map<String, Query> parts = new LinkedHashMap<>();
        parts.put("Patch", new Query("SELECT d.PATCHID, d.BULLETINID, d.PATCHNAME, d.SEVERITYID, d.RELEASEDTIME, d.SUPPORTEDTIME, d.UPDATED, t.PATCH_TYPE"
                + " FROM PatchDetails d JOIN PMPatchType t ON t.PATCHID = d.PATCHID WHERE t.PLATFORM_ID = ? ORDER BY d.PATCHID", platform));
        parts.put("Application", new Query("SELECT APP_ID, APP_NAME, APP_VERSION, VENDOR_NAME FROM DCSupportedApplications WHERE PLATFORM_ID = ? ORDER BY APP_ID",
                platform));
        write(new File(getPatchResourcesFolder(platform), RESOURCES), "PatchResources", platform, parts);
    }

    /**
     * Writes the scan details: all the vendors' patches, those with a fix, and (when the patch
     * database settings take them) the third-party patches.
     */
    public static void generateAllPatchScanXML(final int platform) throws IOException, SQLException {
        final File folder = getPatchResourcesFolder(platform);
        final String vendor = " AND (t.PATCH_TYPE IS NULL OR t.PATCH_TYPE <> 2)";
        write(new File(folder, SCAN), "PatchScan", platform, single("Patch", new Query(SCAN_QUERY + vendor + SCAN_ORDER, platform)));
        write(new File(folder, SCAN_AV), "PatchScan", platform,
                single("Patch", new Query(SCAN_QUERY + vendor + " AND d.SUPPORTEDTIME IS NOT NULL" + SCAN_ORDER, platform)));
        final File thirdParty = new File(folder, SCAN_TP);
        if (PatchDBHandler.getInstance().getPatchDataBaseSetting().optBoolean("ENABLE_WIN_TP_UPDATES")) {
            write(thirdParty, "PatchScan", platform, single("Patch", new Query(SCAN_QUERY + " AND t.PATCH_TYPE = 2" + SCAN_ORDER, platform)));
        } else {
            Files.deleteIfExists(thirdParty.toPath());
        }
    }

    /** Writes patch-dependency.xml: for each patch of the platform, the patches it needs first. */
    public static void generateDependencyXML(final int platform) throws IOException, SQLException {
        write(new File(getPatchResourcesFolder(platform), DEPENDENCY), "PatchDependencies", platform,
                single("Dependency", new Query("SELECT p.PATCHID, p.DEPENDS_ON_PATCHID FROM PatchDependency p JOIN PMPatchType t ON t.PATCHID = p.PATCHID"
                        + " WHERE t.PLATFORM_ID = ? ORDER BY p.PATCHID, p.DEPENDS_ON_PATCHID", platform)));
    }

    /**
     * Writes the file (e.g. component-details.xml) from the server's own copy of the patch database
     * module of that name: one element per row of each of its tables.
     */
    public static void generateLocalPatchResources(final int platform, final String fileName) throws IOException, SQLException {
        final String module = fileName.endsWith(".xml") ? fileName.substring(0, fileName.length() - 4) : fileName;
        final List<String> tables = DBSyncHandler.MODULE_TABLES.get(module);
        if (tables == null) {
            throw new IllegalArgumentException("No patch database module " + module + " gives " + fileName);
        }
        final Map<String, Query> parts = new LinkedHashMap<>();
        for (final String table : tables) {
            parts.put(table, new Query("SELECT * FROM " + Sql.quote(table) + " ORDER BY 1"));
        }
        write(new File(getPatchResourcesFolder(platform), fileName), module, platform, parts);
    }

    /**
     * Packs the platform's files into patch-scan-data.7z, -av.7z and (with third-party patches)
     * -tp.7z, and marks the scan data as made for the patch database (crawler parameter db_update).
     */
    public static void createPatchScanDataZip(final int platform) throws IOException {
        final File folder = getPatchResourcesFolder(platform);
        if (!new File(folder, SCAN).isFile() || !new File(folder, SCAN_AV).isFile()) {
            throw new IllegalStateException("The patch scan details of platform " + platform + " are not made yet (generateAllPatchScanXML)");
        }
        zip(folder, SCAN, "patch-scan-data.7z");
        zip(folder, SCAN_AV, "patch-scan-data-av.7z");
        if (new File(folder, SCAN_TP).isFile()) {
            zip(folder, SCAN_TP, "patch-scan-data-tp.7z");
        } else {
            Files.deleteIfExists(new File(folder, "patch-scan-data-tp.7z").toPath());
        }
        DBSyncHandler.updateStaticCrawlerParam("db_update", "true");
        LOGGER.log(Level.INFO, "Patch scan data of platform {0} made in {1}", new Object[] {String.valueOf(platform), folder});
    }

    /** The zip: the scan details given (as patch-scan-details.xml) and the other files there are. */
    private static void zip(final File folder, final String scanFile, final String zipName) throws IOException {
        final File zip = new File(folder, zipName);
        final File part = new File(folder, zipName + ".part");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(part))) {
            add(out, new File(folder, scanFile), SCAN);
            for (final File file : folder.listFiles()) {
                final String name = file.getName();
                if (file.isFile() && name.endsWith(".xml") && !name.startsWith("patch-scan-details")) {
                    add(out, file, name);
                }
            }
        }
        Files.move(part.toPath(), zip.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }

    private static void add(final ZipOutputStream out, final File file, final String name) throws IOException {
        out.putNextEntry(new ZipEntry(name));
        Files.copy(file.toPath(), out);
        out.closeEntry();
    }

    /** A select with its parameters. */
    private static final class Query {
        final String sql;
        final Object[] params;

        Query(final String sql, final Object... params) {
            this.sql = sql;
            this.params = params;
        }
    }

    private static Map<String, Query> single(final String element, final Query query) {
        final Map<String, Query> parts = new LinkedHashMap<>();
        parts.put(element, query);
        return parts;
    }

    /** Writes the root element with one element (named by the map's key) per row of each query. */
    private static void write(final File file, final String root, final int platform, final Map<String, Query> parts) throws IOException, SQLException {
        final File part = new File(file.getPath() + ".part");
        try (OutputStream out = new FileOutputStream(part); Connection con = Database.getConnection()) {
            final XMLStreamWriter xml = XMLOutputFactory.newInstance().createXMLStreamWriter(out, "UTF-8");
            xml.writeStartDocument("UTF-8", "1.0");
            xml.writeCharacters("\n");
            xml.writeStartElement(root);
            xml.writeAttribute("platform", String.valueOf(platform));
            xml.writeAttribute("generated", String.valueOf(System.currentTimeMillis()));
            xml.writeCharacters("\n");
            for (final Map.Entry<String, Query> e : parts.entrySet()) {
                try (PreparedStatement ps = con.prepareStatement(e.getValue().sql)) {
                    for (int i = 0; i < e.getValue().params.length; i++) {
                        ps.setObject(i + 1, e.getValue().params[i]);
                    }
                    try (ResultSet rs = ps.executeQuery()) {
                        final ResultSetMetaData meta = rs.getMetaData();
                        while (rs.next()) {
                            xml.writeCharacters("  ");
                            xml.writeEmptyElement(e.getKey());
                            for (int c = 1; c <= meta.getColumnCount(); c++) {
                                final String value = rs.getString(c);
                                if (value != null) {
                                    xml.writeAttribute(meta.getColumnLabel(c), value);
                                }
                            }
                            xml.writeCharacters("\n");
                        }
                    }
                }
            }
            xml.writeEndElement();
            xml.writeCharacters("\n");
            xml.writeEndDocument();
            xml.close();
        } catch (XMLStreamException ex) {
            throw new IOException("Cannot write " + file + ": " + ex.getMessage(), ex);
        }
        Files.move(part.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }
}
