package com.me.mdm.server.profiles;

import org.json.JSONObject;

/**
 * Stand-in for ProfileFacade of the host's API and management framework
 * (the host is not in this repository): the members the module calls.
 */
public class ProfileFacade {
    public ProfileFacade() {
    }

    public void restoreProfileFromTrash(JSONObject arg0) {
        throw new UnsupportedOperationException("not written yet");
    }
}
