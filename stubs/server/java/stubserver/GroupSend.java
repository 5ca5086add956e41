// Stand-in for RayChat's own backend's group-send endpoint (pushMessageToApp.do), for tests and the start command.
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;

import static stubserver.RayChatServer.ret;
import static stubserver.RayChatServer.user;

/**
 * pushMessageToApp.do {from, target_type "users"|"chatgroups", target [ids], msg {type, ...}, action}:
 * hands the message to each target's conversation with the sender through the chat relay, as the
 * sender's chat client would have sent it (a chat group gets one group message, with the group's name,
 * for all its members).
 * msg.type "TXT" carries msg; "audio", "img", "video" and "file" carry the url, filename and secret
 * uploadFiles.do gave. Nothing is delivered unless every target is known.
 */
public class GroupSend {

    public static void register() {
        RayChatServer.ENDPOINTS.put("pushMessageToApp.do", GroupSend::push);
    }

    static JSONObject push(JSONObject p, HttpExchange ex) {
        JSONObject msg = p.getJSONObject("msg");
        JSONArray target = p.getJSONArray("target");
        boolean groups = "chatgroups".equals(p.getString("target_type"));
        String type = msg == null ? null : type(msg.getString("type"));
        if (type == null || target == null || target.isEmpty() || user("raydaid", p.getString("from")) == null) return ret(0);
        for (Object id : target) {
            if (groups ? ChatRelay.group((String) id) == null : user("raydaid", (String) id) == null) return ret(0);
        }
        for (Object id : target) {
            JSONObject attrs = new JSONObject().fluentPut("nickName", user("raydaid", p.getString("from")).getString("nickName"));
            if (groups) attrs.fluentPut("groupName", ChatRelay.group((String) id).getString("name")).fluentPut("groupType", ChatRelay.group((String) id).getString("type"));
            JSONObject one = new JSONObject().fluentPut("from", p.getString("from")).fluentPut("to", id).fluentPut("type", type)
                    .fluentPut("chatType", groups ? "GroupChat" : "Chat").fluentPut("body", body(type, msg)).fluentPut("attrs", attrs);
            if (ChatRelay.send(one, ex).getIntValue("ret") != 1) return ret(0);
        }
        return ret(1);
    }

    /** The chat message type for the msg type the app sends, or null. */
    private static String type(String type) {
        switch (String.valueOf(type)) {
            case "TXT": return "TXT";
            case "audio": return "VOICE";
            case "img": return "IMAGE";
            case "video": return "VIDEO";
            case "file": return "FILE";
            default: return null;
        }
    }

    /** The relayed body's fields (as the chat stand-in's bodies keep them). */
    private static JSONObject body(String type, JSONObject msg) {
        JSONObject body = new JSONObject();
        if (type.equals("TXT")) return body.fluentPut("message", msg.getString("msg"));
        body.put("remoteUrl", msg.getString("url"));
        body.put("fileName", msg.getString("filename"));
        body.put("secret", msg.getString("secret"));
        if (msg.containsKey("length")) body.put("length", msg.getIntValue("length"));
        if (msg.containsKey("file_length")) body.put("fileLength", msg.getLongValue("file_length"));
        if (type.equals("FILE")) body.put("fileLength", msg.getLongValue("size"));
        return body;
    }
}
