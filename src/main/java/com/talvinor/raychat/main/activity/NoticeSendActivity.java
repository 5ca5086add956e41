/*
 * Lets a user compose and publish a notice with a title, a rich-text body, a notice type picked
 * from a popup list, a flag for whether to send a prompt, and audience codes for departments, jobs
 * and groups. The type entries come from the launching intent. Audience codes come from the
 * visibility picker's result, and settings on the shared model can replace them at publish time.
 * Images from the camera or gallery are recompressed into the app's image folder, uploaded, and
 * inserted into the editor as server paths. Publishing wraps the editor HTML in a full page and
 * posts it as JSON, and the model's notification settings are cleared after a successful publish
 * and again in onDestroy.
 */
package com.talvinor.raychat.main.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.talvinor.raychat.R;
import com.talvinor.raychat.RayChatHelper;
import com.talvinor.raychat.RayChatModel;
import com.talvinor.raychat.domain.JobAndDeptEntity;
import com.talvinor.raychat.domain.TongZhiEntity;
import com.talvinor.raychat.domain.XZGroupItem;
import com.talvinor.raychat.main.RayChatConstant;
import com.talvinor.raychat.main.moments.PictureUtil;
import com.talvinor.raychat.main.utils.OkHttpManager;
import com.talvinor.raychat.main.utils.Param;
import com.talvinor.raychat.morepictures.ImgFileListActivity;
import com.talvinor.raychat.morepictures.Util;
import com.talvinor.raychat.ui.BaseActivity;
import com.talvinor.raychat.widget.CustomGridView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.richeditor.RichEditor;

import weiweiwang.github.search.utils.StringUtils;

/**
 * 发布通知
 */
public class NoticeSendActivity extends BaseActivity implements View.OnClickListener{
    private ImageView iv_back;
    private TextView tv_send_notice_ok,tv_send_notice_type;
    private EditText tv_send_notice_title;
    private RichEditor tv_send_notice_content;
    private CustomGridView tv_send_notice_txt;
    private LinearLayout tv_send_notice_type_layout,tv_send_notice_look_layout,tv_send_notice_prompt_layout;
    private RadioGroup ro_layout;
    private RadioButton rb_yes,rb_no;
    /**
     * Built once in initPopupWindowView over the same typeList reference, so it lists whatever
     * entries the intent supplied.
     */
    private NoticeTypeAdapter mAdapter;
    private PopupWindow mTypePopupWindow;
    private View TypeLayout;
    /**
     * Replaced in initContent by the list from the intent, so this empty list only exists before
     * onCreate finishes.
     */
    private List<TongZhiEntity> typeList = new ArrayList<>();
    //添加文字的选项
    private int[] txtIcon = {R.drawable.undo,R.drawable.redo,R.drawable.bold,R.drawable.italic,
            R.drawable.strikethrough,R.drawable.underline,R.drawable.h1,R.drawable.h2,R.drawable.h3,R.drawable.h4,
            R.drawable.h5,R.drawable.h6,R.drawable.indent,R.drawable.outdent,R.drawable.justify_left,R.drawable.justify_center,
            R.drawable.justify_right,R.drawable.bullets,R.drawable.numbers,R.drawable.insert_image};
    /**
     * Grid positions map one-to-one onto txtIcon indexes, and txtIconOnClick switches on the same
     * indexes, so reordering the array also requires reordering that switch.
     */
    private TxtIconAdapter iconAdapter;
    /**
     * Latest HTML from the editor's change listener; stays empty until the user types, and an
     * empty value blocks publishing.
     */
    private String content = "";
    /**
     * 1 or 0, posted as the string "send"; written by the type selection and again by the radio
     * group, and the later write wins.
     */
    private int isSend = 1;
    /**
     * ID of the chosen TongZhiEntity; null until initNoticeType finds a match or the user picks
     * from the popup, and publishing refuses a null or empty value.
     */
    private String type ;
    /**
     * Request code for the visibility picker; it differs from the camera (1) and gallery (2) codes
     * so onActivityResult can tell the three results apart.
     */
    private static final int SEND_NOTICE_LOOK_USER = 5;

    //拍照
    private static final int PHOTO_REQUEST_TAKEPHOTO = 1;
    //图片
    private static final int PHOTO_REQUEST_GALLERY = 2;
    //弹框
    private Dialog dialog;
    /**
     * Set just before the camera is launched and read back in onActivityResult to rebuild the
     * photo's path.
     */
    private String imageName;

    /**
     * Paths of recompressed images waiting to be uploaded; getTwoImage appends to it, a successful
     * upload response clears it, and getUploadFileNames reads it when publishing.
     */
    private List<String> imageList = new ArrayList<>();

