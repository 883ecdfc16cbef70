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
