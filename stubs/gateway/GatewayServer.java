/*
 * Local stand-in for the app's two remote hosts (see data/remote/ApiUrls): the gateway
 * (public/api.php?param=..., relaying IP-location key, forecast, photo search and geocoding
 * requests in the framing of WeatherUtils encodeCompressed/decodeCompressed) and the direct IP
 * lookup (me?auth=...). Answers are computed from the request, a plain weather model and the
 * place and photo lists beside this file (classpath resources gateway/places.txt, photos.txt).
 */
package gateway;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.*;
import java.security.SecureRandom;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import static java.nio.charset.StandardCharsets.UTF_8;

public class GatewayServer {
    private static final SecureRandom RANDOM = new SecureRandom();
    /** town; region; country; country code; latitude; longitude; time zone */
    private final List<String[]> places = load("places.txt");
    /** town; photo id; secret; server; farm; words */
    private final List<String[]> photos = load("photos.txt");
    /** Keys handed out by type 1, the only ones the IP lookup accepts. */
    private final Set<String> keys = ConcurrentHashMap.newKeySet();
    private final HttpServer server;

    private GatewayServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/public/api.php", x -> handle(x, true));
        server.createContext("/me", x -> handle(x, false));
        server.start();
    }

    /** Starts on the loopback interface; port 0 picks a free port. */
    public static GatewayServer start(int port) throws IOException {
        return new GatewayServer(port);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** Value for the system property gateway.url. */
    public String gatewayUrl() {
        return "http://localhost:" + port() + "/public/api.php";
    }

    /** Value for the system property ipfind.url. */
    public String ipFindUrl() {
        return "http://localhost:" + port() + "/me";
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        GatewayServer s = start(Integer.parseInt(args[0]));
        System.out.println("-Dgateway.url=" + s.gatewayUrl() + " -Dipfind.url=" + s.ipFindUrl());
    }

    private void handle(HttpExchange x, boolean gateway) throws IOException {
        int code = 200;
        String body;
        try {
            Map<String, String> q = query(x.getRequestURI().getRawQuery());
            if (gateway) {
                body = encode(answer(decode(q.get("param")), x.getRemoteAddress().getAddress().getHostAddress()));
            } else if (keys.contains(q.get("auth"))) {
                // A real IP lookup places the caller by address; here the caller's address plays
                // no part, since the town comes from the key's hash, so one key always maps to the
                // same listed town.
                String[] p = places.get(Math.floorMod(q.get("auth").hashCode(), places.size()));
                body = json(obj("city", p[0], "country", p[2], "country_code", p[3], "timezone", p[6],
                        "latitude", d(p[4]), "longitude", d(p[5])));
            } else {
                code = 401;
                body = "{\"error\":\"Invalid auth key\"}";
            }
        } catch (Exception e) {
            code = 500;
            body = String.valueOf(e);
        }
        byte[] b = body.getBytes(UTF_8);
        x.getResponseHeaders().set("Content-Type", (gateway ? "text/plain" : "application/json") + "; charset=utf-8");
        x.sendResponseHeaders(code, b.length);
        try (OutputStream o = x.getResponseBody()) {
            o.write(b);
        }
    }

    /** Reverses encodeCompressed: drops the random chars at 0, 15 and the end, then Base64 and gzip. */
    static String decode(String s) throws IOException {
        String b = s.substring(5, s.length() - 5);
        b = b.substring(0, 10) + b.substring(15);
        try (InputStream in = new GZIPInputStream(new ByteArrayInputStream(Base64.getMimeDecoder().decode(b)))) {
            return new String(in.readAllBytes(), UTF_8);
        }
    }

    /** The framing decodeCompressed reads: URL-encoded text, gzip, Base64, 3 x 5 random chars. */
    static String encode(String text) throws IOException {
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        try (OutputStream o = new GZIPOutputStream(bo)) {
            o.write(URLEncoder.encode(text, UTF_8).getBytes(UTF_8));
        }
        String b = Base64.getEncoder().encodeToString(bo.toByteArray());
        return random() + b.substring(0, 10) + random() + b.substring(10) + random();
    }

    private static String random() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 5; i++) {
            sb.append("0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz".charAt(RANDOM.nextInt(62)));
        }
        return sb.toString();
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> m = new HashMap<>();
        for (String kv : raw == null ? new String[0] : raw.split("&")) {
            int i = kv.indexOf('=');
            m.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), UTF_8), i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), UTF_8));
        }
        return m;
    }

    /** req is "version=1&type=N&app_id=...&request=<url>"; the url is taken whole. */
    private String answer(String req, String caller) {
        int i = req.indexOf("&request=");
        Map<String, String> p = query(req.substring(0, i));
        String url = req.substring(i + 9);
        Map<String, String> q = query(url.substring(url.indexOf('?') + 1));
        switch (p.get("type")) {
            case "1":
                String key = UUID.nameUUIDFromBytes((p.get("app_id") + "@" + caller).getBytes(UTF_8)).toString().replace("-", "");
                keys.add(key);
                return key;
            case "2":
                String[] ll = url.substring(url.lastIndexOf('/') + 1).split(",");
                // Only the first two values of the url's last path segment are read, so a time
                // given as a third value and any query options on the forecast url are ignored,
                // and the answer is always for now.
                return json(forecast(d(ll[0]), d(ll[1]), System.currentTimeMillis() / 1000));
            case "3":
                return json(photos(q));
            case "4":
                return json(geocode(q));
            default:
                throw new IllegalArgumentException("unknown type " + p.get("type"));
        }
    }

    /** address=<text>: places whose name contains it, prefix matches first; latlng=<lat>,<lng>: the nearest. */
    private Map<String, Object> geocode(Map<String, String> q) {
        List<Object> rs = new ArrayList<>();
        if (q.containsKey("latlng")) {
            String[] ll = q.get("latlng").split(",");
            rs.add(result(places.stream().min(Comparator.comparingDouble(p -> km(d(ll[0]), d(ll[1]), p))).get()));
        } else {
            String a = q.getOrDefault("address", "").trim().toLowerCase(Locale.ROOT);
            places.stream().filter(p -> !a.isEmpty() && name(p).toLowerCase(Locale.ROOT).contains(a))
                    .sorted(Comparator.comparing(p -> !p[0].toLowerCase(Locale.ROOT).startsWith(a)))
                    .forEach(p -> rs.add(result(p)));
        }
        // Reverse lookup yields exactly one result, the nearest listed town however far off the
        // point lies, unlike a real geocoder, which resolves the point itself.
        return obj("results", rs, "status", rs.isEmpty() ? "ZERO_RESULTS" : "OK");
    }

    private static String name(String[] p) {
        return p[0] + ", " + (p[1].equals(p[0]) ? "" : p[1] + ", ") + p[2];
    }

    private static Map<String, Object> result(String[] p) {
        return obj("address_components", List.of(component(p[0], p[0], "locality"),
                        component(p[1], p[1], "administrative_area_level_1"), component(p[2], p[3], "country")),
                "formatted_address", name(p), "geometry", obj("location", obj("lat", d(p[4]), "lng", d(p[5]))));
    }

    private static Map<String, Object> component(String longName, String shortName, String type) {
        return obj("long_name", longName, "short_name", shortName, "types", List.of(type, "political"));
    }

    /**
     * Every word of text must be among the photo's words (its own and its place name's), one of
     * the comma-separated tags too, and with lat/lon its town must lie within 32 km.
     */
    private Map<String, Object> photos(Map<String, String> q) {
        List<String> text = words(q.getOrDefault("text", "")), tags = words(q.getOrDefault("tags", ""));
        List<Object> out = new ArrayList<>();
        for (String[] f : photos) {
            String[] p = places.stream().filter(pl -> pl[0].equals(f[0])).findFirst().get();
            List<String> words = words(f[5] + " " + name(p));
            if (words.containsAll(text) && (tags.isEmpty() || tags.stream().anyMatch(words::contains))
                    && (!q.containsKey("lat") || km(d(q.get("lat")), d(q.get("lon")), p) <= 32)) {
                out.add(obj("id", f[1], "secret", f[2], "server", f[3], "farm", Integer.parseInt(f[4])));
            }
        }
        // Always reports one page with perpage 100 whatever the total, so a client never has
        // further pages to fetch here.
        return obj("photos", obj("page", 1, "pages", 1, "perpage", 100, "total", out.size(), "photo", out), "stat", "ok");
    }

    private static List<String> words(String s) {
        return Arrays.stream(s.toLowerCase(Locale.ROOT).split("[\\s,]+")).filter(w -> !w.isEmpty()).collect(Collectors.toList());
    }

    /**
     * Hours from this one for 48 more, 7 days from local midnight; time zone Etc/GMT-N for
     * N = round(longitude / 15); temperatures in °F.
     */
    private static Map<String, Object> forecast(double lat, double lng, long now) {
        int n = (int) Math.round(lng / 15);
        List<Object> hours = new ArrayList<>(), days = new ArrayList<>();
        List<double[]> hw = new ArrayList<>(), dw = new ArrayList<>();
        for (long t = now / 3600 * 3600, e = t + 48 * 3600; t <= e; t += 3600) {
            hw.add(wx(lat, lng, t));
            hours.add(at(hw.get(hw.size() - 1), t, isDay(lat, lng, n, t)));
        }
        for (int d = 0; d < 7; d++) {
            long m = midnight(now, n) + d * 86400L;
            List<double[]> ws = new ArrayList<>();
            for (int h = 0; h < 24; h++) {
                ws.add(wx(lat, lng, m + h * 3600L));
            }
            dw.add(mean(ws));
            int lo = arg(ws, 0, -1), hi = arg(ws, 0, 1), alo = arg(ws, 8, -1), ahi = arg(ws, 8, 1), pm = arg(ws, 2, 1);
            long[] sun = sun(lat, lng, n, m);
            double moon = (m + 43200 - 947182440) / 86400.0 / 29.530588;
            Map<String, Object> o = at(dw.get(d), m, true);
            o.remove("temperature");
            o.remove("apparentTemperature");
            o.putAll(obj("sunriseTime", sun[0], "sunsetTime", sun[1], "moonPhase", moon - Math.floor(moon),
                    "precipIntensityMax", ws.get(pm)[2], "precipIntensityMaxTime", m + pm * 3600L,
                    "precipProbability", ws.get(arg(ws, 9, 1))[9], "windBearing", ws.get(12)[4],
                    "temperatureMin", ws.get(lo)[0], "temperatureMinTime", m + lo * 3600L,
                    "temperatureMax", ws.get(hi)[0], "temperatureMaxTime", m + hi * 3600L,
                    "apparentTemperatureMin", ws.get(alo)[8], "apparentTemperatureMinTime", m + alo * 3600L,
                    "apparentTemperatureMax", ws.get(ahi)[8], "apparentTemperatureMaxTime", m + ahi * 3600L));
            days.add(o);
        }
        String[] hs = sky(mean(hw), isDay(lat, lng, n, now)), ds = sky(mean(dw), true);
        // The zone comes from longitude alone in whole hours, not the place's own zone with
        // daylight saving; Etc names are sign-inverted, so longitude 75 gives n = 5 and
        // "Etc/GMT-5", which is UTC+5.
        return obj("latitude", lat, "longitude", lng, "timezone", n == 0 ? "Etc/GMT" : "Etc/GMT" + (n > 0 ? "-" : "+") + Math.abs(n),
                "offset", n, "currently", at(wx(lat, lng, now), now, isDay(lat, lng, n, now)),
                "hourly", obj("summary", hs[0], "icon", hs[1], "data", hours),
                "daily", obj("summary", ds[0], "icon", ds[1], "data", days));
    }

    /**
     * Model weather {°F, cloud cover, precipitation in/h, wind mph, wind bearing, humidity,
     * pressure hPa, ozone, apparent °F, precipitation probability}: warmth follows latitude,
     * season and solar hour; clouds are waves drifting over place and time.
     */
    private static double[] wx(double lat, double lng, long t) {
        double day = t / 86400.0, solar = Math.floorMod(t + (long) (lng * 240), 86400) / 3600.0;
        double temp = 80 - 0.55 * Math.abs(lat) + 0.35 * lat * Math.cos(2 * Math.PI * (day - 196) / 365.2422)
                + 8 * Math.cos(2 * Math.PI * (solar - 15) / 24);
        double c = clamp(0.5 + 0.3 * Math.sin(lng * 0.09 + lat * 0.05 - day * 1.3) + 0.25 * Math.sin(lat * 0.21 + day * 0.57 + 1));
        double p = c > 0.75 ? (c - 0.75) * 0.4 : 0;
        double wind = 4 + 4.5 * (1 + Math.sin(day * 0.9 + lng * 0.05)) + 8 * c;
        double h = clamp(0.35 + 0.55 * c + 0.1 * Math.cos(2 * Math.PI * (solar - 5) / 24));
        double felt = temp <= 50 && wind > 3
                ? 35.74 + 0.6215 * temp - 35.75 * Math.pow(wind, 0.16) + 0.4275 * temp * Math.pow(wind, 0.16)
                : temp >= 80 ? temp + (h - 0.4) * 20 : temp;
        return new double[]{temp, c, p, wind, Math.floorMod((long) (day * 40 + lng * 2), 360), h,
                1022 - 20 * c + 3 * Math.sin(day), 260 + 1.2 * Math.abs(lat) + 15 * Math.sin(day * 0.3), felt, clamp((c - 0.6) * 2.5)};
    }

    /** Fields shared by currently, hourly and daily entries. */
    private static Map<String, Object> at(double[] w, long t, boolean day) {
        String[] s = sky(w, day);
        return obj("time", t, "summary", s[0], "icon", s[1], "precipIntensity", w[2], "precipProbability", w[9],
                "precipType", precipType(w), "temperature", w[0], "apparentTemperature", w[8],
                "dewPoint", w[0] - (1 - w[5]) * 36, "humidity", w[5], "pressure", w[6], "windSpeed", w[3],
                "windBearing", w[4], "cloudCover", w[1], "visibility", s[1].equals("fog") ? 0.6 : 10 - 60 * w[2], "ozone", w[7]);
    }

    /** Summary and icon. */
    private static String[] sky(double[] w, boolean day) {
        String type = precipType(w), dn = day ? "-day" : "-night";
        if (type != null) {
            return new String[]{!type.equals("rain") ? (type.equals("snow") ? "Snow" : "Sleet") : w[2] < 0.01 ? "Drizzle"
                    : w[2] < 0.04 ? "Light Rain" : w[3] > 18 ? "Rain and Breezy" : w[2] < 0.07 ? "Rain" : "Heavy Rain", type};
        }
        return w[3] > 18 ? new String[]{"Breezy", "wind"} : w[5] > 0.75 && w[3] < 10 ? new String[]{"Foggy", "fog"}
                : w[1] < 0.2 ? new String[]{"Clear", "clear" + dn} : w[1] < 0.45 ? new String[]{"Partly Cloudy", "partly-cloudy" + dn}
                : w[1] < 0.65 ? new String[]{"Mostly Cloudy", "partly-cloudy" + dn} : new String[]{"Overcast", "cloudy"};
    }

    private static String precipType(double[] w) {
        return w[2] <= 0 ? null : w[0] < 32 ? "snow" : w[0] < 36 ? "sleet" : "rain";
    }

    private static long midnight(long t, int n) {
        return Math.floorDiv(t + n * 3600L, 86400) * 86400 - n * 3600L;
    }

    /** Sunrise and sunset of the local day that starts at m, from the sun's declination. */
    private static long[] sun(double lat, double lng, int n, long m) {
        // The declination formula leaves out refraction and the equation of time, so times can
        // differ by minutes from published ones; where x is clamped, sunrise and sunset fall 12
        // hours either side of noon (x below -1) or coincide (x above 1).
        double decl = -23.44 * Math.cos(2 * Math.PI * (m / 86400.0 + 10) / 365.2422);
        double x = -Math.tan(Math.toRadians(lat)) * Math.tan(Math.toRadians(decl));
        long half = (long) (Math.toDegrees(Math.acos(Math.max(-1, Math.min(1, x)))) * 240);
        long noon = m + 43200 + n * 3600L - (long) (lng * 240);
        return new long[]{noon - half, noon + half};
    }

    private static boolean isDay(double lat, double lng, int n, long t) {
        long[] s = sun(lat, lng, n, midnight(t, n));
        return t >= s[0] && t < s[1];
    }

    private static double[] mean(List<double[]> ws) {
        double[] a = new double[ws.get(0).length];
        for (double[] w : ws) {
            for (int i = 0; i < a.length; i++) {
                a[i] += w[i] / ws.size();
            }
        }
        return a;
    }

    /** Index of the largest (sign 1) or smallest (sign -1) value k. */
    private static int arg(List<double[]> ws, int k, int sign) {
        int best = 0;
        for (int i = 1; i < ws.size(); i++) {
            if (sign * ws.get(i)[k] > sign * ws.get(best)[k]) {
                best = i;
            }
        }
        return best;
    }

    private static double clamp(double v) {
        return Math.max(0, Math.min(1, v));
    }

    private static double d(String s) {
        return Double.parseDouble(s);
    }

    private static double km(double lat, double lng, String[] p) {
        double la = Math.toRadians(d(p[4])), a = Math.pow(Math.sin((la - Math.toRadians(lat)) / 2), 2)
                + Math.cos(Math.toRadians(lat)) * Math.cos(la) * Math.pow(Math.sin(Math.toRadians(d(p[5]) - lng) / 2), 2);
        return 12742 * Math.asin(Math.sqrt(a));
    }

    private static List<String[]> load(String name) {
        try (InputStream in = GatewayServer.class.getResourceAsStream(name)) {
            return new String(in.readAllBytes(), UTF_8).lines().filter(l -> !l.isBlank() && !l.startsWith("#"))
                    .map(l -> l.split(";")).collect(Collectors.toList());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    /** JSON of maps (null values left out), lists, numbers (doubles to 4 places) and strings. */
    private static String json(Object v) {
        if (v instanceof Map<?, ?> m) {
            return m.entrySet().stream().filter(e -> e.getValue() != null)
                    .map(e -> json(e.getKey()) + ":" + json(e.getValue())).collect(Collectors.joining(",", "{", "}"));
        }
        if (v instanceof List<?> l) {
            return l.stream().map(GatewayServer::json).collect(Collectors.joining(",", "[", "]"));
        }
        if (v instanceof Double x) {
            return BigDecimal.valueOf(x).setScale(4, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
        }
        return v instanceof Number ? v.toString() : '"' + v.toString().replace("\\", "\\\\").replace("\"", "\\\"") + '"';
    }
}
