package com.adventnet.client.view.web;

/**
 * Stand-in for ViewModel of the host's table-view framework
 * (the host is not in this repository): the members the module calls.
 */
public class ViewModel {
    public String getViewName() {
        throw new UnsupportedOperationException("not written yet");
    }
}
