package com.adventnet.persistence.xml;

/**
 * Stand-in for DynamicValueHandlingException of the host's persistence API
 * (the host is not in this repository): the members the module calls.
 */
public class DynamicValueHandlingException extends Exception {

}
