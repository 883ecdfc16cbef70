package com.adventnet.mfw.bean;

/**
 * Stand-in for BeanUtil of the host's service framework: the host's beans by name ("Scheduler",
 * the task engine's scheduler). An unknown name is IllegalArgumentException.
 */
public class BeanUtil {

    public static Object lookup(final String name) {
        if ("Scheduler".equals(name)) {
            return new com.adventnet.taskengine.Scheduler();
        }
        throw new IllegalArgumentException("No bean " + name);
    }
}
