// Stand-in for the Hyphenate chat cloud (which can't be had) and for the group, upload and customer
// service endpoints of RayChat's own backend, for tests and the start command.
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import static stubserver.RayChatServer.FILES;
import static stubserver.RayChatServer.data;
import static stubserver.RayChatServer.ret;
import static stubserver.RayChatServer.user;

/**
 * The chat relay: chatSend.do takes a message (JSON) from a client and queues it for its addressee,
 * or for every other member of its group ("chatType":"GroupChat", "to" = groupid);
 * chatFetch.do {user} hands a user's queue over and empties it. Groups come from data.json's
 * "groups" (members are raydaids; type "1" ordinary, "0" preset).
 */
public class ChatRelay {
    public static final Map<String, JSONArray> QUEUES = new HashMap<>();

    public static void register() {
        RayChatServer.ENDPOINTS.put("chatSend.do", ChatRelay::send);
        RayChatServer.ENDPOINTS.put("chatFetch.do", ChatRelay::fetch);
        RayChatServer.ENDPOINTS.put("uploadFiles.do", ChatRelay::upload);
        RayChatServer.ENDPOINTS.put("queryOnlineSerivice.do", (p, ex) -> ret(1).fluentPut("service",
                data.getJSONObject("service").getString("service")).fluentPut("hotLine", data.getJSONObject("service").getString("hotLine")));
        RayChatServer.ENDPOINTS.put("getGroupAndMembersList.do", ChatRelay::groups);
        RayChatServer.ENDPOINTS.put("updateGroupChat.do", ChatRelay::rename);
        RayChatServer.ENDPOINTS.put("removeUsersFromGroupChat.do", ChatRelay::removeMembers);
        RayChatServer.ENDPOINTS.put("deleteGroupChatById.do", ChatRelay::delete);
        RayChatServer.ENDPOINTS.put("createGroupChat.do", ChatRelay::create);
        RayChatServer.ENDPOINTS.put("addMembersToGroupChat.do", ChatRelay::addMembers);
        RayChatServer.ENDPOINTS.put("removeMemFromGroup.do", ChatRelay::leavePreset);
    }

    /** What is queued for the user and not yet fetched (a copy). */
    public static synchronized JSONArray queued(String user) {
        JSONArray queue = QUEUES.get(user);
        return queue == null ? new JSONArray() : (JSONArray) queue.clone();
    }

    static synchronized JSONObject send(JSONObject msg, HttpExchange ex) {
        if (!msg.containsKey("msgId")) msg.put("msgId", UUID.randomUUID().toString());
        if (!msg.containsKey("time")) msg.put("time", System.currentTimeMillis());
        List<String> to = new ArrayList<>();
        if ("GroupChat".equals(msg.getString("chatType"))) {
            JSONObject group = group(msg.getString("to"));
            if (group == null || !group.getJSONArray("members").contains(msg.getString("from"))) return ret(0);
            to.addAll(group.getJSONArray("members").toJavaList(String.class));
            to.remove(msg.getString("from"));
        } else {
            if (user("raydaid", msg.getString("to")) == null) return ret(0);
            to.add(msg.getString("to"));
        }
        for (String user : to) QUEUES.computeIfAbsent(user, k -> new JSONArray()).add(msg);
        return ret(1);
    }

    static synchronized JSONObject fetch(JSONObject p, HttpExchange ex) {
        JSONArray msgs = QUEUES.remove(p.getString("user"));
        return ret(1).fluentPut("msgs", msgs == null ? new JSONArray() : msgs);
    }

    /** Keeps the file under a new unique name on the assets host (chatfiles/). */
    static JSONObject upload(JSONObject p, HttpExchange ex) {
        String name = p.getString("file");
        if (name == null || !FILES.containsKey(name)) return new JSONObject().fluentPut("ret", "0");
        String uuid = UUID.randomUUID().toString();
        String stored = uuid + (name.contains(".") ? name.substring(name.lastIndexOf('.')) : "");
        FILES.put(stored, FILES.remove(name));
        return new JSONObject(true).fluentPut("ret", "1").fluentPut("share-secret", Long.toHexString(RayChatServer.RND.nextLong()))
                .fluentPut("uuid", uuid).fluentPut("url", "http://" + ex.getRequestHeaders().getFirst("Host") + "/ChatAssets/chatfiles/" + stored);
    }

