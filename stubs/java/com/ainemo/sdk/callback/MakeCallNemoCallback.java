// Stand-in for the Nemo video SDK (device and cloud can't be had): called on the main thread when the request is done.
package com.ainemo.sdk.callback;

import com.ainemo.sdk.model.Nemo;
import com.ainemo.sdk.model.Result;

public interface MakeCallNemoCallback {
    void onDone(Nemo nemo, Result result);
}
