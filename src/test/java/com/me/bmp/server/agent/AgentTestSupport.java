package com.me.bmp.server.agent;

import static host.TestServer.api;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.json.JSONArray;
import org.json.JSONObject;

import host.TestServer;

/**
 * What the agent tests share: an agent played by an HTTP client posting the JSON the agent
 * servlets read.
 */
public final class AgentTestSupport {

    private AgentTestSupport() {
    }

    /** The agent's post to one of its servlets; returns the body. */
    public static String agent(final String path, final JSONObject json) throws Exception {
        final String[] answer = TestServer.request("POST", path, json.toString()).split("\n", 2);
        assertEquals("200", answer[0]);
        return answer.length > 1 ? answer[1] : "";
    }

    /** The agent's command poll (Idle), or its result of a command; returns the next command. */
    public static String poll(final long resourceId, final JSONObject result) throws Exception {
        final JSONObject request = result == null ? new JSONObject().put("Status", "Idle") : result;
        return agent("/api/v1/bmp/agent/devices", request.put("RESOURCE_ID", resourceId));
    }

    /**
     * Manages computers of a workgroup (adding the workgroup first) and lets their agents
     * (version 11.1.0) report the installation; returns their resource ids.
     */
    public static long[] managedComputers(final String workgroup, final String... names) throws Exception {
        assertEquals("200", api("POST", "/addomains", new JSONObject().put("domain_name", workgroup).toString())[0]);
        final String[] added = api("POST", "/devices", new JSONObject().put("domain_name", workgroup).put("manual_computer", String.join(",", names)).toString());
        assertEquals("200", added[0], added[1]);
        final long[] ids = new long[names.length];
        for (int i = 0; i < names.length; i++) {
            ids[i] = installAgent(workgroup, names[i], "11.1.0");
        }
        return ids;
    }

    /** The agent of the managed computer reports its installation; returns the computer's id. */
    public static long installAgent(final String workgroup, final String name, final String version) throws Exception {
        final JSONObject data = new JSONObject().put("NAME", name).put("DOMAIN_NETBIOS_NAME", workgroup).put("INSTALLATION_STATUS", "22")
                .put("AGENT_VERSION", version).put("INSTALL_SOURCE", "Manual");
        assertEquals("success", agent("/bmp/agent/status", new JSONObject().put("MessageData", data)));
        return Long.parseLong(value("SELECT RESOURCE_ID FROM Resource WHERE NAME = ? AND DOMAIN_NETBIOS_NAME = ?", name, workgroup));
    }

    /** The agent's result of a command: acknowledged, with empty response data. */
    public static JSONObject result(final String command) {
        return new JSONObject().put("Status", "Acknowledged").put("CommandUUID", new JSONObject(command).getString("CommandUUID"))
                .put("CommandResponse", new JSONObject().put("ResponseData", new JSONObject()));
    }

    /** Polls as the agent, handing in each command's result, until no command is left; returns the request types. */
    public static String drain(final long resourceId) throws Exception {
        final StringBuilder types = new StringBuilder();
        String answer = poll(resourceId, null);
        for (int i = 0; i < 20 && !answer.equals("{}"); i++) {
            if (answer.isEmpty()) {
                answer = poll(resourceId, null);
                continue;
            }
            types.append(new JSONObject(answer).getJSONObject("Command").getString("RequestType")).append(' ');
            answer = poll(resourceId, result(answer));
        }
        return types.toString().trim();
    }

    /** A published profile with a Chrome home page; returns {profile id, collection id}. */
    public static long[] publishedProfile(final String name) throws Exception {
        final String body = "{\"profile_name\":\"" + name + "\",\"profile_type\":\"64001\",\"payloads\":{\"CHROME_HOMEPAGE_POLICY\":"
                + "{\"home_page_location\":\"https://intranet.example\",\"restore_on_startup\":4}}}";
        final String[] created = api("POST", "/profiles", body);
        assertEquals("200", created[0], created[1]);
        final JSONObject profile = new JSONObject(created[1]);
        final long id = profile.getLong("PROFILE_ID");
        assertEquals("204", api("POST", "/profiles/" + id + "/publish", null)[0]);
        return new long[] {id, profile.getLong("COLLECTION_ID")};
    }

    public static JSONArray ids(final long... ids) {
        final JSONArray array = new JSONArray();
        for (final long id : ids) {
            array.put(id);
        }
        return array;
    }

    public static String value(final String sql, final Object... params) {
        return host.Sql.queryValue(sql, params);
    }
}
