package com.me.devicemanagement.framework.server.common;

import com.adventnet.ds.query.Criteria;

import java.util.Properties;

/**
 * Stand-in for ADFrameworkImpl of the host's device-management framework: the hooks a product
 * gives the host's Active Directory framework. The host's AD framework calls them: after a domain
 * is added (postAddDomainActions, with the domain's properties and the managed-domain
 * properties, isDomainDetailsAvailableInDB among them), for the computers to check when a
 * domain's password changed (getManagedResourceCriteriaForPasswordChangedDomain, a criteria on
 * ManagedDomain), when a managed resource is added or removed (updateHasManagedResourceInHash,
 * removeHasManagedResourceFromHash), when a domain is removed (deleteManagedResource) and when a
 * domain's meta data is to be written (generateMetaData).
 */
public abstract class ADFrameworkImpl {

    public ADFrameworkImpl() {
    }

    public abstract Properties deleteManagedResource(String instanceName);

    public abstract void generateMetaData(Long customerId, String domainName);

    public abstract Criteria getManagedResourceCriteriaForPasswordChangedDomain();

    public abstract void postAddDomainActions(Properties domainProperties, Properties managedDomain);

    public abstract void removeHasManagedResourceFromHash(String resourceName, Long resourceId);

    public abstract void updateHasManagedResourceInHash(String instanceName, Long resourceId, Boolean isMobileDeviceDelete);
}
