/*
 * Drives the user API against a running TestServer. An admin session adds a role and a user. The
 * user's own session then signs in, changes its password and is refused a publish that its role
 * does not grant. The two static helpers are shared setup steps: each sends the admin's
 * credentials, checks the status and takes the new id from the reply. Every reply from
 * TestServer.request is read as a status, a newline and a JSON body, and split("\n", 2) keeps a
 * body that holds newlines whole.
 */
package com.me.bmp.server.userhandler;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.TestServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;

/** Users of a role, their sign-in, password and rights. */
class UserJobsTest {

    /** Adds a role with the modules of the AaaRoles (as admin) and returns its id. */
    static String addRole(final String[] admin, final String name, final String moduleRoles) throws Exception {
        // Only the status of the POST is checked. The id is then found by listing all roles and
        // matching the name, so the first role with that name wins if names repeat.
        assertEquals("200", TestServer.request("POST", "/api/v1/bmp/roles",
                "{\"role_name\":\"" + name + "\",\"role_description\":\"test\",\"module_role_list\":" + moduleRoles + "}", admin).split("\n", 2)[0]);
        final JSONArray roles = new JSONObject(TestServer.request("GET", "/api/v1/bmp/roles", null, admin).split("\n", 2)[1]).getJSONArray("roles");
        for (int i = 0; i < roles.length(); i++) {
            if (roles.getJSONObject(i).getString("role_name").equals(name)) {
                return roles.getJSONObject(i).getString("role_id");
            }
        }
        // Reached only when no listed role has the name, so the test fails with that name in the
        // message.
        throw new AssertionError("No role " + name);
    }

    /** Adds a user of the role (as admin) and returns its user id. */
    static long addUser(final String[] admin, final String name, final String password, final String roleId) throws Exception {
        final String[] answer = TestServer.request("POST", "/api/v1/bmp/users",
                "{\"user_name\":\"" + name + "\",\"password\":\"" + password + "\",\"role_id\":\"" + roleId + "\",\"email\":\"" + name + "@example.com\"}", admin)
                .split("\n", 2);
        assertEquals("200", answer[0]);
        // getLong throws if user_id is missing or not numeric, which also fails the test.
        return new JSONObject(answer[1]).getLong("user_id");
    }

    @Test
    void newUserOfARoleSignsInChangesPasswordAndIsRefusedWhatTheRoleDoesNotAllow() throws Exception {
        final String[] admin = TestServer.signedIn("admin", "admin");
        final String roleId = addRole(admin, "Add-on operators", "[\"2\",\"4\"]");
        final long userId = addUser(admin, "olga", "olga-1", roleId);

        // Signing in with the password given at creation shows that the account works at once.
        final String[] olga = TestServer.signedIn("olga", "olga-1");
        final JSONObject current = new JSONObject(TestServer.request("GET", "/api/v1/bmp/users/current", null, olga).split("\n", 2)[1]);
        assertEquals("olga", current.getString("user_name"));
        assertEquals("Add-on operators", current.getString("role_name"));
        assertEquals("olga@example.com", current.getString("email"));

        // The change is made on the user's own session and must name the current password.
        assertEquals("200", TestServer.request("POST", "/api/v1/bmp/users/" + userId + "/password",
                "{\"old_password\":\"olga-1\",\"new_password\":\"olga-2\"}", olga).split("\n", 2)[0]);
        // After the change the old password yields no Authorization value at sign-in, while the
        // new one signs in on the next line.
        assertNull(TestServer.signIn("olga", "olga-1").get("Authorization"));
        final String[] again = TestServer.signedIn("olga", "olga-2");
        // The role gives no Configurations_Write, which publishing needs.
        assertEquals("401", TestServer.request("POST", "/api/v1/bmp/profiles/1/publish", "{}", again).split("\n", 2)[0]);
        // A wrong old password changes nothing.
        assertEquals("400", TestServer.request("POST", "/api/v1/bmp/users/" + userId + "/password",
                "{\"old_password\":\"olga-1\",\"new_password\":\"olga-3\"}", again).split("\n", 2)[0]);
    }

