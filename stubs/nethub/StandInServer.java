// Stand-in for the robot's cloud server ("nethub"), which is not part of this project: the account
// server and command relay of the robots ("masters"). It answers every path the app's ApiHelper (Volley)
// and its Retrofit interfaces post to, with the {"result", "msg", "data"} answers the app parses, and keeps
// in memory just enough state for the rules the app checks. State is seeded from seed.json beside this
// file. Seeded logins (password hashes are PasswordUtil's): 13800000001 / 123456 (user u1001, token
// token-u1001, manager of m2001 and m2002) and 13800000002 / 654321 (user u1002, token token-u1002, a
// plain member of m2001). No SMS is sent: valid codes are printed and readable on GET
// test/validCode?phone=... . Plain HTTP on 127.0.0.1 only.
//   run: java nethub.StandInServer [port]    (0 or nothing: a free port, printed)
//   tests: StandInServer s = StandInServer.start(0); System.setProperty("nethub.host", s.host()); ... s.stop();
package nethub;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import javax.imageio.ImageIO;

public class StandInServer {
    private static final Charset UTF8 = Charset.forName("UTF-8");

    private final HttpServer server;
    private final JsonObject seed;
    private final JsonArray users;
    private final JsonArray masters;
    private final JsonObject app;
    /** valid codes by "phone|usage", the time of the last code and the last code by phone */
    private final Map<String, String> codes = new HashMap<String, String>();
    private final Map<String, Long> codeTimes = new HashMap<String, Long>();
    private final Map<String, String> lastCodes = new HashMap<String, String>();
    private final List<JsonObject> commands = new ArrayList<JsonObject>();
    private final Random random = new Random();
    private long validCodeInterval = 60000;
    private byte[] apk;
    private String configWifiMaster;
    private int nextMasterId = 3001;

    public static void main(String[] args) throws IOException {
        StandInServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("StandInServer listening on " + s.host());
    }

    /** starts a server on 127.0.0.1 at port (0: a free one) with the seeded state */
    public static StandInServer start(int port) throws IOException {
        return new StandInServer(port);
    }

