/*
 * Drives the profile REST API of the shared test server through TestServer.api, which returns the
 * status code and body as a two-element array. createProfile makes a profile with a Chrome and a
 * Firefox home page payload. Tests then add payloads by type, modify, publish, clone, trash and
 * delete through the API. The helpers read a profile back, find a payload by its CONFIG_NAME,
 * check the profile listing, and parse the install and remove command files that publishing writes
 * under server.home. Profiles persist across tests, so each test uses its own profile and the
 * summary test compares counts against a baseline.
 */
package com.me.bmp.server.profiles;

import static host.TestServer.api;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;

/**
 * Profiles through the API, signed in as the admin: list, create, get, modify and delete,
 * payloads, publish and its command files, clone, trash and restore, summaries, the profiles
 * of a device, payload forms to rows and back, and the rules
 * they rest on.
 */
class ProfileJobsTest {

    /**
     * Base path of every profile request. Single profiles, payloads, publish, clone, trash and
     * summary are paths below it.
     */
    private static final String PROFILES = "/profiles";

    /** Creates a profile with a Chrome and a Firefox home page payload; returns it as read back. */
    private static JSONObject createProfile(final String name) throws Exception {
        // Both payloads go in one create request, keyed by payload name. Their URLs are what later
        // assertions look for in rows and command files.
        final String body = "{\"profile_name\":\"" + name + "\",\"profile_type\":\"64001\",\"profile_description\":\"Home pages\","
                + "\"payloads\":{\"CHROME_HOMEPAGE_POLICY\":{\"home_page_location\":\"https://intranet.example\",\"restore_on_startup\":4},"
                + "\"FIREFOX_HOMEPAGE_POLICY\":{\"home_page_location\":\"https://portal.example\"}}}";
        final String[] answer = api("POST", PROFILES, body);
        // The body is the failure message, so an error answer shows its code.
        assertEquals("200", answer[0], answer[1]);
        return new JSONObject(answer[1]);
    }

    private static JSONObject getProfile(final long profileId) throws Exception {
        final String[] answer = api("GET", PROFILES + "/" + profileId, null);
        assertEquals("200", answer[0], answer[1]);
        return new JSONObject(answer[1]);
    }

    /**
     * Returns the first payload whose CONFIG_NAME matches. optString gives an empty string for
     * entries without that key, so they never match, and no match fails with the whole profile in
     * the message.
     */
    private static JSONObject payload(final JSONObject profile, final String label) {
        final JSONArray payloads = profile.getJSONArray("payloads");
        for (int i = 0; i < payloads.length(); i++) {
            if (label.equals(payloads.getJSONObject(i).optString("CONFIG_NAME"))) {
                return payloads.getJSONObject(i);
            }
        }
        throw new AssertionError("No payload " + label + " in " + profile);
    }

    private static boolean listed(final long profileId) throws Exception {
        // A single page of up to 500 profiles, so a profile beyond that page would read as not
        // listed.
        final String[] answer = api("GET", PROFILES + "?limit=500", null);
        assertEquals("200", answer[0], answer[1]);
        final JSONArray profiles = new JSONObject(answer[1]).getJSONArray("profiles");
        for (int i = 0; i < profiles.length(); i++) {
            if (profiles.getJSONObject(i).getLong("profileid") == profileId) {
                return true;
            }
        }
        return false;
    }

    private static Path commandFile(final long collectionId, final String name) throws Exception {
        // Publishing writes one directory per collection id, holding install_profile.json and
        // remove_profile.json.
        return Paths.get(System.getProperty("server.home"), "webapps", "BrowserManager", "client-data", "1", "bmp", "profiles", String.valueOf(collectionId), name);
    }

    /** The payloads of a command file's configuration, with their identifiers and names, by payload type. */
    private static JSONObject payloads(final Path file) throws Exception {
        // The payloads sit under Command, RequestData and PayloadContent. They are keyed by
        // PayloadType, so a later payload of the same type replaces an earlier one in the result.
        final JSONObject command = new JSONObject(new String(Files.readAllBytes(file), StandardCharsets.UTF_8));
        final JSONArray content = command.getJSONObject("Command").getJSONObject("RequestData").getJSONArray("PayloadContent");
        final JSONObject byType = new JSONObject();
        for (int i = 0; i < content.length(); i++) {
            byType.put(content.getJSONObject(i).getString("PayloadType"), content.getJSONObject(i));
        }
        return byType;
    }

