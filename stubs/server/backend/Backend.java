/*
 * Requests reach handle under the class lock: image paths are served from uploads or picture, and
 * other bodies are parsed by form into the field p, which q and page read, so those helpers see
 * whichever request came last. Once signed passes, act looks up the user, term, manual, comment
 * and question the parameters name, and its case reads or edits the JSON arrays in store,
 * answering {code, data}, code 0 meaning success. start must run before any request or lastCode,
 * since store stays null until then; later calls reload the seed and clear codes and uploads.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;

import javax.imageio.ImageIO;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;

/**
 * 应用后台的替代品，供测试和启动命令使用。
 * 本机 HTTP 服务（127.0.0.1，随机端口），应用经 JVM 代理设置（http.proxyHost/http.proxyPort）访问；
 * https 地址经 https.proxyHost/https.proxyPort 的隧道代理，用 backend.p12 的自签证书解开后转给同一服务：
 * 按 a=动作 分派，校验 getSigAndParam 的签名，数据来自 seed.json 并随请求改变；
 * 图片地址（.png/.jpg）返回生成的纯色占位图或上传的图片。
 */
public class Backend {
    static final String APP_KEY = "superspecification";
    static final String IMG = "http://img.superspec.example/";
    static final String SEED = "stubs/server/backend/seed.json";
    // keytool -genkeypair -keystore backend.p12 -storetype PKCS12 -storepass changeit -alias backend -keyalg RSA -keysize 2048 -validity 36500 -dname "CN=backend stand-in" -ext "SAN=dns:api.app.example,dns:api.example,dns:api.shop.example,dns:backend.example,dns:www.api-host.example,dns:www.app-backend.example,dns:www.app-server.example,dns:www.app-service.example,dns:www.appserver.example,dns:www.backend.example,dns:www.docs-app.example,dns:www.manual-host.example,dns:www.manual-service.example,dns:www.service-host.example,dns:www.service.example,dns:www.shop-backend.example,dns:www.spec-app.example,dns:www.superspec.example"
    static final String KEYSTORE = "stubs/server/backend/backend.p12";
    static final long CODE_LIFE = 10 * 60 * 1000L; // 验证码10分钟过期

    /** 数据（测试可直接查看）；sms: 手机号 -> {code, time} */
    public static JSONObject store;
    static Map<String, byte[]> uploads = new HashMap<>();
    static HttpServer server;
    static ServerSocket tunnel;
    static Map<String, String> p; // 当前请求的参数
    static Random random = new Random();

