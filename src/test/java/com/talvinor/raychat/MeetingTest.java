/*
 * Exercises the phone and video meeting screens, their member picker and the invite overlays
 * against the stub server's JSON data. Most tests first log in and load the contact directory
 * through logInWithDirectory, because the picker lists departments from that directory. Screens
 * are built one by one with Robolectric: the intent one screen starts is launched as the next, and
 * results are handed back with receiveResult, since separately built activities do not return
 * results to each other. Each test checks both what a screen shows and what changed in the
 * server's "conferences" or "videoConferences" arrays. The started-activity queue is shared by all
 * the helpers, and each lookup consumes entries from it.
 */
package com.talvinor.raychat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.ainemo.sdk.NemoCallActivity;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.hyphenate.easeui.widget.EaseContactList;
import com.talvinor.raychat.db.UserDao;
import com.talvinor.raychat.main.activity.MeetingAddMembersActivity;
import com.talvinor.raychat.main.activity.MeetingPhoneActivity;
import com.talvinor.raychat.main.activity.MeetingPhoneCreatedActivity;
import com.talvinor.raychat.main.activity.MeetingPhoneListActivity;
import com.talvinor.raychat.main.activity.MeetingPhoneUpdateActivity;
import com.talvinor.raychat.main.activity.MeetingVideoAttendActivity;
import com.talvinor.raychat.main.activity.MeetingVideoCreatedActivity;
import com.talvinor.raychat.main.activity.MeetingVideoListActivity;
import com.talvinor.raychat.main.activity.NemoVideoAttendActivity;
import com.talvinor.raychat.main.activity.MeetingVideoActivity;
import com.talvinor.raychat.main.activity.VideoMeetingInviteActivity;
import com.talvinor.raychat.main.service.CMDVideoMeetingShowService;
import com.talvinor.raychat.main.service.VideoMeetingInviteService;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowToast;

import stubserver.RayChatServer;

public class MeetingTest extends ChatTestBase {

    /** Logs in and opens the contacts tab, which downloads the directory the member pickers list. */
    private void logInWithDirectory(String tel) throws Exception {
        // launch builds the screen that logIn reports as started next, which is the main screen
        // here.
        Activity main = launch(logIn(tel, "123456"));
        click(main, R.id.tab_contact);
        // Idling the main looper runs the work the tab switch posted before the contact radio
        // button is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        click(main, R.id.radio_contact);
        ContactsTest.pull(((EaseContactList) main.findViewById(R.id.contact_list)).getListView(), 400);
        // Waits until the local contact table holds six entries and the department info is
        // non-empty, so the directory data the pickers read has been stored.
        waitFor(() -> new UserDao(app).getContactList().size() == 6 && RayChatHelper.getInstance().getBumenInfo().size() > 0);
    }

    /** The in-call screen the Nemo SDK opened last, or null. */
    private Intent nemoCall() {
        Intent next, call = null;
        // Drains the whole started-activity queue and keeps only the last Nemo call screen, so
        // later nextStarted calls see only screens started afterwards.
        while ((next = shadowOf(app).getNextStartedActivity()) != null) {
            if (next.getComponent().getClassName().equals(NemoCallActivity.class.getName())) call = next;
        }
        return call;
    }

