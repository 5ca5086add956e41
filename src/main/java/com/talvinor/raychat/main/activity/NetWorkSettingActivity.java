/*
 * Lets the user edit three server base addresses (main, avatar and meeting), each in a text field
 * that can also be filled by picking from a fixed drop-down list. onCreate binds the views, then
 * initContent prefills the fields, fills the three string lists and builds one PopupWindow per
 * list, each backed by its own BaseAdapter over that list. Tapping a drop-down label toggles its
 * popup, and choosing a row copies the string into the matching field and closes the popup. The
 * confirm button writes all three fields into the RayChatModel only when none is empty, then
 * closes the screen; cancel and back close it without saving.
 */
package com.talvinor.raychat.main.activity;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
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

import com.talvinor.raychat.R;
import com.talvinor.raychat.RayChatHelper;
import com.talvinor.raychat.RayChatModel;
import com.talvinor.raychat.main.RayChatConstant;
import com.talvinor.raychat.ui.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * @类名: NetWorkSettingActivity
 * @包名： com.talvinor.raychat.main.activity
 * @描述：设置服务器地址界面
 */
public class NetWorkSettingActivity extends BaseActivity implements View.OnClickListener{

    private TextView tv_network_setting_main_address; //主地址下拉控件
    private TextView tv_network_setting_avatar_address; //头像地址下拉控件
    private TextView tv_network_setting_meeting_address; //会议地址下拉控件

    private TextView tv_network_setting_cancel; //取消按钮
    private TextView tv_network_setting_ok; //确定按钮

    private EditText et_network_setting_main_address; //主地址输入框
    private EditText et_network_setting_avatar_address; //头像地址输入框
    private EditText et_network_setting_meeting_address; //会议地址输入框

    private ImageView iv_back;

    //下拉控件
    private List<String> mainAddressList = new ArrayList<>();
    /**
     * Each address list is handed to its adapter in the matching init method, and all three are
     * filled in initContent before the popups are built.
     */
    private List<String> avatarAddressList = new ArrayList<>();
    private List<String> meetingAddressList = new ArrayList<>();
    /**
     * Content views of the three popups, assigned by the init...PopupWindowView methods; each must
     * be set before its PopupWindow is constructed, or the popup would be created with a null
     * content view.
     */
    private View MainLayout;
    private View AvatarLayout;
    private View MeetingLayout;
    /**
     * Built once during onCreate and reused; the show methods toggle these instances instead of
     * creating new ones.
     */
    private PopupWindow mMainPopupWindow;
    private PopupWindow mAvatarPopupWindow;
    private PopupWindow mMeetingPopupWindow;

    /**
     * Created on the first init call and read by the item click listeners to turn a tapped
     * position back into its address string.
     */
    private MainAddressAdapter mMainAdapter;
    private AvatarAddressAdapter mAvatarAdapter;
    private MeetingAddressAdapter mMeetingAdapter;

