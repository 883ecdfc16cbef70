package com.me.devicemanagement.onpremise.webclient.settings;

import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Stand-in for SmtpConfiguration of the host's on-premise server framework: sends mail through an
 * SMTP server with a plain SMTP client (no TLS), logging in with AUTH PLAIN or AUTH LOGIN when a
 * user name is given. The settings are those of the SmtpConfiguration table (SERVERNAME, PORT,
 * USERNAME, PASSWORD, SENDER_NAME, SENDER_ADDRESS), given as properties whose names ignore case.
 */
public class SmtpConfiguration {

    private static final Logger LOGGER = Logger.getLogger("HostLogger");
    private static final int TIMEOUT = 20000;
    private static final int DEFAULT_PORT = 25;

    public SmtpConfiguration() {
    }

    /**
     * Sends a test mail with the given settings to TO_ADDRESS (or EMAIL_ADDRESS). Without a
     * PASSWORD the stored one is used for the stored user. Returns whether the server took the
     * mail; a server that cannot be reached throws.
     */
    public boolean checkMailServer(final Properties settings) throws IOException, com.adventnet.persistence.DataAccessException {
        final Properties props = upperCased(settings);
        if (!props.containsKey("PASSWORD") && props.getProperty("USERNAME") != null) {
            final DataObject stored = SettingsUtil.getSmtpDO();
            final Row row = stored.getRow("SmtpConfiguration");
            if (row != null && props.getProperty("USERNAME").equals(row.get("USERNAME")) && row.get("PASSWORD") != null) {
                props.setProperty("PASSWORD", String.valueOf(row.get("PASSWORD")));
            }
        }
        String to = props.getProperty("TO_ADDRESS");
        if (to == null || to.isEmpty()) {
            to = props.getProperty("EMAIL_ADDRESS");
        }
        if (to == null || to.isEmpty()) {
            throw new IllegalArgumentException("No address to send the test mail to (TO_ADDRESS)");
        }
        return this.sendMail(props, to, "Test mail from the server",
                "This is a test mail sent from the server to check its mail server settings.", new ArrayList<File>());
    }

