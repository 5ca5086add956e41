/*
 * Exercises the "my groups" list, the person picker used to create or extend groups, and the group
 * select list, all against the stub server. Each test takes a deep copy of the server's groups
 * first and puts it back afterwards, because leaving, dissolving and creating change that data in
 * place. keepDirectory fills local storage with the users and departments the picker browses, and
 * header derives the expected section labels from the server data. That way the assertions follow
 * the seeds rather than fixed counts. deptRow and tick walk the picker's department tree and its
 * person list.
 */
package com.talvinor.raychat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.hyphenate.easeui.domain.EaseUser;
import com.hyphenate.easeui.domain.XZGroupMember;
import com.talvinor.raychat.db.BumenDao;
import com.talvinor.raychat.domain.BumenInfo;
import com.talvinor.raychat.domain.XZGroupItem;
import com.talvinor.raychat.main.activity.ChatActivity;
import com.talvinor.raychat.main.activity.GroupAllListActivity;
import com.talvinor.raychat.main.activity.GroupSelectAllListActivity;
import com.talvinor.raychat.main.activity.OpenGroupChatActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import stubserver.RayChatServer;

public class GroupsTest extends ChatTestBase {

    /**
     * Snapshot of the server's groups, taken before each test.
     */
    private JSONArray seeded;

    /** Each test leaves the server's groups as it found them. */
    @Before
    public void keepGroups() {
        // Serialising and re-parsing gives an independent copy, so later in-place member removals
        // in a test do not also change the snapshot.
        seeded = JSON.parseArray(RayChatServer.data.getJSONArray("groups").toJSONString());
    }

    @After
    public void restoreGroups() {
        // Replaces the whole array, which undoes groups added, removed or edited during the test.
        RayChatServer.data.put("groups", seeded);
    }

    private static JSONObject serverGroup(String groupid) {
        for (Object o : RayChatServer.data.getJSONArray("groups")) {
            if (((JSONObject) o).getString("groupid").equals(groupid)) return (JSONObject) o;
        }
        return null;
    }

    /** What the contacts tab keeps after its download: the users and the department tree. */
    private void keepDirectory() {
        // Each server user becomes an EaseUser keyed by its "raydaid" field, carrying the nickname
        // and department fields the picker shows and groups by.
        List<EaseUser> users = new ArrayList<>();
        for (Object o : RayChatServer.data.getJSONArray("users")) {
            JSONObject json = (JSONObject) o;
            EaseUser user = new EaseUser(json.getString("raydaid"));
            user.setNickName(json.getString("nickName"));
            user.setDept(json.getString("dept"));
            user.setDeptId(json.getString("deptId"));
            user.setJob(json.getString("job"));
            users.add(user);
        }
        RayChatHelper.getInstance().getModel().saveContactList(users);
        List<BumenInfo> depts = new ArrayList<>();
        for (Object o : RayChatServer.data.getJSONArray("depts")) {
            JSONObject json = (JSONObject) o;
            BumenInfo dept = new BumenInfo();
            dept.setCode(json.getString("code"));
            // The "pcode" field becomes the parent link that makes the flat department list a
            // tree; seq sets the order.
            dept.setFathercode(json.getString("pcode"));
            dept.setBumen(json.getString("name"));
            dept.setSeq(json.getIntValue("seq"));
            depts.add(dept);
        }
        new BumenDao(app).saveBumenInfo(depts);
    }

    /** "群列表(n)" / "预置群列表(n)" as the server's groups of that kind with the user in them give. */
    private static String header(String user, String type) {
        // Counts groups of the given type that contain the user. Type "1" gets the ordinary label
        // and any other type the preset one; for example, a user in two type "1" groups gives
        // "群列表(2)".
        int n = 0;
        for (Object o : RayChatServer.data.getJSONArray("groups")) {
            JSONObject g = (JSONObject) o;
            if (g.getString("type").equals(type) && g.getJSONArray("members").contains(user)) n++;
        }
        return ("1".equals(type) ? "群列表(" : "预置群列表(") + n + ")";
    }

    /** My groups as the workbench opens it, once both sections have loaded. */
    private Activity openGroups(String user) throws Exception {
        final Activity groups = launch(new Intent(app, GroupAllListActivity.class));
        // Both labels are computed from the server data as it stands now, before the screen loads.
        final String ordinary = header(user, "1"), preset = header(user, "0");
        // Waits for both headers, so both sections are loaded before any list is read.
        waitFor(() -> text(groups.getWindow().getDecorView(), R.id.tv_group).equals(ordinary)
                && text(groups.getWindow().getDecorView(), R.id.tv_group_list).equals(preset));
        return groups;
    }

