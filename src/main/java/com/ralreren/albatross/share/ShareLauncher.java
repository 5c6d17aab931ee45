/*
 * Builds a ShareBean for each kind of shareable content and starts either NormalShareActivity or
 * PlayerShareActivity with it. The local builders put the share URL together from a debug or
 * release base chosen by ApiUrls.DEBUG plus the content id. The server variants ask
 * ApiUrls.shareUrl for the share data and fall back to a generic download-promotion share when the
 * reply is not accepted. The normal screen receives the bean under "extra_share_data" and the
 * player screen under "extra_share_data_player", with an optional "extra_share_title_type"
 * template number. toShareTypeName turns the numeric share-type codes used here back into names.
 */
package com.ralreren.albatross.share;

import android.content.Context;
import android.content.Intent;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.ralreren.albatross.ApiUrls;
import com.ralreren.albatross.account.UserCenterPrefs;
import com.ralreren.albatross.entity.HttpRespObjectEntity;
import com.ralreren.albatross.entity.html.HtmlCallBackEntity;
import com.ralreren.albatross.entity.personal.MomentDetailBean;
import com.ralreren.albatross.entity.quiz.Quiz;
import com.ralreren.albatross.entity.teaching.TeachingChallengesEntity;
import com.ralreren.albatross.json.GsonUtils;
import com.ralreren.albatross.share.activity.NormalShareActivity;
import com.ralreren.albatross.share.activity.PlayerShareActivity;
import com.ralreren.albatross.share.bean.ShareBean;
import com.ralreren.albatross.utils.HttpUtils;
import com.ralreren.albatross.utils.NetworkUtils3;
import com.ralreren.albatross.utils.StringUtil;

import org.xutils.common.Callback;

/**
 * Opens the share screens (@NormalShareActivity, @PlayerShareActivity) for the app's content.
 */
public class ShareLauncher {
    private static int sequence = 0;

    @Deprecated
    public static void shareLifeshow(Context context, String id, String title, String imagePath, boolean showPlayerStyle) {
        if (context == null) {
            return;
        }

        // Both base URLs already end with "&", so each later parameter is appended straight after
        // it.
        StringBuilder sb = new StringBuilder(ApiUrls.DEBUG ? "http://www.share-pages.example/topic/z/lifeshows/local.html?type=compliment&" : "http://www.share-pages.example/topic/z/dist/lifeshows/local.html?type=compliment&");

        // user_id is added only for a logged-in user; e.g. user 42 sharing id "7" gives
        // "...type=compliment&user_id=42&id=7", while a guest gets "...type=compliment&id=7".
        if (UserCenterPrefs.getInstance(context).isLoggedIn()) {
            sb.append("user_id=" + UserCenterPrefs.getInstance(context).getUserId() + "&");
        }

        // The id is appended last with no trailing "&", which ends the query string.
        sb.append("id=" + id);
        ShareBean shareBean = new ShareBean.Builder()
                .setUrl(sb.toString())
                .setId(id)
                .setImagePath(imagePath)
                .setTitle(title)
                .setShareType("16")
                .setText("果岭之家")
                .create();
        Intent intent = new Intent(context, showPlayerStyle ? PlayerShareActivity.class : NormalShareActivity.class);
        intent.putExtra("extra_share_data_player", shareBean);
        intent.putExtra("extra_share_data", shareBean);
        context.startActivity(intent);
    }

    public static void shareQuiz(Context context, Quiz quiz) {
        // Returns without opening anything when the quiz or its id is missing, since the URL and
        // bean id both need it.
        if (context == null || null == quiz || !StringUtil.isNotEmpty(quiz.getId())) {
            return;
        }

        StringBuilder sb = new StringBuilder(ApiUrls.DEBUG ? "http://www.share-pages.example/topic/z/golf-quizzes-test/index.html?quiz_id=" : "http://www.share-pages.example/topic/z/golf-quizzes/index.html?quiz_id=");
        sb.append(quiz.getId());
        ShareBean shareBean = new ShareBean.Builder()
                .setUrl(sb.toString())
                .setText("分享竞猜")
                .setTitle("竞猜：" + quiz.getQuestion().getStem() + "-" + quiz.getEventName())
                .setShareType("17")
                .setId(quiz.getId())
                .create();
        Intent intent = new Intent(context, NormalShareActivity.class);
        intent.putExtra("extra_share_data", shareBean);
        context.startActivity(intent);
    }

