// Stand-in for the JPush private-cloud SDK (cn.jiguang.privates.push.api.JPushPrivatesApi). There
// is no push server: the registration id is a random id made once and kept in SharedPreferences;
// alias and tag operations are kept there too and answered, as the SDK does, by an explicit
// broadcast (action JCommonReceiver.ACTION, to this app's package) that the app's JCommonReceiver
// turns into onAliasMessage/onTagMessage. deliverNotification, deliverNotificationClick and
// deliverCustomMessage stand for the push server's delivery to this device (test code calls them).
package cn.jiguang.privates.push.api;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import cn.jiguang.privates.common.component.JCommonReceiver;

public class JPushPrivatesApi {
    private static final String TAG = "JPushPrivatesApi";
    private static final String PREFS = "jpush_privates_stub";
    private static final String KEY_RID = "registration_id";
    private static final String KEY_ALIAS = "alias";
    private static final String KEY_TAGS = "tags";

    public static void init(Context context) {
        Log.i(TAG, "init, registrationId=" + getRegistrationID(context));
    }

    public static synchronized String getRegistrationID(Context context) {
        SharedPreferences sp = prefs(context);
        String rid = sp.getString(KEY_RID, null);
        if (rid == null) {
            rid = UUID.randomUUID().toString().replace("-", "").substring(0, 19);
            sp.edit().putString(KEY_RID, rid).apply();
        }
        return rid;
    }

    public static void reportNotificationOpened(Context context, String msgId, byte platform) {
        reportNotificationOpened(context, msgId, platform, "");
    }

    public static void reportNotificationOpened(Context context, String msgId, byte platform, String data) {
        // Only logs in this stub, while the SDK reports the opened notification to its push server
        // for the message statistics.
        Log.i(TAG, "reportNotificationOpened msgId=" + msgId + " platform=" + platform + " data=" + data);
    }

    public static void setAlias(Context context, int sequence, String alias) {
        prefs(context).edit().putString(KEY_ALIAS, alias).apply();
        sendAlias(context, sequence, alias);
    }

    public static void getAlias(Context context, int sequence) {
        sendAlias(context, sequence, prefs(context).getString(KEY_ALIAS, ""));
    }

    public static void deleteAlias(Context context, int sequence) {
        prefs(context).edit().remove(KEY_ALIAS).apply();
        sendAlias(context, sequence, "");
    }

    public static void setTags(Context context, int sequence, Set<String> tags) {
        Set<String> kept = tags == null ? new HashSet<>() : new HashSet<>(tags);
        prefs(context).edit().putStringSet(KEY_TAGS, kept).apply();
        // The code extra is fixed at 0, so every tag answer reads as success here, while the SDK's
        // answer comes from its server and can carry an error code.
        send(context, event(JCommonReceiver.EVENT_TAG)
                .putExtra(JCommonReceiver.EXTRA_SEQUENCE, sequence)
                .putExtra(JCommonReceiver.EXTRA_CODE, 0)
                .putExtra(JCommonReceiver.EXTRA_TAGS, kept.toArray(new String[0])));
    }

    /** Push server stand-in: a notification reaches this device (onNotificationArrived). */
    public static void deliverNotification(Context context, String title, String content, Bundle extras) {
        send(context, notification(JCommonReceiver.EVENT_NOTIFICATION_ARRIVED, title, content, extras));
    }

    /** Push server stand-in: the user taps a shown notification (onNotificationClicked). */
    public static void deliverNotificationClick(Context context, String title, String content, Bundle extras) {
        send(context, notification(JCommonReceiver.EVENT_NOTIFICATION_CLICKED, title, content, extras));
    }

    /** Push server stand-in: a custom (pass-through) message arrives (onCustomMessage). */
    public static void deliverCustomMessage(Context context, String content, Bundle extras) {
        send(context, event(JCommonReceiver.EVENT_CUSTOM_MESSAGE)
                .putExtra(JCommonReceiver.EXTRA_MSG_ID, newMsgId())
                .putExtra(JCommonReceiver.EXTRA_CONTENT, content)
                .putExtra(JCommonReceiver.EXTRA_EXTRAS, extras == null ? new Bundle() : extras));
    }

    private static Intent notification(String event, String title, String content, Bundle extras) {
        return event(event)
                .putExtra(JCommonReceiver.EXTRA_MSG_ID, newMsgId())
                .putExtra(JCommonReceiver.EXTRA_TITLE, title)
                .putExtra(JCommonReceiver.EXTRA_CONTENT, content)
                .putExtra(JCommonReceiver.EXTRA_EXTRAS, extras == null ? new Bundle() : extras);
    }

    private static void sendAlias(Context context, int sequence, String alias) {
        // As with tags, the code is always 0 here, so a failed alias operation never reaches
        // onAliasMessage as it can with the SDK.
        send(context, event(JCommonReceiver.EVENT_ALIAS)
                .putExtra(JCommonReceiver.EXTRA_SEQUENCE, sequence)
                .putExtra(JCommonReceiver.EXTRA_CODE, 0)
                .putExtra(JCommonReceiver.EXTRA_ALIAS, alias));
    }

    private static Intent event(String event) {
        return new Intent(JCommonReceiver.ACTION).putExtra(JCommonReceiver.EXTRA_EVENT, event);
    }

    private static void send(Context context, Intent intent) {
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    private static String newMsgId() {
        return String.valueOf(Math.abs(UUID.randomUUID().getMostSignificantBits() % 100000000000L));
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