    /** The settings payloads of a command file's configuration, by payload type. */
    private static JSONObject payloadContent(final Path file) throws Exception {
        final JSONObject payloads = payloads(file);
        final JSONObject byType = new JSONObject();
        for (final String type : payloads.keySet()) {
            // Each payload entry nests its settings in an object named after its own type, and
            // only that inner object is kept.
            byType.put(type, payloads.getJSONObject(type).getJSONObject(type));
        }
        return byType;
    }

    @Test
    void profileIsCreatedListedReadModifiedAndDeleted() throws Exception {
        final JSONObject created = createProfile("Lifecycle policy");
        // The response to create uses upper-case column names such as PROFILE_ID and PROFILE_NAME.
        final long id = created.getLong("PROFILE_ID");
        assertEquals("Lifecycle policy", created.getString("PROFILE_NAME"));
        assertEquals("https://intranet.example", payload(created, "CHROME_HOMEPAGE_POLICY").getString("HOME_PAGE_LOCATION"));
        assertEquals("https://portal.example", payload(created, "FIREFOX_HOMEPAGE_POLICY").getString("HOME_PAGE_LOCATION"));
        assertTrue(listed(id));

        // The PUT carries only a name and description. The description change is read back with a
        // separate GET.
        final String[] modified = api("PUT", PROFILES + "/" + id, "{\"profile_name\":\"Lifecycle renamed\",\"profile_description\":\"New text\"}");
        assertEquals("200", modified[0], modified[1]);
        assertEquals("Lifecycle renamed", new JSONObject(modified[1]).getString("PROFILE_NAME"));
        assertEquals("New text", getProfile(id).getString("PROFILE_DESCRIPTION"));

        assertEquals("204", api("DELETE", PROFILES + "/" + id, null)[0]);
        // The deleted profile is gone from the list, and publishing it answers 404.
        assertFalse(listed(id));
        // Publishing checks that the profile exists.
        assertEquals("404", api("POST", PROFILES + "/" + id + "/publish", null)[0]);
    }

    @Test
    void profilesNamedInTheBodyOfADeleteAreDeleted() throws Exception {
        final long id = createProfile("Bulk delete policy").getLong("PROFILE_ID");
        // DELETE on the collection path takes the ids in its body instead of in the path.
        final String[] deleted = api("DELETE", PROFILES, "{\"profile_ids\":[" + id + "]}");
        assertEquals("204", deleted[0], deleted[1]);
        assertFalse(listed(id));
        // The row count of 0 shows the row itself is removed, not only hidden from the list.
        assertEquals("0", host.Sql.queryValue("SELECT COUNT(*) FROM Profile WHERE PROFILE_ID = ?", id));
    }

    @Test
    void createWithoutTypeIsRefusedWithTheFacadesCode() throws Exception {
        // The body has a name but no profile_type.
        assertEquals("COM0014", new JSONObject(api("POST", PROFILES, "{\"profile_name\":\"No type\"}")[1]).getString("error_code"));
    }

