/*
 * Exercises the main screen's work tab, a DragGridView of function tiles, and the screens those
 * tiles open, using the data in RayChatServer and Workbench.seed. Tests log in, or go through
 * splash, guide and login, and build MainActivity, keeping its controller in main so they can
 * pause, resume, destroy or rebuild it. Views are located by their text with find and clickable,
 * and tiles are tapped by name through tap, which reads the names from the grid's adapter. The
 * touch helpers send MotionEvents for drags and pulls. write feeds the rich editor through its
 * WebViewClient's callback URL.
 */
package com.talvinor.raychat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ainemo.sdk.NemoCallActivity;
import com.hyphenate.easeui.widget.EaseContactList;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.talvinor.raychat.db.FunctionDao;
import com.talvinor.raychat.domain.FunctionInfo;
import com.talvinor.raychat.domain.XZGroupItem;
import com.talvinor.raychat.main.RayChatConstant;
import com.talvinor.raychat.main.activity.ChatActivity;
import com.talvinor.raychat.main.activity.CommonQuestionActivity;
import com.talvinor.raychat.main.activity.FunctionAddActivity;
import com.talvinor.raychat.main.activity.GroupAllListActivity;
import com.talvinor.raychat.main.activity.GroupSendHistoryActivity;
import com.talvinor.raychat.main.activity.MeetingPhoneListActivity;
import com.talvinor.raychat.main.activity.MeetingVideoListActivity;
import com.talvinor.raychat.main.activity.PermissionSettingActivity;
import com.talvinor.raychat.main.activity.GroupCodeActivity;
import com.talvinor.raychat.main.activity.NoticeDetailActivity;
import com.talvinor.raychat.main.activity.NoticeListActivity;
import com.talvinor.raychat.main.activity.NoticeSendActivity;
import com.talvinor.raychat.main.activity.NoticeTypeListActivity;
import com.talvinor.raychat.main.activity.PowerVisibleActivity;
import com.talvinor.raychat.main.fragment.MainActivity;
import com.talvinor.raychat.main.moments.SocialMainActivity;
import com.talvinor.raychat.morepictures.ImgFileListActivity;
import com.talvinor.raychat.utils.PreferenceManager;
import com.talvinor.raychat.widget.DragGridView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.wasabeef.richeditor.RichEditor;
import stubserver.RayChatServer;
import stubserver.Workbench;

public class WorkbenchTest extends ChatTestBase {

