/*
 * Stand-in for the mail server the Tera tool's mail senders (common.mail.data.MailSender with
 * JavaMail, used by the syslog and SNMP mail settings and their test mail) deliver to: a small
 * SMTP receiver (RFC 5321 subset: EHLO/HELO, AUTH PLAIN/LOGIN accepted, MAIL, RCPT, DATA, RSET,
 * NOOP, QUIT; no TLS). Each mail is kept as mail/NNN.eml in the data directory and logged.
 * Replaces the SMTP server of the site.
 */
package de.welberen.draco.stubs.devices.matrix;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

final class SmtpStandIn implements Closeable {

    private final ServerSocket server;
    private final Path dir;
    private final AtomicInteger count = new AtomicInteger();

    SmtpStandIn(final InetAddress bind, final int port, final Path dataDir) throws IOException {
        dir = dataDir.resolve("mail");
        Files.createDirectories(dir);
        server = new ServerSocket(port, 10, bind);
        final Thread t = new Thread(() -> {
            while (!server.isClosed()) {
                try {
                    final Socket s = server.accept();
                    final Thread c = new Thread(() -> session(s), "smtp-session");
                    c.setDaemon(true);
                    c.start();
                } catch (IOException ex) {
                    // closed
                }
            }
        }, "smtp-accept");
        t.setDaemon(true);
        t.start();
    }

    int port() {
        return server.getLocalPort();
    }

    private void session(final Socket socket) {
        try (socket) {
            final BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
            final OutputStream out = socket.getOutputStream();
            reply(out, "220 matrix-stand-in ESMTP");
            String from = null;
            final List<String> to = new ArrayList<>();
            String line;
            while ((line = in.readLine()) != null) {
                final String cmd = line.length() >= 4 ? line.substring(0, 4).toUpperCase() : line.toUpperCase();
                switch (cmd) {
                    case "EHLO":
                        reply(out, "250-matrix-stand-in\r\n250-AUTH PLAIN LOGIN\r\n250 8BITMIME");
                        break;
                    case "HELO":
                        reply(out, "250 matrix-stand-in");
                        break;
                    case "AUTH":
                        // PLAIN with the credentials on the line, or LOGIN asking for user and password
                        if (line.toUpperCase().startsWith("AUTH LOGIN")) {
                            reply(out, "334 VXNlcm5hbWU6");
                            in.readLine();
                            reply(out, "334 UGFzc3dvcmQ6");
                            in.readLine();
                        } else if (line.trim().split(" ").length < 3) {
                            reply(out, "334 ");
                            in.readLine();
                        }
                        // Any credentials are answered 235 here without being checked, unlike a
                        // real SMTP server (RFC 4954), which verifies them and answers 535 when
                        // they are wrong.
                        reply(out, "235 authenticated");
                        break;
                    case "MAIL":
                        from = line.substring(line.indexOf(':') + 1).trim();
                        to.clear();
                        reply(out, "250 ok");
                        break;
                    case "RCPT":
                        // Every recipient is answered 250, even with no MAIL before it and without
                        // any check of its address; RFC 5321 has a server answer 503 to RCPT
                        // without a prior MAIL.
                        to.add(line.substring(line.indexOf(':') + 1).trim());
                        reply(out, "250 ok");
                        break;
                    case "DATA":
                        if (from == null || to.isEmpty()) {
                            reply(out, "503 need MAIL and RCPT first");
                            break;
                        }
                        reply(out, "354 end with <CRLF>.<CRLF>");
                        final StringBuilder mail = new StringBuilder();
                        while ((line = in.readLine()) != null && !line.equals(".")) {
                            mail.append(line.startsWith(".") ? line.substring(1) : line).append("\r\n");
                        }
                        final Path file = dir.resolve(String.format("%03d.eml", count.incrementAndGet()));
                        Files.writeString(file, mail, StandardCharsets.UTF_8);
                        MatrixStandIn.log("SMTP: mail from %s to %s, %s (%s)", from, to, subject(mail.toString()), dir.getParent().relativize(file));
                        reply(out, "250 queued");
                        // Only the sender is reset after a mail, so the old recipients remain
                        // until the next MAIL or RSET clears them. RFC 5321 clears the recipient
                        // list at the end of the mail data as well.
                        from = null;
                        break;
                    case "RSET":
                        from = null;
                        to.clear();
                        reply(out, "250 ok");
                        break;
                    case "NOOP":
                        reply(out, "250 ok");
                        break;
                    case "QUIT":
                        reply(out, "221 bye");
                        return;
                    default:
                        reply(out, "502 not implemented");
                }
            }
        } catch (IOException ex) {
            MatrixStandIn.log("SMTP session: %s", ex.getMessage());
        }
    }

    private static String subject(final String mail) {
        for (String l : mail.split("\r\n")) {
            if (l.regionMatches(true, 0, "Subject:", 0, 8)) {
                return "\"" + l.substring(8).trim() + "\"";
            }
            if (l.isEmpty()) {
                break;
            }
        }
        return "no subject";
    }

    private static void reply(final OutputStream out, final String text) throws IOException {
        out.write((text + "\r\n").getBytes(StandardCharsets.US_ASCII));
        out.flush();
    }

    @Override
    public void close() throws IOException {
        server.close();
    }
}
