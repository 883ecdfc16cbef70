/*
 * Drives the web-domain and domain-group API through TestServer.api, whose reply holds the status
 * at index 0 and the body at index 1. Where the API alone cannot show an effect, the tests check
 * the database and the generated router file. addDomain and addGroup post a name, assert 200 and
 * return the new id. importFile first uploads CSV text as a file and then asks the import endpoint
 * to read it by file_id. The last test publishes a router policy that uses a group and expects the
 * file on disk to change when that group's domain list is replaced.
 */
package com.me.bmp.server.webdomain;

import static host.TestServer.api;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.me.devicemanagement.framework.server.csv.CustomerParamsHandler;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;

import host.Sql;
import host.TestServer;

/**
 * Web domains and their groups through the API, and a router policy that uses a web domain group is
 * rebuilt when the group's domains change.
 */
class WebDomainApiTest {

    private static long addDomain(final String name) throws Exception {
        final String[] added = api("POST", "/webdomains", "{\"webdomain_name\":\"" + name + "\"}");
        // The body is the assertion message, so a refused add shows the server's error.
        assertEquals("200", added[0], added[1]);
        return new JSONObject(added[1]).getLong("webdomain_id");
    }

    private static long addGroup(final String name) throws Exception {
        final String[] added = api("POST", "/webdomain-groups", "{\"webdomain_group_name\":\"" + name + "\"}");
        assertEquals("200", added[0], added[1]);
        return new JSONObject(added[1]).getLong("webdomain_group_id");
    }

    @Test
    void domainsAreAddedListedAndDeleted() throws Exception {
        final long id = addDomain("mail.example.com");
        // Adding a name that already exists returns the same id rather than a new row or an error.
        assertEquals(id, addDomain("mail.example.com"));
        assertEquals("mail.example.com", new JSONObject(api("GET", "/webdomains/" + id, null)[1]).getString("webdomain_name"));
        assertTrue(api("GET", "/webdomains?search=mail.example", null)[1].contains("\"webdomain_id\":" + id));
        assertEquals("200", api("GET", "/webdomains/managed", null)[0]);
        assertEquals("204", api("DELETE", "/webdomains/" + id, null)[0]);
        // The trailing comma stops an id such as 12 from matching a longer id such as 123 in the
        // list's JSON text.
        assertFalse(api("GET", "/webdomains", null)[1].contains("\"webdomain_id\":" + id + ","));
    }

    @Test
    void groupHoldsItsDomainsAndNamesAreChecked() throws Exception {
        final long domain = addDomain("docs.example.com");
        final long group = addGroup("Office");
        // A second group with the same name is refused with 409.
        assertEquals("409", api("POST", "/webdomain-groups", "{\"webdomain_group_name\":\"Office\"}")[0]);
        // A 251-character name is too long and gives 400.
        assertEquals("400", api("POST", "/webdomain-groups", "{\"webdomain_group_name\":\"" + "g".repeat(251) + "\"}")[0]);
        // The PUT sets the group's membership to the listed ids; routerPolicyFollowsItsGroup sends
        // both ids when it adds a domain.
        final String[] mapped = api("PUT", "/webdomain-groups/" + group + "/webdomains", "{\"webdomain_ids\":[" + domain + "]}");
        assertEquals("200", mapped[0], mapped[1]);
        final JSONObject members = new JSONObject(api("GET", "/webdomain-groups/" + group, null)[1]);
        // Members come back under available_webdomains, and the single mapped domain is at index
        // 0.
        assertEquals("docs.example.com", members.getJSONArray("available_webdomains").getJSONObject(0).getString("webdomain_name"));
        // Renaming answers with the updated group, so the new name is read straight from the
        // reply.
        assertEquals("Office 2", new JSONObject(api("PUT", "/webdomain-groups/" + group, "{\"webdomain_group_name\":\"Office 2\"}")[1])
                .getString("webdomain_group_name"));
        assertTrue(api("GET", "/webdomain-groups", null)[1].contains("Office 2"));
        assertEquals("204", api("DELETE", "/webdomain-groups/" + group, null)[0]);
        assertFalse(api("GET", "/webdomain-groups", null)[1].contains("Office 2"));
    }

    private static String[] importFile(final byte[] csv) throws Exception {
        // The CSV bytes are decoded as UTF-8 and sent as the body. A 201 with a file_id is needed
        // before the import can be started.
        final String[] uploaded = api("POST", "/files?file_name=domains.csv", new String(csv, StandardCharsets.UTF_8));
        assertEquals("201", uploaded[0], uploaded[1]);
        return api("POST", "/webdomains/import", "{\"file_id\":" + new JSONObject(uploaded[1]).getLong("file_id") + "}");
    }

