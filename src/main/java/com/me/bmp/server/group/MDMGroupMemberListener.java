/*
 * Callback contract notified when members join or leave a group.
 */
package com.me.bmp.server.group;

public interface MDMGroupMemberListener
{
    public void groupMemberAdded(MDMGroupMemberEvent groupMemberEvent);
    
    public void groupMemberRemoved(MDMGroupMemberEvent groupMemberEvent);

}
