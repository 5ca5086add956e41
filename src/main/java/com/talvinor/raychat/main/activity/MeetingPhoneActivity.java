/*
 * Shows the details of one phone meeting handed in through the launching intent, and lets the user
 * start, stop, delete, leave or edit it and add or remove members. The Meeting held in a field is
 * the shared state: initContent draws it once, and the two refresh methods overwrite it from the
 * server's answer and draw it again. The member grid always shows mmList, a copy of the meeting's
 * members that keeps one entry per raydaid. Each server action is an OkHttpManager post whose
 * callback treats ret "1" as success and shows a toast; leaving or deleting then finishes the
 * activity. The edit and add-member screens are opened for a result, and onActivityResult filters
 * the picked users through UserDao, posts them and then reloads the whole meeting.
 */
package com.talvinor.raychat.main.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.hyphenate.easeui.domain.EaseUser;
import com.talvinor.raychat.R;
import com.talvinor.raychat.RayChatHelper;
import com.talvinor.raychat.db.UserDao;
import com.talvinor.raychat.domain.EventModel;
import com.talvinor.raychat.domain.Meeting;
import com.talvinor.raychat.domain.MeetingMember;
import com.talvinor.raychat.main.RayChatConstant;
import com.talvinor.raychat.main.adapter.PhoneMeetingGridAdapter;
import com.talvinor.raychat.main.utils.OkHttpManager;
import com.talvinor.raychat.main.utils.Param;
import com.talvinor.raychat.main.widget.ExpandGridView;
import com.talvinor.raychat.ui.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Handles its own clicks: each clickable view registered in initView is sent to onClick, which
 * switches on the view id.
 */
