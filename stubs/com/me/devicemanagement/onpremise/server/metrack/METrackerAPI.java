package com.me.devicemanagement.onpremise.server.metrack;

/**
 * Stand-in for METrackerAPI of the host's on-premise server framework: the base of a product's
 * usage-tracking class, which the host's tracker task (METrackerTask) runs.
 */
public class METrackerAPI {

    public METrackerAPI() {
    }
}
