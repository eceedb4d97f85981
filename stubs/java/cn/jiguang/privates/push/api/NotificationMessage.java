// Stand-in for the JPush private-cloud SDK (cn.jiguang.privates.push.api.NotificationMessage).
package cn.jiguang.privates.push.api;

import android.os.Bundle;

public class NotificationMessage {
    private final String msgId;
    private final String title;
    private final String content;
    private final Bundle extras;

    public NotificationMessage(String msgId, String title, String content, Bundle extras) {
        this.msgId = msgId;
        this.title = title;
        this.content = content;
        this.extras = extras == null ? new Bundle() : extras;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public Bundle getExtras() {
        return extras;
    }

    @Override
    public String toString() {
        return "NotificationMessage{msgId='" + msgId + "', title='" + title + "', content='" + content
                + "', extras=" + extras + '}';
    }
}
