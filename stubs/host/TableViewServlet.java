package host;

import com.adventnet.client.components.action.web.EmberMenuHandler;
import com.adventnet.client.components.table.web.DefaultTransformer;
import com.adventnet.client.components.table.web.EmberSqlViewController;
import com.adventnet.client.components.table.web.EmberTableController;
import com.adventnet.client.components.table.web.TableRetrieverAction;
import com.adventnet.client.components.web.TransformerContext;
import com.adventnet.client.view.web.ViewContext;
import com.adventnet.client.view.web.ViewModel;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.Range;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The host's table-view servlet (the host's table framework is not in this repository): answers
 * GET or POST &lt;mount&gt;/{view name}?params with the view's rows as JSON, for the signed-in
 * user. It takes the view's definition (ViewDefinitions), builds its query (a table view: base
 * table, joins, columns and sort; an SQL view: the template with each ${NAME} filled by the
 * controller's getVariableValue), lets the controller add its criteria (setCriteria), runs it, and
 * renders each shown column's cells with its transformer: checkIfColumnRendererable once per column
 * (a hidden column is left out), renderCell per cell. Parameters of its own: start (first row,
 * from 1), limit (rows, default 25), sort (a column alias) and order (asc or desc), isExport=true
 * (an export: text render type, and the controller's redaction settings mask their columns). Every
 * other parameter is the controller's. Answer: {"view", "total", "start", "limit", "columns":
 * [alias, ...], "rows": [{alias: {"VALUE", "PAYLOAD"}}, ...], "menus": [{"id", ...}, ...]}; 401
 * without a signed-in user, 404 for an unknown view, 500 with {"error"} when the view fails.
 */
public class TableViewServlet extends HttpServlet {

    private static final Logger LOGGER = Logger.getLogger("HostLogger");
    private static final Pattern VARIABLE = Pattern.compile("\\$\\{(\\w+)\\}");
    /** a & b of a template, which H2 takes as BITAND(a, b); a quoted SQL literal is passed over whole. */
    private static final Pattern BITWISE_AND = Pattern.compile("'(?:[^']|'')*'|([\\w.]+)\\s*&\\s*(-?[\\w.]+)");
    private static final int DEFAULT_LIMIT = 25;

    @Override
    protected void doGet(final HttpServletRequest request, final HttpServletResponse response) throws IOException {
        this.answer(request, response);
    }

    @Override
    protected void doPost(final HttpServletRequest request, final HttpServletResponse response) throws IOException {
        this.answer(request, response);
    }

