/*
 * Covers API authentication and password rules against the running test server. An integration key
 * created by a signed-in administrator must open the API on its own, stop working once regenerated
 * or deleted, and be replaced by the regenerated key. The auth key handler must round-trip a token
 * sealed for 555 but refuse one sealed for 1. A saved password policy must read back and be
 * enforced both when a user is created and when a password is changed. Answers from
 * TestServer.request are a status line, a newline and the body, which status() and the split calls
 * take apart.
 */
package com.me.bmp.server.authentication;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.me.bmp.server.api.BMPAuthKeyHandler;
import com.me.devicemanagement.framework.server.exception.SyMException;

import host.TestServer;


import org.json.JSONObject;
import org.junit.jupiter.api.Test;

/** Integration API keys and their tokens, and the password policy. */
class IntegrationKeyAndPasswordPolicyTest {

    /**
     * Endpoint of the signed-in user, used to probe whether a credential is accepted.
     */
    private static final String CURRENT_USER = "/api/v1/bmp/users/current";

    /**
     * Keeps only the status line of an answer. An answer with no body gives back the whole text.
     */
    private static String status(final String answer) {
        return answer.split("\n", 2)[0];
    }

    @Test
    void integrationKeyWorksAloneUntilRegeneratedOrInvalidated() throws Exception {
        final String[] admin = TestServer.signedIn("admin", "admin");
        final JSONObject key = new JSONObject(TestServer.request("POST", "/api/v1/bmp/dcaps", "{}", admin).split("\n", 2)[1]);
        final String apiKey = key.getString("API_KEY");
        // No sign-in cookie: the key alone, with the scopes of the administrator's role.
        assertEquals("200", status(TestServer.request("GET", CURRENT_USER, null, "Authorization", apiKey)));
        // Only 401 counts as failure here. Any other status shows the key passed authentication,
        // whatever the request itself did.
        assertNotEquals("401", status(TestServer.request("POST", "/api/v1/bmp/profiles/1/publish", "{}", "Authorization", apiKey)));

        final String dcap = "/api/v1/bmp/dcaps/" + key.getLong("API_KEY_ID");
        // PUT on the key's own path regenerates it. The old key must then get 401 and the new one
        // 200.
        final String newKey = new JSONObject(TestServer.request("PUT", dcap, null, admin).split("\n", 2)[1]).getString("API_KEY");
        assertEquals("401", status(TestServer.request("GET", CURRENT_USER, null, "Authorization", apiKey)));
        assertEquals("200", status(TestServer.request("GET", CURRENT_USER, null, "Authorization", newKey)));

        // DELETE answers with status 200 and the body true, after which the regenerated key stops
        // working too.
        assertEquals("200\ntrue", TestServer.request("DELETE", dcap, null, admin));
        assertEquals("401", status(TestServer.request("GET", CURRENT_USER, null, "Authorization", newKey)));
    }

    @Test
    void selfClientTokenIsReadBackOtherTokensAreNot() throws Exception {
        // The handler is called directly rather than over HTTP, after the shared test server has
        // been obtained.
        TestServer.get();
        final BMPAuthKeyHandler handler = new BMPAuthKeyHandler();
        // Only a token sealed for 555 decrypts back. One sealed for 1 differs from the plain text,
        // and decrypting it throws SyMException.
        assertEquals("token", handler.getDecryptedAuthToken(handler.getEncryptedAuthToken("token", 555), 555));
        final String sealed = handler.getEncryptedAuthToken("token", 1);
        assertNotEquals("token", sealed);
        assertThrows(SyMException.class, () -> handler.getDecryptedAuthToken(sealed, 1));
    }

    @Test
    void passwordPolicyIsSavedReadBackAndHeldToOnNewPasswords() throws Exception {
        final String[] admin = TestServer.signedIn("admin", "admin");
        final String policy = "/api/v1/bmp/server/settings/password";
        // The policy in force before the test is saved, so the finally block can put it back for
        // later tests.
        final String defaults = TestServer.request("GET", policy, null, admin).split("\n", 2)[1];
        try {
            assertEquals("200", status(TestServer.request("POST", policy, "{\"min_length\":8,\"is_complex_password\":true,\"prevent_reuse_for\":2}", admin)));
            final JSONObject stored = new JSONObject(TestServer.request("GET", policy, null, admin).split("\n", 2)[1]);
            assertEquals(8, stored.getInt("min_length"));
            assertEquals(true, stored.getBoolean("is_complex_password"));
            assertEquals(2, stored.getInt("prevent_reuse_for"));

            final String users = "/api/v1/bmp/users";
            // With a minimum length of 8 and complexity on, weakpass is rejected even though it
            // has eight characters, while Str0ng#pw is accepted.
            assertEquals("400", status(TestServer.request("POST", users, "{\"user_name\":\"weak\",\"password\":\"weakpass\",\"role_id\":\"1\"}", admin)));
            final String[] created = TestServer.request("POST", users, "{\"user_name\":\"strong\",\"password\":\"Str0ng#pw\",\"role_id\":\"1\"}", admin).split("\n", 2);
            assertEquals("200", created[0]);
            final String password = users + "/" + new JSONObject(created[1]).getLong("user_id") + "/password";
            // With prevent_reuse_for at 2, changing to the current password fails and changing to
            // a new one works. Changing back to the first password then fails, because it is among
            // the last two.
            assertEquals("400", status(TestServer.request("POST", password, "{\"old_password\":\"Str0ng#pw\",\"new_password\":\"Str0ng#pw\"}", admin)));
            assertEquals("200", status(TestServer.request("POST", password, "{\"old_password\":\"Str0ng#pw\",\"new_password\":\"N3w#passw\"}", admin)));
            assertEquals("400", status(TestServer.request("POST", password, "{\"old_password\":\"N3w#passw\",\"new_password\":\"Str0ng#pw\"}", admin)));
        } finally {
            TestServer.request("POST", policy, defaults, admin);
        }
    }
}
