// Stand-in for RayChat's own backend (no real server can be had), for tests and the start command.
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Answers the app's URL_* / DIAL_* endpoints by their last path segment ("login.do"), whatever
 * the path before it, and serves the assets host (".../ChatAssets/...", ".../RayChatAssets/...").
 * State lives in memory, seeded from data.json. Endpoint requests run one at a time (LOCK); assets are
 * served beside them, so an endpoint may fetch a page of this server.
 */
public class RayChatServer {

    /** One endpoint: gets the merged request params (query, form, JSON or multipart fields) and returns the reply. */
    public interface Handler {
        JSONObject handle(JSONObject p, HttpExchange ex) throws Exception;
    }

    /** Endpoint name to handler; put a new entry here to serve another endpoint. */
    public static final Map<String, Handler> ENDPOINTS = new HashMap<>();
    /** Uploaded files by file name; the assets host serves them under any folder (avatar/, img/, file/ ...). */
    public static final Map<String, byte[]> FILES = new HashMap<>();
    /** The state: "depts", "users", "upgrade" from data.json. */
    public static JSONObject data;
    static final Map<String, String> codes = new HashMap<>();
    static final Random RND = new Random();
    private static HttpServer server;
    private static ServerSocket proxy;
    private static final Object LOCK = new Object();

    static {
        ENDPOINTS.put("login.do", RayChatServer::login);
        ENDPOINTS.put("sendSmsCode.do", RayChatServer::sendSmsCode);
        ENDPOINTS.put("forgetPwd.do", RayChatServer::forgetPwd);
        ENDPOINTS.put("updatePwd.do", RayChatServer::updatePwd);
        ENDPOINTS.put("upgrade.do", RayChatServer::upgrade);
        ENDPOINTS.put("users.do", RayChatServer::users);
        ENDPOINTS.put("depts.do", RayChatServer::depts);
        ENDPOINTS.put("jobs.do", (p, ex) -> ret(1).fluentPut("jobs", data.getJSONArray("jobs")));
        ChatRelay.register();
        Workbench.register();
        Moments.register();
        Meetings.register();
        GroupSend.register();
        Calls.register();
        Contacts.register();
    }

    /** Starts the server once per JVM on an ephemeral loopback port and returns the port. */
    public static synchronized int start() {
        if (server == null) start(0);
        return server.getAddress().getPort();
    }

    /** The port, starting the server if needed. */
    public static int port() {
        return start();
    }

