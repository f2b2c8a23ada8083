/*
 * Stand-in for the course site's web API (the webapi.*, appserv.*, portal/login, pay, wxp, jobs and video hosts, and
 * the WeChat OAuth token call), which cannot be had: one small HTTP server (JDK com.sun.net.httpserver, fastjson for
 * JSON) on 127.0.0.1. The app's HTTP layer replaces scheme, host and port of every request with this server's and
 * keeps the path, so everything here is routed by path (the .asp interfaces by their file name). All state is in
 * memory (see Store); the catalogue comes from the class-path resource /catalog.json (stubs/data/catalog.json).
 *
 * Seeded account: user name "demo", password "demo123" - stored as md5("demo123") =
 * 62cc2d8b4bf2d8728120d052163a77df, the value the app sends as userPw - user id 10001, phone 13800000000, no mail,
 * 200 points, 20 V-coins, and offline permission for course 1001 (recorded as an earlier points exchange).
 * A teacher's account: user name "李明", password "teacher123" (id 10002, phone 13800000201), an approved teacher
 * standing for catalogue teacher 201, whose IsExpert answer opens the app's teacher zone.
 * Verification codes are "sent" by printing them on stderr ("SMS to 13800000000: code 123456", "Mail to ...").
 * Pay endpoints create orders that are never paid; the licence check (license_chk.asp) refuses every licence. Lessons
 * and micro courses are bought with the account's V-coins. Every request is logged on stderr.
 *
 * Start: java -cp <this compiled>:<fastjson jar>:<dir holding catalog.json> stubserver.StubServer [port]
 * (no port or 0: a free port). Tests: StubServer s = StubServer.start(0); ... s.port() ...; s.stop().
 */
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import javax.imageio.ImageIO;

public class StubServer {

    /** A route handler: returns a JSONObject (sent as JSON), a String (sent as HTML) or a Resp. */
    interface H {
        Object handle(Req r) throws Exception;
    }

    private static final class Route {
        final H h;
        final boolean signed;

        Route(H h, boolean signed) {
            this.h = h;
            this.signed = signed;
        }
    }

    /** One request: its path and all fields (query, form, multipart, top-level JSON values) in one map. */
    static final class Req {
        String method;
        String path;
        final Map<String, String> fields = new LinkedHashMap<>();
        final Map<String, byte[]> files = new LinkedHashMap<>();
        JSONObject json;
        String range;

        /** The first non-empty value among the names, or "". */
        String f(String... names) {
            for (String n : names) {
                String v = fields.get(n);
                if (v != null && !v.isEmpty()) return v;
            }
            return "";
        }

        int i(String name, int def) {
            try {
                return Integer.parseInt(f(name).trim());
            } catch (NumberFormatException e) {
                return def;
            }
        }

        String last() {
            return path.substring(path.lastIndexOf('/') + 1);
        }
    }

    /** A raw response. */
    static final class Resp {
        int code = 200;
        String type;
        byte[] body;
        final Map<String, String> headers = new LinkedHashMap<>();

        static Resp of(int code, String type, byte[] body) {
            Resp r = new Resp();
            r.code = code;
            r.type = type;
            r.body = body;
            return r;
        }
    }

    static final String SIGN_SALT = "<SIGN_SALT>";

    private final Map<String, Route> exact = new HashMap<>();
    private final Map<String, H> prefixes = new LinkedHashMap<>();
    private final Map<String, byte[]> imageCache = new HashMap<>();
    final Store store;
    private HttpServer http;
    private ExecutorService pool;

    private StubServer() {
        store = new Store(this);
        Accounts.register(this);
        Catalog.register(this);
        Comments.register(this);
        Notes.register(this);
        Study.register(this);
        Mall.register(this);
        Offline.register(this);
        prefix("/m/img/", this::image);
        prefix("/img/", this::image);
    }

    public static StubServer start(int port) {
        StubServer s = new StubServer();
        try {
            s.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        } catch (IOException e) {
            throw new IllegalStateException("stub server cannot bind port " + port, e);
        }
        s.pool = Executors.newFixedThreadPool(8, run -> {
            Thread t = new Thread(run, "stub-server");
            t.setDaemon(true);
            return t;
        });
        s.http.setExecutor(s.pool);
        s.http.createContext("/", s::serve);
        s.http.start();
        return s;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) {
        StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("stub server on http://127.0.0.1:" + s.port());
    }

