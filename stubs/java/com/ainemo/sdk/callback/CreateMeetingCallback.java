// Stand-in for the Nemo video SDK (device and cloud can't be had): called on the main thread when the request is done.
package com.ainemo.sdk.callback;

import com.ainemo.sdk.model.Meeting;
import com.ainemo.sdk.model.Result;

public interface CreateMeetingCallback {
    void onDone(Meeting meeting, Result result);
}