    /**
     * Fetched in initContent from the RayChatHelper singleton; tv_ok writes the confirmed
     * addresses through it.
     */
    private RayChatModel chatModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_network_setting);
        // initView must run first because initContent writes into the edit texts that initView
        // looks up.
        initView();
        initContent();
    }

    /**
     * 控件初始化
     */
    private void initView() {

        iv_back = findViewById(R.id.iv_back);
        et_network_setting_main_address = findViewById(R.id.et_network_setting_main_address);
        et_network_setting_avatar_address = findViewById(R.id.et_network_setting_avatar_address);
        et_network_setting_meeting_address = findViewById(R.id.et_network_setting_meeting_address);

        tv_network_setting_main_address = findViewById(R.id.tv_network_setting_main_address);
        tv_network_setting_avatar_address = findViewById(R.id.tv_network_setting_avatar_address);
        tv_network_setting_meeting_address = findViewById(R.id.tv_network_setting_meeting_address);

        tv_network_setting_cancel = findViewById(R.id.tv_network_setting_cancel);
        tv_network_setting_ok = findViewById(R.id.tv_network_setting_ok);

        // The activity is the one click listener for all six views; onClick dispatches on the view
        // id.
        tv_network_setting_main_address.setOnClickListener(this);
        tv_network_setting_avatar_address.setOnClickListener(this);
        tv_network_setting_meeting_address.setOnClickListener(this);

        tv_network_setting_cancel.setOnClickListener(this);
        tv_network_setting_ok.setOnClickListener(this);

        iv_back.setOnClickListener(this);
    }

    /**
     * 初始化界面内容
     */
    private void initContent() {
        chatModel = RayChatHelper.getInstance().getModel();

        // Fields start from the values held in RayChatConstant, not from values read back through
        // chatModel.
        et_network_setting_main_address.setText(RayChatConstant.TalvinorHost);
        et_network_setting_avatar_address.setText(RayChatConstant.AssetsHost);
        et_network_setting_meeting_address.setText(RayChatConstant.TalvinorMeetingHost);

        // Five entries per list, and the three lists share the same host part at each index, but
        // each drop-down is picked on its own, so the fields can end up pointing at different
        // hosts.
        mainAddressList.add("http://main.example/CRM/ruixin/");
        mainAddressList.add("http://dev.example/CRM/ruixin/");
        mainAddressList.add("http://203.0.113.10:8081/CRM/ruixin/");
        mainAddressList.add("http://backup.example:8081/CRM/ruixin/");
        mainAddressList.add("http://backup.example:7071/CRM/ruixin/");

        avatarAddressList.add("http://main.example/RayChatAssets/");
        avatarAddressList.add("http://dev.example/RayChatAssets/");
        avatarAddressList.add("http://203.0.113.10:8081/RayChatAssets/");
        avatarAddressList.add("http://backup.example:8081/RayChatAssets/");
        avatarAddressList.add("http://backup.example:7071/RayChatAssets/");

        meetingAddressList.add("http://main.example/CRM/telConf/");
        meetingAddressList.add("http://dev.example/CRM/telConf/");
        meetingAddressList.add("http://203.0.113.10:8081/CRM/telConf/");
        meetingAddressList.add("http://backup.example:8081/CRM/telConf/");
        meetingAddressList.add("http://backup.example:7071/CRM/telConf/");

        //主地址下拉控件
        createMainPopupWindow();
        //头像地址下拉控件
        createAvatarPopupWindow();
        //会议地址下拉控件
        createMeetingPopupWindow();


    }

    @Override
    public void onClick(View v) {
        // Both the back arrow and cancel only finish, so edits are discarded; only the confirm
        // button saves.
        switch (v.getId()) {

            case R.id.iv_back: //返回按钮
                finish();
                break;

            case R.id.tv_network_setting_main_address: //主地址下拉框
                showMainPopupWindow();
                break;

            case R.id.tv_network_setting_avatar_address: //头像地址下拉框
                showAvatarPopupWindow();
                break;

            case R.id.tv_network_setting_meeting_address: //会议地址下拉框
                showMeetingPopupWindow();
                break;

            case R.id.tv_network_setting_cancel: //取消按钮
                finish();
                break;

            case R.id.tv_network_setting_ok: //确定按钮
                tv_ok();
                break;

            default:
                break;

        }
    }

    /**
     * 确定按钮
     */
    private void tv_ok() {

        // Checks run in the order main, avatar, meeting; the first empty field gets a toast and
        // nothing is saved. TextUtils.isEmpty rejects only null or zero-length text, so a field
        // holding a single space passes and is saved as " ".
        if (TextUtils.isEmpty(et_network_setting_main_address.getText().toString())){
            Toast.makeText(NetWorkSettingActivity.this,"主地址不能为空",Toast.LENGTH_SHORT).show();
        }else {
            if (TextUtils.isEmpty(et_network_setting_avatar_address.getText().toString())){
                Toast.makeText(NetWorkSettingActivity.this,"头像地址不能为空",Toast.LENGTH_SHORT).show();
            }else {
                if (TextUtils.isEmpty(et_network_setting_meeting_address.getText().toString())){
                    Toast.makeText(NetWorkSettingActivity.this,"会议地址不能为空",Toast.LENGTH_SHORT).show();
                }else {
                    // Reached only with all three fields non-empty; the values are stored through
                    // chatModel in this order, then the screen closes.
                    if (!TextUtils.isEmpty(et_network_setting_main_address.getText().toString())) {
                        chatModel.setTalvinorHost(et_network_setting_main_address.getText().toString());
                    }
                    if (!TextUtils.isEmpty(et_network_setting_avatar_address.getText().toString())) {
                        chatModel.setAssetsHost(et_network_setting_avatar_address.getText().toString());
                    }
                    if (!TextUtils.isEmpty(et_network_setting_meeting_address.getText().toString())) {
                        chatModel.setTalvinorMeetingHost(et_network_setting_meeting_address.getText().toString());
                    }

                    finish();
                }
            }
        }
    }


    private void createMainPopupWindow() {
        // Inflates MainLayout and wires its list first, because the PopupWindow below takes that
        // view as its content.
        initMainPopupWindowView();

        // WRAP_CONTENT on both sides sizes the popup to the list it contains.
        mMainPopupWindow = new PopupWindow(MainLayout,
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        // Focusable lets the popup take touches and key input, and outside-touchable together with
        // a background drawable lets a tap outside close it.
        mMainPopupWindow.setFocusable(true);
        mMainPopupWindow.setOutsideTouchable(true);
        mMainPopupWindow.setBackgroundDrawable(new BitmapDrawable());

        mMainPopupWindow.update();
        mMainPopupWindow.setOutsideTouchable(true);
        // The dismiss listener body is empty, so closing the popup changes no state in the
        // activity.
        mMainPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {

            }
        });
    }

    private void initMainPopupWindowView() {
        // A fresh layout is inflated on each call with no parent, while the adapter below is
        // created only on the first call and then reused.
        MainLayout = LayoutInflater.from(this).inflate(R.layout.address_popupwindow, null);
        ListView country_code_list = (ListView) MainLayout.findViewById(R.id.group_list);

        if (mMainAdapter == null) {

            mMainAdapter = new MainAddressAdapter(this, mainAddressList);
        }
        country_code_list.setAdapter(mMainAdapter);
        country_code_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes mainAddressList through the adapter; a null or empty entry
                // leaves the field unchanged and keeps the popup open.
                String typeItem = (String) mMainAdapter.getItem(position);
                if (typeItem != null && !"".equals(typeItem)) {
                    et_network_setting_main_address.setText(typeItem);
                    mMainPopupWindow.dismiss();
                }
            }
        });

    }

    private void showMainPopupWindow() {
        if (!mMainPopupWindow.isShowing()) {

            // Opens below the label, shifted 500 pixels right with no vertical shift; the avatar
            // and meeting drop-downs use a 100-pixel shift instead.
            mMainPopupWindow.showAsDropDown(tv_network_setting_main_address, 500, 0);
        } else {
            // A second tap while the popup is showing closes it, so the label works as a toggle.
            mMainPopupWindow.dismiss();
        }
    }

    /**
     * Adapter over a list of address strings whose row id equals the position; the avatar and
     * meeting adapters repeat this logic over their own lists.
     */
    class MainAddressAdapter extends BaseAdapter{

        private Context mContext ;
        private List<String> typeItemList;

        public MainAddressAdapter(Context context, List<String> list) {
            mContext = context;
            typeItemList = list;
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
            // Rows use the holder pattern: a new row is inflated and tagged with its holder, and a
            // recycled convertView hands its holder back through getTag, which saves the
            // findViewById lookup.
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_address_popupwindow, parent, false);
                holder.mTextView = (TextView) convertView.findViewById(R.id.address_view);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            String item = typeItemList.get(position);
            // A null or empty entry skips setText, so a reused row keeps the text it last showed.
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
     * Same construction as the main popup, using AvatarLayout, which initAvatarPopupWindowView has
     * to assign first.
     */
    private void createAvatarPopupWindow() {
        initAvatarPopupWindowView();

        mAvatarPopupWindow = new PopupWindow(AvatarLayout,
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        mAvatarPopupWindow.setFocusable(true);
        mAvatarPopupWindow.setOutsideTouchable(true);
        mAvatarPopupWindow.setBackgroundDrawable(new BitmapDrawable());

        mAvatarPopupWindow.update();
        mAvatarPopupWindow.setOutsideTouchable(true);
        mAvatarPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {

            }
        });
    }

    private void initAvatarPopupWindowView() {
        AvatarLayout = LayoutInflater.from(this).inflate(R.layout.address_popupwindow, null);
        ListView country_code_list = (ListView) AvatarLayout.findViewById(R.id.group_list);

        if (mAvatarAdapter == null) {

            mAvatarAdapter = new AvatarAddressAdapter(this, avatarAddressList);
        }
        country_code_list.setAdapter(mAvatarAdapter);
        country_code_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Copies the tapped string into the avatar field; null or empty entries are
                // ignored and the popup stays open.
                String typeItem = (String) mAvatarAdapter.getItem(position);
                if (typeItem != null && !"".equals(typeItem)) {
                    et_network_setting_avatar_address.setText(typeItem);
                    mAvatarPopupWindow.dismiss();
                }
            }
        });

    }

    private void showAvatarPopupWindow() {
        if (!mAvatarPopupWindow.isShowing()) {

            // Shown directly under the avatar label, 100 pixels right of its left edge.
            mAvatarPopupWindow.showAsDropDown(tv_network_setting_avatar_address, 100, 0);
        } else {
            mAvatarPopupWindow.dismiss();
        }
    }

    /**
     * Same behaviour as MainAddressAdapter, bound to avatarAddressList.
     */
    class AvatarAddressAdapter extends BaseAdapter{

        private Context mContext ;
        private List<String> typeItemList;

        public AvatarAddressAdapter(Context context, List<String> list) {
            mContext = context;
            typeItemList = list;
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
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_address_popupwindow, parent, false);
                holder.mTextView = (TextView) convertView.findViewById(R.id.address_view);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            String item = typeItemList.get(position);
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
     * Built after initMeetingPopupWindowView so that MeetingLayout is set when the PopupWindow
     * takes it.
     */
    private void createMeetingPopupWindow() {
        initMeetingPopupWindowView();

        mMeetingPopupWindow = new PopupWindow(MeetingLayout,
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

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
        MeetingLayout = LayoutInflater.from(this).inflate(R.layout.address_popupwindow, null);
        ListView country_code_list = (ListView) MeetingLayout.findViewById(R.id.group_list);

        if (mMeetingAdapter == null) {

            mMeetingAdapter = new MeetingAddressAdapter(this, meetingAddressList);
        }
        country_code_list.setAdapter(mMeetingAdapter);
        country_code_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Fills the meeting field from the tapped row and closes the popup; an empty entry
                // changes nothing.
                String typeItem = (String) mMeetingAdapter.getItem(position);
                if (typeItem != null && !"".equals(typeItem)) {
                    et_network_setting_meeting_address.setText(typeItem);
                    mMeetingPopupWindow.dismiss();
                }
            }
        });

    }

    private void showMeetingPopupWindow() {
        // Toggles like the other two, anchored under the meeting label with the same 100-pixel x
        // offset.
        if (!mMeetingPopupWindow.isShowing()) {

            mMeetingPopupWindow.showAsDropDown(tv_network_setting_meeting_address, 100, 0);
        } else {
            mMeetingPopupWindow.dismiss();
        }
    }



    /**
     * Same behaviour as MainAddressAdapter, bound to meetingAddressList.
     */
    class MeetingAddressAdapter extends BaseAdapter{

        private Context mContext ;
        private List<String> typeItemList;

        public MeetingAddressAdapter(Context context, List<String> list) {
            mContext = context;
            typeItemList = list;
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
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_address_popupwindow, parent, false);
                holder.mTextView = (TextView) convertView.findViewById(R.id.address_view);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            String item = typeItemList.get(position);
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
