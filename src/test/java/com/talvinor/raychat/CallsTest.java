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
import android.widget.TextView;

import com.talvinor.raychat.db.TeleDetailDao;
import com.talvinor.raychat.domain.PhoneDetail;
import com.talvinor.raychat.main.activity.NoticeDetailActivity;
import com.talvinor.raychat.main.service.CallShowService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;

import stubserver.Calls;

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
            if (i.getComponent().getClassName().equals(service.getName())) return i;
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
}