    @Test
    void payloadsOfEachFamilyAreAddedReadModifiedAndDeleted() throws Exception {
        final long id = createProfile("Payload families policy").getLong("PROFILE_ID");
        // A request takes lower-case keys with a payload_type. The answer lists the new payload
        // first, and its id is used for the calls below.
        final String[] ie = api("POST", PROFILES + "/" + id + "/payloads", "{\"payloads\":{\"payload_type\":64052,\"prevent_override\":1,\"auto_search\":3}}");
        assertEquals("200", ie[0], ie[1]);
        final JSONObject iePayload = new JSONObject(ie[1]).getJSONArray("payloads").getJSONObject(0);
        assertEquals(64052, iePayload.getInt("payload_type"));
        final long ieId = iePayload.getLong("payload_id");
        final String[] edge = api("POST", PROFILES + "/" + id + "/payloads", "{\"payloads\":{\"payload_type\":64075,\"allow_popups\":0}}");
        assertEquals("200", edge[0], edge[1]);
        // Read back, settings carry upper-case names, so allow_popups comes back as ALLOW_POPUPS.
        assertEquals(0, new JSONObject(edge[1]).getJSONArray("payloads").getJSONObject(0).getInt("ALLOW_POPUPS"));

        // Sends only prevent_override. The GET that follows shows auto_search still 3, so a PUT
        // changes just the given settings.
        final String[] changed = api("PUT", PROFILES + "/" + id + "/payloads/" + ieId, "{\"payloads\":{\"prevent_override\":0}}");
        assertEquals("200", changed[0], changed[1]);
        final String[] read = api("GET", PROFILES + "/" + id + "/payloads/" + ieId, null);
        final JSONObject readPayload = new JSONObject(read[1]).getJSONArray("payloads").getJSONObject(0);
        assertEquals(0, readPayload.getInt("PREVENT_OVERRIDE"));
        assertEquals(3, readPayload.getInt("AUTO_SEARCH"));
        // Payload type 64052 is kept in its table, one row per payload.
        assertEquals("0", host.Sql.queryValue("SELECT PREVENT_OVERRIDE FROM IESecurityPayload WHERE CONFIG_DATA_ITEM_ID = ?", ieId));
        // Two home page payloads from createProfile plus the two added here make 4. Deleting one
        // leaves 3.
        assertEquals(4, getProfile(id).getJSONArray("payloads").length());

        assertEquals("204", api("DELETE", PROFILES + "/" + id + "/payloads/" + ieId, null)[0]);
        assertEquals(3, getProfile(id).getJSONArray("payloads").length());
        // Deleting the same payload again answers 404.
        assertEquals("404", api("DELETE", PROFILES + "/" + id + "/payloads/" + ieId, null)[0]);
    }

    /** An unknown payload id is not found, and a payload of a published profile is not modified. */
    @Test
    void unknownPayloadIsNotFoundAndPublishedPayloadIsNotModified() throws Exception {
        final JSONObject profile = createProfile("Payload rules policy");
        final long id = profile.getLong("PROFILE_ID");
        // The payload id belongs to no payload of this profile.
        assertEquals("404", api("GET", PROFILES + "/" + id + "/payloads/987654", null)[0]);
        final long chrome = payload(profile, "CHROME_HOMEPAGE_POLICY").getLong("payload_id");
        assertEquals("204", api("POST", PROFILES + "/" + id + "/publish", null)[0]);
        final String[] changed = api("PUT", PROFILES + "/" + id + "/payloads/" + chrome, "{\"payloads\":{\"home_page_location\":\"https://other.example\"}}");
        // After publishing, a change to the payload answers 409, and the home page URL read back
        // is unchanged.
        assertEquals("409", changed[0], changed[1]);
        assertEquals("https://intranet.example", payload(getProfile(id), "CHROME_HOMEPAGE_POLICY").getString("HOME_PAGE_LOCATION"));
    }

    @Test
    void publishWritesInstallAndRemoveFilesFromTheRows() throws Exception {
        final JSONObject profile = createProfile("Publish policy");
        final long id = profile.getLong("PROFILE_ID");
        final long collection = profile.getLong("COLLECTION_ID");
        assertEquals("204", api("POST", PROFILES + "/" + id + "/publish", null)[0]);

        final JSONObject install = payloadContent(commandFile(collection, "install_profile.json"));
        // The install file uses the payload keys HomepageLocation for Chrome and FFHomePage for
        // Firefox. The remove file puts "-1" under those same keys.
        assertEquals("https://intranet.example", install.getJSONObject("CHROME_HOMEPAGE_POLICY").getString("HomepageLocation"));
        assertEquals("https://portal.example", install.getJSONObject("FIREFOX_HOMEPAGE_POLICY").getString("FFHomePage"));
        final JSONObject remove = payloadContent(commandFile(collection, "remove_profile.json"));
        assertEquals("-1", remove.getJSONObject("CHROME_HOMEPAGE_POLICY").getString("HomepageLocation"));
        assertEquals("-1", remove.getJSONObject("FIREFOX_HOMEPAGE_POLICY").getString("FFHomePage"));
        // The first publish makes version 1 the latest published version.
        assertEquals(1, getProfile(id).getInt("latest_published_version"));
    }

