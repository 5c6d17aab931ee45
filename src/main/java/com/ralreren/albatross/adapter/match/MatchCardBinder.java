/*
 * Static binders that fill recycled list-item views for match screens (news cards, match rows, the
 * match header and two-up teaching rows), plus the calls that add or remove a live reminder for a
 * match. The class holds no state of its own. The only shared state is the subscribedIds set of
 * the MatchSubscriptionManager singleton. bindMatchDetail reads that set to label the subscribe
 * button, and onRemindClick reads it to choose between cancelLiveRemind (HTTP DELETE) and
 * requestLiveRemind (HTTP POST). Each of those two calls hands a non-empty response to
 * SubscribeToastHelper.
 */
package com.ralreren.albatross.adapter.match;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ralreren.albatross.ApiUrls;
import com.ralreren.albatross.R;
import com.ralreren.albatross.adapter.ViewHolderUtils;
import com.ralreren.albatross.adapter.teaching.TeachingEntityPair;
import com.ralreren.albatross.entity.match.ContentNewsEntity;
import com.ralreren.albatross.entity.match.MatchDetailEntity;
import com.ralreren.albatross.entity.news.NewsCardItem;
import com.ralreren.albatross.entity.teaching.TeachingChallengeRequestBody;
import com.ralreren.albatross.entity.teaching.TeachingMainEntity;
import com.ralreren.albatross.json.GsonUtils;
import com.ralreren.albatross.rss.MatchSubscriptionManager;
import com.ralreren.albatross.rss.reminder.SubscribeToastHelper;
import com.ralreren.albatross.utils.AnalyticsUtil;
import com.ralreren.albatross.utils.DateUtils2;
import com.ralreren.albatross.utils.HttpUtils;
import com.ralreren.albatross.utils.StringUtil;
import com.ralreren.albatross.utils.image.ImageConfig;
import com.ralreren.albatross.utils.image.ImageLoader2;
import com.ralreren.albatross.utils.login.UserUtils;

import org.xutils.common.Callback;

public class MatchCardBinder {
    /**
     * Fills a news row by its type. Types 0, 1 and 2 share one layout with title, relative time
     * and one image from get400225. Type 3 is the three-image layout. Any other type matches no
     * case, so the views keep whatever the recycled row showed before.
     */
    public static void bindContentNews(View convertView, ContentNewsEntity news) {
        final TextView tvTitle = ViewHolderUtils.findView(convertView, R.id.tv_title);
        final TextView tvTime = ViewHolderUtils.findView(convertView, R.id.tv_time);
        final SimpleDraweeView ivImage = ViewHolderUtils.findView(convertView, R.id.iv_image);

        int newsType = news.getNewsType();
        switch (newsType) {
            case 0:
            case 1:
            case 2:
                tvTitle.setText(news.getTitle());
                tvTime.setText(DateUtils2.formatTimeAgo(news.getCreateTime()));
                ivImage.setImageURI(Uri.parse(news.getImageUris().get400225()));
                break;
            case 3:
                // three-image layout
                tvTitle.setText(news.getTitle());
                // These two image views are looked up only for type 3. The time text is not set in
                // this branch.
                final SimpleDraweeView ivImage2 = ViewHolderUtils.findView(convertView, R.id.iv_image2);
                final SimpleDraweeView ivImage3 = ViewHolderUtils.findView(convertView, R.id.iv_image3);
                final String urls1 = news.getImageUris().get_400_300_1();
                final String urls2 = news.getImageUris().get_400_300_2();
                final String urls3 = news.getImageUris().get_400_300_3();
                // An empty URL is not parsed; that slot is cleared instead, so a reused view does not
                // keep the image it last held.
                if (StringUtil.isNotEmpty(urls1)) {
                    ivImage.setImageURI(Uri.parse(urls1));
                } else {
                    ivImage.setImageURI((Uri) null);
                }
                if (StringUtil.isNotEmpty(urls2)) {
                    ivImage2.setImageURI(Uri.parse(urls2));
                } else {
                    ivImage2.setImageURI((Uri) null);
                }
                if (StringUtil.isNotEmpty(urls3)) {
                    ivImage3.setImageURI(Uri.parse(urls3));
                } else {
                    ivImage3.setImageURI((Uri) null);
                }
                break;
        }

    }

