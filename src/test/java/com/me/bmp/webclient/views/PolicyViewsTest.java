/*
 * Checks the policy views and their cell transformers against one published policy. Setup assigns
 * that policy to one computer directly and also through one custom group, all once before the
 * tests. The order of setup matters: computer and profile must exist before the device assignment,
 * and the group must be created with the computer in it before the profile is assigned to the
 * group. The last test fetches one view twice, with the default session and with a newly made
 * user's session, to compare the columns and menus that role gating removes.
 */
package com.me.bmp.webclient.views;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.me.bmp.server.agent.AgentTestSupport;

import host.TestServer;

import org.json.JSONObject;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The policy views through the table-view servlet, their cell transformers and
 * the role gating of their columns and menus.
 */
class PolicyViewsTest {

    /**
     * Resource id of POL-PC1.
     */
    private static long computer;
    /**
     * Ids from publishedProfile; index 0 is the profile id that every call here uses.
     */
    private static long[] profile;
    /**
     * GROUP_ID of "Views group", read from the create reply.
     */
    private static long group;

    @BeforeAll
    static void policyOnAComputerAndAGroup() throws Exception {
        computer = AgentTestSupport.managedComputers("POLVIEWS", "POL-PC1")[0];
        profile = AgentTestSupport.publishedProfile("Views policy");
        // Direct assignment answers 204 with no body.
        assertEquals("204", TestServer.api("POST", "/profiles/" + profile[0] + "/devices", "{\"device_ids\":[" + computer + "]}")[0]);
        final String[] created = TestServer.api("POST", "/groups", "{\"platform_type\":1,\"name\":\"Views group\",\"description\":\"lab\",\"resource_ids\":[" + computer + "]}");
        assertEquals("200", created[0], created[1]);
        // The id key in this reply is upper case, unlike the snake-case keys of the other replies.
        group = new JSONObject(created[1]).getLong("GROUP_ID");
        assertEquals("204", TestServer.api("POST", "/profiles/" + profile[0] + "/groups", "{\"group_ids\":[" + group + "]}")[0]);
    }

    /** The policy list with its device count and status; the trash list hides the status. */
    @Test
    void policyList() throws Exception {
        final JSONObject policy = Views.row(Views.view("BSPProfileListView", "profile_status=published"), "Profile.PROFILE_NAME", "Views policy");
        assertNotNull(policy);
        // The policy counts one device and one group, from the direct assignment and the group
        // assignment.
        assertEquals(1, policy.getJSONObject("DEVICE_COUNT").getJSONObject("PAYLOAD").getInt("DEVICECOUNT"));
        assertEquals(1, policy.getJSONObject("GROUP_COUNT").getJSONObject("PAYLOAD").getInt("GROUPCOUNT"));
        assertEquals("published", policy.getJSONObject("ProfileStatusDefinition.STATUS_DEF").getJSONObject("PAYLOAD").getString("status"));
        // The draft filter leaves the published policy out.
        assertNull(Views.row(Views.view("BSPProfileListView", "profile_status=draft"), "Profile.PROFILE_NAME", "Views policy"));
        final JSONObject trash = Views.view("BSPProfileTrashListView", "trash=true");
        // The trash view leaves out the status column itself, not just its values.
        assertFalse(trash.getJSONArray("columns").toList().contains("ProfileStatusDefinition.STATUS_DEF"));
        assertNull(Views.row(trash, "Profile.PROFILE_NAME", "Views policy"));
    }

    /** The computers and groups of one policy with the state of its deployment. */
    @Test
    void computersAndGroupsOfAPolicy() throws Exception {
        final JSONObject pc = Views.row(Views.view("BSPProfilecomputerassociate", "PROFILE_ID=" + profile[0]), "Resource.NAME", "POL-PC1");
        // Right after assignment the computer's status reads as in progress, so the failed filter
        // below finds no rows.
        assertEquals("Policy deployment in progress.", pc.getJSONObject("CollnToResources.STATUS").getString("VALUE"));
        assertEquals(0, Views.view("BSPProfilecomputerassociate", "PROFILE_ID=" + profile[0] + "&individual_profile_computer_status=failed")
                .getJSONArray("rows").length());
        final JSONObject groups = Views.view("BSPGroupsassociatedwithprofile", "PROFILE_ID=" + profile[0]);
        assertEquals(1, Views.row(groups, "Resource.NAME", "Views group").getJSONObject("CustomGroup.RESOURCE_ID").getInt("VALUE"));
        // profiletype=general lists the computer's one general policy.
        assertEquals(1, Views.view("BSPDeviceProfiles", "resource_id=" + computer + "&profiletype=general").getJSONArray("rows").length());
    }

