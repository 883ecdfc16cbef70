package com.adventnet.client.action.web;

/**
 * Stand-in for MenuActionConstants of the host's table-view framework
 * (the host is not in this repository): the members the module calls.
 */
public interface MenuActionConstants {

}
