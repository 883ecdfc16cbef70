/*
 * Drives the agent path end to end: two computers of a new workgroup are managed, a published
 * profile is assigned to both, and each computer's agent (played by nextCommandOf over the poll
 * helper) must get the install command, acknowledge it and see the assignment status move from 3
 * to 6. A scan then has to raise the second computer's notification count by one and reach each
 * agent as an AssetScan command. Database values come back as strings, so comparisons are against
 * text.
 */
package com.me.bmp.server.agent;

import static com.me.bmp.server.agent.AgentTestSupport.ids;
import static com.me.bmp.server.agent.AgentTestSupport.managedComputers;
import static com.me.bmp.server.agent.AgentTestSupport.poll;
import static com.me.bmp.server.agent.AgentTestSupport.publishedProfile;
import static com.me.bmp.server.agent.AgentTestSupport.result;
import static com.me.bmp.server.agent.AgentTestSupport.value;
import static host.TestServer.api;
import static host.TestServer.await;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;

/**
 * Computers brought under management, their agents installed, a profile distributed to them and
 * applied, and a scan.
 */
class AgentFlowTest {

    /** Polls as the agent, handing in each other command's result, until a command of the type comes. */
    private static JSONObject nextCommandOf(final long resourceId, final String requestType) throws Exception {
        // The first poll is Idle. An answer is either empty, the literal {} or a command in JSON,
        // and each branch below picks the next poll from that.
        String answer = poll(resourceId, null);
        // Twenty polls at most bound the wait, so a command that never comes ends in the
        // AssertionError below.
        for (int i = 0; i < 20; i++) {
            if (!answer.isEmpty() && !answer.equals("{}")) {
                final JSONObject command = new JSONObject(answer);
                if (requestType.equals(command.getJSONObject("Command").getString("RequestType"))) {
                    return command;
                }
                // A command of another type is answered with an acknowledged result carrying its
                // CommandUUID, as the agent would answer it, before the next answer is examined.
                answer = poll(resourceId, result(answer));
            } else {
                answer = poll(resourceId, null);
            }
        }
        throw new AssertionError("No " + requestType + " command for " + resourceId);
    }

    @Test
    void profileGoesToTheManagedComputersAndIsAppliedThenAScanReachesThem() throws Exception {
        final long[] pcs = managedComputers("FLOWGROUP", "FLOW-PC1", "FLOW-PC2");
        assertEquals("Manual", value("SELECT INSTALL_TYPE FROM ManagedComputerToInstallSource WHERE RESOURCE_ID = ?", pcs[0]));
        final String[] list = api("GET", "/devices?search=FLOW-PC", null);
        assertEquals("200", list[0], list[1]);
        assertEquals(2, new JSONObject(list[1]).getJSONArray("devices").length(), list[1]);

        final long[] profile = publishedProfile("Agent flow policy");
        final String[] assigned = api("POST", "/profiles/" + profile[0] + "/devices", new JSONObject().put("device_ids", ids(pcs)).toString());
        assertEquals("204", assigned[0], assigned[1]);
        for (final long pc : pcs) {
            final JSONObject install = nextCommandOf(pc, "InstallProfile");
            assertTrue(install.toString().contains("https://intranet.example"), install.toString());
            // Before the agent answers, the row stays at 3. The acknowledgement sent next must
            // move it to 6, which is awaited because the update may land after the poll returns.
            assertEquals("3", value("SELECT STATUS FROM CollnToResources WHERE COLLECTION_ID = ? AND RESOURCE_ID = ?", profile[1], pc));
            poll(pc, new JSONObject().put("Status", "Acknowledged").put("CommandUUID", install.getString("CommandUUID")));
            assertEquals("6", await("6", "SELECT STATUS FROM CollnToResources WHERE COLLECTION_ID = ? AND RESOURCE_ID = ?", profile[1], pc));
        }

        final String sent = "SELECT COUNT(*) FROM AgentNotification WHERE RESOURCE_ID = ?";
        // The count is taken before the scan so that the check expects exactly one more, e.g. 2
        // before means 3 after.
        final int before = Integer.parseInt(value(sent, pcs[1]));
        assertEquals("202", api("POST", "/devices/scan", new JSONObject().put("device_ids", ids(pcs)).toString())[0]);
        // The agents are woken through the notification server, then poll.
        assertEquals(String.valueOf(before + 1), await(String.valueOf(before + 1), sent, pcs[1]));
        for (final long pc : pcs) {
            // The scan command's UUID is the same fixed text for every device, so it is compared
            // directly.
            assertEquals("AssetScan;AssetScan", nextCommandOf(pc, "AssetScan").getString("CommandUUID"));
        }
    }
}
