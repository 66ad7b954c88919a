// Stand-in for the push SDK core's notification message, as it hands it to its plug-ins.
package com.brinomex.privates.push.api;

import android.os.Parcel;
import android.os.Parcelable;

public class NotificationMessage implements Parcelable {
    private final String messageId;
    private final String targetEvent;
    private final byte platform;
    private final String appkey;

    public NotificationMessage(String messageId, String targetEvent, byte platform, String appkey) {
        this.messageId = messageId;
        this.targetEvent = targetEvent;
        this.platform = platform;
        this.appkey = appkey;
    }

    public String getMessageId() {
        return messageId;
    }

    public String getTargetEvent() {
        return targetEvent;
    }

    public byte getPlatform() {
        return platform;
    }

    public String getAppkey() {
        return appkey;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(messageId);
        out.writeString(targetEvent);
        out.writeByte(platform);
        out.writeString(appkey);
    }

    public static final Creator<NotificationMessage> CREATOR = new Creator<NotificationMessage>() {
        @Override
        public NotificationMessage createFromParcel(Parcel in) {
            return new NotificationMessage(in.readString(), in.readString(), in.readByte(), in.readString());
        }

        @Override
        public NotificationMessage[] newArray(int size) {
            return new NotificationMessage[size];
        }
    };
}