    /** The custom groups with their counts, one group's computers and policies. */
    @Test
    void customGroups() throws Exception {
        final JSONObject summary = Views.row(Views.view("BSPCustomGroupSummary", ""), "Resource.NAME", "Views group");
        assertEquals(1, summary.getJSONObject("COMPUTER_COUNT").getJSONObject("PAYLOAD").getInt("COMPUTERCOUNT"));
        assertEquals(1, summary.getJSONObject("POLICY_COUNT").getJSONObject("PAYLOAD").getInt("POLICYCOUNT"));
        assertNotNull(Views.row(Views.view("BSPCustomgroupcomputers", "customGroupId=" + group), "Resource.NAME", "POL-PC1"));
        final JSONObject policies = Views.view("BSPCustomgroupprofiles", "customGroupId=" + group + "&profiletype=general");
        // isTrash is the Boolean false for a policy that is published and not in the trash.
        assertEquals(false, Views.row(policies, "Profile.PROFILE_NAME", "Views policy").getJSONObject("Profile.PROFILE_NAME").getJSONObject("PAYLOAD")
                .get("isTrash"));
        // The group has no policies of the extension type.
        assertEquals(0, Views.view("BSPCustomgroupprofiles", "customGroupId=" + group + "&profiletype=extension").getJSONArray("rows").length());
    }

    /** The web-domain groups with their domain count. */
    @Test
    void webDomainGroups() throws Exception {
        // The status of this add is not checked, but its body must still hold webdomain_id.
        final String[] domain = TestServer.api("POST", "/webdomains", "{\"webdomain_name\":\"views.example.org\"}");
        final String[] added = TestServer.api("POST", "/webdomain-groups", "{\"webdomain_group_name\":\"Views domains\"}");
        assertEquals("200", added[0], added[1]);
        final long domainGroup = new JSONObject(added[1]).getLong("webdomain_group_id");
        assertEquals("200", TestServer.api("PUT", "/webdomain-groups/" + domainGroup + "/webdomains",
                "{\"webdomain_ids\":[" + new JSONObject(domain[1]).getLong("webdomain_id") + "]}")[0]);
        final JSONObject row = Views.row(Views.view("BSPWebDomainGroups", ""), "WebDomainGroup.GROUP_NAME", "Views domains");
        // The domain count is read straight from VALUE, with no payload.
        assertEquals(1, row.getJSONObject("webdomaincount").getInt("VALUE"));
        assertNotNull(Views.row(Views.view("BSPWebDomainGroupList", ""), "WebDomainGroup.GROUP_NAME", "Views domains"));
    }

    /** A user without a write role sees no ACTION column and no add or remove menu. */
    @Test
    void readOnlyUserSeesNoActions() throws Exception {
        // Without credentials Views.view uses its default session, which sees the ACTION column,
        // two menus and enabled actions.
        final JSONObject admin = Views.view("customgroupcomputersummary", "customGroupId=" + group);
        assertTrue(admin.getJSONArray("columns").toList().contains("ACTION"));
        assertEquals(2, admin.getJSONArray("menus").length());
        final JSONObject action = Views.row(admin, "Resource.NAME", "POL-PC1").getJSONObject("ACTION").getJSONObject("PAYLOAD");
        assertEquals(false, action.get("disable"));

        // The user is built row by row in the Aaa tables: user, active status, login, account,
        // then a password. Each insert uses the id that an earlier one returned, so the order
        // matters, and no role row is added.
        final long user = (Long) Views.add("AaaUser", "FIRST_NAME", "viewer").get("USER_ID");
        Views.add("AaaUserStatus", "USER_ID", user, "STATUS", "ACTIVE");
        final long login = (Long) Views.add("AaaLogin", "USER_ID", user, "NAME", "viewer", "DOMAINNAME", "-").get("LOGIN_ID");
        Views.add("AaaAccount", "LOGIN_ID", login);
        host.Users.setPassword(login, "viewer-pass");
        // The same view, now fetched with the viewer's sign-in.
        final JSONObject viewer = Views.view("customgroupcomputersummary", "customGroupId=" + group, Views.signIn("viewer", "viewer-pass"));
        assertFalse(viewer.getJSONArray("columns").toList().contains("ACTION"));
        assertEquals(0, viewer.getJSONArray("menus").length());
        // Read access remains, so the row is still listed.
        assertNotNull(Views.row(viewer, "Resource.NAME", "POL-PC1"));
    }
}
