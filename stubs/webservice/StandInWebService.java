/*
 * Stand-in for the car enquiry web service, which can't be had here: a small HTTP server on this
 * machine (the JDK's HTTP server and org.json) serving the two addresses the app calls.
 * getbranddetails lists the brands and models of catalogue.txt beside this file, read at each
 * request; sendmessage checks and keeps the enquiry the app posts and answers with a message.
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
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StandInWebService {

    static final String PATH = "/gigmotors/index.php/gigmotors/";
    static final String[] REQUIRED = {"name", "email", "mobileno", "car_brand", "m_year", "m_value"};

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
        Map<String, List<Map<String, String>>> brands = new LinkedHashMap<>();
        for (String line : Files.readAllLines(Paths.get("stubs/webservice/catalogue.txt"), StandardCharsets.UTF_8)) {
            if (line.isBlank()) {
                continue;
            }
            String[] part = line.split(";");
            List<Map<String, String>> models = brands.computeIfAbsent(part[0].trim(), brand -> new ArrayList<>());
            if (part.length == 3) {
                models.add(Map.of("id", part[1].trim(), "model", part[2].trim()));
            }
        }
        JSONArray items = new JSONArray();
        brands.forEach((brand, models) -> items.put(new JSONObject(Map.of("brandname", brand, "Details", new JSONArray(models)))));
        return new JSONObject(Map.of("Items", items)).toString();
    }

    static String sendMessage(String json) {
        Map<String, String> message = new LinkedHashMap<>();
        try {
            JSONObject fields = new JSONObject(json);
            for (Iterator<String> name = fields.keys(); name.hasNext(); ) {
                String key = name.next();
                message.put(key, fields.getString(key));
            }
        } catch (JSONException e) {
            return result("0", "Not JSON: " + e.getMessage());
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
        return new JSONObject(Map.of("Result", new JSONObject(Map.of("status", status, "message", message)))).toString();
    }
}
