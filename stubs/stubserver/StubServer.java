/*
 * Requests reach handlers through guard, which turns any exception into a plain-text 500 and
 * always closes the exchange, on a cached pool of daemon threads. Each API call is parsed by parse
 * into a Req: query fields first, then urlencoded or multipart body fields, which win on the same
 * key, plus any uploaded file parts. The whole of api then runs under the instance lock: it
 * resolves the Access_token header through tokens to a user, appends act to the hongbao method
 * name, and dispatches on the name in call, where a thrown Fail becomes a result_code "0" reply.
 * Money is held as long cents, and each red packet's amount is split into shares when it is sent,
 * with each successful open taking the first remaining share. Uploads are kept as byte arrays
 * keyed by their numbered path and served back by the same upload handler.
 */
package stubserver;

// Stand-in for the app's backend: the HTTP API (ROOTIP/ApiSlinw/index.php?Method=...), the file upload
// (ROOTIP/uploadfile/index.php) and the hosting of uploaded files and head images (/uploadfile/..., /data/...),
// on 127.0.0.1. It also mounts the stand-ins for the IM server (/im/, ImService) and for the call-back call
// service (/api/, CallService). State is kept in memory and every answer is computed from the requests; the seed
// data (types, industries, group types, regions, a new user's empty wallet) is in seed.json beside this file.
// Reply envelope: {"result_code":"1"|"0","message":...,"data":...}; a call needing a user without a known
// Access_token header answers HTTP 401.

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StubServer {

    private static final Set<String> PUBLIC = new HashSet<>(Arrays.asList("SMS", "Register", "Login", "businessType",
            "contactsIndustry", "groupsType", "version", "businessList", "businessCommentListAn"));
    private static final String[] EDITABLE = {"user_name", "company", "address", "signature", "region", "industry"};

    private HttpServer http;
    private ImService im;
    private CallService calls;
    private final JsonObject seed;
    private final Random rnd = new Random();
    private final Map<String, String> sms = new ConcurrentHashMap<>();
    final Map<String, User> users = new ConcurrentSkipListMap<>();
    private final Map<String, String> tokens = new HashMap<>();
    private final Map<String, Group> groups = new LinkedHashMap<>();
    private final Map<String, Business> posts = new LinkedHashMap<>();
    private final Map<String, RedPacket> packets = new HashMap<>();
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private int userSeq = 10000, seq = 100, fileSeq = 0;
    private int versionCode = 1;
    private String versionName = "1.0", versionUrl = "";

    static class User {
        String id, mobile, password, payPassword = "", allow = "1", token;
        long wallet, money;
        Double lat, lng;
        final Map<String, String> f = new HashMap<>();
        final Set<String> contacts = new LinkedHashSet<>();
    }

    static class Group {
        String id, imId, owner;
        long created;
        final Map<String, String> f = new HashMap<>();
        final Set<String> managers = new LinkedHashSet<>(), members = new LinkedHashSet<>();
    }

    private long feedOrder;

    static class Business {
        String id, user, typeId, region, industry, content;
        long created, updated, order; // order: the place in the feed, newest publish or refresh first
        final List<String> imgs = new ArrayList<>();
        final Set<String> likes = new LinkedHashSet<>(), collects = new LinkedHashSet<>();
        final List<Comment> comments = new ArrayList<>();
    }

    static class Comment {
        String id, user, content;
        long time;
        final List<Comment> reply = new ArrayList<>();
    }

    static class RedPacket {
        String id, sender, type, toId, msg, mtype;
        long amount;
        int num;
        final LinkedList<Long> shares = new LinkedList<>();
        final Map<String, long[]> grabs = new LinkedHashMap<>(); // user -> {cents, epoch millis}
    }

    static class FilePart {
        String field, name;
        byte[] data;
    }

    static class Req {
        final Map<String, String> p = new HashMap<>();
        final List<FilePart> files = new ArrayList<>();
        User me;

        String get(String k) {
            return p.get(k) == null ? "" : p.get(k);
        }
    }

    static class Fail extends RuntimeException {
        Fail(String m) {
            super(m);
        }
    }

    private StubServer() throws IOException {
        InputStream in = StubServer.class.getResourceAsStream("seed.json");
        if (in == null) in = new FileInputStream("stubs/stubserver/seed.json");
        try (InputStreamReader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            seed = JsonParser.parseReader(r).getAsJsonObject();
        }
    }

    public static StubServer start(int port) throws IOException {
        StubServer s = new StubServer();
        s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        ExecutorService pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stubserver");
            t.setDaemon(true);
            return t;
        });
        s.http.setExecutor(pool);
        s.im = new ImService(s);
        s.calls = new CallService(s);
        s.http.createContext("/ApiSlinw/index.php", guard(s::api));
        s.http.createContext("/uploadfile/", guard(s::upload));
        s.http.createContext("/data/", guard(s::upload));
        s.http.createContext("/im/", s.im);
        s.http.createContext("/api/", s.calls);
        s.http.start();
        return s;
    }

    public static void main(String[] args) throws Exception {
        StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 18080);
        System.out.println("stub server at " + s.baseUrl());
        while (true) Thread.sleep(60000);
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public ImService im() {
        return im;
    }

    public CallService calls() {
        return calls;
    }

    public String smsCode(String mobile) {
        return sms.get(mobile);
    }

    public String userIdOfMobile(String mobile) {
        User u = byMobile(mobile);
        return u == null ? null : u.id;
    }

    public String saveUpload(String fileName, byte[] data) {
        return store("/uploadfile/files/", fileName, data);
    }

    /** A user's shop page: shops are opened in the web shop, not through the app's API. */
    public synchronized void setShopUrl(String userId, String url) {
        users.get(userId).f.put("url", url);
    }

    public synchronized void setVersion(int versionCode, String versionName, String url) {
        this.versionCode = versionCode;
        this.versionName = versionName;
        this.versionUrl = url;
    }

    // ---- HTTP plumbing ----

    interface H {
        void run(HttpExchange ex) throws Exception;
    }

    private static HttpHandler guard(H h) {
        return ex -> {
            try {
                h.run(ex);
            } catch (Exception e) {
                e.printStackTrace();
                send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            } finally {
                ex.close();
            }
        };
    }

    private static void send(HttpExchange ex, int code, String type, byte[] b) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
        try (OutputStream o = ex.getResponseBody()) {
            o.write(b);
        }
    }

    private static void sendJson(HttpExchange ex, int code, JsonElement e) throws IOException {
        send(ex, code, "application/json; charset=utf-8", e.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** The query's and the body's fields (urlencoded or multipart), as ImService and CallService read them too. */
    static Req parse(HttpExchange ex) throws IOException {
        Req r = new Req();
        form(ex.getRequestURI().getRawQuery(), r.p);
        byte[] body = ex.getRequestBody().readAllBytes();
        String ct = ex.getRequestHeaders().getFirst("Content-Type");
        if (ct != null && ct.toLowerCase(Locale.ROOT).startsWith("multipart/")) multipart(body, ct, r);
        else form(new String(body, StandardCharsets.UTF_8), r.p);
        return r;
    }

    private static void form(String s, Map<String, String> p) throws IOException {
        if (s == null || s.isEmpty()) return;
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            String k = URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), "UTF-8");
            if (!k.isEmpty()) p.put(k, i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
        }
    }

    private static void multipart(byte[] body, String ct, Req r) {
        String bd = attr("; " + ct, "boundary");
        if (bd == null) return;
        String b = "--" + bd, s = new String(body, StandardCharsets.ISO_8859_1);
        int i = s.indexOf(b);
        while (i >= 0) {
            int start = i + b.length();
            if (s.startsWith("--", start)) break;
            int headEnd = s.indexOf("\r\n\r\n", start), next = s.indexOf("\r\n" + b, headEnd + 4);
            if (headEnd < 0 || next < 0) break;
            String head = s.substring(start, headEnd);
            byte[] data = Arrays.copyOfRange(body, headEnd + 4, next);
            String name = attr(head, "name"), fn = attr(head, "filename");
            if (fn != null) {
                if (data.length > 0) {
                    FilePart f = new FilePart();
                    f.field = name;
                    f.name = fn.isEmpty() ? "file" : fn;
                    f.data = data;
                    r.files.add(f);
                }
            } else if (name != null) r.p.put(name, new String(data, StandardCharsets.UTF_8));
            i = next + 2;
        }
    }

    private static String attr(String head, String key) {
        Matcher m = Pattern.compile("(?i)[;\\s]" + key + "=(\"([^\"]*)\"|[^;\\s]+)").matcher(head);
        return m.find() ? (m.group(2) != null ? m.group(2) : m.group(1)) : null;
    }

    private String store(String dir, String name, byte[] data) {
        String clean = new java.io.File(name).getName().replaceAll("[^A-Za-z0-9._-]", "_");
        String path;
        synchronized (files) {
            path = dir + (++fileSeq) + "_" + clean;
        }
        files.put(path, data);
        return baseUrl() + path;
    }

    private void upload(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        if ("POST".equalsIgnoreCase(ex.getRequestMethod())) {
            Req r = parse(ex);
            if (r.files.isEmpty()) {
                sendJson(ex, 200, env("0", "没有上传文件", ""));
            } else {
                FilePart f = r.files.get(0);
                sendJson(ex, 200, env("1", "ok", obj("url", saveUpload(f.name, f.data))));
            }
            return;
        }
        byte[] b = files.get(path);
        if (b == null) {
            send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String p = path.toLowerCase(Locale.ROOT);
        String type = p.endsWith(".png") ? "image/png" : p.endsWith(".jpg") || p.endsWith(".jpeg") ? "image/jpeg"
                : p.endsWith(".aac") ? "audio/aac" : p.endsWith(".apk") ? "application/vnd.android.package-archive"
                : "application/octet-stream";
        send(ex, 200, type, b);
    }

    private void api(HttpExchange ex) throws IOException {
        Req r = parse(ex);
        String m = r.get("Method");
        if (m.equals("hongbao")) m += "_" + r.get("act");
        JsonObject res;
        synchronized (this) {
            String token = ex.getRequestHeaders().getFirst("Access_token");
            String uid = token == null ? null : tokens.get(token);
            r.me = uid == null ? null : users.get(uid);
            if (r.me == null && !PUBLIC.contains(m)) {
                sendJson(ex, 401, env("0", "登陆信息已过期，请重新登陆", ""));
                return;
            }
            try {
                res = call(m, r);
            } catch (Fail f) {
                res = env("0", f.getMessage(), "");
            }
        }
        sendJson(ex, 200, res);
    }

    // ---- JSON helpers ----

    private static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            if (v instanceof JsonElement) o.add((String) kv[i], (JsonElement) v);
            else if (v instanceof Number) o.addProperty((String) kv[i], (Number) v);
            else o.addProperty((String) kv[i], v == null ? "" : v.toString());
        }
        return o;
    }

    private static JsonObject env(String code, String msg, Object data) {
        return obj("result_code", code, "message", msg, "data", data);
    }

    private static JsonObject ok(String msg, Object data) {
        return env("1", msg, data);
    }

    private static JsonArray arr(List<? extends JsonElement> l) {
        JsonArray a = new JsonArray();
        for (JsonElement e : l) a.add(e);
        return a;
    }

    private static List<String> ids(String json) {
        List<String> l = new ArrayList<>();
        try {
            for (JsonElement e : JsonParser.parseString(json).getAsJsonArray()) l.add(e.getAsString());
        } catch (RuntimeException e) {
            // not a JSON array: nothing listed
        }
        return l;
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private static String money(long cents) {
        return String.format(Locale.ROOT, "%d.%02d", cents / 100, cents % 100);
    }

    static long cents(String s) {
        try {
            return new BigDecimal(s.trim()).movePointRight(2).longValue();
        } catch (RuntimeException e) {
            return -1;
        }
    }

    private static int num(String s, int def) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return def;
        }
    }

    private static <T> List<T> page(List<T> l, Req r, int defSize) {
        int from = Math.max(0, num(r.get("page"), 1) - 1), size = Math.max(1, num(r.get("size"), defSize));
        return from >= l.size() ? new ArrayList<>() : new ArrayList<>(l.subList(from, Math.min(l.size(), from + size)));
    }

    private JsonObject seedItem(String list, String key, String id) {
        for (JsonElement e : seed.getAsJsonArray(list))
            if (e.getAsJsonObject().get(key).getAsString().equals(id)) return e.getAsJsonObject();
        return null;
    }

    private String seedName(String list, String key, String id, String nameKey) {
        JsonObject o = id == null ? null : seedItem(list, key, id);
        return o == null ? "" : o.get(nameKey).getAsString();
    }

    /** True when region id reg lies in filter (itself or below it); "", null and "1" (全国) match all. */
    private boolean inRegion(String reg, String filter) {
        if (filter == null || filter.isEmpty() || filter.equals("1")) return true;
        for (String x = reg; x != null && !x.isEmpty() && !x.equals("0"); x = seedName("regions", "id", x, "parent_id"))
            if (x.equals(filter)) return true;
        return false;
    }

    private User byMobile(String mobile) {
        if (mobile == null) return null;
        String d = mobile.replaceAll("\\D", "");
        if (d.length() == 13 && d.startsWith("86")) d = d.substring(2);
        for (User u : users.values()) if (u.mobile.equals(d)) return u;
        return null;
    }

    private User user(String id) {
        User u = id == null ? null : users.get(id);
        if (u == null) throw new Fail("用户不存在");
        return u;
    }

    private JsonObject mini(User u) {
        return obj("user_id", u.id, "user_name", u.f.get("user_name"), "headimg", u.f.get("headimg"));
    }

    private JsonObject profile(User u) {
        JsonObject o = obj("user_id", u.id, "mobile_phone", u.mobile);
        for (String k : new String[]{"user_name", "headimg", "company", "industry", "region", "address", "signature"})
            o.addProperty(k, u.f.get(k));
        o.addProperty("industry_name", seedName("industries", "id", u.f.get("industry"), "name"));
        o.addProperty("region_name", seedName("regions", "id", u.f.get("region"), "name"));
        return merge(o, obj("is_real", "0", "is_vip", "0", "is_provide", "0", "is_supplier", "0",
                "user_money", money(u.money), "user_wallet", money(u.wallet), "url", u.f.getOrDefault("url", "")));
    }

    private static JsonObject merge(JsonObject a, JsonObject b) {
        for (Map.Entry<String, JsonElement> e : b.entrySet()) a.add(e.getKey(), e.getValue());
        return a;
    }

    /** A user as another user's contact card (Renmai). */
    private JsonObject renmai(User u, User me) {
        JsonObject o = merge(profile(u), obj("is_contacts", me.contacts.contains(u.id) ? "1" : "0", "remarks", ""));
        o.remove("user_money");
        o.remove("user_wallet");
        return o;
    }

    private static String rank(Group g, String uid) {
        return g.owner.equals(uid) ? "1" : g.managers.contains(uid) ? "2" : g.members.contains(uid) ? "0" : "";
    }

    private JsonObject group(Group g, User me) {
        JsonObject o = obj("group_id", g.id, "groupId", g.imId, "user_id", g.owner, "member_num", String.valueOf(g.members.size()),
                "group_rank", rank(g, me.id), "type_name", seedName("group_types", "type_id", g.f.get("type_id"), "type_name"),
                "create_time", String.valueOf(g.created));
        for (String k : new String[]{"group_name", "img", "introduce", "type_id"}) o.addProperty(k, g.f.get(k));
        return o;
    }

    private JsonArray myGroups(User me) {
        List<JsonObject> l = new ArrayList<>();
        for (Group g : groups.values()) if (g.members.contains(me.id)) l.add(group(g, me));
        return arr(l);
    }

    private Group group(Req r) {
        Group g = groups.get(r.get("group_id"));
        if (g == null) throw new Fail("群组不存在");
        return g;
    }

    private JsonObject post(Business b) {
        User u = users.get(b.user);
        JsonArray imgs = new JsonArray();
        for (String s : b.imgs) imgs.add(obj("img", s));
        int n = 0;
        for (Comment c : b.comments) n += 1 + c.reply.size();
        return merge(obj("id", b.id, "type_id", b.typeId, "type_name", seedName("business_types", "type_id", b.typeId, "name"),
                "region", seedName("regions", "id", b.region, "name"), "region_id", b.region, "industry", b.industry,
                "industry_name", seedName("industries", "id", b.industry, "name"), "content", b.content,
                "like", String.valueOf(b.likes.size()), "collect", String.valueOf(b.collects.size()),
                "comment_sum", String.valueOf(n), "create_time", String.valueOf(b.created),
                "update_time", String.valueOf(b.updated), "img_arr", imgs), mini(u));
    }

    private Business post(Req r) {
        Business b = posts.get(r.get("business_id"));
        if (b == null) throw new Fail("商机不存在");
        return b;
    }

    private JsonObject comment(Comment c) {
        List<JsonObject> rep = new ArrayList<>();
        for (Comment x : c.reply) rep.add(comment(x));
        return merge(obj("comment_id", c.id, "content", c.content, "create_time", String.valueOf(c.time), "reply", arr(rep)),
                mini(users.get(c.user)));
    }

    private int leftToPublish(User me) {
        String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
        int n = 0;
        for (Business b : posts.values())
            if (b.user.equals(me.id) && new SimpleDateFormat("yyyyMMdd").format(new Date(b.created * 1000)).equals(today)) n++;
        return Math.max(0, seed.get("business_daily_limit").getAsInt() - n);
    }

    private List<JsonObject> postList(Req r, String userId) {
        List<Business> l = new ArrayList<>();
        for (Business b : posts.values())
            if ((r.get("type_id").isEmpty() || r.get("type_id").equals(b.typeId)) && inRegion(b.region, r.get("region"))
                    && (r.get("industry").isEmpty() || r.get("industry").equals(b.industry))
                    && (userId.isEmpty() || userId.equals(b.user))) l.add(b);
        l.sort((x, y) -> Long.compare(y.order, x.order));
        List<JsonObject> out = new ArrayList<>();
        for (Business b : page(l, r, 20)) out.add(post(b));
        return out;
    }

    private JsonObject packetDetail(RedPacket p, User me) {
        User s = users.get(p.sender);
        JsonObject hb = merge(obj("hid", p.id, "amount", money(p.amount), "num", String.valueOf(p.num), "msg", p.msg,
                "type", p.type, "mtype", p.mtype), obj("user_id", s.id, "user", mini(s)));
        List<JsonObject> l = new ArrayList<>();
        JsonElement mine = JsonNull.INSTANCE;
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        for (Map.Entry<String, long[]> e : p.grabs.entrySet()) {
            User u = users.get(e.getKey());
            JsonObject o = obj("user_id", u.id, "money", money(e.getValue()[0]), "time", df.format(new Date(e.getValue()[1])),
                    "user", mini(u));
            l.add(o);
            if (u == me) mine = o;
        }
        return obj("hongbao", hb, "hb_info", mine, "u_list", arr(l));
    }

    // ---- the API ----

    private JsonObject call(String m, Req r) {
        User me = r.me;
        switch (m) {
            case "SMS": {
                String mobile = r.get("mobile");
                if (mobile.isEmpty()) throw new Fail("请输入手机号码");
                StringBuilder code = new StringBuilder().append(1 + rnd.nextInt(9));
                for (int n = 3 + rnd.nextInt(3); n > 0; n--) code.append(rnd.nextInt(10));
                sms.put(mobile, code.toString());
                System.out.println("[stubserver] SMS code for " + mobile + ": " + code);
                return ok("验证码已发送", "");
            }
            case "Register": {
                String mobile = r.get("Username");
                if (mobile.isEmpty() || r.get("Password").isEmpty()) throw new Fail("请填满注册信息");
                if (!r.get("Vcoded").equals(sms.get(mobile))) throw new Fail("验证码错误");
                if (byMobile(mobile) != null) throw new Fail("该手机号已注册");
                User u = new User();
                u.id = String.valueOf(++userSeq);
                u.mobile = mobile;
                u.password = r.get("Password");
                for (String k : new String[]{"headimg", "company", "industry", "region", "address", "signature"}) u.f.put(k, "");
                u.f.put("user_name", mobile);
                JsonObject nu = seed.getAsJsonObject("new_user");
                u.wallet = cents(nu.get("user_wallet").getAsString());
                u.money = cents(nu.get("user_money").getAsString());
                users.put(u.id, u);
                return ok("注册成功", "");
            }
            case "Login": {
                User u = byMobile(r.get("Username"));
                if (u == null || !u.password.equals(r.get("Password"))) throw new Fail("用户名或密码错误");
                if (u.token == null) {
                    u.token = UUID.randomUUID().toString().replace("-", "");
                    tokens.put(u.token, u.id);
                }
                JsonObject o = profile(u);
                o.addProperty("access_token", u.token);
                return ok("登陆成功", o);
            }
            case "updateUserInfo": {
                boolean changed = false;
                for (String k : EDITABLE)
                    if (r.p.containsKey(k)) {
                        me.f.put(k, r.get(k));
                        changed = true;
                    }
                if (!r.files.isEmpty()) {
                    FilePart f = r.files.get(0);
                    me.f.put("headimg", store("/data/headimg/", f.name, f.data));
                    changed = true;
                }
                return ok(changed ? "修改成功" : "获取成功", profile(me));
            }
            case "systemSettings": {
                String msg = "获取成功";
                if (r.p.containsKey("allow")) {
                    me.allow = r.get("allow").equals("1") ? "1" : "2";
                    msg = "设置成功";
                }
                if (r.p.containsKey("password")) {
                    if (!me.password.equals(r.get("password_old"))) throw new Fail("原密码错误");
                    if (r.get("password").isEmpty()) throw new Fail("请输入新密码");
                    me.password = r.get("password");
                    msg = "密码修改成功";
                }
                if (r.p.containsKey("pay_password")) {
                    if (!me.payPassword.equals(r.get("pay_password_old"))) throw new Fail("原支付密码错误");
                    if (r.get("pay_password").isEmpty()) throw new Fail("请输入新支付密码");
                    me.payPassword = r.get("pay_password");
                    msg = "支付密码修改成功";
                }
                return ok(msg, obj("is_allow", me.allow, "is_pay_password", me.payPassword.isEmpty() ? "0" : "1"));
            }
            case "businessType":
                return ok("获取成功", seed.getAsJsonArray("business_types"));
            case "contactsIndustry":
                return ok("获取成功", seed.getAsJsonArray("industries"));
            case "groupsType":
                return ok("获取成功", seed.getAsJsonArray("group_types"));
            case "version":
                return ok("获取成功", obj("versionCode", versionCode, "versionName", versionName, "url", versionUrl));
            case "contactsList": {
                List<JsonObject> l = new ArrayList<>();
                if (r.get("act").equals("1")) {
                    for (String mobile : ids(r.get("contacts"))) {
                        User u = byMobile(mobile);
                        l.add(u == null ? obj("user_id", "", "mobile_phone", mobile) : renmai(u, me));
                    }
                } else {
                    for (String id : me.contacts) if (users.containsKey(id)) l.add(renmai(users.get(id), me));
                }
                return ok("获取成功", arr(l));
            }
            case "contactsInfo":
                return ok("获取成功", renmai(user(r.get("user_id")), me));
            case "contactsAdd":
            case "contactsDelete": {
                int n = 0;
                for (String id : ids(r.get("contacts"))) {
                    if (!users.containsKey(id) || id.equals(me.id)) continue;
                    if (m.equals("contactsAdd") ? me.contacts.add(id) : me.contacts.remove(id)) n++;
                }
                if (n == 0) throw new Fail(m.equals("contactsAdd") ? "没有可添加的人脉" : "没有可删除的人脉");
                return ok(m.equals("contactsAdd") ? "添加成功" : "删除成功", "");
            }
            case "contactsSearch": {
                List<JsonObject> l = new ArrayList<>();
                if (r.p.containsKey("latitude") && r.p.containsKey("longitude")) {
                    try {
                        me.lat = Double.parseDouble(r.get("latitude"));
                        me.lng = Double.parseDouble(r.get("longitude"));
                    } catch (NumberFormatException e) {
                        throw new Fail("无法获取您的位置");
                    }
                    List<Object[]> near = new ArrayList<>();
                    for (User u : users.values())
                        if (u != me && u.lat != null && u.allow.equals("1")) near.add(new Object[]{u, distance(me, u)});
                    near.sort(Comparator.comparingLong(o -> (Long) o[1]));
                    for (Object[] o : near) l.add(merge(renmai((User) o[0], me), obj("distance", String.valueOf(o[1]))));
                } else {
                    String name = r.get("name");
                    for (User u : users.values())
                        if (u != me && u.allow.equals("1") && inRegion(u.f.get("region"), r.get("region"))
                                && (r.get("industry").isEmpty() || r.get("industry").equals(u.f.get("industry")))
                                && (name.isEmpty() || u.f.get("user_name").contains(name) || u.mobile.contains(name)
                                || u.f.get("company").contains(name))) l.add(renmai(u, me));
                }
                return ok("获取成功", arr(page(l, r, 50)));
            }
            case "contactsFollowList": {
                List<JsonObject> l = new ArrayList<>();
                for (User u : users.values())
                    if (u.contacts.contains(me.id) && !me.contacts.contains(u.id)) l.add(renmai(u, me));
                return ok("获取成功", arr(l));
            }
            case "businessList": {
                List<JsonObject> l = postList(r, r.get("user_id"));
                return ok("获取成功", l.isEmpty() ? "" : arr(l));
            }
            case "businessNumber":
                return ok("获取成功", obj("number", String.valueOf(leftToPublish(me))));
            case "businessAdd": {
                if (seedItem("business_types", "type_id", r.get("type_id")) == null) throw new Fail("请选择商机类型");
                if (r.get("content").isEmpty() && r.files.isEmpty()) throw new Fail("请输入商机内容");
                if (leftToPublish(me) <= 0) throw new Fail("今日发布次数已用完");
                Business b = new Business();
                b.id = String.valueOf(++seq);
                b.user = me.id;
                b.typeId = r.get("type_id");
                b.region = r.get("region");
                b.industry = r.get("industry");
                b.content = r.get("content");
                b.created = b.updated = now();
                b.order = ++feedOrder;
                for (FilePart f : r.files.subList(0, Math.min(9, r.files.size()))) b.imgs.add(store("/data/business/", f.name, f.data));
                posts.put(b.id, b);
                return ok("发布成功", post(b));
            }
            case "businessUpdate":
            case "businessDelete": {
                Business b = post(r);
                if (!b.user.equals(me.id)) throw new Fail("只能操作自己的商机");
                if (m.equals("businessDelete")) {
                    posts.remove(b.id);
                    return ok("删除成功", "");
                }
                b.updated = now();
                b.order = ++feedOrder;
                return ok("置顶成功", "");
            }
            case "businessClickLike": {
                Business b = post(r);
                boolean like = !r.get("act").equals("2");
                Set<String> set = like ? b.likes : b.collects;
                boolean added = set.add(me.id);
                if (!added) set.remove(me.id);
                String msg = like ? (added ? "点赞成功" : "已取消点赞") : (added ? "收藏成功" : "已取消收藏");
                return ok(msg, obj("like", String.valueOf(b.likes.size()), "collect", String.valueOf(b.collects.size())));
            }
            case "businessCommentListAn": {
                List<JsonObject> l = new ArrayList<>();
                List<Comment> cs = post(r).comments;
                for (int i = cs.size() - 1; i >= 0; i--) l.add(comment(cs.get(i)));
                return ok("获取成功", arr(l));
            }
            case "businessComment": {
                Business b = post(r);
                if (r.get("content").isEmpty()) throw new Fail("请输入评论内容");
                Comment c = new Comment();
                c.id = String.valueOf(++seq);
                c.user = me.id;
                c.content = r.get("content");
                c.time = now();
                if (r.get("act").equals("2")) {
                    for (Comment x : b.comments)
                        if (x.id.equals(r.get("comment_id"))) {
                            x.reply.add(c);
                            return ok("回复成功", comment(c));
                        }
                    throw new Fail("评论不存在");
                }
                b.comments.add(c);
                return ok("评论成功", comment(c));
            }
            case "groupsCreate": {
                if (r.get("group_name").isEmpty()) throw new Fail("请输入群名称");
                if (seedItem("group_types", "type_id", r.get("type_id")) == null) throw new Fail("请选择群类别");
                Group g = new Group();
                g.id = String.valueOf(++seq);
                g.owner = me.id;
                g.created = now();
                g.members.add(me.id);
                for (String k : new String[]{"group_name", "introduce", "type_id"}) g.f.put(k, r.get(k));
                g.f.put("img", r.files.isEmpty() ? "" : store("/data/group/", r.files.get(0).name, r.files.get(0).data));
                g.imId = im.createGroup(me.id, g.f.get("group_name"));
                groups.put(g.id, g);
                return ok("创建成功", myGroups(me));
            }
            case "groupsSearch": {
                List<JsonObject> l = new ArrayList<>();
                for (Group g : groups.values())
                    if (g.f.get("group_name").contains(r.get("group_name"))
                            && (r.get("type_id").isEmpty() || r.get("type_id").equals(g.f.get("type_id")))) l.add(group(g, me));
                return ok("获取成功", arr(l));
            }
            case "groupsList":
                return ok("获取成功", myGroups(me));
            case "groupsJoin": {
                Group g = group(r);
                if (!g.members.add(me.id)) throw new Fail("您已经是群成员");
                im.joinGroup(g.imId, me.id);
                return ok("加入成功", "");
            }
            case "groupsMember": {
                Group g = group(r);
                List<String> order = new ArrayList<>();
                order.add(g.owner);
                order.addAll(g.managers);
                for (String id : g.members) if (!order.contains(id)) order.add(id);
                List<JsonObject> l = new ArrayList<>();
                for (String id : order) l.add(merge(renmai(users.get(id), me), obj("group_rank", rank(g, id))));
                return ok("获取成功", arr(l));
            }
            case "groupsDelete": {
                Group g = group(r);
                if (g.owner.equals(me.id)) {
                    groups.remove(g.id);
                    im.deleteGroup(g.imId);
                    return ok("群组已解散", "");
                }
                if (!g.members.remove(me.id)) throw new Fail("您不是群成员");
                g.managers.remove(me.id);
                im.leaveGroup(g.imId, me.id);
                return ok("已退出群组", "");
            }
            case "groupsUpdate": {
                Group g = group(r);
                boolean changed = false;
                for (String k : new String[]{"group_name", "introduce", "type_id"}) changed |= r.p.containsKey(k);
                if (changed || !r.files.isEmpty()) {
                    if (!rank(g, me.id).equals("1") && !rank(g, me.id).equals("2")) throw new Fail("没有修改权限");
                    for (String k : new String[]{"group_name", "introduce", "type_id"}) if (r.p.containsKey(k)) g.f.put(k, r.get(k));
                    if (!r.files.isEmpty()) g.f.put("img", store("/data/group/", r.files.get(0).name, r.files.get(0).data));
                }
                return ok(changed || !r.files.isEmpty() ? "修改成功" : "获取成功", group(g, me));
            }
            case "groupsChangeUsers": {
                Group g = group(r);
                boolean owner = g.owner.equals(me.id);
                List<String> us = ids(r.get("users"));
                if (r.get("act").equals("2")) {
                    if (!owner) throw new Fail("只有群主可以设置管理员");
                    for (String id : us) if (g.members.contains(id) && !id.equals(g.owner)) g.managers.add(id);
                    return ok("设置成功", "");
                }
                if (!owner && !g.managers.contains(me.id)) throw new Fail("没有移除权限");
                for (String id : us)
                    if (!id.equals(g.owner) && (owner || !g.managers.contains(id)) && g.members.remove(id)) {
                        g.managers.remove(id);
                        im.leaveGroup(g.imId, id);
                    }
                return ok("移除成功", "");
            }
            case "hongbao_send_hb": {
                long amount = cents(r.get("amount"));
                int n = r.get("type").equals("1") ? num(r.get("num"), 0) : 1;
                if (amount <= 0) throw new Fail("请输入金额");
                if (n <= 0) throw new Fail("请输入红包个数");
                if (amount < n) throw new Fail("单个红包金额不能少于0.01元");
                if (me.wallet < amount) throw new Fail("余额不足");
                String conv, expand = null;
                if (r.get("type").equals("1")) {
                    Group g = groups.get(r.get("to_id"));
                    if (g == null || !g.members.contains(me.id)) throw new Fail("您不在该群中");
                    conv = g.imId;
                    expand = "[" + obj("exGroupName", g.f.get("group_name"), "exGroupImg", g.f.get("img"), "exGroupId", g.id) + "]";
                } else {
                    conv = me.id + "#" + user(r.get("to_id")).id;
                }
                RedPacket p = new RedPacket();
                p.id = String.valueOf(++seq);
                p.sender = me.id;
                p.type = r.get("type").equals("1") ? "1" : "0";
                p.toId = r.get("to_id");
                p.msg = r.get("msg");
                p.mtype = r.get("mtype").equals("0") ? "0" : "1";
                p.amount = amount;
                p.num = n;
                long left = amount;
                for (int i = n; i > 0; i--) {
                    long share = i == 1 ? left : p.mtype.equals("0") ? left / i
                            : 1 + (long) (rnd.nextDouble() * Math.max(1, Math.min(left - (i - 1), 2 * left / i) - 1));
                    p.shares.add(share);
                    left -= share;
                }
                me.wallet -= amount;
                packets.put(p.id, p);
                im.sendMessage(me.id, conv, me.f.get("user_name"), me.f.get("headimg"), "hongbao", p.msg, expand, p.id);
                return ok("红包已发出", obj("hid", p.id, "msg", p.msg, "amount", money(amount), "num", String.valueOf(n),
                        "type", p.type, "mtype", p.mtype, "to_id", p.toId));
            }
            case "hongbao_open_hb": {
                RedPacket p = packets.get(r.get("hid"));
                if (p == null) throw new Fail("红包不存在");
                String msg;
                boolean may = p.type.equals("1") ? groups.containsKey(p.toId) && groups.get(p.toId).members.contains(me.id)
                        : p.toId.equals(me.id);
                if (p.grabs.containsKey(me.id)) msg = "您已领取过该红包";
                else if (!may) msg = "红包详情";
                else if (p.shares.isEmpty()) msg = "红包已被抢完";
                else {
                    long share = p.shares.removeFirst();
                    p.grabs.put(me.id, new long[]{share, System.currentTimeMillis()});
                    me.wallet += share;
                    msg = "抢到" + money(share) + "元";
                }
                return ok(msg, packetDetail(p, me));
            }
            default:
                throw new Fail("未知的接口：" + m);
        }
    }

    private static long distance(User a, User b) {
        double p1 = Math.toRadians(a.lat), p2 = Math.toRadians(b.lat), dp = p2 - p1, dl = Math.toRadians(b.lng - a.lng);
        double h = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
        return Math.round(2 * 6371000 * Math.asin(Math.min(1, Math.sqrt(h))));
    }
}
