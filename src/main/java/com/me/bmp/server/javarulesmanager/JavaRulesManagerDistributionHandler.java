package com.me.bmp.server.javarulesmanager;

import com.me.devicemanagement.framework.server.exception.SyMException;
import java.util.HashSet;

public class JavaRulesManagerDistributionHandler {
    public JavaRulesManagerDistributionHandler() {
    }

    public void associateProfile(HashSet arg0, Integer arg1, HashSet arg2) {
        throw new UnsupportedOperationException("not written yet");
    }

    public void disassociateProfile(HashSet arg0, Integer arg1, HashSet arg2) throws SyMException {
        throw new UnsupportedOperationException("not written yet");
    }
}
