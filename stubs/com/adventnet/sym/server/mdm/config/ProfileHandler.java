package com.adventnet.sym.server.mdm.config;

import org.json.JSONObject;

/**
 * Stand-in for ProfileHandler of the host's server framework
 * (the host is not in this repository): the members the module calls.
 */
public class ProfileHandler {
    public static Long addOrUpdateProfile(JSONObject arg0) {
        throw new UnsupportedOperationException("not written yet");
    }

    public static void addOrUpdateProfileCollectionStatus(Long arg0, int arg1) {
        throw new UnsupportedOperationException("not written yet");
    }

    public static void addOrUpdateRecentPublishedProfileToCollection(Long arg0, Long arg1) {
        throw new UnsupportedOperationException("not written yet");
    }

    public static Long getRecentProfileCollectionID(Long arg0) {
        throw new UnsupportedOperationException("not written yet");
    }
}