    public static void shareMoment(Context context, MomentDetailBean momentDetailBean) {
        if (context == null || null == momentDetailBean) {
            return;
        }

        StringBuilder sb = new StringBuilder(ApiUrls.DEBUG ? "http://www.share-pages.example/topic/z/golf-moment-test/index.html?id=" : "http://www.share-pages.example/topic/z/golf-moment/index.html?id=");
        sb.append(momentDetailBean.getId());
        ShareBean shareBean = new ShareBean.Builder()
                .setId(momentDetailBean.getId())
                .setUrl(sb.toString())
                .setShareType("18")
                .setTeachingTag(momentDetailBean.getShared_item() == null ? "" : momentDetailBean.getShared_item().getTeaching_tag())
                .setMomentNickname(momentDetailBean.getAuthor() == null ? "" : momentDetailBean.getAuthor().getNickname())
                .setTitle(momentDetailBean.getMessage())
                .setImagePath(momentDetailBean.getThumbnail_images() != null && momentDetailBean.getThumbnail_images().size() > 0 &&
                        !TextUtils.isEmpty(momentDetailBean.getThumbnail_images().get(0).getThumbnailBaseUri())?momentDetailBean.getThumbnail_images().get(0).getThumbnailBaseUri()
                                :(momentDetailBean.getShared_item() != null && !TextUtils.isEmpty(momentDetailBean.getShared_item().getThumbnail_image_uri())?
                                        momentDetailBean.getShared_item().getThumbnail_image_uri():""))
                .create();
        Intent intent = new Intent(context, NormalShareActivity.class);
        intent.putExtra("extra_share_data", shareBean);
        // Template number telling the share screen which default title layout to use.
        intent.putExtra("extra_share_title_type",21);
        context.startActivity(intent);
    }

    public static void shareHtmlPage(Context context,String url,HtmlCallBackEntity htmlEntity){
        if (context == null || null == htmlEntity) {
            return;
        }
        // The bean id is the page's news mark, but the shared URL is the caller's url argument,
        // not a field of htmlEntity.
        ShareBean shareBean = new ShareBean.Builder()
                .setId(htmlEntity.getNews_mark())
                .setText("")
                .setTitle(htmlEntity.getTitle())
                .setImagePath(htmlEntity.getBackground_image())
                .setUrl(url)
                .setShareType("H5SHARE_MATCH")
                .create();
        Intent intent = new Intent(context, NormalShareActivity.class);
        intent.putExtra("extra_share_data", shareBean);
        intent.putExtra("extra_share_title_type",22);
        context.startActivity(intent);
    }

    public static void shareChallenge(Context context, TeachingChallengesEntity entity) {
        if (context == null || null == entity) {
            return;
        }

        // Shares a fixed download page rather than a page for the challenge itself.
        ShareBean shareBean = new ShareBean.Builder()
                .setId(entity.getId())
                .setTitle(entity.getTitle())
                .setImagePath(entity.getCover_image_url().get(0))
                .setUrl("http://m.app.golf-download.example/golf/")
                .setShareType("CHALLENGE_ROUND")
                .create();
        Intent intent = new Intent(context, NormalShareActivity.class);
        intent.putExtra("extra_share_data", shareBean);
        intent.putExtra("extra_share_title_type",23);
        context.startActivity(intent);
    }

    public static void sharePlayerChallenge(Context context, TeachingChallengesEntity entity) {
        if (context == null || null == entity) {
            return;
        }

        // Builds the same bean as shareChallenge but sends it to the player-style screen under its
        // own extra key.
        ShareBean shareBean = new ShareBean.Builder()
                .setId(entity.getId())
                .setTitle(entity.getTitle())
                .setImagePath(entity.getCover_image_url().get(0))
                .setUrl("http://m.app.golf-download.example/golf/")
                .setShareType("CHALLENGE_ROUND")
                .create();
        Intent intent = new Intent(context, PlayerShareActivity.class);
        intent.putExtra("extra_share_data_player", shareBean);
        intent.putExtra("extra_share_title_type",23);
        context.startActivity(intent);
    }

