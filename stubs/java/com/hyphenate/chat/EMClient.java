// Stand-in for the Hyphenate chat SDK's client (the SDK and its cloud can't be had): it keeps the
// logged-in chat user in the app's preferences, as the SDK's auto-login does, and while a user is
// logged in it fetches that user's messages from the server stand-in's chat relay on a background
// thread. The relay sits on the app's own host, which the app hands over at init.
package com.hyphenate.chat;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.hyphenate.EMCallBack;
import com.hyphenate.util.PathUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class EMClient {
    /** How often the receiving thread asks the relay for new messages. */
    private static final long POLL_MILLIS = 300;
    private static final EMClient instance = new EMClient();
    private SharedPreferences prefs;
    private Host host;
    private volatile Thread receiver;
    private final OkHttpClient http = new OkHttpClient.Builder().connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS).build();
    private final EMGroupManager groupManager = new EMGroupManager();
    private final EMChatManager chatManager = new EMChatManager();
    private final EMContactManager contactManager = new EMContactManager();

    /** The base url of the server stand-in, read again for every request. */
    public interface Host {
        String get();
    }

    public static EMClient getInstance() {
        return instance;
    }

    public synchronized void init(Context context, Host host) {
        receiver = null;
        this.host = host;
        prefs = context.getSharedPreferences("em_client", Context.MODE_PRIVATE);
        PathUtil.getInstance().init(context);
        chatManager.reset(new File(context.getFilesDir(), "em_chat"));
        if (isLoggedInBefore()) startReceiving();
    }

    public void login(final String user, final String pwd, final EMCallBack callBack) {
        new Thread(new Runnable() {
            public void run() {
                if (user == null || user.isEmpty() || pwd == null || pwd.isEmpty()) {
                    callBack.onError(202, "invalid user or password");
                    return;
                }
                prefs.edit().putString("user", user).commit();
                startReceiving();
                callBack.onSuccess();
            }
        }).start();
    }

    public void logout(boolean unbindToken, EMCallBack callBack) {
        synchronized (this) {
            receiver = null;
        }
        prefs.edit().remove("user").commit();
        if (callBack != null) callBack.onSuccess();
    }

    public boolean isLoggedInBefore() {
        return getCurrentUser() != null;
    }

    public boolean isConnected() {
        return isLoggedInBefore();
    }

    public String getCurrentUser() {
        return prefs.getString("user", null);
    }

    public boolean updateCurrentUserNick(String nick) {
        prefs.edit().putString("nick", nick).apply();
        return true;
    }

    public EMGroupManager groupManager() {
        return groupManager;
    }

    public EMChatManager chatManager() {
        return chatManager;
    }

    public EMContactManager contactManager() {
        return contactManager;
    }

    SharedPreferences prefs() {
        return prefs;
    }

    /** Fetches the user's new messages until the user logs out or the app is set up again. */
    private synchronized void startReceiving() {
        receiver = new Thread(new Runnable() {
            public void run() {
                while (receiver == Thread.currentThread()) {
                    try {
                        String user = getCurrentUser();
                        JSONObject reply = post("chatFetch.do", new FormBody.Builder().add("user", user).build());
                        if (receiver == Thread.currentThread()) chatManager.receive(reply.getJSONArray("msgs"));
                    } catch (Exception e) {
                        // the relay is out of reach; try again on the next round
                    }
                    try {
                        Thread.sleep(POLL_MILLIS);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        }, "em-receiver");
        receiver.setDaemon(true);
        receiver.start();
    }

    JSONObject post(String endpoint, RequestBody body) throws IOException {
        Request request = new Request.Builder().url(host.get() + endpoint).post(body).build();
        try (Response response = http.newCall(request).execute()) {
            if (!response.isSuccessful()) throw new IOException(endpoint + ": " + response.code());
            return JSON.parseObject(response.body().string());
        }
    }

    void download(String url, File file, EMCallBack progress) throws IOException {
        try (Response response = http.newCall(new Request.Builder().url(url).build()).execute()) {
            if (!response.isSuccessful()) throw new IOException(url + ": " + response.code());
            file.getParentFile().mkdirs();
            File part = new File(file.getPath() + ".part");
            long total = response.body().contentLength(), done = 0;
            try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(part)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                    done += n;
                    if (progress != null && total > 0) progress.onProgress((int) (done * 100 / total), null);
                }
            } catch (IOException e) {
                part.delete();
                throw e;
            }
            // the file appears only once it is whole
            if (!part.renameTo(file)) throw new IOException("cannot write " + file);
        }
    }
}