    /** The Chrome security payload publishes proceed-anyway apart from screenshots, and the specific autofill settings over the general one. */
    @Test
    void chromeSecurityPayloadPublishesItsSettingsUnderTheirOwnKeys() throws Exception {
        final JSONObject profile = createProfile("Chrome security policy");
        final long id = profile.getLong("PROFILE_ID");
        // The general autofill setting is 1 while the card and address settings are 0. The file
        // must keep each under its own key.
        final String[] added = api("POST", PROFILES + "/" + id + "/payloads", "{\"payloads\":{\"payload_type\":64001,\"disable_screenshots\":1,"
                + "\"disable_safe_browsing_proceed_anyway\":0,\"auto_fill_enabled\":1,\"autofill_creditcard_enable\":0,\"autofill_address_enable\":0}}");
        assertEquals("200", added[0], added[1]);
        assertEquals("204", api("POST", PROFILES + "/" + id + "/publish", null)[0]);
        final JSONObject security = payloadContent(commandFile(profile.getLong("COLLECTION_ID"), "install_profile.json")).getJSONObject("CHROME_SECURITY_POLICY");
        assertEquals("0", security.getString("DisableSafeBrowsingProceedAnyway"), security.toString());
        assertEquals("1", security.getString("DisableScreenshots"), security.toString());
        assertEquals("1", security.getString("AutoFillEnabled"), security.toString());
        assertEquals("0", security.getString("AutofillCreditCardEnabled"), security.toString());
        assertEquals("0", security.getString("AutofillAddressEnabled"), security.toString());
    }

    /** The Edge content payload goes under its own name, not the IE add-on policy's, and the data leakage payload takes its geolocation. */
    @Test
    void edgeContentAndDataLeakagePayloadsArePublishedWithTheirOwnSettings() throws Exception {
        final JSONObject profile = createProfile("Edge and leakage policy");
        final long id = profile.getLong("PROFILE_ID");
        // Adds two more payloads next to the home page ones. Each answer's status is checked
        // before publishing.
        assertEquals("200", api("POST", PROFILES + "/" + id + "/payloads", "{\"payloads\":{\"payload_type\":64075,\"allow_popups\":0}}")[0]);
        assertEquals("200", api("POST", PROFILES + "/" + id + "/payloads", "{\"payloads\":{\"payload_type\":64201,\"geolocation\":0}}")[0]);
        assertEquals("204", api("POST", PROFILES + "/" + id + "/publish", null)[0]);
        final JSONObject install = payloads(commandFile(profile.getLong("COLLECTION_ID"), "install_profile.json"));
        final JSONObject edge = install.getJSONObject("EDGE_CONTENT_PAYLOAD");
        // The Edge payload's display name shows which name it was published under.
        assertEquals("Edge Content Payload", edge.getString("PayloadDisplayName"), edge.toString());
        // Geolocation 0 is sent as 2.
        final JSONObject leakage = install.getJSONObject("DATA_LEAKAGE_PAYLOAD").getJSONObject("DATA_LEAKAGE_PAYLOAD");
        assertEquals("2", leakage.optString("DefaultGeolocationSetting"), leakage.toString());
    }

    @Test
    void publishedProfileIsNotPublishedAgainAndUnpublishedIsNotCloned() throws Exception {
        final long id = createProfile("Rule policy").getLong("PROFILE_ID");
        // Cloning a draft answers 409. Publishing twice answers 409 on the second call.
        assertEquals("409", api("POST", PROFILES + "/" + id + "/clone", null)[0]);
        assertEquals("204", api("POST", PROFILES + "/" + id + "/publish", null)[0]);
        assertEquals("409", api("POST", PROFILES + "/" + id + "/publish", null)[0]);
    }

    @Test
    void cloneOfPublishedProfileIsItsNextVersionWithThePayloads() throws Exception {
        final JSONObject profile = createProfile("Clone policy");
        final long id = profile.getLong("PROFILE_ID");
        final long firstItem = payload(profile, "CHROME_HOMEPAGE_POLICY").getLong("payload_id");
        assertEquals("204", api("POST", PROFILES + "/" + id + "/publish", null)[0]);
        // The clone stays under the same profile id and becomes version 2, while version 1 stays
        // the published one.
        final String[] cloned = api("POST", PROFILES + "/" + id + "/clone", null);
        assertEquals("200", cloned[0], cloned[1]);

        final JSONObject next = getProfile(id);
        assertEquals(2, next.getInt("latest_version"));
        assertEquals(1, next.getInt("latest_published_version"));
        final JSONObject chrome = payload(next, "CHROME_HOMEPAGE_POLICY");
        assertEquals("https://intranet.example", chrome.getString("HOME_PAGE_LOCATION"));
        // The clone has its own payload ids, with the same URL as version 1.
        assertTrue(chrome.getLong("payload_id") != firstItem);
        // The new version is a draft again, so it can be published.
        assertEquals("204", api("POST", PROFILES + "/" + id + "/publish", null)[0]);
    }

