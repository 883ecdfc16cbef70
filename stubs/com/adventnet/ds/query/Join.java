package com.adventnet.ds.query;

/**
 * Stand-in for Join of the host's query API
 * (the host is not in this repository): the members the module calls.
 */
public class Join {
    public Join(String arg0, String arg1, Criteria arg2, int arg3) {
    }

    public Join(Object arg0, Object arg1, String[] arg2, String[] arg3, int arg4) {
    }

    public Join(String arg0, String arg1, String[] arg2, String[] arg3, String arg4, String arg5, int arg6) {
    }

    public static final int INNER_JOIN = 2;

    public static final int LEFT_JOIN = 1;
}
