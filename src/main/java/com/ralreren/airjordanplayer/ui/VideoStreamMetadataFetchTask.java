/*
 * Fetches playback metadata for a single PlayRequest from a backend over HTTP GET with Ion, parses
 * the JSON into a VideoStreamMetadata and hands it to a listener. create() copies the request's
 * fields. execute() picks the production or debug URL from the configured API type, builds query
 * parameters and headers, and starts an asynchronous request. Its callback times the call and
 * reports transport errors, non-200 codes and parse failures through onFailure; otherwise it fills
 * in id and name and calls onCompletion. cancel() stops the request started by the latest
 * execute().
 */
package com.ralreren.airjordanplayer.ui;

import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.telephony.TelephonyManager;

import com.koushikdutta.async.future.Future;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.async.http.Multimap;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.Response;
import com.google.gson.JsonObject;
import com.ralreren.airjordanplayer.VideoPlayerInfrastructureContext;
import com.ralreren.airjordanplayer.analytics.TimeInterval;
import com.ralreren.airjordanplayer.data.DeviceInfo;
import com.ralreren.airjordanplayer.data.StreamInfoItem;
import com.ralreren.airjordanplayer.data.StreamQualityType;
import com.ralreren.airjordanplayer.data.VideoStreamItem;
import com.ralreren.airjordanplayer.ui.parser.LiveStreamMetadataParserImpl;
import com.ralreren.airjordanplayer.ui.parser.StationStreamMetadataParserImpl;
import com.ralreren.airjordanplayer.ui.parser.VODStreamMetadataParserImpl;
import com.ralreren.airjordanplayer.ui.parser.VideoStreamMetadataParser;
import com.ralreren.component.analytics.Analytics;
import com.ralreren.component.analytics.event.EventData;

import java.net.HttpURLConnection;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 视频源视频播放信息拉取CA
 */
public class VideoStreamMetadataFetchTask {

    /**
     * 15 seconds, passed to Ion as the request timeout.
     */
    private static final int TIMEOUT_REQUEST_URL_MS = 1000 * 15;

    /**
     * Production endpoints keyed by media type. The base can be overridden with the system
     * property player.api.base, so VOD resolves to that base followed by play/vod.
     */
    private static ConcurrentHashMap<VideoStreamItem.VideoStreamItemType, String> streamMetadataFetcherUriMap = new ConcurrentHashMap<>();

    static {
        String base = System.getProperty("player.api.base", "https://p.api.videoservice.example/sms/app/v1/");
        streamMetadataFetcherUriMap.put(VideoStreamItem.VideoStreamItemType.VOD, base + "play/vod");
        streamMetadataFetcherUriMap.put(VideoStreamItem.VideoStreamItemType.LIVE, base + "play/live");
        streamMetadataFetcherUriMap.put(VideoStreamItem.VideoStreamItemType.STATION, base + "carousels/stream");
    }

    /**
     * Endpoints used instead when the API type is DEVELOP or STAGING. These ignore
     * player.api.base, and LIVE uses a play2/live path unlike the production map.
     */
    private static ConcurrentHashMap<VideoStreamItem.VideoStreamItemType, String> streamMetadataFetcherDebugUriMap = new ConcurrentHashMap<>();

    static {
        streamMetadataFetcherDebugUriMap.put(VideoStreamItem.VideoStreamItemType.VOD, "https://staging.api.videoservice.example/sms/app/v1/play/vod");
        streamMetadataFetcherDebugUriMap.put(VideoStreamItem.VideoStreamItemType.LIVE, "https://staging.api.videoservice.example/sms/app/v1/play2/live");
        streamMetadataFetcherDebugUriMap.put(VideoStreamItem.VideoStreamItemType.STATION, "https://staging.api.videoservice.example/sms/app/v1/carousels/stream");
    }

    private final Logger logger = LoggerFactory.getLogger(VideoStreamMetadataFetchTask.class);

    private Context mContext;

    private String mResourceId;
    private String mUserId;
    private String mResourceName;
    private VideoStreamItem.VideoStreamItemType mVideoStreamItemType;

