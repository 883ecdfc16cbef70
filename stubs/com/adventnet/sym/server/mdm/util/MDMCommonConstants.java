package com.adventnet.sym.server.mdm.util;

/**
 * Stand-in for MDMCommonConstants of the host's server framework
 * (the host is not in this repository): the members the module calls.
 */
public class MDMCommonConstants {
    public static final Integer ASSOCIATED_APP_SOURCE_BY_GROUP_POLICY = 2;
}
