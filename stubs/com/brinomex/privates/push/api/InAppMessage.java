// Stand-in for the push SDK core's in-app message, as it hands it to its plug-ins.
package com.brinomex.privates.push.api;

import android.os.Parcel;
import android.os.Parcelable;

public class InAppMessage implements Parcelable {
    private final String messageId;
    private final String targetEvent;
    private final String appkey;
    private final boolean notification;

    public InAppMessage(String messageId, String targetEvent, String appkey, boolean notification) {
        this.messageId = messageId;
        this.targetEvent = targetEvent;
        this.appkey = appkey;
        this.notification = notification;
    }

    public String getMessageId() {
        return messageId;
    }

    public String getTargetEvent() {
        return targetEvent;
    }

    public String getAppkey() {
        return appkey;
    }

    public boolean isNotification() {
        return notification;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(messageId);
        out.writeString(targetEvent);
        out.writeString(appkey);
        out.writeInt(notification ? 1 : 0);
    }

    public static final Creator<InAppMessage> CREATOR = new Creator<InAppMessage>() {
        @Override
        public InAppMessage createFromParcel(Parcel in) {
            return new InAppMessage(in.readString(), in.readString(), in.readString(), in.readInt() == 1);
        }

        @Override
        public InAppMessage[] newArray(int size) {
            return new InAppMessage[size];
        }
    };
}