    /** 启动一次服务，每次调用都从种子数据重新载入，并设置代理属性；返回端口 */
    public static synchronized int start() {
        try {
            if (server == null) {
                System.setProperty("java.awt.headless", "true");
                server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
                server.createContext("/", Backend::handle);
                server.start();
                tunnel(server.getAddress().getPort());
            }
            store = new JSONObject(new String(Files.readAllBytes(Paths.get(SEED)), StandardCharsets.UTF_8));
            store.put("sms", new JSONObject());
            uploads.clear();
            int port = server.getAddress().getPort();
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", "" + port);
            System.setProperty("https.proxyHost", "127.0.0.1");
            System.setProperty("https.proxyPort", "" + tunnel.getLocalPort());
            return port;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    interface Job {
        void run() throws Exception;
    }

    static void daemon(Job j) {
        Thread t = new Thread(() -> {
            try {
                j.run();
            } catch (Exception ignored) {
            }
        });
        t.setDaemon(true);
        t.start();
    }

    /** HTTPS 隧道代理：应答 CONNECT，用证书解开 TLS，明文转给 HTTP 服务；本 JVM 的 HTTPS 客户端信任该证书 */
    static void tunnel(int port) throws Exception {
        char[] pw = "changeit".toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(Paths.get(KEYSTORE))) {
            ks.load(in, pw);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pw);
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(ks);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
        HttpsURLConnection.setDefaultSSLSocketFactory(ssl.getSocketFactory());
        tunnel = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        daemon(() -> {
            while (true) {
                Socket s = tunnel.accept();
                daemon(() -> {
                    InputStream in = s.getInputStream();
                    for (int n = 0, c; n < 4 && (c = in.read()) >= 0; ) n = c == '\r' || c == '\n' ? n + 1 : 0; // 读到空行
                    s.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                    SSLSocket tls = (SSLSocket) ssl.getSocketFactory().createSocket(s, null, s.getPort(), true);
                    tls.setUseClientMode(false);
                    Socket plain = new Socket("127.0.0.1", port);
                    pipe(tls, plain);
                    pipe(plain, tls);
                });
            }
        });
    }

    static void pipe(Socket from, Socket to) {
        daemon(() -> {
            try {
                byte[] b = new byte[8192];
                for (int n; (n = from.getInputStream().read(b)) > 0; ) to.getOutputStream().write(b, 0, n);
            } finally {
                from.close();
                to.close();
            }
        });
    }

    /** 最后发给该手机的验证码 */
    public static synchronized String lastCode(String phone) {
        JSONObject s = store.optJSONObject("sms").optJSONObject(phone);
        return s == null ? null : s.optString("code");
    }

    static void handle(HttpExchange ex) {
        synchronized (Backend.class) {
            try {
                String path = ex.getRequestURI().getPath();
                if (path.endsWith(".png") || path.endsWith(".jpg")) {
                    String name = path.substring(path.lastIndexOf('/') + 1);
                    byte[] b = uploads.get(name);
                    send(ex, 200, b != null ? "image/jpeg" : "image/png", b != null ? b : picture(name));
                    return;
                }
                InputStream in = ex.getRequestBody();
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) > 0; ) body.write(buf, 0, n);
                p = form(body.toString("UTF-8"));
                String a = form(ex.getRequestURI().getRawQuery()).get("a");
                if (!signed(p)) {
                    send(ex, 403, "text/plain", "bad sig".getBytes(StandardCharsets.UTF_8));
                    return;
                }
                send(ex, 200, "application/json; charset=utf-8", act(a == null ? "" : a).toString().getBytes(StandardCharsets.UTF_8));
            } catch (Exception e) {
                e.printStackTrace();
                try {
                    send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
                } catch (Exception ignored) {
                }
            }
        }
    }

    static void send(HttpExchange ex, int status, String type, byte[] b) throws Exception {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, b.length);
        OutputStream out = ex.getResponseBody();
        out.write(b);
        out.close();
    }

    static Map<String, String> form(String s) throws Exception {
        Map<String, String> m = new HashMap<>();
        if (s == null) return m;
        for (String kv : s.split("&")) {
            if (kv.isEmpty()) continue;
            int i = kv.indexOf('=');
            m.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), "UTF-8"), i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
        }
        return m;
    }

    /** 签名：除 sig 外的参数按键排序，key=value 用 & 连接，再接 APP_KEY，取 MD5 小写十六进制 */
    static boolean signed(Map<String, String> m) throws Exception {
        String sig = m.get("sig");
        if (sig == null) return false;
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : new TreeMap<>(m).entrySet()) {
            if (e.getKey().equals("sig")) continue;
            if (sb.length() > 0) sb.append('&');
            sb.append(e.getKey()).append('=').append(e.getValue());
        }
        sb.append(APP_KEY);
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(sb.toString().getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString().equals(sig);
    }

    /** 按名字的哈希生成纯色占位 PNG */
    static byte[] picture(String name) throws Exception {
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        int rgb = new Color(name.hashCode() & 0xffffff).brighter().getRGB();
        for (int x = 0; x < 64; x++) for (int y = 0; y < 64; y++) img.setRGB(x, y, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    // ---------- 数据小工具 ----------

    static String q(String k) {
        String v = p.get(k);
        return v == null ? "" : v;
    }

    static JSONObject J(Object... kv) throws Exception {
        JSONObject o = new JSONObject();
        for (int i = 0; i < kv.length; i += 2) o.put((String) kv[i], kv[i + 1]);
        return o;
    }

    static JSONObject ok(Object data) throws Exception {
        return J("code", 0, "data", data);
    }

    static JSONObject code(int n) throws Exception {
        return J("code", n);
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    static boolean match(JSONObject o, String... kv) {
        for (int i = 0; i < kv.length; i += 2) if (!o.optString(kv[i]).equals(kv[i + 1])) return false;
        return true;
    }

    /** 集合中满足 键=值 的对象（按存入顺序） */
    static List<JSONObject> all(String name, String... kv) {
        List<JSONObject> r = new ArrayList<>();
        JSONArray a = store.optJSONArray(name);
        for (int i = 0; i < a.length(); i++) if (match(a.optJSONObject(i), kv)) r.add(a.optJSONObject(i));
        return r;
    }

    static List<JSONObject> newest(String name, String... kv) {
        List<JSONObject> r = all(name, kv);
        Collections.reverse(r);
        return r;
    }

    static JSONObject find(String name, String... kv) {
        List<JSONObject> r = all(name, kv);
        return r.isEmpty() ? null : r.get(0);
    }

    static void remove(String name, String... kv) throws Exception {
        JSONArray keep = new JSONArray();
        for (JSONObject o : all(name)) if (!match(o, kv)) keep.put(o);
        store.put(name, keep);
    }

    /** 存入新对象，编号取最大值加一，补上创建时间 */
    static long add(String name, JSONObject o) throws Exception {
        long id = 0;
        for (JSONObject x : all(name)) id = Math.max(id, x.optLong("id"));
        o.put("id", id + 1);
        if (!o.has("createtime")) o.put("createtime", now());
        store.getJSONArray(name).put(o);
        return id + 1;
    }

    /** 对象里的用户编号列表（点赞、收藏、关注等），没有就建一个 */
    static JSONArray ids(JSONObject o, String k) throws Exception {
        if (o.optJSONArray(k) == null) o.put(k, new JSONArray());
        return o.getJSONArray(k);
    }

    static boolean has(JSONObject o, String k, String uid) throws Exception {
        JSONArray a = ids(o, k);
        for (int i = 0; i < a.length(); i++) if (a.optString(i).equals(uid)) return true;
        return false;
    }

    static void mark(JSONObject o, String k, String uid, boolean on) throws Exception {
        JSONArray a = ids(o, k), r = new JSONArray();
        for (int i = 0; i < a.length(); i++) if (!a.optString(i).equals(uid)) r.put(a.opt(i));
        if (on) r.put(Long.parseLong(uid));
        o.put(k, r);
    }

    static int flag(JSONObject o, String k, String uid) throws Exception {
        return has(o, k, uid) ? 1 : 0;
    }

    /** 写入用户的昵称、手机、头像 */
    static JSONObject who(JSONObject o, String uid) throws Exception {
        JSONObject u = find("users", "id", uid);
        return o.put("nicename", u == null ? "" : u.optString("nicename")).put("phone", u == null ? "" : u.optString("phone"))
                .put("avatar", u == null ? "" : u.optString("avatar"));
    }

    static String first(JSONObject o, String k) {
        JSONArray a = o.optJSONArray(k);
        return a == null || a.length() == 0 ? "" : a.optString(0);
    }

    static JSONArray pics(JSONObject m) throws Exception {
        JSONArray r = new JSONArray();
        JSONArray a = m.optJSONArray("pics");
        for (int i = 0; a != null && i < a.length(); i++) r.put(new JSONObject().put("imgurl", a.optString(i)));
        return r;
    }

    static JSONArray page(List<JSONObject> l, int size) {
        int pg = q("page").isEmpty() ? 1 : Integer.parseInt(q("page"));
        JSONArray r = new JSONArray();
        for (int i = (pg - 1) * size; i >= 0 && i < l.size() && i < pg * size; i++) r.put(l.get(i));
        return r;
    }

    /** 上传的 Base64 图片（逗号分隔）存起来，返回图片地址 */
    static JSONArray upload(String s) {
        JSONArray r = new JSONArray();
        for (String b : s.split(",")) {
            if (b.trim().isEmpty()) continue;
            String name = "up" + (uploads.size() + 1) + ".jpg";
            uploads.put(name, Base64.getMimeDecoder().decode(b));
            r.put(IMG + name);
        }
        return r;
    }

    /** 积分记录 */
    static void score(String uid, String title, String desc, int n, String termId) throws Exception {
        JSONObject t = find("terms", "id", termId);
        add("scores", J("customer_id", Long.parseLong(uid), "title", title, "shortdesc", desc, "symbol_integral", "+" + n,
                "term_name", t == null ? "" : t.optString("name")));
    }

    static long integral(String uid) {
        long s = 0;
        for (JSONObject r : all("scores", "customer_id", uid)) s += Integer.parseInt(r.optString("symbol_integral"));
        return s;
    }

    /** 好友（我关注的人）的转发 */
    static List<JSONObject> trends(String uid) {
        List<JSONObject> r = new ArrayList<>();
        for (JSONObject f : newest("forwards")) if (find("fans", "customer_id", uid, "befollower_id", f.optString("customer_id")) != null) r.add(f);
        return r;
    }

    static JSONObject userData(JSONObject u) throws Exception {
        String uid = u.optString("id");
        return J("id", u.getLong("id"), "nicename", u.optString("nicename"), "phone", u.optString("phone"), "createtime", u.optString("createtime"),
                "avatar", u.optString("avatar"), "sex", u.optInt("sex"), "friendtrend_num", trends(uid).size(),
                "manual_num", all("manuals", "customer_id", uid).size(), "comment_num", all("comments", "customer_id", uid).size(),
                "answer_num", all("answers", "customer_id", uid).size(), "integral", integral(uid), "recom_keywords", u.optString("recom_keyword"));
    }

    static JSONObject termRow(JSONObject t) throws Exception {
        return J("term_id", t.getLong("id"), "name", t.optString("name"), "description", t.optString("description"),
                "term_img", first(t, "imgs"), "is_full", t.optInt("is_full"));
    }

    static JSONObject manualRow(JSONObject m) throws Exception {
        return who(J("id", m.getLong("id"), "title", m.optString("title"), "comments", all("comments", "manual_id", m.optString("id")).size(),
                "create_time", m.optString("createtime"), "pics", pics(m), "customer_id", m.getLong("customer_id")), m.optString("customer_id"));
    }

    static JSONObject commentRow(JSONObject c, String uid) throws Exception {
        return who(J("id", c.getLong("id"), "content", c.optString("content"), "createtime", c.optString("createtime"), "type", c.optInt("type"),
                "like_status", flag(c, "likes", uid), "like_num", ids(c, "likes").length(), "complain_num", 0,
                "comment_num", all("replies", "comment_id", c.optString("id")).size(), "collection_status", flag(c, "useful", uid)), c.optString("customer_id"));
    }

    static JSONObject replyRow(JSONObject r, JSONObject c, String uid) throws Exception {
        return J("manual_id", c.getLong("manual_id"), "id", r.getLong("id"), "content", r.optString("content"), "createtime", r.optString("createtime"),
                "like_status", flag(r, "likes", uid), "like_num", ids(r, "likes").length(), "collection_status", flag(r, "useful", uid),
                "nicename", who(new JSONObject(), r.optString("customer_id")).optString("nicename"),
                "avatar", who(new JSONObject(), r.optString("customer_id")).optString("avatar"));
    }

    /** 问题的最有用回答（票数最多） */
    static JSONObject topAnswer(JSONObject qn) {
        JSONObject best = null;
        for (JSONObject a : all("answers", "question_id", qn.optString("id"))) {
            if (best == null || idCount(a, "voters") > idCount(best, "voters")) best = a;
        }
        return best;
    }

    /** 问题里的内容、时间、作者 */
    static JSONObject brief(JSONObject o) throws Exception {
        JSONObject u = who(new JSONObject(), o.optString("customer_id"));
        return J("content", o.optString("content"), "create_time", o.optString("createtime"), "avatar", u.optString("avatar"), "nicename", u.optString("nicename"));
    }

    static JSONObject qnRow(JSONObject qn) throws Exception {
        return J("title", qn.optString("title"), "id", qn.getLong("id"), "type", qn.optInt("type"));
    }

    /** 验证码检查：0 正确，3 错误，4 过期 */
    static int checkCode(String phone) throws Exception {
        JSONObject s = store.getJSONObject("sms").optJSONObject(phone);
        if (s == null || !s.optString("code").equals(q("code"))) return 3;
        if (System.currentTimeMillis() - s.getLong("time") > CODE_LIFE) return 4;
        store.getJSONObject("sms").remove(phone);
        return 0;
    }

    static void history(String uid, String type, String name) throws Exception {
        if (uid.isEmpty() || name.isEmpty()) return;
        remove("history", "customer_id", uid, "type", type, "name", name);
        add("history", J("customer_id", Long.parseLong(uid), "type", Integer.parseInt(type), "name", name));
    }

    // ---------- 动作 ----------

    static JSONObject act(String a) throws Exception {
        JSONObject me = find("users", "id", q("customer_id"));
        String uid = me == null ? "" : me.optString("id");
        JSONObject t = find("terms", "id", q("term_id"));
        JSONObject m = find("manuals", "id", q("manual_id"));
        JSONObject c = find("comments", "id", q("comment_id"));
        JSONObject qn = find("questions", "id", q("question_id"));
        JSONObject u = find("users", "phone", q("phone"));
        boolean on = q("status").equals("1");
        JSONArray d = new JSONArray();
        switch (a) {
            // ----- 首页各栏 -----
            case "WantBuy":
            case "HaveBuy": {
                if (me == null) return code(1);
                for (JSONObject f : newest("follows", "customer_id", uid, "type", a.equals("WantBuy") ? "1" : "2")) {
                    d.put(termRow(find("terms", "id", f.optString("term_id"))));
                }
                return ok(J("list", d));
            }
            case "RecommendGet": {
                String k = q("keyword");
                for (JSONObject i : all("shop")) {
                    if (k.isEmpty() || k.contains(i.optString("keyword")) || i.optString("itemName").contains(k)) d.put(i);
                }
                return ok(d);
            }
            case "Userinfo":
                return me == null ? code(1) : ok(userData(me));
            case "RecieveMessage":
                return ok(d);
            // ----- 帐号 -----
            case "Login":
                if (u == null) return code(2);
                return u.optString("password").equals(q("password")) && !q("password").isEmpty() ? ok(userData(u)) : code(1);
            case "VerificationCode":
            case "VerificationCode2": {
                if (!q("phone").matches("1\\d{10}")) return code(1);
                if (a.equals("VerificationCode") && u != null) return code(2);
                String sms = String.format("%06d", random.nextInt(1000000));
                store.getJSONObject("sms").put(q("phone"), J("code", sms, "time", System.currentTimeMillis()));
                System.out.println("SMS to " + q("phone") + ": " + sms);
                return code(0);
            }
            case "Register": {
                if (u != null) return code(6);
                if (q("password").isEmpty() || q("nicename").isEmpty()) return code(1);
                int cc = checkCode(q("phone"));
                if (cc != 0) return code(cc);
                return ok(J("id", add("users", J("phone", q("phone"), "password", q("password"), "nicename", q("nicename"),
                        "avatar", "", "sex", 0, "recom_keyword", ""))));
            }
            case "QuickLogin": {
                int cc = checkCode(q("phone"));
                if (cc != 0) return code(cc);
                if (u != null) return ok(userData(u));
                add("users", J("phone", q("phone"), "password", "", "nicename", "", "avatar", "", "sex", 0, "recom_keyword", ""));
                return J("code", 6, "data", userData(find("users", "phone", q("phone"))));
            }
            case "RetrievePassword": {
                if (u == null) return code(5);
                int cc = checkCode(q("phone"));
                if (cc != 0) return code(cc);
                u.put("password", q("password"));
                return code(0);
            }
            case "UpdateUsernicename":
                if (me == null || q("nicename").isEmpty()) return code(1);
                me.put("nicename", q("nicename"));
                return code(0);
            case "UpdateUsersex":
                if (me == null || !q("sex").matches("[01]")) return code(1);
                me.put("sex", Integer.parseInt(q("sex")));
                return code(0);
            case "AddFeedback":
                if (me == null || q("content").isEmpty()) return code(1);
                add("feedback", J("customer_id", me.getLong("id"), "content", q("content")));
                return code(0);
            // ----- 搜索 -----
            case "SearchHistoryList":
                for (JSONObject h : newest("history", "customer_id", uid, "type", q("type"))) d.put(J("name", h.optString("name")));
                return ok(d);
            case "DeleteHistoryList":
                if (me == null) return code(1);
                remove("history", "customer_id", uid, "type", q("type"));
                return code(0);
            case "SearchModelList": {
                List<JSONObject> l = new ArrayList<>();
                for (JSONObject x : all("terms")) if (x.optString("name").contains(q("keyword"))) l.add(termRow(x));
                if (q("page").equals("1")) history(uid, q("type"), q("keyword"));
                return ok(J("list", page(l, 10), "search_num", "" + l.size()));
            }
            // ----- 型号 -----
            case "ModelDetail": {
                if (t == null) return code(1);
                JSONObject f = find("follows", "customer_id", uid, "term_id", t.optString("id"));
                String html = t.optString("picture").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
                return ok(J("model_info", J("term_id", t.getLong("id"), "name", t.optString("name"), "term_img", ids(t, "imgs"),
                        "description", t.optString("description"), "picture", html, "sku_name", ids(t, "sku_name"), "sku_cont", ids(t, "sku_cont"),
                        "status", f == null ? 0 : 1, "havebuy_type", f == null ? 0 : f.optInt("type"))));
            }
            case "FollowModel":
                if (me == null || t == null) return code(1);
                remove("follows", "customer_id", uid, "term_id", t.optString("id"));
                if (on) {
                    add("follows", J("customer_id", me.getLong("id"), "term_id", t.getLong("id"), "type", Integer.parseInt(q("type"))));
                    me.put("recom_keyword", t.optString("name"));
                }
                return code(0);
            case "IsNewRecommend":
                return me == null ? code(1) : ok(J("recom_keyword", me.optString("recom_keyword")));
            case "UniformList":
                if (t == null || ids(t, "uniforms").length() == 0) return code(1);
                for (int i = 0; i < ids(t, "uniforms").length(); i++) d.put(J("uniformname", ids(t, "uniforms").optString(i)));
                return ok(d);
            case "ProductList":
                for (JSONObject x : all("products", "term_id", q("term_id"), "uniformname", q("uniformname"))) d.put(x);
                return ok(d);
            case "OrderReturn":
                add("orders", new JSONObject(p));
                return code(0);
            case "AddTerm":
                if (me == null || q("name").isEmpty()) return code(1);
                return ok(J("id", add("terms", J("name", q("name"), "description", "", "imgs", upload(q("img_str")), "picture", "",
                        "is_full", 0, "customer_id", me.getLong("id")))));
            // ----- 说明书 -----
            case "ManualList": {
                if (t == null) return code(1);
                JSONObject f = find("follows", "customer_id", uid, "term_id", t.optString("id"));
                JSONObject r = J("status", f == null ? 0 : 1, "havebuy_type", f == null ? 0 : f.optInt("type"));
                List<JSONObject> l = new ArrayList<>();
                for (JSONObject x : newest("manuals", "term_id", t.optString("id"))) {
                    if ((x.optString("title") + x.optString("content")).contains(q("keyword"))) l.add(x);
                }
                if (q("type").equals("4")) {
                    for (JSONObject x : l) {
                        for (JSONObject cm : newest("comments", "manual_id", x.optString("id"))) {
                            if (!has(cm, "useful", uid)) continue;
                            d.put(who(J("id", cm.getLong("id"), "content", cm.optString("content"), "content2", cm.optString("content"),
                                    "pics", first(x, "pics"), "title", x.optString("title"), "manual_id", x.getLong("id")), cm.optString("customer_id")));
                        }
                    }
                    return ok(r.put("commentlist", d));
                }
                if (q("type").equals("1")) {
                    Collections.sort(l, (x, y) -> idCount(y, "likes") - idCount(x, "likes"));
                }
                for (JSONObject x : l) if (!q("type").equals("3") || has(x, "collects", uid)) d.put(manualRow(x));
                return ok(r.put("manuallist", d));
            }
            case "ManualDetail": {
                if (m == null) return code(1);
                JSONObject mt = find("terms", "id", m.optString("term_id"));
                JSONArray cl = new JSONArray(), pl = new JSONArray();
                for (JSONObject x : newest("comments", "manual_id", m.optString("id"))) cl.put(commentRow(x, uid));
                for (JSONObject x : newest("complaints", "manual_id", m.optString("id"))) {
                    pl.put(who(J("id", x.getLong("id"), "content", x.optString("content"), "createtime", x.optString("createtime"),
                            "order_time", x.optString("order_time"), "customer_id", x.getLong("customer_id")), x.optString("customer_id")));
                }
                return ok(who(J("id", m.getLong("id"), "title", m.optString("title"), "content", m.optString("content"),
                        "createtime", m.optString("createtime"), "customer_id", m.getLong("customer_id"), "term_id", m.getLong("term_id"),
                        "term_img", mt == null ? "" : first(mt, "imgs"), "is_full", mt == null ? 0 : mt.optInt("is_full"), "pics", pics(m),
                        "complain_num", pl.length(), "likes_num", ids(m, "likes").length(), "unlikes_num", ids(m, "unlikes").length(),
                        "collection_status", flag(m, "collects", uid), "report_status", find("reports", "manual_id", m.optString("id"), "customer_id", uid) == null ? 0 : 1,
                        "like_status", flag(m, "likes", uid), "unlike_status", flag(m, "unlikes", uid),
                        "have_comment_status", find("comments", "manual_id", m.optString("id"), "customer_id", uid) == null ? 0 : 1,
                        "commentlist", cl, "complainlist", pl), m.optString("customer_id")));
            }
            case "AddManual": {
                JSONObject mt = find("terms", "id", q("term_id").isEmpty() ? q("newterm_id") : q("term_id"));
                if (me == null || mt == null || q("title").isEmpty()) return code(1);
                add("manuals", J("term_id", mt.getLong("id"), "customer_id", me.getLong("id"), "type", Integer.parseInt(q("type")),
                        "title", q("title"), "content", q("content"), "pics", upload(q("img_str")), "is_dongtai", q("is_dongtai")));
                score(uid, "发布说明书", q("title"), 10, mt.optString("id"));
                return code(0);
            }
            case "AddtoCollection":
                if (me == null || m == null) return code(1);
                mark(m, "collects", uid, on);
                return code(0);
            case "AddReport":
                if (me == null || m == null || find("reports", "manual_id", q("manual_id"), "customer_id", uid) != null) return code(1);
                add("reports", J("manual_id", m.getLong("id"), "customer_id", me.getLong("id"), "option_type", q("option_type")));
                return code(0);
            case "AddComment": {
                // type 1 赞、2 吐槽（互斥）；有内容时另存一条评论
                if (me == null || m == null) return code(1);
                boolean like = q("type").equals("1");
                mark(m, like ? "likes" : "unlikes", uid, on);
                if (on) mark(m, like ? "unlikes" : "likes", uid, false);
                if (!q("content").isEmpty()) {
                    add("comments", J("manual_id", m.getLong("id"), "customer_id", me.getLong("id"), "type", Integer.parseInt(q("type")),
                            "unlike_type", q("unlike_type"), "content", q("content")));
                    score(uid, "发表评论", q("content"), 2, m.optString("term_id"));
                }
                return code(0);
            }
            case "ForwardManual":
                if (me == null || m == null) return code(1);
                add("forwards", J("manual_id", m.getLong("id"), "customer_id", me.getLong("id"), "content", q("content")));
                return code(0);
            case "AddComplain":
                if (me == null || m == null || q("content").isEmpty()) return code(1);
                add("complaints", J("manual_id", m.getLong("id"), "customer_id", me.getLong("id"), "content", q("content"),
                        "type", q("type"), "option_type", q("option_type"), "order_time", ""));
                return code(0);
            // ----- 评论与回复 -----
            case "CommentAttitude":
                if (me == null || c == null) return code(1);
                mark(c, q("type").equals("1") ? "likes" : "useful", uid, on);
                return code(0);
            case "CommentComment":
                if (c == null) return code(1);
                for (JSONObject r : all("replies", "comment_id", c.optString("id"))) d.put(replyRow(r, c, uid));
                return ok(d);
            case "CommentCommentAttitude": {
                JSONObject r = find("replies", "id", q("comment_comment_id"));
                if (me == null || r == null) return code(1);
                mark(r, q("type").equals("1") ? "likes" : "useful", uid, on);
                return code(0);
            }
            case "AddCommentComment":
                if (me == null || c == null || q("content").isEmpty()) return code(1);
                add("replies", J("comment_id", c.getLong("id"), "customer_id", me.getLong("id"), "content", q("content")));
                return code(0);
            // ----- 问答 -----
            case "QuestionList": {
                String type = q("type");
                List<JSONObject> l = newest("questions", "term_id", q("term_id"));
                if (type.equals("1")) Collections.sort(l, (x, y) -> votes(y) - votes(x));
                for (JSONObject x : l) {
                    JSONObject best = topAnswer(x);
                    if (type.equals("1") && best != null) {
                        d.put(qnRow(x).put("use_num", "" + votes(x)).put("avatar", brief(best).optString("avatar"))
                                .put("nicename", brief(best).optString("nicename")).put("content", best.optString("content"))
                                .put("create_time", best.optString("createtime")));
                    } else if (type.equals("2") && x.optString("customer_id").equals(uid)) {
                        d.put(qnRow(x).put("my_question", brief(x)));
                    } else if (type.equals("3") && has(x, "followers", uid)) {
                        d.put(qnRow(x).put("my_follow", brief(x)));
                    } else if (type.equals("4")) {
                        JSONArray mine = new JSONArray();
                        for (JSONObject an : all("answers", "question_id", x.optString("id"))) if (has(an, "voters", uid)) mine.put(brief(an));
                        if (mine.length() > 0) d.put(qnRow(x).put("my_collection", mine));
                    } else if (type.equals("5") && best == null && !x.optString("customer_id").equals(uid)) { // 等你回答：别人还没有回答的问题
                        d.put(qnRow(x).put("content", x.optString("content")));
                    }
                }
                String[] keys = {"", "hotlist", "myquestionlist", "myfollowlist", "mycollectionlist", "noanswerlist"};
                return type.matches("[1-5]") ? ok(J(keys[Integer.parseInt(type)], d)) : code(1);
            }
            case "QuestionDetail": {
                if (qn == null) return code(1);
                List<JSONObject> l = all("answers", "question_id", qn.optString("id"));
                Collections.sort(l, (x, y) -> idCount(y, "voters") - idCount(x, "voters"));
                for (JSONObject x : l) {
                    String full = x.optString("content");
                    d.put(who(J("id", x.getLong("id"), "content", full.length() > 50 ? full.substring(0, 50) + "…" : full, "full_content", full,
                            "createtime", x.optString("createtime"), "updatetime", x.optString("createtime"), "use_num", "" + ids(x, "voters").length(),
                            "complain_num", "0", "use_status", flag(x, "voters", uid)), x.optString("customer_id")));
                }
                return ok(J("id", qn.getLong("id"), "title", qn.optString("title"), "content", qn.optString("content"),
                        "follow_status", "" + flag(qn, "followers", uid), "answer_num", "" + l.size(),
                        "follow_num", "" + ids(qn, "followers").length(), "list", d));
            }
            case "QuestionAttitude":
                if (me == null || qn == null) return code(1);
                mark(qn, "followers", uid, on);
                return code(0);
            case "SearchQuestionList": {
                List<JSONObject> l = new ArrayList<>();
                for (JSONObject x : newest("questions")) {
                    if (!x.optString("title").contains(q("keyword")) || (!q("term_id").isEmpty() && !x.optString("term_id").equals(q("term_id")))) continue;
                    JSONObject best = topAnswer(x);
                    l.add(best == null ? qnRow(x) : qnRow(x).put("hot_answer", brief(best))); // 还没有回答的问题没有热门回答
                }
                if (q("page").equals("1")) history(uid, "3", q("keyword"));
                return ok(J("list", page(l, 10), "search_num", "" + l.size()));
            }
            case "AddQuestion": {
                // 已购买该型号的人提的问题为 type 2，否则为 1
                if (me == null || t == null || q("title").isEmpty()) return code(1);
                JSONObject f = find("follows", "customer_id", uid, "term_id", t.optString("id"));
                add("questions", J("term_id", t.getLong("id"), "customer_id", me.getLong("id"), "type", f != null && f.optInt("type") == 2 ? 2 : 1,
                        "title", q("title"), "content", q("content")));
                return code(0);
            }
            case "AddAnswer":
                if (me == null || qn == null || q("content").isEmpty()) return code(1);
                add("answers", J("question_id", qn.getLong("id"), "customer_id", me.getLong("id"), "content", q("content")));
                score(uid, "回答问题", qn.optString("title"), 5, qn.optString("term_id"));
                return code(0);
            case "AnswerAttitude": {
                JSONObject an = find("answers", "id", q("answer_id"));
                if (me == null || an == null) return code(1);
                mark(an, "voters", uid, on);
                return code(0);
            }
            // ----- 我的 -----
            case "MyAnswer":
                if (me == null) return code(1);
                for (JSONObject x : newest("answers", "customer_id", uid)) {
                    d.put(J("title", find("questions", "id", x.optString("question_id")).optString("title"), "id", x.getLong("id"),
                            "content", x.optString("content"), "createtime", x.optString("createtime")));
                }
                return ok(d);
            case "MyManualComment":
                if (me == null) return code(1);
                for (JSONObject x : newest("comments", "customer_id", uid)) {
                    JSONObject xm = find("manuals", "id", x.optString("manual_id"));
                    d.put(J("title", xm == null ? "" : xm.optString("title"), "id", x.getLong("id"), "content", x.optString("content"),
                            "createtime", x.optString("createtime")));
                }
                return ok(d);
            case "DeleteManualComment":
                if (me == null || c == null || !c.optString("customer_id").equals(uid)) return code(1);
                remove("comments", "id", q("comment_id"));
                remove("replies", "comment_id", q("comment_id"));
                return code(0);
            case "MyManual":
                if (me == null) return code(1);
                for (JSONObject x : newest("manuals", "customer_id", uid)) {
                    d.put(J("title", x.optString("title"), "id", x.getLong("id"), "createtime", x.optString("createtime")));
                }
                return ok(d);
            case "DeleteManual":
                if (me == null || m == null || !m.optString("customer_id").equals(uid)) return code(1);
                remove("manuals", "id", q("manual_id"));
                remove("comments", "manual_id", q("manual_id"));
                remove("forwards", "manual_id", q("manual_id"));
                return code(0);
            case "MyHomePage":
            case "OtherHomePage": {
                // 原创：本人的说明书；转发（MyHomePage type=2）：本人转发过的说明书
                if (me == null) return code(1);
                if (q("type").equals("2")) {
                    for (JSONObject x : newest("forwards", "customer_id", uid)) d.put(manualRow(find("manuals", "id", x.optString("manual_id"))));
                } else {
                    for (JSONObject x : newest("manuals", "customer_id", uid)) d.put(manualRow(x));
                }
                JSONObject r = who(J("list", d), uid);
                if (a.equals("OtherHomePage")) {
                    r.put("follow_status", find("fans", "customer_id", q("login_customer_id"), "befollower_id", uid) == null ? "0" : "1");
                }
                return ok(r);
            }
            case "FollowCustomer": {
                JSONObject b = find("users", "id", q("befollower_id"));
                if (me == null || b == null) return code(1);
                remove("fans", "customer_id", uid, "befollower_id", b.optString("id"));
                if (on) add("fans", J("customer_id", me.getLong("id"), "befollower_id", b.getLong("id")));
                return code(0);
            }
            case "FriendTrend":
                if (me == null) return code(1);
                for (JSONObject x : trends(uid)) {
                    JSONObject xm = find("manuals", "id", x.optString("manual_id"));
                    d.put(who(J("title", xm.optString("title"), "id", xm.getLong("id"), "comments", all("comments", "manual_id", xm.optString("id")).size(),
                            "content", x.optString("content"), "create_time", x.optString("createtime"), "forward_customer_id", x.optString("customer_id"),
                            "pics", pics(xm), "customer_id", x.getLong("customer_id")), x.optString("customer_id")));
                }
                return ok(J("list_zf", d));
            case "MyIntegral":
                if (me == null || all("scores", "customer_id", uid).isEmpty()) return code(1);
                for (JSONObject x : newest("scores", "customer_id", uid)) {
                    d.put(J("shortdesc", x.optString("shortdesc"), "createtime", x.optString("createtime"), "symbol_integral", x.optString("symbol_integral"),
                            "term_name", x.optString("term_name"), "title", x.optString("title")));
                }
                return ok(J("integral", integral(uid), "list", d));
            default:
                return code(1);
        }
    }

    static int idCount(JSONObject o, String k) {
        JSONArray a = o.optJSONArray(k);
        return a == null ? 0 : a.length();
    }

    static int votes(JSONObject qn) {
        JSONObject best = topAnswer(qn);
        return best == null ? 0 : idCount(best, "voters");
    }
}
