// Stand-in for the notice and workbench endpoints of RayChat's own backend, for tests and the start command.
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static java.nio.charset.StandardCharsets.UTF_8;
import static stubserver.RayChatServer.data;
import static stubserver.RayChatServer.ret;
import static stubserver.RayChatServer.user;

/**
 * Notice categories ("noticeSorts") and notices ("notices") seeded from workbench.json. A notice is
 * seen by its sender and by users its deptids (a department or one above it, see dept), jobids (job codes)
 * and groupids pick, all of them with logic "and", any with "or"; a notice with none of them is seen by all.
 * A category's count is the number of its notices the user sees; the app keeps what it has read.
 */
public class Workbench {
    static final int PAGE = 10;
    public static JSONObject seed;

    public static void register() {
        try {
            seed = JSON.parseObject(new String(Files.readAllBytes(Paths.get("stubs/server/workbench.json")), UTF_8), Feature.OrderedField);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        RayChatServer.ENDPOINTS.put("querySortsMoments.do", Workbench::sorts);
        RayChatServer.ENDPOINTS.put("appMomentSort.do", Workbench::list);
        RayChatServer.ENDPOINTS.put("addNoticeDetail.do", Workbench::add);
        RayChatServer.ENDPOINTS.put("uploadMultiPictures.do", Workbench::upload);
        RayChatServer.ENDPOINTS.put("noticePage.do", (p, ex) -> page(ex, notice(p.getString("sID"))));
        RayChatServer.ENDPOINTS.put("helpAndFeedback.do", (p, ex) -> page(ex, new JSONObject().fluentPut("mTitle", "常见问题").fluentPut("mContent",
                "<h3>怎么添加常用联系人?</h3><p>在通讯录里打开联系人,点\"加为常用联系人\"。</p><h3>收不到通知怎么办?</h3><p>请在手机设置里允许锐信的通知和悬浮窗。</p>")));
        RayChatServer.ENDPOINTS.put("permissionOptions.do", (p, ex) -> page(ex, new JSONObject().fluentPut("mTitle", "权限设置").fluentPut("mContent",
                "<p>来电名片和会议邀请需要\"显示悬浮窗\"权限;拨打电话需要\"电话\"权限;发图片需要\"存储\"和\"相机\"权限。</p>")));
    }

    static synchronized JSONObject sorts(JSONObject p, HttpExchange ex) {
        JSONObject u = user("raydaid", p.getString("raydaid"));
        if (u == null) return ret(0);
        JSONArray moments = new JSONArray();
        for (Object o : seed.getJSONArray("noticeSorts")) {
            JSONObject sort = ((JSONObject) o).clone();
            List<JSONObject> seen = seen(u, sort.getString("itemId"));
            sort.put("count", String.valueOf(seen.size()));
            sort.put("hrefAdd", "");
            if (!seen.isEmpty()) sort.put("updateTime", seen.get(0).getString("time"));
            moments.add(sort);
        }
        return ret(1).fluentPut("time", now()).fluentPut("moments", moments);
    }

    /** num is the page from 0; a page past the end is empty. */
    static synchronized JSONObject list(JSONObject p, HttpExchange ex) {
        JSONObject u = user("raydaid", p.getString("raydaid"));
        if (u == null) return ret(0);
        List<JSONObject> seen = seen(u, p.getString("id"));
        int from = Math.min(seen.size(), Integer.parseInt(p.getString("num")) * PAGE);
        JSONArray details = new JSONArray();
        for (JSONObject n : seen.subList(from, Math.min(seen.size(), from + PAGE))) {
            Matcher img = Pattern.compile("<img[^>]* src=\"([^\"]+)\"").matcher(n.getString("mContent"));
            details.add(new JSONObject(true).fluentPut("sID", n.getString("sID")).fluentPut("title", n.getString("mTitle"))
                    .fluentPut("sm_time", n.getString("time")).fluentPut("imageStr", img.find() ? img.group(1) : "")
                    .fluentPut("hrefAdd", base(ex) + "CRM/messenger/noticePage.do?sID=" + n.getString("sID")));
        }
        return ret(1).fluentPut("time", now()).fluentPut("sortDetails", details);
    }

    /** Refuses a notice of no known type or whose text holds characters outside the BMP (input-method emoji). */
    static synchronized JSONObject add(JSONObject p, HttpExchange ex) {
        if (user("raydaid", p.getString("raydaid")) == null || sort(p.getString("momentType")) == null) return ret(0);
        String text = p.getString("mTitle") + p.getString("mContent");
        if (text.codePointCount(0, text.length()) != text.length()) return ret(0);
        JSONArray notices = seed.getJSONArray("notices");
        JSONObject n = new JSONObject(true);
        for (String key : new String[]{"momentType", "raydaid", "mTitle", "mContent", "imageStr", "send", "deptids", "jobids", "groupids", "logic"}) {
            n.put(key, p.getString(key) == null ? "" : p.getString(key));
        }
        n.put("sID", String.valueOf(notices.size() + 1));
        n.put("time", now());
        notices.add(n);
        return ret(1);
    }

    /** The multipart files are already in FILES (their names in "files"); the assets host serves them under notice/. */
    static JSONObject upload(JSONObject p, HttpExchange ex) {
        if (p.getString("files") == null || user("raydaid", p.getString("raydaid")) == null) return ret(0);
        JSONArray names = new JSONArray(Arrays.asList((Object[]) p.getString("files").split(",")));
        return new JSONObject(true).fluentPut("ret", "1").fluentPut("path", base(ex) + "ChatAssets/notice/").fluentPut("pictures", names);
    }

    static JSONObject page(HttpExchange ex, JSONObject n) throws IOException {
        String html = n == null ? "<html><body>通知不存在</body></html>" : n.getString("mContent").contains("<html")
                ? n.getString("mContent") : "<html><head><title>" + n.getString("mTitle") + "</title></head><body><h2>" + n.getString("mTitle") + "</h2>" + n.getString("mContent") + "</body></html>";
        byte[] body = html.getBytes(UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/html;charset=UTF-8");
        ex.sendResponseHeaders(n == null ? 404 : 200, body.length);
        ex.getResponseBody().write(body);
        return null;
    }

    /** The notices of the category (all when itemId is null) that u sees, newest first. */
    static List<JSONObject> seen(JSONObject u, String itemId) {
        List<JSONObject> list = new java.util.ArrayList<>();
        for (Object o : seed.getJSONArray("notices")) {
            JSONObject n = (JSONObject) o;
            if ((itemId == null || itemId.equals(n.getString("momentType"))) && sees(u, n)) list.add(n);
        }
        list.sort((a, b) -> b.getString("time").compareTo(a.getString("time")));
        return list;
    }

    static boolean sees(JSONObject u, JSONObject n) {
        return u.getString("raydaid").equals(n.getString("raydaid")) || picked(u, n);
    }

    /** Whether the notice's or post's deptids, jobids and groupids, joined by its logic, pick u (all when it has none). */
    static boolean picked(JSONObject u, JSONObject n) {
        Boolean[] picks = {dept(u, n.getString("deptids")), pick(n.getString("jobids"), jobCode(u)), group(u, n.getString("groupids"))};
        boolean and = "and".equals(n.getString("logic")), any = false, all = true, none = true;
        for (Boolean b : picks) {
            if (b == null) continue;
            none = false;
            any |= b;
            all &= b;
        }
        return none || (and ? all : any);
    }

    /** null when ids is empty, else whether one of the values is in the comma list. */
    static Boolean pick(String ids, String... values) {
        if (ids == null || ids.isEmpty()) return null;
        List<String> list = Arrays.asList(ids.split(","));
        for (String v : values) if (v != null && list.contains(v)) return true;
        return false;
    }

    /**
     * Whether u's department or one above it is listed. The picker also ticks each parent of a choice,
     * so a department listed together with one below it counts only through that one.
     */
    static Boolean dept(JSONObject u, String ids) {
        if (ids == null || ids.isEmpty()) return null;
        List<String> list = Arrays.asList(ids.split(","));
        Set<String> above = new HashSet<>();
        for (String id : list) for (String p = parent(id); p != null; p = parent(p)) above.add(p);
        for (String d = u.getString("deptId"); d != null; d = parent(d)) {
            if (list.contains(d) && !above.contains(d)) return true;
        }
        return false;
    }

    static String parent(String dept) {
        for (Object o : data.getJSONArray("depts")) {
            if (dept.equals(((JSONObject) o).getString("code"))) return ((JSONObject) o).getString("pcode");
        }
        return null;
    }

    /** The code of the user's job (data.json "jobs" by name). */
    static String jobCode(JSONObject u) {
        for (Object o : data.getJSONArray("jobs")) {
            if (((JSONObject) o).getString("name").equals(u.getString("job"))) return ((JSONObject) o).getString("code");
        }
        return null;
    }

    static Boolean group(JSONObject u, String ids) {
        Boolean in = pick(ids);
        for (Object o : data.getJSONArray("groups")) {
            JSONObject g = (JSONObject) o;
            if (in != null && g.getJSONArray("members").contains(u.getString("raydaid")) && pick(ids, g.getString("groupid"))) in = true;
        }
        return in;
    }

    static JSONObject sort(String itemId) {
        for (Object o : seed.getJSONArray("noticeSorts")) {
            if (((JSONObject) o).getString("itemId").equals(itemId)) return (JSONObject) o;
        }
        return null;
    }

    static JSONObject notice(String sID) {
        for (Object o : seed.getJSONArray("notices")) {
            if (((JSONObject) o).getString("sID").equals(sID)) return (JSONObject) o;
        }
        return null;
    }

    static String base(HttpExchange ex) {
        return "http://" + ex.getRequestHeaders().getFirst("Host") + "/";
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}
