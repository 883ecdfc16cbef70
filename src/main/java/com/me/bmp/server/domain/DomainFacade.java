package com.me.bmp.server.domain;

import org.json.JSONObject;

public class DomainFacade {
    public DomainFacade() {
    }

    public Object addOrUpdateDomainDetails(JSONObject arg0) {
        throw new UnsupportedOperationException("not written yet");
    }

    public Object deleteDomainDetails(JSONObject arg0) {
        throw new UnsupportedOperationException("not written yet");
    }

    public JSONObject getADManagedDomain(JSONObject arg0) {
        throw new UnsupportedOperationException("not written yet");
    }

    public Object getADManagedDomains(JSONObject arg0) {
        throw new UnsupportedOperationException("not written yet");
    }
}
