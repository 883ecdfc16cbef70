package com.adventnet.sym.server.deploy;

import com.me.devicemanagement.framework.server.exception.SyMException;

/**
 * Stand-in for DCMetaDataUtil of the host's server framework
 * (the host is not in this repository): the members the module calls.
 */
public class DCMetaDataUtil {
    public static com.adventnet.sym.server.deploy.DCMetaDataUtil getInstance() {
        throw new UnsupportedOperationException("not written yet");
    }

    public void addOrUpdateMasterMetaDataParam(String arg0, String arg1, Long arg2) {
        throw new UnsupportedOperationException("not written yet");
    }

    public void addOrUpdateMasterRepository(String arg0, Object arg1, String arg2, Object arg3, Long arg4) throws SyMException {
        throw new UnsupportedOperationException("not written yet");
    }

    public void addOrUpdateMasterRepositoryForAllCustomers(String arg0, Object arg1, String arg2, Object arg3) {
        throw new UnsupportedOperationException("not written yet");
    }

    public void addOrUpdateMetaDataParam(String arg0, String arg1) {
        throw new UnsupportedOperationException("not written yet");
    }

    public void generateMasterMetaData(Long arg0) {
        throw new UnsupportedOperationException("not written yet");
    }

    public void generateMasterMetaDataForAllCustomers() {
        throw new UnsupportedOperationException("not written yet");
    }

    public void generateMetaData() {
        throw new UnsupportedOperationException("not written yet");
    }

    public void generateMetaData(Long arg0, String arg1) {
        throw new UnsupportedOperationException("not written yet");
    }

    public Object getClientDataDir() {
        throw new UnsupportedOperationException("not written yet");
    }

    public Object getClientDataDirRelative() {
        throw new UnsupportedOperationException("not written yet");
    }

    public Object getClientDataDirRelative(Long arg0) {
        throw new UnsupportedOperationException("not written yet");
    }

    public Object getClientDataParentDir() {
        throw new UnsupportedOperationException("not written yet");
    }

    public static final int DS_CUSTOMER_WISE_DATA = 1;

    public static final int DS_GLOBAL_DATA = 2;

    public static final int DS_PREGLOBAL_DATA = 3;
}
