// Stand-in for the JPush private-cloud SDK (cn.jiguang.privates.common.component.JCommonReceiver):
// the app's push receiver. The SDK delivers every event as an explicit broadcast with action
// ACTION; EXTRA_EVENT names the event and onReceive hands it, built from the extras, to the on*
// method. JPushPrivatesApi sends these broadcasts (see there): notifications, their clicks,
// custom messages and the answers to tag and alias operations. The other on* methods are the
// SDK's too; this stand-in sends no such event.
package cn.jiguang.privates.common.component;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.jiguang.privates.core.api.WakeMessage;
import cn.jiguang.privates.push.api.AliasMessage;
import cn.jiguang.privates.push.api.CustomMessage;
import cn.jiguang.privates.push.api.MobileNumberMessage;
import cn.jiguang.privates.push.api.NotificationMessage;
import cn.jiguang.privates.push.api.PlatformTokenMessage;
import cn.jiguang.privates.push.api.TagMessage;

public abstract class JCommonReceiver extends BroadcastReceiver {
    public static final String ACTION = "cn.jiguang.privates.intent.USER_RECEIVER";
    public static final String EXTRA_EVENT = "event";
    public static final String EVENT_NOTIFICATION_ARRIVED = "notification_arrived";
    public static final String EVENT_NOTIFICATION_CLICKED = "notification_clicked";
    public static final String EVENT_CUSTOM_MESSAGE = "custom_message";
    public static final String EVENT_TAG = "tag";
    public static final String EVENT_ALIAS = "alias";
    // extras of the events
    public static final String EXTRA_MSG_ID = "msg_id";
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_CONTENT = "content";
    public static final String EXTRA_EXTRAS = "extras";
    public static final String EXTRA_SEQUENCE = "sequence";
    public static final String EXTRA_CODE = "code";
    public static final String EXTRA_ALIAS = "alias";
    public static final String EXTRA_TAGS = "tags";

    @Override
    public void onReceive(Context context, Intent intent) {
        String event = intent.getStringExtra(EXTRA_EVENT);
        if (!ACTION.equals(intent.getAction()) || event == null) return;
        int sequence = intent.getIntExtra(EXTRA_SEQUENCE, 0);
        int code = intent.getIntExtra(EXTRA_CODE, 0);
        switch (event) {
            case EVENT_NOTIFICATION_ARRIVED:
                onNotificationArrived(context, notification(intent));
                break;
            case EVENT_NOTIFICATION_CLICKED:
                onNotificationClicked(context, notification(intent));
                break;
            case EVENT_CUSTOM_MESSAGE:
                onCustomMessage(context, new CustomMessage(intent.getStringExtra(EXTRA_MSG_ID),
                        intent.getStringExtra(EXTRA_CONTENT), intent.getBundleExtra(EXTRA_EXTRAS)));
                break;
            case EVENT_TAG:
                onTagMessage(context, new TagMessage(sequence, code, intent.getStringArrayExtra(EXTRA_TAGS),
                        null, false));
                break;
            case EVENT_ALIAS:
                onAliasMessage(context, new AliasMessage(sequence, code, intent.getStringExtra(EXTRA_ALIAS)));
                break;
            default:
                break;
        }
    }

    private static NotificationMessage notification(Intent intent) {
        Bundle extras = intent.getBundleExtra(EXTRA_EXTRAS);
        return new NotificationMessage(intent.getStringExtra(EXTRA_MSG_ID), intent.getStringExtra(EXTRA_TITLE),
                intent.getStringExtra(EXTRA_CONTENT), extras);
    }

    public void onNotificationStatus(Context context, boolean isNoticeEnable) {
    }

    public void onConnectStatus(Context context, boolean isConnect) {
    }

    public void onNotificationArrived(Context context, NotificationMessage message) {
    }

    public void onNotificationClicked(Context context, NotificationMessage message) {
    }

    public void onNotificationDeleted(Context context, NotificationMessage message) {
    }

    public void onCustomMessage(Context context, CustomMessage message) {
    }

    public void onTagMessage(Context context, TagMessage message) {
    }

    public void onAliasMessage(Context context, AliasMessage message) {
    }

    public void onPlatformToken(Context context, PlatformTokenMessage message) {
    }

    public void onMobileNumber(Context context, MobileNumberMessage message) {
    }

    public void onWake(Context context, WakeMessage message) {
    }
}
