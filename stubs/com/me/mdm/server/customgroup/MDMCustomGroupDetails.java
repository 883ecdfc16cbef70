package com.me.mdm.server.customgroup;

/**
 * Stand-in for MDMCustomGroupDetails of the host's API and management framework: the details of a
 * custom group to add (resourceId null) or update (resourceId the group), with its members
 * (resourceIds, the whole member list when set).
 */
public class MDMCustomGroupDetails {
    public MDMCustomGroupDetails() {
    }

    public Long customerId;

    public String domainName;

    public int groupCategory;

    public String groupDescription;

    public String groupName;

    public int groupPlatformType;

    public Integer groupType;

    public Long resourceId;

    public Long[] resourceIds;
}
