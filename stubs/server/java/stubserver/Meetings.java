// Stand-in for RayChat's backend meeting endpoints (no real server can be had): phone conferences the
// server would dial, and video meetings with the Nemo conference number their first attendee stores.
package stubserver;

import static stubserver.RayChatServer.data;
import static stubserver.RayChatServer.ret;
import static stubserver.RayChatServer.user;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Phone conferences live in data "conferences" ({cId, cName, cMark, type, typeName, password, expectTime,
 * updateTime, startTime, endTime, createTime, creater, status "0" new / "1" running / "2" ended, members
 * [{mId, mName, mPhone, mMark, raydaid, avatar}]}); video meetings in "videoConferences" ({id, name, remark,
 * updateTime, creater, confNum, confPwd, members [raydaid]}). Ids come from the "meetingSeq" counter.
 */
public class Meetings {

    public static void register() {
        RayChatServer.ENDPOINTS.put("getConferenceList.do", Meetings::conferences);
        RayChatServer.ENDPOINTS.put("insertConference.do", Meetings::insertConference);
        RayChatServer.ENDPOINTS.put("updateConference.do", Meetings::updateConference);
        RayChatServer.ENDPOINTS.put("startConference.do", (p, ex) -> status(conference(p.getString("cid")), "0", "1", "startTime"));
        RayChatServer.ENDPOINTS.put("closeConference.do", (p, ex) -> status(conference(p.getString("id")), "1", "2", "endTime"));
        RayChatServer.ENDPOINTS.put("cancelConference.do", Meetings::cancelConference);
        RayChatServer.ENDPOINTS.put("insertMembers.do", Meetings::insertMembers);
        RayChatServer.ENDPOINTS.put("deleteMember.do", Meetings::deleteMember);
        RayChatServer.ENDPOINTS.put("getVideoConferenceList.do", Meetings::videoConferences);
        RayChatServer.ENDPOINTS.put("insertVideoConference.do", Meetings::insertVideoConference);
        RayChatServer.ENDPOINTS.put("getNemo.do", Meetings::getNemo);
        RayChatServer.ENDPOINTS.put("uploadNemo.do", Meetings::uploadNemo);
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    static synchronized String nextId() {
        int id = data.getIntValue("meetingSeq") + 1;
        data.put("meetingSeq", id);
        return String.valueOf(id);
    }

    static JSONArray list(String key) {
        if (!data.containsKey(key)) data.put(key, new JSONArray());
        return data.getJSONArray(key);
    }

    static JSONObject find(String key, String idField, String id) {
        for (Object o : list(key)) {
            if (((JSONObject) o).getString(idField).equals(id)) return (JSONObject) o;
        }
        return null;
    }

    static JSONObject conference(String cId) {
        return find("conferences", "cId", cId);
    }

    static boolean isMember(JSONObject conf, String raydaid) {
        if (raydaid != null && raydaid.equals(conf.getString("creater"))) return true;
        for (Object m : conf.getJSONArray("members")) {
            if (raydaid != null && raydaid.equals(((JSONObject) m).getString("raydaid"))) return true;
        }
        return false;
    }

    /** {raydaid[, id]}: the user's conferences, or just the one with that id. */
    static JSONObject conferences(JSONObject p, HttpExchange ex) {
        JSONArray confs = new JSONArray();
        for (Object o : list("conferences")) {
            JSONObject c = (JSONObject) o;
            if (p.containsKey("id") ? c.getString("cId").equals(p.getString("id")) : isMember(c, p.getString("raydaid"))) confs.add(c);
        }
        return ret(1).fluentPut("confs", confs);
    }

    /** Adds the users named (comma-separated) who are not members yet; false if one is unknown. */
    static boolean addMembers(JSONObject conf, String names) {
        JSONArray members = conf.getJSONArray("members");
        for (String name : names.split(",")) {
            JSONObject u = user("raydaid", name);
            if (u == null) return false;
            if (members.stream().anyMatch(m -> name.equals(((JSONObject) m).getString("raydaid")))) continue;
            members.add(new JSONObject(true).fluentPut("mId", nextId()).fluentPut("mName", u.getString("nickName")).fluentPut("mPhone", u.getString("tel"))
                    .fluentPut("mMark", "").fluentPut("raydaid", name).fluentPut("avatar", u.getString("avatar")));
        }
        return true;
    }

    /** Type "1" (booked) needs an expect_time; "0" starts when its creator starts it. */
    static String checkType(String type, String expectTime) {
        if (!"0".equals(type) && !"1".equals(type)) return null;
        if ("1".equals(type) && (expectTime == null || expectTime.isEmpty())) return null;
        return "1".equals(type) ? "预约式" : "主动式";
    }

    static JSONObject insertConference(JSONObject p, HttpExchange ex) {
        String name = p.getString("name"), members = p.getString("allMemberVo"), typeName = checkType(p.getString("type"), p.getString("expect_time"));
        if (name == null || name.isEmpty() || user("raydaid", p.getString("creater")) == null || members == null || members.isEmpty() || typeName == null) return ret(0);
        String time = now();
        JSONObject conf = new JSONObject(true).fluentPut("cId", nextId()).fluentPut("cName", name).fluentPut("cMark", p.getString("remark"))
                .fluentPut("type", p.getString("type")).fluentPut("typeName", typeName).fluentPut("password", p.getString("conpassword"))
                .fluentPut("expectTime", p.getString("expect_time")).fluentPut("updateTime", time).fluentPut("startTime", "").fluentPut("endTime", "")
                .fluentPut("createTime", time).fluentPut("creater", p.getString("creater")).fluentPut("status", "0").fluentPut("members", new JSONArray());
        if (!addMembers(conf, members)) return ret(0);
        list("conferences").add(conf);
        return ret(1).fluentPut("confs", new JSONArray().fluentAdd(conf));
    }

    static JSONObject updateConference(JSONObject p, HttpExchange ex) {
        JSONObject conf = conference(p.getString("id"));
        String name = p.getString("name"), typeName = checkType(p.getString("type"), p.getString("expect_time"));
        if (conf == null || name == null || name.isEmpty() || typeName == null) return ret(0);
        conf.fluentPut("cName", name).fluentPut("cMark", p.getString("remark")).fluentPut("type", p.getString("type")).fluentPut("typeName", typeName)
                .fluentPut("password", p.getString("password")).fluentPut("expectTime", p.getString("expect_time")).fluentPut("updateTime", now());
        return ret(1);
    }

    /** Moves a conference from one status to the next (start: new to running, close: running to ended). */
    static JSONObject status(JSONObject conf, String from, String to, String timeField) {
        if (conf == null || !from.equals(conf.getString("status"))) return ret(0);
        conf.fluentPut("status", to).fluentPut(timeField, now());
        return ret(1);
    }

    static JSONObject cancelConference(JSONObject p, HttpExchange ex) {
        return ret(list("conferences").remove(conference(p.getString("id"))) ? 1 : 0);
    }

    static JSONObject insertMembers(JSONObject p, HttpExchange ex) {
        JSONObject conf = conference(p.getString("id"));
        String ids = p.getString("memberIds");
        return ret(conf != null && ids != null && !ids.isEmpty() && addMembers(conf, ids) ? 1 : 0);
    }

    /** {id}: the member record's mId, in whichever conference it is. */
    static JSONObject deleteMember(JSONObject p, HttpExchange ex) {
        for (Object o : list("conferences")) {
            for (Iterator<Object> it = ((JSONObject) o).getJSONArray("members").iterator(); it.hasNext(); ) {
                if (((JSONObject) it.next()).getString("mId").equals(p.getString("id"))) {
                    it.remove();
                    return ret(1);
                }
            }
        }
        return ret(0);
    }

    static JSONObject videoReply(JSONObject v) {
        JSONObject r = new JSONObject(true);
        for (String key : new String[]{"id", "name", "remark", "updateTime", "creater", "confNum", "confPwd"}) r.put(key, v.get(key));
        JSONArray members = new JSONArray();
        for (Object raydaid : v.getJSONArray("members")) {
            JSONObject u = user("raydaid", (String) raydaid), m = new JSONObject(true).fluentPut("cid", v.getString("id"));
            for (String key : new String[]{"nickName", "raydaid", "province", "city", "dept", "job", "avatar"}) m.put(key, u.get(key));
            members.add(m.fluentPut("avatar_status", "0"));
        }
        return r.fluentPut("members", members);
    }

    /** {raydaid[, id]}: the user's video meetings, or just the one with that id. */
    static JSONObject videoConferences(JSONObject p, HttpExchange ex) {
        JSONArray confs = new JSONArray();
        for (Object o : list("videoConferences")) {
            JSONObject v = (JSONObject) o;
            if (p.containsKey("id") ? v.getString("id").equals(p.getString("id")) : v.getJSONArray("members").contains(p.getString("raydaid"))) confs.add(videoReply(v));
        }
        return ret(1).fluentPut("videoConfs", confs);
    }

    /** {creater, name, memIds, groupids, remark}: the members are memIds plus every member of the groups named by groupid. */
    static JSONObject insertVideoConference(JSONObject p, HttpExchange ex) {
        String name = p.getString("name");
        if (name == null || name.isEmpty() || user("raydaid", p.getString("creater")) == null) return ret(0);
        Set<String> members = new LinkedHashSet<>();
        members.add(p.getString("creater"));
        for (String id : String.valueOf(p.getString("memIds")).split(",")) {
            if (user("raydaid", id) != null) members.add(id);
        }
        for (String groupid : String.valueOf(p.getString("groupids")).split(",")) {
            JSONObject g = ChatRelay.group(groupid);
            if (g != null) members.addAll(g.getJSONArray("members").toJavaList(String.class));
        }
        if (members.size() < 2) return ret(0);
        JSONObject v = new JSONObject(true).fluentPut("id", nextId()).fluentPut("name", name).fluentPut("remark", p.getString("remark"))
                .fluentPut("updateTime", now()).fluentPut("creater", p.getString("creater")).fluentPut("confNum", "").fluentPut("confPwd", "")
                .fluentPut("members", new JSONArray(new ArrayList<Object>(members)));
        list("videoConferences").add(v);
        return ret(1).fluentPut("video", videoReply(v));
    }

    static JSONObject getNemo(JSONObject p, HttpExchange ex) {
        JSONObject v = find("videoConferences", "id", p.getString("id"));
        return v == null ? ret(0) : ret(1).fluentPut("confNum", v.getString("confNum")).fluentPut("confPwd", v.getString("confPwd"));
    }

    /** {id, confNum, confPwd}: the Nemo conference the meeting's attendees join from now on. */
    static JSONObject uploadNemo(JSONObject p, HttpExchange ex) {
        JSONObject v = find("videoConferences", "id", p.getString("id"));
        if (v == null || p.getString("confNum") == null || p.getString("confNum").isEmpty()) return ret(0);
        v.fluentPut("confNum", p.getString("confNum")).fluentPut("confPwd", p.getString("confPwd")).fluentPut("updateTime", now());
        return ret(1);
    }
}