    // ---- the state, for tests and tries ---------------------------------------------------------------------------

    /** The code last sent to this phone or mail and not used up yet, or null. */
    public String sentCode(String phoneOrMail) {
        String[] code = store.codes.get(phoneOrMail);
        return code == null ? null : code[0];
    }

    /** The account that signs in by this name, phone or mail, as user.asp sends it; null when there is none. */
    public JSONObject account(String login) {
        Store.Account a = store.byLogin(login);
        return a == null ? null : Accounts.userJson(a);
    }

    /** One more account (the password as typed; phone and mail may be ""), for a test that needs a second user. */
    public void addAccount(String name, String password, String phone, String mail) {
        synchronized (store) {
            Store.Account a = store.newAccount(name, md5(password));
            a.phone = phone;
            a.email = mail;
        }
    }

    /** Points and V-coins of the account that signs in by this name, phone or mail: {points, V-coins}. */
    public int[] balance(String login) {
        synchronized (store) {
            Store.Account a = store.byLogin(login);
            return new int[]{a.points, a.vcoin};
        }
    }

    /** The courses this account has offline (download) permission for. */
    public List<String> offlineCourses(String login) {
        synchronized (store) {
            return new ArrayList<>(store.byLogin(login).offline.keySet());
        }
    }

    /** This account's orders, oldest first: {no, kind ("vcoin" or "offline"), amount, paid}. */
    public List<JSONObject> orders(String login) {
        synchronized (store) {
            Store.Account a = store.byLogin(login);
            List<JSONObject> out = new ArrayList<>();
            for (Store.Order o : store.orders.values()) {
                if (o.uid.equals(a.id)) out.add(o("no", o.no, "kind", o.kind, "amount", o.amount, "paid", o.paid));
            }
            return out;
        }
    }

    /**
     * The payment platform's word that the order is paid. No platform stands behind the stand-in, so only a test says
     * this; the app's report (app_payok.asp) or query of the order then credits it, once.
     */
    public boolean confirmPayment(String orderNo) {
        synchronized (store) {
            Store.Order o = store.orders.get(orderNo);
            if (o == null) return false;
            o.paid = true;
            return true;
        }
    }

    /** Signs the account in for a past day (yyyy-MM-dd), as three minutes of study of the course that day would have. */
    public void studied(String login, String day, String cid) {
        synchronized (store) {
            Store.Account a = store.byLogin(login);
            a.signins.put(day, cid);
            a.studyDays.add(day);
        }
    }

    /**
     * The devices registered for the account's offline permission of the course (null: no permission), the live set,
     * for a test to read or fill.
     */
    public java.util.Set<String> offlineDevices(String login, String cid) {
        synchronized (store) {
            return store.byLogin(login).offline.get(cid);
        }
    }

    /** The account's learn record of the course (LearnRecord/*: Vid, ViewTime, VideoTimePoint, ...), or null. */
    public JSONObject learnRecord(String login, String cid) {
        synchronized (store) {
            return store.byLogin(login).records.get(cid);
        }
    }

    /** The Range header of each lesson download (play_ts.asp) so far, in order ("" when the request had none). */
    public List<String> downloadRanges() {
        return Offline.ranges;
    }

    /** A section of the catalogue ("discount", "goods", ...) as the endpoints read it, for a test to change. */
    public Object catalogue(String name) {
        return store.catalog.get(name);
    }

    /** The server's own address, for URLs it hands out (covers, media, pages). */
    String base() {
        return "http://127.0.0.1:" + port();
    }

    /** A catalogue path such as "/img/x.png" made absolute. */
    String url(String path) {
        return path == null || path.isEmpty() || path.startsWith("http") ? path : base() + path;
    }

    // ---- routing -------------------------------------------------------------------------------------------------

    /** Registers an exact path; signed routes check api_Sign as util.ApiClient.postSigned computes it. */
    void on(String path, boolean signed, H h) {
        exact.put(path, new Route(h, signed));
    }

    void prefix(String prefix, H h) {
        prefixes.put(prefix, h);
    }

