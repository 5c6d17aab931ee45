/*
 * Collects per-playback statistics and forwards them to the Agnes tracker SDK. Callers take the
 * process-wide instance from getInstance and must call init before anything else. init creates the
 * VideoPlay event object and the VideoPlayConfig holder, then decides from configuration and an
 * SDK version check whether reporting is on. The public reportStartInit copies stream item details
 * into VideoPlayConfig, whose setters mirror each value onto the shared VideoPlay, and then starts
 * the session. Each later report method records one playback event on that same VideoPlay and
 * hands it to Agnes through doReport, logging any exception instead of passing it to the player.
 */
package com.ralreren.airjordanplayer.statistic;

import android.content.Context;

import com.ralreren.airjordanplayer.VideoPlayer;
import com.ralreren.airjordanplayer.conf.VideoPlayerConfiguration;
import com.ralreren.airjordanplayer.data.ReportRequest;
import com.ralreren.airjordanplayer.data.VideoStreamItem;
import com.ralreren.airjordanplayer.data.VideoStreamItemPrivate;
import com.ralreren.airjordanplayer.utils.ChannelsUtil;
import com.letv.tracker2.agnes.Agnes;
import com.letv.tracker2.agnes.VideoPlay;
import com.letv.tracker2.enums.BufferCause;
import com.letv.tracker2.enums.NetworkModel;
import com.letv.tracker2.enums.Operation;
import com.letv.tracker2.enums.PlayStart;
import com.letv.tracker2.enums.PlayType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PlayReporter {
    /**
     * Lazily created single instance, guarded by the class lock in getInstance.
     */
    private static PlayReporter sPlayReporter = null;

    /**
     * Event object for the current playback session; it stays null until init reaches
     * createVideoPlay, and every report method checks it for null first.
     */
    private VideoPlay mVideoPlay;
    /**
     * Null until init runs, so the public reportStartInit does nothing before init.
     */
    private VideoPlayConfig mVideoPlayConfig;
    private final Logger mLogger = LoggerFactory.getLogger(PlayReporter.class);
    /**
     * Only the application context is kept, so the long-lived singleton does not hold on to
     * whatever context the first caller passed.
     */
    private Context mAppContext;
    /**
     * Master switch for all report methods: false until init, and it stays false if configuration
     * disables big-data statistics, the SDK version check fails or init throws.
     */
    private boolean isSupportStatistic = false;
    private PlayReporter (Context context) {
        mAppContext = context.getApplicationContext();
    }

    public VideoPlayConfig getVideoPlayConfig() {
        return mVideoPlayConfig;
    }

    /**
     * The context argument is used only on the first call; later calls return the existing
     * instance and ignore it.
     */
    public static PlayReporter getInstance(Context context) {
        synchronized (PlayReporter.class) {
            if (sPlayReporter == null) {
                sPlayReporter = new PlayReporter(context);
            }
        }

        return sPlayReporter;
    }

    /**
     * The config holder is created before the SDK call, so if createVideoPlay throws, the config
     * exists but mVideoPlay stays null and reporting stays off. Calling init again replaces both
     * objects with fresh ones.
     */
    public void init() {
        try {
            mLogger.info("init report");
            mVideoPlayConfig = new VideoPlayConfig();
            mVideoPlay = Agnes.getInstance().getPlaySDK().createVideoPlay();
            isSupportStatistic = VideoPlayerConfiguration.isEnableBigDataStatistic();
            // The version check can only turn a configuration-enabled flag off, never on.
            if (!checkVersion()) {
                mLogger.error("Agnes sdk版本过低");
                isSupportStatistic = false;
            }
        } catch (Exception e) {
            mLogger.error("Agnes init failed");
            isSupportStatistic = false;
            e.printStackTrace();
        }
    }

    private static final String BASE_VERSION = "0.8.0";
    /**
     * Compares the SDK version with BASE_VERSION one dot-separated number at a time, from the
     * left. "0.9.1" gives 0 = 0, then 9 > 8, so it returns true. "0.7.9" returns false at 7 < 8,
     * and "0.8.0" passes as equal. A different number of parts, such as "0.8", or a non-numeric
     * part that makes parseInt throw, yields false.
     */
    private boolean checkVersion() {
        boolean result = false;
        try {
            mLogger.info("checkVersion");
            String[] baseVersion = BASE_VERSION.split("\\.");
            String[] agnesVersion = Agnes.getInstance().getVersion().split("\\.");

            // Versions with a different part count skip the loop, so result stays false.
            if (baseVersion.length == agnesVersion.length) {
                int i = 0;

                while (i < agnesVersion.length) {
                    int realVersion = Integer.parseInt(agnesVersion[i]);
                    int baseVersionCode = Integer.parseInt(baseVersion[i]);
                    if (realVersion > baseVersionCode) {
                        return true;
                    } else if (realVersion < baseVersionCode) {
                        return result;
                    } else {
                        i++;
                    }
                }
                // Reached only when every part is equal, so the minimum version itself counts as
                // supported.
                result = true;
            }
        } catch (Exception e) {
            mLogger.error("Agnes check Agnes 版本发生异常");
            e.printStackTrace();
        }

        return result;
    }

    /**
     * The play type is set first because setStream maps the quality name according to the stored
     * play type. The player version and network type are set even when vsip is null.
     */
    private void setReportStartInit(VideoStreamItemPrivate vsip) {
        mLogger.info("setReportStartInit");
        if (vsip != null) {
            mVideoPlayConfig.setPlayType(ReporterUtil.getPlayType(vsip));
            mVideoPlayConfig.setId(vsip.getId(), vsip.getType());
            mVideoPlayConfig.setStream(vsip.getQualityName());
            mVideoPlayConfig.setUrl(vsip.getPlayUrl());
            // The from field receives the same play URL as the url field.
            mVideoPlayConfig.setFrom(vsip.getPlayUrl());
            mVideoPlayConfig.setIpt(vsip.getType());
        }

        mVideoPlayConfig.setPlayerVersion(VideoPlayer.getPlayerVersion());
        mVideoPlayConfig.setNetworkModel(ReporterUtil.getNetType(mAppContext));
    }

    /**
     * Pushes user and payment details onto the VideoPlay only when statistics are enabled. A null
     * or empty user id is reported as "unlogin". The session start is reported after those
     * properties are set.
     */
    private void reportStartInit(ReportRequest reportRequest) {
        try {
            if (isSupportStatistic && mVideoPlay != null) {
                mLogger.info("reportStartInit");
                if (reportRequest != null) {
                    mVideoPlay.setPayType(reportRequest.getPayment());
                    mVideoPlay.setPush(reportRequest.getFromPush());
                    mVideoPlay.addProp("user_id", reportRequest.getUser_id() != null && reportRequest.getUser_id().length() > 0 ? reportRequest.getUser_id() : "unlogin");
                    mVideoPlay.addProp("isMember", reportRequest.getIsMember());
                    mVideoPlay.setMemberType(reportRequest.getMemberType());
                }
                mVideoPlay.startInit();
                doReport();
            }
        } catch (Exception e){
            mLogger.error("Agnes,reportStartInit failed");
            e.printStackTrace();
        }
    }

    /**
     * Returns an empty string before init has created a VideoPlay.
     */
    public String getUuid() {
        return mVideoPlay == null ? "" : mVideoPlay.getId();
    }

    /**
     * The config setters here run even when statistics are disabled, because they only need
     * mVideoPlay to be non-null; only the start event itself depends on isSupportStatistic.
     */
    public void reportStartInit(VideoStreamItemPrivate videoStreamItemPrivate, ReportRequest reportRequest) {
        if (mVideoPlayConfig != null) {
            setReportStartInit(videoStreamItemPrivate);
            reportStartInit(reportRequest);
        }
    }

    public void reportStartPlay(PlayStart playStart, ReportRequest reportRequest) {
        try {
            if (isSupportStatistic && mVideoPlay != null) {
                mLogger.info("reportStartPlay");
                mVideoPlay.startPlay(playStart);
                doReport();
            }

        }catch (Exception e){
            mLogger.error("Agnes,reportStartPlay failed");
            e.printStackTrace();
        }
    }

    /**
     * Maps the quality name by the current play type, marks the invoke play type as "2", and
     * reports the switch. setStream maps the name once; getStreamType is then applied to the
     * mapped value, which matches no case and so passes through unchanged.
     */
    public void reportSwitchStream(String stream) {
        try {
            if (isSupportStatistic && mVideoPlay != null) {
                mLogger.info("reportSwitchStream");
                mVideoPlayConfig.setStream(getStreamType(stream, mVideoPlayConfig.getPlayType()));
                mVideoPlay.setInvokePlayType("2");
                mVideoPlay.setBitStream(mVideoPlayConfig.getStream());
                mVideoPlay.switchBitStream(mVideoPlayConfig.getStream());
                doReport();
            }
        }catch (Exception e){
            mLogger.error("Agnes,reportSwitchStream failed");
            e.printStackTrace();
        }
    }

    // Maps a quality name to the reported stream name; unknown names pass through unchanged
    private String getStreamType(String quality, PlayType playType){
        String stream = quality;
        // Only Live and OnDemand are mapped; any other play type keeps the input string. For
        // example, "STANDARD" becomes "flv_1000" for Live and "mp4_800" for OnDemand.
        if (playType == PlayType.Live) {
            switch (quality) {
                case "HIGH_1080P3M":
                    stream = "flv_1080p3m";
                    break;
                case "HIGH_720P":
                    stream = "flv_720p";
                    break;
                case "HIGH_DEFINITION":
                    stream = "flv_1300";
                    break;
                case "STANDARD":
                    stream = "flv_1000";
                    break;
                case "FLUENT":
                    stream = "flv_350";
                    break;
                case "FAST":
                    stream = "flv_180";
                    break;
            }
        }

        else if (playType == PlayType.OnDemand) {
            switch (quality) {
                case "HIGH_1080P3M":
                    stream = "mp4_1080p3m";
                    break;
                case "HIGH_720P":
                    stream = "mp4_720p";
                    break;
                case "HIGH_DEFINITION":
                    stream = "mp4_1300";
                    break;
                case "STANDARD":
                    stream = "mp4_800";
                    break;
                case "FLUENT":
                    stream = "mp4_350";
                    break;
                case "FAST":
                    stream = "mp4_180";
                    break;
            }
        }
        return stream;
    }

    /**
     * A zero interval skips the heartbeat entirely. When a request is given, member, payment, push
     * and user properties are refreshed before each beat, with the same "unlogin" fallback as at
     * session start.
     */
    public void reportHeartBeat(int position, long interval, ReportRequest reportRequest) {
        try {
            if (isSupportStatistic && mVideoPlay != null && 0 != interval) {
                if (reportRequest != null) {
                    mVideoPlay.setMemberType(reportRequest.getMemberType());
                    mVideoPlay.setPayType(reportRequest.getPayment());
                    mVideoPlay.setPush(reportRequest.getFromPush());
                    mVideoPlay.addProp("user_id", reportRequest.getUser_id() != null && reportRequest.getUser_id().length() > 0 ? reportRequest.getUser_id() : "unlogin");
                    mVideoPlay.addProp("isMember", reportRequest.getIsMember());
                }
                // The interval arrives in milliseconds and is sent as whole seconds by integer
                // division: 15000 becomes 15, and 999 becomes 0.
                mVideoPlay.sendHeartbeat(position, (int)(interval / 1000));
                doReport();
            }
        }catch (Exception e){
            mLogger.error("Agnes,reportHeartBeat failed");
            e.printStackTrace();
        }
    }

    /**
     * Records a seek from one position to another together with the operation that caused it.
     */
    public void reportMoveTo(int fromPosition, int toPosition, Operation operation) {
        try {
            if (isSupportStatistic && mVideoPlay != null) {
                mLogger.info("reportMoveTo");
                mVideoPlay.moveTo(fromPosition, toPosition, operation);
                doReport();
            }
        }catch (Exception e){
            mLogger.error("Agnes,reportMoveTo failed");
            e.printStackTrace();
        }
    }

    /**
     * The buffering cause is always reported as BlockNormalPlay, whatever triggered the stall.
     */
    public void reportBeginBuffer(int position) {
        try {
            if (isSupportStatistic && mVideoPlay != null) {
                mLogger.info("reportBeginBuffer");
                mVideoPlay.beginBuffer(position, BufferCause.BlockNormalPlay);
                doReport();
            }
        }catch (Exception e){
            mLogger.error("Agnes,reportBeginBuffer failed");
            e.printStackTrace();
        }
    }

    /**
     * Closes the buffering interval opened by reportBeginBuffer; no position is passed here.
     */
    public void reportEndBuffer() {
        try {
            if (isSupportStatistic && mVideoPlay != null) {
                mLogger.info("reportEndBuffer");
                mVideoPlay.endBuffer();
                doReport();
            }
        }catch (Exception e){
            mLogger.error("Agnes,reportEndBuffer failed");
            e.printStackTrace();
        }
    }

    public void reportPausePlay(int position) {
        try {
            if (isSupportStatistic && mVideoPlay != null) {
                mLogger.info("reportPausePlay");
                mVideoPlay.pause(position);
                doReport();
            }
        }catch (Exception e){
            mLogger.error("Agnes,reportPausePlay failed");
            e.printStackTrace();
        }
    }

    public void reportResumePlay(int position) {
        try {
            if (isSupportStatistic && mVideoPlay != null) {
                mLogger.info("reportResumePlay");
                mVideoPlay.resume(position);
                doReport();
            }
        }catch (Exception e){
            mLogger.error("Agnes,reportResumePlay failed");
            e.printStackTrace();
        }
    }

    /**
     * Forwards the caller's status code and text unchanged as the failure reason.
     */
    public void reportFailedPlay(int statusCode, String statusContent) {
        try {
            if (isSupportStatistic && mVideoPlay != null) {
                mLogger.info("reportFailedPlay");
                mVideoPlay.failed(statusCode, statusContent);
                doReport();
            }
        }catch (Exception e){
            mLogger.error("Agnes,reportFailedPlay failed");
            e.printStackTrace();
        }
    }

    public void reportCancelPlay(int position) {
        try {
            if (isSupportStatistic && mVideoPlay != null) {
                mLogger.info("reportCancelPlay");
                mVideoPlay.cancel(position);
                doReport();
            }
        }catch (Exception e){
            mLogger.error("Agnes,reportCancelPlay failed");
            e.printStackTrace();
        }
    }

    public void reportFinish() {
        try {
            if (isSupportStatistic && mVideoPlay != null) {
                mLogger.info("reportFinish");
                mVideoPlay.finish();
                doReport();
            }
        }catch (Exception e){
            mLogger.error("Agnes,reportFinish failed");
            e.printStackTrace();
        }
    }

    /**
     * Refreshes the same user properties as the start report and adds publish_channel. String
     * concatenation turns the channel into text, so a null channel is sent as "null". The
     * end-of-init event is recorded after these properties are set.
     */
    public void reportEndInit(ReportRequest reportRequest) {
        try {
            if (isSupportStatistic && mVideoPlay != null) {
                if (reportRequest != null) {
                    mVideoPlay.setMemberType(reportRequest.getMemberType());
                    mVideoPlay.setPayType(reportRequest.getPayment());
                    mVideoPlay.setPush(reportRequest.getFromPush());
                    mVideoPlay.addProp("user_id", reportRequest.getUser_id() != null && reportRequest.getUser_id().length() > 0 ? reportRequest.getUser_id() : "unlogin");
                    mVideoPlay.addProp("isMember", reportRequest.getIsMember());
                    mVideoPlay.addProp("publish_channel", "" + ChannelsUtil.getChannel(mAppContext));
                }
                mLogger.info("reportEndInit");
                mVideoPlay.endInit();
                doReport();
            }
        }catch (Exception e){
            mLogger.error("Agnes,reportEndInit failed");
            e.printStackTrace();
        }
    }

    /**
     * Hands the current VideoPlay state to Agnes. This method has no try block of its own, so
     * failures surface in the calling report method's catch.
     */
    private void doReport() {
        Agnes.getInstance().report(mVideoPlay);
    }

    /**
     * Inner, non-static class, so its setters reach the outer mVideoPlay and mLogger. Each value
     * is kept locally for the getters and toString and mirrored onto the SDK object when one
     * exists.
     */
    public class VideoPlayConfig {
        private String id;
        private VideoStreamItem.VideoStreamItemType type;
        private int mVideoLength;
        private PlayType mPlayType;
        private String mStream;
        private String mUrl;
        private String mFrom;
        private String mPlayerVersion;
        private NetworkModel mNetworkModel;
        private String ipt;

        @Override
        public String toString() {
            return "VideoPlayConfig{"
                    + "id='" + id + '\''
                    + ", type=" + type
                    + ", mVideoLength=" + mVideoLength
                    + ", mPlayType=" + mPlayType
                    + ", mStream='" + mStream + '\''
                    + ", mUrl='" + mUrl + '\''
                    + ", mFrom='" + mFrom + '\''
                    + ", mPlayerVersion='" + mPlayerVersion + '\''
                    + ", mNetworkModel=" + mNetworkModel
                    + ", ipt='" + ipt + '\''
                    + '}';
        }

        public String getIpt() {
            return ipt;
        }

        /**
         * STATION sets "1", and LIVE or VOD sets "0", both locally and on the VideoPlay. Any other
         * type leaves ipt unchanged. This setter has no try block, so a null type throws to the
         * caller.
         */
        public void setIpt(VideoStreamItem.VideoStreamItemType type) {
            if (type.equals(VideoStreamItem.VideoStreamItemType.STATION)) {
                if (mVideoPlay != null) {
                    mVideoPlay.setInvokePlayType("1");
                }
                ipt = "1";
            } else if (type.equals(VideoStreamItem.VideoStreamItemType.LIVE) || type.equals(VideoStreamItem.VideoStreamItemType.VOD)) {
                if (mVideoPlay != null) {
                    mVideoPlay.setInvokePlayType("0");
                }
                ipt = "0";
            }
        }

        public String getId() {
            return id;
        }

        /**
         * Routes the id to the SDK field that matches the item type: live id, station or video id.
         * Unlike the other setters, it does not check mVideoPlay for null first; any exception is
         * caught and logged.
         */
        public void setId(String id, VideoStreamItem.VideoStreamItemType type) {
            try {
                this.id = id;
                this.type = type;
                if (type.equals(VideoStreamItem.VideoStreamItemType.LIVE)) {
                    mVideoPlay.setLiveId(id);
                } else if (type.equals(VideoStreamItem.VideoStreamItemType.STATION)){
                    mVideoPlay.setStation(id);
                } else if (type.equals(VideoStreamItem.VideoStreamItemType.VOD)) {
                    mVideoPlay.setVideoId(id);
                }
            } catch (Exception e) {
                mLogger.error("Agnes,setId failed");
                e.printStackTrace();
            }
        }

        public int getVideoLength() {
            return mVideoLength;
        }

        public void setVideoLength(int videoLength) {
            try {
                this.mVideoLength = videoLength;
                if (mVideoPlay != null) {
                    mLogger.info("Agnes,setVideoLength videoLength:" + this.mVideoLength);
                    mVideoPlay.setVideoLength(videoLength);
                }
            } catch (Exception e) {
                mLogger.error("Agnes,setVideoLength failed");
                e.printStackTrace();
            }
        }

        public PlayType getPlayType() {
            return mPlayType;
        }

        /**
         * Must run before setStream and reportSwitchStream, which choose the stream name mapping
         * from this value.
         */
        public void setPlayType(PlayType playType) {
            try {
                this.mPlayType = playType;
                if (mVideoPlay != null) {
                    mLogger.info("Agnes,setPlayType playType:" + this.mPlayType);
                    mVideoPlay.setType(playType);
                }
            } catch (Exception e) {
                mLogger.error("Agnes,setPlayType failed");
                e.printStackTrace();
            }
        }

        public String getStream() {
            return mStream;
        }

        /**
         * Stores the mapped stream name. It is pushed to the SDK only for non-empty input, so an
         * empty quality leaves the SDK's previous bit stream in place.
         */
        public void setStream(String stream) {
            try {
                this.mStream = getStreamType(stream, mVideoPlayConfig.getPlayType());
                if (mVideoPlay != null) {
                    mLogger.info("Agnes,setStream stream:" + this.mStream);
                    if (stream != null && !stream.isEmpty()) {
                        mVideoPlay.setBitStream(getStreamType(stream, mVideoPlayConfig.getPlayType()));
                    }
                    mLogger.info("setStream:stream:" + mVideoPlay.getBitStream());
                }
            } catch (Exception e) {
                mLogger.error("Agnes,setStream failed");
                e.printStackTrace();
            }
        }

        public String getUrl() {
            return mUrl;
        }

        public void setUrl(String url) {
            try {
                this.mUrl = url;
                if (mVideoPlay != null) {
                    mLogger.info("Agnes,setUrl url:" + this.mUrl);
                    mVideoPlay.setUrl(url);
                }
            } catch (Exception e) {
                mLogger.error("Agnes,setUrl failed");
                e.printStackTrace();
            }
        }

        public String getFrom() {
            return mFrom;
        }

        public void setFrom(String from) {
            try {
                this.mFrom = from;
                if (mVideoPlay != null) {
                    mLogger.info("Agnes,setFrom from:" + this.mFrom);
                    mVideoPlay.setFrom(from);
                }
            } catch (Exception e) {
                mLogger.error("Agnes,setFrom failed");
                e.printStackTrace();
            }
        }

        public String getPlayerVersion() {
            return mPlayerVersion;
        }

        public void setPlayerVersion(String playerVersion) {
            try {
                this.mPlayerVersion = playerVersion;
                if (mVideoPlay != null) {
                    mLogger.info("Agnes,setPlayerVersion playerVersion:" + this.mPlayerVersion);
                    mVideoPlay.setPlayerVersion(playerVersion);
                }
            } catch (Exception e) {
                mLogger.error("Agnes,setPlayerVersion failed");
                e.printStackTrace();
            }
        }

        public NetworkModel getNetworkModel() {
            return mNetworkModel;
        }

        public void setNetworkModel(NetworkModel networkModel) {
            try {
                this.mNetworkModel = networkModel;
                if (mVideoPlay != null) {
                    mLogger.info("Agnes,setNetworkModel networkModel:" + this.mNetworkModel);
                    mVideoPlay.setNetworkModel(networkModel);
                }
            } catch (Exception e) {
                mLogger.error("Agnes,setNetworkModel failed");
                e.printStackTrace();
            }
        }
    }
}
