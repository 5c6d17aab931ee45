/*
 * Builds playback and device-environment analytics events and passes them to reporters. Each
 * player-event method fills a fresh LetvPlayerAnalyticsEventDetails from the stream item, static
 * VideoPlayer state, device lookups and the current clock. It then sets ac to the event name and
 * sends the object through the one shared LetvPlayerAnalyticsReporter, always via its reportPlay
 * method. Between events only a few fields change: ac, pt, ut, prg, stc, ipt, url, cdev and caid.
 * reportEnv instead fills LetvEnvAnalyticsEventDetails and sends it through a reporter created for
 * that call.
 */
package com.ralreren.airjordanplayer;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.WindowManager;

import com.ralreren.airjordanplayer.analytics.LetvEnvAnalyticsEventDetails;
import com.ralreren.airjordanplayer.analytics.LetvEnvAnalyticsReporter;
import com.ralreren.airjordanplayer.analytics.LetvPlayerAnalyticsEventDetails;
import com.ralreren.airjordanplayer.analytics.LetvPlayerAnalyticsReporter;
import com.ralreren.airjordanplayer.data.StreamQualityType;
import com.ralreren.airjordanplayer.data.VideoStreamItem;
import com.ralreren.airjordanplayer.data.VideoStreamItemPrivate;
import com.ralreren.airjordanplayer.utils.CpuManager;
import com.ralreren.airjordanplayer.utils.DeviceUtil;
import com.ralreren.airjordanplayer.utils.NetworkUtil;
import com.ralreren.airjordanplayer.utils.WifiAdmin;

