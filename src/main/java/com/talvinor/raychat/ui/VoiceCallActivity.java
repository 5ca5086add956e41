// Stand-in call screen (the chat SDK's calls and their media can't be had): ringing, connected, hung up; no audio or video.
package com.talvinor.raychat.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.View;
import android.widget.Chronometer;
import android.widget.TextView;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMCmdMessageBody;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMMessageListener;
import com.talvinor.raychat.R;
import com.talvinor.raychat.main.activity.ChatActivity;

import java.util.List;

/**
 * 语音通话页(没有音视频的替身):呼出时等对方接听,来电(isComingCall)时可接听;接通后计时,任一方挂断即结束。
 * 呼叫、接听、挂断以命令消息发给对方(username)
 */
public class VoiceCallActivity extends BaseActivity implements EMMessageListener {

    /**
     * The three command actions exchanged with the peer. Each is sent as the action of a CMD
     * message and compared against the actions of incoming ones.
     */
    public static final String ACTION_INVITE = "call_invite";
    public static final String ACTION_ANSWER = "call_answer";
    public static final String ACTION_END = "call_end";

    /**
     * The peer's username, read from the launching intent. Every command is addressed to it, and
     * only commands from it are acted on.
     */
    protected String username;
    private TextView callState;
    private Chronometer chronometer;
    private View answerButton;
    /**
     * Set by the first call to end, so a hang-up from both sides or a repeated tap runs the
     * teardown and the delayed finish only once.
     */
    private boolean ended;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_call);
        username = getIntent().getStringExtra("username");
        boolean isComingCall = getIntent().getBooleanExtra("isComingCall", false);
        ((TextView) findViewById(R.id.tv_call_type)).setText(isVideo() ? "视频通话" : "语音通话");
        ((TextView) findViewById(R.id.tv_nick)).setText(ChatActivity.getNick(username));
        callState = (TextView) findViewById(R.id.tv_call_state);
        chronometer = (Chronometer) findViewById(R.id.chronometer);
        answerButton = findViewById(R.id.btn_answer_call);
        // Only an incoming call shows the answer button; the caller can only wait or hang up.
        answerButton.setVisibility(isComingCall ? View.VISIBLE : View.GONE);
        answerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callee sends the answer and switches to the connected state at once; the
                // caller switches when that answer message arrives.
                send(ACTION_ANSWER);
                connected();
            }
        });
        findViewById(R.id.btn_hangup_call).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send(ACTION_END);
                end("已挂断");
            }
        });
        EMClient.getInstance().chatManager().addMessageListener(this);
        if (isComingCall) {
            callState.setText(isVideo() ? "邀请你视频通话" : "邀请你语音通话");
        } else {
            callState.setText("正在呼叫...");
            send(ACTION_INVITE);
        }
    }

    /**
     * The video subclass overrides this to return true; the value picks the titles and the
     * call_type attribute.
     */
    protected boolean isVideo() {
        return false;
    }

    private void send(String action) {
        EMMessage message = EMMessage.createSendMessage(EMMessage.Type.CMD);
        message.setTo(username);
        message.addBody(new EMCmdMessageBody(action));
        // Every command carries call_type as "video" or "voice", not only the invite.
        message.setAttribute("call_type", isVideo() ? "video" : "voice");
        EMClient.getInstance().chatManager().sendMessage(message);
    }

    private void connected() {
        answerButton.setVisibility(View.GONE);
        callState.setText("通话中");
        chronometer.setVisibility(View.VISIBLE);
        // The base is reset to the current time so the timer counts from the moment of connection
        // on either side.
        chronometer.setBase(SystemClock.elapsedRealtime());
        chronometer.start();
    }

    /**
     * Runs once: it removes the listener, stops the timer, shows the state text, and calls finish
     * 1000 ms later so the text stays on screen for that second.
     */
    private void end(String state) {
        if (ended) {
            return;
        }
        ended = true;
        EMClient.getInstance().chatManager().removeMessageListener(this);
        chronometer.stop();
        callState.setText(state);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 1000);
    }

    @Override
    public void onMessageReceived(List<EMMessage> messages) {
    }

    @Override
    public void onCmdMessageReceived(List<EMMessage> messages) {
        for (EMMessage message : messages) {
            final String action = ((EMCmdMessageBody) message.getBody()).action();
            // Invites and commands from other users are ignored; only an answer or an end from the
            // current peer is acted on.
            if (username.equals(message.getFrom()) && (ACTION_ANSWER.equals(action) || ACTION_END.equals(action))) {
                // The timer and text changes are posted to the UI thread because the listener
                // callback is not assumed to run there.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (ACTION_ANSWER.equals(action)) {
                            connected();
                        } else {
                            end("对方已挂断");
                        }
                    }
                });
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back behaves like the hang-up button: it tells the peer the call has ended and waits the
        // one-second delay instead of closing at once.
        send(ACTION_END);
        end("已挂断");
    }

    @Override
    protected void onDestroy() {
        // Removing the listener again here covers an activity that is destroyed without end having
        // run.
        EMClient.getInstance().chatManager().removeMessageListener(this);
        super.onDestroy();
    }
}