    /** The next screen started anywhere in the app. */
    private Intent nextStartedInApp() throws Exception {
        final Intent[] next = new Intent[1];
        // The one-element array lets the lambda hand out the polled intent, and each poll consumes
        // one queue entry.
        waitFor(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        return next[0];
    }

    private static String notice(Activity a) throws Exception {
        // The notice is hidden until a message is set, so its text is read only once it is
        // visible.
        waitFor(() -> a.findViewById(R.id.tv_attend_notice).getVisibility() == View.VISIBLE);
        return text(a.getWindow().getDecorView(), R.id.tv_attend_notice);
    }

    private static void toast(String text) throws Exception {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The phone conference with that id on the server stand-in, or null. */
    private static JSONObject conference(String id) {
        // A linear scan that compares cId as a string, so callers pass ids such as "1", not
        // numbers.
        for (Object o : RayChatServer.data.getJSONArray("conferences")) {
            if (((JSONObject) o).getString("cId").equals(id)) return (JSONObject) o;
        }
        return null;
    }

    private static String names(GridView grid) {
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // Each cell is built fresh with no view to reuse. Cells whose nickname is hidden, such
            // as the add tile, are skipped, so a grid of three cells with two members yields two
            // names separated by a space.
            View cell = grid.getAdapter().getView(i, null, grid);
            if (cell.findViewById(R.id.tv_nick).getVisibility() == View.VISIBLE) names.append(text(cell, R.id.tv_nick)).append(' ');
        }
        // trim drops the space appended after the last name, and an empty grid gives "".
        return names.toString().trim();
    }

    /** The list screen as the workbench tile opens it. */
    private static Activity list(Class<? extends Activity> screen) {
        // setup runs the create, start and resume steps, so the list begins loading as soon as it
        // is returned.
        return Robolectric.buildActivity(screen).setup().get();
    }

    /** Taps the list row whose meeting has that name, once listed, and returns what it starts. */
    private static Intent open(Activity list, String name) throws Exception {
        ListView view = ((EaseContactList) list.findViewById(R.id.pull_refresh_list)).getListView();
        final int[] row = {-1};
        waitFor(() -> {
            // Starts after the header rows, because the adapter counts them too. If several rows
            // carry the name, the last one wins.
            for (int i = view.getHeaderViewsCount(); i < view.getAdapter().getCount(); i++) {
                if (text(view.getAdapter().getView(i, null, view), R.id.tv_meeting_name).equals(name)) row[0] = i;
            }
            return row[0] >= 0;
        });
        // The row index is passed as both position and id; no row view is needed for the click
        // listener.
        view.performItemClick(null, row[0], row[0]);
        return nextStarted(list);
    }

    /** The member picker's department row of that name, at the level shown. */
    private static View dept(Activity picker, String name) {
        ListView list = picker.findViewById(R.id.contact_list);
        // Department rows sit inside a container in the list's first row. Clicking a department
        // replaces them with its children, so a lookup sees only the level currently shown.
        ViewGroup rows = list.getAdapter().getView(0, null, list).findViewById(R.id.headerViewall);
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (text(rows.getChildAt(i), R.id.bumen_name).equals(name)) return rows.getChildAt(i);
        }
        return null;
    }

    /** The member picker as its opener starts it, once the preset groups are in. */
    private static Activity picker(Intent opened) throws Exception {
        Activity picker = launch(opened);
        // The preset-groups row shows up once the picker has finished building its department
        // rows, so tests can click departments safely after this returns.
        waitFor(() -> dept(picker, "预置群组") != null);
        return picker;
    }

    /** Confirms the phone meeting screen's exit / delete dialog. */
    private static void confirm() {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The OK button belongs to the dialog's custom layout, so it is looked up through the
        // dialog window rather than the activity.
        dialog.getWindow().findViewById(R.id.btn_ok).performClick();
    }