    private void serve(HttpExchange ex) throws IOException {
        Req r = new Req();
        r.method = ex.getRequestMethod();
        r.path = ex.getRequestURI().getRawPath();
        Resp resp;
        try {
            r.path = URLDecoder.decode(r.path, "UTF-8");
            parse(ex, r);
            resp = dispatch(r);
        } catch (Exception e) {
            e.printStackTrace();
            resp = Resp.of(500, "text/plain; charset=utf-8", ("error: " + e).getBytes(StandardCharsets.UTF_8));
        }
        System.err.println("[stub] " + r.method + " " + r.path + " " + r.fields.keySet() + " -> " + resp.code);
        ex.getResponseHeaders().set("Content-Type", resp.type);
        for (Map.Entry<String, String> h : resp.headers.entrySet()) ex.getResponseHeaders().set(h.getKey(), h.getValue());
        ex.sendResponseHeaders(resp.code, resp.body.length == 0 ? -1 : resp.body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(resp.body);
        }
    }

    private Resp dispatch(Req r) throws Exception {
        String key = r.path.endsWith(".asp") ? "/" + r.last() : r.path;
        Route route = exact.get(key);
        H h = route == null ? null : route.h;
        if (h == null) {
            for (Map.Entry<String, H> p : prefixes.entrySet()) {
                if (r.path.startsWith(p.getKey())) {
                    h = p.getValue();
                    break;
                }
            }
        }
        if (h == null && r.path.matches(".*\\.(jpg|jpeg|png|gif)$")) h = this::image;
        if (h == null) {
            return r.path.endsWith(".html") ? toResp(Catalog.page("页面", "<p>" + r.path + "</p>"))
                    : Resp.of(404, "text/plain; charset=utf-8", ("no stand-in for " + r.path).getBytes(StandardCharsets.UTF_8));
        }
        if (route != null && route.signed && !signatureOk(r, r.last(), SIGN_SALT)) {
            return toResp(fail("签名验证失败"));
        }
        Object out;
        synchronized (store) {
            out = h.handle(r);
        }
        return toResp(out);
    }

    private static Resp toResp(Object out) {
        if (out instanceof Resp) return (Resp) out;
        if (out instanceof String) return Resp.of(200, "text/html; charset=utf-8", ((String) out).getBytes(StandardCharsets.UTF_8));
        return Resp.of(200, "application/json; charset=utf-8", JSON.toJSONString(out).getBytes(StandardCharsets.UTF_8));
    }

    /** api_Sign = md5(yyyyMMdd + interface name + salt); the device's day may differ by one from ours. */
    boolean signatureOk(Req r, String name, String salt) {
        String sign = r.f("api_Sign");
        long day = 24L * 3600 * 1000;
        for (long d = -1; d <= 1; d++) {
            String date = new SimpleDateFormat("yyyyMMdd").format(new Date(System.currentTimeMillis() + d * day));
            if (sign.equalsIgnoreCase(md5(date + name + salt))) return true;
        }
        return false;
    }

    // ---- request parsing ------------------------------------------------------------------------------------------

    private static void parse(HttpExchange ex, Req r) throws IOException {
        String range = ex.getRequestHeaders().getFirst("Range");
        r.range = range;
        form(ex.getRequestURI().getRawQuery(), r.fields);
        byte[] body = ex.getRequestBody().readAllBytes();
        if (body.length == 0) return;
        String raw = ex.getRequestHeaders().getFirst("Content-Type");
        raw = raw == null ? "" : raw;
        String type = raw.toLowerCase();
        String text = new String(body, StandardCharsets.UTF_8);
        // Any multipart body: the app's picture upload sends OkHttp's default multipart/mixed.
        if (type.startsWith("multipart/")) {
            multipart(body, raw.substring(type.indexOf("boundary=") + 9).replace("\"", "").split(";")[0].trim(), r);
        } else if (type.contains("json") || text.trim().startsWith("{")) {
            r.json = JSON.parseObject(text);
            for (Map.Entry<String, Object> e : r.json.entrySet()) {
                Object v = e.getValue();
                if (v != null && !(v instanceof JSONObject) && !(v instanceof JSONArray)) r.fields.put(e.getKey(), String.valueOf(v));
            }
        } else {
            form(text, r.fields);
        }
    }

