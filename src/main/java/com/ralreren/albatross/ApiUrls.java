/*
 * Holds the app's storage paths, app id, share link and server endpoint strings, all built once
 * when the class is initialized. Most endpoints are apiBase followed by a versioned path. Names
 * ending in Prefix end with a slash so that an id can be appended. Names ending in Format carry %s
 * placeholders to be filled in order. The API base and share link can be overridden with the
 * albatross.api.base and albatross.share.url system properties, which are read only at class
 * initialization.
 */
package com.ralreren.albatross;

public class ApiUrls {
    /**
     * Read only while the static fields below are initialized, in textual order. Assigning it
     * later changes neither appId nor apiBase nor any URL, since those were already computed from
     * its initial false value.
     */
    public static boolean DEBUG = false;
    public static String basePath = "/Albatross";
    /**
     * Derived from basePath at class initialization, so with the default value recordPath is
     * /Albatross/Record and tempPath is /Albatross/Temp. Reassigning basePath later does not
     * update them.
     */
    public static String recordPath = basePath + "/Record";
    public static String tempPath = basePath + "/Temp";

    /**
     * With DEBUG false as declared, this resolves to the id without the inhouse suffix.
     */
    public static final String appId = DEBUG ? "example-golf-inhouse" : "example-golf";
    /**
     * The system property must be set before this class is first used, because it is read only
     * once.
     */
    public static String shareUrl = System.getProperty("albatross.share.url", "http://static.api.example/sms/app/v1/share?caller=1009");

    public static String favoritesPath = "/favorites";
    public static String repliesPath = "/replies";
    public static String momentsPath = "/moments";
    public static String extraPath = "";

    private static String defaultApiBase = System.getProperty("albatross.api.base", "http://golf.example/albatross");
    private static String debugApiBase = "http://api.golf.example/albatross";
    private static String apiBase = DEBUG ? debugApiBase : defaultApiBase;

    /**
     * Returns the base captured at initialization, the same value the URL fields below were built
     * from.
     */
    public static String getApiBase() {
        return apiBase;
    }

    public static String dailyFeedsUrl = apiBase + "/v1/daily-feeds";
    public static String matchesUrl = apiBase + "/v1/matches";
    public static String matchReservationUrl = apiBase + "/v1/matches/reservation";
    public static String newsUrl = apiBase + "/v1/news";
    public static String newsListUrl = apiBase + "/v1/news";
    public static String newsItemUrl = apiBase + "/v1/news";
    /**
     * Prefix fields end with a slash so the caller appends only the id; matchUrlPrefix + 42 gives
     * .../v1/matches/42.
     */
    public static String matchUrlPrefix = apiBase + "/v1/matches/";
    public static String focusImagesUrl = apiBase + "/v1/operation-supports/focus-images";
    public static String teachingsUrl = apiBase + "/v1/teachings";
    public static String recommendedEpisodesUrl = apiBase + "/v1/teachings/recommended-episodes";
    public static String teachingEpisodeUrlPrefix = apiBase + "/v1/teachings/episodes/";
    public static String subtitleSettingUrl = apiBase + "/v1/app/settings/subtitle";
    public static String userHomeMomentsUrl = apiBase + "/v1/moments/user-home";
    public static String videoStatsUrlPrefix = apiBase + "/v1/stats/videos/";

    public static String momentsUrl = apiBase + "/v1/moments";
    public static String recommendedUsersUrl = apiBase + "/v1/users/recommend";
    public static String recommendedMomentsUrl = apiBase + "/v1/moments/recommends";
    public static String momentDetailUrlPrefix = apiBase + "/v1/moments/";
    public static String momentUpdateUrlPrefix = apiBase + "/v1/moments/";
    public static String momentsCreateUrl = apiBase + "/v1/moments";
    public static String momentStatsUrlPrefix = apiBase + "/v1/moments/";
    /**
     * Format fields hold a %s for an id; String.format(momentFavoritesFormat, "7") yields
     * .../v1/moments/7/favorites.
     */
    public static String momentFavoritesFormat = apiBase + "/v1/moments/%s/favorites";
    public static String momentRepliesFormat = apiBase + "/v1/moments/%s/replies";
    public static String notificationCountUrl = apiBase + "/v1/communities/notifications/count";
    public static String notificationsUrl = apiBase + "/v1/communities/notifications";
    public static String stickiesUrl = apiBase + "/v1/moments/stickies";
    public static String recommendedTopicsUrl = apiBase + "/v1/topics/recommend";
    public static String quizzesUrl = apiBase + "/v1/quizzes";
    public static String quizUrlPrefix = apiBase + "/v1/quizzes/";
    public static String quizBetsFormat = apiBase + "/v1/quizzes/%s/bets";
    public static String quizStatusUrl = apiBase + "/v1/quizzes/status";
    
    public static String quizEventsEnabledUrl = apiBase+"/v1/quiz-events/enabled";
    public static String quizEventQuizzesFormat = apiBase+"/v1/quiz-events/%s/quizzes";
    public static String userQuizzesFormat = apiBase+"/v1/users/%s/quizzes";
    public static String quizFormat = apiBase+"/v1/quizzes/%s";
    
    
    public static String userSearchUrl = apiBase + "/v1/users/search";
    public static String lifeShowsUrlPrefix = apiBase + "/v1/life-shows/";
    public static String lifeShowDetailUrlPrefix = apiBase + "/v1/life-shows/";
    public static String momentLikeUrlPrefix = apiBase + "/v1/moments/";
    public static String momentShareUrlPrefix = apiBase + "/v1/moments/";
    public static String activitiesUrl = apiBase + "/v1/activities";

