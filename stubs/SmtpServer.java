/*
 * Stand-in for a mail server, for trying rMan's e-mail alarms on a machine
 * without one. It is not a real mail server: it listens on 127.0.0.1 (port
 * 2525, or the one given), accepts every message over plain SMTP, prints it
 * with its sender and recipients, and delivers nothing. In rMan's
 * Config>E-Mail Alarms the mail server is then 127.0.0.1:2525.
 *
 * Start: java stubs/SmtpServer.java [port]
 */

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

public class SmtpServer {

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 2525;
        ServerSocket server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        System.out.println("SMTP stand-in listening on 127.0.0.1:" + port);
        while (true) {
            Socket s = server.accept();
            new Thread(() -> serve(s)).start();
        }
    }

    static void serve(Socket s) {
        try (s) {
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "UTF-8"));
            PrintWriter out = new PrintWriter(s.getOutputStream(), true);
            reply(out, "220 localhost SMTP stand-in");
            String from = "";
            StringBuilder to = new StringBuilder();
            String line;
            while ((line = in.readLine()) != null) {
                String cmd = line.length() < 4 ? line.toUpperCase() : line.substring(0, 4).toUpperCase();
                if (cmd.equals("EHLO") || cmd.equals("HELO")) {
                    reply(out, "250 localhost");
                } else if (cmd.equals("MAIL")) {
                    from = line.substring(line.indexOf(':') + 1).trim();
                    to.setLength(0);
                    reply(out, "250 OK");
                } else if (cmd.equals("RCPT")) {
                    to.append(to.length() == 0 ? "" : ", ").append(line.substring(line.indexOf(':') + 1).trim());
                    reply(out, "250 OK");
                } else if (cmd.equals("DATA")) {
                    reply(out, "354 End data with <CR><LF>.<CR><LF>");
                    StringBuilder message = new StringBuilder();
                    while ((line = in.readLine()) != null && !line.equals(".")) {
                        message.append(line.startsWith(".") ? line.substring(1) : line).append('\n');
                    }
                    // Each message is only printed here and then acknowledged with 250, with
                    // nothing stored or relayed, unlike a real SMTP server, which takes on
                    // delivering a message once it has acknowledged it.
                    synchronized (SmtpServer.class) {
                        System.out.println("----- message from " + from + " to " + to);
                        System.out.print(message);
                        System.out.println("----- end of message");
                    }
                    reply(out, "250 OK");
                } else if (cmd.equals("QUIT")) {
                    reply(out, "221 Bye");
                    return;
                } else if (cmd.equals("RSET") || cmd.equals("NOOP")) {
                    // RSET is only acknowledged here and the stored sender and recipients are
                    // kept, unlike SMTP, where RSET discards them.
                    reply(out, "250 OK");
                } else {
                    reply(out, "502 Command not implemented");
                }
            }
        } catch (IOException e) {
            System.out.println("SMTP connection lost: " + e.getMessage());
        }
    }

    static void reply(PrintWriter out, String text) {
        out.print(text + "\r\n");
        out.flush();
    }
}
