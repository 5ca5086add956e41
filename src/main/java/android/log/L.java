/*
 * Passes each error message straight to Android's Log.e with the caller's tag.
 */
package android.log;

import android.util.Log;

/**
 * 日志
 */
public class L {
    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