    @Test
    void usersAreListedModifiedAndDeleted() throws Exception {
        final String[] admin = TestServer.signedIn("admin", "admin");
        final String readers = addRole(admin, "Add-on readers", "[\"2\"]");
        final long userId = addUser(admin, "pavel", "pavel-1", readers);
        // The list is checked by substring on its JSON text, so any entry whose user_name is
        // exactly "pavel" satisfies it.
        final JSONArray users = new JSONObject(TestServer.request("GET", "/api/v1/bmp/users", null, admin).split("\n", 2)[1]).getJSONArray("users");
        assertTrue(users.toString().contains("\"user_name\":\"pavel\""));

        final String[] pavel = TestServer.signedIn("pavel", "pavel-1");
        // Before the role change this session is refused publishing.
        assertEquals("401", TestServer.request("POST", "/api/v1/bmp/profiles/1/publish", "{}", pavel).split("\n", 2)[0]);
        // Made administrator: his key gets the administrator's scopes at once.
        final String[] answer = TestServer.request("PUT", "/api/v1/bmp/users/" + userId, "{\"role_id\":\"1\"}", admin).split("\n", 2);
        assertEquals("200", answer[0]);
        assertEquals("Administrator", new JSONObject(answer[1]).getString("role_name"));
        // The same session is reused, not a fresh sign-in, so the new role must reach a key that
        // already exists. Any status except 401 passes.
        assertNotEquals("401", TestServer.request("POST", "/api/v1/bmp/profiles/1/publish", "{}", pavel).split("\n", 2)[0]);

        // A delete answers 204 with an empty body, so the whole reply is exactly "204\n".
        assertEquals("204\n", TestServer.request("DELETE", "/api/v1/bmp/users/" + userId, null, admin));
        // Deletion ends the open session as well as the password sign-in, and the user then reads
        // as 404.
        assertEquals("401", TestServer.request("GET", "/api/v1/bmp/users/current", null, pavel).split("\n", 2)[0]);
        assertNull(TestServer.signIn("pavel", "pavel-1").get("Authorization"));
        assertEquals("404", TestServer.request("GET", "/api/v1/bmp/users/" + userId, null, admin).split("\n", 2)[0]);
        // A user of a name that is taken: the facade's code reaches the client.
        addUser(admin, "pia", "pia-1", readers);
        // The second "pia" has another password but the same name, so only the name clash should
        // cause the 409.
        final String[] taken = TestServer.request("POST", "/api/v1/bmp/users", "{\"user_name\":\"pia\",\"password\":\"pia-2\",\"role_id\":\"" + readers + "\"}", admin).split("\n", 2);
        assertEquals("409", taken[0]);
        assertEquals("COM0010", new JSONObject(taken[1]).getString("error_code"));
    }

    @Test
    void lastAdministratorIsNeitherDeletedNorMovedToAnotherRole() throws Exception {
        final String[] admin = TestServer.signedIn("admin", "admin");
        final String operators = addRole(admin, "Operators", "[\"1\"]");
        // The admin's own id is read from users/current, so no fixed id is assumed.
        final long adminId = new JSONObject(TestServer.request("GET", "/api/v1/bmp/users/current", null, admin).split("\n", 2)[1]).getLong("user_id");
        final String refused = TestServer.request("DELETE", "/api/v1/bmp/users/" + adminId, null, admin);
        // The whole reply is the failure message, so an unexpected status shows its body.
        assertTrue(refused.startsWith("409\n") && refused.contains("BSP_COM0011"), refused);
        assertTrue(TestServer.request("PUT", "/api/v1/bmp/users/" + adminId, "{\"role_id\":\"" + operators + "\"}", admin).contains("BSP_COM0011"));
        // Reading the user again confirms that the refused PUT left the role as Administrator.
        final JSONObject stored = new JSONObject(TestServer.request("GET", "/api/v1/bmp/users/" + adminId, null, admin).split("\n", 2)[1]);
        assertEquals("Administrator", stored.getString("role_name"));
    }
}
