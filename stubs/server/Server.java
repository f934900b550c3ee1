/*
 * Stand-in for the two servers the app talks to, which cannot be had here:
 *  - the app's own API server (Constant.HOST: /api/index, /api/testupdate, /api/preview, /api/download,
 *    /api/like, /api/question, /api/apprecommend) and the image/APK files its answers name (/files/<name>);
 *  - the ThinkPage v3 weather API (/v3/weather/daily.json, /v3/weather/now.json).
 * Answers come from the JSON files in stubs/server/data ("{base}" in them becomes this server's own URL);
 * preview, download and like counts and the feedback are kept in memory while it runs.
 *
 * Run from the project root (JDK 17, no build):  java stubs/server/Server.java [port]   (default 8080, 0 = any free)
 * It binds 127.0.0.1 and prints "Server listening on http://127.0.0.1:<port>" once it is ready.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.time.OffsetDateTime;
import java.time.temporal.ChronoUnit;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

public class Server {
    static final Path DATA = Path.of("stubs", "server", "data");
    static final int APPS_PER_PAGE = 2;
    static final Map<Long, Integer> previews = new ConcurrentHashMap<>(), downloads = new ConcurrentHashMap<>(), likes = new ConcurrentHashMap<>();
    static final List<String[]> feedback = Collections.synchronizedList(new ArrayList<>());
    static String base;

    public static void main(String[] args) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", args.length > 0 ? Integer.parseInt(args[0]) : 8080), 0);
        server.createContext("/", Server::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        System.out.println("Server listening on " + base);
        System.out.flush();
    }

    static void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/files/")) { sendFile(ex, path.substring(7)); return; }
            if (path.startsWith("/v3/weather/")) { sendJson(ex, 200, weather(path.substring(12))); return; }
            Map<String, String> params = params(ex);
            String sign = ex.getRequestHeaders().getFirst("sign");
            if (sign != null && !sign.equalsIgnoreCase(sign(params))) { sendJson(ex, 200, fail()); return; }
            Object data;
            switch (path) {
                case "/api/index": data = index(); break;
                case "/api/testupdate": data = update(ex.getRequestHeaders().getFirst("appVersion")); break;
                case "/api/preview": data = count(previews, params.get("id"), "previewCount"); break;
                case "/api/download": data = count(downloads, params.get("id"), "downCount"); break;
                case "/api/like": data = count(likes, params.get("id"), "likeCount"); break;
                case "/api/question": data = question(params); break;
                case "/api/apprecommend": data = apps(params.get("page")); break;
                default: sendJson(ex, 404, fail()); return;
            }
            sendJson(ex, 200, data == null ? fail() : map("status", "success", "data", data));
        } catch (Exception e) {
            e.printStackTrace();
            sendJson(ex, 500, fail());
        } finally {
            ex.close();
        }
    }

    // ---- API answers ----

    static Object index() throws IOException {
        Map<String, Object> cat = cast(read("catalogue.json"));
        for (Object o : (List<?>) cat.get("vrImgList")) {
            Map<String, Object> img = cast(o);
            long id = ((Number) img.get("id")).longValue();
            img.put("downCount", ((Number) img.get("downCount")).longValue() + downloads.getOrDefault(id, 0));
            img.put("likeCount", ((Number) img.get("likeCount")).longValue() + likes.getOrDefault(id, 0));
        }
        return cat;
    }

    /** The update offer; an empty downUrl (no offer) when the app's appVersion is not older than the data's version. */
    static Object update(String appVersion) throws IOException {
        Map<String, Object> update = cast(read("update.json"));
        String[] offered = ((String) update.get("version")).split("\\."), have = (appVersion == null ? "0" : appVersion).split("\\.");
        int diff = 0;
        for (int i = 0; diff == 0 && i < Math.max(offered.length, have.length); i++) diff = Long.compare(part(offered, i), part(have, i));
        if (diff <= 0) update.put("downUrl", "");
        return update;
    }

    /** Dotted version part i as a number (its digits only; 0 when absent). */
    static long part(String[] version, int i) {
        String digits = i < version.length ? version[i].replaceAll("\\D", "") : "";
        return digits.isEmpty() ? 0 : Long.parseLong(digits);
    }

    /** Counts one preview, download or like of a catalogue image; null (fail) for an unknown id. */
    static Object count(Map<Long, Integer> counts, String id, String name) throws IOException {
        for (Object o : (List<?>) cast(read("catalogue.json")).get("vrImgList")) {
            long known = ((Number) cast(o).get("id")).longValue();
            if (String.valueOf(known).equals(id)) return map("id", known, name, counts.merge(known, 1, Integer::sum));
        }
        return null;
    }

    static Object question(Map<String, String> params) {
        String content = params.getOrDefault("content", "").trim();
        if (content.isEmpty()) return null;
        feedback.add(new String[]{params.getOrDefault("phoneNum", ""), content});
        return map("count", feedback.size());
    }

    static Object apps(String pageParam) throws IOException {
        int page;
        try { page = pageParam == null ? 0 : Integer.parseInt(pageParam.trim()); } catch (NumberFormatException e) { return null; }
        if (page < 0) return null;
        List<?> all = (List<?>) cast(read("apps.json")).get("content");
        int from = Math.min(all.size(), page * APPS_PER_PAGE), to = Math.min(all.size(), from + APPS_PER_PAGE);
        return map("content", new ArrayList<>(all.subList(from, to)), "page", page, "total", all.size());
    }

    /** ThinkPage v3 shape, no envelope; daily dates start today. Key, location and sig are not checked. */
    static Object weather(String name) throws IOException {
        Map<String, Object> w = cast(read("weather.json"));
        Map<String, Object> result = map("location", w.get("location"));
        if (name.equals("now.json")) result.put("now", w.get("now"));
        else if (name.equals("daily.json")) {
            // The weather API's start, days, language and unit query parameters are ignored here:
            // every day in weather.json is returned, dated from today on, whereas the real API
            // begins at the start offset and returns the number of days asked for.
            List<?> days = (List<?>) w.get("daily");
            for (int i = 0; i < days.size(); i++) cast(days.get(i)).put("date", LocalDate.now().plusDays(i).toString());
            result.put("daily", days);
        } else return map("status", "The API you requested does not exist.", "status_code", "AP010001");
        result.put("last_update", OffsetDateTime.now().truncatedTo(ChronoUnit.SECONDS).toString());
        return map("results", List.of(result));
    }

    // ---- request parameters and sign ----

    static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> p = new TreeMap<>();
        parseForm(ex.getRequestURI().getRawQuery(), p);
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        byte[] body = ex.getRequestBody().readAllBytes();
        if (body.length > 0 && (type == null || type.startsWith("application/x-www-form-urlencoded")))
            parseForm(new String(body, StandardCharsets.UTF_8), p);
        return p;
    }

    static void parseForm(String s, Map<String, String> p) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            p.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    /** Lowercase hex MD5 of the parameters sorted by key, joined as k1=v1&k2=v2 (as the app signs them). */
    static String sign(Map<String, String> sorted) throws Exception {
        StringJoiner j = new StringJoiner("&");
        sorted.forEach((k, v) -> j.add(k + "=" + v));
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(j.toString().getBytes(StandardCharsets.UTF_8)))
            hex.append(String.format("%02x", b));
        return hex.toString();
    }

    // ---- responses ----

    static Map<String, Object> fail() { return map("status", "fail", "data", map()); }

    static void sendJson(HttpExchange ex, int code, Object body) throws IOException {
        StringBuilder sb = new StringBuilder();
        write(body, sb);
        byte[] bytes = sb.toString().replace("{base}", base).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) { out.write(bytes); }
    }

    /** Serves a data file, whole or from a "Range: bytes=N-" / "bytes=N-M" offset (206). */
    static void sendFile(HttpExchange ex, String name) throws IOException {
        Path file = DATA.resolve("files").resolve(name);
        if (name.isEmpty() || name.contains("/") || name.contains("..") || !Files.isRegularFile(file)) { sendJson(ex, 404, fail()); return; }
        long length = Files.size(file), start = 0, end = length - 1;
        int code = 200;
        String range = ex.getRequestHeaders().getFirst("Range");
        if (range != null && range.startsWith("bytes=") && !range.contains(",")) {
            String[] r = range.substring(6).split("-", 2);
            try {
                start = Long.parseLong(r[0].trim());
                if (r.length > 1 && !r[1].isBlank()) end = Math.min(end, Long.parseLong(r[1].trim()));
            } catch (NumberFormatException e) { start = length; }
            if (start >= length || start > end) {
                ex.getResponseHeaders().set("Content-Range", "bytes */" + length);
                ex.sendResponseHeaders(416, -1);
                return;
            }
            code = 206;
            ex.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + length);
        }
        String lower = name.toLowerCase(Locale.ROOT);
        ex.getResponseHeaders().set("Content-Type", lower.endsWith(".jpg") ? "image/jpeg" : lower.endsWith(".png") ? "image/png"
                : lower.endsWith(".apk") ? "application/vnd.android.package-archive" : lower.endsWith(".html") ? "text/html; charset=utf-8"
                : "application/octet-stream");
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        long count = end - start + 1;
        if (ex.getRequestMethod().equals("HEAD")) {
            ex.getResponseHeaders().set("Content-Length", String.valueOf(count));
            ex.sendResponseHeaders(code, -1);
            return;
        }
        ex.sendResponseHeaders(code, count);
        try (RandomAccessFile in = new RandomAccessFile(file.toFile(), "r"); OutputStream out = ex.getResponseBody()) {
            in.seek(start);
            byte[] buf = new byte[8192];
            for (int n; count > 0 && (n = in.read(buf, 0, (int) Math.min(buf.length, count))) > 0; count -= n) out.write(buf, 0, n);
        }
    }

    // ---- minimal JSON: objects (LinkedHashMap), arrays (List), strings, numbers (Long/Double), true/false/null ----

    static Object read(String file) throws IOException {
        int[] pos = {0};
        return parse(Files.readString(DATA.resolve(file)), pos);
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> cast(Object o) { return (Map<String, Object>) o; }

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    static Object parse(String s, int[] p) {
        skip(s, p);
        char c = s.charAt(p[0]);
        if (c == '{') {
            Map<String, Object> m = new LinkedHashMap<>();
            p[0]++;
            for (skip(s, p); s.charAt(p[0]) != '}'; skip(s, p)) {
                String key = (String) parse(s, p);
                skip(s, p);
                p[0]++; // ':'
                m.put(key, parse(s, p));
                skip(s, p);
                if (s.charAt(p[0]) == ',') p[0]++;
            }
            p[0]++;
            return m;
        }
        if (c == '[') {
            List<Object> l = new ArrayList<>();
            p[0]++;
            for (skip(s, p); s.charAt(p[0]) != ']'; skip(s, p)) {
                l.add(parse(s, p));
                skip(s, p);
                if (s.charAt(p[0]) == ',') p[0]++;
            }
            p[0]++;
            return l;
        }
        if (c == '"') {
            StringBuilder sb = new StringBuilder();
            for (p[0]++; (c = s.charAt(p[0]++)) != '"'; ) {
                if (c != '\\') { sb.append(c); continue; }
                c = s.charAt(p[0]++);
                switch (c) {
                    case 'n': sb.append('\n'); break;
                    case 't': sb.append('\t'); break;
                    case 'r': sb.append('\r'); break;
                    case 'b': sb.append('\b'); break;
                    case 'f': sb.append('\f'); break;
                    case 'u': sb.append((char) Integer.parseInt(s.substring(p[0], p[0] + 4), 16)); p[0] += 4; break;
                    default: sb.append(c);
                }
            }
            return sb.toString();
        }
        int start = p[0];
        while (p[0] < s.length() && "{}[],: \t\r\n".indexOf(s.charAt(p[0])) < 0) p[0]++;
        String word = s.substring(start, p[0]);
        if (word.equals("true") || word.equals("false")) return Boolean.valueOf(word);
        if (word.equals("null")) return null;
        return word.matches("-?\\d+") ? (Object) Long.valueOf(word) : (Object) Double.valueOf(word);
    }

    static void skip(String s, int[] p) {
        while (Character.isWhitespace(s.charAt(p[0]))) p[0]++;
    }

    static void write(Object o, StringBuilder sb) {
        if (o instanceof Map) {
            sb.append('{');
            String sep = "";
            for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
                sb.append(sep);
                write(String.valueOf(e.getKey()), sb);
                sb.append(':');
                write(e.getValue(), sb);
                sep = ",";
            }
            sb.append('}');
        } else if (o instanceof List) {
            sb.append('[');
            String sep = "";
            for (Object v : (List<?>) o) { sb.append(sep); write(v, sb); sep = ","; }
            sb.append(']');
        } else if (o instanceof String) {
            sb.append('"');
            for (char c : ((String) o).toCharArray()) {
                if (c == '"' || c == '\\') sb.append('\\').append(c);
                else if (c < 0x20) sb.append(String.format("\\u%04x", (int) c));
                else sb.append(c);
            }
            sb.append('"');
        } else sb.append(o); // numbers, booleans, null
    }
}
