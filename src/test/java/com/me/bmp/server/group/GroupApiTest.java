/*
 * Exercises the group endpoints end to end through the test server's HTTP API: creating, listing,
 * renaming, summarising and deleting a group, adding devices to several groups, and handing a
 * group's compliance profile to a new member. Two managed computers are registered once before any
 * test and shared by all of them. Each test makes its own groups through createGroup, which posts
 * the group and returns its id. Group names differ between tests, so the duplicate-name check does
 * not depend on which tests run first.
 */
package com.me.bmp.server.group;

import static host.TestServer.api;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Objects;

import org.json.JSONObject;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import host.Sql;
import host.TestServer;

/** Groups through the API, and how a profile of a group follows its members. */
class GroupApiTest {

    private static long first;
    private static long second;

    /**
     * The name is spliced into the JSON body as it stands, so it must need no escaping; no members
     * gives an empty resource_ids array.
     */
    private static long createGroup(final String name, final long... members) throws Exception {
        final StringBuilder ids = new StringBuilder();
        for (final long member : members) {
            // A comma goes before every id except the first, so members 5 and 7 give "5,7".
            ids.append(ids.length() == 0 ? "" : ",").append(member);
        }
        // api answers a pair: the status code as text at index 0 and the response body at index 1.
        final String[] created = api("POST", "/groups", "{\"platform_type\":1,\"name\":\"" + name + "\",\"description\":\"lab\",\"resource_ids\":[" + ids + "]}");
        // The body is the failure message, so a refused create shows the server's reason.
        assertEquals("200", created[0], created[1]);
        // The create answer carries the id under upper-case GROUP_ID, while the list answer uses
        // lower-case group_id.
        return new JSONObject(created[1]).getLong("GROUP_ID");
    }

    @BeforeAll
    static void twoComputers() throws Exception {
        first = TestServer.managedComputer("WORKGROUP", "group-first");
        second = TestServer.managedComputer("WORKGROUP", "group-second");
    }

    @Test
    void groupIsCreatedListedRenamedAndDeleted() throws Exception {
        // Both computers are members, so the summary further down must count 2 devices.
        final long group = createGroup("Lab", first, second);
        // Reusing "Lab" while the group above still exists is refused with 409, even without
        // members.
        assertEquals("409", api("POST", "/groups", "{\"platform_type\":1,\"name\":\"Lab\"}")[0]);
        // Only the error code in the body is checked for the 251-character name, not the status.
        final String[] tooLong = api("POST", "/groups", "{\"platform_type\":1,\"name\":\"" + "n".repeat(251) + "\"}");
        assertEquals("BSP_COM0001", new JSONObject(tooLong[1]).getString("error_code"));
        assertTrue(api("GET", "/groups", null)[1].contains("\"group_id\":" + group));

        final String[] renamed = api("PUT", "/groups/" + group, "{\"platform_type\":1,\"name\":\"Lab 2\"}");
        assertEquals("Lab 2", new JSONObject(renamed[1]).getString("NAME"), renamed[1]);
        final JSONObject summary = new JSONObject(api("GET", "/groups/" + group + "/summary", null)[1]).getJSONObject("group_summary");
        assertEquals(2, summary.getInt("device_count"));
        assertEquals("Lab 2", summary.getString("group_name"));

        // Deleting answers 204, after which the list no longer names the group.
        assertEquals("204", api("DELETE", "/groups/" + group, null)[0]);
        assertFalse(api("GET", "/groups", null)[1].contains("\"group_id\":" + group));
    }

    /** Adding a device to two groups answers the members of both groups. */
    @Test
    void deviceAddedToTwoGroupsListsTheMembersOfBoth() throws Exception {
        final long one = createGroup("First only", first);
        final long other = createGroup("Second only", second);
        final long third = TestServer.managedComputer("WORKGROUP", "group-third");
        // The third computer is added to both groups in one call, and the answer lists the members
        // of every group named, old and new together.
        final String[] members = api("POST", "/groups/devices", "{\"group_ids\":[" + one + "," + other + "],\"device_ids\":[" + third + "]}");
        assertEquals("200", members[0], members[1]);
        final List<Object> ids = new JSONObject(members[1]).getJSONArray("device_ids").toList();
        // The parsed list holds Integer values for ids this small, and a Long would never equal
        // them, so each id is cast to int.
        assertTrue(ids.contains((int) first) && ids.contains((int) second) && ids.contains((int) third), members[1]);
    }

    @Test
    void newMemberGetsTheGroupsProfile() throws Exception {
        final long group = createGroup("Profiled", first);
        final String[] profile = api("POST", "/compliance/profiles", "{\"profile_name\":\"For the group\",\"rule_ids\":[101]}");
        final long profileId = new JSONObject(profile[1]).getLong("PROFILE_ID");
        // Linking the profile to the group answers 204 with no body.
        assertEquals("204", api("POST", "/profiles/" + profileId + "/groups", "{\"group_ids\":[" + group + "]}")[0]);

        final String[] members = api("POST", "/groups/devices", "{\"group_ids\":[" + group + "],\"device_ids\":[" + second + "]}");
        assertEquals("200", members[0], members[1]);
        // The group now holds the first computer and the newly added second one.
        assertEquals(2, new JSONObject(members[1]).getJSONArray("device_ids").length());
        // The profile reaches the new member asynchronously, so the query is polled until it
        // returns a row before the ids are compared.
        assertEquals(profileId, Long.parseLong(TestServer.await(() -> Sql.queryValue("SELECT PROFILE_ID FROM RecentProfileForResource WHERE RESOURCE_ID = ?", second),
                Objects::nonNull)));
    }
}
