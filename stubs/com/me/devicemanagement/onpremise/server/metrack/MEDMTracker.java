package com.me.devicemanagement.onpremise.server.metrack;

/**
 * Stand-in for MEDMTracker of the host's on-premise server framework
 * (the host is not in this repository): the members the module calls.
 */
public interface MEDMTracker {

}
