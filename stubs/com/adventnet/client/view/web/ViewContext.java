package com.adventnet.client.view.web;

import javax.servlet.http.HttpServletRequest;

/**
 * Stand-in for ViewContext of the host's table-view framework (the host is not in this
 * repository): one rendering of a view for one request. The render type tells how cells are
 * shown: RENDER_JSON for the web client's table (cells carry a JSON payload), RENDER_EXPORT for
 * an export (cells carry text).
 */
public class ViewContext {

    /** The web client's table: transformers hand the client a PAYLOAD. */
    public static final int RENDER_JSON = 4;
    /** An export (isExport=true): transformers write display text into VALUE. */
    public static final int RENDER_EXPORT = 2;

    private final ViewModel model;
    private final HttpServletRequest request;
    private final int renderType;

    public ViewContext(final ViewModel model, final HttpServletRequest request, final int renderType) {
        this.model = model;
        this.request = request;
        this.renderType = renderType;
    }

    public ViewModel getModel() {
        return this.model;
    }

    public int getRenderType() {
        return this.renderType;
    }

    public HttpServletRequest getRequest() {
        return this.request;
    }

    /** The id of the view being rendered: its name. */
    public String getUniqueId() {
        return this.model.getViewName();
    }
}
