/*
 * Exercises AD domains and device management through the REST API: adding, reading and deleting
 * domains, browsing and searching the directory tree the server reads from its directory file,
 * managing an OU's computers, running discovery, and removing computers or their agents. zylker()
 * adds the same AD domain at the start of several tests. names() flattens JSON arrays into
 * comma-joined text so that a whole listing can be compared in one assertion. Results are checked
 * through HTTP status and body, through rows queried with value(), and through files the server
 * writes under server.home.
 */
package com.me.bmp.server.agent;

import static com.me.bmp.server.agent.AgentTestSupport.drain;
import static com.me.bmp.server.agent.AgentTestSupport.ids;
import static com.me.bmp.server.agent.AgentTestSupport.managedComputers;
import static com.me.bmp.server.agent.AgentTestSupport.value;
import static host.TestServer.api;
import static host.TestServer.await;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;

/**
 * AD domains, computers managed from AD and the scope of management through the API.
 * The directory is home/conf/ad-directory.json (domain ZYLKER, workgroup WORKGROUP).
 */
class ComputersAndDomainsTest {

    /**
     * GUID of the Sales organisational unit in the directory file. It selects that OU both when
     * browsing the tree and when managing its computers.
     */
    private static final String SALES_OU = "9d2e4b10-1f3a-4c55-8e21-3a7b9c0d1e02";

    /**
     * Joins each object's value for the key, in array order, comma-separated with no spaces.
     * Objects named A and B give A,B, and an empty array gives an empty string.
     */
    private static String names(final JSONArray objects, final String key) {
        final StringBuilder names = new StringBuilder();
        for (int i = 0; i < objects.length(); i++) {
            names.append(names.length() == 0 ? "" : ",").append(objects.getJSONObject(i).getString(key));
        }
        return names.toString();
    }

    /**
     * Adds ZYLKER as an AD domain with its domain controller and credentials, and returns the
     * parsed answer, from which the first test reads domain_id.
     */
    private static JSONObject zylker() throws Exception {
        final String body = new JSONObject().put("domain_name", "ZYLKER").put("ad_domain_name", "zylker.local").put("dc_name", "dc1.zylker.local")
                .put("user_name", "administrator").put("password", "secret").toString();
        final String[] added = api("POST", "/addomains", body);
        assertEquals("200", added[0], added[1]);
        return new JSONObject(added[1]);
    }

    @Test
    void adDomainIsAddedListedReadAndDeleted() throws Exception {
        final long id = zylker().getLong("domain_id");
        // The module's AD hook writes the new domain's meta data.
        assertTrue(new java.io.File(System.getProperty("server.home"), "webapps/BrowserManager/client-data/1/domains/ZYLKER/meta-data.xml").exists());
        assertTrue(names(new JSONObject(api("GET", "/addomains", null)[1]).getJSONArray("domains"), "domain_name").contains("ZYLKER"));
        final JSONObject domain = new JSONObject(api("GET", "/addomains/" + id, null)[1]);
        assertEquals("dc1.zylker.local", domain.getString("dc_name"));
        assertTrue(domain.getBoolean("is_ad_domain"));

        // A separate workgroup is created for the delete path, leaving ZYLKER in place.
        final String[] temp = api("POST", "/addomains", new JSONObject().put("domain_name", "TEMPGROUP").toString());
        final long tempId = new JSONObject(temp[1]).getLong("domain_id");
        assertEquals("200", api("DELETE", "/addomains/" + tempId, null)[0]);
        // After deletion the domain reads back as an empty object. A second delete of the same id
        // must fail with 404 and error code COM0008.
        assertEquals("{}", api("GET", "/addomains/" + tempId, null)[1]);
        final String[] again = api("DELETE", "/addomains/" + tempId, null);
        assertEquals("404", again[0]);
        assertEquals("COM0008", new JSONObject(again[1]).getString("error_code"));
    }

