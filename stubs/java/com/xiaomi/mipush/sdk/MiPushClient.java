// Stand-in for Xiaomi's push SDK (not served anywhere reachable): registration is a no-op here.
package com.xiaomi.mipush.sdk;

import android.content.Context;

public class MiPushClient {
    public static void registerPush(Context context, String appID, String appKey) {
    }
}