    private void answer(final HttpServletRequest request, final HttpServletResponse response) throws IOException {
        final String viewName = request.getPathInfo() == null ? "" : request.getPathInfo().replaceFirst("^/", "");
        if (request.getUserPrincipal() == null) {
            write(response, HttpServletResponse.SC_UNAUTHORIZED, new JSONObject().put("error", "not signed in"));
            return;
        }
        final JSONObject definition = ViewDefinitions.get(viewName);
        if (definition == null) {
            write(response, HttpServletResponse.SC_NOT_FOUND, new JSONObject().put("error", "no view " + viewName));
            return;
        }
        try {
            write(response, HttpServletResponse.SC_OK, this.render(viewName, definition, request));
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "Table view " + viewName + " failed", ex);
            final Throwable cause = ex instanceof InvocationTargetException ? ex.getCause() : ex;
            write(response, HttpServletResponse.SC_INTERNAL_SERVER_ERROR, new JSONObject().put("error", String.valueOf(cause.getMessage())));
        }
    }

    private JSONObject render(final String viewName, final JSONObject definition, final HttpServletRequest request) throws Exception {
        final boolean export = "true".equalsIgnoreCase(request.getParameter("isExport"));
        final ViewContext viewContext = new ViewContext(new ViewModel(viewName, definition), request, export ? ViewContext.RENDER_EXPORT : ViewContext.RENDER_JSON);
        final int start = Math.max(parseInt(request.getParameter("start"), 1), 1);
        final int limit = Math.max(parseInt(request.getParameter("limit"), DEFAULT_LIMIT), 1);
        final JSONArray columns = definition.getJSONArray("columns");
        final String sortAlias = sortAlias(definition, request);
        final boolean descending = "desc".equalsIgnoreCase(request.getParameter("sort") != null ? request.getParameter("order")
                : definition.has("sort") ? definition.getJSONObject("sort").optString("order") : null);

        final Object controller;
        final List<Map<String, Object>> rows;
        final long total;
        if (definition.has("sql")) {
            final EmberSqlViewController sqlController = (EmberSqlViewController) instance(definition.optString("controller", EmberSqlViewController.class.getName()));
            controller = sqlController;
            final StringBuffer sql = new StringBuffer();
            final Matcher matcher = VARIABLE.matcher(definition.getString("sql"));
            while (matcher.find()) {
                matcher.appendReplacement(sql, Matcher.quoteReplacement(sqlController.getVariableValue(viewContext, matcher.group(1))));
            }
            matcher.appendTail(sql);
            final String text = BITWISE_AND.matcher(sql)
                    .replaceAll(and -> Matcher.quoteReplacement(and.group(1) == null ? and.group() : "BITAND(" + and.group(1) + ", " + and.group(2) + ")"));
            total = Long.parseLong(Sql.queryValue("SELECT COUNT(*) FROM (" + text + ") V"));
            final String order = sortAlias == null ? "" : " ORDER BY \"" + sortAlias.replace("\"", "\"\"") + "\"" + (descending ? " DESC" : " ASC");
            rows = query("SELECT * FROM (" + text + ") V" + order + " LIMIT ? OFFSET ?", new Object[] {limit, start - 1}, null);
        } else {
            final TableRetrieverAction tableController = (TableRetrieverAction) instance(definition.optString("controller", EmberTableController.class.getName()));
            controller = tableController;
            final SelectQuery query = tableQuery(definition, columns);
            if (sortAlias != null) {
                final String[] column = columnOf(columns, sortAlias).getString("column").split("\\.");
                query.addSortColumn(new SortColumn(Column.getColumn(column[0], column[1]), !descending));
            }
            tableController.setCriteria(query, viewContext);
            final Sql.Statement count = Sql.count(query);
            total = Long.parseLong(Sql.queryValue(count.sql, count.params.toArray()));
            query.setRange(new Range(start, limit));
            final Sql.Statement select = Sql.select(query);
            rows = query(select.sql, select.params.toArray(), query.getSelectColumns());
        }

        final JSONObject answer = new JSONObject().put("view", viewName).put("total", total).put("start", start).put("limit", limit);
        final List<JSONObject> shown = new ArrayList<>();
        final List<DefaultTransformer> transformers = new ArrayList<>();
        final JSONArray shownAliases = new JSONArray();
        final Map<String, Object> noRow = Collections.emptyMap();
        for (int i = 0; i < columns.length(); i++) {
            final JSONObject column = columns.getJSONObject(i);
            if (!column.optBoolean("visible", true)) {
                continue;
            }
            final DefaultTransformer transformer = (DefaultTransformer) instance(column.optString("transformer", DefaultTransformer.class.getName()));
            if (isColumnShown(transformer, new TransformerContext(viewContext, column, noRow))) {
                shown.add(column);
                transformers.add(transformer);
                shownAliases.put(column.getString("alias"));
            }
        }
        final Properties masked = export ? redactConfiguration(controller, viewContext) : new Properties();
        final JSONArray out = new JSONArray();
        for (final Map<String, Object> row : rows) {
            final JSONObject cells = new JSONObject();
            for (int i = 0; i < shown.size(); i++) {
                final String alias = shown.get(i).getString("alias");
                final TransformerContext context = new TransformerContext(viewContext, shown.get(i), row);
                transformers.get(i).renderCell(context);
                final JSONObject cell = new JSONObject();
                if (masked.containsKey(alias)) {
                    cell.put("VALUE", masked.getProperty(alias));
                } else {
                    final Object value = context.getRenderedAttributes().get("VALUE");
                    cell.put("VALUE", value == null ? JSONObject.NULL : value);
                    if (context.getRenderedAttributes().get("PAYLOAD") != null) {
                        cell.put("PAYLOAD", context.getRenderedAttributes().get("PAYLOAD"));
                    }
                }
                cells.put(alias, cell);
            }
            out.put(cells);
        }
        return answer.put("columns", shownAliases).put("rows", out).put("menus", menus(definition, viewContext, noRow));
    }

    /** The sort column's alias: the request's (only a column of the view), else the definition's. */
    private static String sortAlias(final JSONObject definition, final HttpServletRequest request) {
        final JSONArray columns = definition.getJSONArray("columns");
        final String requested = request.getParameter("sort");
        if (requested != null) {
            final JSONObject column = columnOf(columns, requested);
            if (column == null || !definition.has("sql") && !column.has("column")) {
                throw new IllegalArgumentException("cannot sort by " + requested);
            }
            return column.getString("alias");
        }
        return definition.has("sort") ? definition.getJSONObject("sort").getString("alias") : null;
    }

    private static JSONObject columnOf(final JSONArray columns, final String alias) {
        for (int i = 0; i < columns.length(); i++) {
            if (columns.getJSONObject(i).getString("alias").equalsIgnoreCase(alias)) {
                return columns.getJSONObject(i);
            }
        }
        return null;
    }

    /** The table view's query from its definition: base table, joins and the selected columns. */
    private static SelectQuery tableQuery(final JSONObject definition, final JSONArray columns) {
        final SelectQuery query = new SelectQueryImpl(Table.getTable(definition.getString("table")));
        final JSONArray joins = definition.optJSONArray("joins");
        for (int i = 0; joins != null && i < joins.length(); i++) {
            final JSONObject join = joins.getJSONObject(i);
            final JSONArray on = join.getJSONArray("on");
            final String[] fromColumns = new String[on.length()];
            final String[] tableColumns = new String[on.length()];
            for (int j = 0; j < on.length(); j++) {
                fromColumns[j] = on.getJSONArray(j).getString(0);
                tableColumns[j] = on.getJSONArray(j).getString(1);
            }
            final Table table = Table.getTable(join.getString("table"), join.optString("alias", join.getString("table")));
            query.addJoin(new Join(Table.getTable(join.getString("from")), table, fromColumns, tableColumns,
                    "left".equalsIgnoreCase(join.optString("type")) ? Join.LEFT_JOIN : Join.INNER_JOIN));
        }
        for (int i = 0; i < columns.length(); i++) {
            final JSONObject column = columns.getJSONObject(i);
            if (column.has("column")) {
                final String[] name = column.getString("column").split("\\.");
                query.addSelectColumn(Column.getColumn(name[0], name[1], column.getString("alias")));
            }
        }
        return query;
    }

    /**
     * Runs a select; each row by column label (ignoring case). With the query's select columns, a
     * row holds each value under its column's alias, converted to the type set on the column.
     */
    private static List<Map<String, Object>> query(final String sql, final Object[] params, final List<Column> selectColumns) throws SQLException {
        final List<Map<String, Object>> rows = new ArrayList<>();
        try (Connection con = Database.getConnection(); PreparedStatement ps = con.prepareStatement(sql)) {
            for (int i = 0; i < params.length; i++) {
                ps.setObject(i + 1, params[i]);
            }
            try (ResultSet rs = ps.executeQuery()) {
                final ResultSetMetaData meta = rs.getMetaData();
                while (rs.next()) {
                    final Map<String, Object> row = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
                    for (int i = 1; i <= meta.getColumnCount(); i++) {
                        Object value = rs.getObject(i);
                        if (value instanceof Clob) {
                            value = ((Clob) value).getSubString(1, (int) ((Clob) value).length());
                        }
                        String label = meta.getColumnLabel(i);
                        if (selectColumns != null && i <= selectColumns.size()) {
                            final Column column = selectColumns.get(i - 1);
                            label = column.getColumnAlias() != null ? column.getColumnAlias() : column.getColumnName();
                            if (column.getType() != Types.OTHER) {
                                value = Schema.coerce(value, column.getType());
                            }
                        }
                        row.put(label, value);
                    }
                    rows.add(row);
                }
            }
        }
        return rows;
    }

    /** The view's menus that its menu handler shows (handleMenuItem gives 1). */
    private static JSONArray menus(final JSONObject definition, final ViewContext viewContext, final Map<String, Object> noRow) throws Exception {
        final JSONArray shown = new JSONArray();
        final JSONObject menus = definition.optJSONObject("menus");
        if (menus == null) {
            return shown;
        }
        final EmberMenuHandler handler = (EmberMenuHandler) instance(menus.getString("handler"));
        handler.initMenuHandler(viewContext);
        final JSONObject menuColumn = new JSONObject().put("alias", "menus");
        final TransformerContext context = new TransformerContext(viewContext, menuColumn, noRow);
        final JSONArray items = menus.getJSONArray("items");
        for (int i = 0; i < items.length(); i++) {
            final String id = items.getString(i);
            if (handler.handleMenuItem(id, viewContext, context) == 1) {
                final JSONObject menu = new JSONObject().put("id", id);
                final JSONObject attributes = handler.getRenderingAttrForMenu(viewContext, context);
                final JSONObject options = handler.getExtraOptions(id, viewContext, context);
                if (attributes != null) {
                    menu.put("attributes", attributes);
                }
                if (options != null) {
                    menu.put("options", options);
                }
                shown.put(menu);
            }
        }
        return shown;
    }

    /** The transformer's protected column check, as the host's table framework calls it. */
    private static boolean isColumnShown(final DefaultTransformer transformer, final TransformerContext context) throws Exception {
        final Method check = DefaultTransformer.class.getDeclaredMethod("checkIfColumnRendererable", TransformerContext.class);
        check.setAccessible(true);
        try {
            return (Boolean) check.invoke(transformer, context);
        } catch (InvocationTargetException ex) {
            throw ex.getCause() instanceof Exception ? (Exception) ex.getCause() : ex;
        }
    }

    private static Properties redactConfiguration(final Object controller, final ViewContext viewContext) throws Exception {
        final Properties masked = controller instanceof TableRetrieverAction
                ? ((TableRetrieverAction) controller).getCustomRedactConfiguration(viewContext)
                : ((EmberSqlViewController) controller).getCustomRedactConfiguration(viewContext);
        return masked == null ? new Properties() : masked;
    }

    private static Object instance(final String className) throws ReflectiveOperationException {
        return Class.forName(className).getDeclaredConstructor().newInstance();
    }

    private static int parseInt(final String text, final int otherwise) {
        return text == null || text.isEmpty() ? otherwise : Integer.parseInt(text);
    }

    private static void write(final HttpServletResponse response, final int status, final JSONObject body) throws IOException {
        response.setStatus(status);
        response.setContentType("application/json");
        response.setCharacterEncoding("UTF-8");
        response.getWriter().write(body.toString());
    }
}
