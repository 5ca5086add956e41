// Stand-in for the backend's call endpoints (caller lookup, push token, phone book) and for the task server (getTask.do, getTaskDetail.do).
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * Seed data in calls.json: "phoneBook" (getContactList.do) and "tasks" (the task server's tasks, per userId).
 * Users get desTel/desTel2: their tel/tel2 DES-encrypted with the key the app decrypts with.
 */
public class Calls {
    /** The app's RayChatCallUtils key. */
    static final String KEY = "PLACEHOLDER_KEY0";
    static JSONObject calls;
    /** raydaid -> sids of the notices that user has read. */
    public static final JSONObject READ = new JSONObject();

    static void register() {
        RayChatServer.ENDPOINTS.put("getUserByVirNum.do", Calls::getUserByVirNum);
        RayChatServer.ENDPOINTS.put("updateUser.do", Calls::updateUser);
        RayChatServer.ENDPOINTS.put("getContactList.do", (p, ex) -> RayChatServer.ret(1).fluentPut("contacts", data().getJSONArray("phoneBook")));
        RayChatServer.ENDPOINTS.put("getTask.do", Calls::getTask);
        RayChatServer.ENDPOINTS.put("getTaskDetail.do", Calls::getTaskDetail);
        RayChatServer.ENDPOINTS.put("uploadReadedMoment.do", Calls::uploadReadedMoment);
    }

    /** Adds desTel (from tel) and desTel2 (from tel2) to the seeded users. */
    static void encryptTels(JSONObject data) {
        for (Object o : data.getJSONArray("users")) {
            JSONObject u = (JSONObject) o;
            if (u.getString("tel") != null && !u.getString("tel").isEmpty()) u.put("desTel", encrypt(u.getString("tel")));
            if (u.getString("tel2") != null && !u.getString("tel2").isEmpty()) u.put("desTel2", encrypt(u.getString("tel2")));
        }
    }

    static String encrypt(String text) {
        try {
            Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(KEY.getBytes(StandardCharsets.UTF_8))));
            return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static synchronized JSONObject data() {
        if (calls == null) {
            try {
                calls = JSON.parseObject(new String(Files.readAllBytes(Paths.get("stubs/server/calls.json")), StandardCharsets.UTF_8));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return calls;
    }

    /** The caller ringing localPhone from virNum: the caller bound to virNum for this callee, else the user whose tel or landLine it is. */
    static JSONObject getUserByVirNum(JSONObject p, HttpExchange ex) {
        JSONObject me = RayChatServer.user("tel", p.getString("localPhone"));
        if (me == null) return RayChatServer.ret(0).fluentPut("tip", "本机号码未登记");
        JSONObject u = null;
        synchronized (Contacts.class) {
            for (JSONObject b : Contacts.BINDINGS.values()) {
                if (b.getString("ani_vnum").equals(p.getString("virNum")) && b.getString("to").equals(me.getString("raydaid"))) u = RayChatServer.user("raydaid", b.getString("from"));
            }
        }
        if (u == null) u = RayChatServer.user("tel", p.getString("virNum"));
        if (u == null) u = RayChatServer.user("landLine", p.getString("virNum"));
        if (u == null) return RayChatServer.ret(0).fluentPut("tip", "未知来电");
        JSONObject user = new JSONObject();
        for (String k : new String[]{"avatar", "tel", "province", "city", "dept", "job", "nickName", "raydaid"}) user.put(k, u.get(k));
        return RayChatServer.ret(1).fluentPut("user", user);
    }

    static JSONObject updateUser(JSONObject p, HttpExchange ex) {
        JSONObject u = RayChatServer.user("raydaid", p.getString("raydaid"));
        if (u == null) return RayChatServer.ret(0).fluentPut("tip", "用户不存在");
        u.put("pushToken", p.getString("pushToken"));
        return RayChatServer.ret(1);
    }

    static JSONObject uploadReadedMoment(JSONObject p, HttpExchange ex) {
        String raydaid = p.getString("raydaid"), sid = p.getString("sid");
        if (RayChatServer.user("raydaid", raydaid) == null || sid == null || sid.isEmpty()) return RayChatServer.ret(0);
        synchronized (READ) {
            JSONArray sids = READ.getJSONArray(raydaid);
            if (sids == null) READ.put(raydaid, sids = new JSONArray());
            if (!sids.contains(sid)) sids.add(sid);
        }
        return RayChatServer.ret(1);
    }

    /** The user's tasks (only taskId's when given), with their contacts when details is "1". */
    static JSONObject getTask(JSONObject p, HttpExchange ex) {
        String taskId = p.getString("taskId");
        JSONArray resps = new JSONArray();
        for (JSONObject t : tasks(p.getString("userId"))) {
            if (taskId != null && !taskId.isEmpty() && !taskId.equals(t.getString("taskId"))) continue;
            JSONObject r = t.clone();
            r.remove("userId");
            if (!"1".equals(p.getString("details"))) r.remove("details");
            resps.add(r);
        }
        return reply(p).fluentPut("resps", resps);
    }

    static JSONObject getTaskDetail(JSONObject p, HttpExchange ex) {
        for (JSONObject t : tasks(p.getString("userId"))) {
            if (!t.getString("taskId").equals(p.getString("taskId"))) continue;
            JSONArray resps = new JSONArray();
            for (Object o : t.getJSONArray("details")) {
                JSONObject d = (JSONObject) o;
                resps.add(new JSONObject().fluentPut("userName", d.get("userName")).fluentPut("detailId", d.get("detailId"))
                        .fluentPut("detailStatus", d.get("detailStatus")).fluentPut("phone", d.get("phone")));
            }
            return reply(p).fluentPut("resps", resps);
        }
        return new JSONObject().fluentPut("errorcode", 2).fluentPut("errordesc", "任务不存在");
    }

    private static JSONObject reply(JSONObject p) {
        boolean known = RayChatServer.user("raydaid", p.getString("userId")) != null;
        return new JSONObject().fluentPut("errorcode", known ? 0 : 1).fluentPut("errordesc", known ? "" : "用户不存在");
    }

    private static java.util.List<JSONObject> tasks(String userId) {
        java.util.List<JSONObject> list = new java.util.ArrayList<>();
        for (Object o : data().getJSONArray("tasks")) {
            if (((JSONObject) o).getString("userId").equals(userId)) list.add((JSONObject) o);
        }
        return list;
    }
}
