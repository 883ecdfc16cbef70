package com.me.bmp.server.inv.webdomains;

import com.me.bmp.webclient.inv.webdomains.WebDomainsUtil;
import com.me.mdm.api.error.APIHTTPException;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

/**
 * Web domain and web domain group API. Takes the router request (msg_header.resource_identifier
 * with webdomain_id or webdomain-group_id, msg_header.filters, upper-cased msg_body) and hands the
 * work to WebDomainsUtil, which owns the tables and the site files.
 */
public class WebDomainsFacade {

    private static Logger logger = Logger.getLogger("BMPInventoryLogger");

    private final WebDomainsUtil webDomainsUtil = new WebDomainsUtil();

    /**
     * Paged list of web domains: {paging, webdomains:[{webdomain_id, webdomain_name}]}. Filter
     * "search" narrows by name.
     */
    public JSONObject getWebDomains(JSONObject message) throws Exception {
        return webDomainsUtil.getAvailableWebDomains(message);
    }

    /**
     * Adds msg_body.WEBDOMAIN_NAME (an existing name is reused) and returns {webdomain_id,
     * webdomain_name}.
     */
    public JSONObject addWebDomain(JSONObject message) throws Exception {
        final String webDomainName = message.getJSONObject("msg_body").getString("WEBDOMAIN_NAME");
        final Long webDomainId = webDomainsUtil.addWebDomain(webDomainName);
        return webDomainsUtil.getWebDomain(webDomainId);
    }

    public JSONObject getWebdomainDetails(JSONObject message) throws Exception {
        return webDomainsUtil.getWebDomain(getWebDomainId(message));
    }

    public void deleteWebdomain(JSONObject message) throws Exception {
        webDomainsUtil.deleteWebdomain(getWebDomainId(message));
    }

    /**
     * AD domains the server manages: {webdomains:[name, ...]}.
     */
    public JSONObject getManagedWebdomains() throws Exception {
        final JSONObject response = new JSONObject();
        response.put("webdomains", webDomainsUtil.getManagedWebdomains());
        return response;
    }

    /**
     * Paged list of groups: {paging, webdomain-groups:[{webdomain_group_id,
     * webdomain_group_name}]}.
     */
    public Object getGroups(JSONObject message) throws Exception {
        return webDomainsUtil.getAvailableWebDomainGroups(message);
    }

    /**
     * Creates a group (no webdomain-group_id in the path) or updates the one in the path, from
     * msg_body.WEBDOMAIN_GROUP_NAME and DESCRIPTION. Returns {webdomain_group_id,
     * webdomain_group_name}.
     */
    public Object addGroup(JSONObject message) throws Exception {
        final Long groupId = webDomainsUtil.addOrUpdateWebDomainGroup(message);
        return webDomainsUtil.getGroupDetails(groupId);
    }

    public void deleteGroup(JSONObject message) throws Exception {
        webDomainsUtil.deleteGroup(getGroupId(message));
    }

    /**
     * The group's details and its domains under available_webdomains; an unknown group gives an
     * empty object.
     */
    public Object getWebDomainsInGroup(JSONObject message) throws Exception {
        return webDomainsUtil.getAvailableWebDomainInGroups(getGroupId(message));
    }

    /**
     * Replaces the group's members with msg_body.WEBDOMAIN_IDS, rewrites the site files and tells
     * the group listeners. Returns the group with its domains, as getWebDomainsInGroup.
     */
    public Object addWebDomainsToGroup(JSONObject message) throws Exception {
        final Long groupId = getGroupId(message);
        final JSONObject mapping = new JSONObject();
        final JSONObject msgBody = message.optJSONObject("msg_body");
        if (msgBody != null && msgBody.has("WEBDOMAIN_IDS")) {
            mapping.put("WEBDOMAIN_IDS", msgBody.getJSONArray("WEBDOMAIN_IDS"));
        }
        mapping.put("webdomain-group_id", groupId);
        // WebDomainsUtil logs a failure and answers -1 instead of throwing.
        if (webDomainsUtil.addWebDomainsToGroup(mapping) == -1L) {
            logger.log(Level.WARNING, "Web domains not mapped to group {0}", groupId);
            throw new APIHTTPException("COM0014", new Object[0]);
        }
        return webDomainsUtil.getAvailableWebDomainInGroups(groupId);
    }

    private Long getWebDomainId(JSONObject message) throws Exception {
        return message.getJSONObject("msg_header").getJSONObject("resource_identifier").getLong("webdomain_id");
    }

    private Long getGroupId(JSONObject message) throws Exception {
        return message.getJSONObject("msg_header").getJSONObject("resource_identifier").getLong("webdomain-group_id");
    }
}
