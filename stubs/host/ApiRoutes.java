package host;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * The host's API route table: which handler class answers a path below the API mount, read from
 * conf/BrowserManager/api/bmp-api-routes.txt under the server home (the file says its format).
 */
public final class ApiRoutes {

    private static final String FILE = "conf" + File.separator + "BrowserManager" + File.separator + "api" + File.separator + "bmp-api-routes.txt";

    private static List<Route> routes;

    private ApiRoutes() {
    }

    /** One row of the table. */
    public static final class Route {
        private final Set<String> methods;
        private final String[] segments;
        private final String handler;
        private final String[] roles;

        Route(final Set<String> methods, final String path, final String handler, final String[] roles) {
            this.methods = methods;
            this.segments = path.split("/");
            this.handler = handler;
            this.roles = roles;
        }

        public String getHandler() {
            return this.handler;
        }

        /** The AaaRole names of which a caller needs one; null when any signed-in caller may call. */
        public String[] getRoles() {
            return this.roles;
        }

        public String getPath() {
            return String.join("/", this.segments);
        }

        boolean allows(final String method) {
            return this.methods == null || this.methods.contains(method.toUpperCase(Locale.ROOT));
        }

        boolean matches(final String[] path) {
            if (path.length != this.segments.length) {
                return false;
            }
            for (int i = 0; i < path.length; i++) {
                if (!isPlaceholder(this.segments[i]) && !this.segments[i].equals(path[i])) {
                    return false;
                }
            }
            return true;
        }

        /** Negative when this pattern is the more specific: a fixed segment where the other has {name}. */
        int compareTo(final Route other) {
            for (int i = 0; i < this.segments.length && i < other.segments.length; i++) {
                final boolean mine = isPlaceholder(this.segments[i]);
                final boolean theirs = isPlaceholder(other.segments[i]);
                if (mine != theirs) {
                    return mine ? 1 : -1;
                }
            }
            return 0;
        }

        private static boolean isPlaceholder(final String segment) {
            return segment.startsWith("{") && segment.endsWith("}");
        }
    }

    /**
     * The routes of the most specific pattern that matches the path (several rows when the table
     * names a handler per method); empty when no pattern matches.
     */
    public static List<Route> match(final String path) {
        final String[] segments = (path == null || path.isEmpty() ? "/" : path).split("/");
        final List<Route> best = new ArrayList<>();
        for (final Route route : routes()) {
            if (!route.matches(segments)) {
                continue;
            }
            final int order = best.isEmpty() ? 0 : route.compareTo(best.get(0));
            if (order < 0) {
                best.clear();
            }
            if (order <= 0) {
                best.add(route);
            }
        }
        return best;
    }

    /** The route of the path for the HTTP method; null when none of the path's routes takes it. */
    public static Route find(final String method, final String path) {
        for (final Route route : match(path)) {
            if (route.allows(method)) {
                return route;
            }
        }
        return null;
    }

    private static synchronized List<Route> routes() {
        if (routes == null) {
            final List<Route> read = new ArrayList<>();
            try {
                for (final String line : Files.readAllLines(new File(Settings.home(), FILE).toPath(), StandardCharsets.UTF_8)) {
                    final String row = line.trim();
                    if (row.isEmpty() || row.startsWith("#")) {
                        continue;
                    }
                    final String[] columns = row.split("\\s+");
                    final Set<String> methods = columns[0].equals("*") ? null : new HashSet<>(Arrays.asList(columns[0].toUpperCase(Locale.ROOT).split(",")));
                    read.add(new Route(methods, columns[1], columns[2], columns.length > 3 ? columns[3].split(",") : null));
                }
            } catch (IOException ex) {
                throw new IllegalStateException("Cannot read the API routes " + FILE + ": " + ex.getMessage(), ex);
            }
            routes = read;
        }
        return routes;
    }
}
