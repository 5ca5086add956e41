/*
 * Shows one conversation and sends messages into it through the Hyphenate chat client.
 * onActivityCreated reads the arguments, opens the conversation, wires the list and input menu,
 * and may forward one stored message. onResume registers this fragment as message listener and
 * reloads; onPause unregisters it and stops any voice playback. Sends, send results, received
 * messages and playback changes all end in refresh, which rebuilds the adapter from
 * conversation.getAllMessages and scrolls to the end. Camera and picker results return through
 * onActivityResult and become image, video or file messages.
 */
package com.hyphenate.easeui.ui;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.hyphenate.easeui.EaseConstant;
import com.hyphenate.easeui.controller.EaseUI;
import com.hyphenate.easeui.domain.EaseEmojicon;
import com.hyphenate.easeui.utils.EaseCommonUtils;
import com.hyphenate.easeui.utils.EaseSmileUtils;
import com.hyphenate.easeui.widget.EaseChatExtendMenu;
import com.hyphenate.easeui.widget.EaseChatInputMenu;
import com.hyphenate.easeui.widget.EaseVoiceRecorderView;
import com.bumptech.glide.Glide;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMFileMessageBody;
import com.hyphenate.chat.EMImageMessageBody;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMMessageListener;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.chat.EMVideoMessageBody;
import com.hyphenate.chat.EMVoiceMessageBody;
import com.hyphenate.easeui.R;
import com.hyphenate.util.DateUtils;
import com.hyphenate.util.FileUtils;
import com.hyphenate.util.PathUtil;
import com.talvinor.raychat.morepictures.ImgFileListActivity;
import com.talvinor.raychat.ui.ImageGridActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 单聊和群聊页:消息列表和输入栏。参数userId、chatType(2为群聊)和forward_msg_id(打开时把这条消息转发给对方)
 */
public class EaseChatFragment extends Fragment implements EMMessageListener {

    /**
     * 打开的聊天页的录音控件;来电和会议邀请时结束并发送正在进行的录音
     */
    public static EaseVoiceRecorderView voiceRecorderView;

    /**
     * Request codes for startActivityForResult, matched in onActivityResult. The ITEM ids below
     * use the same numbers for the matching menu entries.
     */
    protected static final int REQUEST_CODE_CAMERA = 2;
    protected static final int REQUEST_CODE_LOCAL = 3;
    protected static final int REQUEST_CODE_SELECT_VIDEO = 11;
    protected static final int REQUEST_CODE_SELECT_FILE = 12;

    private static final int ITEM_TAKE_PICTURE = 1;
    private static final int ITEM_PICTURE = 2;
    private static final int ITEM_VIDEO = 11;
    private static final int ITEM_FILE = 12;
    /**
     * These three arrays run in parallel: index i gives the label, icon and id of one extend menu
     * item. They must keep the same length and order.
     */
    private final int[] itemStrings = {R.string.attach_take_pic, R.string.attach_picture, R.string.attach_video, R.string.attach_file};
    private final int[] itemdrawables = {R.drawable.ease_chat_takepic_selector, R.drawable.ease_chat_image_selector,
            R.drawable.ease_chat_video_selector, R.drawable.ease_chat_file_selector};
    private final int[] itemIds = {ITEM_TAKE_PICTURE, ITEM_PICTURE, ITEM_VIDEO, ITEM_FILE};

    /**
     * Conversation id: the peer's user id in a single chat, or the group id in a group chat.
     * onMessageReceived compares incoming ids against it.
     */
    protected String toChatUsername;
    protected int chatType;
    protected EMConversation conversation;
    protected ListView listView;
    protected EaseChatInputMenu inputMenu;
    private ArrayAdapter<EMMessage> adapter;
    private EaseChatFragmentHelper chatFragmentHelper;
    /**
     * Target file of the current camera capture. It must survive until onActivityResult, where its
     * existence decides whether a photo was taken.
     */
    private File cameraFile;
    /**
     * The one active voice player, and the id of the message it plays. Both are null when nothing
     * is playing. The adapter reads playingMsgId to pick the speaker symbol.
     */
    private MediaPlayer player;
    private String playingMsgId;

