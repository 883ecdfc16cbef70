package com.me.devicemanagement.framework.server.common;

import com.adventnet.ds.query.Criteria;
import java.util.Properties;

/**
 * Stand-in for ADFrameworkImpl of the host's device-management framework
 * (the host is not in this repository): the members the module calls.
 */
public class ADFrameworkImpl {
    public ADFrameworkImpl() {
    }

    public Properties deleteManagedResource(String arg0) {
        throw new UnsupportedOperationException("not written yet");
    }

    public void generateMetaData(Long arg0, String arg1) {
        throw new UnsupportedOperationException("not written yet");
    }

    public Criteria getManagedResourceCriteriaForPasswordChangedDomain() {
        throw new UnsupportedOperationException("not written yet");
    }

    public void postAddDomainActions(Properties arg0, Properties arg1) {
        throw new UnsupportedOperationException("not written yet");
    }

    public void removeHasManagedResourceFromHash(String arg0, Long arg1) {
        throw new UnsupportedOperationException("not written yet");
    }

    public void updateHasManagedResourceInHash(String arg0, Long arg1, Boolean arg2) {
        throw new UnsupportedOperationException("not written yet");
    }
}
