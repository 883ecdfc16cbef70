/*
 * Drives the policy families through the API, each policy made from web domains created through
 * /webdomains, and checks the files that publishing writes. The router, Java rules and add-on
 * policies are created, filled, renamed, published, cloned and deleted. Their answers show the
 * order the server enforces: a clone before publishing and a second publish both answer 409, a
 * clone after publishing gives version 2, and a publish after deletion answers 404. Download
 * access and web sandboxing policies are made through the generic /profiles endpoint, with their
 * payload in the create body. Published output is read from the collection folder under
 * server.home with file, read and requestData, which ExtensionDistributionTest also uses.
 */
package com.me.bmp.server.families;

import static host.TestServer.api;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;

/**
 * The policy families through the API, signed in as the admin: browser router, Java rules
 * manager, add-on management, download access and web sandboxing: each is created, filled,
 * published into its files and cloned; and the rules only a
 * family has (the router's IE site list, the signed deployment rule set jar).
 */
class PolicyFamiliesTest {

    /** The body of a call that must answer 200. */
    private static JSONObject ok(final String method, final String path, final String body) throws Exception {
        // Puts the path and body into the failure message, so a non-200 answer shows which call
        // failed and what it said.
        final String[] answer = api(method, path, body);
        assertEquals("200", answer[0], path + " " + answer[1]);
        return new JSONObject(answer[1]);
    }

    private static long domain(final String name) throws Exception {
        // Each test makes its own domains, with distinct names under families.example, so its
        // published files can be searched for those names alone.
        return ok("POST", "/webdomains", "{\"webdomain_name\":\"" + name + "\"}").getLong("webdomain_id");
    }

    /** A file that publishing wrote into the collection's folder under the client data. */
    static Path file(final long collectionId, final String name) {
        // Builds the path client-data/1/bmp/profiles/<collection id> under webapps/BrowserManager
        // in the server.home property. A new version, such as the one a clone opens, comes with
        // its own COLLECTION_ID.
        return Paths.get(System.getProperty("server.home"), "webapps", "BrowserManager", "client-data", "1", "bmp", "profiles", String.valueOf(collectionId), name);
    }

    static String read(final Path file) throws Exception {
        // Reads the whole file as UTF-8. If publishing did not write the file, Files.readAllBytes
        // throws and the test fails.
        return new String(Files.readAllBytes(file), StandardCharsets.UTF_8);
    }

    /** The RequestData of a command file. */
    static JSONObject requestData(final long collectionId, final String name) throws Exception {
        // Command files wrap their settings in Command.RequestData; this returns that inner
        // object.
        return new JSONObject(read(file(collectionId, name))).getJSONObject("Command").getJSONObject("RequestData");
    }

    @Test
    void browserRouterPolicyIsCreatedFilledPublishedAndCloned() throws Exception {
        final long site = domain("intranet.families.example");
        // A new router policy answers both its own id and the COLLECTION_ID that its first version
        // publishes into.
        final JSONObject created = ok("POST", "/browser_routes", "{\"router_profile_name\":\"Old intranet\"}");
        final long id = created.getLong("router_profile_id");
        final long collection = created.getLong("COLLECTION_ID");
        // One payload routes the domain to firefox, outside the intranet zone.
        ok("POST", "/browser_routes/" + id + "/router_payloads",
                "{\"router_payloads\":{\"open_in\":\"firefox\",\"urls\":[{\"webdomain_ids\":[" + site + "]}],\"intranet_zone\":false}}");
        assertTrue(ok("GET", "/browser_routes", null).toString().contains("\"browser_router_id\":" + id));
        assertEquals("204", api("PUT", "/browser_routes/" + id, "{\"router_profile_name\":\"Intranet\"}")[0]);
        assertEquals("Intranet", ok("GET", "/browser_routes/" + id, null).getString("router_profile_name"));
        // Cloning before any publish answers 409, because only a published version can be cloned.
        assertEquals("409", api("POST", "/browser_routes/" + id + "/clone", null)[0]);

        // Publishing writes SyncRouter.json with the routes, and InstallRouter.json whose
        // metadataJSONURL points at it.
        assertEquals("204", api("POST", "/browser_routes/" + id + "/publish", null)[0]);
        final JSONObject route = new JSONObject(read(file(collection, "SyncRouter.json"))).getJSONArray("UrlsToRoute").getJSONObject(0);
        assertEquals("intranet.families.example", route.getString("URL"));
        assertEquals("firefox", route.getString("open_in"));
        assertTrue(requestData(collection, "InstallRouter.json").getString("metadataJSONURL").endsWith("SyncRouter.json"));
        // A second publish of the same version is refused with 409.
        assertEquals("409", api("POST", "/browser_routes/" + id + "/publish", null)[0]);

        // Cloning the published version answers the new version number, 2.
        assertEquals(2, ok("POST", "/browser_routes/" + id + "/clone", null).getInt("latest_version"));
        assertEquals("204", api("DELETE", "/browser_routes/" + id, null)[0]);
        assertFalse(ok("GET", "/browser_routes", null).toString().contains("\"browser_router_id\":" + id));
        // A publish after deletion is 404, not 409, since the policy no longer exists.
        assertEquals("404", api("POST", "/browser_routes/" + id + "/publish", null)[0]);
    }