    /**
     * From here on the fields are final, so unlike the fields above they cannot be reassigned at
     * run time.
     */
    public static final String authUrl = apiBase + "/v1/accounts/auth";
    public static final String oauthUrl = apiBase + "/v1/accounts/oauth";
    public static final String userMigrationsUrlPrefix = apiBase + "/v1/users/migrations/";
    public static final String accountMigrationsUrl = apiBase + "/v1/accounts/migrations";
    public static final String userReportUrl = apiBase + "/v1/users/report";
    public static final String launchScreensUrl = apiBase + "/v1/operation-supports/launch-screens";
    public static final String appVersionUrl = apiBase + "/v1/app/version";
    public static final String matchNewsUrlPrefix = apiBase + "/v1/news/match/";

    public static final String productsUrl = apiBase + "/v1/products";
    /**
     * Built from productsUrl rather than apiBase, so it must stay declared after productsUrl or
     * the class does not compile. With the defaults it is .../v1/products/.
     */
    public static final String productUrlPrefix = productsUrl + "/";
    public static final String productSkuUrlPrefix = productsUrl + "/sku/";
    public static final String productAttributesUrlPrefix = productsUrl + "/attributes/";

    public static final String userBalancesFormat = apiBase + "/v1/users/%s/balances";
    public static final String userTransactionsFormat = apiBase + "/v1/users/%s/transactions";
    public static final String addressUrlPrefix = apiBase + "/v1/addresses/";
    public static final String userAddressesFormat = apiBase + "/v1/users/%s/addresses";
    public static final String userAddressesFormat2 = apiBase + "/v1/users/%s/addresses";
    public static final String userAddressesFormat3 = apiBase + "/v1/users/%s/addresses";
    /**
     * Takes two %s values, user id then address id, filled in that order.
     */
    public static final String userAddressFormat = apiBase + "/v1/users/%s/addresses/%s";
    public static final String ordersUrl = apiBase + "/v1/orders";
    /**
     * Order endpoints reuse ordersUrl; String.format(ORDER_PAY_URL, "A1") gives
     * .../v1/orders/A1/pay.
     */
    public static final String ORDER_PAY_URL = ordersUrl + "/%s/pay";
    public static final String ORDER_RECEIPT_CONFIRM_URL = ordersUrl + "/%s/receipt-confirm/";
    public static final String orderFormat = ordersUrl + "/%s";
    public static final String ORDER_CANCEL_URL = ordersUrl +"/%s/cancel";
    public static final String ORDER_LOGISTICS_URL = ordersUrl +"/%s/logisties";

    public static final String achievementsUrl = apiBase + "/v1/tasks/achievements";
    public static final String userFansFormat = apiBase + "/v1/users/%s/fans";
    public static final String userFollowsFormat = apiBase + "/v1/users/%s/follows";
    public static final String followUrlPrefix = apiBase + "/v1/users/follow/";
    public static final String unfollowUrlPrefix = apiBase + "/v1/users/unfollow/";
    public static final String relationsUrlPrefix = apiBase + "/v1/users/relations/";
    public static final String userSignatureFormat = apiBase + "/v1/users/%s/signature";
    public static final String usersUrlPrefix = apiBase + "/v1/users/";
    public static final String momentFavoritesFormat2 = apiBase + "/v1/moments/%s/favorites";
    public static final String momentRepliesFormat2 = apiBase + "/v1/moments/%s/replies";
    public static final String momentReportTypesUrl = apiBase + "/v1/moments/report-types";
    public static final String momentReportUrl = apiBase + "/v1/moments/report";
    public static final String topicSearchUrl = apiBase + "/v1/topics/search";
    public static final String topicsUrl = apiBase + "/v1/topics";
    public static final String userMedalFormat = apiBase + "/v1/users/%s/medal";
    public static final String teachingGroupTagsUrl = apiBase + "/v1/teachings/group/tags";
    public static final String teachingGroupsUrl = apiBase + "/v1/teachings/groups";
    public static final String teachingMatchUrl = apiBase + "/v1/teachings/match";
    public static final String teachingTagsUrl = apiBase + "/v1/teachings/tags";
    public static final String teachingChallengesUrl = apiBase + "/v1/teachings/challenges";
    public static final String teachingChallengeUrl = apiBase + "/v1/teachings/challenge";
    public static final String momentChallengeFormat = apiBase + "/v1/moments/challenges/%s";
    public static final String teachingChallengeUserUrl = apiBase + "/v1/teachings/challenge/user";
    public static final String teachingChallengeStatusUrl = apiBase + "/v1/teachings/challenge/status";
    /**
     * Takes the challenge id in the middle of the path, unlike teachingChallengeStatusUrl, which
     * has no placeholder.
     */
    public static final String teachingChallengeStatusFormat = apiBase + "/v1/teachings/challenge/%s/status";

    /**
     * Its field is initialized when HomePageUrls is first used. Reading apiBase first initializes
     * ApiUrls, so the base is the same one the outer fields use.
     */
    public static class HomePageUrls {
        public static final String homePageUrl = apiBase + "/v1/app/home-page";
    }
}