    private VideoStreamMetadataFetchTaskListener mFetchTaskListener;

    /**
     * Future of the in-flight request; null until execute() runs and replaced on each later call.
     */
    private Future<Response<JsonObject>> mActualTask;

    /**
     * Started in execute() and closed in the callback, so its duration covers the whole round
     * trip, including a timeout.
     */
    private TimeInterval mCurrentFetchMetadataDuration;

    /**
     * Comma-separated list sent as the vtype parameter on VOD requests only.
     */
    private String mRequestVODTypes = "58,21,13,22,51,52";

    /**
     * Reads the request's fields once here, so setter calls on the PlayRequest after creation do
     * not change what this task sends.
     */
    private VideoStreamMetadataFetchTask(@NonNull Context context, @NonNull PlayRequest playRequest, @NonNull VideoStreamMetadataFetchTaskListener listener) {
        mResourceId = playRequest.getResourceIdentifier();
        mUserId = playRequest.getUserId();
        mVideoStreamItemType = playRequest.getMediaType();
        mFetchTaskListener = listener;
        mContext = context;
        mResourceName = playRequest.getResourceName();
    }

    public static VideoStreamMetadataFetchTask create(@NonNull Context context, @NonNull PlayRequest playRequest, @NonNull VideoStreamMetadataFetchTaskListener listener) {
        return new VideoStreamMetadataFetchTask(context, playRequest, listener);
    }

    /**
     * Does nothing before execute() or once the request has finished.
     */
    public void cancel() {

        if (mActualTask != null && !mActualTask.isDone())
            mActualTask.cancel();

    }

    /**
     * Every request carries caller, uid and token, and the remaining parameters depend on the
     * media type. VOD uses the VRS platform IDs, while LIVE and STATION use the live backend IDs.
     */
    private Multimap buildQueries() {
        Multimap builder = new Multimap();
        DeviceInfo deviceInfo = new DeviceInfo(mContext);
        builder.add("caller", VideoPlayerSetting.API_CALLER);
        TelephonyManager tm = (TelephonyManager) mContext.getSystemService(mContext.TELEPHONY_SERVICE);
        String imei = tm.getDeviceId();

        String uid = mUserId;
        // A null or empty user id is sent as uid=unlogin. For example, a guest request gets
        // uid=unlogin and, when no app services are set, an empty token.
        if (mUserId == null || mUserId.equals("")) {
            uid = "unlogin";
        }
        builder.add("uid", uid);
        if (AppInterfaceService.mAppServicesImpl != null) {
            builder.add("token", AppInterfaceService.mAppServicesImpl.getUserToken());
        } else {
            builder.add("token", "");
        }

        // A null media type throws NullPointerException at this switch.
        switch (mVideoStreamItemType) {
            case VOD:
                builder.add("vid", mResourceId);
                builder.add("tss", "ios");
                builder.add("vtype", mRequestVODTypes);
                builder.add("platid", VideoPlayerInfrastructureContext.getCurrentConfiguration().getmVrsBackendAssignedPlatformID());
                builder.add("splatid", VideoPlayerInfrastructureContext.getCurrentConfiguration().getmVrsBackendAssignedSubplatformID());
                break;
            case LIVE:
                builder.add("liveid", mResourceId);
                // LIVE also identifies the device by model under hwtype and by the MAC address
                // from DeviceInfo under flag.
                builder.add("hwtype", Build.MODEL);
                builder.add("ostype", "android");
                builder.add("termid", "2");
                builder.add("flag", deviceInfo.getMacAddress());
                builder.add("from", "mobile");
                builder.add("platid", VideoPlayerInfrastructureContext.getCurrentConfiguration().getmLiveBackendAssignedPlatformID());
                builder.add("splatid", VideoPlayerInfrastructureContext.getCurrentConfiguration().getmLiveBackendAssignedSubplatformID());
                break;
            case STATION:
                // STATION sends the live subplatform ID twice, as clientId and as splatid.
                builder.add("clientId", VideoPlayerInfrastructureContext.getCurrentConfiguration().getmLiveBackendAssignedSubplatformID());
                builder.add("channelId", mResourceId);
                builder.add("platid", VideoPlayerInfrastructureContext.getCurrentConfiguration().getmLiveBackendAssignedPlatformID());
                builder.add("splatid", VideoPlayerInfrastructureContext.getCurrentConfiguration().getmLiveBackendAssignedSubplatformID());
                break;
        }

        return builder;
    }