    @Test
    void routerSiteListHoldsTheDomainsOpenedInInternetExplorer() throws Exception {
        // Of the two domains, only erp.families.example is routed to Internet Explorer, so the
        // site list must hold that one alone.
        final long legacy = domain("erp.families.example");
        final long modern = domain("wiki.families.example");
        final JSONObject created = ok("POST", "/browser_routes", "{\"router_profile_name\":\"Legacy apps\"}");
        final long id = created.getLong("router_profile_id");
        // open_in iexplorer with doc_type IE8Enterprise must come out in SyncRouter.xml as a site
        // with compat-mode IE8Enterprise and open-in IE11. intranet_zone true must show up as
        // intranetZoneInIE in the install command.
        ok("POST", "/browser_routes/" + id + "/router_payloads",
                "{\"router_payloads\":{\"open_in\":\"iexplorer\",\"urls\":[{\"webdomain_ids\":[" + legacy + "],\"doc_type\":\"IE8Enterprise\"}],\"intranet_zone\":true}}");
        // The second payload omits intranet_zone and routes to chrome. Its domain must stay out of
        // the XML site list.
        ok("POST", "/browser_routes/" + id + "/router_payloads", "{\"router_payloads\":{\"open_in\":\"chrome\",\"urls\":[{\"webdomain_ids\":[" + modern + "]}]}}");
        assertEquals("204", api("POST", "/browser_routes/" + id + "/publish", null)[0]);

        final String siteList = read(file(created.getLong("COLLECTION_ID"), "SyncRouter.xml"));
        assertTrue(siteList.contains("<site url=\"erp.families.example\"><compat-mode>IE8Enterprise</compat-mode><open-in>IE11</open-in></site>"), siteList);
        assertFalse(siteList.contains("wiki.families.example"), siteList);
        assertTrue(requestData(created.getLong("COLLECTION_ID"), "InstallRouter.json").getBoolean("intranetZoneInIE"));
    }

    /** Editing the second router of a policy with two changes that router, and keeps its group once. */
    @Test
    void editedSecondRouterIsTheOneChangedAndKeepsItsGroupOnce() throws Exception {
        final long mail = domain("mail.families.example");
        final long crm = domain("crm.families.example");
        final long group = ok("POST", "/webdomain-groups", "{\"webdomain_group_name\":\"Sales sites\"}").getLong("webdomain_group_id");
        final JSONObject created = ok("POST", "/browser_routes", "{\"router_profile_name\":\"Two routers\"}");
        final long id = created.getLong("router_profile_id");
        ok("POST", "/browser_routes/" + id + "/router_payloads", "{\"router_payloads\":{\"open_in\":\"firefox\",\"urls\":[{\"webdomain_ids\":[" + mail + "]}]}}");
        // Template for the second router, where %s is the browser: firefox when the payload is
        // added, chrome when it is edited. The domain and the group stay the same.
        final String second = "{\"router_payloads\":{\"open_in\":\"%s\",\"urls\":[{\"webdomain_ids\":[" + crm + "]}],\"groups\":[{\"ids\":[" + group + "]}]}}";
        // Creating a payload answers router_payload with the new payload_id in its first entry;
        // the edit and the read below use that id.
        final long payload = ok("POST", "/browser_routes/" + id + "/router_payloads", String.format(second, "firefox"))
                .getJSONArray("router_payload").getJSONObject(0).getLong("payload_id");
        // The edit resends the same group, and reading back, that group must appear once, not
        // twice.
        ok("PUT", "/browser_routes/" + id + "/router_payloads/" + payload, String.format(second, "chrome"));
        final JSONObject edited = ok("GET", "/browser_routes/" + id + "/router_payloads/" + payload, null)
                .getJSONArray("router_payload").getJSONObject(0).getJSONArray("router_details").getJSONObject(0);
        assertEquals(1, edited.getJSONArray("groups").length(), edited.toString());
        assertEquals("204", api("POST", "/browser_routes/" + id + "/publish", null)[0]);

        // Maps each published URL to its open_in value. A URL missing from the routes reads as an
        // empty string through optString, so the matching assert fails with the routes in its
        // message.
        final JSONArray routes = new JSONObject(read(file(created.getLong("COLLECTION_ID"), "SyncRouter.json"))).getJSONArray("UrlsToRoute");
        final JSONObject openIn = new JSONObject();
        for (int i = 0; i < routes.length(); i++) {
            openIn.put(routes.getJSONObject(i).getString("URL"), routes.getJSONObject(i).getString("open_in"));
        }
        // The first router is untouched and stays firefox; only the edited one turns chrome.
        assertEquals("firefox", openIn.optString("mail.families.example"), routes.toString());
        assertEquals("chrome", openIn.optString("crm.families.example"), routes.toString());
    }

