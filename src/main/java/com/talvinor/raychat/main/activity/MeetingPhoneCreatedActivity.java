/*
 * Lets the user fill in a phone meeting form (name, password, remark, kind and an optional booked
 * time), gather members into a grid, and post the form to a server. Members arrive from the
 * launching intent's "members" extra in onCreate and from the member picker through
 * onActivityResult. Both paths look each username up in the local user table, skip users whose
 * type is "1", skip duplicates and add the current user. The memberUsers list is shared by
 * reference with SelectMembersAdapter, so removals in the grid and additions here change the same
 * list that getMembersIdStr later joins into the request. On a "1" reply the first conference in
 * "confs" is parsed into a Meeting, opened in MeetingPhoneActivity, and this screen finishes.
 */
package com.talvinor.raychat.main.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.hyphenate.easeui.domain.EaseUser;
import com.talvinor.raychat.R;
import com.talvinor.raychat.RayChatHelper;
import com.talvinor.raychat.db.UserDao;
import com.talvinor.raychat.domain.Meeting;
import com.talvinor.raychat.domain.MeetingMember;
import com.talvinor.raychat.main.RayChatConstant;
import com.talvinor.raychat.main.service.MyVersionService;
import com.talvinor.raychat.main.utils.OkHttpManager;
import com.talvinor.raychat.ui.BaseActivity;
import com.talvinor.raychat.widget.CustomGridView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 电话会议创建
 */
public class MeetingPhoneCreatedActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request code for the member picker; onActivityResult merges members only when this code
     * comes back.
     */
    private static final int MEETING_PHONE_ADD_MEMBERS = 200; // 会议成员

    private TextView tv_meeting_phone_time;
    private TextView tv_meeting_phone_cancel;
    private TextView tv_meeting_phone_ok;
    private TextView tv_meeting_phone_group;
    private TextView tv_meeting_phone_mems;

    private ImageView iv_back;
    private ImageView iv_meeting_phone_member;

    private LinearLayout tv_meeting_phone_time_layout;
    private LinearLayout tv_meeting_phone_group_layout;

    private CustomGridView gv_meeting_phone_members;

    /**
     * "0" is the active kind and "1" the booked kind; showTypeDialog sets it, createPhoneMeeting
     * sends it as "type" and requires a picked time only when it is "1".
     */
    private String meetingType = "0";

    private EditText tv_meeting_phone_name;
    private EditText tv_meeting_phone_pwd;
    private EditText tv_meeting_phone_remark;

    /**
     * Selected members; the adapter holds this same instance, so every add or remove here or in
     * the grid is seen by both.
     */
    private List<EaseUser> memberUsers = new ArrayList<EaseUser>();

    private SelectMembersAdapter mMemberAdapter;

    /**
     * Order matters: views are found first, the adapter is attached to the grid next, and only
     * then does initMembersData fill the list and call notifyDataSetChanged on that adapter.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meeting_phone_create);
        initView();
        initContent();
        initMembersData();
    }

    private void initView() {
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_meeting_phone_member = (ImageView) findViewById(R.id.iv_meeting_phone_member);
        tv_meeting_phone_name = (EditText) findViewById(R.id.tv_meeting_phone_name);
        tv_meeting_phone_pwd = (EditText) findViewById(R.id.tv_meeting_phone_pwd);
        tv_meeting_phone_remark = (EditText) findViewById(R.id.tv_meeting_phone_remark);
        tv_meeting_phone_group = (TextView) findViewById(R.id.tv_meeting_phone_group);
        tv_meeting_phone_time = (TextView) findViewById(R.id.tv_meeting_phone_time);
        tv_meeting_phone_cancel = (TextView) findViewById(R.id.tv_meeting_phone_cancel);
        tv_meeting_phone_ok = (TextView) findViewById(R.id.tv_meeting_phone_ok);
        tv_meeting_phone_mems = (TextView) findViewById(R.id.tv_meeting_phone_mems);
        tv_meeting_phone_time_layout = (LinearLayout) findViewById(R.id.tv_meeting_phone_time_layout);
        tv_meeting_phone_group_layout = (LinearLayout) findViewById(R.id.tv_meeting_phone_group_layout);
        gv_meeting_phone_members = (CustomGridView) findViewById(R.id.gv_meeting_phone_members);

        // Four avatars per row with 8-pixel gaps.
        gv_meeting_phone_members.setNumColumns(4);
        gv_meeting_phone_members.setVerticalSpacing(8);
        gv_meeting_phone_members.setHorizontalSpacing(8);
        gv_meeting_phone_members.setGravity(Gravity.CENTER);
        gv_meeting_phone_members.setVerticalScrollBarEnabled(false);

        iv_back.setOnClickListener(this);
        iv_meeting_phone_member.setOnClickListener(this);
        tv_meeting_phone_group.setOnClickListener(this);
        tv_meeting_phone_time.setOnClickListener(this);
        tv_meeting_phone_cancel.setOnClickListener(this);
        tv_meeting_phone_ok.setOnClickListener(this);
    }

    private void initContent() {
        // The adapter wraps memberUsers itself, not a copy, so later changes to the field show in
        // the grid after a notify.
        if (mMemberAdapter == null) {
            mMemberAdapter = new SelectMembersAdapter(this, memberUsers);
        }
        gv_meeting_phone_members.setAdapter(mMemberAdapter);
    }

    /**
     * Seeds the selection from the intent that opened this screen, using the same merge rules as
     * onActivityResult.
     */
    private void initMembersData() {
        // 将电话会议成员添加到当前成员中
        Intent data = getIntent();
        if (data != null) {
            List<String> members = data.getStringArrayListExtra("members");
            // With no extra or an empty list nothing changes, and the grid keeps the visibility
            // set by the layout.
            if (members != null && members.size() > 0) {
                UserDao dao = new UserDao(this);
                for (String member : members) {
                    EaseUser user = dao.getUser(member);
                    if (user != null) {
                        // A user with a non-empty type is kept unless that type is "1"; a user
                        // with a null or empty type is always kept. Duplicates are checked with
                        // contains, which relies on EaseUser's equals.
                        if (user.getType() != null && !"".equals(user.getType())) {
                            if (!"1".equals(user.getType()) && !memberUsers.contains(user)) {
                                memberUsers.add(user);
                            }
                        } else {
                            if (!memberUsers.contains(user)) {
                                memberUsers.add(user);
                            }
                        }
                    }
                }

                // The current user is added after the passed members unless already present,
                // missing from the local table or of type "1". Example: members "a" and "b", where
                // "b" has type "1", gives the list a, then the current user.
                EaseUser user = dao.getUser(RayChatHelper.getInstance().getCurrentUsernName());
                if (user != null && !memberUsers.contains(user)) {
                    if (user.getType() != null && !"".equals(user.getType())) {
                        if (!"1".equals(user.getType())) {
                            memberUsers.add(user);
                        }
                    } else {
                        memberUsers.add(user);
                    }
                }

                // The grid is hidden when no member could be resolved.
                if (memberUsers.size() > 0) {
                    gv_meeting_phone_members.setVisibility(View.VISIBLE);
                } else {
                    gv_meeting_phone_members.setVisibility(View.GONE);
                }
                mMemberAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Back and cancel both just finish; nothing typed into the form is kept.
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_meeting_phone_ok:
                createPhoneMeeting();
                break;
            case R.id.tv_meeting_phone_group:
                showTypeDialog();
                break;
            case R.id.tv_meeting_phone_time:
                showDataAndTimeDialog();
                break;
            case R.id.iv_meeting_phone_member:
                startMeetingMembers();
                break;
            case R.id.tv_meeting_phone_cancel:
                finish();
                break;
        }
    }

    /**
     * Shows a two-choice dialog built from a custom layout; each choice sets meetingType, the kind
     * label and the time row, then closes the dialog.
     */
    private void showTypeDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = LayoutInflater.from(this).inflate(R.layout.item_phone_meeting_type, null);
        final TextView zdMeeting = (TextView) view.findViewById(R.id.item_phone_meeting_zd);
        final TextView yyMeeting = (TextView) view.findViewById(R.id.item_phone_meeting_yy);
        builder.setView(view);
        builder.setInverseBackgroundForced(true);
        final Dialog dialog = builder.create();
        dialog.show();

        zdMeeting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                meetingType = "0";
                tv_meeting_phone_group.setText("主动式会议");
                // The time row is hidden for the active kind; createPhoneMeeting later clears the
                // time text so no time is sent.
                tv_meeting_phone_time_layout.setVisibility(View.GONE);
                dialog.dismiss();
            }
        });

        yyMeeting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                meetingType = "1";
                tv_meeting_phone_group.setText("预约式会议");
                // Resets the time text to the prompt; createPhoneMeeting rejects submission while
                // that exact prompt is still shown, so a booked meeting needs a picked time.
                tv_meeting_phone_time.setText("点击选择预约时间");
                tv_meeting_phone_time_layout.setVisibility(View.VISIBLE);
                dialog.dismiss();
            }
        });
    }

    private void startMeetingMembers() {
        Intent intent = new Intent(this, MeetingAddMembersActivity.class);
        // Picked members come back through onActivityResult under MEETING_PHONE_ADD_MEMBERS.
        startActivityForResult(intent, MEETING_PHONE_ADD_MEMBERS);
    }

    /**
     * Validates in order: name present, members present, not only the current user, then a picked
     * time for the booked kind; it posts the form only if all pass.
     */
    private void createPhoneMeeting() {
        if (TextUtils.isEmpty(tv_meeting_phone_name.getText().toString())) {
            Toast.makeText(this, "会议名称不能为空", Toast.LENGTH_SHORT).show();
        } else if (memberUsers.size() <= 0) {
            Toast.makeText(this, "请选择会议成员", Toast.LENGTH_SHORT).show();
        } else {
            // A list holding only the current user counts as no members. Example: the list holds
            // just the current user, so the toast shows and nothing is sent.
            if (memberUsers.size() == 1) {
                UserDao dao = new UserDao(this);
                EaseUser user = dao.getUser(RayChatHelper.getInstance().getCurrentUsernName());
                if (user != null) {
                    if (memberUsers.contains(user)) {
                        Toast.makeText(this, "请选择会议成员", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
            }
            // Puts the current user back if it was removed through the grid's delete button; this
            // changes the shared list before the time checks below, which may still return.
            if (memberUsers.size() > 0) {
                UserDao dao = new UserDao(this);
                EaseUser user = dao.getUser(RayChatHelper.getInstance().getCurrentUsernName());
                if (user != null && !memberUsers.contains(user)) {
                    memberUsers.add(user);
                }
            }

            if ("1".equals(meetingType)) {
                if (TextUtils.isEmpty(tv_meeting_phone_time.getText().toString())) {
                    Toast.makeText(this, "预约会议时间不能为空", Toast.LENGTH_SHORT).show();
                    return;
                } else if ("点击选择预约时间".equals(tv_meeting_phone_time.getText().toString())) {
                    Toast.makeText(this, "请选择预约会议时间", Toast.LENGTH_SHORT).show();
                    return;
                }
            } else {
                // The active kind sends an empty expect_time.
                tv_meeting_phone_time.setText("");
            }
            // Each Param is one form field name with its value, in the order they are added.
            List<com.talvinor.raychat.main.utils.Param> params = new ArrayList<>();
            params.add(new com.talvinor.raychat.main.utils.Param("creater", RayChatHelper.getInstance().getCurrentUsernName()));
            params.add(new com.talvinor.raychat.main.utils.Param("type", meetingType));
            params.add(new com.talvinor.raychat.main.utils.Param("remark", tv_meeting_phone_remark.getText().toString()));
            // A blank password field keeps the built-in password.
            String pwd = tv_meeting_phone_pwd.getText().toString().trim();
            params.add(new com.talvinor.raychat.main.utils.Param("conpassword", TextUtils.isEmpty(pwd) ? "1234" : pwd));
            params.add(new com.talvinor.raychat.main.utils.Param("expect_time", tv_meeting_phone_time.getText().toString()));
            // Members go as a single comma-joined string of usernames.
            params.add(new com.talvinor.raychat.main.utils.Param("allMemberVo", getMembersIdStr()));
            params.add(new com.talvinor.raychat.main.utils.Param("name", tv_meeting_phone_name.getText().toString()));

            // The request runs through OkHttpManager; the reply arrives in onResponse or
            // onFailure.
            OkHttpManager.getInstance().post(params, RayChatConstant.URL_PHONE_MEETING_CREATE, new OkHttpManager.HttpCallBack() {
                @Override
                public void onResponse(JSONObject jsonObject) {
                    // A null reply or one without "ret" shows nothing and keeps the screen open.
                    if (jsonObject != null && jsonObject.containsKey("ret")) {
                        String ret = jsonObject.getString("ret");
                        if ("1".equals(ret)) {
                            Toast.makeText(MeetingPhoneCreatedActivity.this, "电话会议创建成功", Toast.LENGTH_SHORT).show();
                            if (jsonObject.containsKey("confs")) {
                                // "confs" is read back as a string and parsed into an array.
                                JSONArray jsonArray = JSONArray.parseArray(jsonObject.getString("confs"));
                                if (jsonArray != null && jsonArray.size() > 0) {
                                    // The loop stops at the first non-null entry through the break
                                    // below, so only one meeting is opened even if more come back.
                                    for (int i = 0; i < jsonArray.size(); i++) {
                                        JSONObject confsJson = jsonArray.getJSONObject(i);
                                        if (confsJson != null) {
                                            Meeting m = new Meeting();
                                            m.setId(confsJson.getString("cId"));
                                            m.setName(confsJson.getString("cName"));
                                            m.setDesc(confsJson.getString("cMark"));
                                            m.setType(confsJson.getString("type"));
                                            m.setTypeName(confsJson.getString("typeName"));
                                            m.setPassword(confsJson.getString("password"));
                                            m.setExpectTime(confsJson.getString("expectTime"));
                                            m.setUpdateTime(confsJson.getString("updateTime"));
                                            m.setStartTime(confsJson.getString("startTime"));
                                            m.setEndTime(confsJson.getString("endTime"));
                                            m.setCreateTime(confsJson.getString("createTime"));
                                            m.setCreater(confsJson.getString("creater"));
                                            m.setStatus(confsJson.getString("status"));
                                            // Category is fixed to "1" for meetings made on this
                                            // screen.
                                            m.setCateGory("1");

                                            JSONArray memberJsonArray = confsJson.getJSONArray("members");
                                            if (memberJsonArray != null && memberJsonArray.size() > 0) {
                                                for (int j = 0; j < memberJsonArray.size(); j++) {
                                                    JSONObject memberJson = memberJsonArray.getJSONObject(j);
                                                    MeetingMember mm = new MeetingMember();
                                                    mm.setId(memberJson.getString("mId"));
                                                    mm.setName(memberJson.getString("mName"));
                                                    mm.setPhone(memberJson.getString("mPhone"));
                                                    mm.setRemark(memberJson.getString("mMark"));
                                                    mm.setRaydaid(memberJson.getString("raydaid"));
                                                    mm.setAvatar(memberJson.getString("avatar"));
                                                    // Each member is tied to its meeting through the
                                                    // meeting id read just above.
                                                    mm.setConfId(m.getId());

                                                    m.addMember(mm);
                                                }
                                            }
                                            Intent intent = new Intent(MeetingPhoneCreatedActivity.this, MeetingPhoneActivity.class);
                                            // Passing the Meeting as an extra relies on it being
                                            // Serializable or Parcelable.
                                            intent.putExtra("meeting", m);
                                            startActivity(intent);
                                            break;
                                        }
                                    }
                                }
                            }
                            // Finishes on any "1" reply, even when "confs" is missing or empty and
                            // no meeting screen was opened.
                            finish();
                        } else {
                            Toast.makeText(MeetingPhoneCreatedActivity.this, "电话会议创建失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                }

                @Override
                public void onFailure(String errorMsg) {
                    Toast.makeText(MeetingPhoneCreatedActivity.this, "电话会议创建失败", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Joins the usernames of the adapter's list, which is memberUsers itself, with commas and
     * drops the trailing one. Example: alice and bob build "alice,bob," and return "alice,bob"; an
     * empty list returns "".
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

            if (ids != null && !"".equals(ids)) {
                if (ids.length() > 0) {
                    ids = ids.substring(0, ids.length() - 1);
                }
            }
        }
        return ids;
    }

    /**
     * Merges members picked on the picker screen into the current selection with the same rules as
     * initMembersData: skip type "1", skip duplicates, add the current user, then refresh the
     * grid.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 将选择的成员加入已选成员列表
        if (requestCode == MEETING_PHONE_ADD_MEMBERS) {
            if (data != null) {
                List<String> members = data.getStringArrayListExtra("members");
                if (members != null && members.size() > 0) {
                    UserDao dao = new UserDao(this);
                    for (String member : members) {
                        EaseUser user = dao.getUser(member);
                        // Logs each lookup, including null results for usernames missing from the
                        // local table.
                        Log.e("MeetingPhoneCreate", String.valueOf(user));
                        if (user != null) {
                            if (user.getType() != null && !"".equals(user.getType())) {
                                if (!"1".equals(user.getType()) && !memberUsers.contains(user)) {
                                    memberUsers.add(user);
                                }
                            } else {
                                if (!memberUsers.contains(user)) {
                                    memberUsers.add(user);
                                }
                            }
                        }
                    }

                    EaseUser user = dao.getUser(RayChatHelper.getInstance().getCurrentUsernName());
                    if (user != null && !memberUsers.contains(user)) {
                        if (user.getType() != null && !"".equals(user.getType())) {
                            if (!"1".equals(user.getType())) {
                                memberUsers.add(user);
                            }
                        } else {
                            memberUsers.add(user);
                        }
                    }

                    if (memberUsers.size() > 0) {
                        gv_meeting_phone_members.setVisibility(View.VISIBLE);
                    } else {
                        gv_meeting_phone_members.setVisibility(View.GONE);
                    }
                    mMemberAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Shows date and time pickers seeded with the current moment; confirming writes "yyyy-MM-dd
     * HH:mm:00" into the time field, which is then sent as expect_time.
     */
    private void showDataAndTimeDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final View view = LayoutInflater.from(this).inflate(R.layout.item_date_time_select_popupwindow, null);

        final DatePicker datePicker = (DatePicker) view.findViewById(R.id.date_picker);
        final TimePicker timePicker = (TimePicker) view.findViewById(R.id.time_picker);
        builder.setView(view);
        final Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(System.currentTimeMillis());
        datePicker.init(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH), null);
        timePicker.setIs24HourView(true);
        timePicker.setCurrentHour(cal.get(Calendar.HOUR_OF_DAY));
        timePicker.setCurrentMinute(cal.get(Calendar.MINUTE));

        builder.setTitle("选取起始时间");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                StringBuffer sb = new StringBuffer();
                // DatePicker months run from 0, so 1 is added; month index 0 becomes "01".
                sb.append(String.format("%d-%02d-%02d", datePicker.getYear(),
                        datePicker.getMonth() + 1,
                        datePicker.getDayOfMonth()));
                sb.append(" ");
                // Hours and minutes are padded by hand. Example: hour 7 and minute 5 become
                // "07:05:00", while hour 14 and minute 30 become "14:30:00".
                if (timePicker.getCurrentHour() != null && !"".equals(timePicker.getCurrentHour().toString()) && Integer.parseInt(timePicker.getCurrentHour().toString()) < 10) {
                    sb.append("0").append(timePicker.getCurrentHour());
                } else {
                    sb.append(timePicker.getCurrentHour());
                }
                if (timePicker.getCurrentMinute() != null && !"".equals(timePicker.getCurrentMinute().toString()) && Integer.parseInt(timePicker.getCurrentMinute().toString()) < 10) {
                    sb.append(":").append("0").append(timePicker.getCurrentMinute()).append(":00");
                } else {
                    sb.append(":").append(timePicker.getCurrentMinute()).append(":00");
                }
                // Replacing the prompt text here is what lets createPhoneMeeting accept a booked
                // meeting.
                tv_meeting_phone_time.setText(sb.toString().trim());
                dialog.cancel();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setInverseBackgroundForced(true);
        final Dialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Turns a date written with year, month and day characters into dash form and drops the day
     * character.
     */
    private String dateConver(String date) {
        return date.replace("年", "-").replace("月", "-").replace("日", "");
    }

    /**
     * @param dp ViewGroup类型的对象
     * @return 从该ViewGroup中找到的NumberPicker
     */
    public static List<NumberPicker> findNumberPicker(ViewGroup dp) {
        // Depth-first search that descends only into LinearLayout children. As soon as a nested
        // layout yields any pickers, that result is returned at once, so pickers already found at
        // this level and any later siblings are left out.
        List<NumberPicker> NumberPickerList = new ArrayList<NumberPicker>();
        if (dp != null) {
            int count = dp.getChildCount();
            for (int i = 0; i < count; i++) {
                View child = dp.getChildAt(i);
                if (child instanceof NumberPicker) {
                    NumberPickerList.add((NumberPicker) child);
                } else if (child instanceof LinearLayout) {
                    List<NumberPicker> result = findNumberPicker((ViewGroup) child);
                    if (result.size() > 0) {
                        return result;
                    }
                }
            }
        }
        return NumberPickerList;
    }

    /**
     * 找到NumberPicker中的EditText
     */
    public static EditText findEditText(NumberPicker np) {
        // Returns the first direct EditText child of the picker, or null when the picker is null
        // or has none.
        if (np != null) {
            int count = np.getChildCount();
            for (int i = 0; i < count; i++) {
                View child = np.getChildAt(i);
                if (child instanceof EditText) {
                    return (EditText) child;
                }
            }
        }
        return null;
    }

    /**
     * 设置NumberPicker中的EditText属性，setFocusable（）不让他获得焦点，
     * setGravity（居中），setTextColor(颜色)
     *
     * @param dp 控件所在的父布局（DatePicker，TimePicker,都行）
     */
    public static void SetNumberPickerTxt(ViewGroup dp) {
        // Every picker found by findNumberPicker gets non-focusable, centred, black text through
        // its inner EditText.
        List<NumberPicker> NumberPickerList = new ArrayList<NumberPicker>();
        NumberPickerList = findNumberPicker(dp);
        if (NumberPickerList != null) {
            for (int i = 0; i < NumberPickerList.size(); i++) {
                NumberPicker nbTmp = NumberPickerList.get(i);
                EditText edTxt = findEditText(nbTmp);
                edTxt.setFocusable(false);
                edTxt.setGravity(Gravity.CENTER);
                edTxt.setTextColor(Color.parseColor("#000000"));

            }
        }
    }

    /**
     * Depends on the DatePicker's nesting: its first child must be a LinearLayout whose first
     * child holds only NumberPicker spinners, because each level is cast directly.
     */
    private void setDatePickerDividerColor(DatePicker datePicker) {
        LinearLayout llFirst = (LinearLayout) datePicker.getChildAt(0);

        LinearLayout mSpinners = (LinearLayout) llFirst.getChildAt(0);

        for (int i = 0; i < mSpinners.getChildCount(); i++) {
            NumberPicker picker = (NumberPicker) mSpinners.getChildAt(i);

            // Reaches the private mSelectionDivider field by reflection and swaps in a green
            // ColorDrawable; exceptions are printed and the loop moves on to the next spinner.
            Field[] pickerFields = NumberPicker.class.getDeclaredFields();
            for (Field pf : pickerFields) {
                if (pf.getName().equals("mSelectionDivider")) {
                    pf.setAccessible(true);
                    try {
                        pf.set(picker, new ColorDrawable(this.getResources().getColor(R.color.green)));
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    } catch (Resources.NotFoundException e) {
                        e.printStackTrace();
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }
                    // Stops scanning fields once the divider field has been handled.
                    break;
                }
            }
        }

    }

    /**
     * Grid adapter over the shared member list; each cell shows avatar and nickname, a delete
     * button and a tap-through to user details.
     */
    class SelectMembersAdapter extends BaseAdapter {

        private Context mContext;
        private List<EaseUser> mList;

        public SelectMembersAdapter(Context mContext, List<EaseUser> mList) {
            this.mContext = mContext;
            this.mList = mList;
        }

        /**
         * Returns the live list, not a copy, which getMembersIdStr reads.
         */
        public List<EaseUser> getmList() {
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
            // Position doubles as the item id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled cells reuse the ViewHolder stored in the view's tag instead of looking the
            // child views up again.
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.fx_item_grid_user, parent, false);
                holder.ivAvatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
                holder.ivDel = (ImageView) convertView.findViewById(R.id.iv_delete);
                holder.tvNick = (TextView) convertView.findViewById(R.id.tv_nick);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final EaseUser user = mList.get(position);
            if (user != null) {
                holder.tvNick.setText(user.getNickName());
                // The avatar is fetched from URL_AVATAR plus the user's avatar path only when the
                // network is up; otherwise the default image is shown.
                if (MyVersionService.isNetworkAvailable(mContext)) {
                    Glide.with(mContext)
                            .load(RayChatConstant.URL_AVATAR + user.getAvatar())
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .placeholder(R.drawable.fx_default_useravatar)
                            .into(holder.ivAvatar);
                } else {
                    holder.ivAvatar.setImageResource(R.drawable.fx_default_useravatar);
                }

                // Deleting removes the user from the shared list, so the next submit leaves them
                // out, apart from the current user, whom createPhoneMeeting adds back.
                holder.ivDel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mList.remove(user);
                        if (mList.size() > 0) {
                            gv_meeting_phone_members.setVisibility(View.VISIBLE);
                        } else {
                            gv_meeting_phone_members.setVisibility(View.GONE);
                        }
                        notifyDataSetChanged();
                    }
                });
                // Opens the user's detail screen, keyed by username, with the stored user info
                // attached.
                holder.ivAvatar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mContext, UserDetailsActivity.class);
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
     * Adapter that shows a list of strings, one text cell per item.
     */
    class TypeMembersAdapter extends BaseAdapter {

        private Context mContext;
        private List<String> typeItemList;

        public TypeMembersAdapter(Context mContext, List<String> typeItemList) {
            this.mContext = mContext;
            this.typeItemList = typeItemList;
        }

        @Override
        public int getCount() {
            return typeItemList.size();
        }

        @Override
        public Object getItem(int position) {
            return typeItemList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_group_popupwindow, parent, false);
                holder.mTextView = (TextView) convertView.findViewById(R.id.group_view);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            String item = typeItemList.get(position);
            // Text is set only for non-empty items; a recycled cell keeps whatever text it had
            // before.
            if (item != null && !"".equals(item)) {
                holder.mTextView.setText(item);
            }
            return convertView;
        }

        class ViewHolder {
            TextView mTextView;
        }
    }
}
