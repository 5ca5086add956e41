/*
 * Lets the current user compose a text, big emoticon, voice clip, camera photo, gallery image or
 * video and deliver it to many chosen contacts at once through a server endpoint. onCreate reads
 * the recipient and admin lists from the intent, filters them in getEaseUsers, and then builds the
 * member grid and the input menu. Media first go through startUploadFile, whose response fills the
 * shared secret and url fields and then routes by a type tag to the matching send method. Each
 * send method builds an EMMessage plus a JSON payload and passes both to startSend, which posts
 * them with the recipient list, stores a local record through GroupSendMessageDao on success, and
 * closes the screen. Gallery uploads are gathered in parallel lists, and the Handler sends them
 * only once every upload has answered.
 */
package com.talvinor.raychat.main.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.hyphenate.easeui.domain.EaseEmojicon;
import com.hyphenate.easeui.domain.EaseEmojiconGroupEntity;
import com.hyphenate.easeui.domain.EaseUser;
import com.hyphenate.easeui.ui.EaseBaiduMapActivity;
import com.hyphenate.easeui.utils.EaseCommonUtils;
import com.hyphenate.easeui.widget.EaseChatExtendMenu;
import com.hyphenate.easeui.widget.EaseChatInputMenu;
import com.hyphenate.easeui.widget.EaseVoiceRecorderView;
import com.hyphenate.easeui.widget.chatrow.EaseCustomChatRowProvider;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMImageMessageBody;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.chat.EMVoiceMessageBody;
import com.hyphenate.util.PathUtil;
import com.talvinor.raychat.R;
import com.talvinor.raychat.RayChatHelper;
import com.talvinor.raychat.db.GroupSendMessageDao;
import com.talvinor.raychat.domain.GroupSendMessage;
import com.talvinor.raychat.main.RayChatConstant;
import com.talvinor.raychat.main.utils.OkHttpManager;
import com.talvinor.raychat.main.utils.Param;
import com.talvinor.raychat.main.widget.ExpandGridView;
import com.talvinor.raychat.morepictures.ImgFileListActivity;
import com.talvinor.raychat.ui.BaseActivity;
import com.talvinor.raychat.ui.ImageGridActivity;
import com.talvinor.raychat.utils.BitMapUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Acts as its own EaseChatFragmentHelper: initView registers this instance, so extend-menu clicks
 * pass through onExtendMenuItemClick before MyItemClickListener's own switch.
 */
