package com.talvinor.raychat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.talvinor.raychat.db.TeleDetailDao;
import com.talvinor.raychat.domain.JobPosionEntity;
import com.talvinor.raychat.domain.PhoneDetail;
import com.talvinor.raychat.main.activity.NoticeDetailActivity;
import com.talvinor.raychat.main.service.CallShowService;
import com.talvinor.raychat.main.service.GoCallShowService;
import com.talvinor.raychat.utils.RayChatCallUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;

import stubserver.Calls;
import stubserver.Contacts;

public class CallsTest extends AppTestBase {

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private Intent phoneState(String state, String number) {
        return new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_STATE, state)
                .putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number);
    }

    /** Sends the broadcast through the manifest's receivers and returns the service of that class it started, or null. */
    private Intent broadcast(Intent intent, Class<?> service) {
        app.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            if (service != null && i.getComponent().getClassName().equals(service.getName())) return i;
        }
        return null;
    }

    /** The caller card a service has added over other apps, or null. */
    private View card() {
        for (View v : ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews()) {
            if (v.findViewById(R.id.name_call_show_id) != null) return v;
        }
        return null;
    }

    private List<PhoneDetail> records() {
        return new TeleDetailDao(app).qureyTeleDetailList();
    }

    @Test
    public void noticeDetailShowsTheUrlAndReportsItRead() throws Exception {
        logIn("13900000002", "123456");
        Activity detail = launch(new Intent(app, NoticeDetailActivity.class).putExtra("url", "http://127.0.0.1/notice/7.html")
                .putExtra("title", "放假通知").putExtra("sid", "7"));
        assertEquals("放假通知", text(detail.getWindow().getDecorView(), R.id.tv_title));
        assertEquals("http://127.0.0.1/notice/7.html", shadowOf((WebView) detail.findViewById(R.id.webview)).getLastLoadedUrl());
        waitFor(() -> Calls.READ.getJSONArray("rx1002") != null && Calls.READ.getJSONArray("rx1002").contains("7"));
    }

    @Test
    public void ringingShowsTheCallersCardAndRecordsTheCall() throws Exception {
        logIn("13900000002", "123456");
        shadowOf(app).grantPermissions(Manifest.permission.SYSTEM_ALERT_WINDOW);
        Intent service = broadcast(phoneState(TelephonyManager.EXTRA_STATE_RINGING, "13900000003"), CallShowService.class);
        Robolectric.buildService(CallShowService.class, service).create();
        waitFor(() -> card() != null);
        View card = card();
        assertEquals("王浩然", text(card, R.id.name_call_show_id));
        assertEquals("13900000003", text(card, R.id.call_show_phone));
        assertEquals("Android工程师", text(card, R.id.job_call_show_id));
        PhoneDetail record = records().get(0);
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
        shadowOf(tasks).populateItems();
        assertEquals("任务 :老客户回访", text(tasks.getChildAt(1), R.id.taskname_search));

        type(main, R.id.query, "wang");
        ListView contacts = (ListView) main.findViewById(R.id.job_search2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, contacts.getVisibility());
        assertEquals(1, contacts.getAdapter().getCount());
        assertEquals("王芳", ((JobPosionEntity) contacts.getAdapter().getItem(0)).getName());

        shadowOf(tasks).performItemClick(1);
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals("T201", open.getStringExtra("taskid"));
        Activity detail = launch(open);
        assertEquals("老客户回访", text(detail.getWindow().getDecorView(), R.id.xiangq_text_job));
        final ListView rows = (ListView) detail.findViewById(R.id.job_mingxi_list);
        waitFor(() -> rows.getAdapter().getCount() == 3);
        shadowOf(rows).populateItems();
        // sorted by pinyin, each letter heading its first row
        assertEquals("姓名 :安然", text(rows.getChildAt(0), R.id.xiangxi_text));
        assertEquals("A", text(rows.getChildAt(0), R.id.textzimu));
        assertEquals("状态 : 已完成", text(rows.getChildAt(1), R.id.xiangxi_text_statue));
        assertEquals("姓名 :张伟", text(rows.getChildAt(2), R.id.xiangxi_text));

        shadowOf(rows).performItemClick(0);
        assertEquals("电话号码为空,不能呼叫", ShadowToast.getTextOfLatestToast());
        shadowOf(rows).performItemClick(2);
        Intent call = nextStarted(detail);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals(Contacts.BINDINGS.get("rx1002|13800000011").getString("ani_vnum"), call.getData().getSchemeSpecificPart());
    }

    @Test
    public void outgoingCallShowsTheCalleesCardWhileTheVirtualNumberIsBound() throws Exception {
        Activity main = launch(logIn("13900000002", "123456"));
        shadowOf(app).grantPermissions(Manifest.permission.SYSTEM_ALERT_WINDOW);
        shadowOf(app.getSystemService(TelephonyManager.class)).setSubscriberId("460001234567890");
        new RayChatCallUtils(main).call("rx1002", "rx1004", "", "赵思琪", "移动开发组", "测试工程师");
        String vnum = nextStarted(main).getData().getSchemeSpecificPart();
        Intent service = broadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, vnum), GoCallShowService.class);
        Robolectric.buildService(GoCallShowService.class, service).create();
        waitFor(() -> card() != null);
        assertEquals("赵思琪", text(card(), R.id.name_call_show_id));
        assertEquals("测试工程师", text(card(), R.id.job_call_show_id));

        final JSONObject binding = Contacts.BINDINGS.get("rx1002|rx1004");
        broadcast(phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK, null), null);
        waitFor(() -> "2".equals(binding.getString("state")));
        broadcast(phoneState(TelephonyManager.EXTRA_STATE_IDLE, null), null);
        waitFor(() -> !Contacts.BINDINGS.containsKey("rx1002|rx1004"));
        assertEquals(GoCallShowService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void hangingUpAfterRingingMarksTheCallMissedOrAnsweredAndUploadsIt() throws Exception {
        logIn("13900000002", "123456");
        // without the overlay permission the call is recorded but no card is shown
        Robolectric.buildService(CallShowService.class, broadcast(phoneState(TelephonyManager.EXTRA_STATE_RINGING, "13900000003"), CallShowService.class)).create();
        waitFor(() -> records().size() == 1);
        assertNull(card());
        broadcast(phoneState(TelephonyManager.EXTRA_STATE_IDLE, null), null);
        assertEquals("3", records().get(0).getCalltype());
        waitFor(() -> uploaded("rx1003") != null);
        assertEquals("1", uploaded("rx1003").getString("hangup"));

        Robolectric.buildService(CallShowService.class, broadcast(phoneState(TelephonyManager.EXTRA_STATE_RINGING, "13900000005"), CallShowService.class)).create();
        waitFor(() -> records().size() == 2);
        broadcast(phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK, null), null);
        broadcast(phoneState(TelephonyManager.EXTRA_STATE_IDLE, null), null);
        assertEquals("1", records().get(0).getCalltype());
        assertEquals("3", records().get(1).getCalltype());
        waitFor(() -> uploaded("rx1005") != null);
        assertEquals("0", uploaded("rx1005").getString("hangup"));
    }

    /** The latest call record the server got from that caller to rx1002. */
    private static JSONObject uploaded(String from) {
        synchronized (Contacts.class) {
            for (int i = Contacts.CALLS.size() - 1; i >= 0; i--) {
                JSONObject c = Contacts.CALLS.get(i);
                if (c.getString("fromId").equals(from) && c.getString("toId").equals("rx1002")) return c;
            }
        }
        return null;
    }
}