    /**
     * Returns the first index whose XZGroupItem name matches, skipping null items, or -1 when
     * absent; the leave test asserts that -1.
     */
    private static int position(ListView list, String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item != null && name.equals(((XZGroupItem) item).getName())) return i;
        }
        return -1;
    }

    private static void longPress(ListView list, int position) {
        // Calls the listener directly with a null view, passing the position as the id too.
        list.getOnItemLongClickListener().onItemLongClick(list, null, position, position);
    }

    /** The picker's header row (department or preset group) shown under that name. */
    private static View deptRow(Activity picker, String name) {
        // Matches header rows by their bumen_name text and fails the test when none matches.
        ViewGroup rows = (ViewGroup) picker.findViewById(R.id.headerViewall);
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (text(rows.getChildAt(i), R.id.bumen_name).equals(name)) return rows.getChildAt(i);
        }
        throw new AssertionError("no row " + name);
    }

    /** Ticks the person shown under that name in the picker's list. */
    private static void tick(Activity picker, String name) {
        // Skips adapter items that are not EaseUser, builds a fresh row view for the first
        // matching nickname and clicks its name view; that click is what toggles the tick.
        ListView list = (ListView) picker.findViewById(R.id.contact_list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof EaseUser && name.equals(((EaseUser) item).getNickName())) {
                list.getAdapter().getView(i, null, list).findViewById(R.id.name).performClick();
                return;
            }
        }
        throw new AssertionError("no person " + name);
    }

    private static Activity openPicker(Activity from) throws Exception {
        Intent open = nextStarted(from);
        // The click before this must have started the picker.
        assertEquals(OpenGroupChatActivity.class.getName(), open.getComponent().getClassName());
        final Activity picker = launch(open);
        // Two header rows mark the picker's top level as loaded; the create test asserts the first
        // is the preset-groups entry.
        waitFor(() -> ((ViewGroup) picker.findViewById(R.id.headerViewall)).getChildCount() == 2);
        return picker;
    }

    @Test
    @SuppressWarnings("unchecked")
    public void myGroupsListBothKindsAndARowOpensItsChat() throws Exception {
        logIn("13900000003", "123456");
        Activity groups = openGroups("rx1003");
        ListView ordinary = (ListView) groups.findViewById(R.id.groupListView);
        int row = position(ordinary, "研发群");
        ordinary.performItemClick(ordinary.getAdapter().getView(row, null, ordinary), row, row);
        Intent chat = nextStarted(groups);
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        // A group chat is opened with the group id as userId and chatType 2, and the member list
        // travels as a serialized extra.
        assertEquals("1001", chat.getStringExtra("userId"));
        assertEquals(2, chat.getIntExtra("chatType", 0));
        assertEquals("1", chat.getStringExtra("groupType"));
        assertEquals("研发群", chat.getStringExtra("groupName"));
        assertEquals(3, chat.getIntExtra("groupMemberNum", 0));
        assertEquals("rx1002", ((List<XZGroupMember>) chat.getSerializableExtra("usernames")).get(0).getRaydaid());

        // Switching tabs hides the ordinary list and shows the preset one.
        click(groups, R.id.ll_group_list);
        ListView preset = (ListView) groups.findViewById(R.id.xzgroupListView);
        assertEquals(View.VISIBLE, preset.getVisibility());
        assertEquals(View.GONE, ordinary.getVisibility());
        // Runs pending main-looper work so the preset list's adapter is filled before it is
        // searched.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        row = position(preset, "管理层");
        preset.performItemClick(preset.getAdapter().getView(row, null, preset), row, row);
        chat = nextStarted(groups);
        assertEquals("3001", chat.getStringExtra("userId"));
        assertEquals("0", chat.getStringExtra("groupType"));
        launch(chat);
    }

    @Test
    public void aMemberLeavesAndTheCreatorDissolvesFromTheList() throws Exception {
        logIn("13900000003", "123456");
        final Activity groups = openGroups("rx1003");
        ListView ordinary = (ListView) groups.findViewById(R.id.groupListView);

        longPress(ordinary, position(ordinary, "午餐群"));
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btn_ok).performClick();
        waitFor(() -> "退出群聊成功".equals(ShadowToast.getTextOfLatestToast()));
        // Recomputing the header from the now-changed server data checks that the displayed count
        // dropped with it.
        assertEquals(header("rx1003", "1"), text(groups.getWindow().getDecorView(), R.id.tv_group));
        assertEquals(-1, position(ordinary, "午餐群"));
        assertFalse(serverGroup("1006").getJSONArray("members").contains("rx1003"));

        // The logged-in user created this group, so the same long press and OK dissolve it instead
        // of leaving.
        longPress(ordinary, position(ordinary, "周报群"));
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btn_ok).performClick();
        waitFor(() -> "解散群聊成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(header("rx1003", "1"), text(groups.getWindow().getDecorView(), R.id.tv_group));
        assertNull(serverGroup("1005"));

        ListView preset = (ListView) groups.findViewById(R.id.xzgroupListView);
        // A preset group refuses at once with a toast and no dialog, and membership stays
        // unchanged.
        longPress(preset, position(preset, "全体员工"));
        assertEquals("用户不能退出预置群，只能由管理员操作", ShadowToast.getTextOfLatestToast());
        assertTrue(serverGroup("2001").getJSONArray("members").contains("rx1003"));
    }

    @Test
    public void theListKeepsAGroupTheServerRefusesToLetGoAndIgnoresTheFooter() throws Exception {
        logIn("13900000002", "123456");
        final Activity groups = openGroups("rx1002");
        ListView ordinary = (ListView) groups.findViewById(R.id.groupListView);
        // its creator dissolved it meanwhile: the server refuses the leave
        RayChatServer.data.getJSONArray("groups").remove(serverGroup("1001"));
        longPress(ordinary, position(ordinary, "研发群"));
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btn_ok).performClick();
        waitFor(() -> "退出群聊失败".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(position(ordinary, "研发群") >= 0);
        // Clears the toast so later checks cannot see a stale one.
        ShadowToast.reset();
        int dialogs = ShadowAlertDialog.getShownDialogs().size();
        // Long-pressing the last adapter position must show no dialog, and clicking it must start
        // nothing.
        longPress(ordinary, ordinary.getAdapter().getCount() - 1);
        assertEquals(dialogs, ShadowAlertDialog.getShownDialogs().size());
        ordinary.performItemClick(null, ordinary.getAdapter().getCount() - 1, 0);
        assertNull(shadowOf(groups).getNextStartedActivity());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void createsAGroupFromPeopleTickedInADepartment() throws Exception {
        logIn("13900000003", "123456");
        // The directory must be stored before the picker opens, since the picker reads it while
        // loading.
        keepDirectory();
        Activity groups = openGroups("rx1003");
        click(groups, R.id.tv_create);
        final Activity picker = openPicker(groups);
        assertEquals("预置群组", text(((ViewGroup) picker.findViewById(R.id.headerViewall)).getChildAt(0), R.id.bumen_name));

        // Each department row click descends one level, from the root department into its child,
        // whose people can then be ticked.
        deptRow(picker, "塔维诺科技").performClick();
        deptRow(picker, "市场部").performClick();
        tick(picker, "孙立军");
        tick(picker, "周梦洁");
        click(picker, R.id.tv_sure);
        Intent chat = nextStarted(picker);
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        String groupid = chat.getStringExtra("userId");
        JSONObject group = serverGroup(groupid);
        // The creator is added on top of the two ticked people, which gives 3 members.
        assertEquals("rx1003", group.getString("creater"));
        assertEquals(3, group.getJSONArray("members").size());
        assertTrue(group.getJSONArray("members").containsAll(java.util.Arrays.asList("rx1003", "rx1005", "rx1006")));
        assertEquals(2, chat.getIntExtra("chatType", 0));
        assertEquals(group.getString("name"), chat.getStringExtra("groupName"));
        assertEquals(3, chat.getIntExtra("groupMemberNum", 0));
        assertTrue(picker.isFinishing());
    }

    @Test
    public void pickerRulesOnePersonNobodyDepartmentsAndPresetGroups() throws Exception {
        logIn("13900000003", "123456");
        keepDirectory();
        Activity picker = launch(new Intent(app, OpenGroupChatActivity.class));
        final Activity p = picker;
        waitFor(() -> ((ViewGroup) p.findViewById(R.id.headerViewall)).getChildCount() == 2);
        // Confirming with nobody ticked only shows a toast.
        click(picker, R.id.tv_sure);
        assertEquals("请选择群组成员", ShadowToast.getTextOfLatestToast());

        // one person opens a one-to-one chat
        deptRow(picker, "塔维诺科技").performClick();
        deptRow(picker, "市场部").performClick();
        tick(picker, "孙立军");
        click(picker, R.id.tv_sure);
        Intent single = nextStarted(picker);
        assertEquals("rx1005", single.getStringExtra("userId"));
        // Exactly one person opens a one-to-one chat, which is marked by userId alone and has no
        // chatType extra.
        assertFalse(single.hasExtra("chatType"));

        // a ticked department brings its whole subtree, less those unticked inside it;
        // a ticked preset group brings its members
        int before = RayChatServer.data.getJSONArray("groups").size();
        picker = launch(new Intent(app, OpenGroupChatActivity.class));
        final Activity q = picker;
        waitFor(() -> ((ViewGroup) q.findViewById(R.id.headerViewall)).getChildCount() == 2);
        deptRow(picker, "塔维诺科技").performClick();
        ((CheckBox) deptRow(picker, "研发部").findViewById(R.id.cb_check)).performClick();
        deptRow(picker, "研发部").performClick();
        deptRow(picker, "移动开发组").performClick();
        tick(picker, "赵思琪");
        // Returns to the top level, where the preset-groups entry is.
        click(picker, R.id.iv_id_back_home);
        deptRow(picker, "预置群组").performClick();
        ((CheckBox) deptRow(picker, "管理层").findViewById(R.id.cb_check)).performClick();
        deptRow(picker, "管理层").performClick();
        ListView members = (ListView) picker.findViewById(R.id.contact_list);
        // Header views count in the adapter, so they are subtracted to get the group's three
        // members.
        assertEquals(3, members.getAdapter().getCount() - members.getHeaderViewsCount());
        assertTrue(((EaseUser) members.getAdapter().getItem(1)).isCheck());
        click(picker, R.id.tv_sure);
        // Creation is asynchronous, so the test waits for the array to grow.
        waitFor(() -> RayChatServer.data.getJSONArray("groups").size() == before + 1);
        JSONObject group = (JSONObject) RayChatServer.data.getJSONArray("groups").get(before);
        // Compared as sets, so the order of members does not matter; the creator is included.
        assertEquals(new java.util.HashSet<>(java.util.Arrays.asList("rx1001", "rx1002", "rx1003", "rx1005")),
                new java.util.HashSet<>(group.getJSONArray("members").toJavaList(String.class)));
    }

    @Test
    public void groupSettingsAddsNewMembersThroughThePicker() throws Exception {
        logIn("13900000003", "123456");
        keepDirectory();
        Activity groups = openGroups("rx1003");
        ListView ordinary = (ListView) groups.findViewById(R.id.groupListView);
        int row = position(ordinary, "研发群");
        ordinary.performItemClick(ordinary.getAdapter().getView(row, null, ordinary), row, row);
        Activity chat = launch(nextStarted(groups));
        click(chat, R.id.tv_setting);
        final Activity settings = launch(nextStarted(chat));
        final GridView grid = (GridView) settings.findViewById(R.id.gridview);
        // Three member cells plus the add cell at index 3.
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 4);
        View add = grid.getAdapter().getView(3, null, grid);
        assertEquals("添加", text(add, R.id.tv_nick));
        add.performClick();
        Intent open = shadowOf(settings).peekNextStartedActivity();
        // The picker receives the group's current members in this order, so it can tell who is
        // already in the group.
        assertEquals(new ArrayList<>(java.util.Arrays.asList("rx1003", "rx1002", "rx1004")), open.getStringArrayListExtra("usernames"));
        final Activity picker = openPicker(settings);

        // the members already in it are no new members
        deptRow(picker, "塔维诺科技").performClick();
        deptRow(picker, "研发部").performClick();
        // This person is already a member, so the selection has no new members and confirming only
        // shows a toast.
        tick(picker, "陈雨桐");
        click(picker, R.id.tv_sure);
        assertEquals("请选择群组新的成员", ShadowToast.getTextOfLatestToast());

        // Steps back one level, to where the sibling department's row is shown.
        click(picker, R.id.iv_id_back_history);
        deptRow(picker, "市场部").performClick();
        tick(picker, "周梦洁");
        click(picker, R.id.tv_sure);
        waitFor(() -> "添加群成员成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(picker.isFinishing());
        assertTrue(serverGroup("1001").getJSONArray("members").contains("rx1006"));
        // Three existing members plus the one added gives 4.
        assertEquals(4, serverGroup("1001").getJSONArray("members").size());
    }

    @Test
    public void theGroupPickerListsGroupsAsMyGroupsDoes() throws Exception {
        logIn("13900000003", "123456");
        keepDirectory();
        Activity picker = launch(new Intent(app, OpenGroupChatActivity.class));
        // This button in the picker opens the group select list instead of creating a group.
        click(picker, R.id.tv_exit_group);
        Intent open = nextStarted(picker);
        assertEquals(GroupSelectAllListActivity.class.getName(), open.getComponent().getClassName());
        final Activity select = launch(open);
        final String ordinary = header("rx1003", "1"), preset = header("rx1003", "0");
        // That list must show the same header counts as "my groups", and a row click must open its
        // chat.
        waitFor(() -> text(select.getWindow().getDecorView(), R.id.tv_group).equals(ordinary)
                && text(select.getWindow().getDecorView(), R.id.tv_group_list).equals(preset));
        ListView list = (ListView) select.findViewById(R.id.groupListView);
        int row = position(list, "研发群");
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        assertEquals("1001", nextStarted(select).getStringExtra("userId"));
    }
}