    /**
     * Status 0 shows the subscribe area, status 1 shows the live area, and status 2 shows either
     * the collection or the playback area. Any other status leaves every area's visibility as the
     * recycled view had it. Name, date, time, description and image are set for every status.
     */
    public static void bindMatchDetail(final Context activity, View convertView, final MatchDetailEntity matchContent) {
        final TextView tvName = ViewHolderUtils.findView(convertView, R.id.tv_name);
        final TextView tvTimeDate = ViewHolderUtils.findView(convertView, R.id.tv_time_date);
        final TextView tvTimeTime = ViewHolderUtils.findView(convertView, R.id.tv_time_time);
        final TextView tvMatchDes = ViewHolderUtils.findView(convertView, R.id.tv_match_des);

        final LinearLayout layoutSubscribe = ViewHolderUtils.findView(convertView, R.id.layout_subscribe);
        final LinearLayout layoutCollection = ViewHolderUtils.findView(convertView, R.id.layout_collection);
        final LinearLayout layoutPlayback = ViewHolderUtils.findView(convertView, R.id.layout_playback);
        final TextView tvPlayback = ViewHolderUtils.findView(convertView, R.id.tv_playback_button);
        final LinearLayout layoutLive = ViewHolderUtils.findView(convertView, R.id.layout_live);
        final TextView tvCompRss = ViewHolderUtils.findView(convertView, R.id.tv_comp_rss);
        final SimpleDraweeView imgFocus = ViewHolderUtils.findView(convertView, R.id.img_focus);

        // ImageView.setMaxHeight takes pixels, not dp, so 80 is in pixels.
        imgFocus.setMaxHeight(80);
        tvName.setText(matchContent.getMatchName());

        // The date label is the fixed text 今天 when the start time is today, otherwise the
        // formatted date.
        if (DateUtils2.isToday(matchContent.getStartTime())) {
            tvTimeDate.setText("今天");
        } else {
            tvTimeDate.setText(DateUtils2.formatDate(matchContent.getStartTime()));
        }
        if (matchContent.getMatchStatus() == 0) {
            layoutSubscribe.setVisibility(View.VISIBLE);
            layoutCollection.setVisibility(View.GONE);
            layoutLive.setVisibility(View.GONE);
            layoutPlayback.setVisibility(View.GONE);

            // The label and the selected flag are set together from the same set membership, so
            // both always agree for this row.
            if (MatchSubscriptionManager.getInstance().subscribedIds.contains(String.valueOf(matchContent.getId()))) {
                tvCompRss.setText(convertView.getContext().getString(R.string.comp_list_item_state_already_rss));
                tvCompRss.setSelected(true);
            } else {
                tvCompRss.setSelected(false);
                tvCompRss.setText(convertView.getContext().getString(R.string.comp_list_item_state_rss));
            }
        } else if (matchContent.getMatchStatus() == 1) {
            layoutSubscribe.setVisibility(View.GONE);
            layoutCollection.setVisibility(View.GONE);
            layoutLive.setVisibility(View.VISIBLE);
            layoutPlayback.setVisibility(View.GONE);
        } else if (matchContent.getMatchStatus() == 2) {
            layoutSubscribe.setVisibility(View.GONE);
            layoutLive.setVisibility(View.GONE);
            // Finished matches: with highlights and recorded both true, the collection area shows.
            // With both false and an empty highlights id, the playback area shows 已结束. Every other
            // combination shows playback labelled 回放. Example: highlights true and recorded false
            // falls to the last branch and shows 回放.
            if (matchContent.getIsHighlights() && matchContent.getIsRecorded()){
                layoutCollection.setVisibility(View.VISIBLE);
                layoutPlayback.setVisibility(View.GONE);
            } else if (!matchContent.getIsHighlights() && !matchContent.getIsRecorded() && StringUtil.isEmpty(matchContent.getHighlightsId())){
                layoutCollection.setVisibility(View.GONE);
                layoutPlayback.setVisibility(View.VISIBLE);
                tvPlayback.setText("已结束");
            }else {
                layoutCollection.setVisibility(View.GONE);
                layoutPlayback.setVisibility(View.VISIBLE);
                tvPlayback.setText("回放");
            }
        }

        tvTimeTime.setText(DateUtils2.formatHourMinute(matchContent.getStartTime()));
        tvMatchDes.setText(matchContent.getName());
        imgFocus.setImageURI(Uri.parse(matchContent.getImageUris().get400225()));

    }