    /**
     * Loads the share data from the server and opens the normal share screen;
     * falls back to the app promotion share when no usable data arrives.
     *
     * @param context 上下文
     * @param id      内容id
     * @param type    内容类型
     * @param titleType 分享页面默认模板
     * @param teachingTag 相关标签
     */
    public static void shareFromServerWithTag(final Context context, String id, final String type, final int titleType,final String teachingTag) {
        // When offline, or when id or type is empty, it returns before any request, so neither the
        // server share nor the promotion fallback opens.
        if (context == null || TextUtils.isEmpty(id) || TextUtils.isEmpty(type) || !NetworkUtils3.isNetworkAvailable(context)) {
            return;
        }

        ArrayMap<String, String> params = new ArrayMap<>();
        params.put("id",id);
        params.put("type",type);
        HttpUtils.request(ApiUrls.shareUrl, params, new Callback.CommonCallback<String>() {
            // Set only once handleResponse has started a share screen; onFinished reads it to
            // decide on the fallback.
            boolean handled = false;

            @Override
            public void onFinished() {
                // The library calls onFinished after success, error or cancel alike, so the
                // promotion opens in every case where no server data was accepted.
                if (!handled) {
                    shareAppPromotion(context, type,teachingTag);
                }
            }

            @Override
            public void onSuccess(String s) {
                handleResponse(s);
            }

            // Leaves handled false, so onFinished opens the promotion share.
            @Override
            public void onError(Throwable throwable, boolean b) {

            }


            public void handleResponse(String s) {
                HttpRespObjectEntity<ShareBean> respEntity = GsonUtils.fromJson2(s, new TypeToken<HttpRespObjectEntity<ShareBean>>() {
                }.getType());
                // A reply that cannot be parsed, or whose code is not 200, is ignored and leads to
                // the fallback.
                if (respEntity == null || respEntity.getCode() != 200) {
                    return;
                }
                ShareBean shareBean = respEntity.getData();
                // Title, text and URL must all be non-empty; e.g. data with an empty text still
                // leads to the promotion share.
                if (shareBean != null && !TextUtils.isEmpty(shareBean.getTitle())
                        && !TextUtils.isEmpty(shareBean.getText()) && !TextUtils.isEmpty(shareBean.getUrl())) {
                    handled = true;
                    // The caller's tag replaces any tag sent by the server, including null when
                    // reached through shareFromServer.
                    shareBean.setTeachingTag(teachingTag);
                    Intent intent = new Intent(context, NormalShareActivity.class);
                    intent.putExtra("extra_share_data", shareBean);
                    intent.putExtra("extra_share_title_type",titleType);
                    context.startActivity(intent);
                }
            }

            @Override
            public void onCancelled(CancelledException e) {
            }
        });
    }

    /**
     * shareFromServer
     *
     * @param context 上下文
     * @param id      内容id
     * @param type    内容类型
     * @param titleType 分享页面默认模板
     */
    public static void shareFromServer(Context context, String id, String type, int titleType) {
        // Same as the tagged variant with no teaching tag.
        shareFromServerWithTag(context,id,type,titleType,null);
    }

    /**
     * Generic app-download share used as the fallback; it keeps the requested share type so the
     * share screen still knows the content kind.
     */
    private static void shareAppPromotion(Context context, String type,String teachingTag) {
        if (context == null || StringUtil.isEmpty(type)) {
            return;
        }

        ShareBean shareBean = new ShareBean.Builder()
                .setTitle("互动社区玩个够，海量赛事看个够！快来下载！")
                .setText("果岭之家")
                .setUrl("http://m.app.golf-download.example/golf/")
                .setShareType(type)
                .create();
        Intent intent = new Intent(context, NormalShareActivity.class);
        intent.putExtra("extra_share_data", shareBean);
        context.startActivity(intent);
    }

