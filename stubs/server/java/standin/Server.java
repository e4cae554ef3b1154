// Stand-in for the app's server (UrlUtils.BASEURL), which cannot be had here; see the class comment.
package standin;

import cn.garvitix.supercet.bean.ResponseCode;
import cn.garvitix.supercet.bean.RolePermission;
import cn.garvitix.wanxue.encryption.FileEncryption;
import cn.garvitix.wanxue.encryption.SessionKey;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

import org.apache.tools.zip.ZipEntry;
import org.apache.tools.zip.ZipOutputStream;

/**
 * Stand-in for the app's server (UrlUtils.BASEURL + path), which cannot be had here: a small HTTP
 * server on a loopback port that answers the app's endpoints in the JSON that Result parses
 * ({code, desc, info, infos}) from its own data in stubs/server/data, and serves the files that the
 * contents name (covers and the splash image are drawn as one solid colour; zips are packed on the fly).
 * Start it alone with: mvn -B -q test-compile exec:java -Dexec.classpathScope=test -Dexec.mainClass=standin.Server -Dexec.args=PORT
 */
public class Server {
    private static Server shared;

    final File data;
    final HttpServer http;
    final String base;
    final Map<String, JSONObject> users = new ConcurrentHashMap<>();
    /** username -> "key|time" of the session that the last login issued */
    final Map<String, String> sessions = new ConcurrentHashMap<>();
    final JSONArray contents;
    final JSONObject version;
    final Random random = new Random();

