package com.me.devicemanagement.onpremise.server.settings.nat;

import java.util.HashMap;

/**
 * Stand-in for NATListener of the host's on-premise server framework
 * (the host is not in this repository): the members the module calls.
 */
public interface NATListener {
    NATObject getNATports();

    String isNATUpdateSafe(NATObject arg0);

    void natModified(NATObject arg0);

    HashMap setValuesInNATForm(HashMap arg0);
}
