package com.me.devicemanagement.onpremise.server.license;

/**
 * Stand-in for LicenseImpl of the host's on-premise server framework
 * (the host is not in this repository): the members the module calls.
 */
public class LicenseImpl {
    public LicenseImpl() {
    }

    public long getEvaluationDays() {
        throw new UnsupportedOperationException("not written yet");
    }

    public String getLicenseType() {
        throw new UnsupportedOperationException("not written yet");
    }

    public void getProductType() {
        throw new UnsupportedOperationException("not written yet");
    }

    public LicenseImpl getWield() {
        throw new UnsupportedOperationException("not written yet");
    }

    public boolean isClearedDetailsForFreeEdition(javax.servlet.http.HttpServletRequest arg0) {
        throw new UnsupportedOperationException("not written yet");
    }
}