public class MeetingPhoneActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Intent extra key. The launching screen must put a serializable Meeting under it, because
     * initContent reads it without a check; editMeeting reuses the same literal key for the update
     * screen.
     */
    public static final String PHONE_MEETING = "meeting";
    /**
     * Dialog kinds passed to showMeetingDialog. The dialog compares against the literals 0 and 1,
     * so these values must stay 0 for exit and 1 for delete.
     */
    private static final int EXITMEETING = 0;
    private static final int CANCELMEETING = 1;
    /**
     * Request codes that onActivityResult uses to tell the add-member result from the edit result;
     * they only need to differ from each other.
     */
    private static final int MEETING_PHONE_ADD_MEMBERS = 200;
    private static final int MEETING_PHONE_UPDATE = 201;

    private ImageView iv_back;
    private RelativeLayout rl_attend_phone_meeting;
    private Button btn_attend_meeting, btn_delete_meeting, btn_stop_meeting, btn_exit_meeting;
    private TextView tv_phone_name, tv_phone_createTime, tv_phone_meeting_remark, tv_phone_meeting_member_title, tv_edit;
    private LinearLayout rl_phone_meeting_member;
    private TextView tv_phone_meeting_no;
    private ExpandGridView egv_phone_meeting_member;

    /**
     * Set once from the intent, then changed in place by getAllMeetingInfo and getMeetingInfo;
     * every request takes the meeting id from here.
     */
    private Meeting meeting;
    /**
     * Members shown in the grid, one per raydaid. All three showMembers calls pass this list, and
     * deleteMeetingMember removes from it and then notifies the adapter, which relies on the
     * adapter reading this same list.
     */
    private List<MeetingMember> mmList = new ArrayList<MeetingMember>();
    /**
     * Stays null until showMembers runs, which only happens when the meeting has at least one
     * member; getCurrentMId checks it for null before use.
     */
    private PhoneMeetingGridAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_meeting_detail);
        initView();
        initContent();
    }

    /**
     * Looks up the detail layout's views and makes this activity the click listener for the back
     * icon, the edit link and the four action buttons.
     */
    private void initView(){
        iv_back = (ImageView)findViewById(R.id.iv_back);
        rl_attend_phone_meeting = (RelativeLayout)findViewById(R.id.rl_attend_phone_meeting);
        btn_attend_meeting = (Button) findViewById(R.id.btn_attend_meeting);
        btn_delete_meeting = (Button) findViewById(R.id.btn_delete_meeting);
        btn_stop_meeting = (Button) findViewById(R.id.btn_stop_meeting);
        btn_exit_meeting = (Button) findViewById(R.id.btn_exit_meeting);

        tv_phone_name = (TextView) findViewById(R.id.tv_phone_name);
        tv_edit = (TextView) findViewById(R.id.tv_edit);
        tv_phone_createTime = (TextView) findViewById(R.id.tv_phone_createTime);
        tv_phone_meeting_remark = (TextView) findViewById(R.id.tv_phone_meeting_remark);
        tv_phone_meeting_member_title = (TextView) findViewById(R.id.tv_phone_meeting_member_title);
        rl_phone_meeting_member = (LinearLayout)findViewById(R.id.rl_phone_meeting_member);

        tv_phone_meeting_no = (TextView)findViewById(R.id.tv_phone_meeting_no);
        egv_phone_meeting_member = (ExpandGridView)findViewById(R.id.egv_phone_meeting_member);

        iv_back.setOnClickListener(this);
        btn_attend_meeting.setOnClickListener(this);
        btn_delete_meeting.setOnClickListener(this);
        btn_stop_meeting.setOnClickListener(this);
        btn_exit_meeting.setOnClickListener(this);
        tv_edit.setOnClickListener(this);

    }

    /**
     * Draws the meeting from the intent: name, the update time (placed in the view named for the
     * create time), the optional remark, the member grid and the buttons that depend on who
     * created the meeting.
     */
    private void initContent(){
        // Needs extras with a Meeting under PHONE_MEETING; with no extras, getExtras() returns
        // null and this line throws.
        meeting = (Meeting)getIntent().getExtras().getSerializable(PHONE_MEETING);
        tv_phone_name.setText(meeting.getName());
        tv_phone_createTime.setText(meeting.getUpdateTime());

        // A null or empty description hides the remark row. Otherwise the text gets two full-width
        // spaces in front, which indent its first line.
        if(meeting.getDesc() != null && !"".equals(meeting.getDesc())){
            tv_phone_meeting_remark.setVisibility(View.VISIBLE);
            tv_phone_meeting_remark.setText("　　" + meeting.getDesc());
        }else{
            tv_phone_meeting_remark.setVisibility(View.GONE);
        }

        // Fills mmList with the first member for each raydaid, in server order. Example: raydaids
        // a, b, a, c give a, b, c. With no members the grid is not built at all, so mAdapter stays
        // null.
        if(meeting.getMembers() != null && meeting.getMembers().size() > 0){
            mmList.clear();
            List<String> stringList = new ArrayList<String>();
            for (MeetingMember mm : meeting.getMembers()){
                // The size check only skips the lookup for the first member; contains on an empty
                // list would give the same answer.
                if(stringList.size()>0){
                    if(!stringList.contains(mm.getRaydaid())){
                        mmList.add(mm);
                    }
                }else{
                    mmList.add(mm);
                }
                // Every raydaid is recorded, null included, so a second member with a null raydaid
                // is dropped as well.
                stringList.add(mm.getRaydaid());
            }
        	showMembers(mmList, meeting.getCreater());
        }

        //判断用户会不会退出
        if(meeting.getCreater() != null && !"".equals(meeting.getCreater())){
        	// The creator gets the delete button and the edit link; anyone else, and everyone when
        	// the creator is null or empty, gets only the exit button. equals is called on the
        	// current user name, so the helper must return a non-null name here.
        	if(RayChatHelper.getInstance().getCurrentUsernName().equals(
        			meeting.getCreater())){
                btn_delete_meeting.setVisibility(View.VISIBLE);
                btn_exit_meeting.setVisibility(View.GONE);
                tv_edit.setVisibility(View.VISIBLE);
            }else{
                btn_exit_meeting.setVisibility(View.VISIBLE);
                btn_delete_meeting.setVisibility(View.GONE);
                tv_edit.setVisibility(View.GONE);
            }
        }else{
            btn_exit_meeting.setVisibility(View.VISIBLE);
            btn_delete_meeting.setVisibility(View.GONE);
            tv_edit.setVisibility(View.GONE);
        }
    }

    /**
     * Builds a new adapter on every call instead of notifying the old one, so after a refresh
     * mAdapter points at the newest adapter. The creator name is passed to the adapter together
     * with the list.
     */
    private void showMembers(List<MeetingMember> members, String creater){
        mAdapter = new PhoneMeetingGridAdapter(this, members, creater);
        egv_phone_meeting_member.setAdapter(mAdapter);
    }

    @Override
    public void onClick(View v) {
        // Exit and delete ask for confirmation in a dialog first; back, edit, start and stop act
        // at once.
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_edit:
                editMeeting();
                break;
            case R.id.btn_attend_meeting:
                startMeeting();
                break;
            case R.id.btn_stop_meeting:
                stopMeeting();
                break;
            case R.id.btn_exit_meeting:
                showMeetingDialog(EXITMEETING);
                break;
            case R.id.btn_delete_meeting:
                showMeetingDialog(CANCELMEETING);
                break;

            default:
                break;
        }

    }

    /**
     * 显示会议消息提示
     * @param type
     */
    private void showMeetingDialog(final int type){
        // show() comes before setContentView because an AlertDialog builds its own layout when it
        // is first shown; setting the window content afterwards replaces that layout with the
        // custom one.
        final AlertDialog dlg = new AlertDialog.Builder(this).create();
        dlg.show();
        Window window = dlg.getWindow();
        window.setContentView(R.layout.deletemeeting);
        TextView notice = (TextView) window.findViewById(R.id.tv_id_version_remark_notice);
        // 0 selects the exit question and 1 the delete question; any other value leaves the
        // layout's default text in place.
        if(type == 0){
            notice.setText("您要退出此会议吗？");
        }else if(type == 1){
            notice.setText("您要删除此会议吗？");
        }

        TextView ok = (TextView) window.findViewById(R.id.btn_ok);
        // OK closes this dialog and fires the request; on success the activity finishes.
        ok.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dlg.dismiss();
            	if(type == 0){
                    exitMeeting();
                }else if(type == 1){
                    deleteMeeting();
                }
            }
        });
        TextView cancel = (TextView) window.findViewById(R.id.btn_cancel);
        // 关闭alert对话框架
        cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // cancel() also runs a cancel listener if one is set, but none is set on this
                // dialog, so here it just closes it.
                dlg.cancel();
            }
        });
    }

    /**
     * 编辑会议
     */
    private void editMeeting(){
        // Opens the update screen with the current Meeting under the key "meeting". Its result
        // arrives in onActivityResult as MEETING_PHONE_UPDATE, and the meeting is only reloaded if
        // that screen returns isUpdate as true.
        if(meeting != null){
            Intent intent = new Intent(this, MeetingPhoneUpdateActivity.class);
            intent.putExtra("meeting", meeting);
            startActivityForResult(intent, MEETING_PHONE_UPDATE);
        }
    }

    /**
     * 开始参加电话
     */
    private void startMeeting(){
    	// Posts the meeting's id, type and password under the names cid, type and password. Only
    	// ret "1" gives feedback: a toast telling the user to get ready for a call. Any other ret,
    	// a missing ret, a null body or a transport failure shows nothing, and the screen stays
    	// open.
    	if(meeting != null){
    		List<Param> params = new ArrayList<Param>();
    		params.add(new Param("cid", meeting.getId()));
            params.add(new Param("type", meeting.getType()));
            params.add(new Param("password", meeting.getPassword()));
            OkHttpManager.getInstance()
                    .post(params, RayChatConstant.URL_PHONE_MEETING_START, new OkHttpManager.HttpCallBack() {
                        @Override
                        public void onResponse(JSONObject jsonObject) {
                            if (jsonObject != null) {
                                if (jsonObject.containsKey("ret")) {
                                    // ret is read as a string, so a numeric 1 and a string "1" in
                                    // the JSON both count as success. The other handlers in this
                                    // class use the same check, except the two refresh methods.
                                    String ret = jsonObject.getString("ret");
                                    if ("1".equals(ret)) {
                                        Toast.makeText(MeetingPhoneActivity.this, "会议已启动，请准备接听电话", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }
                        }

                        @Override
                        public void onFailure(String errorMsg) {
                        }
                    });
    	}
    }

    /**
     * 删除电话会议
     */
    private void deleteMeeting(){
        // Sends the meeting id and a fixed from value to the delete URL. On ret "1" the activity
        // finishes, and the user is back on the previous screen. A body without ret shows no
        // toast, while a transport failure shows the failure toast.
        if(meeting != null){
            List<Param> params = new ArrayList<Param>();
            params.add(new Param("id", meeting.getId()));
            params.add(new Param("from", "ruixin_app"));
            OkHttpManager.getInstance()
                    .post(params, RayChatConstant.URL_PHONE_MEETING_DELETE, new OkHttpManager.HttpCallBack() {
                        @Override
                        public void onResponse(JSONObject jsonObject) {
                            if (jsonObject != null) {
                                if (jsonObject.containsKey("ret")) {
                                    String ret = jsonObject.getString("ret");
                                    if ("1".equals(ret)) {
                                        Toast.makeText(MeetingPhoneActivity.this, "电话会议删除成功", Toast.LENGTH_SHORT).show();
                                        finish();
                                    }else{
                                        Toast.makeText(MeetingPhoneActivity.this, "电话会议删除失败", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }
                        }

                        @Override
                        public void onFailure(String errorMsg) {
                            Toast.makeText(MeetingPhoneActivity.this, "电话会议删除失败", Toast.LENGTH_SHORT).show();
                        }
                    });
        }
    }

    /**
     * 停止会议
     */
    private void stopMeeting(){
        // Sends the same parameters as deleteMeeting, but to the stop URL. Whatever the answer,
        // the screen stays open and the meeting and its buttons are left as they are; a transport
        // failure shows nothing.
        if(meeting != null){
            List<Param> params = new ArrayList<Param>();
            params.add(new Param("id", meeting.getId()));
            params.add(new Param("from", "ruixin_app"));
            OkHttpManager.getInstance()
                    .post(params, RayChatConstant.URL_PHONE_MEETING_STOP, new OkHttpManager.HttpCallBack() {
                        @Override
                        public void onResponse(JSONObject jsonObject) {
                            if (jsonObject != null) {
                                if (jsonObject.containsKey("ret")) {
                                    String ret = jsonObject.getString("ret");
                                    if ("1".equals(ret)) {
                                        Toast.makeText(MeetingPhoneActivity.this, "电话会议停止成功", Toast.LENGTH_SHORT).show();
                                    }else{
                                        Toast.makeText(MeetingPhoneActivity.this, "电话会议停止失败", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }
                        }

                        @Override
                        public void onFailure(String errorMsg) {
                        }
                    });
        }
    }

    /**
     * 退出会议
     */
    private void exitMeeting(){
        // Leaves the meeting by deleting the current user's own member record. The id sent is the
        // member id from getCurrentMId, not the meeting id, and the URL is the same one
        // deleteMeetingMember uses.
        if(meeting != null){
            List<Param> params = new ArrayList<Param>();
            // When the current user is not in the grid, or the grid was never built, getCurrentMId
            // returns an empty string and that is what gets posted.
            params.add(new Param("id", getCurrentMId()));
            OkHttpManager.getInstance()
                    .post(params, RayChatConstant.URL_PHONE_MEETING_DELETE_MEMBERS, new OkHttpManager.HttpCallBack() {
                        @Override
                        public void onResponse(JSONObject jsonObject) {
                            if (jsonObject != null) {
                                if (jsonObject.containsKey("ret")) {
                                    String ret = jsonObject.getString("ret");
                                    if ("1".equals(ret)) {
                                        Toast.makeText(MeetingPhoneActivity.this, "电话会议退出成功", Toast.LENGTH_SHORT).show();
                                        finish();
                                    }else{
                                        Toast.makeText(MeetingPhoneActivity.this, "电话会议退出失败", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }
                        }

                        @Override
                        public void onFailure(String errorMsg) {
                            Toast.makeText(MeetingPhoneActivity.this, "电话会议退出失败", Toast.LENGTH_SHORT).show();
                        }
                    });
        }
    }

    /**
     * 添加成员
     */
    public void addMeetingMembers(){
    	// Public, so any code that holds this activity can call it. The picker's selection comes
    	// back in onActivityResult as a string list extra named members.
    	Intent intent = new Intent(this, MeetingAddMembersActivity.class);
        startActivityForResult(intent, MEETING_PHONE_ADD_MEMBERS);
    }

    /**
     * 删除成员
     */
    public void deleteMeetingMember(final MeetingMember user){
        // Posts the member record's id. On ret "1" the member is removed from mmList and the grid
        // is redrawn with no new fetch. Other ret values show the failure toast, and a transport
        // failure shows nothing.
        List<Param> params = new ArrayList<Param>();
        params.add(new Param("id", user.getId()));
        OkHttpManager.getInstance()
                .post(params, RayChatConstant.URL_PHONE_MEETING_DELETE_MEMBERS, new OkHttpManager.HttpCallBack() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        if (jsonObject != null) {
                            if (jsonObject.containsKey("ret")) {
                                String ret = jsonObject.getString("ret");
                                if ("1".equals(ret)) {
                                    Toast.makeText(MeetingPhoneActivity.this, "删除成员成功", Toast.LENGTH_SHORT).show();
                                    // remove(Object) matches by equals; if MeetingMember does not
                                    // override equals, only the very instance held in mmList is
                                    // removed, so the caller must pass one of those.
                                    mmList.remove(user);
                                    mAdapter.notifyDataSetChanged();
                                }else{
                                    Toast.makeText(MeetingPhoneActivity.this, "删除成员失败", Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(String errorMsg) {
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode is never checked, so only a null Intent skips handling; a screen that returns
        // data while cancelling is still processed.
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == MEETING_PHONE_ADD_MEMBERS){
            if(data != null){
                List<String> members = data.getStringArrayListExtra("members");
                if(members != null && members.size() > 0){
                    // Each picked name is looked up in UserDao; names with no local user are
                    // dropped before any filtering.
                    UserDao dao = new UserDao(MeetingPhoneActivity.this);
                    List<EaseUser> newMeetingMembers = new ArrayList<EaseUser>();
                    // mAdapter is used without a check here, so this path needs the grid to have
                    // been built by initContent or by a refresh.
                    List<MeetingMember> meetingMembers = mAdapter.getList();
                    // When the meeting has members but none of them is found in UserDao,
                    // memberList is empty and every valid pick is added.
                    if(meetingMembers != null && meetingMembers.size() > 0){
                        // Existing members are first mapped to local users by raydaid. A pick is
                        // then kept only if its type is not "1" and memberList does not already
                        // contain it. Example: picks u1 (empty type), u2 (type "1") and u3
                        // (already a member) leave only u1.
                        List<EaseUser> memberList = getMember(dao, meetingMembers);
                        if(memberList != null){
                            for(String member : members) {
                                EaseUser user = dao.getUser(member);
                                if(user != null){
                                	if(user.getType() != null && !"".equals(user.getType())){
                                		if(!"1".equals(user.getType())){
    										// contains uses EaseUser.equals, so a user counts as
    										// already present only when that comparison says so,
    										// not just when the names match.
    										if (!memberList.contains(user)) {
    											newMeetingMembers.add(user);
    										}
    									}
                                	}else{
                                		if (!memberList.contains(user)) {
											newMeetingMembers.add(user);
										}
                                	}
                                }
                            }
                        }
                    }else{
                        // With no existing members the duplicate check is skipped, but picks whose
                        // type is "1" are still left out.
                        for(String member : members) {
                            EaseUser user = dao.getUser(member);
                            if(user != null) {
                            	if(user.getType() != null && !"".equals(user.getType())){
                            		if(!"1".equals(user.getType())){
        								newMeetingMembers.add(user);
                            		}
                            	}else{
                            		newMeetingMembers.add(user);
                            	}
                            }
                        }
                    }
                    // Nothing is posted when the filters leave no picks.
                    if(newMeetingMembers.size() > 0){
                        startAddMembers(newMeetingMembers);
                    }
                }
            }
        }else if(requestCode == MEETING_PHONE_UPDATE){
            if(data != null){
            	// The edit screen reports a change through isUpdate; when the extra is missing it
            	// defaults to false and nothing is reloaded.
            	boolean isUpdate = data.getBooleanExtra("isUpdate", false);
            	if(isUpdate){
            		getAllMeetingInfo();
            	}
            }
		}
    }

    /**
     * Maps each non-null meeting member to the local user with the same raydaid and skips members
     * UserDao does not know. The result can therefore be shorter than the input, and it is never
     * null.
     */
    private List<EaseUser> getMember(UserDao dao, List<MeetingMember> meetingMembers){
        List<EaseUser> members = new ArrayList<EaseUser>();
        for(int i = 0; i < meetingMembers.size(); i++){
            MeetingMember meetingMember = meetingMembers.get(i);
            if(meetingMember != null){
                EaseUser user = dao.getUser(meetingMember.getRaydaid());
                if(user != null){
                    members.add(user);
                }
            }
        }
        return members;
    }

    /**
     * 添加新的用户
     * @param members
     */
    private void startAddMembers(List<EaseUser> members){
        // Posts the meeting id and the user names joined by commas. On success the whole meeting
        // is reloaded through getAllMeetingInfo rather than appended locally, so the grid then
        // holds the server's member ids, which deleteMeetingMember and getCurrentMId rely on.
        if(meeting != null){
            List<Param> params = new ArrayList<Param>();
            params.add(new Param("id", meeting.getId()));
            params.add(new Param("memberIds", getMembersIdStr(members)));
            OkHttpManager.getInstance()
                    .post(params, RayChatConstant.URL_PHONE_MEETING_ADD_MEMBERS, new OkHttpManager.HttpCallBack() {
                        @Override
                        public void onResponse(JSONObject jsonObject) {
                            if (jsonObject != null) {
                                if (jsonObject.containsKey("ret")) {
                                    String ret = jsonObject.getString("ret");
                                    if ("1".equals(ret)) {
                                        Toast.makeText(MeetingPhoneActivity.this, "新成员添加成功", Toast.LENGTH_SHORT).show();
                                        getAllMeetingInfo();
                                    }else{
                                        Toast.makeText(MeetingPhoneActivity.this, "新成员添加失败", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }
                        }

                        @Override
                        public void onFailure(String errorMsg) {
                        }
                    });
        }
    }

    /**
     * Returns the id of the first grid member whose raydaid equals the current user name. It
     * returns an empty string when the adapter is null, the list is empty or no member matches.
     */
    private String getCurrentMId(){
        String mId = "";
        List<MeetingMember> meetingMembers = mAdapter != null ? mAdapter.getList() : null;
        if(meetingMembers != null && meetingMembers.size() > 0){
            for(MeetingMember member : meetingMembers){
                if(member != null){
                    if(member.getRaydaid() != null && !"".equals(member.getRaydaid())){
                        if(RayChatHelper.getInstance().getCurrentUsernName().equals(member.getRaydaid())){
                            mId = member.getId();
                            break;
                        }
                    }
                }
            }
        }
        return mId;
    }

    /**
     * Joins the user names of the non-null users with commas. Example: u1, null, u2 builds
     * "u1,u2," and the last character is then cut to give "u1,u2". A null or empty list gives an
     * empty string.
     */
    private String getMembersIdStr(List<EaseUser> members){
        String ids = "";
        if(members != null && members.size() > 0){
            for (EaseUser user : members){
                if(user != null){
                    ids += user.getUsername() + ",";
                }
            }
            // The trailing comma is only cut when something was added; if every user was null, ids
            // stays empty.
            if(ids != null && !"".equals(ids) && ids.length() > 0)
                ids = ids.substring(0, ids.length()-1);
        }
        return ids;
    }

    /**
     * 获取会议成员
     */
    public void getMeetingInfo(){
        // Reloads only the member list, leaving the name, remark and buttons as they are. For each
        // conf entry with a non-empty members array, the meeting's members are cleared and filled
        // again, so with several entries the last non-empty one wins. If no entry has members, the
        // old list stays and the grid is rebuilt from it.
        if(meeting != null){
            List<Param> params = new ArrayList<Param>();
            params.add(new Param("id", meeting.getId()));
            params.add(new Param("raydaid", RayChatHelper.getInstance().getCurrentUsernName()));
            OkHttpManager.getInstance()
                    .post(params, RayChatConstant.URL_PHONE_MEETING, new OkHttpManager.HttpCallBack() {
                        @Override
                        public void onResponse(JSONObject jsonObject) {
                            // Here ret is read as an Integer and compared with 1. A missing key
                            // gives null, which counts as failure. The other handlers compare the
                            // string form to "1" instead.
                            if (jsonObject != null && Integer.valueOf(1).equals(jsonObject.getInteger("ret"))) {
                                JSONArray confsJsonArray = jsonObject.getJSONArray("confs");
                                if (confsJsonArray != null && confsJsonArray.size() > 0) {
                                    for (int i = 0; i < confsJsonArray.size(); i++) {
                                        // getJSONObject(i) is used without a null check, so each
                                        // entry in confs must be a JSON object.
                                        JSONArray memberJsonArray = confsJsonArray.getJSONObject(i)
                                                .getJSONArray("members");
                                        if (memberJsonArray != null && memberJsonArray.size() > 0) {
                                            meeting.getMembers().clear();
                                            for (int j = 0; j < memberJsonArray.size(); j++) {
                                                JSONObject memberJson = memberJsonArray.getJSONObject(j);
                                                MeetingMember mm = new MeetingMember();
                                                // Each field is read as a string, so a missing key
                                                // leaves that member property null.
                                                mm.setId(memberJson.getString("mId"));
                                                mm.setName(memberJson.getString("mName"));
                                                mm.setPhone(memberJson.getString("mPhone"));
                                                mm.setRemark(memberJson.getString("mMark"));
                                                mm.setRaydaid(memberJson.getString("raydaid"));
                                                mm.setAvatar(memberJson.getString("avatar"));
                                                // confId comes from the meeting, not from the conf
                                                // entry being read.
                                                mm.setConfId(meeting.getId());
                                                meeting.addMember(mm);
                                            }
                                        }
                                    }
                                    // Removes duplicate raydaids the same way initContent does,
                                    // then builds a new adapter.
                                    if (meeting.getMembers() != null && meeting.getMembers().size() > 0) {
                                        mmList.clear();
                                        List<String> stringList = new ArrayList<String>();
                                        for (MeetingMember mm : meeting.getMembers()) {
                                            if (stringList.size() > 0) {
                                                if(!stringList.contains(mm.getRaydaid())){
                                                    mmList.add(mm);
                                                }
                                            } else {
                                                mmList.add(mm);
                                            }
                                            stringList.add(mm.getRaydaid());
                                        }
                                        showMembers(mmList, meeting.getCreater());
                                    }
                                }
                            }
                        }

                        @Override
                        public void onFailure(String errorMsg) {
                        }
                    });
        }
    }

    /**
     * 获取会议所有信息
     */
    public void getAllMeetingInfo(){
        // Fetches the meeting and overwrites every field of the shared Meeting, then repeats what
        // initContent draws: the header texts, the remark, the grid without duplicates and the
        // creator-based buttons. Every conf entry writes into the same object, so with several
        // entries the last one's fields win, and its members replace earlier ones only when its
        // array is non-empty.
        if(meeting != null){
            List<Param> params = new ArrayList<Param>();
            params.add(new Param("id", meeting.getId()));
            params.add(new Param("raydaid", RayChatHelper.getInstance().getCurrentUsernName()));
            OkHttpManager.getInstance()
                    .post(params, RayChatConstant.URL_PHONE_MEETING, new OkHttpManager.HttpCallBack() {
                        @Override
                        public void onResponse(JSONObject jsonObject) {
                            // Here ret must read as the Integer 1; a missing ret gives null, which
                            // does not equal 1.
                            if (jsonObject != null && Integer.valueOf(1).equals(jsonObject.getInteger("ret"))) {
                                JSONArray confsJsonArray = jsonObject.getJSONArray("confs");
                                if (confsJsonArray != null && confsJsonArray.size() > 0) {
                                    for (int i = 0; i < confsJsonArray.size(); i++) {
                                        JSONObject confsJson = confsJsonArray.getJSONObject(i);
                                        // Null entries in confs are skipped here, unlike in
                                        // getMeetingInfo.
                                        if(confsJson != null){
                                            Log.e("MeetingPhone", confsJson.getString("cId") + " - " + confsJson.getString("cName"));
                                            meeting.setId(confsJson.getString("cId"));
                                            meeting.setName(confsJson.getString("cName"));
                                            meeting.setDesc(confsJson.getString("cMark"));
                                            meeting.setType(confsJson.getString("type"));
                                            meeting.setTypeName(confsJson.getString("typeName"));
                                            meeting.setPassword(confsJson.getString("password"));
                                            meeting.setExpectTime(confsJson.getString("expectTime"));
                                            meeting.setUpdateTime(confsJson.getString("updateTime"));
                                            meeting.setStartTime(confsJson.getString("startTime"));
                                            meeting.setEndTime(confsJson.getString("endTime"));
                                            meeting.setCreateTime(confsJson.getString("createTime"));
                                            meeting.setCreater(confsJson.getString("creater"));
                                            meeting.setStatus(confsJson.getString("status"));
                                            // The category is always set to "1" and is not read
                                            // from the response.
                                            meeting.setCateGory("1");
                                            JSONArray memberJsonArray = confsJson.getJSONArray("members");
                                            if (memberJsonArray != null && memberJsonArray.size() > 0) {
                                                meeting.getMembers().clear();
                                                for (int j = 0; j < memberJsonArray.size(); j++) {
                                                    JSONObject memberJson = memberJsonArray.getJSONObject(j);
                                                    MeetingMember mm = new MeetingMember();
                                                    mm.setId(memberJson.getString("mId"));
                                                    mm.setName(memberJson.getString("mName"));
                                                    mm.setPhone(memberJson.getString("mPhone"));
                                                    mm.setRemark(memberJson.getString("mMark"));
                                                    mm.setRaydaid(memberJson.getString("raydaid"));
                                                    mm.setAvatar(memberJson.getString("avatar"));
                                                    // setId ran above, so each member gets the cId of
                                                    // the entry it came from.
                                                    mm.setConfId(meeting.getId());
                                                    meeting.addMember(mm);
                                                }
                                            }
                                        }
                                    }
                                    // Drawing only happens when confs is non-empty; ret 1 with no
                                    // confs changes nothing on screen.
                                    tv_phone_name.setText(meeting.getName());
                                    tv_phone_createTime.setText(meeting.getUpdateTime());
                                    if(meeting.getDesc() != null && !"".equals(meeting.getDesc())){
                                        tv_phone_meeting_remark.setVisibility(View.VISIBLE);
                                        tv_phone_meeting_remark.setText("　　" + meeting.getDesc());
                                    }else{
                                        tv_phone_meeting_remark.setVisibility(View.GONE);
                                    }
                                    if (meeting.getMembers() != null && meeting.getMembers().size() > 0) {
                                        mmList.clear();
                                        List<String> stringList = new ArrayList<String>();
                                        for (MeetingMember mm : meeting.getMembers()) {
                                            if (stringList.size() > 0) {
                                                if(!stringList.contains(mm.getRaydaid())){
                                                    mmList.add(mm);
                                                }
                                            } else {
                                                mmList.add(mm);
                                            }
                                            stringList.add(mm.getRaydaid());
                                        }
                                        showMembers(mmList, meeting.getCreater());
                                    }

                                    //判断用户会不会退出
                                    if(meeting.getCreater() != null && !"".equals(meeting.getCreater())){
                                        // A refresh can swap the buttons if the creator stored on
                                        // the server differs from the one in the intent.
                                        if(RayChatHelper.getInstance().getCurrentUsernName().equals(
                                                meeting.getCreater())){
                                            btn_delete_meeting.setVisibility(View.VISIBLE);
                                            btn_exit_meeting.setVisibility(View.GONE);
                                            tv_edit.setVisibility(View.VISIBLE);
                                        }else{
                                            btn_exit_meeting.setVisibility(View.VISIBLE);
                                            btn_delete_meeting.setVisibility(View.GONE);
                                            tv_edit.setVisibility(View.GONE);
                                        }
                                    }else{
                                        btn_exit_meeting.setVisibility(View.VISIBLE);
                                        btn_delete_meeting.setVisibility(View.GONE);
                                        tv_edit.setVisibility(View.GONE);
                                    }
                                }
                            }
                        }

                        @Override
                        public void onFailure(String errorMsg) {
                        }
                    });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Opens the meeting list screen on top of this one without finishing it.
     */
    private void startMeetingPhone(){
    	Intent intent = new Intent(this, MeetingPhoneListActivity.class);
        startActivity(intent);
    }

    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
    	// Back calls finish() first; the event is then still passed to the superclass, and its
    	// result is returned.
    	if(keyCode == KeyEvent.KEYCODE_BACK){
    		finish();
    	}
		return super.onKeyDown(keyCode, event);
	}

    @Override
    protected void onDestroy() {
        // Each time this activity is destroyed, including after a delete or exit, an EventModel
        // with event type 40000 is posted on the default EventBus, after the superclass has
        // finished tearing down.
        super.onDestroy();
        EventModel model = new EventModel();
        model.setEventType(40000);
        EventBus.getDefault().post(model);
    }
}
