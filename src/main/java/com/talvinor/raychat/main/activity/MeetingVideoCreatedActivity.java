/*
 * Runs a screen for creating a video meeting. The user enters a name and a remark, picks members,
 * and can pick preset groups from a dropdown loaded from the server. Members come from the
 * launching intent or from the member picker. They are kept in one list that the grid adapter
 * shares, plus comma-joined id and name strings that drive the member text. Group picks build up
 * in two comma-joined strings. On confirm, member ids are rebuilt from the grid list and posted
 * with the group ids; a successful reply opens the meeting screen with the returned id. initView
 * must run before the loading steps, because it creates both adapters that they later notify.
 */
package com.talvinor.raychat.main.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.hyphenate.easeui.domain.EaseUser;
import com.hyphenate.easeui.domain.XZGroupMember;
import com.talvinor.raychat.R;
import com.talvinor.raychat.RayChatHelper;
import com.talvinor.raychat.db.UserDao;
import com.talvinor.raychat.domain.XZGroupItem;
import com.talvinor.raychat.main.RayChatConstant;
import com.talvinor.raychat.main.service.MyVersionService;
import com.talvinor.raychat.main.utils.OkHttpManager;
import com.talvinor.raychat.main.utils.Param;
import com.talvinor.raychat.ui.BaseActivity;
import com.talvinor.raychat.widget.CustomGridView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 新建视频会议
 */
public class MeetingVideoCreatedActivity extends BaseActivity implements View.OnClickListener {
    private ImageView iv_back;
    private ImageView iv_meeting_video_member;
    private EditText tv_meeting_video_name;
    private EditText tv_meeting_video_remark;
    private TextView tv_meeting_video_group;
    private TextView tv_meeting_video_members;
    private TextView tv_meeting_video_mems;
    private TextView tv_meeting_video_cancel;
    private TextView tv_meeting_video_ok;
    private LinearLayout tv_meeting_video_group_layout;

    private CustomGridView gv_meeting_video_members;

    /**
     * Built once by createGroupPopupWindow around GroupLayout, then shown or hidden by
     * showGroupPopupWindow.
     */
    private PopupWindow mGroupPopupWindow;
    private View GroupLayout;

    /**
     * Holds groupMemberList by reference, so appending to that list and notifying is enough to
     * refresh the dropdown.
     */
    private GroupMembersAdapter mAdapter;
    private SelectMembersAdapter mMemberAdapter;
    /**
     * Filled only by getData's response callback and never cleared. It stays empty until the
     * server answers, which is what showGroupPopupWindow tests.
     */
    private List<XZGroupItem> groupMemberList = new ArrayList<>();

    /**
     * Request code that onActivityResult matches to recognise the member picker's reply.
     */
    private static final int MEETING_VIDEO_ADD_MEMBERS = 100;

