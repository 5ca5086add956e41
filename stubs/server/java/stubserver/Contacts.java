// Stand-in for the backend's contacts and call endpoints: profiles, virtual-number binding, call records.
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static stubserver.RayChatServer.ret;
import static stubserver.RayChatServer.user;

/** Call records and bindings live in memory; a binding's virtual number rings the callee. */
public class Contacts {

    static final int PAGE = 10;
    /** "from|to" to its binding {appid, bindid, ani_vnum, from, to, state}. */
    public static final Map<String, JSONObject> BINDINGS = new HashMap<>();
    /** Call records, oldest first: {id, fromId, toId, startTime, type, fromPhone, hangup}. */
    public static final List<JSONObject> CALLS = new ArrayList<>();
    static int nextId = 1;

    static void register() {
        RayChatServer.ENDPOINTS.put("queryByRaydaid.do", Contacts::queryByRaydaid);
        RayChatServer.ENDPOINTS.put("binding.do", Contacts::binding);
        RayChatServer.ENDPOINTS.put("aniCalled.do", (p, ex) -> ani(p, "2"));
        RayChatServer.ENDPOINTS.put("aniCanceled.do", (p, ex) -> ani(p, null));
        RayChatServer.ENDPOINTS.put("addCallRecord.do", Contacts::addCallRecord);
        RayChatServer.ENDPOINTS.put("queryCallRecords.do", Contacts::queryCallRecords);
        RayChatServer.ENDPOINTS.put("deleteCallRecord.do", Contacts::deleteCallRecord);
    }

    static JSONObject queryByRaydaid(JSONObject p, HttpExchange ex) {
        JSONObject u = user("raydaid", p.getString("raydaid"));
        if (u == null) return ret(0);
        JSONObject r = ret(1);
        r.putAll(u);
        r.remove("pwd");
        return r.fluentPut("updatetime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
    }

    /** Binds one virtual number per caller and callee (a user or a plain number of 7 digits or more). */
    static synchronized JSONObject binding(JSONObject p, HttpExchange ex) {
        String from = p.getString("fromRaydaid"), toId = p.getString("toRaydaid"), toPhone = p.getString("toPhone");
        String to = toId != null && !toId.isEmpty() ? toId : toPhone;
        if (user("raydaid", from) == null) return ret(0).fluentPut("tip", "主叫用户不存在");
        if (to == null || to.isEmpty() || (toId != null && !toId.isEmpty() && user("raydaid", toId) == null)) {
            return ret(0).fluentPut("tip", "被叫号码不存在");
        }
        // short numbers (service lines) get no virtual number: the caller dials them directly
        if ((toId == null || toId.isEmpty()) && to.length() < 7) return ret(1).fluentPut("bindType", "0");
        JSONObject b = BINDINGS.get(from + "|" + to);
        if (b == null) {
            int n = BINDINGS.size() + 1;
            b = new JSONObject(true).fluentPut("bindType", "9").fluentPut("appid", p.getString("appid"))
                    .fluentPut("bindid", "b" + n).fluentPut("ani_vnum", String.format("170%08d", n))
                    .fluentPut("from", from).fluentPut("to", to).fluentPut("state", "1");
            BINDINGS.put(from + "|" + to, b);
        }
        JSONObject r = ret(1);
        for (String key : Arrays.asList("bindType", "appid", "bindid", "ani_vnum")) r.put(key, b.get(key));
        return r;
    }

    /** state "2" once the call is answered; null removes the binding. */
    static synchronized JSONObject ani(JSONObject p, String state) {
        for (Map.Entry<String, JSONObject> e : BINDINGS.entrySet()) {
            if (e.getValue().getString("bindid").equals(p.getString("bindid"))) {
                if (state == null) BINDINGS.remove(e.getKey());
                else e.getValue().put("state", state);
                return ret(1);
            }
        }
        return ret(0);
    }

    static synchronized JSONObject addCallRecord(JSONObject p, HttpExchange ex) {
        if (user("raydaid", p.getString("fromId")) == null && user("raydaid", p.getString("toId")) == null) return ret(0);
        JSONObject c = new JSONObject(true).fluentPut("id", String.valueOf(nextId++));
        for (String key : Arrays.asList("fromId", "toId", "startTime", "type", "fromPhone", "duration")) c.put(key, p.getString(key) == null ? "" : p.getString(key));
        c.put("hangup", "1".equals(p.getString("hangup")) ? "1" : "0");
        CALLS.add(c);
        return ret(1);
    }

    /** Page num (from 0) of raydaid's calls, newest first; the other party is named in each. */
    static synchronized JSONObject queryCallRecords(JSONObject p, HttpExchange ex) {
        String me = p.getString("raydaid");
        int num = p.getIntValue("num");
        JSONArray list = new JSONArray();
        int seen = 0;
        for (int i = CALLS.size() - 1; i >= 0 && list.size() < PAGE; i--) {
            JSONObject c = CALLS.get(i);
            boolean out = me.equals(c.getString("fromId"));
            if (!out && !me.equals(c.getString("toId"))) continue;
            if (seen++ < num * PAGE) continue;
            String other = !out ? c.getString("fromId") : c.getString("toId").isEmpty() ? c.getString("fromPhone") : c.getString("toId");
            JSONObject u = user("raydaid", other);
            list.add(new JSONObject(true).fluentPut("id", c.getString("id"))
                    .fluentPut("nickName", u != null ? u.getString("nickName") : c.getString("fromPhone"))
                    .fluentPut("raydaid", other).fluentPut("startTime", c.getString("startTime"))
                    .fluentPut("type", out ? "0" : "1").fluentPut("dept", u != null ? u.getString("dept") : "")
                    .fluentPut("job", u != null ? u.getString("job") : "").fluentPut("hangup", c.getString("hangup")));
        }
        return ret(1).fluentPut("calls", list);
    }

    /** type "all" removes all of raydaid's calls, "part" those in callIds. */
    static synchronized JSONObject deleteCallRecord(JSONObject p, HttpExchange ex) {
        String me = p.getString("raydaid");
        List<String> ids = Arrays.asList(String.valueOf(p.getString("callIds")).split(","));
        boolean all = "all".equals(p.getString("type"));
        int before = CALLS.size();
        CALLS.removeIf(c -> (me.equals(c.getString("fromId")) || me.equals(c.getString("toId")))
                && (all || ids.contains(c.getString("id"))));
        return ret(CALLS.size() < before ? 1 : 0);
    }
}
