/*
 * Lets the user edit an existing phone meeting passed in through the intent and post the changes
 * to the server. onCreate binds the views and builds the type popup, then fills the form from the
 * Meeting extra. The type code in meetingType ("0" or "1") decides whether the scheduled-time row
 * is shown and whether a time is required on submit. Confirm validates the form and sends every
 * field as POST parameters; a "1" result returns RESULT_OK with isUpdate true, while back and
 * cancel return RESULT_OK with isUpdate false. The date/time dialog writes its choice into the
 * time label, which the submit step reads back.
 */
package com.talvinor.raychat.main.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.talvinor.raychat.R;
import com.talvinor.raychat.domain.Meeting;
import com.talvinor.raychat.main.RayChatConstant;
import com.talvinor.raychat.main.utils.OkHttpManager;
import com.talvinor.raychat.main.utils.Param;
import com.talvinor.raychat.ui.BaseActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class MeetingPhoneUpdateActivity extends BaseActivity implements
    View.OnClickListener {

    private ImageView iv_back;
    private TextView tv_meeting_phone_ok;//电话会议确认
    private TextView tv_meeting_phone_cancel;//电话会议取消
    private TextView tv_meeting_phone_group;//电话会议分组
    private TextView tv_meeting_phone_time;//电话会议时间
    private EditText tv_meeting_phone_name;//电话会议名称
    private EditText tv_meeting_phone_pwd;//电话会议密码
    private EditText tv_meeting_phone_remark;//电话会议备注
    private PopupWindow mTypePopupWindow;
    private View TypeLayout;
    /**
     * Labels shown in the type popup; the adapter keeps a reference to this same list, and the
     * click handler maps a label back to a type code by comparing the label text.
     */
    private List<String> typeList = new ArrayList<String>();
    private TypeMembersAdapter mAdapter;
    private LinearLayout tv_meeting_phone_time_layout;
    private LinearLayout tv_meeting_phone_group_layout;

    /**
     * Type code sent as the "type" parameter. It is set from the extra in initContent and from the
     * popup, and read on submit; it stays "0" when the extra has no type.
     */
    private String meetingType = "0";//0 主动式 1 预约式

    /**
     * Intent key under which the caller must put a Serializable Meeting.
     */
    public static final String PHONE_MEETING = "meeting";
    /**
     * Null when the intent has no meeting extra, in which case updatePhoneMeeting refuses to
     * submit.
     */
    private Meeting meeting;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meeting_phone_update);
        // initView must run first because initContent writes into the views that initView looks
        // up.
        initView();
        initContent();
    }

    private void initView() {
        iv_back = (ImageView)findViewById(R.id.iv_back);
        tv_meeting_phone_name = (EditText)findViewById(R.id.tv_meeting_phone_name);
        tv_meeting_phone_pwd = (EditText)findViewById(R.id.tv_meeting_phone_pwd);
        tv_meeting_phone_remark = (EditText)findViewById(R.id.tv_meeting_phone_remark);
        tv_meeting_phone_group = (TextView)findViewById(R.id.tv_meeting_phone_group);
        tv_meeting_phone_time = (TextView)findViewById(R.id.tv_meeting_phone_time);
        tv_meeting_phone_cancel = (TextView)findViewById(R.id.tv_meeting_phone_cancel);
        tv_meeting_phone_ok = (TextView)findViewById(R.id.tv_meeting_phone_ok);
        tv_meeting_phone_time_layout = (LinearLayout)findViewById(R.id.tv_meeting_phone_time_layout);
        tv_meeting_phone_group_layout = (LinearLayout)findViewById(R.id.tv_meeting_phone_group_layout);

        iv_back.setOnClickListener(this);
        tv_meeting_phone_group.setOnClickListener(this);
        tv_meeting_phone_time.setOnClickListener(this);
        tv_meeting_phone_cancel.setOnClickListener(this);
        tv_meeting_phone_ok.setOnClickListener(this);

        tv_meeting_phone_group.setClickable(true);
        tv_meeting_phone_time.setClickable(true);

        // The list is filled before the popup is built, so the adapter already holds both entries
        // when it is first shown.
        typeList.add("主动式");
        typeList.add("预约式");
        createTypePopupWindow();
    }

    private void initContent() {
        // getSerializableExtra returns null when the key is absent, and then every field keeps its
        // layout default.
        meeting = (Meeting)getIntent().getSerializableExtra(PHONE_MEETING);
        if(meeting != null){
            // Each field is overwritten only by a non-empty value, so an empty value leaves the
            // layout's own text in place.
            if(meeting.getName() != null && !"".equals(meeting.getName())){
                tv_meeting_phone_name.setText(meeting.getName());
            }
            if(meeting.getTypeName() != null && !"".equals(meeting.getTypeName())){
                tv_meeting_phone_group.setText(meeting.getTypeName());
            }
            if(meeting.getPassword() != null && !"".equals(meeting.getPassword())){
                tv_meeting_phone_pwd.setText(meeting.getPassword());
            }
            if(meeting.getDesc() != null && !"".equals(meeting.getDesc())){
                tv_meeting_phone_remark.setText(meeting.getDesc());
            }
            if(meeting.getType() != null && !"".equals(meeting.getType())){
                // A type other than "0" or "1" is still stored and sent, but the time row's
                // visibility is left as the layout set it.
                meetingType = meeting.getType();
                if("0".equals(meetingType)){//0 主动型
                    // The placeholder written here is the same text updatePhoneMeeting treats as
                    // "no time chosen", so switching to "1" later still forces the user to pick a
                    // time.
                    tv_meeting_phone_time_layout.setVisibility(View.GONE);
                    tv_meeting_phone_time.setText("点击选择预约时间");
                }else if("1".equals(meetingType)){//1 预约型
                    tv_meeting_phone_time_layout.setVisibility(View.VISIBLE);
                    if(meeting.getExpectTime() != null && !"".equals(meeting.getExpectTime())){
                        tv_meeting_phone_time.setText(meeting.getExpectTime());
                    }
                }
            }

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_back:
                // Back and cancel reuse the launching intent, so the result carries the original
                // extras plus isUpdate false and the caller can tell that nothing was saved.
                Intent intent = getIntent();
                intent.putExtra("isUpdate",false);
                setResult(RESULT_OK, intent);
                finish();
                break;
            case R.id.tv_meeting_phone_ok://电话会议确认
                updatePhoneMeeting();
                break;
            case R.id.tv_meeting_phone_group://电话会议分组选择
                showTypePopupWindow();
                break;
            case R.id.tv_meeting_phone_time://电话会议时间选择
                showDataAndTimeDialog();
                break;
            case R.id.tv_meeting_phone_cancel://电话会议取消
                Intent intent1 = getIntent();
                intent1.putExtra("isUpdate",false);
                setResult(RESULT_OK, intent1);
                finish();
                break;
            default:
                break;
        }
    }

    private void createTypePopupWindow() {
        initPopupWindowView();
        // The popup sizes itself to the inflated layout, which was inflated without a parent.
        mTypePopupWindow = new PopupWindow(TypeLayout, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        mTypePopupWindow.setFocusable(true);
        mTypePopupWindow.setOutsideTouchable(true);
        // A non-null background lets taps outside the popup and the back key dismiss it.
        mTypePopupWindow.setBackgroundDrawable(new BitmapDrawable());
        mTypePopupWindow.update();
        mTypePopupWindow.setOutsideTouchable(true);
        mTypePopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {

            }
        });
    }
    private void initPopupWindowView() {
        TypeLayout = LayoutInflater.from(MeetingPhoneUpdateActivity.this).inflate(R.layout.group_popupwindow, null);
        ListView country_code_list = (ListView) TypeLayout.findViewById(R.id.group_list);
        // The adapter is created once and reused if the popup layout is ever rebuilt.
        if (mAdapter == null) {
            mAdapter = new TypeMembersAdapter(MeetingPhoneUpdateActivity.this, typeList);
        }
        country_code_list.setAdapter(mAdapter);
        country_code_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The chosen label is matched by its text. A label matching neither type updates
                // the group text but leaves meetingType unchanged, and an empty label leaves the
                // popup open.
                String typeItem = (String) mAdapter.getItem(position);
                if (typeItem != null && !"".equals(typeItem)) {
                    tv_meeting_phone_group.setText(typeItem);
                    if("主动式".equals(typeItem)){
                        tv_meeting_phone_time_layout.setVisibility(View.GONE);
                        meetingType = "0";
                    }else if("预约式".equals(typeItem)){
                        tv_meeting_phone_time_layout.setVisibility(View.VISIBLE);
                        meetingType = "1";
                        // Switching to the reserved type restores the meeting's stored time or the
                        // placeholder. This overwrites any time picked in the dialog but not yet
                        // saved.
                        if(meeting != null && meeting.getExpectTime() != null && !"".equals(meeting.getExpectTime())){
                            tv_meeting_phone_time.setText(meeting.getExpectTime());
                        }else{
                            tv_meeting_phone_time.setText("点击选择预约时间");
                        }
                    }
                    mTypePopupWindow.dismiss();
                }
            }
        });
    }
    private void showTypePopupWindow() {
        if (!mTypePopupWindow.isShowing()) {
            // The group row toggles the popup: it opens below the row, shifted sideways by the
            // given pixel offset, and a second tap closes it.
            mTypePopupWindow.showAsDropDown(tv_meeting_phone_group_layout, 500, 0);
        } else {
            mTypePopupWindow.dismiss();
        }
    }

    /**
     *  修改电话会议
     */
    private void updatePhoneMeeting(){
        // Checks run in order, and the first failure shows a toast and stops. They cover a missing
        // meeting, an empty name, and then, for type "1" only, a time that is empty or still shows
        // the placeholder.
        if(meeting == null){//此会议不存在
            Toast.makeText(this,"此会议不存在", Toast.LENGTH_SHORT).show();
            return;
        }
        if(TextUtils.isEmpty(tv_meeting_phone_name.getText().toString())){
            Toast.makeText(this,"会议名称不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        //预约型
        if("1".equals(meetingType)){
            if(TextUtils.isEmpty(tv_meeting_phone_time.getText().toString())){
                Toast.makeText(this,"预约会议时间不能为空", Toast.LENGTH_SHORT).show();
                return;
            }
            if("点击选择预约时间".equals(tv_meeting_phone_time.getText().toString())){
                Toast.makeText(this,"请选择预约会议时间", Toast.LENGTH_SHORT).show();
                return;
            }
        }else{//主动型
            // Clearing the label makes expect_time go out empty for an active meeting; the row is
            // already hidden, so the user does not see the change.
            tv_meeting_phone_time.setText("");
        }

        List<Param> params = new ArrayList<>();
        // The id always comes from the original meeting, so the request edits that record whatever
        // the form now shows.
        params.add(new Param("id",meeting.getId()));
        params.add(new Param("name", tv_meeting_phone_name.getText().toString()));
        params.add(new Param("type", meetingType));
        // Name and remark are sent exactly as typed; only the password below is trimmed before it
        // is checked and sent.
        params.add(new Param("remark", tv_meeting_phone_remark.getText().toString()));
        // A blank password field keeps the built-in password.
        String pwd = tv_meeting_phone_pwd.getText().toString().trim();
        params.add(new Param("password", TextUtils.isEmpty(pwd) ? "1234" : pwd));
        params.add(new Param("expect_time", tv_meeting_phone_time.getText().toString()));

        OkHttpManager.getInstance().post(params, RayChatConstant.URL_PHONE_MEETING_UPDATE, new OkHttpManager.HttpCallBack() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                // Only ret "1" counts as success and closes the screen. Any other ret shows a
                // failure toast, and a null response or one without ret shows nothing and leaves
                // the screen open.
                if(jsonObject != null && jsonObject.containsKey("ret")){
                    String ret = jsonObject.getString("ret");
                    if("1".equals(ret)){
                        Toast.makeText(MeetingPhoneUpdateActivity.this,"电话会议修改成功", Toast.LENGTH_SHORT).show();
                        Intent intent = getIntent();
                        intent.putExtra("isUpdate",true);
                        setResult(RESULT_OK, intent);
                        finish();
                    }else{
                        Toast.makeText(MeetingPhoneUpdateActivity.this,"电话会议修改失败", Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onFailure(String errorMsg) {

            }
        });

    }

    //选择预约时间
    private void showDataAndTimeDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = LayoutInflater.from(this).inflate(R.layout.item_date_time_select_popupwindow,null);
        final DatePicker datePicker = (DatePicker) view.findViewById(R.id.date_picker);
        final TimePicker timePicker = (TimePicker) view.findViewById(R.id.time_picker);
        builder.setView(view);
        // Both pickers start at the current local date and time.
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(System.currentTimeMillis());
        // No change listener is set; the picked values are read only when the positive button is
        // pressed.
        datePicker.init(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH), null);
        timePicker.setIs24HourView(true);
        timePicker.setCurrentHour(cal.get(Calendar.HOUR_OF_DAY));
        timePicker.setCurrentMinute(cal.get(Calendar.MINUTE));
        builder.setTitle("选取起始时间");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                StringBuffer sb = new StringBuffer();
                // DatePicker months start at 0, hence the +1. The date part is zero-padded by the
                // format string.
                sb.append(String.format("%d-%02d-%02d",
                        datePicker.getYear(),
                        datePicker.getMonth() + 1,
                        datePicker.getDayOfMonth()));
                sb.append(" ");
                // Hour and minute are padded by hand and seconds are fixed at 00. For example,
                // hour 9 and minute 5 give "09:05:00", and hour 14 and minute 30 give "14:30:00".
                if (timePicker.getCurrentHour() != null &&
                        !"".equals(timePicker.getCurrentHour().toString()) && Integer.parseInt(timePicker.getCurrentHour().toString()) < 10) {
                    sb.append("0").append(timePicker.getCurrentHour());
                } else {
                    sb.append(timePicker.getCurrentHour());
                }
                if (timePicker.getCurrentMinute() != null &&
                        !"".equals(timePicker.getCurrentMinute().toString()) && Integer.parseInt(timePicker.getCurrentMinute().toString()) < 10) {
                    sb.append(":0").append(timePicker.getCurrentMinute()).append(":00");
                } else {
                    sb.append(":").append(timePicker.getCurrentMinute()).append(":00");
                }
                tv_meeting_phone_time.setText(sb.toString().trim());
                dialog.cancel();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancel puts back the meeting's stored time if there is one; otherwise the label
                // keeps whatever it showed before the dialog opened.
                if(meeting != null && meeting.getExpectTime() != null && !"".equals(meeting.getExpectTime())){
                    tv_meeting_phone_time.setText(meeting.getExpectTime());
                }
                dialog.dismiss();
            }
        });
        builder.setInverseBackgroundForced(true);
        Dialog dialog = builder.create();
        dialog.show();
    }


    /**
     * Turns a "Y年M月D日" style string into "Y-M-D" by plain text replacement, without adding zero
     * padding.
     */
    private String dateConver(String date){
        return date.replace("年","-").replace("月","-").replace("日","");
    }

    /**
     * Backs the type popup's list with the strings it is given; the item id is simply the
     * position.
     */
    class TypeMembersAdapter extends BaseAdapter {
        private Context mContext;
        private List<String> typeItemList;

        public TypeMembersAdapter(Context context, List<String> list) {
            this.mContext = context;
            this.typeItemList = list;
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
            ViewHolder holder;
            // A row view is inflated only when no recycled view is offered, and its holder is
            // cached in the tag so later binds skip findViewById.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_group_popupwindow, parent, false);
                holder.mTextView = (TextView) convertView.findViewById(R.id.group_view);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            String item = typeItemList.get(position);
            // An empty or null item leaves the recycled row's previous text unchanged.
            if (item != null && !"".equals(item)) {
                holder.mTextView.setText(item);
            }
            return convertView;
        }

        class ViewHolder {
            TextView mTextView;
        }
    }

    /**
     * 通过递归取出所有numberpicker
     */
    public static List<NumberPicker> findNumberPicker(ViewGroup dp) {
        // Walks the children of dp and collects direct NumberPickers. When a nested LinearLayout
        // yields any picker, that nested list is returned at once, without the pickers gathered at
        // this level or any later siblings.
        List<NumberPicker> NumberPickerList = new ArrayList<NumberPicker>();
        if (dp != null) {
            for (int i = 0; i < dp.getChildCount(); i++) {
                View child = dp.getChildAt(i);
                if (child instanceof NumberPicker) {
                    NumberPickerList.add((NumberPicker) child);
                } else if (child instanceof LinearLayout) {
                    List<NumberPicker> result = findNumberPicker((ViewGroup) child);
                    if (result.size() > 0)
                        return result;
                }
            }
        }
        return NumberPickerList;
    }

    /**
     * 获取到numberpicker后获取EditText
     */
    public static EditText findEditText(NumberPicker np) {
        // Returns the first direct EditText child of the picker, or null when the picker is null
        // or has no such child.
        if (np != null) {
            for (int i = 0; i < np.getChildCount(); i++) {
                View child = np.getChildAt(i);
                if (child instanceof EditText) {
                    return (EditText) child;
                }
            }
        }
        return null;
    }

    /**
     * Each picker found in dp gets an input field that cannot take focus, with centred black text;
     * this depends on findEditText finding a field in every picker.
     */
    public static void SetNumberPickerTxt(ViewGroup dp) {
        List<NumberPicker> nbList = new ArrayList<>();
        nbList=findNumberPicker(dp);
        if (nbList!=null)
        {
            for (int i=0;i<nbList.size();i++)
            {
                NumberPicker nbTmp=nbList.get(i);
                EditText edTxt=findEditText(nbTmp);
                edTxt.setFocusable(false);
                edTxt.setGravity(Gravity.CENTER);
                edTxt.setTextColor(Color.parseColor("#000000"));
            }
        }
    }

    /**
     * Expects the DatePicker's first child to be a LinearLayout whose first child is a
     * LinearLayout holding only NumberPickers; any other structure throws ClassCastException at
     * these casts.
     */
    private void setDatePickerDividerColor(DatePicker datePicker) {
        // Divider changing:

        LinearLayout llFirst = (LinearLayout) datePicker.getChildAt(0);

        // 获取 mSpinners
        LinearLayout mSpinners = (LinearLayout) llFirst.getChildAt(0);
        for (int i = 0; i < mSpinners.getChildCount(); i++) {
            // 获取 NumberPicker
            NumberPicker picker = (NumberPicker) mSpinners.getChildAt(i);

            // Looks up NumberPicker's private mSelectionDivider field by name and replaces it with
            // a green ColorDrawable. If no field has that name, the picker is left unchanged, and
            // the search stops at the first match.
            Field[] pickerFields = NumberPicker.class.getDeclaredFields();
            for (Field pf : pickerFields) {
                if (pf.getName().equals("mSelectionDivider")) {
                    pf.setAccessible(true);
                    try {
                        pf.set(picker, new ColorDrawable(getResources().getColor(R.color.green)));
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    } catch (Resources.NotFoundException e) {
                        e.printStackTrace();
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }
                    break;
                }
            }
        }

    }
}
