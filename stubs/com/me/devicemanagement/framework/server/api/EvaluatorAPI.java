package com.me.devicemanagement.framework.server.api;

import com.me.devicemanagement.framework.server.license.LicenseProvider;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.json.JSONObject;

import host.Database;
import host.Sql;

/**
 * Stand-in for EvaluatorAPI of the host's device-management framework: which console pages
 * evaluating users visit. Visits are counted per module and page (EvaluatorClickCount) only while
 * the licence is a trial ("T").
 */
public class EvaluatorAPI {

    public synchronized void addOrIncrementClickCountForTrialUsers(final String moduleName, final String pageName) {
        if (!"T".equals(LicenseProvider.getInstance().getLicenseType())) {
            return;
        }
        if (Sql.update("UPDATE EvaluatorClickCount SET CLICK_COUNT = CLICK_COUNT + 1 WHERE MODULE_NAME = ? AND PAGE_NAME = ?", moduleName, pageName) == 0) {
            Sql.update("INSERT INTO EvaluatorClickCount (MODULE_NAME, PAGE_NAME, CLICK_COUNT) VALUES (?, ?, 1)", moduleName, pageName);
        }
    }

    /** The module's counts: {page: visits}. */
    public JSONObject getJSONFromFileForModule(final String moduleName) {
        final JSONObject counts = new JSONObject();
        try (Connection con = Database.getConnection();
                PreparedStatement ps = con.prepareStatement("SELECT PAGE_NAME, CLICK_COUNT FROM EvaluatorClickCount WHERE MODULE_NAME = ?")) {
            ps.setString(1, moduleName);
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    counts.put(rs.getString(1), rs.getInt(2));
                }
            }
        } catch (SQLException ex) {
            throw new IllegalStateException("Cannot read the page visits of " + moduleName + ": " + ex.getMessage(), ex);
        }
        return counts;
    }
}