    public Server(File data, int port) throws IOException {
        this.data = data;
        for (Object o : JSON.parseArray(read("users.json"))) {
            JSONObject u = (JSONObject) o;
            users.put(u.getString("username"), u);
        }
        contents = JSON.parseArray(read("contents.json"));
        version = JSON.parseObject(read("version.json"));
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.setExecutor(Executors.newCachedThreadPool());
        http.createContext("/", this::handle);
        http.start();
        base = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    /** One server for the whole JVM, on a free port, over the data in stubs/server/data. */
    public static synchronized Server shared() throws IOException {
        if (shared == null) {
            shared = new Server(new File("stubs/server/data"), 0);
        }
        return shared;
    }

    public String base() {
        return base;
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) throws IOException {
        Server s = new Server(new File("stubs/server/data"), args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("server stand-in at " + s.base);
    }

    private String read(String name) throws IOException {
        return new String(Files.readAllBytes(new File(data, name).toPath()), StandardCharsets.UTF_8);
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().substring(1);
            if (path.startsWith("files/") || path.startsWith("cover/")) {
                serveFile(ex, path);
                return;
            }
            Map<String, String> p = params(ex);
            log(ex.getRequestMethod() + " " + path + " " + p);
            if (path.contains("/inner/") && !validSig(ex.getRequestHeaders().getFirst("sig"))) {
                reply(ex, result(ResponseCode.VALIDATA, "会话已失效"));
                return;
            }
            reply(ex, failNext.getAndUpdate(n -> Math.max(0, n - 1)) > 0
                    ? result(ResponseCode.APPLICATIONERROR, "服务器繁忙") : answer(path, p));
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply(ex, result(ResponseCode.APPLICATIONERROR, String.valueOf(e)));
        }
    }

    JSONObject answer(String path, Map<String, String> p) {
        switch (path) {
        case "wanxue/outer/login":
            return login(p.get("username"), p.get("password"));
        case "wanxue/outer/findUser":
            return users.containsKey(p.get("username")) ? refused("用户名已存在")
                    : result(ResponseCode.SUCCESS, "用户名可用");
        case "wanxue/outer/register":
            return register(p);
        case "wanxue/outer/sendMessage":
            String code = String.format("%04d", random.nextInt(10000));
            log("SMS to " + p.get("phone") + ": code " + code);
            sms.put(p.get("phone"), code);
            return result(ResponseCode.SUCCESS, "已发送").fluentPut("info", SessionKey.encrypt(code));
        case "wanxue/outer/findGrade":
            return list(JSON.parseArray(readQuietly("grades.json")));
        case "wanxue/outer/findRegion":
            return list(JSON.parseArray(readQuietly("regions.json")));
        case "update/outer/checkVersion":
            return checkVersion(p.get("version"));
        case "client/outer/loading":
            return result(ResponseCode.SUCCESS, "").fluentPut("info", new JSONObject().fluentPut("value", base + "cover/loading1.png"));
        case "self/inner/getSubjectContentsSort":
            return contents(p);
        case "headlines/inner/getHeadline":
            JSONArray heads = new JSONArray();
            for (Object o : JSON.parseArray(readQuietly("headlines.json"))) {
                JSONObject h = (JSONObject) o;
                if (h.getString("subjectId").equals(p.get("subjectId"))) {
                    heads.add(new JSONObject(new HashMap<>(h)).fluentPut("cover", base + h.getString("cover")));
                }
            }
            return list(heads);
        case "wanxue/inner/active":
            return refused("激活码无效");
        default:
            return result(ResponseCode.APPLICATIONERROR, "unknown " + path);
        }
    }

    JSONObject login(String username, String password) {
        JSONObject u = username == null ? null : users.get(username);
        if (u == null || password == null || !u.getString("password").equals(SessionKey.decrypt(password))) {
            return refused("用户名或密码错误");
        }
        String session = Long.toHexString(random.nextLong()) + "|" + System.currentTimeMillis();
        sessions.put(username, session);
        JSONObject person = new JSONObject(new HashMap<>(u));
        person.put("password", password);
        person.put("sig", SessionKey.encrypt(session));
        return result(ResponseCode.SUCCESS, "登录成功").fluentPut("info", person);
    }

    /** phone -> the last SMS code sent to it, standing in for the phone's inbox. */
    public final Map<String, String> sms = new ConcurrentHashMap<>();
    /** The next n REST answers are APPLICATIONERROR, as a passing server fault would give. */
    public final java.util.concurrent.atomic.AtomicInteger failNext = new java.util.concurrent.atomic.AtomicInteger();

    /** Forgets the user's session, as a server restart or a timeout would: the next inner request gets VALIDATA. */
    public void expireSession(String username) {
        sessions.remove(username);
    }

    boolean validSig(String sig) {
        if (sig == null) {
            return false;
        }
        for (Map.Entry<String, String> s : sessions.entrySet()) {
            if (SessionKey.setSig(s.getKey() + "|" + s.getValue()).equals(sig)) {
                return true;
            }
        }
        return false;
    }

    JSONObject register(Map<String, String> p) {
        String username = p.get("username");
        if (username == null || p.get("password") == null) {
            return refused("注册信息不全");
        }
        if (users.containsKey(username)) {
            return refused("用户名已存在");
        }
        JSONObject u = new JSONObject();
        u.put("username", username);
        u.put("password", SessionKey.decrypt(p.get("password")));
        u.put("phone", p.get("phone"));
        u.put("gradeID", p.get("gradeID"));
        u.put("regionID", p.get("regionID"));
        u.put("produceVersion", RolePermission.AppFree.getName());
        users.put(username, u);
        return result(ResponseCode.SUCCESS, "注册成功");
    }

    JSONObject checkVersion(String current) {
        if (current != null && compareVersions(version.getString("appVerson"), current) <= 0) {
            return result(ResponseCode.SUCCESS, "已是最新版本");
        }
        JSONObject v = new JSONObject(new HashMap<>(version));
        v.put("url", base + "files/" + version.getString("file"));
        return result(ResponseCode.SUCCESS, "有新版本").fluentPut("info", v);
    }

    /** Makes the server offer a newer version (deprecating the running one when asked). */
    public void publishVersion(String appVerson, boolean isDeprecated) {
        version.put("appVerson", appVerson);
        version.put("isDeprecated", isDeprecated);
    }

    static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Integer.compare(i < x.length ? Integer.parseInt(x[i]) : 0, i < y.length ? Integer.parseInt(y[i]) : 0);
            if (d != 0) {
                return d;
            }
        }
        return 0;
    }

    /**
     * One page of a subject's contents, newest (highest sort) first. With a sort cursor, UP gives the
     * items above it (a refresh) and DOWN the items below it (load more); an item's id may stand for its
     * sort. parentId picks a book's chapters.
     */
    JSONObject contents(Map<String, String> p) {
        String subject = p.get("subjectId");
        int parent = p.get("parentId") == null || "null".equals(p.get("parentId")) ? 0 : Integer.parseInt(p.get("parentId"));
        int pageSize = p.get("pageSize") == null ? 15 : Integer.parseInt(p.get("pageSize"));
        Long cursor = p.get("sort") == null ? null : Long.valueOf(p.get("sort"));
        for (Object o : contents) {
            if (cursor == null && p.get("id") != null && p.get("id").equals(((JSONObject) o).getString("id"))) {
                cursor = ((JSONObject) o).getLongValue("sort");
            }
        }
        boolean up = "UP".equals(p.get("operation"));
        RolePermission role = RolePermission.getRolePermission(p.get("privilege"));
        List<JSONObject> page = new ArrayList<>();
        for (Object o : contents) {
            JSONObject c = (JSONObject) o;
            long sort = c.getLongValue("sort");
            if (!c.getString("subjectId").equals(subject) || c.getIntValue("parentId") != parent
                    || (cursor != null && (up ? sort <= cursor : sort >= cursor))) {
                continue;
            }
            page.add(c);
        }
        page.sort((a, b) -> Long.compare(b.getLongValue("sort"), a.getLongValue("sort")));
        if (page.size() > pageSize) {
            page = up ? page.subList(page.size() - pageSize, page.size()) : page.subList(0, pageSize);
        }
        JSONArray infos = new JSONArray();
        for (JSONObject c : page) {
            JSONObject item = new JSONObject(new HashMap<>(c));
            RolePermission needed = RolePermission.getRolePermission(c.getString("privilege"));
            item.put("hasPrivilege", needed == RolePermission.AppFree || (role != null && role.getId() >= needed.getId()));
            item.put("cover", base + c.getString("cover"));
            if (!c.getString("url").isEmpty()) {
                item.put("url", base + c.getString("url"));
                item.put("size", file(c.getString("url")).length);
            }
            if (c.containsKey("incrementUrl")) {
                item.put("incrementUrl", base + c.getString("incrementUrl"));
            }
            infos.add(item);
        }
        return list(infos);
    }

    /** Makes a newer version of an item available, as an editor's upload would. */
    public void publishItem(int id) {
        for (Object o : contents) {
            JSONObject c = (JSONObject) o;
            if (c.getIntValue("id") == id) {
                c.put("version", c.getIntValue("version") + 1);
            }
        }
    }

    /** While set, a file under files/ is sent as a slow line would: its first half, then the rest once this opens. */
    public volatile java.util.concurrent.CountDownLatch slowFiles;
    /** The Range header of the last request for a file under files/ (null: none sent). */
    public volatile String lastRange;

    private void serveFile(HttpExchange ex, String path) throws IOException {
        byte[] body;
        try {
            body = file(path);
        } catch (RuntimeException missing) {
            ex.sendResponseHeaders(404, -1);
            ex.close();
            return;
        }
        int from = 0;
        String range = ex.getRequestHeaders().getFirst("Range");
        java.util.concurrent.CountDownLatch slow = path.startsWith("files/") ? slowFiles : null;
        if (path.startsWith("files/")) {
            lastRange = range;
        }
        if (range != null && range.startsWith("bytes=")) {
            String start = range.substring(6, range.indexOf('-'));
            from = start.isEmpty() ? 0 : Math.min(Integer.parseInt(start), body.length);
            ex.getResponseHeaders().add("Content-Range", "bytes " + from + "-" + (body.length - 1) + "/" + body.length);
        }
        ex.getResponseHeaders().add("Accept-Ranges", "bytes");
        boolean head = "HEAD".equals(ex.getRequestMethod());
        ex.sendResponseHeaders(range != null ? 206 : 200, head ? -1 : body.length - from);
        if (!head) {
            try (OutputStream out = ex.getResponseBody()) {
                int mid = slow == null ? from : Math.max(from, body.length / 2);
                out.write(body, from, mid - from);
                out.flush();
                if (slow != null) {
                    try {
                        slow.await();
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                    }
                }
                out.write(body, mid, body.length - mid);
            }
        }
        ex.close();
    }

    /**
     * The bytes of a served file: a plain file under data/, a PNG of one solid colour for covers, or a
     * zip packed from the folder of the same name (html*: index.htm encrypted with the app's FileEncryption).
     */
    byte[] file(String path) {
        try {
            if (path.startsWith("cover/")) {
                return png(path.hashCode());
            }
            File f = new File(data, path);
            if (f.isFile()) {
                return Files.readAllBytes(f.toPath());
            }
            File dir = new File(data, path.replaceAll("\\.(zip|apk)$", ""));
            if (dir.isDirectory()) {
                ByteArrayOutputStream buf = new ByteArrayOutputStream();
                ZipOutputStream zip = new ZipOutputStream(buf);
                zip.setEncoding("GBK");
                pack(zip, dir, "", dir.getName().startsWith("html"));
                zip.close();
                return buf.toByteArray();
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        throw new IllegalArgumentException("no file " + path);
    }

    private void pack(ZipOutputStream zip, File dir, String prefix, boolean encrypt) throws IOException {
        File[] files = dir.listFiles();
        java.util.Arrays.sort(files);
        for (File f : files) {
            if (f.isDirectory()) {
                pack(zip, f, prefix + f.getName() + "/", encrypt);
                continue;
            }
            byte[] bytes = Files.readAllBytes(f.toPath());
            if (encrypt && f.getName().equals("index.htm")) {
                FileEncryption.encrypt(bytes);
            }
            zip.putNextEntry(new ZipEntry(prefix + f.getName()));
            zip.write(bytes);
            zip.closeEntry();
        }
    }

    static byte[] png(int seed) throws IOException {
        BufferedImage img = new BufferedImage(48, 64, BufferedImage.TYPE_INT_RGB);
        Color c = Color.getHSBColor((seed & 0xff) / 255f, 0.5f, 0.8f);
        for (int x = 0; x < img.getWidth(); x++) {
            for (int y = 0; y < img.getHeight(); y++) {
                img.setRGB(x, y, c.getRGB());
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    private String readQuietly(String name) {
        try {
            return read(name);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    static JSONObject result(ResponseCode code, String desc) {
        return new JSONObject().fluentPut("code", code.getCode()).fluentPut("desc", desc);
    }

    /** A refusal (a wrong password, a taken name): shown to the user, and not retried as APPLICATIONERROR is. */
    static JSONObject refused(String desc) {
        return new JSONObject().fluentPut("code", 201).fluentPut("desc", desc);
    }

    static JSONObject list(JSONArray infos) {
        return result(ResponseCode.SUCCESS, "").fluentPut("infos", infos);
    }

    private static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> p = new HashMap<>();
        String query = ex.getRequestURI().getRawQuery();
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String part : ((query == null ? "" : query) + "&" + body).split("&")) {
            int eq = part.indexOf('=');
            if (eq > 0) {
                p.put(URLDecoder.decode(part.substring(0, eq), "UTF-8"), URLDecoder.decode(part.substring(eq + 1), "UTF-8"));
            }
        }
        return p;
    }

    private static void reply(HttpExchange ex, JSONObject json) throws IOException {
        byte[] body = json.toJSONString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
        ex.close();
    }

    static void log(String line) {
        System.out.println("[server] " + line);
    }
}