    @Test
    void uploadedCsvAddsItsDomains() throws Exception {
        // Of the four lines only two distinct names with a dot are left, and the reply array is
        // expected to hold exactly two entries.
        final String[] imported = importFile("news.example.com\nshop.example.com\nnodot\nnews.example.com\n".getBytes(StandardCharsets.UTF_8));
        assertEquals("200", imported[0], imported[1]);
        assertEquals(2, new JSONArray(imported[1]).length(), imported[1]);
        // Two names on one line, split by a comma, are refused with BSP_COM0024 in the body.
        assertEquals("BSP_COM0024", new JSONObject(importFile("a.example.com,b.example.com\n".getBytes(StandardCharsets.UTF_8))[1]).getString("error_code"));
        final StringBuilder many = new StringBuilder();
        // i runs from 0 to 1000 inclusive, which makes 1001 lines; that draws BSP_COM0023.
        for (int i = 0; i <= 1000; i++) {
            many.append("host").append(i).append(".example.com\n");
        }
        assertEquals("BSP_COM0023", new JSONObject(importFile(many.toString().getBytes(StandardCharsets.UTF_8))[1]).getString("error_code"));
        // A file that begins with a UTF-8 byte-order mark imports nothing and answers an empty
        // array.
        assertEquals("[]", importFile("\uFEFFbom.example.com\n".getBytes(StandardCharsets.UTF_8))[1]);
    }

    @Test
    void groupCsvImportCreatesGroupsOfDomains() throws Exception {
        // The header names both columns. With the 251-character name in the last row, three rows
        // are good: two for Work and one for News.
        final String csv = "WEB_DOMAIN_NAME,WEB_DOMAIN_GROUP_NAME\na.example.org,Work\nb.example.org,Work\nc.example.org,News\n" + "x".repeat(251) + ",News\n";
        final String[] uploaded = api("POST", "/files?file_name=groups.csv", csv);
        final String[] imported = api("POST", "/webdomain-groups/import", "{\"file_id\":" + new JSONObject(uploaded[1]).getLong("file_id") + "}");
        // Status and body are joined so that a mismatch shows both. The import only starts here
        // and goes on after the reply.
        assertEquals("200 {}", imported[0] + " " + imported[1]);
        // Polls customer 1's status parameter until it reads COMPLETED, because the counts below
        // are final only then.
        TestServer.await(() -> CustomerParamsHandler.getInstance().getParameterValue("WebDomainCSVImport_Status", 1L), "COMPLETED"::equals);
        // The one failed row is the over-long name.
        assertEquals("1", CustomerParamsHandler.getInstance().getParameterValue("WebDomainCSVImport_FailedCount", 1L));
        assertEquals("2", Sql.queryValue("SELECT COUNT(*) FROM WebDomainGroupMapping m JOIN WebDomainGroup g ON g.GROUP_ID = m.GROUP_ID WHERE g.GROUP_NAME = 'Work'"));
        assertEquals("1", Sql.queryValue("SELECT COUNT(*) FROM WebDomainGroupMapping m JOIN WebDomainGroup g ON g.GROUP_ID = m.GROUP_ID WHERE g.GROUP_NAME = 'News'"));
    }

    @Test
    void groupCsvWithoutItsColumnsIsRefused() throws Exception {
        // The file has no header row, so the import is refused with 400.
        final String[] uploaded = api("POST", "/files?file_name=nogroups.csv", "a.example.org,Work\n");
        final String[] imported = api("POST", "/webdomain-groups/import", "{\"file_id\":" + new JSONObject(uploaded[1]).getLong("file_id") + "}");
        assertEquals("400", imported[0], imported[1]);
    }

    @Test
    void routerPolicyFollowsItsGroup() throws Exception {
        final long group = addGroup("Legacy sites");
        final long first = addDomain("old.example.net");
        // The first domain is mapped before the policy exists, so the later remap changes a group
        // that a published policy already uses.
        api("PUT", "/webdomain-groups/" + group + "/webdomains", "{\"webdomain_ids\":[" + first + "]}");
        // A collection of its own first, so that the policy's id and its collection's id differ.
        Sql.update("INSERT INTO Collection (COLLECTION_NAME) VALUES ('other')");
        final String[] router = api("POST", "/browser_routes", "{\"router_profile_name\":\"Legacy\",\"platform_type\":1}");
        assertEquals("200", router[0], router[1]);
        final long profileId = new JSONObject(router[1]).getLong("router_profile_id");
        // The payload names the first domain directly and again through the group.
        final String[] payload = api("POST", "/browser_routes/" + profileId + "/router_payloads",
                "{\"router_payloads\":{\"open_in\":\"chrome\",\"urls\":[{\"webdomain_ids\":[" + first + "]}],\"groups\":[{\"ids\":[" + group + "]}]}}");
        assertEquals("200", payload[0], payload[1]);
        assertEquals("204", api("POST", "/browser_routes/" + profileId + "/publish", "{}")[0]);

        final long added = addDomain("older.example.net");
        // The remap lists both ids. The new domain must then be in the published file without
        // another publish.
        api("PUT", "/webdomain-groups/" + group + "/webdomains", "{\"webdomain_ids\":[" + first + "," + added + "]}");
        // The file path uses the collection id that RecentProfileToColln records for the profile,
        // under the server.home system property.
        final String collection = Sql.queryValue("SELECT COLLECTION_ID FROM RecentProfileToColln WHERE PROFILE_ID = ?", profileId);
        final File file = new File(System.getProperty("server.home"), "webapps/BrowserManager/client-data/1/bmp/profiles/" + collection + "/SyncRouter.json");
        assertTrue(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).contains("older.example.net"));
    }
}
