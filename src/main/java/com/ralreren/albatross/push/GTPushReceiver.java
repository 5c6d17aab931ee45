/*
 * Receives broadcasts from the Getui push SDK and acts on the int "action" extra. Action 10001
 * carries a message: the receiver sends a feedback receipt, decodes the payload as JSON into an
 * AppPushNotification and, based on its type, posts a system notification through PushNotifyHelper
 * that opens a matching detail screen. Action 10002 delivers the client id, which is written to
 * ApiUrls.extraPath. Other actions, type "20" and unknown types do nothing. Any parse or
 * conversion failure is swallowed.
 */
package com.ralreren.albatross.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.igexin.sdk.PushManager;
import com.ralreren.albatross.ApiUrls;
import com.ralreren.albatross.utils.LogUtils;

public class GTPushReceiver extends BroadcastReceiver {
    /**
     * Static, so it is shared by every receiver instance in the process; only type "7" uses it,
     * giving each such push a new notification id instead of one taken from the pushid.
     */
    private static int serialNum = 1;

    public static String Cid = "";
    private int pendingCount = 0;

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        Log.d("GetuiSdk", "onReceive() action=" + bundle.getInt("action"));

        switch (bundle.getInt("action")) {
            case 10001:
                // 获取透传数据
                byte[] payload = bundle.getByteArray("payload");
                String taskid = bundle.getString("taskid");
                String messageid = bundle.getString("messageid");

                // 第三方回执调用接口
                boolean result = PushManager.getInstance().sendFeedbackMessage(context, taskid, messageid, 90001);
                LogUtils.d("GetuiSdk", "第三方回执接口调用" + (result ? "成功" : "失败"));

                if (payload != null) {
                    // Decoded with the platform default charset, which on Android is UTF-8.
                    String data = new String(payload);

                    LogUtils.d("GetuiSdk", "receiver payload : " + data);

                    handlerMessage(context, data);

                }
                break;

            case 10002:
                // 获取ClientID(CID)
                String cid = bundle.getString("clientid");
                LogUtils.d("GetuiSdk", "receiver cid : " + cid);
                ApiUrls.extraPath = cid;
                break;

            default:
                break;
        }
    }

    private void handlerMessage(Context context, String content) {
        LogUtils.d("GetuiSdk", "receiver content : " + content);
        // Null or empty content returns without showing anything.
        if (TextUtils.isEmpty(content))
            return;

        try {
            AppPushNotification msg = new Gson().fromJson(content, new TypeToken<AppPushNotification>() {
            }.getType());
            // A body of "null", a missing type or malformed JSON throws here and is caught below,
            // so no notification appears.
            switch (msg.getType()) {
                case "3":
                    // Integer.valueOf throws on a non-numeric pushid, which is caught. The id
                    // doubles as notification id and request code: pushid "42" posts notification
                    // 42, and a second race push with 42 replaces it.
                    int raceId =  Integer.valueOf(msg.getPushid());
                    PushNotifyHelper.notify(context, raceId, msg.getTitle(), msg.getContent(), PushNotifyHelper.getRaseDetailIntent(context, raceId));
                    break;
                case "4":
                    int videoId = Integer.valueOf(msg.getPushid());
                    PushNotifyHelper.notify(context, videoId, msg.getTitle(), msg.getContent(), PushNotifyHelper.getLearningVideoDetailIntent(context, videoId));
                    break;
                case "5":
                    int zhanjiId = Integer.valueOf(msg.getPushid());
                    PushNotifyHelper.notify(context, zhanjiId, msg.getTitle(), msg.getContent(), PushNotifyHelper.getLearningZhuanjiDetailIntent(context, zhanjiId));
                    break;
                case "6":
                    int newsId = Integer.valueOf(msg.getPushid());
                    PushNotifyHelper.notify(context, newsId, msg.getTitle(), msg.getContent(), PushNotifyHelper.getRichTextDetailIntent(context, newsId));
                    break;
                case "7":
                    int videoId2 = Integer.valueOf(msg.getPushid());
                    // The notification id comes from serialNum, while videoId2 is still used for
                    // the PendingIntent request code and extra.
                    PushNotifyHelper.notify(context, serialNum++, msg.getTitle(), msg.getContent(), PushNotifyHelper.getNewsVideoDetailIntent(context, videoId2));
                    break;
                case "8":
                    int textImageId = Integer.valueOf(msg.getPushid());
                    PushNotifyHelper.notify(context, textImageId, msg.getTitle(), msg.getContent(), PushNotifyHelper.getTextImageDetailIntent(context, textImageId));
                    break;
                case "9":
                    int photosId = Integer.valueOf(msg.getPushid());
                    PushNotifyHelper.notify(context, photosId, msg.getTitle(), msg.getContent(), PushNotifyHelper.getPhotosDetailIntent(context, photosId));
                    break;
                case "20":
                    break;
            }
        } catch (Exception e) {

        }

    }

}
