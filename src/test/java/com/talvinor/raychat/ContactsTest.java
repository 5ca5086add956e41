/*
 * Exercises the contacts tab of the main screen: the department directory, user details with
 * bound-number calls, the dial pad and call history, and frequent contacts. Each test logs in and
 * builds MainActivity with a Robolectric controller kept in the controller field, and contactsPage
 * switches to the wanted page. Views are driven by clicks, by synthetic drags from pull, and by
 * adapter lookups through row and dept. Server data in Contacts and RayChatServer is shared across
 * tests, so tests that change it restore it in finally blocks.
 */
package com.talvinor.raychat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.hyphenate.easeui.domain.EaseUser;
import com.hyphenate.easeui.widget.EaseContactList;
import com.hyphenate.easeui.widget.SideBar;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.talvinor.raychat.db.BindDao;
import com.talvinor.raychat.db.FrequentContactsDao;
import com.talvinor.raychat.db.TeleDetailDao;
import com.talvinor.raychat.db.UserDao;
import com.talvinor.raychat.domain.PhoneDetail;
import com.talvinor.raychat.main.activity.AddFrequentContactActivity;
import com.talvinor.raychat.main.activity.UserAvatarDetailActivity;
import com.talvinor.raychat.main.activity.UserDetailsActivity;
import com.talvinor.raychat.main.fragment.MainActivity;

import org.junit.Test;

import java.time.Duration;
import java.util.List;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.Contacts;
import stubserver.RayChatServer;

public class ContactsTest extends AppTestBase {

    /**
     * Keeps the latest main screen's controller so tests can pause and resume it to make its lists
     * reload.
     */
    private ActivityController<MainActivity> controller;

    /** Logs in, opens the contacts tab and its page (radio id). */
    private MainActivity contactsPage(String tel, int radio) throws Exception {
        return contactsPage(logIn(tel, "123456"), radio);
    }

    /**
     * Sets the activity up fully, then taps the contacts tab and the page's radio button. The main
     * looper is idled after each tap so the posted switches have run before the caller reads
     * views.
     */
    private MainActivity contactsPage(Intent start, int radio) {
        controller = Robolectric.buildActivity(MainActivity.class, start).setup();
        MainActivity main = controller.get();
        click(main, R.id.tab_contact);
        shadowOf(Looper.getMainLooper()).idle();
        click(main, radio);
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /** A finger dragged down (dy > 0) or up the view. */
    static void pull(View view, float dy) {
        long t = SystemClock.uptimeMillis();
        // A downward drag starts near the top (y 10) and an upward one near the bottom (y 600).
        // With 400 the drag ends at 410; with -400 it goes 600, 400, 200. The move at half the
        // distance lets the list see a drag before the release.
        float y = dy > 0 ? 10 : 600;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 50, y + dy / 2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 50, y + dy, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns the first position whose item is an EaseUser with that nickname, or -1. Header and
     * footer items are skipped because they are not EaseUser.
     */
    static int row(ListView list, String name) {
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            if (item instanceof EaseUser && name.equals(((EaseUser) item).getNickName())) return i;
        }
        return -1;
    }

    /**
     * Searches the headerViewall children by their bumen_name text. It returns null when the
     * current level does not show that department, which waitFor treats as not loaded yet.
     */
    static View dept(Activity main, String name) {
        LinearLayout rows = main.findViewById(R.id.headerViewall);
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (name.equals(((TextView) rows.getChildAt(i).findViewById(R.id.bumen_name)).getText().toString())) return rows.getChildAt(i);
        }
        return null;
    }

    /** Logs in, opens the directory page, pulls it down and waits for departments and users. */
    private ListView directory(String tel) throws Exception {
        // Pulling down 400 triggers the refresh. The wait ends only once both the top department
        // and a user of another department are shown.
        final MainActivity main = contactsPage(tel, R.id.radio_contact);
        final ListView list = ((EaseContactList) main.findViewById(R.id.contact_list)).getListView();
        pull(list, 400);
        waitFor(() -> dept(main, "塔维诺科技") != null && row(list, "孙立军") >= 0);
        return list;
    }

