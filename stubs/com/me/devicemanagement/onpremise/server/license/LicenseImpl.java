package com.me.devicemanagement.onpremise.server.license;

import com.me.devicemanagement.framework.server.license.LicenseProvider;

/**
 * Stand-in for LicenseImpl of the host's on-premise server framework: the view of the installed
 * licence (LicenseProvider). That licence is the free edition, which has no evaluation period.
 */
public class LicenseImpl {
    public LicenseImpl() {
    }

    /** The days left of the licence's evaluation period: none, the free edition has no such period. */
    public long getEvaluationDays() {
        return 0L;
    }

    public String getLicenseType() {
        return LicenseProvider.getInstance().getLicenseType();
    }

    public String getProductType() {
        return LicenseProvider.getInstance().getProductType();
    }

    /** The host's own view of the installed licence (not a product's subclass of it). */
    public LicenseImpl getWield() {
        return new LicenseImpl();
    }

    public boolean isClearedDetailsForFreeEdition(javax.servlet.http.HttpServletRequest arg0) {
        throw new UnsupportedOperationException("not written yet");
    }
}
