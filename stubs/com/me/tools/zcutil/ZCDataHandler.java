package com.me.tools.zcutil;

/**
 * Stand-in for ZCDataHandler of the host's usage-data tools
 * (the host is not in this repository): the members the module calls.
 */
public interface ZCDataHandler {

}
