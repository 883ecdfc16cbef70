package com.me.bmp.server.userhandler;

import org.json.JSONObject;

public class UserHandlerFacade {
    public UserHandlerFacade() {
    }

    public JSONObject changeUserPassword(JSONObject arg0) {
        throw new UnsupportedOperationException("not written yet");
    }

    public JSONObject createOrModifyBMPUser(JSONObject arg0) {
        throw new UnsupportedOperationException("not written yet");
    }

    public void deleteUser(JSONObject arg0) {
        throw new UnsupportedOperationException("not written yet");
    }

    public JSONObject getUserDetails(JSONObject arg0) {
        throw new UnsupportedOperationException("not written yet");
    }

    public JSONObject getUsers(boolean arg0) {
        throw new UnsupportedOperationException("not written yet");
    }
}
