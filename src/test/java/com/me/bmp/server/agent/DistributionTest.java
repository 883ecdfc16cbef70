/*
 * Checks profile distribution from the agent's side. Each test manages fresh computers, drains
 * their start-up commands, assigns or removes a profile through an API route, waits for the
 * computer's notification count to reach the expected total, and then drains the agent to see
 * which command types were queued. The count rises by one with each assignment or removal, so
 * commands() takes the running total: 1 after the first change, 2 after the second. Queries on
 * RecentProfileForResource, CollnToResources and the error-code table back the command checks
 * where a row must appear, vanish or survive.
 */
package com.me.bmp.server.agent;

import static com.me.bmp.server.agent.AgentTestSupport.drain;
import static com.me.bmp.server.agent.AgentTestSupport.ids;
import static com.me.bmp.server.agent.AgentTestSupport.managedComputers;
import static com.me.bmp.server.agent.AgentTestSupport.poll;
import static com.me.bmp.server.agent.AgentTestSupport.publishedProfile;
import static com.me.bmp.server.agent.AgentTestSupport.value;
import static host.TestServer.api;
import static host.TestServer.await;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;

/**
 * Profiles going to and leaving devices directly and through custom groups, as the agents see it:
 * devices and groups associated and dissociated, the install and remove commands, the removal's
 * acknowledgement, group members added and removed, and the same through
 * the routes of the extension, add-on and Java rules families, which hand the
 * profile to the same distribution.
 */
class DistributionTest {

    /**
     * Counts the profile among the computer's recent profiles: 1 while it is assigned and applied,
     * 0 once it has been removed.
     */
    private static final String RECENT = "SELECT COUNT(*) FROM RecentProfileForResource WHERE RESOURCE_ID = ? AND PROFILE_ID = ?";

    /**
     * The commands the agent gets once it is woken for the nth time: the assignment (run by the
     * scheduler) wakes the agents when it has queued their commands.
     */
    private static String commands(final long pc, final int wakeUps) throws Exception {
        // The count is awaited, not read once, because the scheduler queues the commands before
        // waking the agent. wakeUps is cumulative for the computer, not per call.
        assertEquals(String.valueOf(wakeUps), await(String.valueOf(wakeUps), "SELECT COUNT(*) FROM AgentNotification WHERE RESOURCE_ID = ?", pc));
        return drain(pc);
    }

    @Test
    void profileLeavesTheDeviceItWasRemovedFrom() throws Exception {
        final long pc = managedComputers("DIRECT", "DIRECT-PC")[0];
        // Start-up commands from installation are drained, so later drains return only the
        // distribution's commands.
        drain(pc);
        final long[] profile = publishedProfile("Direct policy");
        final String devices = new JSONObject().put("device_ids", ids(pc)).toString();
        assertEquals("204", api("POST", "/profiles/" + profile[0] + "/devices", devices)[0]);
        assertEquals("InstallProfile", commands(pc, 1));
        assertEquals("1", value(RECENT, pc, profile[0]));
        // A profile on a computer is not deleted: the facade's COM0015 reaches the client.
        assertTrue(String.join("\n", api("DELETE", "/profiles/" + profile[0], null)).matches("409\n.*COM0015.*"));

        // Removal sends the same device-list body as the assignment, on DELETE.
        assertEquals("204", api("DELETE", "/profiles/" + profile[0] + "/devices", devices)[0]);
        assertEquals("RemoveProfile", commands(pc, 2));
        // Awaited rather than read once, because the row is cleared after the drain has
        // acknowledged the removal.
        assertEquals("0", await("0", RECENT, pc, profile[0]));
    }

    /** Removed before the agent applied it, the profile's pending install goes and it leaves at once (status 18). */
    @Test
    void profileNotYetAppliedIsRemovedDirectly() throws Exception {
        final long pc = managedComputers("PENDING", "PENDING-PC")[0];
        drain(pc);
        final long[] profile = publishedProfile("Pending policy");
        final String devices = new JSONObject().put("device_ids", ids(pc)).toString();
        assertEquals("204", api("POST", "/profiles/" + profile[0] + "/devices", devices)[0]);
        // Waiting for the first notification makes sure the install is queued before the removal.
        // The agent does not poll in between, so the install is never applied.
        assertEquals("1", await("1", "SELECT COUNT(*) FROM AgentNotification WHERE RESOURCE_ID = ?", pc));
        assertEquals("204", api("DELETE", "/profiles/" + profile[0] + "/devices", devices)[0]);
        assertEquals("2", await("2", "SELECT COUNT(*) FROM AgentNotification WHERE RESOURCE_ID = ?", pc));
        // With no applied install there is nothing recent to clear, and the assignment row reaches
        // status 18 without waiting for the agent.
        assertEquals("0", value(RECENT, pc, profile[0]));
        assertEquals("18", value("SELECT STATUS FROM CollnToResources WHERE RESOURCE_ID = ? AND COLLECTION_ID = ?", pc, profile[1]));
        // Only RemoveProfile is left for the agent, which shows that the pending InstallProfile
        // was dropped from its queue.
        assertEquals("RemoveProfile", drain(pc));
    }

