// Stand-in for the Nemo video SDK (device and cloud can't be had): allocates conferences, lets users join
// one by number or call a known device, shows a plain in-call screen; answers on the main thread.
package com.ainemo.sdk;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.ainemo.sdk.callback.CreateMeetingCallback;
import com.ainemo.sdk.callback.MakeCallMeetingCallback;
import com.ainemo.sdk.callback.MakeCallNemoCallback;
import com.ainemo.sdk.model.CreateMeetingParam;
import com.ainemo.sdk.model.Meeting;
import com.ainemo.sdk.model.Nemo;
import com.ainemo.sdk.model.Result;
import com.ainemo.sdk.model.Settings;
import com.ainemo.sdk.model.User;
import com.ainemo.shared.call.CallState;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Random;
import java.util.Set;

public class NemoSDK {

    /** The cloud's conferences by number; shared by every SDK user in this process. */
    static final Map<String, Conference> CONFERENCES = new HashMap<>();
    /** The Nemo devices the cloud knows, by number. */
    static final Set<String> DEVICES = new HashSet<>(Arrays.asList("100001", "100002"));
    private static final Random RND = new Random();
    private static NemoSDK instance;

    private final Handler main = new Handler(Looper.getMainLooper());
    private Context context;
    NemoSDKListener listener;

    static class Conference {
        final String number, password, name;
        final long end;
        final int max;
        final Set<String> participants = new HashSet<>();

        Conference(String number, String password, CreateMeetingParam param) {
            this.number = number;
            this.password = password;
            this.name = param.name;
            this.end = param.startTime + param.duration;
            this.max = param.maxParticipantCount;
        }
    }

    public static synchronized NemoSDK getInstance() {
        if (instance == null) instance = new NemoSDK();
        return instance;
    }

    public void init(Context context, Settings settings) {
        this.context = context.getApplicationContext();
    }

    public void setListener(NemoSDKListener listener) {
        this.listener = listener;
    }

    public void createMeeting(CreateMeetingParam param, final CreateMeetingCallback callback) {
        String failure = context == null ? "not initialised" : null;
        Meeting meeting = null;
        if (failure == null) {
            synchronized (CONFERENCES) {
                String number;
                do {
                    number = String.valueOf(910000 + RND.nextInt(90000));
                } while (CONFERENCES.containsKey(number));
                String password = param.requirePassword ? String.format("%04d", RND.nextInt(10000)) : null;
                CONFERENCES.put(number, new Conference(number, password, param));
                meeting = new Meeting(number, password);
            }
        }
        final Meeting done = meeting;
        final Result result = new Result(failure == null);
        main.post(new Runnable() {
            public void run() {
                callback.onDone(done, result);
            }
        });
    }

    public void makeCallMeeting(final Meeting meeting, User user, final MakeCallMeetingCallback callback) {
        String failure;
        synchronized (CONFERENCES) {
            Conference c = meeting.getNumber() == null ? null : CONFERENCES.get(meeting.getNumber());
            if (context == null) failure = "not initialised";
            else if (c == null) failure = "unknown conference";
            else if (System.currentTimeMillis() > c.end) failure = "conference ended";
            else if (c.password != null && !c.password.equals(meeting.getPassword())) failure = "wrong password";
            else if (c.participants.size() >= c.max && !c.participants.contains(user.externalUserId)) failure = "conference full";
            else {
                failure = null;
                c.participants.add(user.externalUserId);
            }
        }
        final Result result = new Result(failure == null);
        if (result.isSucceed()) startCall(meeting.getNumber(), true, user);
        main.post(new Runnable() {
            public void run() {
                callback.onDone(meeting, result);
            }
        });
    }

    public void makeCallNemo(final Nemo nemo, User user, final MakeCallNemoCallback callback) {
        String failure = context == null ? "not initialised" : !DEVICES.contains(nemo.number) ? "unknown device" : null;
        final Result result = new Result(failure == null);
        if (result.isSucceed()) startCall(nemo.number, false, user);
        main.post(new Runnable() {
            public void run() {
                callback.onDone(nemo, result);
            }
        });
    }

    private void startCall(String number, boolean conference, User user) {
        context.startActivity(new Intent(context, NemoCallActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra(NemoCallActivity.NUMBER, number).putExtra(NemoCallActivity.CONFERENCE, conference)
                .putExtra(NemoCallActivity.USER, user.externalUserId));
    }

    /** The participants now in the conference (1 for a device call). */
    static int participants(String number) {
        synchronized (CONFERENCES) {
            Conference c = CONFERENCES.get(number);
            return c == null ? 1 : c.participants.size();
        }
    }

    /** The user leaves the conference (nothing for a device call). */
    static void leave(String number, String user) {
        synchronized (CONFERENCES) {
            Conference c = CONFERENCES.get(number);
            if (c != null) c.participants.remove(user);
        }
    }

    void report(CallState state, int participants) {
        if (listener != null) {
            listener.onCallStateChange(state);
            if (state == CallState.CONNECTED) listener.onParticipantChange(participants);
        }
    }
}
