/*
 * Drives account screens end to end under Robolectric against RayChatServer, using AppTestBase's
 * helpers to type into views, click them, launch whatever an activity starts and poll the main
 * looper until replies arrive. The tests cover resetting and changing a password, the server
 * address screen, the about page and version update offers, the ways a session ends, the
 * attendance clock and crash reports. Tests that change a seeded user's password or the shared
 * host settings put the old values back in a finally block, because other tests log in with
 * "123456" and read the hosts the base class sets.
 */
package com.talvinor.raychat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.log.LogSettings;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.hyphenate.easeui.widget.EaseSwitchButton;
import com.talvinor.raychat.main.RayChatConstant;
import com.talvinor.raychat.main.activity.AboutDetailActivity;
import com.talvinor.raychat.main.activity.LoginActivity;
import com.talvinor.raychat.main.activity.NetWorkSettingActivity;
import com.talvinor.raychat.main.activity.SecurityActivity;
import com.talvinor.raychat.main.fragment.MainActivity;
import com.talvinor.raychat.main.utils.SplashUtil;
import com.talvinor.raychat.receiver.InstallCompleteReceiver;

import org.acra.ACRA;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

import stubserver.RayChatServer;

/**
 * Each test gets its app, host settings and closed database from AppTestBase, and most begin by
 * logging in a seeded phone number with password 123456.
 */
public class AccountTest extends AppTestBase {

    /**
     * Casts the found view to TextView, so it throws if the id names another kind of view or is
     * missing from the layout.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Logs in, opens the main screen's me tab, taps the row and launches what it opens. */
    private Activity fromMePage(String tel, int row) throws Exception {
        // Log-in returns the intent of the screen it started, which is launched here as the main
        // activity.
        Activity main = launch(logIn(tel, "123456"));
        click(main, R.id.tab_me);
        // Idling runs the tab switch on the main looper so the me page's rows exist before one is
        // clicked; otherwise findViewById could return null.
        shadowOf(Looper.getMainLooper()).idle();
        click(main, row);
        // nextStarted polls for up to ten seconds, so a row that starts nothing fails with a
        // timeout rather than a null.
        return launch(nextStarted(main));
    }

    private Activity loginScreen() {
        // setup runs create, start and resume, so the screen is ready for typed text and clicks.
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    /** The dialog on show unless it is a progress dialog (log-in leaves one). */
    private static AlertDialog updateDialog() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // ProgressDialog extends AlertDialog, so the latest dialog may be the log-in spinner;
        // mapping it to null lets waitFor keep polling until the update dialog is the latest one.
        return dialog instanceof ProgressDialog ? null : dialog;
    }

    private DownloadManager.Request lastDownload() {
        DownloadManager dm = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        // The request is looked up by the download id the model holds for the APK download, so
        // only that download is seen here.
        return shadowOf(dm).getRequest(RayChatHelper.getInstance().getModel().getDownLoadAPKID());
    }

    @Test
    public void forgotPasswordSetsNewPasswordThatLogsIn() throws Exception {
        // This phone's password is set back to 123456 in the finally block however far the test
        // gets, so other tests and reruns can still log in with it.
        String tel = "13900000005";
        Activity login = loginScreen();
        click(login, R.id.tv_id_losePwd);
        Activity lose = launch(nextStarted(login));
        View submit = lose.findViewById(R.id.btn_id_submit);
        // Submit starts disabled while the fields are empty.
        assertFalse(submit.isEnabled());
        try {
            // the screen's built-in code passes its own check but no code was issued
            type(lose, R.id.et_id_userTel, tel);
            type(lose, R.id.et_id_smsCode, "ABCD");
            type(lose, R.id.et_id_new_pwd, "654321");
            type(lose, R.id.et_id_confirm_pwd, "654321");
            click(lose, R.id.btn_id_submit);
            // Submitting before any code was requested yields only a toast asking for a code
            // first.
            waitFor(() -> "请先获取验证码".equals(ShadowToast.getTextOfLatestToast()));

            click(lose, R.id.btn_id_getSmsCode);
            waitFor(() -> "验证码已发送，请注意查收".equals(ShadowToast.getTextOfLatestToast()));
            // The code is read from what the server recorded for this phone after the request
            // above.
            String code = RayChatServer.sentCode(tel);
            // The error label updates as the text changes, with no click: the right code with a
            // digit appended is reported as wrong at once.
            type(lose, R.id.et_id_smsCode, code + "0");
            assertEquals("*验证码输入不正确", text(lose, R.id.tv_id_input_err));
            type(lose, R.id.et_id_smsCode, code);
            // With the right code back, a confirmation differing in its last digit switches the
            // label to the mismatch message and keeps submit disabled.
            type(lose, R.id.et_id_confirm_pwd, "654320");
            assertEquals("*两次输入的密码不一致", text(lose, R.id.tv_id_input_err));
            assertFalse(submit.isEnabled());
            type(lose, R.id.et_id_confirm_pwd, "654321");
            // Submit becomes enabled once the confirmation matches the new password again.
            assertTrue(submit.isEnabled());
            click(lose, R.id.btn_id_submit);
            // The screen finishing is the sign that the reset was accepted.
            waitFor(lose::isFinishing);
            // Reaching MainActivity with the new password shows the change took effect on the
            // server.
            assertEquals(MainActivity.class.getName(), logIn(tel, "654321").getComponent().getClassName());
        } finally {
            RayChatServer.user("tel", tel).put("pwd", "123456");
        }
    }

