package com.me.bmp.server.inv.webdomains;

import org.json.JSONObject;

public class WebDomainsFacade {
    public WebDomainsFacade() {
    }

    public Object addGroup(JSONObject arg0) {
        throw new UnsupportedOperationException("not written yet");
    }

    public JSONObject addWebDomain(JSONObject arg0) {
        throw new UnsupportedOperationException("not written yet");
    }

    public Object addWebDomainsToGroup(JSONObject arg0) {
        throw new UnsupportedOperationException("not written yet");
    }

    public void deleteGroup(JSONObject arg0) {
        throw new UnsupportedOperationException("not written yet");
    }

    public void deleteWebdomain(JSONObject arg0) {
        throw new UnsupportedOperationException("not written yet");
    }

    public Object getGroups(JSONObject arg0) {
        throw new UnsupportedOperationException("not written yet");
    }

    public JSONObject getManagedWebdomains() {
        throw new UnsupportedOperationException("not written yet");
    }

    public JSONObject getWebDomains(JSONObject arg0) {
        throw new UnsupportedOperationException("not written yet");
    }

    public Object getWebDomainsInGroup(JSONObject arg0) {
        throw new UnsupportedOperationException("not written yet");
    }

    public JSONObject getWebdomainDetails(JSONObject arg0) {
        throw new UnsupportedOperationException("not written yet");
    }
}
