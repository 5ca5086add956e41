/*
 * Shows the current user's ordinary groups and preset groups in two collapsible lists, opens a
 * chat when a group is tapped, and lets the user leave or dissolve an ordinary group by
 * long-pressing it. onResume starts a background Runnable that posts for the ordinary groups and
 * fills groupList. Its callback sends REFRESH_GROUP to the handler, which redraws that list and
 * queues RELOAD_GROUP_LIST. That message starts a second Runnable, which fills xzgroupList with
 * preset groups and ends with REFRESH_GROUP_LIST to redraw them, so the preset list always loads
 * after the ordinary one. Leaving or dissolving goes through a confirmation dialog and then one of
 * three POST requests, chosen by whether the user created the group. On success it updates both
 * adapters and both count titles.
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

/**
 * 所有群管理界面
 */
public class GroupAllListActivity extends BaseActivity {

    /**
     * REFRESH_GROUP and REFRESH_GROUP_LIST each do two jobs. As a RefreshThread type they choose
     * which request to send. As a handler message they choose which list to redraw. A
     * RefreshThread always sends back the same code it was built with once its request finishes,
     * successful or not.
     */
    public static final int REFRESH_GROUP = 0;
    public static final int REFRESH_GROUP_LIST = 1;
    // 刷新预置群列表
    public static final int RELOAD_GROUP_LIST = 5;
    // 刷新群列表
    public static final int RELOAD_GROUP = 6;
    /**
     * Header action that opens the create-group screen; the new group shows up through the
     * onResume refresh when the user returns.
     */
    private TextView tvCreate;

    private ExpandListView groupListView;  //群列表
    private ExpandListView xzgroupListView;// 预置群

    private TextView tv_group;
    private TextView tv_group_list;

    private GroupsAdapter groupAdapter;// 群列表ListViewAdapter
    /**
     * Backs xzgroupListView over xzgroupList. Both adapter fields are replaced by refreshGroup and
     * refreshGroupList, and the listeners and exit callbacks read the fields at event time, so
     * they always use whichever adapter is current.
     */
    private XZGroupAdapter groupListAdapter;

    /**
     * Filled by the ordinary-group request in RefreshThread and read by groupAdapter. Network
     * callbacks rebuild it, then the handler redraws from it.
     */
    protected List<XZGroupItem> groupList = new ArrayList<XZGroupItem>();// 群list
    /**
     * Filled by the preset-group request, cleared and rebuilt the same way as groupList, and read
     * by the adapter of xzgroupListView.
     */
    protected List<XZGroupItem> xzgroupList = new ArrayList<XZGroupItem>();// 群预置

    private LinearLayout ll_group;
    private LinearLayout ll_group_list;

    private ImageView iv_group_img;
    private ImageView iv_group_list_img;

    /**
     * Current user name, read once in onCreate. It is compared with a group's creater to pick the
     * dialog layout and to decide between dissolving and leaving.
     */
    private String talvinorId;