    @Test
    void adTreeIsBrowsedAndSearchedAndItsComputersAreManaged() throws Exception {
        zylker();
        // With no type or guid, the tree lists the domain's top level in directory order.
        assertEquals("Sales,Engineering,Computers", names(new JSONArray(api("GET", "/ad/tree?domain_name=ZYLKER", null)[1]), "name"));
        // Adding type=6 and the Sales guid narrows the listing to that OU's two computers.
        assertEquals("SALES-PC1,SALES-PC2", names(new JSONArray(api("GET", "/ad/tree?domain_name=ZYLKER&type=6&guid=" + SALES_OU, null)[1]), "name"));
        assertEquals("LAB-PC1,LAB-PC2,LAB-PC3", names(new JSONArray(api("GET", "/ad/tree?domain_name=WORKGROUP&type=100", null)[1]), "name"));
        // An unknown domain name is rejected with 400.
        assertEquals("400", api("GET", "/ad/tree?domain_name=NOSUCH", null)[0]);

        // Managing by selected_ou brings in both Sales computers, and asking for an immediate
        // install is expected to record one install request for each.
        final String[] added = api("POST", "/devices", new JSONObject().put("domain_name", "ZYLKER").put("selected_ou", SALES_OU)
                .put("install_agent_immediatedly", "true").toString());
        assertEquals("200", added[0], added[1]);
        // The remote install runs on machines that are not here; the host records the request.
        assertEquals("2", value("SELECT COUNT(*) FROM AgentInstallRequest a JOIN Resource r ON r.RESOURCE_ID = a.RESOURCE_ID WHERE r.NAME LIKE 'SALES-PC%'"));
        // The managed computer keeps its GUID from the directory file, checked here for SALES-PC1.
        assertEquals("c1d2e3f4-4a5b-4c6d-9e0f-1a2b3c4d5e05", value("SELECT m.GUID FROM ManagedComputer m JOIN Resource r ON r.RESOURCE_ID = m.RESOURCE_ID"
                + " WHERE r.NAME = 'SALES-PC1' AND r.DOMAIN_NETBIOS_NAME = 'ZYLKER'"));
        final JSONArray found = new JSONObject(api("GET", "/ad/tree?domain_name=ZYLKER&search=sales", null)[1]).getJSONArray("computers");
        // The search returns its hits under a computers field rather than as a bare array, with
        // lower-cased names. Because of the add above, the first hit shows as managed.
        assertEquals("sales-pc1,sales-pc2", names(found, "name"));
        assertTrue(found.getJSONObject(0).getBoolean("is_managed"));
    }

    @Test
    void discoveryRefreshFindsTheDomainsComputers() throws Exception {
        zylker();
        final String[] started = api("POST", "/addomains/refresh", null);
        assertEquals("200", started[0], started[1]);
        // The refresh runs in the background, so its status is polled until refresh_in_progress
        // turns false before looking for ENG-PC1, a computer no earlier step managed.
        await(() -> new JSONObject(api("GET", "/addomains/refresh", null)[1]).getBoolean("refresh_in_progress"), inProgress -> !inProgress);
        assertEquals("1", value("SELECT COUNT(*) FROM Resource WHERE NAME = 'ENG-PC1' AND DOMAIN_NETBIOS_NAME = 'ZYLKER' AND RESOURCE_TYPE = 1"));
    }

    @Test
    void computersAreRemovedFromManagementAndTheirAgentsTold() throws Exception {
        final long[] pcs = managedComputers("REMOVALS", "GONE-PC1", "GONE-PC2", "GONE-PC3");
        // One computer goes by the single-device route and two by the bulk route, and none may
        // keep a ManagedComputer row.
        assertEquals("204", api("DELETE", "/devices/" + pcs[0], null)[0]);
        assertEquals("204", api("DELETE", "/devices", new JSONObject().put("device_ids", ids(pcs[1], pcs[2])).toString())[0]);
        assertEquals("0", value("SELECT COUNT(*) FROM ManagedComputer WHERE RESOURCE_ID IN (?, ?, ?)", pcs[0], pcs[1], pcs[2]));
        // The removed computer's resource file stays on disk with IS_DELETED set to true, which is
        // what the test name means by its agent being told.
        final String file = new String(Files.readAllBytes(Paths.get(System.getProperty("server.home"), "webapps", "BrowserManager", "client-data", "1",
                "domains", "REMOVALS", "resources", "GONE-PC1.json")), StandardCharsets.UTF_8);
        assertEquals("true", new JSONObject(file).getJSONObject("ResourceDetails").getString("IS_DELETED"));
    }

    @Test
    void agentIsUninstalledByCommandAndRemoteInstallIsAccepted() throws Exception {
        final long pc = managedComputers("UNINSTALLS", "UNINSTALL-PC")[0];
        // Commands queued at installation are drained first, so the second drain returns only what
        // the uninstall queued.
        drain(pc);
        assertEquals("204", api("DELETE", "/devices/" + pc + "/agent", null)[0]);
        assertEquals("bmp.common.uninstall.initiated", value("SELECT REMARKS FROM ManagedComputer WHERE RESOURCE_ID = ?", pc));
        assertEquals("UninstallAgent", drain(pc));
        // The first commit's remote install does nothing yet.
        assertEquals("204", api("POST", "/devices/" + pc + "/agent", null)[0]);
    }
}
