/*
 * Receives callbacks from the push SDK's common receiver and turns them into app actions. The
 * status callbacks copy the notification and connection flags into static fields of ExampleGlobal,
 * then forward them to whichever listener StatusObserver currently holds. Arriving notifications
 * are rebuilt as one local system notification that opens HomeActivity with a businessId extra.
 * Clicks parse the JMessageExtra JSON, launch HomeActivity and report the open with the message
 * id. Tag, alias and mobile-number results go to TagAliasOperatorHelper, and custom messages are
 * rebroadcast locally only while HomeActivity is in the foreground.
 */
package com.weldeto.namkwong.push;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import cn.jiguang.privates.common.component.JCommonReceiver;
import cn.jiguang.privates.core.api.JCorePrivatesApi;
import cn.jiguang.privates.core.api.WakeMessage;
import cn.jiguang.privates.push.api.AliasMessage;
import cn.jiguang.privates.push.api.CustomMessage;
import cn.jiguang.privates.push.api.JPushPrivatesApi;
import cn.jiguang.privates.push.api.MobileNumberMessage;
import cn.jiguang.privates.push.api.NotificationMessage;
import cn.jiguang.privates.push.api.PlatformTokenMessage;
import cn.jiguang.privates.push.api.TagMessage;

import com.google.gson.Gson;
import com.weldeto.namkwong.HomeActivity;
import com.weldeto.namkwong.R;
import com.weldeto.namkwong.push.common.ExampleGlobal;
import com.weldeto.namkwong.push.listener.StatusObserver;
import com.weldeto.namkwong.push.log.ExampleLogger;
import com.weldeto.namkwong.util.KLog;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class UserReceiver extends JCommonReceiver {

    private static final String TAG = "UserReceiver";

    @Override
    public void onNotificationStatus(Context context, boolean isNoticeEnable) {
        ExampleLogger.i(TAG, "onNotificationStatus:" + isNoticeEnable);
        // The static flag is written before the listener is called, so a listener that reads
        // ExampleGlobal.isNotificationEnable already sees the new value.
        ExampleGlobal.isNotificationEnable = isNoticeEnable;
        // With no listener registered the status is only stored, not forwarded.
        if (null != StatusObserver.getInstance().getListener()) {
            StatusObserver.getInstance().getListener().onNotificationStatus(isNoticeEnable);
        }
    }

    @Override
    public void onConnectStatus(Context context, boolean isConnect) {
        ExampleLogger.i(TAG, "onConnectState:" + isConnect);
        // Same order as for the notification status: the global flag is set first, then the
        // optional listener is called.
        ExampleGlobal.isConnectEnable = isConnect;
        if (null != StatusObserver.getInstance().getListener()) {
            StatusObserver.getInstance().getListener().onConnectStatus(isConnect);
        }
        // The registration id is logged only when the connection comes up, not when it drops.
        if (isConnect) ExampleLogger.i(TAG, "registrationId:" + JCorePrivatesApi.getRegistrationId(context));
    }

    @Override
    public void onNotificationArrived(Context context, NotificationMessage message) {
        ExampleLogger.i(TAG, "onNotificationArrived:" + message);
        // Every arrival goes to sendNotification, which replaces whatever notification this app is
        // currently showing.
        sendNotification(context, message);
    }

    @Override
    public void onNotificationClicked(Context context, NotificationMessage message) {
        ExampleLogger.i(TAG, "onNotificationClicked3:" + message.toString());
        Intent intent = new Intent();
        Gson gson = new Gson();
        String businessId = "";
        Bundle bundle = message.getExtras();
        String extras = bundle.getString("JMessageExtra");
        // businessId starts from the bundle's top-level key and may be overridden below by the
        // value inside the JMessageExtra JSON.
        businessId = bundle.getString("businessId");
        ExampleLogger.i(TAG, "onNotificationClicked3 businessId:" + businessId);
        ExampleLogger.i(TAG, "onNotificationClicked3 extras:" + extras);
        //get msg_id
        String msgId = null;
        byte rom_type = 0;
        if (!TextUtils.isEmpty(extras)) {
            try {
                JSONObject json = new JSONObject(extras);
                // The bundle value is the fallback, so a JSON without a businessId key keeps it;
                // for example, bundle "42" and JSON {"msg_id":"7"} give "42".
                businessId = json.optString("businessId", businessId);
                KLog.i("businessId:=" + businessId);
                // optString returns "" for a missing key, so msgId stays null only when extras is
                // empty or fails to parse.
                msgId = json.optString("msg_id");
                // A missing rom_type gives 0, and the byte cast keeps only the low 8 bits, so 257
                // would become 1.
                rom_type = (byte) json.optInt("rom_type");
            } catch (JSONException e) {
                // On malformed JSON the activity is still launched, with the bundle's businessId,
                // a null msgId and rom_type 0.
                e.printStackTrace();
            }
        }
        ExampleLogger.i(TAG, "onNotificationClicked3 intent start");
        intent.setClass(context, HomeActivity.class);
        intent.putExtra(ExampleGlobal.BUSINESS_ID, businessId);
        intent.putExtra("key_launch",false);
        // NEW_TASK is required because a receiver's context is not an Activity, and CLEAR_TOP
        // removes any activities above an existing HomeActivity in the task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
        ExampleLogger.i(TAG, "onNotificationClicked3 intent end");
        // The open is reported after the launch, using the values parsed from the extras.
        JPushPrivatesApi.reportNotificationOpened(context, msgId, rom_type, "");
    }


    @Override
    public void onNotificationDeleted(Context context, NotificationMessage message) {
        ExampleLogger.i(TAG, "onNotificationDeleted:" + message.toString());
    }


    @Override
    public void onCustomMessage(Context context, CustomMessage message) {
        ExampleLogger.i(TAG, "onCustomMessage:" + message.toString());
        processCustomMessage(context, message);
    }

    @Override
    public void onTagMessage(Context context, TagMessage message) {
        ExampleLogger.i(TAG, "onTagMessage:" + message.toString());
        switch (message.getSequence()) {
            case ExampleGlobal.TAG_ADD:
                message.getCode();
                Arrays.toString(message.getTags());
                break;
            case ExampleGlobal.TAG_DELETE:
                message.getCode();
                Arrays.toString(message.getTags());
                break;
            case ExampleGlobal.TAG_DELETE_ALL:
                message.getCode();
                break;
            case ExampleGlobal.TAG_QUERY_ALL:
                message.getCode();
                Arrays.toString(message.getTags());
                break;
            case ExampleGlobal.TAG_UPDATE:
                message.getCode();
                Arrays.toString(message.getTags());
                break;
            case ExampleGlobal.TAG_QUERY:
                message.getCode();
                String queryTag = message.getQueryTag();
                boolean isQueryTagValid = message.isQueryTagValid();
                break;
            default:
                message.toString();
                break;
        }
        // Whatever the sequence, including unmatched ones, the result always reaches
        // TagAliasOperatorHelper after the switch.
        TagAliasOperatorHelper.getInstance().onTagOperatorResult(context, message);
    }

    @Override
    public void onAliasMessage(Context context, AliasMessage message) {
        ExampleLogger.i(TAG, "onAliasMessage:" + message.toString());
        switch (message.getSequence()) {
            case ExampleGlobal.ALIAS_SET:
                message.getCode();
                message.getAlias();
                break;
            case ExampleGlobal.ALIAS_GET:
                message.getCode();
                message.getAlias();
                break;
            case ExampleGlobal.ALIAS_CLEAR:
                message.getCode();
                message.getAlias();
                break;
            default:
                message.toString();
                break;
        }
        // Every alias result, whether its sequence matched or not, is passed on to the helper.
        TagAliasOperatorHelper.getInstance().onAliasOperatorResult(context, message);
    }

    @Override
    public void onPlatformToken(Context context, PlatformTokenMessage message) {
        ExampleLogger.i(TAG, "onPlatformToken:" + message.toString());
    }

    @Override
    public void onMobileNumber(Context context, MobileNumberMessage message) {
        // Unlike the other callbacks, this result is forwarded before it is logged.
        TagAliasOperatorHelper.getInstance().onMobileNumberOperatorResult(context, message);
        ExampleLogger.i(TAG, "onMobileNumber:" + message.toString());
    }

    @Override
    public void onWake(Context context, WakeMessage message) {
        ExampleLogger.i(TAG, "onWake:" + message.toString());
    }

    private void processCustomMessage(Context context, CustomMessage message) {
        // When HomeActivity is not in the foreground the custom message is dropped, and nothing
        // queues it for later.
        if (HomeActivity.isForeground) {
            String content = message.getContent();
            String extras = message.getExtras().getString("JMessageExtra");
            // A local receiver gets the message only if it registered for exactly this action
            // string.
            Intent msgIntent = new Intent("com.example.jpushdemo.MESSAGE_RECEIVED_ACTION");
            msgIntent.putExtra("message", content);
            if (extras != null) {
                try {
                    JSONObject extraJson = new JSONObject(extras);
                    // Extras are attached only when they parse to a non-empty object, so "{}" or
                    // malformed JSON sends just the content.
                    if (extraJson.length() > 0) {
                        msgIntent.putExtra("key_launch", false);
                        msgIntent.putExtra("extras", extras);
                    }
                } catch (JSONException e) {

                }
            }
            LocalBroadcastManager.getInstance(context).sendBroadcast(msgIntent);
        }
    }


    public void sendNotification(Context context, NotificationMessage message) {
        try {
            ExampleLogger.i(TAG, "sendNotification2:" + message.toString());
            String title = message.getTitle();
            String content = message.getContent();

            // The builder below must use this same id, because on Android O and later a
            // notification posted to a channel that does not exist is not shown.
            String channelId = "namkwong";
            String channelName = "通知";
            NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                int importance = NotificationManager.IMPORTANCE_HIGH;
                NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, importance);
                // Creating a channel whose id already exists does not add a second one, so running
                // this on every arrival is fine.
                mNotificationManager.createNotificationChannel(notificationChannel);
            }

            Bundle bundle = message.getExtras();
            String businessId = "";
            // Unlike the click path, the id here comes only from the top-level bundle key and not
            // from JMessageExtra.
            businessId = bundle.getString("businessId");
            ExampleLogger.i(TAG, "sendNotification2 businessId:" + businessId);

            Intent intent = new Intent();
            intent.setClass(context, HomeActivity.class);
            intent.putExtra(ExampleGlobal.BUSINESS_ID, businessId);

            PendingIntent pendingIntent = null;
            // Android 12 (S) and later require a mutability flag. Because request code 0 is always
            // used, FLAG_UPDATE_CURRENT rewrites the extras of the one shared PendingIntent each
            // time.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            } else {
                pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            }

            if (message != null){
                // A null title falls back to the fixed app title, and a null content falls back to
                // an empty string.
                title = message.getTitle()!=null?message.getTitle():"南光通";
                content =message.getContent()!=null?message.getContent():"";
            }

            Notification notification = new NotificationCompat.Builder(context, channelId)
                    .setContentTitle(title)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(content))
                    .setSmallIcon(R.mipmap.icon)
                    .setBadgeIconType(NotificationCompat.BADGE_ICON_SMALL)
                    .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.jpush_notification_icon))
                    .setContentIntent(pendingIntent)
                    .setPriority(NotificationCompat.PRIORITY_HIGH)
                    .setAutoCancel(true)
                    .build();
            // cancelAll followed by notify with the fixed id 0 keeps at most one notification from
            // this app on screen.
            mNotificationManager.cancelAll();
            mNotificationManager.notify(0, notification);
        } catch (Exception e) {
            // Any failure is printed and the notification is skipped, for example a null extras
            // bundle, which throws when it is read above.
            e.printStackTrace();
        }
    }


}
