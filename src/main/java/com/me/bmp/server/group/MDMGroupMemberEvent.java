/*
 * Carries one group-membership change: the group, its affected member IDs and optional customer,
 * properties and platform details.
 */
package com.me.bmp.server.group;

import java.util.Properties;

public class MDMGroupMemberEvent
{
	public Long customerId = null;
	public Long groupID = null;
	public Long[] memberIds = null;
	public Properties groupProp = null;
	public int platformType;

	
	public MDMGroupMemberEvent(Long groupID, Long[] memberIds)
	{
		this.groupID = groupID;
		this.memberIds = memberIds;
	}
	
	
	@Override
	public String toString()
	{
		// Renders only the group ID, so groupID must be non-null here.
		return groupID.toString();
	}
}
