/*
 * Presents a menu of six rows: four open other screens, and two open dialogs that call a device by
 * number or join a meeting by number and password through NemoUtil. Two popup lists are built once
 * in onCreate and reused by every dialog, so a user can pick a device or meeting instead of
 * typing. They are backed by nemoList and meetingList, which getNemoData and getMeetingData fill
 * over HTTP. The meeting request is always made after the device request answers, whether it
 * succeeded or failed. The field nemo_call_no links the shared device popup to whichever device
 * dialog was opened last.
 */
package com.talvinor.raychat.main.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ainemo.sdk.callback.MakeCallMeetingCallback;
import com.ainemo.sdk.callback.MakeCallNemoCallback;
import com.ainemo.sdk.model.Meeting;
import com.ainemo.sdk.model.Nemo;
import com.ainemo.sdk.model.Result;
import com.ainemo.sdk.model.User;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.talvinor.raychat.R;
import com.talvinor.raychat.RayChatApplication;
import com.talvinor.raychat.RayChatHelper;
import com.talvinor.raychat.main.RayChatConstant;
import com.talvinor.raychat.main.utils.OkHttpManager;
import com.talvinor.raychat.main.utils.Param;
import com.talvinor.raychat.ui.BaseActivity;
import com.talvinor.raychat.utils.NemoUtil;

import java.util.ArrayList;
import java.util.List;

import weiweiwang.github.search.utils.StringUtils;

/**
 * Activity holding the menu rows, the two shared popups with their adapters, and the lists those
 * adapters display.
 */
public class FunctionListActivity extends BaseActivity {

    private RelativeLayout re_start_group_chat;
    private RelativeLayout re_group_chat_help;
    private RelativeLayout re_call_nemoal;
    private RelativeLayout re_join_video_meeting;
    private RelativeLayout re_start_video_meeting;
    private RelativeLayout re_start_phone_meeting;
    /**
     * Backing list of NemoMembersAdapter, filled by getNemoData; each entry is read for its "name"
     * and "number" keys.
     */
    private List<JSONObject> nemoList = new ArrayList<>();
    private NemoMembersAdapter mAdapter;
    /**
     * Built once in initView and shown from every device dialog; the dialog itself is recreated on
     * each click.
     */
    private PopupWindow mNemoPopupWindow;
    private View NemoLayout;
    /**
     * Reassigned by each showNemoDialog call so a popup item click writes into the dialog opened
     * last; stays null until the first dialog is shown.
     */
    private EditText nemo_call_no;
    private View MeetingLayout;
    private MeetingMembersAdapter mMeetingAdapter;
    private PopupWindow mMeetingPopupWindow;
    /**
     * Backing list of MeetingMembersAdapter; entries are read for "name" and "id", and the list is
     * replaced by each successful getMeetingData response that has items.
     */
    private List<JSONObject> meetingList = new ArrayList<>();



