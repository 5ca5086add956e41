package com.talvinor.raychat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;

import com.ainemo.sdk.NemoCallActivity;
import com.alibaba.fastjson.JSONObject;
import com.branovel.easeui.widget.EaseContactList;
import com.talvinor.raychat.db.UserDao;
import com.talvinor.raychat.main.activity.MeetingAddMembersActivity;
import com.talvinor.raychat.main.activity.MeetingPhoneActivity;
import com.talvinor.raychat.main.activity.MeetingPhoneCreatedActivity;
import com.talvinor.raychat.main.activity.MeetingPhoneListActivity;
import com.talvinor.raychat.main.activity.MeetingPhoneUpdateActivity;
import com.talvinor.raychat.main.activity.MeetingVideoAttendActivity;
import com.talvinor.raychat.main.activity.NemoVideoAttendActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.RayChatServer;

public class MeetingTest extends ChatTestBase {

    /** Logs in and opens the contacts tab, which downloads the directory the member pickers list. */
    private void logInWithDirectory(String tel) throws Exception {
        Activity main = launch(logIn(tel, "123456"));
        click(main, R.id.tab_contact);
        shadowOf(Looper.getMainLooper()).idle();
        click(main, R.id.radio_contact);
        ContactsTest.pull(((EaseContactList) main.findViewById(R.id.contact_list)).getListView(), 400);
        waitFor(() -> new UserDao(app).getContactList().size() == 6 && RayChatHelper.getInstance().getBumenInfo().size() > 0);
    }

    /** The in-call screen the Nemo SDK opened last, or null. */
    private Intent nemoCall() {
        Intent next, call = null;
        while ((next = shadowOf(app).getNextStartedActivity()) != null) {
            if (next.getComponent().getClassName().equals(NemoCallActivity.class.getName())) call = next;
        }
        return call;
    }

    private static String notice(Activity a) throws Exception {
        waitFor(() -> a.findViewById(R.id.tv_attend_notice).getVisibility() == View.VISIBLE);
        return text(a.getWindow().getDecorView(), R.id.tv_attend_notice);
    }

    private static void toast(String text) throws Exception {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The phone conference with that id on the server stand-in, or null. */
    private static JSONObject conference(String id) {
        for (Object o : RayChatServer.data.getJSONArray("conferences")) {
            if (((JSONObject) o).getString("cId").equals(id)) return (JSONObject) o;
        }
        return null;
    }

    private static String names(GridView grid) {
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            View cell = grid.getAdapter().getView(i, null, grid);
            if (cell.findViewById(R.id.tv_nick).getVisibility() == View.VISIBLE) names.append(text(cell, R.id.tv_nick)).append(' ');
        }
        return names.toString().trim();
    }

    /** The list screen as the workbench tile opens it, once the list has rows. */
    private static Activity list(Intent intent, int rows) throws Exception {
        Activity list = launch(intent);
        ListView view = ((EaseContactList) list.findViewById(R.id.pull_refresh_list)).getListView();
        waitFor(() -> view.getAdapter() != null && view.getAdapter().getCount() == rows + view.getHeaderViewsCount());
        return list;
    }

    /** Taps the list row whose meeting has that name and returns what it starts. */
    private static Intent open(Activity list, String name) throws Exception {
        ListView view = ((EaseContactList) list.findViewById(R.id.pull_refresh_list)).getListView();
        for (int i = view.getHeaderViewsCount(); i < view.getAdapter().getCount(); i++) {
            if (text(view.getAdapter().getView(i, null, view), R.id.tv_meeting_name).equals(name)) {
                view.performItemClick(null, i, i);
                return nextStarted(list);
            }
        }
        throw new AssertionError(name + " not listed");
    }

    /** Confirms the phone meeting screen's exit / delete dialog. */
    private static void confirm() {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getWindow().findViewById(R.id.btn_ok).performClick();
    }

