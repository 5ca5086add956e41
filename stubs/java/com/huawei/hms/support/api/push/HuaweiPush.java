// Stand-in for Huawei HMS push: keeps tags and the receive switch for a connected client.
package com.huawei.hms.support.api.push;

import com.huawei.hms.api.HuaweiApiClient;
import com.huawei.hms.support.api.client.PendingResult;

import java.util.HashMap;
import java.util.Map;

public class HuaweiPush {
    public static final Object PUSH_API = "HuaweiPush.API";
    public static final HuaweiPushApi HuaweiPushApi = new HuaweiPushApi();

    public static class HuaweiPushApi {
        private final Map<String, String> tags = new HashMap<String, String>();
        /** PushReceiver drops pass-through messages while this is false. */
        static boolean receiveNormalMsg = true;

        /**
         * This answers at once and sends no token broadcast, so onToken never runs from this call;
         * HMS delivers the token to PushReceiver.onToken.
         */
        public PendingResult<TokenResult> getToken(HuaweiApiClient client) {
            return new PendingResult<TokenResult>(new TokenResult(client.isConnected() ? 0 : 1));
        }

        public void getPushState(HuaweiApiClient client) {
            client.getContext().sendBroadcast(new android.content.Intent(PushReceiver.ACTION_PUSH_STATE)
                    .setPackage(client.getContext().getPackageName()).putExtra(PushReceiver.EXTRA_PUSH_STATE, client.isConnected()));
        }

        public void enableReceiveNormalMsg(HuaweiApiClient client, boolean enable) {
            receiveNormalMsg = enable;
        }

        public void deleteToken(HuaweiApiClient client, String token) throws PushException {
            if (!client.isConnected()) throw new PushException("not connected");
        }

        public synchronized void setTags(HuaweiApiClient client, Map<String, String> tags) {
            this.tags.putAll(tags);
        }

        public synchronized PendingResult<GetTagResult> getTags(HuaweiApiClient client) {
            return new PendingResult<GetTagResult>(new GetTagResult(new HashMap<String, String>(tags)));
        }
    }
}
