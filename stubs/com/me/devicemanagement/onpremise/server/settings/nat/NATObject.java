package com.me.devicemanagement.onpremise.server.settings.nat;

/**
 * Stand-in for NATObject of the host's on-premise server framework
 * (the host is not in this repository): the members the module calls.
 */
public class NATObject {
    public NATObject() {
    }

    public String givenNATAddress;

    public boolean isRegenerateRequired;

    public boolean isSecondaryMismatch;

    public String statusOnSavingNATdetails;
}
