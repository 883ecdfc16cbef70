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
import java.util.stream.Stream;

/**
 * Starts the host once for all tests, as host.Main does: a copy of home/ as server.home, H2 in
 * memory, Tomcat on a free port.
 */
public final class TestServer {

    private static Main main;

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
