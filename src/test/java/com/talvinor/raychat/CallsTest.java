/*
 * Tests how the app reacts to the phone and to pushes: phone-state and outgoing-call broadcasts
 * start CallShowService or GoCallShowService, which put a caller card over other apps and record
 * calls in TeleDetailDao, while MiPush and HMS push broadcasts carry tokens, contact changes,
 * notices and call alerts. Robolectric only records a started service, so each test builds the
 * service itself from the intent the broadcast produced and then finds the card among the views
 * the window manager holds. The server's side of virtual-number bindings, uploaded calls and read
 * notices is checked through the Contacts and Calls collections of the stubserver package.
 */
package com.talvinor.raychat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.KeyguardManager;
import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.huawei.hms.support.api.push.PushReceiver;
import com.talvinor.raychat.db.TeleDetailDao;
import com.talvinor.raychat.db.UserDao;
import com.talvinor.raychat.domain.EventModel;
import com.talvinor.raychat.domain.JobPosionEntity;
import com.talvinor.raychat.domain.PhoneDetail;
import com.talvinor.raychat.main.RayChatConstant;
import com.talvinor.raychat.main.activity.CMDCallShowActivity;
import com.talvinor.raychat.main.activity.JobMingXiActivity;
import com.talvinor.raychat.main.activity.LoginActivity;
import com.talvinor.raychat.main.activity.NoticeDetailActivity;
import com.talvinor.raychat.main.service.CMDCallShowService;
import com.talvinor.raychat.main.service.CallShowService;
import com.talvinor.raychat.main.service.GoCallShowService;
import com.talvinor.raychat.main.utils.JSONUtil;
import com.talvinor.raychat.utils.RayChatCallUtils;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import stubserver.Calls;
import stubserver.Contacts;
import stubserver.RayChatServer;

/**
 * Each test logs in 13900000002 or 13900000003, whose users appear in the records below as rx1002
 * and rx1003.
 */
public class CallsTest extends AppTestBase {

