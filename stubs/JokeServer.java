// Stand-in for the app's jokes web API, which can't be had here. It serves, from the data file
// chistes.txt beside it, the two calls of ApiService:
//   GET /chistes/categorias.php                 <data><categoria idCategoria nombre cantidad_chistes/>...</data>
//   GET /chistes/chistes.php?idCategoria=N      <data><chiste id categoria chiste/>...</data>
// Run from the project's root: java stubs/JokeServer.java [port] [data file]
// The port defaults to that of the app's endpoint (string api_endpoint).

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

public class JokeServer {

    private final List<String[]> categories = new ArrayList<>();
    private final List<String[]> jokes = new ArrayList<>();

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8095;
        JokeServer data = new JokeServer(args.length > 1 ? args[1] : "stubs/chistes.txt");
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/chistes/categorias.php", exchange -> data.answer(exchange, data.categories()));
        server.createContext("/chistes/chistes.php", exchange -> data.answer(exchange, data.jokes(exchange)));
        server.start();
        System.out.println("JokeServer listening on http://127.0.0.1:" + port);
    }

    JokeServer(String file) throws IOException {
        for (String line : Files.readAllLines(Paths.get(file), StandardCharsets.UTF_8)) {
            String[] fields = line.split("\t");
            if (fields[0].equals("categoria")) {
                categories.add(fields);
            } else if (fields[0].equals("chiste")) {
                jokes.add(fields);
            }
        }
    }

    String categories() {
        StringBuilder xml = new StringBuilder();
        for (String[] category : categories) {
            int count = 0;
            for (String[] joke : jokes) {
                if (joke[2].equals(category[1])) {
                    count++;
                }
            }
            xml.append("<categoria idCategoria=\"").append(escape(category[1]))
                    .append("\" nombre=\"").append(escape(category[2]))
                    .append("\" cantidad_chistes=\"").append(count).append("\"/>");
        }
        return xml.toString();
    }

    String jokes(HttpExchange exchange) {
        String categoryId = null;
        String query = exchange.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            String[] nameValue = pair.split("=", 2);
            if (nameValue[0].equals("idCategoria") && nameValue.length == 2) {
                categoryId = URLDecoder.decode(nameValue[1], StandardCharsets.UTF_8);
            }
        }
        StringBuilder xml = new StringBuilder();
        for (String[] joke : jokes) {
            if (joke[2].equals(categoryId)) {
                xml.append("<chiste id=\"").append(escape(joke[1]))
                        .append("\" categoria=\"").append(escape(joke[2]))
                        .append("\" chiste=\"").append(escape(joke[3])).append("\"/>");
            }
        }
        return xml.toString();
    }

    void answer(HttpExchange exchange, String elements) throws IOException {
        System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI());
        byte[] body = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><data>" + elements + "</data>")
                .getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    static String escape(String value) {
        return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