public class GroupChatActivity extends BaseActivity implements View.OnClickListener,
        EaseChatFragmentHelper {
    private EaseVoiceRecorderView voiceRecorderView;
    private ImageView local_back;
    private TextView group_chat_num;
    private ExpandGridView groupp_chat_members;
    private EaseChatInputMenu inputMenu;
    /**
     * Recipient usernames, first taken from the "groupsendids" extra and then rebuilt by
     * getEaseUsers. It feeds the "target" array in startSend and the stored member string in
     * members().
     */
    private List<String> usernams = new ArrayList<String>();
    /**
     * Usernames from the "adminsendids" extra; getEaseUsers drops these from the recipients.
     */
    private List<String> admins = new ArrayList<String>();
    /**
     * Contacts shown in the grid; getEaseUsers adds to this list and to usernams in the same step,
     * so both lists hold the same people in the same order.
     */
    private List<EaseUser> memberList = new ArrayList<>();
    private GroupChatMembersAdapter mAdapter;
    private List<EaseEmojiconGroupEntity> emojiconGroupList;
    private MyItemClickListener extendMenuItemClickListener;
    /**
     * Request codes matched in onActivityResult. REQUEST_CODE_SELECT_VIDEO shares the value 11
     * with ITEM_VIDEO, but one is a request code and the other a menu item id, so they never meet
     * in the same switch.
     */
    private static final int REQUEST_CODE_LOCAL = 3;
    private static final int REQUEST_CODE_CAMERA = 2;
    private static final int REQUEST_CODE_MAP = 1;

    /**
     * Extend-menu item ids. Only the two listed in itemIds are registered, and the other ids are
     * still matched in the click handlers.
     */
    private static final int ITEM_TAKE_PICTURE = 1;
    private static final int ITEM_PICTURE = 2;
    private static final int ITEM_LOCATION = 3;
    private static final int ITEM_VIDEO = 11;
    private static final int REQUEST_CODE_SELECT_VIDEO = 11;

    /**
     * Photo target chosen in selectPicFromCamera and read back in onActivityResult for
     * REQUEST_CODE_CAMERA, so the camera must return to this same activity instance.
     */
    private File cameraFile;

    /**
     * Parallel arrays read by index in registerExtendMenuItem; itemStrings, itemdrawables and
     * itemIds must keep the same length and order.
     */
    private int[] itemStrings = {R.string.attach_take_pic, R.string.attach_picture};
    private int[] itemdrawables = {R.drawable.ease_chat_takepic_selector,
            R.drawable.ease_chat_image_selector};
    private int[] itemIds = {ITEM_TAKE_PICTURE, ITEM_PICTURE};
    /**
     * Set to this activity in initView; MyItemClickListener asks it first and skips its own
     * handling only when it returns true.
     */
    private EaseChatFragmentHelper chatFragmentHelper;
    /**
     * Shared map reused by camera, gallery and video picks, holding the keys imageFilePath,
     * videoPath, thumbPath and duration. Each new pick overwrites its key, so the Handler sees the
     * imageFilePath written last.
     */
    private Map<String, Object> uploadFileParams = new HashMap<>();
    /**
     * Filled from every successful upload response and overwritten by the next one; the voice and
     * video payloads, and the voice record saved in startSend, read secret from here.
     */
    private String secret, uuid, url;
    private static final int IMAGE_UPLOAD_SUCCESS = 0;
    private static final int IMAGE_UPLOAD_COMPLETE = 1;
    //已成功群发的消息数量
    private int imageUploadSuccessNum;
    //用来保存是否全部上传完成的handler
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == IMAGE_UPLOAD_SUCCESS) {
                // Sends only when the picked paths, secrets and urls have equal counts, and pairs
                // url and secret by index. For example, two picked images that both uploaded give
                // sizes 2, 2 and 2, so sendImageMessage runs twice.
                if (pathList.size() == imageSecretList.size() && imageSecretList.size() == imageUrlList.size()) {
                    for (int i = 0; i < imageSecretList.size(); i++) {
                        sendImageMessage(imageUrlList.get(i), imageSecretList.get(i), (String) uploadFileParams.get("imageFilePath"));
                    }
                }
            } else if (msg.what == IMAGE_UPLOAD_COMPLETE) {
                // Empties the collected upload results so a later gallery batch starts from zero.
                imageSecretList.clear();
                imageUrlList.clear();
            }
        }
    };
    /**
     * Paths returned by the gallery picker under "files"; their count is the number of upload
     * responses the batch waits for.
     */
    private ArrayList<String> pathList = new ArrayList<>();
    /**
     * Appended in the order upload responses arrive, so index i pairs the secret and url of one
     * response, not necessarily of pathList entry i.
     */
    private ArrayList<String> imageSecretList = new ArrayList<>();
    private ArrayList<String> imageUrlList = new ArrayList<>();

    /**
     * The order matters: the extras must be read before getEaseUsers filters them, and the views
     * must exist before initContent attaches the adapter and sets the count text.
     */
    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setContentView(R.layout.activity_group_chat);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // When an extra is missing its list stays empty, and the screen then shows zero
        // recipients.
        if (getIntent().hasExtra("groupsendids")) {
            usernams = getIntent().getExtras().getStringArrayList("groupsendids");
        }
        if (getIntent().hasExtra("adminsendids")) {
            admins = getIntent().getExtras().getStringArrayList("adminsendids");
        }
        getEaseUsers();
        initView();
        initContent();
    }

    /**
     * Removes duplicates through a HashSet, removes the current user, skips admins and any name
     * with no contact record, and rebuilds usernams and memberList in the set's order. For
     * example, ["a","b","b","me","x"] with admins ["x"] gives two recipients, a and b.
     */
    private void getEaseUsers() {
        Set<String> usernameSet = new HashSet<>();
        usernameSet.addAll(usernams);
        if (usernameSet.contains(RayChatHelper.getInstance().getCurrentUsernName())) {
            usernameSet.remove(RayChatHelper.getInstance().getCurrentUsernName());
        }
        // Clearing is safe because usernameSet already holds a copy of every name.
        usernams.clear();
        if (usernameSet != null && usernameSet.size() > 0) {
            for (String username : usernameSet) {
                if (admins.contains(username)) {
                    continue;
                } else {
                    EaseUser user = RayChatHelper.getInstance().geContact(username);
                    if (user != null) {
                        memberList.add(user);
                        usernams.add(username);
                    } else {
                        continue;
                    }
                }
            }
        }
    }

    /**
     * The grid uses 4 columns and spacing of 8 raw pixels; the float is only cast, not scaled by
     * screen density.
     */
    private void initView() {
        local_back = (ImageView) findViewById(R.id.local_back);
        group_chat_num = (TextView) findViewById(R.id.group_chat_num);
        groupp_chat_members = (ExpandGridView) findViewById(R.id.groupp_chat_members);
        groupp_chat_members.setNumColumns(4);
        groupp_chat_members.setVerticalSpacing((int) 8.0f);
        groupp_chat_members.setHorizontalSpacing((int) 8.0f);
        groupp_chat_members.setGravity(Gravity.CENTER);
        groupp_chat_members.setVerticalScrollBarEnabled(false);
        voiceRecorderView = (EaseVoiceRecorderView) findViewById(R.id.voice_recorder);
        inputMenu = (EaseChatInputMenu) findViewById(R.id.input_menu);
        local_back.setOnClickListener(this);

        extendMenuItemClickListener = new MyItemClickListener();
        // Must come before registerExtendMenuItem so the first menu click already finds a helper
        // to ask.
        setChatFragmentListener(this);
        registerExtendMenuItem();
        inputMenu.init(null);
        // Text and big emoticons go straight to a send method, while voice clips are uploaded
        // first and sent from the upload callback.
        inputMenu.setChatInputMenuListener(new EaseChatInputMenu.ChatInputMenuListener() {

            @Override
            public void onSendMessage(String content) {
                sendTxtMessage(content);
            }

            @Override
            public boolean onPressToSpeakBtnTouch(View v, MotionEvent event) {
                return voiceRecorderView.onPressToSpeakBtnTouch(v, event, new EaseVoiceRecorderView.EaseVoiceRecorderCallback() {

                    @Override
                    public void onVoiceRecordComplete(String voiceFilePath, int voiceTimeLength) {
                        // A length of zero or less means nothing was recorded, so nothing is
                        // uploaded.
                        if (voiceTimeLength <= 0) {
                            Toast.makeText(GroupChatActivity.this, "请录入语音消息", Toast.LENGTH_SHORT).show();
                        } else {
                            File sendFile = new File(voiceFilePath);
                            if (sendFile == null) {
                                Toast.makeText(GroupChatActivity.this, "发送的语音不存在", Toast.LENGTH_SHORT).show();
                            } else {
                                // A local map, separate from the field, so a voice upload doesn't
                                // touch the keys used by image and video picks; startUploadFile
                                // later unboxes voiceTimeLength with an int cast.
                                Map<String, Object> uploadFileParams = new HashMap<>();
                                uploadFileParams.put("voiceFilePath", voiceFilePath);
                                uploadFileParams.put("voiceTimeLength", voiceTimeLength);
                                startUploadFile(sendFile, "Voice", uploadFileParams);
                            }
                        }
                    }

                });
            }

            @Override
            public void onBigExpressionClicked(EaseEmojicon emojicon) {
                sendBigExpressionMessage(emojicon.getName(), emojicon.getIdentityCode());
            }

        });
    }

    /**
     * The adapter is created only once and holds memberList itself, so the header count and the
     * grid show the same list.
     */
    private void initContent() {
        if (mAdapter == null) {
            mAdapter = new GroupChatMembersAdapter(this, memberList);
        }
        groupp_chat_members.setAdapter(mAdapter);
        group_chat_num.setText("你将发送消息给" + memberList.size() + "个用户:");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.local_back:
                GroupChatActivity.this.finish();
                break;
        }
    }

    /**
     * 发送普通文本消息
     *
     * @param messageStr
     */
    private void sendTxtMessage(String messageStr) {
        if (TextUtils.isEmpty(messageStr)) {
            Toast.makeText(GroupChatActivity.this, "请输入消息内容", Toast.LENGTH_SHORT).show();
        } else {
            EMMessage message = EMMessage.createTxtSendMessage(messageStr, "");
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("type", message.getType());
            jsonObject.put("msg", messageStr);
            startSend(message, jsonObject);
        }
    }

    /**
     * 发送大表情消息
     *
     * @param name
     * @param identityCode
     */
    private void sendBigExpressionMessage(String name, String identityCode) {
        if (TextUtils.isEmpty(name)) {
            Toast.makeText(GroupChatActivity.this, "请输入消息内容", Toast.LENGTH_SHORT).show();
        } else {
            EMMessage message = EaseCommonUtils.createExpressionMessage("", name, identityCode);
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("type", message.getType());
            jsonObject.put("msg", name);
            startSend(message, jsonObject);
        }
    }

    /**
     * 发送语音消息
     *
     * @param url
     * @param filePath
     * @param length
     */
    private void sendVoiceMessage(String url, String filePath, int length) {
        if (length <= 0) {
            Toast.makeText(GroupChatActivity.this, "请录入语音消息", Toast.LENGTH_SHORT).show();
        } else {
            File sendFile = new File(filePath);
            if (sendFile == null) {
                Toast.makeText(GroupChatActivity.this, "发送的语音不存在", Toast.LENGTH_SHORT).show();
            } else {
                EMMessage message = EMMessage.createVoiceSendMessage(filePath, length, "");
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("type", "audio");
                jsonObject.put("length", length);
                jsonObject.put("filename", sendFile.getName());
                jsonObject.put("url", url);
                jsonObject.put("secret", secret);
                startSend(message, jsonObject);
            }
        }
    }

    /**
     * 发送图片消息
     *
     * @param url
     * @param secret
     * @param imagePath
     */
    private void sendImageMessage(String url, String secret, String imagePath) {
        if (imagePath == null || "".equals(imagePath)) {
            Toast.makeText(GroupChatActivity.this, "请选择发送的图片", Toast.LENGTH_SHORT).show();
        } else {
            File sendFile = new File(imagePath);
            if (sendFile == null) {
                Toast.makeText(GroupChatActivity.this, "发送的图片不存在", Toast.LENGTH_SHORT).show();
            } else {
                Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
                if (bitmap == null) {
                    Toast.makeText(GroupChatActivity.this, "发送的图片不存在", Toast.LENGTH_SHORT).show();
                } else {
                    EMMessage message = EMMessage.createImageSendMessage(imagePath, false, "");
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("type", "img");
                    jsonObject.put("filename", sendFile.getName());
                    jsonObject.put("url", url);
                    jsonObject.put("secret", secret);
                    JSONObject jsonFileLength = new JSONObject();
                    jsonFileLength.put("width", bitmap.getWidth());
                    jsonFileLength.put("height", bitmap.getHeight());
                    jsonObject.put("size", jsonFileLength);
                    startSend(message, jsonObject);
                }
            }
        }
    }

    /**
     * 发送位置消息
     *
     * @param latitude
     * @param longitude
     * @param locationAddress
     */
    private void sendLocationMessage(double latitude, double longitude, String locationAddress) {
        if (latitude == 0.0) {
            Toast.makeText(GroupChatActivity.this, "请选择发送的位置", Toast.LENGTH_SHORT).show();
        } else {
            EMMessage.createLocationSendMessage(latitude, longitude, locationAddress, "");
        }
    }

    /**
     * 发送视频信息
     *
     * @param videoPath
     * @param thumbPath
     * @param videoLength
     */
    private void sendVideoMessage(String url, String videoPath, String thumbPath, int videoLength) {
        if (videoPath == null || "".equals(videoPath)) {
            Toast.makeText(GroupChatActivity.this, "请选择发送的短视频", Toast.LENGTH_SHORT).show();
        } else {
            File sendFile = new File(videoPath);
            if (sendFile == null) {
                Toast.makeText(GroupChatActivity.this, "发送的短视频不存在", Toast.LENGTH_SHORT).show();
            } else {
                EMMessage message = EMMessage.createVideoSendMessage(videoPath, thumbPath, videoLength, "");
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("type", "video");
                jsonObject.put("filename", sendFile.getName());
                jsonObject.put("thumb", thumbPath);
                jsonObject.put("length", videoLength);
                jsonObject.put("secret", secret);
                jsonObject.put("file_length", sendFile.length());
                jsonObject.put("thumb_secret", "");
                jsonObject.put("url", url);
                startSend(message, jsonObject);
            }
        }
    }

    /**
     * 发送文件消息
     *
     * @param filePath
     */
    private void sendFileMessage(String filePath) {
        EMMessage.createFileSendMessage(filePath, "");
    }

    /**
     * 将各类数据上传至服务器
     *
     * @param uploadFile
     * @param uploadFileType
     * @param uploadFileParams
     */
    private void startUploadFile(File uploadFile, final String uploadFileType, final Map<String, Object> uploadFileParams) {
        final ProgressDialog dialog = new ProgressDialog(this);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setMessage("正在发送");
        dialog.show();
        List<File> uploadFileList = new ArrayList<>();
        uploadFileList.add(uploadFile);
        List<Param> uploadFileParamList = new ArrayList<>();
        uploadFileParamList.add(new Param("raydaid", RayChatHelper.getInstance().getCurrentUsernName()));
        OkHttpManager.getInstance().post(uploadFileParamList, uploadFileList,
                RayChatConstant.URL_FILE_UPLOAD, new OkHttpManager.HttpCallBack() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        if (jsonObject != null && jsonObject.containsKey("ret")) {
                            dialog.cancel();
                            if ("1".equals(jsonObject.getString("ret"))) {
                                if (jsonObject.containsKey("share-secret")) {
                                    secret = jsonObject.getString("share-secret");
                                    uuid = jsonObject.getString("uuid");
                                    url = jsonObject.getString("url");
                                    switch (uploadFileType) {
                                        case "Voice":
                                            // The cast unboxes the Integer stored when the
                                            // recording finished, so voiceTimeLength must be
                                            // present in the map.
                                            sendVoiceMessage(url, (String) uploadFileParams.get("voiceFilePath"), (int) uploadFileParams.get("voiceTimeLength"));
                                            break;
                                        case "Image":
                                            // Gallery images aren't sent one by one: results pile
                                            // up until their count reaches pathList's size. For
                                            // example, with 3 paths the third response makes the
                                            // sizes 3 and 3 and posts IMAGE_UPLOAD_SUCCESS.
                                            imageSecretList.add(secret);
                                            imageUrlList.add(url);
                                            if (pathList != null && pathList.size() > 0 && imageSecretList.size() == pathList.size()) {
                                                handler.sendEmptyMessage(IMAGE_UPLOAD_SUCCESS);
                                            }
                                            break;
                                        case "ImageCamera":
                                            // Camera photos are single, so they are sent as soon
                                            // as their upload answers, without the batch lists.
                                            sendImageMessage(url, secret, (String) uploadFileParams.get("imageFilePath"));
                                            break;
                                        case "Video":
                                            sendVideoMessage(url, (String) uploadFileParams.get("videoPath"), (String) uploadFileParams.get("thumbPath"), (int) uploadFileParams.get("duration"));
                                            break;
                                    }

                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(String errorMsg) {
                        dialog.cancel();
                        Toast.makeText(GroupChatActivity.this, "文件上传失败，请重新上传", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * 发送消息前整理数据
     *
     * @param message
     */
    private void startSend(final EMMessage message, final JSONObject jsonObject) {
        if (message != null) {
            JSONObject jsonParams = new JSONObject();
            jsonParams.put("from", RayChatHelper.getInstance().getCurrentUsernName());
            jsonParams.put("target_type", "users");
            jsonParams.put("target", usernams.toArray());
            jsonParams.put("msg", jsonObject);
            jsonParams.put("action", "server_action");
            OkHttpManager.getInstance().postMap(jsonParams, RayChatConstant.URL_GROUP_SEND_MESSAGE, new OkHttpManager.HttpCallBack() {
                @Override
                public void onResponse(JSONObject jsonObject) {
                    if (jsonObject != null && jsonObject.containsKey("ret")) {
                        if ("1".equals(jsonObject.getString("ret"))) {
                            // Counts each confirmed send. When the count reaches the number of
                            // uploaded images, IMAGE_UPLOAD_COMPLETE clears the batch lists.
                            imageUploadSuccessNum++;
                            if (imageUploadSuccessNum == imageSecretList.size()) {
                                handler.sendEmptyMessage(IMAGE_UPLOAD_COMPLETE);
                            }
                            Toast.makeText(GroupChatActivity.this, "发送成功", Toast.LENGTH_SHORT).show();
                            // Stores a local record only for TXT, IMAGE and VOICE types: the text
                            // itself, the local image path, or the voice path with its length and
                            // secret. The activity then closes.
                            if (message.getType() == EMMessage.Type.TXT) {
                                EMTextMessageBody txtBody = (EMTextMessageBody) message.getBody();
                                saveGroupSendMessage(String.valueOf(message.getType()), txtBody.getMessage());
                            } else if (message.getType() == EMMessage.Type.IMAGE) {
                                EMImageMessageBody txtBody = (EMImageMessageBody) message.getBody();
                                saveGroupSendMessage(String.valueOf(message.getType()), txtBody.getLocalUrl());
                            } else if (message.getType() == EMMessage.Type.VOICE) {
                                EMVoiceMessageBody txtBody = (EMVoiceMessageBody) message.getBody();
                                saveGroupSendVoiceMessage(String.valueOf(message.getType()), txtBody.getLocalUrl(), txtBody.getLength(), secret);
                            }
                            GroupChatActivity.this.finish();
                        }
                    }
                }

                @Override
                public void onFailure(String errorMsg) {
                    Toast.makeText(GroupChatActivity.this, "发送失败，请重新发送", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * 将群发图片、文本内容保存在数据库中
     *
     * @param msgbody
     * @return
     */
    private int saveGroupSendMessage(String msgtype, String msgbody) {
        GroupSendMessage message = new GroupSendMessage();
        message.setMsgcreate(RayChatHelper.getInstance().getCurrentUsernName());
        message.setMsgtime(String.valueOf(System.currentTimeMillis()));
        message.setMsgbody(msgbody);
        message.setMsgtype(msgtype);
        message.setMsgmembers(members());
        GroupSendMessageDao dao = new GroupSendMessageDao(this);
        return dao.saveGroupSendMessage(message);
    }

    /**
     * Same record as saveGroupSendMessage plus the clip length and the upload secret.
     */
    private int saveGroupSendVoiceMessage(String msgtype, String msgbody, int len, String secret) {
        GroupSendMessage message = new GroupSendMessage();
        message.setMsgcreate(RayChatHelper.getInstance().getCurrentUsernName());
        message.setMsgtime(String.valueOf(System.currentTimeMillis()));
        message.setMsgbody(msgbody);
        message.setMsgtype(msgtype);
        message.setMsgmembers(members());
        message.setLength(len);
        message.setSecret(secret);
        GroupSendMessageDao dao = new GroupSendMessageDao(this);
        return dao.saveGroupSendMessage(message);
    }

    /**
     * 为了便于将数据保存在数据库中，将所有接收者拼成以逗号形式隔开的字符串
     *
     * @return
     */
    private String members() {
        String msgmembers = "";
        if (usernams != null && usernams.size() > 0) {
            for (int i = 0; i < usernams.size(); i++) {
                String username = usernams.get(i);
                if (username != null && !"".equals(username)) {
                    msgmembers += username + ",";
                }
            }
        }
        // Strips the trailing comma only when at least one name was added, so an empty result
        // stays "".
        if (msgmembers.length() > 0) {
            msgmembers = msgmembers.substring(0, msgmembers.length() - 1);
        }
        return msgmembers;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }

    /**
     * The chat-row callbacks required by EaseChatFragmentHelper do nothing here; the boolean one
     * returns false and the row provider returns null.
     */
    @Override
    public void onSetMessageAttributes(EMMessage message) {

    }

    @Override
    public void onEnterToChatDetails() {

    }

    @Override
    public void onAvatarClick(String username) {

    }

    @Override
    public void onAvatarLongClick(String username) {

    }

    @Override
    public boolean onMessageBubbleClick(EMMessage message) {
        return false;
    }

    @Override
    public void onMessageBubbleLongClick(EMMessage message) {

    }

    /**
     * Handles only ITEM_VIDEO, by opening the video picker. It always returns false, so
     * MyItemClickListener still runs its own switch after this.
     */
    @Override
    public boolean onExtendMenuItemClick(int itemId, View view) {
        switch (itemId) {
            case ITEM_VIDEO:
                Intent intent = new Intent(this, ImageGridActivity.class);
                startActivityForResult(intent, REQUEST_CODE_SELECT_VIDEO);
                break;
        }
        return false;
    }

    @Override
    public EaseCustomChatRowProvider onSetCustomChatRowProvider() {
        return null;
    }

    /**
     * 为处理相机发送的大图
     *
     * @param uploadFile
     * @return
     */
    private File mEditFile(File uploadFile) {
        if (uploadFile != null) {
            Bitmap bitmapInit = BitMapUtil.decodeSampledBitmapFromResource(uploadFile.getAbsolutePath());
            if (bitmapInit != null) {
                try {
                    uploadFile = BitMapUtil.saveFile(bitmapInit, uploadFile.getName());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return uploadFile;
    }

    /**
     * Entry i is built from index i of each of the three arrays; extendMenuItemClickListener must
     * already exist, which initView ensures.
     */
    private void registerExtendMenuItem() {
        for (int i = 0; i < itemStrings.length; i++) {
            inputMenu.registerExtendMenuItem(itemStrings[i], itemdrawables[i], itemIds[i], extendMenuItemClickListener);
        }
    }

    /**
     * Only RESULT_OK results are handled; a cancelled pick sends nothing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // Uploads the re-encoded photo when one exists and otherwise the raw capture,
            // recording whichever path was used under imageFilePath.
            if (requestCode == REQUEST_CODE_CAMERA) {// 发送照片
                if (cameraFile != null && cameraFile.exists()) {
                    File uploadFile = mEditFile(cameraFile);
                    if (uploadFile != null && uploadFile.exists()) {
                        uploadFileParams.put("imageFilePath", uploadFile.getAbsolutePath());
                        startUploadFile(uploadFile, "ImageCamera", uploadFileParams);
                    } else {
                        uploadFileParams.put("imageFilePath", cameraFile.getAbsolutePath());
                        startUploadFile(cameraFile, "ImageCamera", uploadFileParams);
                    }
                }

            } else if (requestCode == REQUEST_CODE_MAP) { // 地图
                double latitude = data.getDoubleExtra("latitude", 0);
                double longitude = data.getDoubleExtra("longitude", 0);
                String locationAddress = data.getStringExtra("address");
                // A missing or empty address counts as a failed location lookup, whatever the
                // coordinates are.
                if (locationAddress != null && !locationAddress.equals("")) {
                    sendLocationMessage(latitude, longitude, locationAddress);
                } else {
                    Toast.makeText(GroupChatActivity.this, R.string.unable_to_get_loaction, Toast.LENGTH_SHORT).show();
                }
            } else if (requestCode == REQUEST_CODE_LOCAL) { // 发送本地图片
                if (data != null) {
                    // Clears the previous batch's results before pathList is replaced, so the
                    // counts compared in the upload callback and the Handler belong to this batch
                    // only.
                    imageSecretList.clear();
                    imageUrlList.clear();
                    pathList = data.getStringArrayListExtra("files");
                    if (pathList != null && pathList.size() > 0) {
                        for (String imagePath : pathList) {
                            // Each path is wrapped as a file Uri and sent through sendPicByUri,
                            // which starts one "Image" upload per path.
                            Uri uri = Uri.fromFile(new File(imagePath));
                            if (uri != null) {
                                sendPicByUri(uri);
                            }
                        }
                    }
                }
            } else if (requestCode == REQUEST_CODE_SELECT_VIDEO) { // 发送选中的视频
                if (data != null) {
                    int duration = data.getIntExtra("dur", 0);
                    String videoPath = data.getStringExtra("path");
                    // The thumbnail JPEG goes into the image directory as "thvideo" plus the
                    // current milliseconds. That thumbnail is the file passed to startUploadFile,
                    // while the video path and duration travel in uploadFileParams to
                    // sendVideoMessage.
                    File file = new File(PathUtil.getInstance().getImagePath(), "thvideo" + System.currentTimeMillis());
                    try {
                        FileOutputStream fos = new FileOutputStream(file);
                        Bitmap ThumbBitmap = ThumbnailUtils.createVideoThumbnail(videoPath, 3);
                        ThumbBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                        fos.close();
                        if (file == null) {
                            Toast.makeText(GroupChatActivity.this, "发送的短视频不存在", Toast.LENGTH_SHORT).show();
                        } else {
                            uploadFileParams.put("videoPath", videoPath);
                            uploadFileParams.put("thumbPath", file.getAbsolutePath());
                            uploadFileParams.put("duration", duration);
                            startUploadFile(file, "Video", uploadFileParams);
                        }
                    } catch (Exception e) {
                        // Any failure while making or writing the thumbnail is only printed, and
                        // no upload starts.
                        e.printStackTrace();
                    }

                }
            }
        }
    }

    /**
     * 根据图库图片uri发送图片
     *
     * @param selectedImage
     */
    private void sendPicByUri(Uri selectedImage) {
        String[] filePathColumn = {MediaStore.Images.Media.DATA};
        Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
        if (cursor != null) {
            cursor.moveToFirst();
            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
            String picturePath = cursor.getString(columnIndex);
            cursor.close();
            cursor = null;
            // A path of null or the literal text "null" counts as not found.
            if (picturePath == null || picturePath.equals("null")) {
                Toast toast = Toast.makeText(GroupChatActivity.this, R.string.cant_find_pictures, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                return;
            }
            // 不论图片大小，本地原始图片如何上传。
            File sendFile = new File(picturePath);
            if (sendFile == null) {
                Toast.makeText(GroupChatActivity.this, "发送的图片不存在", Toast.LENGTH_SHORT).show();
            } else {
                File uploadFile = mEditFile(sendFile);
                if (uploadFile != null && uploadFile.exists()) {
                    uploadFileParams.put("imageFilePath", uploadFile.getAbsolutePath());
                    startUploadFile(uploadFile, "Image", uploadFileParams);
                } else {
                    uploadFileParams.put("imageFilePath", picturePath);
                    startUploadFile(sendFile, "Image", uploadFileParams);
                }
            }
        } else {
            File file = new File(selectedImage.getPath());
            if (!file.exists()) {
                Toast toast = Toast.makeText(GroupChatActivity.this, R.string.cant_find_pictures, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                return;
            }
            File uploadFile = mEditFile(file);
            if (uploadFile != null && uploadFile.exists()) {
                uploadFileParams.put("imageFilePath", uploadFile.getAbsolutePath());
                startUploadFile(uploadFile, "Image", uploadFileParams);
            } else {
                uploadFileParams.put("imageFilePath", file.getAbsolutePath());
                startUploadFile(file, "Image", uploadFileParams);
            }
        }

    }

    /**
     * 根据uri发送文件
     *
     * @param uri
     */
    private void sendFileByUri(Uri uri) {
        String filePath = null;
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            String[] filePathColumn = {MediaStore.Images.Media.DATA};
            Cursor cursor = null;

            try {
                cursor = getContentResolver().query(uri, filePathColumn, null, null, null);
                int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                if (cursor.moveToFirst()) {
                    filePath = cursor.getString(column_index);
                }
                cursor.close();
                cursor = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if ("file".equalsIgnoreCase(uri.getScheme())) {
            filePath = uri.getPath();
        }
        File file = new File(filePath);
        if (file == null || !file.exists()) {
            Toast.makeText(GroupChatActivity.this, com.talvinor.raychat.R.string.File_does_not_exist, Toast.LENGTH_SHORT).show();
            return;
        }
        // The limit is 10 * 1024 * 1024 = 10,485,760 bytes; anything larger is rejected with a
        // toast.
        if (file.length() > 10 * 1024 * 1024) {
            Toast.makeText(GroupChatActivity.this, com.talvinor.raychat.R.string.The_file_is_not_greater_than_10_m, Toast.LENGTH_SHORT).show();
            return;
        }

        // 发消息
        sendFileMessage(filePath);
    }

    /**
     * Caches one grid cell's views in the cell's tag so recycled cells skip findViewById.
     */
    class ViewHolder {
        private ImageView ivAvatar;
        private ImageView ivDel;
        private TextView tvNick;
    }

    /**
     * Offers each click to chatFragmentHelper first. Since that is this activity and it returns
     * false, the switch below always runs: gallery, camera or map.
     */
    class MyItemClickListener implements EaseChatExtendMenu.EaseChatExtendMenuItemClickListener {

        @Override
        public void onClick(int itemId, View view) {
            if (chatFragmentHelper != null) {
                if (chatFragmentHelper.onExtendMenuItemClick(itemId, view)) {
                    return;
                }
            }
            switch (itemId) {
                case ITEM_PICTURE:
                    selectPicFromLocal(); // 图库选择图片
                    break;
                case ITEM_TAKE_PICTURE: // 照相
                    selectPicFromCamera();
                    break;
                case ITEM_LOCATION: // 位置
                    startActivityForResult(new Intent(GroupChatActivity.this, EaseBaiduMapActivity.class), REQUEST_CODE_MAP);
                    break;
            }
        }

    }

    /**
     * 照相获取图片
     */
    private void selectPicFromCamera() {
        if (!EaseCommonUtils.isSdcardExist()) {
            Toast.makeText(GroupChatActivity.this, R.string.sd_card_does_not_exist, Toast.LENGTH_SHORT).show();
            return;
        }

        cameraFile = new File(PathUtil.getInstance().getImagePath(), EMClient.getInstance().getCurrentUser() + System.currentTimeMillis() + ".jpg");
        //noinspection ResultOfMethodCallIgnored
        cameraFile.getParentFile().mkdirs();
        startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile)), REQUEST_CODE_CAMERA);
    }

    /**
     * 从图库获取图片
     */
    protected void selectPicFromLocal() {
        Intent intent = new Intent();
        intent.setClass(this,
                ImgFileListActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("canChoseNum", 1);
        intent.putExtras(bundle);
        startActivityForResult(intent, REQUEST_CODE_LOCAL);
    }

    public void setChatFragmentListener(EaseChatFragmentHelper chatFragmentHelper) {
        this.chatFragmentHelper = chatFragmentHelper;
    }

    /**
     * 群聊成员
     */
    class GroupChatMembersAdapter extends BaseAdapter {
        private Context mContext;
        private List<EaseUser> mList;

        public GroupChatMembersAdapter(Context mContext, List<EaseUser> mList) {
            this.mContext = mContext;
            this.mList = mList;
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
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(
                        R.layout.fx_item_grid_user, null);
                holder = new ViewHolder();
                holder.ivAvatar = (ImageView) convertView
                        .findViewById(R.id.iv_avatar);
                holder.ivDel = (ImageView) convertView
                        .findViewById(R.id.iv_delete);
                holder.tvNick = (TextView) convertView
                        .findViewById(R.id.tv_nick);
                // The delete icon is hidden only when a cell is first inflated; recycled cells
                // keep that state because nothing here shows it again.
                holder.ivDel.setVisibility(View.GONE);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Guards against an empty list and null entries, so such cells keep whatever they
            // showed before.
            if (mList != null && mList.size() > 0) {
                EaseUser user = mList.get(position);
                if (user != null) {
                    String username = user.getUsername();
                    String usernick = user.getNickName();
                    String useravatar = user.getAvatar();
                    holder.tvNick.setText(usernick);
                    String avatar = RayChatConstant.URL_AVATAR + useravatar;
                    Glide.with(mContext).load(avatar).diskCacheStrategy(DiskCacheStrategy.ALL)
                            .placeholder(R.drawable.fx_default_useravatar).into(holder.ivAvatar);
                }
            }
            return convertView;
        }
    }
}
