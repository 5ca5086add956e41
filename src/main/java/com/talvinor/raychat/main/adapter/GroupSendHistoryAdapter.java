/*
 * Shows a paged list of past bulk-sent messages. Each row shows the send time, a body drawn as
 * text, image or voice clip depending on the stored type, and a grid of recipients looked up
 * through UserDao from a comma-separated member string. Taps on a row resend to the same people,
 * open the image full-screen, play the voice file, ask the host GroupSendHistoryActivity for a
 * delete dialog, or expand the recipient grid past twelve. One MediaPlayer and one frame animation
 * are shared by all rows, so only one clip plays at a time. updateAdapter replaces the rows for
 * page 0 and appends them for later pages.
 */
package com.talvinor.raychat.main.adapter;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.Spannable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.hyphenate.easeui.controller.EaseUI;
import com.hyphenate.easeui.domain.EaseUser;
import com.hyphenate.easeui.ui.EaseShowBigImageActivity;
import com.hyphenate.easeui.utils.EaseSmileUtils;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.util.DateUtils;
import com.talvinor.raychat.R;
import com.talvinor.raychat.db.UserDao;
import com.talvinor.raychat.domain.GroupSendMessage;
import com.talvinor.raychat.main.RayChatConstant;
import com.talvinor.raychat.main.activity.GroupChatActivity;
import com.talvinor.raychat.main.activity.GroupSendHistoryActivity;
import com.talvinor.raychat.widget.CustomGridView;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 处理群发记录内容的适配器
 */
public class GroupSendHistoryAdapter extends BaseAdapter{

    /**
     * Used to inflate rows, load images, open UserDao, start activities and get the audio service;
     * a row tap casts it to GroupSendHistoryActivity, so the adapter expects to be built with that
     * activity.
     */
    private Context mContext;
    /**
     * The constructor stores the caller's list itself, not a copy, so the clear and addAll calls
     * in updateAdapter act on that same list.
     */
    private List<GroupSendMessage> mList = new ArrayList<>();
    /**
     * Frame animation on the icon of the clip now playing; stopPlayVoice stops it.
     */
    public AnimationDrawable voiceAnimation;
    /**
     * Player shared by every row. playVoice stops and releases the old one before it makes a new
     * one, and the field is set back to null when a clip completes or fails.
     */
    public MediaPlayer mediaPlayer;
    /**
     * Holder of the row bound most recently in getView; the voice click only checks that it is
     * non-null.
     */
    public ViewHolder viewHolder;
    /**
     * Holds the last recipient adapter created. Each row gets its own adapter, and the more button
     * reads it from the row's grid, not from this field.
     */
    private GroupSendHistoryBaseAdapter mAdapter;
    /**
     * Scratch value for the more button. It is copied from the tapped row's grid adapter before it
     * is flipped, so no row state lives here.
     */
    private boolean isShowMoreMembers = false;

    public GroupSendHistoryAdapter(Context mContext,List<GroupSendMessage> list){
        this.mContext = mContext;
        this.mList = list;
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
        // Standard view-holder reuse: views are looked up once per inflated row and kept in the
        // tag, so a recycled row skips findViewById.
        if(convertView == null){
            holder = new ViewHolder();
            viewHolder = holder;
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_group_send_history,parent,false);
            holder.group_send_history_timestamp = (TextView) convertView.findViewById(R.id.group_send_history_timestamp);
            holder.group_send_history_personNum = (TextView) convertView.findViewById(R.id.group_send_history_personNum);
            holder.group_send_history_more = (TextView) convertView.findViewById(R.id.group_send_history_more);
            holder.group_send_history_person = (TextView) convertView.findViewById(R.id.group_send_history_person);
            holder.group_send_history_content = (TextView) convertView.findViewById(R.id.group_send_history_content);
            holder.group_send_history_pic = (ImageView) convertView.findViewById(R.id.group_send_history_pic);
            holder.voice_length = (TextView) convertView.findViewById(R.id.tv_length);
            holder.group_send_history_reset = (TextView) convertView.findViewById(R.id.group_send_history_reset);
            holder.group_send_history_voice = (LinearLayout) convertView.findViewById(R.id.group_send_history_voice);
            holder.voice_bubble = (RelativeLayout) convertView.findViewById(R.id.voice_bubble);
            holder.iv_voice = (ImageView) convertView.findViewById(R.id.iv_voice);
            holder.group_send_history_gv = (CustomGridView) convertView.findViewById(R.id.group_send_history_gv);
            // Four columns, so the collapsed cap of twelve recipients fills three grid rows.
            holder.group_send_history_gv.setNumColumns(4);
            holder.group_send_history_gv.setVerticalSpacing(5);
            holder.group_send_history_gv.setHorizontalSpacing(5);
            holder.group_send_history_gv.setGravity(Gravity.CENTER);
            holder.group_send_history_gv.setVerticalScrollBarEnabled(false);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
            viewHolder = holder;
        }

