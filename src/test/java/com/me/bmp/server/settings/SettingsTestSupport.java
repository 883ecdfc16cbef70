/*
 * Shared helpers for the settings tests. upload posts raw bytes to the host's file API with the
 * admin headers and returns the file id, and closedPort finds a local port with no listener.
 * MailServer and Proxy are small socket servers that each serve one client at a time on a daemon
 * thread. Both bind port 0 when made and record what clients send in thread-safe collections that
 * the tests read. Their close shuts the socket, which makes accept throw and ends the serving
 * loop.
 */
package com.me.bmp.server.settings;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

import host.TestServer;

/**
 * What the settings tests share: file uploads, and a small mail server and a small HTTP proxy on
 * this machine.
 */
final class SettingsTestSupport {

    /**
     * No instances; only static helpers and nested types.
     */
    private SettingsTestSupport() {
    }

    /** Uploads a file through the host's upload API; returns its file id. */
    static long upload(final String name, final byte[] data) throws Exception {
        // name goes into the query string as given, without URL encoding.
        final java.net.HttpURLConnection con = (java.net.HttpURLConnection) new java.net.URL(TestServer.url(TestServer.API + "/files?file_name=" + name))
                .openConnection();
        con.setRequestMethod("POST");
        final String[] headers = TestServer.adminKey();
        // adminKey is read as name/value pairs; the i + 1 bound skips an odd last element.
        for (int i = 0; i + 1 < headers.length; i += 2) {
            con.setRequestProperty(headers[i], headers[i + 1]);
        }
        con.setDoOutput(true);
        con.getOutputStream().write(data);
        // Any status other than 201 Created fails the test with the name and status.
        if (con.getResponseCode() != 201) {
            throw new AssertionError("upload " + name + ": " + con.getResponseCode());
        }
        return new JSONObject(new String(con.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getLong("file_id");
    }

    /** A port on this machine that nothing listens on. */
    static int closedPort() throws IOException {
        // Binding port 0 lets the system pick a free port; closing the socket on return leaves
        // that port with no listener.
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    /** A mail server that takes every mail (logging in as user/secret) and keeps what it got. */
    static final class MailServer implements AutoCloseable {
        /**
         * Bound to a free port as soon as the object is made, so port() is valid before the thread
         * accepts.
         */
        final ServerSocket socket = new ServerSocket(0);
        /**
         * Complete mails handed from the serving thread to nextMail.
         */
        final LinkedBlockingQueue<String> mails = new LinkedBlockingQueue<>();
        /**
         * Each AUTH PLAIN login in order of arrival, with NULs turned into spaces.
         */
        final List<String> logins = new CopyOnWriteArrayList<>();

        MailServer() throws IOException {
            final Thread thread = new Thread(this::serve, "test-smtp");
            // Daemon, so a server left open does not keep the JVM alive.
            thread.setDaemon(true);
            thread.start();
        }

        int port() {
            return this.socket.getLocalPort();
        }

        /** The next mail the server got (envelope and data), waiting for it a while. */
        String nextMail() throws InterruptedException {
            // Waits at most 30 seconds for a mail.
            final String mail = this.mails.poll(30, TimeUnit.SECONDS);
            if (mail == null) {
                throw new AssertionError("No mail arrived");
            }
            return mail;
        }

        private void serve() {
            // Serves one client at a time; once close is called, accept throws and the closed
            // check ends the loop.
            while (!this.socket.isClosed()) {
                try (Socket client = this.socket.accept()) {
                    final BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.UTF_8));
                    final OutputStream out = client.getOutputStream();
                    final StringBuilder mail = new StringBuilder();
                    reply(out, "220 test mail server");
                    String line;
                    while ((line = in.readLine()) != null) {
                        // Commands are matched in upper case, but the original line is kept for
                        // decoding and recording.
                        final String command = line.toUpperCase();
                        if (command.startsWith("EHLO")) {
                            // A multi-line EHLO answer that announces AUTH PLAIN LOGIN, so the
                            // client may log in.
                            reply(out, "250-test\r\n250 AUTH PLAIN LOGIN");
                        } else if (command.startsWith("AUTH PLAIN ")) {
                            // 11 is the length of "AUTH PLAIN "; the rest is the Base64 of NUL,
                            // user, NUL, password.
                            final String login = new String(java.util.Base64.getDecoder().decode(line.substring(11)), StandardCharsets.UTF_8);
                            this.logins.add(login.replace('\0', ' ').trim());
                            // Only the user/secret pair gets 235; any other login is still
                            // recorded but gets 535.
                            reply(out, login.equals("\0user\0secret") ? "235 ok" : "535 no");
                        } else if (command.equals("DATA")) {
                            reply(out, "354 go on");
                            // Reads data lines up to the lone dot that ends SMTP DATA; the dot
                            // itself is not kept.
                            while (!(line = in.readLine()).equals(".")) {
                                mail.append(line).append('\n');
                            }
                            this.mails.add(mail.toString());
                            reply(out, "250 taken");
                        } else if (command.equals("QUIT")) {
                            reply(out, "221 bye");
                            break;
                        } else {
                            // MAIL FROM, RCPT TO and any other command get 250 and are kept in the
                            // mail text before the data.
                            mail.append(line).append('\n');
                            reply(out, "250 ok");
                        }
                    }
                } catch (IOException ex) {
                    // The server was closed, or a client went away.
                }
            }
        }

        /**
         * Each reply ends with CRLF and is flushed at once, so the client sees it before its next
         * read.
         */
        private static void reply(final OutputStream out, final String text) throws IOException {
            out.write((text + "\r\n").getBytes(StandardCharsets.UTF_8));
            out.flush();
        }

        @Override
        public void close() throws IOException {
            this.socket.close();
        }
    }

    /** An HTTP proxy that answers every request itself with 200 and keeps the request lines. */
    static final class Proxy implements AutoCloseable {
        final ServerSocket socket = new ServerSocket(0);
        /**
         * The first line of each request, in order of arrival.
         */
        final List<String> requests = new CopyOnWriteArrayList<>();
        /** The Proxy-Authorization a request must send ("Basic ..."), or null for a proxy without a login. */
        private final String login;

        /**
         * A proxy that lets every request through.
         */
        Proxy() throws IOException {
            this(null);
        }

        Proxy(final String login) throws IOException {
            this.login = login;
            final Thread thread = new Thread(this::serve, "test-proxy");
            thread.setDaemon(true);
            thread.start();
        }

        int port() {
            return this.socket.getLocalPort();
        }

        private void serve() {
            while (!this.socket.isClosed()) {
                try (Socket client = this.socket.accept()) {
                    // ISO-8859-1 maps each byte to one char, so header bytes are read unchanged.
                    final BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.ISO_8859_1));
                    final String request = in.readLine();
                    String header;
                    // Without a login every request is allowed; with one, any header line equal to
                    // Proxy-Authorization plus the login, ignoring case, allows it.
                    boolean authorized = this.login == null;
                    // Headers are read up to the blank line; a request body is never read.
                    while ((header = in.readLine()) != null && !header.isEmpty()) {
                        authorized |= header.equalsIgnoreCase("Proxy-Authorization: " + this.login);
                    }
                    // The request line is recorded even when the answer is 407.
                    this.requests.add(request);
                    // Answers itself instead of forwarding: 200 with the body ok, or 407 with a
                    // Basic challenge; Connection: close matches the socket closing after one
                    // request.
                    client.getOutputStream().write((authorized ? "HTTP/1.1 200 OK\r\nContent-Length: 2\r\nConnection: close\r\n\r\nok"
                            : "HTTP/1.1 407 Proxy Authentication Required\r\nProxy-Authenticate: Basic realm=\"proxy\"\r\nContent-Length: 0\r\nConnection: close\r\n\r\n")
                            .getBytes(StandardCharsets.ISO_8859_1));
                    client.getOutputStream().flush();
                } catch (IOException ex) {
                    // The proxy was closed, or a client went away.
                }
            }
        }

        @Override
        public void close() throws IOException {
            this.socket.close();
        }
    }
}
