/*
 * Plays one stream item at a time through an Android MediaPlayer and reports playback analytics
 * along the way. prepare asks a fresh CdeStreamProvider to resolve a play URL, then builds a new
 * MediaPlayer that calls back into this object for preparation, info, buffering, seek, completion
 * and error events. Each step goes through refreshPlayerState, which keeps the previous and
 * current state and passes real changes to the state listener. After the URL resolves,
 * Handler-posted runnables poll the player to report start delay, stalls and 30-second session
 * events, plus a 500 ms heartbeat. Callers attach a display view, call prepare, then play, pause,
 * seekToTime, stop and finally release. The static user id, device id and heartbeat counters are
 * shared by every instance.
 */
package com.ralreren.airjordanplayer;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.SurfaceHolder;

import com.shared.core.GlobalFlags;
import com.ralreren.airjordanplayer.analytics.LetvEnvAnalyticsEventDetails;
import com.ralreren.airjordanplayer.analytics.TimeInterval;
import com.ralreren.airjordanplayer.conf.VideoPlayerConfiguration;
import com.ralreren.airjordanplayer.data.ReportRequest;
import com.ralreren.airjordanplayer.data.VideoStreamItem;
import com.ralreren.airjordanplayer.data.VideoStreamItemPrivate;
import com.ralreren.airjordanplayer.error.ErrorInfo;
import com.ralreren.airjordanplayer.error.VideoPlayerErrorHandler;
import com.ralreren.airjordanplayer.statistic.PlayReporter;
import com.ralreren.airjordanplayer.statistic.novaStatService;
import com.ralreren.airjordanplayer.utils.DeviceUtil;
import com.ralreren.airjordanplayer.utils.LogOut;
import com.ralreren.component.analytics.Analytics;
import com.ralreren.component.analytics.event.EventData;
import com.letv.tracker2.enums.Operation;
import com.letv.tracker2.enums.PlayStart;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 视频播放器
 */
public class VideoPlayer implements MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnSeekCompleteListener, MediaPlayer.OnVideoSizeChangedListener, SurfaceHolder.Callback {

    /**
     * Sentinel for the item's last-interrupt position. onPrepared skips the resume seek when it
     * sees this value or 0, and onCompletion and onSeekComplete set it once a resume is no longer
     * wanted.
     */
    private static final long INVALID_POSITION = -1;

    private static final Logger logger = LoggerFactory.getLogger(VideoPlayer.class);

    private static String TAG = "VideoPlayer";

    private static final int INTERVAL_PLAY_POSITION_NOTIFY_MS = 500;

    /**
     * Shared by all instances. The constructor and setUserId overwrite it only with a non-empty
     * id, so it keeps the last non-empty id given, or "" if none was ever given.
     */
    private static String sUserId = "";
    private static final String sPlayerVersion = "1.0.36";
    /**
     * Milliseconds of actual playback since the last heartbeat report. The heartbeat runnable adds
     * 500 per tick only while the player reports isPlaying, and reportHeatInPlay resets it to 0
     * after each report, so each report carries only the play time since the one before.
     */
    private static long sPlayTimeForHeartMs = 0;
    /**
     * Milliseconds since prepare, counted in 500 ms heartbeat ticks whether or not the player is
     * playing. reportHeatInPlay uses it to pick report times. prepare resets it and no other code
     * in this class does.
     */
    private static long sTimeLineForHeartMs = 0;
    /**
     * MD5 form of the device id from DeviceUtil. It is recomputed on every construction, unlike
     * sAppRunId.
     */
    private static String sDeviceId = null;
    /**
     * Message code that prepare's provider callback sends to mHandlerReportInit once a play URL is
     * set on the new MediaPlayer.
     */
    public static int GET_URL_OK = 1;

    /**
     * 播放器状态
     */
    public static enum VideoPlayerState {
        /**
         * Set through refreshPlayerState. A normal start runs BUFFERING (prepare), IDLE then
         * BUFFERING (new MediaPlayer), PREPARED and STARTED (onPrepared), then
         * FIRST_FRAME_APPEARED and PLAYING (first rendered frame). Buffering updates can push
         * BUFFERING or PLAYING in between those steps.
         */
        IDLE, INITIALIZED, PREPARING, STARTED, PREPARED, LOADING, FIRST_FRAME_APPEARED, PLAYING, Card,PAUSED, STOPPED, STREAM_RATE_CHANGING, BUFFERING, COMPLETED, ERROR, RELEASED,GETURL,CDE_CONNECTED,CDE_DISCONNECTED
    }



    public interface OnCdeStateListener {

        void onDownloadDurationChanged(int download_duration);
    }

    /**
     * 播放状态改变监听器
     */
    public interface OnPlayerStateChangedListener {

        /**
         * Called synchronously on the thread that runs refreshPlayerState, and only when the state
         * really changes, so the two arguments always differ.
         */
        public void onStateChanged(VideoPlayerState previousState, final VideoPlayerState newState);

        /**
         * Receives the errors passed through notifyError, whose detail text gains item and timing
         * data. It also receives errors raised directly in prepare's provider callback, whose
         * detail text is not extended.
         */
        public void onError(ErrorInfo errorInfo);
    }

    /**
     * 视频信息更新监听器。
     */
    public interface OnVideoStreamItemInfoUpdatedListener {

        void onItemInfoUpdated(VideoStreamItem newItem);
    }

    public interface OnPlayPositionChangedListener {

        void onPlayPositionChanged(int position);
    }

    /**
     * Keeps the last two states so that listeners and onPrepared can see where the player came
     * from. Both start at IDLE.
     */
    private class VideoPlayerStateTrace {

        private VideoPlayerState previousState = VideoPlayerState.IDLE;
        private VideoPlayerState currentState = VideoPlayerState.IDLE;
    }

    private VideoPlayerStateTrace mPlayerStateTrace;

    /**
     * Created once in the constructor. prepare and release work through mStreamProvider instead.
     */
    private VideoStreamProvider mCurrentStreamProvider;

    /**
     * Replaced by a new CdeStreamProvider on every prepare. release cancels the one in place so
     * that a late URL result does not start a player.
     */
    private VideoStreamProvider mStreamProvider;

    /**
     * A HashSet, so onError calls the handlers in no set order, and adding an equal handler twice
     * keeps it only once. The constructor adds a default handler that turns codes into ErrorInfo.
     */
    private Set<VideoPlayerErrorHandler> errorHandlers = new HashSet<>();

    /**
     * A new instance is created for each URL that resolves. It is null before the first URL and
     * after release. Every polling runnable stops reposting once it finds this null.
     */
    private MediaPlayer mMediaPlayer;

    private long mTimePrepare; // 加载视频总共消耗的时间。
    private long mTimeSeek;
    private long mTimeBuffering; // 缓冲时间。
    /**
     * Started at MEDIA_INFO_BUFFERING_START and ended at BUFFERING_END. It is created at the end
     * if no start was seen, so setEndTime never hits null.
     */
    private TimeInterval mCurrentBufferingDuration;
    private long mTimeFirstFrameShow;
    private long mTimeStop;

    private long mPointSeekStart;
    /**
     * Two samples of the play position taken one second apart by mRunnableCheckBuffer. When the
     * two are equal while playing and not paused by the user, that counts as a stall.
     */
    private long currentPosition = 0l;
    private long lastPosition = 0l;
    /**
     * Set true by the one-second stall check and cleared by mRunnableCheckCard after each
     * 30-second report. A report therefore tells whether any stall happened inside its window.
     */
    private boolean isCardStatus=false;


    private long mPointRequestUrl;
    /**
     * Wall-clock time of the last prepare. release subtracts it to measure how long a user waited
     * before leaving without a first frame.
     */
    private long mPointLoad; // 加载操作开始的时间点。
    private long mPointBufferingStart;

    private int bufferingPercent;

    private AtomicBoolean isChangingStreamQuality = new AtomicBoolean(false);

    private VideoPlayerConfiguration mVideoPlayerConfiguration;

    /**
     * Receives the video size from onVideoSizeChanged. setDisplaySurfaceView must run first, or
     * that callback has no view to size.
     */
    private VideoPlayerDisplaySurfaceView mDisplaySurfaceView;

    /**
     * Set by surfaceCreated and cleared by surfaceDestroyed. prepare hands whatever it holds to
     * setDisplay, and on MediaPlayer a null display plays audio only.
     */
    private SurfaceHolder mSurfaceHolder;

    private Context mContext;

    /**
     * Cast from the item given to prepare, so callers must pass a VideoStreamItemPrivate or the
     * cast throws ClassCastException.
     */
    private VideoStreamItemPrivate mCurrentStreamItem;

    /**
     * Together with mIsLoaded, lets release tell a session that was loaded but never rendered a
     * frame. Only those sessions send the cancel_play event.
     */
    private boolean mIsFirstFrameShow = false;
    private boolean mIsLoaded = false;
    /**
     * Set by pause and cleared by prepare and play. onPrepared reads it to avoid auto-starting,
     * onBufferingUpdate to avoid restarting at 100%, and the stall check to avoid counting a user
     * pause as a stall.
     */
    private boolean mIsPausedFromUser = false;
    private boolean mIsPrepared = false;
    private boolean mIsPausedBeforePrepared = false; // 当开始prepare之后，started之前点击了pause按钮。

    private OnPlayerStateChangedListener mOnPlayerStateChangedListener;
    private OnVideoStreamItemInfoUpdatedListener mOnVideoStreamItemInfoUpdatedListener;
    /**
     * Start time is set in prepare and end time in onPrepared. The duration is copied to the item
     * and included in error details.
     */
    private TimeInterval mCurrentPrepareDuration;
    /**
     * Created in onPrepared and ended at the first rendered frame. notifyError prints an empty
     * value while it is still null.
     */
    private TimeInterval mCurrentFirstFrameAppearDuration;

    /**
     * The random UUID of the last fresh play. Quality switches build their id from it plus a
     * counter.
     */
    private String mLastPlayUUID;

    /**
     * Each no-argument Handler here binds to the Looper of the thread that constructs VideoPlayer.
     * Construction must therefore happen on a thread with a Looper, usually the main thread, and
     * every runnable and callback below runs on that thread.
     */
    private Handler mHandlerCheckBuffer = new Handler();
    private Handler mHandlerCheckCard = new Handler();
    private Handler mHandlerReportPlay = new Handler();
    /**
     * Set when the position cannot be read, is negative, or stays 0 for 15 checks. The 30-second
     * report then sends the position-error event instead of a stall or session event.
     */
    private boolean getCurrentPositionError = false;
    /**
     * Time GET_URL_OK was handled. mRunnableReportPlay subtracts it from the moment the player
     * first reports isPlaying to get playDelay.
     */
    private long reportFifoCrTime = 0l;
    private long reportPlayVoTime = 0l;
    private long playDelay =0l;
    /**
     * Counts consecutive one-second checks that read position 0 while playing. Any positive
     * reading resets it.
     */
    private int positionZeroCount = 0;


    public VideoStreamProvider getmStreamProvider() {
        return mStreamProvider;
    }

    /**
     * Drives mRunnableHeart every 500 ms. onPrepared starts it, and stop and onCompletion remove
     * it.
     */
    private Handler mHandlerHeart = new Handler();

