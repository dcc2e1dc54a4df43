/*
 * Stand-in for the bus operator's web API, which can't be reached from here. A small HTTPS server on
 * the JDK's own HttpsServer that answers the three form POSTs of the app's Emt interface at their
 * paths, worked out from the stops and lines in stubs/emt-data.json. Its key (stubs/server.p12,
 * for localhost) is the one that the app's trust store res/raw/keystore holds.
 */
package emt;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StandInServer {

    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("dd/MM/yyyy");
    private static final int OVER_20_MIN = 999999;

    static class Stop {
        int stopId;
        double latitude;
        double longitude;
        List<String> lines;
    }

    static class Line {
        String line;
        String nameA;
        String nameB;
        String dateFirst;
        String dateEnd;
        String firstBus;
        int headway;

        boolean runsOn(LocalDate date) {
            return !date.isBefore(LocalDate.parse(dateFirst, DATE)) && !date.isAfter(LocalDate.parse(dateEnd, DATE));
        }

        /** Seconds until this line's next bus: the first bus, then one every headway minutes. */
        int secondsToNextBus(LocalTime now) {
            int first = LocalTime.parse(firstBus).toSecondOfDay();
            int seconds = now.toSecondOfDay();
            int wait = seconds <= first ? first - seconds : Math.floorMod(first - seconds, headway * 60);
            return wait > 20 * 60 ? OVER_20_MIN : wait;
        }
    }

    static class Data {
        List<Stop> stops;
        List<Line> lines;
    }

    /** An answer with an HTTP error status and a plain-text message. */
    static class Refusal extends Exception {
        final int status;

        Refusal(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    private final Gson gson = new Gson();
    private final Data data;

    StandInServer(Data data) {
        this.data = data;
    }

    /** Starts the stand-in on a free port of this machine and returns its address. */
    public static String start() throws Exception {
        Data data;
        try (FileReader reader = new FileReader("stubs/emt-data.json", StandardCharsets.UTF_8)) {
            data = new Gson().fromJson(reader, Data.class);
        }
        char[] password = "standin".toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream("stubs/server.p12")) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);

        HttpsServer server = HttpsServer.create(new InetSocketAddress("localhost", 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", new StandInServer(data)::handle);
        server.start();
        return "https://localhost:" + server.getAddress().getPort();
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        String type = "application/json";
        String body;
        try {
            body = gson.toJson(answer(exchange.getRequestURI().getPath(), readForm(exchange)));
        } catch (Refusal refusal) {
            status = refusal.status;
            type = "text/plain";
            body = refusal.getMessage();
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    private static Map<String, String> readForm(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                form.put(URLDecoder.decode(pair.substring(0, equals), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    Map<String, Object> answer(String path, Map<String, String> form) throws Refusal {
        if (isBlank(form.get("idClient")) || isBlank(form.get("passKey"))) {
            throw new Refusal(401, "idClient and passKey are required");
        }
        switch (path) {
            case "/geo/GetArriveStop.php":
                return Map.of("arrives", arrivals(stop(form), LocalDate.now(), LocalTime.now()));
            case "/geo/GetStopsFromStop.php":
                return Map.of("stops", stopsAround(stop(form), number(form, "Radius")));
            case "/bus/GetListLines.php":
                return Map.of("resultValues", linesOn(date(form, "SelectDate")));
            default:
                throw new Refusal(404, "no such call: " + path);
        }
    }

    private List<Map<String, Object>> arrivals(Stop stop, LocalDate today, LocalTime now) {
        List<Map<String, Object>> arrivals = new ArrayList<>();
        for (Line line : linesOn(today)) {
            if (stop.lines.contains(line.line)) {
                arrivals.add(Map.of("lineId", line.line, "destination", line.nameB,
                        "busTimeLeft", line.secondsToNextBus(now)));
            }
        }
        return arrivals;
    }

    private List<Stop> stopsAround(Stop centre, int radiusMetres) {
        List<Stop> stops = new ArrayList<>();
        for (Stop stop : data.stops) {
            if (metresBetween(centre, stop) <= radiusMetres) {
                stops.add(stop);
            }
        }
        return stops;
    }

    private List<Line> linesOn(LocalDate date) {
        List<Line> lines = new ArrayList<>();
        for (Line line : data.lines) {
            if (line.runsOn(date)) {
                lines.add(line);
            }
        }
        return lines;
    }

    private Stop stop(Map<String, String> form) throws Refusal {
        int id = number(form, "idStop");
        for (Stop stop : data.stops) {
            if (stop.stopId == id) {
                return stop;
            }
        }
        throw new Refusal(404, "unknown stop " + id);
    }

    private static int number(Map<String, String> form, String field) throws Refusal {
        try {
            return Integer.parseInt(form.get(field));
        } catch (NumberFormatException e) {
            throw new Refusal(400, "malformed " + field);
        }
    }

    private static LocalDate date(Map<String, String> form, String field) throws Refusal {
        try {
            return LocalDate.parse(String.valueOf(form.get(field)), DATE);
        } catch (RuntimeException e) {
            throw new Refusal(400, "malformed " + field);
        }
    }

    /** Great-circle distance, haversine formula. */
    private static double metresBetween(Stop a, Stop b) {
        double dLat = Math.toRadians(b.latitude - a.latitude);
        double dLon = Math.toRadians(b.longitude - a.longitude);
        double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(a.latitude))
                * Math.cos(Math.toRadians(b.latitude)) * Math.pow(Math.sin(dLon / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(h));
    }

    private static boolean isBlank(String value) {
        return value == null || value.isEmpty();
    }
}