    @Test
    public void phoneMeetingCreatorStartsStopsEditsAddsAndRemovesMembersAndDeletesIt() throws Exception {
        logInWithDirectory("13900000002");
        Activity list = list(new Intent(app, MeetingPhoneListActivity.class), 1);
        ActivityController<MeetingPhoneActivity> screen = Robolectric.buildActivity(MeetingPhoneActivity.class, open(list, "周例会")).setup();
        MeetingPhoneActivity meeting = screen.get();
        GridView grid = meeting.findViewById(R.id.egv_phone_meeting_member);
        assertEquals("陈雨桐 王浩然", names(grid));
        assertEquals(3, grid.getAdapter().getCount());

        click(meeting, R.id.btn_attend_meeting);
        toast("会议已启动，请准备接听电话");
        assertEquals("1", conference("1").getString("status"));
        click(meeting, R.id.btn_stop_meeting);
        toast("电话会议停止成功");
        click(meeting, R.id.btn_stop_meeting);
        toast("电话会议停止失败");

        click(meeting, R.id.tv_edit);
        Activity edit = launch(nextStarted(meeting));
        assertEquals(MeetingPhoneUpdateActivity.class, edit.getClass());
        type(edit, R.id.tv_meeting_phone_name, "周例会(改)");
        click(edit, R.id.tv_meeting_phone_ok);
        waitFor(edit::isFinishing);
        shadowOf(meeting).receiveResult(new Intent(app, MeetingPhoneUpdateActivity.class), Activity.RESULT_OK, shadowOf(edit).getResultIntent());
        waitFor(() -> text(meeting.getWindow().getDecorView(), R.id.tv_phone_name).equals("周例会(改)"));

        grid.getAdapter().getView(2, null, grid).findViewById(R.id.iv_avatar).performClick();
        Intent pick = nextStarted(meeting);
        assertEquals(MeetingAddMembersActivity.class.getName(), pick.getComponent().getClassName());
        shadowOf(meeting).receiveResult(pick, Activity.RESULT_OK, new Intent().putStringArrayListExtra("members",
                new java.util.ArrayList<>(java.util.Arrays.asList("rx1003", "rx1004"))));
        waitFor(() -> names(grid).equals("陈雨桐 赵思琪 王浩然"));
        assertEquals(3, conference("1").getJSONArray("members").size());

        grid.getAdapter().getView(0, null, grid).findViewById(R.id.iv_delete).performClick();
        toast("当前自己不能删除");
        grid.getAdapter().getView(1, null, grid).findViewById(R.id.iv_delete).performClick();
        waitFor(() -> names(grid).equals("陈雨桐 王浩然"));
        assertEquals(2, conference("1").getJSONArray("members").size());

        click(meeting, R.id.btn_delete_meeting);
        confirm();
        waitFor(meeting::isFinishing);
        assertNull(conference("1"));
        screen.pause().stop().destroy();
        waitFor(() -> list.findViewById(R.id.error_page_layout).getVisibility() == View.VISIBLE);
    }

    @Test
    public void attendScreensCallANemoDeviceOrJoinByNumberAndSayWhyNot() throws Exception {
        logIn("13900000002", "123456");
        Activity nemo = launch(new Intent(app, NemoVideoAttendActivity.class));
        click(nemo, R.id.btn_attend_video_meeting);
        assertEquals("请输入小鱼号!", notice(nemo));
        type(nemo, R.id.et_meeting_no, "123");
        click(nemo, R.id.btn_attend_video_meeting);
        assertEquals("直呼小鱼失败，请核实该小鱼号是否存在!", notice(nemo));
        type(nemo, R.id.et_meeting_no, "100001");
        click(nemo, R.id.btn_attend_video_meeting);
        waitFor(() -> text(nemo.getWindow().getDecorView(), R.id.et_meeting_no).isEmpty());
        assertEquals("100001", nemoCall().getStringExtra("nemo_number"));

        Activity join = launch(new Intent(app, MeetingVideoAttendActivity.class));
        click(join, R.id.btn_attend_video_meeting);
        assertEquals("请输入会议号!", notice(join));
        type(join, R.id.et_meeting_no, "999999");
        click(join, R.id.btn_attend_video_meeting);
        assertEquals("加入会议失败，请核实该会议是否存在!", notice(join));
    }
}