    /**
     * The port of the http proxy that the fixed hosts the app names are reached through: it carries each
     * connection on to this server, except a request for a bare site address (no path, which the server
     * can't route), as the push receivers' clock sends, which it answers itself with the Date header.
     */
    public static synchronized int proxyPort() {
        if (proxy == null) {
            try {
                proxy = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            daemon(() -> {
                try {
                    while (true) {
                        Socket client = proxy.accept();
                        daemon(() -> relay(client));
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            });
        }
        return proxy.getLocalPort();
    }

    private static void relay(Socket client) {
        try (Socket c = client; Socket s = new Socket(InetAddress.getLoopbackAddress(), port())) {
            InputStream in = c.getInputStream();
            ByteArrayOutputStream line = new ByteArrayOutputStream();
            for (int b; (b = in.read()) != -1 && b != '\n'; ) line.write(b);
            if (line.toString("ISO-8859-1").matches("[A-Z]+ http://[^/ ]+ HTTP/.*\r")) {
                String date = DateTimeFormatter.RFC_1123_DATE_TIME.format(ZonedDateTime.now(ZoneOffset.UTC));
                c.getOutputStream().write(("HTTP/1.1 200 OK\r\nDate: " + date + "\r\nContent-Length: 0\r\nConnection: close\r\n\r\n").getBytes(ISO_8859_1));
                return;
            }
            line.write('\n');
            line.writeTo(s.getOutputStream());
            daemon(() -> {
                try {
                    in.transferTo(s.getOutputStream());
                    s.shutdownOutput();
                } catch (IOException ignored) {
                    // the other side closed the connection
                }
            });
            s.getInputStream().transferTo(c.getOutputStream());
        } catch (IOException ignored) {
            // the other side closed the connection
        }
    }

    private static void daemon(Runnable r) {
        Thread t = new Thread(r, "proxy");
        t.setDaemon(true);
        t.start();
    }

    /** The last SMS code sent to tel, as the phone would receive it. */
    public static String sentCode(String tel) {
        return codes.get(tel);
    }

    /** "http://127.0.0.1:PORT/". */
    public static String host() {
        return "http://127.0.0.1:" + port() + "/";
    }

    /** Starts on the port given as a[0] (or 0) and prints the port. */
    public static void main(String[] a) {
        start(a.length > 0 ? Integer.parseInt(a[0]) : 0);
        System.out.println(port());
    }

    private static synchronized void start(int port) {
        try {
            InputStream in = RayChatServer.class.getResourceAsStream("/stubserver/data.json");
            data = JSON.parseObject(new String(in != null ? read(in) : Files.readAllBytes(Paths.get("stubs/server/data.json")), UTF_8), Feature.OrderedField);
            Calls.encryptTels(data);
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        server.createContext("/", RayChatServer::serve);
        server.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
        server.start();
    }

    private static void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String name = path.substring(path.lastIndexOf('/') + 1);
        try {
            Handler h = ENDPOINTS.get(name);
            if (h != null) {
                JSONObject reply;
                synchronized (LOCK) {
                    reply = h.handle(params(ex), ex);
                }
                if (reply != null) send(ex, 200, "application/json;charset=UTF-8", reply.toJSONString().getBytes(UTF_8));
            } else if (name.endsWith(".do") || !path.contains("Assets/")) {
                send(ex, 404, "text/plain", ("no endpoint " + name).getBytes(UTF_8));
            } else {
                asset(ex, path.substring(path.indexOf("Assets/") + 7), name);
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(UTF_8));
        } finally {
            ex.close();
        }
    }

    private static void asset(HttpExchange ex, String rel, String name) throws IOException {
        JSONObject up = data.getJSONObject("upgrade");
        byte[] file = FILES.get(name);
        if (rel.startsWith("html/")) {
            send(ex, 200, "text/html;charset=UTF-8", ("<html><head><title>" + name + "</title></head><body><h1>" + name + "</h1></body></html>").getBytes(UTF_8));
        } else if (rel.equals(up.getString("url"))) {
            send(ex, 200, "application/vnd.android.package-archive", ("RayChat " + up.getString("version") + " package").getBytes(UTF_8));
        } else if (file != null) {
            String type = URLConnection.guessContentTypeFromName(name);
            send(ex, 200, type != null ? type : "application/octet-stream", file);
        } else {
            send(ex, 404, "text/plain", ("no file " + rel).getBytes(UTF_8));
        }
    }

    // ---- endpoints ----

    static JSONObject login(JSONObject p, HttpExchange ex) {
        String tel = p.getString("tel");
        JSONObject u = user("tel", tel);
        boolean ok = u != null && (p.containsKey("pwd") ? u.getString("pwd").equals(p.getString("pwd"))
                : p.getString("smsCode") != null && p.getString("smsCode").equals(codes.get(tel)));
        if (!ok) return ret(0);
        if (!p.containsKey("pwd")) codes.remove(tel);
        JSONObject r = ret(1);
        r.putAll(u);
        r.put("deviceTag", "1");
        return r;
    }

    static JSONObject sendSmsCode(JSONObject p, HttpExchange ex) {
        String tel = p.getString("tel");
        if (user("tel", tel) == null) return ret(2).fluentPut("tip", "手机号不存在，请重新输入");
        String code = String.format("%04d", RND.nextInt(10000));
        codes.put(tel, code);
        return ret(1).fluentPut("smsCode", code);
    }

    static JSONObject forgetPwd(JSONObject p, HttpExchange ex) {
        JSONObject u = user("tel", p.getString("tel"));
        if (u == null) return ret(0).fluentPut("cause", "手机号不存在");
        // the code sendSmsCode.do issued to this tel must be the one sent
        String code = codes.get(p.getString("tel"));
        if (code == null) return ret(0).fluentPut("cause", "请先获取验证码");
        if (!code.equals(p.getString("smsCode"))) return ret(0).fluentPut("cause", "验证码错误");
        codes.remove(p.getString("tel"));
        u.put("pwd", p.getString("newpwd"));
        return ret(1);
    }

    static JSONObject updatePwd(JSONObject p, HttpExchange ex) {
        JSONObject u = user("raydaid", p.getString("raydaid"));
        if (u == null || !u.getString("pwd").equals(p.getString("oldpwd"))) return ret(0).fluentPut("tip", "原密码错误");
        u.put("pwd", p.getString("newpwd"));
        return ret(1);
    }

    static JSONObject upgrade(JSONObject p, HttpExchange ex) {
        JSONObject r = ret(1);
        r.putAll(data.getJSONObject("upgrade"));
        r.put("url", "http://" + ex.getRequestHeaders().getFirst("Host") + "/ChatAssets/" + r.getString("url"));
        return r;
    }

    static JSONObject users(JSONObject p, HttpExchange ex) {
        JSONArray list = new JSONArray();
        for (Object o : data.getJSONArray("users")) {
            JSONObject u = ((JSONObject) o).clone();
            u.remove("pwd");
            list.add(u);
        }
        return ret(1).fluentPut("updatetime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())).fluentPut("users", list);
    }

    /** Optional "code" and "pcode" params narrow the list to that department / the children of pcode. */
    static JSONObject depts(JSONObject p, HttpExchange ex) {
        String code = p.getString("code"), pcode = p.getString("pcode");
        JSONArray list = new JSONArray();
        for (Object o : data.getJSONArray("depts")) {
            JSONObject d = (JSONObject) o;
            if ((code == null || code.isEmpty() || code.equals(d.getString("code")))
                    && (pcode == null || pcode.isEmpty() || pcode.equals(d.getString("pcode")))) list.add(d);
        }
        return ret(1).fluentPut("depts", list);
    }

    // ---- helpers ----

    /** A new reply {"ret": r}. */
    public static JSONObject ret(int r) {
        return new JSONObject(true).fluentPut("ret", r);
    }

    /** The seeded user whose field key equals value, or null. */
    public static JSONObject user(String key, String value) {
        for (Object o : data.getJSONArray("users")) {
            if (value != null && value.equals(((JSONObject) o).getString(key))) return (JSONObject) o;
        }
        return null;
    }

    static JSONObject params(HttpExchange ex) throws IOException {
        JSONObject p = new JSONObject();
        form(ex.getRequestURI().getRawQuery(), p);
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        byte[] body = read(ex.getRequestBody());
        if (type.startsWith("application/json")) {
            if (body.length > 0) p.putAll(JSON.parseObject(new String(body, UTF_8)));
        } else if (type.startsWith("multipart/")) {
            multipart(new String(body, ISO_8859_1), "--" + attr(type, "boundary"), p);
        } else {
            form(new String(body, UTF_8), p);
        }
        return p;
    }

    private static void form(String s, JSONObject p) throws IOException {
        if (s == null) return;
        for (String kv : s.split("&")) {
            if (kv.isEmpty()) continue;
            String[] a = kv.split("=", 2);
            p.put(URLDecoder.decode(a[0], "UTF-8"), a.length > 1 ? URLDecoder.decode(a[1], "UTF-8") : "");
        }
    }

    /** Fields go into p; each file goes into FILES under its file name, and p gets field name -> file name and "files" -> all file names, comma-joined. */
    private static void multipart(String body, String boundary, JSONObject p) {
        for (String part : body.split(Pattern.quote(boundary))) {
            int h = part.indexOf("\r\n\r\n");
            if (h < 0) continue;
            String head = new String(part.substring(0, h).getBytes(ISO_8859_1), UTF_8);
            byte[] content = part.substring(h + 4, Math.max(h + 4, part.length() - 2)).getBytes(ISO_8859_1);
            String file = attr(head, "filename");
            if (file != null) FILES.put(file, content);
            if (file != null) p.put("files", (p.containsKey("files") ? p.getString("files") + "," : "") + file);
            p.put(attr(head, "name"), file != null ? file : new String(content, UTF_8));
        }
    }

    private static String attr(String header, String key) {
        Matcher m = Pattern.compile("[; ]" + key + "=\"?([^\";]*)").matcher(header);
        return m.find() ? m.group(1) : null;
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] b = new byte[8192];
        for (int n; (n = in.read(b)) > 0; ) out.write(b, 0, n);
        in.close();
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        ex.getResponseBody().write(body);
    }
}
