package com.me.devicemanagement.framework.server.util;

/**
 * Stand-in for SoMADUtil of the host's device-management framework: the managed Active Directory
 * domains (ManagedDomain with its Resource row).
 */
public class SoMADUtil {

    private static final SoMADUtil INSTANCE = new SoMADUtil();

    public static SoMADUtil getInstance() {
        return INSTANCE;
    }

    /**
     * The NetBIOS name of the managed domain that the name (NetBIOS or DNS name, ignoring case)
     * names; null when no managed domain has that name.
     */
    public String getManagedDomain(final String domainName) {
        return host.Sql.queryValue("SELECT r.NAME FROM ManagedDomain d JOIN Resource r ON r.RESOURCE_ID = d.RESOURCE_ID"
                + " WHERE UPPER(r.NAME) = UPPER(?) OR UPPER(d.AD_DOMAIN_NAME) = UPPER(?)", domainName, domainName);
    }
}
