/*
 * Checks the free edition's licence through the HTTP API of the running test server, signed in as
 * the admin. The tests read the licence details, fill managed computers up to and just past the
 * 25-computer limit, pick more computers than fit, upload a licence file, choose the computers to
 * keep, restart the server with the addon.status setting, and ask BMPAddOnLicenseImpl directly.
 * Managed computers are shared database state across tests. Each test removes the computers it
 * added in a finally block and skips itself through an assumption when other tests left too little
 * room below the limit.
 */
package com.me.bmp.server.license;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.me.mdm.files.FileFacade;

import host.Sql;
import host.TestServer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;

/** The free edition's licence, its limit and the refused licence file. */
class LicenseJobsTest {

    /**
     * Deletes one computer at a time, first its ManagedResourceBsp and ManagedComputer rows and
     * then its Resource row. An id with no rows left simply deletes nothing.
     */
    private static void removeComputers(final List<Long> ids) {
        for (final Long id : ids) {
            Sql.update("DELETE FROM ManagedResourceBsp WHERE MANAGED_RESOURCE_ID = ?", id);
            Sql.update("DELETE FROM ManagedComputer WHERE RESOURCE_ID = ?", id);
            Sql.update("DELETE FROM Resource WHERE RESOURCE_ID = ?", id);
        }
    }

    private static JSONObject details(final String[] admin) throws Exception {
        // The answer is the status code, a newline, then the body. A limit of 2 splits only at the
        // first newline, so a body that holds newlines stays whole.
        final String[] answer = TestServer.request("GET", "/api/v1/bmp/license", null, admin).split("\n", 2);
        assertEquals("200", answer[0]);
        return new JSONObject(answer[1]);
    }

    @Test
    void licenceDetailsShowTheFreeEditionAndWhenItsLimitIsReached() throws Exception {
        final String[] admin = TestServer.signedIn("admin", "admin");
        final JSONObject before = details(admin);
        assertEquals("F", before.getString("license_type"));
        assertEquals("Free", before.getString("product_type"));
        assertEquals("25", before.getString("no_of_computers"));
        assertFalse(before.has("evaluation_days"));
        // Skips the test instead of failing it, because the loop below needs room for at least one
        // computer before the 24th and one more for the 25th.
        assumeTrue(before.getInt("managed_computers") < 24, "Other tests left too many managed computers");
        final List<Long> added = new ArrayList<>();
        try {
            // Tops the count up to 24. For example, with 3 managed computers before, i runs from 3
            // to 23 and adds 21 computers.
            for (int i = before.getInt("managed_computers"); i < 24; i++) {
                added.add(TestServer.managedComputer("LICTEST", "limit-" + i));
            }
            // At 24 of 25 the limit is not yet reached. The 25th computer added next should flip
            // the flag.
            assertFalse(details(admin).getBoolean("is_license_limit_reached"));
            added.add(TestServer.managedComputer("LICTEST", "limit-24"));
            final JSONObject atLimit = details(admin);
            assertEquals(25, atLimit.getInt("managed_computers"));
            assertTrue(atLimit.getBoolean("is_license_limit_reached"));
        } finally {
            // Runs even when an assertion fails, so the licence count goes back down for the other
            // tests.
            removeComputers(added);
        }
    }

