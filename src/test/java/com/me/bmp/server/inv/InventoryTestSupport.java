package com.me.bmp.server.inv;

import static com.me.bmp.server.agent.AgentTestSupport.poll;
import static com.me.bmp.server.agent.AgentTestSupport.value;
import static host.TestServer.await;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

/** The agents' scan results of the inventory tests (scan.json), handed in as an agent does. */
final class InventoryTestSupport {

    private static final String SCAN_STATE = "SELECT PROCESS_END_TIME || ':' || SCAN_STATUS FROM BSPInvClientScanStatus WHERE RESOURCE_ID = ?";

    private InventoryTestSupport() {
    }

    /** The response data of one computer's scan in scan.json ("pc1", "pc2"). */
    static JSONObject scan(final String computer) throws Exception {
        try (InputStream in = InventoryTestSupport.class.getResourceAsStream("scan.json")) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONObject(computer);
        }
    }

    /** The agent's result of a command, taken by the queue of the command's kind. */
    static void result(final long resourceId, final String commandUUID, final JSONObject responseData) throws Exception {
        poll(resourceId, new JSONObject().put("Status", "Acknowledged").put("CommandUUID", commandUUID)
                .put("CommandResponse", new JSONObject().put("ResponseData", responseData)));
    }

    /** The agent's scan result; returns when the server has processed it. */
    static void scanResult(final long resourceId, final JSONObject responseData) throws Exception {
        final String before = String.valueOf(value(SCAN_STATE, resourceId));
        result(resourceId, "AssetScan;AssetScan", responseData);
        final String after = await(() -> String.valueOf(value(SCAN_STATE, resourceId)), state -> !state.equals(before));
        assertNotEquals(before, after, "The scan of " + resourceId + " was not processed");
    }
}
