/*
 * Stand-in for the car enquiry web service, which can't be had here: a small HTTP server on this
 * machine (JDK only) serving the two addresses the app calls. getbranddetails lists the brands and
 * models of catalogue.txt beside this file, read at each request; sendmessage checks and keeps the
 * enquiry the app posts and answers with a message.
 */
package webservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StandInWebService {

    static final String PATH = "/gigmotors/index.php/gigmotors/";
    static final String[] REQUIRED = {"name", "email", "mobileno", "car_brand", "m_year", "m_value"};
    static final Pattern FIELD = Pattern.compile("\"(\\w+)\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"");

    /** The enquiries received, in order. */
    public static final List<Map<String, String>> messages = Collections.synchronizedList(new ArrayList<>());

    final HttpServer server;

    StandInWebService() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext(PATH + "getbranddetails/format/json", exchange -> reply(exchange, brandDetails()));
        server.createContext(PATH + "sendmessage/format/json", exchange -> reply(exchange,
                sendMessage(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8))));
        server.start();
    }

    /** Starts the server on a free port of this machine. */
    public static StandInWebService start() throws IOException {
        return new StandInWebService();
    }

    /** The address to give the app as api.base. */
    public String base() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    static void reply(HttpExchange exchange, String json) throws IOException {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** Each catalogue line is brand;id;model, or a brand alone for a brand with no model. */
    static String brandDetails() throws IOException {
        Map<String, List<String>> brands = new LinkedHashMap<>();
        for (String line : Files.readAllLines(Paths.get("stubs/webservice/catalogue.txt"), StandardCharsets.UTF_8)) {
            if (line.isBlank()) {
                continue;
            }
            String[] part = line.split(";");
            List<String> models = brands.computeIfAbsent(part[0].trim(), brand -> new ArrayList<>());
            if (part.length == 3) {
                models.add("{\"id\":" + quote(part[1].trim()) + ",\"model\":" + quote(part[2].trim()) + "}");
            }
        }
        List<String> items = new ArrayList<>();
        brands.forEach((brand, models) -> items.add(
                "{\"brandname\":" + quote(brand) + ",\"Details\":[" + String.join(",", models) + "]}"));
        return "{\"Items\":[" + String.join(",", items) + "]}";
    }

    static String sendMessage(String json) {
        Map<String, String> message = new LinkedHashMap<>();
        Matcher field = FIELD.matcher(json);
        while (field.find()) {
            message.put(field.group(1), unquote(field.group(2)));
        }
        List<String> missing = new ArrayList<>();
        for (String name : REQUIRED) {
            if (message.getOrDefault(name, "").isEmpty()) {
                missing.add(name);
            }
        }
        if (!missing.isEmpty()) {
            return result("0", "Missing: " + String.join(", ", missing));
        }
        messages.add(message);
        System.out.println("Enquiry received: " + message);
        String car = (message.get("car_brand") + " " + message.getOrDefault("car_model", "")).trim();
        return result("1", "Thank you " + message.get("name") + ", we have received your enquiry for the " + car);
    }

    static String result(String status, String message) {
        return "{\"Result\":{\"status\":" + quote(status) + ",\"message\":" + quote(message) + "}}";
    }

    static String quote(String text) {
        StringBuilder out = new StringBuilder("\"");
        for (char c : text.toCharArray()) {
            if (c == '"' || c == '\\') {
                out.append('\\').append(c);
            } else if (c < 0x20) {
                out.append(String.format("\\u%04x", (int) c));
            } else {
                out.append(c);
            }
        }
        return out.append('"').toString();
    }

    static String unquote(String text) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c != '\\') {
                out.append(c);
                continue;
            }
            c = text.charAt(++i);
            switch (c) {
                case 'n': out.append('\n'); break;
                case 't': out.append('\t'); break;
                case 'r': out.append('\r'); break;
                case 'b': out.append('\b'); break;
                case 'f': out.append('\f'); break;
                case 'u': out.append((char) Integer.parseInt(text.substring(i + 1, i + 5), 16)); i += 4; break;
                default: out.append(c);
            }
        }
        return out.toString();
    }
}
