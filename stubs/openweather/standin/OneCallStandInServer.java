/*
 * The appid key is not read, where the real service answers 401 without a valid one, and exclude
 * and lang are ignored, so every block is always sent, in English.
 */
package openweather.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Stand-in for the OpenWeather One Call server (GET /data/2.5/onecall?lat=&lon=&units=), which
 * can't be reached here. It answers in the One Call shape (timezone, current, hourly x48,
 * daily x8), computed from the request's coordinates, the time of the request and the units
 * (standard = Kelvin and m/s, metric = Celsius and m/s, imperial = Fahrenheit and mph): sun times
 * from the latitude and the date, temperatures from the latitude, season and local hour,
 * conditions from the place and the hour. Binds 127.0.0.1 only.
 * Start: java stubs/openweather/standin/OneCallStandInServer.java [port]  (no port: a free one)
 */
public final class OneCallStandInServer {
    private static final String[][] CONDITIONS = {
            {"800", "clear sky", "01"}, {"801", "few clouds", "02"}, {"802", "scattered clouds", "03"},
            {"803", "broken clouds", "04"}, {"500", "light rain", "10"}, {"211", "thunderstorm", "11"}};

    private OneCallStandInServer() {
    }

    /** Starts the server on 127.0.0.1:port (0 picks a free port); read the port back from it. */
    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/data/2.5/onecall", OneCallStandInServer::handle);
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("One Call stand-in at http://127.0.0.1:" + server.getAddress().getPort());
    }

    private static void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        int status = 200;
        String body;
        try {
            double lat = Double.parseDouble(query.get("lat"));
            double lon = Double.parseDouble(query.get("lon"));
            if (Math.abs(lat) > 90 || Math.abs(lon) > 180) throw new NumberFormatException();
            body = answer(lat, lon, query.getOrDefault("units", "standard"), System.currentTimeMillis() / 1000);
        } catch (RuntimeException e) {
            status = 400;
            body = "{\"cod\":\"400\",\"message\":\"wrong latitude or longitude\"}";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The One Call body for a place at the given epoch second. */
    public static String answer(double lat, double lon, String units, long now) {
        // The zone is a whole-hour offset from the longitude, with no summer time, where the real
        // service reports the place's own zone name and offset.
        long offset = Math.round(lon / 15) * 3600;
        StringBuilder sb = new StringBuilder();
        sb.append(String.format(Locale.ROOT, "{\"lat\":%.4f,\"lon\":%.4f,\"timezone\":\"Etc/GMT%s\",\"timezone_offset\":%d,",
                lat, lon, offset == 0 ? "" : (offset > 0 ? "-" : "+") + Math.abs(offset / 3600), offset));
        long[] sun = sunTimes(lat, lon, now);
        sb.append("\"current\":{");
        hour(sb, lat, lon, units, now, sun);
        sb.append(String.format(Locale.ROOT, ",\"sunrise\":%d,\"sunset\":%d}", sun[0], sun[1]));
        sb.append(",\"hourly\":[");
        long firstHour = now - now % 3600;
        for (int i = 0; i < 48; i++) {
            long t = firstHour + i * 3600L;
            sb.append(i == 0 ? "{" : ",{");
            hour(sb, lat, lon, units, t, sunTimes(lat, lon, t));
            sb.append('}');
        }
        sb.append("],\"daily\":[");
        long localMidnight = now - Math.floorMod(now + offset, 86400);
        for (int d = 0; d < 8; d++) {
            long noon = localMidnight + d * 86400L + 43200;
            long[] daySun = sunTimes(lat, lon, noon);
            double min = Double.MAX_VALUE, max = -Double.MAX_VALUE;
            for (int h = 0; h < 24; h++) {
                double c = celsius(lat, lon, noon - 43200 + h * 3600L);
                min = Math.min(min, c);
                max = Math.max(max, c);
            }
            String[] cond = condition(lat, lon, noon, celsius(lat, lon, noon));
            // Daily temperatures stop at day, min and max; the real service also sends morn, eve
            // and night, and daily feels_like, pressure and wind.
            sb.append(String.format(Locale.ROOT, "%s{\"dt\":%d,\"sunrise\":%d,\"sunset\":%d,"
                            + "\"temp\":{\"day\":%.2f,\"min\":%.2f,\"max\":%.2f},\"humidity\":%d,"
                            + "\"weather\":[{\"id\":%s,\"main\":\"%s\",\"description\":\"%s\",\"icon\":\"%sd\"}]}",
                    d == 0 ? "" : ",", noon, daySun[0], daySun[1], temp(celsius(lat, lon, noon), units),
                    temp(min, units), temp(max, units), humidity(lat, lon, noon), cond[0], main(cond[1]), cond[1], cond[2]));
        }
        sb.append("]}");
        return sb.toString();
    }

    /** The fields shared by "current" and each "hourly" entry. */
    private static void hour(StringBuilder sb, double lat, double lon, String units, long t, long[] sun) {
        double c = celsius(lat, lon, t);
        String[] cond = condition(lat, lon, t, c);
        boolean day = t >= sun[0] && t < sun[1];
        double wind = 1.5 + 6 * Math.abs(Math.sin(lat + lon + t / 7200.0));
        double speed = "imperial".equals(units) ? wind * 2.23694 : wind;
        int clouds = cond[0].equals("800") ? 0 : 20 + Math.floorMod((int) (lat * 7 + lon * 3 + t / 3600), 80);
        double uvi = day ? Math.max(0, 10 * Math.cos(Math.toRadians(lat)) * Math.sin(Math.PI * (t - sun[0]) / (double) (sun[1] - sun[0]))) : 0;
        // No dew_point is written, though the real service sends one in current and in each hourly
        // entry.
        sb.append(String.format(Locale.ROOT, "\"dt\":%d,\"temp\":%.2f,\"feels_like\":%.2f,\"pressure\":%d,\"humidity\":%d,"
                        + "\"uvi\":%.2f,\"clouds\":%d,\"visibility\":%d,\"wind_speed\":%.2f,\"wind_deg\":%d,"
                        + "\"weather\":[{\"id\":%s,\"main\":\"%s\",\"description\":\"%s\",\"icon\":\"%s%s\"}]",
                t, temp(c, units), temp(c - wind * 0.7, units), 1000 + (int) Math.round(15 * Math.cos(Math.toRadians(lat * 2 + lon))),
                humidity(lat, lon, t), uvi, clouds, cond[0].startsWith("5") || cond[0].startsWith("2") ? 6000 : 10000,
                speed, Math.floorMod((int) Math.round(lon * 3 + lat * 5 + t / 3600.0 * 7), 360),
                cond[0], main(cond[1]), cond[1], cond[2], day ? "d" : "n"));
        if (cond[0].startsWith("5") || cond[0].startsWith("2")) {
            sb.append(String.format(Locale.ROOT, ",\"rain\":{\"1h\":%.2f}", 0.2 + Math.abs(Math.sin(lat * lon + t / 3600.0)) * 2));
        }
    }

    /** Air temperature in Celsius: colder away from the equator and in winter, warmest mid-afternoon,
     * with warmer and colder spells over the days. */
    private static double celsius(double lat, double lon, long t) {
        double dayOfYear = (t / 86400.0) % 365.25;
        double season = Math.cos(2 * Math.PI * (dayOfYear - 196) / 365.25) * Math.signum(lat) * Math.min(Math.abs(lat), 60) / 60;
        double localHour = ((t / 3600.0 + lon / 15) % 24 + 24) % 24;
        double weatherSpell = 3 * Math.sin(t / 86400.0 * 1.3 + lon);
        return 29 - 0.45 * Math.abs(lat) + 10 * season + weatherSpell + 5 * Math.sin(2 * Math.PI * (localHour - 9) / 24);
    }

    private static double temp(double celsius, String units) {
        if ("metric".equals(units)) return celsius;
        if ("imperial".equals(units)) return celsius * 9 / 5 + 32;
        return celsius + 273.15;
    }

    private static int humidity(double lat, double lon, long t) {
        return 40 + Math.floorMod((int) Math.round(Math.abs(lat) + lon * 2 + t / 10800.0 * 5), 55);
    }

    /** A condition that holds for three hours at a place; snow instead of rain below freezing. */
    private static String[] condition(double lat, double lon, long t, double celsius) {
        int pick = Math.floorMod((int) Math.round(lat * 13 + lon * 7) + (int) (t / 10800), CONDITIONS.length);
        if (celsius < 0 && pick >= 4) return new String[]{"600", "light snow", "13"};
        return CONDITIONS[pick];
    }

    private static String main(String description) {
        if (description.contains("rain")) return "Rain";
        if (description.contains("thunder")) return "Thunderstorm";
        if (description.contains("snow")) return "Snow";
        return description.contains("clear") ? "Clear" : "Clouds";
    }

    /** Sunrise and sunset (epoch seconds) of the local day holding t, from the solar declination. */
    private static long[] sunTimes(double lat, double lon, long t) {
        long offset = Math.round(lon / 15) * 3600;
        long dayStart = t - Math.floorMod(t + offset, 86400) + offset;
        double dayOfYear = (dayStart / 86400.0) % 365.25;
        double decl = Math.toRadians(-23.44 * Math.cos(2 * Math.PI * (dayOfYear + 10) / 365.25));
        double cosH = -Math.tan(Math.toRadians(lat)) * Math.tan(decl);
        double halfDay = Math.toDegrees(Math.acos(Math.max(-1, Math.min(1, cosH)))) / 15 * 3600;
        double noon = dayStart + (12 - lon / 15) * 3600;
        return new long[]{Math.round(noon - halfDay), Math.round(noon + halfDay)};
    }
}