    /**
     * The analytics event is tracked on every click, before the choice is made. The choice uses
     * the same subscribedIds check as bindMatchDetail, so the action always matches the label the
     * row currently shows.
     */
    public static void onRemindClick(Context activity, MatchDetailEntity matchContent) {
        AnalyticsUtil.trackEvent("app::match_detail::live_remind");
        // cancel subscribe
        if(MatchSubscriptionManager.getInstance().subscribedIds.contains(String.valueOf(matchContent.getId()))){
            cancelLiveRemind(activity,matchContent);
            return;
        }
        // request subscribe
        requestLiveRemind(activity, matchContent);

    }


    /**
     * The header uses the get960540 image, not the get400225 image that the list cards use.
     */
    static void bindMatchHeader(View view, MatchDetailEntity headerEntity) {
        final TextView textView = ViewHolderUtils.findView(view, R.id.tv_match_des);
        final SimpleDraweeView img = ViewHolderUtils.findView(view, R.id.img_focus);
        textView.setText(headerEntity.getName());
        img.setImageURI(Uri.parse(headerEntity.getImageUris().get960540()));
    }

    /**
     * Same layout rules as bindContentNews. In type 3 a null or empty URL clears its slot instead
     * of being parsed.
     */
    static void bindNewsCard(View view, NewsCardItem item) {
        final TextView tvTitle = ViewHolderUtils.findView(view, R.id.tv_title);
        final TextView tvTime = ViewHolderUtils.findView(view, R.id.tv_time);
        final SimpleDraweeView ivImage = ViewHolderUtils.findView(view, R.id.iv_image);

        int newsType = item.getNewsType();
        switch (newsType) {
            case 0:
            case 1:
            case 2:
                tvTitle.setText(item.getTitle());
                tvTime.setText(DateUtils2.formatTimeAgo(item.getCreateTime()));
                ivImage.setImageURI(Uri.parse(item.getImageUris().get400225()));
                break;
            case 3:
                // three-image layout
                tvTitle.setText(item.getTitle());
                final SimpleDraweeView ivImage2 = ViewHolderUtils.findView(view, R.id.iv_image2);
                final SimpleDraweeView ivImage3 = ViewHolderUtils.findView(view, R.id.iv_image3);
                final String urls1 = item.getImageUris().get_400_300_1();
                final String urls2 = item.getImageUris().get_400_300_2();
                final String urls3 = item.getImageUris().get_400_300_3();
                ivImage.setImageURI(StringUtil.isNotEmpty(urls1) ? Uri.parse(urls1) : null);
                ivImage2.setImageURI(StringUtil.isNotEmpty(urls2) ? Uri.parse(urls2) : null);
                ivImage3.setImageURI(StringUtil.isNotEmpty(urls3) ? Uri.parse(urls3) : null);
                break;
        }

    }

