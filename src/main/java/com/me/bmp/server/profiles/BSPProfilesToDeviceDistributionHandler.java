package com.me.bmp.server.profiles;

import java.util.HashSet;

public class BSPProfilesToDeviceDistributionHandler {
    public BSPProfilesToDeviceDistributionHandler() {
    }

    public void associateProfile(HashSet<Long> arg0, Integer arg1, HashSet<Long> arg2) {
        throw new UnsupportedOperationException("not written yet");
    }

    public void disassociateProfile(HashSet<Long> arg0, Integer arg1, HashSet<Long> arg2) {
        throw new UnsupportedOperationException("not written yet");
    }

    public Object getProfileCommandName(Long arg0) {
        throw new UnsupportedOperationException("not written yet");
    }
}