    /** Each test starts with the phone idle (the last call state outlives a test in the app's preferences). */
    @Before
    public void phoneIdle() {
        // Without this, the first broadcast could be compared with a state a previous test left,
        // and a ringing that repeats the stored state starts no service, as the last test but one
        // shows.
        RayChatHelper.getInstance().getModel().setcallstatue(TelephonyManager.CALL_STATE_IDLE);
        RayChatHelper.getInstance().getModel().setIsComing(false);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private Intent phoneState(String state, String number) {
        // In these tests only ringing names the caller; off-hook and idle pass a null number.
        return new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_STATE, state)
                .putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number);
    }

    /** Sends the broadcast through the manifest's receivers and returns the service of that class it started, or null. */
    private Intent broadcast(Intent intent, Class<?> service) {
        // sendBroadcast only queues delivery; idling the main looper runs the manifest receivers
        // before the started services are looked at.
        app.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
        return started(service);
    }

    private Intent started(Class<?> service) {
        // Drains started services until one of the wanted class turns up, dropping the ones before
        // it; with null the whole queue is emptied, so no earlier entry is mistaken for a later
        // broadcast's service.
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            if (service != null && i.getComponent().getClassName().equals(service.getName())) return i;
        }
        return null;
    }

    /** The caller card a service has added over other apps, or null. */
    private View card() {
        // Looks through every view added to the window manager for one holding the name field of
        // the caller card layout.
        for (View v : ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews()) {
            if (v.findViewById(R.id.name_call_show_id) != null) return v;
        }
        return null;
    }

    private List<PhoneDetail> records() {
        // Reads the call records from the app database; the newest record comes first, which the
        // missed-then-answered test relies on.
        return new TeleDetailDao(app).qureyTeleDetailList();
    }

    @Test
    public void ringingShowsTheCallersCardAndRecordsTheCall() throws Exception {
        logIn("13900000002", "123456");
        shadowOf(app).grantPermissions(Manifest.permission.SYSTEM_ALERT_WINDOW);
        // The receiver starts CallShowService for a ringing call, but Robolectric only records it,
        // so the test creates it with the intent the receiver used.
        Intent service = broadcast(phoneState(TelephonyManager.EXTRA_STATE_RINGING, "13900000003"), CallShowService.class);
        Robolectric.buildService(CallShowService.class, service).create();
        // The card appears only after later main-looper work, hence the wait.
        waitFor(() -> card() != null);
        View card = card();
        // The card is filled from the caller's details found by phone number.
        assertEquals("王浩然", text(card, R.id.name_call_show_id));
        assertEquals("13900000003", text(card, R.id.call_show_phone));
        assertEquals("Android工程师", text(card, R.id.job_call_show_id));
        PhoneDetail record = records().get(0);
        // The record stores the call as from the caller's raydaid to the signed-in user's, with
        // the caller's phone.
        assertEquals("rx1003", record.getFromraydaid());
        assertEquals("rx1002", record.getTorayadid());
        assertEquals("13900000003", record.getFromphone());
    }

    @Test
    public void taskTabListsTasksSearchesContactsAndOpensATasksContacts() throws Exception {
        Activity main = launch(logIn("13900000002", "123456"));
        click(main, R.id.tab_job);
        shadowOf(Looper.getMainLooper()).idle();
        final ListView tasks = (ListView) main.findViewById(R.id.job_search);
        waitFor(() -> tasks.getAdapter().getCount() == 3); // the pull-to-refresh header and two tasks
        // populateItems lays out the rows so getChildAt works; child 0 is the header, so the first
        // task is child 1.
        shadowOf(tasks).populateItems();
        assertEquals("任务 :老客户回访", text(tasks.getChildAt(1), R.id.taskname_search));

        // Typing a pinyin query into the search box shows a second list holding the one matching
        // contact.
        type(main, R.id.query, "wang");
        ListView contacts = (ListView) main.findViewById(R.id.job_search2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, contacts.getVisibility());
        assertEquals(1, contacts.getAdapter().getCount());
        assertEquals("王芳", ((JobPosionEntity) contacts.getAdapter().getItem(0)).getName());

        // Position 1 is the first task after the header; its click starts the detail screen with
        // task id T201.
        shadowOf(tasks).performItemClick(1);
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals("T201", open.getStringExtra("taskid"));
        Activity detail = launch(open);
        // The detail screen shows the task's name.
        assertEquals("老客户回访", text(detail.getWindow().getDecorView(), R.id.xiangq_text_job));
        final ListView rows = (ListView) detail.findViewById(R.id.job_mingxi_list);
        waitFor(() -> rows.getAdapter().getCount() == 3);
        shadowOf(rows).populateItems();
        // sorted by pinyin, each letter heading its first row
        assertEquals("姓名 :安然", text(rows.getChildAt(0), R.id.xiangxi_text));
        assertEquals("A", text(rows.getChildAt(0), R.id.textzimu));
        assertEquals("状态 : 已完成", text(rows.getChildAt(1), R.id.xiangxi_text_statue));
        assertEquals("姓名 :张伟", text(rows.getChildAt(2), R.id.xiangxi_text));

        // The first contact has no phone number, so clicking it gives a toast.
        shadowOf(rows).performItemClick(0);
        assertEquals("电话号码为空,不能呼叫", ShadowToast.getTextOfLatestToast());
        shadowOf(rows).performItemClick(2);
        Intent call = nextStarted(detail);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The dialled number is the virtual number the server bound for rx1002 and this contact's
        // phone.
        assertEquals(Contacts.BINDINGS.get("rx1002|13800000011").getString("ani_vnum"), call.getData().getSchemeSpecificPart());
    }

    @Test
    public void outgoingCallShowsTheCalleesCardWhileTheVirtualNumberIsBound() throws Exception {
        Activity main = launch(logIn("13900000002", "123456"));
        shadowOf(app).grantPermissions(Manifest.permission.SYSTEM_ALERT_WINDOW);
        // A subscriber id counts as an inserted SIM; without one, as a later test checks, an
        // outgoing call starts no card service.
        shadowOf(app.getSystemService(TelephonyManager.class)).setSubscriberId("460001234567890");
        // The number RayChatCallUtils dials is read back from the ACTION_CALL intent the main
        // activity started.
        new RayChatCallUtils(main).call("rx1002", "rx1006", "", "周梦洁", "市场部", "销售代表");
        String vnum = nextStarted(main).getData().getSchemeSpecificPart();
        // The outgoing-call broadcast for that number starts GoCallShowService, which shows the
        // callee's card with the name and job passed to call.
        Intent service = broadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, vnum), GoCallShowService.class);
        Robolectric.buildService(GoCallShowService.class, service).create();
        waitFor(() -> card() != null);
        assertEquals("周梦洁", text(card(), R.id.name_call_show_id));
        assertEquals("销售代表", text(card(), R.id.job_call_show_id));

        // The binding is keyed caller|callee and stays on the server until the call ends.
        final JSONObject binding = Contacts.BINDINGS.get("rx1002|rx1006");
        broadcast(phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK, null), null);
        // After going off-hook the binding's state becomes "2".
        waitFor(() -> "2".equals(binding.getString("state")));
        broadcast(phoneState(TelephonyManager.EXTRA_STATE_IDLE, null), null);
        // Going idle ends the call: the binding is removed and GoCallShowService is stopped.
        waitFor(() -> !Contacts.BINDINGS.containsKey("rx1002|rx1006"));
        assertEquals(GoCallShowService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void hangingUpAfterRingingMarksTheCallMissedOrAnsweredAndUploadsIt() throws Exception {
        logIn("13900000002", "123456");
        // without the overlay permission the call is recorded but no card is shown
        Robolectric.buildService(CallShowService.class, broadcast(phoneState(TelephonyManager.EXTRA_STATE_RINGING, "13900000003"), CallShowService.class)).create();
        waitFor(() -> records().size() == 1);
        assertNull(card());
        // Going idle without passing through off-hook marks the call type 3 and uploads it with
        // hangup "1".
        broadcast(phoneState(TelephonyManager.EXTRA_STATE_IDLE, null), null);
        assertEquals("3", records().get(0).getCalltype());
        waitFor(() -> uploaded("rx1003") != null);
        assertEquals("1", uploaded("rx1003").getString("hangup"));

        // The second caller's number belongs to rx1005, as its upload below shows.
        Robolectric.buildService(CallShowService.class, broadcast(phoneState(TelephonyManager.EXTRA_STATE_RINGING, "13900000005"), CallShowService.class)).create();
        waitFor(() -> records().size() == 2);
        // Off-hook between ringing and idle marks this call type 1 and uploads it with hangup "0",
        // while the first record, now second, keeps type 3.
        broadcast(phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK, null), null);
        broadcast(phoneState(TelephonyManager.EXTRA_STATE_IDLE, null), null);
        assertEquals("1", records().get(0).getCalltype());
        assertEquals("3", records().get(1).getCalltype());
        waitFor(() -> uploaded("rx1005") != null);
        assertEquals("0", uploaded("rx1005").getString("hangup"));
    }

    /** The latest call record the server got from that caller to rx1002. */
    private static JSONObject uploaded(String from) {
        // Scans from the end under the Contacts class lock, so the newest matching upload wins.
        synchronized (Contacts.class) {
            for (int i = Contacts.CALLS.size() - 1; i >= 0; i--) {
                JSONObject c = Contacts.CALLS.get(i);
                if (c.getString("fromId").equals(from) && c.getString("toId").equals("rx1002")) return c;
            }
        }
        return null;
    }

    private void miPush(String action, java.io.Serializable message) {
        // The MiPush receiver takes the message as a serializable extra; idling runs it.
        app.sendBroadcast(new Intent(action).putExtra(PushMessageReceiver.EXTRA_MESSAGE, message));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static MiPushMessage message(String title, String content) {
        MiPushMessage m = new MiPushMessage();
        m.setTitle(title);
        m.setContent(content);
        return m;
    }

    private void hmsPush(String title, String content) throws Exception {
        // The HMS receiver takes a JSON object with title and content, as UTF-8 bytes in
        // EXTRA_MSG.
        String msg = new JSONObject().fluentPut("title", title).fluentPut("content", content).toJSONString();
        app.sendBroadcast(new Intent(PushReceiver.ACTION_RECEIVE).putExtra(PushReceiver.EXTRA_MSG, msg.getBytes("UTF-8")));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The last batch written to the phone book: a raw contact, its name and its number. */
    private List<ContentProviderOperation> phoneBookBatch() {
        return shadowOf(app.getContentResolver()).getContentProviderOperations("com.android.contacts");
    }

    @Test
    public void pushRegistrationUploadsTheTokenAndSyncsThePhoneBook() throws Exception {
        logIn("13900000003", "123456");
        // A register command result with the token as its first argument.
        miPush(PushMessageReceiver.RECEIVE_MESSAGE, new MiPushCommandMessage("register", Arrays.asList("mi-token-1"), 0));
        // The token is uploaded to the signed-in user's server record, and the phone book is then
        // written in a batch of three operations.
        waitFor(() -> "mi-token-1".equals(RayChatServer.user("raydaid", "rx1003").getString("pushToken")));
        waitFor(() -> phoneBookBatch().size() == 3);
        final List<ContentProviderOperation> miBatch = phoneBookBatch();
        // Registration also leads to a further MiPush command broadcast whose first argument is
        // the user's raydaid.
        waitFor(() -> shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> i.getSerializableExtra(PushMessageReceiver.EXTRA_MESSAGE) instanceof MiPushCommandMessage
                && ((MiPushCommandMessage) i.getSerializableExtra(PushMessageReceiver.EXTRA_MESSAGE)).getCommandArguments().get(0).equals("rx1003")));

        // An HMS token replaces the MiPush one on the server and causes another phone book batch;
        // comparing by identity detects that a new list was recorded.
        app.sendBroadcast(new Intent(PushReceiver.ACTION_TOKEN).putExtra(PushReceiver.EXTRA_TOKEN, "hw-token-1"));
        waitFor(() -> "hw-token-1".equals(RayChatServer.user("raydaid", "rx1003").getString("pushToken")));
        waitFor(() -> phoneBookBatch() != miBatch);
        // The third operation in the batch writes to the contacts data table.
        assertEquals("content://com.android.contacts/data", phoneBookBatch().get(2).getUri().toString());
    }

    @Test
    public void pushCommandsChangeTheContactsAndARemovedAccountLogsOut() throws Exception {
        logIn("13900000003", "123456");
        UserDao users = new UserDao(app);
        // CMD_ADD_USER takes a users array and stores each entry both in UserDao and in the
        // application's userMap.
        miPush(PushMessageReceiver.RECEIVE_MESSAGE, message("CMD_ADD_USER", "{\"users\":[{\"raydaid\":\"rx1099\",\"nickName\":\"新同事\",\"dept\":\"研发部\"}]}"));
        assertEquals("新同事", users.getUser("rx1099").getNickName());
        assertTrue(RayChatApplication.getInstance().userMap.containsKey("rx1099"));
        // CMD_DISABLE_USER_TO_ALL removes that raydaid from both places.
        miPush(PushMessageReceiver.RECEIVE_MESSAGE, message("CMD_DISABLE_USER_TO_ALL", "{\"raydaid\":\"rx1099\"}"));
        assertNull(users.getUser("rx1099"));
        assertFalse(RayChatApplication.getInstance().userMap.containsKey("rx1099"));
        // CMD_ENABLE_USER_TO_ALL takes a single user object rather than an array.
        miPush(PushMessageReceiver.RECEIVE_MESSAGE, message("CMD_ENABLE_USER_TO_ALL", "{\"user\":{\"raydaid\":\"rx1099\",\"nickName\":\"新同事\"}}"));
        assertEquals("新同事", users.getUser("rx1099").getNickName());
        // the signed-in user is never removed from their own contacts
        users.saveContact(JSONUtil.Json2User(RayChatApplication.getInstance().getUserJson()));
        miPush(PushMessageReceiver.RECEIVE_MESSAGE, message("CMD_DISABLE_USER_TO_ALL", "{\"raydaid\":\"rx1003\"}"));
        assertEquals("王浩然", users.getUser("rx1003").getNickName());

        // An HMS CMD_DELETE_USER push with empty content starts MainActivity with account_removed,
        // which logs out and opens the log-in screen.
        hmsPush("CMD_DELETE_USER", "");
        Intent removed = shadowOf(app).getNextStartedActivity();
        assertTrue(removed.getBooleanExtra("account_removed", false));
        Activity main = launch(removed);
        assertEquals(LoginActivity.class.getName(), nextStarted(main).getComponent().getClassName());
        assertFalse(RayChatHelper.getInstance().isLoggedIn());
    }

    public static class Events {
        /**
         * Event types in arrival order; EventBus calls on for each EventModel posted while this
         * object is registered.
         */
        final List<Integer> types = new java.util.ArrayList<>();

        @Subscribe
        public void on(EventModel event) {
            types.add(event.getEventType());
        }
    }

    @Test
    public void notificationArrivalIsAnnouncedAndAClickOpensTheNoticeWhichIsReportedRead() throws Exception {
        logIn("13900000002", "123456");
        Events events = new Events();
        // Registered on the default bus only inside the try, so the collector gets no events from
        // later tests.
        EventBus.getDefault().register(events);
        try {
            MiPushMessage notice = message("放假通知", "{\"sid\":\"7\"}");
            notice.setNotified(true);
            notice.setDescription("放假通知");
            // A MESSAGE_ARRIVED broadcast for a notified message posts exactly one event, of type
            // 20000.
            miPush(PushMessageReceiver.MESSAGE_ARRIVED, notice);
            assertEquals(Arrays.asList(20000), events.types);
        } finally {
            EventBus.getDefault().unregister(events);
        }
        MiPushMessage notice = message("放假通知", "{\"sid\":\"7\"}");
        notice.setNotified(true);
        notice.setDescription("放假通知");
        // The same notice sent as RECEIVE_MESSAGE, now with a web_uri extra, opens
        // NoticeDetailActivity loading that address.
        notice.setExtra(java.util.Collections.singletonMap("web_uri", "http://127.0.0.1/notice/7.html"));
        miPush(PushMessageReceiver.RECEIVE_MESSAGE, notice);
        Activity detail = launch(shadowOf(app).getNextStartedActivity());
        assertTrue(detail instanceof NoticeDetailActivity);
        assertEquals("放假通知", text(detail.getWindow().getDecorView(), R.id.tv_title));
        assertEquals("http://127.0.0.1/notice/7.html", shadowOf((WebView) detail.findViewById(R.id.webview)).getLastLoadedUrl());
        // The sid in the content, 7, is then reported to the server as read by rx1002.
        waitFor(() -> Calls.READ.getJSONArray("rx1002") != null && Calls.READ.getJSONArray("rx1002").contains("7"));
    }

    private static String callPush(long ago) {
        // Builds CMD_RECEIVER_CALL content timed ago milliseconds before now, to whole seconds;
        // 120000 gives a time two minutes old.
        return new JSONObject().fluentPut("time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() - ago)))
                .fluentPut("dnis", "13900000002").fluentPut("dnis_vnum", "17000000009")
                .fluentPut("user", new JSONObject().fluentPut("nickName", "孙立军").fluentPut("raydaid", "rx1005").fluentPut("avatar", "")
                        .fluentPut("province", "上海").fluentPut("city", "上海").fluentPut("dept", "市场部").fluentPut("job", "市场总监")).toJSONString();
    }

    @Test
    public void callPushShowsTheCallerOverOtherAppsOrOnTheLockScreenUnlessOlderThan15Seconds() throws Exception {
        logIn("13900000002", "123456");
        shadowOf(app).grantPermissions(Manifest.permission.SYSTEM_ALERT_WINDOW);
        // A push two minutes old is past the 15-second limit, so no CMDCallShowService starts.
        miPush(PushMessageReceiver.RECEIVE_MESSAGE, message("CMD_RECEIVER_CALL", callPush(120000)));
        assertNull(started(CMDCallShowService.class));
        miPush(PushMessageReceiver.RECEIVE_MESSAGE, message("CMD_RECEIVER_CALL", callPush(0)));
        // A current push starts the service; creating it and running startCommand puts the card
        // over other apps.
        Robolectric.buildService(CMDCallShowService.class, started(CMDCallShowService.class)).create().startCommand(0, 1);
        assertEquals("孙立军", text(card(), R.id.name_call_show_id));
        assertEquals("正在给您打电话，请准备接听", text(card(), R.id.ruxintext));

        // With the keyguard locked and secure, the push opens CMDCallShowActivity over the lock
        // screen instead of the service.
        shadowOf(app.getSystemService(KeyguardManager.class)).setKeyguardLocked(true);
        shadowOf(app.getSystemService(KeyguardManager.class)).setIsKeyguardSecure(true);
        hmsPush("CMD_RECEIVER_CALL", callPush(0));
        Intent onLockScreen = shadowOf(app).getNextStartedActivity();
        assertEquals(CMDCallShowActivity.class.getName(), onLockScreen.getComponent().getClassName());
        ActivityController<CMDCallShowActivity> lockedCard = Robolectric.buildActivity(CMDCallShowActivity.class, onLockScreen).setup();
        Activity locked = lockedCard.get();
        assertEquals("孙立军", text(locked.getWindow().getDecorView(), R.id.name_call_show_id));
        // The job line joins the push's dept and job with a space.
        assertEquals("市场部 市场总监", text(locked.getWindow().getDecorView(), R.id.job_call_show_id));

        // a card turns the keyguard that the push turned off on again when it goes
        KeyguardManager.KeyguardLock keyguard = app.getSystemService(KeyguardManager.class).newKeyguardLock("test");
        // While the card is shown the keyguard is disabled; destroying the card enables it again.
        assertFalse(shadowOf(keyguard).isEnabled());
        lockedCard.destroy();
        assertTrue(shadowOf(keyguard).isEnabled());
        // With the keyguard locked but not secure, the push goes to the service again, which also
        // disables the keyguard until it is destroyed.
        shadowOf(app.getSystemService(KeyguardManager.class)).setIsKeyguardSecure(false);
        miPush(PushMessageReceiver.RECEIVE_MESSAGE, message("CMD_RECEIVER_CALL", callPush(0)));
        ServiceController<CMDCallShowService> overLock = Robolectric.buildService(CMDCallShowService.class, started(CMDCallShowService.class)).create().startCommand(0, 1);
        assertFalse(shadowOf(keyguard).isEnabled());
        overLock.destroy();
        assertTrue(shadowOf(keyguard).isEnabled());
    }

    @Test
    public void callCardsNeedASimCardAKnownCallerAndANewState() throws Exception {
        logIn("13900000002", "123456");
        shadowOf(app).grantPermissions(Manifest.permission.SYSTEM_ALERT_WINDOW);
        // No subscriber id was set in this test, so the outgoing call starts no card service and
        // asks for a SIM card.
        assertNull(broadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, "13900000004"), GoCallShowService.class));
        assertEquals("请插入手机卡", ShadowToast.getTextOfLatestToast());

        // The flag is turned off before the first ringing; the wait below checks that it is set
        // again.
        RayChatConstant.isCallShowOpen = false;
        Robolectric.buildService(CallShowService.class, broadcast(phoneState(TelephonyManager.EXTRA_STATE_RINGING, "02000000000"), CallShowService.class)).create();
        // A second ringing broadcast with no state change in between starts no CallShowService.
        assertNull(broadcast(phoneState(TelephonyManager.EXTRA_STATE_RINGING, "02000000000"), CallShowService.class));
        waitFor(() -> RayChatConstant.isCallShowOpen);
        // The unknown number produces neither a card nor a call record.
        assertNull(card());
        assertTrue(records().isEmpty());
    }

    @Test
    public void taskServerRefusalsAreShown() throws Exception {
        Activity main = launch(logIn("13900000003", "123456"));
        // This user has no tasks, so opening the task tab shows a toast saying so.
        click(main, R.id.tab_job);
        waitFor(() -> "您当前没有外呼任务".equals(ShadowToast.getTextOfLatestToast()));
        // Asking for task T201's contacts as rx1003 is refused with a task-not-found toast.
        launch(new Intent(app, JobMingXiActivity.class).putExtra("userid", "rx1003").putExtra("taskid", "T201").putExtra("jobname", "老客户回访"));
        waitFor(() -> "任务不存在".equals(ShadowToast.getTextOfLatestToast()));
    }
}
