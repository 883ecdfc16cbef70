package com.adventnet.mfw.bean;

/**
 * Stand-in for BeanUtil of the host's service framework
 * (the host is not in this repository): the members the module calls.
 */
public class BeanUtil {
    public static Object lookup(String arg0) {
        throw new UnsupportedOperationException("not written yet");
    }
}