    private static void form(String raw, Map<String, String> out) throws IOException {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            out.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
        }
    }

    private static void multipart(byte[] body, String boundary, Req r) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        int n = 0;
        while (pos >= 0) {
            int start = pos + delim.length + 2;
            int next = indexOf(body, delim, start);
            if (next < 0 || start >= body.length) break;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            byte[] content = java.util.Arrays.copyOfRange(body, headEnd + 4, next - 2);
            String name = attr(head, "name");
            String file = attr(head, "filename");
            if (file != null) r.files.put(name + "#" + (n++) + "#" + file, content);
            else if (name != null) r.fields.put(name, new String(content, StandardCharsets.UTF_8));
            pos = next;
        }
    }

    private static String attr(String head, String name) {
        int i = head.indexOf(" " + name + "=\"");
        if (i < 0) i = head.indexOf(";" + name + "=\"");
        if (i < 0) return null;
        int s = i + name.length() + 3;
        return head.substring(s, head.indexOf('"', s));
    }

    private static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = Math.max(0, from); i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer;
            return i;
        }
        return -1;
    }

    // ---- JSON and checksum helpers --------------------------------------------------------------------------------

    /** An ordered JSON object from key, value pairs. */
    static JSONObject o(Object... kv) {
        JSONObject j = new JSONObject(true);
        for (int i = 0; i + 1 < kv.length; i += 2) j.put((String) kv[i], kv[i + 1]);
        return j;
    }

    /** A webapi success answer: {"success":true,"msg":...} plus the pairs. */
    static JSONObject ok(Object... kv) {
        JSONObject j = o("success", true, "msg", "");
        j.putAll(o(kv));
        return j;
    }

    static JSONObject fail(String msg) {
        return o("success", false, "msg", msg);
    }

    /** An .asp answer: {"status":{"succeed":1},"data":{...}}. */
    static JSONObject asp(JSONObject data) {
        Object mes = data.get("mes");
        return o("status", o("succeed", 1), "msg", mes instanceof String ? mes : "", "data", data);
    }

    static JSONObject aspFail(String mes) {
        return o("status", o("succeed", 0), "msg", mes, "data", o("reType", 0, "mes", mes));
    }

    static String md5(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder b = new StringBuilder();
            for (byte x : d) b.append(String.format("%02x", x));
            return b.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The index of the first plain text whose md5 equals the given code (any case), or -1. */
    static int match(String code, String... plain) {
        for (int i = 0; i < plain.length; i++) if (code.equalsIgnoreCase(md5(plain[i]))) return i;
        return -1;
    }

    static String now(String pattern) {
        return new SimpleDateFormat(pattern).format(new Date());
    }

    /** A page of a list: {"TotalCount":..,"PageCount":..,"PageIndex":..,"Result":[...]}. */
    static JSONObject page(List<?> all, int index, int size) {
        index = Math.max(1, index);
        int pages = Math.max(1, (all.size() + size - 1) / size);
        JSONArray result = new JSONArray();
        for (int i = (index - 1) * size; i < Math.min(all.size(), index * size); i++) result.add(all.get(i));
        return o("TotalCount", all.size(), "PageCount", pages, "PageIndex", index, "Result", result);
    }

    static <T> List<T> list() {
        return new ArrayList<>();
    }

    // ---- generated images -----------------------------------------------------------------------------------------

    /** Covers, avatars, banners, QR pictures: a small picture whose colour follows the path. */
    private Object image(Req r) throws IOException {
        boolean jpeg = r.path.endsWith(".jpg") || r.path.endsWith(".jpeg");
        byte[] b = imageCache.get(r.path);
        if (b == null) {
            int w = r.path.contains("/avatar/") || r.path.contains("/teacher/") || r.path.contains("/qr/") ? 96 : 160;
            BufferedImage img = new BufferedImage(w, 96, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = img.createGraphics();
            g.setColor(new Color(0x404040 | (r.path.hashCode() & 0xbfbfbf)));
            g.fillRect(0, 0, w, 96);
            g.setColor(Color.WHITE);
            g.fillOval(w / 2 - 20, 28, 40, 40);
            g.dispose();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, jpeg ? "jpg" : "png", out);
            b = out.toByteArray();
            imageCache.put(r.path, b);
        }
        return Resp.of(200, jpeg ? "image/jpeg" : "image/png", b);
    }
}
