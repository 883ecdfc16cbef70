package com.adventnet.ds.query;

/**
 * Stand-in for QueryConstructionException of the host's query API
 * (the host is not in this repository): the members the module calls.
 */
public class QueryConstructionException extends Exception {

}
