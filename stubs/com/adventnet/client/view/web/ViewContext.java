package com.adventnet.client.view.web;

/**
 * Stand-in for ViewContext of the host's table-view framework
 * (the host is not in this repository): the members the module calls.
 */
public class ViewContext {
    public com.adventnet.client.view.web.ViewModel getModel() {
        throw new UnsupportedOperationException("not written yet");
    }

    public int getRenderType() {
        throw new UnsupportedOperationException("not written yet");
    }

    public javax.servlet.http.HttpServletRequest getRequest() {
        throw new UnsupportedOperationException("not written yet");
    }

    public String getUniqueId() {
        throw new UnsupportedOperationException("not written yet");
    }
}
