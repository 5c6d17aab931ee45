/*
 * Starts app screens by building explicit intents that carry the extras each target screen reads.
 * Every launch goes through start or startForResult. These check whether the context is an
 * Activity, adding FLAG_ACTIVITY_NEW_TASK where it is not and dropping result requests that cannot
 * be delivered. Deep links (openH5Link) and shared items (goToShareDetails) name their content as
 * a type string, which openContent maps onto the same goTo methods. Many public methods just
 * delegate to another one with the same or fixed arguments.
 */
package com.ralreren.albatross.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.letv.loginsdk.activity.LetvLoginActivity;
import com.ralreren.albatross.ApiUrls;
import com.ralreren.albatross.services.LoginService;
import com.ralreren.albatross.activity.LocationActivity;
import com.ralreren.albatross.activity.TopicAddActivity;
import com.ralreren.albatross.activity.WebViewActivity;
import com.ralreren.albatross.activity.community.FullTextActivity;
import com.ralreren.albatross.activity.community.PhotoPreviewActivity;
import com.ralreren.albatross.activity.community.PublishActivity;
import com.ralreren.albatross.activity.community.TopicActivity;
import com.ralreren.albatross.activity.event.OperatedEventActivity;
import com.ralreren.albatross.activity.event.OperatedEventHomeActivity;
import com.ralreren.albatross.activity.mall.address.AddressListActivity;
import com.ralreren.albatross.activity.mall.address.AddressManageActivity;
import com.ralreren.albatross.activity.mall.coin.CoinsDetailsActivity;
import com.ralreren.albatross.activity.mall.goods.GoodsDetailActivity;
import com.ralreren.albatross.activity.mall.goods.GoodsListActivity;
import com.ralreren.albatross.activity.mall.order.OrderConfirmActivity;
import com.ralreren.albatross.activity.mall.order.OrdersListActivity;
import com.ralreren.albatross.activity.match.MatchAllActivity;
import com.ralreren.albatross.activity.match.MatchDetailActivity;
import com.ralreren.albatross.activity.match.VisitorsActivity;
import com.ralreren.albatross.activity.personal.FollowFansListActivity;
import com.ralreren.albatross.activity.personal.MomentDetailActivity;
import com.ralreren.albatross.activity.personal.MomentListActivity;
import com.ralreren.albatross.activity.personal.PersonalChallengerActivity;
import com.ralreren.albatross.activity.personal.PersonalQuizActivity;
import com.ralreren.albatross.activity.personal.PersonalSettingsActivity;
import com.ralreren.albatross.activity.personal.PersonalSignatureActivity;
import com.ralreren.albatross.activity.personal.ReportActivity;
import com.ralreren.albatross.activity.personal.RssActivity;
import com.ralreren.albatross.activity.personal.UserListActivity;
import com.ralreren.albatross.activity.quiz.QuizActivity;
import com.ralreren.albatross.activity.quiz.QuizDetailActivity;
import com.ralreren.albatross.activity.quiz.QuizSeachMainActivity;
import com.ralreren.albatross.activity.teaching.TeachingDetailActivity;
import com.ralreren.albatross.activity.teaching.challenge.TeachingChallengeActivity;
import com.ralreren.albatross.entity.community.CommunityEntity;
import com.ralreren.albatross.entity.community.Share;
import com.ralreren.albatross.entity.community.Topic;
import com.ralreren.albatross.entity.mall.address.AddressEntity;
import com.ralreren.albatross.entity.teaching.TeachingChallengesEntity;
import com.ralreren.albatross.entity.user.BriefUserBean;
import com.ralreren.albatross.news.GalaryActivity;
import com.ralreren.albatross.news.LifeShowRichtextActivity;
import com.ralreren.albatross.news.NewsImageTextActivity;
import com.ralreren.albatross.news.NewsRichtextActivity;
import com.ralreren.albatross.news.NewsVideoTextActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts each screen with the extras that screen reads. A context that is not an Activity gets
 * FLAG_ACTIVITY_NEW_TASK; results are asked for only where the caller handles them.
 */
public class ActivityNavigator {

    /** Coin task page (guess: same site as the medal page; no task screen is in the tree). */
    private static final String TASK_URL = "http://www.golf-app.example/topic/z/golf-task/index.html";