    /** The clone's SmartScreen payload has a row of its own: editing the new version leaves the published one. */
    @Test
    void cloneOfSmartScreenPayloadIsEditedApartFromThePublishedOne() throws Exception {
        final long id = createProfile("SmartScreen policy").getLong("PROFILE_ID");
        final String[] added = api("POST", PROFILES + "/" + id + "/payloads", "{\"payloads\":{\"payload_type\":64150,\"allow_smart_screen\":1}}");
        assertEquals("200", added[0], added[1]);
        // The payload id of version 1, taken before the clone.
        final long published = new JSONObject(added[1]).getJSONArray("payloads").getJSONObject(0).getLong("payload_id");
        assertEquals("204", api("POST", PROFILES + "/" + id + "/publish", null)[0]);
        assertEquals("200", api("POST", PROFILES + "/" + id + "/clone", null)[0]);
        // After the clone, the payload read back belongs to the draft version 2.
        final long draft = payload(getProfile(id), "DEFENDER_SMART_SCREEN_PAYLOAD").getLong("payload_id");
        final String[] edited = api("PUT", PROFILES + "/" + id + "/payloads/" + draft, "{\"payloads\":{\"allow_smart_screen\":0}}");
        assertEquals("200", edited[0], edited[1]);
        // The join follows the relation from the version 1 payload id to its SmartScreen row,
        // which must still hold 1 after the draft was set to 0.
        assertEquals("1", host.Sql.queryValue("SELECT s.ALLOW_SMART_SCREEN FROM DefaultSmartScreen s JOIN DefaultSmartScreenConfigDataItemRelation r"
                + " ON r.DEFAULT_SMART_SCREEN_ID = s.DEFAULT_SMART_SCREEN_ID WHERE r.CONFIG_DATA_ITEM_ID = ?", published));
    }

    /** Each bookmark payload's clone has only its own folders, not those of the other bookmark payload too. */
    @Test
    void cloneOfTwoBookmarkPayloadsCopiesEachOnce() throws Exception {
        final long id = createProfile("Bookmark policy").getLong("PROFILE_ID");
        for (final String folder : new String[] {"Intranet", "Tools"}) {
            // Each request adds one bookmark payload with one folder holding one link, named after
            // the folder.
            final String[] added = api("POST", PROFILES + "/" + id + "/payloads", "{\"payloads\":{\"payload_type\":64600,\"managed_bookmarks\":[{\"type\":20,\"name\":\""
                    + folder + "\",\"value\":[{\"type\":1,\"name\":\"Home\",\"value\":\"https://" + folder.toLowerCase() + ".bookmarks.example\"}]}]}}");
            assertEquals("200", added[0], added[1]);
        }
        // The first BOOKMARK_MANAGEMENT_PAYLOAD read back lists both folders, 2 in all. After the
        // clone the same list must come back, not 4.
        final JSONArray bookmarks = payload(getProfile(id), "BOOKMARK_MANAGEMENT_PAYLOAD").getJSONArray("managed_bookmarks");
        assertEquals(2, bookmarks.length(), bookmarks.toString());
        assertEquals("204", api("POST", PROFILES + "/" + id + "/publish", null)[0]);
        assertEquals("200", api("POST", PROFILES + "/" + id + "/clone", null)[0]);
        final JSONObject next = getProfile(id);
        assertEquals(2, next.getInt("latest_version"));
        assertEquals(bookmarks.toString(), payload(next, "BOOKMARK_MANAGEMENT_PAYLOAD").getJSONArray("managed_bookmarks").toString());
    }

    @Test
    void profileIsMovedToTrashAndRestored() throws Exception {
        final long id = createProfile("Trash policy").getLong("PROFILE_ID");
        // Trash hides the profile from the list. DELETE on the trash path brings it back.
        assertEquals("204", api("POST", PROFILES + "/" + id + "/trash", null)[0]);
        assertFalse(listed(id));
        assertEquals("204", api("DELETE", PROFILES + "/" + id + "/trash", null)[0]);
        assertTrue(listed(id));
    }

