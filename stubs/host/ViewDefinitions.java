package host;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The host's table-view definitions (the view configuration of its table framework): every
 * conf/BrowserManager/views/*.json under server.home, each a JSON object from view name to the
 * view's definition:
 * <ul>
 * <li>"table": the base table, with "joins" (each {"from": alias in the query, "table", optional
 * "alias", "on": [[from column, table column], ...], optional "type": "left"}), or "sql": an SQL
 * template (a string, or its lines as an array) whose ${NAME} variables the controller fills,
 * with optional "variables" (the value the base controller gives each); the template names each
 * result column by its alias;</li>
 * <li>"columns": each {"alias", optional "column" ("Table.COLUMN" selected under the alias; a
 * table view only; a column without it comes from the controller or has no value),
 * "transformer" (class), "role", "pii" (the kind of personal data it holds, which exports may mask:
 * see ExportPiiValueHandler), "visible" (false: selected for the
 * transformers only)};</li>
 * <li>"controller" (class), optional "sort" ({"alias", "order": "asc"|"desc"}) and "menus"
 * ({"handler": class, "items": [menu id, ...]});</li>
 * <li>"like": the name of a view (in the same file) whose entries this view takes where it gives
 * none of its own.</li>
 * </ul>
 * View names ignore case.
 */
public final class ViewDefinitions {

    private static Map<String, JSONObject> views;

    private ViewDefinitions() {
    }

    /** The definition of the view, or null if there is none. */
    public static synchronized JSONObject get(final String viewName) throws IOException {
        if (views == null) {
            views = load(new File(System.getProperty("server.home"), "conf" + File.separator + "BrowserManager" + File.separator + "views"));
        }
        return views.get(viewName);
    }

    private static Map<String, JSONObject> load(final File dir) throws IOException {
        final Map<String, JSONObject> loaded = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        final File[] files = dir.listFiles((d, name) -> name.endsWith(".json"));
        if (files == null) {
            return loaded;
        }
        Arrays.sort(files);
        for (final File file : files) {
            final JSONObject json = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
            for (final String name : json.keySet()) {
                final JSONObject view = json.getJSONObject(name);
                if (view.has("like")) {
                    final JSONObject like = json.getJSONObject(view.getString("like"));
                    for (final String key : like.keySet()) {
                        if (!view.has(key)) {
                            view.put(key, like.get(key));
                        }
                    }
                }
                if (view.optJSONArray("sql") != null) {
                    final JSONArray lines = view.getJSONArray("sql");
                    final StringBuilder sql = new StringBuilder();
                    for (int i = 0; i < lines.length(); i++) {
                        sql.append(i == 0 ? "" : "\n").append(lines.getString(i));
                    }
                    view.put("sql", sql.toString());
                }
                final JSONArray columns = view.getJSONArray("columns");
                for (int i = 0; i < columns.length(); i++) {
                    final JSONObject column = columns.getJSONObject(i);
                    if (!column.has("alias")) {
                        column.put("alias", column.getString("column"));
                    }
                }
                loaded.put(name, view);
            }
        }
        return loaded;
    }
}