    @Test
    public void phoneMeetingCreatorStartsStopsEditsAddsAndRemovesMembersAndDeletesIt() throws Exception {
        logInWithDirectory("13900000002");
        Activity list = list(MeetingPhoneListActivity.class);
        // The controller is kept so the screen can be paused, stopped and destroyed at the end of
        // the test.
        ActivityController<MeetingPhoneActivity> screen = Robolectric.buildActivity(MeetingPhoneActivity.class, open(list, "周例会")).setup();
        MeetingPhoneActivity meeting = screen.get();
        GridView grid = meeting.findViewById(R.id.egv_phone_meeting_member);
        assertEquals("陈雨桐 王浩然", names(grid));
        // Three cells hold two named members plus the add tile, which is the cell at index 2
        // tapped further down.
        assertEquals(3, grid.getAdapter().getCount());

        click(meeting, R.id.btn_attend_meeting);
        toast("会议已启动，请准备接听电话");
        assertEquals("1", conference("1").getString("status"));
        click(meeting, R.id.btn_stop_meeting);
        toast("电话会议停止成功");
        // A second stop on a meeting that is already stopped makes the stub report failure, which
        // shows the error toast.
        click(meeting, R.id.btn_stop_meeting);
        toast("电话会议停止失败");

        click(meeting, R.id.tv_edit);
        Activity edit = launch(nextStarted(meeting));
        assertEquals(MeetingPhoneUpdateActivity.class, edit.getClass());
        type(edit, R.id.tv_meeting_phone_name, "周例会(改)");
        // the type and time rows open their pickers, and the typed password is the one saved
        assertTrue(edit.findViewById(R.id.tv_meeting_phone_group).isClickable());
        assertTrue(edit.findViewById(R.id.tv_meeting_phone_time).isClickable());
        type(edit, R.id.tv_meeting_phone_pwd, "5678");
        click(edit, R.id.tv_meeting_phone_ok);
        waitFor(edit::isFinishing);
        // The edit screen's result is delivered to the meeting screen by hand. The meeting screen
        // then reloads and shows the new name.
        shadowOf(meeting).receiveResult(new Intent(app, MeetingPhoneUpdateActivity.class), Activity.RESULT_OK, shadowOf(edit).getResultIntent());
        waitFor(() -> text(meeting.getWindow().getDecorView(), R.id.tv_phone_name).equals("周例会(改)"));
        assertEquals("5678", conference("1").getString("password"));

        grid.getAdapter().getView(2, null, grid).findViewById(R.id.iv_avatar).performClick();
        Intent pick = nextStarted(meeting);
        assertEquals(MeetingAddMembersActivity.class.getName(), pick.getComponent().getClassName());
        Activity picker = picker(pick);
        // Clicking the top-level row descends one level; ticking a department's check box then
        // selects all of its people.
        dept(picker, "塔维诺科技").performClick();
        dept(picker, "研发部").findViewById(R.id.cb_check).performClick();
        click(picker, R.id.tv_sure);
        assertTrue(picker.isFinishing());
        shadowOf(meeting).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        // The added member shows up between the two existing ones, and the server's member list
        // grows to three.
        waitFor(() -> names(grid).equals("陈雨桐 赵思琪 王浩然"));
        assertEquals(3, conference("1").getJSONArray("members").size());

        // Index 0 is the logged-in creator, whom the screen refuses to remove. Index 1 is the
        // member added above.
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.iv_delete).performClick();
        toast("当前自己不能删除");
        grid.getAdapter().getView(1, null, grid).findViewById(R.id.iv_delete).performClick();
        waitFor(() -> names(grid).equals("陈雨桐 王浩然"));
        assertEquals(2, conference("1").getJSONArray("members").size());

