/*
 * Stand-in for the servers the app calls: its back end (/xlhaBeta/, /appBeta/,
 * the WebView pages under /spywBeta/, the download) and the video platform (api/, api_gb/). Both
 * can't be had, so this one program answers them all, by path, from the data in seed.json beside
 * it, kept in memory: it checks, filters, pages, counts and stores. The app reaches it through the
 * JVM proxy settings (see reach), so its http requests arrive in proxy form and its https ones as a
 * CONNECT tunnel to the TLS side, whose certificate (standin.p12 beside it) names the app's fixed addresses.
 * Personal fields travel in the app's CryptoUtils encoding (Base64 of the UTF-8 bytes).
 */
package com.syvatia.standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StandInServer implements HttpHandler {
    /** Addresses of served files, on the fixed host the app already uses (they come back through the proxy). */
    static final String FILES = "http://203.0.113.10/xlhaBeta/files/";
    /** What is served only over TLS: the account calls that carry a password, the video platform (its port speaks TLS), the download. */
    static final String TLS_ONLY = "admin/(loginAppNew|registerForApp|goBackByVerity|goBackByPassword|updateUserForApp)\\.do|api(_gb)?/.*|download/.*";
    static final java.nio.charset.Charset UTF8 = StandardCharsets.UTF_8, RAW = StandardCharsets.ISO_8859_1;

    /** The seed data as it stands now: requests change it. */
    public final JsonObject data;
    final Map<String, byte[]> files = new HashMap<>();
    final Map<String, String> smsCodes = new HashMap<>(), salts = new HashMap<>(), tokens = new HashMap<>();
    final Map<String, JsonObject> areas = new HashMap<>();
    final SecureRandom random = new SecureRandom();
    final Gson gson = new com.google.gson.GsonBuilder().disableHtmlEscaping().create();
    int nextId = 100;
    HttpServer http;
    HttpsServer https;
    ServerSocket proxy;

    StandInServer() throws IOException {
        data = JsonParser.parseReader(new InputStreamReader(StandInServer.class.getResourceAsStream("seed.json"), UTF8)).getAsJsonObject();
        for (String key : new ArrayList<>(data.keySet())) data.add(key, expand(data.get(key)));
        indexAreas(data.getAsJsonArray("areas"));
        for (Map.Entry<String, JsonElement> e : data.getAsJsonObject("images").entrySet()) {
            // Each image named in the seed data is drawn as a 16 by 16 PNG filled with the single
            // colour given by its hex value, so the app receives a valid picture under the
            // expected name, but not the content a real server would hold.
            BufferedImage img = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
            java.awt.Graphics g = img.getGraphics();
            g.setColor(new Color(Integer.parseInt(e.getValue().getAsString(), 16)));
            g.fillRect(0, 0, 16, 16);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            files.put(e.getKey(), out.toByteArray());
        }
        // The download answers this short text under the package's name, unlike a real release
        // download, which would be an installable package.
        files.put("xlhareleasel.apk", "stand-in download of the app's release\n".getBytes(UTF8));
    }

    /** Starts the server on that port of 127.0.0.1 (0 = a free port): the proxy that the app is pointed at, before a plain and a TLS side. */
    public static StandInServer start(int port) throws IOException, GeneralSecurityException {
        StandInServer s = new StandInServer();
        InetAddress lo = InetAddress.getLoopbackAddress();
        s.http = HttpServer.create(new InetSocketAddress(lo, 0), 0);
        s.https = HttpsServer.create(new InetSocketAddress(lo, 0), 0);
        KeyStore keys = KeyStore.getInstance("PKCS12");
        keys.load(StandInServer.class.getResourceAsStream("standin.p12"), "standin".toCharArray());
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, "standin".toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), null, null);
        // An engine made now sets up the JDK's TLS tables before Robolectric puts Conscrypt first
        // among the providers, whose EC parameters they can't be built with.
        tls.createSSLEngine();
        s.https.setHttpsConfigurator(new HttpsConfigurator(tls));
        for (HttpServer h : new HttpServer[] {s.http, s.https}) {
            h.createContext("/", s);
            h.start();
        }
        s.proxy = new ServerSocket(port, 50, lo);
        Thread accept = new Thread(s::accept, "stand-in proxy");
        accept.setDaemon(true);
        accept.start();
        return s;
    }

    /** Points this JVM's http and https proxy settings at the server on that port, and has it trust the server's certificate. */
    public static void reach(int port) throws Exception {
        for (String scheme : new String[] {"http", "https"}) {
            System.setProperty(scheme + ".proxyHost", "127.0.0.1");
            System.setProperty(scheme + ".proxyPort", String.valueOf(port));
        }
        System.setProperty("javax.net.ssl.trustStore", Paths.get(StandInServer.class.getResource("standin.p12").toURI()).toString());
        System.setProperty("javax.net.ssl.trustStorePassword", "standin");
    }

    public int port() {
        return proxy.getLocalPort();
    }

    public void stop() throws IOException {
        proxy.close();
        http.stop(0);
        https.stop(0);
    }

    /** Takes each connection to the proxy: a CONNECT (an https address) is tunnelled to the TLS side, other requests go to the plain side. */
    void accept() {
        while (!proxy.isClosed()) {
            try {
                Socket client = proxy.accept();
                new Thread(() -> relay(client)).start();
            } catch (IOException e) {
                return;
            }
        }
    }

    void relay(Socket client) {
        try (Socket c = client) {
            InputStream in = c.getInputStream();
            ByteArrayOutputStream head = new ByteArrayOutputStream();
            for (int b; !head.toString(RAW).endsWith("\r\n\r\n") && (b = in.read()) != -1; ) head.write(b);
            boolean tunnel = head.toString(RAW).startsWith("CONNECT ");
            try (Socket side = new Socket(InetAddress.getLoopbackAddress(), (tunnel ? https : http).getAddress().getPort())) {
                if (tunnel) c.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(RAW));
                else side.getOutputStream().write(head.toByteArray());
                new Thread(() -> copy(in, side)).start();
                copy(side.getInputStream(), c);
            }
        } catch (IOException e) {
            // the app closed the connection
        }
    }

    static void copy(InputStream from, Socket to) {
        try {
            from.transferTo(to.getOutputStream());
            to.shutdownOutput();
        } catch (IOException e) {
            // either end closed
        }
    }

    /** The last SMS code sent to that phone (what the phone's owner would read), or null. */
    public synchronized String smsCode(String phone) {
        return smsCodes.get(phone);
    }

    public static void main(String[] args) throws Exception {
        StandInServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("stand-in server listening on " + s.port());
    }

    /** A table {"cols":[...],"rows":[[...]]} becomes a list of objects; "files/x" becomes the address of served file x. */
    static JsonElement expand(JsonElement e) {
        if (e.isJsonObject() && e.getAsJsonObject().has("rows")) {
            JsonArray cols = e.getAsJsonObject().getAsJsonArray("cols"), list = new JsonArray();
            for (JsonElement row : e.getAsJsonObject().getAsJsonArray("rows")) {
                JsonObject o = new JsonObject();
                for (int i = 0; i < cols.size(); i++)
                    if (i < row.getAsJsonArray().size() && !row.getAsJsonArray().get(i).isJsonNull())
                        o.add(cols.get(i).getAsString(), row.getAsJsonArray().get(i));
                list.add(o);
            }
            e = list;
        }
        if (e.isJsonObject()) for (String k : e.getAsJsonObject().keySet()) e.getAsJsonObject().add(k, expand(e.getAsJsonObject().get(k)));
        if (e.isJsonArray()) for (int i = 0; i < e.getAsJsonArray().size(); i++) e.getAsJsonArray().set(i, expand(e.getAsJsonArray().get(i)));
        if (e.isJsonPrimitive() && e.getAsString().startsWith("files/")) return new JsonPrimitive(FILES + e.getAsString().substring(6));
        return e;
    }

    void indexAreas(JsonArray list) {
        if (list == null) return;
        for (JsonElement a : list) {
            areas.put(str(a.getAsJsonObject(), "code"), a.getAsJsonObject());
            indexAreas(a.getAsJsonObject().getAsJsonArray("arealist"));
        }
    }

    @Override
    public synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String key = path.replaceFirst("^/(xlhaBeta|appBeta)/", "").replaceFirst("^/", "");
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        Map<String, String> p = new HashMap<>();
        form(ex.getRequestURI().getRawQuery(), p);
        if (type.startsWith("application/x-www-form-urlencoded")) form(new String(body, UTF8), p);
        try {
            if (key.matches(TLS_ONLY) && !(ex instanceof HttpsExchange)) {
                send(ex, 403, "application/json;charset=utf-8", gson.toJson(fail("https only")).getBytes(UTF8));
            } else if (key.startsWith("files/") || key.startsWith("download/")) {
                byte[] f = files.get(key.substring(key.indexOf('/') + 1));
                if (f == null) send(ex, 404, "text/plain", "no such file".getBytes(UTF8));
                else send(ex, 200, URLConnection.guessContentTypeFromName(key) != null ? URLConnection.guessContentTypeFromName(key) : "application/octet-stream", f);
            } else if (key.startsWith("spywBeta/pages/articleDetails/")) {
                page(ex, key.substring(key.lastIndexOf('/') + 1), p);
            } else {
                JsonObject reply = key.equals("report/upload.do") ? upload(type, body) : answer(key, p);
                send(ex, reply == null ? 404 : 200, "application/json;charset=utf-8",
                        gson.toJson(reply == null ? fail("no such service: " + path) : reply).getBytes(UTF8));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "application/json;charset=utf-8", gson.toJson(fail(String.valueOf(e))).getBytes(UTF8));
        }
    }

    JsonObject answer(String key, Map<String, String> p) {
        switch (key) {
            // ---- areas and cameras
            case "area/arealistByChildrens.do":
                return with(ok(), "list", data.get("areas"));
            case "area/areaCameraAppjoin.do": {
                String code = p.getOrDefault("code", "");
                JsonArray list = new JsonArray();
                for (JsonObject c : all("cameras"))
                    if (str(c, "code").startsWith(code)) {
                        JsonObject v = c.deepCopy();
                        v.addProperty("name", str(areas.get(str(c, "code")), "name"));
                        v.addProperty("count", num(c, "count"));
                        list.add(v);
                    }
                return with(ok(), "list", list);
            }
            // ---- accounts
            case "admin/smsinfo.do": {
                String phone = dec(p.get("telephone"));
                if (phone == null || !phone.matches("\\d{11}")) return status(fail("手机号格式不正确"), -1);
                if (user("phone", phone) == null) return status(fail("该手机号未注册"), -1);
                // The code is six digits with zero padding (for example 42 gives "000042"). It is
                // not sent as an SMS, unlike a real SMS service: it is printed to standard output
                // and kept in smsCodes, where smsCode and goBackByVerity read it.
                String code = String.format("%06d", random.nextInt(1000000));
                smsCodes.put(phone, code);
                System.out.println("SMS to " + phone + ": 您的验证码是 " + code);
                return status(with(ok(), "msg", new JsonPrimitive("验证码已发送")), 0); // 0 = sent, as the app reads it
            }
            case "admin/registerForApp.do": {
                String phone = dec(p.get("username")), pwd = dec(p.get("password")), name = dec(p.get("realname")), id = dec(p.get("identity"));
                if (phone == null || !phone.matches("\\d{11}")) return fail("手机号格式不正确");
                if (empty(pwd) || empty(name) || empty(id)) return fail("注册信息不完整");
                if (user("phone", phone) != null) return fail("该手机号已注册");
                String code = null;
                for (String level : new String[]{"district", "country", "village"}) {
                    String c = p.get(level);
                    if (empty(c)) continue;
                    if (!areas.containsKey(c) || code != null && !c.startsWith(code)) return fail("所选区域不存在");
                    code = c;
                }
                if (code == null) return fail("区县必填");
                JsonObject u = new JsonObject();
                u.addProperty("userid", String.valueOf(nextId++));
                u.addProperty("usergroupid", 3);
                u.addProperty("phone", phone);
                u.addProperty("password", pwd);
                u.addProperty("realname", name);
                u.addProperty("identity", id);
                u.addProperty("remark", p.getOrDefault("remark", ""));
                u.addProperty("purview", "0");
                u.addProperty("code", code);
                u.addProperty("husername2", data.getAsJsonObject("platform").keySet().iterator().next());
                data.getAsJsonArray("users").add(u);
                return ok();
            }
            case "admin/loginAppNew.do": {
                JsonObject u = user("phone", dec(p.get("phone")));
                if (u == null || !str(u, "password").equals(dec(p.get("password")))) return fail("用户名或密码错误");
                return with(ok(), "user", loginVO(u));
            }
            case "admin/goBackByVerity.do": {
                String phone = dec(p.get("phone")), pwd = dec(p.get("password"));
                JsonObject u = user("phone", phone);
                if (u == null) return fail("该手机号未注册");
                if (empty(p.get("verity")) || !p.get("verity").equals(smsCodes.get(phone))) return fail("验证码错误");
                if (empty(pwd)) return fail("新密码不能为空");
                smsCodes.remove(phone);
                u.addProperty("password", pwd);
                return ok();
            }
            case "admin/goBackByPassword.do": {
                JsonObject u = user("phone", dec(p.get("phone")));
                String pwd = dec(p.get("password"));
                if (u == null) return fail("用户不存在");
                if (!str(u, "password").equals(dec(p.get("opassword")))) return fail("原密码错误");
                if (empty(pwd)) return fail("新密码不能为空");
                u.addProperty("password", pwd);
                return ok();
            }
            case "admin/updateUserForApp.do": {
                String uid = p.containsKey("userid") ? p.get("userid") : p.get("userId");
                JsonObject u = uid != null ? user("userid", uid) : user("phone", dec(p.get("phone")));
                if (u == null) return fail("用户不存在");
                String phone = dec(p.get("username"));
                if (phone != null && !phone.matches("\\d{11}")) return fail("手机号格式不正确");
                JsonObject other = user("phone", phone);
                if (other != null && other != u) return fail("该手机号已被其他用户使用");
                String[][] fields = {{"username", "phone"}, {"password", "password"}, {"realname", "realname"}, {"identity", "identity"}};
                for (String[] f : fields) {
                    String v = dec(p.get(f[0]));
                    if (p.containsKey(f[0]) && empty(v)) return fail("信息不完整");
                    if (v != null) u.addProperty(f[1], v);
                }
                if (p.containsKey("remark")) u.addProperty("remark", p.get("remark"));
                return with(ok(), "user", loginVO(u));
            }
            case "report/version.do":
                return with(ok(), "version", data.get("version"));
            case "notice/selectNotice.do": {
                List<JsonObject> n = all("notices");
                n.sort(Comparator.comparingLong(o -> -num(o, "time")));
                return n.isEmpty() ? fail("暂无公告") : with(ok(), "notice", n.get(0));
            }
            case "browse/addBrowseRecord.do":
            case "browse/addBrowseVideo.do": {
                if (empty(p.get("userId"))) return fail("用户不存在");
                JsonObject r = new JsonObject();
                p.forEach(r::addProperty);
                r.addProperty("time", System.currentTimeMillis());
                list("browse").add(r);
                JsonObject camera = find("cameras", "camera_id", p.get("id"));
                if (key.endsWith("Video.do") && camera != null) camera.addProperty("count", num(camera, "count") + 1);
                return ok();
            }
            // ---- news and publicity
            case "information/appListInformation.do": {
                String type = p.get("type"), code = p.get("code");
                List<JsonObject> l = select("news", o -> str(o, "type").equals(type) && seen(o, "code", code), "createtime");
                JsonObject result = with(new JsonObject(), "list", page(l, p.get("pages"), p.get("sizes")));
                return with(ok(), "result", result);
            }
            case "information/getCount.do":
                return plusOne("news", "informationid", p.get("id"), "count");
            case "legal/appGetPageList.do":
                return paged(select("legal", o -> seen(o, "code", p.get("code")), "videoTime"), p.get("pages"), p.get("sizes"));
            case "legal/appVotePlusJson.do":
                return plusOne("legal", "videoId", p.get("videoId"), "videoViewCount");
            case "safenessPublicity/safetyPublicityAppjoin.do": // pagesize is the page, pagenum its size, as the app sends them
                return paged(select("safety", o -> true, "safetyPyTime"), p.get("pagesize"), p.get("pagenum"));
            case "safenessPublicity/safetyPublicityVote.do": {
                JsonObject r = plusOne("safety", "safetyPyId", p.get("safetyPyId"), "safetyPyViewcount");
                JsonObject v = find("safety", "safetyPyId", p.get("safetyPyId"));
                if (v != null) v.addProperty("safetyPyViewcount", String.valueOf(num(v, "safetyPyViewcount")));
                return r;
            }
            // ---- votes and polls
            case "onlineEvaluating/videoResearchAppjoin.do": {
                List<JsonObject> l = select("votes", o -> seen(o, "videoResearcCode", p.get("videoResearcCode")), "videoResearchStarttime");
                JsonObject r = paged(l, p.get("pagesize"), p.get("pagenum"));
                JsonArray brief = new JsonArray();
                for (JsonElement v : r.getAsJsonArray("list")) {
                    JsonObject b = v.getAsJsonObject().deepCopy();
                    b.remove("videoResearchActiveinfo");
                    brief.add(b);
                }
                return with(r, "list", brief);
            }
            case "onlineEvaluating/videoResearchActiveAppjoin.do": {
                JsonObject v = find("votes", "videoResearchId", p.get("videoResearchReId"));
                if (v == null) return fail("投票不存在");
                v = v.deepCopy();
                v.addProperty("videoResearchRealName", p.get("videoResearchRealName"));
                return with(ok(), "onlineEvaluation", v);
            }
            case "onlineEvaluating/videoResearchActiveAppVote.do": {
                JsonObject v = find("votes", "videoResearchId", p.get("videoResearchId"));
                if (v == null) return fail("投票不存在");
                if (empty(p.get("videoResearchRealName"))) return fail("用户不存在");
                String[] ids = p.getOrDefault("videoActiveId", "").split(",");
                if (ids[0].isEmpty()) return fail("请选择投票对象");
                if (ids.length > num(v, "videoResearchVoteNumber")) return fail("最多可选" + num(v, "videoResearchVoteNumber") + "人");
                List<JsonObject> chosen = new ArrayList<>();
                for (String id : ids) {
                    JsonObject c = null;
                    for (JsonElement e : v.getAsJsonArray("videoResearchActiveinfo"))
                        if (str(e.getAsJsonObject(), "videoActiveId").equals(id)) c = e.getAsJsonObject();
                    if (c == null || chosen.contains(c)) return fail("投票对象不存在");
                    chosen.add(c);
                }
                for (JsonObject c : chosen) c.addProperty("videoActiveVote", num(c, "videoActiveVote") + 1);
                return ok();
            }
            case "onlineEvaluating/problemPaperlist.do": {
                List<JsonObject> l = select("polls", o -> seen(o, "code", p.get("code")), "problempaperTime");
                l.sort(Comparator.comparingLong(o -> -num(o, "problempaperTop")));
                return paged(l, p.get("pages"), "10");
            }
            // ---- events
            case "report/reportType.do":
                return with(ok(), "list", data.get("reportTypes"));
            case "report/reportInsert.do": {
                if (user("userid", p.get("people")) == null) return fail("用户不存在");
                if (find("reportTypes", "type", p.get("type")) == null) return fail("事件类型不存在");
                if (empty(p.get("content")) || empty(p.get("coordinate"))) return fail("事件内容和地点必填");
                JsonObject e = new JsonObject();
                e.addProperty("id", String.valueOf(nextId++));
                for (String f : new String[]{"people", "code", "status", "content", "coordinate", "addr"}) e.addProperty(f, p.getOrDefault(f, ""));
                e.addProperty("type", Integer.parseInt(p.get("type")));
                JsonArray annex = new JsonArray();
                for (String a : p.getOrDefault("annexs", "").split(";")) {
                    if (a.lastIndexOf(',') < 0) continue;
                    JsonObject x = new JsonObject();
                    x.addProperty("annexUrl", a.substring(0, a.lastIndexOf(',')));
                    x.addProperty("uploadType", Integer.parseInt(a.substring(a.lastIndexOf(',') + 1).trim()));
                    annex.add(x);
                }
                e.add("annex", annex);
                e.addProperty("createtime", System.currentTimeMillis());
                list("events").add(e);
                return ok();
            }
            case "report/reportList.do": { // purview "1" sees every event, others their own
                boolean everyone = "1".equals(p.get("purview"));
                return paged(select("events", o -> everyone || str(o, "people").equals(p.get("userid")), "createtime"), p.get("pagenum"), p.get("pagesize"));
            }
            // ---- records of broken trust: each empty criterion is ignored
            case "dishonest/queryDishonestApp.do": {
                long from = day(p.get("filing_time_start"), 0), to = day(p.get("filing_time_end"), Long.MAX_VALUE);
                List<JsonObject> l = select("dishonest", o -> has(o, "NAME", p.get("name")) && has(o, "FILING_NO", p.get("filing_no"))
                        && has(o, "CID", p.get("cid")) && is(o, "P_TYPE", p.get("p_type")) && is(o, "STATE", p.get("state"))
                        && is(o, "TYPE", p.get("type")) && str(o, "AREA_CODE").startsWith(p.getOrDefault("area_code", ""))
                        && day(str(o, "FILING_TIME"), 0) >= from && day(str(o, "FILING_TIME"), 0) <= to, "FILING_TIME");
                return paged(l, p.get("begin"), p.get("end"));
            }
            // ---- video platform: code 1 = success
            case "api/getSaltValue.php": {
                String user = p.get("username");
                if (user == null || !data.getAsJsonObject("platform").has(user)) return video(0, "用户不存在", null);
                String salt = Long.toHexString(random.nextLong());
                salts.put(user, salt);
                return video(1, "成功", with(new JsonObject(), "saltValue", new JsonPrimitive(salt)));
            }
            case "api/UserLogin.php": {
                String user = p.get("username"), salt = salts.remove(String.valueOf(user));
                JsonElement pwd = data.getAsJsonObject("platform").get(String.valueOf(user));
                if (salt == null || pwd == null || !md5(pwd.getAsString() + salt).equals(p.get("password"))) return video(0, "用户名或密码错误", null);
                String token = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
                tokens.put(token, user);
                return video(1, "成功", with(new JsonObject(), "token", new JsonPrimitive(token)));
            }
            case "api_gb/RealPlay.php": {
                String token = p.get("token");
                if (token == null || !tokens.containsKey(token)) return video(0, "登录已失效，请重新登录", null);
                JsonObject c = find("cameras", "camera_id", p.get("DeviceGBCode"));
                if (c == null) return video(0, "设备不存在", null);
                if (!"1".equals(str(c, "ip_addr"))) return video(0, "设备不在线", null);
                String url = "rtsp://203.0.113.20:554/live/" + str(c, "camera_id") + "?token=" + token;
                return video(1, "成功", with(new JsonObject(), "url", new JsonPrimitive(url)));
            }
            default:
                return null;
        }
    }

    /** report/upload.do: stores the multipart part "file" and answers its address. */
    JsonObject upload(String type, byte[] body) {
        int b = type.indexOf("boundary=");
        if (b < 0) return fail("没有文件");
        String all = new String(body, RAW), boundary = "--" + type.substring(b + 9).replace("\"", "");
        for (String part : all.split(java.util.regex.Pattern.quote(boundary))) {
            int end = part.indexOf("\r\n\r\n");
            if (end < 0 || !part.substring(0, end).contains("name=\"file\"")) continue;
            String head = part.substring(0, end), name = "upload";
            int f = head.indexOf("filename=\"");
            if (f >= 0) name = new String(head.substring(f + 10, head.indexOf('"', f + 10)).getBytes(RAW), UTF8);
            name = (nextId++) + "_" + name.replaceAll("[^A-Za-z0-9._-]", "_");
            // The part's bytes run from after its blank line to two bytes before the next
            // boundary, dropping the CRLF that precedes that boundary. They are kept only in
            // memory, so an upload is lost when the server stops, unlike a server that stores
            // files lasting past the run.
            files.put(name, part.substring(end + 4, part.length() - 2).getBytes(RAW));
            return with(ok(), "url", new JsonPrimitive(FILES + name));
        }
        return fail("没有文件");
    }

    /** The pages the app's WebView opens: what they show, and the query they were asked with. */
    void page(HttpExchange ex, String name, Map<String, String> p) throws IOException {
        JsonObject item = name.equals("question.html") ? find("polls", "problempaperId", p.get("id"))
                : name.equals("evaluation.html") ? find("votes", "videoResearchId", p.get("id"))
                : name.equals("articleDetical.html") ? find("news", "informationid", p.get("id")) : null;
        if (item == null) {
            send(ex, 404, "text/html;charset=utf-8", "<html><body>页面不存在</body></html>".getBytes(UTF8));
            return;
        }
        String what = name.equals("question.html") ? "问卷：" + str(item, "problempaperName")
                : name.equals("evaluation.html") ? "投票：" + str(item, "videoResearchName") : "文章：" + str(item, "title");
        StringBuilder s = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>").append(html(what))
                .append("</title></head><body><h1>").append(html(what)).append("</h1><ul>");
        for (Map.Entry<String, String> e : new java.util.TreeMap<>(p).entrySet())
            s.append("<li>").append(html(e.getKey())).append(" = ").append(html(e.getValue())).append("</li>");
        send(ex, 200, "text/html;charset=utf-8", s.append("</ul></body></html>").toString().getBytes(UTF8));
    }

    // ---- helpers

    /** The login reply's user (LoginVO), personal fields encoded as the app decodes them. */
    JsonObject loginVO(JsonObject u) {
        JsonObject v = new JsonObject();
        v.addProperty("userid", str(u, "userid"));
        v.addProperty("usergroupid", num(u, "usergroupid"));
        v.addProperty("username", enc(str(u, "phone")));
        v.addProperty("usertel", enc(str(u, "phone")));
        v.addProperty("realname", enc(str(u, "realname")));
        v.addProperty("identity", enc(str(u, "identity")));
        v.addProperty("password", enc(str(u, "password")));
        v.addProperty("remark", str(u, "remark"));
        v.addProperty("purview", str(u, "purview"));
        v.addProperty("husername2", str(u, "husername2"));
        v.addProperty("hpwd2", data.getAsJsonObject("platform").get(str(u, "husername2")).getAsString());
        v.add("areas", with(new JsonObject(), "code", new JsonPrimitive(str(u, "code"))));
        return v;
    }

    JsonObject user(String field, String value) {
        return value == null ? null : find("users", field, value);
    }

    JsonArray list(String key) {
        if (!data.has(key)) data.add(key, new JsonArray());
        return data.getAsJsonArray(key);
    }

    List<JsonObject> all(String key) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonElement e : list(key)) l.add(e.getAsJsonObject());
        return l;
    }

    JsonObject find(String key, String field, String value) {
        for (JsonObject o : all(key)) if (str(o, field).equals(value)) return o;
        return null;
    }

    /** The items that match, newest (largest sort field) first. */
    List<JsonObject> select(String key, Predicate<JsonObject> test, String sort) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject o : all(key)) if (test.test(o)) l.add(o);
        l.sort(Comparator.comparing((JsonObject o) -> str(o, sort), Comparator.comparingLong(StandInServer::sortKey)).reversed());
        return l;
    }

    static long sortKey(String s) {
        return s.matches("\\d+") ? Long.parseLong(s) : day(s, 0);
    }

    /** One page (1-based) of the list. */
    static JsonArray page(List<JsonObject> l, String page, String size) {
        int n = Math.max(1, toInt(page, 1)), s = Math.max(1, toInt(size, 10));
        JsonArray out = new JsonArray();
        for (int i = (n - 1) * s; i < Math.min(l.size(), n * s); i++) out.add(l.get(i));
        return out;
    }

    /** A page with total = the number of pages, as the app compares it with its page number. */
    static JsonObject paged(List<JsonObject> l, String page, String size) {
        JsonObject r = with(ok(), "list", page(l, page, size));
        int s = Math.max(1, toInt(size, 10));
        r.addProperty("total", (l.size() + s - 1) / s);
        return r;
    }

    JsonObject plusOne(String key, String idField, String id, String counter) {
        JsonObject o = find(key, idField, String.valueOf(id));
        if (o == null) return fail("不存在");
        o.addProperty(counter, num(o, counter) + 1);
        return with(ok(), counter, o.get(counter));
    }

    /** An item of the area scope: no code, or on the same branch of the area tree as the asked code. */
    static boolean seen(JsonObject o, String field, String code) {
        String c = str(o, field);
        return empty(code) || c.isEmpty() || code.startsWith(c) || c.startsWith(code);
    }

    static boolean has(JsonObject o, String field, String part) {
        return empty(part) || str(o, field).contains(part);
    }

    static boolean is(JsonObject o, String field, String value) {
        return empty(value) || str(o, field).equals(value);
    }

    /** A date as the app writes it (y-M-d, no padding) as a comparable number, or dflt. */
    static long day(String s, long dflt) {
        if (empty(s)) return dflt;
        String[] d = s.trim().split("[- :]");
        if (d.length < 3) return dflt;
        return Long.parseLong(d[0]) * 10000 + Long.parseLong(d[1]) * 100 + Long.parseLong(d[2]);
    }

    static JsonObject ok() {
        return status(new JsonObject(), 1);
    }

    static JsonObject fail(String msg) {
        return with(status(new JsonObject(), 0), "msg", new JsonPrimitive(msg));
    }

    static JsonObject status(JsonObject o, int status) {
        o.addProperty("status", status);
        return o;
    }

    static JsonObject with(JsonObject o, String key, JsonElement value) {
        o.add(key, value);
        return o;
    }

    static JsonObject video(int code, String message, JsonObject data) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("message", message);
        o.add("data", data == null ? new JsonObject() : data);
        return o;
    }

    static String str(JsonObject o, String field) {
        JsonElement e = o == null ? null : o.get(field);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    static long num(JsonObject o, String field) {
        return toInt(str(o, field), 0);
    }

    static int toInt(String s, int dflt) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return dflt;
        }
    }

    static boolean empty(String s) {
        return s == null || s.trim().isEmpty();
    }

    static String enc(String s) {
        return Base64.getEncoder().encodeToString(s.getBytes(UTF8));
    }

    /** A field in the app's encoding, decoded; null when absent or not so encoded. */
    static String dec(String s) {
        try {
            return s == null ? null : new String(Base64.getDecoder().decode(s.trim().replace(' ', '+')), UTF8);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    static String md5(String s) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(UTF8))) hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    static String html(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    static void form(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, UTF8), URLDecoder.decode(v, UTF8));
        }
    }

    static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        ex.getResponseBody().write(body);
        ex.close();
    }
}
