/*
 * Checks the report and administration views: compliance reports after a stored scan, scheduled
 * reports, the audit log, roles with their users, and integration keys. Each test makes its own
 * data through the API, ComplianceDataPopulator, Views.add rows or direct SQL, then reads named
 * views through Views.view and picks rows with Views.row. An integration key is followed from
 * active to invalidated, then regenerated, then expired by setting its validity in the past. Each
 * state is checked in the view, and for the regenerated key also by calling the API with it.
 */
package com.me.bmp.webclient.views;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.me.bmp.server.agent.AgentTestSupport;
import com.me.bmp.server.compliance.ComplianceDataPopulator;

import host.Sql;
import host.TestServer;

import java.text.SimpleDateFormat;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;

/**
 * The report and administration views through the table-view servlet and their cell
 * transformers.
 */
class ReportViewsTest {

    /** The rule reports and the non-compliant computers of a rule or of a computer, after a scan breaks a rule. */
    @Test
    void complianceReports() throws Exception {
        // managedComputers returns one id per name; [0] is REP-PC1.
        final long pc = AgentTestSupport.managedComputers("REPVIEWS", "REP-PC1")[0];
        // Safe browsing off breaks rule 101; password saving as the rule wants keeps 102.
        final JSONObject privacy = new JSONObject().put("SafeBrowsingEnabled", 1).put("PasswordSavingEnabled", 1);
        final JSONObject browser = new JSONObject().put("ApplicationName", "chrome.exe").put("ProductVersion", "120.0.1")
                .put("Settings", new JSONObject().put("PrivacySettings", privacy).put("ContentSettings", new JSONObject().put("location", 2)));
        new ComplianceDataPopulator().updateComplianceData(new JSONObject().put("RESOURCE_ID", pc).put("UserName", "user")
                .put("BrowserInventory", new JSONObject().put("Browser", new JSONArray().put(browser))));

        final JSONObject rule = Views.view("BSPComplianceRuleReport", "category_id=101&resource_id=" + pc);
        assertEquals(1, rule.getJSONArray("rows").length(), rule.toString());
        // A STATUS of 0 marks rule 101 as broken on this computer, which matches the non-compliant
        // list below.
        assertEquals(0, rule.getJSONArray("rows").getJSONObject(0).getJSONObject("RuleStatusForResource.STATUS").getInt("VALUE"));
        assertNotNull(Views.row(Views.view("BSPNonComplianceComputerReport", "category_id=101"), "Resource.NAME", "REP-PC1"));
        // Rule 102 is kept, so the computer is missing from that rule's list.
        assertNull(Views.row(Views.view("BSPNonComplianceComputerReport", "category_id=102"), "Resource.NAME", "REP-PC1"));
        // Filtered by computer instead of rule, the report still lists it for its one broken rule.
        assertNotNull(Views.row(Views.view("BSPNonComplianceComputerReport", "resource_id=" + pc), "Resource.NAME", "REP-PC1"));
        assertNotNull(Views.row(Views.view("BSPComplianceReport", ""), "ComplianceRules.RULE_NAME", "ChromeSafeBrowsing"));
    }

