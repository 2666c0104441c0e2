/*
 * Stand-in for the app's shop server, for tests and the start. Not the real server:
 * a small in-memory HTTP server (JDK HttpServer + Gson) that keeps state and computes replies.
 * Seed data: class path resource shopserver/seed.json; files: shopserver/files/<name>.
 * Times shown as text (hr_device_bind_time) use the GMT+08:00 zone.
 */
package shopserver;

import com.google.gson.*;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ShopServer {
    // ---- public knobs for tests ----
    public volatile String latestVersion;
    public volatile String updateType;
    public volatile String releaseNotes;
    public volatile long loginHoldMillis = 20000;

    // ---- seed ----
    private final String shopId, shopName, apkFile;
    public final List<String> photos = Collections.synchronizedList(new ArrayList<>()); // tests may empty it
    private final Map<String, JsonObject> students = new LinkedHashMap<>();

    // ---- state (guarded by this) ----
    private static final class LoginCode { String miracastId; long expiry; boolean confirmed; }
    private static final class Display {
        String id, qrcode, displayType, trainingId;
        final LinkedHashMap<String, String> bindTimes = new LinkedHashMap<>(); // student_id -> bind time, join order
        final Map<String, Double> kcal = new HashMap<>();
    }
    private final Map<String, String> miracastIds = new HashMap<>();   // miracast_uuid -> miracast_id
    private final Map<String, LoginCode> codes = new HashMap<>();      // qrcode_data -> code
    private final Set<String> tokens = new HashSet<>();
    private Display display;
    private int nextMiracast = 1001, nextDisplay = 1;
    private boolean stopped;

    private final SecureRandom rnd = new SecureRandom();
    private HttpServer http;
    private ExecutorService pool;
    private int port;

    private ShopServer() {
        try (Reader r = new InputStreamReader(
                Objects.requireNonNull(ShopServer.class.getResourceAsStream("/shopserver/seed.json"), "seed.json"),
                StandardCharsets.UTF_8)) {
            JsonObject seed = JsonParser.parseReader(r).getAsJsonObject();
            JsonObject shop = seed.getAsJsonObject("shop");
            shopId = shop.get("shop_id").getAsString();
            shopName = shop.get("shop_name").getAsString();
            for (JsonElement p : seed.getAsJsonArray("photos")) photos.add(p.getAsString());
            for (JsonElement s : seed.getAsJsonArray("students"))
                students.put(s.getAsJsonObject().get("student_id").getAsString(), s.getAsJsonObject());
            JsonObject v = seed.getAsJsonObject("version");
            latestVersion = v.get("package_version").getAsString();
            updateType = v.get("update_type").getAsString();
            releaseNotes = v.get("release_notes").getAsString();
            apkFile = v.get("apk").getAsString();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static ShopServer start(int port) {
        ShopServer s = new ShopServer();
        try {
            s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        s.pool = Executors.newCachedThreadPool();
        s.http.setExecutor(s.pool);
        s.http.createContext("/", s::handle);
        s.http.start();
        s.port = s.http.getAddress().getPort();
        return s;
    }

    public String baseUrl() { return "http://127.0.0.1:" + port + "/"; }

    public void stop() {
        synchronized (this) { stopped = true; notifyAll(); }
        http.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) {
        ShopServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println(s.baseUrl());
    }

    // ---- phone-side actions ----

    /** The shop manager's phone scanned the TV's "login|<miracast_id>|<qrcode_data>". */
    public boolean confirmLogin(String scannedText) { return doConfirm(scannedText) == null; }

    /** A member's phone scanned the display's quick-join text. */
    public boolean joinDisplay(String scannedQuickJoinText, String studentId) {
        return doJoin(scannedQuickJoinText, studentId) == null;
    }

    private synchronized String[] doConfirm(String scanned) {
        String[] p = scanned == null ? new String[0] : scanned.split("\\|", -1);
        if (p.length != 3 || !p[0].equals("login")) return err("3001", "二维码无效");
        LoginCode c = codes.get(p[2]);
        if (c == null || !c.miracastId.equals(p[1]) || now() >= c.expiry) return err("2002", "二维码已过期");
        c.confirmed = true;
        notifyAll();
        return null;
    }

    private synchronized String[] doJoin(String scanned, String studentId) {
        if (display == null || scanned == null || !scanned.equals(display.qrcode)) return err("3002", "课程不存在或已结束");
        if (studentId == null || !students.containsKey(studentId)) return err("3003", "学员不存在");
        if (!display.bindTimes.containsKey(studentId)) {
            SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            f.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
            display.bindTimes.put(studentId, f.format(new Date()));
            display.kcal.put(studentId, 0.0);
        }
        return null;
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/files/")) { serveFile(ex, path.substring(7)); return; }
            String name = path.replaceAll("^/+|/+$", "");
            byte[] raw = ex.getRequestBody().readAllBytes();
            JsonObject body;
            try {
                String text = new String(raw, StandardCharsets.UTF_8).trim();
                body = text.isEmpty() ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();
            } catch (RuntimeException e) {
                send(ex, 200, fail("400", "请求数据格式错误"));
                return;
            }
            JsonObject reply = dispatch(name, body);
            if (reply == null) send(ex, 404, fail("404", "接口不存在"));
            else send(ex, 200, reply);
        } finally {
            ex.close();
        }
    }

    private JsonObject dispatch(String name, JsonObject b) {
        switch (name) {
            case "get_login_qrcode": return getLoginQrcode(b);
            case "qrcode_login": return qrcodeLogin(b);
            case "confirm_qrcode_login": return result(doConfirm(str(b, "qrcode")), new JsonObject());
            case "join_display": return result(doJoin(str(b, "qrcode"), str(b, "student_id")), new JsonObject());
            case "check_app_version": return checkAppVersion(b);
            case "get_shop_photo_list": case "start_display": case "get_miracast_student_list":
            case "upload_training_hr": case "finish_display": case "logout":
                synchronized (this) {
                    if (!tokens.contains(str(b, "token"))) return fail("1101", "登录已失效，请重新登录");
                    return withToken(name, b);
                }
            default: return null;
        }
    }

    private synchronized JsonObject getLoginQrcode(JsonObject b) {
        String uuid = str(b, "miracast_uuid");
        String id = miracastIds.computeIfAbsent(uuid, u -> String.valueOf(nextMiracast++));
        long valid = 600;
        try { valid = Long.parseLong(str(b, "valid_time")); } catch (NumberFormatException ignored) { }
        LoginCode c = new LoginCode();
        c.miracastId = id;
        long now = now();
        c.expiry = now + valid;
        String data = randomHex(16);
        codes.put(data, c);
        JsonObject d = new JsonObject();
        d.addProperty("miracast_id", id);
        d.addProperty("miracast_name", "大屏-" + id);
        d.addProperty("qrcode_data", data);
        d.addProperty("current_time", String.valueOf(now));
        d.addProperty("expiry_time", String.valueOf(c.expiry));
        JsonObject r = ok(d);
        r.addProperty("miracast_uuid", uuid);
        r.addProperty("valid_time", String.valueOf(valid));
        return r;
    }

    private synchronized JsonObject qrcodeLogin(JsonObject b) {
        String data = str(b, "qrcode_data"), id = str(b, "miracast_id");
        long deadline = System.currentTimeMillis() + loginHoldMillis;
        while (true) {
            LoginCode c = codes.get(data);
            boolean valid = c != null && c.miracastId.equals(id) && now() < c.expiry;
            if (valid && c.confirmed) {
                codes.remove(data);
                String token = randomHex(24);
                tokens.add(token);
                JsonObject d = new JsonObject();
                d.addProperty("shop_id", shopId);
                d.addProperty("shop_name", shopName);
                d.addProperty("token", token);
                d.addProperty("display_type", "0");
                d.addProperty("training_id", "0");
                return ok(d);
            }
            long left = deadline - System.currentTimeMillis();
            if (left <= 0 || stopped) return valid ? fail("2001", "等待扫码确认") : fail("2002", "二维码已过期");
            try { wait(left); } catch (InterruptedException e) { return fail("2001", "等待扫码确认"); }
        }
    }

    private JsonObject checkAppVersion(JsonObject b) {
        String latest = latestVersion;
        JsonObject d = new JsonObject();
        d.addProperty("package_name", str(b, "package_name"));
        d.addProperty("update_type", compareVersions(str(b, "app_version"), latest) >= 0 ? "0" : updateType);
        d.addProperty("package_version", latest);
        d.addProperty("package_url", baseUrl() + "files/" + apkFile);
        d.addProperty("release_notes", releaseNotes);
        return ok(d);
    }

    /** Called with the lock held and a valid token. */
    private JsonObject withToken(String name, JsonObject b) {
        JsonObject d = new JsonObject();
        switch (name) {
            case "get_shop_photo_list": {
                int offset = Math.max(0, intOr(str(b, "offset"), 0)), limit = Math.max(0, intOr(str(b, "limit"), 20));
                JsonArray rows = new JsonArray();
                for (int i = offset; i < photos.size() && i < offset + limit; i++) {
                    JsonObject row = new JsonObject();
                    row.addProperty("photo_id", String.valueOf(i + 1));
                    row.addProperty("photo_url", baseUrl() + "files/" + photos.get(i));
                    rows.add(row);
                }
                d.addProperty("total", String.valueOf(photos.size()));
                d.add("rows", rows);
                return ok(d);
            }
            case "start_display":
                if (display == null) {
                    display = new Display();
                    display.id = String.valueOf(nextDisplay++);
                    display.qrcode = "join|" + display.id + "|" + randomHex(8);
                }
                display.displayType = str(b, "display_type");
                display.trainingId = str(b, "training_id");
                d.addProperty("quick_join_qrcode_data", display.qrcode);
                return ok(d);
            case "get_miracast_student_list": {
                JsonArray add = new JsonArray();
                if (display != null) for (Map.Entry<String, String> e : display.bindTimes.entrySet()) {
                    JsonObject s = students.get(e.getKey()), o = new JsonObject();
                    for (String k : new String[]{"student_id", "student_nickname", "student_avatar", "student_sex",
                            "student_max_hr", "hr_device_uuid"}) o.addProperty(k, str(s, k));
                    o.addProperty("hr_device_bind_time", e.getValue());
                    add.add(o);
                }
                d.addProperty("total", String.valueOf(add.size()));
                d.add("del_student_id_list", new JsonArray());
                d.add("add_student_list", add);
                return ok(d);
            }
            case "upload_training_hr": {
                JsonArray res = new JsonArray();
                if (display != null) {
                    JsonElement list = b.get("data_list");
                    if (list != null && list.isJsonArray()) for (JsonElement el : list.getAsJsonArray()) {
                        if (!el.isJsonObject()) continue;
                        JsonObject e = el.getAsJsonObject();
                        String sid = str(e, "student_id");
                        if (!display.kcal.containsKey(sid)) continue;
                        double minutes = intOr(str(e, "interval"), 1000) / 60000.0, add = 0;
                        for (String hr : str(e, "hr_data").split("_")) {
                            int h = intOr(hr.trim(), 0);
                            if (h > 0) add += kcalPerMinute(students.get(sid), h) * minutes;
                        }
                        display.kcal.merge(sid, add, Double::sum);
                    }
                    for (String sid : display.bindTimes.keySet()) {
                        JsonObject o = new JsonObject();
                        o.addProperty("student_id", sid);
                        o.addProperty("burned_calorie", String.format(Locale.ROOT, "%.2f", display.kcal.get(sid)));
                        res.add(o);
                    }
                }
                d.add("res_list", res);
                return ok(d);
            }
            default: // finish_display, logout (logging out also closes the display)
                if (name.equals("logout")) tokens.remove(str(b, "token"));
                display = null;
                return ok(d);
        }
    }

    /** Keytel et al. 2005 (J Sports Sci 23:289), kcal/min from heart rate, without VO2max; clamped at 0. */
    private static double kcalPerMinute(JsonObject s, int hr) {
        double w = s.get("weight_kg").getAsDouble(), a = s.get("age").getAsDouble();
        double kj = "2".equals(str(s, "student_sex"))
                ? -20.4022 + 0.4472 * hr - 0.1263 * w + 0.074 * a
                : -55.0969 + 0.6309 * hr + 0.1988 * w + 0.2017 * a;
        return Math.max(0, kj / 4.184);
    }

    private void serveFile(HttpExchange ex, String name) throws IOException {
        InputStream in = name.isEmpty() || name.contains("/") || name.contains("..") ? null
                : ShopServer.class.getResourceAsStream("/shopserver/files/" + name);
        if (in == null) { send(ex, 404, fail("404", "文件不存在")); return; }
        byte[] bytes;
        try (in) { bytes = in.readAllBytes(); }
        ex.getResponseHeaders().set("Content-Type", name.endsWith(".png") ? "image/png"
                : name.endsWith(".apk") ? "application/vnd.android.package-archive" : "application/octet-stream");
        boolean head = "HEAD".equals(ex.getRequestMethod());
        ex.sendResponseHeaders(200, head ? -1 : bytes.length);
        if (!head) try (OutputStream os = ex.getResponseBody()) { os.write(bytes); }
    }

    // ---- helpers ----

    private static void send(HttpExchange ex, int status, JsonObject reply) throws IOException {
        byte[] out = reply.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(out); }
    }

    private static JsonObject ok(JsonObject data) {
        JsonObject r = new JsonObject();
        r.addProperty("code", "0");
        r.addProperty("msg", "ok");
        r.add("data", data);
        return r;
    }

    private static JsonObject fail(String code, String msg) {
        JsonObject r = new JsonObject();
        r.addProperty("code", code);
        r.addProperty("msg", msg);
        return r;
    }

    private static String[] err(String code, String msg) { return new String[]{code, msg}; }

    private static JsonObject result(String[] error, JsonObject data) {
        return error == null ? ok(data) : fail(error[0], error[1]);
    }

    /** Lenient string read: numbers and strings both work; missing/null/array -> "". */
    private static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e != null && e.isJsonPrimitive() ? e.getAsString() : "";
    }

    private static int intOr(String s, int dflt) {
        try { return (int) Double.parseDouble(s.trim()); } catch (NumberFormatException e) { return dflt; }
    }

    /** Compares dotted version numbers ("1.10.0" > "1.9"); non-digits in a part are ignored. */
    static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            long p = i < x.length ? num(x[i]) : 0, q = i < y.length ? num(y[i]) : 0;
            if (p != q) return Long.compare(p, q);
        }
        return 0;
    }

    private static long num(String part) {
        String d = part.replaceAll("\\D", "");
        return d.isEmpty() ? 0 : Long.parseLong(d.length() > 18 ? d.substring(0, 18) : d);
    }

    private static long now() { return System.currentTimeMillis() / 1000; }

    private String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        rnd.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }
}