    @Test
    void summariesCountProfilesAndTellTheVersion() throws Exception {
        // Counts taken before this test's profiles, because earlier tests leave theirs in place.
        final JSONObject before = new JSONObject(api("GET", PROFILES + "/summary", null)[1]);
        final long id = createProfile("Summary policy").getLong("PROFILE_ID");
        createProfile("Summary draft");
        assertEquals("204", api("POST", PROFILES + "/" + id + "/publish", null)[0]);
        final String[] overall = api("GET", PROFILES + "/summary", null);
        assertEquals("200", overall[0], overall[1]);
        final JSONObject after = new JSONObject(overall[1]);
        // Two profiles were created and one published, so the total rises by 2 and the published
        // count by 1.
        assertEquals(before.getInt("total_count") + 2, after.getInt("total_count"), overall[1]);
        assertEquals(before.getInt("published_count") + 1, after.getInt("published_count"), overall[1]);
        // Drafts are the profiles not published. For example, 10 in total with 4 published gives
        // 6.
        assertEquals(after.getInt("total_count") - after.getInt("published_count"), after.getInt("draft"));

        final String[] one = api("GET", PROFILES + "/" + id + "/summary", null);
        assertEquals("200", one[0], one[1]);
        final JSONObject summary = new JSONObject(one[1]);
        // A profile published once and never cloned is at version 1, with no devices.
        assertEquals(1, summary.getInt("latest_version"));
        assertEquals(0, summary.getInt("associated_devices"));
        assertTrue(summary.has("created_time"));
    }

    @Test
    void publishedProfilesAreOfferedForADevice() throws Exception {
        final long draft = createProfile("Offered draft").getLong("PROFILE_ID");
        final long published = createProfile("Offered published").getLong("PROFILE_ID");
        assertEquals("204", api("POST", PROFILES + "/" + published + "/publish", null)[0]);
        // With criteria=associate, the list offers profiles for the device: the published one and
        // not the draft.
        final String[] answer = api("GET", "/devices/9999/profiles?criteria=associate&limit=500", null);
        assertEquals("200", answer[0], answer[1]);
        final String listedIds = new JSONObject(answer[1]).getJSONArray("profiles").toString();
        assertTrue(listedIds.contains("\"profileid\":" + published), listedIds);
        assertFalse(listedIds.contains("\"profileid\":" + draft), listedIds);
        // None is on the device yet.
        assertEquals("200", api("GET", "/devices/9999/profiles", null)[0]);
    }

    @Test
    void ieZonesPayloadGoesThroughItsFormBeanToRowsAndToTheCommandFile() throws Exception {
        final JSONObject profile = createProfile("IE zones policy");
        final long id = profile.getLong("PROFILE_ID");
        final String[] added = api("POST", PROFILES + "/" + id + "/payloads",
                "{\"payloads\":{\"payload_type\":64051,\"zones\":[{\"zone_id\":1,\"active_scripting\":3},{\"zone_id\":3,\"active_scripting\":0}]}}");
        assertEquals("200", added[0], added[1]);
        // The payload answer holds both zones under ZONES.
        final JSONArray zones = new JSONObject(added[1]).getJSONArray("payloads").getJSONObject(0).getJSONArray("ZONES");
        assertEquals(2, zones.length());
        assertEquals("204", api("POST", PROFILES + "/" + id + "/publish", null)[0]);
        // Active scripting is value 1400 of each zone's key.
        final JSONObject zonesPayload = payloadContent(commandFile(profile.getLong("COLLECTION_ID"), "install_profile.json")).getJSONObject("IE_ZONES_POLICY");
        // Each zone gets its own key in the command file, with the zone id in the middle of the
        // key.
        assertEquals("3", zonesPayload.getString("Zones\\1\\1400"));
        assertEquals("0", zonesPayload.getString("Zones\\3\\1400"));
    }

    @Test
    void urlListPayloadTakesOnlyKnownSites() throws Exception {
        final long id = createProfile("URL policy").getLong("PROFILE_ID");
        // 987654 names no known site, so the payload is refused with 400 and error code
        // BSP_COM0022.
        final String[] answer = api("POST", PROFILES + "/" + id + "/payloads", "{\"payloads\":{\"payload_type\":64300,\"url_whitelist\":[987654]}}");
        assertEquals("400", answer[0], answer[1]);
        assertEquals("BSP_COM0022", new JSONObject(answer[1]).getString("error_code"));
    }
}
