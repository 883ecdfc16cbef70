/*
 * Starts a small HTTP store on a free local port that serves CRX packages built in memory, and
 * points the server at it through the chrome.store.url property. The tests then drive extension
 * policies through the API. Adding an extension makes the server fetch its package from that
 * store, so the names and versions the tests check come from the manifests written here. After
 * publishing, the tests read the command files in the collection folder with the helpers of
 * PolicyFamiliesTest. The store and the property last for the whole class and are removed after
 * the last test.
 */
package com.me.bmp.server.families;

import static com.me.bmp.server.families.PolicyFamiliesTest.requestData;
import static host.TestServer.api;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONObject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Extension distribution policies, made from packages that the server fetches from a
 * browser store: a small store on this machine (the setting chrome.store.url) serves the packages
 * made here.
 */
class ExtensionDistributionTest {

    /**
     * Written as update_url into every manifest. A published policy must name this same address as
     * its ManifestURL.
     */
    private static final String UPDATE_URL = "https://updates.families.example/crx";
    /**
     * Packages the store can serve, keyed by extension id. The map is concurrent because the store
     * answers on its own thread while the test thread puts packages in. Putting a new package
     * under an id replaces what the store serves next for it.
     */
    private static final Map<String, byte[]> PACKAGES = new ConcurrentHashMap<>();
    private static HttpServer store;

    @BeforeAll
    static void startStore() throws Exception {
        // Port 0 lets the system pick a free port, which is read back below to build the property.
        store = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        store.createContext("/service/update2/crx", exchange -> {
            // The extension id is in the x parameter: id%3D<id>%26installsource...
            final String query = exchange.getRequestURI().getRawQuery();
            // The regex keeps the letters a to p that follow the URL-encoded id=. If the query
            // does not match, replaceAll returns it whole, no package has that key, and the store
            // answers 404.
            final String id = query.replaceAll(".*id%3D([a-p]+).*", "$1");
            final byte[] crx = PACKAGES.get(id);
            // A length of -1 tells HttpServer there is no body. The stream is still closed so the
            // exchange completes.
            exchange.sendResponseHeaders(crx == null ? 404 : 200, crx == null ? -1 : crx.length);
            try (OutputStream out = exchange.getResponseBody()) {
                if (crx != null) {
                    out.write(crx);
                }
            }
        });
        store.start();
        // Set only after the store has started, so the server is only pointed at a port that is
        // already listening.
        System.setProperty("chrome.store.url", "http://localhost:" + store.getAddress().getPort());
    }

    @AfterAll
    static void stopStore() {
        // Clears the property, then stops the store with no grace period for open exchanges.
        System.clearProperty("chrome.store.url");
        store.stop(0);
    }

    /** Adds the store's extension to the managed extensions; returns the extension policy. */
    private static JSONObject addFromStore(final String extensionId) throws Exception {
        // Browser type 1 with type web_store makes the server download app_id from the store. The
        // answer carries extension_id, COLLECTION_ID, the name and the payloads.
        final String[] added = api("POST", "/extensions", "{\"browser_type\":1,\"type\":\"web_store\",\"app_id\":\"" + extensionId + "\"}");
        assertEquals("200", added[0], added[1]);
        return new JSONObject(added[1]);
    }

    private static JSONObject get(final long id) throws Exception {
        final String[] answer = api("GET", "/extensions/" + id, null);
        assertEquals("200", answer[0], answer[1]);
        return new JSONObject(answer[1]);
    }