    @Test
    public void changePasswordChecksOldOneThenOnlyNewOneLogsIn() throws Exception {
        String tel = "13900000006";
        // fromMePage logs in with 123456 and opens the screen behind the security row, which
        // starts in the old-password mode.
        Activity security = fromMePage(tel, R.id.tv_me_security);
        try {
            type(security, R.id.old_pwd, "wrong");
            type(security, R.id.new_pwd, "abc123");
            type(security, R.id.confirm_pwd, "abc123");
            // A wrong old password is refused with a toast and the screen stays open.
            click(security, R.id.tv_save);
            waitFor(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
            type(security, R.id.old_pwd, "123456");
            // Only the old password is retyped; the new password and confirmation typed before are
            // reused.
            click(security, R.id.tv_save);
            waitFor(security::isFinishing);
            assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());

            // Ends the session so the log-in attempts below start from a signed-out state.
            RayChatHelper.getInstance().logout(false, null);
            Activity login = loginScreen();
            type(login, R.id.et_usertel, tel);
            type(login, R.id.et_password, "123456");
            click(login, R.id.btn_login);
            // The old password is now refused with the log-in failure toast.
            waitFor(() -> "登陆失败.请检查用户名或密码是否正确".equals(ShadowToast.getTextOfLatestToast()));
            assertEquals(MainActivity.class.getName(), logIn(tel, "abc123").getComponent().getClassName());

            // the text-code mode resets it by the phone and the code sent to it
            Activity byCode = launch(new Intent(app, SecurityActivity.class));
            // Clicking tv_smsCode switches the screen to the text-code mode, which asks for the
            // phone and a code instead of the old password.
            click(byCode, R.id.tv_smsCode);
            type(byCode, R.id.et_userTel, tel);
            click(byCode, R.id.btn_getSmsCode);
            waitFor(() -> "验证码已发送，请注意查收".equals(ShadowToast.getTextOfLatestToast()));
            // Uses the code the server recorded for this phone after the request just made.
            type(byCode, R.id.et_smsCode, RayChatServer.sentCode(tel));
            type(byCode, R.id.new_pwd, "xyz789");
            type(byCode, R.id.confirm_pwd, "xyz789");
            click(byCode, R.id.tv_save);
            waitFor(byCode::isFinishing);
            // Logged out again before checking that the third password works.
            RayChatHelper.getInstance().logout(false, null);
            assertEquals(MainActivity.class.getName(), logIn(tel, "xyz789").getComponent().getClassName());
        } finally {
            RayChatServer.user("tel", tel).put("pwd", "123456");
        }
    }