    @Test
    void groupsProfileFollowsItsMembers() throws Exception {
        final long[] pcs = managedComputers("MEMBERS", "MEMBER-PC1", "MEMBER-PC2", "MEMBER-PC3");
        for (final long pc : pcs) {
            drain(pc);
        }
        // The group starts with the first two computers only, so that the third can test a member
        // added later.
        final String[] group = api("POST", "/groups", new JSONObject().put("platform_type", 1).put("name", "Agents").put("resource_ids", ids(pcs[0], pcs[1])).toString());
        assertEquals("200", group[0], group[1]);
        final long groupId = new JSONObject(group[1]).getLong("GROUP_ID");
        final long[] profile = publishedProfile("Group policy");
        final String groups = new JSONObject().put("group_ids", ids(groupId)).toString();
        // Assigning to the group queues an install for each computer already in it.
        assertEquals("204", api("POST", "/profiles/" + profile[0] + "/groups", groups)[0]);
        assertEquals("InstallProfile", commands(pcs[0], 1));
        assertEquals("InstallProfile", commands(pcs[1], 1));

        // Adding the third computer to the group is enough to send it the group's profile, and
        // this is its first wake-up.
        assertEquals("200", api("POST", "/groups/devices", new JSONObject().put("group_ids", ids(groupId)).put("device_ids", ids(pcs[2])).toString())[0]);
        assertEquals("InstallProfile", commands(pcs[2], 1));
        // Taking the first computer out of the group removes the profile from it, on its second
        // wake-up.
        final String[] removed = api("DELETE", "/groups/devices", new JSONObject().put("group_ids", ids(groupId)).put("device_ids", ids(pcs[0])).toString());
        assertEquals("200", removed[0], removed[1]);
        assertEquals("RemoveProfile", commands(pcs[0], 2));
        assertEquals("0", await("0", RECENT, pcs[0], profile[0]));

        // Dissociating the group removes the profile from the remaining original member. The third
        // computer is not drained again.
        assertEquals("204", api("DELETE", "/profiles/" + profile[0] + "/groups", groups)[0]);
        assertEquals("RemoveProfile", commands(pcs[1], 2));
    }

    /** A Java rules policy leaves the device too, though its collection has no InstallProfile command. */
    @Test
    void familyPolicyLeavesTheDeviceItWasRemovedFrom() throws Exception {
        final long pc = managedComputers("FAMILYOFF", "FAMILYOFF-PC")[0];
        drain(pc);
        // A Java rules profile is built from a new web domain and a payload listing it, then
        // published. The payload call's answer is not checked.
        final long site = new JSONObject(api("POST", "/webdomains", "{\"webdomain_name\":\"applets.distribution.example\"}")[1]).getLong("webdomain_id");
        final long id = new JSONObject(api("POST", "/jrs", "{\"jrm_profile_name\":\"Applets off\"}")[1]).getLong("jrm_profile_id");
        api("POST", "/jrs/" + id + "/jrm_payloads", "{\"jrm_payloads\":{\"block_message\":\"No\",\"urls\":[{\"webdomain_ids\":[" + site + "],\"action\":0}]}}");
        assertEquals("204", api("POST", "/jrs/" + id + "/publish", null)[0]);
        final String devices = new JSONObject().put("device_ids", ids(pc)).toString();
        assertEquals("204", api("POST", "/jrs/" + id + "/devices", devices)[0]);
        // This family has its own command names, InstallJRM and RemoveJRM, in place of the profile
        // commands.
        assertEquals("InstallJRM", commands(pc, 1));
        assertEquals("204", api("DELETE", "/jrs/" + id + "/devices", devices)[0]);
        assertEquals("RemoveJRM", commands(pc, 2));
    }

