/*
 * Drives the agent endpoints under /bmp/agent (messages, status, checkin, logs) and the API
 * actions for logs, notifications and scan schedules through TestServer, then checks the results
 * with SQL on the module's tables. Each test uses its own domain and computer names from
 * managedComputers. Raw requests return the HTTP status on the first line of the answer, and api
 * returns it as the first element.
 */
package com.me.bmp.server.agent;

import static com.me.bmp.server.agent.AgentTestSupport.agent;
import static com.me.bmp.server.agent.AgentTestSupport.drain;
import static com.me.bmp.server.agent.AgentTestSupport.ids;
import static com.me.bmp.server.agent.AgentTestSupport.managedComputers;
import static com.me.bmp.server.agent.AgentTestSupport.value;
import static host.TestServer.api;
import static host.TestServer.await;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;

import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;

import host.TestServer;

/** The agents' other channels and the actions that reach them. */
class AgentChannelsTest {

    /**
     * Counts the AssetScan commands queued for one computer; the schedule test expects 0 once the
     * install scan is processed and 1 after the schedule runs.
     */
    private static final String SCAN_COMMAND = "SELECT COUNT(*) FROM MdCommandsToDevice d JOIN MdCommands c ON c.COMMAND_ID = d.COMMAND_ID"
            + " WHERE c.COMMAND_UUID = 'AssetScan' AND d.RESOURCE_ID = ?";

    @Test
    void agentMessageIsTakenAndEchoed() throws Exception {
        final long pc = managedComputers("MESSAGES", "MESSAGE-PC")[0];
        final JSONObject message = new JSONObject().put("MessageType", "AssetScan").put("RESOURCE_ID", pc).put("MessageData", new JSONObject());
        assertEquals("AssetScan", new JSONObject(agent("/bmp/agent/messages", message)).getString("MessageType"));
        // Besides echoing the type, taking the message leaves the computer's scan status row at 0.
        assertEquals("0", value("SELECT SCAN_STATUS FROM BSPInvClientScanStatus WHERE RESOURCE_ID = ?", pc));
    }

    /** A message of a type the server does not handle is answered with an error. */
    @Test
    void agentMessageOfAnUnknownTypeGetsAnError() throws Exception {
        final long pc = managedComputers("UNKNOWNTYPES", "UNKNOWN-TYPE-PC")[0];
        final JSONObject message = new JSONObject().put("MessageType", "Reboot").put("RESOURCE_ID", pc).put("MessageData", new JSONObject());
        // Reboot is not a type the messages endpoint takes, so the answer's first line is 500.
        assertEquals("500", TestServer.request("POST", "/bmp/agent/messages", message.toString()).split("\n")[0]);
    }

    /** An installation status the server cannot read (a number, not text) is answered with an error. */
    @Test
    void agentStatusThatCannotBeSavedGetsAnError() throws Exception {
        final long pc = managedComputers("STATUSES", "STATUS-PC")[0];
        // INSTALLATION_STATUS is sent as the number 23 rather than text.
        final JSONObject data = new JSONObject().put("NAME", "STATUS-PC").put("DOMAIN_NETBIOS_NAME", "STATUSES").put("INSTALLATION_STATUS", 23)
                .put("AGENT_VERSION", "11.1.0").put("INSTALL_SOURCE", "Manual");
        assertEquals("500", TestServer.request("POST", "/bmp/agent/status", new JSONObject().put("MessageData", data).toString()).split("\n")[0]);
        // The stored status still reads 22, not the 23 sent, so the failed request changed
        // nothing.
        assertEquals("22", value("SELECT INSTALLATION_STATUS FROM ManagedResourceBsp WHERE MANAGED_RESOURCE_ID = ?", pc));
    }

    @Test
    void agentGetsTheServerCertificateToTrust() throws Exception {
        final String[] answer = TestServer.request("GET", "/bmp/agent/checkin", null).split("\n", 2);
        assertEquals("200", answer[0]);
        // trust_cert_url names a file path on this machine, and the file must exist.
        assertTrue(Files.exists(Paths.get(new JSONObject(answer[1]).getString("trust_cert_url"))));
    }

    @Test
    void agentUploadsItsLogWhenAsked() throws Exception {
        final long pc = managedComputers("LOGS", "LOG-PC")[0];
        // Draining first leaves only the command queued by the log request for the drain below.
        drain(pc);
        assertEquals("204", api("POST", "/devices/" + pc + "/logs", null)[0]);
        // The 204 comes back before the check, so the row count is awaited rather than read once.
        assertEquals("1", await("1", "SELECT COUNT(*) FROM AgentNotification WHERE RESOURCE_ID = ?", pc));
        assertEquals("UploadAgentLogs", drain(pc));
        final String upload = "/bmp/agent/logs?udid=" + pc + "&filename=";
        assertEquals("200", TestServer.request("POST", upload + "agent.log", "agent log", "Content-Type", "application/octet-stream").split("\n")[0]);
        // The upload lands under server.home in bmp-logs/1/, in a folder named from the computer
        // name and id.
        assertEquals("agent log", new String(Files.readAllBytes(Paths.get(System.getProperty("server.home"), "bmp-logs", "1", "LOG-PC_" + pc, "agent.log")),
                StandardCharsets.UTF_8));
        // The same upload with an .exe file name is refused with 403.
        assertEquals("403", TestServer.request("POST", upload + "agent.exe", "x", "Content-Type", "application/octet-stream").split("\n")[0]);
    }

