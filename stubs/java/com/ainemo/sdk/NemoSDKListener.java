// Stand-in for the Nemo video SDK (device and cloud can't be had): what the SDK reports about the call in progress.
package com.ainemo.sdk;

import com.ainemo.shared.call.CallState;

public interface NemoSDKListener {
    void onParticipantChange(int participantsCount);

    void onCallStateChange(CallState callState);
}