    /** {groupid, type}: that group with its creator's nickName; {raydaid, type=1}: the user's groups; {raydaid}: the user's preset groups. */
    static JSONObject groups(JSONObject p, HttpExchange ex) {
        JSONArray list = new JSONArray();
        String groupid = p.getString("groupid");
        for (Object o : data.getJSONArray("groups")) {
            JSONObject g = (JSONObject) o;
            boolean match = groupid != null ? groupid.equals(g.getString("groupid"))
                    : g.getJSONArray("members").contains(p.getString("raydaid")) && g.getString("type").equals("1".equals(p.getString("type")) ? "1" : "0");
            if (!match) continue;
            JSONObject reply = new JSONObject(true);
            for (String key : Arrays.asList("id", "groupid", "name", "creater", "remark", "updateTime")) reply.put(key, g.get(key));
            JSONArray members = new JSONArray();
            for (Object raydaid : g.getJSONArray("members")) {
                JSONObject u = user("raydaid", (String) raydaid), m = new JSONObject(true);
                for (String key : Arrays.asList("raydaid", "nickName", "province", "job", "dept", "avatar", "city")) m.put(key, u.get(key));
                members.add(m.fluentPut("cid", "").fluentPut("avatar_status", "0"));
            }
            reply.put("members", members);
            if (groupid != null) reply.put("nickName", user("raydaid", g.getString("creater")).getString("nickName"));
            list.add(reply);
        }
        if (groupid != null && list.isEmpty()) return ret(0);
        return ret(1).fluentPut("groups", list);
    }

    static JSONObject rename(JSONObject p, HttpExchange ex) {
        JSONObject g = group(p.getString("groupid"));
        if (g == null || p.getString("groupname") == null || p.getString("groupname").isEmpty()) return ret(0);
        g.put("name", p.getString("groupname"));
        return ret(1);
    }

    /** {groupid, usernames}: usernames comma-separated. */
    static JSONObject removeMembers(JSONObject p, HttpExchange ex) {
        JSONObject g = group(p.getString("groupid"));
        if (g == null) return ret(0);
        g.getJSONArray("members").removeAll(Arrays.asList(p.getString("usernames").split(",")));
        return ret(1);
    }

    static JSONObject delete(JSONObject p, HttpExchange ex) {
        for (Iterator<Object> it = data.getJSONArray("groups").iterator(); it.hasNext(); ) {
            if (((JSONObject) it.next()).getString("groupid").equals(p.getString("groupid"))) {
                it.remove();
                return ret(1);
            }
        }
        return ret(0);
    }

    /** {raydaid, members[], groupname, type}: a new group of the creator and the members; an empty name becomes the first nicknames. */
    static synchronized JSONObject create(JSONObject p, HttpExchange ex) {
        JSONArray members = new JSONArray();
        members.add(p.getString("raydaid"));
        for (Object m : p.getJSONArray("members")) if (!members.contains(m) && user("raydaid", (String) m) != null) members.add(m);
        if (user("raydaid", p.getString("raydaid")) == null || members.size() < 2) return ret(0);
        int id = 0;
        long groupid = 0;
        for (Object o : data.getJSONArray("groups")) {
            id = Math.max(id, ((JSONObject) o).getIntValue("id"));
            groupid = Math.max(groupid, ((JSONObject) o).getLongValue("groupid"));
        }
        String name = p.getString("groupname");
        if (name == null || name.isEmpty()) {
            List<String> nicks = new ArrayList<>();
            for (Object m : members.subList(0, Math.min(3, members.size()))) nicks.add(user("raydaid", (String) m).getString("nickName"));
            name = String.join("、", nicks);
        }
        JSONObject g = new JSONObject(true).fluentPut("id", id + 1).fluentPut("groupid", String.valueOf(groupid + 1)).fluentPut("name", name)
                .fluentPut("creater", p.getString("raydaid")).fluentPut("remark", p.getString("desc") == null ? "" : p.getString("desc"))
                .fluentPut("type", "0".equals(p.getString("type")) ? "0" : "1")
                .fluentPut("updateTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())).fluentPut("members", members);
        data.getJSONArray("groups").add(g);
        return ret(1).fluentPut("groupid", g.getString("groupid"));
    }

    /** {groupid, usernames[]}: adds the users not yet in the group. */
    static synchronized JSONObject addMembers(JSONObject p, HttpExchange ex) {
        JSONObject g = group(p.getString("groupid"));
        if (g == null) return ret(0);
        for (Object m : p.getJSONArray("usernames")) {
            if (user("raydaid", (String) m) == null) return ret(0);
            if (!g.getJSONArray("members").contains(m)) g.getJSONArray("members").add(m);
        }
        return ret(1);
    }

    /** {id = groupid, raydaid}: the user leaves a preset group. */
    static synchronized JSONObject leavePreset(JSONObject p, HttpExchange ex) {
        JSONObject g = group(p.getString("id"));
        if (g == null || !g.getJSONArray("members").remove(p.getString("raydaid"))) return ret(0);
        return ret(1);
    }

    static JSONObject group(String groupid) {
        for (Object o : data.getJSONArray("groups")) {
            if (((JSONObject) o).getString("groupid").equals(groupid)) return (JSONObject) o;
        }
        return null;
    }
}