    /**
     * Each row shows two teaching items. A null left item skips all left-side binding, so those
     * views keep their old content. A null right item makes the right container INVISIBLE, which
     * keeps its space in the layout.
     */
    public static void bindTeachingPair(Context context, View convertView, TeachingEntityPair pair) {
        TeachingMainEntity left = pair.first;
        final TextView leftTvTitle = ViewHolderUtils.findView(convertView, R.id.tv_title_left);
        final TextView leftTvTimeDuration = ViewHolderUtils.findView(convertView, R.id.tv_teach_time_left);
        final SimpleDraweeView leftTvImage = ViewHolderUtils.findView(convertView, R.id.img_focus_left);
        if (null != left) {
            leftTvTitle.setText(left.getTitle());
            // The duration shows only for news_type 1 with a duration that is neither empty nor
            // "0". Example: "0" hides the view, while "95" shows it, formatted by
            // formatSecondsAsClock.
            if (1 == left.getNews_type()) {
                String duration = left.getDuration();
                if (StringUtil.isEmpty(duration) || StringUtil.isEqual("0", duration)) {
                    leftTvTimeDuration.setVisibility(View.GONE);
                } else {
                    leftTvTimeDuration.setVisibility(View.VISIBLE);
                    leftTvTimeDuration.setText(DateUtils2.formatSecondsAsClock(left.getDuration()));
                }
            } else {
                leftTvTimeDuration.setVisibility(View.GONE);
            }

            // The image loads at 297×198 and shows default_diagram until it arrives.
            ImageLoader2.getInstance().loadImage(context, new ImageConfig.Builder()
                    .setUrl(left.getImage_uris().get_400225())
                    .setSize(297, 198)
                    .setPlaceholderResId(R.mipmap.default_diagram)
                    .setDraweeView(leftTvImage)
                    .build());
        }

        TeachingMainEntity right = pair.second;
        if (null == right) {
            ViewHolderUtils.findView(convertView, R.id.layout_item_right)
                    .setVisibility(View.INVISIBLE);
        } else {
            // The right container must be set back to VISIBLE here, because a recycled row may
            // have been hidden by the null branch above.
            ViewHolderUtils.findView(convertView, R.id.layout_item_right)
                    .setVisibility(View.VISIBLE);
            final TextView rightTvTitle = ViewHolderUtils.findView(convertView, R.id.tv_title_right);
            final TextView rightTvTimeDuration = ViewHolderUtils.findView(convertView, R.id.tv_teach_time_right);
            final SimpleDraweeView rightTvImage = ViewHolderUtils.findView(convertView, R.id.img_focus_right);

            rightTvTitle.setText(right.getTitle());
            if (1 == right.getNews_type()) {
                String duration = right.getDuration();
                if (StringUtil.isEmpty(duration) || StringUtil.isEqual("0", duration)) {
                    rightTvTimeDuration.setVisibility(View.GONE);
                } else {
                    rightTvTimeDuration.setVisibility(View.VISIBLE);
                    rightTvTimeDuration.setText(DateUtils2.formatSecondsAsClock(right.getDuration()));
                }
            } else {
                rightTvTimeDuration.setVisibility(View.GONE);
            }
            ImageLoader2.getInstance().loadImage(context, new ImageConfig.Builder()
                    .setUrl(right.getImage_uris().get_400225())
                    .setSize(297, 198)
                    .setPlaceholderResId(R.mipmap.default_diagram)
                    .setDraweeView(rightTvImage)
                    .build());
        }


    }

    /**
     * Builds a body from the match id and the current user id, serializes it to JSON and POSTs it
     * to matchReservationUrl with no extra parameters. onCache defers to shouldUseCache, which
     * returns false. onError, onCancelled and onFinished do nothing, so SubscribeToastHelper is
     * reached only through a success callback.
     */
    public static void requestLiveRemind(final Context context, final MatchDetailEntity matchDetailEntity) {
        TeachingChallengeRequestBody body = new TeachingChallengeRequestBody();
        body.setMatch_id(matchDetailEntity.getId());
        body.setUser_id(UserUtils.getUserId(context));
        HttpUtils.post(ApiUrls.matchReservationUrl, null, GsonUtils.toJson2(body), new Callback.CacheCallback() {
            @Override
            public boolean onCache(Object result) {
                return shouldUseCache((String) result);
            }

            @Override
            public void onSuccess(Object result) {
                handleResponse((String) result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            public boolean shouldUseCache(String result){
                return false;
            }

            // Any non-empty response body counts as success. The body is not parsed.
            public void handleResponse(String result){
                if (StringUtil.isNotEmpty(result)) {
                    SubscribeToastHelper.subscribe(context, matchDetailEntity,true);
                }
            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * Sends an HTTP DELETE with user and match ids as path segments. Example: userId "u1" and
     * matchId "m9" give matchReservationUrl + "/u1/m9". As with the request, only a non-empty
     * success response reaches SubscribeToastHelper.
     */
    public static void cancelLiveRemind(final Context context, final MatchDetailEntity matchDetailEntity) {

        String userId = UserUtils.getUserId(context);
        String matchId = matchDetailEntity.getId();

        String url = ApiUrls.matchReservationUrl + "/" + userId + "/" + matchId;

        HttpUtils.delete(url, null, new Callback.CacheCallback() {
            @Override
            public boolean onCache(Object result) {
                return shouldUseCache((String) result);
            }

            @Override
            public void onSuccess(Object result) {
                handleResponse((String) result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            public boolean shouldUseCache(String result) {
                return false;
            }

            public void handleResponse(String result) {
                if (StringUtil.isNotEmpty(result)) {
                    SubscribeToastHelper.unsubscribe(context, matchDetailEntity, true);
                }

            }

            @Override
            public void onFinished() {

            }
        });
    }
}
