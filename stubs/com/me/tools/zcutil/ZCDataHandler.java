package com.me.tools.zcutil;

/**
 * Stand-in for ZCDataHandler of the host's usage-data tools: a class whose data the host's
 * usage-tracking task uploads.
 */
public interface ZCDataHandler {

    void uploadData();
}
