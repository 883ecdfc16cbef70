package com.adventnet.client.components.web;

import com.adventnet.client.view.web.ViewContext;
import java.util.HashMap;

/**
 * Stand-in for TransformerContext of the host's table-view framework
 * (the host is not in this repository): the members the module calls.
 */
public class TransformerContext {
    public Object getAssociatedPropertyValue(String arg0) {
        throw new UnsupportedOperationException("not written yet");
    }

    public String getPropertyName() {
        throw new UnsupportedOperationException("not written yet");
    }

    public Object getPropertyValue() {
        throw new UnsupportedOperationException("not written yet");
    }

    public HashMap<String,Object> getRenderedAttributes() {
        throw new UnsupportedOperationException("not written yet");
    }

    public javax.servlet.http.HttpServletRequest getRequest() {
        throw new UnsupportedOperationException("not written yet");
    }

    public ViewContext getViewContext() {
        throw new UnsupportedOperationException("not written yet");
    }
}