    @Test
    void javaRulesPolicyIsCreatedFilledPublishedAndCloned() throws Exception {
        final long site = domain("applets.families.example");
        // Java rules policies live under /jrs with jrm_ keys, and follow the same lifecycle as the
        // router.
        final JSONObject created = ok("POST", "/jrs", "{\"jrm_profile_name\":\"Applets\"}");
        final long id = created.getLong("jrm_profile_id");
        final long collection = created.getLong("COLLECTION_ID");
        // Action 1 with java_version 1.8 is expected in ruleset.xml as permission run with version
        // 1.8. The block message is expected in the message element.
        ok("POST", "/jrs/" + id + "/jrm_payloads",
                "{\"jrm_payloads\":{\"block_message\":\"Java is blocked here\",\"urls\":[{\"webdomain_ids\":[" + site + "],\"action\":1,\"java_version\":\"1.8\"}]}}");
        assertTrue(ok("GET", "/jrs", null).toString().contains("\"jrm_profile_id\":" + id));
        assertEquals("204", api("PUT", "/jrs/" + id, "{\"jrm_profile_name\":\"Old applets\"}")[0]);
        assertEquals("Old applets", ok("GET", "/jrs/" + id, null).getString("jrm_profile_name"));
        assertEquals("409", api("POST", "/jrs/" + id + "/clone", null)[0]);

        assertEquals("204", api("POST", "/jrs/" + id + "/publish", null)[0]);
        final String ruleSet = read(file(collection, "ruleset.xml"));
        assertTrue(ruleSet.contains("<rule><id location=\"applets.families.example\"/><action permission=\"run\" version=\"1.8\"/></rule>"), ruleSet);
        assertTrue(ruleSet.contains("<message>Java is blocked here</message>"), ruleSet);
        // InstallJRM.json names the DeploymentRuleSet.jar and lists the Java versions the rules
        // use, here only 1.8.
        final JSONObject install = requestData(collection, "InstallJRM.json");
        assertTrue(install.getString("jar-file").endsWith("DeploymentRuleSet.jar"));
        assertEquals("1.8", install.getJSONArray("JavaVersions").getString(0));
        assertEquals("409", api("POST", "/jrs/" + id + "/publish", null)[0]);

        assertEquals(2, ok("POST", "/jrs/" + id + "/clone", null).getInt("latest_version"));
        assertEquals("204", api("DELETE", "/jrs/" + id, null)[0]);
        assertEquals("404", api("POST", "/jrs/" + id + "/publish", null)[0]);
    }

