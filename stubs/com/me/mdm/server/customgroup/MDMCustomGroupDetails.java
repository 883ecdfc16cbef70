package com.me.mdm.server.customgroup;

/**
 * Stand-in for MDMCustomGroupDetails of the host's API and management framework
 * (the host is not in this repository): the members the module calls.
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
