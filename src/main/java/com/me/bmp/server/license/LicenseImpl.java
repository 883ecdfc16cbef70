/*
 * Abstract BSP license base over the on-premise LicenseImpl; subclasses supply the computer-count
 * and limit checks. The free-edition hooks here default to false or do nothing.
 */
package com.me.bmp.server.license;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONObject;

public abstract class LicenseImpl extends com.me.devicemanagement.onpremise.server.license.LicenseImpl {
    /**
     * Callers in this package treat the result as either "unlimited" or a decimal integer string.
     */
    public abstract String getNoOfComputersManaged();
    public abstract boolean isComputerLicenseReached(int computersArrayLength);
    public abstract boolean isComputerLicenseLimitExceed(int computersLength);
    public abstract boolean isBSPLicenseLimitReached();
    public abstract boolean isCleardDetailsForFreeEdition(JSONObject jsonObject);
   
    public boolean isLicenseExpiryMsgRequired()
    {
        return false;
    }
    
    @Override 
    public boolean isClearedDetailsForFreeEdition(final HttpServletRequest request) {
        return false;
    }

    public void setFreeEditionConfiguredStatus()
    {
        
    }

    public boolean isFreeEditionForwardRequired()
    {
        return false;
    }

    
}
