// Stand-in for the JPush private-cloud SDK (cn.jiguang.privates.push.api.CustomMessage): a
// pass-through message that shows no notification.
package cn.jiguang.privates.push.api;

import android.os.Bundle;

public class CustomMessage {
    private final String msgId;
    private final String content;
    private final Bundle extras;

    public CustomMessage(String msgId, String content, Bundle extras) {
        this.msgId = msgId;
        this.content = content;
        this.extras = extras == null ? new Bundle() : extras;
    }

    public String getContent() {
        return content;
    }

    public Bundle getExtras() {
        return extras;
    }

    @Override
    public String toString() {
        return "CustomMessage{msgId='" + msgId + "', content='" + content + "', extras=" + extras + '}';
    }
}