    /** The scheduled reports of this module, with their format and next run. */
    @Test
    void scheduledReports() throws Exception {
        // The schedule starts today, with the date formatted MM/dd/yyyy in the JVM's default time
        // zone.
        final JSONObject schedule = new JSONObject().put("schType", "Daily").put("dailyIntervalType", "everyDay").put("time", "10:30")
                .put("date", new SimpleDateFormat("MM/dd/yyyy").format(System.currentTimeMillis()));
        // The formats are sent as strings, and the view's payload reports the format back as the
        // number 2.
        final JSONObject report = new JSONObject().put("report_name", "Views daily").put("description", "The browsers").put("report_format", "2")
                .put("attach_format", "2").put("selected_col_list", new JSONArray().put(new JSONObject().put("view_id", "pchbox64002")))
                .put("emails", "it@example.com").put("subject", "Browsers").put("content", "The report:").put("attach_limit", "5")
                .put("attach_limit_flag", "false").put("schedule_json", schedule);
        final String[] created = TestServer.api("POST", "/schedule_reports", report.toString());
        assertEquals("200", created[0], created[1]);
        // A second task is written straight into the tables, due one day later (86400000 ms), and
        // must not appear in this module's list.
        scheduledReport("Other product report", 1L, System.currentTimeMillis() + 86400000L);
        final JSONObject answer = Views.view("BSPScheduledReports", "");
        final JSONObject row = Views.row(answer, "TaskDetails.TASKNAME", "Views daily");
        assertNotNull(row, answer.toString());
        assertEquals(2, row.getJSONObject("ScheduleRepTask.REPORT_FORMAT").getJSONObject("PAYLOAD").getInt("reportType"));
        // The SCHEDULER_CLASS_ID cell is shown as the next run time, so it must equal
        // schedule_json.nextRunTime from the create reply.
        assertEquals(new JSONObject(created[1]).getJSONObject("schedule_json").getString("nextRunTime"),
                row.getJSONObject("ScheduledTaskDetails.SCHEDULER_CLASS_ID").getString("VALUE"));
        assertNull(Views.row(answer, "TaskDetails.TASKNAME", "Other product report"));
    }

    /** A scheduled report task of one report view (of another product), with its schedule; returns the task id. */
    private static long scheduledReport(final String name, final long view, final long next) throws Exception {
        // Rows go in parent first: the task, its report settings, a schedule, then the links
        // between them. Each later row needs the generated TASK_ID or SCHEDULE_ID.
        final long task = (Long) Views.add("TaskDetails", "TASKNAME", name, "OWNER", "admin", "STATUS", "Scheduled", "CREATIONTIME", 1L).get("TASK_ID");
        Views.add("ScheduleRepTask", "TASK_ID", task, "REPORT_FORMAT", 2, "EMAIL_ADDRESS", "it@example.com", "CUSTOMER_ID", 1L);
        final long schedule = (Long) Views.add("Schedule", "SCHEDULE_NAME", name + " schedule", "NEXT_EXEC_TIME", next).get("SCHEDULE_ID");
        Views.add("Scheduled_Task", "SCHEDULE_ID", schedule, "TASK_ID", task);
        // This row also joins schedule and task, and gives the weekly repeat and a scheduler
        // class.
        Views.add("ScheduledTaskDetails", "SCHEDULE_ID", schedule, "TASK_ID", task, "REPEAT_FREQUENCY", "Weekly", "SCHEDULER_CLASS_ID", 1L);
        Views.add("ScheduleRepToReportRel", "TASK_ID", task, "REPORT_ID", view, "REPORT_TYPE", 1);
        return task;
    }

    /** The audit log of one module and time span, with the event's message. */
    @Test
    void auditLog() throws Exception {
        // Creating a group writes the audit event that is looked for below.
        final String[] created = TestServer.api("POST", "/groups", "{\"platform_type\":1,\"name\":\"Audited group\",\"resource_ids\":[]}");
        assertEquals("200", created[0], created[1]);
        final JSONArray rows = Views.view("BSPAuditLog", "modules=Groups").getJSONArray("rows");
        // found turns true once any row has the expected remark. Every row must also have
        // sub-module Groups and event type 1.
        boolean found = false;
        for (int i = 0; i < rows.length(); i++) {
            final JSONObject event = rows.getJSONObject(i);
            // opt yields null when VALUE is missing, and equals treats that as no match instead of
            // throwing.
            found |= "Custom group Audited group created.".equals(event.getJSONObject("EventLog.EVENT_REMARKS").opt("VALUE"));
            assertEquals("Groups", event.getJSONObject("EventCode.SUB_MODULE").getString("VALUE"));
            assertEquals(1, event.getJSONObject("EventCode.EVENT_TYPE").getJSONObject("PAYLOAD").getInt("event_type"));
        }
        assertTrue(found, rows.toString());
        // todate is URL-encoded as Jan 01,2000 10:00 AM, before the group was created, so no rows
        // are left.
        assertEquals(0, Views.view("BSPAuditLog", "modules=Groups&todate=Jan%2001,2000%2010:00%20AM").getJSONArray("rows").length());
    }