    private StandInServer(int port) throws IOException {
        InputStream in = StandInServer.class.getResourceAsStream("seed.json");
        seed = new JsonParser().parse(new String(readAll(in), UTF8)).getAsJsonObject();
        in.close();
        users = seed.getAsJsonArray("users");
        masters = seed.getAsJsonArray("masters");
        app = seed.getAsJsonObject("app");
        apk = str(app, "apk").getBytes(UTF8);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** "127.0.0.1:port", the value for the system property nethub.host */
    public String host() {
        return "127.0.0.1:" + port();
    }

    public void stop() {
        server.stop(0);
    }

    /** the last valid code sent to phone, null when none */
    public synchronized String lastValidCode(String phone) {
        return lastCodes.get(phone(phone));
    }

    /** how long a phone must wait before it gets another code (-31 until then), 60 s at first */
    public synchronized void setValidCodeInterval(long millis) {
        validCodeInterval = millis;
    }

    /** the requests received for masters, oldest first: {action, mainctl, userId, data} */
    public synchronized List<JsonObject> masterCommands() {
        return new ArrayList<JsonObject>(commands);
    }

    /** the live state of a master (change it to change the server's answers), null when unknown */
    public synchronized JsonObject master(String id) {
        for (JsonElement m : masters) {
            if (id != null && id.equals(str(m.getAsJsonObject(), "id"))) {
                return m.getAsJsonObject();
            }
        }
        return null;
    }

    /** the live sample story (change it to change the server's answer) */
    public synchronized JsonObject story() {
        return seed.getAsJsonObject("story");
    }

    /** the newest app the version check offers to any lower version code, and its APK */
    public synchronized void setNewestApp(int versionCode, String version, boolean force, String feature, byte[] apkBytes) {
        app.addProperty("versionCode", versionCode);
        app.addProperty("version", version);
        app.addProperty("force", force);
        app.addProperty("feature", feature);
        apk = apkBytes;
    }

    /** the server forgets the phone's token: its next requests get -602 */
    public synchronized void expireToken(String phone) {
        userBy("phone", phone(phone)).remove("token");
    }

    /** the master id the next Wi-Fi setup result reports (a known robot set up again); null: a new robot */
    public synchronized void setConfigWifiMaster(String id) {
        configWifiMaster = id;
    }

    private synchronized void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring(1);
        String type = "application/json; charset=utf-8";
        int status = 200;
        byte[] out;
        try {
            if (path.startsWith("img/")) {
                type = "image/png";
                out = png(path);
            } else if (path.equals("app/apk")) {
                type = "application/vnd.android.package-archive";
                out = apk;
            } else if (path.startsWith("status/")) {
                status = Integer.parseInt(path.substring(7));
                out = new byte[0];
            } else {
                String body = new String(readAll(ex.getRequestBody()), UTF8);
                JsonElement req = new JsonParser().parse(body);
                JsonObject answer = answer(path, req.isJsonObject() ? req.getAsJsonObject() : new JsonObject(),
                        ex.getRequestURI().getQuery());
                if (answer == null) {
                    status = 404;
                    answer = fail(404, "no such path: " + path);
                }
                String base = "http://" + ex.getRequestHeaders().getFirst("Host") + "/";
                out = new Gson().toJson(answer).replace("{base}", base).getBytes(UTF8);
            }
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
            out = String.valueOf(e).getBytes(UTF8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        ex.getResponseBody().write(out);
        ex.close();
    }

    private JsonObject answer(String path, JsonObject req, String query) {
        String phone = phone(str(req, "phone"));
        JsonObject user;
        switch (path) {
            case "test/validCode":
                return ok(obj("code", lastCodes.get(phone(query == null ? null : query.replaceAll(".*phone=([^&]*).*", "$1")))));
            case "user/login":
                user = userBy("phone", phone);
                if (user == null) {
                    return fail(-110, "手机号没有注册");
                }
                if (!str(user, "passwd").equals(str(req, "passwd"))) {
                    return fail(-111, "您输入的密码有误");
                }
                if (str(user, "token") == null) {
                    user.addProperty("token", "token-" + Long.toHexString(random.nextLong()));
                }
                return ok(loginData(user));
            case "user/checkRegister":
                return userBy("phone", phone) != null ? ok(null) : fail(-110, "手机号没有注册");
            case "user/sendValidCode": {
                String usage = str(req, "usage");
                Long last = codeTimes.get(phone);
                if (last != null && System.currentTimeMillis() - last < validCodeInterval) {
                    return fail(-31, "验证码请求太频繁");
                }
                if ("password".equals(usage) && userBy("phone", phone) == null) {
                    return fail(-110, "手机号没有注册");
                }
                String code = String.format("%04d", random.nextInt(10000));
                codes.put(phone + "|" + usage, code);
                codeTimes.put(phone, System.currentTimeMillis());
                lastCodes.put(phone, code);
                System.out.println("StandInServer: valid code " + code + " for " + phone + " (" + usage + ")");
                return ok(null);
            }
            case "user/resetPwd":
                user = userBy("phone", phone);
                if (user == null) {
                    return fail(-110, "手机号没有注册");
                }
                if (!useCode(phone, "password", str(req, "validcode"))) {
                    return fail(-30, "验证码超时或无效，请重新获取");
                }
                user.add("passwd", req.get("newpasswd"));
                return ok(null);
            case "app/checkVersion": {
                JsonArray list = new JsonArray();
                if (app.get("versionCode").getAsInt() > req.getAsJsonObject("app").get("cver").getAsInt()) {
                    JsonObject item = obj("md5", md5(apk), "version", str(app, "version"), "feature", str(app, "feature"));
                    item.add("force", app.get("force"));
                    JsonArray url = new JsonArray();
                    url.add("{base}app/apk");
                    item.add("url", url);
                    list.add(item);
                }
                return ok(list);
            }
            default:
                break;
        }
        // every other path needs a token the server knows
        user = userBy("token", str(req, "token"));
        if (user == null) {
            return fail(-602, "token过期或无效");
        }
        String uid = str(user, "userId");
        switch (path) {
            case "user/logout":
                user.remove("token");
                return ok(null);
            case "user/info":
                return ok(loginData(user));
            case "user/updatePwd":
                if (!str(user, "passwd").equals(str(req, "oldPasswd"))) {
                    return fail(-111, "您输入的密码有误");
                }
                user.add("passwd", req.get("newPasswd"));
                return ok(null);
            case "user/updatePhone": {
                String newPhone = phone(str(req, "newPhone"));
                if (!useCode(newPhone, "modify-phone", str(req, "validCode"))) {
                    return fail(-30, "验证码超时或无效，请重新获取");
                }
                if (!str(user, "passwd").equals(str(req, "password"))) {
                    return fail(-111, "您输入的密码有误");
                }
                if (userBy("phone", newPhone) != null) {
                    return fail(-115, "该手机已经注册，请直接登陆");
                }
                user.addProperty("phone", newPhone);
                return ok(null);
            }
            case "configwifi/result": {
                // plays the robot that heard the sound wave: it joined the Wi-Fi and binds to the user
                String id = configWifiMaster != null ? configWifiMaster : "m" + nextMasterId++;
                configWifiMaster = null;
                JsonObject m = master(id);
                if (m == null) {
                    m = obj("id", id, "name", id, "wifissid", "", "timbre", "", "version", "1.1.0.0");
                    m.addProperty("online", true);
                    m.addProperty("powerSupply", true);
                    m.addProperty("battery", 100);
                    m.addProperty("volume", 50);
                    m.add("users", new JsonArray());
                    m.add("modules", new JsonArray());
                    masters.add(m);
                }
                if (userOf(m, uid) == null) {
                    JsonObject u = obj("userId", uid, "name", str(user, "name"));
                    u.addProperty("manager", m.getAsJsonArray("users").size() == 0);
                    m.getAsJsonArray("users").add(u);
                }
                JsonObject data = obj("result", "success", "mainctl", id);
                data.addProperty("binded", true);
                return ok(data);
            }
            case "story/sample":
                return ok(seed.get("story"));
            case "tts/topics":
                return ok(seed.get("topics"));
            case "chat/response": {
                JsonArray all = seed.getAsJsonArray("chat"), list = new JsonArray();
                for (int i = 0; i < all.size() && i < req.get("count").getAsInt(); i++) {
                    list.add(all.get(i));
                }
                return ok(list);
            }
            case "home/categories":
                return ok(seed.get("categories"));
            default:
                break;
        }
        // the rest act on a master the user is bound to; master commands carry it in data
        JsonObject data = req.get("data") != null && req.get("data").isJsonObject() ? req.getAsJsonObject("data") : null;
        String mainctl = str(req, "mainctl") != null || data == null ? str(req, "mainctl") : str(data, "mainctl");
        JsonObject m = master(mainctl);
        if (m == null || userOf(m, uid) == null) {
            return fail(-312, "您没有绑定此小灿");
        }
        switch (path) {
            case "master/maxVersion": {
                JsonObject version = obj("version", str(m, "version"));
                version.add("modules", m.get("modules"));
                return ok(version);
            }
            case "master/state":
                JsonObject state = new JsonObject();
                state.add("playinfo", m.get("playinfo"));
                return ok(state);
            case "baby/info": {
                JsonArray list = new JsonArray();
                if (m.has("baby")) {
                    list.add(m.get("baby"));
                }
                return ok(list);
            }
            default:
                break;
        }
        // the commands and settings a master receives are kept for masterCommands()
        String action = path.equals("master/cmd") ? str(req, "action") : path;
        JsonObject command = obj("action", action, "mainctl", mainctl, "userId", uid);
        command.add("data", path.equals("master/cmd") ? data : req);
        commands.add(command);
        switch (path) {
            case "master/cmd":
                if ("VideoMaster/moveDetection".equals(action)) {
                    m.add("moveDetection", data.get("status"));
                } else if ("VideoMaster/userEnterRemind".equals(action)) {
                    m.add("userEnterRemind", data.get("status"));
                } else if ("VoiceServer/setVolume".equals(action)) {
                    m.add("volume", data.get("volume"));
                }
                return ok(null);
            case "master/updateName":
                if (str(req, "newname") == null || str(req, "newname").trim().length() < 2) {
                    return fail(-302, "名称至少为2个字符");
                }
                m.add("name", req.get("newname"));
                return ok(null);
            case "master/autoDefense":
                m.add("autoDenfense", req.get("enable"));
                return ok(null);
            case "master/securityTime": {
                JsonArray times = new JsonArray();
                times.add(obj("start", str(req, "start"), "end", str(req, "end")));
                m.add("guardTimes", times);
                return ok(null);
            }
            case "master/nightMode": {
                JsonObject nightMode = m.has("nightMode") ? m.getAsJsonObject("nightMode") : new JsonObject();
                nightMode.add("state", req.get("state"));
                if (req.has("nightModeTimes")) {
                    nightMode.add("nightModeTimes", req.get("nightModeTimes"));
                }
                m.add("nightMode", nightMode);
                return ok(null);
            }
            case "master/delete":
                m.getAsJsonArray("users").remove(userOf(m, uid));
                return ok(null);
            case "master/transManager":
                if (userOf(m, str(req, "otherid")) == null) {
                    return fail(-312, "该用户没有绑定此小灿");
                }
                for (JsonElement u : m.getAsJsonArray("users")) {
                    u.getAsJsonObject().addProperty("manager", str(u.getAsJsonObject(), "userId").equals(str(req, "otherid")));
                }
                return ok(null);
            case "master/forceUpdate":
                // the robot installs its pending modules
                if (m.getAsJsonArray("modules").size() > 0) {
                    m.add("version", m.get("updateVersion"));
                    m.add("modules", new JsonArray());
                }
                return ok(null);
            case "play/resource":
                JsonObject playinfo = new JsonObject();
                playinfo.add("status", req.get("status"));
                playinfo.add("resid", req.get("resid"));
                playinfo.add("cid", req.get("cid"));
                m.add("playinfo", playinfo);
                return ok(null);
            default:
                commands.remove(command);
                return null;
        }
    }

    /** the user's login data: id, token, phone and the masters the user is bound to */
    private JsonObject loginData(JsonObject user) {
        JsonObject data = obj("userId", str(user, "userId"), "token", str(user, "token"), "phone", str(user, "phone"));
        JsonArray list = new JsonArray();
        for (JsonElement m : masters) {
            if (userOf(m.getAsJsonObject(), str(user, "userId")) != null) {
                list.add(m);
            }
        }
        data.add("masters", list);
        return data;
    }

    /** whether code is the valid code sent to phone for usage; a matching code is used up */
    private boolean useCode(String phone, String usage, String code) {
        return code != null && code.equals(codes.get(phone + "|" + usage)) && codes.remove(phone + "|" + usage) != null;
    }

    private JsonObject userBy(String key, String value) {
        for (JsonElement u : users) {
            if (value != null && value.equals(str(u.getAsJsonObject(), key))) {
                return u.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonObject userOf(JsonObject master, String userId) {
        for (JsonElement u : master.getAsJsonArray("users")) {
            if (userId != null && userId.equals(str(u.getAsJsonObject(), "userId"))) {
                return u.getAsJsonObject();
            }
        }
        return null;
    }

    /** the phone without spaces and without a leading +86 */
    private static String phone(String phone) {
        String p = phone == null ? null : phone.replace(" ", "");
        return p != null && p.startsWith("+86") ? p.substring(3) : p;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static JsonObject obj(String... keyValues) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < keyValues.length; i += 2) {
            o.addProperty(keyValues[i], keyValues[i + 1]);
        }
        return o;
    }

    private static JsonObject ok(JsonElement data) {
        JsonObject o = obj("msg", "ok");
        o.addProperty("result", 0);
        o.add("data", data);
        return o;
    }

    private static JsonObject fail(int result, String msg) {
        JsonObject o = obj("msg", msg);
        o.addProperty("result", result);
        return o;
    }

    /** a small one-colour picture, its colour from the name */
    private static byte[] png(String name) throws IOException {
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        Graphics g = img.getGraphics();
        g.setColor(new Color(name.hashCode() & 0xffffff));
        g.fillRect(0, 0, 64, 64);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    private static String md5(byte[] bytes) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