    /** Taps the user's row in the directory and opens the details screen it asks for. */
    private UserDetailsActivity details(ListView list, String name) throws Exception {
        // A null view still reaches the item listener with the row's position; the intent it
        // starts is then launched as a real activity.
        list.performItemClick(null, row(list, name), 0);
        return launch(nextStarted((Activity) list.getContext()));
    }

    static int avatarColour(View dept) {
        // The department's letter avatar is a GradientDrawable background, whose solid colour is
        // read here.
        return ((GradientDrawable) dept.findViewById(R.id.tv_dept_avatar).getBackground()).getColor().getDefaultColor();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void userDetailsShowTheContactAndCallTheBoundNumber() throws Exception {
        ListView list = directory("13900000002");
        // the server's profile, fetched on opening, replaces the cached one
        RayChatServer.user("raydaid", "rx1005").put("job", "销售总监");
        final UserDetailsActivity details;
        // The finally puts the original job back even if the wait times out, since later tests
        // read the same shared profile.
        try {
            details = details(list, "孙立军");
            waitFor(() -> text(details, R.id.tv_job_context).equals("销售总监"));
        } finally {
            RayChatServer.user("raydaid", "rx1005").put("job", "市场总监");
        }
        assertEquals("孙立军", text(details, R.id.tv_name));
        assertEquals("rx1005", text(details, R.id.tv_talvinorId));
        assertEquals("市场部", text(details, R.id.tv_dept_context));
        assertEquals("上海 上海", text(details, R.id.tv_region));
        assertEquals("0571-86000005", text(details, R.id.tv_telephone));
        assertEquals("13900000005", text(details, R.id.tv_mobile));
        // The binding for this pair of users is fetched in the background and saved; it is waited
        // for in BindDao before the call is tapped.
        waitFor(() -> new BindDao(details).getBindInfo(1) != null);

        click(details, R.id.btn_talvinor_call);
        Intent call = nextStarted(details);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The dialled number is the binding's ani_vnum, found under the key for caller and callee.
        assertEquals(Contacts.BINDINGS.get("rx1002|rx1005").getString("ani_vnum"), call.getData().getSchemeSpecificPart());
        // The server must record the call from rx1002 to rx1005, and the local call log's first
        // row is named after the callee.
        waitFor(() -> Contacts.CALLS.stream().anyMatch(c -> c.getString("fromId").equals("rx1002") && c.getString("toId").equals("rx1005")));
        assertEquals("孙立军", new TeleDetailDao(details).qureyTeleDetailList().get(0).getName());

        click(details, R.id.ll_btn_msg);
        assertEquals("rx1005", nextStarted(details).getStringExtra("userId"));
        click(details, R.id.iv_avatar);
        assertEquals(UserAvatarDetailActivity.class.getName(), nextStarted(details).getComponent().getClassName());
    }

    @Test
    public void directoryLoadsDepartmentsAndUsersGoesDownAndUpAndOpensUserDetails() throws Exception {
        final ListView list = directory("13900000002");
        final Activity main = (Activity) list.getContext();
        // Tapping a department opens its level: the header lists its sub-departments and the list
        // shows only its own users, as the asserts after each tap check.
        dept(main, "塔维诺科技").performClick();
        waitFor(() -> dept(main, "研发部") != null);
        dept(main, "研发部").performClick();
        assertEquals("研发部", ((TextView) main.findViewById(R.id.tv_current_bumen)).getText().toString());
        assertTrue(row(list, "王浩然") >= 0);
        assertEquals(-1, row(list, "孙立军"));
        dept(main, "移动开发组").performClick();
        assertEquals(-1, row(list, "陈雨桐"));
        // iv_id_back_history goes up one level, where the sub-group and its user show again; the
        // back key then climbs once more.
        click(main, R.id.iv_id_back_history);
        assertTrue(dept(main, "移动开发组") != null && row(list, "陈雨桐") >= 0);
        // the back key goes up too
        main.onBackPressed();
        assertTrue(dept(main, "市场部") != null && row(list, "孙立军") >= 0);
        // iv_id_back_home returns to the root, whose header holds the top department.
        click(main, R.id.iv_id_back_home);
        assertNotNull(dept(main, "塔维诺科技"));

        list.performItemClick(null, row(list, "王浩然"), 0);
        Intent details = nextStarted(main);
        assertEquals(UserDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("rx1003", details.getStringExtra("raydaid"));

        // saved: the next main screen shows them without a refresh
        assertEquals(4, RayChatHelper.getInstance().getBumenInfo().size());
        MainActivity again = contactsPage(new Intent(app, MainActivity.class), R.id.radio_contact);
        ListView list2 = ((EaseContactList) again.findViewById(R.id.contact_list)).getListView();
        assertTrue(dept(again, "塔维诺科技") != null && row(list2, "孙立军") >= 0);
    }

    /**
     * Star and pound have their own ids. A digit is looked up by the name btn plus the digit in
     * the app's package, so 7 finds btn7.
     */
    static void keys(View pad, String digits) {
        for (char c : digits.toCharArray()) {
            pad.findViewById(c == '*' ? R.id.btn_star : c == '#' ? R.id.btn_pound
                    : pad.getResources().getIdentifier("btn" + c, "id", pad.getContext().getPackageName())).performClick();
        }
    }

    @Test
    public void dialPadTypesDeletesAndCallsThroughTheBindingOrDirectly() throws Exception {
        MainActivity main = contactsPage("13900000003", R.id.radio_dial);
        View pad = main.findViewById(R.id.keyboard);
        TextView input = pad.findViewById(R.id.query);
        keys(pad, "1399");
        // One tap of delete drops the last digit (1399 becomes 139), and a long press clears the
        // field.
        pad.findViewById(R.id.deleteButton).performClick();
        assertEquals("139", input.getText().toString());
        pad.findViewById(R.id.deleteButton).performLongClick();
        assertEquals("", input.getText().toString());
        keys(pad, "139*");
        pad.findViewById(R.id.btn_dial_talvinor_call).performClick();
        // 139* contains a star, so the call is refused with the format toast.
        assertEquals("号码格式不正确", ShadowToast.getTextOfLatestToast());

        pad.findViewById(R.id.deleteButton).performLongClick();
        keys(pad, "13800001111");
        pad.findViewById(R.id.btn_dial_talvinor_call).performClick();
        // A valid mobile is dialled through the binding made for this user and that number, stored
        // under rx1003|13800001111.
        Intent call = nextStarted(main);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals(Contacts.BINDINGS.get("rx1003|13800001111").getString("ani_vnum"), call.getData().getSchemeSpecificPart());
        // Pausing and resuming reloads the history. Its first call sits at position 1, after the
        // pull-to-refresh header.
        controller.pause().resume();
        ListView history = ((PullToRefreshListView) main.findViewById(R.id.dial_list)).getRefreshableView();
        assertEquals("13800001111", ((PhoneDetail) history.getItemAtPosition(1)).getName());
        // a service number gets no binding and is dialled as it is
        keys(pad, "10086");
        pad.findViewById(R.id.btn_dial_talvinor_call).performClick();
        assertEquals("tel:10086", nextStarted(main).getData().toString());
    }

    @Test
    public void callHistoryLoadsPagesFiltersByKeypadAndDeletesLocallyOrAlsoOnTheServer() throws Exception {
        // Adds twelve calls from rx1004 under the Contacts class lock. Even indices go to rx1005
        // and odd ones to rx1006, with start minutes 10 to 21.
        synchronized (Contacts.class) {
            for (int i = 0; i < 12; i++) {
                Contacts.CALLS.add(new JSONObject().fluentPut("id", "h" + i).fluentPut("fromId", "rx1004")
                        .fluentPut("toId", i % 2 == 0 ? "rx1005" : "rx1006").fluentPut("startTime", "2017-03-01 09:" + (10 + i) + ":00")
                        .fluentPut("type", "0").fluentPut("fromPhone", "").fluentPut("hangup", "0"));
            }
        }
        final MainActivity main = contactsPage("13900000004", R.id.radio_dial);
        PullToRefreshListView pull = main.findViewById(R.id.dial_list);
        final ListView history = pull.getRefreshableView();
        pull(pull, 400);
        // The first page holds 10 calls plus the header row, and its first call went to rx1006.
        waitFor(() -> history.getAdapter().getCount() == 1 + 10);
        assertEquals("周梦洁", ((PhoneDetail) history.getItemAtPosition(1)).getName());
        // Scrolling to the last row and letting the scroll settle lets an upward pull load the
        // next page, bringing the list to all 12 calls.
        history.setSelection(history.getCount() - 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        pull(pull, -400);
        waitFor(() -> history.getAdapter().getCount() == 1 + 12);

        View pad = main.findViewById(R.id.keyboard);
        // Typing 786 filters the history to six rows, the number of calls each callee has.
        // Clearing the field brings all twelve back.
        keys(pad, "786");
        waitFor(() -> history.getAdapter().getCount() == 1 + 6);
        pad.findViewById(R.id.deleteButton).performLongClick();
        waitFor(() -> history.getAdapter().getCount() == 1 + 12);

        // locally: the row leaves the list, the server keeps it
        history.getOnItemLongClickListener().onItemLongClick(history, null, 1, 0);
        main.findViewById(R.id.tv_delete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btn_confirm_del).performClick();
        assertEquals(1 + 11, history.getAdapter().getCount());
        // back leaves delete mode
        history.getOnItemLongClickListener().onItemLongClick(history, null, 1, 0);
        // In delete mode, back hides the footer bar and does not finish the activity.
        main.onBackPressed();
        assertEquals(View.GONE, main.findViewById(R.id.ll_foot).getVisibility());
        assertFalse(main.isFinishing());
        assertEquals(12, Contacts.CALLS.stream().filter(c -> c.getString("fromId").equals("rx1004")).count());
        // with the box ticked: deleted on the server, then page 0 reloaded from it
        history.getOnItemLongClickListener().onItemLongClick(history, null, 1, 0);
        // Row 1 is selected by the long press and tapping position 2 adds a second row. With the
        // cloud box ticked, both are deleted on the server, which drops from 12 to 10.
        history.performItemClick(null, 2, 0);
        // The first row's id is noted so the reload from the server can be detected when it
        // changes.
        final String first = ((PhoneDetail) history.getItemAtPosition(1)).getId();
        main.findViewById(R.id.tv_delete).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((CheckBox) dialog.findViewById(R.id.delete_cloud_record)).setChecked(true);
        dialog.findViewById(R.id.btn_confirm_del).performClick();
        waitFor(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
        waitFor(() -> !first.equals(((PhoneDetail) history.getItemAtPosition(1)).getId()));
        assertEquals(10, Contacts.CALLS.stream().filter(c -> c.getString("fromId").equals("rx1004")).count());

        // Nothing is selected after the reload, so delete only shows the pick-first toast.
        main.findViewById(R.id.tv_delete).performClick();
        assertEquals("您还没有选择要删除的联系人", ShadowToast.getTextOfLatestToast());
    }

    /** Taps the row (a department in the header, or a person's name) named name. */
    static void tap(Activity activity, String name, int id) {
        // A department in the header is tapped on its row when id is 0, or on the given child such
        // as its checkbox. Otherwise every list row with that nickname has its name view tapped on
        // a freshly built row. The looper is then idled so the posted work runs.
        View dept = dept(activity, name);
        if (dept != null) {
            (id == 0 ? dept : dept.findViewById(id)).performClick();
        } else {
            ListView list = activity.findViewById(R.id.contact_list);
            ListAdapter adapter = list.getAdapter();
            for (int i = 0; i < adapter.getCount(); i++) {
                if (adapter.getItem(i) instanceof EaseUser && name.equals(((EaseUser) adapter.getItem(i)).getNickName())) {
                    adapter.getView(i, null, list).findViewById(R.id.name).performClick();
                }
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void frequentContactsAddPeopleAndWholeDepartmentsListThemAndRemoveOnLongPress() throws Exception {
        directory("13900000002");
        // Waits until rx1005 is saved in UserDao before the add screen is opened.
        waitFor(() -> new UserDao(app).getUser("rx1005") != null);
        MainActivity main = controller.get();
        click(main, R.id.radio_frequent);
        shadowOf(Looper.getMainLooper()).idle();
        click(main, R.id.rx_contacts_add);
        final Activity add = launch(nextStarted(main));
        waitFor(() -> dept(add, "预置群组") != null);
        // One person is picked inside the marketing department. After going up one level, a whole
        // sub-group is ticked by its checkbox.
        tap(add, "塔维诺科技", 0);
        tap(add, "市场部", 0);
        tap(add, "孙立军", R.id.name);
        click(add, R.id.iv_id_back_history);
        tap(add, "研发部", 0);
        tap(add, "移动开发组", R.id.cb_check);
        click(add, R.id.tv_sure);
        waitFor(() -> "添加常用联系人成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(add.isFinishing());

        controller.pause().resume();
        ListView list = ((EaseContactList) main.findViewById(R.id.pull_refresh_list)).getListView();
        // Three people result, the picked person and the ticked group's two members; the list has
        // one extra row that is not a person.
        assertEquals(3, list.getAdapter().getCount() - 1);
        assertTrue(row(list, "孙立军") > 0 && row(list, "王浩然") > 0 && row(list, "赵思琪") > 0);
        // The long press opens a dialog whose first option removes the contact, leaving two of
        // three in FrequentContactsDao.
        list.getOnItemLongClickListener().onItemLongClick(list, null, row(list, "王浩然"), 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_content1).performClick();
        assertEquals("常用联系人移除成功", ShadowToast.getTextOfLatestToast());
        assertEquals(-1, row(list, "王浩然"));
        assertEquals(2, new FrequentContactsDao(app).getFrequentContacts(10, 0, 20).size());
    }

    @Test
    public void addingFrequentContactsNeedsAPickOtherThanYourselfAndTakesPresetGroups() throws Exception {
        directory("13900000002");
        waitFor(() -> new UserDao(app).getUser("rx1006") != null);
        final Activity add = launch(new Intent(app, AddFrequentContactActivity.class));
        waitFor(() -> dept(add, "预置群组") != null);
        // each department's letter avatar keeps its own colour
        assertNotEquals(avatarColour(dept(add, "预置群组")), avatarColour(dept(add, "塔维诺科技")));
        // a department ticked and unticked again leaves none of its sub-departments picked
        tap(add, "塔维诺科技", R.id.cb_check);
        // Ticking twice leaves nothing picked, so confirming shows the nothing-picked toast.
        tap(add, "塔维诺科技", R.id.cb_check);
        click(add, R.id.tv_sure);
        assertEquals("请选择要添加的常用联系人", ShadowToast.getTextOfLatestToast());
        tap(add, "塔维诺科技", 0);
        tap(add, "研发部", 0);
        tap(add, "陈雨桐", R.id.name);
        click(add, R.id.tv_sure);
        assertEquals("当前是自己，不能添加", ShadowToast.getTextOfLatestToast());
        // Picking one's own entry is refused on confirm, and tapping the name again unpicks it
        // before the preset group is tried.
        tap(add, "陈雨桐", R.id.name);

        click(add, R.id.iv_id_back_home);
        tap(add, "预置群组", 0);
        // Ticking the preset whole-staff group saves everyone but the logged-in rx1002, which is 5
        // of the directory's six people.
        tap(add, "全体员工", R.id.cb_check);
        click(add, R.id.tv_sure);
        waitFor(() -> "添加常用联系人成功".equals(ShadowToast.getTextOfLatestToast()));
        List<EaseUser> saved = new FrequentContactsDao(app).getFrequentContacts(10, 0, 20);
        assertEquals(5, saved.size());
        assertFalse(saved.contains(new EaseUser("rx1002")));
    }

    @Test
    public void directorySearchFiltersByNameDepartmentOrJobAndTheSidebarJumpsByLetter() throws Exception {
        final ListView list = directory("13900000005");
        Activity main = (Activity) list.getContext();
        // The search field sits three parents above the list. Counts are taken minus two, so the
        // empty query shows six people and the surname search shows one.
        TextView query = ((View) list.getParent().getParent().getParent()).findViewById(R.id.query);
        query.setText("孙");
        assertEquals(1, list.getAdapter().getCount() - 2);
        // The query also matches department and job text, with two people for each.
        query.setText("市场");
        assertTrue(list.getAdapter().getCount() - 2 == 2 && row(list, "周梦洁") > 0);
        query.setText("工程师");
        assertTrue(list.getAdapter().getCount() - 2 == 2 && row(list, "赵思琪") > 0);
        query.setText("");
        assertEquals(6, list.getAdapter().getCount() - 2);

        dept(main, "塔维诺科技").performClick();
        dept(main, "市场部").performClick();
        SideBar sidebar = ((EaseContactList) main.findViewById(R.id.contact_list)).getSidebar();
        assertEquals(View.VISIBLE, sidebar.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // The idle lets the sidebar lay out so its height is known. Touching at height times 25.5
        // over 27 hits the middle of the 26th of 27 equal bands.
        long t = SystemClock.uptimeMillis();
        // "Z" is the 26th of the 27 rows of letters
        sidebar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, sidebar.getHeight() * 25.5f / 27, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // The list must jump to the first user under that letter.
        assertEquals(row(list, "周梦洁"), list.getSelectedItemPosition());
    }

    @Test
    public void directoryRefreshThatFailsSaysSo() throws Exception {
        // ENDPOINTS.put returns the previous handler, which is kept for the finally. The
        // replacement answers ret(0), which the refresh reports with the failure toast.
        RayChatServer.Handler depts = RayChatServer.ENDPOINTS.put("depts.do", (p, ex) -> RayChatServer.ret(0));
        try {
            MainActivity main = contactsPage("13900000006", R.id.radio_contact);
            pull(((EaseContactList) main.findViewById(R.id.contact_list)).getListView(), 400);
            waitFor(() -> "获取分组信息失败，请重新获取...".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            RayChatServer.ENDPOINTS.put("depts.do", depts);
        }
    }

    @Test
    public void userDetailsCallWithoutABoundNumberSaysSo() throws Exception {
        // binding.do is swapped the same way, so no number gets bound and the call button shows
        // the failure toast.
        RayChatServer.Handler binding = RayChatServer.ENDPOINTS.put("binding.do", (p, ex) -> RayChatServer.ret(0));
        try {
            logIn("13900000006", "123456");
            ActivityController<UserDetailsActivity> screen = Robolectric.buildActivity(UserDetailsActivity.class,
                    new Intent(app, UserDetailsActivity.class).putExtra("raydaid", "rx1005")).setup();
            Activity details = screen.get();
            // The screen loads the profile itself from the raydaid extra; the shown name means it
            // has loaded.
            waitFor(() -> text(details, R.id.tv_name).equals("孙立军"));
            click(details, R.id.btn_talvinor_call);
            assertEquals("分配号码失败，请稍后拨打", ShadowToast.getTextOfLatestToast());
            // leaving the screen stops its binding retries
            screen.pause().stop().destroy();
        } finally {
            RayChatServer.ENDPOINTS.put("binding.do", binding);
        }
    }
}