    //消息圈可见控制的数据
    private List<JobAndDeptEntity> joblist = new ArrayList<JobAndDeptEntity>();
    private List<JobAndDeptEntity> deptlist = new ArrayList<JobAndDeptEntity>();
    private List<XZGroupItem> grouplist = new ArrayList<XZGroupItem>();
    /**
     * Joined audience codes; onActivityResult fills them from the picker, and startSendOk may
     * overwrite them from the model before posting.
     */
    private String logic ="";
    private String jobcode ="";
    private String deptcode = "";
    private String groupcode = "";
    /**
     * Shared model from the helper that holds the notification audience settings; startSendOk
     * reads them, and a successful publish and onDestroy reset them.
     */
    private RayChatModel settingsModel;
    //设置字体颜色和背景颜色
    private boolean isChangBgColor;
    private boolean isChangTxtColor;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initView must run before initContent, because initNoticeType and the popup write to
        // views that initView looks up.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notice_send);
        // The window resizes when the keyboard opens, so the editor and toolbar stay visible, and
        // the keyboard starts hidden.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        initView();
        initContent();
    }

    private void initView(){
        iv_back = (ImageView) findViewById(R.id.iv_back);
        tv_send_notice_ok = (TextView) findViewById(R.id.tv_send_notice_ok);
        tv_send_notice_type = (TextView) findViewById(R.id.tv_send_notice_type);
        tv_send_notice_title = (EditText) findViewById(R.id.tv_send_notice_title);
        tv_send_notice_content = (RichEditor) findViewById(R.id.tv_send_notice_content);
        tv_send_notice_type_layout = (LinearLayout) findViewById(R.id.tv_send_notice_type_layout);
        tv_send_notice_look_layout = (LinearLayout) findViewById(R.id.tv_send_notice_look_layout);
        tv_send_notice_prompt_layout = (LinearLayout) findViewById(R.id.tv_send_notice_prompt_layout);
        ro_layout = (RadioGroup) findViewById(R.id.ro_layout);
        rb_yes = (RadioButton) findViewById(R.id.rb_yes);
        rb_no = (RadioButton) findViewById(R.id.rb_no);
        //属性
        tv_send_notice_txt = (CustomGridView) findViewById(R.id.tv_send_notice_txt);
        // With 7 columns, the 20 icons lay out as rows of 7, 7 and 6.
        tv_send_notice_txt.setNumColumns(7);
        tv_send_notice_txt.setVerticalSpacing(15);
        tv_send_notice_txt.setHorizontalSpacing(15);
        tv_send_notice_txt.setGravity(Gravity.CENTER);
        tv_send_notice_txt.setVerticalScrollBarEnabled(false);
        tv_send_notice_content.setEditorHeight(200);
        tv_send_notice_content.setEditorFontColor(Color.BLACK);
        tv_send_notice_content.setEditorFontSize(16);
        tv_send_notice_content.setPadding(5, 5, 5, 5);
        tv_send_notice_content.setPlaceholder("请输入通知内容");
        //点击监听
        iv_back.setOnClickListener(this);
        tv_send_notice_ok.setOnClickListener(this);
        tv_send_notice_type.setOnClickListener(this);
        tv_send_notice_look_layout.setOnClickListener(this);
        // The clicked position goes straight to txtIconOnClick, which relies on the grid order
        // matching txtIcon.
        tv_send_notice_txt.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                txtIconOnClick(position);
            }
        });
        // Keeps content equal to the editor's current HTML on every change, so getHtml never has
        // to query the editor.
        tv_send_notice_content.setOnTextChangeListener(new RichEditor.OnTextChangeListener() {
            @Override
            public void onTextChange(String text) {
                content = text;
                Log.e("NoticeSendActitity",content);
            }
        });
        // Manual override of the prompt flag; it only fires on a change, so the value set by the
        // type choice holds until the user taps a button.
        ro_layout.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rb_yes:
                        isSend = 1;
                        break;
                    case R.id.rb_no:
                        isSend = 0;
                        break;
                }
            }
        });
    }

    private void initContent(){
        settingsModel = RayChatHelper.getInstance().getModel();
        // Expects the launcher to put a list under "typeList"; initNoticeType and the type adapter
        // both call size() on it.
        typeList = (List<TongZhiEntity>) getIntent().getSerializableExtra("typeList");
        // The default type is chosen after the list is loaded and before the popup adapter is
        // created, so both see the same entries.
        initNoticeType();
        initTxtIcon();
        createTypePopupWindow();
    }

    //初始化类型
    private void initNoticeType(){
        // Picks the first non-null entry whose title equals the fixed default title; if none
        // matches, type stays null and the user must choose from the popup before publishing.
        for (int i = 0; i < typeList.size(); i++) {
            TongZhiEntity item = typeList.get(i);
            if (item != null) {
                if ("个人通知".equals(item.getTitle())) {
                    tv_send_notice_type.setText(item.getTitle());
                    type = item.getID();
                    // A sendNotice of "1" shows the prompt choice and defaults it to send; any
                    // other value hides it and posts 0.
                    if ("1".equals(item.getSendNotice())) {
                        tv_send_notice_prompt_layout.setVisibility(View.VISIBLE);
                        isSend = 1;
                    } else {
                        tv_send_notice_prompt_layout.setVisibility(View.GONE);
                        isSend = 0;
                    }
                    break;
                }
            }
        }
    }
    private void initTxtIcon(){
        // Created once and reused if initTxtIcon runs again.
        if (iconAdapter == null) {
            iconAdapter = new TxtIconAdapter(this,txtIcon);
        }
        tv_send_notice_txt.setAdapter(iconAdapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_send_notice_ok:
                startSendOk();
                break;
            case R.id.tv_send_notice_type:
                // Hides the keyboard first so the dropdown is not covered or pushed by it.
                hideSoftKeyboard();
                showTypePopupWindow();
                break;
            case R.id.tv_send_notice_look_layout:
                startLook();
                break;
            default:
                break;
        }

    }

    //上传图片，成功后插入到编辑器中
    private void startUploadPic(List<String> uploadFileList){
        // A null list and an empty list both show the same toast and skip the request.
        if (uploadFileList == null) {
            Toast.makeText(this, "请选择上传的图片", Toast.LENGTH_SHORT).show();
            return;
        }
        if (uploadFileList.size() <= 0) {
            Toast.makeText(this, "请选择上传的图片", Toast.LENGTH_SHORT).show();
            return;
        }
        List<Param> uploadFileParamList = new ArrayList<>();
        // The only form field is the current user name under "raydaid"; the files themselves come
        // from uploadFileList.
        uploadFileParamList.add(new Param("raydaid",RayChatHelper.getInstance().getCurrentUsernName()));
        OkHttpManager.getInstance().postFileName(uploadFileParamList, uploadFileList, RayChatConstant.URL_FILE_PIC, new OkHttpManager.HttpCallBack() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                if (jsonObject!=null) {
                    Log.e("NoticeSendActitity", jsonObject.toJSONString());
                    if (jsonObject.containsKey("ret")) {
                        // The ret value is compared as a string, so a numeric 1 in the JSON also
                        // matches through getString.
                        if ("1".equals(jsonObject.getString("ret"))) {
                            // Cleared only on success, so paths from a failed upload stay in the
                            // list and are sent again with the next batch.
                            imageList.clear();
                            if (jsonObject.containsKey("pictures")) {
                                JSONArray jsonArray = jsonObject.getJSONArray("pictures");
                                // Each non-null entry is appended to the response's "path" value,
                                // e.g. path "base/" and entry "a.jpg" insert "base/a.jpg" into the
                                // editor.
                                for (int i = 0; i < jsonArray.size(); i++) {
                                    if (jsonArray.get(i) != null) {
                                        // Focus is requested before each insert so the image goes
                                        // into the editor.
                                        tv_send_notice_content.setFocusable(true);
                                        tv_send_notice_content.setFocusableInTouchMode(true);
                                        tv_send_notice_content.requestFocus();
                                        tv_send_notice_content.insertImage(jsonObject.getString("path") + jsonArray.get(i), "RayChat");
                                    }
                                }
                            }
                        } else {
                            // Shown when ret is present but not "1"; a response with no ret key,
                            // or a null response, shows nothing.
                            Toast.makeText(NoticeSendActivity.this, "文件上传失败，请重新上传", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }

            @Override
            public void onFailure(String errorMsg) {
                Toast.makeText(NoticeSendActivity.this, "文件上传失败，请重新上传", Toast.LENGTH_SHORT).show();
            }
        });
    }
    //发布通知
    private void startSendOk(){
        // TextUtils.isEmpty checks only the length, so a title of spaces passes.
        if (TextUtils.isEmpty(tv_send_notice_title.getText().toString())) {
            Toast.makeText(this, "请输入通知标题", Toast.LENGTH_SHORT).show();
            return;
        }
        // Checks run in order (title, then content, then type), and only the first failing check
        // shows a toast.
        if (content == null || "".equals(content)) {
            Toast.makeText(this, "请输入通知内容", Toast.LENGTH_SHORT).show();
        } else if (type == null || "".equals(type)) {
            Toast.makeText(this , "请选择通知类型", Toast.LENGTH_SHORT).show();
        } else {
            // Local and final so both callbacks can dismiss it; it is dismissed only in onFailure
            // or once the response carries a ret key.
            final ProgressDialog dialog = new ProgressDialog(this);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            dialog.setMessage("正在发布");
            dialog.show();
            // Logic is always taken from the model here, so any value returned by the visibility
            // picker is replaced: true gives "and" and false gives "or".
            if (settingsModel.getNotificationLogic()) {
                logic = "and";
            } else {
                logic = "or";
            }
            // An empty combined department setting clears deptcode. Otherwise, if the partial
            // setting is non-empty, the two are joined and the last character dropped, e.g. "A," +
            // "B," becomes "A,B". If the partial setting is empty, deptcode keeps its earlier
            // value.
            if (settingsModel.getNotificationDeptCodeAll().equals("")) {
                deptcode = "";
            } else {
                if (!settingsModel.getNotificationDeptCode().equals("")) {
                    deptcode = settingsModel.getNotificationDeptCodeAll() + settingsModel.getNotificationDeptCode();
                    if (deptcode != null && !"".equals(deptcode)) {
                        deptcode = deptcode.substring(0, deptcode.length() - 1);
                    }
                }
            }
            // A non-empty model value replaces the picker's codes with its last character removed,
            // e.g. "J1,J2," becomes "J1,J2"; an empty model value keeps the picker's codes.
            if (!settingsModel.getNotificationJobCode().equals("")) {
                jobcode = settingsModel.getNotificationJobCode();
                //去掉多余的符号
                if (jobcode != null && !"".equals(jobcode)) {
                    jobcode = jobcode.substring(0, jobcode.length() - 1);
                }
            }
            // Same rule as jobcode: a non-empty model value with its trailing character cut
            // replaces the picker's groups.
            if (!settingsModel.getNotificationGroupCode().equals("")) {
                groupcode = settingsModel.getNotificationGroupCode();
                //去掉多余的符号
                if (groupcode != null && !"".equals(groupcode)) {
                    groupcode = groupcode.substring(0, groupcode.length() - 1);
                }
            }
            JSONObject jsonParams = new JSONObject();
            jsonParams.put("raydaid", RayChatHelper.getInstance().getCurrentUsernName());
            // The body is the full HTML page from getHtml, not the raw editor fragment.
            jsonParams.put("mContent", getHtml());
            jsonParams.put("momentType", type);
            jsonParams.put("send", String.valueOf(isSend));
            jsonParams.put("mTitle", tv_send_notice_title.getText().toString());
            // Names only, each followed by the literal separator "split"; the list is empty after
            // a successful image upload, because that response clears imageList.
            jsonParams.put("imageStr", getUploadFileNames());
            jsonParams.put("deptids", deptcode);
            jsonParams.put("jobids", jobcode);
            jsonParams.put("groupids", groupcode);
            jsonParams.put("logic", logic);
            OkHttpManager.getInstance().postMap(jsonParams, RayChatConstant.URL_SEND_NOTICE, new OkHttpManager.HttpCallBack() {
                @Override
                public void onResponse(JSONObject jsonObject) {
                    if (jsonObject != null) {
                        if (jsonObject.containsKey("ret")) {
                            // getInteger parses ret; 1 resets the model and closes the screen, 0
                            // shows the failure toast, and any other value only dismisses the
                            // spinner.
                            int code = jsonObject.getInteger("ret");
                            dialog.dismiss();
                            if (code == 1) {
                                Toast.makeText(getApplicationContext(), "发布成功", Toast.LENGTH_SHORT).show();
                                // Clearing the audience settings keeps them from carrying over to
                                // the next notice; onDestroy repeats the same reset.
                                settingsModel.setNotificationDept(false);
                                settingsModel.setNotificationJob(false);
                                settingsModel.setNotificationLogic(false);
                                settingsModel.setNotificationJobCode("");
                                settingsModel.setNotificationDeptCode("");
                                settingsModel.setNotificationDeptCodeAll("");
                                settingsModel.setNotificationGroupCode("");
                                finish();
                            } else if (code == 0) {
                                Toast.makeText(getApplicationContext(), "发布失败,暂不支持输入法表情", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                }

                @Override
                public void onFailure(String errorMsg) {
                    // Network failure keeps the screen open with its content, so the user can tap
                    // publish again.
                    dialog.dismiss();
                    Toast.makeText(getApplicationContext(), "发布超时,稍后请重新发送", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    private void startLook(){
        // The picker's lists come back through onActivityResult under SEND_NOTICE_LOOK_USER.
        Intent intent = new Intent(this, PowerVisibleActivity.class);
        startActivityForResult(intent, SEND_NOTICE_LOOK_USER);
    }

    /**
     * Wraps the editor HTML in a fixed head with viewport metadata and a style that caps img and
     * video width at 100%, so inserted images fit the screen width. The content is inserted as is,
     * without escaping.
     */
    private String getHtml(){
        String htmlStr = "";
        htmlStr += "<!DOCTYPE html>";
        htmlStr += "<head>";
        htmlStr += "<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\">";
        htmlStr += "<meta content=\"width=device-width, initial-scale=1, maximum-scale=1, user-scalable=0\" name=\"viewport\">";
        htmlStr += "<meta name=\"apple-mobile-web-app-capable\" content=\"yes\">";
        htmlStr += "<meta name=\"apple-mobile-web-app-status-bar-style\" content=\"black\">";
        htmlStr += "<meta content=\"telephone=no\" name=\"format-detection\">";
        htmlStr += "<meta content=\"yes\" name=\"apple-mobile-web-app-capable\">";
        htmlStr += "<meta content=\"yes\" name=\"apple-touch-fullscreen\">";
        htmlStr += "<meta name=\"data-spm\" content=\"a215s\" />";
        htmlStr += "<meta content=\"telephone=no,email=no\" name=\"format-detection\">";
        htmlStr += "<meta content=\"fullscreen=yes,preventMove=no\" name=\"ML-Config\">";
        htmlStr += "<title>Raychat</title>";
        htmlStr += "</head>";
        htmlStr += "<style>";
        htmlStr += "video{max-width:100%;}";
        htmlStr += "img{max-width:100%;}";
        htmlStr += "</style>";
        htmlStr += "<body>"+content+"</body>";
        htmlStr += "</html>";
        return htmlStr;
    }

    //显示类型PopupWindow
    private void showTypePopupWindow(){
        // Toggles: a tap while the popup is open closes it instead of opening it again.
        if (!mTypePopupWindow.isShowing()) {
            // Anchored below the type row and shifted 500 pixels right.
            mTypePopupWindow.showAsDropDown(tv_send_notice_type_layout, 500, 0);
        } else {
            mTypePopupWindow.dismiss();
        }
    }

    private void createTypePopupWindow(){
        initPopupWindowView();
        mTypePopupWindow = new PopupWindow(TypeLayout, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // 响应返回键必须的语句。
        mTypePopupWindow.setFocusable(true);
        mTypePopupWindow.setOutsideTouchable(true);
        // A background drawable is set together with outside-touchable so that touches outside the
        // popup close it.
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
        // The layout and list are built once, when the activity starts; later clicks reuse this
        // popup.
        TypeLayout = LayoutInflater.from(this).inflate(R.layout.notice_type_popupwindow, null);
        ListView notice_type_list = (ListView) TypeLayout.findViewById(R.id.notice_type_list);
        if (mAdapter == null) {
            mAdapter = new NoticeTypeAdapter(this,typeList);
        }
        notice_type_list.setAdapter(mAdapter);
        notice_type_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Applies the same type and prompt rules as initNoticeType, but for any tapped
                // entry regardless of its title.
                TongZhiEntity typeItem = (TongZhiEntity) mAdapter.getItem(position);
                if (typeItem!=null) {
                    tv_send_notice_type.setText(typeItem.getTitle());
                    type = typeItem.getID();
                    if ("1".equals(typeItem.getSendNotice())) {
                        tv_send_notice_prompt_layout.setVisibility(View.VISIBLE);
                        isSend = 1;
                    } else {
                        tv_send_notice_prompt_layout.setVisibility(View.GONE);
                        isSend = 0;
                    }
                }
                // The popup closes after every tap, even when the tapped item is null.
                mTypePopupWindow.dismiss();
            }
        });
    }

    /**
     * Supplies one ImageView per drawable id for the formatting grid, with the view holder pattern
     * reusing recycled rows.
     */
    class TxtIconAdapter extends BaseAdapter{
        private Context mContext;
        private int[] txtIcons;

        public TxtIconAdapter(Context mContext, int[] txtIcons) {
            this.mContext = mContext;
            this.txtIcons = txtIcons;
        }

        @Override
        public int getCount() {
            return txtIcons.length;
        }
        @Override
        public Object getItem(int position) {
            return txtIcons[position];
        }
        @Override
        public long getItemId(int position) {
            return position;
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageViewHolder holder;
            if (convertView == null) {
                holder = new ImageViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_txt_icon, null);
                holder.mImageView = (ImageView) convertView.findViewById(R.id.txt_icon);
                convertView.setTag(holder);
            } else {
                holder = (ImageViewHolder) convertView.getTag();
            }
            int iconId = txtIcons[position];
            // Only positive ids are loaded; a recycled row with a non-positive id would keep its
            // old image.
            if (iconId > 0) {
                // Caching is turned off both on disk and in memory, so each bind loads the
                // resource again.
                Glide.with(mContext).load(iconId).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).into(holder.mImageView);
            }
            return convertView;
        }
        class ImageViewHolder{
            private ImageView mImageView;
        }
    }

    /**
     * Builds a name list from imageList, skipping files that no longer exist, e.g. "/p/a.jpg" and
     * "/p/b.jpg" give "a.jpgsplitb.jpgsplit"; an empty list gives "".
     */
    private String getUploadFileNames(){
        String uploadNames = "";
        for (String addressFile : imageList) {
            File uploadFile = new File(addressFile);
            if (uploadFile!=null&&uploadFile.exists()) {
                uploadNames += uploadFile.getName() + "split";
            }
        }
        return uploadNames;
    }
    /**
     * Entry point for the insert-image toolbar action; the image reaches the editor only after the
     * upload callback returns.
     */
    public void showUploadPicture(){
        showDialog();
    }
    /** 弹框 */
    private void showDialog() {
        RayChatHelper.getInstance().getCurrentUsernName();
        View view = getLayoutInflater().inflate(R.layout.item_photo_select_popupwindow, null);
        // 拍照
        Button camera = (Button) view.findViewById(R.id.item_photo_select_camera);
        camera.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Name is user name, then milliseconds, then ".jpg"; it is kept in the field so
                // the result handler can find the file.
                imageName = getPicFileName() + ".jpg";
                // 拍照
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // The camera writes the full-size photo to this file in the app image folder
                // instead of returning a thumbnail.
                intent.putExtra(MediaStore.EXTRA_OUTPUT,
                        Uri.fromFile(new File(Util.rayChatImagePath(),imageName)));
                startActivityForResult(intent, PHOTO_REQUEST_TAKEPHOTO);
                dialog.cancel();
            }
        });
        // 从相册中选择
        Button photo = (Button) view.findViewById(R.id.item_photo_select_photo);
        photo.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // 从相册中去获取
                Intent intent = new Intent();
                intent.setClass(NoticeSendActivity.this, ImgFileListActivity.class);
                Bundle bundle = new Bundle();
                // Caps the gallery selection at nine images.
                bundle.putInt("canChoseNum", 9);
                intent.putExtras(bundle);
                startActivityForResult(intent, PHOTO_REQUEST_GALLERY);
                dialog.cancel();
            }
        });
        // 取消
        Button cancel = (Button) view.findViewById(R.id.item_photo_select_cancel);
        cancel.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        // A new dialog is built on every call and stored in the field; the button listeners read
        // the field when clicked, so they close this dialog.
        dialog = new Dialog(this, R.style.transparentFrameWindowStyle);
        dialog.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        Window window = dialog.getWindow();
        window.setWindowAnimations(R.style.main_menu_animstyle);
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.x = 0;
        // Setting y to the display height with full width pushes the sheet to the bottom of the
        // screen.
        wl.y = getWindowManager().getDefaultDisplay().getHeight();
        wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
        wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        dialog.onWindowAttributesChanged(wl);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }
    private String getPicFileName(){
        // Two calls in the same millisecond by the same user produce the same name, and the second
        // save would overwrite the first file.
        String picFileName = RayChatHelper.getInstance().getCurrentUsernName() + String.valueOf(System.currentTimeMillis());
        return picFileName;
    }
    /**
     * Recompresses one picked image into the app folder under a fresh name and queues it for
     * upload only if the file was written; an empty path or a failed save shows a toast.
     */
    private void getTwoImage(String imagePath){
        if (StringUtils.isEmpty(imagePath)) {
            Toast.makeText(getApplicationContext(), "添加图片失败,请重试", Toast.LENGTH_SHORT).show();
        } else {
            // The suffix from the last dot, such as ".png", or none when the path has no dot, is
            // kept on the new name even though save always writes JPEG data.
            int dotIndex = imagePath.lastIndexOf(".");
            String extend = dotIndex >= 0 ? imagePath.substring(dotIndex) : "";
            final String imageName_temp = getPicFileName() + extend;
            // Target size is 60 KB; see save for how quality is stepped down.
            save(imagePath, 60, imageName_temp);
            // The path is built by string concatenation here, while save uses the two-argument
            // File constructor, so the two match only when rayChatImagePath ends with a separator.
            File fileImage = new File(Util.rayChatImagePath()+imageName_temp);
            if (fileImage.exists()) {
                imageList.add(Util.rayChatImagePath()+imageName_temp);
            } else {
                Toast.makeText(getApplicationContext(), "添加图片失败,请重试", Toast.LENGTH_SHORT).show();
            }
        }
    }
    /**
     * Loads a downscaled bitmap, rotates it to match its EXIF orientation, then re-encodes it as
     * JPEG at falling quality until it fits size kilobytes or quality runs out.
     */
    private void save(String path,int size,String saveName){
        FileOutputStream fos = null;
        try {
            Bitmap bm = PictureUtil.getSmallBitmap(path);
            int degree = readPictureDegree(path);
            if (degree != 0) {//旋转照片角度
                bm = rotateBitmap(bm, degree);
            }
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            //第一次压缩
            //设置压缩参数并压缩图片，options取值为0-100
            bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            // The output file is opened before compression, so an exception after this point
            // leaves a partial file, which the catch deletes.
            fos = new FileOutputStream(new File(Util.rayChatImagePath(),saveName));
            int options = 100;
            //循环判断如果图片大小是否比期望的大，如果是则再次压缩
            while (baos.toByteArray().length / 1024 > size && options > 10) {
                baos.reset();//清除baos,便于下次压缩后的数据存储到baos中
                //根据options压缩图片类型
                bm.compress(Bitmap.CompressFormat.JPEG, options, baos);
                options -= 30;//每次都减少30
            }
            //第二次压缩后将数据存放到文件中
            fos.write(baos.toByteArray());
            // The stream is closed here and again in finally; FileOutputStream ignores a second
            // close.
            fos.close();
            baos.close();
        } catch (Exception e) {
            // Any failure deletes the target file, so getTwoImage's exists check fails and the
            // user sees the retry toast.
            Log.e("save picture", e.getMessage(),e);
            new File(Util.rayChatImagePath(),saveName).delete();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    Log.e("save picture", e.getMessage(),e);
                }
            }
        }
    }

    /** 读取照片旋转角度 */
    public static int readPictureDegree(String path) {
        // Maps the EXIF orientation to 0, 90, 180 or 270 degrees; a missing tag, a mirrored
        // orientation or an IOException all give 0, so no rotation is applied.
        int degree = 0;
        try {
            ExifInterface exifInterface = new ExifInterface(path);
            int orientation = exifInterface.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
                default:
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return degree;
    }

    /**
     * Returns a new bitmap rotated by the matrix with filtering on; a null bitmap is returned
     * unchanged.
     */
    public static Bitmap rotateBitmap(Bitmap bitmap, int degress) {
        if (bitmap != null) {
            Matrix m = new Matrix();
            m.postRotate(degress);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
            return bitmap;
        }
        return bitmap;
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each returned list is joined with commas and the trailing comma cut, e.g. "J1","J2"
        // become "J1,J2"; an empty list gives "". The picker is expected to return all three
        // lists, because size() is called on each.
        if (requestCode == SEND_NOTICE_LOOK_USER) {
            if (data != null) {
                Bundle bundle = data.getExtras();
                if (bundle != null) {
                    joblist = (List<JobAndDeptEntity>) bundle.getSerializable("jobcode");
                    jobcode = "";
                    for (int i = 0; i < joblist.size(); i++) {
                        jobcode = jobcode + joblist.get(i).getJobcode() + ",";
                    }
                    if (jobcode.length() > 0 && jobcode.contains(",")) {
                        jobcode = jobcode.substring(0, jobcode.lastIndexOf(","));
                    }
                    deptlist = (List<JobAndDeptEntity>) bundle.getSerializable("deptcode");
                    deptcode = "";
                    for (int i = 0; i < deptlist.size(); i++) {
                        deptcode = deptcode + deptlist.get(i).getDeptcode() + ",";
                    }
                    if (deptcode.length() > 0 && deptcode.contains(",")) {
                        deptcode = deptcode.substring(0, deptcode.lastIndexOf(","));
                    }
                    grouplist = (List<XZGroupItem>) bundle.getSerializable("groupcode");
                    groupcode = "";
                    for (int i = 0; i < grouplist.size(); i++) {
                        groupcode = groupcode + grouplist.get(i).getGroupid() + ",";
                    }
                    if (groupcode.length() > 0 && groupcode.contains(",")) {
                        groupcode = groupcode.substring(0, groupcode.lastIndexOf(","));
                    }
                    // Stored here, but startSendOk always replaces logic from the model before
                    // posting.
                    logic = bundle.getString("logic");
                }
            }
        } else if (requestCode == PHOTO_REQUEST_GALLERY) {
            // 取到地址，这里因为一次选多张图片，所以是一个list
            if (data != null) {
                // Every selected path is recompressed first, then the whole imageList, including
                // any earlier unsent paths, goes up in one request.
                ArrayList<String> imagePathList = data.getStringArrayListExtra("files");
                for (String path : imagePathList) {
                    getTwoImage(path);
                }
                startUploadPic(imageList);
            }
        }else if (requestCode == PHOTO_REQUEST_TAKEPHOTO && resultCode == RESULT_OK){
            ArrayList<String> imagePathList = new ArrayList<>();
            // Rebuilds the photo path from imageName, the field set when the camera was launched.
            imagePathList.add(Util.rayChatImagePath()+imageName);
            for (String path : imagePathList) {
                getTwoImage(path);
            }
            startUploadPic(imageList);
        }
    }
    //文字大 插入图片 等的监听
    private void txtIconOnClick(int position){
        // Positions follow the txtIcon order, e.g. 2 is bold and 19 opens the image dialog; any
        // position above 19 does nothing.
        switch (position) {
            case 0:
                action_undo();
                break;
            case 1:
                action_redo();
                break;
            case 2:
                action_bold();
                break;
            case 3:
                action_italic();
                break;
            case 4:
                action_strikethrough();
                break;
            case 5:
                action_underline();
                break;
            case 6:
                action_heading1();
                break;
            case 7:
                action_heading2();
                break;
            case 8:
                action_heading3();
                break;
            case 9:
                action_heading4();
                break;
            case 10:
                action_heading5();
                break;
            case 11:
                action_heading6();
                break;
            case 12:
                action_indent();
                break;
            case 13:
                action_outdent();
                break;
            case 14:
                action_align_left();
                break;
            case 15:
                action_align_center();
                break;
            case 16:
                action_align_right();
                break;
            case 17:
                action_insert_bullets();
                break;
            case 18:
                action_insert_numbers();
                break;
            case 19:
                action_insert_image();
                break;
        }
    }

    private void action_undo() {
        tv_send_notice_content.undo();
    }

    private void action_redo() {
        tv_send_notice_content.redo();
    }

    private void action_bold() {
        tv_send_notice_content.setBold();
    }

    private void action_italic() {
        tv_send_notice_content.setItalic();
    }

    private void action_subscript() {
        tv_send_notice_content.setSubscript();
    }

    private void action_superscript() {
        tv_send_notice_content.setSuperscript();
    }

    private void action_strikethrough() {
        tv_send_notice_content.setStrikeThrough();
    }

    private void action_underline() {
        tv_send_notice_content.setUnderline();
    }

    private void action_heading1() {
        tv_send_notice_content.setHeading(1);
    }

    private void action_heading2() {
        tv_send_notice_content.setHeading(2);
    }

    private void action_heading3() {
        tv_send_notice_content.setHeading(3);
    }

    private void action_heading4() {
        tv_send_notice_content.setHeading(4);
    }

    private void action_heading5() {
        tv_send_notice_content.setHeading(5);
    }

    private void action_heading6() {
        tv_send_notice_content.setHeading(6);
    }

    private void action_txt_color() {
        tv_send_notice_content.setTextColor(isChangTxtColor ? Color.BLACK : Color.RED);
        isChangTxtColor = !isChangTxtColor;
    }

    private void action_bg_color() {
        tv_send_notice_content.setTextBackgroundColor(isChangBgColor ? Color.TRANSPARENT : Color.YELLOW);
        isChangBgColor = !isChangBgColor;
    }

    private void action_indent() {
        tv_send_notice_content.setIndent();
    }

    private void action_outdent() {
        tv_send_notice_content.setOutdent();
    }

    private void action_align_left() {
        tv_send_notice_content.setAlignLeft();
    }

    private void action_align_center() {
        tv_send_notice_content.setAlignCenter();
    }

    private void action_align_right() {
        tv_send_notice_content.setAlignRight();
    }
    private void action_blockquote() {
        tv_send_notice_content.setBlockquote();
    }

    private void action_insert_bullets() {
        tv_send_notice_content.setBullets();
    }

    private void action_insert_numbers() {
        tv_send_notice_content.setNumbers();
    }

    /**
     * Opens the camera/gallery dialog; the image is inserted later, by the upload callback in
     * startUploadPic.
     */
    private void action_insert_image() {
        showUploadPicture();

    }

    private void action_insert_link() {
        tv_send_notice_content.insertLink("http://www.noticehub.example/", "RayChat");
    }

    /**
     * Lists type titles from the same list reference the activity holds, so the popup shows
     * exactly the entries from the intent.
     */
    class NoticeTypeAdapter extends BaseAdapter{
        private Context mContext;
        private List<TongZhiEntity> mList;

        public NoticeTypeAdapter(Context mContext, List<TongZhiEntity> typeList) {
            this.mContext = mContext;
            this.mList = typeList;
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
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                // Inflated against the parent without attaching, so the row keeps its layout
                // parameters inside the list.
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_group_popupwindow, parent, false);
                holder.mTextView = (TextView) convertView.findViewById(R.id.group_view);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            TongZhiEntity item = mList.get(position);
            if (item!= null) {
                holder.mTextView.setText(item.getTitle());
            }
            return convertView;
        }
        class ViewHolder{
            TextView mTextView;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs however the screen closes, so audience choices never carry over into the next
        // notice screen.
        settingsModel.setNotificationDept(false);
        settingsModel.setNotificationJob(false);
        settingsModel.setNotificationLogic(false);
        settingsModel.setNotificationJobCode("");
        settingsModel.setNotificationDeptCode("");
        settingsModel.setNotificationDeptCodeAll("");
        settingsModel.setNotificationGroupCode("");
    }
}