    /**
     * Starts from the production map and swaps in the debug map for DEVELOP or STAGING; any other
     * API type keeps production. A type absent from the map yields null.
     */
    private String getRequestUri() {
        String requestUri = VideoStreamMetadataFetchTask.streamMetadataFetcherUriMap.get(this.mVideoStreamItemType);

        switch (VideoPlayerInfrastructureContext.getCurrentConfiguration().getApiType()) {
            case DEVELOP:
            case STAGING:
                requestUri = VideoStreamMetadataFetchTask.streamMetadataFetcherDebugUriMap.get(this.mVideoStreamItemType);
                break;
            default:
                break;
        }
        logger.info("getRequestUri():" + requestUri);
        return requestUri;
    }

    public void execute() {
        // Each call resets the timer and overwrites mActualTask, so cancel() only reaches the
        // latest request.
        mCurrentFetchMetadataDuration = new TimeInterval();

        mActualTask = Ion.with(mContext)
                .load("GET", getRequestUri())
                .setHeader("device_model", Build.MODEL)
                .setHeader("system_version", Build.VERSION.RELEASE)
                .setHeader("system_name", "Android")
                .setHeader("devcice_id", Build.SERIAL)
                .addQueries(buildQueries())
                .setTimeout(TIMEOUT_REQUEST_URL_MS)
                .setLogging(this.getClass().getSimpleName(), 3)
                .asJsonObject()
                .withResponse()
                .setCallback(new FutureCallback<Response<JsonObject>>() {

                    @Override
                    public void onCompleted(Exception error, Response<JsonObject> result) {

                        // Set before branching so the failure and success paths both log the same
                        // elapsed time.
                        mCurrentFetchMetadataDuration.setEndTime(System.currentTimeMillis());

                        // For any exception, not only timeouts, onFailure receives text starting
                        // with "timeout:" followed by the elapsed milliseconds, e.g.
                        // "timeout:15002, ...".
                        if (error != null) {

                            logger.error("timeout: mCurrentFetchMetadataDuration = " + mCurrentFetchMetadataDuration.getDuration());

                            if (result != null && result.getRequest() != null) {
                                logger.error("Request facade server %s error occurred with Exception.  requst uri:" + result.getRequest().getUri(), error);
                            } else {
                                logger.error("Request facade server error occurred with Exception. Uri:" + getRequestUri() + "," + error.getMessage(), error);
                            }

                            if (mFetchTaskListener != null) {
                                mFetchTaskListener.onFailure(error, "timeout:" + mCurrentFetchMetadataDuration.getDuration() + ", " + error.getMessage());
                            }

                            return;
                        }

                        logger.info("mCurrentFetchMetadataDuration = " + mCurrentFetchMetadataDuration.getDuration());

                        // A non-200 status such as 500 records an analytics event with error_event
                        // "1" and error_code "500". It then calls onFailure with the response's
                        // exception and "code=500", and the parser is not run.
                        if (result.getHeaders().code() != HttpURLConnection.HTTP_OK && mFetchTaskListener != null) {//打出错误了
                            Analytics.trackEvent(mContext, EventData.newBuilder()
                                    .name("airjordanpalyer.requestError")
                                    .property("error_event", "1")//打点
                                    .property("error_code", String.valueOf(result.getHeaders().code()))
                                    .build());
                            logger.error("Request facade server error. return head code= " + result.getHeaders().code());
                            // The body is logged only when Ion produced one despite the error
                            // status.
                            if (result.getResult() != null) {
                                logger.error("Request result: " + result.getResult().toString());
                            }
                            mFetchTaskListener.onFailure(
                                    result.getException(),
                                    "code=" + String.valueOf(result.getHeaders().code()));
                        } else {
                            logger.info("Fetch metadata from facade server consumed " + mCurrentFetchMetadataDuration.getDuration() + "milliseconds: " + result.getRequest().getUri());

                            // Picks the parser class matching the media type used for the URL and
                            // queries; a type outside the three cases leaves it null.
                            VideoStreamMetadataParser mVideoStreamMetadataParser = null;
                            switch (mVideoStreamItemType) {
                                case VOD:
                                    mVideoStreamMetadataParser = new VODStreamMetadataParserImpl();
                                    break;
                                case LIVE:
                                    mVideoStreamMetadataParser = new LiveStreamMetadataParserImpl();
                                    break;
                                case STATION:
                                    mVideoStreamMetadataParser = new StationStreamMetadataParserImpl();
                                    break;
                            }

                            VideoStreamMetadata videoStreamMetadata = null;

                            // Any exception from parsing or from the loop below, including a null
                            // parser or null result, is caught here. An analytics event with
                            // error_event "2" is sent, onFailure gets "parse failed" and
                            // onCompletion is skipped.
                            try {

                                videoStreamMetadata = mVideoStreamMetadataParser.parse(result.getResult());

                                //set fundamental information of video stream metadata
                                videoStreamMetadata.setId(mResourceId);
                                videoStreamMetadata.setName(mResourceName);

                                //set fundamental property of video stream items
                                for (StreamQualityType streamQualityType : videoStreamMetadata.getAvailableQualifiedStreamItems().keySet()) {
                                    // Each stream item is stamped with the request's id and name,
                                    // overwriting whatever the parser set.
                                    VideoStreamItem videoStreamItem = videoStreamMetadata.getAvailableQualifiedStreamItems().get(streamQualityType);
                                    videoStreamItem.setId(mResourceId);
                                    videoStreamItem.setName(mResourceName);

                                    // For STATION only, the first scheduling URI gets the live
                                    // platform IDs appended, e.g. a URL ending in ?x=1 becomes
                                    // ...?x=1&platid=P&splatid=S. Items with no scheduling URIs
                                    // are left as they are.
                                    if (mVideoStreamItemType == VideoStreamItem.VideoStreamItemType.STATION && videoStreamItem.getSchedulingUriCollection().size() > 0) {
                                        StringBuilder statistUrl = new StringBuilder(videoStreamItem.getSchedulingUriCollection().get(0).getUrl());
                                        String platId = VideoPlayerInfrastructureContext.getCurrentConfiguration().getmLiveBackendAssignedPlatformID();
                                        //加上plat参数
                                        statistUrl.append("&platid=").append(platId);
                                        //加上splat参数
                                        String splatId = VideoPlayerInfrastructureContext.getCurrentConfiguration().getmLiveBackendAssignedSubplatformID();
                                        statistUrl.append("&splatid=").append(splatId);
                                        //再设回去
                                        videoStreamItem.getSchedulingUriCollection().get(0).setUrl(statistUrl.toString());
                                    }
                                }

                            } catch (Exception e) {
                                Analytics.trackEvent(mContext, EventData.newBuilder()
                                        .name("airjordanpalyer.requestError")
                                        .property("error_event", "2")//打点
                                        .property("error_code", "")//打点
                                        .build());
                                mFetchTaskListener.onFailure(e, "parse failed");
                                logger.error("parse data failed."
                                        + (e != null ? e.getMessage() : "exception is null")
                                        + "," + result.getResult());
                                return;
                            }

                            // Reached only after parsing and stamping succeed, so the listener
                            // receives a fully populated result.
                            if (mFetchTaskListener != null) {
                                mFetchTaskListener.onCompletion(videoStreamMetadata);
                            }
                        }

                    }
                });
    }

    /**
     * Receives the outcome of execute(). Each callback run invokes at most one of the two methods,
     * and the error string carries short text such as "parse failed" or "code=500".
     */
    public interface VideoStreamMetadataFetchTaskListener {
        void onCompletion(VideoStreamMetadata fetchResult);

        void onFailure(Exception exception, String error);
    }

}
