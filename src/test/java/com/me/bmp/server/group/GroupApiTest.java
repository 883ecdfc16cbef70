package com.me.bmp.server.group;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;

import org.json.JSONObject;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import host.Sql;
import host.TestServer;

/** J59-J61 through the API, and J121: a profile of a group follows its members. */
class GroupApiTest {

    private static String[] key;
    private static long first;
    private static long second;

    static long managedComputer(final String name) {
        Sql.update("INSERT INTO Resource (NAME, RESOURCE_TYPE, CUSTOMER_ID, DOMAIN_NETBIOS_NAME) VALUES (?, 1, 1, 'WORKGROUP')", name);
        final long id = Long.parseLong(Sql.queryValue("SELECT RESOURCE_ID FROM Resource WHERE NAME = ?", name));
        Sql.update("INSERT INTO ManagedComputer (RESOURCE_ID, MANAGED_STATUS) VALUES (?, 61)", id);
        Sql.update("INSERT INTO ManagedResourceBsp (MANAGED_RESOURCE_ID, MANAGED_STATUS, INSTALLATION_STATUS) VALUES (?, 61, 22)", id);
        return id;
    }

    private static String[] call(final String method, final String path, final String body) throws Exception {
        return TestServer.request(method, "/api/v1/bmp" + path, body, key).split("\n", 2);
    }

    private static long createGroup(final String name, final long... members) throws Exception {
        final StringBuilder ids = new StringBuilder();
        for (final long member : members) {
            ids.append(ids.length() == 0 ? "" : ",").append(member);
        }
        final String[] created = call("POST", "/groups", "{\"platform_type\":1,\"name\":\"" + name + "\",\"description\":\"lab\",\"resource_ids\":[" + ids + "]}");
        assertEquals("200", created[0], created[1]);
        return new JSONObject(created[1]).getLong("GROUP_ID");
    }

    @BeforeAll
    static void twoComputers() throws Exception {
        final Map<String, String> cookies = TestServer.signIn("admin", "admin");
        key = new String[] {"Authorization", cookies.get("Authorization"), "Cookie", "JSESSIONIDSSO=" + cookies.get("JSESSIONIDSSO")};
        first = managedComputer("group-first");
        second = managedComputer("group-second");
    }

    @Test
    void groupIsCreatedListedRenamedAndDeleted() throws Exception {
        final long group = createGroup("Lab", first, second);
        assertEquals("409", call("POST", "/groups", "{\"platform_type\":1,\"name\":\"Lab\"}")[0]);
        final String[] tooLong = call("POST", "/groups", "{\"platform_type\":1,\"name\":\"" + "n".repeat(251) + "\"}");
        assertEquals("BSP_COM0001", new JSONObject(tooLong[1]).getString("error_code"));
        assertTrue(call("GET", "/groups", null)[1].contains("\"group_id\":" + group));

        final String[] renamed = call("PUT", "/groups/" + group, "{\"platform_type\":1,\"name\":\"Lab 2\"}");
        assertEquals("Lab 2", new JSONObject(renamed[1]).getString("NAME"), renamed[1]);
        final JSONObject summary = new JSONObject(call("GET", "/groups/" + group + "/summary", null)[1]).getJSONObject("group_summary");
        assertEquals(2, summary.getInt("device_count"));
        assertEquals("Lab 2", summary.getString("group_name"));

        assertEquals("204", call("DELETE", "/groups/" + group, null)[0]);
        assertFalse(call("GET", "/groups", null)[1].contains("\"group_id\":" + group));
    }

    @Test
    void newMemberGetsTheGroupsProfile() throws Exception {
        final long group = createGroup("Profiled", first);
        final String[] profile = call("POST", "/compliance/profiles", "{\"profile_name\":\"For the group\",\"rule_ids\":[101]}");
        final long profileId = new JSONObject(profile[1]).getLong("PROFILE_ID");
        assertEquals("204", call("POST", "/profiles/" + profileId + "/groups", "{\"group_ids\":[" + group + "]}")[0]);

        final String[] members = call("POST", "/groups/devices", "{\"group_ids\":[" + group + "],\"device_ids\":[" + second + "]}");
        assertEquals("200", members[0], members[1]);
        assertEquals(2, new JSONObject(members[1]).getJSONArray("device_ids").length());
        assertEquals(profileId, Long.parseLong(waitFor("SELECT PROFILE_ID FROM RecentProfileForResource WHERE RESOURCE_ID = ?", second)));
    }

    private static String waitFor(final String sql, final Object... params) throws InterruptedException {
        for (int i = 0; i < 50; i++) {
            final String value = Sql.queryValue(sql, params);
            if (value != null) {
                return value;
            }
            Thread.sleep(100);
        }
        return null;
    }
}
