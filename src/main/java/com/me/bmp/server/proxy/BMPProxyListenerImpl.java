package com.me.bmp.server.proxy;

import com.me.devicemanagement.onpremise.server.common.ProxyConfiguredListener;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

/**
 * Registered with the host's ProxyConfiguredHandler at service start. When the proxy settings are
 * saved, it starts the check of the module's domain exception list (urlType "bmp"), the same check
 * the proxy test request starts, so the stored status reflects the new proxy.
 */
public class BMPProxyListenerImpl implements ProxyConfiguredListener {

    private static Logger logger = Logger.getLogger("BMPConfigurationLogger");

    public BMPProxyListenerImpl() {
    }

    /**
     * Called by the host after the proxy configuration is saved. Failures are logged only, so the
     * host's save is not undone by them.
     */
    @Override
    public void proxyConfigured() {
        try {
            JSONObject proxyDetails = new JSONObject();
            proxyDetails.put("urlType", "bmp");
            JSONObject status = new ProxyHandler().validateDomainExceptionList(proxyDetails);
            logger.log(Level.INFO, "Domain validation after proxy change : {0}", status);
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception while validating the domains after proxy change", ex);
        }
    }
}
