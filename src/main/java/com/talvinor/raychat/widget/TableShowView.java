/*
 * Shows an incoming video-meeting invitation as a full-width window added through WindowManager at
 * the top of the screen, listing the inviter, the invitation info and the meeting name. fun stores
 * the invitation data and then builds the window, wakes the screen, disables the keyguard and
 * starts ringing or vibrating according to the system ringer mode. A Timer posts to mHandler,
 * which dismisses the window after about ten seconds. The cancel, detail and answer buttons each
 * stop the alarm and remove the window; detail first opens the meeting screen, and answer first
 * joins the meeting. Every one of these exits ends in removeView, which releases the wake lock and
 * re-enables the keyguard.
 */
package com.talvinor.raychat.widget;

import android.Manifest;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.Vibrator;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ainemo.sdk.callback.MakeCallMeetingCallback;
import com.ainemo.sdk.model.Meeting;
import com.ainemo.sdk.model.Result;
import com.ainemo.sdk.model.User;
import com.alibaba.fastjson.JSONObject;
import com.talvinor.raychat.R;
import com.talvinor.raychat.RayChatApplication;
import com.talvinor.raychat.RayChatHelper;
import com.talvinor.raychat.main.activity.MeetingVideoActivity;
import com.talvinor.raychat.main.utils.PermissionUtils;
import com.talvinor.raychat.utils.NemoUtil;

import java.util.Timer;
import java.util.TimerTask;

public class TableShowView extends View {
    private View mFloatLayout;
    private android.view.WindowManager.LayoutParams wmparams;
    private WindowManager mWindowManger;
    private Context context;
    private TextView tv_create_name, tv_create_info, tv_invite_ring_time, tv_video_meeting_name;//发起人名称,发起信息,响铃时间,会议名称
    private ImageView ring_mode;
    private LinearLayout btn_id_detail;//查看详情
    private LinearLayout btn_id_cancel;//取消
    private LinearLayout btn_id_ok;//接听

    private String createId;//创建者id
    private String createName;//创建者姓名
    private String createInfo;//创建信息
    private String meetingId;//会议id
    private String meetingName;//会议名称
    private String meetingNo;
    private String meetingPwd;

    private Vibrator vibrator;
    private MediaPlayer mMediaPlayer;
    private PowerManager.WakeLock wl;
    private KeyguardManager.KeyguardLock kl;
    /**
     * Local mute flag toggled only by the ring icon; it never changes the system ringer mode,
     * which startAlarm reads on its own.
     */
    private int ringerMode = 0;//0:响铃,1:静音
    Timer timer = new Timer();
    /**
     * The timer sends the literal what value 0, so dismissal depends on this field staying 0.
     */
    public static int MSG_DISMISS_DIALOG = 0;
    private int allTime = 120;