    /**
     * Mirrors shareFromServerWithTag, but targets PlayerShareActivity and falls back to
     * sharePlayerPromotion.
     */
    public static void sharePlayerFromServerWithTag(final Context context, String id, final String type, final int titleType,final String teachingTag) {
        if (context == null || TextUtils.isEmpty(id) || TextUtils.isEmpty(type) || !NetworkUtils3.isNetworkAvailable(context)) {
            return;
        }

        ArrayMap<String, String> params = new ArrayMap<>();
        params.put("id",String.valueOf(id));
        params.put("type",type);
        HttpUtils.request(ApiUrls.shareUrl, params, new Callback.CommonCallback<String>() {
            boolean handled = false;

            @Override
            public void onFinished() {
                if (!handled) {
                    // Runs after success, error or cancel whenever handleResponse did not accept
                    // the reply.
                    sharePlayerPromotion(context, type,teachingTag);
                }
            }

            @Override
            public void onSuccess(String s) {
                handleResponse(s);
            }

            @Override
            public void onError(Throwable throwable, boolean b) {

            }


            public void handleResponse(String s) {
                HttpRespObjectEntity<ShareBean> respEntity = GsonUtils.fromJson2(s, new TypeToken<HttpRespObjectEntity<ShareBean>>() {
                }.getType());
                // An unparsed reply or a code other than 200 leaves handled false, so the player
                // promotion follows.
                if (respEntity == null || respEntity.getCode() != 200) {
                    return;
                }
                ShareBean shareBean = respEntity.getData();
                // Needs a non-empty title, text and URL before the player screen opens with the
                // server data.
                if (shareBean != null && !TextUtils.isEmpty(shareBean.getTitle())
                        && !TextUtils.isEmpty(shareBean.getText()) && !TextUtils.isEmpty(shareBean.getUrl())) {
                    handled = true;
                    shareBean.setTeachingTag(teachingTag);
                    Intent intent = new Intent(context, PlayerShareActivity.class);
                    intent.putExtra("extra_share_data_player", shareBean);
                    intent.putExtra("extra_share_title_type",titleType);
                    context.startActivity(intent);
                }
            }

            @Override
            public void onCancelled(CancelledException e) {
            }
        });
    }

    public static void sharePlayerFromServer(Context context, String id, String type, int titleType) {
        // Player-style server share with no teaching tag.
        sharePlayerFromServerWithTag(context, id, type, titleType, null);
    }

    /**
     * Player-screen counterpart of shareAppPromotion; unlike that method, it also carries the
     * teaching tag.
     */
    private static void sharePlayerPromotion(Context context, String type,String teachingTag) {
        if (context == null || TextUtils.isEmpty(type)) {
            return;
        }

        ShareBean shareBean = new ShareBean.Builder()
                .setTitle("互动社区玩个够，海量赛事看个够！快来下载！")
                .setText("果岭之家")
                .setUrl("http://m.app.golf-download.example/golf/")
                .setShareType(type)
                .setTeachingTag(teachingTag)
                .create();
        Intent intent = new Intent(context, PlayerShareActivity.class);
        intent.putExtra("extra_share_data_player", shareBean);
        context.startActivity(intent);
    }

    /** The match player's share button: server share data in the player style. */
    public static void shareMatch(Context context, String id, String type, int titleType) {
        // Passes no teaching tag, so any tag the server sends is cleared before the screen opens.
        sharePlayerFromServer(context, id, type, titleType);
    }

    /** A news page's share button. */
    public static void shareNews(Context context, String id, String type, int titleType, String tag) {
        shareFromServerWithTag(context, id, type, titleType, tag);
    }

    /** A news video's player share button. */
    public static void shareVideo(Context context, String id, String type, int titleType, String tag) {
        sharePlayerFromServerWithTag(context, id, type, titleType, tag);
    }

    /**
     * Maps a numeric share-type code to its name. A null argument throws NullPointerException in
     * the String switch.
     */
    public static String toShareTypeName(String shareType){
        String shareTypeName = "CHALLENGE_ROUND";
        switch (shareType){
            // Codes "0", "1", "8" and "9" are grouped as MATCH.
            case "0":
            case "1":
            case "8":
            case "9":
                shareTypeName = "MATCH";
                break;
            case "6" :
            case "2" :
                shareTypeName = "TEACHING";
                break;
            case "4" :
                shareTypeName = "NEWS";
                break;
            case "16" :
                shareTypeName = "LIFESHOW";
                break;
            case "12":
                shareTypeName = "IMAGESET";
                break;
            case "17" :
                shareTypeName = "QUIZZES";
                break;
            case "18" :
                shareTypeName = "SHARE_MOMENT";
                break;
            // "10" and "11" give "NEWS", the same as "4".
            case "11" :
            case "10" :
                shareTypeName = "NEWS";
                break;
            // Any code not listed, such as "CHALLENGE_ROUND" or "H5SHARE_MATCH" passed as a type,
            // gives "CHALLENGE_ROUND".
            default :
                shareTypeName  = "CHALLENGE_ROUND";
        }
        return shareTypeName;
    }
}