    @Test
    void deploymentRuleSetJarIsSignedWithTheJavaRulesKeyAndHoldsTheRuleSet() throws Exception {
        final long site = domain("jnlp.families.example");
        final JSONObject created = ok("POST", "/jrs", "{\"jrm_profile_name\":\"Signed rules\"}");
        final long id = created.getLong("jrm_profile_id");
        // Action 0 and no java_version: this test checks the signed jar and its contents, not the
        // rule text.
        ok("POST", "/jrs/" + id + "/jrm_payloads", "{\"jrm_payloads\":{\"block_message\":\"No\",\"urls\":[{\"webdomain_ids\":[" + site + "],\"action\":0}]}}");
        assertEquals("204", api("POST", "/jrs/" + id + "/publish", null)[0]);

        final Path clientData = Paths.get(System.getProperty("server.home"), "webapps", "BrowserManager", "client-data");
        final Certificate jrmCertificate;
        // Reads the certificate_file.crt in the client-data folder as an X.509 certificate to
        // compare with the jar's signer.
        try (InputStream in = new FileInputStream(clientData.resolve("certificate_file.crt").toFile())) {
            jrmCertificate = CertificateFactory.getInstance("X.509").generateCertificate(in);
        }
        final long collection = created.getLong("COLLECTION_ID");
        // The jar is opened with verification on, so JarFile checks each entry against the jar's
        // signature files as the entry is read.
        try (JarFile jar = new JarFile(file(collection, "DeploymentRuleSet.jar").toFile(), true)) {
            final JarEntry entry = jar.getJarEntry("ruleset.xml");
            final byte[] ruleSet;
            try (InputStream in = jar.getInputStream(entry)) {
                // Reading to the end checks the entry against its signature.
                ruleSet = in.readAllBytes();
            }
            // The jar's ruleset.xml must match, byte for byte, the plain ruleset.xml published
            // next to it.
            assertArrayEquals(Files.readAllBytes(file(collection, "ruleset.xml")), ruleSet);
            // JarEntry.getCodeSigners is only filled once the entry has been read to the end,
            // which is why the read comes first. The first certificate in the first signer's path
            // must equal the one on disk.
            assertNotNull(entry.getCodeSigners());
            assertEquals(jrmCertificate, entry.getCodeSigners()[0].getSignerCertPath().getCertificates().get(0));
        }
    }

    @Test
    void addOnPolicyIsCreatedFilledPublishedAndCloned() throws Exception {
        // A 32-letter extension id registered through /addons, which answers the binary_id that
        // the payload refers to.
        final String extensionId = "abcdefghijklmnopabcdefghijklmnop";
        final long site = domain("addons.families.example");
        final long binary = ok("POST", "/addons", "{\"id\":\"" + extensionId + "\"}").getLong("binary_id");
        final JSONObject created = ok("POST", "/manage_addons", "{\"manage_addon_name\":\"Chrome add-ons\"}");
        // The create answer spells the key manage_addOn_id, the list uses manage_addon_id and the
        // read uses manage_addOn_name. The test follows each spelling as the API returns it.
        final long id = created.getLong("manage_addOn_id");
        final long collection = created.getLong("COLLECTION_ID");
        // With restrict_addons and restrict_domains at 1, the add-on and the site are expected to
        // come out blacklisted. disable_user_extensions 1 is expected as
        // KeepUserInstalledExtensions 1.
        ok("POST", "/manage_addons/" + id + "/addon_payloads", "{\"addon_payloads\":{\"browser_type\":1,\"restrict_addons\":1,\"restrict_domains\":1,\"sites\":[" + site + "],"
                + "\"add_ons\":[{\"binary_id\":" + binary + "}],\"permissions\":[],\"policies\":{\"allow_flash\":0,\"disable_user_extensions\":1}}}");
        assertTrue(ok("GET", "/manage_addons", null).toString().contains("\"manage_addon_id\":" + id));
        assertEquals("204", api("PUT", "/manage_addons/" + id, "{\"manage_addon_name\":\"Blocked add-ons\"}")[0]);
        final JSONObject read = ok("GET", "/manage_addons/" + id, null);
        assertEquals("Blocked add-ons", read.getString("manage_addOn_name"));
        // The site comes back as an object holding its id, not as the bare id that was sent.
        assertEquals(site, read.getJSONArray("addon_payloads").getJSONObject(0).getJSONArray("sites").getJSONObject(0).getLong("id"));
        assertEquals("409", api("POST", "/manage_addons/" + id + "/clone", null)[0]);

        assertEquals("204", api("POST", "/manage_addons/" + id + "/publish", null)[0]);
        // InstallProfile.json holds one PayloadContent entry for each add-on payload, and this
        // policy has one.
        final JSONObject payload = requestData(collection, "InstallProfile.json").getJSONArray("PayloadContent").getJSONObject(0);
        assertEquals("Chrome", payload.getString("TargetBrowser"));
        assertEquals(extensionId, payload.getJSONArray("Blacklist").getString(0));
        assertEquals("addons.families.example", payload.getJSONArray("BlacklistedDomains").getString(0));
        assertEquals("1", payload.getJSONObject("Policies").getString("KeepUserInstalledExtensions"));
        assertEquals("409", api("POST", "/manage_addons/" + id + "/publish", null)[0]);

        assertEquals(2, ok("POST", "/manage_addons/" + id + "/clone", null).getInt("latest_version"));
        assertEquals("204", api("DELETE", "/manage_addons/" + id, null)[0]);
        assertEquals("404", api("POST", "/manage_addons/" + id + "/publish", null)[0]);
    }