    public TableShowView(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * The fields are set before createFloatView because it reads the names at once, and the
     * buttons later read meetingId, meetingNo and meetingPwd.
     */
    public void fun(String createId, String createName, String createInfo, String meetingId, String meetingName, String meetingNo, String meetingPwd) {
        this.createId = createId;
        this.createName = createName;
        this.createInfo = createInfo;
        this.meetingId = meetingId;
        this.meetingName = meetingName;
        this.meetingNo = meetingNo;
        this.meetingPwd = meetingPwd;
        createFloatView();
        //定时发送消息以关闭浮窗
        this.timer.schedule(new TimerTask() {
            public void run() {
                // Runs on the Timer thread, so it posts to mHandler instead of touching views. The
                // first run comes 10000 ms after fun and then every 10000 ms, until the handler
                // cancels the timer on the first message.
                TableShowView.this.mHandler.sendEmptyMessage(0);
            }
        }, 10000, 10000);
    }

    private void createFloatView() {
        wmparams = new WindowManager.LayoutParams();
        context = this.context;
        mWindowManger = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // A system-level window type with FLAG_NOT_FOCUSABLE, so the invitation appears over other
        // apps while key input still goes to the window beneath.
        wmparams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
        wmparams.format = PixelFormat.RGBA_8888;
        wmparams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        wmparams.x = 0;
        wmparams.y = 0;
        wmparams.gravity = Gravity.TOP;

        wmparams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        wmparams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        LayoutInflater inflater = LayoutInflater.from(context); // 获得浮动窗口视图所在布局
        mFloatLayout = inflater.inflate(R.layout.video_meeting_invite_layout, null);
        // Without the overlay permission, the layout is still inflated and wired and the alarm
        // still starts, but nothing is shown.
        if (PermissionUtils.hasPermission(context, Manifest.permission.SYSTEM_ALERT_WINDOW)) {
            mWindowManger.addView(mFloatLayout, wmparams);
        }

        tv_create_name = (TextView) mFloatLayout.findViewById(R.id.tv_create_name);
        tv_create_info = (TextView) mFloatLayout.findViewById(R.id.tv_create_info);
        tv_invite_ring_time = (TextView) mFloatLayout.findViewById(R.id.tv_invite_ring_time);
        tv_video_meeting_name = (TextView) mFloatLayout.findViewById(R.id.tv_video_meeting_name);
        ring_mode = (ImageView) mFloatLayout.findViewById(R.id.iv_ringer_mode);
        btn_id_detail = (LinearLayout) mFloatLayout.findViewById(R.id.btn_id_detail);
        btn_id_cancel = (LinearLayout) mFloatLayout.findViewById(R.id.btn_id_cancel);
        btn_id_ok = (LinearLayout) mFloatLayout.findViewById(R.id.btn_id_ok);

        tv_create_name.setText(createName);
        tv_create_info.setText(createInfo);
        tv_video_meeting_name.setText(meetingName);
        // No button cancels the timer. When it fires later, the handler repeats stopAlarm and
        // removeView, which then find the player released, the wake lock not held and the keyguard
        // lock cleared.
        btn_id_cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                stopAlarm();
                removeView();
            }
        });
        btn_id_detail.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                stopAlarm();
                gotoMeetingDetail();
                removeView();
            }
        });
        btn_id_ok.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                stopAlarm();
                addVideoMeetingCall();
                removeView();
            }
        });
        ring_mode.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // In state 0 this shows the silent icon, sets 1 and stops sound and vibration. In
                // state 1 it restores the normal icon, sets 0 and calls startAlarm, which builds a
                // new player or vibration pattern.
                if (ringerMode == 0) {
                    ring_mode.setImageResource(R.drawable.ringer_mode_silent);
                    ringerMode = 1;
                    stopAlarm();
                } else {
                    ring_mode.setImageResource(R.drawable.ringer_mode_normal);
                    ringerMode = 0;
                    startAlarm();
                }
            }
        });

        mFloatLayout.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        // The wake lock and the keyguard lock taken here stay in effect until removeView.
        wakeUpAndUnlock();
        startAlarm();

    }

    private void gotoMeetingDetail() {
        Intent intent = new Intent(context, MeetingVideoActivity.class);
        // NEW_TASK is required when starting an activity from a context that may not be an
        // Activity. EXCLUDE_FROM_RECENTS keeps the screen out of the recents list.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        intent.putExtra("meetingId", meetingId);
        context.startActivity(intent);
    }


    /**
     * 唤醒手机并且点亮屏幕
     */
    public void wakeUpAndUnlock() {
        // 锁屏唤醒
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // ACQUIRE_CAUSES_WAKEUP turns the screen on when the lock is acquired. No timeout is
        // given, so the lock stays held until removeView releases it.
        wl = pm.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.SCREEN_DIM_WAKE_LOCK, "bright");
        // 点亮屏幕
        wl.acquire();
        // 得到键盘锁管理器
        KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        // Disabling this keyguard lock hides the lock screen until removeView calls
        // reenableKeyguard.
        kl = km.newKeyguardLock("unLock");
        // 解锁
        kl.disableKeyguard();
    }

    /**
     * 获取响铃模式
     */
    private Integer getNoticeMode() {
        AudioManager audioService = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // One of RINGER_MODE_SILENT, RINGER_MODE_VIBRATE or RINGER_MODE_NORMAL.
        return audioService.getRingerMode();
    }

    /**
     * 开始振动和响铃
     */
    private void startAlarm() {
        // In system silent mode nothing vibrates or plays.
        if (getNoticeMode() == AudioManager.RINGER_MODE_SILENT) {

        } else if (AudioManager.RINGER_MODE_VIBRATE == getNoticeMode()) {
            vibrator = (Vibrator) context.getSystemService(context.VIBRATOR_SERVICE);
            // With pattern {300, 500} and repeat index 0, the device waits 300 ms, vibrates 500
            // ms, and loops from the start until stopAlarm cancels it.
            vibrator.vibrate(new long[]{300, 500}, 0);
        } else {
            // Any other mode loops the default ringtone. If no default ringtone is set, or no
            // player can be created, nothing plays.
            Uri tone = RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE);
            mMediaPlayer = tone == null ? null : MediaPlayer.create(context, tone);
            if (mMediaPlayer != null && !mMediaPlayer.isPlaying()) {
                mMediaPlayer.setLooping(true);
                try {
                    // An exception from prepare is only printed, and start still runs.
                    mMediaPlayer.prepare();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                mMediaPlayer.start();
            }
        }
    }

    /**
     * 停止响铃震动
     */
    private void stopAlarm() {
        // Both the vibrator and the player are stopped whatever the ringer mode is now. The null
        // checks cover the case where startAlarm never created the vibrator or player.
        if (vibrator != null) vibrator.cancel();
        if (mMediaPlayer != null) {
            if (mMediaPlayer.isPlaying()) {
                mMediaPlayer.stop();
            }
            // The player is released and the field cleared, so the next startAlarm builds a new
            // player and a repeated stopAlarm skips this block.
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    private void removeView() {
        // The attachment check covers both a window that was never added for lack of permission
        // and a second call after removal.
        if (mWindowManger != null && mFloatLayout != null && mFloatLayout.isAttachedToWindow()) {
            mWindowManger.removeView(mFloatLayout);
        }
        // isHeld prevents a second release when removeView runs more than once.
        if (wl != null && wl.isHeld()) {
            wl.release();
        }
        if (kl != null) {
            kl.reenableKeyguard();
            // The field is cleared so that reenableKeyguard runs only once per unlock.
            kl = null;
        }
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs this view, so
     * dismissal runs on that thread.
     */
    Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (MSG_DISMISS_DIALOG == msg.what) {
                //此处处理退出
                stopAlarm();
                removeView();
                // Cancelling the timer here means the first dismissal is also the last one.
                timer.cancel();
            }
        }
    };

    private void addVideoMeetingCall() {
        // The display name and external id come from the stored user JSON keys nickName and
        // raydaid. Without that JSON, the id falls back to RayChatHelper's current user name and
        // the display name stays empty.
        JSONObject json = RayChatApplication.getInstance().getUserJson();
        String userName="";
        String userId;
        if (json != null) {
            userName = json.getString("nickName");
            userId = json.getString("raydaid");
        }else{
            userId = RayChatHelper.getInstance().getCurrentUsernName();
        }
        User mUser = new User();
        mUser.setDisplayName(userName);
        mUser.setExternalUserId(userId);
        // Joins using the meeting number and password saved by fun.
        NemoUtil.getInstance().makeCallMeeting(new Meeting(meetingNo, meetingPwd), mUser, new MakeCallMeetingCallback() {
            @Override
            public void onDone(Meeting meeting, Result result) {
                if (!result.isSucceed()) {
                    return;
                }
            }
        });
    }

    public void onDestory(){
        // This only removes the window and releases the wake lock and keyguard lock; the alarm and
        // the timer are left as they are.
        removeView();
    }

}
