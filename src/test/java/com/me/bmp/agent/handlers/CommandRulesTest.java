package com.me.bmp.agent.handlers;

import static com.me.bmp.server.agent.AgentTestSupport.drain;
import static com.me.bmp.server.agent.AgentTestSupport.installAgent;
import static com.me.bmp.server.agent.AgentTestSupport.managedComputers;
import static com.me.bmp.server.agent.AgentTestSupport.poll;
import static com.me.bmp.server.agent.AgentTestSupport.result;
import static com.me.bmp.server.agent.AgentTestSupport.value;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;

/** The command channel's rules: order, the agent version a command needs, idle poll or result. */
class CommandRulesTest {

    private static String type(final String command) {
        return new JSONObject(command).getJSONObject("Command").getString("RequestType");
    }

    @Test
    void commandsComeOneAPollInTheirOrderAndWaitForAnAgentNewEnough() throws Exception {
        // The installs of the module's own browser extension are commands of version 2.0.
        host.Sql.update("MERGE INTO BSPCommandVersionData (COMMAND_VERSION, MIN_AGENT_VERSION) KEY (COMMAND_VERSION) VALUES ('2.0', '11.2.0')");
        final long[] pcs = managedComputers("RULES", "RULES-OLD", "RULES-BUILD");
        final long old = pcs[0];
        // After the install: the two extension installs, the agent settings and a scan, in that order.
        final String first = poll(old, null);
        assertEquals("AgentSettings", type(first));
        assertEquals("12", value("SELECT d.RESOURCE_COMMAND_STATUS FROM MdCommandsToDevice d JOIN MdCommands c ON c.COMMAND_ID = d.COMMAND_ID"
                + " WHERE c.COMMAND_UUID = 'InstallBMPExtension' AND d.RESOURCE_ID = ?", old));
        final String second = poll(old, result(first));
        assertEquals("AssetScan", type(second));
        assertEquals("{}", poll(old, result(second)));

        final long current = installAgent("RULES", "RULES-OLD", "11.2.0");
        assertEquals("InstallExtension", type(poll(current, null)));
        // A later build of the minimum version (more version parts) is new enough too.
        installAgent("RULES", "RULES-BUILD", "11.2.0.1");
        assertEquals("InstallExtension", type(poll(pcs[1], null)));
    }

    @Test
    void idlePollLoadsTheQueuedCommandsWhileAResultOnlyHandsOnTheNext() throws Exception {
        final long pc = managedComputers("IDLE", "IDLE-PC")[0];
        drain(pc);
        // A command queued only in the table (not yet in the server's memory of the agent's queue).
        host.Sql.update("INSERT INTO MdCommandsToDevice (COMMAND_ID, RESOURCE_ID, COMMAND_REPOSITORY_TYPE, RESOURCE_COMMAND_STATUS)"
                + " VALUES ((SELECT COMMAND_ID FROM MdCommands WHERE COMMAND_UUID = 'AgentSettings'), ?, 1, 12)", pc);
        assertEquals("{}", poll(pc, result("{\"CommandUUID\":\"AssetScan;AssetScan\"}")));
        assertEquals("AgentSettings", type(poll(pc, null)));
    }
}
