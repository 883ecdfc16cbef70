package com.me.bmp.server.group;

import com.me.mdm.server.customgroup.MDMCustomGroupDetails;
import java.util.HashMap;
import org.json.JSONObject;

public class MDMGroupHandler {
    public static MDMGroupHandler getInstance() {
        throw new UnsupportedOperationException("not written yet");
    }

    public JSONObject addOrUpdateMDMGroup(MDMCustomGroupDetails arg0) {
        throw new UnsupportedOperationException("not written yet");
    }

    public void deleteGroup(Long[] arg0) {
        throw new UnsupportedOperationException("not written yet");
    }

    public HashMap getGroupDetails(Long arg0) {
        throw new UnsupportedOperationException("not written yet");
    }

    public JSONObject getGroupMemberTreeJSON(Long arg0) {
        throw new UnsupportedOperationException("not written yet");
    }

    public Integer getGroupType(int arg0) {
        throw new UnsupportedOperationException("not written yet");
    }
}
