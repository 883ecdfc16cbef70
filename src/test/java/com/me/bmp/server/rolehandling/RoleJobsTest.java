/*
 * Exercises the role endpoints of the running test server while signed in as admin: a role is
 * created, read, renamed and deleted, the module-role catalogue is listed, and bad requests are
 * checked for their error codes. Every answer from TestServer.request is one string whose first
 * line is the HTTP status and whose remainder is the JSON body, so the helpers split on the first
 * newline only. The METrackParams counters are read before the actions and compared after, so
 * earlier runs that already raised them do not matter.
 */
package com.me.bmp.server.rolehandling;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.Sql;
import host.TestServer;


import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;

/** Roles and the module-role catalogue (BSP_COM0003-BSP_COM0012), and the role listeners. */
class RoleJobsTest {

    private static final String ROLES = "/api/v1/bmp/roles";

    /**
     * The module list is spliced in unquoted, so callers pass a JSON array literal such as
     * "[\"1\",\"2\"]"; the name is inserted between quotes without escaping.
     */
    private static String role(final String name, final String moduleRoles) {
        return "{\"role_name\":\"" + name + "\",\"role_description\":\"d\",\"module_role_list\":" + moduleRoles + "}";
    }

    /**
     * Lists every role and returns the id of the first whose name matches exactly, or null when
     * none does, which the last test uses to show a role still exists.
     */
    private static String roleId(final String[] admin, final String name) throws Exception {
        final JSONArray roles = new JSONObject(TestServer.request("GET", ROLES, null, admin).split("\n", 2)[1]).getJSONArray("roles");
        for (int i = 0; i < roles.length(); i++) {
            if (roles.getJSONObject(i).getString("role_name").equals(name)) {
                return roles.getJSONObject(i).getString("role_id");
            }
        }
        return null;
    }

    private static long counter(final String name) {
        // A counter with no row reads as 0, so a fresh database starts the comparison from zero; a
        // non-numeric value makes Long.parseLong throw.
        final String value = Sql.queryValue("SELECT PARAM_VALUE FROM METrackParams WHERE PARAM_NAME = ?", name);
        return value == null ? 0 : Long.parseLong(value);
    }

    /**
     * Reads error_code from the body after the status line, which fails unless the body is a JSON
     * object carrying that key.
     */
    private static String errorCode(final String answer) {
        return new JSONObject(answer.split("\n", 2)[1]).getString("error_code");
    }

    @Test
    void rolesAreAddedReadModifiedAndDeletedAndTracked() throws Exception {
        final String[] admin = TestServer.signedIn("admin", "admin");
        // Baselines taken before the changes; one add and one update below must raise each by
        // exactly 1.
        final long added = counter("new_role_added");
        final long updated = counter("role_updated");
        assertEquals("200", TestServer.request("POST", ROLES, role("Policy writers", "[\"1\"]"), admin).split("\n", 2)[0]);
        final String id = roleId(admin, "Policy writers");
        assertEquals("200", TestServer.request("PUT", ROLES + "/" + id, role("Policy and add-on writers", "[\"1\",\"2\"]"), admin).split("\n", 2)[0]);
        final JSONObject stored = new JSONObject(TestServer.request("GET", ROLES + "/" + id, null, admin).split("\n", 2)[1]);
        assertEquals("Policy and add-on writers", stored.getString("role_name"));
        assertEquals("true", stored.getString("is_editable"));
        assertEquals(2, stored.getJSONArray("modules").length());
        assertEquals("200", TestServer.request("DELETE", ROLES + "/" + id, null, admin).split("\n", 2)[0]);
        // A deleted role reads as not found, the same code a delete of the unknown id 999 gets
        // below.
        assertEquals("BSP_COM0010", errorCode(TestServer.request("GET", ROLES + "/" + id, null, admin)));
        assertTrue(TestServer.request("GET", "/api/v1/bmp/audit/feed", null, admin).contains("Role Policy and add-on writers deleted."));
        // RoleChangeMETrackListener counts what the role listeners are told.
        assertEquals(added + 1, counter("new_role_added"));
        assertEquals(updated + 1, counter("role_updated"));
    }

    @Test
    void moduleRoleCatalogueNamesTheModuleOfEachRole() throws Exception {
        final String[] answer = TestServer.request("GET", ROLES + "/modules", null, TestServer.signedIn("admin", "admin")).split("\n", 2);
        assertEquals("200", answer[0]);
        final JSONArray catalogue = new JSONArray(answer[1]);
        // The catalogue holds four module roles; only the first entry's role name and module are
        // pinned.
        assertEquals(4, catalogue.length());
        assertEquals("Configurations_Write", catalogue.getJSONObject(0).getString("um_role_name"));
        assertEquals("Configurations", catalogue.getJSONObject(0).getString("user_module"));
    }

    @Test
    void roleErrorsAreAnsweredWithTheirCodes() throws Exception {
        final String[] admin = TestServer.signedIn("admin", "admin");
        // An empty module list is refused before any other check shown here.
        assertEquals("BSP_COM0012", errorCode(TestServer.request("POST", ROLES, role("Nothing", "[]"), admin)));
        assertEquals("BSP_COM0003", errorCode(TestServer.request("POST", ROLES, role("administrator", "[\"1\"]"), admin)));
        // Role 1 can be neither modified (BSP_COM0006) nor deleted (BSP_COM0007).
        assertEquals("BSP_COM0006", errorCode(TestServer.request("PUT", ROLES + "/1", role("Administrator", "[\"1\"]"), admin)));
        assertEquals("BSP_COM0007", errorCode(TestServer.request("DELETE", ROLES + "/1", null, admin)));
        assertEquals("BSP_COM0010", errorCode(TestServer.request("DELETE", ROLES + "/999", null, admin)));
        assertEquals("BSP_COM0008", errorCode(TestServer.request("POST", ROLES, role("Unknown module", "[\"5\"]"), admin)));

        // A user is mapped to a fresh role so that its delete is refused with BSP_COM0005, and the
        // lookup afterwards shows the role survived the refused delete.
        assertEquals("200", TestServer.request("POST", ROLES, role("Mapped", "[\"3\"]"), admin).split("\n", 2)[0]);
        final String mapped = roleId(admin, "Mapped");
        assertEquals("200", TestServer.request("POST", "/api/v1/bmp/users",
                "{\"user_name\":\"mapped-user\",\"password\":\"mapped\",\"role_id\":\"" + mapped + "\"}", admin).split("\n", 2)[0]);
        assertEquals("BSP_COM0005", errorCode(TestServer.request("DELETE", ROLES + "/" + mapped, null, admin)));
        assertTrue(roleId(admin, "Mapped") != null);
    }
}