    /**
     * Comma-joined ids and nicknames of members chosen through the intent or the picker, with no
     * trailing comma after each update. The current user is not included, and deletions in the
     * grid remove the matching entries.
     */
    private String membersIdStr = "";
    private String memberStr = "";
    /**
     * Backing list of the member grid. mMemberAdapter stores this same list object, so additions
     * here and deletions made in the grid are seen on both sides. Unlike the joined strings, it
     * also receives the current user after each selection, unless that user's type is "1".
     */
    private List<EaseUser> memberUsers = new ArrayList<>();
    /**
     * Joined names of the chosen groups, shown in tv_meeting_video_group. groupMembersIdStr holds
     * the matching group ids in the same order and is empty when no group is chosen.
     */
    private String groupMembersStr = "";
    private String groupMembersIdStr = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: initView creates the popup with mAdapter and the grid with mMemberAdapter
        // before getData's callback and initMembersData call notifyDataSetChanged on them.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meeting_video_create);
        initView();
        initContent();
        initMembersData();
    }

    private void initView() {
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_meeting_video_member = (ImageView) findViewById(R.id.iv_meeting_video_member);
        tv_meeting_video_name = (EditText) findViewById(R.id.tv_meeting_video_name);
        tv_meeting_video_remark = (EditText) findViewById(R.id.tv_meeting_video_remark);
        tv_meeting_video_group = (TextView) findViewById(R.id.tv_meeting_video_group);
        tv_meeting_video_members = (TextView) findViewById(R.id.tv_meeting_video_members);
        tv_meeting_video_mems = (TextView) findViewById(R.id.tv_meeting_video_mems);
        tv_meeting_video_cancel = (TextView) findViewById(R.id.tv_meeting_video_cancel);
        tv_meeting_video_ok = (TextView) findViewById(R.id.tv_meeting_video_ok);
        tv_meeting_video_group_layout = (LinearLayout) findViewById(R.id.tv_meeting_video_group_layout);
        gv_meeting_video_members = (CustomGridView) findViewById(R.id.gv_meeting_video_members);
        // The grid lays out four member cells per row.
        gv_meeting_video_members.setNumColumns(4);
        gv_meeting_video_members.setVerticalSpacing(8);
        gv_meeting_video_members.setHorizontalSpacing(8);
        gv_meeting_video_members.setGravity(Gravity.CENTER);
        gv_meeting_video_members.setVerticalScrollBarEnabled(false);

        iv_back.setOnClickListener(this);
        iv_meeting_video_member.setOnClickListener(this);
        tv_meeting_video_cancel.setOnClickListener(this);
        tv_meeting_video_ok.setOnClickListener(this);
        tv_meeting_video_group.setOnClickListener(this);
        // Built here so mAdapter already exists when getData's asynchronous response notifies it.
        createGroupPopupWindow();

        if (mMemberAdapter == null) {
            // The adapter wraps memberUsers itself, not a copy, so later changes to memberUsers
            // only need a notify.
            mMemberAdapter = new SelectMembersAdapter(MeetingVideoCreatedActivity.this, memberUsers);
        }
        gv_meeting_video_members.setAdapter(mMemberAdapter);
    }

    private void initContent() {
        // Only starts the asynchronous group fetch; groupMemberList is still empty when this
        // returns.
        getData();
    }

    private void initMembersData() {
        // Seeds the selection from a "members" list of usernames in the launching intent. Each
        // name is looked up in the local UserDao; names not found and users whose type is "1" are
        // skipped, and the list's contains check drops repeats. Example: extras ["a","b","a"],
        // where b has type "1", leave one user a in memberUsers and membersIdStr "a," before
        // trimming.
        Intent data = getIntent();
        if (data != null) {
            List<String> members = data.getStringArrayListExtra("members");
            if (members != null && members.size() > 0) {
                UserDao dao = new UserDao(MeetingVideoCreatedActivity.this);
                for (String member : members) {
                    EaseUser user = dao.getUser(member);
                    if (user != null) {
                        // A null or empty type is accepted just like any type other than "1".
                        if (user.getType() == null || "".equals(user.getType())) {
                            if (!memberUsers.contains(user)) {
                                memberStr += user.getNickName() + ",";
                                membersIdStr += member + ",";
                                memberUsers.add(user);
                            }
                        } else {
                            if ("1".equals(user.getType())) {
                                continue;
                            } else {
                                if (!memberUsers.contains(user)) {
                                    memberStr += user.getNickName() + ",";
                                    membersIdStr += member + ",";
                                    memberUsers.add(user);
                                }
                            }
                        }

                    }
                }

                // Drops the trailing comma each append leaves, e.g. "Ann,Bob," becomes "Ann,Bob";
                // an empty string is left as is.
                if (memberStr != null && !"".equals(memberStr) && memberStr.length() > 0) {
                    memberStr = memberStr.substring(0, memberStr.length() - 1);
                }
                if (membersIdStr != null && !"".equals(membersIdStr) && membersIdStr.length() > 0) {
                    membersIdStr = membersIdStr.substring(0, membersIdStr.length() - 1);
                }

                // The text shows only the chosen members, because the current user is added to the
                // grid after this point.
                tv_meeting_video_members.setText(memberStr);

                // The current user is added to the grid list but not to the joined strings, under
                // the same type rule. This puts them into memIds when the meeting is created.
                EaseUser user = dao.getUser(RayChatHelper.getInstance().getCurrentUsernName());
                if (user != null && !memberUsers.contains(user)) {
                    if (user.getType() == null || "".equals(user.getType())) {
                        memberUsers.add(user);
                    } else {
                        if ("1".equals(user.getType())) {
                        } else {
                            memberUsers.add(user);
                        }
                    }
                }
                // The grid is hidden when it has no cells to show.
                if (memberUsers.size() > 0) {
                    gv_meeting_video_members.setVisibility(View.VISIBLE);
                } else {
                    gv_meeting_video_members.setVisibility(View.GONE);
                }
                // Needed because memberUsers was changed directly underneath the adapter.
                mMemberAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Back and cancel both just finish the activity; nothing typed is kept.
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_meeting_video_ok:
                createVideoMeeting();
                break;
            case R.id.tv_meeting_video_group:
                showGroupPopupWindow();
                break;
            case R.id.iv_meeting_video_member:
                startMeetingMembers();
                break;
            case R.id.tv_meeting_video_cancel:
                finish();
                break;
            default:
                break;
        }
    }

    private void showGroupPopupWindow() {
        // Toggles the dropdown under the group row. If no groups have arrived yet, it shows a
        // toast and disables clicking instead; getData's callback turns clicking back on when its
        // response arrives.
        if (groupMemberList.size() > 0) {
            tv_meeting_video_group.setClickable(true);
            if (!mGroupPopupWindow.isShowing()) {
                mGroupPopupWindow.showAsDropDown(tv_meeting_video_group_layout, 0, 0);
            } else {
                mGroupPopupWindow.dismiss();
            }
        } else {
            Toast.makeText(MeetingVideoCreatedActivity.this, "暂无预置群组数据", Toast.LENGTH_SHORT).show();
            tv_meeting_video_group.setClickable(false);
        }
    }

    private void startMeetingMembers() {
        // The picker's answer comes back through onActivityResult under MEETING_VIDEO_ADD_MEMBERS.
        Intent intent = new Intent(MeetingVideoCreatedActivity.this, MeetingAddMembersActivity.class);
        startActivityForResult(intent, MEETING_VIDEO_ADD_MEMBERS);
    }

    /**
     * 群组选择PopupWindow
     */
    private void createGroupPopupWindow() {
        initPopupWindowView();
        // The popup sizes itself to its list content.
        mGroupPopupWindow = new PopupWindow(GroupLayout, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        mGroupPopupWindow.setFocusable(true);
        // Outside-touchable with a background drawable set, so a tap outside the popup closes it.
        mGroupPopupWindow.setOutsideTouchable(true);
        mGroupPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        mGroupPopupWindow.update();
        mGroupPopupWindow.setOutsideTouchable(true);
        mGroupPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {

            }
        });
    }

    private void initPopupWindowView() {
        // Inflates the dropdown layout and binds its list to mAdapter over groupMemberList.
        GroupLayout = LayoutInflater.from(MeetingVideoCreatedActivity.this).inflate(R.layout.group_popupwindow, null);
        ListView country_code_list = (ListView) GroupLayout.findViewById(R.id.group_list);
        if (mAdapter == null) {
            mAdapter = new GroupMembersAdapter(MeetingVideoCreatedActivity.this, groupMemberList);
        }
        country_code_list.setAdapter(mAdapter);
        country_code_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reads the tapped group from the adapter, which is the same list getData fills.
                XZGroupItem item = (XZGroupItem) mAdapter.getItem(position);
                if (item != null) {
                    // A group is skipped when its name is already one of the joined entries.
                    // Groups are only appended here, never removed, and groupMembersIdStr
                    // is sent as "groupids".
                    if (!("," + groupMembersStr + ",").contains("," + item.getName() + ",")) {
                        // comma-separated, no trailing separator
                        groupMembersStr += ("".equals(groupMembersStr) ? "" : ",") + item.getName();
                        // Example: picking "Sales" (g1) and then "Ops" (g2) gives "Sales,Ops" and
                        // "g1,g2". Picking "Sales" again is skipped, because ",Sales,Ops,"
                        // contains ",Sales,".
                        groupMembersIdStr += ("".equals(groupMembersIdStr) ? "" : ",") + item.getGroupid();
                    }
                }
                // The label changes only once at least one group name has been recorded.
                if (groupMembersStr != null && !"".equals(groupMembersStr)) {
                    tv_meeting_video_group.setText(groupMembersStr);
                }
            }
        });
    }

    /**
     * 群组适配器
     */
    class GroupMembersAdapter extends BaseAdapter {
        private Context mContext;
        private List<XZGroupItem> groupItemList;

        public GroupMembersAdapter(Context mContext, List<XZGroupItem> itemList) {
            this.mContext = mContext;
            this.groupItemList = itemList;
        }

        @Override
        public int getCount() {
            return groupItemList.size();
        }

        @Override
        public Object getItem(int position) {
            return groupItemList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are simply positions, because items have no stable id here.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_group_popupwindow, parent, false);
                holder.mTextView = (TextView) convertView.findViewById(R.id.group_view);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            XZGroupItem groupItem = groupItemList.get(position);
            if (groupItem != null) {
                holder.mTextView.setText(groupItem.getName());
            }
            return convertView;
        }

        class ViewHolder {
            TextView mTextView;
        }
    }

    /**
     * 创建视频会议
     */
    private void createVideoMeeting() {
        if (TextUtils.isEmpty(tv_meeting_video_name.getText().toString())) {
            Toast.makeText(this, "会议名称不能为空", Toast.LENGTH_SHORT).show();
        } else {
            if (memberUsers.size() <= 0) {
                Toast.makeText(this, "请选择会议成员", Toast.LENGTH_SHORT).show();
            } else {
                // This is needed because the current user is added to the grid automatically after
                // each selection, so size 1 can mean no one was really picked.
                if (memberUsers.size() == 1) {
                    UserDao dao = new UserDao(MeetingVideoCreatedActivity.this);
                    EaseUser user = dao.getUser(RayChatHelper.getInstance().getCurrentUsernName());
                    if (user != null) {
                        if (memberUsers.contains(user)) {
                            Toast.makeText(this, "请选择会议成员", Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }
                }

                List<Param> params = new ArrayList<>();
                params.add(new Param("creater", RayChatHelper.getInstance().getCurrentUsernName()));
                params.add(new Param("name", tv_meeting_video_name.getText().toString()));
                // Built from the grid list, not from membersIdStr, so the current user is
                // included. Example: membersIdStr "a,b" with "me" also in the grid sends "a,b,me".
                params.add(new Param("memIds", getMembersIdStr()));
                // Sent as an empty string when no group was picked.
                params.add(new Param("groupids", groupMembersIdStr));
                params.add(new Param("remark", tv_meeting_video_remark.getText().toString()));
                OkHttpManager.getInstance().post(params, RayChatConstant.URL_VIDEO_MEETING_CREATE, new OkHttpManager.HttpCallBack() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        // The screen reacts only when "ret" is present. "1" means created; any
                        // other value shows the failure toast and keeps the screen open.
                        if (jsonObject != null && jsonObject.containsKey("ret")) {
                            String ret = jsonObject.getString("ret");
                            if ("1".equals(ret)) {
                                Toast.makeText(MeetingVideoCreatedActivity.this, "视频会议创建成功", Toast.LENGTH_SHORT).show();
                                if (jsonObject.containsKey("video")) {
                                    // "video" is read as a string and parsed again; its "id" is
                                    // passed on as meetingId.
                                    JSONObject jsonObjectData = JSONObject.parseObject(jsonObject.getString("video"));
                                    if (jsonObjectData != null) {
                                        Intent intent = new Intent(MeetingVideoCreatedActivity.this, MeetingVideoActivity.class);
                                        intent.putExtra("meetingId", jsonObjectData.getString("id"));
                                        startActivity(intent);
                                    }
                                }
                                // On success the screen closes whether or not a "video" object
                                // came back.
                                finish();
                            } else {
                                Toast.makeText(MeetingVideoCreatedActivity.this, "视频会议创建失败", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }

                    @Override
                    public void onFailure(String errorMsg) {

                    }
                });
            }
        }
    }

    /**
     * Joins the usernames of every non-null user in the grid list with commas and trims the final
     * comma, e.g. [a, b] gives "a,b". An empty list gives "".
     */
    private String getMembersIdStr() {
        String ids = "";
        List<EaseUser> members = mMemberAdapter.getmList();
        if (members != null && members.size() > 0) {
            for (EaseUser user : members) {
                if (user != null) {
                    ids += user.getUsername() + ",";
                }
            }
            if (ids != null && !"".equals(ids) && ids.length() > 0) {
                ids = ids.substring(0, ids.length() - 1);
            }
        }
        return ids;
    }

    /**
     * 视频会议成员适配器
     */
    class SelectMembersAdapter extends BaseAdapter {
        private Context mContext;
        private List<EaseUser> mList;

        public SelectMembersAdapter(Context mContext, List<EaseUser> mList) {
            this.mContext = mContext;
            this.mList = mList;
        }

        public List<EaseUser> getmList() {
            // Returns the adapter's own list, which is memberUsers itself, so callers see
            // deletions made in the grid.
            return mList;
        }

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public Object getItem(int position) {
            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SelectMembersAdapter.ViewHolder holder;
            if (convertView == null) {
                holder = new SelectMembersAdapter.ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.fx_item_grid_user, parent, false);
                holder.ivAvatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
                holder.ivDel = (ImageView) convertView.findViewById(R.id.iv_delete);
                holder.tvNick = (TextView) convertView.findViewById(R.id.tv_nick);

                convertView.setTag(holder);
            } else {
                holder = (SelectMembersAdapter.ViewHolder) convertView.getTag();
            }

            final EaseUser user = mList.get(position);
            if (user != null) {
                holder.tvNick.setText(user.getNickName());
                // The avatar is fetched with Glide from URL_AVATAR plus the user's avatar path
                // only when the network is reachable. Otherwise the default avatar is set
                // directly.
                if (MyVersionService.isNetworkAvailable(mContext)) {
                    Glide.with(mContext).load(RayChatConstant.URL_AVATAR + user.getAvatar()).diskCacheStrategy(DiskCacheStrategy.ALL)
                            .placeholder(R.drawable.fx_default_useravatar).into(holder.ivAvatar);
                } else {
                    holder.ivAvatar.setImageResource(R.drawable.fx_default_useravatar);
                }

                holder.ivDel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The user is removed from the shared list first, then from the strings.
                        // The current user was never added to the strings, so removeMemberText
                        // finds no match for them and the text is unchanged.
                        mList.remove(user);
                        removeMemberText(user.getUsername());
                        if (mList.size() > 0) {
                            gv_meeting_video_members.setVisibility(View.VISIBLE);
                        } else {
                            gv_meeting_video_members.setVisibility(View.GONE);
                        }
                        notifyDataSetChanged();
                    }
                });

                holder.ivAvatar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mContext, UserDetailsActivity.class);
                        // The details screen gets the username as "raydaid" along with the user's
                        // info.
                        intent.putExtra("raydaid", user.getUsername());
                        if (user != null) {
                            intent.putExtra("userInfo", user.getUserInfo());
                        }
                        mContext.startActivity(intent);
                    }
                });
            }
            return convertView;
        }

        class ViewHolder {
            private ImageView ivAvatar;
            private ImageView ivDel;
            private TextView tvNick;
        }
    }

    /**
     * Removes one member from both joined strings at once. It relies on ids and names having been
     * appended in pairs, so the same index identifies both. Example: "a,b" with "Ann,Bob",
     * removing "b", finds index 1 and leaves "a" and "Ann".
     */
    private void removeMemberText(String id) {
        // A limit of -1 keeps empty trailing pieces, so positions in the two lists stay aligned.
        List<String> ids = new ArrayList<>(Arrays.asList(membersIdStr.split(",", -1)));
        List<String> names = new ArrayList<>(Arrays.asList(memberStr.split(",", -1)));
        int index = ids.indexOf(id);
        // An id that is absent, or whose index runs past the names list, leaves both strings and
        // the label unchanged.
        if (index >= 0 && index < names.size()) {
            ids.remove(index);
            names.remove(index);
            membersIdStr = TextUtils.join(",", ids);
            memberStr = TextUtils.join(",", names);
            tv_meeting_video_members.setText(memberStr);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == MEETING_VIDEO_ADD_MEMBERS) {
            if (data != null) {
                List<String> members = data.getStringArrayListExtra("members");
                if (members != null && members.size() > 0) {
                    UserDao dao = new UserDao(MeetingVideoCreatedActivity.this);
                    // keep a separator after members from earlier selections
                    if (memberStr.length() > 0) {
                        // Example: memberStr "Ann" becomes "Ann,", then "Bob," is appended and the
                        // trim below gives "Ann,Bob".
                        memberStr += ",";
                    }
                    if (membersIdStr.length() > 0) {
                        membersIdStr += ",";
                    }
                    for (String member : members) {
                        EaseUser user = dao.getUser(member);
                        if (user != null) {
                            if (user.getType() == null || "".equals(user.getType())) {
                                if (!memberUsers.contains(user)) {
                                    memberStr += user.getNickName() + ",";
                                    membersIdStr += member + ",";
                                    memberUsers.add(user);
                                }
                            } else {
                                if ("1".equals(user.getType())) {
                                    continue;
                                } else {
                                    if (!memberUsers.contains(user)) {
                                        memberStr += user.getNickName() + ",";
                                        membersIdStr += member + ",";
                                        memberUsers.add(user);
                                    }
                                }
                            }
                        }
                    }

                    // endsWith is used here because a separator may already have been added up
                    // front. If every picked user is skipped, "Ann," is cut back to "Ann".
                    if (memberStr != null && !"".equals(memberStr) && memberStr.endsWith(",")) {
                        memberStr = memberStr.substring(0, memberStr.length() - 1);
                    }
                    if (membersIdStr != null && !"".equals(membersIdStr) && membersIdStr.endsWith(",")) {
                        membersIdStr = membersIdStr.substring(0, membersIdStr.length() - 1);
                    }

                    tv_meeting_video_members.setText(memberStr);

                    // The contains check stops the current user from being added a second time
                    // when they are already in the grid from an earlier selection.
                    EaseUser user = dao.getUser(RayChatHelper.getInstance().getCurrentUsernName());
                    if (user != null && !memberUsers.contains(user)) {
                        if (user.getType() == null || "".equals(user.getType())) {
                            memberUsers.add(user);
                        } else {
                            if ("1".equals(user.getType())) {
                            } else {
                                memberUsers.add(user);
                            }
                        }
                    }
                    if (memberUsers.size() > 0) {
                        gv_meeting_video_members.setVisibility(View.VISIBLE);
                    } else {
                        gv_meeting_video_members.setVisibility(View.GONE);
                    }
                    mMemberAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * 获取用户所有群组信息
     */
    private void getData() {
        List<Param> params = new ArrayList<>();
        params.add(new Param("raydaid", RayChatHelper.getInstance().getCurrentUsernName()));
        OkHttpManager.getInstance().post(params, RayChatConstant.URL_GROUP, new OkHttpManager.HttpCallBack() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                // "ret" is compared as an integer here, unlike the string comparison in
                // createVideoMeeting.
                if (jsonObject != null && jsonObject.getInteger("ret") == 1) {
                    JSONArray groupJsonArray = jsonObject.getJSONArray("groups");
                    if (groupJsonArray != null && groupJsonArray.size() > 0) {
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
                                // A group without "members" keeps its default members value; a
                                // present but empty array yields an empty list.
                                if (groupJsonObject.containsKey("members")) {
                                    JSONArray membersJsonArray = groupJsonObject.getJSONArray("members");
                                    List<XZGroupMember> members = new ArrayList<>();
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
                                    }
                                    item.setMembers(members);
                                }
                                // Items are only ever appended; getData is called once, from
                                // onCreate.
                                groupMemberList.add(item);
                            }
                        }
                    }
                }
                // Runs whatever the response held, so the dropdown is refreshed and the group row
                // is clickable again even when no groups came back.
                mAdapter.notifyDataSetChanged();
                tv_meeting_video_group.setClickable(true);
            }

            @Override
            public void onFailure(String errorMsg) {

            }
        });
    }
}