        click(meeting, R.id.btn_delete_meeting);
        confirm();
        waitFor(meeting::isFinishing);
        assertNull(conference("1"));
        // Tearing down the meeting screen lets the list refresh. With the conference deleted, the
        // list ends up showing its error page.
        screen.pause().stop().destroy();
        waitFor(() -> list.findViewById(R.id.error_page_layout).getVisibility() == View.VISIBLE);
    }

    @Test
    public void phoneMeetingIsMadeFromPickedPeopleAndOpens() throws Exception {
        logInWithDirectory("13900000002");
        Activity list = list(MeetingPhoneListActivity.class);
        click(list, R.id.tv_create);
        Activity picker = picker(nextStarted(list));
        dept(picker, "塔维诺科技").performClick();
        dept(picker, "市场部").findViewById(R.id.cb_check).performClick();
        click(picker, R.id.tv_sure);
        Intent made = nextStarted(picker);
        assertEquals(MeetingPhoneCreatedActivity.class.getName(), made.getComponent().getClassName());
        Activity create = launch(made);
        // The phone form lists the department's two people plus the logged-in user, while the
        // video form below lists only the people picked.
        assertEquals("孙立军 周梦洁 陈雨桐", names(create.findViewById(R.id.gv_meeting_phone_members)));
        type(create, R.id.tv_meeting_phone_name, "市场周会");
        type(create, R.id.tv_meeting_phone_remark, "季度计划");
        type(create, R.id.tv_meeting_phone_pwd, "8888");
        click(create, R.id.tv_meeting_phone_ok);
        Intent opened = nextStarted(create);
        assertTrue(create.isFinishing());
        JSONArray conferences = RayChatServer.data.getJSONArray("conferences");
        // A newly made conference is appended at the end of the server array, so the last entry is
        // the one just created.
        assertEquals("8888", conferences.getJSONObject(conferences.size() - 1).getString("password"));
        Activity meeting = launch(opened);
        assertEquals("市场周会", text(meeting.getWindow().getDecorView(), R.id.tv_phone_name));
        // The remark is shown indented by two full-width spaces.
        assertEquals("　　季度计划", text(meeting.getWindow().getDecorView(), R.id.tv_phone_meeting_remark));
        // The meeting grid counts the add tile too, so one is subtracted to get three members.
        assertEquals(3, ((GridView) meeting.findViewById(R.id.egv_phone_meeting_member)).getAdapter().getCount() - 1);
    }

    @Test
    public void memberLeavesAPhoneMeeting() throws Exception {
        logInWithDirectory("13900000003");
        Activity meeting = launch(open(list(MeetingPhoneListActivity.class), "项目复盘"));
        // Someone who did not create the meeting gets neither delete nor edit, only the exit
        // button.
        assertEquals(View.GONE, meeting.findViewById(R.id.btn_delete_meeting).getVisibility());
        assertEquals(View.GONE, meeting.findViewById(R.id.tv_edit).getVisibility());
        click(meeting, R.id.btn_exit_meeting);
        confirm();
        waitFor(meeting::isFinishing);
        // After the logged-in member leaves, only the other member remains in the server's list.
        assertEquals("rx1005", conference("3").getJSONArray("members").getJSONObject(0).getString("raydaid"));
        assertEquals(1, conference("3").getJSONArray("members").size());
    }

    @Test
    public void phoneMeetingFormsCheckTheirInput() throws Exception {
        logInWithDirectory("13900000002");
        Activity list = list(MeetingPhoneListActivity.class);
        click(list, R.id.tv_create);
        Activity picker = picker(nextStarted(list));
        // Confirming the picker with nothing ticked shows a toast instead of starting the form.
        click(picker, R.id.tv_sure);
        toast("请选择会议成员");

        // opened from the workbench with nobody picked yet
        Activity create = launch(new Intent(app, MeetingPhoneCreatedActivity.class));
        // The checks run in order: the name is checked first, then the members.
        click(create, R.id.tv_meeting_phone_ok);
        toast("会议名称不能为空");
        type(create, R.id.tv_meeting_phone_name, "临时会");
        click(create, R.id.tv_meeting_phone_ok);
        toast("请选择会议成员");
        click(create, R.id.iv_meeting_phone_member);
        Intent pick = nextStarted(create);
        assertEquals(MeetingAddMembersActivity.class.getName(), pick.getComponent().getClassName());
        // A pick holding only the logged-in user's own id still counts as no members, so the same
        // toast comes back.
        shadowOf(create).receiveResult(pick, Activity.RESULT_OK, new Intent().putStringArrayListExtra("members", new ArrayList<>(Arrays.asList("rx1002"))));
        click(create, R.id.tv_meeting_phone_ok);
        toast("请选择会议成员");
        shadowOf(create).receiveResult(pick, Activity.RESULT_OK, new Intent().putStringArrayListExtra("members", new ArrayList<>(Arrays.asList("rx1005"))));
        click(create, R.id.tv_meeting_phone_group);
        // Choosing the booked type makes a meeting time required, and no screen starts until one
        // is set.
        ShadowDialog.getLatestDialog().findViewById(R.id.item_phone_meeting_yy).performClick();
        click(create, R.id.tv_meeting_phone_ok);
        toast("请选择预约会议时间");
        assertNull(shadowOf(create).getNextStartedActivity());
        click(create, R.id.tv_meeting_phone_time);
        AlertDialog when = (AlertDialog) ShadowDialog.getLatestDialog();
        ((DatePicker) when.findViewById(R.id.date_picker)).updateDate(2030, 0, 5);
        ((TimePicker) when.findViewById(R.id.time_picker)).setHour(9);
        ((TimePicker) when.findViewById(R.id.time_picker)).setMinute(5);
        // The date picker counts months from zero, so month 0 shows as 01. Hour 9 and minute 5
        // come out zero-padded with seconds 00.
        when.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2030-01-05 09:05:00", text(create.getWindow().getDecorView(), R.id.tv_meeting_phone_time));
        click(create, R.id.tv_meeting_phone_ok);
        Activity booked = launch(nextStarted(create));
        assertEquals("临时会", text(booked.getWindow().getDecorView(), R.id.tv_phone_name));
        JSONObject made = (JSONObject) RayChatServer.data.getJSONArray("conferences").get(RayChatServer.data.getJSONArray("conferences").size() - 1);
        // The server keeps the type name and the expected time as separate fields, joined here
        // with a space.
        assertEquals("预约式 2030-01-05 09:05:00", made.getString("typeName") + " " + made.getString("expectTime"));

        Activity update = launch(new Intent(app, MeetingPhoneUpdateActivity.class));
        click(update, R.id.tv_meeting_phone_ok);
        // Opened with no meeting id, the update screen refuses to save.
        toast("此会议不存在");
        click(update, R.id.tv_meeting_phone_cancel);
        // Cancelling returns a result whose isUpdate flag is false; the default of true proves the
        // flag is set.
        assertFalse(shadowOf(update).getResultIntent().getBooleanExtra("isUpdate", true));
    }

    @Test
    public void videoMeetingIsMadeFromPeopleAndAPresetGroup() throws Exception {
        logInWithDirectory("13900000002");
        Activity list = list(MeetingVideoListActivity.class);
        click(list, R.id.tv_create);
        // The create button opens a dialog with two choices; create_meeting leads to the member
        // picker, and join_meeting is used in the last test.
        ShadowDialog.getLatestDialog().findViewById(R.id.create_meeting).performClick();
        Activity picker = picker(nextStarted(list));
        dept(picker, "塔维诺科技").performClick();
        dept(picker, "市场部").findViewById(R.id.cb_check).performClick();
        click(picker, R.id.tv_sure);
        Activity create = launch(nextStarted(picker));
        assertEquals(MeetingVideoCreatedActivity.class, create.getClass());
        assertEquals("孙立军,周梦洁", text(create.getWindow().getDecorView(), R.id.tv_meeting_video_members));
        type(create, R.id.tv_meeting_video_name, "版本发布会");
        // The group popup may not be showing after the first click, so the click is repeated
        // inside the wait until it is.
        waitFor(() -> {
            click(create, R.id.tv_meeting_video_group);
            return shadowOf(app).getLatestPopupWindow() != null && shadowOf(app).getLatestPopupWindow().isShowing();
        });
        ListView groups = shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.group_list);
        assertEquals("全体员工", text(groups.getAdapter().getView(0, null, groups), R.id.group_view));
        // Picking the first preset group writes its name into the form's group field.
        groups.performItemClick(null, 0, 0);
        assertEquals("全体员工", text(create.getWindow().getDecorView(), R.id.tv_meeting_video_group));
        click(create, R.id.tv_meeting_video_ok);
        Intent opened = nextStarted(create);
        assertTrue(create.isFinishing());
        Activity meeting = launch(opened);
        waitFor(() -> text(meeting.getWindow().getDecorView(), R.id.tv_video_name).equals("版本发布会"));
        // The meeting lists everyone in the chosen group together with the two people picked.
        assertEquals("陈雨桐 赵思琪 王浩然 林晓峰 孙立军 周梦洁", names(meeting.findViewById(R.id.egv_video_meeting_member)));
    }

    @Test
    public void videoMeetingScreensRefuseAMeetingWithoutNameOrPeopleOrThatIsGone() throws Exception {
        logInWithDirectory("13900000002");
        // opened from the workbench with nobody picked yet
        Activity create = launch(new Intent(app, MeetingVideoCreatedActivity.class));
        click(create, R.id.tv_meeting_video_ok);
        toast("会议名称不能为空");
        type(create, R.id.tv_meeting_video_name, "临时视频会");
        click(create, R.id.tv_meeting_video_ok);
        toast("请选择会议成员");
        assertNull(shadowOf(create).getNextStartedActivity());

        // an invite's details for a meeting the server no longer has
        Activity gone = launch(new Intent(app, MeetingVideoActivity.class).putExtra("meetingId", "999"));
        waitFor(gone::isFinishing);
        assertEquals("当前会议无效。", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void firstAttendeeStartsTheConferenceAndInvitesTheOthersWhoAnswerOrOpenIt() throws Exception {
        logInWithDirectory("13900000002");
        Activity meeting = launch(open(list(MeetingVideoListActivity.class), "产品评审"));
        click(meeting, R.id.btn_attend_meeting);
        final JSONObject stored = RayChatServer.data.getJSONArray("videoConferences").getJSONObject(0);
        // The stored conference number stays empty until the first attendee starts the call, which
        // sets it on the server.
        waitFor(() -> !stored.getString("confNum").isEmpty());
        String number = stored.getString("confNum");
        assertEquals(number, nemoCall().getStringExtra("nemo_number"));
        // Invites go out as command messages to the two other members, and the wait covers both
        // because they are sent one by one.
        waitFor(() -> queued("rx1003", "action", "CMD_VIDEO_MEETING_INVITE") != null && queued("rx1004", "action", "CMD_VIDEO_MEETING_INVITE") != null);
        JSONObject attrs = queued("rx1004", "action", "CMD_VIDEO_MEETING_INVITE").getJSONObject("attrs");
        assertEquals(number, attrs.getString("MEETING_NO"));
        assertEquals("(研发部/研发经理)", attrs.getString("MEETING_CREATE_INFO"));
        // each invitee gets a message of its own
        assertNotEquals(queued("rx1003", "action", "CMD_VIDEO_MEETING_INVITE").getString("msgId"), queued("rx1004", "action", "CMD_VIDEO_MEETING_INVITE").getString("msgId"));

        // Logging out and back in as an invitee lets the queued invite reach the app.
        RayChatHelper.getInstance().logout(false, null);
        // the invite may arrive while logging in, before the main screen opens
        Intent invited = logIn("13900000003", "123456");
        while (!invited.getComponent().getClassName().equals(VideoMeetingInviteActivity.class.getName())) invited = nextStartedInApp();
        Activity invite = launch(invited);
        View shown = invite.getWindow().getDecorView();
        assertEquals("陈雨桐 (研发部/研发经理) 产品评审", text(shown, R.id.tv_create_name) + " " + text(shown, R.id.tv_create_info) + " " + text(shown, R.id.tv_video_meeting_name));
        // Accepting closes the invite and dials the same conference number through the Nemo SDK.
        click(invite, R.id.btn_id_ok);
        assertTrue(invite.isFinishing());
        assertEquals(number, nemoCall().getStringExtra("nemo_number"));

        // Launching the same invite intent again tests the detail button on a fresh screen.
        Activity again = launch(invited);
        click(again, R.id.btn_id_detail);
        Activity details = launch(nextStarted(again));
        waitFor(() -> text(details.getWindow().getDecorView(), R.id.tv_video_name).equals("产品评审"));
        assertEquals("会议号: " + number, text(details.getWindow().getDecorView(), R.id.tv_video_meeting_no));
        // Attending an already started meeting reuses its number; the stored confNum is unchanged
        // afterwards.
        click(details, R.id.btn_attend_meeting);
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals(number, nemoCall().getStringExtra("nemo_number"));
        assertEquals(number, stored.getString("confNum"));
    }

    /** The overlay window showing that view id, or null. */
    private View overlay(int id) {
        // The shadow window manager lists every view added as a window, which is where the
        // services' overlays live.
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(WindowManager.class))).getViews()) {
            if (view.findViewById(id) != null) return view;
        }
        return null;
    }

    @Test
    public void inviteOverlaysShowWhoInvitesAndOpenTheMeeting() throws Exception {
        logIn("13900000003", "123456");
        // Overlay windows need this permission; it is granted so the services can add their views.
        shadowOf(app).grantPermissions(Manifest.permission.SYSTEM_ALERT_WINDOW);
        // the phone has a ringtone to ring with
        Uri tone = Uri.parse("content://media/internal/audio/media/1");
        // A ringtone setting and matching media info let the service's media player load the tone
        // under Robolectric.
        Settings.System.putString(app.getContentResolver(), Settings.System.RINGTONE, tone.toString());
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, tone), new ShadowMediaPlayer.MediaInfo(30000, 0));
        Intent invite = new Intent().putExtra("MEETING_ID", "2").putExtra("MEETING_NAME", "产品评审").putExtra("MEETING_NO", "910001")
                .putExtra("MEETING_PWD", "").putExtra("MEETING_CREATE_ID", "rx1002").putExtra("NEMO_MEETING_CREATE_NAME", "陈雨桐")
                .putExtra("MEETING_CREATE_INFO", "(研发部/研发经理)");
        ServiceController<VideoMeetingInviteService> ringing = Robolectric.buildService(VideoMeetingInviteService.class,
                new Intent(invite).setClass(app, VideoMeetingInviteService.class)).create().startCommand(0, 1);
        View shown = overlay(R.id.btn_id_detail);
        assertEquals("陈雨桐 (研发部/研发经理) 产品评审", text(shown, R.id.tv_create_name) + " " + text(shown, R.id.tv_create_info) + " " + text(shown, R.id.tv_video_meeting_name));
        // The details button removes the overlay and opens the meeting details, passing MEETING_ID
        // on as meetingId.
        shown.findViewById(R.id.btn_id_detail).performClick();
        assertNull(overlay(R.id.btn_id_detail));
        Intent details = nextStartedInApp();
        assertEquals(MeetingVideoActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("2", details.getStringExtra("meetingId"));
        ringing.destroy();

        // The same invite extras also drive the simpler notice service, which shows who started
        // the meeting.
        ServiceController<CMDVideoMeetingShowService> started = Robolectric.buildService(CMDVideoMeetingShowService.class,
                new Intent(invite).setClass(app, CMDVideoMeetingShowService.class)).create().startCommand(0, 1);
        shown = overlay(R.id.close_id);
        assertEquals("陈雨桐发起了视频会议 产品评审", text(shown, R.id.ruxintext) + " " + text(shown, R.id.name_call_show_id));
        shown.findViewById(R.id.close_id).performClick();
        assertNull(overlay(R.id.close_id));
        // Closing the notice stops its service, which Robolectric records as a stopped service.
        assertEquals(CMDVideoMeetingShowService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        started.destroy();
    }

    @Test
    public void inviteShowsOnAPhoneWithoutARingtoneAndARestartWithoutTheInviteShowsNothing() throws Exception {
        logIn("13900000003", "123456");
        shadowOf(app).grantPermissions(Manifest.permission.SYSTEM_ALERT_WINDOW);
        ServiceController<VideoMeetingInviteService> restarted = Robolectric.buildService(VideoMeetingInviteService.class).create();
        // A null intent, as when the system restarts the service, leaves no overlay on screen.
        restarted.get().onStartCommand(null, 0, 1);
        assertNull(overlay(R.id.btn_id_detail));
        restarted.destroy();

        Intent invite = new Intent(app, VideoMeetingInviteService.class).putExtra("MEETING_ID", "2").putExtra("MEETING_NAME", "产品评审")
                .putExtra("MEETING_NO", "910001").putExtra("MEETING_PWD", "").putExtra("MEETING_CREATE_ID", "rx1002")
                .putExtra("NEMO_MEETING_CREATE_NAME", "陈雨桐").putExtra("MEETING_CREATE_INFO", "(研发部/研发经理)");
        // This time no ringtone is set, and the invite still shows.
        ServiceController<VideoMeetingInviteService> ringing = Robolectric.buildService(VideoMeetingInviteService.class, invite).create().startCommand(0, 1);
        View shown = overlay(R.id.btn_id_cancel);
        assertEquals("产品评审", text(shown, R.id.tv_video_meeting_name));
        // Cancelling removes the invite overlay.
        shown.findViewById(R.id.btn_id_cancel).performClick();
        assertNull(overlay(R.id.btn_id_cancel));
        ringing.destroy();
    }

    @Test
    public void attendScreensCallANemoDeviceOrJoinByNumberAndSayWhyNot() throws Exception {
        logInWithDirectory("13900000002");
        Activity nemo = launch(new Intent(app, NemoVideoAttendActivity.class));
        click(nemo, R.id.btn_attend_video_meeting);
        // Each refused attempt shows its reason in the notice view instead of starting a call.
        assertEquals("请输入小鱼号!", notice(nemo));
        type(nemo, R.id.et_meeting_no, "123");
        click(nemo, R.id.btn_attend_video_meeting);
        assertEquals("直呼小鱼失败，请核实该小鱼号是否存在!", notice(nemo));
        type(nemo, R.id.et_meeting_no, "100001");
        click(nemo, R.id.btn_attend_video_meeting);
        // A successful call clears the number field, which shows the request has finished before
        // the queue is read.
        waitFor(() -> text(nemo.getWindow().getDecorView(), R.id.et_meeting_no).isEmpty());
        assertEquals("100001", nemoCall().getStringExtra("nemo_number"));

        Activity list = list(MeetingVideoListActivity.class);
        click(list, R.id.tv_create);
        ShadowDialog.getLatestDialog().findViewById(R.id.join_meeting).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.meeting_call_ok).performClick();
        assertEquals("请输入会议号", text(dialog.getWindow().getDecorView(), R.id.meeting_call_notice));
        ((TextView) dialog.findViewById(R.id.meeting_call_no)).setText("999999");
        dialog.findViewById(R.id.meeting_call_ok).performClick();
        // A failed join keeps the dialog open and shows the reason in its notice view.
        waitFor(() -> text(dialog.getWindow().getDecorView(), R.id.meeting_call_notice).equals("加入会议失败，请核实该会议是否存在"));
        assertTrue(dialog.isShowing());

        // The standalone join screen applies the same checks, and its messages end with an
        // exclamation mark.
        Activity join = launch(new Intent(app, MeetingVideoAttendActivity.class));
        click(join, R.id.btn_attend_video_meeting);
        assertEquals("请输入会议号!", notice(join));
        type(join, R.id.et_meeting_no, "999999");
        click(join, R.id.btn_attend_video_meeting);
        assertEquals("加入会议失败，请核实该会议是否存在!", notice(join));
    }
}
