package com.me.bmp.server.sites;

import com.me.bmp.server.listeners.GroupListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the listeners of web domain group changes and tells each of them, in the order they were
 * added, when a group changes.
 */
public class GroupListenerHandler {

	private static GroupListenerHandler groupListenerHandler = null;
	private static List<GroupListener> groupListenerList = new ArrayList<>();

	public static GroupListenerHandler getInstance() {
		if (groupListenerHandler == null) {
			groupListenerHandler = new GroupListenerHandler();
		}
		return groupListenerHandler;
	}

	public void addGroupModifiedListener(GroupListener groupListener) {
		groupListenerList.add(groupListener);
	}

	/**
	 * Passes groupDetails ("group_id" of the changed group) to every listener. A listener's
	 * JSONException stops the round and reaches the caller.
	 */
	public void invokeGroupUpdate(JSONObject groupDetails) throws JSONException {
		for (GroupListener listener : groupListenerList) {
			listener.groupChanged(groupDetails);
		}
	}
}