    @Test
    public void serverAddressSettingStoresHostsTheAppReads() throws Exception {
        Activity login = loginScreen();
        // This number, with any password, makes the log-in screen open NetWorkSettingActivity, as
        // asserted next.
        type(login, R.id.et_usertel, "20170002017");
        type(login, R.id.et_password, "any");
        click(login, R.id.btn_login);
        Intent next = nextStarted(login);
        assertEquals(NetWorkSettingActivity.class.getName(), next.getComponent().getClassName());
        Activity setting = launch(next);
        // The main address field is prefilled with RayChatConstant.TalvinorHost.
        assertEquals(RayChatConstant.TalvinorHost, text(setting, R.id.et_network_setting_main_address));

        // An empty main address is refused with a toast.
        type(setting, R.id.et_network_setting_main_address, "");
        click(setting, R.id.tv_network_setting_ok);
        assertEquals("主地址不能为空", ShadowToast.getTextOfLatestToast());

        String host = RayChatServer.host();
        RayChatModel model = RayChatHelper.getInstance().getModel();
        // The hosts in effect, here those AppTestBase set, are kept so the finally block can
        // restore them for later tests.
        String[] old = {model.getTalvinorHost(), model.getAssetsHost(), model.getTalvinorMeetingHost()};
        // Each address is the server root plus a path different from the base class's, so the
        // assertions can tell the new values from the old ones.
        type(setting, R.id.et_network_setting_main_address, host + "CRM/ruixin/");
        type(setting, R.id.et_network_setting_avatar_address, host + "RayChatAssets/");
        type(setting, R.id.et_network_setting_meeting_address, host + "CRM/conf/");
        click(setting, R.id.tv_network_setting_ok);
        try {
            // Saving finishes the screen within the click itself, without any looper idling.
            assertTrue(setting.isFinishing());
            assertEquals(host + "CRM/ruixin/", model.getTalvinorHost());
            // RayChatConstant's getters return the new values too, so code reading the hosts
            // through them sees the setting.
            assertEquals(host + "CRM/ruixin/", RayChatConstant.getTalvinorHost());
            assertEquals(host + "RayChatAssets/", RayChatConstant.getAssetsHost());
            assertEquals(host + "CRM/conf/", RayChatConstant.getTalvinorMeetingHost());
        } finally {
            model.setTalvinorHost(old[0]);
            model.setAssetsHost(old[1]);
            model.setTalvinorMeetingHost(old[2]);
            // The results are dropped; the getters are called again only after the model holds the
            // old hosts once more.
            RayChatConstant.getTalvinorHost();
            RayChatConstant.getAssetsHost();
            RayChatConstant.getTalvinorMeetingHost();
        }
    }

    @Test
    public void aboutRowsOpenPagesAndQrTapDownloadsOfferedVersion() throws Exception {
        Activity about = fromMePage("13900000001", R.id.tv_me_about);
        // The re_xy row opens AboutDetailActivity titled with the user agreement, loading
        // RayChatConstant.URL_YHXY in its WebView.
        click(about, R.id.re_xy);
        Activity page = launch(nextStarted(about));
        assertEquals(AboutDetailActivity.class, page.getClass());
        assertEquals("用户协议", text(page, R.id.tv_title));
        assertEquals(RayChatConstant.URL_YHXY, shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());

        // Tapping the QR code image starts a version check whose reply comes from the server, so
        // the test polls until a non-progress dialog appears.
        click(about, R.id.about_zxing);
        waitFor(() -> updateDialog() != null);
        AlertDialog dialog = updateDialog();
        // The dialog shows the version name offered by the server's upgrade data.
        assertEquals("(v1.1)", ((TextView) dialog.findViewById(R.id.tv_id_versionName)).getText().toString());
        dialog.findViewById(R.id.btn_id_versionUpdate).performClick();
        // The URL is the assets host AppTestBase set, host plus ChatAssets/, followed by
        // apk/RayChat_1.1.apk.
        assertEquals(RayChatServer.host() + "ChatAssets/apk/RayChat_1.1.apk", shadowOf(lastDownload()).getUri().toString());
    }

    @Test
    public void mainScreenVersionCheckOffersOnlyNewerVersion() throws Exception {
        MainActivity main = launch(logIn("13900000001", "123456"));
        DownloadManager dm = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        RayChatModel model = RayChatHelper.getInstance().getModel();
        // The upgrade entry is the server's shared data, so its level is changed only inside the
        // try and put back to 2 in finally.
        JSONObject upgrade = RayChatServer.data.getJSONObject("upgrade");
        upgrade.put("level", "1");
        try {
            // With level 1 and a final argument of 2, the check reports that the app is already
            // current and leaves no update dialog.
            main.checkVersion(main, dm, false, model, 2);
            waitFor(() -> "当前已是最新版本".equals(ShadowToast.getTextOfLatestToast()));
            assertNull(updateDialog());
        } finally {
            upgrade.put("level", "2");
        }
        // With level back at 2, the call, now with true as its third argument, shows the update
        // dialog, whose button enqueues the 1.1 APK download.
        main.checkVersion(main, dm, true, model, 2);
        waitFor(() -> updateDialog() != null);
        updateDialog().findViewById(R.id.btn_id_versionUpdate).performClick();
        assertEquals(RayChatServer.host() + "ChatAssets/apk/RayChat_1.1.apk", shadowOf(lastDownload()).getUri().toString());
    }

    @Test
    public void logOutFromMePageReturnsToLogInForGood() throws Exception {
        // The log-out row itself starts LoginActivity, and the session has ended by the time that
        // screen is launched.
        Activity next = fromMePage("13900000001", R.id.btn_me_logout);
        assertEquals(LoginActivity.class, next.getClass());
        assertFalse(RayChatHelper.getInstance().isLoggedIn());
        // With guide_setup set, a start from the launcher intent still routes to LoginActivity
        // because the session is gone.
        SplashUtil.setBoolean(app, "guide_setup", true);
        Activity splash = launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        assertEquals(LoginActivity.class.getName(), nextStarted(splash).getComponent().getClassName());
    }

