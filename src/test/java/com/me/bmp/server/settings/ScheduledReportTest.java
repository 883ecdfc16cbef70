/*
 * Takes one scheduled report through its life. Mail settings point at the local MailServer, a
 * browser row is inserted for the report, and a daily schedule is created whose next run time is
 * computed here and compared. Retention is set to one day and an old published report is planted,
 * then the scheduler runs the schedule directly. The test checks the task status, the old report's
 * removal, and the mailed download link, which it fetches with the admin cookie. Finally an update
 * replaces the schedule and its task, and a delete removes the new schedule.
 */
package com.me.bmp.server.settings;

import static host.TestServer.api;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;

import host.Sql;
import host.TestServer;

/**
 * A scheduled report is created, its next run is shown, the scheduler
 * runs it (the report file is made, the old reports past the retention period are deleted, the
 * mail with the download link arrives) and the link downloads the report.
 */
class ScheduledReportTest {

    @Test
    void reportIsScheduledRunMailedAndDownloaded() throws Exception {
        try (SettingsTestSupport.MailServer mailServer = new SettingsTestSupport.MailServer()) {
            // The mail settings are saved before the run, so the report mail goes to the local
            // server.
            api("POST", "/smtp", new JSONObject().put("servername", "127.0.0.1").put("port", mailServer.port()).put("username", "user")
                    .put("password", "secret").put("sender_address", "server@example.com").toString());
            // A known row that the downloaded CSV must contain as ReportBrowser,7.1,3.
            Sql.update("INSERT INTO InstalledBrowsers (APPLICATION_ID, APPLICATION_NAME, APPLICATION_VERSION, COUNT) VALUES (990001, 'ReportBrowser', '7.1', 3)");

            // Daily, from yesterday, an hour before now: the next run is the first such time after now.
            final Calendar at = Calendar.getInstance();
            // at is one hour before now; only its hour and minute are sent.
            at.add(Calendar.HOUR_OF_DAY, -1);
            final Calendar start = Calendar.getInstance();
            // The start date is yesterday, so the schedule is already in force today.
            start.add(Calendar.DAY_OF_MONTH, -1);
            final JSONObject schedule = new JSONObject().put("schType", "Daily").put("dailyIntervalType", "everyDay")
                    .put("time", new SimpleDateFormat("HH:mm").format(at.getTime())).put("date", new SimpleDateFormat("MM/dd/yyyy").format(start.getTime()));
            final JSONObject report = new JSONObject().put("report_name", "Browsers daily").put("description", "The browsers").put("report_format", "2")
                    .put("attach_format", "2").put("selected_col_list", new JSONArray().put(new JSONObject().put("view_id", "pchbox64002")))
                    .put("emails", "admin@example.com").put("subject", "Browser report").put("content", "The report:").put("attach_limit", "5")
                    .put("attach_limit_flag", "false").put("schedule_json", schedule);
            final String[] created = api("POST", "/schedule_reports", report.toString());
            assertEquals("200", created[0], created[1]);
            final JSONObject details = new JSONObject(created[1]);
            // Rebuilds the expected next run. Parsing only HH:mm gives that time on 1 Jan 1970,
            // then the year and day of year of at are put back. Example: now 10:15 gives at 09:15
            // today, which is not after now, so a day is added and the result is 09:15 tomorrow.
            // Now 00:30 gives at 23:30 yesterday, and one day added gives 23:30 today.
            final Calendar next = Calendar.getInstance();
            next.setTime(new SimpleDateFormat("HH:mm").parse(new SimpleDateFormat("HH:mm").format(at.getTime())));
            next.set(Calendar.YEAR, at.get(Calendar.YEAR));
            next.set(Calendar.DAY_OF_YEAR, at.get(Calendar.DAY_OF_YEAR));
            if (!next.after(Calendar.getInstance())) {
                next.add(Calendar.DAY_OF_MONTH, 1);
            }
            // nextRunTime is month abbreviation, day, year and 12-hour time with AM/PM, with no
            // space after the comma.
            assertEquals(new SimpleDateFormat("MMM dd,yyyy hh:mm aa").format(next.getTime()), details.getJSONObject("schedule_json").getString("nextRunTime"));
            // task_id and scheduler_name identify the schedule in the calls that follow.
            final long taskId = details.getLong("task_id");
            assertTrue(api("GET", "/schedule_reports", null)[1].contains("Browsers daily"));
            assertEquals("pchbox64002", new JSONObject(api("GET", "/schedule_reports/" + taskId, null)[1]).getJSONArray("select_col_list")
                    .getJSONObject(0).getString("report_type"));

            // Reports are kept a day; an older one goes when the next report is published.
            assertEquals("204", api("POST", "/schedule_reports/settings", "{\"days_to_maintain\":\"1\"}")[0]);
            assertEquals("1", new JSONObject(api("GET", "/schedule_reports/settings", null)[1]).getString("days_to_maintain"));
            final File old = new File(System.getProperty("server.home"), "webapps/BrowserManager/reports/old.csv");
            old.getParentFile().mkdirs();
            Files.write(old.toPath(), "old".getBytes(StandardCharsets.UTF_8));
            // Published 3 days (259200000 ms) ago, older than the one-day retention, so the run
            // must delete both the file and its row.
            Sql.update("INSERT INTO PublishedReport (REPORT_PATH, IS_SCHEDULED, PUBLISHED_TIME) VALUES (?, TRUE, ?)", "webapps/BrowserManager/reports/old.csv",
                    System.currentTimeMillis() - 3L * 24 * 3600 * 1000);

            // Runs the schedule at once instead of waiting for its time; the checks that follow
            // read its results right after the call.
            ApiFactoryProvider.getSchedulerAPI().runSchedule(details.getString("scheduler_name"));
            assertEquals("COMPLETED", Sql.queryValue("SELECT STATUS FROM TaskDetails WHERE TASK_ID = ?", taskId));
            assertFalse(old.exists());
            assertNull(Sql.queryValue("SELECT REPORT_ID FROM PublishedReport WHERE REPORT_PATH = 'webapps/BrowserManager/reports/old.csv'"));

            // Takes the body after the first blank line of the mail and MIME-decodes it from
            // Base64 so the link can be found.
            final String mail = new String(java.util.Base64.getMimeDecoder().decode(mailServer.nextMail().split("\n\n", 2)[1]), StandardCharsets.UTF_8);
            final Matcher link = Pattern.compile("http://\\S+/bsp/downloadExport\\?id=\\d+").matcher(mail);
            assertTrue(link.find(), mail);
            final HttpURLConnection download = (HttpURLConnection) new URL(link.group()).openConnection();
            // adminKey holds header name/value pairs, as upload uses them; index 3 is the second
            // pair's value, sent here as the cookie.
            download.setRequestProperty("Cookie", TestServer.adminKey()[3]);
            assertEquals(200, download.getResponseCode());
            final String csv = new String(download.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(csv.startsWith("Browser,Version,Installed Count"), csv);
            assertTrue(csv.contains("ReportBrowser,7.1,3"), csv);

            // A change replaces the schedule and its task.
            final JSONObject changed = new JSONObject(api("PUT", "/schedule_reports/" + taskId, report.put("subject", "Browsers").toString())[1]);
            assertEquals("Browsers", changed.getString("subject"));
            // The update replaced the old schedule and its task row, so the answer carries a new
            // task_id and scheduler_name for the delete below.
            assertFalse(ApiFactoryProvider.getSchedulerAPI().isScheduleCreated(details.getString("scheduler_name")));
            assertNull(Sql.queryValue("SELECT TASK_ID FROM ScheduleRepTask WHERE TASK_ID = ?", taskId));

            // The delete uses the new task id, since the old one no longer exists.
            assertEquals("204", api("DELETE", "/schedule_reports/" + changed.getLong("task_id"), null)[0]);
            assertFalse(ApiFactoryProvider.getSchedulerAPI().isScheduleCreated(changed.getString("scheduler_name")));
        }
    }
}
