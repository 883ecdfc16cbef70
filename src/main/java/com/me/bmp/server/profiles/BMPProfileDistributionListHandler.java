package com.me.bmp.server.profiles;

import java.util.HashMap;
import java.util.List;

public class BMPProfileDistributionListHandler {
    public BMPProfileDistributionListHandler() {
    }

    public List getAddedProfileGroupList(Long arg0, int arg1) {
        throw new UnsupportedOperationException("not written yet");
    }

    public HashMap<Long,List> getDeviceDeletableProfileMap(List arg0, HashMap arg1) {
        throw new UnsupportedOperationException("not written yet");
    }

    public HashMap<Long,List> getGroupDeviceDeletableProfileMap(List<Long> arg0, HashMap arg1) {
        throw new UnsupportedOperationException("not written yet");
    }

    public HashMap<Long,List> getGroupDeviceDeletableProfileMap(List arg0, HashMap arg1, List arg2) {
        throw new UnsupportedOperationException("not written yet");
    }

    public List getProfileCollnListForGroupListener(List arg0) {
        throw new UnsupportedOperationException("not written yet");
    }

    public HashMap getProfileCollnMapForGroupListener(List arg0) {
        throw new UnsupportedOperationException("not written yet");
    }
}