    /**
     * 宿主页面处理的钩子
     */
    public interface EaseChatFragmentHelper {
        /**
         * 发送前设置消息的扩展属性
         */
        void onSetMessageAttributes(EMMessage message);

        /**
         * 长按消息
         */
        void onMessageBubbleLongClick(EMMessage message);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The helper is optional. If the host activity does not implement it, message attributes
        // and long clicks are simply not passed on.
        if (activity instanceof EaseChatFragmentHelper) {
            chatFragmentHelper = (EaseChatFragmentHelper) activity;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ease_fragment_chat, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle args = getArguments();
        toChatUsername = args.getString(EaseConstant.EXTRA_USER_ID);
        // Any chat type other than CHATTYPE_GROUP opens a one-to-one conversation.
        chatType = args.getInt(EaseConstant.EXTRA_CHAT_TYPE, EaseConstant.CHATTYPE_SINGLE);
        // The last argument asks the SDK to create the conversation when none exists. Later
        // methods then use conversation without a null check.
        conversation = EMClient.getInstance().chatManager().getConversation(toChatUsername, chatType == EaseConstant.CHATTYPE_GROUP
                ? EMConversation.EMConversationType.GroupChat : EMConversation.EMConversationType.Chat, true);
        // Opening the screen clears the unread count.
        conversation.markAllMessagesAsRead();

        listView = (ListView) getView().findViewById(R.id.list);
        adapter = new MessageAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onMessageClick(adapter.getItem(position));
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                if (chatFragmentHelper != null) {
                    chatFragmentHelper.onMessageBubbleLongClick(adapter.getItem(position));
                }
                // Returning true consumes the long press, so no item click follows it.
                return true;
            }
        });

        // Kept in the static field so other code can finish an ongoing recording. onDestroy clears
        // the field only while it still belongs to this activity.
        voiceRecorderView = (EaseVoiceRecorderView) getView().findViewById(R.id.voice_recorder);
        inputMenu = (EaseChatInputMenu) getView().findViewById(R.id.input_menu);
        EaseChatExtendMenu.EaseChatExtendMenuItemClickListener extendMenuItemClickListener = new EaseChatExtendMenu.EaseChatExtendMenuItemClickListener() {
            @Override
            public void onClick(int itemId, View view) {
                onExtendMenuItemClick(itemId);
            }
        };
        for (int i = 0; i < itemStrings.length; i++) {
            inputMenu.registerExtendMenuItem(itemStrings[i], itemdrawables[i], itemIds[i], extendMenuItemClickListener);
        }
        inputMenu.init(null);
        inputMenu.setChatInputMenuListener(new EaseChatInputMenu.ChatInputMenuListener() {
            @Override
            public void onSendMessage(String content) {
                // Blank or whitespace-only input is dropped. Any other text is sent as typed,
                // without trimming.
                if (content.trim().length() > 0) {
                    sendMessage(EMMessage.createTxtSendMessage(content, toChatUsername));
                }
            }

            @Override
            public boolean onPressToSpeakBtnTouch(View v, MotionEvent event) {
                return voiceRecorderView.onPressToSpeakBtnTouch(v, event, new EaseVoiceRecorderView.EaseVoiceRecorderCallback() {
                    @Override
                    public void onVoiceRecordComplete(String voiceFilePath, int voiceTimeLength) {
                        sendMessage(EMMessage.createVoiceSendMessage(voiceFilePath, voiceTimeLength, toChatUsername));
                    }
                });
            }

            @Override
            public void onBigExpressionClicked(EaseEmojicon emojicon) {
                // A big expression goes out as a text message holding its name in brackets: a name
                // "abc" is sent as "[abc]".
                sendMessage(EMMessage.createTxtSendMessage("[" + emojicon.getName() + "]", toChatUsername));
            }
        });

        String forwardMsgId = args.getString("forward_msg_id");
        // Forwards only on first creation. After a configuration change savedInstanceState is
        // non-null, so the same message is not sent a second time.
        if (savedInstanceState == null && forwardMsgId != null) {
            forwardMessage(forwardMsgId);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The listener is registered only while the fragment is resumed, matching the removal in
        // onPause, so a paused screen gets no callbacks.
        EMClient.getInstance().chatManager().addMessageListener(this);
        // Marks read again on each resume, to cover messages that arrived while the screen was
        // paused.
        conversation.markAllMessagesAsRead();
        refresh();
    }

    @Override
    public void onPause() {
        super.onPause();
        EMClient.getInstance().chatManager().removeMessageListener(this);
        stopVoice();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A chat screen opened later may already have replaced the static field. Comparing the
        // view's context with this activity keeps that newer view.
        if (voiceRecorderView != null && voiceRecorderView.getContext() == getActivity()) {
            voiceRecorderView = null;
        }
    }

    @Override
    public void onMessageReceived(List<EMMessage> messages) {
        for (EMMessage message : messages) {
            // A group message belongs to its recipient group, a single-chat message to its sender.
            // For example, a message from user b to group g counts for g.
            String conversationId = message.getChatType() == EMMessage.ChatType.GroupChat ? message.getTo() : message.getFrom();
            if (toChatUsername.equals(conversationId)) {
                conversation.markAllMessagesAsRead();
                // Callbacks may arrive off the main thread, so the refresh is posted to the UI
                // thread.
                refreshOnUiThread();
                // One match is enough: the whole list is reloaded anyway, so the loop stops at the
                // first message for this conversation.
                return;
            }
        }
    }

    @Override
    public void onCmdMessageReceived(List<EMMessage> messages) {
    }

    /**
     * Sets the chat type and the host's attributes before handing the message to the SDK, so both
     * are part of what is sent. The status callback refreshes on success or error to update the
     * status line. The final refresh shows the new message right away in its sending state.
     */
    protected void sendMessage(EMMessage message) {
        // New messages are created as single-chat messages, so group chats must switch the type
        // here.
        if (chatType == EaseConstant.CHATTYPE_GROUP) {
            message.setChatType(EMMessage.ChatType.GroupChat);
        }
        if (chatFragmentHelper != null) {
            chatFragmentHelper.onSetMessageAttributes(message);
        }
        message.setMessageStatusCallback(new EMCallBack() {
            @Override
            public void onSuccess() {
                refreshOnUiThread();
            }

            @Override
            public void onError(int code, String error) {
                refreshOnUiThread();
            }

            @Override
            public void onProgress(int progress, String status) {
            }
        });
        EMClient.getInstance().chatManager().sendMessage(message);
        refresh();
    }

    /**
     * 把这条消息以同样的内容发给当前对方
     */
    protected void forwardMessage(String forwardMsgId) {
        EMMessage message = EMClient.getInstance().chatManager().getMessage(forwardMsgId);
        // An unknown id makes forwarding a no-op.
        if (message == null) {
            return;
        }
        // Each supported type is rebuilt as a new message from the original's local path, or its
        // text for TXT. Any other type is skipped without sending.
        switch (message.getType()) {
            case TXT:
                sendMessage(EMMessage.createTxtSendMessage(((EMTextMessageBody) message.getBody()).getMessage(), toChatUsername));
                break;
            case IMAGE:
                // false means the image is not flagged to be sent as the original.
                sendMessage(EMMessage.createImageSendMessage(((EMImageMessageBody) message.getBody()).getLocalUrl(), false, toChatUsername));
                break;
            case VOICE:
                EMVoiceMessageBody voice = (EMVoiceMessageBody) message.getBody();
                sendMessage(EMMessage.createVoiceSendMessage(voice.getLocalUrl(), voice.getLength(), toChatUsername));
                break;
            case VIDEO:
                EMVideoMessageBody video = (EMVideoMessageBody) message.getBody();
                sendMessage(EMMessage.createVideoSendMessage(video.getLocalUrl(), video.getLocalThumb(), video.getDuration(), toChatUsername));
                break;
            case FILE:
                sendMessage(EMMessage.createFileSendMessage(((EMFileMessageBody) message.getBody()).getLocalUrl(), toChatUsername));
                break;
            default:
                break;
        }
    }

    protected void onExtendMenuItemClick(int itemId) {
        switch (itemId) {
            case ITEM_TAKE_PICTURE:
                // Without external storage there is nowhere for the camera to write, so the
                // capture is not started.
                if (!EaseCommonUtils.isSdcardExist()) {
                    Toast.makeText(getActivity(), R.string.sd_card_does_not_exist, Toast.LENGTH_SHORT).show();
                    return;
                }
                // The file name is the current user id followed by the current millis: user u1 at
                // 12345 gives u112345.jpg. The path is kept in cameraFile because the camera is
                // told to write to EXTRA_OUTPUT.
                cameraFile = new File(PathUtil.getInstance().getImagePath(), EMClient.getInstance().getCurrentUser() + System.currentTimeMillis() + ".jpg");
                startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile)), REQUEST_CODE_CAMERA);
                break;
            case ITEM_PICTURE:
                // The multi-image picker is allowed up to 9 selections. Their paths come back in
                // the "files" extra.
                startActivityForResult(new Intent(getActivity(), ImgFileListActivity.class).putExtra("canChoseNum", 9), REQUEST_CODE_LOCAL);
                break;
            case ITEM_VIDEO:
                startActivityForResult(new Intent(getActivity(), ImageGridActivity.class), REQUEST_CODE_SELECT_VIDEO);
                break;
            case ITEM_FILE:
                // Accepts any MIME type, limited to openable content so the returned uri can be
                // read as a stream.
                startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("*/*").addCategory(Intent.CATEGORY_OPENABLE), REQUEST_CODE_SELECT_FILE);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed pick sends nothing.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        if (requestCode == REQUEST_CODE_CAMERA) {
            // An existing file is the sign that the camera actually wrote a photo.
            if (cameraFile != null && cameraFile.exists()) {
                sendMessage(EMMessage.createImageSendMessage(cameraFile.getPath(), false, toChatUsername));
            }
        } else if (requestCode == REQUEST_CODE_LOCAL && data != null) {
            // Each selected path becomes its own image message, in the order returned.
            for (String path : data.getStringArrayListExtra("files")) {
                sendMessage(EMMessage.createImageSendMessage(path, false, toChatUsername));
            }
        } else if (requestCode == REQUEST_CODE_SELECT_VIDEO && data != null) {
            String videoPath = data.getStringExtra("path");
            // Each pick gets a freshly named thumbnail, so earlier thumbnails are not overwritten.
            File thumb = new File(PathUtil.getInstance().getVideoPath(), "thvideo" + System.currentTimeMillis() + ".jpg");
            try (OutputStream out = new FileOutputStream(thumb)) {
                // Any failure here, including a null bitmap when no frame can be read, lands in
                // the catch. The half-written jpg is deleted there, and the video is still sent.
                android.media.ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Images.Thumbnails.MINI_KIND)
                        .compress(android.graphics.Bitmap.CompressFormat.JPEG, 80, out);
            } catch (Exception e) {
                thumb.delete();
            }
            // The "dur" extra is divided by 1000 into whole seconds: 65432 becomes 65. A missing
            // extra gives 0.
            sendMessage(EMMessage.createVideoSendMessage(videoPath, thumb.getPath(), data.getIntExtra("dur", 0) / 1000, toChatUsername));
        } else if (requestCode == REQUEST_CODE_SELECT_FILE && data != null && data.getData() != null) {
            File file = fileOf(data.getData());
            if (file == null || !file.exists()) {
                Toast.makeText(getActivity(), R.string.File_does_not_exist, Toast.LENGTH_SHORT).show();
            } else if (file.length() > 10 * 1024 * 1024) {
                Toast.makeText(getActivity(), R.string.The_file_is_not_greater_than_10_m, Toast.LENGTH_SHORT).show();
            } else {
                sendMessage(EMMessage.createFileSendMessage(file.getPath(), toChatUsername));
            }
        }
    }

    /**
     * 选中的文件;内容提供者给的文件先复制到文件目录
     */
    private File fileOf(Uri uri) {
        // A file uri names a real path and is used directly. Other schemes are copied into the
        // files folder, so the message can be sent from a local path.
        if ("file".equals(uri.getScheme())) {
            return new File(uri.getPath());
        }
        // Fallback name, such as file12345, used when the provider returns no row.
        String name = "file" + System.currentTimeMillis();
        try (Cursor cursor = getActivity().getContentResolver().query(uri, null, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                // Wrapping the name in File and taking getName keeps only the last segment of the
                // display name. The copy therefore lands directly in the files folder.
                name = new File(cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME))).getName();
            }
        }
        // An earlier copy with the same name is overwritten.
        File file = new File(PathUtil.getInstance().getFilePath(), name);
        try (InputStream in = getActivity().getContentResolver().openInputStream(uri); OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            // Copies in 8 KB chunks until read returns -1 at the end of the stream.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        } catch (Exception e) {
            // Any open, read or write error returns null, which onActivityResult reports as a
            // missing file.
            return null;
        }
        return file;
    }

    private void onMessageClick(EMMessage message) {
        if (message.getType() == EMMessage.Type.IMAGE) {
            showImage(message);
        } else if (message.getType() == EMMessage.Type.VIDEO) {
            // Opens a pager over every image and video in the conversation, in list order,
            // starting at this message's index in that list.
            ArrayList<EMMessage> media = new ArrayList<EMMessage>();
            for (EMMessage m : conversation.getAllMessages()) {
                if (m.getType() == EMMessage.Type.IMAGE || m.getType() == EMMessage.Type.VIDEO) {
                    media.add(m);
                }
            }
            startActivity(new Intent(getActivity(), EaseShowVideoAndImageActivity.class).putParcelableArrayListExtra("messages", media)
                    .putExtra("position", media.indexOf(message)));
        } else if (message.getType() == EMMessage.Type.FILE) {
            // A file already on the device is opened directly. Otherwise the message is handed to
            // a screen that shows it as a normal file.
            File file = new File(((EMFileMessageBody) message.getBody()).getLocalUrl());
            if (file.exists()) {
                FileUtils.openFile(file, getActivity());
            } else {
                startActivity(new Intent(getActivity(), EaseShowNormalFileActivity.class).putExtra("msg", message));
            }
        } else if (message.getType() == EMMessage.Type.VOICE) {
            playVoice(message);
        }
    }

    /**
     * 会话里有多张图时左右滑动看全部,否则只看这一张
     */
    private void showImage(EMMessage message) {
        String path = ((EMImageMessageBody) message.getBody()).getLocalUrl();
        ArrayList<EMImageMessageBody> images = new ArrayList<EMImageMessageBody>();
        for (EMMessage m : conversation.getAllMessages()) {
            // Only images whose local file exists go into the swipe list, so its size counts
            // viewable images.
            if (m.getType() == EMMessage.Type.IMAGE && new File(((EMImageMessageBody) m.getBody()).getLocalUrl()).exists()) {
                images.add((EMImageMessageBody) m.getBody());
            }
        }
        // Example: with two viewable images and an existing tapped file, the swipe viewer opens.
        // With one, the single viewer gets a file uri. If the tapped file is missing, the single
        // viewer gets the raw path under "localUrl".
        if (images.size() > 1 && new File(path).exists()) {
            startActivity(new Intent(getActivity(), BigChatActivity.class).putParcelableArrayListExtra("bigchat", images).putExtra("uri", path));
        } else if (new File(path).exists()) {
            startActivity(new Intent(getActivity(), EaseShowBigImageActivity.class).putExtra("uri", Uri.fromFile(new File(path))));
        } else {
            startActivity(new Intent(getActivity(), EaseShowBigImageActivity.class).putExtra("localUrl", path));
        }
    }

    private void playVoice(EMMessage message) {
        // Captured before stopVoice clears playingMsgId. Tapping the message that is playing stops
        // it; tapping another stops the current one and starts the new one.
        boolean same = message.getMsgId().equals(playingMsgId);
        stopVoice();
        if (same) {
            return;
        }
        File file = new File(((EMVoiceMessageBody) message.getBody()).getLocalUrl());
        if (!file.exists()) {
            Toast.makeText(getActivity(), R.string.File_does_not_exist, Toast.LENGTH_SHORT).show();
            return;
        }
        AudioManager audioManager = (AudioManager) getActivity().getSystemService(Activity.AUDIO_SERVICE);
        // Speaker on uses normal mode and the ring stream. Speaker off uses in-call mode and the
        // voice-call stream, so sound comes from the earpiece.
        boolean speaker = EaseUI.getInstance().getSettingsProvider().isSpeakerOpened();
        audioManager.setSpeakerphoneOn(speaker);
        audioManager.setMode(speaker ? AudioManager.MODE_NORMAL : AudioManager.MODE_IN_CALL);
        player = new MediaPlayer();
        try {
            player.setAudioStreamType(speaker ? AudioManager.STREAM_RING : AudioManager.STREAM_VOICE_CALL);
            player.setDataSource(file.getPath());
            player.prepare();
            // On completion stopVoice releases the player, resets the audio mode and redraws the
            // list.
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    stopVoice();
                }
            });
            player.start();
            // Set only after start succeeds, so a failed prepare leaves no row marked as playing.
            playingMsgId = message.getMsgId();
        } catch (Exception e) {
            // Any setup failure releases the player and restores normal audio mode.
            stopVoice();
        }
        // Redraws so the playing row shows the speaker symbol.
        refresh();
    }

    private void stopVoice() {
        if (player != null) {
            player.release();
            player = null;
            // getActivity is null once the fragment is detached, for example when playback
            // completes after leaving the screen. The mode reset is then skipped.
            if (getActivity() != null) {
                ((AudioManager) getActivity().getSystemService(Activity.AUDIO_SERVICE)).setMode(AudioManager.MODE_NORMAL);
            }
        }
        // Cleared even when no player exists, so every row redraws as idle.
        playingMsgId = null;
        refresh();
    }

    private void refreshOnUiThread() {
        Activity activity = getActivity();
        // A detached fragment has no activity, so late callbacks are dropped.
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    refresh();
                }
            });
        }
    }

    protected void refresh() {
        // The adapter is built in onActivityCreated; calls before that do nothing.
        if (adapter == null) {
            return;
        }
        // Rebuilds the whole list from the conversation rather than patching single rows.
        adapter.clear();
        adapter.addAll(conversation.getAllMessages());
        // Scrolls to the last row so the newest message is visible.
        listView.setSelection(adapter.getCount() - 1);
    }

    /**
     * 消息行:收到的靠左、发出的靠右;文字、图片、语音、视频和文件
     */
    private class MessageAdapter extends ArrayAdapter<EMMessage> {

        MessageAdapter() {
            // Resource 0 is never inflated, because getView inflates every row itself.
            super(getActivity(), 0);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled, so every view below is set on each call and nothing carries over
            // from the previous message.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.ease_row_message, parent, false);
            }
            EMMessage message = getItem(position);
            boolean send = message.direct() == EMMessage.Direct.SEND;
            TextView timestamp = (TextView) convertView.findViewById(R.id.timestamp);
            timestamp.setText(DateUtils.getTimestampString(new Date(message.getMsgTime())));
            // A time header shows on the first row, and wherever more than five minutes (300000
            // ms) passed since the previous message. Gaps of 4 and 6 minutes give hidden, then
            // shown.
            timestamp.setVisibility(position == 0 || message.getMsgTime() - getItem(position - 1).getMsgTime() > 5 * 60 * 1000 ? View.VISIBLE : View.GONE);
            ((LinearLayout) convertView.findViewById(R.id.row)).setGravity(send ? Gravity.END : Gravity.START);
            convertView.findViewById(R.id.iv_userhead).setVisibility(send ? View.GONE : View.VISIBLE);
            convertView.findViewById(R.id.iv_userhead_send).setVisibility(send ? View.VISIBLE : View.GONE);
            TextView nick = (TextView) convertView.findViewById(R.id.tv_userid);
            // The sender name shows only on received group messages. It comes from the nickName
            // attribute, or falls back to the sender id.
            nick.setVisibility(!send && chatType == EaseConstant.CHATTYPE_GROUP ? View.VISIBLE : View.GONE);
            nick.setText(message.getStringAttribute("nickName", message.getFrom()));
            convertView.findViewById(R.id.bubble).setBackgroundResource(send ? R.drawable.ease_chatto_bg : R.drawable.ease_chatfrom_bg);
            TextView content = (TextView) convertView.findViewById(R.id.tv_chatcontent);
            ImageView image = (ImageView) convertView.findViewById(R.id.image);
            String text = null;
            String imagePath = null;
            switch (message.getType()) {
                case TXT:
                    content.setText(EaseSmileUtils.getSmiledText(getContext(), ((EMTextMessageBody) message.getBody()).getMessage()));
                    break;
                case IMAGE:
                    imagePath = ((EMImageMessageBody) message.getBody()).getLocalUrl();
                    break;
                case VOICE:
                    // Example: a 7-second voice message that is playing shows "🔊 7''".
                    text = (message.getMsgId().equals(playingMsgId) ? "🔊 " : "🔈 ") + ((EMVoiceMessageBody) message.getBody()).getLength() + "''";
                    break;
                case VIDEO:
                    imagePath = ((EMVideoMessageBody) message.getBody()).getLocalThumb();
                    text = "▶ " + ((EMVideoMessageBody) message.getBody()).getDuration() + "''";
                    break;
                case FILE:
                    EMFileMessageBody file = (EMFileMessageBody) message.getBody();
                    text = "📄 " + file.getFileName() + " (" + android.text.format.Formatter.formatFileSize(getContext(), file.getFileSize()) + ")";
                    break;
                default:
                    break;
            }
            // TXT already set its smiley text, so only other types take text here. An unlisted
            // type clears the text to null.
            if (message.getType() != EMMessage.Type.TXT) {
                content.setText(text);
            }
            // Image rows show only the picture. Video rows show the thumbnail and the duration
            // together.
            content.setVisibility(message.getType() == EMMessage.Type.IMAGE ? View.GONE : View.VISIBLE);
            image.setVisibility(imagePath != null ? View.VISIBLE : View.GONE);
            if (imagePath != null) {
                Glide.with(getContext()).load(new File(imagePath)).placeholder(R.drawable.ease_default_image).into(image);
            }
            TextView status = (TextView) convertView.findViewById(R.id.msg_status);
            // The status line shows only on sent messages not yet successful. FAIL reads as send
            // failed; any other status reads as sending.
            status.setVisibility(send && message.status() != EMMessage.Status.SUCCESS ? View.VISIBLE : View.GONE);
            status.setText(message.status() == EMMessage.Status.FAIL ? R.string.send_fail : R.string.sending);
            return convertView;
        }
    }
}
