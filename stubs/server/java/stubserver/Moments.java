// Stand-in for the moments endpoints of RayChat's own backend (no real server can be had), for tests and the start command.
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import static java.nio.charset.StandardCharsets.UTF_8;
import static stubserver.RayChatServer.FILES;
import static stubserver.RayChatServer.ret;
import static stubserver.RayChatServer.user;

/**
 * Moments (the feed): posts seeded from moments.json ("minutesAgo" becomes a time), newest first,
 * PAGE to a page. A post may be limited to departments, jobs and groups (deptids/jobids/groupids,
 * joined by logic "and"/"or", as Workbench picks a notice's readers); its author always sees it. Pictures are uploaded with the post and
 * served by the assets host (moments/NAME).
 */
public class Moments {
    public static final int PAGE = 5;
    private static final SimpleDateFormat TIME = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private static JSONArray moments;
    private static int nextId = 100;

    public static void register() {
        RayChatServer.ENDPOINTS.put("queryMoments.do", Moments::query);
        RayChatServer.ENDPOINTS.put("addGood.do", Moments::addGood);
        RayChatServer.ENDPOINTS.put("cancelGood.do", Moments::cancelGood);
        RayChatServer.ENDPOINTS.put("addComment.do", Moments::addComment);
        RayChatServer.ENDPOINTS.put("deleteComment.do", Moments::deleteComment);
        RayChatServer.ENDPOINTS.put("deleteMomment.do", Moments::delete);
        RayChatServer.ENDPOINTS.put("addMomentDetail.do", Moments::add);
        RayChatServer.ENDPOINTS.put("getTitleAndImageByURL.do", Moments::titleAndImage);
    }

    /** Back to the seeded posts (tests start from them). */
    public static synchronized void reset() {
        moments = null;
    }

    /** All posts, newest first (loaded on first use). */
    public static synchronized JSONArray moments() {
        if (moments == null) {
            try {
                InputStream in = Moments.class.getResourceAsStream("/stubserver/moments.json");
                byte[] json = in != null ? readAll(in) : Files.readAllBytes(Paths.get("stubs/server/moments.json"));
                moments = JSON.parseObject(new String(json, UTF_8)).getJSONArray("moments");
            } catch (IOException e) {
                throw new java.io.UncheckedIOException(e);
            }
            int shade = 0;
            for (Object o : moments) {
                JSONObject m = (JSONObject) o;
                m.put("time", TIME.format(new Date(System.currentTimeMillis() - m.getLongValue("minutesAgo") * 60000)));
                m.remove("minutesAgo");
                for (String name : m.getString("imageStr").split("split")) {
                    if (!name.isEmpty()) FILES.put(name, png(new Color(0x3F51B5 + 0x202020 * shade++)));
                }
            }
        }
        return moments;
    }

    /** {raydaid, num (page from 0), friendid ("" for everyone's)}. */
    static synchronized JSONObject query(JSONObject p, HttpExchange ex) {
        String me = p.getString("raydaid"), friend = p.getString("friendid");
        int num = p.getIntValue("num");
        JSONArray page = new JSONArray();
        int seen = 0;
        for (Object o : moments()) {
            JSONObject m = (JSONObject) o;
            if (friend != null && !friend.isEmpty() && !friend.equals(m.getString("userID"))) continue;
            if (!visible(m, me)) continue;
            if (seen++ / PAGE != num) continue;
            JSONObject post = m.clone();
            JSONObject author = user("raydaid", m.getString("userID"));
            if (author != null) {
                post.put("nickName", author.getString("nickName"));
                post.put("avatar", author.getString("avatar"));
            }
            page.add(post);
        }
        return ret(1).fluentPut("time", TIME.format(new Date())).fluentPut("data", page);
    }

    static synchronized JSONObject addGood(JSONObject p, HttpExchange ex) {
        JSONObject m = find(p.getString("sid"));
        if (m == null || user("raydaid", p.getString("raydaid")) == null) return ret(0);
        JSONArray good = m.getJSONArray("good");
        for (Object g : good) if (p.getString("raydaid").equals(((JSONObject) g).getString("userID"))) return ret(0);
        good.add(new JSONObject().fluentPut("userID", p.getString("raydaid")));
        return ret(1);
    }

    static synchronized JSONObject cancelGood(JSONObject p, HttpExchange ex) {
        JSONObject m = find(p.getString("sid"));
        if (m == null) return ret(0);
        for (Iterator<Object> it = m.getJSONArray("good").iterator(); it.hasNext(); ) {
            if (p.getString("raydaid").equals(((JSONObject) it.next()).getString("userID"))) {
                it.remove();
                return ret(1);
            }
        }
        return ret(0);
    }

    static synchronized JSONObject addComment(JSONObject p, HttpExchange ex) {
        JSONObject m = find(p.getString("sid"));
        String content = p.getString("content");
        if (m == null || content == null || content.trim().isEmpty() || user("raydaid", p.getString("raydaid")) == null) return ret(0);
        m.getJSONArray("comment").add(new JSONObject(true).fluentPut("userID", p.getString("raydaid")).fluentPut("content", content)
                .fluentPut("scID", String.valueOf(nextId++)).fluentPut("tag", p.getString("tag")));
        return ret(1);
    }

