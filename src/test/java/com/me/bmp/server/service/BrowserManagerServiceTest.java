/*
 * Checks what the server's start writes: the agent's server-info JSON with its agent version, a
 * non-empty keystore, and a checksum of the agent archive kept in the ChecksumValues table and
 * repeated in bsp-meta.json. The checksum read from the database is the value the meta file must
 * carry.
 */
package com.me.bmp.server.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.me.devicemanagement.framework.server.util.DBUtil;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;

import host.TestServer;

/** What the service's start leaves behind. */
class BrowserManagerServiceTest {

    @Test
    void startWritesAgentFilesKeystoreAndChecksum() throws Exception {
        // Gets the shared test server first so that its start has run before any file is read.
        TestServer.get();
        final File clientData = new File(System.getProperty("server.home"), "webapps/BrowserManager/client-data");
        final JSONObject serverInfo = new JSONObject(new String(Files.readAllBytes(new File(clientData, "1/agent/BMPAgentServerInfo.json").toPath()),
                StandardCharsets.UTF_8));
        assertEquals("1.0.0", serverInfo.getJSONObject("AgentProps").getString("AGENTVERSION"));
        assertTrue(new File(clientData, "certifcate_Keystore.jks").length() > 0);
        // Backslashes become forward slashes so the lookup key has the same form on every
        // platform.
        final String archive = new File(System.getProperty("server.home"), "webapps/BrowserManager/agent/bsp_component.7z").getPath().replace('\\', '/');
        final Object checksum = DBUtil.getValueFromDB("ChecksumValues", "DOWNLOAD_URL", archive, "CHECKSUM_VAL");
        // String.valueOf turns a missing value into "null", so this also fails when no checksum
        // row is found.
        assertEquals(64, String.valueOf(checksum).length());
        final JSONObject meta = new JSONObject(new String(Files.readAllBytes(new File(clientData, "bsp-meta.json").toPath()), StandardCharsets.UTF_8));
        assertEquals(checksum, meta.getString("checksum_value"));
    }
}
