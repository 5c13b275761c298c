/*
 * Stand-in for MoneyManager's report server (http://reports.example/moneyManagerReport.aspx),
 * which cannot be had here. It takes the report that ReportSender posts, writes its
 * transactions as a CSV file for the report's address into DIR and answers OK; a body it
 * cannot read gets 400 and no file. JDK only:
 *
 *     java stubs/ReportServer.java PORT DIR
 *
 * It listens on 127.0.0.1 only. The emulator reaches it as its HTTP proxy:
 * java -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT -jar target/microemulator.jar ...
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class ReportServer {

    public static void main(String[] args) throws IOException {
        Path dir = Files.createDirectories(Paths.get(args[1]));
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/moneyManagerReport.aspx", exchange -> answer(exchange, dir));
        server.start();
        System.out.println("report server on 127.0.0.1:" + args[0] + ", reports in " + dir);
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
