package com.me.devicemanagement.onpremise.server.metrack;

import java.util.Properties;

/**
 * Stand-in for MEDMTracker of the host's on-premise server framework: a product's usage tracker,
 * which gives its data as properties (values may be text, JSON text or nested properties).
 */
public interface MEDMTracker {

    Properties getTrackerProperties();
}
