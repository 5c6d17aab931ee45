/*
 * Builds and posts the push notifications and creates the PendingIntents that open each detail
 * screen. Every get*Intent method writes the int id as a String extra under a key chosen per
 * screen. It uses that id as the request code with FLAG_UPDATE_CURRENT. notify attaches one of
 * these intents to a big-text notification that cancels itself when tapped, plays the default
 * sound and vibrates. It posts the notification under the given id.
 */
package com.ralreren.albatross.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.ralreren.albatross.R;
import com.ralreren.albatross.activity.MainActivity;
import com.ralreren.albatross.activity.match.MatchDetailActivity;
import com.ralreren.albatross.activity.teaching.TeachingDetailActivity;
import com.ralreren.albatross.news.GalaryActivity;
import com.ralreren.albatross.news.NewsImageTextActivity;
import com.ralreren.albatross.news.NewsRichtextActivity;
import com.ralreren.albatross.news.NewsVideoTextActivity;

public class PushNotifyHelper {

    /**
     * NotificationManager replaces a notification already showing under the same id, so callers
     * choose the id to decide whether pushes stack or overwrite.
     */
    public static void notify(Context context, int id, String title, String content, PendingIntent intent) {
        // BigTextStyle shows the full content when the notification is expanded, while
        // setContentText shows a single line when collapsed.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setContentTitle(title)
                .setContentText(content)
                .setSmallIcon(R.mipmap.icon)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(content));

        builder.setContentIntent(intent);
        Notification n = builder.build();
        // Flags and defaults are OR-ed into the built Notification so any bits the builder already
        // set are kept.
        n.flags |= Notification.FLAG_AUTO_CANCEL;
        n.defaults |= Notification.DEFAULT_SOUND;
        n.defaults |= Notification.DEFAULT_VIBRATE;
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(id, n);
    }

    public static PendingIntent getDefaultIntent(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        // Fixed request code 0, so every call shares one PendingIntent and FLAG_UPDATE_CURRENT
        // just refreshes its extras.
        return PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public static PendingIntent getRaseDetailIntent(Context context, int id) {
        Intent intent = new Intent(context, MatchDetailActivity.class);
        intent.putExtra("key_episodeid", String.valueOf(id));
        // PendingIntents are matched on request code and intent identity but not extras, so each
        // id gets its own entry. Race 42 gives request code 42 with extra "42", and a repeat for
        // 42 updates that entry.
        return PendingIntent.getActivity(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public static PendingIntent getLearningVideoDetailIntent(Context context, int id) {
        Intent intent = new Intent(context, TeachingDetailActivity.class);
        // Ids go in as Strings, so the target screens must read them with getStringExtra;
        // getIntExtra would return its default.
        intent.putExtra("teachingId", String.valueOf(id));
        return PendingIntent.getActivity(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public static PendingIntent getLearningZhuanjiDetailIntent(Context context, int id) {
        Intent intent = new Intent(context, TeachingDetailActivity.class);
        // This targets the same activity as getLearningVideoDetailIntent but uses the key "id".
        // Its own action keeps it apart from that PendingIntent when the id is equal.
        intent.setAction(PushNotifyHelper.class.getName() + ".ZHUANJI_DETAIL");
        intent.putExtra("id", String.valueOf(id));
        return PendingIntent.getActivity(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public static PendingIntent getRichTextDetailIntent(Context context, int id) {
        Intent intent = new Intent(context, NewsRichtextActivity.class);
        intent.putExtra("news_id", String.valueOf(id));
        return PendingIntent.getActivity(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public static PendingIntent getNewsVideoDetailIntent(Context context, int id) {
        Intent intent = new Intent(context, NewsVideoTextActivity.class);
        intent.putExtra("news_id", String.valueOf(id));
        // Besides news_id, this screen also gets an int "type" extra of 1, unlike the other news
        // intents.
        intent.putExtra("type", 1);
        return PendingIntent.getActivity(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public static PendingIntent getTextImageDetailIntent(Context context, int id) {
        Intent intent = new Intent(context, NewsImageTextActivity.class);
        intent.putExtra("news_id", String.valueOf(id));
        return PendingIntent.getActivity(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public static PendingIntent getPhotosDetailIntent(Context context, int id) {
        Intent intent = new Intent(context, GalaryActivity.class);
        intent.putExtra("news_id", String.valueOf(id));
        return PendingIntent.getActivity(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
