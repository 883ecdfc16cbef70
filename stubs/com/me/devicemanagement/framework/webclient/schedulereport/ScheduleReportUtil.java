/*
 * Builds scheduled-report files from the REPORT_QUERY of a predefined view. createReportFile wraps
 * that query as a subquery and selects the view's ReportColumns aliases in COLUMN_ORDER. It adds
 * one parameterized condition per criterion row, sorted by CRITERIA_ORDER, and binds the collected
 * values in the order condition added them. Each result row becomes text, with null as empty text
 * and any column in maskedColumns as ExportPiiValueHandler.MASK. The csv, excel or pdf writer then
 * turns the headings and rows into the file under the task's folder. The PDF writer lays out
 * fixed-width Courier lines, 45 per page, with page p as object 4+2p and its content stream as
 * 5+2p, and records each object's byte offset for the xref table.
 */
package com.me.devicemanagement.framework.webclient.schedulereport;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.Row;
import com.me.devicemanagement.framework.webclient.export.ExportPiiValueHandler;
import com.me.devicemanagement.framework.webclient.export.ExportSettingsUtil;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.Set;

import host.Database;
import host.Parameters;
import host.Sql;

/**
 * Stand-in for ScheduleReportUtil of the host's device-management framework: the scheduled
 * reports' views and their files, and how long report files are kept.
 * <p>
 * A report is a view of ViewParams (REPORT_QUERY, its query; TITLE) with its columns in
 * ReportColumns. The console names a report "pchbox&lt;view id&gt;" (a predefined report, type 1)
 * or "cchbox&lt;view id&gt;" (a custom report, type 2; this host has none). A report file holds
 * the view's rows that match the criteria (CriteriaColumnDetails: COLUMN_ID a column of the view,
 * COMPARATOR one of equal, not_equal, like, not_like, starts_with, ends_with, greater_than,
 * less_than, between, empty, not_empty; SEARCH_VALUE and SEARCH_VALUE_2; LOGICAL_OPERATOR and or
 * or, in CRITERIA_ORDER), as PDF (format 1), CSV (2) or an Excel sheet (3), with the personal-data
 * columns masked as the redact type says (see ExportSettingsUtil; 3 masks the kinds selected for
 * scheduled reports). Files go to webapps/BrowserManager/reports/scheduled/&lt;task id&gt;/ under
 * the server home.
 * <p>
 * Report history: isEnable "true" keeps every published report; otherwise (the default) a report
 * is kept historyPeriod days (30 when unset), see PublishedReportHandler.
 */
public class ScheduleReportUtil {

    /** Report formats (ScheduleRepTask.REPORT_FORMAT). */
    public static final int PDF = 1;
    public static final int CSV = 2;
    public static final int EXCEL = 3;

    private static final int NO_REDACTION = 1;
    private static final int SELECTED_REDACTION = 3;
    private static final String DEFAULT_HISTORY_DAYS = "30";
    private static final ScheduleReportUtil INSTANCE = new ScheduleReportUtil();

    public ScheduleReportUtil() {
    }

    public static ScheduleReportUtil getInstance() {
        return INSTANCE;
    }

    /** The view id of a report name ("pchbox64001" gives 64001). */
    public long getviewID(final String reportName) {
        return Long.parseLong(reportName.replaceAll("^[a-z]+", ""));
    }

    /** The report type of a report name: 2 for a custom report ("cchbox..."), else 1. */
    public long getType(final String reportName) {
        return reportName.startsWith("cchbox") ? 2 : 1;
    }

    public Row getTaskDetailsProperties(final Long taskId) throws DataAccessException {
        return DataAccess.get("TaskDetails", new Criteria(Column.getColumn("TaskDetails", "TASK_ID"), taskId, QueryConstants.EQUAL)).getRow("TaskDetails");
    }

    /** Stores the report history; the days must be a whole number. */
    public void saveScheduleHistory(final String enable, final String historyDays) {
        final int days = Integer.parseInt(historyDays.trim());
        Parameters.set("ScheduleReportHistoryEnabled", enable);
        Parameters.set("ScheduleReportHistoryDays", String.valueOf(days));
    }

    /** isEnable and historyPeriod (days) of the report history. */
    public Properties getScheduleBackupDetails() {
        final Properties props = new Properties();
        final String enabled = Parameters.get("ScheduleReportHistoryEnabled");
        final String days = Parameters.get("ScheduleReportHistoryDays");
        props.setProperty("isEnable", enabled == null ? "false" : enabled);
        props.setProperty("historyPeriod", days == null ? DEFAULT_HISTORY_DAYS : days);
        return props;
    }

