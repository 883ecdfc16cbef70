package host;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.function.Predicate;
import java.util.stream.Stream;

/**
 * Starts the host once for all tests, as host.Main does: a copy of home/ as server.home, H2 in
 * memory, Tomcat on a free port. Also what the tests share: sign-ins, API calls with the admin's
 * key, waiting for a value, and a managed computer.
 */
public final class TestServer {

    /** The path of the module's API. */
    public static final String API = "/api/v1/bmp";

    private static Main main;
    private static Map<String, String> admin;

    private TestServer() {
    }

    public static synchronized Main get() throws Exception {
        if (main == null) {
            final Path home = Files.createTempDirectory("bmp-test-home");
            copy(Paths.get("home", "conf"), home.resolve("conf"));
            copy(Paths.get("home", "webapps"), home.resolve("webapps"));
            // The agent component archive the installer ships, so that its checksum is stored.
            Files.createDirectories(home.resolve("webapps/BrowserManager/agent"));
            Files.write(home.resolve("webapps/BrowserManager/agent/bsp_component.7z"), "agent components".getBytes(StandardCharsets.UTF_8));
            System.setProperty("server.home", home.toString());
            System.setProperty("http.port", "0");
            System.setProperty("db.url", "jdbc:h2:mem:bmp;DB_CLOSE_DELAY=-1");
            main = Main.start();
        }
        return main;
    }

    /** Stops the host and starts it again on the same home and database, as a restart of the server. */
    public static synchronized Main restart() throws Exception {
        get().stop();
        admin = null;
        main = Main.start();
        return main;
    }

    public static String url(final String path) throws Exception {
        return "http://localhost:" + get().getPort() + get().getContextPath() + path;
    }

    /** Sends a request and returns the status code followed by a newline and the body. */
    public static String request(final String method, final String path, final String body, final String... headers) throws Exception {
        final HttpURLConnection con = (HttpURLConnection) new URL(url(path)).openConnection();
        con.setRequestMethod(method);
        for (int i = 0; i + 1 < headers.length; i += 2) {
            con.setRequestProperty(headers[i], headers[i + 1]);
        }
        if (body != null) {
            con.setDoOutput(true);
            con.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
        }
        final int status = con.getResponseCode();
        try (InputStream in = status < 400 ? con.getInputStream() : con.getErrorStream()) {
            return status + "\n" + (in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    /**
     * Signs in through the login form (the login page, then j_security_check) and returns the
     * cookies the server set, by name: the API key in Authorization, JSESSIONIDSSO, JSESSIONID.
     */
    public static Map<String, String> signIn(final String user, final String password) throws Exception {
        final Map<String, String> cookies = new LinkedHashMap<>();
        send("GET", "/", null, cookies);
        final String form = "j_username=" + java.net.URLEncoder.encode(user, "UTF-8") + "&j_password=" + java.net.URLEncoder.encode(password, "UTF-8");
        send("POST", "/j_security_check", form, cookies);
        return cookies;
    }

    /** The headers of API calls as the signed-in user: its key and its sign-in cookie. */
    public static String[] signedIn(final String user, final String password) throws Exception {
        return key(signIn(user, password));
    }

    /** The cookies of the admin's sign-in, by name; the admin signs in once for all tests. */
    public static synchronized Map<String, String> admin() throws Exception {
        if (admin == null) {
            admin = signIn("admin", "admin");
        }
        return admin;
    }

    /** The admin's key and sign-in cookie, as request headers. */
    public static String[] adminKey() throws Exception {
        return key(admin());
    }

    private static String[] key(final Map<String, String> cookies) {
        return new String[] {"Authorization", cookies.get("Authorization"), "Cookie", "JSESSIONIDSSO=" + cookies.get("JSESSIONIDSSO")};
    }

    /** Status and body of an API call (the path below /api/v1/bmp) with the admin's key. */
    public static String[] api(final String method, final String path, final String body) throws Exception {
        final String[] answer = request(method, API + path, body, adminKey()).split("\n", 2);
        return new String[] {answer[0], answer.length > 1 ? answer[1] : ""};
    }

    /** Reads the value every 100 ms, up to 10 s, until it is the awaited one; returns the last value read. */
    public static <T> T await(final Callable<T> value, final Predicate<T> awaited) throws Exception {
        T last = value.call();
        for (int i = 0; i < 100 && !awaited.test(last); i++) {
            Thread.sleep(100);
            last = value.call();
        }
        return last;
    }

    /** Waits (up to 10 s) until the SQL's value is the expected one; returns the last value. */
    public static String await(final String expected, final String sql, final Object... params) throws Exception {
        return await(() -> Sql.queryValue(sql, params), expected::equals);
    }

    /**
     * A computer of the workgroup that the server manages with its agent installed (as after adding it
     * and the agent's first contact); returns its resource id.
     */
    public static long managedComputer(final String workgroup, final String name) throws Exception {
        get();
        Sql.update("INSERT INTO Resource (NAME, RESOURCE_TYPE, CUSTOMER_ID, DOMAIN_NETBIOS_NAME) VALUES (?, 1, 1, ?)", name, workgroup);
        final long id = Long.parseLong(Sql.queryValue("SELECT RESOURCE_ID FROM Resource WHERE NAME = ? AND DOMAIN_NETBIOS_NAME = ?", name, workgroup));
        Sql.update("INSERT INTO ManagedComputer (RESOURCE_ID, MANAGED_STATUS) VALUES (?, 61)", id);
        Sql.update("INSERT INTO ManagedResourceBsp (MANAGED_RESOURCE_ID, MANAGED_STATUS, INSTALLATION_STATUS) VALUES (?, 61, 22)", id);
        return id;
    }

    /** Sends a request with the cookies, without following redirects, and adds the cookies it sets. */
    private static void send(final String method, final String path, final String form, final Map<String, String> cookies) throws Exception {
        final HttpURLConnection con = (HttpURLConnection) new URL(url(path)).openConnection();
        con.setInstanceFollowRedirects(false);
        con.setRequestMethod(method);
        final StringBuilder cookie = new StringBuilder();
        cookies.forEach((name, value) -> cookie.append(cookie.length() == 0 ? "" : "; ").append(name).append('=').append(value));
        con.setRequestProperty("Cookie", cookie.toString());
        if (form != null) {
            con.setDoOutput(true);
            con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            con.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        }
        con.getResponseCode();
        final List<String> set = con.getHeaderFields().get("Set-Cookie");
        for (final String header : set == null ? List.<String>of() : set) {
            final String pair = header.split(";", 2)[0];
            cookies.put(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
        }
    }

    private static void copy(final Path from, final Path to) throws IOException {
        try (Stream<Path> paths = Files.walk(from)) {
            for (final Path p : (Iterable<Path>) paths::iterator) {
                final Path target = to.resolve(from.relativize(p).toString());
                if (p.toString().contains("client-data")) {
                    continue;
                }
                if (Files.isDirectory(p)) {
                    Files.createDirectories(target);
                } else {
                    Files.copy(p, target, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }
}