    /**
     * Sends a mail to the comma-separated addresses, with the files as attachments. Returns false
     * when the server refuses the mail (a 4xx or 5xx reply), true when it takes it.
     */
    public boolean sendMail(final Properties settings, final String to, final String subject, final String content, final List<File> attachments)
            throws IOException {
        final Properties props = upperCased(settings);
        final String server = props.getProperty("SERVERNAME");
        if (server == null || server.trim().isEmpty()) {
            throw new IllegalArgumentException("No mail server is set (SERVERNAME)");
        }
        final int port = props.getProperty("PORT") == null || props.getProperty("PORT").trim().isEmpty() ? DEFAULT_PORT
                : Integer.parseInt(props.getProperty("PORT").trim());
        final String user = props.getProperty("USERNAME", "");
        final String password = props.getProperty("PASSWORD", "");
        String sender = props.getProperty("SENDER_ADDRESS", "");
        if (sender.isEmpty()) {
            sender = user.contains("@") ? user : "noreply@" + InetAddress.getLocalHost().getHostName();
        }
        final List<String> recipients = new ArrayList<String>();
        for (final String address : to.split("[,;]")) {
            if (!address.trim().isEmpty()) {
                recipients.add(address.trim());
            }
        }
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(server.trim(), port), TIMEOUT);
            socket.setSoTimeout(TIMEOUT);
            final BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
            final OutputStream out = socket.getOutputStream();
            if (!reply(in, null).startsWith("2")) {
                return false;
            }
            String hello = this.command(in, out, "EHLO " + InetAddress.getLocalHost().getHostName());
            if (!hello.startsWith("2")) {
                hello = this.command(in, out, "HELO " + InetAddress.getLocalHost().getHostName());
                if (!hello.startsWith("2")) {
                    return false;
                }
            }
            if (!user.isEmpty() && !this.login(in, out, hello, user, password)) {
                LOGGER.log(Level.INFO, "The mail server {0} refused the login of {1}", new Object[] {server, user});
                return false;
            }
            if (!this.command(in, out, "MAIL FROM:<" + sender + ">").startsWith("2")) {
                return false;
            }
            for (final String recipient : recipients) {
                if (!this.command(in, out, "RCPT TO:<" + recipient + ">").startsWith("2")) {
                    return false;
                }
            }
            if (!this.command(in, out, "DATA").startsWith("3")) {
                return false;
            }
            out.write(message(props.getProperty("SENDER_NAME", ""), sender, recipients, subject, content, attachments).getBytes(StandardCharsets.UTF_8));
            final boolean taken = this.command(in, out, ".").startsWith("2");
            this.command(in, out, "QUIT");
            LOGGER.log(Level.INFO, "Mail \"{0}\" to {1} through {2}:{3}: {4}", new Object[] {subject, recipients, server, String.valueOf(port),
                    taken ? "sent" : "refused"});
            return taken;
        }
    }

    /** AUTH PLAIN when the server offers it, else AUTH LOGIN. */
    private boolean login(final BufferedReader in, final OutputStream out, final String hello, final String user, final String password)
            throws IOException {
        final Base64.Encoder base64 = Base64.getEncoder();
        if (hello.toUpperCase(Locale.ROOT).matches("(?s).*AUTH[ =][^\\n]*PLAIN.*")) {
            final byte[] plain = ("\0" + user + "\0" + password).getBytes(StandardCharsets.UTF_8);
            return this.command(in, out, "AUTH PLAIN " + base64.encodeToString(plain)).startsWith("2");
        }
        if (!this.command(in, out, "AUTH LOGIN").startsWith("3")) {
            return false;
        }
        if (!this.command(in, out, base64.encodeToString(user.getBytes(StandardCharsets.UTF_8))).startsWith("3")) {
            return false;
        }
        return this.command(in, out, base64.encodeToString(password.getBytes(StandardCharsets.UTF_8))).startsWith("2");
    }

    private String command(final BufferedReader in, final OutputStream out, final String line) throws IOException {
        out.write((line + "\r\n").getBytes(StandardCharsets.UTF_8));
        out.flush();
        return reply(in, line);
    }

    /** The server's reply; the lines of a multi-line reply are joined with newlines. */
    private static String reply(final BufferedReader in, final String command) throws IOException {
        final StringBuilder reply = new StringBuilder();
        String line;
        do {
            line = in.readLine();
            if (line == null) {
                throw new IOException("The mail server closed the connection" + (command == null ? "" : " after " + command.split(" ")[0]));
            }
            reply.append(line).append('\n');
        } while (line.length() > 3 && line.charAt(3) == '-');
        return reply.toString();
    }

    /** The mail's headers and body, with the data's closing dot left to the caller. */
    private static String message(final String senderName, final String sender, final List<String> recipients, final String subject,
            final String content, final List<File> attachments) throws IOException {
        final StringBuilder mail = new StringBuilder();
        mail.append("From: ").append(senderName.isEmpty() ? "" : encode(senderName) + " ").append('<').append(sender).append(">\r\n");
        mail.append("To: ").append(String.join(", ", recipients)).append("\r\n");
        mail.append("Subject: ").append(encode(subject == null ? "" : subject)).append("\r\n");
        mail.append("Date: ").append(new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US).format(new Date())).append("\r\n");
        mail.append("MIME-Version: 1.0\r\n");
        final String text = "Content-Type: text/plain; charset=UTF-8\r\nContent-Transfer-Encoding: base64\r\n\r\n"
                + wrap(Base64.getEncoder().encodeToString((content == null ? "" : content).getBytes(StandardCharsets.UTF_8)));
        if (attachments == null || attachments.isEmpty()) {
            mail.append(text);
        } else {
            final String boundary = "----=_Part_" + System.nanoTime();
            mail.append("Content-Type: multipart/mixed; boundary=\"").append(boundary).append("\"\r\n\r\n");
            mail.append("--").append(boundary).append("\r\n").append(text);
            for (final File file : attachments) {
                mail.append("--").append(boundary).append("\r\n");
                mail.append("Content-Type: application/octet-stream; name=\"").append(file.getName()).append("\"\r\n");
                mail.append("Content-Transfer-Encoding: base64\r\n");
                mail.append("Content-Disposition: attachment; filename=\"").append(file.getName()).append("\"\r\n\r\n");
                mail.append(wrap(Base64.getEncoder().encodeToString(Files.readAllBytes(file.toPath()))));
            }
            mail.append("--").append(boundary).append("--\r\n");
        }
        // Lines that start with a dot get a second one, so none ends the data early.
        return mail.toString().replace("\r\n.", "\r\n..");
    }

    /** A header value, encoded (RFC 2047) when it is not plain ASCII. */
    private static String encode(final String value) {
        if (value.chars().allMatch(c -> c >= 32 && c < 127)) {
            return value;
        }
        return "=?UTF-8?B?" + Base64.getEncoder().encodeToString(value.getBytes(StandardCharsets.UTF_8)) + "?=";
    }

    private static String wrap(final String base64) {
        final StringBuilder lines = new StringBuilder();
        for (int i = 0; i < base64.length(); i += 76) {
            lines.append(base64, i, Math.min(base64.length(), i + 76)).append("\r\n");
        }
        return lines.toString();
    }

    private static Properties upperCased(final Properties settings) {
        final Properties props = new Properties();
        for (final Object key : settings.keySet()) {
            final Object value = settings.get(key);
            if (value != null && value != org.json.JSONObject.NULL) {
                props.setProperty(String.valueOf(key).toUpperCase(Locale.ROOT), String.valueOf(value));
            }
        }
        return props;
    }
}
