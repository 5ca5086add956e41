// Stand-in for the Hyphenate chat SDK's chat manager: the logged-in user's conversations, kept in
// a file per user; messages sent go through the server stand-in's chat relay (a file body's file
// is uploaded first) and messages fetched from it are stored and handed to the listeners.
package com.hyphenate.chat;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.hyphenate.EMCallBack;
import com.hyphenate.util.PathUtil;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class EMChatManager {
    private final Map<String, EMConversation> conversations = new HashMap<>();
    private final List<EMMessageListener> listeners = new CopyOnWriteArrayList<>();
    private File dir;
    private String loadedUser;

    synchronized void reset(File dir) {
        this.dir = dir;
        conversations.clear();
        loadedUser = null;
        listeners.clear();
    }

    public void loadAllConversations() {
        load();
    }

    public synchronized Map<String, EMConversation> getAllConversations() {
        load();
        return new HashMap<>(conversations);
    }

    public EMConversation getConversation(String id) {
        return getAllConversations().get(id);
    }

    public EMConversation getConversation(String id, EMConversation.EMConversationType type) {
        return getConversation(id, type, false);
    }

    public synchronized EMConversation getConversation(String id, EMConversation.EMConversationType type, boolean create) {
        load();
        EMConversation conversation = conversations.get(id);
        if (conversation == null && create) {
            conversation = new EMConversation(id, type);
            conversations.put(id, conversation);
        }
        return conversation;
    }

    public EMMessage getMessage(String msgId) {
        for (EMConversation conversation : getAllConversations().values()) {
            for (EMMessage message : conversation.getAllMessages()) {
                if (message.getMsgId().equals(msgId)) return message;
            }
        }
        return null;
    }

    public void addMessageListener(EMMessageListener listener) {
        listeners.add(listener);
    }

    public void removeMessageListener(EMMessageListener listener) {
        listeners.remove(listener);
    }

    /** Stores the message (commands are not stored) and relays it on a worker thread. */
    public void sendMessage(final EMMessage message) {
        // Each send here is one HTTP post on a new thread, tried once; the Hyphenate SDK sends
        // over its own connection to its chat server.
        message.setStatus(EMMessage.Status.INPROGRESS);
        if (message.getType() != EMMessage.Type.CMD) {
            getConversation(message.getTo(), typeOf(message), true).insertMessage(message);
        }
        final JSONObject json = message.toJson();
        new Thread(new Runnable() {
            public void run() {
                boolean sent = false;
                try {
                    if (message.getBody() instanceof EMFileMessageBody) upload((EMFileMessageBody) message.getBody(), json);
                    sent = EMClient.getInstance().post("chatSend.do", RequestBody.create(
                            MediaType.parse("application/json; charset=utf-8"), json.toJSONString())).getIntValue("ret") == 1;
                } catch (Exception e) {
                    // reported as a failed send below
                }
                message.setStatus(sent ? EMMessage.Status.SUCCESS : EMMessage.Status.FAIL);
                save();
                // Only success or error reaches the callback here, with onProgress never called
                // during a send, while the Hyphenate SDK reports a file message's upload progress
                // through it.
                if (message.callback != null) {
                    if (sent) message.callback.onSuccess();
                    else message.callback.onError(300, "send failed");
                }
            }
        }).start();
    }

    /** Downloads the file body's file to its local path on a worker thread, reporting through the message's callback. */
    public void downloadAttachment(final EMMessage message) {
        new Thread(new Runnable() {
            public void run() {
                EMFileMessageBody body = (EMFileMessageBody) message.getBody();
                EMCallBack callback = message.callback;
                try {
                    EMClient.getInstance().download(body.getRemoteUrl(), new File(body.getLocalUrl()), callback);
                } catch (Exception e) {
                    if (callback != null) callback.onError(400, String.valueOf(e));
                    return;
                }
                if (callback != null) callback.onSuccess();
            }
        }).start();
    }

    private void upload(EMFileMessageBody body, JSONObject json) throws IOException {
        File file = new File(body.getLocalUrl());
        JSONObject reply = EMClient.getInstance().post("uploadFiles.do", new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("raydaid", EMClient.getInstance().getCurrentUser())
                .addFormDataPart("file", file.getName(), RequestBody.create(MediaType.parse("application/octet-stream"), file)).build());
        if (!"1".equals(reply.getString("ret"))) throw new IOException("upload failed");
        body.data.put("remoteUrl", reply.getString("url"));
        body.data.put("secret", reply.getString("share-secret"));
        json.getJSONObject("body").putAll(body.data);
    }

    /** Stores the messages the relay delivered and hands them to the listeners. */
    void receive(JSONArray array) {
        List<EMMessage> messages = new ArrayList<>();
        List<EMMessage> cmds = new ArrayList<>();
        for (int i = 0; i < array.size(); i++) {
            EMMessage message = EMMessage.fromJson(array.getJSONObject(i));
            message.received();
            if (message.getChatType() == EMMessage.ChatType.GroupChat
                    && EMClient.getInstance().groupManager().isBlocked(message.getTo())) continue;
            if (message.getType() == EMMessage.Type.CMD) {
                cmds.add(message);
                continue;
            }
            if (message.getBody() instanceof EMFileMessageBody) {
                EMFileMessageBody body = (EMFileMessageBody) message.getBody();
                File file = new File(PathUtil.getInstance().dirFor(message.getType()), message.getMsgId() + "_" + body.getFileName());
                body.setLocalUrl(file.getPath());
                if (message.getType() == EMMessage.Type.IMAGE || message.getType() == EMMessage.Type.VOICE) {
                    try {
                        EMClient.getInstance().download(body.getRemoteUrl(), file, null);
                    } catch (Exception e) {
                        // shown without its file; the viewers download it again
                    }
                }
            }
            EMConversation conversation = getConversation(message.conversationId(), typeOf(message), true);
            synchronized (conversation) {
                conversation.messages.add(message);
            }
            messages.add(message);
        }
        save();
        for (EMMessageListener listener : listeners) {
            if (!messages.isEmpty()) listener.onMessageReceived(messages);
            if (!cmds.isEmpty()) listener.onCmdMessageReceived(cmds);
        }
    }

    private static EMConversation.EMConversationType typeOf(EMMessage message) {
        return message.getChatType() == EMMessage.ChatType.GroupChat ? EMConversation.EMConversationType.GroupChat
                : EMConversation.EMConversationType.Chat;
    }

    /**
     * Conversations are read from one JSON file per user and reloaded only when the logged-in user
     * changes, and an unreadable file leaves them empty; the Hyphenate SDK keeps them in a local
     * database.
     */
    private synchronized void load() {
        String user = EMClient.getInstance().getCurrentUser();
        if (user == null || user.equals(loadedUser)) return;
        conversations.clear();
        loadedUser = user;
        try {
            File file = new File(dir, user + ".json");
            if (!file.exists()) return;
            byte[] bytes = new byte[(int) file.length()];
            try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
                in.readFully(bytes);
            }
            JSONArray array = JSON.parseArray(new String(bytes, "UTF-8"));
            for (int i = 0; i < array.size(); i++) {
                JSONObject json = array.getJSONObject(i);
                EMConversation conversation = new EMConversation(json.getString("id"),
                        EMConversation.EMConversationType.valueOf(json.getString("type")));
                JSONArray messages = json.getJSONArray("messages");
                for (int j = 0; j < messages.size(); j++) conversation.messages.add(EMMessage.fromJson(messages.getJSONObject(j)));
                conversations.put(conversation.conversationId(), conversation);
            }
        } catch (Exception e) {
            conversations.clear();
        }
    }

    synchronized void save() {
        if (loadedUser == null || !loadedUser.equals(EMClient.getInstance().getCurrentUser())) return;
        JSONArray array = new JSONArray();
        for (EMConversation conversation : conversations.values()) {
            JSONArray messages = new JSONArray();
            for (EMMessage message : conversation.getAllMessages()) messages.add(message.toJson());
            array.add(new JSONObject().fluentPut("id", conversation.conversationId())
                    .fluentPut("type", conversation.getType().name()).fluentPut("messages", messages));
        }
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, loadedUser + ".json"))) {
            out.write(array.toJSONString().getBytes("UTF-8"));
        } catch (IOException e) {
            // kept in memory; written again on the next change
        }
    }
}
