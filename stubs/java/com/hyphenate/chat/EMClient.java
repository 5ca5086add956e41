// Stand-in for the Hyphenate chat SDK's client (the SDK and its cloud can't be had): it keeps the
// logged-in chat user in the app's preferences, as the SDK's auto-login does.
package com.hyphenate.chat;

import android.content.Context;
import android.content.SharedPreferences;

import com.hyphenate.EMCallBack;

public class EMClient {
    private static final EMClient instance = new EMClient();
    private SharedPreferences prefs;
    private final EMGroupManager groupManager = new EMGroupManager();
    private final EMChatManager chatManager = new EMChatManager();
    private final EMContactManager contactManager = new EMContactManager();

    public static EMClient getInstance() {
        return instance;
    }

    public void init(Context context) {
        prefs = context.getSharedPreferences("em_client", Context.MODE_PRIVATE);
    }

    public void login(final String user, final String pwd, final EMCallBack callBack) {
        new Thread(new Runnable() {
            public void run() {
                if (user == null || user.isEmpty() || pwd == null || pwd.isEmpty()) {
                    callBack.onError(202, "invalid user or password");
                    return;
                }
                prefs.edit().putString("user", user).apply();
                callBack.onSuccess();
            }
        }).start();
    }

    public void logout(boolean unbindToken, EMCallBack callBack) {
        prefs.edit().remove("user").apply();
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
}
