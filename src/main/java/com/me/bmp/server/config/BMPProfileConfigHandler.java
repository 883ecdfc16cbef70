package com.me.bmp.server.config;

import com.me.devicemanagement.framework.server.exception.SyMException;
import java.util.List;
import org.json.JSONObject;

public class BMPProfileConfigHandler {
    public static void addOrModifyConfiguration(JSONObject arg0) {
        throw new UnsupportedOperationException("not written yet");
    }

    public static void addProfileCollection(JSONObject arg0) {
        throw new UnsupportedOperationException("not written yet");
    }

    public static void cloneConfigurations(Long arg0, Long arg1) {
        throw new UnsupportedOperationException("not written yet");
    }

    public static void deleteConfiguration(Long arg0, String arg1) {
        throw new UnsupportedOperationException("not written yet");
    }

    public static Boolean deleteProfile(String arg0, Long arg1) {
        throw new UnsupportedOperationException("not written yet");
    }

    public static List getConfigDataItemIds(Long arg0) {
        throw new UnsupportedOperationException("not written yet");
    }

    public static JSONObject getConfigDetailsForConfigDataItem(Long arg0) throws SyMException {
        throw new UnsupportedOperationException("not written yet");
    }

    public static JSONObject getProfileDetailsForCloning(Long arg0, Long arg1) {
        throw new UnsupportedOperationException("not written yet");
    }

    public static void modifyProfileCollection(JSONObject arg0) throws SyMException {
        throw new UnsupportedOperationException("not written yet");
    }

    public static void publishProfile(JSONObject arg0) {
        throw new UnsupportedOperationException("not written yet");
    }
}
