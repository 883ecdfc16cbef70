/*
 * Checks the mail server settings API against the local MailServer from SettingsTestSupport. The
 * settings are posted, read back without the password, and used to send a test mail that the local
 * server receives. A second test points the test mail at a port nothing listens on.
 */
package com.me.bmp.server.settings;

import static host.TestServer.api;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;

/** The mail server settings, and a test mail sent through a mail server on this machine. */
class MailSettingsTest {

    @Test
    void settingsAreSavedAndATestMailArrives() throws Exception {
        // The try-with-resources closes the server socket at the end, which ends its serving
        // thread's loop.
        try (SettingsTestSupport.MailServer server = new SettingsTestSupport.MailServer()) {
            final JSONObject settings = new JSONObject().put("servername", "127.0.0.1").put("port", server.port()).put("username", "user")
                    .put("password", "secret").put("sender_address", "server@example.com");
            // api answers with the status as text at index 0 and the body at index 1, as the
            // joined comparison below relies on.
            assertEquals("200", api("POST", "/smtp", settings.toString())[0]);
            // The stored settings come back with upper-case keys, unlike the lower-case keys
            // posted.
            final JSONObject stored = new JSONObject(api("GET", "/smtp", null)[1]);
            assertEquals("127.0.0.1", stored.getString("SERVERNAME"));
            assertEquals(server.port(), stored.getInt("PORT"));
            // The password is not echoed back by the GET.
            assertFalse(stored.has("PASSWORD"));

            // The test mail takes the stored password for the stored user.
            final JSONObject test = new JSONObject(stored.toMap()).put("to_address", "admin@example.com");
            assertEquals("200\n\"Mail Sent Successfully\"", String.join("\n", api("POST", "/smtp/test", test.toString())));
            final String mail = server.nextMail();
            assertTrue(mail.contains("RCPT TO:<admin@example.com>"), mail);
            assertTrue(mail.contains("Subject: Test mail from the server"), mail);
            // MailServer records each AUTH PLAIN login with its NUL separators turned into spaces
            // and trimmed, so user and secret show as "user secret".
            assertEquals("user secret", server.logins.get(0));
        }
    }

    @Test
    void testMailToAClosedPortFails() throws Exception {
        final JSONObject test = new JSONObject().put("servername", "127.0.0.1").put("port", SettingsTestSupport.closedPort())
                .put("to_address", "admin@example.com");
        final String[] answer = api("POST", "/smtp/test", test.toString());
        // A failed send still answers 200; the failure shows only in the body, which differs from
        // the success message.
        assertEquals("200", answer[0]);
        assertNotEquals("\"Mail Sent Successfully\"", answer[1]);
    }
}