    // 获取到播放地址后上报 fifo_cr 并开始检测播放
    private Handler mHandlerReportInit = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Acts only when a player exists. It records the URL-ready time and starts polling for
            // the first isPlaying, which starts the stall and session checks. Then it reports
            // fifo_cr tagged with the item type, id and quality code.
            if (msg.what == GET_URL_OK && mMediaPlayer != null) {
                reportFifoCrTime = System.currentTimeMillis();
                mHandlerReportPlay.postDelayed(mRunnableReportPlay, 0);
                // This four-way type branch, which picks the report tag from the item type and
                // falls back to an unknown tag, is repeated in each reporting runnable below.
                if (mCurrentStreamItem.getType() == VideoStreamItem.VideoStreamItemType.VOD) {
                    novaStatService.onAppReport("fifo_cr", "RalreRenAndroidV1_VOD_" + mCurrentStreamItem.getId() + "_" + getStreamQualityType(mCurrentStreamItem.getType(), mCurrentStreamItem.getQualityName()));
                } else if (mCurrentStreamItem.getType() == VideoStreamItem.VideoStreamItemType.LIVE) {
                    novaStatService.onAppReport("fifo_cr", "RalreRenAndroidV1_LIVE_" + mCurrentStreamItem.getId() + "_" + getStreamQualityType(mCurrentStreamItem.getType(), mCurrentStreamItem.getQualityName()));
                } else if (mCurrentStreamItem.getType() == VideoStreamItem.VideoStreamItemType.STATION) {
                    novaStatService.onAppReport("fifo_cr", "RalreRenAndroidV1_STATION_" + mCurrentStreamItem.getId() + "_" + getStreamQualityType(mCurrentStreamItem.getType(), mCurrentStreamItem.getQualityName()));
                } else {
                    novaStatService.onAppReport("fifo_cr", "RalreRenAndroidV1_UNKOWN_" + mCurrentStreamItem.getId() + "_" + getStreamQualityType(mCurrentStreamItem.getType(), mCurrentStreamItem.getQualityName()));
                }
            }
        }
    };

    /**
     * Built from the application context, so it does not hold the Activity. It records init, play,
     * heartbeat, finish and end events for the item.
     */
    private AnalyticsReportHelp mAnalyticsReportHelp;
    /**
     * A singleton from PlayReporter.getInstance. It is initialised in the constructor and again in
     * prepare whenever the item id changes.
     */
    private PlayReporter mPlayReporter;
    /**
     * Passed through to PlayReporter calls. It stays null until initReport runs, and onInfo checks
     * it for null before reading the switch-stream flag.
     */
    private ReportRequest reportRequest;

    /**
     * Built once per process from the hashed device id and the creation time in milliseconds. Both
     * the constructor and getAppRunId fill it lazily.
     */
    private static String sAppRunId = null;

    /**
     * Handlers are kept until this object goes away, because nothing removes them. onError calls
     * each one for every MediaPlayer error.
     */
    public void addErrorHandler(VideoPlayerErrorHandler handler) {
        this.errorHandlers.add(handler);
    }

    /**
     * release sets this back to null, so the RELEASED change and any later errors reach no
     * listener.
     */
    public void setOnPlayerStateChangedListener(OnPlayerStateChangedListener listener) {
        this.mOnPlayerStateChangedListener = listener;
    }

    /**
     * Registers this player as the holder callback, so surfaceCreated supplies the holder that
     * prepare later hands to the MediaPlayer. Calling it before prepare ensures the holder is
     * present when the player is built.
     */
    public void setDisplaySurfaceView(@NonNull  VideoPlayerDisplaySurfaceView displayView) {
        this.mDisplaySurfaceView = displayView;
        this.mDisplaySurfaceView.getHolder().addCallback(this);
        this.mDisplaySurfaceView.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }

    // 判断当前播放的清晰度字段
    public String getStreamQualityType(VideoStreamItem.VideoStreamItemType itemType, String streamQualityName) {
        // Maps an item type and quality name to a report code in two steps: name to index, then
        // index to code. For example, VOD with "HIGH_720P" gives index 4 and then "mp4_720p".
        // Names not listed leave the index at -1 and return "". Types other than VOD, LIVE and
        // STATION return "" without reading the name.
        int streamType = -1;
        String streamQualityType = "";
        if (itemType == VideoStreamItem.VideoStreamItemType.VOD) {
            // A switch on a String dereferences it, so a null quality name throws
            // NullPointerException for VOD, LIVE and STATION items.
            switch (streamQualityName) {
                case "FAST":
                    streamType = 0;
                    break;
                case "FLUENT":
                    streamType = 1;
                    break;
                case "STANDARD":
                    streamType = 2;
                    break;
                case "HIGH_DEFINITION":
                    streamType = 3;
                    break;
                case "HIGH_720P":
                    streamType = 4;
                    break;
                case "HIGH_1080P3M":
                    streamType = 5;
                    break;
            }
            switch (streamType) {
                case 0:
                    streamQualityType = "mp4_180";
                    break;
                case 1:
                    streamQualityType = "mp4_350";
                    break;
                case 2:
                    streamQualityType = "mp4_800";
                    break;
                case 3:
                    streamQualityType = "mp4_1300";
                    break;
                case 4:
                    streamQualityType = "mp4_720p";
                    break;
                case 5:
                    streamQualityType = "mp4_1080p3m";
                    break;
            }
        } else if (itemType == VideoStreamItem.VideoStreamItemType.LIVE || itemType == VideoStreamItem.VideoStreamItemType.STATION) {
            // The LIVE and STATION table has no FAST entry, so FAST returns "" here, while VOD
            // maps it to "mp4_180".
            switch (streamQualityName) {
                case "FLUENT":
                    streamType = 0;
                    break;
                case "STANDARD":
                    streamType = 1;
                    break;
                case "HIGH_DEFINITION":
                    streamType = 2;
                    break;
                case "HIGH_720P":
                    streamType = 3;
                    break;
                case "HIGH_1080P3M":
                    streamType = 4;
                    break;
            }
            switch (streamType) {
                case 0:
                    streamQualityType = "flv_350";
                    break;
                case 1:
                    streamQualityType = "flv_1000";
                    break;
                case 2:
                    streamQualityType = "flv_1300";
                    break;
                case 3:
                    streamQualityType = "flv_720p";
                    break;
                case 4:
                    streamQualityType = "flv_1080p3m";
                    break;
            }
        }
        return streamQualityType;
    }

    /**
     * Stores the request used by later PlayReporter calls. It should be set before prepare,
     * because prepare passes it to reportStartInit and reportEndInit.
     */
    public void initReport(ReportRequest _reportRequest) {
        this.reportRequest = _reportRequest;

    }

    /**
     * Sets up reporting helpers, the state trace and the prepare timer, and registers the default
     * error handler first. It also fills the static app-run id once per process and the device id
     * on each construction. No MediaPlayer exists until prepare resolves a URL.
     */
    public VideoPlayer(@NonNull Context context, @Nullable String userId) {
        this.mContext = context;
        // This global switch is turned on every time a player is constructed.
        GlobalFlags.enabled = true;
        mPlayReporter = PlayReporter.getInstance(context);
        mPlayReporter.init();
        // Provider stored in mCurrentStreamProvider. prepare builds and uses its own instance
        // instead.
        mCurrentStreamProvider = new CdeStreamProvider();
        mAnalyticsReportHelp = new AnalyticsReportHelp(this.mContext.getApplicationContext());
        // An empty or null id leaves the shared static id unchanged, so a later instance without
        // an id keeps the previous user.
        if (!TextUtils.isEmpty(userId)){
            sUserId = userId;
        }

        // Both states start at IDLE, so the first prepare's BUFFERING counts as a change and its
        // transition out of IDLE resets the stall counters.
        mPlayerStateTrace = new VideoPlayerStateTrace();
        mCurrentPrepareDuration = new TimeInterval();
        // 设置默认错误监听器
        this.addErrorHandler(new VideoPlayerErrorHandler() {

            @Override
            public boolean handleError(VideoStreamItem item, Exception e) {
                // Exception-based errors are not handled by this default handler, which returns
                // false and sends nothing.
                return false;
            }

            @Override
            public boolean handleError(VideoStreamItem item, int what, int extra) {

                LogOut.e(TAG,"handleError, what is "+what+" extra is "+extra);

                // Turns known what/extra pairs into an ErrorInfo with a short message and a
                // detailed text, then passes it to notifyError. It returns true for each
                // recognised what, including every extra under MEDIA_ERROR_UNKNOWN, and false only
                // for an unrecognised what.
                switch (what) {
                    case MediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK:
                        logger.error("MediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK: Media errors (e.g Codec not supported). There is a problem with the media itself.");
                        LogOut.w(TAG, "MediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK: Media errors (e.g Codec not supported). There is a problem with the media itself.");
                        notifyError(new ErrorInfo(ErrorInfo.Domain.CorePlayer, what, extra, "MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK，视频数据错误",
                                "\r\nonError():MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK" + "\r\nwhat:" + what + "\r\nextra:" + extra + "\r\nMediaPlayer内部错误:Media errors (e.g Codec not supported). There is a problem with the media itself.\n\nThe video is streamed and its container is not valid for progressive\n playback i.e the video's index (e.g moov atom) is not at the start of the file.\n\n可能是视频本身码流有问题。"));
                        break;
                    case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
                        logger.error("MediaPlayer.MEDIA_ERROR_SERVER_DIED : Android Player errors. Something went wrong inside the MediaPlayer.");
                        LogOut.w(TAG, "MediaPlayer.MEDIA_ERROR_SERVER_DIED : Android Player errors. Something went wrong inside the MediaPlayer.");
                        notifyError(new ErrorInfo(ErrorInfo.Domain.CorePlayer, what, extra, "MEDIA_ERROR_SERVER_DIED，系统媒体的后台服务挂了。",
                                "\r\nonError():MEDIA_ERROR_SERVER_DIED" + "\r\nwhat:" + what + "\r\nextra:" + extra + "\r\nMediaPlayer内部错误:Media server died. In this case, the application must release the\n MediaPlayer object and instantiate a new one\r\n系统媒体的后台服务挂了."));
                        break;
                    case MediaPlayer.MEDIA_ERROR_UNKNOWN:
                        // Under MEDIA_ERROR_UNKNOWN, the extra value decides which message is
                        // sent. An unlisted extra still sends a generic error through the default
                        // case.
                        switch (extra) {
                            // This value is Integer.MIN_VALUE. It is sent with a generic message
                            // that repeats the two codes.
                            case -2147483648:
                                logger.error("onError(), -2147483648, 播放出错。");
                                LogOut.w(TAG, "onError(), -2147483648, 播放出错。");
                                notifyError(new ErrorInfo(ErrorInfo.Domain.CorePlayer, what, extra, "mediaplayer出错。(" + what + "," + extra + ")",
                                        "\r\nonError():-2147483648" + "\r\nwhat:" + what + "\r\nextra:" + extra + "\r\nMediaPlayer内部错误: -2147483648"));
                                break;
                            case MediaPlayer.MEDIA_ERROR_UNSUPPORTED:
                                logger.error("MEDIA_ERROR_UNSUPPORTED = -1010: Bitstream is conforming to the related coding standard or file spec, but the media framework does not support the feature." + extra);
                                notifyError(new ErrorInfo(ErrorInfo.Domain.CorePlayer, what, extra, "MEDIA_ERROR_UNSUPPORTED，框架不支持该功能",
                                        "\r\nonError():MEDIA_ERROR_UNSUPPORTED" + "\r\nwhat:" + what + "\r\nextra:" + extra + "MediaPlayer内部错误: Bitstream is conforming to the related coding standard or file spec, but the media framework does not support the feature."));
                                break;
                            // This branch only sends the error and writes no log line, unlike its
                            // neighbours.
                            case MediaPlayer.MEDIA_ERROR_IO:
                                notifyError(new ErrorInfo(ErrorInfo.Domain.CorePlayer, what, extra, "MEDIA_ERROR_IO，本地文件或网络相关错误",
                                        "onError():MEDIA_ERROR_IO" + "\r\nwhat:" + what + "\r\nextra:" + extra + "\r\nMediaPlayer内部错误:File or network related operation errors."));

                                break;
                            case MediaPlayer.MEDIA_ERROR_MALFORMED:
                                logger.error("MediaPlayer onError(): MediaPlayer.MEDIA_ERROR_MALFORMED, 比特流不符合相关的编码标准和文件规范");
                                LogOut.w(TAG, "MediaPlayer onError(): MediaPlayer.MEDIA_ERROR_MALFORMED, 比特流不符合相关的编码标准和文件规范");
                                notifyError(new ErrorInfo(ErrorInfo.Domain.CorePlayer, what, extra, "MEDIA_ERROR_MALFORMED，比特流不符合相关的编码标准和文件规范。",
                                        "\r\nonError():MEDIA_ERROR_MALFORMED" + "\r\nwhat:" + what + "\r\nextra:" + extra + "MediaPlayer内部错误: Bitstream is not conforming to the related coding standard or file spec."));
                                break;
                            case MediaPlayer.MEDIA_ERROR_TIMED_OUT:
                                logger.error("onError(), MediaPlayer.MEDIA_ERROR_TIMED_OUT, 操作超时。");
                                LogOut.w(TAG, "onError(), MediaPlayer.MEDIA_ERROR_TIMED_OUT, 操作超时。");
                                notifyError(new ErrorInfo(ErrorInfo.Domain.CorePlayer, what, extra, "MEDIA_ERROR_TIMED_OUT，操作超时。",
                                        "\r\nonError():MEDIA_ERROR_TIMED_OUT" + "\r\nwhat:" + what + "\r\nextra:" + extra + "MediaPlayer内部错误: Some operation takes too long to complete, usually more than 3-5 seconds."));

                                break;
                            case  -38:
                                logger.error("onError(), -38, 播放出错。");
                                LogOut.w(TAG, "onError(), -38, 播放出错。");
                                notifyError(new ErrorInfo(ErrorInfo.Domain.CorePlayer, what, extra, "mediaplayer出错。(" + what + "," + extra + ")",
                                        "\r\nonError():-38" + "\r\nwhat:" + what + "\r\nextra:" + extra + "\r\nMediaPlayer内部错误: -38"));
                                break;
                            case MediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK:
                                logger.error("onError(), MediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK, 不支持设置进度。");
                                LogOut.w(TAG, "onError(), MediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK, 不支持设置进度。");
                                notifyError(new ErrorInfo(ErrorInfo.Domain.CorePlayer, what, extra, "MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK，不支持设置进度。",
                                        "\r\nonError():MEDIA_ERROR_TIMED_OUT" + "\r\nwhat:" + what + "\r\nextra:" + extra + "MediaPlayer内部错误: The video is streamed and its container is not valid for progressive" +
                                                "\n playback i.e the video's index (e.g moov atom) is not at the start of the" +
                                                "\n file"));
                                break;
                            // Any other extra still produces an error, so a MEDIA_ERROR_UNKNOWN
                            // never goes unreported.
                            default:
                                logger.error("onError(), 播放出错, 其他extra：" + extra);
                                LogOut.w(TAG, "onError(), 播放出错, 其他extra：" + extra);
                                notifyError(new ErrorInfo(ErrorInfo.Domain.CorePlayer, what, extra, "MediaPlayer内部错误，(" + what + "," + extra + ")，未定义的extra。",

                                        "\r\nonError():(" + what + "," + extra + ")" + "\r\nwhat:" + what + "\r\nextra:" + extra + "\r\nMediaPlayer内部错误。"));
                                break;
                        }
                        // Leaves the outer switch so that the method returns true after the inner
                        // switch.
                        break;
                    // An unknown what is still sent as an error, but the handler returns false.
                    // onError ignores the return value in either case.
                    default:
                        logger.error("onError(), 播放出错, 未知的what：" + what);
                        LogOut.w(TAG, "onError(), 播放出错, 未知的what：" + what);
                        notifyError(new ErrorInfo(ErrorInfo.Domain.CorePlayer, what, extra, "MediaPlayer内部错误，(" + what + "," + extra + ")，未定义的what。",
                                "\r\nonError():(" + what + "," + extra + ")" + "\r\nwhat:" + what + "\r\nextra:" + extra + "\r\nMediaPlayer内部错误:Runtime errors. Some extraordinary condition arose making the playback  impossible."));
                        return false;
                }

                return true;
            }
        });

        // Computed only if no earlier instance or getAppRunId call has filled it. It then stays
        // fixed for the process.
        if (sAppRunId == null) {
            sAppRunId = DeviceUtil.getDeviceIdMd5(mContext.getApplicationContext()) + "_" + System.currentTimeMillis();
        }
        sDeviceId = DeviceUtil.getDeviceIdMd5(mContext.getApplicationContext());
    }

    /**
     * Polls every 50 ms after the URL is ready until the player first reports isPlaying. It then
     * starts the stall and session checks, reports play_vo, and reports playDelay. Polling ends
     * after that report, on any caught error, or when the player is gone.
     */
    private Runnable mRunnableReportPlay = new Runnable() {

        @Override
        public void run() {
            if(mMediaPlayer!=null) {
                try {
                    if (mMediaPlayer.isPlaying()) {
                        reportPlayVoTime = System.currentTimeMillis();
                        // For example, if GET_URL_OK was handled at 10 000 ms and playing is first
                        // seen at 10 800 ms, playDelay is 800.
                        playDelay = reportPlayVoTime - reportFifoCrTime;
                        // The stall check and session check begin only here, once real playback is
                        // seen. A stream that never plays gets neither report.
                        mHandlerCheckBuffer.postDelayed(mRunnableCheckBuffer, 0);
                        mHandlerCheckCard.postDelayed(mRunnableCheckCard, 0);
                        if(mCurrentStreamItem.getType() == VideoStreamItem.VideoStreamItemType.VOD){
                            novaStatService.onAppReport("play_vo", "RalreRenAndroidV1_VOD_" + mCurrentStreamItem.getId() + "_" + getStreamQualityType(mCurrentStreamItem.getType(), mCurrentStreamItem.getQualityName()));
                            // Skips the delay report when the URL-ready time was never set or was
                            // reset by prepare, stop or leaving IDLE after this runnable was
                            // posted. Those cases would give a zero base or a negative delay.
                            if (playDelay >=0&&reportFifoCrTime!=0) {
                                novaStatService.onAppReport("playDelay", "RalreRenAndroidV1_VOD_" + mCurrentStreamItem.getId() + "_" + getStreamQualityType(mCurrentStreamItem.getType(), mCurrentStreamItem.getQualityName()),Long.toString(playDelay));
                            }
                        } else if(mCurrentStreamItem.getType() == VideoStreamItem.VideoStreamItemType.LIVE){
                            novaStatService.onAppReport("play_vo", "RalreRenAndroidV1_LIVE_" + mCurrentStreamItem.getId() + "_" + getStreamQualityType(mCurrentStreamItem.getType(), mCurrentStreamItem.getQualityName()));
                            if (playDelay >=0&&reportFifoCrTime!=0) {
                                novaStatService.onAppReport("playDelay", "RalreRenAndroidV1_LIVE_" + mCurrentStreamItem.getId() + "_" + getStreamQualityType(mCurrentStreamItem.getType(), mCurrentStreamItem.getQualityName()),Long.toString(playDelay));
                            }
                        } else if(mCurrentStreamItem.getType() == VideoStreamItem.VideoStreamItemType.STATION){
                            novaStatService.onAppReport("play_vo", "RalreRenAndroidV1_STATION_" + mCurrentStreamItem.getId() + "_" + getStreamQualityType(mCurrentStreamItem.getType(), mCurrentStreamItem.getQualityName()));
                            if (playDelay >=0&&reportFifoCrTime!=0) {
                                novaStatService.onAppReport("playDelay", "RalreRenAndroidV1_STATION_" + mCurrentStreamItem.getId() + "_" + getStreamQualityType(mCurrentStreamItem.getType(), mCurrentStreamItem.getQualityName()),Long.toString(playDelay));
                            }
                        } else{
                            novaStatService.onAppReport("play_vo", "RalreRenAndroidV1_UNKOWN_" + mCurrentStreamItem.getId() + "_" + getStreamQualityType(mCurrentStreamItem.getType(), mCurrentStreamItem.getQualityName()));
                            if (playDelay >=0&&reportFifoCrTime!=0) {
                                novaStatService.onAppReport("playDelay", "RalreRenAndroidV1_UNKOWN_" + mCurrentStreamItem.getId() + "_" + getStreamQualityType(mCurrentStreamItem.getType(), mCurrentStreamItem.getQualityName()),Long.toString(playDelay));
                            }
                        }
                        // Returning here ends the polling, because the repost at the bottom is
                        // skipped. play_vo is therefore sent once per start.
                        return;
                    }
                }catch(NoSuchMethodError e){
                    // NoSuchMethodError is caught separately from Exception because it is an
                    // Error, not an Exception. It reports an isPlayingError event tagged by item
                    // type and stops polling.
                    LogOut.e(TAG,"mRunnableReportPlay call MediaPlayer isPlaying NoSuchMethodError: "+e.toString());
                    if (mCurrentStreamItem.getType() == VideoStreamItem.VideoStreamItemType.VOD) {
                        novaStatService.onAppReport("isPlayingError","RalreRenAndroidV1_VOD_" + mCurrentStreamItem.getId() + "_" + getStreamQualityType(mCurrentStreamItem.getType(), mCurrentStreamItem.getQualityName()));
                    } else if (mCurrentStreamItem.getType() == VideoStreamItem.VideoStreamItemType.LIVE) {
                        novaStatService.onAppReport("isPlayingError","RalreRenAndroidV1_LIVE_" + mCurrentStreamItem.getId() + "_" + getStreamQualityType(mCurrentStreamItem.getType(), mCurrentStreamItem.getQualityName()));
                    } else if (mCurrentStreamItem.getType() == VideoStreamItem.VideoStreamItemType.STATION) {
                        novaStatService.onAppReport("isPlayingError","RalreRenAndroidV1_STATION_" + mCurrentStreamItem.getId() + "_" + getStreamQualityType(mCurrentStreamItem.getType(), mCurrentStreamItem.getQualityName()));
                    } else {
                        novaStatService.onAppReport("isPlayingError","RalreRenAndroidV1_UNKOWN_" + mCurrentStreamItem.getId() + "_" + getStreamQualityType(mCurrentStreamItem.getType(), mCurrentStreamItem.getQualityName()));
                    }
                    return;
                } catch (Exception e) {
                    LogOut.e(TAG, "mRunnableReportPlay exception error is " + e.toString());
                    return;
                }
                // Reached while the player exists but is not yet playing, so the check repeats in
                // 50 ms.
                mHandlerReportPlay.postDelayed(mRunnableReportPlay, 50);
            }
        };
    };

    // 卡顿检测，播放过程中每秒检测当前播放位置是否更新
    private Runnable mRunnableCheckBuffer = new Runnable() {

        // Runs every second while the player exists. It reads the position and marks a stall when
        // the position has not moved since the last check, playback is not user-paused, and the
        // position is above 0. An unreadable position, a negative position or 15 zero readings set
        // the error flag and stop the loop.
        public void run() {
            if(mMediaPlayer!=null) {
                try {
                    if (mMediaPlayer.isPlaying()) {
                        try {
                            // The first read goes into currentPosition. The checks below read the
                            // position again rather than reuse this value.
                            currentPosition = mMediaPlayer.getCurrentPosition();
                        } catch (NoSuchMethodError e) {
                            LogOut.e(TAG,"mRunnableCheckBuffer call MediaPlayer NoSuchMethodError error: "+e.toString());
                            // 无法获取当前的position，在会话中不纳入卡顿统计
                            getCurrentPositionError = true;
                            logger.debug(TAG + ", call MediaPlayer getCurrentPosition error: " + e.toString());
                            isCardStatus = false;
                            return;
                        } catch (Exception e) {
                            LogOut.e(TAG, "mRunnableCheckBuffer Exception error is " + e.toString());
                            return;
                        }
                        // A negative position is treated as unusable. The session stops counting
                        // stalls, and this loop stops because the return skips the repost.
                        if (mMediaPlayer.getCurrentPosition() < 0) {
                            isCardStatus = false;
                            getCurrentPositionError = true;
                            logger.debug(TAG + ", call MediaPlayer getCurrentPosition return invalid value: " + mMediaPlayer.getCurrentPosition());
                            LogOut.e(TAG, "call MediaPlayer getCurrentPosition return invalid value: " + mMediaPlayer.getCurrentPosition());
                            return;
                        }
                        // Only positive positions are compared, because many readings of 0 before
                        // playback starts would otherwise look like a stall.
                        if (mMediaPlayer.getCurrentPosition() > 0) {
                            positionZeroCount = 0;
                            // If the sample from one second ago equals this one, for example 42
                            // 000 and 42 000, and the user did not pause, the window is marked as
                            // stalled.
                            if (currentPosition == lastPosition && !mIsPausedFromUser) {
                                isCardStatus = true;
                                LogOut.d(TAG, "buffer not update, currentPostion is "+currentPosition+" isCardStatus is "+isCardStatus);
                            } else if(mIsPausedFromUser){
                                logger.debug(TAG + ", pausefromuser, currentPosition is " + currentPosition);
                                LogOut.d(TAG, "pausefromuser, currentPosition is "+currentPosition);
                            }
                            else {
                                LogOut.d(TAG, "buffer update, currentPosition is "+currentPosition+", lastPosition is "+lastPosition+" isCardStatus is "+isCardStatus);
                            }
                        } else {
                            LogOut.e(TAG, "*********getCurrentPosition() is 0, count is " + positionZeroCount);
                            // The count goes up after the log line, so the log shows the value
                            // before this reading. The fifteenth zero in a row ends the loop
                            // below.
                            positionZeroCount++;
                            // 如果连续15次返回值都为0，说明无法获取当前position
                            if (positionZeroCount >= 15) {
                                // After 15 zero readings in a row, the position counts as
                                // unreadable for the rest of the session. Later 30-second reports
                                // send the position-error event, and this loop stops.
                                getCurrentPositionError = true;
                                isCardStatus = false;
                                // 无法获取当前的position，在会话中不纳入卡顿统计
                                return;
                            }
                        }
                    }
                }catch(NoSuchMethodError e){
                    LogOut.e(TAG,"mRunnableCheckBuffer call MediaPlayer isPlaying NoSuchMethodError: "+e.toString());
                    return;
                } catch (Exception e) {
                    LogOut.e(TAG, "mRunnableCheckBuffer exception error is " + e.toString());
                    return;
                }
                // Reposting happens before lastPosition is updated. The update still runs in this
                // tick, so the next check compares against this tick's reading. This path also
                // runs when the player is not playing, which keeps the loop alive through pauses.
                mHandlerCheckBuffer.postDelayed(mRunnableCheckBuffer, 1000);
                lastPosition = currentPosition;
            }
        }
    };



    // 端检测卡顿统计，自定义的播放会话
    private Runnable mRunnableCheckCard = new Runnable() {
        @Override
        public void run() {
            // Runs when playback is first seen and every 30 seconds after while the player exists.
            // While playing, it sends one of three events tagged by item type: a position-error
            // event, a stall event if any stall was seen in the window, or a plain session event.
            if(mMediaPlayer!=null) {
                // The id and quality code are computed before the try block so that the
                // NoSuchMethodError branch can tag its report too.
                String mid = mCurrentStreamItem.getId();
                String mStreamQuantity = getStreamQualityType(mCurrentStreamItem.getType(), mCurrentStreamItem.getQualityName());
                try {
                    if (mMediaPlayer.isPlaying()) {
                        LogOut.i(TAG, "currentposition is " + currentPosition + " ,lastposition is " + lastPosition + " ,isCardStatus is "
                                + isCardStatus + " ,getCurrentPositionError is " + getCurrentPositionError + " ,getcurrentposition is "
                                + mMediaPlayer.getCurrentPosition());
                        if (mCurrentStreamItem.getType() == VideoStreamItem.VideoStreamItemType.VOD) {
                            // 如果无法获取当前的position，则会话中不纳入卡顿统计
                            if (getCurrentPositionError) {
                                // Once the position is unreadable, the stall flag is ignored for
                                // the rest of the session. Every report then takes this branch.
                                novaStatService.onAppReport("getCurrentPositionError::playerSession", "RalreRenAndroidV1_VOD_" + mid + "_" + mStreamQuantity);
                            } else {
                                // A stall seen at any point in the last 30 seconds turns this
                                // window's report into the stall event.
                                if (isCardStatus != false) {
                                    novaStatService.onAppReport("cardCounts::playerSession", "RalreRenAndroidV1_VOD_" + mid + "_" + mStreamQuantity);
                                } else {
                                    // 进行播放会话的统计
                                    novaStatService.onAppReport("playerSession", "RalreRenAndroidV1_VOD_" + mid + "_" + mStreamQuantity);
                                }
                            }
                        } else if (mCurrentStreamItem.getType() == VideoStreamItem.VideoStreamItemType.LIVE) {
                            if (getCurrentPositionError) {
                                novaStatService.onAppReport("getCurrentPositionError::playerSession", "RalreRenAndroidV1_LIVE_" + mid + "_" + mStreamQuantity);
                            } else {
                                if (isCardStatus != false) {
                                    novaStatService.onAppReport("cardCounts::playerSession", "RalreRenAndroidV1_LIVE_" + mid + "_" + mStreamQuantity);
                                } else {
                                    novaStatService.onAppReport("playerSession", "RalreRenAndroidV1_LIVE_" + mid + "_" + mStreamQuantity);
                                }
                            }
                        } else if (mCurrentStreamItem.getType() == VideoStreamItem.VideoStreamItemType.STATION) {
                            if (getCurrentPositionError) {
                                novaStatService.onAppReport("getCurrentPositionError::playerSession", "RalreRenAndroidV1_STATION_" + mid + "_" + mStreamQuantity);
                            } else {
                                if (isCardStatus != false) {
                                    novaStatService.onAppReport("cardCounts::playerSession", "RalreRenAndroidV1_STATION_" + mid + "_" + mStreamQuantity);
                                } else {
                                    novaStatService.onAppReport("playerSession", "RalreRenAndroidV1_STATION_" + mid + "_" + mStreamQuantity);
                                }
                            }
                        } else {
                            if (getCurrentPositionError) {
                                novaStatService.onAppReport("getCurrentPositionError::playerSession", "RalreRenAndroidV1_UNKOWN_" + mid + "_" + mStreamQuantity);
                            } else {
                                if (isCardStatus != false) {
                                    novaStatService.onAppReport("cardCounts::playerSession", "RalreRenAndroidV1_UNKOWN_" + mid + "_" + mStreamQuantity);
                                } else {
                                    novaStatService.onAppReport("playerSession", "RalreRenAndroidV1_UNKOWN_" + mid + "_" + mStreamQuantity);
                                }
                            }
                        }
                    } else {
                        // When the player exists but is not playing, nothing is reported, yet the
                        // loop still reposts below.
                        LogOut.i(TAG,"mediaplay isPlaying is "+mMediaPlayer.isPlaying());
                    }
                }catch(NoSuchMethodError e){
                    LogOut.e(TAG,"mRunnableCheckCard call MediaPlayer isPlaying NoSuchMethodError: "+e.toString());
                    if (mCurrentStreamItem.getType() == VideoStreamItem.VideoStreamItemType.VOD) {
                        novaStatService.onAppReport("isPlayingError::playerSession","RalreRenAndroidV1_VOD_" + mid + "_" + mStreamQuantity);
                    } else if (mCurrentStreamItem.getType() == VideoStreamItem.VideoStreamItemType.LIVE) {
                        novaStatService.onAppReport("isPlayingError::playerSession","RalreRenAndroidV1_LIVE_" + mid + "_" + mStreamQuantity);
                    } else if (mCurrentStreamItem.getType() == VideoStreamItem.VideoStreamItemType.STATION) {
                        novaStatService.onAppReport("isPlayingError::playerSession","RalreRenAndroidV1_STATION_" + mid + "_" + mStreamQuantity);
                    } else {
                        novaStatService.onAppReport("isPlayingError::playerSession","RalreRenAndroidV1_UNKOWN_" + mid + "_" + mStreamQuantity);
                    }
                }catch(Exception e){
                    LogOut.e(TAG, "mRunnableCheckCard exception error is " + e.toString());
                }
                // Reposts even after a caught error. Clearing the stall flag after the report
                // starts a new 30-second window.
                mHandlerCheckCard.postDelayed(mRunnableCheckCard, 30 * 1000);
                isCardStatus = false;
            }
        }
    };


    /**
     * Ticks every 500 ms from onPrepared until stop, onCompletion or a null player. Each tick adds
     * 500 to the timeline, adds 500 to play time while playing, and calls reportHeatInPlay to
     * decide whether a heartbeat is due.
     */
    private Runnable mRunnableHeart = new Runnable() {

        @Override
        public void run() {
            if(mMediaPlayer !=null) {
                // The timeline grows even during pauses and buffering, so heartbeat times follow
                // wall-clock ticks and not watched time.
                sTimeLineForHeartMs += 500;
                try {
                    if (mMediaPlayer.isPlaying()) {
                        sPlayTimeForHeartMs += 500;
                    }
                    if (mCurrentStreamItem.getType() == VideoStreamItem.VideoStreamItemType.VOD && mMediaPlayer.isPlaying()) {
                        int mPlayProgress = (int) ((double) 0 / mCurrentStreamItem.getDuration() * 100);
                        if (mPlayProgress <= 100) {
                        }
                        if (++sCount % 2 == 0 && sCount > 2) {
                            sCount = 0;
                        }
                    }
                } catch (Exception e) {
                    LogOut.w(TAG, "Exception:" + e.toString());
                }
                // Called outside the try block, so a heartbeat check still happens on ticks where
                // isPlaying threw.
                reportHeatInPlay();
                // The next tick is posted only after the work is done, so processing time adds to
                // the 500 ms spacing.
                mHandlerHeart.postDelayed(mRunnableHeart, 500);
            }
        }

    };

    static int sCount = 0;

    /**
     * Builds the scheduling URI for the provider by appending fixed p1 and p2 values, the item's
     * current UUID, and one id parameter chosen by type. VOD gets vid, LIVE gets liveid, and
     * STATION gets the station channel name. Other types add no id parameter.
     */
    private String getCDNRportUrl(VideoStreamItemPrivate vsip) {
        LetvEnvAnalyticsEventDetails mLeEventDetail = new LetvEnvAnalyticsEventDetails();
        StringBuilder cdeReportUrl = new StringBuilder(vsip.getPreferredSchedulingUri());
        cdeReportUrl.append("&p1=").append("0");
        cdeReportUrl.append("&p2=").append("0r");
        cdeReportUrl.append("&uuid=" + vsip.getUUID());  // 每次切换码流都会改变 vsip.getUUID()
        // prepare must set the UUID first, because the value appended above is read at that
        // moment.
        switch (vsip.getType()) {
            case VOD:
                cdeReportUrl.append("&vid=" + vsip.getId());
                break;
            case LIVE:
                cdeReportUrl.append("&liveid=" + vsip.getId());
                break;
            case STATION:
                cdeReportUrl.append("&station=" + vsip.getStationChannelEname());
                break;
        }
        return cdeReportUrl.toString();
    }

    /**
     * Starts loading an item. It resets timing and stall counters, assigns a play UUID, and sets
     * state to BUFFERING. Then it asks a new provider for the URL, and the provider callback
     * builds the MediaPlayer. Errors from the provider step reach the listener directly. An
     * invalid item sends an error and stops before anything loads.
     */
    public void prepare(@NonNull VideoStreamItem streamItem) {
        mIsPausedFromUser = false;
        try {
            // Reporting init runs only for a first item or a different id. Re-preparing the same
            // item, as play does after stop, completion or error, skips it. Failures here are
            // printed and do not stop loading.
            if(mCurrentStreamItem==null || !mCurrentStreamItem.getId().equals(streamItem.getId()) ) {

                mPlayReporter.init();
                // 打点统计
                mPlayReporter.reportStartInit((VideoStreamItemPrivate)streamItem, reportRequest);
                mPlayReporter.reportEndInit(reportRequest);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The item is replaced before validation, so an invalid item still becomes the current
        // item that later error details and calls use.
        mCurrentStreamItem = (VideoStreamItemPrivate) streamItem;
        logger.info(TAG + ", prepare(), " + streamItem.getId() + ", " + streamItem.getName());
        LogOut.i(TAG, "prepare!");
        if (!streamItem.validate()) {
            notifyError(new ErrorInfo(ErrorInfo.Domain.CorePlayer, -1, 0, "stream item is invalidate.",""));
            return;
        }
        // Per-load timers and the shared heartbeat counters start again from zero, so a new load
        // never carries the last item's heartbeat time.
        mTimePrepare = 0;
        mTimeBuffering = 0;
        mTimeFirstFrameShow = 0;
        mTimeStop = 0;
        sPlayTimeForHeartMs = 0;
        sTimeLineForHeartMs = 0;
        // Marks this load as started for release, which reports an exit before the first frame
        // using this time.
        mPointLoad = System.currentTimeMillis();
        mIsLoaded = true;
        mIsFirstFrameShow = false;

        currentPosition = 0l;
        lastPosition = 0l;
        isCardStatus = false;
        getCurrentPositionError = false;
        reportFifoCrTime = 0l;
        reportPlayVoTime = 0l;
        positionZeroCount = 0;
        playDelay = 0l;
        // The prepare timer starts here, before the URL request, so the measured prepare time
        // includes URL resolution.
        mCurrentPrepareDuration.setStartTime(System.currentTimeMillis());
        mStreamProvider = new CdeStreamProvider();
        // A change count of 0 or less means a fresh play, which gets a new random UUID with
        // hyphens removed (32 hex characters). A positive count n, for example 2, reuses the last
        // play's UUID as "<uuid>_2", so reports from a quality switch link back to the original
        // play.
        if (mCurrentStreamItem.getChangeStreamItemQualityCount() <= 0) {
            UUID uuid = UUID.randomUUID();
            mCurrentStreamItem.setUUID(uuid.toString().replace("-", ""));
            mLastPlayUUID = mCurrentStreamItem.getUUID();
        } else {
            mCurrentStreamItem.setUUID(mLastPlayUUID + "_" + String.valueOf(mCurrentStreamItem.getChangeStreamItemQualityCount()));
        }
        // The URI is built from the item's current preferred URI and then stored back on the item
        // as its preferred URI.
        String scheduleUri = getCDNRportUrl(mCurrentStreamItem);
        mCurrentStreamItem.setPreferredSchedulingUri(scheduleUri);
        // Listeners see BUFFERING while the URL is being resolved.
        refreshPlayerState(VideoPlayerState.BUFFERING);
        // The callback may arrive after release or a newer prepare. The RELEASED check below
        // covers release, and a newer prepare replaces mStreamProvider.
        mStreamProvider.execute(mCurrentStreamItem, new VideoStreamProvider.VideoStreamProviderCallback() {
            @Override
            public void onCompletion(String MediaUrl, int       code) {
                // After release, a late URL is dropped so that no player is created for a dead
                // session.
                if (mPlayerStateTrace.currentState == VideoPlayerState.RELEASED) {
                    return;
                }
                // Any player from an earlier load is stopped and released before the new one is
                // built, so only one player exists. stop also cancels all polling runnables for
                // the old session.
                if (mMediaPlayer != null && mMediaPlayer != null) {
                    logger.info("mediaplay is not null, now release it.");
                    LogOut.w(TAG, "mediaplay is not null, now release it");
                    try {
                        stop();
                        mMediaPlayer.release();
                        mMediaPlayer = null;
                    }  catch (Exception e) {
                        LogOut.w("VedioPlayer","stop() expection");
                    }
                }

                // Non-zero provider codes are checked only when a listener is set. Code 445 sends
                // its message and playback goes on. Code 444 sends its message and returns without
                // creating a player.
                if(code!=0&&mOnPlayerStateChangedListener!=null){
                    if(code==445){
                        mOnPlayerStateChangedListener.onError(new ErrorInfo(ErrorInfo.Domain.CorePlayer, 0, 445,
                                "服务器压力山大，已为您切换至流畅码流!", "start play failed! 服务器压力山大，已为您切换至流畅码流。继续播放"));
                    }
                    else if(code==444){
                        mOnPlayerStateChangedListener.onError(new ErrorInfo(ErrorInfo.Domain.CorePlayer, 0, 444,
                                "服务器压力山大，请您稍后重试。", "服务器亚历山大，请您稍后重试。暂无法播放。"));
                        return;
                    }
                }

                // A new player starts with IDLE. Leaving IDLE next, for BUFFERING, clears the
                // stall counters through refreshPlayerState.
                mMediaPlayer = new MediaPlayer();
                // Audio goes to the music stream, the same stream the volume helpers below read
                // and set.
                mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                refreshPlayerState(VideoPlayerState.IDLE);
                try {

                    // Failures from here to the end of the block report "start play failed!" to
                    // the listener, if one is set, and leave the new player without a URL report
                    // or analytics init.
                    mMediaPlayer.setDataSource(MediaUrl);
                    refreshPlayerState(VideoPlayerState.BUFFERING);
                    mMediaPlayer.prepareAsync();
                    mMediaPlayer.setOnPreparedListener(VideoPlayer.this);
                    mMediaPlayer.setOnInfoListener(VideoPlayer.this);
                    mMediaPlayer.setOnErrorListener(VideoPlayer.this);
                    mMediaPlayer.setOnCompletionListener(VideoPlayer.this);
                    mMediaPlayer.setOnSeekCompleteListener(VideoPlayer.this);
                    mMediaPlayer.setOnBufferingUpdateListener(VideoPlayer.this);
                    mMediaPlayer.setOnVideoSizeChangedListener(VideoPlayer.this);
                    // The holder may be null if the surface is not created yet. In that case
                    // surfaceCreated attaches the display later.
                    mMediaPlayer.setDisplay(mSurfaceHolder);
                    mMediaPlayer.setScreenOnWhilePlaying(true);
                } catch (NullPointerException | IOException | IllegalArgumentException | SecurityException | IllegalStateException ex) {
                    if (mOnPlayerStateChangedListener != null) {
                        LogOut.w("PlayerViewController", "NullPointerException | IOException | IllegalArgumentException | SecurityException | IllegalStateException ex");
                        logger.error("start play failed!" + ex.getMessage()+ex.getStackTrace());
                        mOnPlayerStateChangedListener.onError(new ErrorInfo(ErrorInfo.Domain.CorePlayer, 0, 0, "start play failed!", ex.getMessage()));
                    }
                    return;
                }
                // The switch counter goes back to 0 once a URL loads, so the next prepare without
                // a new switch count gets a fresh UUID.
                mCurrentStreamItem.setChangeStreamItemQualityCount(0);

                mCurrentStreamItem.setPlayUrl(MediaUrl);
                LogOut.e(TAG, "playurl is " + MediaUrl);
                // Triggers the fifo_cr report and the first-play polling through the Handler. That
                // work then runs in a later message on the Handler's thread.
                if (mHandlerReportInit != null) {
                    mHandlerReportInit.sendEmptyMessage(GET_URL_OK);
                } else {
                    LogOut.e(TAG, "mHandlerReportInit is null");
                }
                try {
                    // Analytics failures are printed and do not affect playback.
                    mAnalyticsReportHelp.reportInit(mCurrentStreamItem);
                } catch (Exception e) {

                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(Exception e) {
                // Without a listener, a provider failure goes nowhere and the state stays
                // BUFFERING.
                if (mOnPlayerStateChangedListener != null) {
                    mOnPlayerStateChangedListener.onError(new ErrorInfo(ErrorInfo.Domain.CorePlayer, 0, 0, e == null ? "VideoPlayer streamProvider.execute onFailure()." : "onFailure():" + e.getMessage(), ""));
                    return;
                }
            }
        });
    }



    /**
     * The only place where the state trace changes. Repeating the current state does nothing and
     * tells no one. A real change shifts current into previous and calls the listener
     * synchronously.
     */
    private void refreshPlayerState(VideoPlayerState newState) {
        if (mPlayerStateTrace.currentState == newState) {
            logger.info("Video Player state <" + newState.toString() + "> not changed, ignoring...");
        } else {
            logger.info("Video Player state changed : " + mPlayerStateTrace.currentState.toString() + " -> " + newState.toString());
            LogOut.w(TAG, "Video Player state changed : " + mPlayerStateTrace.currentState.toString() + " -> " + newState.toString());
            // Leaving IDLE, as happens on every new MediaPlayer, clears all stall and delay
            // counters so that a new player never inherits the previous player's samples.
            if(mPlayerStateTrace.currentState == VideoPlayerState.IDLE)
            {
                currentPosition = 0l;
                lastPosition = 0l;
                isCardStatus = false;
                getCurrentPositionError = false;
                playDelay = 0l;
                reportFifoCrTime = 0l;
                reportPlayVoTime = 0l;
                positionZeroCount = 0;
            }
            mPlayerStateTrace.previousState = mPlayerStateTrace.currentState;
            mPlayerStateTrace.currentState = newState;
            LogOut.w("PlayerViewController","mOnPlayerStateChangedListener:"+mOnPlayerStateChangedListener);
            if (mOnPlayerStateChangedListener != null) {
                mOnPlayerStateChangedListener.onStateChanged(mPlayerStateTrace.previousState, mPlayerStateTrace.currentState);
            }
        }
    }

    /**
     * Adds the item id and name, the prepare and first-frame times, the helper's ready flag and
     * the scheduling URI to the detail text, then calls the listener. Nothing is sent without a
     * listener. An exception while building or sending is logged and dropped.
     */
    private void notifyError(ErrorInfo errorInfo) {
        logger.info(TAG + ", notifyError()" + errorInfo.getDomain() + ", " + errorInfo.getWhat() + ", " + errorInfo.getMessage());
        if (mOnPlayerStateChangedListener != null) {
            try {
                errorInfo.setDetail(new StringBuilder(errorInfo.getDetail()).append("\r\n[id]:" + mCurrentStreamItem.getId()).append("\r\n[name]:" + mCurrentStreamItem.getName()).append("\r\nprepare time consuming (ms):" + mCurrentPrepareDuration.getDuration()).append("\r\nfirst frame appear consuming (ms):" + (mCurrentFirstFrameAppearDuration == null ? "" : String.valueOf(mCurrentFirstFrameAppearDuration.getDuration()))).append("\r\ncde is_ready [boolean]:" + VideoPlayerInfrastructureContext.getGlobalCdeHelper().isReady()).append("\r\nscheduling uri:" + mCurrentStreamItem.getPreferredSchedulingUri()).append("\r\n\r\n").toString());

                mOnPlayerStateChangedListener.onError(errorInfo);
            } catch (Exception e) {
                logger.warn("An Exception occurred while notifying error " + errorInfo.toString() + ", detailed root exception is:" + e.getLocalizedMessage());

            }
        }
    }

    /**
     * 开始播放
     */
    public void play() {

        // Resumes or restarts playback depending on the current state. STOPPED or COMPLETED
        // re-prepares from the start. ERROR records the position and re-prepares. PREPARED, PAUSED
        // or PLAYING calls start. It does nothing without both an item and a player, or after
        // release.
        logger.info(TAG + ", play()");


        // Clearing the flag here lets onPrepared auto-start after a re-prepare and lets
        // buffering-complete restart playback.
        mIsPausedFromUser = false;
        if (mCurrentStreamItem != null && mMediaPlayer != null) {
            logger.info("play(), playid = " + mCurrentStreamItem.getId() + ", name = " + mCurrentStreamItem.getName());

            try {
                if (mPlayerStateTrace.currentState == VideoPlayerState.RELEASED) {
                    logger.warn("The current state is RELEASED! Do nothing...");
                    LogOut.w(TAG, "The current state is RELEASED! Do nothing...");
                    return;
                }

                // A finished or stopped session cannot simply restart its player, so the same item
                // is loaded again from position 0.
                if (VideoPlayerState.STOPPED == mPlayerStateTrace.currentState || VideoPlayerState.COMPLETED == mPlayerStateTrace.currentState) {
                    mCurrentStreamItem.setLastInterruptPosition(0);
                    logger.warn("The current state is " + mPlayerStateTrace.currentState.toString() + ". Now reloading...");
                    LogOut.w(TAG, "The current state is " + mPlayerStateTrace.currentState.toString() + ". Now reloading...");
                    prepare(mCurrentStreamItem);
                    return;
                }

                if (VideoPlayerState.ERROR == mPlayerStateTrace.currentState) {
                    logger.warn("The current state is " + mPlayerStateTrace.currentState.toString() + ". Recording current position, then reloading...");
                    LogOut.w(TAG, "The current state is " + mPlayerStateTrace.currentState.toString() + ". Recording current position, then reloading...");
                    // The position is saved before re-preparing. For VOD, onPrepared then seeks
                    // back to it unless it is 0.
                    mCurrentStreamItem.setLastInterruptPosition(mMediaPlayer.getCurrentPosition());
                    prepare(mCurrentStreamItem);
                    return;
                }
                LogOut.w(TAG, " mPlayerStateTrace.currentState:" + mPlayerStateTrace.currentState);
                if (VideoPlayerState.PREPARED == mPlayerStateTrace.currentState || VideoPlayerState.PAUSED == mPlayerStateTrace.currentState || VideoPlayerState.COMPLETED == mPlayerStateTrace.currentState || VideoPlayerState.PLAYING == mPlayerStateTrace.currentState) {
                    logger.warn("play(), resumePlay()");
                    LogOut.w(TAG, "play(), resumePlay()");
                    mMediaPlayer.setScreenOnWhilePlaying(true);
                    // The helper is told to resume before the MediaPlayer starts.
                    VideoPlayerInfrastructureContext.getGlobalCdeHelper().resumePlay(mCurrentStreamItem.getLinkshellUri());


                    mMediaPlayer.start();
                }
                LogOut.w(TAG, "play(), do nothing!");
                try {
                    // Reports PLAYING and the resume position only if the player really is playing
                    // after the branches above. Exceptions from this check are ignored.
                    if (mMediaPlayer.isPlaying()) {
                        logger.warn("play(), isPlaying，更新状态...");
                        LogOut.w(TAG, "play(), isPlaying，更新状态...");
                        refreshPlayerState(VideoPlayerState.PLAYING);
                        mPlayReporter.reportResumePlay(mMediaPlayer.getCurrentPosition());
                    }
                }catch (Exception e){}

            }
            catch (IllegalStateException e)
            {
                logger.error("状态不正确。" + e.getMessage());
                LogOut.e(TAG, "状态不正确。" + e.getMessage());
                notifyError(new ErrorInfo(ErrorInfo.Domain.CorePlayer, ErrorInfo.ERR_ILLEGAL_STATE, 0, "状态不正确。" + e.getMessage(),""));
            }

        } else {
            logger.error("mCurrentStreamItem = " + mCurrentStreamItem + ", mMediaPlayer = " + mMediaPlayer);
        }
    }

    /**
     * Ends playback without releasing the player. It reports the cancel position and stops the
     * player and helper only if playing. It then sets STOPPED, clears the stall and delay
     * counters, reports the end, and removes all four polling runnables. A later play re-prepares
     * the item.
     */
    public void stop() {
        logger.info(TAG + ", stop()");
        LogOut.w(TAG, ", stop()");
        if (mMediaPlayer != null) {
            TimeInterval stopTimeInterval = new TimeInterval();
            try {
                // The cancel position is reported before stopping, while the position can still be
                // read.
                mPlayReporter.reportCancelPlay(mMediaPlayer.getCurrentPosition());
                if (mMediaPlayer.isPlaying()) {
                    mMediaPlayer.stop();
                    VideoPlayerInfrastructureContext.getGlobalCdeHelper().stopPlay(mCurrentStreamItem.getLinkshellUri());
                }
            } catch (IllegalStateException ie) {
                logger.error("stop(), stop play" + ie.getMessage());
                ie.printStackTrace();

            }
            // STOPPED is set even when stop threw IllegalStateException, so play afterwards always
            // takes the re-prepare branch.
            refreshPlayerState(VideoPlayerState.STOPPED);
            stopTimeInterval.setEndTime(System.currentTimeMillis());
            logger.info("stop()耗时(ms)：" + stopTimeInterval.getDuration());
            logger.info("stop(), stop play position runnable...");
            mMediaPlayer.setScreenOnWhilePlaying(false);


            currentPosition = 0l;
            lastPosition = 0l;
            isCardStatus = false;
            getCurrentPositionError = false;
            reportFifoCrTime = 0l;
            reportPlayVoTime = 0l;
            positionZeroCount = 0;
            playDelay = 0l;
            // Reports the end for the current item on every stop, including the stop that
            // prepare's callback runs before replacing a player.
            mAnalyticsReportHelp.reportEnd(mCurrentStreamItem);
            mHandlerCheckBuffer.removeCallbacks(mRunnableCheckBuffer);
            mHandlerCheckCard.removeCallbacks(mRunnableCheckCard);
            mHandlerReportPlay.removeCallbacks(mRunnableReportPlay);
            mHandlerHeart.removeCallbacks(mRunnableHeart);
        }

    }

    /**
     * Marks the pause as user-requested and sets PAUSED before checking isPlaying. A pause during
     * loading therefore stops onPrepared from auto-starting. The player and helper are paused only
     * if actually playing.
     */
    public void pause() {
        logger.info(TAG + ", pause()");
        LogOut.w(TAG, ", pause()");
        if (mMediaPlayer != null) {
            mIsPausedFromUser = true;
            // This first PAUSED sets the state. The second one inside the block is a no-op,
            // because refreshPlayerState ignores repeats.
            refreshPlayerState(VideoPlayerState.PAUSED);
            try {
                if (mMediaPlayer.isPlaying()) {

                    mMediaPlayer.pause();
                    VideoPlayerInfrastructureContext.getGlobalCdeHelper().pausePlay(mCurrentStreamItem.getLinkshellUri());
                    mMediaPlayer.setScreenOnWhilePlaying(false);
                    refreshPlayerState(VideoPlayerState.PAUSED);
                    mPlayReporter.reportPausePlay(mMediaPlayer.getCurrentPosition());
                    LogOut.w(TAG,"pause(), mPlayerStateTrace.currentState:" + mPlayerStateTrace.currentState);
                }
            }catch(Exception e){
                logger.error("pause failed! "+e.toString());
                LogOut.e(TAG,"pause error: "+e.toString());
            }
        }
    }

    /**
     * Cancels URL resolution, stops and frees the player, and detaches the listeners, so the final
     * RELEASED state is not delivered to them. If a load began but no frame was ever shown, it
     * tracks a cancel_play event first. Calling it again after RELEASED does nothing.
     */
    public void release() {
        logger.info(TAG + ", release()");
        LogOut.w(TAG, ", release()");
        if (mCurrentStreamItem != null) {
            logger.warn("VideoPlayer is invalidating, currnet playItem id : " + mCurrentStreamItem.getId());
        }

        // Re-setting the same state is ignored, so a second release does nothing at all.
        if (mPlayerStateTrace.currentState == VideoPlayerState.RELEASED) {
            refreshPlayerState(VideoPlayerState.RELEASED);
            return;
        }

        if (mStreamProvider != null) {
            mStreamProvider.cancel();
        }
        // stop runs before release so that end and cancel reports are sent and all runnables are
        // removed while the player still exists.
        if (mMediaPlayer != null) {
            stop();
            try {
                mMediaPlayer.release();
                mMediaPlayer = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        mOnPlayerStateChangedListener = null;
        mOnVideoStreamItemInfoUpdatedListener = null;
        // For example, if load began at 10 000 ms, release comes at 13 000 ms and the URL request
        // took 400 ms, the tracked waiting_time is 3 400.
        if (mIsLoaded && !mIsFirstFrameShow) {
            // 从未播放状态直接退出。
            long waitingTime = System.currentTimeMillis() - mPointLoad;
            if (mCurrentStreamItem != null) {
                waitingTime += mCurrentStreamItem.getRequestDuration();
            }

            logger.warn("没有播放成功即退出。");
            Analytics.trackEvent(mContext, EventData.newBuilder().name("airjordanpalyer.cancel_play").property("playid", mCurrentStreamItem.getId()).property("title", mCurrentStreamItem.getName()).property("waiting_time", String.valueOf(waitingTime)).property("videotype", mCurrentStreamItem.getType().toString()).build());
        }

        // Set after the listener is cleared, so listeners hear no RELEASED transition. Late
        // provider callbacks and onPrepared check this state and stop there.
        refreshPlayerState(VideoPlayerState.RELEASED);
        if (mCurrentStreamItem != null) {
            // The helper is told to stop for the current item even when no player exists, for
            // example when release comes while the URL is still loading.
            VideoPlayerInfrastructureContext.getGlobalCdeHelper().stopPlay(mCurrentStreamItem.getLinkshellUri());
        }

    }

    /**
     * Returns the music stream volume as a whole percentage, truncated toward zero. For example,
     * level 7 of a maximum of 15 gives 100 × 7 / 15 = 46.67, returned as 46.
     */
    public int getVolumePrecent() {
        AudioManager audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        float current = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        int currentPrecent = (int) (100 * current / max);
        logger.info("getVolumePrecent() = " + currentPrecent + ", max = " + max);
        return currentPrecent;
    }

    /**
     * Clamps the percentage to the range 0 to 100, then sets the music stream to that share of its
     * maximum, truncated, with no system UI flags. For example, 50% of a maximum of 15 is 7.5, set
     * as level 7.
     */
    public void setVolumePrecent(int precent) {
        logger.info("setVolumePrecent() = " + precent);
        if (precent > 100) {
            precent = 100;
        } else if (precent < 0) {
            precent = 0;
        }

        AudioManager audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (int) ((float) max * precent / 100), 0);

    }

    /**
     * Seeks within the loaded item. It shows BUFFERING if playing, records the old and new
     * positions, seeks and reports the move, then calls play. When the state is STOPPED or
     * COMPLETED, it stores the target as the interrupt position and hands over to play, which
     * reloads. It does nothing without a player.
     */
    public void seekToTime(long msec) {
        logger.info("seekToTime(), position = " + msec);
        if (mCurrentStreamItem != null) {
            logger.info("Stream Item " + mCurrentStreamItem.toString() + "seek to position " + msec);
            LogOut.w(TAG, "Stream Item " + mCurrentStreamItem.toString() + "seek to position " + msec);
        } else {
            logger.info("Stream Item is null! seek to position " + msec);
            LogOut.w(TAG, "Stream Item is null! seek to position " + msec);
        }
        if (mMediaPlayer != null) {
            try {
                if (mMediaPlayer.isPlaying()) {
                    LogOut.w(TAG, "mMediaPlayer.isPlaying()");
                    refreshPlayerState(VideoPlayerState.BUFFERING);
                }
            }catch (Exception e){}

            // The old position is read before it is overwritten, so the move report gets both
            // ends.
            long progress = mCurrentStreamItem.getCurrentPlayPosition();
            mCurrentStreamItem.setCurrentPlayPosition(msec);

            logger.debug("seekToTime(), 执行mMediaPlayer的seekTo(). msec = " + msec);
            LogOut.w(TAG, "seekToTime(), 执行mMediaPlayer的seekTo(). msec = " + msec);
            if (mPlayerStateTrace.currentState != VideoPlayerState.STOPPED && mPlayerStateTrace.currentState != VideoPlayerState.COMPLETED) {

                mPlayReporter.reportMoveTo((int) progress, (int) msec, Operation.Click);
                // MediaPlayer.seekTo takes an int, so targets above Integer.MAX_VALUE ms wrap
                // after the cast. The move report casts both positions the same way.
                mMediaPlayer.seekTo((int) msec);

            } else {
                // A stopped or completed player cannot seek, so the target is stored on the item
                // and play goes down its re-prepare path.
                mCurrentStreamItem.setLastInterruptPosition(msec);
                play();
                return;

            }
            LogOut.w(TAG, "seekToTime(), mPlayerStateTrace.currentState = " + mPlayerStateTrace.currentState);

            if (mPlayerStateTrace.currentState == VideoPlayerState.COMPLETED) {
                refreshPlayerState(VideoPlayerState.PREPARED);
            }
            // Called after seekTo so that playback resumes if it was paused. onSeekComplete also
            // calls play when the state is not PLAYING.
            play();
        }

    }


    /**
     * Only a buffer percentage above 99, in practice 100, counts as buffering done. It moves to
     * PLAYING and starts the player unless the user paused. Any lower percentage moves the state
     * back to BUFFERING, even during playback.
     */
    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        logger.info(String.format("%s bufferring with percent: %d", mCurrentStreamItem.toString(), percent));
        LogOut.w(TAG, String.format("%s bufferring with percent: %d", mCurrentStreamItem.toString(), percent));
        bufferingPercent = percent;
        // At 100% with a user pause, the method returns before changing state, so the user's pause
        // is kept.
        if (percent > 99) {
            if (mIsPausedFromUser) {
                return;
            }
            LogOut.w(TAG, String.format("%s Buffering completed: %d, Will continue to play", mCurrentStreamItem.toString(), percent));
            logger.warn(String.format("%s Buffering completed: %d, Will continue to play", mCurrentStreamItem.toString(), percent));

            refreshPlayerState(VideoPlayerState.PLAYING);

            try {
                mMediaPlayer.start();
            }
            catch (Exception e){}
        } else {

            refreshPlayerState(VideoPlayerState.BUFFERING);
        }
    }

    /**
     * MediaPlayer finished the stream. It clears the resume position, resets the quality-change
     * flag and stops. LIVE items then only become COMPLETED. Other items also send finish and
     * heartbeat reports, remove the polling runnables, and reset the interrupt position to 0 so
     * that a later play starts over.
     */
    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        try {
            logger.info("CorePlayer onCompletion(). isPlaying = " + mediaPlayer.isPlaying() + ", playid = " + mCurrentStreamItem.getId());

            mCurrentStreamItem.setLastInterruptPosition(INVALID_POSITION);
            isChangingStreamQuality = new AtomicBoolean(false);
            // stop sets STOPPED first, so listeners see STOPPED and then COMPLETED. Exceptions in
            // this block are swallowed, so the completion handling below still runs.
            stop();
        }
        catch (Exception e)
        {

        }
        // For live items, completion only changes the state. No finish or heartbeat report is
        // sent.
        if (mCurrentStreamItem.getType() == VideoStreamItem.VideoStreamItemType.LIVE) {
            logger.warn("直播，出错，onCompletion。");
            refreshPlayerState(VideoPlayerState.COMPLETED);
        } else {
            logger.debug("onCompletion(), 点播, 播放完成。");
            LogOut.w(TAG, "onCompletion(), 点播, 播放完成。");
            refreshPlayerState(VideoPlayerState.COMPLETED);
            mAnalyticsReportHelp.reportFinish(mCurrentStreamItem);
            mAnalyticsReportHelp.reportHeartTime(mCurrentStreamItem,sPlayTimeForHeartMs);
            // The final heartbeat carries the item's current position in whole seconds and the
            // play time gathered since the last heartbeat.
            mPlayReporter.reportHeartBeat((int)(mCurrentStreamItem.getCurrentPlayPosition() / 1000), sPlayTimeForHeartMs, reportRequest);
            mHandlerReportPlay.removeCallbacks(mRunnableReportPlay);
            mHandlerCheckBuffer.removeCallbacks(mRunnableCheckBuffer);
            mHandlerHeart.removeCallbacks(mRunnableHeart);
            // 停止端检测卡顿统计
            mHandlerCheckCard.removeCallbacks(mRunnableCheckCard);
            logger.info("Heart: Finish, p=" + sPlayTimeForHeartMs / 1000 + ", t=" + sTimeLineForHeartMs / 1000);
            mCurrentStreamItem.setLastInterruptPosition(0);
            mPlayReporter.reportFinish();
        }
    }

    /**
     * Stops the player if it was in a state where stopping applies, then calls every registered
     * error handler and tracks an on_error event with a timestamp. It then sets ERROR. Returning
     * true tells MediaPlayer that the error is handled, so it does not also call onCompletion.
     */
    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        logger.error("Play stream item " + mCurrentStreamItem.toString() + "failed with error (" + what + "," + extra + ")");
        LogOut.w("VideoPlayer", "mPlayerStateTrace.currentState:" + mPlayerStateTrace.currentState);
        try {
            // Only these states lead to stop. Errors while IDLE or in other states skip straight
            // to the handlers.
            if (mPlayerStateTrace.currentState == VideoPlayerState.PREPARED || mPlayerStateTrace.currentState == VideoPlayerState.STARTED || mPlayerStateTrace.currentState == VideoPlayerState.PAUSED || mPlayerStateTrace.currentState == VideoPlayerState.COMPLETED || mPlayerStateTrace.currentState == VideoPlayerState.BUFFERING) {
                stop();
            }

        } catch (NullPointerException e) {
            // A NullPointerException during stop is sent as error 4, and the method returns before
            // the handlers, the analytics event and the ERROR state.
            notifyError(new ErrorInfo(ErrorInfo.Domain.CorePlayer, 4, 0, "播放器对象为Null。" + e.getMessage(),""));

            return true;
        }
        // Every handler runs whatever the earlier ones return. The default handler sends the
        // listener error through notifyError.
        for (VideoPlayerErrorHandler handler : errorHandlers) {
            handler.handleError(mCurrentStreamItem, what, extra);
        }

        Analytics.trackEvent(mContext, EventData.newBuilder().name("airjordanpalyer.on_error").property("time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss E").format(new Date())).property("userid", VideoPlayer.getUserID()).property("playid", mCurrentStreamItem.getId()).property("title", mCurrentStreamItem.getName()).property("what", String.valueOf(what)).property("extra", String.valueOf(extra)).build());
        // ERROR makes the next play record the position and re-prepare, and makes
        // getCurrentPlayPosition return 0.
        refreshPlayerState(VideoPlayerState.ERROR);
        return true;
    }

    /**
     * Handles MediaPlayer info events. The first rendered frame closes the first-frame timer,
     * sends start analytics and moves the state to PLAYING. Buffering start and end mark BUFFERING
     * and resume playback. Other codes are only logged. Returning false tells MediaPlayer that the
     * info was not consumed.
     */
    @Override
    public boolean onInfo(MediaPlayer mp, int arg1, int arg2) {

        logger.info("CorePlayer onInfo()执行, (" + arg1 + ", " + arg2 + "), playid=" + mCurrentStreamItem.getId());

        switch (arg1) {
            case MediaPlayer.MEDIA_INFO_BAD_INTERLEAVING:
                logger.warn("MEDIA_INFO_BAD_INTERLEAVING : Bad interleaving means that a media has been improperly interleaved or not interleaved at all, e.g has all the video samples first then all the audio ones. Video is playing but a lot of disk seeks may be happening.");
                break;
            case MediaPlayer.MEDIA_INFO_NOT_SEEKABLE:
                logger.debug("onInfo(), MEDIA_INFO_NOT_SEEKABLE");
                break;
            case MediaPlayer.MEDIA_INFO_METADATA_UPDATE:
            case MediaPlayer.MEDIA_INFO_UNSUPPORTED_SUBTITLE:
                break;
            case MediaPlayer.MEDIA_INFO_SUBTITLE_TIMED_OUT:
                logger.warn(String.format("MEDIA_INFO_SUBTITLE_TIMED_OUT what=%s, extra=%s", arg1, arg2));
                break;
            case MediaPlayer.MEDIA_INFO_UNKNOWN:
                logger.warn("MEDIA_INFO_UNKNOWN received unknown info");
                break;
            case MediaPlayer.MEDIA_INFO_VIDEO_TRACK_LAGGING:
                logger.warn("MEDIA_INFO_VIDEO_TRACK_LAGGING: The video is too complex for the decoder: it can't decode frames fast enough. Possibly only the audio plays fine at this stage");
                break;
            // Depends on onPrepared having created the first-frame timer. mIsFirstFrameShow set
            // here stops release from reporting a cancelled start.
            case MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:

                mCurrentFirstFrameAppearDuration.setEndTime(System.currentTimeMillis());
                mCurrentStreamItem.setTimeFirstFrameMs(mCurrentFirstFrameAppearDuration.getDuration());
                mIsFirstFrameShow = true;

                logger.info("oninfo(), MEDIA_INFO_VIDEO_RENDERING_START: CurrentPositionAftermIsFirstFrameShow:" + mMediaPlayer.getCurrentPosition() + "ms");

                // Total start time is the sum of the URL request time, mTimePrepare and the
                // first-frame time. For example, 300 + 0 + 900 gives 1 200 ms.
                long fullStartPlayTime = mCurrentStreamItem.getRequestDuration() + mTimePrepare + mCurrentFirstFrameAppearDuration.getDuration(); // 从加载时起，一直到播放时间
                Analytics.trackEvent(mContext, EventData.newBuilder().name("airjordanpalyer.play_first_frame").property("playid", mCurrentStreamItem.getId()).property("title", mCurrentStreamItem.getName()).property("full_startplay_time", String.valueOf(fullStartPlayTime)).build());
                // Listeners see FIRST_FRAME_APPEARED and PLAYING as two separate changes, one
                // after the other.
                refreshPlayerState(VideoPlayerState.FIRST_FRAME_APPEARED);
                logger.info(String.format("VideoPlayer has rendered the first frame of stream item <%s:%s>", mCurrentStreamItem.getName(), mCurrentStreamItem.getQualityName()));

                refreshPlayerState(VideoPlayerState.PLAYING);

                logger.warn("MEDIA_INFO_VIDEO_RENDERING_START, mCurrentStreamItem.getDuration() = " + mCurrentStreamItem.getDuration());
                // A duration already set by onPrepared is kept. Only a missing or non-positive
                // value is filled from the player.
                if (mCurrentStreamItem.getDuration() <= 0) {
                    mCurrentStreamItem.setDuration(mMediaPlayer.getDuration());
                }
                mAnalyticsReportHelp.reportPlay(mCurrentStreamItem);
                mPlayReporter.reportStartPlay(PlayStart.Auto, reportRequest);
                // 自动切换码流的打点
                if (reportRequest != null && reportRequest.isSwitchStream()) {
                    // Sent right after the start report, so a quality switch is recorded against
                    // the new play.
                    mPlayReporter.reportSwitchStream(reportRequest.getmCurrentQualityName());
                }
                break;

            // A new timer starts for each buffering period. The position at which buffering began
            // is reported.
            case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                mCurrentBufferingDuration = new TimeInterval();
                logger.warn("onInfo(), MEDIA_INFO_BUFFERING_START");
                refreshPlayerState(VideoPlayerState.BUFFERING);
                mPlayReporter.reportBeginBuffer(mMediaPlayer.getCurrentPosition());
                break;
            case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                // A BUFFERING_END without a START still gets a timer, so setEndTime below never
                // runs on null.
                if (mCurrentBufferingDuration == null) {
                    mCurrentBufferingDuration = new TimeInterval();
                }
                mCurrentBufferingDuration.setEndTime(System.currentTimeMillis());
                logger.warn("onInfo(), MEDIA_INFO_BUFFERING_END");
                // Unless the session has completed or been released, ending a buffer moves to
                // PLAYING and calls play, which starts the player in that state.
                if (VideoPlayerState.COMPLETED != mPlayerStateTrace.currentState && VideoPlayerState.RELEASED != mPlayerStateTrace.currentState) {
                    refreshPlayerState(VideoPlayerState.PLAYING);
                    play();
                    logger.warn("onInfo() MEDIA_INFO_BUFFERING_END, mPlayerStateTrace.currentState:" + mPlayerStateTrace.currentState);

                }

                mPlayReporter.reportEndBuffer();
                break;
            default:
                logger.warn(String.format("onInfo(), 未处理类型info。what=%s, extra=%s", arg1, arg2));
                break;
        }
        return false;
    }

    /**
     * Runs once MediaPlayer finishes async preparation. It starts the heartbeat, records the
     * prepare time and duration, and moves to PREPARED. Unless the user paused, it starts playback
     * and, for VOD, seeks back to a saved interrupt position other than 0. After release it does
     * nothing.
     */
    @Override
    public void onPrepared(MediaPlayer mp) {
        logger.info("onPrepared() execute!");

        if (mPlayerStateTrace.currentState == VideoPlayerState.RELEASED) {
            logger.warn("Player is released! Will not be started...");
            return;
        } else {
            // The heartbeat starts here, so heartbeat time begins with preparation and not with
            // the first frame.
            mHandlerHeart.postDelayed(mRunnableHeart, 500);

            mCurrentPrepareDuration.setEndTime(System.currentTimeMillis());
            mCurrentStreamItem.setTimePrepareMs(mCurrentPrepareDuration.getDuration());
            // The item's duration is overwritten with the player's value. For live streams
            // MediaPlayer may report an unknown or zero duration.
            mCurrentStreamItem.setDuration(mMediaPlayer.getDuration());

            logger.info(String.format("Current stream item <%s,%s> duration captured = %s", mCurrentStreamItem.getName(), mCurrentStreamItem.getId(), mCurrentStreamItem.getDuration()));
            refreshPlayerState(VideoPlayerState.PREPARED);

            // The first-frame timer starts at PREPARED, so the measured time runs from the end of
            // preparation to MEDIA_INFO_VIDEO_RENDERING_START.
            mCurrentFirstFrameAppearDuration = new TimeInterval();

            logger.info("onPrepared(), mPlayerStateTrace.previousState:" + mPlayerStateTrace.previousState);

            try {
                // Checks both the previous state and the pause flag, so a pause made during
                // loading keeps the player prepared but not started.
                if (mPlayerStateTrace.previousState != VideoPlayerState.PAUSED && !mIsPausedFromUser) {
                    mMediaPlayer.start();
                    logger.info("onPrepared(), now start()");
                    refreshPlayerState(VideoPlayerState.STARTED);

                    // Resume applies only to VOD and only for a real saved position. Both the
                    // sentinel and 0 mean start from the beginning. The saved value is cleared
                    // after the seek so that it is used once.
                    if (mCurrentStreamItem.getType() == VideoStreamItem.VideoStreamItemType.VOD && INVALID_POSITION != mCurrentStreamItem.getLastInterruptPosition() && 0 != mCurrentStreamItem.getLastInterruptPosition()) {
                        logger.warn("Seek to previously interrupted position : [" + mCurrentStreamItem.getLastInterruptPosition() + "]");
                        seekToTime(mCurrentStreamItem.getLastInterruptPosition());
                        mCurrentStreamItem.setLastInterruptPosition(INVALID_POSITION);

                    }
                } else {
                    logger.warn("onPrepared(). 已经执行了pause, 跳过start().");
                }
                logger.warn("onPrepared()-> start(), mp isPlaying ：" +  mMediaPlayer.isPlaying());

            }
            catch (Exception e){}

        }
    }

    /**
     * After a seek, it calls play if the state is not PLAYING and then forces PLAYING either way.
     * It also clears the saved interrupt position so that a later prepare does not seek there
     * again.
     */
    @Override
    public void onSeekComplete(MediaPlayer mp) {
        logger.warn("onSeekComplete(), mPlayPosition = " + mCurrentStreamItem.getCurrentPlayPosition());
        if (mPlayerStateTrace.currentState != VideoPlayerState.PLAYING) {
            logger.warn("onSeekComplete(), auto play...");
            play();
            try {
                if (mMediaPlayer.isPlaying()) {
                    logger.info("onSeekComplete, is playing, refresh state...");
                    refreshPlayerState(VideoPlayerState.PLAYING);
                }
            }catch (Exception e){}
        }

        // PLAYING is set even if play could not start the player. The repeat is harmless, because
        // refreshPlayerState ignores equal states.
        refreshPlayerState(VideoPlayerState.PLAYING);

        mCurrentStreamItem.setLastInterruptPosition(INVALID_POSITION);
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        logger.info("onVideoSizeChanged()");
        // A zero width or height is dropped before the surface view is resized, which would
        // otherwise get a zero-sized video.
        if (width == 0 || height == 0) {
            logger.error("onVideoSizeChanged(). invalid video width(" + width + ") or height(" + height + ")");
            return;
        }
        try {

            if (mMediaPlayer.isPlaying()) {
                mCurrentStreamItem.setDuration(mMediaPlayer.getDuration());
                refreshPlayerState(VideoPlayerState.PLAYING);
            }
            logger.info("onVideoSizeChanged(), isPlaying = " + mMediaPlayer.isPlaying());
        }
        catch (Exception e){}
        LogOut.i("jdoe", "width=" + width + "height=" + height);
        // The view is sized directly in this callback, which runs on the thread the player posts
        // callbacks to. Without setDisplaySurfaceView, this line throws.
        mDisplaySurfaceView.setVideoSize(width, height);
        mDisplaySurfaceView.resetVideoSize();
    }


    /**
     * 开始计时上报
     */
    private void reportHeatInPlay() {
        // Called every 500 ms heartbeat tick with the timeline already advanced. A heartbeat fires
        // on the one tick in (15 000, 15 500] and the one in (75 000, 75 500]. That means 15.5 s
        // and 75.5 s, since ticks land on multiples of 500. Each sends the play time gathered
        // since the last beat and then resets it.
        if ((sTimeLineForHeartMs > 15 * 1000 && sTimeLineForHeartMs <= 15 * 1000 + 500) || (sTimeLineForHeartMs > 75 * 1000 && sTimeLineForHeartMs <= 75 * 1000 + 500)) {
            mAnalyticsReportHelp.reportHeartTime(mCurrentStreamItem,sPlayTimeForHeartMs);
            mPlayReporter.reportHeartBeat((int)(mCurrentStreamItem.getCurrentPlayPosition() / 1000), sPlayTimeForHeartMs, reportRequest);
            logger.debug("Heart:p=" + sPlayTimeForHeartMs / 1000 + ", t=" + sTimeLineForHeartMs / 1000);
            sPlayTimeForHeartMs = 0;
        }


        // After 255 s, beats repeat every 180 s. At 255 500 ms, (255 500 − 75 000) % 180 000 is
        // 500, which is in (0, 500], so it fires. The next beat is at 435 500 ms.
        if (sTimeLineForHeartMs > 255 * 1000) {
            long tempTime = (sTimeLineForHeartMs - 75 * 1000) % (180 * 1000);

            if (tempTime > 0 && tempTime <= 500) {
                mAnalyticsReportHelp.reportHeartTime(mCurrentStreamItem,sPlayTimeForHeartMs);
                mPlayReporter.reportHeartBeat((int)(mCurrentStreamItem.getCurrentPlayPosition() / 1000), sPlayTimeForHeartMs, reportRequest);
                logger.warn("Heart:p=" + sPlayTimeForHeartMs / 1000 + ", t=" + sTimeLineForHeartMs / 1000);
                sPlayTimeForHeartMs = 0;
            }
        }

    }

    /**
     * Returns false without a player or when the player throws IllegalStateException, for example
     * after release on the native side.
     */
    public boolean isPlaying() {
        boolean isPlaying = false;
        if (mMediaPlayer != null) {
            try {
                isPlaying = mMediaPlayer.isPlaying();
            } catch (IllegalStateException ie) {
            }
        }
        return isPlaying;
    }

    public VideoStreamItem getCurrentStreamItem() {
        return mCurrentStreamItem;
    }

    /**
     * Returns the player's position in milliseconds. It returns 0 without a player, in ERROR
     * state, or when the player throws IllegalStateException.
     */
    public int getCurrentPlayPosition() {
        int currentPosition = 0;
        if (mMediaPlayer != null && mPlayerStateTrace.currentState != VideoPlayerState.ERROR) {
            try {
                currentPosition = mMediaPlayer.getCurrentPosition();
            } catch (IllegalStateException e) {
                LogOut.w("PlayerViewController", "IllegalStateException, " + e.toString());
                logger.warn("getCurrentPlayPosition(), IllegalStateException, " + e.toString());
            }
        }
        return currentPosition;
    }

    /**
     * Stores the holder so that the next prepare can attach it. A player built before the surface
     * existed gets the display attached here, but only if the surface reports itself valid.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        logger.info("surfaceCreated() called.");
        mSurfaceHolder = holder;
        // Before the first URL resolves there is no player, so only the holder is stored, and
        // prepare uses it later.
        if (mMediaPlayer == null) {
            logger.info("surfaceCreated() first run.");
            return;
        }
        mMediaPlayer.setScreenOnWhilePlaying(true);

        try {
            if (mSurfaceHolder.getSurface().isValid()) {
                mMediaPlayer.setDisplay(mSurfaceHolder);
            } else {
                logger.warn("surfaceCreated(), mSurfaceHolder.getSurface().isValid() = false！！！ ");
            }



        } catch (Exception e) {
            logger.error("surfaceCreated(), setDisplay() failed! " + e.getMessage());
            e.printStackTrace();
        }

    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        logger.debug("Surface has been changed: " + String.format("format=%d, width=%d, height=%d", format, width, height));
    }

    /**
     * Only the stored holder is cleared. The player keeps whatever display it had until a new
     * surface is created.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        mSurfaceHolder = null;
        logger.debug("surface has been destroyed!");
    }

    public static String getPlayerVersion() {
        return sPlayerVersion;
    }

    /**
     * Holds the value computed by the most recent constructor. It is null until a VideoPlayer has
     * been constructed.
     */
    public static String getDeviceId()
    {
        return sDeviceId;
    }

    public static String getUserID(){
        return sUserId;
    }

    /**
     * Replaces the shared id for all instances. An empty or null id is ignored and logged, so the
     * previous id stays.
     */
    public void setUserId(String userId){
        if (!TextUtils.isEmpty(userId)){
            sUserId = userId;
        }
        else{
            logger.warn("setUserId(), the param userId is empty.");
        }
    }

    /**
     * Fills the shared run id lazily from the given context if no instance has done so. It always
     * returns the same value for the life of the process.
     */
    public static String getAppRunId(Context context){
        if (sAppRunId == null) {
            sAppRunId = DeviceUtil.getDeviceIdMd5(context.getApplicationContext()) + "_" + System.currentTimeMillis();
        }
        return sAppRunId;
    }

    public interface heartBeatListener{

        void onHeartBeat(int playTime);

    }


}