    /** The first TextView under root whose text starts with text, or null. */
    static TextView find(View root, String text) {
        // Depth first, each view before its children, in child order. The match is a prefix, so
        // "日常通知" also finds a label that starts with those words.
        if (root instanceof TextView && ((TextView) root).getText().toString().startsWith(text)) return (TextView) root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The nearest view from v up that takes clicks. */
    static View clickable(View v) {
        while (!v.hasOnClickListeners()) v = (View) v.getParent();
        // v is the first view on the way up to the root that has a click listener, which may be v
        // itself.
        return v;
    }

    /** A finger drawn vertically over the view, from fromY to toY. */
    static void pull(View v, float fromY, float toY) {
        // All three events share the down time t and are spaced 50 ms apart at x 10. The move
        // passes the midpoint, e.g. a pull from 400 to 100 moves through 250.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, fromY, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, (fromY + toY) / 2, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, toY, 0));
    }

    /** Scrolls the list to its end and draws a finger up over it. */
    static void pullUp(PullToRefreshListView pullList) throws Exception {
        ListView rows = pullList.getRefreshableView();
        // Selecting the last row scrolls it into view. Waiting until it is the last visible
        // position keeps the pull from starting before layout has caught up.
        rows.setSelection(rows.getCount() - 1);
        waitFor(() -> rows.getLastVisiblePosition() == rows.getCount() - 1);
        // A finger moving from y 400 up to 100 at the end of the list is the gesture these tests
        // use to ask for the next page.
        pull(pullList, 400, 100);
    }

    /** The editor's page reports its text as it does after each change. */
    static void write(RichEditor editor, String html) throws Exception {
        shadowOf(editor).getWebViewClient().shouldOverrideUrlLoading(editor, "re-callback://" + URLEncoder.encode(html, "UTF-8").replace("+", "%20"));
    }

    /** The unread badge on the notice board's tile of that category. */
    static String badge(View board, String category) {
        // Climbs from the category's label to its clickable tile. tongzhi_number in that tile
        // holds the unread text, e.g. "[11条]", or "" when it has none.
        View tile = clickable(find(board, category));
        return ((TextView) tile.findViewById(R.id.tongzhi_number)).getText().toString();
    }

    /**
     * Replaced whenever a test restarts the main screen. workTab() with no arguments reads it, so
     * it must be set first.
     */
    private ActivityController<MainActivity> main;

    /** The preferences object outlives a test: each starts with no notice read, as a fresh install. */
    @Before
    public void noNoticeRead() {
        // Counted up as notices are read. The red-dot test expects 2 after two are opened.
        PreferenceManager.getInstance().setTongZhiRead(0);
    }

    /** Logs in, opens the main screen's work tab and waits for its eleven tiles and "添加功能". */
    private DragGridView workTab(String tel) throws Exception {
        Intent next = logIn(tel, "123456");
        // setup runs the activity through create, start and resume with the intent the login ended
        // on.
        main = Robolectric.buildActivity(MainActivity.class, next).setup();
        return workTab();
    }

    /** The work tab of the main screen, once its tiles are there. */
    private DragGridView workTab() throws Exception {
        // grid is a one-cell array so the lambda can assign it. The wait holds until the view
        // exists, its adapter has more than one item and at least one child is laid out, because
        // redDot and the drag tests read drawn children.
        click(main.get(), R.id.tab_work);
        DragGridView[] grid = new DragGridView[1];
        waitFor(() -> (grid[0] = (DragGridView) main.get().findViewById(R.id.tongzhi_list)) != null
                && grid[0].getAdapter().getCount() > 1 && grid[0].getChildCount() > 0);
        return grid[0];
    }

    /** The names on the tiles, in order. */
    static List<String> tiles(DragGridView grid) {
        List<String> names = new ArrayList<>();
        // Names come from the adapter's FunctionInfo items in adapter order, 添加功能 included, not
        // from the drawn views.
        for (int i = 0; i < grid.getAdapter().getCount(); i++) names.add(((FunctionInfo) grid.getAdapter().getItem(i)).getName());
        return names;
    }

    /** Taps the tile with that name and returns the screen it asks for. */
    static Intent tap(DragGridView grid, String name) throws Exception {
        // The tile is picked by position alone, with a null view. The started intent is then read
        // from the activity that hosts the grid.
        grid.performItemClick(null, tiles(grid).indexOf(name), 0);
        return nextStarted((Activity) grid.getContext());
    }

    /** Whether the 通知 tile, shown first, has its red dot. */
    static boolean redDot(DragGridView grid) {
        // Reads the dot in the first drawn child, which is the 通知 tile only while that tile leads.
        return grid.getChildAt(0).findViewById(R.id.tongzhi_red).getVisibility() == View.VISIBLE;
    }

    /** The work tab's notices tile opens the notice board. */
    private Activity openNotices(String tel) throws Exception {
        // Logs in first, so this needs a fresh user session each time it is used.
        Intent board = tap(workTab(tel), "通知");
        assertEquals(NoticeTypeListActivity.class.getName(), board.getComponent().getClassName());
        return launch(board);
    }

    @Test
    public void tilesFromLogInOpenTheirScreens() throws Exception {
        DragGridView grid = workTab("13900000002");
        // Twelve entries in the order the login's data gives, with 添加功能 last.
        assertEquals(Arrays.asList("通知", "群聊", "群发助手", "视频会议", "电话会议", "政务圈", "协同办公", "常见问题", "权限设置",
                "直呼小鱼", "锐信客服", "添加功能"), tiles(grid));
        // the notices a user sees: the holiday notice, the R&D meeting and eleven daily ones
        waitFor(() -> RayChatHelper.getInstance().getModel().getAllTongZhiNoRead() == 13 && redDot(grid));
        assertEquals(NoticeTypeListActivity.class.getName(), tap(grid, "通知").getComponent().getClassName());
        assertEquals(GroupAllListActivity.class.getName(), tap(grid, "群聊").getComponent().getClassName());
        assertEquals(GroupSendHistoryActivity.class.getName(), tap(grid, "群发助手").getComponent().getClassName());
        assertEquals(MeetingVideoListActivity.class.getName(), tap(grid, "视频会议").getComponent().getClassName());
        assertEquals(MeetingPhoneListActivity.class.getName(), tap(grid, "电话会议").getComponent().getClassName());
        assertEquals(SocialMainActivity.class.getName(), tap(grid, "政务圈").getComponent().getClassName());
        Intent help = tap(grid, "常见问题");
        assertEquals(CommonQuestionActivity.class.getName(), help.getComponent().getClassName());
        assertEquals(RayChatConstant.URL_HELP_AND_FEEKBACK, help.getStringExtra("url"));
        Intent permission = tap(grid, "权限设置");
        assertEquals(PermissionSettingActivity.class.getName(), permission.getComponent().getClassName());
        assertEquals(RayChatConstant.URL_PERMISSION_SETTING, permission.getStringExtra("url"));
        Intent service = tap(grid, "锐信客服");
        assertEquals(ChatActivity.class.getName(), service.getComponent().getClassName());
        assertEquals("rx1001", service.getStringExtra("userId"));
        assertEquals(FunctionAddActivity.class.getName(), tap(grid, "添加功能").getComponent().getClassName());
        // These two tiles open dialogs instead of screens, so they are checked by a view in the
        // latest dialog and not through tap.
        grid.performItemClick(null, tiles(grid).indexOf("协同办公"), 0);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.version_office_ok) != null);
        grid.performItemClick(null, tiles(grid).indexOf("直呼小鱼"), 0);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.nemo_call_no) != null);
    }

    /** A finger held on the grid at the point (x, y) of action. */
    static void touch(DragGridView grid, int action, float x, float y) {
        // Down time and event time are the same. The drag was already started by the long press,
        // so only MOVE and UP events are sent.
        long t = SystemClock.uptimeMillis();
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
    }

    @Test
    public void tilesDragToReorderAndOutToHideAndComeBackFromAddFunctionWhereOneStays() throws Exception {
        workTab("13900000004");
        // the rows get ids other than their function ids once they are cleared and the start saves them again
        FunctionDao dao = new FunctionDao(app);
        dao.clearFunctions();
        main.pause().stop().destroy();
        Activity splash = launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        main = Robolectric.buildActivity(MainActivity.class, nextStarted(splash)).setup();
        DragGridView grid = workTab();
        // After the restart from the splash, the first tile's row id is 12.
        assertEquals(12, ((FunctionInfo) grid.getAdapter().getItem(0)).getId());

        // a long press picks up 群聊; over 视频会议 it moves there; let go in the grid, it stays
        grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(1), 1, 1);
        View over = grid.getChildAt(3);
        touch(grid, MotionEvent.ACTION_MOVE, over.getLeft() + 10, over.getTop() + 10);
        touch(grid, MotionEvent.ACTION_UP, over.getLeft() + 10, over.getTop() + 10);
        // With 群聊 now in 视频会议's place, 群发助手 and 视频会议 each move one place left.
        assertEquals(Arrays.asList("通知", "群发助手", "视频会议", "群聊"), tiles(grid).subList(0, 4));

        // dragged out of the grid, 通知 is hidden
        grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(0), 0, 0);
        // y -50 is above the grid's top edge, so the release happens outside the grid.
        touch(grid, MotionEvent.ACTION_UP, 10, -50);
        assertEquals("群发助手", tiles(grid).get(0));
        // 11 entries remain: the twelve, 添加功能 included, minus 通知.
        assertEquals(11, tiles(grid).size());

        // the order and the hidden tile are kept when the app starts again
        main.pause().stop().destroy();
        // No intent is passed this time, so the tiles come from what was stored, showing the new
        // order and the hidden tile.
        main = Robolectric.buildActivity(MainActivity.class).setup();
        grid = workTab();
        assertEquals(Arrays.asList("群发助手", "视频会议", "群聊", "电话会议"), tiles(grid).subList(0, 4));

        // 添加功能 lists it as hidden: a tap shows it again; hiding all but one is refused
        Intent addIntent = tap(grid, "添加功能");
        ActivityController<FunctionAddActivity> add = Robolectric.buildActivity(FunctionAddActivity.class, addIntent).setup();
        ListView shown = (ListView) add.get().findViewById(R.id.function_has_listview);
        ListView hidden = (ListView) add.get().findViewById(R.id.function_add_listview);
        // The list of hidden functions holds only 通知. Tapping it moves it back to the shown list,
        // which grows to 11.
        assertEquals(1, hidden.getAdapter().getCount());
        assertEquals("通知", ((FunctionInfo) hidden.getAdapter().getItem(0)).getName());
        hidden.performItemClick(null, 0, 0);
        assertEquals(0, hidden.getAdapter().getCount());
        assertEquals(11, shown.getAdapter().getCount());
        while (shown.getAdapter().getCount() > 1) shown.performItemClick(null, 0, 0);
        assertEquals(10, hidden.getAdapter().getCount());
        // The last shown function cannot be hidden. The tap only shows the toast, and the dao
        // still holds one entry for queryFunctions(1).
        shown.performItemClick(null, 0, 0);
        assertEquals("至少一个功能，不能删除", ShadowToast.getTextOfLatestToast());
        assertEquals(1, dao.queryFunctions(1).size());
        // leaving it rebuilds the work tab
        add.pause().stop().destroy();
        // Destroying the add screen rebuilds the same grid, so it shows the remaining function
        // followed by 添加功能.
        assertEquals(Arrays.asList(((FunctionInfo) shown.getAdapter().getItem(0)).getName(), "添加功能"), tiles(grid));
        // dragged out of the grid, the last function stays too
        ShadowToast.reset();
        grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(0), 0, 0);
        touch(grid, MotionEvent.ACTION_UP, 10, -50);
        assertEquals("至少一个功能，不能删除", ShadowToast.getTextOfLatestToast());
        // Still two entries, the function and 添加功能, after the drag out is refused.
        assertEquals(2, tiles(grid).size());
    }

    @Test
    public void noticesTileRedDotGoesOnceItsNoticesAreRead() throws Exception {
        // the holiday notice and the market department's move
        DragGridView grid = workTab("13900000006");
        // This user has one notice in each of the two categories. The dot must be shown before
        // they are read.
        waitFor(() -> redDot(grid));
        Activity board = launch(tap(grid, "通知"));
        View boardView = board.getWindow().getDecorView();
        for (String category : new String[]{"重要通知", "日常通知"}) {
            waitFor(() -> find(boardView, category) != null);
            clickable(find(boardView, category)).performClick();
            Activity list = launch(nextStarted(board));
            ListView rows = ((PullToRefreshListView) list.findViewById(R.id.pull_refresh_list)).getRefreshableView();
            // 1 + 1 is a header row plus the single notice, which is why the notice is at position
            // 1. Opening its detail is what counts it as read.
            waitFor(() -> rows.getAdapter().getCount() == 1 + 1);
            rows.performItemClick(null, 1, 1);
            launch(nextStarted(list));
        }
        // The read count reaches 2 once both notices are opened.
        waitFor(() -> RayChatHelper.getInstance().getModel().getTongZhiRead() == 2);
        // The dot is checked again only after a pause and resume of the main screen.
        main.pause().resume();
        waitFor(() -> !redDot(grid));
    }

    @Test
    public void nemoTileAsksForANumberAndCallsTheDevice() throws Exception {
        DragGridView grid = workTab("13900000001");
        grid.performItemClick(null, tiles(grid).indexOf("直呼小鱼"), 0);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        TextView notice = (TextView) dialog.findViewById(R.id.nemo_call_notice);
        EditText number = (EditText) dialog.findViewById(R.id.nemo_call_no);
        // An empty number is refused by the dialog's own notice text, and no call starts.
        dialog.findViewById(R.id.nemo_call_ok).performClick();
        assertEquals("请输入小鱼号", notice.getText().toString());
        // The test expects the failure text for 100009.
        number.setText("100009");
        dialog.findViewById(R.id.nemo_call_ok).performClick();
        waitFor(() -> "直呼小鱼失败，请核实该小鱼号是否存在".equals(notice.getText().toString()));
        // a device picked from the list reads "name-number", and its name may hold a '-': only the number is called
        number.setText("一楼-大厅-100001");
        dialog.findViewById(R.id.nemo_call_ok).performClick();
        waitFor(() -> !dialog.isShowing());
        // The call is read from the application's shadow, not from an activity's, because that is
        // where it is started.
        Intent call = shadowOf(app).getNextStartedActivity();
        assertEquals(NemoCallActivity.class.getName(), call.getComponent().getClassName());
        assertEquals("100001", call.getStringExtra("nemo_number"));
    }

    @Test
    public void officeTileInstallsTheBundledPackageOrStartsTheInstalledApp() throws Exception {
        DragGridView grid = workTab("13900000005");
        grid.performItemClick(null, tiles(grid).indexOf("协同办公"), 0);
        // With the office app not installed, confirming starts an install of the APK file bundled
        // in assets.
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.version_office_ok).performClick();
        Intent install = nextStarted(main.get());
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        File apk = new File(install.getData().getPath());
        // Compares the asset's available() with the written file's length, so the whole asset must
        // have been copied.
        assertEquals(app.getAssets().open("M1_v5.6.11_android_11-16.apk").available(), apk.length());
        // it is copied into the app's own folder, where no other app can swap it before it installs
        assertEquals(app.getFilesDir(), apk.getParentFile());

        String office = "com.rentedex.mobile.android";
        // Registers the office package and a launcher ResolveInfo for it with the shadow
        // PackageManager. A launcher lookup for that package then finds HomeActivity.
        PackageInfo installed = new PackageInfo();
        installed.packageName = office;
        installed.applicationInfo = new ApplicationInfo();
        installed.applicationInfo.packageName = office;
        shadowOf(app.getPackageManager()).installPackage(installed);
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = office;
        launcher.activityInfo.name = office + ".HomeActivity";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(office), launcher);
        // Once the package is installed, the tile starts its launcher activity and opens no
        // dialog.
        Intent start = tap(grid, "协同办公");
        assertEquals(office + ".HomeActivity", start.getComponent().getClassName());
    }

    @Test
    public void guideStartButtonCarriesItsWord() throws Exception {
        Activity splash = launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        Activity guide = launch(nextStarted(splash));
        ImageView start = (ImageView) guide.findViewById(R.id.homeButton);
        // The start button's image must be the btn_guide_start drawable.
        assertEquals(R.drawable.btn_guide_start, shadowOf(start.getDrawable()).getCreatedFromResId());
    }

    /** Waits until the screen shows every one of the texts. */
    static void shows(Activity screen, String... texts) throws Exception {
        View root = screen.getWindow().getDecorView();
        // Waits for each text in turn. A later text gets its own full wait only after the earlier
        // ones are found.
        for (String text : texts) waitFor(() -> find(root, text) != null);
    }

    @Test
    public void wholeAppFromTheLauncherEveryTabAndTileShowsItsContent() throws Exception {
        Activity splash = launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        Activity guide = launch(nextStarted(splash));
        click(guide, R.id.homeButton);
        Activity login = launch(nextStarted(guide));
        type(login, R.id.et_usertel, "13900000002");
        type(login, R.id.et_password, "123456");
        click(login, R.id.btn_login);
        main = Robolectric.buildActivity(MainActivity.class, nextStarted(login)).setup();
        MainActivity screen = main.get();

        // The relayed message must show up as a conversation row under the sender's name before
        // the tabs are walked.
        relay("rx1005", "rx1002", "TXT", new JSONObject().fluentPut("message", "明天的会改到十点"));
        waitFor(() -> conversationRow(screen, "孙立军") != null);
        click(screen, R.id.tab_contact);
        // Running the looper lets the tab switch finish before the contact radio is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        click(screen, R.id.radio_contact);
        shadowOf(Looper.getMainLooper()).idle();
        ListView directory = ((EaseContactList) screen.findViewById(R.id.contact_list)).getListView();
        // A pull on the directory loads the departments and contacts that the wait then looks for.
        ContactsTest.pull(directory, 400);
        waitFor(() -> ContactsTest.dept(screen, "塔维诺科技") != null && ContactsTest.row(directory, "孙立军") >= 0);
        click(screen, R.id.tab_me);
        shows(screen, "陈雨桐", "13900000002");
        click(screen, R.id.tab_job);
        shows(screen, "任务 :老客户回访", "任务 :新品推广");

        DragGridView grid = workTab();
        shows(launch(tap(grid, "通知")), "日常通知", "[11条]");
        shows(launch(tap(grid, "群聊")), "研发群", "项目讨论组");
        shows(launch(tap(grid, "群发助手")), "还没有群发过消息");
        shows(launch(tap(grid, "视频会议")), "产品评审");
        // the phone meetings rx1002 is in now (earlier tests may have changed them), or the empty page
        Activity phone = launch(tap(grid, "电话会议"));
        String first = null;
        // Takes the first conference in RayChatServer's data whose members JSON contains "rx1002"
        // with its quotes, so a longer id such as "rx10021" does not match.
        for (Object o : RayChatServer.data.getJSONArray("conferences")) {
            if (first == null && JSON.toJSONString(((JSONObject) o).get("members")).contains("\"rx1002\"")) first = ((JSONObject) o).getString("cName");
        }
        if (first != null) shows(phone, first);
        else waitFor(() -> phone.findViewById(R.id.error_page_layout).getVisibility() == View.VISIBLE);
        shows(launch(tap(grid, "政务圈")), "新版本联调完成,大家辛苦了");
        // This tile opens a dialog, so only the dialog being shown is checked.
        grid.performItemClick(null, tiles(grid).indexOf("协同办公"), 0);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        Activity help = launch(tap(grid, "常见问题"));
        // The help screen's WebView must have loaded URL_HELP_AND_FEEKBACK.
        assertEquals(RayChatConstant.URL_HELP_AND_FEEKBACK, shadowOf((WebView) help.findViewById(R.id.webview)).getLastLoadedUrl());
        Activity permission = launch(tap(grid, "权限设置"));
        assertEquals(RayChatConstant.URL_PERMISSION_SETTING, shadowOf((WebView) permission.findViewById(R.id.webview)).getLastLoadedUrl());
        grid.performItemClick(null, tiles(grid).indexOf("直呼小鱼"), 0);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.nemo_call_no).isShown());
        shows(launch(tap(grid, "锐信客服")), "林晓峰");
        shows(launch(tap(grid, "添加功能")), "已添加的功能(点击移除)", "群聊");
    }

    @Test
    public void noticeListPagesPublishNeedsTitleContentAndNoEmojiAndListsTheNotice() throws Exception {
        Activity board = openNotices("13900000003");
        View boardView = board.getWindow().getDecorView();
        waitFor(() -> find(boardView, "日常通知") != null);
        // The daily category shows "[11条]" for eleven unread notices, and 信息共享 shows "" because it
        // has none.
        assertEquals("[11条]", badge(boardView, "日常通知"));
        assertEquals("", badge(boardView, "信息共享"));
        clickable(find(boardView, "日常通知")).performClick();
        Intent open = nextStarted(board);
        // The board passes the category id 5 and that category's icon resource as colorId.
        assertEquals("5", open.getStringExtra("id"));
        assertEquals(R.drawable.icon_rctz2, open.getIntExtra("colorId", 0));

        // ten a page, newest first; a pull up brings the next page, then the end
        Activity list = launch(open);
        PullToRefreshListView pullList = (PullToRefreshListView) list.findViewById(R.id.pull_refresh_list);
        ListView rows = pullList.getRefreshableView();
        // 1 + 10 is the header row plus the first page of ten.
        waitFor(() -> rows.getAdapter().getCount() == 1 + 10);
        pullUp(pullList);
        // The second page adds the eleventh and last notice, at adapter position 11.
        waitFor(() -> rows.getAdapter().getCount() == 1 + 11);
        assertEquals("一楼会议室本周五维护", ((JSONObject) rows.getAdapter().getItem(11)).getString("title"));
        pullUp(pullList);
        // A third pull finds nothing more and shows the end-of-list toast.
        waitFor(() -> "已到底部,没有更多信息".equals(ShadowToast.getTextOfLatestToast()));
        // Position 1 is the newest notice, right below the header.
        rows.performItemClick(rows.getChildAt(1), 1, 1);
        Intent detail = nextStarted(list);
        assertEquals(NoticeDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("体检预约开始", detail.getStringExtra("title"));
        assertEquals("14", detail.getStringExtra("sid"));
        // The detail URL is built from the notice's sid, 14.
        assertTrue(detail.getStringExtra("url").endsWith("noticePage.do?sID=14"));
        // back on the board the category counts as read
        click(list, R.id.back_job_tongzhi);
        // The list's result is passed to the board under the open intent. After that the
        // category's badge is "".
        shadowOf(board).receiveResult(open, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        assertEquals("", badge(boardView, "日常通知"));

        // publish: the title, then the content are asked for; input-method emoji are refused
        click(board, R.id.tongzhi_add);
        Intent sendIntent = nextStarted(board);
        assertEquals(NoticeSendActivity.class.getName(), sendIntent.getComponent().getClassName());
        Activity send = launch(sendIntent);
        assertEquals("个人通知", ((TextView) send.findViewById(R.id.tv_send_notice_type)).getText().toString());
        assertEquals(View.VISIBLE, send.findViewById(R.id.tv_send_notice_prompt_layout).getVisibility());
        click(send, R.id.tv_send_notice_ok);
        assertEquals("请输入通知标题", ShadowToast.getTextOfLatestToast());
        type(send, R.id.tv_send_notice_title, "版本发布会");
        click(send, R.id.tv_send_notice_ok);
        assertEquals("请输入通知内容", ShadowToast.getTextOfLatestToast());
        RichEditor editor = (RichEditor) send.findViewById(R.id.tv_send_notice_content);
        // The page is never loaded here, so its finish is reported by hand with the editor's asset
        // URL.
        shadowOf(editor).getWebViewClient().onPageFinished(editor, "file:///android_asset/editor.html");
        // the editor's set-up calls, retried until its page is ready, run before anyone types
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        // The surrogate pair forms one character outside the Basic Multilingual Plane, which the
        // send check refuses.
        write(editor, "<p>周五发布\uD83D\uDE00</p>");
        click(send, R.id.tv_send_notice_ok);
        waitFor(() -> "发布失败,暂不支持输入法表情".equals(ShadowToast.getTextOfLatestToast()));

        // a picture from the album is shrunk, uploaded and put into the text
        android.widget.GridView toolbar = (android.widget.GridView) send.findViewById(R.id.tv_send_notice_txt);
        // Item 19 of the toolbar grid brings up the dialog whose select-photo button opens the
        // album.
        toolbar.performItemClick(null, 19, 19);
        ShadowDialog.getLatestDialog().findViewById(R.id.item_photo_select_photo).performClick();
        Intent album = nextStarted(send);
        assertEquals(ImgFileListActivity.class.getName(), album.getComponent().getClassName());
        // A 400×300 PNG written to the cache dir is returned as the album's pick, its path in the
        // "files" list.
        File picture = new File(app.getCacheDir(), "stage.png");
        FileOutputStream out = new FileOutputStream(picture);
        Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        ArrayList<String> files = new ArrayList<>();
        files.add(picture.getPath());
        shadowOf(send).receiveResult(album, Activity.RESULT_OK, new Intent().putStringArrayListExtra("files", files));
        // Waits until the editor has run JavaScript containing the upload path under
        // ChatAssets/notice/rx1003. The image URL is the text between the first two single quotes
        // of that script.
        waitFor(() -> String.valueOf(shadowOf((WebView) editor).getLastEvaluatedJavascript()).contains("ChatAssets/notice/rx1003"));
        String html = "<p>周五发布</p><img src=\"" + shadowOf((WebView) editor).getLastEvaluatedJavascript().split("'")[1] + "\">";
        // Tells the editor its content now holds the text and the image, the way the page reports
        // after an insert.
        write(editor, html);

        // who may see it: the management group, through the visibility picker
        click(send, R.id.tv_send_notice_look_layout);
        Intent powerIntent = nextStarted(send);
        assertEquals(PowerVisibleActivity.class.getName(), powerIntent.getComponent().getClassName());
        Activity power = launch(powerIntent);
        click(power, R.id.group_power_id);
        Intent groupIntent = nextStarted(power);
        assertEquals(GroupCodeActivity.class.getName(), groupIntent.getComponent().getClassName());
        Activity groups = launch(groupIntent);
        ListView groupList = (ListView) groups.findViewById(R.id.group_id);
        waitFor(() -> groupList.getAdapter().getCount() > 0);
        int management = 0;
        while (!"管理层".equals(((XZGroupItem) groupList.getAdapter().getItem(management)).getName())) management++;
        groupList.getAdapter().getView(management, null, groupList).findViewById(R.id.power_img_id).performClick();
        click(groups, R.id.group_btn);
        // Results are passed back in nesting order: from the groups picker to the visibility
        // screen, then from that screen to the send screen.
        shadowOf(power).receiveResult(groupIntent, shadowOf(groups).getResultCode(), shadowOf(groups).getResultIntent());
        click(power, R.id.iv_power_finish_id);
        shadowOf(send).receiveResult(powerIntent, shadowOf(power).getResultCode(), shadowOf(power).getResultIntent());

        click(send, R.id.tv_send_notice_ok);
        waitFor(() -> "发布成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(send.isFinishing());
        // The new notice is the last entry in Workbench.seed's notices.
        JSONArray notices = Workbench.seed.getJSONArray("notices");
        JSONObject sent = notices.getJSONObject(notices.size() - 1);
        assertEquals("版本发布会", sent.getString("mTitle"));
        assertEquals("4", sent.getString("momentType"));
        assertEquals("1", sent.getString("send"));
        // groupids must equal the id of the single group chosen.
        assertEquals(((XZGroupItem) groupList.getAdapter().getItem(management)).getGroupid(), sent.getString("groupids"));
        // The saved content wraps the written HTML in a body element, and the assertion message
        // shows that content if the check fails.
        assertTrue(sent.getString("mContent"), sent.getString("mContent").contains("<body>" + html + "</body>"));
        clickable(find(boardView, "个人通知")).performClick();
        Activity personal = launch(nextStarted(board));
        ListView personalRows = ((PullToRefreshListView) personal.findViewById(R.id.pull_refresh_list)).getRefreshableView();
        // The board now lists the new notice under 个人通知, as a header row plus one row.
        waitFor(() -> personalRows.getAdapter().getCount() == 1 + 1);
        assertEquals("版本发布会", ((JSONObject) personalRows.getAdapter().getItem(1)).getString("title"));
    }
}
