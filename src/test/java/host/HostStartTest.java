/*
 * Starts the shared host through TestServer and checks that it answers the root path and listens
 * on a real port.
 */
package host;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class HostStartTest {

    @Test
    void hostAnswersOnItsPort() throws Exception {
        final String response = TestServer.request("GET", "/", null);
        assertTrue(response.startsWith("404\n") || response.startsWith("200\n"), response);
        assertTrue(TestServer.get().getPort() > 0);
    }
}
