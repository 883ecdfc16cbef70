/*
 * Checks the proxy settings API with the recording Proxy from SettingsTestSupport. A manual proxy
 * is validated, saved and used for the background domain check, which is polled until it leaves
 * in_progress. Another test checks that each validation uses only the login sent with it, and the
 * last points validation at a closed port. The first test restores a direct connection in its
 * finally block whether or not it passes.
 */
package com.me.bmp.server.settings;

import static host.TestServer.api;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;

import host.Sql;

/**
 * The proxy settings, their check through a proxy on this machine, and the check
 * of the module's domains of the exception list through the saved proxy.
 */
class ProxySettingsTest {

    /**
     * Wraps a manual proxy (proxy_type 2) on this machine in msg_body; the callers send only the
     * inner object.
     */
    private static JSONObject manualProxy(final int port) {
        return new JSONObject().put("msg_body", new JSONObject().put("proxy_type", 2).put("proxy_host", "127.0.0.1").put("proxy_port", port));
    }

    @Test
    void proxyIsSavedCheckedAndTheDomainsAreReachedThroughIt() throws Exception {
        try (SettingsTestSupport.Proxy proxy = new SettingsTestSupport.Proxy()) {
            // Validation goes through the proxy, whose first recorded request line is checked
            // below; the regex accepts the request line with or without :80.
            final JSONObject validated = new JSONObject(api("POST", "/proxy/validate", manualProxy(proxy.port()).getJSONObject("msg_body").toString())[1]);
            assertEquals("Proxy validated Successfully : Manual Proxy", validated.getString("response"));
            assertTrue(proxy.requests.get(0).matches("GET http://patchdb\\.example(:80)?/dccrs/crs-meta-data\\.xml .*"), proxy.requests.toString());

            // Another product's domain, which the module's list must leave out.
            Sql.update("INSERT INTO DomainExceptionList (URLID, URLTYPE, VENDORNAME, URLDOMAIN, VERSION) VALUES (1, 1, 'Other', 'other.example.com', 1)");
            // The row inserted above belongs to another vendor, so the domain check must not
            // request its domain through the proxy.
            final JSONObject saved = new JSONObject(api("POST", "/proxy", manualProxy(proxy.port()).getJSONObject("msg_body").toString())[1]);
            assertEquals("127.0.0.1", saved.getString("proxy_host"));
            assertEquals(proxy.port(), saved.getInt("proxy_port"));
            assertEquals("true", new JSONObject(api("GET", "/proxy", null)[1]).getString("proxy_defined"));

            // The check runs in the background; its answer is ignored and the GET below is polled
            // instead.
            api("POST", "/proxy/test", "{}");
            String status = "in_progress";
            // At most 100 polls 200 ms apart, about 20 seconds; a missing key counts as still in
            // progress.
            for (int i = 0; i < 100 && status.equals("in_progress"); i++) {
                Thread.sleep(200);
                status = new JSONObject(api("GET", "/proxy/test", null)[1]).optString("bmp_domain_validation", "in_progress");
            }
            assertEquals("success", status);
            assertTrue(proxy.requests.contains("GET http://clients2.google.com/ HTTP/1.1"), proxy.requests.toString());
            assertFalse(proxy.requests.toString().contains("other.example.com"));
            // After the check, the row with URLID 9902 holds STATUS 1.
            assertEquals("1", Sql.queryValue("SELECT STATUS FROM DCDomainExceptionList WHERE URLID = 9902"));
        } finally {
            // Back to a direct connection, for the other tests' downloads.
            api("POST", "/proxy", new JSONObject().put("proxy_type", 1).toString());
        }
    }

    /** A proxy that asks for a login is checked with the login given, and only with it. */
    @Test
    void proxyThatAsksForALoginIsCheckedWithIt() throws Exception {
        // This proxy answers 407 unless a header line equals Proxy-Authorization with this Basic
        // value, ignoring case.
        try (SettingsTestSupport.Proxy proxy = new SettingsTestSupport.Proxy("Basic " + Base64.getEncoder().encodeToString("proxyuser:Pr0xy".getBytes(StandardCharsets.UTF_8)))) {
            final JSONObject login = manualProxy(proxy.port()).getJSONObject("msg_body").put("user_name", "proxyuser").put("password", "Pr0xy");
            final String success = "Proxy validated Successfully : Manual Proxy";
            assertEquals(success, new JSONObject(api("POST", "/proxy/validate", login.toString())[1]).getString("response"));
            // A later check sends only its own login, not the one accepted before.
            final JSONObject none = manualProxy(proxy.port()).getJSONObject("msg_body");
            assertTrue(new JSONObject(api("POST", "/proxy/validate", none.toString())[1]).getString("response").startsWith("Unable to establish"));
            final JSONObject wrong = new JSONObject(login.toString()).put("password", "wrong");
            // The wrong password gives a different header, so the proxy answers 407 and the
            // response is not the success text.
            assertFalse(new JSONObject(api("POST", "/proxy/validate", wrong.toString())[1]).getString("response").equals(success));
            // The right login succeeds again, so the failed checks before it did not block it.
            assertEquals(success, new JSONObject(api("POST", "/proxy/validate", login.toString())[1]).getString("response"));
        }
    }

    @Test
    void checkThroughAClosedPortFails() throws Exception {
        final JSONObject answer = new JSONObject(api("POST", "/proxy/validate",
                manualProxy(SettingsTestSupport.closedPort()).getJSONObject("msg_body").toString())[1]);
        // Nothing listens on the closed port, so the connection fails, and the failure is also
        // recorded in the host parameter proxy_failed.
        assertEquals("The proxy host or port is incorrect.", answer.getString("response"));
        assertEquals("true", host.Parameters.get("proxy_failed"));
    }
}
