package com.adventnet.taskengine;

/**
 * Stand-in for TaskExecutionException of the host's task engine
 * (the host is not in this repository): the members the module calls.
 */
public class TaskExecutionException extends Exception {

}
