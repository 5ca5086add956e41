// Stand-in for the sipdroid SIP client's Receiver (not served anywhere reachable): no SIP account is ever registered here.
package org.sipdroid.sipua.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class Receiver {

    private static Engine engine;

    public static synchronized Engine engine(Context context) {
        if (engine == null) {
            engine = new Engine(context.getApplicationContext());
        }
        return engine;
    }

    public static class Engine {
        private final Context context;

        Engine(Context context) {
            this.context = context;
        }

        public boolean isRegistered() {
            return false;
        }

        /** Without a SIP line the number is handed to the phone's own dialler. */
        public boolean call(String target, boolean force, String name, String dept, String job) {
            Intent intent = new Intent(Intent.ACTION_CALL, Uri.fromParts("tel", target, null));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return true;
        }
    }
}