    /**
     * Sent as the "enterprise_id" and "signature" query parameters of the device list request in
     * getNemoData.
     */
    private static String AINEMO_EXT_ID = "YOUR_AINEMO_ENTERPRISE_ID";
    private static String AINEMO_EXT_SIGNATURE = "YOUR_AINEMO_SIGNATURE";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_function);
        // initView must run first: it creates both adapters, and the HTTP callbacks started by
        // initContent call notifyDataSetChanged on them.
        initView();
        initContent();
    }

    private void initView() {
        re_start_group_chat = (RelativeLayout) findViewById(R.id.re_start_group_chat);
        re_group_chat_help = (RelativeLayout) findViewById(R.id.re_group_chat_help);
        re_call_nemoal = (RelativeLayout) findViewById(R.id.re_call_nemoal);
        re_join_video_meeting = (RelativeLayout) findViewById(R.id.re_join_video_meeting);
        re_start_video_meeting = (RelativeLayout) findViewById(R.id.re_start_video_meeting);
        re_start_phone_meeting = (RelativeLayout) findViewById(R.id.re_start_phone_meeting);
        // Rows for group chat, group send history, starting a video meeting and starting a phone
        // meeting open other activities; the device and join-meeting rows open input dialogs.
        re_start_group_chat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(FunctionListActivity.this,OpenGroupChatActivity.class));
            }
        });
        re_group_chat_help.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(FunctionListActivity.this,GroupSendHistoryActivity.class));
            }
        });
        re_call_nemoal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showNemoDialog();
            }
        });
        re_join_video_meeting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMeetingDialog();
            }
        });
        re_start_video_meeting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(FunctionListActivity.this,MeetingVideoCreatedActivity.class));
            }
        });
        re_start_phone_meeting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(FunctionListActivity.this,MeetingPhoneCreatedActivity.class));
            }
        });


        // Popups are built before any data arrives; their adapters hold the same list objects the
        // loaders fill later, so only a notify is needed.
        createNemoPopupWindow();
        createMeetingPopupWindow();
    }

    private void initContent(){
        getNemoData();
    }

    /**
     * Inflates a new dialog on each click. OK validates the typed device number, strips any
     * "name-" prefix left by a popup pick, and hands off to addVideoNemoCall, which closes the
     * dialog only on success.
     */
    private void showNemoDialog() {
        View versionDialog = LayoutInflater.from(this).inflate(R.layout.nemocall_dialog, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(versionDialog);
        final TextView nemo_call_notice = (TextView) versionDialog.findViewById(R.id.nemo_call_notice);
        nemo_call_notice.setVisibility(View.GONE);
        // Stored in the field rather than a local so the popup item listener in
        // initPopupWindowView can fill this dialog's input.
        nemo_call_no = (EditText) versionDialog.findViewById(R.id.nemo_call_no);
        final ImageView nemo_call_show = (ImageView) versionDialog.findViewById(R.id.nemo_call_show);
        TextView nemo_call_ok = (TextView) versionDialog.findViewById(R.id.nemo_call_ok);
        TextView nemo_call_cancel = (TextView) versionDialog.findViewById(R.id.nemo_call_cancel);
        final AlertDialog alertDialog = builder.create();
        alertDialog.show();
        nemo_call_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears any earlier error before validating again, so a stale message does not
                // linger after a retry.
                nemo_call_notice.setVisibility(View.GONE);
                String nemoNo = nemo_call_no.getText().toString().trim();
                // An empty input shows the inline notice and makes no call; the dialog stays open.
                if (StringUtils.isEmpty(nemoNo)) {
                    nemo_call_notice.setText("请输入小鱼号");
                    nemo_call_notice.setVisibility(View.VISIBLE);
                } else {
                    //去掉从列表选择时带上的"名称-"前缀
                    nemoNo = nemoNo.substring(nemoNo.lastIndexOf("-")+1,nemoNo.length());
                    // Example: "Lobby-123456" becomes "123456". Text with no "-" is kept whole,
                    // because lastIndexOf returns -1. Everything up to the last "-" is cut, so
                    // "A-B-9" becomes "9".
                    addVideoNemoCall(nemoNo, nemo_call_notice,nemo_call_no, alertDialog);
                }

            }
        });
        // Cancel only dismisses; the popup's selection and the field reference are left as they
        // are.
        nemo_call_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        nemo_call_show.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showNemoPopupWindow(nemo_call_show);
            }
        });
    }

    /**
     * Resolves the caller's identity, shows a blocking progress dialog, then asks NemoUtil to call
     * the given device number. With no user JSON, the external id falls back to the current user
     * name and the display name stays empty.
     */
    private void addVideoNemoCall(String nemoNo,TextView nemo_call_notice,TextView nemo_call_no,AlertDialog alertDialog) {
        JSONObject userJson = RayChatApplication.getInstance().getUserJson();
        String talvinorId;
        String userName = "";
        if (userJson != null){
            talvinorId = userJson.getString("raydaid");
            userName = userJson.getString("nickName");
        }else {
            talvinorId = RayChatHelper.getInstance().getCurrentUsernName();
        }
        // Touching outside cannot dismiss the progress dialog; the callback below dismisses it on
        // either outcome.
        final ProgressDialog pd = new ProgressDialog(this);
        pd.setCanceledOnTouchOutside(false);
        pd.setMessage("正在直呼小鱼，请稍后");
        pd.show();
        User me = new User();
        me.setDisplayName(userName);
        me.setExternalUserId(talvinorId);
        NemoUtil.getInstance().makeCallNemo(new Nemo(nemoNo), me, new MakeCallNemoCallback() {
            @Override
            public void onDone(Nemo nemo, Result result) {
                pd.dismiss();
                // On failure the dialog stays open with a notice so the number can be corrected;
                // on success the input is cleared and the dialog closed.
                if(!result.isSucceed()){
                    nemo_call_notice.setText("直呼小鱼失败，请核实该小鱼号是否存在");
                    nemo_call_notice.setVisibility(View.VISIBLE);
                }else {
                    nemo_call_no.setText("");
                    alertDialog.dismiss();
                }
            }
        });
    }

    /**
     * Same flow as showNemoDialog, but for a meeting: it reads a number and an optional password,
     * and its list button opens the meeting popup.
     */
    private void showMeetingDialog() {
        View versionDialog = LayoutInflater.from(this).inflate(R.layout.meetingcall_dialog, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(versionDialog);
        final TextView meeting_call_notice = (TextView) versionDialog.findViewById(R.id.meeting_call_notice);
        meeting_call_notice.setVisibility(View.GONE);
        final EditText meeting_call_no = (EditText) versionDialog.findViewById(R.id.meeting_call_no);
        final EditText meeting_call_pwd = (EditText) versionDialog.findViewById(R.id.meeting_call_pwd);
        TextView meeting_call_ok = (TextView) versionDialog.findViewById(R.id.meeting_call_ok);
        TextView meeting_call_cancel = (TextView) versionDialog.findViewById(R.id.meeting_call_cancel);
        final ImageView meeting_call_show = (ImageView) versionDialog.findViewById(R.id.meeting_call_show);
        final AlertDialog alertDialog = builder.create();
        alertDialog.show();
        meeting_call_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                meeting_call_notice.setVisibility(View.GONE);
                String meetingNo = meeting_call_no.getText().toString().trim();
                if (StringUtils.isEmpty(meetingNo)) {
                    meeting_call_notice.setText("请输入会议号");
                    meeting_call_notice.setVisibility(View.VISIBLE);
                } else {
                    String meetingPwd = "";
                    //有会议号才有密码
                    if (meetingNo != null && !"".equals(meetingNo)){
                        meetingPwd =  meeting_call_pwd.getText().toString().trim();
                    }

                    // Views and the dialog are passed in so the asynchronous callback can show the
                    // error or clear the inputs and close.
                    addVideoMeetingCall(meetingNo, meetingPwd, meeting_call_notice,meeting_call_no,meeting_call_pwd, alertDialog);
                }

            }
        });
        meeting_call_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        meeting_call_show.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMeetingPopupWindow(meeting_call_show);
            }
        });
    }

    /**
     * Resolves the caller the same way as addVideoNemoCall, then joins the meeting through
     * NemoUtil behind a non-dismissable progress dialog.
     */
    private void addVideoMeetingCall(String meetingNo,String meetingPwd,TextView meeting_call_notice,TextView meeting_call_no,TextView meeting_call_pwd,AlertDialog alertDialog) {
        JSONObject userJson = RayChatApplication.getInstance().getUserJson();
        String talvinorId;
        String userName = "";
        if (userJson != null){
            talvinorId = userJson.getString("raydaid");
            userName = userJson.getString("nickName");
        }else {
            talvinorId = RayChatHelper.getInstance().getCurrentUsernName();
        }
        final ProgressDialog pd = new ProgressDialog(this);
        pd.setCanceledOnTouchOutside(false);
        pd.setMessage("正在进入会议，请稍后");
        pd.show();
        User me = new User();
        me.setDisplayName(userName);
        me.setExternalUserId(talvinorId);
        // The password is an empty string when the password field was left blank.
        NemoUtil.getInstance().makeCallMeeting(new Meeting(meetingNo, meetingPwd), me, new MakeCallMeetingCallback() {
            @Override
            public void onDone(Meeting meeting, Result result) {
                pd.dismiss();
                if(!result.isSucceed()){
                    meeting_call_notice.setText("加入会议失败，请核实该会议是否存在");
                    meeting_call_notice.setVisibility(View.VISIBLE);
                }else {
                    meeting_call_no.setText("");
                    meeting_call_pwd.setText("");
                    alertDialog.dismiss();
                }
            }
        });
    }

    /**
     * Builds a wrap-content popup over NemoLayout that takes focus and closes on outside touches.
     * Setting a background drawable lets older Android versions dismiss the popup on those
     * touches.
     */
    private void createNemoPopupWindow() {
        initPopupWindowView();
        mNemoPopupWindow = new PopupWindow(NemoLayout, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        mNemoPopupWindow.setFocusable(true);
        mNemoPopupWindow.setOutsideTouchable(true);
        mNemoPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        mNemoPopupWindow.update();
        mNemoPopupWindow.setOutsideTouchable(true);
        mNemoPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {

            }
        });

    }

    /**
     * Inflates the popup's list and binds it to the adapter; the adapter is created only once,
     * over nemoList.
     */
    private void initPopupWindowView() {
        NemoLayout = LayoutInflater.from(this).inflate(R.layout.nemo_popupwindow, null);
        ListView country_code_list = (ListView) NemoLayout.findViewById(R.id.nemo_list);
        if (mAdapter == null) {
            mAdapter = new NemoMembersAdapter(this, nemoList);
        }
        country_code_list.setAdapter(mAdapter);
        country_code_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Fills the open dialog with "name-number"; for example name "Hall" and number
                // "8001" give "Hall-8001", which OK trims back to "8001".
                JSONObject jsonObject = (JSONObject) mAdapter.getItem(position);
                if (jsonObject != null) {
                    // nemo_call_no is null only before any device dialog has been opened, so the
                    // pick is then just dropped.
                    if (nemo_call_no != null) {
                        nemo_call_no.setText(jsonObject.getString("name") + "-" + jsonObject.getString("number"));

                    }
                    mNemoPopupWindow.dismiss();
                }
            }
        });
    }

    private void showNemoPopupWindow(final ImageView iv_call_nemo) {
        // An empty list gives a toast instead of an empty popup; otherwise each click toggles the
        // popup open or closed.
        if (nemoList.size() <= 0) {
            Toast.makeText(FunctionListActivity.this, "当前没有小鱼号列表", Toast.LENGTH_SHORT).show();
        } else {
            if (!mNemoPopupWindow.isShowing()) {
                // showAtLocation uses the anchor only for its window; the popup sits at the right
                // edge, offset 100 pixels horizontally.
                mNemoPopupWindow.showAtLocation(iv_call_nemo, Gravity.RIGHT, 100, 0);
            } else {
                mNemoPopupWindow.dismiss();
            }
        }

    }
    /**
     * Same popup settings as createNemoPopupWindow, over MeetingLayout.
     */
    private void createMeetingPopupWindow() {
        initMeetingPopupWindowView();
        mMeetingPopupWindow = new PopupWindow(MeetingLayout, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        mMeetingPopupWindow.setFocusable(true);
        mMeetingPopupWindow.setOutsideTouchable(true);
        mMeetingPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        mMeetingPopupWindow.update();
        mMeetingPopupWindow.setOutsideTouchable(true);
        mMeetingPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {

            }
        });

    }
    private void initMeetingPopupWindowView() {
        // Reuses the device popup layout and its list id for meetings.
        MeetingLayout = LayoutInflater.from(this).inflate(R.layout.nemo_popupwindow, null);
        ListView country_code_list = (ListView) MeetingLayout.findViewById(R.id.nemo_list);
        if (mMeetingAdapter == null) {
            mMeetingAdapter = new MeetingMembersAdapter(this, meetingList);
        }
        country_code_list.setAdapter(mMeetingAdapter);
        country_code_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Choosing a meeting does not fill the dialog: it opens MeetingVideoActivity with
                // the entry's "id" as the "meetingId" extra.
                JSONObject jsonObject = (JSONObject) mMeetingAdapter.getItem(position);
                if (jsonObject != null) {
                    Intent intent=new Intent(FunctionListActivity.this, MeetingVideoActivity.class);
                    intent.putExtra("meetingId",jsonObject.getString("id"));
                    startActivity(intent);
                    mMeetingPopupWindow.dismiss();
                }
            }
        });
    }
    /**
     * Same toggle as showNemoPopupWindow, guarded by meetingList being non-empty.
     */
    private void showMeetingPopupWindow(final ImageView iv_call_meeting) {
        if (meetingList.size() <= 0) {
            Toast.makeText(FunctionListActivity.this, "当前没有视频会议列表", Toast.LENGTH_SHORT).show();
        } else {
            if (!mMeetingPopupWindow.isShowing()) {
                mMeetingPopupWindow.showAtLocation(iv_call_meeting, Gravity.RIGHT, 100, 0);
            } else {
                mMeetingPopupWindow.dismiss();
            }
        }

    }
    /**
     * Shows device entries as a name plus a bracketed number. It holds the list by reference, so
     * changes made to nemoList appear after notifyDataSetChanged.
     */
    class NemoMembersAdapter extends BaseAdapter {

        private List<JSONObject> nemoItemList;
        private Context mContext;

        public NemoMembersAdapter(Context context, List<JSONObject> nemoItemList) {
            this.mContext = context;
            this.nemoItemList = nemoItemList;
        }


        @Override
        public int getCount() {
            return nemoItemList.size();
        }

        @Override
        public Object getItem(int position) {
            return nemoItemList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are positions; entries carry no stable id of their own here.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Recycles row views, keeping the two looked-up TextViews in the view's tag so
            // findViewById runs only when a row is inflated.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_nemo_popupwindow, parent, false);

                holder.mNick = (TextView) convertView.findViewById(R.id.nemo_nick);
                holder.mCode = (TextView) convertView.findViewById(R.id.nemo_code);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            JSONObject object = nemoItemList.get(position);

            // A null entry leaves the recycled row's previous text in place.
            if (object != null) {
                holder.mNick.setText(object.getString("name"));
                // A number "8001" is displayed as "( 8001 )".
                holder.mCode.setText("( " + object.getString("number") + " )");
            }

            return convertView;
        }

        class ViewHolder {
            TextView mNick;
            TextView mCode;
        }
    }

    /**
     * Same structure as NemoMembersAdapter over meetingList, but only the name is shown.
     */
    class MeetingMembersAdapter extends BaseAdapter {

        private List<JSONObject> nemoItemList;
        private Context mContext;

        public MeetingMembersAdapter(Context context, List<JSONObject> nemoItemList) {
            this.mContext = context;
            this.nemoItemList = nemoItemList;
        }


        @Override
        public int getCount() {
            return nemoItemList.size();
        }

        @Override
        public Object getItem(int position) {
            return nemoItemList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_nemo_popupwindow, parent, false);

                holder.mNick = (TextView) convertView.findViewById(R.id.nemo_nick);
                holder.mCode = (TextView) convertView.findViewById(R.id.nemo_code);
                // Hidden once at inflation; recycled rows keep this state because this adapter
                // never shows the code view.
                holder.mCode.setVisibility(View.GONE);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            JSONObject object = nemoItemList.get(position);

            if (object != null) {
                holder.mNick.setText(object.getString("name"));
            }

            return convertView;
        }

        class ViewHolder {
            TextView mNick;
            TextView mCode;
        }
    }
    /**
     * Requests the device list with a GET. Each non-null array element is appended to nemoList,
     * and getMeetingData is called from both callbacks, so meetings load after this request
     * finishes either way.
     */
    private void getNemoData() {
        List<Param> params = new ArrayList<>();
        params.add(new Param("enterprise_id", AINEMO_EXT_ID));
        params.add(new Param("signature", AINEMO_EXT_SIGNATURE));

        OkHttpManager.getInstance().get(params, "https://cloud.xylink.com/api/rest/external/v1/buffet/nemos", new OkHttpManager.HttpOtherCallBack() {
            @Override
            public void onResponse(JSONArray jsonArray) {
                if (jsonArray != null && jsonArray.size() > 0){
                    for (int i = 0; i < jsonArray.size(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        if (jsonObject != null) {
                            nemoList.add(jsonObject);
                        }
                    }
                    // The list is refreshed only when the response brought at least one element.
                    mAdapter.notifyDataSetChanged();
                }
                getMeetingData();
            }

            @Override
            public void onFailure(String errorMsg) {
                getMeetingData();
            }
        });
    }
    /**
     * Posts the current user name as "raydaid" and loads that user's video meetings into
     * meetingList.
     */
    private void getMeetingData(){
        List<Param> params1 = new ArrayList<>();
        params1.add(new Param("raydaid", RayChatHelper.getInstance().getCurrentUsernName()));

        OkHttpManager.getInstance().post(params1, RayChatConstant.URL_VIDEO_MEETING, new OkHttpManager.HttpCallBack() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                // Only a response whose "ret" is 1 is used; any other value leaves meetingList as
                // it was.
                if (jsonObject != null && jsonObject.getInteger("ret")==1){
                    JSONArray confsJsonArray = jsonObject.getJSONArray("videoConfs");
                    if (confsJsonArray != null && confsJsonArray.size() > 0) {
                        // Cleared only when a non-empty array arrives, so an empty result keeps
                        // the previously loaded meetings.
                        meetingList.clear();
                        for (int i = 0; i < confsJsonArray.size(); i++) {
                            JSONObject confsJson = confsJsonArray.getJSONObject(i);
                            meetingList.add(confsJson);
                        }
                        mMeetingAdapter.notifyDataSetChanged();
                    }
                }

            }

            // Failures are ignored; the popup keeps whatever list it had, and stays unavailable if
            // that list is empty.
            @Override
            public void onFailure(String errorMsg) {

            }
        });
    }

}
