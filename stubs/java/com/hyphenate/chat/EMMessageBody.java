// Stand-in for the Hyphenate chat SDK's message body (the SDK and its cloud can't be had): each
// body keeps its fields in one JSON object, which is how the stand-in stores and relays it.
package com.hyphenate.chat;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

public abstract class EMMessageBody implements Parcelable {
    JSONObject data = new JSONObject();

    /** The body of the given message type with the given fields. */
    static EMMessageBody create(EMMessage.Type type, JSONObject data) {
        EMMessageBody body;
        switch (type) {
            case TXT: body = new EMTextMessageBody(""); break;
            case IMAGE: body = new EMImageMessageBody(""); break;
            case VOICE: body = new EMVoiceMessageBody("", 0); break;
            case VIDEO: body = new EMVideoMessageBody("", "", 0); break;
            case CMD: body = new EMCmdMessageBody(""); break;
            default: body = new EMNormalFileMessageBody(""); break;
        }
        body.data = data;
        data.put("type", type.name());
        return body;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(data.getString("type"));
        dest.writeString(data.toJSONString());
    }

    public static final Creator<EMMessageBody> CREATOR = new Creator<EMMessageBody>() {
        public EMMessageBody createFromParcel(Parcel in) {
            EMMessage.Type type = EMMessage.Type.valueOf(in.readString());
            return create(type, JSON.parseObject(in.readString()));
        }

        public EMMessageBody[] newArray(int size) {
            return new EMMessageBody[size];
        }
    };
}