    @Test
    public void ownAppUpdateLogsOutToLogInOtherAppsDoNot() throws Exception {
        logIn("13900000001", "123456");
        Intent own = new Intent(Intent.ACTION_PACKAGE_REPLACED, Uri.parse("package:" + app.getPackageName()));
        // The first receiver the manifest declares for a replacement of this app's own package
        // must be InstallCompleteReceiver, so the manifest entry is checked, not only the class.
        ResolveInfo declared = app.getPackageManager().queryBroadcastReceivers(own, 0).get(0);
        assertEquals(InstallCompleteReceiver.class.getName(), declared.activityInfo.name);
        // The receiver is then called directly, with the package named in the intent's data.
        InstallCompleteReceiver receiver = new InstallCompleteReceiver();
        // Replacing another package leaves the user logged in.
        receiver.onReceive(app, new Intent(Intent.ACTION_PACKAGE_REPLACED, Uri.parse("package:com.example.other")));
        assertTrue(RayChatHelper.getInstance().isLoggedIn());
        receiver.onReceive(app, own);
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(RayChatHelper.getInstance().isLoggedIn());
        // Replacing the app's own package also clears the saved main host to an empty string.
        assertEquals("", RayChatHelper.getInstance().getModel().getTalvinorHost());
    }

    @Test
    public void accountRemovedPushLogsOutToLogIn() throws Exception {
        logIn("13900000001", "123456");
        // The account_removed extra makes MainActivity end the session as soon as it is set up,
        // start LoginActivity and finish itself.
        Intent push = new Intent(app, MainActivity.class).putExtra("account_removed", true);
        Activity main = launch(push);
        assertEquals(LoginActivity.class.getName(), nextStarted(main).getComponent().getClassName());
        assertTrue(main.isFinishing());
        assertFalse(RayChatHelper.getInstance().isLoggedIn());
    }

    @Test
    public void attendanceClockShowsTodayAndRemindSwitchShowsLeadTime() throws Exception {
        Activity clock = fromMePage("13900000001", R.id.tv_me_attendance);
        // The date label shows today in the yyyy年MM月dd日 pattern.
        assertEquals(new SimpleDateFormat("yyyy年MM月dd日").format(new Date()), text(clock, R.id.attendance_current_time));
        // Advancing the main looper's clock by one second lets the screen's timed update fill in
        // the current hours and minutes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(new SimpleDateFormat("HH:mm").format(new Date()), text(clock, R.id.attendance_current_real_time));

        click(clock, R.id.iv_remind);
        Activity remind = launch(nextStarted(clock));
        View timeRow = remind.findViewById(R.id.up_remind_time_layout);
        EaseSwitchButton button = (EaseSwitchButton) remind.findViewById(R.id.up_remind_button);
        // Clicking the switch's row turns the reminder on and reveals the lead-time row.
        click(remind, R.id.up_remind_button_layout);
        assertTrue(button.isSwitchOpen());
        assertEquals(View.VISIBLE, timeRow.getVisibility());
        click(remind, R.id.up_remind_time_layout);
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        ListView list = (ListView) popup.getContentView();
        // Picking list position 3 sets the lead time to 30 minutes before work and closes the
        // popup.
        list.performItemClick(null, 3, 3);
        assertEquals("上班前30分钟", text(remind, R.id.up_remind_time));
        assertFalse(popup.isShowing());
        // A second click turns the reminder off and hides the lead-time row again.
        click(remind, R.id.up_remind_button_layout);
        assertFalse(button.isSwitchOpen());
        assertEquals(View.GONE, timeRow.getVisibility());
    }

    @Test
    public void crashReportIsWrittenToLogFolderAndAppRestarts() throws Exception {
        File folder = Environment.getExternalStoragePublicDirectory(LogSettings.getFolderName());
        // handleSilentException reports without ending the process, so the test can go on to check
        // the report and the restart.
        ACRA.getErrorReporter().handleSilentException(new IllegalStateException("boom"));
        // Waits for a file in the log folder whose UTF-8 text contains the exception's class and
        // message.
        waitFor(() -> folder.list() != null && folder.list().length > 0 && new String(
                Files.readAllBytes(new File(folder, folder.list()[0]).toPath()), "UTF-8").contains("IllegalStateException: boom"));
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        waitFor(() -> shadowOf(alarms).peekNextScheduledAlarm() != null);
        // The scheduled alarm's PendingIntent holds the intent it will fire; it must target the
        // launcher activity, so the alarm restarts the app.
        Intent restart = shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent();
        assertEquals(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()).getComponent(), restart.getComponent());
    }
}