import java.net.URLEncoder;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AnalyticsReportHelp {

	private final String TAG = "AnalyticsReportHelp";

	/**
	 * Used only by reportEnv; every other method logs through android.util.Log with TAG.
	 */
	private static final Logger logger = LoggerFactory.getLogger(VideoPlayer.class);

	/**
	 * Kept for system-service lookups, the app run id and application-context lookups in every
	 * event.
	 */
	private Context mContext;

	/**
	 * Created once in the constructor and shared by init, play, end, finish, tg, drag and time
	 * events. All of them go through its reportPlay; only params.ac tells them apart.
	 */
	LetvPlayerAnalyticsReporter mLetvPlayerAnalyticsReporter;

	public AnalyticsReportHelp(Context context) {
		mContext = context;
		// Built on the application context rather than the context passed in.
		mLetvPlayerAnalyticsReporter = new LetvPlayerAnalyticsReporter(mContext.getApplicationContext());
	}

	/**
	 * Sends the "init" event. Unlike the later events, it reports the CDE service version in cdev
	 * and the app run id in caid. It also assigns lid only for LIVE streams, so other streams keep
	 * the field's default instead of "". stream must be non-null: it is dereferenced well before
	 * the null test on the play URL.
	 */
	public void reportInit(VideoStreamItemPrivate stream) {
		Log.i(TAG, "reportInit()");
		LetvPlayerAnalyticsEventDetails params = new LetvPlayerAnalyticsEventDetails();

		params.app_version = DeviceUtil.getVersionName(mContext.getApplicationContext());
		// TelephonyManager is fetched on every call. When getDeviceId returns null, a fixed string
		// is sent, so imei is never null.
		TelephonyManager telephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
		String deviceId = telephonyManager.getDeviceId();
		params.imei = deviceId == null ? "1234567890" : deviceId;

		params.ac = "init";
		// 播放时间
		params.pt = 0;
		// 用户等待时间
		params.ut = 0;
		// uid and auid come from static VideoPlayer state, so they reflect whatever was set there
		// when the event is built.
		params.uid = VideoPlayer.getUserID();
		params.auid = VideoPlayer.getDeviceId();
		params.uuid = stream.getUUID();
		params.pid = "";
		params.vid = stream.getId();
		// 视频时长
		params.vlen = stream.getDuration() / 1000;
		params.ch = "";
		// 分区id
		params.ry = 0;
		// 视频类型
		params.ty = String.valueOf(params.getVideoType(stream.getType()));
		// 视频清晰度
		params.vt = String.valueOf(params.getStreamQualityTypeId(stream.getType(), stream.getQualityName()));
		// URL
		if (stream != null && stream.getPlayUrl() != null) {
			params.url = URLEncoder.encode(stream.getPlayUrl());
		}
		params.ref = "";
		// 播放器版本号
		params.pv = VideoPlayer.getPlayerVersion();
		params.py = "";
		// 直播栏目名称，非直播为"-"
		params.st = stream.getType() == VideoStreamItem.VideoStreamItemType.STATION ? stream
				.getStationChannelEname() : "-";
		// ilu is "1" when no user ID is set (null or empty) and "0" otherwise.
		params.ilu = (VideoPlayer.getUserID() == null || VideoPlayer.getUserID().isEmpty()) ? "1" : "0";
		params.pcode = "";
		params.weid = "";
		params.ap = "";
		params.prg = 0;
		params.zid = "";
		// Only live streams carry their id as lid here; the other event methods send "" for
		// non-live streams.
		if (stream.getType() == VideoStreamItem.VideoStreamItemType.LIVE) {
			params.lid = stream.getId();
		}
		// r is the send time in milliseconds as a string. ctime is read separately below, so the
		// two can differ by a few milliseconds.
		params.r = String.valueOf(System.currentTimeMillis());
		// 网络类型
		params.nt = NetworkUtil.getNetType(mContext.getApplicationContext());
		params.utype = "";
		params.stc = "";
		params.sid = "";
		params.prl = 0;
		// Only the init event fills cdev and caid; play, end, finish, tg, drag and time all send
		// them empty.
		params.cdev = VideoPlayerInfrastructureContext.getGlobalCdeHelper().getServiceVersion();
		params.caid = String.valueOf(VideoPlayer.getAppRunId(mContext));

		params.ctime = System.currentTimeMillis();
		params.pay = 0;
		// 是否合作调用
		params.joint = "0";
		params.ipt = 0;
		params.custid = "";
		// APP 启动id
		params.apprunid = VideoPlayer.getAppRunId(mContext);
		// 直播才有，点播不填
		if (stream.getType() == VideoStreamItem.VideoStreamItemType.LIVE) {
			params.episodeid = stream.getEpisodeid();
		}
		// Every player event goes through reportPlay regardless of its ac value.
		mLetvPlayerAnalyticsReporter.reportPlay(params);
	}

	/**
	 * Sends the "play" event, carrying startup timing in stc. The play URL is encoded without a
	 * null check, so the item must already have a play URL when this is called.
	 */
	public void reportPlay(VideoStreamItemPrivate stream) {
		Log.i(TAG, "reportPlay()");
		LetvPlayerAnalyticsEventDetails params = new LetvPlayerAnalyticsEventDetails();

		params.app_version = DeviceUtil.getVersionName(mContext.getApplicationContext());
		TelephonyManager telephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
		String deviceId = telephonyManager.getDeviceId();
		params.imei = deviceId == null ? "1234567890" : deviceId;
		// 播放行为
		params.ac = "play";
		// 播放时间
		params.pt = 0;
		// 用户等待时间
		params.ut = 0;
		// User ID
		params.uid = VideoPlayer.getUserID();
		// Auto generate user ID
		params.auid = VideoPlayer.getDeviceId();
		params.uuid = stream.getUUID();
		params.pid = "";
		params.vid = stream.getId();
		// 视频时长
		params.vlen = stream.getDuration() / 1000;
		params.ch = "";
		// 分区id
		params.ry = 0;
		// 视频类型
		params.ty = String.valueOf(params.getVideoType(stream.getType()));
		// 视频清晰度
		if (String.valueOf(params.getStreamQualityTypeId(stream.getType(), stream.getQualityName())) == null) {
			Log.w(TAG, "report play: vt null");
			params.vt = "-1";
		} else {
			params.vt = String.valueOf(params.getStreamQualityTypeId(stream.getType(), stream.getQualityName()));

		}
		params.url = URLEncoder.encode(stream.getPlayUrl());
		params.ref = "";
		// 播放器版本号
		params.pv = VideoPlayer.getPlayerVersion();
		params.py = "";
		// 直播栏目名称，非直播为"-"
		params.st = stream.getType() == VideoStreamItem.VideoStreamItemType.STATION ? stream
				.getStationChannelEname() : "-";
		params.ilu = (VideoPlayer.getUserID() == null || VideoPlayer.getUserID().isEmpty()) ? "1" : "0";
		params.pcode = "";
		params.weid = "";
		params.ap = "";
		params.prg = 0;
		params.zid = "";
		// lid is the stream id for LIVE streams and "" for every other type.
		params.lid = stream.getType() == VideoStreamItem.VideoStreamItemType.LIVE ? stream.getId() : "";
		params.r = String.valueOf(System.currentTimeMillis());
		// 网络类型
		params.nt = NetworkUtil.getNetType(mContext.getApplicationContext());
		params.utype = "";
		// The startup time is the sum of prepare time and first-frame time. For example, 300 ms
		// and 450 ms give "t8=750", which is sent URL-encoded as "t8%3D750".
		params.stc = URLEncoder.encode("t8=" + (stream.getTimePrepareMs() + stream.getTimeFirstFrameMs()));
		params.sid = "";
		params.prl = 0;
		// cde版本id
		params.cdev = "";
		// cde数据id
		params.caid = "";

		params.ctime = System.currentTimeMillis();
		params.pay = 0;
		// 是否合作调用
		params.joint = "0";
		params.ipt = 0;
		params.custid = "";
		// APP 启动id
		params.apprunid = VideoPlayer.getAppRunId(mContext);
		// 直播才有，点播不填
		if (stream.getType() == VideoStreamItem.VideoStreamItemType.LIVE) {
			params.episodeid = stream.getEpisodeid();
		}
		mLetvPlayerAnalyticsReporter.reportPlay(params);
	}

	/**
	 * Sends the "end" event. It reports the current play position in prg and the INVALID_VAL
	 * marker for waiting time. Like init, it leaves url unset when the play URL is null.
	 */
	public void reportEnd(VideoStreamItemPrivate stream) {
		Log.i(TAG, "reportEnd()");

		LetvPlayerAnalyticsEventDetails params = new LetvPlayerAnalyticsEventDetails();

		params.app_version = DeviceUtil.getVersionName(mContext.getApplicationContext());
		TelephonyManager telephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
		String deviceId = telephonyManager.getDeviceId();
		params.imei = deviceId == null ? "1234567890" : deviceId;
		// 播放行为,字符串
		params.ac = "end";
		// 播放时间
		params.pt = 0;
		// 用户等待时间
		params.ut = LetvPlayerAnalyticsEventDetails.INVALID_VAL;
		// User ID
		params.uid = VideoPlayer.getUserID();
		// Auto generate user ID
		params.auid = VideoPlayer.getDeviceId();
		params.uuid = stream.getUUID();
		params.pid = "";
		params.vid = stream.getId();
		// 视频时长
		params.vlen = stream.getDuration() / 1000;
		params.ch = "";
		// 分区id
		params.ry = 0;
		// 视频类型
		params.ty = String.valueOf(params.getVideoType(stream.getType()));
		// 视频清晰度
		params.vt = String.valueOf(params.getStreamQualityTypeId(stream.getType(), stream.getQualityName()));
		// 播放url
		if (stream != null && stream.getPlayUrl() != null) {
			params.url = URLEncoder.encode(stream.getPlayUrl());
		}
		params.ref = "";
		// 播放器版本号
		params.pv = VideoPlayer.getPlayerVersion();
		params.py = "";
		// 直播栏目名称，非直播为"-"
		params.st = stream.getType() == VideoStreamItem.VideoStreamItemType.STATION ? stream
				.getStationChannelEname() : "-";
		params.ilu = (VideoPlayer.getUserID() == null || VideoPlayer.getUserID().isEmpty()) ? "1" : "0";
		params.pcode = "";
		params.weid = "";
		params.ap = "";
		// The position is cast to int before the division, so this is integer division. For
		// example, 95 500 gives prg 95.
		params.prg = (int) stream.getCurrentPlayPosition() / 1000;
		params.zid = "";
		params.lid = stream.getType() == VideoStreamItem.VideoStreamItemType.LIVE ? stream.getId() : "";
		params.r = String.valueOf(System.currentTimeMillis());
		// 网络类型
		params.nt = NetworkUtil.getNetType(mContext.getApplicationContext());
		params.utype = "";
		params.stc = "";
		params.sid = "";
		params.prl = 0;
		params.cdev = "";
		params.caid = "";

		params.ctime = System.currentTimeMillis();

		params.pay = 0;
		// 是否合作调用
		params.joint = "0";
		params.ipt = 0;
		params.custid = "";
		// APP 启动id
		params.apprunid = VideoPlayer.getAppRunId(mContext);
		// 直播才有，点播不填
		if (stream.getType() == VideoStreamItem.VideoStreamItemType.LIVE) {
			params.episodeid = stream.getEpisodeid();
		}
		mLetvPlayerAnalyticsReporter.reportPlay(params);
	}

	/**
	 * Sends the "finish" event. Its fields match reportEnd except that pt is never assigned and
	 * the play URL is encoded without a null check.
	 */
	public void reportFinish(VideoStreamItemPrivate stream) {
		Log.i(TAG, "reportFinish()");
		
		LetvPlayerAnalyticsEventDetails params = new LetvPlayerAnalyticsEventDetails();
		
		params.app_version = DeviceUtil.getVersionName(mContext.getApplicationContext());
		TelephonyManager telephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
		String deviceId = telephonyManager.getDeviceId();
		params.imei = deviceId == null ? "1234567890" : deviceId;
		// 播放行为
		params.ac = "finish";
		// User ID
		params.uid = VideoPlayer.getUserID();
		// 等待时间
		params.ut = LetvPlayerAnalyticsEventDetails.INVALID_VAL;
		// Auto generate user ID
		params.auid = VideoPlayer.getDeviceId();
		params.uuid = stream.getUUID();
		params.pid = "";
		params.vid = stream.getId();
		// 视频时长
		params.vlen = stream.getDuration() / 1000;
		params.ch = "";
		// 分区id
		params.ry = 0;
		// 视频类型
		params.ty = String.valueOf(params.getVideoType(stream.getType()));
		// 视频清晰度
		params.vt = String.valueOf(params.getStreamQualityTypeId(stream.getType(), stream.getQualityName()));
		// Requires a non-null play URL; URLEncoder.encode throws on null.
		params.url = URLEncoder.encode(stream.getPlayUrl());
		params.ref = "";
		// 播放器版本号
		params.pv = VideoPlayer.getPlayerVersion();
		params.py = "";
		// 直播栏目名称，非直播为"-"
		params.st = stream.getType() == VideoStreamItem.VideoStreamItemType.STATION ? stream
				.getStationChannelEname() : "-";
		params.ilu = (VideoPlayer.getUserID() == null || VideoPlayer.getUserID().isEmpty()) ? "1" : "0";
		params.pcode = "";
		params.weid = "";
		params.ap = "";
		// 播放进度
		params.prg = (int) stream.getCurrentPlayPosition() / 1000;
		params.zid = "";
		// 直播ID
		params.lid = stream.getType() == VideoStreamItem.VideoStreamItemType.LIVE ? stream.getId() : "";
		params.r = String.valueOf(System.currentTimeMillis());
		// 网络类型
		params.nt = NetworkUtil.getNetType(mContext.getApplicationContext());
		params.utype = "";
		params.stc = "";
		params.sid = "";
		params.prl = 0;
		// cde版本id
		params.cdev = "";
		// cde数据id
		params.caid = "";

		params.ctime = System.currentTimeMillis();
		params.pay = 0;

		// 是否合作调用
		params.joint = "0";
		params.ipt = 0;
		params.custid = "";
		// APP 启动id
		params.apprunid = VideoPlayer.getAppRunId(mContext);
		// 直播才有，点播不填
		if (stream.getType() == VideoStreamItem.VideoStreamItemType.LIVE) {
			params.episodeid = stream.getEpisodeid();
		}
		
		mLetvPlayerAnalyticsReporter.reportPlay(params);
	}

	/**
	 * 码率切换
	 */
	public void reportStreamQualityChange(final VideoStreamItemPrivate stream, final StreamQualityType oldStreamQualityType, final StreamQualityType newStreamQualityType) {
		Log.i(TAG, "reportStreamQualityChange(), " + oldStreamQualityType.toString() + ", " + newStreamQualityType.toString());

		LetvPlayerAnalyticsEventDetails params = new LetvPlayerAnalyticsEventDetails();

		params.app_version = DeviceUtil.getVersionName(mContext.getApplicationContext());
		TelephonyManager telephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
		String deviceId = telephonyManager.getDeviceId();
		params.imei = deviceId == null ? "1234567890" : deviceId;
		// 播放行为
		params.ac = "tg";
		// 等待时间
		params.ut = LetvPlayerAnalyticsEventDetails.INVALID_VAL;
		// User ID
		params.uid = VideoPlayer.getUserID();
		// Auto generate user ID
		params.auid = VideoPlayer.getDeviceId();
		params.uuid = stream.getUUID();
		params.pid = "";
		params.vid = stream.getId();
		// 视频时长
		params.vlen = stream.getDuration() / 1000;
		params.ch = "";
		// 分区id
		params.ry = 0;
		// 视频类型
		params.ty = String.valueOf(params.getVideoType(stream.getType()));
		// 视频清晰度
		params.vt = String.valueOf(params.getStreamQualityTypeId(stream.getType(), stream.getQualityName()));
		params.url = URLEncoder.encode(stream.getPlayUrl());
		params.ref = "";
		// 播放器版本号
		params.pv = VideoPlayer.getPlayerVersion();
		params.py = "";
		// 直播栏目名称，非直播为"-"
		params.st = stream.getType() == VideoStreamItem.VideoStreamItemType.STATION ? stream.getStationChannelEname() : "-";
		params.ilu = (VideoPlayer.getUserID() == null || VideoPlayer.getUserID().isEmpty()) ? "1" : "0";
		params.pcode = "";
		params.weid = "";
		params.ap = "";
		params.prg = (int) stream.getCurrentPlayPosition() / 1000;
		params.zid = "";
		// 直播ID
		params.lid = stream.getType() == VideoStreamItem.VideoStreamItemType.LIVE ? stream.getId() : "";
		params.r = String.valueOf(System.currentTimeMillis());
		// 网络类型
		params.nt = NetworkUtil.getNetType(mContext.getApplicationContext());
		params.utype = "";
		// Old and new types travel together in one encoded stc value. For example, types X and Y
		// give oldtype%3DX%26newtype%3DY, where '=' becomes %3D and '&' becomes %26.
		params.stc = URLEncoder.encode("oldtype=" + oldStreamQualityType.toString() + "&newtype=" + newStreamQualityType.toString());
		params.sid = "";
		params.prl = 0;
		params.cdev = "";
		params.caid = "";

		params.ctime = System.currentTimeMillis();
		params.pay = 0;
		// 是否合作
		params.joint = "0";
		// ipt is 2 only for this event; every other player event sends 0.
		params.ipt = 2;
		params.custid = "";
		params.apprunid = VideoPlayer.getAppRunId(mContext);
		// 直播才有，点播不填
		if (stream.getType() == VideoStreamItem.VideoStreamItemType.LIVE) {
			params.episodeid = stream.getEpisodeid();
		}
		mLetvPlayerAnalyticsReporter.reportPlay(params);
	}

	/**
	 * Builds a "drag" event. Unlike the other player events, it never assigns app_version, imei,
	 * uid or pt, so those keep the details object's defaults. It also takes the app run id from
	 * the application context.
	 */
	private void reportDrag(VideoStreamItemPrivate stream) {
		Log.i(TAG, "reportDrag()");
		LetvPlayerAnalyticsEventDetails params = new LetvPlayerAnalyticsEventDetails();

		// 播放行为
		params.ac = "drag";
		// 等待时间
		params.ut = 0;
		// Auto generate user ID
		params.auid = VideoPlayer.getDeviceId();
		params.uuid = stream.getUUID();
		params.pid = "";
		params.vid = stream.getId();
		// 视频时长
		params.vlen = stream.getDuration() / 1000;
		params.ch = "";
		// 分区id
		params.ry = 0;
		// 视频类型
		params.ty = String.valueOf(params.getVideoType(stream.getType()));
		// 视频清晰度
		params.vt = String.valueOf(params.getStreamQualityTypeId(stream.getType(), stream.getQualityName()));
		params.url = URLEncoder.encode(stream.getPlayUrl());
		params.ref = "";
		// 播放器版本号
		params.pv = VideoPlayer.getPlayerVersion();
		params.py = "";
		// 直播栏目名称，非直播为"-"
		params.st = stream.getType() == VideoStreamItem.VideoStreamItemType.STATION ? stream.getStationChannelEname() : "-";
		params.ilu = (VideoPlayer.getUserID() == null || VideoPlayer.getUserID().isEmpty()) ? "1" : "0";
		params.pcode = "";
		params.weid = "";
		params.ap = "";
		params.prg = (int) stream.getCurrentPlayPosition() / 1000;
		params.zid = "";
		// 直播ID
		params.lid = stream.getType() == VideoStreamItem.VideoStreamItemType.LIVE ? stream.getId() : "";
		params.r = String.valueOf(System.currentTimeMillis());
		// 网络类型
		params.nt = NetworkUtil.getNetType(mContext.getApplicationContext());
		params.utype = "";
		params.stc = "";
		params.sid = "";
		params.prl = 0;
		params.cdev = "";
		params.caid = "";
		params.ctime = System.currentTimeMillis();
		params.pay = 0;
		// 是否合作
		params.joint = "0";
		params.ipt = 0;
		params.custid = "";
		params.apprunid = VideoPlayer.getAppRunId(mContext.getApplicationContext());
		// 直播才有，点播不填
		if (stream.getType() == VideoStreamItem.VideoStreamItemType.LIVE) {
			params.episodeid = stream.getEpisodeid();
		}
		
		mLetvPlayerAnalyticsReporter.reportPlay(params);
	}

	/**
	 * Sends one device-environment event through a reporter created for this call. Every value
	 * comes from the context argument except apprunid, which uses the context given to the
	 * constructor.
	 */
	public void reportEnv(Context context) {
		logger.warn("reportEnv()");
		
		LetvEnvAnalyticsReporter letvEnvAnalyticsReporter = new LetvEnvAnalyticsReporter(context);

		LetvEnvAnalyticsEventDetails params = new LetvEnvAnalyticsEventDetails();

		// 标识用户身份标识
		params.uuid = DeviceUtil.genarateUUID().replace("-", "");
		// 用户 mac 地址
		params.mac = DeviceUtil.getMacAddress(context.getApplicationContext()).replace(":", "");
		// 用户连网情况
		params.nt = NetworkUtil.getNetType(context.getApplicationContext());
		// 操作系统
		params.os = "Android";
		// 操作系统版本
		params.osv = Build.VERSION.RELEASE;
		// 应用版本号
		params.app = DeviceUtil.getVersionName(context);
		// The model name may contain spaces or other reserved characters, so it is URL-encoded;
		// the same applies to ep below.
		params.bd = URLEncoder.encode(android.os.Build.MODEL);
		params.xh = "phone";
		// 手机分辨率
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		// Resolution is sent as width_height, for example 1080_1920, using the default display's
		// reported size at call time.
		params.ro = wm.getDefaultDisplay().getWidth() + "_" + wm.getDefaultDisplay().getHeight();
		params.ep = URLEncoder.encode("model=" + android.os.Build.MODEL);
		params.zid = "";
		// 时间戳取值 毫秒 精确到毫秒
		params.r = String.valueOf(System.currentTimeMillis());
		// 手机CPU
		params.cs = CpuManager.getMaxCpuFreq();
		// ssid
		WifiAdmin wifiAdmin = new WifiAdmin(context);
		// The SSID from WifiAdmin is URL-encoded before sending.
		params.ssid = URLEncoder.encode(wifiAdmin.getSSID());
		// 经度
		params.lo = "";
		// 纬度
		params.la = "";
		// auid here comes from DeviceUtil's MD5 of the device id, not from VideoPlayer.getDeviceId
		// as in the player events.
		params.auid = DeviceUtil.getDeviceIdMd5(context.getApplicationContext());
		params.apprunid = VideoPlayer.getAppRunId(mContext);
		letvEnvAnalyticsReporter.reportEnv(params);
	}

	/**
	 * 心跳
	 */
	public void reportHeartTime(VideoStreamItemPrivate stream, long playTimeForHeartMs) {
		Log.i(TAG, "reportHeartTime(), " + playTimeForHeartMs);
		if (playTimeForHeartMs == 0) {
			Log.w(TAG, "reportHeartTime()，playTimeForHeartMs is 0.");
		} else {
			LetvPlayerAnalyticsEventDetails params = new LetvPlayerAnalyticsEventDetails();

			params.ac = "time";

			// Converts to whole seconds with truncation toward zero. For example, 1 999 ms gives 1
			// and 999 ms gives 0.
			int playTimeSeconds = (int) (playTimeForHeartMs / 1000.0);
			// Caps pt at 180 seconds. For example, 200 000 ms becomes 200 and is sent as 180,
			// after a warning.
			if(playTimeSeconds > 180) {
				Log.w(TAG,"reportHeartTime(), >180, param error: "+playTimeForHeartMs);
				playTimeSeconds = 180;
			}
			params.app_version = DeviceUtil.getVersionName(mContext.getApplicationContext());
			TelephonyManager telephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
			String deviceId = telephonyManager.getDeviceId();
			params.imei = deviceId == null ? "1234567890" : deviceId;
			params.pt = playTimeSeconds;
			params.ut = 0;
			// User ID
			params.uid = VideoPlayer.getUserID();
			// Auto generate user ID
			params.auid = VideoPlayer.getDeviceId();
			params.uuid = stream.getUUID();
			params.pid = "";
			params.vid = stream.getId();
			// 视频时长
			params.vlen = stream.getDuration() / 1000;
			params.ch = "";
			// 分区id
			params.ry = 0;
			// 视频类型
			params.ty = String.valueOf(params.getVideoType(stream.getType()));
			// 视频清晰度
			params.vt = String.valueOf(params.getStreamQualityTypeId(stream.getType(), stream.getQualityName()));
			// The heartbeat reports the linkshell URI rather than the play URL used by the other
			// events; it must be non-null to be encoded.
			params.url = URLEncoder.encode(stream.getLinkshellUri());
			params.ref = "";
			// 播放器版本号
			params.pv = VideoPlayer.getPlayerVersion();
			params.py = "";
			// 直播栏目名称，非直播为"-"
			params.st = stream.getType() == VideoStreamItem.VideoStreamItemType.STATION ? stream
					.getStationChannelEname() : "-";
			params.ilu = (VideoPlayer.getUserID() == null || VideoPlayer.getUserID().isEmpty()) ? "1" : "0";

			params.pcode = "";
			params.weid = "";
			params.ap = "";
			params.prg = (int) stream.getCurrentPlayPosition() / 1000;
			params.zid = "";
			// 直播ID
			params.lid = stream.getType() == VideoStreamItem.VideoStreamItemType.LIVE ? stream.getId() : "";
			params.r = String.valueOf(System.currentTimeMillis());
			// 网络类型
			params.nt = NetworkUtil.getNetType(mContext.getApplicationContext());
			params.utype = "";
			params.stc = "";
			params.sid = "";
			params.prl = 0;
			params.cdev = "";
			params.caid = "";
			params.ctime = System.currentTimeMillis();
			params.pay = 0;
			params.joint = "0";
			params.ipt = 0;
			params.custid = "";
			params.apprunid = VideoPlayer.getAppRunId(mContext);
			// 直播才有，点播不填
			if (stream.getType() == VideoStreamItem.VideoStreamItemType.LIVE) {
				params.episodeid = stream.getEpisodeid();
			}
			mLetvPlayerAnalyticsReporter.reportPlay(params);
		}
	}

}