    @Test
    void agentsAreWokenThroughTheNotificationServer() throws Exception {
        final long pc = managedComputers("WAKEUPS", "WAKE-PC")[0];
        assertEquals("204", api("POST", "/agent/notify", new JSONObject().put("resource_ids", ids(pc)).put("command", "scan").toString())[0]);
        assertEquals("1", await("1", "SELECT COUNT(*) FROM AgentNotification WHERE RESOURCE_ID = ?", pc));
        // The notify command "scan" is stored in REQUEST_DATA, and the test only checks that the
        // text 1001 appears there.
        assertTrue(value("SELECT REQUEST_DATA FROM AgentNotification WHERE RESOURCE_ID = ?", pc).contains("1001"));
    }

    @Test
    void scheduledScanIsKeptAndRunsOverTheManagedComputers() throws Exception {
        final long pc = managedComputers("SCHEDULES", "SCHEDULED-PC")[0];
        drain(pc);
        // The scan after the install is done once its result is processed.
        assertEquals("0", await("0", SCAN_COMMAND, pc));
        final String schedule = new JSONObject().put("schType", "Daily").put("time", "23:30").put("dailyIntervalType", "everyDay").toString();
        assertEquals("202", api("POST", "/devices/scan/schedule", schedule)[0]);
        final String[] read = api("GET", "/devices/scan/schedule", null);
        assertEquals("Daily", new JSONObject(read[1]).getString("scheduleType"), read[1]);

        // Runs the schedule by its stored name, spelled scanSceduler, at once instead of waiting
        // for 23:30.
        ApiFactoryProvider.getSchedulerAPI().runSchedule("scanSceduler");
        assertEquals("1", value(SCAN_COMMAND, pc));
        assertEquals("204", api("DELETE", "/devices/scan/schedule", "{}")[0]);
        // Deleting the schedule removes its row from Schedule.
        assertEquals("0", value("SELECT COUNT(*) FROM Schedule WHERE SCHEDULE_NAME = 'scanSceduler'"));
    }

    /** The scan schedule's details tell a start at noon, and the day of a monthly schedule by date. */
    @Test
    void scanScheduleDetailsTellNoonAndTheMonthlyDate() throws Exception {
        final JSONObject daily = new JSONObject().put("schType", "Daily").put("time", "12:30").put("dailyIntervalType", "everyDay");
        assertEquals("202", api("POST", "/devices/scan/schedule", daily.toString())[0]);
        final String[] noon = api("GET", "/devices/scan/schedule", null);
        // A 12:30 start is shown as 12:30 PM.
        assertTrue(new JSONObject(noon[1]).getString("startTimeText").endsWith("12:30 PM"), noon[1]);

        // A Monthly schedule with monthlyPerform Day and dates 15 is described by that date:
        // "during 15th of selected Months".
        final JSONObject monthly = new JSONObject().put("schType", "Monthly").put("time", "08:00").put("months", new JSONArray("[0,6]"))
                .put("monthlyPerform", "Day").put("dates", 15);
        assertEquals("202", api("POST", "/devices/scan/schedule", monthly.toString())[0]);
        final String[] byDate = api("GET", "/devices/scan/schedule", null);
        assertEquals("during 15th of selected Months", new JSONObject(byDate[1]).getString("startTimeExtraText"), byDate[1]);
        // The delete leaves no scan schedule behind for other tests.
        assertEquals("204", api("DELETE", "/devices/scan/schedule", "{}")[0]);
    }

    @Test
    void firstStartAgentInstallGoesAsFarAsThisMachineAllows() throws Exception {
        TestServer.get();
        // The install needs the agent MSI and Windows tools, which are not here: the task
        // records its failure as the code does.
        ApiFactoryProvider.getSchedulerAPI().executeAsynchronously("com.me.bmp.agent.BSPAgentInstallInServerMachine", new java.util.HashMap(),
                new java.util.Properties());
        // The install cannot finish here, and its failure shows as Automatic_Agent_Install_Failed
        // set to true in METrackParams.
        assertEquals("true", await("true", "SELECT PARAM_VALUE FROM METrackParams WHERE PARAM_NAME = 'Automatic_Agent_Install_Failed'"));
    }
}
