/*
 * Shows the current user's groups in two collapsible lists and lets the user open a group chat,
 * leave a group or dissolve it. The first list is filled from the group-and-members endpoint and
 * the second from the group endpoint. Each onResume starts a chain: a worker thread posts the
 * first request, its callback rebuilds groupList and messages the handler, and the handler redraws
 * that list before starting the second request, which fills xzgroupList. Both backing lists are
 * shared by the network callbacks, the adapters and the count headers. A long press on the first
 * list opens a confirm dialog that goes through exitGroup to one of three server calls, and a
 * successful call removes the group id from both adapters.
 */
package com.talvinor.raychat.main.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.hyphenate.easeui.domain.XZGroupMember;
import com.talvinor.raychat.R;
import com.talvinor.raychat.RayChatHelper;
import com.talvinor.raychat.domain.XZGroupItem;
import com.talvinor.raychat.main.RayChatConstant;
import com.talvinor.raychat.main.adapter.GroupsAdapter;
import com.talvinor.raychat.main.adapter.XZGroupAdapter;
import com.talvinor.raychat.main.utils.OkHttpManager;
import com.talvinor.raychat.main.utils.Param;
import com.talvinor.raychat.main.widget.ExpandListView;
import com.talvinor.raychat.ui.BaseActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class GroupSelectAllListActivity extends BaseActivity {
    private ExpandListView groupListView;
    /**
     * Backing list handed to GroupsAdapter. The first request's callback refills it in place, and
     * it is cleared only when a response carries a non-empty groups array.
     */
    protected List<XZGroupItem> groupList = new ArrayList<>();
    private GroupsAdapter groupAdapter;

    private ExpandListView xzgroupListView;
    /**
     * Backing list for XZGroupAdapter, filled the same way by the second request's callback.
     */
    protected List<XZGroupItem> xzgroupList = new ArrayList<>();
    private XZGroupAdapter groupListAdapter;

    private TextView tv_group, tv_group_list;

    /**
     * REFRESH_GROUP and REFRESH_GROUP_LIST pick which request RefreshThread posts, and they are
     * also the handler message codes sent when that request answers. RELOAD_GROUP_LIST and
     * RELOAD_GROUP ask the handler to start a new worker thread for the matching request.
     */
    public static final int REFRESH_GROUP = 0;
    public static final int REFRESH_GROUP_LIST = 1;
    public static final int RELOAD_GROUP_LIST = 5;
    public static final int RELOAD_GROUP = 6;

    /**
     * Account name, read once in onCreate. It is compared with a group's creater to decide between
     * dissolving a group and leaving it.
     */
    private String talvinorId;

    private LinearLayout ll_group, ll_group_list;

    private ImageView iv_group_img, iv_group_list_img;

    /**
     * Static handle on the live activity, set in onCreate and reset to null in onDestroy.
     */
    public static GroupSelectAllListActivity instance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fx_activity_group_select_all);

        instance = this;

        talvinorId = RayChatHelper.getInstance().getCurrentUsernName();

        groupListView = (ExpandListView) findViewById(R.id.groupListView);
        xzgroupListView = (ExpandListView) findViewById(R.id.xzgroupListView);

        tv_group = (TextView) findViewById(R.id.tv_group);
        tv_group_list = (TextView) findViewById(R.id.tv_group_list);

        // Both backing lists start empty for a new instance, so the headers read 0 until the first
        // responses are handled.
        tv_group.setText("群列表(" + String.valueOf(groupList.size()) + ")");
        tv_group_list.setText("预置群列表(" + String.valueOf(xzgroupList.size()) + ")");

        LayoutInflater.from(this).inflate(R.layout.fx_item_group_header, null);
        // A View can have only one parent, so the second list below gets its own freshly inflated
        // footer instead of reusing this one.
        View footerView = LayoutInflater.from(this).inflate(R.layout.fx_item_group_footer,
                null);

        ll_group = (LinearLayout) findViewById(R.id.ll_group);
        ll_group_list = (LinearLayout) findViewById(R.id.ll_group_list);

        iv_group_img = (ImageView) findViewById(R.id.iv_group_img);
        iv_group_list_img = (ImageView) findViewById(R.id.iv_group_list_img);

        // Accordion behaviour. A tap hides the list if it is visible; otherwise it shows the list
        // and hides the other one, so expanding one list always collapses the other. icon_down
        // marks an open list and icon_up a closed one.
        ll_group.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (groupListView.getVisibility() == View.VISIBLE) {
                    groupListView.setVisibility(View.GONE);
                    iv_group_img.setImageResource(R.drawable.icon_up);
                } else {
                    groupListView.setVisibility(View.VISIBLE);
                    iv_group_img.setImageResource(R.drawable.icon_down);

                    xzgroupListView.setVisibility(View.GONE);
                    iv_group_list_img.setImageResource(R.drawable.icon_up);
                }
            }
        });

        // Mirror of the header handler above, applied to the second list.
        ll_group_list.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (xzgroupListView.getVisibility() == View.VISIBLE) {
                    xzgroupListView.setVisibility(View.GONE);
                    iv_group_list_img.setImageResource(R.drawable.icon_up);
                } else {
                    xzgroupListView.setVisibility(View.VISIBLE);
                    iv_group_list_img.setImageResource(R.drawable.icon_down);

                    groupListView.setVisibility(View.GONE);
                    iv_group_img.setImageResource(R.drawable.icon_up);
                }
            }
        });

        groupAdapter = new GroupsAdapter(this, groupList);
        // The footer is added before setAdapter, as older ListView versions require. The view then
        // wraps the adapter, so footer rows take the positions after the data rows.
        groupListView.addFooterView(footerView);
        groupListView.setAdapter(groupAdapter);

        groupListAdapter = new XZGroupAdapter(this, xzgroupList);
        xzgroupListView.addFooterView(LayoutInflater.from(this).inflate(R.layout.fx_item_group_footer, null));
        xzgroupListView.setAdapter(groupListAdapter);

        groupListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions at or beyond the adapter count belong to the footer. With 3 groups the
                // footer sits at position 3, which fails 3 < 3, so nothing opens.
                if (position >= 0 && position < groupAdapter.getCount()) {
                    // Opens the chat with the group id as userId, chatType 2 and groupType "1" for
                    // an entry of this list. The member list goes along as a Serializable extra,
                    // with its size as groupMemberNum.
                    startActivity(
                            new Intent(GroupSelectAllListActivity.this, ChatActivity.class)
                                    .putExtra("userId", groupAdapter.getItem(position).getGroupid())
                                    .putExtra("chatType", 2)
                                    .putExtra("groupType", "1")
                                    .putExtra("groupName", groupAdapter.getItem(position).getName())
                                    .putExtra("groupMemberNum", groupAdapter.getItem(position).getMembers().size())
                                    .putExtra("usernames", (Serializable) groupAdapter.getItem(position).getMembers()));
                }
            }
        });
        groupListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Only entries of this list reach the exit dialog. Type 1 routes a non-creator to
                // leaveGroup; a creator dissolves the group regardless of type.
                XZGroupItem group = groupAdapter.getItem(position);
                if (group != null) {
                    showDeleteChat(group.getCreater(), group.getGroupid(), 1);
                }
                // Returning true consumes the long press, so no item click follows it.
                return true;
            }
        });

        xzgroupListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Same footer guard as the first list.
                if (position >= 0 && position < groupListAdapter.getCount()) {
                    // Same extras as the first list, but groupType "0" marks an entry of this
                    // second list.
                    startActivity(
                            new Intent(GroupSelectAllListActivity.this, ChatActivity.class)
                                    .putExtra("userId", groupListAdapter.getItem(position).getGroupid())
                                    .putExtra("chatType", 2)
                                    .putExtra("groupType", "0")
                                    .putExtra("groupName", groupListAdapter.getItem(position).getName())
                                    .putExtra("groupMemberNum", groupListAdapter.getItem(position).getMembers().size())
                                    .putExtra("usernames", (Serializable) groupListAdapter.getItem(position).getMembers()));
                }
            }
        });
        xzgroupListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // This list never opens the exit dialog. A long press only shows a toast saying
                // users cannot leave preset groups and only an administrator can.
                Toast.makeText(GroupSelectAllListActivity.this, "用户不能退出预置群，只能由管理员操作", Toast.LENGTH_SHORT).show();
                return true;
            }
        });
    }

    /**
     * Confirms before leaving or dissolving. The creator sees the deletechatmeeting layout and
     * anyone else sees deletechatsigle; both layouts are looked up for btn_ok and btn_cancel.
     * Confirming passes the same creater, groupId and type on to exitGroup.
     */
    private void showDeleteChat(final String creater, final String groupId, final int type) {
        final AlertDialog dlg = new AlertDialog.Builder(this).create();
        // show() comes before setting the window content because AlertDialog installs its own
        // layout when it is first shown, which would replace a custom view set earlier.
        dlg.show();
        Window window = dlg.getWindow();
        if (talvinorId.equals(creater)) {
            window.setContentView(R.layout.deletechatmeeting);
        } else {
            window.setContentView(R.layout.deletechatsigle);
        }
        //确定
        TextView ok = (TextView) window.findViewById(R.id.btn_ok);
        ok.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The request is started first and the dialog is closed right after. exitGroup
                // shows its own progress spinner, so the user still sees activity.
                exitGroup(creater, groupId, type);


                dlg.cancel();
            }

        });

        //取消
        TextView cancel = (TextView) window.findViewById(R.id.btn_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Cancel only closes the dialog and sends no request.
                dlg.cancel();

            }
        });
    }

    /**
     * Chooses the server call. The creator dissolves the group whatever the type, while anyone
     * else leaves through leaveGroup for type 1 or cancelGroup for type 0. For any other type a
     * non-creator gets no request and the spinner is never shown.
     */
    protected void exitGroup(String creater, String groupId, int type) {
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // The spinner cannot be dismissed by touching outside it. Only the response or failure
        // callback of the chosen call cancels it.
        progressDialog.setCanceledOnTouchOutside(false);
        if (talvinorId.equals(creater)) {//解散群聊
            destroyGroup(progressDialog, groupId, type);
        } else {
            //非创建者
            if (1 == type) {//群聊
                leaveGroup(progressDialog, groupId, type);
            } else if (0 == type) {//预置群组
                cancelGroup(progressDialog, groupId, type);
            }

        }
    }


    /**
     * 解散群聊
     */
    private void destroyGroup(final ProgressDialog progressDialog, final String groupId, final int type) {
        // Dissolves the group by its id alone; the creator check has already been made in
        // exitGroup. For a type other than 0 or 1 the spinner is shown with no message.
        if (1 == type) {
            progressDialog.setMessage("正在解散群聊");
        } else if (0 == type) {
            progressDialog.setMessage("正在解散预置群组");
        }
        progressDialog.show();
        List<Param> params = new ArrayList<>();
        params.add(new Param("groupid", groupId));
        OkHttpManager.getInstance().post(params, RayChatConstant.URL_DELETE_GROUP, new OkHttpManager.HttpCallBack() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                // The spinner closes on every response. A null body, or one without "ret", leaves
                // both lists unchanged and shows no toast.
                progressDialog.cancel();
                if (jsonObject != null && jsonObject.containsKey("ret")) {
                    String ret = jsonObject.getString("ret");
                    // "ret" is compared as the string "1", and any other value is reported as a
                    // failure.
                    if ("1".equals(ret)) {
                        if (1 == type) {
                            Toast.makeText(GroupSelectAllListActivity.this, "解散群聊成功", Toast.LENGTH_LONG).show();
                        } else if (0 == type) {
                            Toast.makeText(GroupSelectAllListActivity.this, "解散预置群组成功", Toast.LENGTH_LONG).show();
                        }
                        // The id is removed from both adapters and both headers are recounted from
                        // the adapters, so a group that appears in both lists disappears from
                        // each. With 4 entries in the first list, removing one sets its header to
                        // "群列表(3)".
                        groupAdapter.removeAdapter(groupId);
                        tv_group.setText("群列表(" + String.valueOf(groupAdapter.getCount()) + ")");
                        groupListAdapter.removeAdapter(groupId);
                        tv_group_list.setText("预置群列表(" + String.valueOf(groupListAdapter.getCount()) + ")");
                    } else {
                        if (1 == type) {
                            Toast.makeText(GroupSelectAllListActivity.this, "解散群聊失败", Toast.LENGTH_LONG).show();
                        } else if (0 == type) {
                            Toast.makeText(GroupSelectAllListActivity.this, "解散预置群组失败", Toast.LENGTH_LONG).show();
                        }
                    }
                }
            }

            @Override
            public void onFailure(String errorMsg) {
                // A transport failure closes the spinner and shows the failure toast, leaving the
                // lists as they were.
                progressDialog.cancel();
                if (1 == type) {
                    Toast.makeText(GroupSelectAllListActivity.this, "解散群聊失败", Toast.LENGTH_LONG).show();
                } else if (0 == type) {
                    Toast.makeText(GroupSelectAllListActivity.this, "解散预置群组失败", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * 群组退出群聊
     */
    private void leaveGroup(final ProgressDialog progressDialog, final String groupId, final int type) {
        // Leaves as a non-creator by asking the server to remove the current user from the group's
        // members. The response handling matches destroyGroup: success removes the id from both
        // lists, and other outcomes only toast.
        if (1 == type) {
            progressDialog.setMessage("正在退出群聊");
        } else if (0 == type) {
            progressDialog.setMessage("正在退出预置群组");
        }
        progressDialog.show();
        List<Param> params = new ArrayList<>();
        params.add(new Param("groupid", groupId));
        // usernames carries one name, the current user, read again from RayChatHelper instead of
        // from talvinorId.
        params.add(new Param("usernames", RayChatHelper.getInstance().getCurrentUsernName()));
        OkHttpManager.getInstance().post(params, RayChatConstant.URL_REMOVE_GROUP_MEMBERS, new OkHttpManager.HttpCallBack() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                progressDialog.cancel();
                if (jsonObject != null && jsonObject.containsKey("ret")) {
                    String ret = jsonObject.getString("ret");
                    if ("1".equals(ret)) {
                        if (1 == type) {
                            Toast.makeText(GroupSelectAllListActivity.this, "退出群聊成功", Toast.LENGTH_LONG).show();
                        } else if (0 == type) {
                            Toast.makeText(GroupSelectAllListActivity.this, "退出预置群组成功", Toast.LENGTH_LONG).show();
                        }
                        // Same two-adapter removal and recount as in destroyGroup.
                        groupAdapter.removeAdapter(groupId);
                        tv_group.setText("群列表(" + String.valueOf(groupAdapter.getCount()) + ")");
                        groupListAdapter.removeAdapter(groupId);
                        tv_group_list.setText("预置群列表(" + String.valueOf(groupListAdapter.getCount()) + ")");
                    } else {
                        if (1 == type) {
                            Toast.makeText(GroupSelectAllListActivity.this, "退出群聊失败", Toast.LENGTH_LONG).show();
                        } else if (0 == type) {
                            Toast.makeText(GroupSelectAllListActivity.this, "退出预置群组失败", Toast.LENGTH_LONG).show();
                        }
                    }
                }
            }

            @Override
            public void onFailure(String errorMsg) {
                progressDialog.cancel();
                if (1 == type) {
                    Toast.makeText(GroupSelectAllListActivity.this, "退出群聊失败", Toast.LENGTH_LONG).show();
                } else if (0 == type) {
                    Toast.makeText(GroupSelectAllListActivity.this, "退出预置群组失败", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Leaves through the leave-group endpoint. That endpoint takes the group as "id" and the user
     * as "raydaid" instead of groupid and usernames. Success, failure and a missing "ret" are
     * handled as in leaveGroup.
     */
    private void cancelGroup(final ProgressDialog progressDialog, final String groupId, final int type) {
        if (1 == type) {
            progressDialog.setMessage("正在退出群聊");
        } else if (0 == type) {
            progressDialog.setMessage("正在退出预置群组");
        }
        progressDialog.show();
        List<Param> params = new ArrayList<>();
        params.add(new Param("id", groupId));
        params.add(new Param("raydaid", RayChatHelper.getInstance().getCurrentUsernName()));
        OkHttpManager.getInstance().post(params, RayChatConstant.URL_LEAVE_GROUP, new OkHttpManager.HttpCallBack() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                progressDialog.cancel();
                if (jsonObject != null && jsonObject.containsKey("ret")) {
                    String ret = jsonObject.getString("ret");
                    if ("1".equals(ret)) {
                        if (1 == type) {
                            Toast.makeText(GroupSelectAllListActivity.this, "退出群聊成功", Toast.LENGTH_LONG).show();
                        } else if (0 == type) {
                            Toast.makeText(GroupSelectAllListActivity.this, "退出预置群组成功", Toast.LENGTH_LONG).show();
                        }
                        // Same two-adapter removal and recount as in destroyGroup.
                        groupAdapter.removeAdapter(groupId);
                        tv_group.setText("群列表(" + String.valueOf(groupAdapter.getCount()) + ")");
                        groupListAdapter.removeAdapter(groupId);
                        tv_group_list.setText("预置群列表(" + String.valueOf(groupListAdapter.getCount()) + ")");
                    } else {
                        if (1 == type) {
                            Toast.makeText(GroupSelectAllListActivity.this, "退出群聊失败", Toast.LENGTH_LONG).show();
                        } else if (0 == type) {
                            Toast.makeText(GroupSelectAllListActivity.this, "退出预置群组失败", Toast.LENGTH_LONG).show();
                        }
                    }
                }
            }

            @Override
            public void onFailure(String errorMsg) {
                progressDialog.cancel();
                if (1 == type) {
                    Toast.makeText(GroupSelectAllListActivity.this, "退出群聊失败", Toast.LENGTH_LONG).show();
                } else if (0 == type) {
                    Toast.makeText(GroupSelectAllListActivity.this, "退出预置群组失败", Toast.LENGTH_LONG).show();
                }
            }
        });
    }


    @Override
    public void onResume() {
        super.onResume();

        // Every return to the foreground reloads both lists. This starts only the first request;
        // the handler starts the second one after the first answers.
        RefreshThread rtGroup = new RefreshThread(REFRESH_GROUP);
        Thread tGroup = new Thread(rtGroup);
        tGroup.start();
    }

    /**
     * 刷新群聊
     */
    private void refreshGroup() {
        // The count comes from groupList. A new GroupsAdapter is built over the same list on each
        // refresh, and the exit callbacks later act on whichever adapter the field holds at that
        // time.
        tv_group.setText("群列表(" + String.valueOf(groupList.size()) + ")");
        groupAdapter = new GroupsAdapter(this, groupList);
        groupListView.setAdapter(groupAdapter);

        groupAdapter.notifyDataSetChanged();
    }

    /**
     * 刷新预置群组
     */
    private void refreshGroupList() {
        // Same as refreshGroup, but for the second list, its header and a new XZGroupAdapter.
        tv_group_list.setText("预置群列表(" + String.valueOf(xzgroupList.size()) + ")");
        groupListAdapter = new XZGroupAdapter(this, xzgroupList);
        xzgroupListView.setAdapter(groupListAdapter);

        groupListAdapter.notifyDataSetChanged();
    }

    /**
     * 删除两个列表的重复数据内容
     * 如果两个内容相同则只保留预置群组中的内容
     */
    private void deleteMutlData() {
        // Pass one collects every groupList entry whose groupid equals that of some xzgroupList
        // entry. Removal waits for pass two, because removing while indexing groupList would shift
        // later entries down and skip them.
        List<XZGroupItem> tempGroups = new ArrayList<>();
        for (int i = 0; i < groupList.size(); i++) {
            XZGroupItem group = groupList.get(i);
            for (int j = 0; j < xzgroupList.size(); j++) {
                XZGroupItem item = xzgroupList.get(j);
                // Null entries are skipped. A group that matches two entries of the second list is
                // collected twice.
                if (group != null && item != null && group.getGroupid().equals(item.getGroupid())) {
                    tempGroups.add(group);
                }
            }
        }
        //移除重复数据
        for (XZGroupItem group : tempGroups) {
            // contains makes the second removal of a twice-collected group a no-op, and
            // remove(Object) drops the first equal element. With groupList [A,B,C] and xzgroupList
            // [B,D], tempGroups is [B], groupList becomes [A,C] and the header reads "群列表(2)".
            if (groupList.contains(group)) {
                groupList.remove(group);
            }
        }
        tv_group.setText("群列表(" + String.valueOf(groupList.size()) + ")");
        // Hands the pruned list to the adapter through updateAdapter.
        groupAdapter.updateAdapter(groupList);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the static handle so it stops pointing at a destroyed activity.
        instance = null;
    }

    @Override
    public void back(View view) {
        finish();
    }

    /**
     * 刷新线程
     */
    private class RefreshThread implements Runnable {
        /**
         * Chooses the request that run() posts. REFRESH_GROUP and REFRESH_GROUP_LIST each post one
         * request; any other value posts nothing.
         */
        private int type = 0;

        public RefreshThread(int type) {
            super();
            this.type = type;
        }

        @Override
        public void run() {
            // The worker thread only issues the post. The list is filled in the callback, and the
            // handler is messaged on both success and failure, so the chain goes on even when the
            // first request fails.
            switch (type) {
                case REFRESH_GROUP:
                    List<Param> params0 = new ArrayList<>();
                    // The first request sends the current user as raydaid with type "1".
                    params0.add(new Param("raydaid", RayChatHelper.getInstance().getCurrentUsernName()));
                    params0.add(new Param("type", "1"));
                    OkHttpManager.getInstance().post(params0,
                            RayChatConstant.URL_GROUP_AND_MEMBERS, new OkHttpManager.HttpCallBack() {
                                @Override
                                public void onResponse(JSONObject jsonObject) {
                                    if (jsonObject != null && jsonObject.containsKey("ret")) {
                                        String ret = jsonObject.getString("ret");
                                        if ("1".equals(ret) && jsonObject.containsKey("groups")) {
                                            JSONArray jsonArray = jsonObject.getJSONArray("groups");
                                            // The list is cleared only when a non-empty groups
                                            // array arrives. An empty or missing array, a ret
                                            // other than "1", or a null body keeps the earlier
                                            // content, and the handler then redraws that content.
                                            if (jsonArray != null && 0 < jsonArray.size()) {
                                                groupList.clear();
                                                for (int i = 0; i < jsonArray.size(); i++) {
                                                    JSONObject jsonObjectGroup = jsonArray.getJSONObject(i);
                                                    if (jsonObjectGroup != null) {
                                                        XZGroupItem item = new XZGroupItem();
                                                        // Each field is copied only when its key is present;
                                                        // a missing key leaves the value a new XZGroupItem
                                                        // starts with.
                                                        if (jsonObjectGroup.containsKey("id")) {
                                                            item.setId(jsonObjectGroup.getInteger("id"));
                                                        }
                                                        if (jsonObjectGroup.containsKey("name")) {
                                                            item.setName(jsonObjectGroup.getString("name"));
                                                        }
                                                        if (jsonObjectGroup.containsKey("creater")) {
                                                            item.setCreater(jsonObjectGroup.getString("creater"));
                                                        }
                                                        if (jsonObjectGroup.containsKey("remark")) {
                                                            item.setRemark(jsonObjectGroup.getString("remark"));
                                                        }
                                                        if (jsonObjectGroup.containsKey("groupid")) {
                                                            item.setGroupid(jsonObjectGroup.getString("groupid"));
                                                        }
                                                        if (jsonObjectGroup.containsKey("updateTime")) {
                                                            item.setUpdateTime(jsonObjectGroup.getString("updateTime"));
                                                        }
                                                        if (jsonObjectGroup.containsKey("members")) {
                                                            JSONArray memberJSONArray = jsonObjectGroup.getJSONArray("members");
                                                            List<XZGroupMember> members = new ArrayList<>();
                                                            // setMembers is called only for a non-empty members
                                                            // array. An empty or missing array leaves the item's
                                                            // own starting members value, which the item-click
                                                            // handler reads with getMembers().size().
                                                            if (memberJSONArray != null && 0 < memberJSONArray.size()) {
                                                                for (int j = 0; j < memberJSONArray.size(); j++) {
                                                                    JSONObject memberJSONObject = memberJSONArray.getJSONObject(j);
                                                                    if (memberJSONObject != null) {
                                                                        XZGroupMember member = new XZGroupMember();
                                                                        if (memberJSONObject.containsKey("raydaid")) {
                                                                            member.setRaydaid(memberJSONObject.getString("raydaid"));
                                                                        }
                                                                        if (memberJSONObject.containsKey("nickName")) {
                                                                            member.setNickName(memberJSONObject.getString("nickName"));
                                                                        }
                                                                        if (memberJSONObject.containsKey("province")) {
                                                                            member.setProvince(memberJSONObject.getString("province"));
                                                                        }
                                                                        if (memberJSONObject.containsKey("job")) {
                                                                            member.setJob(memberJSONObject.getString("job"));
                                                                        }
                                                                        if (memberJSONObject.containsKey("dept")) {
                                                                            member.setDept(memberJSONObject.getString("dept"));
                                                                        }
                                                                        if (memberJSONObject.containsKey("avatar")) {
                                                                            member.setAvatar(memberJSONObject.getString("avatar"));
                                                                        }
                                                                        if (memberJSONObject.containsKey("city")) {
                                                                            member.setCity(memberJSONObject.getString("city"));
                                                                        }
                                                                        members.add(member);
                                                                    }
                                                                }
                                                                item.setMembers(members);
                                                            }
                                                        }
                                                        groupList.add(item);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                    // Sent after every response, parsed or not, so the handler
                                    // redraws the first list and starts the second request.
                                    handler.sendEmptyMessage(REFRESH_GROUP);
                                }

                                @Override
                                public void onFailure(String errorMsg) {
                                    handler.sendEmptyMessage(REFRESH_GROUP);
                                }
                            });
                    break;
                case REFRESH_GROUP_LIST:
                    List<Param> params2 = new ArrayList<>();
                    // The second request sends only the user as raydaid.
                    params2.add(new Param("raydaid", RayChatHelper.getInstance().getCurrentUsernName()));
                    OkHttpManager.getInstance().post(params2,
                            RayChatConstant.URL_GROUP, new OkHttpManager.HttpCallBack() {
                                @Override
                                public void onResponse(JSONObject jsonObject) {
                                    if (jsonObject != null) {
                                        // This endpoint's ret is read as an Integer and checked
                                        // for null before it is unboxed, unlike the string
                                        // comparison used for the first request.
                                        Integer ret = jsonObject.getInteger("ret");
                                        if (ret != null && ret == 1) {
                                            JSONArray groupJsonArray = jsonObject.getJSONArray("groups");
                                            if (groupJsonArray != null && 0 < groupJsonArray.size()) {
                                                // As with the first list, clearing happens only when
                                                // a non-empty groups array arrives.
                                                xzgroupList.clear();
                                                for (int i = 0; i < groupJsonArray.size(); i++) {
                                                    JSONObject groupJsonObject = groupJsonArray.getJSONObject(i);
                                                    if (groupJsonObject != null) {
                                                        XZGroupItem item = new XZGroupItem();
                                                        if (groupJsonObject.containsKey("id")) {
                                                            item.setId(groupJsonObject.getInteger("id"));
                                                        }
                                                        if (groupJsonObject.containsKey("remark")) {
                                                            item.setRemark(groupJsonObject.getString("remark"));
                                                        }

                                                        if (groupJsonObject.containsKey("updateTime")) {
                                                            item.setUpdateTime(groupJsonObject.getString("updateTime"));
                                                        }

                                                        if (groupJsonObject.containsKey("name")) {
                                                            item.setName(groupJsonObject.getString("name"));
                                                        }

                                                        if (groupJsonObject.containsKey("creater")) {
                                                            item.setCreater(groupJsonObject.getString("creater"));
                                                        }

                                                        if (groupJsonObject.containsKey("groupid")) {
                                                            item.setGroupid(groupJsonObject.getString("groupid"));
                                                        }

                                                        // Members of this list also take cid and
                                                        // avatar_status, fields the first request does not
                                                        // copy.
                                                        if (groupJsonObject.containsKey("members")) {
                                                            JSONArray membersJsonArray = groupJsonObject.getJSONArray("members");
                                                            List<XZGroupMember> members = new ArrayList<>();
                                                            if (membersJsonArray != null && 0 < membersJsonArray.size()) {
                                                                for (int j = 0; j < membersJsonArray.size(); j++) {
                                                                    JSONObject memberJsonObject = membersJsonArray.getJSONObject(j);
                                                                    if (memberJsonObject != null) {
                                                                        XZGroupMember member = new XZGroupMember();
                                                                        if (memberJsonObject.containsKey("raydaid")) {
                                                                            member.setRaydaid(memberJsonObject.getString("raydaid"));
                                                                        }
                                                                        if (memberJsonObject.containsKey("job")) {
                                                                            member.setJob(memberJsonObject.getString("job"));
                                                                        }
                                                                        if (memberJsonObject.containsKey("city")) {
                                                                            member.setCity(memberJsonObject.getString("city"));
                                                                        }
                                                                        if (memberJsonObject.containsKey("avatar")) {
                                                                            member.setAvatar(memberJsonObject.getString("avatar"));
                                                                        }
                                                                        if (memberJsonObject.containsKey("cid")) {
                                                                            member.setCid(memberJsonObject.getString("cid"));
                                                                        }
                                                                        if (memberJsonObject.containsKey("avatar_status")) {
                                                                            member.setAvatar_status(memberJsonObject.getString("avatar_status"));
                                                                        }
                                                                        if (memberJsonObject.containsKey("nickName")) {
                                                                            member.setNickName(memberJsonObject.getString("nickName"));
                                                                        }
                                                                        if (memberJsonObject.containsKey("dept")) {
                                                                            member.setDept(memberJsonObject.getString("dept"));
                                                                        }
                                                                        if (memberJsonObject.containsKey("province")) {
                                                                            member.setProvince(memberJsonObject.getString("province"));
                                                                        }
                                                                        members.add(member);
                                                                    }
                                                                }
                                                                item.setMembers(members);
                                                            }
                                                        }
                                                        xzgroupList.add(item);
                                                    }
                                                }
                                            }
                                        }

                                    }
                                    // Sent on every response so the second list and its header are
                                    // redrawn.
                                    handler.sendEmptyMessage(REFRESH_GROUP_LIST);
                                }

                                @Override
                                public void onFailure(String errorMsg) {
                                    handler.sendEmptyMessage(REFRESH_GROUP_LIST);
                                }
                            });
                    break;
            }
        }
    }

    /**
     * A Handler built without a Looper binds to the thread that constructs the activity, the main
     * thread, so handleMessage runs there.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case REFRESH_GROUP:
                    //群聊数据加载完毕后，再加载预置群组数据
                    sendEmptyMessage(RELOAD_GROUP_LIST);

                    refreshGroup();
                    break;
                case REFRESH_GROUP_LIST:
                    refreshGroupList();
                    break;
                case RELOAD_GROUP_LIST:
                    // Starts the second request on its own worker thread. Its answer comes back as
                    // REFRESH_GROUP_LIST.
                    RefreshThread rtGroupList = new RefreshThread(REFRESH_GROUP_LIST);
                    Thread tGroupList = new Thread(rtGroupList);
                    tGroupList.start();
                    break;
                case RELOAD_GROUP:
                    // Restarts the first request, whose answer again chains into the second one
                    // through REFRESH_GROUP.
                    RefreshThread rtGroup = new RefreshThread(REFRESH_GROUP);
                    Thread tGroup = new Thread(rtGroup);
                    tGroup.start();
                    break;
                default:
                    break;
            }
        }
    };
}