    /**
     * Android requires FLAG_ACTIVITY_NEW_TASK when startActivity is called from a non-Activity
     * context such as the Application or a Service; without it the call throws
     * AndroidRuntimeException.
     */
    private static void start(Context ctx, Intent intent) {
        if (!(ctx instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        ctx.startActivity(intent);
    }

    /**
     * Only an Activity can receive onActivityResult. From any other context this falls back to a
     * plain start, so the request code is lost and no result comes back.
     */
    private static void startForResult(Context ctx, Intent intent, int requestCode) {
        if (ctx instanceof Activity) {
            ((Activity) ctx).startActivityForResult(intent, requestCode);
        } else {
            start(ctx, intent);
        }
    }

    /**
     * Builds an explicit intent for the target class. Extras are chained onto it because putExtra
     * returns the same Intent.
     */
    private static Intent to(Context ctx, Class<?> target) {
        return new Intent(ctx, target);
    }

    // ---- login, web, deep links

    public static void goToLogin(Context ctx) {
        // From an Activity, LoginService runs the login. From any other context, the login screen
        // is started directly through start, which adds NEW_TASK.
        if (ctx instanceof Activity) {
            LoginService.goToLogin((Activity) ctx);
        } else {
            start(ctx, to(ctx, LetvLoginActivity.class));
        }
    }

    /**
     * The short form passes false for the right-button flag.
     */
    public static void goToWebView(Context ctx, String title, String url) { goToWebView(ctx, title, url, false); }

    /**
     * The boolean is stored as given under "key_right_visible".
     */
    public static void goToWebView(Context ctx, String title, String url, boolean hideRightButton) {
        start(ctx, to(ctx, WebViewActivity.class).putExtra("title", title).putExtra("url", url)
                .putExtra("key_right_visible", hideRightButton));
    }

    /**
     * Opens legolflaunch://com.ralreren.albatross?type=T&id=I[&tag=..&title=..&url=..],
     * T being a content type as in shared items (MATCH, TEACHING, NEWS, IMAGESET, LIFESHOW,
     * SHARE_MOMENT, QUIZZES, CHALLENGE_ROUND, H5SHARE_MATCH or WEB, whose url must be a page of
     * the app's own servers). Other links open nothing.
     */
    public static void openH5Link(Context ctx, Uri uri) {
        // Ignores null, any other scheme, and opaque URIs such as "legolflaunch:x" that have no
        // "//". The opaque check must come first because Uri.getQueryParameter throws
        // UnsupportedOperationException on opaque URIs.
        if (uri == null || !"legolflaunch".equals(uri.getScheme()) || uri.isOpaque()) {
            return;
        }
        // Each query parameter missing from the link arrives as null.
        openContent(ctx, uri.getQueryParameter("type"), uri.getQueryParameter("id"),
                uri.getQueryParameter("tag"), uri.getQueryParameter("title"), uri.getQueryParameter("url"));
    }

    /**
     * Shared by deep links and shared items. The id, tag, title and url mean different things
     * depending on the type.
     */
    private static void openContent(Context ctx, String type, String id, String tag, String title, String url) {
        // With no type, nothing is opened.
        if (type == null) {
            return;
        }
        // Upper-casing lets "match" and "Match" reach the MATCH case. Unknown types fall to
        // default and open nothing.
        switch (type.toUpperCase()) {
            case "MATCH": goToMatch(ctx, id); break;
            case "TEACHING": goToTeaching(ctx, id); break;
            // The tag is passed on only for NEWS; the other types ignore it.
            case "NEWS": goToNewsDetail(ctx, id, tag); break;
            case "IMAGESET": goToImageSet(ctx, id); break;
            // A LIFESHOW link opens OperatedEventActivity with type "LIFESHOW", not
            // LifeShowRichtextActivity.
            case "LIFESHOW": goToOperatedEvent(ctx, id, "LIFESHOW"); break;
            case "SHARE_MOMENT": goToMomentDetails(ctx, id); break;
            case "QUIZZES": goToQuizDetail(ctx, id); break;
            // The id becomes the challengeId; contentId is null.
            case "CHALLENGE_ROUND": goToTeachingChallenge(ctx, id, null, "CHALLENGE_ROUND"); break;
            // H5SHARE_MATCH falls through to WEB. Both open the url in the web view only when
            // isOwnPage accepts it, and otherwise nothing happens.
            case "H5SHARE_MATCH":
            case "WEB": if (isOwnPage(url)) goToWebView(ctx, title, url); break;
            default: break;
        }
    }

    /** A linked page opens only from the app's own servers: http or https on the API's or the share service's host. */
    private static boolean isOwnPage(String url) {
        // String.valueOf turns a null url into the text "null". That parses to a URI with no
        // scheme or host, so the check returns false instead of throwing.
        Uri page = Uri.parse(String.valueOf(url));
        String host = page.getHost();
        return ("http".equals(page.getScheme()) || "https".equals(page.getScheme())) && host != null
                && (host.equals(Uri.parse(ApiUrls.getApiBase()).getHost()) || host.equals(Uri.parse(ApiUrls.shareUrl).getHost()));
    }

    // ---- match, news, quiz

    public static void goToMatch(Context ctx, String episodeId) {
        // The match screen reads the episode id from "key_episodeid".
        start(ctx, to(ctx, MatchDetailActivity.class).putExtra("key_episodeid", episodeId));
    }

    public static void goToMatchAll(Context ctx) { start(ctx, to(ctx, MatchAllActivity.class)); }

    /**
     * Opens the list of users who viewed a video. The resource type travels as an int extra.
     */
    public static void goToViewedUsers(Context ctx, String videoId, String videoType, int resourceType) {
        start(ctx, to(ctx, VisitorsActivity.class).putExtra("video_id", videoId)
                .putExtra("video_type", videoType).putExtra("resource_type", resourceType));
    }

    /**
     * Each news screen gets the same two extras, "news_id" and "tag_id"; only the target class
     * differs.
     */
    private static void goToNews(Context ctx, Class<?> target, String id, String tag) {
        start(ctx, to(ctx, target).putExtra("news_id", id).putExtra("tag_id", tag));
    }

    public static void goToNewsRichText(Context ctx, String id, String tag) {
        goToNews(ctx, NewsRichtextActivity.class, id, tag);
    }

    /**
     * Opens the same screen with the same extras as goToNewsRichText. This is the one that NEWS
     * links use.
     */
    public static void goToNewsDetail(Context ctx, String id, String tag) {
        goToNews(ctx, NewsRichtextActivity.class, id, tag);
    }

    public static void goToNewsVideo(Context ctx, String id, String tag) {
        goToNews(ctx, NewsVideoTextActivity.class, id, tag);
    }

    public static void goToNewsImageText(Context ctx, String id, String tag) {
        goToNews(ctx, NewsImageTextActivity.class, id, tag);
    }

    /**
     * The image set screen reads the id from "news_id" and gets no tag.
     */
    public static void goToImageSet(Context ctx, String id) {
        start(ctx, to(ctx, GalaryActivity.class).putExtra("news_id", id));
    }

    public static void goToQuiz(Context ctx) { start(ctx, to(ctx, QuizActivity.class)); }
    public static void goToQuizSearch(Context ctx) { start(ctx, to(ctx, QuizSeachMainActivity.class)); }

    /** Request 255: QuizActivity reloads when the detail returns OK. */
    public static void goToQuizDetail(Context ctx, String quizId) {
        // QUIZZES links also come here through openContent. Whether the 255 result can come back
        // then depends on the link's context.
        startForResult(ctx, to(ctx, QuizDetailActivity.class).putExtra("quiz_id", quizId), 255);
    }

    // ---- teaching, challenge, events

    public static void goToTeaching(Context ctx, String albumId) {
        // The teaching album id goes under the plain key "id".
        start(ctx, to(ctx, TeachingDetailActivity.class).putExtra("id", albumId));
    }

    public static void goToTeachingChallenge(Context ctx, String challengeId, String contentId, String challengeType) {
        start(ctx, to(ctx, TeachingChallengeActivity.class).putExtra("challengeId", challengeId)
                .putExtra("contentId", contentId).putExtra("challengeType", challengeType));
    }

    public static void goToPublishChallenge(Context ctx, TeachingChallengesEntity challenge) {
        // Publish type 3 is the challenge form. The challenge must not be null, because its id,
        // title and type are read here.
        start(ctx, to(ctx, PublishActivity.class).putExtra("type_publish", 3)
                .putExtra("challenge_id", challenge.getId()).putExtra("challenge_title", challenge.getTitle())
                .putExtra("challenge_type", challenge.getChallenge_type()));
    }

    public static void goToOperatedEventHome(Context ctx) { start(ctx, to(ctx, OperatedEventHomeActivity.class)); }

    public static void goToOperatedEvent(Context ctx, String activityId, String activityType) {
        // Both overloads give OperatedEventActivity the same two extras, "activityID" and
        // "activityType".
        start(ctx, to(ctx, OperatedEventActivity.class).putExtra("activityID", activityId)
                .putExtra("activityType", activityType));
    }

    public static void goToOperatedEvent(Context ctx, CommunityEntity entity) {
        // Takes the id and type from the community entity.
        goToOperatedEvent(ctx, entity.getId(), entity.getType());
    }

    public static void goToLifeShow(Context ctx, String lifeshowId, String lifeshowType) {
        start(ctx, to(ctx, LifeShowRichtextActivity.class).putExtra("lifeshow_id", lifeshowId)
                .putExtra("lifeshow_type", lifeshowType));
    }

    // ---- community: publish, moments, topics, media

    public static void goToPublish(Activity act, String activityId, int publishType, ArrayList<String> paths) {
        // The publish type is chosen by the caller. Photo paths go in as a string list under
        // "path_photos".
        start(act, to(act, PublishActivity.class).putExtra("type_publish", publishType)
                .putExtra("id_activity", activityId).putStringArrayListExtra("path_photos", paths));
    }

    /**
     * Builds the shared part of every share-publish intent, which uses publish type 4. Each public
     * variant adds its own extras on top.
     */
    private static Intent publishShare(Context ctx, String id, String type, String imageUrl, String title) {
        return to(ctx, PublishActivity.class).putExtra("type_publish", 4).putExtra("id_share", id)
                .putExtra("type_share", type).putExtra("url_share", imageUrl).putExtra("title_share", title);
    }

    public static void goToPublishShare(Context ctx, String id, String type, String imageUrl, String title, String teachingTag) {
        // Adds only the teaching tag.
        start(ctx, publishShare(ctx, id, type, imageUrl, title).putExtra("teaching_tag", teachingTag));
    }

    public static void goToPublishShareLogged(Context ctx, String id, String type, String imageUrl, String title,
                                              String nickname, String teachingTag) {
        // Adds the moment author's nickname as well as the teaching tag.
        start(ctx, publishShare(ctx, id, type, imageUrl, title).putExtra("moment_nickname", nickname)
                .putExtra("teaching_tag", teachingTag));
    }

    public static void goToPublishShareH5(Context ctx, String id, String type, String imageUrl, String title, String h5Url) {
        // Adds the H5 page address under "share_h5" and no teaching tag.
        start(ctx, publishShare(ctx, id, type, imageUrl, title).putExtra("share_h5", h5Url));
    }

    public static void goToLocation(Context ctx) { start(ctx, to(ctx, LocationActivity.class)); }
    public static void goToTopicAdd(Context ctx) { start(ctx, to(ctx, TopicAddActivity.class)); }

    public static void goToTopic(Context ctx, String topicId, String topicName) {
        // The topic screen reads both the id and the display name.
        start(ctx, to(ctx, TopicActivity.class).putExtra("topic_id", topicId).putExtra("topic_name", topicName));
    }

    public static void openTopicDetail(Context ctx, String topicId, String topicName) { goToTopic(ctx, topicId, topicName); }

    public static void goToMomentDetails(Context ctx, String momentId) {
        // Opens the moment with no position and no result.
        start(ctx, to(ctx, MomentDetailActivity.class).putExtra("momentId", momentId));
    }

    public static void openCommentList(Context ctx, String momentId) { goToMomentDetails(ctx, momentId); }

    /** Request 1: the feed updates row pos from the "pos", "count", "isDelete"... result. */
    public static void goToMomentDetailForResult(Context ctx, String momentId, int pos, boolean showKeyboard) {
        // Gives the detail screen the feed position and whether to open the keyboard, so the
        // result can be matched back to that row.
        startForResult(ctx, to(ctx, MomentDetailActivity.class).putExtra("momentId", momentId)
                .putExtra("pos", pos).putExtra("isShowKeyboard", showKeyboard), 1);
    }

    public static void openMomentDetail(Context ctx, String momentId, int pos, boolean showKeyboard) {
        goToMomentDetailForResult(ctx, momentId, pos, showKeyboard);
    }

    public static void goToUserMoments(Context ctx, String userId) {
        // The user whose moments are listed goes under "mCurrentUserId".
        start(ctx, to(ctx, MomentListActivity.class).putExtra("mCurrentUserId", userId));
    }

    /** Request 2: the feed updates row pos from the returned "userInfo". */
    public static void goToMomentListForResult(Context ctx, int pos, String userId) {
        // Same screen as goToUserMoments, plus the feed position, so the returned user info can
        // update that row.
        startForResult(ctx, to(ctx, MomentListActivity.class).putExtra("mCurrentUserId", userId)
                .putExtra("pos", pos), 2);
    }

    public static void openUserHome(Context ctx, int pos, String userId) { goToMomentListForResult(ctx, pos, userId); }

    public static void goToFullText(Context ctx, CommunityEntity entity) {
        // The topics are copied into an ArrayList, which putExtra accepts as a Serializable. A
        // null list stays null.
        List<Topic> topics = entity.getTopics();
        start(ctx, to(ctx, FullTextActivity.class).putExtra("text", entity.getMessage())
                .putExtra("topics", topics == null ? null : new ArrayList<Topic>(topics)));
    }

    public static void showMomentDetail(Context ctx, CommunityEntity entity) { goToFullText(ctx, entity); }

    /** Opens what a shared item points at, by its content type. */
    public static void goToShareDetails(Context ctx, CommunityEntity entity, String teachingTag) {
        // An entity with no shared item opens nothing. Otherwise the shared content's type and id
        // drive openContent, the teaching tag fills the tag, the name becomes the title and
        // content_url the url.
        Share share = entity.getSharedItem();
        if (share != null) {
            openContent(ctx, share.getContent_type(), share.getContent_id(), teachingTag, share.getName(),
                    share.getContent_url());
        }
    }

    public static void openSharedContent(Context ctx, CommunityEntity entity, String teachingTag) {
        goToShareDetails(ctx, entity, teachingTag);
    }

    public static void openLifeShow(Context ctx, CommunityEntity entity) { goToOperatedEvent(ctx, entity); }

    /** No in-app player for plain files or URLs: hands the video to the system player. */
    public static void goToVideoPlayer(Context ctx, boolean remote, String path) {
        Uri uri = remote ? Uri.parse(path) : Uri.fromFile(new File(path));
        start(ctx, new Intent(Intent.ACTION_VIEW).setDataAndType(uri, "video/*"));
    }

    public static void playVideo(Context ctx, boolean remote, String path) { goToVideoPlayer(ctx, remote, path); }

    public static void goToPhotoPreviewAt(Context ctx, List<String> urls, int position) {
        // The urls are copied into an ArrayList for the extra, so a null list throws here. The
        // position picks the first photo shown.
        start(ctx, to(ctx, PhotoPreviewActivity.class).putStringArrayListExtra("data", new ArrayList<String>(urls))
                .putExtra("position", position));
    }

    /**
     * Both of these open the preview at the first photo.
     */
    public static void goToPhotoPreview(Context ctx, List<String> urls) { goToPhotoPreviewAt(ctx, urls, 0); }
    public static void toImagePreview(Context ctx, List<String> urls) { goToPhotoPreviewAt(ctx, urls, 0); }

    public static void goToReport(Context ctx, String momentId, String publishUserId) {
        start(ctx, to(ctx, ReportActivity.class).putExtra("momentId", momentId).putExtra("publishUserId", publishUserId));
    }

    public static void goToUserList(Context ctx, int requestType, String requestId, ArrayList<BriefUserBean> initialList,
                                    int initialHeight) {
        // The initial users travel as a parcelable list, together with the height the list should
        // start at.
        start(ctx, to(ctx, UserListActivity.class).putExtra("request_type", requestType).putExtra("request_id", requestId)
                .putParcelableArrayListExtra("initial_list", initialList).putExtra("initial_height", initialHeight));
    }

    // ---- personal

    private static void goToFollowFans(Context ctx, int listType, String userId, String nickname) {
        // List type 1 is used by the following methods and 2 by the fans methods. The nickname is
        // passed along with the user id.
        start(ctx, to(ctx, FollowFansListActivity.class).putExtra("key_intent_type", listType)
                .putExtra("key_intent_user_id", userId).putExtra("key_intent_nickname", nickname));
    }

    public static void goToFollowing(Context ctx, String userId, String nickname) {
        goToFollowFans(ctx, 1, userId, nickname);
    }

    public static void toFollowsList(Context ctx, String userId, String nickname) {
        goToFollowFans(ctx, 1, userId, nickname);
    }

    public static void goToFans(Context ctx, String userId, String nickname) { goToFollowFans(ctx, 2, userId, nickname); }
    public static void toFansList(Context ctx, String userId, String nickname) { goToFollowFans(ctx, 2, userId, nickname); }

    /** Request 2: the caller shows the returned "data" signature. */
    public static void goToPersonalSignature(Context ctx) {
        // Request code 2 here is the same number that goToMomentListForResult uses. Each caller
        // reads the result in its own context.
        startForResult(ctx, to(ctx, PersonalSignatureActivity.class), 2);
    }

    public static void toEditSignature(Context ctx) { goToPersonalSignature(ctx); }
    public static void goToRss(Context ctx) { start(ctx, to(ctx, RssActivity.class)); }
    public static void goToPersonalChallenger(Context ctx) { start(ctx, to(ctx, PersonalChallengerActivity.class)); }
    public static void goToPersonalQuiz(Context ctx) { start(ctx, to(ctx, PersonalQuizActivity.class)); }
    public static void goToPersonalSettings(Context ctx) { start(ctx, to(ctx, PersonalSettingsActivity.class)); }

    // ---- mall

    public static void goToCredits(Context ctx) { start(ctx, to(ctx, GoodsListActivity.class)); }
    public static void goToCoins(Context ctx) { start(ctx, to(ctx, CoinsDetailsActivity.class)); }
    /**
     * Opens TASK_URL in the web view with a null title. openRecharge leads to the same page.
     */
    public static void goToGolfTask(Context ctx) { goToWebView(ctx, null, TASK_URL); }
    public static void openRecharge(Context ctx) { goToGolfTask(ctx); }
    public static void goToOrders(Context ctx) { start(ctx, to(ctx, OrdersListActivity.class)); }

    public static void goToGoodsDetail(Context ctx, String goodsId) {
        start(ctx, to(ctx, GoodsDetailActivity.class).putExtra("id", goodsId));
    }

    /** Request 2: the goods screen closes when the order is placed. */
    public static void goToOrderConfirm(Activity act, String goodsId, int goodsSkuId, int count) {
        // Takes an Activity rather than a Context, so the request for a result is always made.
        act.startActivityForResult(to(act, OrderConfirmActivity.class).putExtra("id", goodsId)
                .putExtra("goodsSkuId", goodsSkuId).putExtra("count", count), 2);
    }

    public static void goToAddressList(Activity act, int requestCode, String selectedId) {
        // The caller picks the request code. "selected_id" tells the list which address is
        // currently chosen.
        act.startActivityForResult(to(act, AddressListActivity.class).putExtra("selected_id", selectedId), requestCode);
    }

    /** Request 32: the new address comes back as "data". */
    public static void goToNewAddress(Activity act) {
        // "is_edit" false puts the manage screen in create mode.
        act.startActivityForResult(to(act, AddressManageActivity.class).putExtra("is_edit", false), 32);
    }

    /** Request 4: the result carries "operation" and "entity". */
    public static void goToEditAddress(Context ctx, AddressEntity address) {
        // Edit mode carries the address under "address". Unlike the create path, this goes through
        // startForResult, so a non-Activity context gets no result.
        startForResult(ctx, to(ctx, AddressManageActivity.class).putExtra("is_edit", true).putExtra("address", address), 4);
    }
}
