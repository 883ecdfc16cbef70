package com.adventnet.client.components.web;

import com.adventnet.client.view.web.ViewContext;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Stand-in for TransformerContext of the host's table-view framework (the host is not in this
 * repository): one cell of a table view while it is rendered. The property is the column's alias
 * (e.g. "Resource.NAME", or the alias a controller gave a column such as "userCount"); the row
 * holds every column of the row's result by alias, found ignoring case. The transformer writes
 * what the cell shows into the rendered attributes: "VALUE" (text) and "PAYLOAD" (a JSON object
 * for the web client).
 */
public class TransformerContext {

    private final ViewContext viewContext;
    private final JSONObject column;
    private final Map<String, Object> row;
    private final HashMap<String, Object> renderedAttributes = new HashMap<>();

    /**
     * @param column the column's definition in the view (its "alias" and "role")
     * @param row the row's values by alias (a map that ignores case), or an empty map when the
     *            column as a whole is checked
     */
    public TransformerContext(final ViewContext viewContext, final JSONObject column, final Map<String, Object> row) {
        this.viewContext = viewContext;
        this.column = column;
        this.row = row;
    }

    public Object getAssociatedPropertyValue(final String alias) {
        return this.row.get(alias);
    }

    public String getPropertyName() {
        return this.column.getString("alias");
    }

    public Object getPropertyValue() {
        return this.row.get(this.getPropertyName());
    }

    public HashMap<String, Object> getRenderedAttributes() {
        return this.renderedAttributes;
    }

    public javax.servlet.http.HttpServletRequest getRequest() {
        return this.viewContext.getRequest();
    }

    public ViewContext getViewContext() {
        return this.viewContext;
    }

    /** The column's definition in the view. */
    public JSONObject getColumnConfiguration() {
        return this.column;
    }
}