    /** Managing computers in the free edition: a pick past the limit adds nothing, and a later pick within it is added. */
    @Test
    void addingComputersPastTheFreeLimitAddsNone() throws Exception {
        final String[] admin = TestServer.signedIn("admin", "admin");
        final String managed = "SELECT COUNT(*) FROM ManagedComputer m JOIN Resource r ON r.RESOURCE_ID = m.RESOURCE_ID WHERE r.DOMAIN_NETBIOS_NAME = 'FREELIMIT'";
        // The domain has to exist before computers can be picked under it.
        assertEquals("200", TestServer.request("POST", "/api/v1/bmp/addomains", "{\"domain_name\":\"FREELIMIT\"}", admin).split("\n", 2)[0]);
        // Room is counted against rows with MANAGED_STATUS 61. For example, 20 such rows leave
        // room for 5.
        final int room = 25 - Integer.parseInt(Sql.queryValue("SELECT COUNT(*) FROM ManagedComputer WHERE MANAGED_STATUS = 61"));
        assumeTrue(room > 0, "Other tests left too many managed computers");
        final List<String> names = new ArrayList<>();
        // The inclusive bound gives room + 1 names. Room 5 gives free-0 to free-5, six names, one
        // more than fits.
        for (int i = 0; i <= room; i++) {
            names.add("free-" + i);
        }
        final String[] refused = TestServer.request("POST", "/api/v1/bmp/devices",
                new JSONObject().put("domain_name", "FREELIMIT").put("manual_computer", String.join(",", names)).toString(), admin).split("\n", 2);
        assertEquals("200", refused[0]);
        // The request still answers 200, but with an empty object, and the count below shows that
        // no computer of the pick was added, not even those that would have fit.
        assertEquals("{}", refused[1]);
        assertEquals("0", Sql.queryValue(managed));
        // A single name fits within the limit, so this pick is managed.
        assertEquals("200", TestServer.request("POST", "/api/v1/bmp/devices", "{\"domain_name\":\"FREELIMIT\",\"manual_computer\":\"free-one\"}", admin)
                .split("\n", 2)[0]);
        assertEquals("1", Sql.queryValue(managed));
        final String id = Sql.queryValue("SELECT RESOURCE_ID FROM Resource WHERE NAME = 'free-one' AND DOMAIN_NETBIOS_NAME = 'FREELIMIT'");
        // Removes the one computer through the API again. The DELETE answers 204.
        assertEquals("204", TestServer.request("DELETE", "/api/v1/bmp/devices/" + id, null, admin).split("\n", 2)[0]);
    }

    @Test
    void uploadedLicenceFileIsRefused() throws Exception {
        final String[] admin = TestServer.signedIn("admin", "admin");
        // Stores a small XML file and gets back the id that the licence upload refers to.
        final long fileId = new FileFacade().addFile("licence.xml", "text/xml", "<licence/>".getBytes(StandardCharsets.UTF_8), 1L);
        final String[] answer = TestServer.request("POST", "/api/v1/bmp/license", "{\"file_id\":" + fileId + "}", admin).split("\n", 2);
        assertEquals("400", answer[0]);
        assertEquals("BSP_LIC0001", new JSONObject(answer[1]).getString("error_code"));
        // After the refusal the licence type is still the free one.
        assertEquals("F", details(admin).getString("license_type"));
    }

    @Test
    void keepingMoreComputersThanTheFreeEditionAllowsIsRefusedButOtherUsersGo() throws Exception {
        final String[] admin = TestServer.signedIn("admin", "admin");
        // Creates a second user so that its sign-in can be tried after the device selection.
        assertEquals("200", TestServer.request("POST", "/api/v1/bmp/users",
                "{\"user_name\":\"technician\",\"password\":\"tech-1\",\"role_id\":\"1\"}", admin).split("\n", 2)[0]);
        final JSONArray ids = new JSONArray();
        // Ids 1 to 26 make one more computer than the 25 the free edition allows.
        for (long i = 1; i <= 26; i++) {
            ids.put(i);
        }
        final String[] answer = TestServer.request("POST", "/api/v1/bmp/license/devices", new JSONObject().put("device_ids", ids).toString(), admin).split("\n", 2);
        assertEquals("200", answer[0]);
        assertFalse(new JSONObject(answer[1]).getBoolean("success"));
        // As coded, the other technicians are deleted before the computers are checked.
        assertNull(TestServer.signIn("technician", "tech-1").get("Authorization"));
    }

