/*
 * Sends a saved draft moment to the moments endpoint as a multipart upload. The request is built
 * from the draft itself plus the share, location, challenge and thumbnail rows stored under the
 * draft's publish time. Each of those rows is optional and adds its fields only when present. A
 * reply with code 1 and data deletes all the draft's rows and posts the created moment on the
 * default EventBus. The static sending set, claimed at the start and released in onFinished, keeps
 * two sends of the same draft from running at once.
 */
package com.ralreren.albatross.utils;

import com.google.gson.reflect.TypeToken;
import com.ralreren.albatross.ApiUrls;
import com.ralreren.albatross.db.XDbManager;
import com.ralreren.albatross.entity.HttpRespObjectEntity;
import com.ralreren.albatross.entity.community.ChallengeItem;
import com.ralreren.albatross.entity.community.CommunityEntity;
import com.ralreren.albatross.entity.community.LocationBean;
import com.ralreren.albatross.entity.community.Share;
import com.ralreren.albatross.entity.community.ThumbnailImageBean;
import com.ralreren.albatross.json.GsonUtils;

import org.greenrobot.eventbus.EventBus;
import org.xutils.common.Callback;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * Sends a saved draft moment again, as community.PublishActivity first sent it: the same multipart
 * fields, read back from the draft rows keyed by its publish time. On success the rows are deleted
 * and the published moment is posted on EventBus; on failure the draft stays.
 */
public class CommunityPublisher {

    /** Publish times of drafts being sent, so a draft is not sent twice at once. */
    private static final Set<String> sending = new HashSet<>();

    /**
     * Does the same as uploadRecordAndPublish.
     */
    public static void republish(CommunityEntity draft) {
        uploadRecordAndPublish(draft);
    }

    public static void uploadRecordAndPublish(CommunityEntity draft) {
        final String time = draft.getPublishTime();
        // add returns false when this publish time is already in the set, so a second call while
        // the first upload runs returns without sending.
        if (!sending.add(time)) {
            return;
        }
        XDbManager db = XDbManager.getInstance();
        HashMap<String, String> fields = new HashMap<>();
        // Each attempt gets a freshly generated uuid.
        fields.put("uuid", DeviceUtils.generateUuid());
        fields.put("user_id", draft.getUserID());
        fields.put("time", time);
        fields.put("message", draft.getMessage());
        // Every optional row is looked up by the same publish time that keys the draft.
        Share share = db.findById(Share.class, time);
        if (share != null) {
            fields.put("shared_id", share.getContent_id());
            fields.put("shared_type", share.getContentType());
            if (StringUtil.isNotEmpty(share.getName())) {
                fields.put("shared_title", share.getName());
            }
            String thumb = share.getThumbnailImageUri();
            // The thumbnail is sent only when it is an http or https URL; a local path is left
            // out.
            if (thumb != null && (thumb.startsWith("http://") || thumb.startsWith("https://"))) {
                fields.put("shared_thumb", thumb);
            }
        }
        // The object name is sent only when a bucket is set.
        if (draft.getBucketName() != null) {
            fields.put("bucket_name", draft.getBucketName());
            fields.put("object_name", draft.getObjectName());
        }
        LocationBean location = db.findById(LocationBean.class, time);
        if (location != null) {
            fields.put("latitude", String.valueOf(location.getLatitude()));
            fields.put("longitude", String.valueOf(location.getLongitude()));
            fields.put("location_name", location.getLocation_name());
        }
        ChallengeItem challenge = db.findById(ChallengeItem.class, time);
        if (challenge != null) {
            fields.put("challenge_id", challenge.getChallenge_id());
            fields.put("challenge_title", challenge.getChallenge_title());
            fields.put("challenge_type", challenge.getChallenge_type());
        }
        // The compressed photos' paths are joined with ':'.
        HashMap<String, File> files = new HashMap<>();
        ThumbnailImageBean thumbnails = db.findById(ThumbnailImageBean.class, time);
        // Example: "/a/1.jpg:/a/2.jpg" yields parts image-file-0.jpg → /a/1.jpg and
        // image-file-1.jpg → /a/2.jpg. A path that itself contains ':' would be split apart.
        if (thumbnails != null && StringUtil.isNotEmpty(thumbnails.getThumbnailBaseUri())) {
            String[] paths = thumbnails.getThumbnailBaseUri().split(":");
            for (int i = 0; i < paths.length; i++) {
                files.put("image-file-" + i + ".jpg", new File(paths[i]));
            }
        }
        // Photos go under the form name "file" as image/jpg. The draft's other fields are sent as
        // plain form fields.
        HttpUtils.upload(ApiUrls.momentsCreateUrl, fields, "file", files, "image/jpg", new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                HttpRespObjectEntity<CommunityEntity> obj = GsonUtils.fromJson2(result,
                        new TypeToken<HttpRespObjectEntity<CommunityEntity>>() {
                        }.getType());
                // Any other reply, including an unparsable one, leaves every draft row in place,
                // so the draft can be sent again.
                if (obj != null && obj.getCode() == 1 && obj.getData() != null) {
                    XDbManager db = XDbManager.getInstance();
                    // Removes the draft entity and all four kinds of companion rows under its
                    // publish time.
                    for (Class<?> c : new Class<?>[]{CommunityEntity.class, Share.class, LocationBean.class,
                            ChallengeItem.class, ThumbnailImageBean.class}) {
                        db.deleteById(c, time);
                    }
                    // Marks the returned moment as published before posting it, so listeners
                    // receive it already marked.
                    obj.getData().setPublishSuccess(true);
                    EventBus.getDefault().post(obj.getData());
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LogUtils.debug("republish failed: " + ex);
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
                // Releases the publish time after success, error or cancellation, so a failed
                // draft can be retried.
                sending.remove(time);
            }
        });
    }
}
