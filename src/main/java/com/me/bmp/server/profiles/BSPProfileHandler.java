package com.me.bmp.server.profiles;

import java.util.List;
import java.util.Map;
import java.util.Set;
import org.json.JSONObject;

public class BSPProfileHandler {
    public static Long addOrUpdateProfile(JSONObject arg0) {
        throw new UnsupportedOperationException("not written yet");
    }

    public static Long addOrUpdateProfileCollectionDO(JSONObject arg0) {
        throw new UnsupportedOperationException("not written yet");
    }

    public static void addOrUpdateProfileCollectionStatus(Long arg0, int arg1) {
        throw new UnsupportedOperationException("not written yet");
    }

    public static void addOrUpdateRecentPublishedProfileToCollection(Long arg0, Long arg1) {
        throw new UnsupportedOperationException("not written yet");
    }

    public static Object getProfileBeanMap(Long arg0, Long arg1) {
        throw new UnsupportedOperationException("not written yet");
    }

    public static Map<Long,List<Long>> getProfileCollections(Set<Long> arg0) {
        throw new UnsupportedOperationException("not written yet");
    }

    public static String getProfileIdentifierFromCollectionID(Long arg0) {
        throw new UnsupportedOperationException("not written yet");
    }

    public static Long getRecentProfileCollectionID(Long arg0) {
        throw new UnsupportedOperationException("not written yet");
    }
}
