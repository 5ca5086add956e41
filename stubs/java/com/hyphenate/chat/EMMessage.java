// Stand-in for the Hyphenate chat SDK's message (the SDK and its cloud can't be had): the stand-in
// stores it and carries it between users through the server stand-in's chat relay as JSON.
package com.hyphenate.chat;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.hyphenate.EMCallBack;

import java.util.UUID;

public class EMMessage implements Parcelable {
    public enum Type {TXT, IMAGE, VIDEO, LOCATION, VOICE, FILE, CMD}

    public enum Status {SUCCESS, FAIL, INPROGRESS, CREATE}

    public enum Direct {SEND, RECEIVE}

    public enum ChatType {Chat, GroupChat, ChatRoom}

    private Type type;
    private Direct direct = Direct.SEND;
    private ChatType chatType = ChatType.Chat;
    private Status status = Status.CREATE;
    private String msgId;
    private String from;
    private String to;
    private long msgTime;
    private boolean unread;
    private EMMessageBody body;
    private JSONObject attributes = new JSONObject();
    EMCallBack callback;

    public static EMMessage createSendMessage(Type type) {
        EMMessage message = new EMMessage();
        message.type = type;
        message.msgId = UUID.randomUUID().toString();
        message.from = EMClient.getInstance().getCurrentUser();
        message.msgTime = System.currentTimeMillis();
        return message;
    }

    private static EMMessage create(Type type, EMMessageBody body, String to) {
        EMMessage message = createSendMessage(type);
        message.addBody(body);
        message.setTo(to);
        return message;
    }

    public static EMMessage createTxtSendMessage(String text, String to) {
        return create(Type.TXT, new EMTextMessageBody(text), to);
    }

    public static EMMessage createVoiceSendMessage(String path, int seconds, String to) {
        return create(Type.VOICE, new EMVoiceMessageBody(path, seconds), to);
    }

    public static EMMessage createImageSendMessage(String path, boolean original, String to) {
        return create(Type.IMAGE, new EMImageMessageBody(path), to);
    }

    public static EMMessage createVideoSendMessage(String path, String thumb, int seconds, String to) {
        return create(Type.VIDEO, new EMVideoMessageBody(path, thumb, seconds), to);
    }

    public static EMMessage createLocationSendMessage(double latitude, double longitude, String address, String to) {
        return create(Type.LOCATION, new EMLocationMessageBody(address, latitude, longitude), to);
    }

    public static EMMessage createFileSendMessage(String path, String to) {
        return create(Type.FILE, new EMNormalFileMessageBody(path), to);
    }

    public Type getType() {
        return type;
    }

    public EMMessageBody getBody() {
        return body;
    }

    public void addBody(EMMessageBody body) {
        this.body = body;
    }

    public String getMsgId() {
        return msgId;
    }

    public String getFrom() {
        return from;
    }

    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public long getMsgTime() {
        return msgTime;
    }

    public Direct direct() {
        return direct;
    }

    public ChatType getChatType() {
        return chatType;
    }

    public void setChatType(ChatType chatType) {
        this.chatType = chatType;
    }

    public Status status() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    public boolean isUnread() {
        return unread;
    }

    public void setUnread(boolean unread) {
        this.unread = unread;
    }

    public void setMessageStatusCallback(EMCallBack callback) {
        this.callback = callback;
    }

    public void setAttribute(String key, String value) {
        attributes.put(key, value);
    }

    public void setAttribute(String key, long value) {
        attributes.put(key, value);
    }

    public String getStringAttribute(String key, String defaultValue) {
        return attributes.containsKey(key) ? attributes.getString(key) : defaultValue;
    }

    /** Marks a message the relay delivered to this user. */
    void received() {
        direct = Direct.RECEIVE;
        status = Status.SUCCESS;
        unread = true;
    }

    /** The id of the conversation this message belongs to on this device. */
    String conversationId() {
        return direct == Direct.RECEIVE && chatType == ChatType.Chat ? from : to;
    }

    JSONObject toJson() {
        JSONObject json = new JSONObject();
        json.put("msgId", msgId);
        json.put("from", from);
        json.put("to", to);
        json.put("type", type.name());
        json.put("chatType", chatType.name());
        json.put("direct", direct.name());
        json.put("status", status.name());
        json.put("time", msgTime);
        json.put("unread", unread);
        json.put("attrs", attributes);
        json.put("body", body == null ? new JSONObject() : body.data);
        return JSON.parseObject(json.toJSONString());
    }

    static EMMessage fromJson(JSONObject json) {
        EMMessage message = new EMMessage();
        message.type = Type.valueOf(json.getString("type"));
        message.msgId = json.getString("msgId");
        message.from = json.getString("from");
        message.to = json.getString("to");
        message.chatType = ChatType.valueOf(json.containsKey("chatType") ? json.getString("chatType") : "Chat");
        message.direct = Direct.valueOf(json.containsKey("direct") ? json.getString("direct") : "RECEIVE");
        message.status = Status.valueOf(json.containsKey("status") ? json.getString("status") : "SUCCESS");
        message.msgTime = json.getLongValue("time");
        message.unread = json.getBooleanValue("unread");
        if (json.getJSONObject("attrs") != null) message.attributes = json.getJSONObject("attrs");
        message.body = EMMessageBody.create(message.type, json.containsKey("body") ? json.getJSONObject("body") : new JSONObject());
        return message;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(toJson().toJSONString());
    }

    public static final Creator<EMMessage> CREATOR = new Creator<EMMessage>() {
        public EMMessage createFromParcel(Parcel in) {
            return fromJson(JSON.parseObject(in.readString()));
        }

        public EMMessage[] newArray(int size) {
            return new EMMessage[size];
        }
    };

    @Override
    public String toString() {
        return "msg{from:" + from + ", to:" + to + ", type:" + type + "}";
    }
}