    /** A Chrome package (CRX version 2: header, key, signature, zip) of the given version. */
    private static byte[] crx(final String name, final String version) throws Exception {
        // The zip holds manifest.json, whose name and version the server reports, and the icon
        // file that the manifest points to.
        final ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(new ZipEntry("manifest.json"));
            out.write(new JSONObject().put("name", name).put("version", version).put("description", "Made by the test").put("update_url", UPDATE_URL)
                    .put("icons", new JSONObject().put("16", "images/icon16.png")).toString().getBytes(StandardCharsets.UTF_8));
            out.putNextEntry(new ZipEntry("images/icon16.png"));
            // Only the first four bytes of a PNG signature, which is enough to give the icon entry
            // some content.
            out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G'});
        }
        final byte[] publicKey = {1, 2, 3, 4};
        final byte[] signature = {5, 6};
        // The header is 16 bytes: the Cr24 magic, then three little-endian ints for version 2, key
        // length and signature length. With a 4-byte key and a 2-byte signature, the package is 22
        // bytes longer than the zip.
        final ByteBuffer crx = ByteBuffer.allocate(16 + publicKey.length + signature.length + zip.size()).order(ByteOrder.LITTLE_ENDIAN);
        crx.put("Cr24".getBytes(StandardCharsets.US_ASCII)).putInt(2).putInt(publicKey.length).putInt(signature.length);
        return crx.put(publicKey).put(signature).put(zip.toByteArray()).array();
    }

    @Test
    void extensionPolicyIsMadeFromTheStorePackagePublishedAndCloned() throws Exception {
        // A 32-letter id drawn from a to p, the letters the store's regex accepts.
        final String extensionId = "aaaabbbbccccddddeeeeffffgggghhhh";
        PACKAGES.put(extensionId, crx("Notes", "1.0"));
        final JSONObject added = addFromStore(extensionId);
        final long id = added.getLong("extension_id");
        final long collection = added.getLong("COLLECTION_ID");
        assertEquals("Notes", added.getString("extension_name"));
        assertEquals(extensionId, added.getJSONArray("extension_payloads").getJSONObject(0).getJSONObject("extension_details").getString("id"));
        assertTrue(api("GET", "/extensions", null)[1].contains("\"extension_id\":" + id));
        // The extension policies are listed, and only they.
        final String policies = api("GET", "/extension_profiles", null)[1];
        assertTrue(policies.contains("\"profileid\":" + id), policies);
        assertFalse(policies.contains("\"profiletype\":645"), policies);
        final String[] renamed = api("PUT", "/extensions/" + id, "{\"extension_name\":\"Team notes\"}");
        assertEquals("200", renamed[0], renamed[1]);
        assertEquals("Team notes", get(id).getString("extension_name"));
        // A version that was never published cannot be cloned, so the server answers 409.
        assertEquals("409", api("POST", "/extensions/" + id + "/clone", null)[0]);

        // Publishing writes the install and remove command files into the collection folder and
        // answers 204 with no body.
        assertEquals("204", api("POST", "/extensions/" + id + "/publish", null)[0]);
        final JSONObject install = requestData(collection, "InstallExtension.json");
        assertEquals(extensionId, install.getString("ExtensionID"));
        assertEquals("Chrome", install.getString("TargetBrowser"));
        assertEquals(UPDATE_URL, install.getString("ManifestURL"));
        assertEquals("RemoveExtension", new JSONObject(PolicyFamiliesTest.read(PolicyFamiliesTest.file(collection, "RemoveExtension.json")))
                .getJSONObject("Command").getString("RequestType"));
        // The same version cannot be published twice.
        assertEquals("409", api("POST", "/extensions/" + id + "/publish", null)[0]);

        // Once a version is published, cloning opens version 2 of the same extension policy.
        assertEquals("204", api("POST", "/extensions/" + id + "/clone", null)[0]);
        assertEquals(2, get(id).getInt("latest_version"));
        assertEquals("204", api("DELETE", "/extensions/" + id, null)[0]);
        // After deletion the id is unknown, so publish answers 404 rather than 409.
        assertEquals("404", api("POST", "/extensions/" + id + "/publish", null)[0]);
        // An id the store does not know.
        assertEquals("BSP_EXT0001", new JSONObject(api("POST", "/extensions", "{\"browser_type\":1,\"type\":\"web_store\",\"app_id\":\"pppppppppppppppppppppppppppppppp\"}")[1])
                .getString("error_code"));
    }

    @Test
    void newerPackageOfAPublishedExtensionBecomesTheNextVersion() throws Exception {
        final String extensionId = "iiiijjjjkkkkllllmmmmnnnnooooiiii";
        // Version 1.0 is published first, so the next add finds a published extension with the
        // same id.
        PACKAGES.put(extensionId, crx("Reader", "1.0"));
        final long id = addFromStore(extensionId).getLong("extension_id");
        assertEquals("204", api("POST", "/extensions/" + id + "/publish", null)[0]);

        // Replacing the map entry changes what the store serves for this id without restarting the
        // store.
        PACKAGES.put(extensionId, crx("Reader", "2.0"));
        final JSONObject updated = addFromStore(extensionId);
        // Adding the same id with a newer package keeps the extension id and flags update. It also
        // opens version 2, which holds the 2.0 manifest.
        assertEquals(id, updated.getLong("extension_id"));
        assertTrue(updated.getBoolean("update"));
        final JSONObject next = get(id);
        assertEquals(2, next.getInt("latest_version"));
        assertEquals("2.0", next.getJSONArray("extension_payloads").getJSONObject(0).getJSONObject("extension_details").getString("version"));
        assertEquals("204", api("POST", "/extensions/" + id + "/publish", null)[0]);
        // Version 2 has its own COLLECTION_ID, and publishing it writes the install command there.
        assertEquals(extensionId, requestData(next.getLong("COLLECTION_ID"), "InstallExtension.json").getString("ExtensionID"));
    }
}