    /**
     * Static handle to the live activity, set in onCreate and cleared in onDestroy, so other code
     * can reach this screen while it exists.
     */
    public static GroupAllListActivity instance;

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the activity,
     * which is the main thread. Every list redraw and every new refresh thread is therefore
     * started from main-thread messages.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case REFRESH_GROUP:
                    // RELOAD_GROUP_LIST is only queued here, so it runs after refreshGroup has
                    // finished. The preset fetch therefore starts only once the ordinary list has
                    // been redrawn.
                    handler.sendEmptyMessage(RELOAD_GROUP_LIST);
                    refreshGroup();
                    break;
                case REFRESH_GROUP_LIST:
                    refreshGroupList();
                    break;
                case RELOAD_GROUP_LIST:
                    // Each message starts a new thread, so repeated messages can run several
                    // preset fetches at once.
                    RefreshThread runableGroupList = new RefreshThread(REFRESH_GROUP_LIST);
                    Thread myThreadGroupList = new Thread(runableGroupList);
                    myThreadGroupList.start();
                    break;
                case RELOAD_GROUP:
                    // Restarts the ordinary-group fetch. That fetch ends in REFRESH_GROUP, so the
                    // preset list is reloaded after it as well.
                    RefreshThread runableGroup = new RefreshThread(REFRESH_GROUP);
                    Thread myThreadGroup = new Thread(runableGroup);
                    myThreadGroup.start();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fx_activity_group_all);
        instance = this;
        // Captured once, so a change of logged-in user during this activity's life is not picked
        // up by the creator comparisons.
        talvinorId = RayChatHelper.getInstance().getCurrentUsernName();
        groupListView = (ExpandListView) findViewById(R.id.groupListView);
        xzgroupListView = (ExpandListView) findViewById(R.id.xzgroupListView);
        tvCreate = (TextView) findViewById(R.id.tv_create);
        tv_group = (TextView) findViewById(R.id.tv_group);
        tv_group_list = (TextView) findViewById(R.id.tv_group_list);

        // Both lists are still empty here, so the titles start as "群列表(0)" and "预置群列表(0)" until
        // the first refresh arrives.
        tv_group.setText("群列表(" + String.valueOf(groupList.size()) + ")");
        tv_group_list.setText("预置群列表(" + String.valueOf(xzgroupList.size()) + ")");

        LayoutInflater.from(this).inflate(R.layout.fx_item_group_header, null);
        // Footer for the ordinary list. It takes the row right after the last group, which the
        // click handler's bounds check excludes.
        View footerView = LayoutInflater.from(this).inflate(R.layout.fx_item_group_footer, null);
        ll_group = (LinearLayout) findViewById(R.id.ll_group);
        ll_group_list = (LinearLayout) findViewById(R.id.ll_group_list);
        iv_group_img = (ImageView) findViewById(R.id.iv_group_img);
        iv_group_list_img = (ImageView) findViewById(R.id.iv_group_list_img);

        // Header row for the ordinary list toggles it open or closed. icon_up marks collapsed and
        // icon_down marks expanded.
        ll_group.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (groupListView.getVisibility() == View.VISIBLE) {
                    groupListView.setVisibility(View.GONE);
                    iv_group_img.setImageResource(R.drawable.icon_up);
                } else {
                    groupListView.setVisibility(View.VISIBLE);
                    iv_group_img.setImageResource(R.drawable.icon_down);

                    // Opening one list collapses the other. When toggled through these two
                    // headers, at most one list is expanded at a time.
                    xzgroupListView.setVisibility(View.GONE);
                    iv_group_list_img.setImageResource(R.drawable.icon_up);
                }
            }
        });

        // Same accordion behaviour for the preset list header, mirrored onto the ordinary list.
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

        // The adapters wrap the same list objects the refresh callbacks fill, so a later
        // notifyDataSetChanged sees the new contents.
        groupAdapter = new GroupsAdapter(this, groupList);
        groupListView.addFooterView(footerView);
        groupListView.setAdapter(groupAdapter);

        groupListAdapter = new XZGroupAdapter(this, xzgroupList);
        // A separate footer instance is inflated because one View can have only one parent and
        // cannot be added to both lists.
        xzgroupListView.addFooterView(LayoutInflater.from(this).inflate(R.layout.fx_item_group_footer, null));
        xzgroupListView.setAdapter(groupListAdapter);

        // 群item点击
        groupListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    final int position, long id) {
                // Rejects the footer row, whose position equals the adapter count. For example,
                // with 3 groups, rows 0 to 2 open chats and position 3, the footer, is ignored.
                if (position >= 0 && position < groupAdapter.getCount()) {
                    // Opens a group chat. userId carries the groupid, chatType is 2, and groupType
                    // is "1" for ordinary groups ("0" is used for presets below). The member count
                    // and the member list are passed along, and the list is cast to Serializable
                    // so it can travel as an extra.
                    startActivity(new Intent(GroupAllListActivity.this, ChatActivity.class)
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
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                // Ordinary groups are the only route into the exit dialog, and they always pass
                // type 1. Returning true consumes the long press so no item click fires after it.
                XZGroupItem item = groupAdapter.getItem(position);
                if (item != null) {
                    showDeleteChat(item.getCreater(), item.getGroupid(), 1);
                }
                return true;
            }
        });

        xzgroupListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // Same footer exclusion as the ordinary list, using the preset adapter's count.
                if (position >= 0 && position < groupListAdapter.getCount()) {
                    // Same extras as an ordinary group, but groupType "0" marks a preset group for
                    // ChatActivity.
                    startActivity(new Intent(GroupAllListActivity.this, ChatActivity.class)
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
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                // Users cannot leave preset groups; a long press only shows a toast saying that
                // only an administrator can do it.
                Toast.makeText(GroupAllListActivity.this, "用户不能退出预置群，只能由管理员操作", Toast.LENGTH_SHORT).show();
                return true;
            }
        });

        // 新建群聊
        tvCreate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(GroupAllListActivity.this, OpenGroupChatActivity.class));
            }
        });
    }

    /**
     * Builds the leave/dissolve confirmation. The creater and groupId are captured by the OK
     * button and passed on to exitGroup unchanged.
     */
    private void showDeleteChat(final String creater, final String groupId, final int type) {
        final AlertDialog dlg = new AlertDialog.Builder(this).create();
        // The dialog is shown first so that the custom layout set on its window afterwards
        // replaces the default content instead of being overwritten when the dialog builds itself.
        dlg.show();
        Window window = dlg.getWindow();
        // The creator sees the deletechatmeeting layout and everyone else sees deletechatsigle.
        // Both layouts must provide btn_ok and btn_cancel, because the lookups below are used
        // directly.
        if (talvinorId.equals(creater)) {
            window.setContentView(R.layout.deletechatmeeting);
        } else {
            window.setContentView(R.layout.deletechatsigle);
        }
        TextView ok = (TextView) window.findViewById(R.id.btn_ok);
        ok.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Starts the request, which shows its own progress dialog, then closes the
                // confirmation. The reply arrives later through the request callbacks.
                exitGroup(creater, groupId, type);
                dlg.cancel();
            }
        });

        TextView cancel = (TextView) window.findViewById(R.id.btn_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dlg.cancel();
            }
        });
    }

    /**
     * Routes the exit to one of three requests. The creator always dissolves, whatever the type. A
     * non-creator leaves by member removal for type 1, or through the leave endpoint for type 0.
     */
    protected void exitGroup(String creater, String groupId, int type) {
        // Built here but only shown by the chosen request method after it has set a message. With
        // any other type and a non-creator, nothing is sent and the dialog never appears.
        ProgressDialog progressDialog = new ProgressDialog(GroupAllListActivity.this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCanceledOnTouchOutside(false);
        // The creator test comes first. For example, if creater equals talvinorId and type is 1,
        // destroyGroup runs with the message "正在解散群聊", even though the membership branches would
        // also match type 1.
        if (talvinorId.equals(creater)) {
            // 群主
            destroyGroup(progressDialog, groupId, type);
        } else if (1 == type) {
            // 群成员
            leaveGroup(progressDialog, groupId, type);
        } else if (0 == type) {
            cancelGroup(progressDialog, groupId, type);
        }
    }

    /**
     * 解散群
     * @param progressDialog
     * @param groupId
     * @param type
     */
    private void destroyGroup(final ProgressDialog progressDialog, final String groupId, final int type) {
        // The progress message and the toasts follow type: 1 gives the group-chat wording and 0
        // the preset-group wording. Any other value leaves the message unset and shows no toast.
        if (1 == type) {
            progressDialog.setMessage("正在解散群聊");
        } else if (0 == type) {
            progressDialog.setMessage("正在解散预置群组");
        }
        progressDialog.show();
        List<Param> params = new ArrayList<Param>();
        // Dissolving sends only the groupid; the server is not told who asked.
        params.add(new Param("groupid", groupId));
        OkHttpManager.getInstance().post(params, RayChatConstant.URL_DELETE_GROUP, new OkHttpManager.HttpCallBack() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                // The spinner is cancelled first in both callbacks, so it never stays on screen
                // after a reply or a failure.
                progressDialog.cancel();
                // A null reply, or one without ret, only closes the spinner. No toast is shown and
                // the lists stay unchanged.
                if (jsonObject != null && jsonObject.containsKey("ret")) {
                    String ret = jsonObject.getString("ret");
                    if ("1".equals(ret)) {
                        if (1 == type) {
                            Toast.makeText(GroupAllListActivity.this, "解散群聊成功", Toast.LENGTH_LONG).show();
                        } else if (0 == type) {
                            Toast.makeText(GroupAllListActivity.this, "解散预置群组成功", Toast.LENGTH_LONG).show();
                        }
                        // The id is passed to removeAdapter on both adapters, since a groupid
                        // could be held by either list. Each title count is then read back from
                        // its adapter rather than from the backing list.
                        groupAdapter.removeAdapter(groupId);
                        tv_group.setText("群列表(" + String.valueOf(groupAdapter.getCount()) + ")");
                        groupListAdapter.removeAdapter(groupId);
                        tv_group_list.setText("预置群列表(" + String.valueOf(groupListAdapter.getCount()) + ")");
                    } else {
                        if (1 == type) {
                            Toast.makeText(GroupAllListActivity.this, "解散群聊失败", Toast.LENGTH_LONG).show();
                        } else if (0 == type) {
                            Toast.makeText(GroupAllListActivity.this, "解散预置群组失败", Toast.LENGTH_LONG).show();
                        }
                    }
                }
            }

            @Override
            public void onFailure(String errorMsg) {
                // A transport failure shows the failure toast for the type; both lists stay as
                // they were.
                progressDialog.cancel();
                if (1 == type) {
                    Toast.makeText(GroupAllListActivity.this, "解散群聊失败", Toast.LENGTH_LONG).show();
                } else if (0 == type) {
                    Toast.makeText(GroupAllListActivity.this, "解散预置群组失败", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * 群成员退出群
     * @param progressDialog
     * @param groupId
     * @param type
     */
    private void leaveGroup(final ProgressDialog progressDialog, final String groupId, final int type) {
        // Same type-based wording as destroyGroup, but phrased as leaving rather than dissolving.
        if (1 == type) {
            progressDialog.setMessage("正在退出群聊");
        } else if (0 == type) {
            progressDialog.setMessage("正在退出预置群组");
        }
        progressDialog.show();
        List<Param> params = new ArrayList<Param>();
        params.add(new Param("groupid", groupId));
        // The member-removal endpoint is given the current user as the name to remove, so the user
        // removes themselves from the group.
        params.add(new Param("usernames", RayChatHelper.getInstance().getCurrentUsernName()));
        // Reply handling matches destroyGroup: only ret "1" removes the group from both adapters
        // and refreshes both titles.
        OkHttpManager.getInstance().post(params, RayChatConstant.URL_REMOVE_GROUP_MEMBERS, new OkHttpManager.HttpCallBack() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                progressDialog.cancel();
                if (jsonObject != null && jsonObject.containsKey("ret")) {
                    String ret = jsonObject.getString("ret");
                    if ("1".equals(ret)) {
                        if (1 == type) {
                            Toast.makeText(GroupAllListActivity.this, "退出群聊成功", Toast.LENGTH_LONG).show();
                        } else if (0 == type) {
                            Toast.makeText(GroupAllListActivity.this, "退出预置群组成功", Toast.LENGTH_LONG).show();
                        }
                        groupAdapter.removeAdapter(groupId);
                        tv_group.setText("群列表(" + String.valueOf(groupAdapter.getCount()) + ")");
                        groupListAdapter.removeAdapter(groupId);
                        tv_group_list.setText("预置群列表(" + String.valueOf(groupListAdapter.getCount()) + ")");
                    } else {
                        if (1 == type) {
                            Toast.makeText(GroupAllListActivity.this, "退出群聊失败", Toast.LENGTH_LONG).show();
                        } else if (0 == type) {
                            Toast.makeText(GroupAllListActivity.this, "退出预置群组失败", Toast.LENGTH_LONG).show();
                        }
                    }
                }
            }

            @Override
            public void onFailure(String errorMsg) {
                progressDialog.cancel();
                if (1 == type) {
                    Toast.makeText(GroupAllListActivity.this, "退出群聊失败", Toast.LENGTH_LONG).show();
                } else if (0 == type) {
                    Toast.makeText(GroupAllListActivity.this, "退出预置群组失败", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Leaves a group through URL_LEAVE_GROUP instead of member removal. It is reached only by
     * non-creators with type 0, and it handles the reply exactly as the other two requests do.
     */
    private void cancelGroup(final ProgressDialog progressDialog, final String groupId, final int type) {
        if (1 == type) {
            progressDialog.setMessage("正在退出群聊");
        } else if (0 == type) {
            progressDialog.setMessage("正在退出预置群组");
        }
        progressDialog.show();

        List<Param> params = new ArrayList<Param>();
        // This endpoint takes the group under the key "id" and the user under "raydaid", unlike
        // the "groupid" and "usernames" keys used by leaveGroup.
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
                            Toast.makeText(GroupAllListActivity.this, "退出群聊成功", Toast.LENGTH_LONG).show();
                        } else if (0 == type) {
                            Toast.makeText(GroupAllListActivity.this, "退出预置群组成功", Toast.LENGTH_LONG).show();
                        }
                        groupAdapter.removeAdapter(groupId);
                        tv_group.setText("群列表(" + String.valueOf(groupAdapter.getCount()) + ")");
                        groupListAdapter.removeAdapter(groupId);
                        tv_group_list.setText("预置群列表(" + String.valueOf(groupListAdapter.getCount()) + ")");
                    } else {
                        if (1 == type) {
                            Toast.makeText(GroupAllListActivity.this, "退出群聊失败", Toast.LENGTH_LONG).show();
                        } else if (0 == type) {
                            Toast.makeText(GroupAllListActivity.this, "退出预置群组失败", Toast.LENGTH_LONG).show();
                        }
                    }
                }
            }

            @Override
            public void onFailure(String errorMsg) {
                progressDialog.cancel();
                if (1 == type) {
                    Toast.makeText(GroupAllListActivity.this, "退出群聊失败", Toast.LENGTH_LONG).show();
                } else if (0 == type) {
                    Toast.makeText(GroupAllListActivity.this, "退出预置群组失败", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * 启动刷新群线程
     */
    @Override
    public void onResume() {
        // A fetch runs every time the screen returns to the foreground, for example after creating
        // a group or coming back from a chat. This brings in groups joined or left elsewhere, and
        // the preset list follows through the handler chain.
        super.onResume();
        RefreshThread runable = new RefreshThread(REFRESH_GROUP);
        Thread myThread = new Thread(runable);
        myThread.start();
    }

    /**
     * Runnable that sends one list request chosen by type. Its callback mutates the shared list
     * and then messages the handler so that the redraw happens on the main thread.
     */
    private class RefreshThread implements Runnable {
        /**
         * Always overwritten by the constructor; the default 0 equals REFRESH_GROUP.
         */
        private int type = 0;

        public RefreshThread(int type) {
            this.type = type;
        }

        @Override
        public void run() {
            switch (type) {
                case REFRESH_GROUP_LIST:  // 刷新预置群
                    List<Param> params2 = new ArrayList<Param>();
                    params2.add(new Param("raydaid", RayChatHelper.getInstance().getCurrentUsernName()));
                    // The preset fetch sends only the current user, under "raydaid".
                    OkHttpManager.getInstance().post(params2, RayChatConstant.URL_GROUP, new OkHttpManager.HttpCallBack() {
                        @Override
                        public void onResponse(JSONObject jsonObject) {
                            // A null reply leaves xzgroupList unchanged, but the redraw message
                            // below is still sent, so the list is redrawn with its previous
                            // contents.
                            if (jsonObject != null) {
                                // Here ret is read as an integer, while the other requests compare
                                // it as the string "1".
                                int ret = jsonObject.getInteger("ret");
                                if (ret == 1) {
                                    JSONArray groupJsonArray = jsonObject.getJSONArray("groups");
                                    // A reply with ret other than 1, or with an absent or empty
                                    // groups array, clears the list. The clear before rebuilding
                                    // happens only once a non-empty array is confirmed.
                                    if (groupJsonArray != null && groupJsonArray.size() > 0) {
                                        xzgroupList.clear();
                                        for (int i = 0; i < groupJsonArray.size(); i++) {
                                            JSONObject groupJsonObject = groupJsonArray.getJSONObject(i);
                                            if (groupJsonObject != null) {
                                                XZGroupItem item = new XZGroupItem();
                                                // Each field is copied only when its key is present;
                                                // a missing key leaves the XZGroupItem default in
                                                // place.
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

                                                // setMembers is called only for a non-empty members
                                                // array. A group whose array is empty or missing
                                                // keeps whatever members value XZGroupItem starts
                                                // with.
                                                if (groupJsonObject.containsKey("members")) {
                                                    JSONArray membersJsonArray = groupJsonObject.getJSONArray("members");
                                                    List<XZGroupMember> members = new ArrayList<XZGroupMember>();
                                                    if (membersJsonArray != null && membersJsonArray.size() > 0) {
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
                                                                // The preset parse also reads cid and avatar_status,
                                                                // which the ordinary-group parse below does not
                                                                // copy.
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
                                                // An item is added even when none of its keys were
                                                // present, so a group object with no fields still
                                                // produces a row.
                                                xzgroupList.add(item);
                                            }
                                        }
                                    } else {
                                        xzgroupList.clear();
                                    }
                                } else {
                                    xzgroupList.clear();
                                }
                            }
                            // Sent after every reply, parsed or not, so the preset list and its
                            // title are redrawn each time.
                            handler.sendEmptyMessage(REFRESH_GROUP_LIST);
                        }

                        @Override
                        public void onFailure(String errorMsg) {
                            // On failure the old xzgroupList is redrawn unchanged.
                            handler.sendEmptyMessage(REFRESH_GROUP_LIST);
                        }
                    });
                    break;
                case REFRESH_GROUP:
                    List<Param> params = new ArrayList<Param>();
                    params.add(new Param("raydaid", RayChatHelper.getInstance().getCurrentUsernName()));
                    // The ordinary-group fetch sends type "1" alongside the current user.
                    params.add(new Param("type", "1"));
                    OkHttpManager.getInstance().post(params, RayChatConstant.URL_GROUP_AND_MEMBERS, new OkHttpManager.HttpCallBack() {
                        @Override
                        public void onResponse(JSONObject result) {
                            // ret is compared as a string here. A null reply or a missing ret
                            // leaves groupList unchanged.
                            if (result != null && result.containsKey("ret")) {
                                String ret = result.getString("ret");
                                if ("1".equals(ret)) {
                                    // A missing groups key, an empty array, or ret other than "1"
                                    // each clear groupList, so the ordinary list shows zero
                                    // groups.
                                    if (result.containsKey("groups")) {
                                        JSONArray jsonArray = result.getJSONArray("groups");
                                        if (jsonArray != null && jsonArray.size() > 0) {
                                            groupList.clear();
                                            for (int i = 0; i < jsonArray.size(); i++) {
                                                JSONObject jsonObjectGroup = jsonArray.getJSONObject(i);
                                                if (jsonObjectGroup != null) {
                                                    XZGroupItem item = new XZGroupItem();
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

                                                    // Same members rule as the preset parse: setMembers
                                                    // is called only when the array holds at least one
                                                    // entry.
                                                    if (jsonObjectGroup.containsKey("members")) {
                                                        JSONArray memberJSONArray = jsonObjectGroup.getJSONArray("members");
                                                        List<XZGroupMember> members = new ArrayList<XZGroupMember>();
                                                        if (memberJSONArray != null && memberJSONArray.size() > 0) {
                                                            for (int j = 0; j < memberJSONArray.size(); j++) {
                                                                JSONObject memberJSONObject = memberJSONArray.getJSONObject(j);
                                                                if (memberJSONObject != null) {
                                                                    XZGroupMember member = new XZGroupMember();
                                                                    // Member fields are copied only when present; cid
                                                                    // and avatar_status are not read for ordinary
                                                                    // groups.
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
                                        } else {
                                            groupList.clear();
                                        }
                                    } else {
                                        groupList.clear();
                                    }
                                } else {
                                    groupList.clear();
                                }
                            }
                            // REFRESH_GROUP makes the handler redraw this list and then start the
                            // preset fetch. The preset list is therefore reloaded after every
                            // ordinary fetch, including failed ones.
                            handler.sendEmptyMessage(REFRESH_GROUP);
                        }

                        @Override
                        public void onFailure(String errorMsg) {
                            // On failure the stale groupList is redrawn, and the preset reload
                            // still follows.
                            handler.sendEmptyMessage(REFRESH_GROUP);
                        }
                    });
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Wraps the updated groupList in a new GroupsAdapter and swaps it into the field and the view.
     * Listeners and exit callbacks read the field, so they use this adapter from now on. The title
     * count comes from the list size.
     */
    private void refreshGroup() {
        tv_group.setText("群列表(" + String.valueOf(groupList.size()) + ")");
        groupAdapter = new GroupsAdapter(this, groupList);
        groupListView.setAdapter(groupAdapter);
        groupAdapter.notifyDataSetChanged();
    }

    /**
     * Same rebuild for the preset list: the title shows xzgroupList's size and a new
     * XZGroupAdapter replaces groupListAdapter.
     */
    private void refreshGroupList() {
        tv_group_list.setText("预置群列表(" + String.valueOf(xzgroupList.size()) + ")");
        groupListAdapter = new XZGroupAdapter(this, xzgroupList);
        xzgroupListView.setAdapter(groupListAdapter);
        groupListAdapter.notifyDataSetChanged();
    }

    /**
     * Removes from groupList every group whose groupid also appears in xzgroupList. For example,
     * ordinary ids [a, b, c] and preset ids [b] leave [a, c] and the title "群列表(2)".
     */
    private void deleteMutlData() {
        // Matches are collected first and removed afterwards, so the index loops never run over a
        // list that is shrinking.
        List<XZGroupItem> tempGroups = new ArrayList<XZGroupItem>();
        for (int i = 0; i < groupList.size(); i++) {
            XZGroupItem group = groupList.get(i);
            for (int j = 0; j < xzgroupList.size(); j++) {
                XZGroupItem item = xzgroupList.get(j);
                if (group != null && item != null) {
                    // Every pair is compared, costing groupList size times xzgroupList size
                    // comparisons. A group matching several preset entries is collected once per
                    // match.
                    if (group.getGroupid().equals(item.getGroupid())) {
                        tempGroups.add(group);
                    }
                }
            }
        }

        for (XZGroupItem group : tempGroups) {
            // Repeated entries in tempGroups are skipped once the group has been removed, because
            // contains then fails.
            if (groupList.contains(group)) {
                groupList.remove(group);
            }
        }
        tv_group.setText("群列表(" + String.valueOf(groupList.size()) + ")");
        // The pruned list is handed to the existing adapter through updateAdapter rather than by
        // building a new adapter.
        groupAdapter.updateAdapter(groupList);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the static handle set in onCreate so it no longer points at a destroyed activity.
        instance = null;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Drops only REFRESH_GROUP messages that are already queued, which also stops the preset
        // reload they would trigger. Messages sent later by requests still in flight are delivered
        // as usual, and the other message codes are not removed.
        handler.removeMessages(REFRESH_GROUP);
    }

    @Override
    public void back(View view) {
        // Back button in the layout simply finishes the activity; no state is saved.
        finish();
    }
}
