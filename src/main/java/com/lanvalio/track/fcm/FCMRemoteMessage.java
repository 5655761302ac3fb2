package com.lanvalio.track.fcm;

import com.lanvalio.appkit.GsonUtils;

/**
 * Firebase cloud Messaging remote info
 * - What is it ?
 * - What data accompanied the message ?
 */
public class FCMRemoteMessage {

    private String event = null;
    private Object data = null;

    /**
     * Setters return this so a message can be built in one chained expression.
     */
    public FCMRemoteMessage setEvent(final String event) {
        this.event = event;
        return this;
    }

    public String getEvent() {
        return event;
    }

    public FCMRemoteMessage setData(final Object data) {
        this.data = data;
        return this;
    }

    public Object getData() {
        return data;
    }

    /**
     * Serializes only the data payload as JSON, not the event name.
     */
    String dataToString() {
        return GsonUtils.mGson.toJson(data);
    }
}