    @Test
    void familyRoutesDistributeAsWell() throws Exception {
        final long[] pcs = managedComputers("FAMILIES", "FAMILY-PC1", "FAMILY-PC2", "FAMILY-PC3");
        // Each route is given an ordinary published profile's id. Route i is paired with computer
        // i, so every route gets a fresh computer whose wake-up count is 1.
        final String[] routes = {"/extensions/%d/devices", "/manage_addons/%d/devices", "/jrs/%d/devices"};
        for (int i = 0; i < routes.length; i++) {
            drain(pcs[i]);
            final long[] profile = publishedProfile("Family policy " + i);
            final String devices = new JSONObject().put("device_ids", ids(pcs[i])).toString();
            final String[] assigned = api("POST", String.format(routes[i], profile[0]), devices);
            assertEquals("204", assigned[0], routes[i] + " " + assigned[1]);
            assertEquals("InstallProfile", commands(pcs[i], 1));
        }
    }

    /** Assigning the profile again to one device keeps the error code another device reported for it. */
    @Test
    void reassignmentKeepsTheOtherDevicesErrorCodes() throws Exception {
        final long[] pcs = managedComputers("ERRORCODES", "ERRORCODE-PC1", "ERRORCODE-PC2");
        for (final long pc : pcs) {
            drain(pc);
        }
        final long[] profile = publishedProfile("Error code policy");
        assertEquals("204", api("POST", "/profiles/" + profile[0] + "/devices", new JSONObject().put("device_ids", ids(pcs)).toString())[0]);
        // Only the second computer answers. After its notification, its first poll fetches the
        // install, whose UUID the error result must carry.
        assertEquals("1", await("1", "SELECT COUNT(*) FROM AgentNotification WHERE RESOURCE_ID = ?", pcs[1]));
        final String install = new JSONObject(poll(pcs[1], null)).getString("CommandUUID");
        // The error result puts code 1604 in an ErrorChain, which is expected to be stored for
        // that computer and collection.
        poll(pcs[1], new JSONObject().put("Status", "Error").put("CommandUUID", install)
                .put("ErrorChain", new JSONArray().put(new JSONObject().put("ErrorCode", 1604).put("Description", "Chrome is not installed"))));
        final String errorCode = "SELECT ERROR_CODE FROM MDMCollnToResErrorCode WHERE RESOURCE_ID = ? AND COLLECTION_ID = ?";
        assertEquals("1604", await("1604", errorCode, pcs[1], profile[1]));

        // Reassigning only the first computer re-sends its install, on its second wake-up. The
        // second computer's stored 1604 must stay as it was.
        assertEquals("204", api("POST", "/profiles/" + profile[0] + "/devices", new JSONObject().put("device_ids", ids(pcs[0])).toString())[0]);
        assertEquals("InstallProfile", commands(pcs[0], 2));
        assertEquals("1604", value(errorCode, pcs[1], profile[1]));
    }

    /** A chosen published version of a browser-router policy is the one that goes to the devices, not the latest. */
    @Test
    void chosenVersionOfARouterPolicyGoesToTheDevices() throws Exception {
        final long pc = managedComputers("ROUTERVERSIONS", "ROUTERVERSION-PC")[0];
        drain(pc);
        final long site = new JSONObject(api("POST", "/webdomains", "{\"webdomain_name\":\"routes.distribution.example\"}")[1]).getLong("webdomain_id");
        final JSONObject created = new JSONObject(api("POST", "/browser_routes", "{\"router_profile_name\":\"Versioned routes\"}")[1]);
        final long id = created.getLong("router_profile_id");
        api("POST", "/browser_routes/" + id + "/router_payloads", "{\"router_payloads\":{\"open_in\":\"firefox\",\"urls\":[{\"webdomain_ids\":[" + site + "]}]}}");
        assertEquals("204", api("POST", "/browser_routes/" + id + "/publish", null)[0]);
        // Cloning and publishing again gives the policy a second published version, so version 1
        // is no longer the latest.
        assertEquals("200", api("POST", "/browser_routes/" + id + "/clone", null)[0]);
        assertEquals("204", api("POST", "/browser_routes/" + id + "/publish", null)[0]);

        assertEquals("204", api("POST", "/browser_routes/" + id + "/versions/1/devices", new JSONObject().put("device_ids", ids(pc)).toString())[0]);
        // Only the presence of an assignment row for the policy's collection is checked. It is
        // awaited because the assignment runs in the scheduler.
        assertEquals("1", await("1", "SELECT COUNT(*) FROM CollnToResources WHERE RESOURCE_ID = ? AND COLLECTION_ID = ?", pc, created.getLong("COLLECTION_ID")));
    }
}