    /** The roles with their user count and whether they can be edited; the users of a role. */
    @Test
    void rolesAndUsers() throws Exception {
        final JSONObject administrator = Views.row(Views.view("BSPRoles", ""), "UMRole.UM_ROLE_NAME", "Administrator");
        // roleEditable is the string "false", not a boolean.
        assertEquals("false", administrator.getJSONObject("ACTION").getJSONObject("PAYLOAD").getString("roleEditable"));
        // The next line confirms that admin is one of these users.
        assertTrue(administrator.getJSONObject("userCount").getInt("VALUE") >= 1);
        assertNotNull(Views.row(Views.view("BSPUsers", "role_id=1"), "AaaLogin.NAME", "admin"));
    }

    /** The integration keys, without the console's own service, with their validity, as the API holds it, invalidated or not. */
    @Test
    void integrationKeys() throws Exception {
        // An empty body creates a key, and the reply carries its id and value.
        final JSONObject made = new JSONObject(TestServer.api("POST", "/dcaps", "{}")[1]);
        final String dcap = "/dcaps/" + made.getLong("API_KEY_ID");
        final JSONObject answer = Views.view("BSPIntegrationKeys", "");
        // The console's own service BSP-SELF-CLIENT is left out of the list.
        assertNull(Views.row(answer, "IntegrationService.NAME", "BSP-SELF-CLIENT"));
        final JSONObject key = Views.row(answer, "APIKeyInfo.API_KEY", made.getString("API_KEY"));
        assertEquals("Active", key.getJSONObject("APIKeyInfo.VALIDITY").getString("VALUE"));
        // The payload carries the key value again.
        assertEquals(made.getString("API_KEY"), key.getJSONObject("APIKeyInfo.API_KEY").getJSONObject("PAYLOAD").getString("api_key"));

        // Invalidated, the key shows expired; regenerated, active again.
        TestServer.api("DELETE", dcap, null);
        assertEquals("Expired", Views.row(Views.view("BSPIntegrationKeys", ""), "APIKeyInfo.API_KEY", made.getString("API_KEY")).getJSONObject("APIKeyInfo.VALIDITY").getString("VALUE"));
        // PUT regenerates the key. The new value comes from the reply, and later checks use it,
        // not the old one.
        final String apiKey = new JSONObject(TestServer.api("PUT", dcap, null)[1]).getString("API_KEY");
        assertEquals("Active", Views.row(Views.view("BSPIntegrationKeys", ""), "APIKeyInfo.API_KEY", apiKey).getJSONObject("APIKeyInfo.VALIDITY").getString("VALUE"));
        // While the key is active it works as an Authorization header.
        assertEquals("200", TestServer.request("GET", TestServer.API + "/users/current", null, "Authorization", apiKey).split("\n", 2)[0]);

        // Setting VALIDITY one second before now, in milliseconds, expires the key in the database
        // without going through the API.
        Sql.update("UPDATE APIKeyInfo SET VALIDITY = ? WHERE API_KEY = ?", System.currentTimeMillis() - 1000L, apiKey);
        assertEquals("Expired", Views.row(Views.view("BSPIntegrationKeys", ""), "APIKeyInfo.API_KEY", apiKey).getJSONObject("APIKeyInfo.VALIDITY").getString("VALUE"));
        // The same key is now refused with 401.
        assertEquals("401", TestServer.request("GET", TestServer.API + "/users/current", null, "Authorization", apiKey).split("\n", 2)[0]);
    }
}
