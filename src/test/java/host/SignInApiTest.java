/*
 * Exercises sign-in and the module's API dispatcher against the shared host that TestServer
 * starts. Most tests sign the admin in through the login form, then call the API with the
 * resulting Authorization key and sign-in cookie. Other tests call with neither. Each answer comes
 * back as status, newline, body, so tests split once on the first newline and parse the body as
 * JSON.
 */
package host;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;

/** Sign-in, the API key, and the API dispatcher's routes and errors. */
class SignInApiTest {

    private static final String SETTINGS = "/api/v1/bmp/agent/settings";

    @Test
    void adminSignsInAndChangesAgentSettingsWithTheKey() throws Exception {
        final String[] key = TestServer.signedIn("admin", "admin");
        // The expected answer is 204 with an empty body after the newline.
        assertEquals("204\n", TestServer.request("POST", SETTINGS, "{\"ntfs_disable\":\"0\",\"disable_agent_stop_service\":\"0\"}", key));
        final String[] answer = TestServer.request("GET", SETTINGS, null, key).split("\n", 2);
        assertEquals("200", answer[0]);
        final JSONObject settings = new JSONObject(answer[1]);
        assertEquals("0", settings.getString("ntfs_disable"));
        // This setting was not sent in the POST, yet the GET still reports it as 1.
        assertEquals("1", settings.getString("disable_agent_uninstall"));
    }

    @Test
    void callWithoutKeyIsRefused() throws Exception {
        final String[] answer = TestServer.request("GET", SETTINGS, null).split("\n", 2);
        assertEquals("401", answer[0]);
        // The refusal names its cause as error code COM0013 in the JSON body.
        assertEquals("COM0013", new JSONObject(answer[1]).getString("error_code"));
    }

    @Test
    void pathWithoutRouteIsNotFound() throws Exception {
        // The key is valid here, so the 404 comes from the missing route and not from
        // authentication.
        assertEquals("404", TestServer.request("GET", "/api/v1/bmp/no/such/path", null, TestServer.signedIn("admin", "admin")).split("\n", 2)[0]);
    }

    @Test
    void handlerHttpExceptionKeepsItsStatus() throws Exception {
        // Without a body the handler ends in HttpException(400).
        assertEquals("400\n", TestServer.request("POST", SETTINGS, null, TestServer.signedIn("admin", "admin")));
    }

    @Test
    void errorMessageWithBracesIsAnsweredAsIs() throws Exception {
        // The JSON parser's message holds a "{".
        final String[] answer = TestServer.request("POST", "/api/v1/bmp/gettingstarted", "not json {", TestServer.signedIn("admin", "admin")).split("\n", 2);
        // The parse failure comes back as 500, with the parser's own message in error_description.
        assertEquals("500", answer[0]);
        assertTrue(new JSONObject(answer[1]).getString("error_description").startsWith("A JSONObject text must begin with '{'"));
    }

    @Test
    void loginDataIsJSON() throws Exception {
        // This request carries no key or cookie.
        final String[] answer = TestServer.request("GET", "/loginData", null).split("\n", 2);
        assertEquals("200", answer[0]);
        final JSONObject data = new JSONObject(answer[1]);
        assertFalse(data.getBoolean("is_demo_mode"));
        assertEquals(9393, data.getInt("ssl_port"));
    }
}