    /**
     * Writes the report file of the view for the scheduled task: the rows matching the criteria
     * rows (CriteriaColumnDetails), in the format, masked as the redact type says.
     */
    public File createReportFile(final Long viewId, final int reportType, final List<Row> criteria, final int format, final int redactType,
            final Long taskId) throws IOException, SQLException {
        if (reportType != 1) {
            throw new IllegalArgumentException("No custom report " + viewId + " (this host has predefined reports only)");
        }
        final String query = Sql.queryValue("SELECT REPORT_QUERY FROM ViewParams WHERE VIEW_ID = ?", viewId);
        if (query == null) {
            throw new IllegalArgumentException("No report view " + viewId);
        }
        final String title = Sql.queryValue("SELECT TITLE FROM ViewParams WHERE VIEW_ID = ?", viewId);
        final List<String[]> columns = this.columns(viewId);
        final Set<String> masked = this.maskedColumns(viewId, redactType);
        final List<Object> params = new ArrayList<Object>();
        final StringBuilder sql = new StringBuilder("SELECT ");
        for (int i = 0; i < columns.size(); i++) {
            sql.append(i == 0 ? "" : ", ").append("R.").append(Sql.quote(columns.get(i)[1]));
        }
        sql.append(" FROM (").append(query).append(") R");
        final List<Row> ordered = new ArrayList<Row>(criteria);
        ordered.sort(Comparator.comparing(r -> r.get("CRITERIA_ORDER") == null ? 0 : ((Number) r.get("CRITERIA_ORDER")).intValue()));
        for (int i = 0; i < ordered.size(); i++) {
            final Row row = ordered.get(i);
            final String alias = Sql.queryValue("SELECT COLUMN_ALIAS FROM ReportColumns WHERE COLUMN_ID = ? AND VIEW_ID = ?", row.get("COLUMN_ID"), viewId);
            if (alias == null) {
                throw new IllegalArgumentException("The report " + viewId + " has no column " + row.get("COLUMN_ID"));
            }
            // A criterion's logical operator joins it to the one before it (and, unless "or").
            sql.append(i == 0 ? " WHERE " : "or".equalsIgnoreCase(String.valueOf(row.get("LOGICAL_OPERATOR"))) ? " OR " : " AND ");
            sql.append(condition("R." + Sql.quote(alias), row, params));
        }
        sql.append(" ORDER BY 1");
        final List<List<String>> rows = new ArrayList<List<String>>();
        try (Connection con = Database.getConnection(); PreparedStatement ps = con.prepareStatement(sql.toString())) {
            for (int i = 0; i < params.size(); i++) {
                ps.setObject(i + 1, params.get(i));
            }
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    final List<String> values = new ArrayList<String>();
                    for (int i = 0; i < columns.size(); i++) {
                        final Object value = rs.getObject(i + 1);
                        values.add(masked.contains(columns.get(i)[1]) && value != null ? ExportPiiValueHandler.MASK : value == null ? "" : String.valueOf(value));
                    }
                    rows.add(values);
                }
            }
        }
        final List<String> headings = new ArrayList<String>();
        for (final String[] column : columns) {
            headings.add(column[2]);
        }
        final String extension = format == PDF ? "pdf" : format == CSV ? "csv" : format == EXCEL ? "xls" : null;
        if (extension == null) {
            throw new IllegalArgumentException("Unknown report format " + format);
        }
        final File dir = new File(host.Settings.home(), "webapps" + File.separator + "BrowserManager" + File.separator + "reports" + File.separator
                + "scheduled" + File.separator + taskId);
        dir.mkdirs();
        final File file = new File(dir, title.replaceAll("[^A-Za-z0-9]+", "_") + "_" + new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date())
                + "." + extension);
        if (format == CSV) {
            Files.write(file.toPath(), csv(headings, rows).getBytes(StandardCharsets.UTF_8));
        } else if (format == EXCEL) {
            Files.write(file.toPath(), excel(title, headings, rows).getBytes(StandardCharsets.UTF_8));
        } else {
            Files.write(file.toPath(), pdf(title, headings, rows));
        }
        return file;
    }

    /** The view's columns in order: id, alias, display name, personal-data kind ("" for none). */
    private List<String[]> columns(final Long viewId) throws SQLException {
        final List<String[]> columns = new ArrayList<String[]>();
        try (Connection con = Database.getConnection(); PreparedStatement ps = con.prepareStatement(
                "SELECT COLUMN_ID, COLUMN_ALIAS, DISPLAY_NAME, PII_TYPE FROM ReportColumns WHERE VIEW_ID = ? ORDER BY COLUMN_ORDER")) {
            ps.setLong(1, viewId);
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    columns.add(new String[] {rs.getString(1), rs.getString(2), rs.getString(3), rs.getString(4) == null ? "" : rs.getString(4)});
                }
            }
        }
        if (columns.isEmpty()) {
            throw new IllegalArgumentException("The report " + viewId + " has no columns");
        }
        return columns;
    }

    /** The aliases of the personal-data columns the redact type masks. */
    private Set<String> maskedColumns(final Long viewId, final int redactType) throws SQLException {
        final Set<String> masked = new HashSet<String>();
        if (redactType == 0 || redactType == NO_REDACTION) {
            return masked;
        }
        final List<String> selected = Arrays.asList(String.valueOf(ExportSettingsUtil.getAdminSelectedScheduleReportRedactTypeForUser()).split("\\s*,\\s*"));
        for (final String[] column : this.columns(viewId)) {
            if (!column[3].isEmpty() && (redactType != SELECTED_REDACTION || selected.contains(column[3]))) {
                masked.add(column[1]);
            }
        }
        return masked;
    }

    private static String condition(final String column, final Row row, final List<Object> params) {
        final String comparator = String.valueOf(row.get("COMPARATOR")).trim().toLowerCase(Locale.ROOT);
        final Object value = row.get("SEARCH_VALUE");
        final boolean negated = "true".equalsIgnoreCase(String.valueOf(row.get("IS_NEGATED")));
        final String text;
        switch (comparator) {
            case "equal":
                params.add(value);
                text = column + " = ?";
                break;
            case "not_equal":
                params.add(value);
                text = column + " <> ?";
                break;
            case "like":
            case "not_like":
                params.add("%" + value + "%");
                text = "LOWER(CAST(" + column + " AS VARCHAR)) " + (comparator.equals("like") ? "" : "NOT ") + "LIKE LOWER(?)";
                break;
            case "starts_with":
                params.add(value + "%");
                text = "LOWER(CAST(" + column + " AS VARCHAR)) LIKE LOWER(?)";
                break;
            case "ends_with":
                params.add("%" + value);
                text = "LOWER(CAST(" + column + " AS VARCHAR)) LIKE LOWER(?)";
                break;
            case "greater_than":
                params.add(value);
                text = column + " > ?";
                break;
            case "less_than":
                params.add(value);
                text = column + " < ?";
                break;
            case "between":
                params.add(value);
                params.add(row.get("SEARCH_VALUE_2"));
                text = column + " BETWEEN ? AND ?";
                break;
            case "empty":
                text = "(" + column + " IS NULL OR CAST(" + column + " AS VARCHAR) = '')";
                break;
            case "not_empty":
                text = "(" + column + " IS NOT NULL AND CAST(" + column + " AS VARCHAR) <> '')";
                break;
            default:
                throw new IllegalArgumentException("Unknown comparator " + comparator);
        }
        return negated ? "NOT (" + text + ")" : "(" + text + ")";
    }

    private static String csv(final List<String> headings, final List<List<String>> rows) {
        final StringBuilder out = new StringBuilder();
        final List<List<String>> lines = new ArrayList<List<String>>();
        lines.add(headings);
        lines.addAll(rows);
        for (final List<String> line : lines) {
            for (int i = 0; i < line.size(); i++) {
                final String value = line.get(i);
                out.append(i == 0 ? "" : ",").append(value.matches(".*[\",\\r\\n].*") ? "\"" + value.replace("\"", "\"\"") + "\"" : value);
            }
            out.append("\r\n");
        }
        return out.toString();
    }

    /** An Excel workbook in the XML spreadsheet format. */
    private static String excel(final String title, final List<String> headings, final List<List<String>> rows) {
        final StringBuilder out = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<?mso-application progid=\"Excel.Sheet\"?>\n"
                + "<Workbook xmlns=\"urn:schemas-microsoft-com:office:spreadsheet\" xmlns:ss=\"urn:schemas-microsoft-com:office:spreadsheet\">\n"
                + "<Worksheet ss:Name=\"" + xml(title.length() > 31 ? title.substring(0, 31) : title) + "\"><Table>\n");
        final List<List<String>> lines = new ArrayList<List<String>>();
        lines.add(headings);
        lines.addAll(rows);
        for (final List<String> line : lines) {
            out.append("<Row>");
            for (final String value : line) {
                out.append("<Cell><Data ss:Type=\"String\">").append(xml(value)).append("</Data></Cell>");
            }
            out.append("</Row>\n");
        }
        return out.append("</Table></Worksheet>\n</Workbook>\n").toString();
    }

    private static String xml(final String value) {
        return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** A PDF of text pages (landscape A4, Courier): the title, the headings and the rows. */
    private static byte[] pdf(final String title, final List<String> headings, final List<List<String>> rows) {
        final int[] widths = new int[headings.size()];
        final List<List<String>> lines = new ArrayList<List<String>>();
        lines.add(headings);
        lines.addAll(rows);
        for (final List<String> line : lines) {
            for (int i = 0; i < line.size(); i++) {
                widths[i] = Math.min(40, Math.max(widths[i], line.get(i).length()));
            }
        }
        final List<String> text = new ArrayList<String>();
        for (final List<String> line : lines) {
            final StringBuilder b = new StringBuilder();
            for (int i = 0; i < line.size(); i++) {
                final String value = line.get(i).length() > widths[i] ? line.get(i).substring(0, widths[i]) : line.get(i);
                b.append(String.format("%-" + (widths[i] + 2) + "s", value));
            }
            text.add(b.toString().replaceAll("\\s+$", ""));
        }
        final int perPage = 45;
        final int pages = Math.max(1, (text.size() + perPage - 1) / perPage);
        final List<String> objects = new ArrayList<String>();
        objects.add("<< /Type /Catalog /Pages 2 0 R >>");
        final StringBuilder kids = new StringBuilder();
        for (int p = 0; p < pages; p++) {
            kids.append(4 + 2 * p).append(" 0 R ");
        }
        objects.add("<< /Type /Pages /Kids [" + kids.toString().trim() + "] /Count " + pages + " >>");
        objects.add("<< /Type /Font /Subtype /Type1 /BaseFont /Courier /Encoding /WinAnsiEncoding >>");
        for (int p = 0; p < pages; p++) {
            final StringBuilder content = new StringBuilder("BT /F1 12 Tf 40 555 Td (" + pdfText(title) + ") Tj /F1 8 Tf 0 -22 Td 10 TL\n");
            for (int i = p * perPage; i < Math.min(text.size(), (p + 1) * perPage); i++) {
                content.append('(').append(pdfText(text.get(i))).append(") Tj T*\n");
            }
            content.append("ET");
            objects.add("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 842 595] /Resources << /Font << /F1 3 0 R >> >> /Contents " + (5 + 2 * p)
                    + " 0 R >>");
            final byte[] stream = content.toString().getBytes(StandardCharsets.ISO_8859_1);
            objects.add("<< /Length " + stream.length + " >>\nstream\n" + content + "\nendstream");
        }
        final StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        final List<Integer> offsets = new ArrayList<Integer>();
        for (int i = 0; i < objects.size(); i++) {
            offsets.add(pdf.toString().getBytes(StandardCharsets.ISO_8859_1).length);
            pdf.append(i + 1).append(" 0 obj\n").append(objects.get(i)).append("\nendobj\n");
        }
        final int xref = pdf.toString().getBytes(StandardCharsets.ISO_8859_1).length;
        pdf.append("xref\n0 ").append(objects.size() + 1).append("\n0000000000 65535 f \n");
        for (final Integer offset : offsets) {
            pdf.append(String.format("%010d 00000 n \n", offset));
        }
        pdf.append("trailer\n<< /Size ").append(objects.size() + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
        return pdf.toString().getBytes(StandardCharsets.ISO_8859_1);
    }

    /** Text for a PDF string: Latin-1 only, with the string's special characters escaped. */
    private static String pdfText(final String value) {
        final StringBuilder out = new StringBuilder();
        for (final char c : value.toCharArray()) {
            final char ch = c > 255 || c < 32 ? '?' : c;
            if (ch == '(' || ch == ')' || ch == '\\') {
                out.append('\\');
            }
            out.append(ch);
        }
        return out.toString();
    }
}