    @Test
    void keptComputerStaysManagedTheOthersGoAndTheListenerRecordsTheFreeSelection() throws Exception {
        final String[] admin = TestServer.signedIn("admin", "admin");
        final long kept = TestServer.managedComputer("LICTEST", "kept");
        final long dropped = TestServer.managedComputer("LICTEST", "dropped");
        final JSONArray ids = new JSONArray().put(kept);
        try {
            // Clears the flag first, so finding it as true afterwards shows that this request's
            // listener wrote it.
            Sql.update("DELETE FROM SyMParameter WHERE PARAM_NAME = 'bsp_free_edition_computer_defined'");
            final String[] answer = TestServer.request("POST", "/api/v1/bmp/license/devices", new JSONObject().put("device_ids", ids).toString(), admin).split("\n", 2);
            assertEquals("200", answer[0]);
            assertTrue(new JSONObject(answer[1]).getBoolean("success"));
            // The kept computer keeps MANAGED_STATUS 61. The other computer has no row left in
            // ManagedComputer or ManagedResourceBsp.
            assertEquals("61", Sql.queryValue("SELECT MANAGED_STATUS FROM ManagedComputer WHERE RESOURCE_ID = ?", kept));
            assertNull(Sql.queryValue("SELECT MANAGED_STATUS FROM ManagedComputer WHERE RESOURCE_ID = ?", dropped));
            assertNull(Sql.queryValue("SELECT MANAGED_STATUS FROM ManagedResourceBsp WHERE MANAGED_RESOURCE_ID = ?", dropped));
            assertEquals("true", Sql.queryValue("SELECT PARAM_VALUE FROM SyMParameter WHERE PARAM_NAME = 'bsp_free_edition_computer_defined'"));
        } finally {
            // Also covers the dropped computer, whose rows may already be gone. A delete that
            // finds no row does nothing.
            removeComputers(List.of(kept, dropped));
        }
    }

    /** Through the host's start, the setting addon.status 0 disables the add-on, 1 enables it again. */
    @Test
    void addOnStatusSettingDisablesAndEnablesTheAddOnAtRestart() throws Exception {
        final long pc = TestServer.managedComputer("LICTEST", "addon");
        // removeComputers does not touch Computer, so this row is deleted on its own in the
        // finally block.
        Sql.update("INSERT INTO Computer (RESOURCE_ID, OS_PLATFORM) VALUES (?, 1)", pc);
        final File meta = new File(System.getProperty("server.home"), "webapps/BrowserManager/client-data/bsp-meta.json");
        final String events = "SELECT COUNT(*) FROM EventLog WHERE EVENT_ID = ?";
        // Counts the event before the restarts, so the check at the end looks for exactly one
        // more. Event 50352 is checked as an absolute count of 1 instead.
        final int enabled = Integer.parseInt(Sql.queryValue(events, 50351));
        try {
            // The property is set before each restart, because the value it holds at the host's
            // start decides whether the add-on is disabled or enabled.
            System.setProperty("addon.status", "0");
            TestServer.restart();
            assertEquals("24", Sql.queryValue("SELECT INSTALLATION_STATUS FROM ManagedResourceBsp WHERE MANAGED_RESOURCE_ID = ?", pc));
            assertEquals("1", Sql.queryValue(events, 50352));
            // Removing the metadata file means that finding it again with version 11.1.0 shows the
            // enable pass wrote it anew.
            Files.delete(meta.toPath());
            System.setProperty("addon.status", "1");
            TestServer.restart();
            assertEquals("11.1.0", new JSONObject(Files.readString(meta.toPath())).getString("component_version"));
            assertEquals("22", Sql.queryValue("SELECT INSTALLATION_STATUS FROM ManagedResourceBsp WHERE MANAGED_RESOURCE_ID = ?", pc));
            assertEquals("11.1.0", Sql.queryValue("SELECT COMPONENT_VERSION FROM ManagedResourceBsp WHERE MANAGED_RESOURCE_ID = ?", pc));
            assertEquals(String.valueOf(enabled + 1), Sql.queryValue(events, 50351));
        } finally {
            // The Computer row goes first. removeComputers then deletes the remaining rows of the
            // same id.
            Sql.update("DELETE FROM Computer WHERE RESOURCE_ID = ?", pc);
            removeComputers(List.of(pc));
        }
    }

    @Test
    void addOnViewOfTheFreeEditionHasNoTrialAndTheFreeComputerCount() throws Exception {
        // Makes sure the server, and with it the database, is up before the licence class is used
        // outside a request.
        TestServer.get();
        final BMPAddOnLicenseImpl addOn = new BMPAddOnLicenseImpl();
        assertEquals("F", addOn.getLicenseType());
        assertEquals(0L, addOn.getEvaluationDays());
        assertEquals("25", addOn.getNoOfComputersManaged());
        // 25 computers count as reaching the limit but not exceeding it. Only 26 exceeds it.
        assertTrue(addOn.isComputerLicenseReached(25));
        assertFalse(addOn.isComputerLicenseLimitExceed(25));
        assertTrue(addOn.isComputerLicenseLimitExceed(26));
    }
}
