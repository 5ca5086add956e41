package com.talvinor.raychat;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.talvinor.raychat.db.RayChatDBManager;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.ChatRelay;
import stubserver.RayChatServer;

/**
 * Starts the server stand-in once per JVM and points the app's three host settings at it before
 * anything reads RayChatConstant.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected Application app;

    /**
     * The app registers ACRA, which ends the process on an uncaught exception unless it finds a
     * default handler to pass it on to; this one keeps the test JVM alive (it runs before the app starts).
     */
    @BeforeClass
    public static void keepJvmOnUncaughtException() {
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> e.printStackTrace());
    }

    @Before
    public void pointHostsAtServer() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        String host = RayChatServer.host();
        // messages an earlier test left for users it never logged in as are not this test's
        synchronized (ChatRelay.class) {
            ChatRelay.QUEUES.clear();
        }
        RayChatModel model = RayChatHelper.getInstance().getModel();
        model.setTalvinorHost(host + "CRM/messenger/");
        model.setAssetsHost(host + "ChatAssets/");
        model.setTalvinorMeetingHost(host + "CRM/telConf/");
        // fixed hosts the code names (the task server, the call pushes' clock) are reached through the server stand-in's http proxy
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(RayChatServer.proxyPort()));
    }

    @After
    public void closeDb() {
        RayChatDBManager.getInstance().closeDB();
    }

    /** Runs the main looper until the condition holds (replies arrive on it from OkHttp's threads). */
    protected static void waitFor(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** Waits for the activity to start another one and returns that intent. */
    protected static Intent nextStarted(final Activity activity) throws Exception {
        final Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T launch(Intent intent) throws Exception {
        Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    protected static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        view.performClick();
    }

    /** Logs in through the log-in screen as the given seeded user and returns the next screen's intent. */
    protected Intent logIn(String tel, String pwd) throws Exception {
        Activity login = Robolectric.buildActivity(com.talvinor.raychat.main.activity.LoginActivity.class).setup().get();
        type(login, R.id.et_usertel, tel);
        type(login, R.id.et_password, pwd);
        click(login, R.id.btn_login);
        return nextStarted(login);
    }
}