    /** Each add-on of a policy with two is published with its own Chrome policies and permissions. */
    @Test
    void addOnPolicyPublishesEachAddOnWithItsOwnPoliciesAndPermissions() throws Exception {
        final long firstAddOn = ok("POST", "/addons", "{\"id\":\"bbbbcccceeeeffffbbbbcccceeeeffff\"}").getLong("binary_id");
        final long secondAddOn = ok("POST", "/addons", "{\"id\":\"ccccddddggggjjjjccccddddggggjjjj\"}").getLong("binary_id");
        final JSONObject created = ok("POST", "/manage_addons", "{\"manage_addon_name\":\"Two add-ons\"}");
        final long id = created.getLong("manage_addOn_id");
        // The two payloads differ in permission id and in disable_user_extensions, so each
        // published entry can be told apart by its values.
        ok("POST", "/manage_addons/" + id + "/addon_payloads", "{\"addon_payloads\":{\"browser_type\":1,\"restrict_addons\":1,\"restrict_domains\":0,\"restrict_permissions\":1,"
                + "\"add_ons\":[{\"binary_id\":" + firstAddOn + "}],\"permissions\":[4],\"policies\":{\"allow_flash\":0,\"disable_user_extensions\":1}}}");
        ok("POST", "/manage_addons/" + id + "/addon_payloads", "{\"addon_payloads\":{\"browser_type\":1,\"restrict_addons\":1,\"restrict_domains\":0,\"restrict_permissions\":1,"
                + "\"add_ons\":[{\"binary_id\":" + secondAddOn + "}],\"permissions\":[22],\"policies\":{\"allow_flash\":1,\"disable_user_extensions\":0}}}");
        assertEquals("204", api("POST", "/manage_addons/" + id + "/publish", null)[0]);

        final JSONArray payloads = requestData(created.getLong("COLLECTION_ID"), "InstallProfile.json").getJSONArray("PayloadContent");
        assertEquals(2, payloads.length(), payloads.toString());
        // The test does not rely on the order of PayloadContent; it recognises each entry by its
        // first blacklisted id. The first add-on must carry KeepUserInstalledExtensions 1 and
        // bookmarks, the second 0 and history.
        for (int i = 0; i < payloads.length(); i++) {
            final JSONObject payload = payloads.getJSONObject(i);
            final boolean first = "bbbbcccceeeeffffbbbbcccceeeeffff".equals(payload.getJSONArray("Blacklist").getString(0));
            assertEquals(first ? "1" : "0", payload.getJSONObject("Policies").getString("KeepUserInstalledExtensions"), payloads.toString());
            assertEquals(first ? "[\"bookmarks\"]" : "[\"history\"]", payload.getJSONArray("BlacklistBasedOnPermissions").toString(), payloads.toString());
        }
    }

