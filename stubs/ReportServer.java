/*
 * Stand-in for MoneyManager's report server (https://reports.example/moneyManagerReport.aspx),
 * which cannot be had here. It takes the report that ReportSender posts, writes its
 * transactions as a CSV file for the report's address into DIR and answers OK; a body it
 * cannot read gets 400 and no file. JDK only:
 *
 *     java stubs/ReportServer.java PORT DIR
 *
 * It listens on 127.0.0.1 only, as the emulator's HTTPS proxy: a CONNECT to reports.example:443
 * is answered by its own HTTPS server, whose certificate for reports.example it makes with the
 * JDK's keytool into DIR/server.p12 (store password "reports") at its first start. The emulator
 * trusts that certificate alone:
 * java -Dhttps.proxyHost=127.0.0.1 -Dhttps.proxyPort=PORT -Djavax.net.ssl.trustStore=DIR/server.p12
 *      -Djavax.net.ssl.trustStorePassword=reports -cp target/microemulator.jar ...
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class ReportServer {
    private static final char[] PASSWORD = "reports".toCharArray();

    public static void main(String[] args) throws Exception {
        Path dir = Files.createDirectories(Paths.get(args[1]));
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls(dir.resolve("server.p12"))));
        server.createContext("/moneyManagerReport.aspx", exchange -> answer(exchange, dir));
        server.start();
        ServerSocket proxy = new ServerSocket(Integer.parseInt(args[0]), 50, InetAddress.getByName("127.0.0.1"));
        System.out.println("report server on 127.0.0.1:" + args[0] + ", reports in " + dir);
        while (true) {
            Socket client = proxy.accept();
            new Thread(() -> tunnel(client, server.getAddress().getPort())).start();
        }
    }

    /** The TLS context of the HTTPS server, with the key of DIR/server.p12, made first where missing. */
    private static SSLContext tls(Path store) throws Exception {
        if (!Files.exists(store)) {
            Process keytool = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString(),
                "-genkeypair", "-keystore", store.toString(), "-storetype", "PKCS12", "-storepass", new String(PASSWORD),
                "-alias", "reports.example", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                "-dname", "CN=reports.example", "-ext", "SAN=dns:reports.example").inheritIO().start();
            if (keytool.waitFor() != 0) {
                throw new IOException("keytool could not make " + store);
            }
        }
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(store)) {
            keys.load(in, PASSWORD);
        }
        KeyManagerFactory managers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        managers.init(keys, PASSWORD);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(managers.getKeyManagers(), null, null);
        return tls;
    }

    /** Answers the proxy request of one client: a CONNECT to reports.example:443 is joined to the HTTPS server. */
    private static void tunnel(Socket client, int port) {
        try (Socket c = client; Socket server = new Socket("127.0.0.1", port)) {
            InputStream in = c.getInputStream();
            ByteArrayOutputStream head = new ByteArrayOutputStream();
            while (!head.toString(StandardCharsets.ISO_8859_1).endsWith("\r\n\r\n")) {
                int b = in.read();
                if (b == -1) {
                    return;
                }
                head.write(b);
            }
            OutputStream out = c.getOutputStream();
            if (!head.toString(StandardCharsets.ISO_8859_1).startsWith("CONNECT reports.example:443 ")) {
                out.write("HTTP/1.1 403 Forbidden\r\nContent-Length: 0\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                return;
            }
            out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
            Thread up = new Thread(() -> copy(in, server));
            up.start();
            copy(server.getInputStream(), c);
            up.join();
        } catch (IOException | InterruptedException e) {
            System.out.println("proxy: " + e);
        }
    }

    private static void copy(InputStream from, Socket to) {
        try {
            from.transferTo(to.getOutputStream());
            to.shutdownOutput();
        } catch (IOException closed) {
            // the other side has gone
        }
    }

    private static void answer(HttpExchange exchange, Path dir) throws IOException {
        int status = 200;
        String answer = "OK";
        try {
            if (!"POST".equals(exchange.getRequestMethod())) {
                throw new IllegalArgumentException("POST a report");
            }
            Path report = write(dir, new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            System.out.println("wrote " + report);
        } catch (IllegalArgumentException e) {
            status = 400;
            answer = e.getMessage();
        }
        byte[] body = answer.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /**
     * First line: version|date|address|format|platform|encoding|configuration|profiles|locale,
     * then one date|account|description|amount line per transaction.
     */
    static Path write(Path dir, String body) throws IOException {
        String[] lines = body.split("\n");
        String[] head = lines[0].split("\\|", -1);
        if (head.length != 9 || head[2].trim().isEmpty()) {
            throw new IllegalArgumentException("the first line is no report header");
        }
        StringBuilder csv = new StringBuilder("date,account,description,amount\n");
        for (int i = 1; i < lines.length; i++) {
            String[] fields = lines[i].split("\\|", -1);
            if (fields.length != 4) {
                throw new IllegalArgumentException("line " + (i + 1) + " is no transaction");
            }
            try {
                new BigDecimal(fields[3]);
            } catch (NumberFormatException e) {
                throw new IllegalArgumentException("line " + (i + 1) + " has no amount");
            }
            csv.append(String.join(",", quote(fields[0]), quote(fields[1]), quote(fields[2]), fields[3])).append('\n');
        }
        Path file = dir.resolve((head[2] + "-" + head[1]).replaceAll("[^A-Za-z0-9@._-]", "_") + ".csv");
        Files.write(file, csv.toString().getBytes(StandardCharsets.UTF_8));
        return file;
    }

    private static String quote(String field) {
        return "\"" + field.replace("\"", "\"\"") + "\"";
    }
}
