// Stand-in for the Hyphenate chat SDK's location body.
package com.hyphenate.chat;

public class EMLocationMessageBody extends EMMessageBody {
    public EMLocationMessageBody(String address, double latitude, double longitude) {
        data.put("address", address);
        data.put("lat", latitude);
        data.put("lng", longitude);
    }
}
