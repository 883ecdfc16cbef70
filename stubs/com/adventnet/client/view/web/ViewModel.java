package com.adventnet.client.view.web;

import org.json.JSONObject;

/**
 * Stand-in for the view model of the host's table-view framework (the host is not in this
 * repository): the view's name and its definition (home/conf/BrowserManager/views), as the
 * table-view servlet loaded it.
 */
public class ViewModel {

    private final String viewName;
    private final JSONObject definition;

    public ViewModel(final String viewName, final JSONObject definition) {
        this.viewName = viewName;
        this.definition = definition;
    }

    public String getViewName() {
        return this.viewName;
    }

    /** The view's definition: base table or SQL template, columns, controller. */
    public JSONObject getViewConfiguration() {
        return this.definition;
    }
}
