// Stand-in for Xiaomi's push SDK (not served anywhere reachable): registration is a no-op here;
// setAlias answers with the "set-alias" command result, as the push service would.
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.Intent;

import java.util.Arrays;

public class MiPushClient {
    public static void registerPush(Context context, String appID, String appKey) {
    }

    public static void setAlias(Context context, String alias, String category) {
        context.sendBroadcast(new Intent(PushMessageReceiver.RECEIVE_MESSAGE).setPackage(context.getPackageName())
                .putExtra(PushMessageReceiver.EXTRA_MESSAGE, new MiPushCommandMessage("set-alias", Arrays.asList(alias, category), 0)));
    }
}