    /** The second add-on of a policy, edited to also hold the first add-on's extension, publishes both. */
    @Test
    void editedAddOnGetsTheExtensionAnotherAddOnHas() throws Exception {
        final long firstAddOn = ok("POST", "/addons", "{\"id\":\"ddddeeeeffffggggddddeeeeffffgggg\"}").getLong("binary_id");
        final long secondAddOn = ok("POST", "/addons", "{\"id\":\"eeeeffffgggghhhheeeeffffgggghhhh\"}").getLong("binary_id");
        final JSONObject created = ok("POST", "/manage_addons", "{\"manage_addon_name\":\"Shared add-on\"}");
        final long id = created.getLong("manage_addOn_id");
        // Template payload where %s is the list of add_ons objects, so every add-on is sent with
        // the same settings.
        final String payload = "{\"addon_payloads\":{\"browser_type\":1,\"restrict_addons\":1,\"restrict_domains\":0,\"restrict_permissions\":1,"
                + "\"add_ons\":[%s],\"permissions\":[],\"policies\":{\"allow_flash\":0,\"disable_user_extensions\":0}}}";
        ok("POST", "/manage_addons/" + id + "/addon_payloads", String.format(payload, "{\"binary_id\":" + firstAddOn + "}"));
        // The id of the second payload is read from the create answer, so that the PUT edits that
        // payload and not the first.
        final long second = ok("POST", "/manage_addons/" + id + "/addon_payloads", String.format(payload, "{\"binary_id\":" + secondAddOn + "}"))
                .getJSONArray("addon_payloads").getJSONObject(0).getLong("payload_id");
        // The edit puts both binaries into the second payload, the first add-on's extension after
        // its own.
        ok("PUT", "/manage_addons/" + id + "/addon_payloads/" + second,
                String.format(payload, "{\"binary_id\":" + secondAddOn + "},{\"binary_id\":" + firstAddOn + "}"));
        assertEquals("204", api("POST", "/manage_addons/" + id + "/publish", null)[0]);

        final JSONArray payloads = requestData(created.getLong("COLLECTION_ID"), "InstallProfile.json").getJSONArray("PayloadContent");
        // Gathers the ids of every payload whose blacklist holds the second extension. Comparing
        // with a set of exactly two ids proves the edited payload holds both and nothing more.
        final Set<Object> edited = new HashSet<>();
        for (int i = 0; i < payloads.length(); i++) {
            final List<Object> blacklist = payloads.getJSONObject(i).getJSONArray("Blacklist").toList();
            if (blacklist.contains("eeeeffffgggghhhheeeeffffgggghhhh")) {
                edited.addAll(blacklist);
            }
        }
        assertEquals(Set.of("ddddeeeeffffggggddddeeeeffffgggg", "eeeeffffgggghhhheeeeffffgggghhhh"), edited, payloads.toString());
    }

    @Test
    void downloadAccessPolicyIsPublishedIntoItsFilter() throws Exception {
        final long site = domain("downloads.families.example");
        // Made through the generic /profiles endpoint, with profile_type and the DOWNLOAD_ACCESS
        // payload in one body. download_permission 0 is expected to publish the site as a place to
        // block downloads from.
        final JSONObject created = ok("POST", "/profiles", "{\"profile_name\":\"No downloads\",\"profile_type\":\"64005\","
                + "\"payloads\":{\"DOWNLOAD_ACCESS\":{\"payload_type\":64800,\"download_permission\":0,\"site_id\":[" + site + "]}}}");
        final long id = created.getLong("PROFILE_ID");
        final long collection = created.getLong("COLLECTION_ID");
        // Published through its own /download_access path, which writes download_access.json and
        // the InstallDownloadsFilter.json command that points at it.
        assertEquals("204", api("POST", "/download_access/" + id + "/publish", null)[0]);
        assertEquals("downloads.families.example", new JSONObject(read(file(collection, "download_access.json"))).getJSONArray("urlsToBlockDownloadFrom").getString(0));
        assertTrue(requestData(collection, "InstallDownloadsFilter.json").getString("downloads_filter_url").endsWith("download_access.json"));
        assertEquals("409", api("POST", "/download_access/" + id + "/publish", null)[0]);
        // Cloning goes through the generic /profiles path and answers 200, not 204.
        assertEquals("200", api("POST", "/profiles/" + id + "/clone", null)[0]);
    }

    @Test
    void webSandboxingPolicyIsPublishedIntoItsPage() throws Exception {
        final long site = domain("untrusted.families.example");
        // Same generic create, this time with a WEB_SANDBOXING payload.
        final JSONObject created = ok("POST", "/profiles", "{\"profile_name\":\"Isolate\",\"profile_type\":\"64050\","
                + "\"payloads\":{\"WEB_SANDBOXING\":{\"payload_type\":64210,\"site_id\":[" + site + "]}}}");
        final long id = created.getLong("PROFILE_ID");
        final long collection = created.getLong("COLLECTION_ID");
        // Publishing writes the site into domains.xml as a Domains element and into
        // web_sandboxing.html as a list item. InstallWebSandBoxing.json points at that page.
        assertEquals("204", api("POST", "/web_sandboxing/" + id + "/publish", null)[0]);
        assertTrue(read(file(collection, "domains.xml")).contains("<Domains url=\"untrusted.families.example\"/>"));
        assertTrue(read(file(collection, "web_sandboxing.html")).contains("<li>untrusted.families.example</li>"));
        assertTrue(requestData(collection, "InstallWebSandBoxing.json").getString("sandboxing_url").endsWith("web_sandboxing.html"));
        assertEquals("409", api("POST", "/web_sandboxing/" + id + "/publish", null)[0]);
        assertEquals("200", api("POST", "/profiles/" + id + "/clone", null)[0]);
    }
}