    /** {scid, tag, raydaid}: scid "LOCAL" means a comment the client has no scID for yet, named by its tag. Only its author may delete it. */
    static synchronized JSONObject deleteComment(JSONObject p, HttpExchange ex) {
        String scid = p.getString("scid"), tag = p.getString("tag");
        for (Object o : moments()) {
            for (Iterator<Object> it = ((JSONObject) o).getJSONArray("comment").iterator(); it.hasNext(); ) {
                JSONObject c = (JSONObject) it.next();
                boolean named = "LOCAL".equals(scid) ? tag != null && tag.equals(c.getString("tag")) : scid != null && scid.equals(c.getString("scID"));
                if (named) {
                    if (!c.getString("userID").equals(p.getString("raydaid"))) return ret(0);
                    it.remove();
                    return ret(1);
                }
            }
        }
        return ret(0);
    }

    static synchronized JSONObject delete(JSONObject p, HttpExchange ex) {
        JSONObject m = find(p.getString("sid"));
        if (m == null) return ret(0);
        moments.remove(m);
        return ret(1);
    }

    /**
     * The post's fields plus its pictures (multipart "file" parts, named in imageStr). Nothing to
     * show, a picture that wasn't uploaded, or a character outside the BMP (the database stores
     * 3-byte UTF-8 only, so input-method emoji are refused) gives ret 0.
     */
    static synchronized JSONObject add(JSONObject p, HttpExchange ex) {
        JSONObject author = user("raydaid", p.getString("raydaid"));
        String content = str(p, "mContent"), imageStr = str(p, "imageStr"), href = str(p, "href");
        if (author == null || content.trim().isEmpty() && imageStr.isEmpty() && href.isEmpty()) return ret(0);
        if (content.codePoints().anyMatch(Character::isSupplementaryCodePoint)) return ret(0);
        for (String name : imageStr.split("split")) {
            if (!name.isEmpty() && !FILES.containsKey(name)) return ret(0);
        }
        JSONObject m = new JSONObject(true);
        m.put("sID", String.valueOf(nextId++));
        m.put("userID", author.getString("raydaid"));
        m.put("time", TIME.format(new Date()));
        m.put("contentType", str(p, "content_type"));
        m.put("content", content);
        m.put("imageStr", imageStr);
        m.put("location", str(p, "location"));
        m.put("href", href);
        m.put("title", str(p, "title"));
        m.put("favicon", str(p, "favicon"));
        for (String k : new String[]{"deptids", "jobids", "groupids", "logic"}) m.put(k, str(p, k));
        m.put("good", new JSONArray());
        m.put("comment", new JSONArray());
        moments().add(0, m);
        return ret(1);
    }

    /**
     * {content}: the first link in it; a page on this machine (loopback) is fetched for its title and
     * icon (link rel=icon, else /favicon.ico); any other link, or a page that can't be had, gives the
     * link itself as title. Text without a link is its own title.
     */
    static JSONObject titleAndImage(JSONObject p, HttpExchange ex) {
        String content = str(p, "content");
        Matcher link = Pattern.compile("(https?://|www\\.)[^\\s\\u3000-\\u303f\\u4e00-\\u9fff\\uff00-\\uffef]+").matcher(content);
        if (!link.find()) return ret(1).fluentPut("title", content).fluentPut("favicon", "");
        String url = link.group().startsWith("www.") ? "http://" + link.group() : link.group();
        String title = url, favicon = "";
        try {
            URL u = new URL(url);
            String host = u.getHost();
            // decided from the name alone, so no other host is even looked up
            if (host.equals("localhost") || host.matches("127(\\.\\d{1,3}){3}") || host.equals("[::1]")) {
                HttpURLConnection c = (HttpURLConnection) u.openConnection();
                c.setConnectTimeout(3000);
                c.setReadTimeout(3000);
                String page = new String(readAll(c.getInputStream()), UTF_8);
                Matcher t = Pattern.compile("<title>(.*?)</title>", Pattern.CASE_INSENSITIVE | Pattern.DOTALL).matcher(page);
                if (t.find()) title = t.group(1).trim();
                Matcher i = Pattern.compile("<link[^>]*rel=\"[^\"]*icon[^\"]*\"[^>]*href=\"([^\"]+)\"", Pattern.CASE_INSENSITIVE).matcher(page);
                favicon = new URL(u, i.find() ? i.group(1) : "/favicon.ico").toString();
            }
        } catch (IOException e) {
            // not fetched: the link is its own title
        }
        return ret(1).fluentPut("title", title).fluentPut("favicon", favicon);
    }

    // ---- helpers ----

    private static boolean visible(JSONObject m, String viewer) {
        JSONObject u = user("raydaid", viewer);
        if (u == null) return false;
        return viewer.equals(m.getString("userID")) || Workbench.picked(u, m);
    }

    private static JSONObject find(String sid) {
        for (Object o : moments()) if (((JSONObject) o).getString("sID").equals(sid)) return (JSONObject) o;
        return null;
    }

    private static String str(JSONObject p, String key) {
        String v = p.getString(key);
        return v == null ? "" : v;
    }

    private static byte[] png(Color color) {
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 64; x++) for (int y = 0; y < 64; y++) img.setRGB(x, y, color.getRGB());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
        return out.toByteArray();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] b = new byte[8192];
        for (int n; (n = in.read(b)) > 0; ) out.write(b, 0, n);
        in.close();
        return out.toByteArray();
    }
}