        final GroupSendMessage message = (GroupSendMessage) mList.get(position);
        if (message != null){
            // msgtime is parsed as milliseconds since the epoch; a value that isn't a decimal long
            // throws NumberFormatException while binding.
            holder.group_send_history_timestamp.setText(DateUtils.getTimestampString(new Date(Long.parseLong(message.getMsgtime()))));
            // The type is compared with the string form of the EMMessage.Type constant. Each
            // branch shows its own view and hides the other two, because a recycled row may have
            // shown a different type.
            if (message.getMsgtype().equals(String.valueOf(EMMessage.Type.TXT))){
                holder.group_send_history_content.setVisibility(View.VISIBLE);
                holder.group_send_history_pic.setVisibility(View.GONE);
                holder.group_send_history_voice.setVisibility(View.GONE);
                if (message.getMsgbody() != null){
                    // Runs the body through EaseSmileUtils so smiley codes are drawn as image
                    // spans.
                    Spannable span = EaseSmileUtils.getSmiledText(mContext, message.getMsgbody());
                    holder.group_send_history_content.setText(span, TextView.BufferType.SPANNABLE);
                }
            }else if (message.getMsgtype().equals(String.valueOf(EMMessage.Type.IMAGE))){
                holder.group_send_history_pic.setVisibility(View.VISIBLE);
                holder.group_send_history_content.setVisibility(View.GONE);
                holder.group_send_history_voice.setVisibility(View.GONE);
                if (message.getMsgbody() != null){
                    // The body is handed to Glide as the image source, with both source and
                    // resized images cached on disk; the app logo shows while it loads and stands
                    // in when the body is null.
                    Glide.with(mContext)
                            .load(message.getMsgbody())
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .placeholder(R.drawable.app_logo)
                            .into(holder.group_send_history_pic);
                }else{
                    holder.group_send_history_pic.setImageDrawable(mContext.getResources().getDrawable(R.drawable.app_logo));
                }

            }else if (message.getMsgtype().equals(String.valueOf(EMMessage.Type.VOICE))){
                holder.group_send_history_voice.setVisibility(View.VISIBLE);
                holder.group_send_history_pic.setVisibility(View.GONE);
                holder.group_send_history_content.setVisibility(View.GONE);
                // The length is shown as a bare number. The icon is reset to the still drawable
                // because a recycled row may still hold the running animation.
                holder.voice_length.setText(""+message.getLength());
                holder.iv_voice.setImageResource(R.drawable.ease_chatto_voice_playing);
            }

            if (message.getMsgmembers() != null && !"".equals(message.getMsgmembers())){
                // Example: "a,b,c" splits into 3, so the label reads "3位收信人:" and more stays
                // hidden; 13 names show more while the grid lists 12. The label counts the raw
                // split pieces, but the grid lists only the names UserDao finds.
                if (message.getMsgmembers().contains(",")){
                    String[] members = message.getMsgmembers().split(",");
                    if (members != null && members.length > 0){
                        if (members.length > 12){
                            holder.group_send_history_more.setVisibility(View.VISIBLE);
                        }else{
                            holder.group_send_history_more.setVisibility(View.GONE);
                        }
                        holder.group_send_history_personNum.setText(members.length + "位收信人:");
                        // A fresh adapter is made on every bind, starting collapsed, so a row that
                        // is rebound loses its expanded state.
                        mAdapter = new GroupSendHistoryBaseAdapter(mContext,getContactUser(members),false);
                        holder.group_send_history_gv.setAdapter(mAdapter);
                        mAdapter.notifyDataSetChanged();
                    }
                }else{
                    holder.group_send_history_more.setVisibility(View.GONE);
                    String []members = {message.getMsgmembers()};
                    holder.group_send_history_personNum.setText(1 + "位收信人:");
                    mAdapter = new GroupSendHistoryBaseAdapter(mContext,getContactUser(members),false);
                    holder.group_send_history_gv.setAdapter(mAdapter);
                    mAdapter.notifyDataSetChanged();
                }
            }
            // Resend splits the member string again; getUsername drops empty pieces, and the list
            // is passed under "groupsendids".
            holder.group_send_history_reset.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext,GroupChatActivity.class);
                    intent.putStringArrayListExtra("groupsendids",getUsername(message.getMsgmembers().split(",")));
                    mContext.startActivity(intent);
                }
            });

            holder.group_send_history_pic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is set on every row, so the type is checked again. An existing
                    // local file is passed as a Uri under "uri"; otherwise the raw body is passed
                    // as "localUrl".
                    if (message.getMsgtype().equals(String.valueOf(EMMessage.Type.IMAGE))){
                        Intent intent = new Intent(mContext,EaseShowBigImageActivity.class);
                        File file = new File(message.getMsgbody());
                        if (file.exists()) {
                            Uri uri = Uri.fromFile(file);
                            intent.putExtra("uri", uri);
                        } else {
                            intent.putExtra("localUrl",message.getMsgbody());
                        }
                        mContext.startActivity(intent);
                    }

                }
            });

            holder.voice_bubble.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes this row's own icon, which is captured from holder, so the animation
                    // runs on the tapped bubble even after other rows have been bound.
                    if (message.getMsgtype().equals(String.valueOf(EMMessage.Type.VOICE)) && viewHolder != null){
                        playVoice(message.getMsgbody(),holder.iv_voice);
                    }
                }
            });

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap on the whole row asks the host activity to confirm deleting this
                    // message by its id.
                    showDeleteGroupSendDialog(message);
                }
            });

            holder.group_send_history_more.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each tap flips this row's grid between the capped list and the full list.
                    GroupSendHistoryBaseAdapter rowAdapter = (GroupSendHistoryBaseAdapter) holder.group_send_history_gv.getAdapter();
                    // The state is read from the adapter on the tapped row's grid, so each row
                    // keeps its own expanded flag.
                    isShowMoreMembers = rowAdapter.isShowMore;
                    if (isShowMoreMembers){
                        isShowMoreMembers = false;
                    }else{
                        isShowMoreMembers = true;
                    }

                    rowAdapter.showMoreMembers(isShowMoreMembers);
                }
            });
        }


        return convertView;
    }

    /**
     * Casts the context, so an adapter built with any other context throws ClassCastException on a
     * row tap.
     */
    private void showDeleteGroupSendDialog(GroupSendMessage message) {
        GroupSendHistoryActivity activity = (GroupSendHistoryActivity) mContext;
        activity.showDeleteGroupSendDialog(message.getMsgid());
    }

    /**
     * Recipient grid for one row: getCount caps the list at twelve until showMoreMembers(true) is
     * called.
     */
    class GroupSendHistoryBaseAdapter extends BaseAdapter{
        private Context mContext;
        private List<EaseUser> memberList = new ArrayList<>();
        /**
         * Read directly by the outer adapter's more button to decide which way to toggle.
         */
        private boolean isShowMore = false;
        public GroupSendHistoryBaseAdapter(Context context,List<EaseUser> memberLists,boolean isShowMore){
            this.mContext = context;
            this.memberList = memberLists;
            this.isShowMore = isShowMore;
        }

        @Override
        public int getCount() {
            // Example: 20 users show 12 collapsed and 20 expanded; 5 users show 5 either way.
            int size;
            if (isShowMore){
                size = memberList.size();
            }else{
                if (memberList.size() > 12){
                    size = 12;
                }else{
                    size = memberList.size();
                }
            }
            return size;
        }

        @Override
        public Object getItem(int position) {
            return memberList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if(convertView == null){
                convertView = LayoutInflater.from(mContext).inflate(R.layout.fx_item_grid_user,null);
                holder = new ViewHolder();
                holder.ivAvatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
                holder.ivDel = (ImageView) convertView.findViewById(R.id.iv_delete);
                holder.tvNick = (TextView) convertView.findViewById(R.id.tv_nick);
                // The delete badge from the shared grid layout is always hidden, so this grid is
                // read-only.
                holder.ivDel.setVisibility(View.GONE);
                convertView.setTag(holder);
            }else{
                holder = (ViewHolder) convertView.getTag();
            }

            if (memberList != null && memberList.size() > 0){

                EaseUser user = memberList.get(position);
                if (user != null){
                    String usernick = user.getNickName();
                    String useravatar = user.getAvatar();
                    holder.tvNick.setText(usernick);
                    // The stored avatar is appended to the URL_AVATAR base to build the address
                    // Glide loads; the default avatar shows until it arrives.
                    final String avatar = RayChatConstant.URL_AVATAR+useravatar;
                    Glide.with(mContext)
                            .load(avatar)
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .placeholder(R.drawable.fx_default_useravatar)
                            .into(holder.ivAvatar);
                }
            }

            return convertView;
        }

        class ViewHolder{
            private ImageView ivAvatar;
            private ImageView ivDel;
            private TextView tvNick;
        }

        /**
         * notifyDataSetChanged makes the grid ask getCount again, so it grows to the full list or
         * shrinks back to twelve.
         */
        public void showMoreMembers(boolean isShowMore){
            this.isShowMore = isShowMore;
            notifyDataSetChanged();
        }
    }

    /**
     * Does nothing unless the path names an existing file. Transient audio focus is taken first.
     * With the speaker setting on, sound goes to the speaker on the music stream; with it off,
     * in-call mode and the voice-call stream route it to the earpiece. prepare is synchronous, so
     * a bad file fails here rather than later.
     */
    private void playVoice(String voiceMsg,ImageView iv_voice) {
        File file=new File(voiceMsg);
        if (file.exists()){
            muteAudioFocus(mContext, true);
            AudioManager audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
            if (mediaPlayer != null) {
                mediaPlayer.stop();
                mediaPlayer.release();
            }
            mediaPlayer = new MediaPlayer();
            if (EaseUI.getInstance().getSettingsProvider().isSpeakerOpened()) {
                audioManager.setMode(AudioManager.MODE_NORMAL);
                audioManager.setSpeakerphoneOn(true);
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            } else {
                audioManager.setSpeakerphoneOn(false);
                audioManager.setMode(AudioManager.MODE_IN_CALL);
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_VOICE_CALL);
            }
            try {
                mediaPlayer.setDataSource(voiceMsg);
                mediaPlayer.prepare();
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        // Releases the finished player, but clears the field and resets the icon
                        // only if it is still the current one, so a clip started since then keeps
                        // playing. The field is nulled first, so stopPlayVoice does not release it
                        // a second time.
                        mp.release();
                        if (mediaPlayer == mp) {
                            mediaPlayer = null;
                            stopPlayVoice(iv_voice);
                        }
                    }
                });
                mediaPlayer.start();
                showAnimation(iv_voice);
            } catch (Exception e) {
                e.printStackTrace();
                // On any failure the half-built player is released and the icon, focus and audio
                // mode are restored.
                if (mediaPlayer != null) {
                    mediaPlayer.release();
                    mediaPlayer = null;
                }
                stopPlayVoice(iv_voice);
            }
        }
    }

    /**
     * Gives audio focus back, returns the audio mode to normal, stops the animation and restores
     * the still icon; the player is stopped and released only if the field is still set.
     */
    private void stopPlayVoice(ImageView iv_voice) {
        muteAudioFocus(mContext, false);
        ((AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE)).setMode(AudioManager.MODE_NORMAL);
        if (voiceAnimation != null) {
            voiceAnimation.stop();
        }
        iv_voice.setImageResource(R.drawable.ease_chatto_voice_playing);
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
        }
    }

    @SuppressLint("ResourceType")
    private void showAnimation(ImageView iv_voice) {
        // The resource is an animation-list under res/anim, which needs the ResourceType
        // suppression. Its drawable is kept so stopPlayVoice can stop it.
        iv_voice.setImageResource(R.anim.voice_to_icon);
        voiceAnimation = (AnimationDrawable) iv_voice.getDrawable();
        voiceAnimation.start();

    }

    /**
     *
     * 申请焦点
     * @param bMute 是否停止背景音乐
     */
    @TargetApi(8)
    public static boolean muteAudioFocus(Context context, boolean bMute) {
        // Returns false for a null context. With bMute true it requests transient focus on the
        // music stream; otherwise it abandons focus. Both pass no listener and return true only
        // when the request is granted. The callers here ignore the result.
        boolean bool = false;
        if (context == null)
            return bool;

        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (bMute) {
            int result = am.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
            if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED){
                bool = true;
            }else{
                bool = false;
            }
        } else
        {
            int result = am.abandonAudioFocus(null);
            if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED){
                bool = true;
            }else{
                bool = false;
            }
        }
        return bool;
    }

    /**
     * A null or empty list changes nothing, even for page 0. Example: with 10 rows, page 1 with 10
     * gives 20, and page 0 with 5 gives 5.
     */
    public void updateAdapter(List<GroupSendMessage> list, int pageIndex) {
        List<GroupSendMessage> curList = new ArrayList<>();
        if (list != null && list.size() > 0){
            if (pageIndex == 0){
                curList.addAll(list);
                mList.clear();
                mList.addAll(curList);
            }else{
                curList.addAll(list);
                mList.addAll(curList);
            }

            notifyDataSetChanged();
        }
    }

    /**
     * Joins the nicknames of the members UserDao finds, skipping empty names, then trims the
     * trailing comma. Example: ["a","","b"] with both found gives "NickA,NickB"; no matches give
     * "".
     */
    private String getContactNick(String[] members) {
        String contactNick = "";
        for (int i = 0; i< members.length; i++){
            if (members[i] != null && !"".equals(members[i])){
                UserDao dao = new UserDao(mContext);
                EaseUser user = dao.getUser(members[i]);
                if (user != null){
                    contactNick += user.getNickName()+",";
                }
            }
        }

        if (contactNick != null && !"".equals(contactNick)){
            contactNick = contactNick.substring(0,contactNick.length()-1);
        }

        return contactNick;
    }

    /**
     * Keeps the split order, skipping empty names and names that have no local user, so the grid
     * can hold fewer entries than the count label shows.
     */
    private List<EaseUser> getContactUser(String[] members){
        List<EaseUser> memberList = new ArrayList<>();
        for (int i = 0; i< members.length; i++){
            if (members[i] != null && !"".equals(members[i])){
                UserDao dao = new UserDao(mContext);
                EaseUser user = dao.getUser(members[i]);
                if (user != null){
                    memberList.add(user);
                }
            }
        }
        return memberList;
    }


    /**
     * Keeps the non-empty names as they are; "a,,b" gives [a, b].
     */
    private ArrayList<String> getUsername(String[] members) {

        ArrayList<String> memberList = new ArrayList<>();
        for (int i = 0; i< members.length; i++){
            if (members[i] != null && !"".equals(members[i])){
                memberList.add(members[i]);
            }
        }

        return memberList;
    }

    /**
     * Views of one history row, stored as the row's tag.
     */
    class ViewHolder{
        private TextView group_send_history_timestamp;
        private TextView group_send_history_more;
        private TextView group_send_history_personNum;
        private TextView group_send_history_person;
        private TextView group_send_history_content;
        private ImageView group_send_history_pic;
        private LinearLayout group_send_history_voice;
        private TextView group_send_history_reset;
        private RelativeLayout voice_bubble;
        private ImageView iv_voice;
        private TextView voice_length;
        private CustomGridView group_send_history_gv;
    }
}
