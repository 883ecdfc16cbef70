package com.me.mdm.api.error;

/**
 * Stand-in for APIErrorConstants of the host's API framework: the host's own error codes are used
 * as strings by the module (COM0004 and the like), so no constant is needed here.
 */
public class APIErrorConstants {
}
