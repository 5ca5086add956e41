package com.talvinor.raychat;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import stubserver.ChatRelay;
import stubserver.RayChatServer;

/** Plays the other side of a chat: what another user's client sends to the server stand-in. */
public abstract class ChatTestBase extends AppTestBase {

    private static final OkHttpClient HTTP = new OkHttpClient();

    /** Sends a message of the given type from one user as that user's client does; returns it. */
    protected static JSONObject relay(String from, String to, String type, JSONObject body) throws IOException {
        return relay(from, to, type, body, new JSONObject());
    }

    /** The same with the message's attributes. */
    protected static JSONObject relay(String from, String to, String type, JSONObject body, JSONObject attrs) throws IOException {
        JSONObject msg = new JSONObject().fluentPut("from", from).fluentPut("to", to).fluentPut("type", type)
                .fluentPut("body", body).fluentPut("attrs", attrs.fluentPut("nickName", RayChatServer.user("raydaid", from).getString("nickName")));
        return post("chatSend.do", RequestBody.create(MediaType.parse("application/json"), msg.toJSONString()));
    }

    /** Sends a text to a group as a member's client does (ChatActivity puts the group's name on it). */
    protected static JSONObject relayToGroup(String from, String groupId, String groupName, String text) throws IOException {
        JSONObject msg = new JSONObject().fluentPut("from", from).fluentPut("to", groupId).fluentPut("type", "TXT").fluentPut("chatType", "GroupChat")
                .fluentPut("body", new JSONObject().fluentPut("message", text)).fluentPut("attrs", new JSONObject().fluentPut("groupName", groupName)
                        .fluentPut("groupType", "1").fluentPut("nickName", RayChatServer.user("raydaid", from).getString("nickName")));
        return post("chatSend.do", RequestBody.create(MediaType.parse("application/json"), msg.toJSONString()));
    }

    protected static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    protected static String title(Activity activity) {
        return text(activity.getWindow().getDecorView(), R.id.tv_title);
    }

    /** The position of the messages tab's row for the conversation shown under that name, or -1. */
    private static int conversationPosition(Activity main, String name) {
        ListView list = (ListView) main.findViewById(R.id.list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (text(list.getAdapter().getView(i, null, list), R.id.name).equals(name)) return i;
        }
        return -1;
    }

    /** The messages tab's row for the conversation shown under that name, or null. */
    protected static View conversationRow(Activity main, String name) {
        ListView list = (ListView) main.findViewById(R.id.list);
        int position = conversationPosition(main, name);
        return position < 0 ? null : list.getAdapter().getView(position, null, list);
    }

    /** Opens the conversation shown under that name from the messages tab. */
    protected static Activity openConversation(Activity main, String name) throws Exception {
        int position = conversationPosition(main, name);
        ((ListView) main.findViewById(R.id.list)).performItemClick(conversationRow(main, name), position, position);
        return launch(nextStarted(main));
    }

    /** Uploads a file as a client does before sending it; returns the body fields of a file message. */
    protected static JSONObject upload(String user, String name, byte[] bytes) throws IOException {
        JSONObject reply = post("uploadFiles.do", new MultipartBody.Builder().setType(MultipartBody.FORM).addFormDataPart("raydaid", user)
                .addFormDataPart("file", name, RequestBody.create(MediaType.parse("application/octet-stream"), bytes)).build());
        return new JSONObject().fluentPut("fileName", name).fluentPut("fileLength", bytes.length).fluentPut("remoteUrl", reply.getString("url"));
    }

    protected static byte[] download(String url) throws IOException {
        try (Response response = HTTP.newCall(new Request.Builder().url(url).build()).execute()) {
            return response.body().bytes();
        }
    }

    /** The message queued for the user whose body has the given field value, or null. */
    protected static JSONObject queued(String user, String field, Object value) {
        for (Object o : ChatRelay.queued(user)) {
            if (value.equals(((JSONObject) o).getJSONObject("body").get(field))) return (JSONObject) o;
        }
        return null;
    }

    private static JSONObject post(String endpoint, RequestBody body) throws IOException {
        Request request = new Request.Builder().url(RayChatServer.host() + "CRM/messenger/" + endpoint).post(body).build();
        try (Response response = HTTP.newCall(request).execute()) {
            return JSON.parseObject(response.body().string());
        }
    }
}
