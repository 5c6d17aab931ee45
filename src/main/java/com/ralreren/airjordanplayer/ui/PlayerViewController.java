/*
 * Runs an Android video player screen. It inflates the player layout into a host container and
 * wires buttons, seek bars, touch gestures and the accelerometer. It turns each PlayRequest into
 * playback: it fetches stream metadata, picks a quality, applies the membership and preview rules,
 * and hands the chosen stream item to VideoPlayer. Player state changes and errors come back
 * through onStateChanged and onError, which toggle the buffering spinner, show one of three tip
 * layouts and schedule automatic retries. Lifecycle is driven from outside through resume, pause,
 * destroy, onConfigurationChanged, windowFocusChanged and onBackPressed, and the Context must be
 * an Activity. Brightness, the chosen quality and the danmaku switch persist in SharedPreferences,
 * and album mode chains items through a Handler.
 */
package com.ralreren.airjordanplayer.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ralreren.airjordanplayer.AnalyticsReportHelp;
import com.ralreren.airjordanplayer.VideoPlayer;
import com.ralreren.airjordanplayer.VideoPlayer.VideoPlayerState;
import com.ralreren.airjordanplayer.VideoPlayerDisplaySurfaceView;
import com.ralreren.airjordanplayer.VideoPlayerInfrastructureContext;
import com.ralreren.airjordanplayer.data.ReportRequest;
import com.ralreren.airjordanplayer.data.StreamQualityType;
import com.ralreren.airjordanplayer.data.VideoStreamItem;
import com.ralreren.airjordanplayer.data.VideoStreamItem.VideoStreamItemType;
import com.ralreren.airjordanplayer.data.VideoStreamItemPrivate;
import com.ralreren.airjordanplayer.error.ErrorInfo;
import com.ralreren.airjordanplayer.error.ErrorInfo.ProxyServerInterfaceStatus;
import com.ralreren.airjordanplayer.ui.data.AlbumsItem;
import com.ralreren.airjordanplayer.ui.data.ClarityAdapter;
import com.ralreren.airjordanplayer.ui.data.ClarityItem;
import com.ralreren.airjordanplayer.ui.data.SegmentAdapter;
import com.ralreren.airjordanplayer.ui.data.SegmentItem;
import com.ralreren.airjordanplayer.ui.gesture.GestureCallback;
import com.ralreren.airjordanplayer.ui.gesture.GestureDetector;
import com.ralreren.airjordanplayer.ui.member.MemberAuthenView;
import com.ralreren.airjordanplayer.ui.strategy.LastSelectedQualityStrategy;
import com.ralreren.airjordanplayer.utils.DeviceUtil;
import com.ralreren.airjordanplayer.utils.LogOut;
import com.ralreren.airjordanplayer.utils.NetworkUtil;
import com.letv.tracker2.agnes.VideoPlay;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CancellationException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implements four listener interfaces itself, so sensor, click, seek bar and player callbacks all
 * land on this one object and share its fields. showBuffering and updatePlayBtnState post their
 * work through runOnUiThread, so those two are callable from any thread.
 */
public class PlayerViewController implements SensorEventListener,
		View.OnClickListener, SeekBar.OnSeekBarChangeListener,
		VideoPlayer.OnPlayerStateChangedListener {
	private static final Logger logger = LoggerFactory
			.getLogger(PlayerViewController.class);
	/**
	 * Period of the position refresh loop mRunnablePostPlayPosition, in ms.
	 */
	private static final int INTERVAL_PLAY_POSITION_NOTIFY_MS = 500;
	/**
	 * Message codes handled by PlayerHandler. START is sent after an album item starts. FINISH is
	 * sent on completion in album mode and moves on to the next item.
	 */
	private static final int MSG_ALBUM_ITEM_START = 100;
	private static final int MSG_ALBUM_ITEM_FINISH = 101;
	/**
	 * Minimum gap in ms between processed accelerometer samples in onSensorChanged; samples closer
	 * together than 100 ms are dropped.
	 */
	private static final int UPTATE_INTERVAL_TIME = 100;
	/**
	 * Static, so every instance shares the highlighted row of the clarity list. Row 0 is a padding
	 * row, so 1 is the first real quality.
	 */
	private static int currentClarityPosition = 1;
	/**
	 * Static mirror of the danmaku closed flag persisted in the player_danmu preferences.
	 */
	private static boolean isDanmuClosed = false;

	/**
	 * Matched as case labels in mBroadcastReceiver's string switch, which is why they are
	 * compile-time constants.
	 */
	public static final String VOLUME_CHANGED_ACTION = "android.media.VOLUME_CHANGED_ACTION";
	public static final String CONNECTIVITY_CHANGE_ACTION = "android.net.conn.CONNECTIVITY_CHANGE";
	public static final String SYSTEM_HOME_KEY_LONG = "SYSTEM_HOME_KEY_LONG";
	/**
	 * Delay before mRunableDisappear hides the control panels; hideViewDelaySeconds restarts it.
	 */
	private final int INTERVAL_CONTROL_PANEL_DISAPPEAR_MS = 5000;
	private final int SHOW_ERROR_INFO_ClICK_NUMBER = 6;
	/**
	 * Display order of the clarity list, from highest to lowest. setClarityListView walks these
	 * names and keeps only those present in the metadata, so a quality whose enum name is missing
	 * here never appears in the list.
	 */
	private final String[] compStreamQualityType = { "HIGH_1080P3M",
			"HIGH_720P", "HIGH_DEFINITION", "STANDARD", "FLUENT", "FAST" };

	/**
	 * Both no-argument Handlers bind to the looper of the thread that constructs the controller,
	 * so the position loop and the gesture overlay updates run there.
	 */
	private Handler mHandlerPlayPosition = new Handler();
	private Handler mHandlerUpdateCenterprogress = new Handler();

	/**
	 * Cast to Activity in many places (window, requested orientation, runOnUiThread), so it must
	 * be an Activity.
	 */
	private Context mContext;
	private VideoPlayerSetting mPlayerSettting;
	public boolean fromPush;
	/**
	 * Cleared on every pause and set in resume only when a request exists. phoneStateListener
	 * reads it before resuming playback after a call.
	 */
	private boolean isInForeground;

	/**
	 * Guards the one-time teardown in pause; resume clears it so the next pause tears down again.
	 */
	private boolean mIsFinished = false;
	private VideoPlayerDisplaySurfaceView mSurfaceView;
	private VideoPlayer mVideoPlayer;
	private FrameLayout mLayoutPlayer;
	private FrameLayout mLayoutError;
	private LinearLayout mLinearLayoutErrorCodeContainer;
	private RelativeLayout mLayoutBuffering;
	private RelativeLayout mLayoutBottomCtrl;
	private RelativeLayout mLayoutProgressCtr;
	private FrameLayout mLayoutTitleContaniner;
	private RelativeLayout mLayoutTopTitleContainer;
	private RelativeLayout mLayoutTopTitleRight;
	private RelativeLayout mLayoutTopTitleMiddle;
	private RelativeLayout mLayoutShareContainer;

	private TextView mTitleTextView;
	private RelativeLayout mLayoutShowErrorTypeLine;
	private RelativeLayout mLayoutShowErrorTypeRectangle;
	private RelativeLayout mLayoutBackButtonContainer;
	private LinearLayout mLayoutShowErrorTypeTriangle;
	private TextView mTextViewTriangleTop;
	private TextView mTextViewTriangleLeft;
	private TextView mTextViewTriangleRight;
	private TextView mTextViewTriangleErrorCode;
	private TextView mTextViewLineErrorCode;
	private TextView mTextViewRectangleBottom;
	private TextView mTextViewRectangleErrorTips;
	private TextView mTextViewLine;
	private TextView mTextViewRectangleTop;
	/**
	 * Gate for the volume, brightness and seek gestures. It becomes true on PREPARED and
	 * FIRST_FRAME_APPEARED and false whenever an error or network tip is shown.
	 */
	private boolean mScrollable = false;

	private SeekBar mSeekbarPlayProgress;
	private ProgressBar mCenterProgress;
	private ProgressBar mCenterVolumeProgress;
	private ProgressBar mCenterBrightnessProgress;
	private RelativeLayout mCenterProgressContainer;
	private TextView mCenterProgressCurrent;
	private TextView mCenterProgressTotal;
	private ImageView mCenterVolumnImage;
	private ImageView mBtnFullScreen;
	private ImageView mBtnBack;
	private TextView mTextViewTotalTime;
	private TextView mTextViewCureentTime;
	private ImageView mBtnPlayOrPause;
	/**
	 * Looks up the same view id as mTextViewCureentTime, and mTextViewDuration uses the same id as
	 * mTextViewTotalTime, so each pair refers to one TextView.
	 */
	private TextView mTextViewCurrentPosition;
	private TextView mTextViewDuration;
	private ConnectivityManager mConnectivityManager;
	/**
	 * Active network as last seen. handleNetworkChange compares the new state against it to detect
	 * a Wi-Fi to mobile switch, then refreshes it.
	 */
	private NetworkInfo mCurrentNetworkInfo;
	private TextView mTextViewSegment;
	/**
	 * Starts as portrait in initControl and is updated by the layout setters and
	 * onConfigurationChanged; most layout and gesture branches key off it.
	 */
	protected int mCurrentOrientation;
	private TextView mTextViewClrity;

	private LinearLayout mLinearLayoutSegment;
	private ListView mListViewSegment;
	private ListView mListViewClarity;
	private RelativeLayout mLinearLayoutClarity;
	private List<SegmentItem> mListSegment;
	private List<ClarityItem> mListClarity;
	private ClarityAdapter mClarityAdapter;
	/**
	 * Metadata of the current request, kept so changeStreamQuality can switch to another quality
	 * without fetching again.
	 */
	private VideoStreamMetadata mCurrentMetadata;
	private FrameLayout mRightContainer;
	private TextView mBtnSetClarity;
	private RelativeLayout mVolumeContainer;
	private RelativeLayout mBrightnessContainer;
	private View mView;
	private View mDanmakuContainerView;

	private ViewGroup mContainerView;
	private RelativeLayout mLayoutVolume;
	private VerticalSeekBar mSeekBarVolume;
	private ImageView mBtnVolume;
	/**
	 * Static, so the last chosen quality survives across instances. getStreamQualityTypeToPlay
	 * falls back to it when the strategy returns null.
	 */
	private static StreamQualityType mCurrentStreamQualityType = StreamQualityType.STANDARD;

	private AudioManager mAudioManager;
	/**
	 * Only one fetch stays live, because doPlay cancels the previous task before creating the
	 * next.
	 */
	private VideoStreamMetadataFetchTask mFetchTask;

	private PlayRequest mPlayRequest;
	private ImageView mBtnShare;
	private ReportRequest reportRequest;

	private VideoStreamItem mCurrentStreamItem;
	private GestureDetector mGestureDetector;
	private GestureCallback mGestureCallback;
	private ImageView mGestureProgressImage;
	/**
	 * Static brightness defaults on a 0-1 scale; getSystemScreenBrightess refreshes
	 * mDefautlSystemBrightness from the system setting.
	 */
	private static float mRecordBrightness = 0.45f;
	private static float mDefautlSystemBrightness = 0.45f;
	private ImageView mBtnDanmakuEdit;
	private TextView mBtnDanmakuSwitch;
	private static float initChangeProgress = 0f;

	/**
	 * Order matters here. mFilter must exist before registerBroadcast adds the system actions to
	 * it. The login and VIP actions are added to the same filter object afterwards and registered
	 * with LocalBroadcastManager only when the app services bridge is set.
	 */
	public PlayerViewController(ViewGroup containerLayout, Context context,
			VideoPlayerSetting playerSettting) {
		mContext = context;
		mContainerView = containerLayout;
		mPlayerSettting = playerSettting;
		mFilter = new IntentFilter();

		// Builds the views, gestures and window flags. Later calls to init skip this part because
		// mView is then set.
		init();
		registerBroadcast(mContext.getApplicationContext());
		mAnalyticsReportHelp = new AnalyticsReportHelp(mContext);
		// Without this bridge mBroadcastReceiverLocal is never registered, so login and purchase
		// events never restart playback or resume a pending quality switch.
		if (AppInterfaceService.mAppServicesImpl != null) {
			if (AppInterfaceService.mAppServicesImpl
					.getLoginStatusChangedAction() != null) {
				mFilter.addAction(AppInterfaceService.mAppServicesImpl
						.getLoginStatusChangedAction());
			}
			if (AppInterfaceService.mAppServicesImpl.getPayVipAction() != null) {
				mFilter.addAction(AppInterfaceService.mAppServicesImpl
						.getPayVipAction());
			}
			LocalBroadcastManager.getInstance(mContext).registerReceiver(
					mBroadcastReceiverLocal, mFilter);
		}
		// Records the current system brightness as RecordBrightness but keeps any brightness the
		// user set by gesture, because isCustom is true.
		getSystemScreenBrightess(mContext, true);
	}

	private OnDanmakuStateChangedListener mOnDanmakuStateChangedListener;

	public void setOnDanmakuStateChangedListener(
			OnDanmakuStateChangedListener l) {
		mOnDanmakuStateChangedListener = l;
	}

	/**
	 * False only between a system volume broadcast and the next progress change of the volume bar.
	 * This keeps that programmatic update from being written back to AudioManager.
	 */
	private boolean mChangedVolumeIsFromUser = true;
	/**
	 * Tap timing and count for the diagnostics dialog opened from the triangle tip; see the
	 * triangle container branch of onClick.
	 */
	private long lastEasterEggClickTime = -1;
	private int easterEggClickTimes = 0;
	private boolean isNeedEasterEgg = false;
	/**
	 * Volume on a 0-1 scale kept in step with the volume bar, the volume gesture and system
	 * broadcasts; it chooses the volume icons.
	 */
	private float currentVolumePercent = 0;
	/**
	 * True when playback was paused on purpose (user pause, network tip, seek drag). While it is
	 * set, resume, screen unlock and call end leave playback paused.
	 */
	private boolean mIsPauseInforeground = false;
	/**
	 * Counts quality switches since the last startToPlay and hands the count to the stream item.
	 */
	private int mChangeStreamItemQualityCount = 0;
	/**
	 * Last accelerometer x. setLandscapeLayout uses it to choose normal or reverse landscape on a
	 * manual switch.
	 */
	private float sensorValueX = 0;

	public interface OnDanmakuStateChangedListener {
		void onDanmakuStateChanged(boolean isOpen);
	}

	public interface OnPlayStateChangedListener {
		void onVideoPlayComplete(String streamId);
	}

	/**
	 * While locked, onSensorChanged and changeScreenOrientation return at once, so neither the
	 * sensor nor the buttons rotate the player.
	 */
	public void lockOrientent(boolean isLockOrientent) {
		mLockOrientent = isLockOrientent;
	}

	public RelativeLayout getLayoutTopTitleContainer() {
		return mLayoutTopTitleContainer;
	}

	/**
	 * 初始化手势
	 */
	private void initGesture() {
		// Wraps the surface view in a GestureDetector and routes its callbacks. Volume, brightness
		// and seek changes happen only while mScrollable is true, that is after PREPARED or the
		// first frame and while no error tip is up.
		LogOut.w("PlayerViewController", "mRecoedBrightness:"
				+ mRecordBrightness);
		mGestureDetector = new GestureDetector(mSurfaceView, mContext);
		mGestureCallback = new GestureCallback() {
			/**
			 * 记录down时的播放进度和音量
			 */
			@Override
			public void onDown() {
				super.onDown();
				// Snapshots progress and volume at finger-down. The scroll increments are applied
				// on top of these values, so this must run before any scroll callback of the same
				// gesture.
				recordGesturChangeValue();
			}

			@Override
			public void onDoubleFingersDown() {

				super.onDoubleFingersDown();
			}

			@Override
			public void onDoubleFingersUp() {
				super.onDoubleFingersUp();
			}

			@Override
			public void onSingleTapUp() {
				super.onSingleTapUp();
			}

			@Override
			public void onDoubleTap() {
				super.onDoubleTap();
			}

			/**
			 * slide right:volume increase.
			 */
			@Override
			public void onRightScroll(float incremental) {
				super.onRightScroll(incremental);
				if (mScrollable) {
					changeSystemVolume(incremental);
				}
			}

			/**
			 * slide left:brightness
			 */
			@Override
			public void onLeftScroll(float incremental) {
				super.onLeftScroll(incremental);
				if (mScrollable) {
					changeScreenBrightness(mContext, incremental);
				}
				LogOut.w("PlayerViewController", "incremental = " + incremental);
			}

			/**
			 * slide horizontal progress bar
			 */
			@Override
			public void onLandscapeScroll(float incremental) {
				super.onLandscapeScroll(incremental);
				initChangeProgress = incremental;
				LogOut.w("PlayerViewController", "mScrollable：" + mScrollable);
				// Seeking applies only to VOD. The player stays paused while dragging, and the
				// real seek happens in onLandscapeScrollFinish.
				if (mCurrentVideoType == VideoStreamItem.VideoStreamItemType.VOD
						&& mScrollable) {
					LogOut.w("PlayerViewController", "onLandscapeScroll()");
					changeVideoProgress(incremental);
					mVideoPlayer.pause();
				}
				LogOut.w("PlayerViewController", "incremental：" + incremental);
			}

			/**
			 * finish scroll: seek to the chosen position
			 */
			@Override
			public void onLandscapeScrollFinish(float incremental) {
				super.onLandscapeScrollFinish(incremental);
				initChangeProgress = 0;
				// Seeks to the target accumulated in mCurrentVedioProgress by changeVideoProgress.
				if (mCurrentVideoType == VideoStreamItem.VideoStreamItemType.VOD
						&& mVideoPlayer != null) {
					mVideoPlayer.seekToTime(mCurrentVedioProgress);
				}
				LogOut.w("PlayerViewController", "onLandscapeScrollFinish()");
			}

			@Override
			public void onMiddleSingleFingerUp() {
				super.onMiddleSingleFingerUp();
				LogOut.w("PlayerViewController", "onMiddleSingleFingerUp()");
			}

			@Override
			public void onMiddleSingleFingerDown() {
				super.onMiddleSingleFingerDown();
				LogOut.w("PlayerViewController", "onMiddleSingleFingerDown()");
			}

			@Override
			public void onTouchEventUp() {
				super.onTouchEventUp();
				// Hides all three gesture overlays on lift. It then persists the gesture
				// brightness, so the next brightness scroll and setSystemParaments start from it.
				// changedBrightness stays -1 until a brightness gesture has run.
				mBrightnessContainer.setVisibility(View.GONE);
				mVolumeContainer.setVisibility(View.GONE);
				mCenterProgressContainer.setVisibility(View.GONE);
				if (changedBrightness != -1) {
					mContext.getApplicationContext()
							.getSharedPreferences("BrightnessName", Context.MODE_PRIVATE).edit()
							.putFloat("CustomRecordBrightness", changedBrightness)
							.commit();
				}
				LogOut.w("PlayerViewController",
						"WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE:"
								+ WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE);
			}
		
			@Override
			public void onLongPress() {
				super.onLongPress();
				LogOut.w("PlayerViewController", "onLongPress()");
			}
			
			@Override
			public void onTouch(MotionEvent ev) {
				super.onTouch(ev);
				
			}
		
			
		};
		mGestureDetector.setLetvGestureCallBack(mGestureCallback);
	}

	private long mOnDownVedioProgress = 0;

	/**
	 * 记录手势开始时的值
	 */
	private void recordGesturChangeValue() {
		mOnDownVedioProgress = mCurrentVedioProgress;
		recordDownVolumePercent = currentVolumePercent;
	}

	/**
	 * Takes the brightness persisted at the last touch-up (CustomRecordBrightness) as the base, or
	 * the recorded system brightness if none was saved, whether or not auto brightness is on. It
	 * adds incremental and clamps the sum to 0..1. For example, base 0.45 plus 0.7 gives 1.15,
	 * which is clamped to 1, set as progress 100 and applied to this window only.
	 */
	@SuppressLint("NewApi")
	private void changeScreenBrightness(Context context, float incremental) {
		mBrightnessContainer.setVisibility(View.VISIBLE);
		float tempBrightness;

		if (!isAutoBrightness()) {
			if (mContext.getApplicationContext()
					.getSharedPreferences("BrightnessName", Context.MODE_PRIVATE)
					.getFloat("CustomRecordBrightness", -1) != -1) {
				tempBrightness = mContext
						.getApplicationContext()
						.getSharedPreferences("BrightnessName", Context.MODE_PRIVATE)
						.getFloat("CustomRecordBrightness", 0.45f)
						+ incremental;
			} else {
				tempBrightness = mContext
						.getApplicationContext()
						.getSharedPreferences("BrightnessName", Context.MODE_PRIVATE)
						.getFloat("RecordBrightness", 0.45f)
						+ incremental;
			}
		} else {
			if (mContext.getApplicationContext()
					.getSharedPreferences("BrightnessName", Context.MODE_PRIVATE)
					.getFloat("CustomRecordBrightness", -1) != -1) {
				tempBrightness = mContext
						.getApplicationContext()
						.getSharedPreferences("BrightnessName", Context.MODE_PRIVATE)
						.getFloat("CustomRecordBrightness", 0.45f)
						+ incremental;
			} else {
				tempBrightness = mContext
						.getApplicationContext()
						.getSharedPreferences("BrightnessName", Context.MODE_PRIVATE)
						.getFloat("RecordBrightness", 0.45f)
						+ incremental;

			}

		}
		final int max = 1;
		final int min = 0;
		if (tempBrightness >= max) {
			tempBrightness = max;
		} else if (tempBrightness <= min) {
			tempBrightness = min;
		}
		mCenterBrightnessProgress.setProgress((int) (tempBrightness * 100));
		LogOut.w("PlayerViewcontroller", "brightness    tempBrightness:"
				+ tempBrightness + "   brightness:" + incremental
				+ "  mRecordBrightness:" + mRecordBrightness);
		// Remembered so onTouchEventUp can persist it when the finger lifts.
		changedBrightness = tempBrightness;
		setScreenBrightness(context, tempBrightness);

	}

	private float changedBrightness = -1;

	/** 
	 * 设置屏幕的亮度 0-1
	 */
	private void setScreenBrightness(Context context, float tempBrightness) {
		// Changes only this Activity window's brightness, not the system setting. -1 maps to
		// BRIGHTNESS_OVERRIDE_NONE so the window follows the system value again, and other
		// negatives become 0. Values above 1 pass through unchanged; changeScreenBrightness clamps
		// before calling.
		Window localWindow = ((Activity) context).getWindow();
		WindowManager.LayoutParams localLayoutParams = localWindow
				.getAttributes();
		if (tempBrightness == -1) {
			tempBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
			localLayoutParams.screenBrightness = tempBrightness;
		} else {
			if (tempBrightness <= 0) {
				tempBrightness = 0;
			}
			localLayoutParams.screenBrightness = tempBrightness;
		}
		localWindow.setAttributes(localLayoutParams);
	}

	/** 获取屏幕亮度 **/
	private float getScreenBrightness(Context context) {
		// Returns the window override, which is BRIGHTNESS_OVERRIDE_NONE (-1) when none is set.
		// resume stores this value so windowFocusChanged can restore it.
		WindowManager.LayoutParams lp = ((Activity) context).getWindow()
				.getAttributes();
		return lp.screenBrightness;
	}

	/**
	 * Sets the player's own volume percent through VideoPlayer, not AudioManager's stream volume.
	 * The percent is the finger-down volume plus incremental, times 100, so 0.5 + 0.2 gives 70.
	 * Results outside 0..100 are skipped rather than clamped, so the overlay stays at the last
	 * in-range value while the finger keeps moving.
	 */
	private void changeSystemVolume(float incremental) {
		mVolumeContainer.setVisibility(View.VISIBLE);
		if (mVideoPlayer != null) {
			int precentDis = (int) ((recordDownVolumePercent + incremental) * 100);
			if(!(precentDis>100)&&!(precentDis<0)){
			mVideoPlayer.setVolumePrecent(precentDis);
			currentVolumePercent = (precentDis) / 100f;// 赋值当前全局变量
			showCenterVolumeIconByValue(currentVolumePercent);
			mCenterVolumeProgress.setProgress(precentDis);
			}
		}

	}

	/**
	 * Seek target in ms. The position loop, the play bar and changeVideoProgress write it;
	 * onStopTrackingTouch and onLandscapeScrollFinish seek to it.
	 */
	private int mCurrentVedioProgress = 0;
	/**
	 * Wall-clock ms when a preview began. 0 means no preview is running and makes mRunnablePreview
	 * stop.
	 */
	private long mPreviewStartTimePoint;
	private boolean mLockOrientent = false;

	/**
	 * Target = finger-down position + duration × incremental / 2 in landscape, or / 4 in portrait,
	 * clamped to 0..duration. For a 600,000 ms video in landscape, incremental 0.3 from 100,000 ms
	 * gives 100,000 + 90,000 = 190,000 ms. The icon shows forward or back by the sign of
	 * incremental, and the actual seek is left to onLandscapeScrollFinish.
	 */
	private void changeVideoProgress(float incremental) {
		LogOut.w("PlayerViewController", "changeVideoProgress()");
		if (mVideoPlayer != null) {
			if (incremental > 0) {
				mCenterProgressImageView
						.setImageResource(R.drawable.player_icon_forward);
			} else {
				mCenterProgressImageView
						.setImageResource(R.drawable.player_ic_back);
			}
			if (mCurrentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
				mCurrentVedioProgress = (int) (mOnDownVedioProgress + mVideoPlayer
						.getCurrentStreamItem().getDuration()
						* incremental / 2);
				if (mCurrentVedioProgress < 0) {
					mCurrentVedioProgress = 0;
				}
				if (mCurrentVedioProgress > mVideoPlayer.getCurrentStreamItem()
						.getDuration()) {
					mCurrentVedioProgress = mVideoPlayer
							.getCurrentStreamItem().getDuration();
				}
			} else {
				mCurrentVedioProgress = (int) (mOnDownVedioProgress + mVideoPlayer
						.getCurrentStreamItem().getDuration()
						* incremental / 4);
				if (mCurrentVedioProgress < 0) {
					mCurrentVedioProgress = 0;
				}
				if (mCurrentVedioProgress > mVideoPlayer.getCurrentStreamItem()
						.getDuration()) {
					mCurrentVedioProgress = mVideoPlayer
							.getCurrentStreamItem().getDuration();
				}
			}
			mCenterProgressContainer.setVisibility(View.VISIBLE);
			updateCenterProgressPosistion();

		}
	}

	/**
	 * Album playlist. loadNextAlbumsItem, getAlbumsItem and startToPlayAlbumsItem find items in it
	 * by vid.
	 */
	private List<AlbumsItem> mListAlbumsVid = new ArrayList<AlbumsItem>();
	private AlbumsItem mCurrentAlbumsItem;
	private OnAlbumItemStateChangedListener mOnAlbumsItemStateChangedListener;
	/**
	 * Set by the album start methods. While true, COMPLETED posts MSG_ALBUM_ITEM_FINISH so the
	 * next item starts.
	 */
	private boolean mIsAlbumsMode = false;
	private int mPhoneState;
	/**
	 * Carries album messages and also the preview check and the VIP restart runnables.
	 */
	private Handler mHandlerPlayer = new PlayerHandler();
	private ImageView mCenterProgressImageView;
	private PlayerButtonClickListener mPlayerButtonClickListener;

	/**
	 * Also hands the listener to the member view, so mMemberAuthenView must already exist; the
	 * constructor's init creates it.
	 */
	public void setPlayerButtonClickListener(
			PlayerButtonClickListener mPlayerButtonClickListener) {
		this.mPlayerButtonClickListener = mPlayerButtonClickListener;
		mMemberAuthenView
				.setPlayerButtonClickListener(mPlayerButtonClickListener);
	}

	/**
	 * the handler for album play
	 */
	class PlayerHandler extends Handler {

		/**
		 * START only notifies the album listener. FINISH notifies it and then starts the item
		 * after mCurrentAlbumsItem, wrapping to the first. mCurrentAlbumsItem must be set before
		 * either message is sent, as the album start methods do.
		 */
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_ALBUM_ITEM_START:
				logger.warn("handleMessage(), 专辑 MSG_ALBUM_ITEM_START, "
						+ mCurrentAlbumsItem.toString());
				if (mOnAlbumsItemStateChangedListener != null) {
					mOnAlbumsItemStateChangedListener
							.onAlbumsItemStateChanged(mCurrentAlbumsItem,
									AlbumItemState.START);
				}
				break;
			case MSG_ALBUM_ITEM_FINISH:
				logger.warn("handleMessage(), 专辑 MSG_ALBUM_ITEM_FINISH, "
						+ mCurrentAlbumsItem.toString());
				if (mOnAlbumsItemStateChangedListener != null) {
					mOnAlbumsItemStateChangedListener
							.onAlbumsItemStateChanged(mCurrentAlbumsItem,
									AlbumItemState.FINISHED);
				}
				loadNextAlbumsItem(mCurrentAlbumsItem.getVid());
				break;
			default:
				break;
			}
		}

	}

	public void setOnAlbumsItemStateChangedListener(
			OnAlbumItemStateChangedListener listener) {
		mOnAlbumsItemStateChangedListener = listener;
	}

	public void setOnPlayStateChangedListener(OnPlayStateChangedListener l) {
		mOnPlayStateChangedListener = l;
	}

	/**
	 * initialize the parameters:layout,brightness...
	 * */
	public void init() {
		// The first call builds everything; the block is gated on mView being null, so it runs
		// once. Every call then applies window flags for mCurrentOrientation: portrait clears
		// FLAG_FULLSCREEN and FLAG_LAYOUT_NO_LIMITS and shows the navigation bar, and landscape
		// sets FLAG_FULLSCREEN. onConfigurationChanged relies on this second part.
		if (mView == null) {
			// initControl inflates mView and creates mSurfaceView, which initGesture wraps, so it
			// has to run before initGesture.
			initReportRequest(false);
			initControl();
			initGesture();
			initMemberAuthenView();
			listenSystemUichange();
			setSystemParaments();
		}
		if (mCurrentOrientation == Configuration.ORIENTATION_PORTRAIT) {
			mView.getLayoutParams().width = LayoutParams.MATCH_PARENT;
			showNavigationBar();
			WindowManager.LayoutParams params = ((Activity) mContext)
					.getWindow().getAttributes();
			params.flags &= ~LayoutParams.FLAG_FULLSCREEN;// 暂时关闭全屏模式
			((Activity) mContext).getWindow().setAttributes(params);
			((Activity) mContext).getWindow().clearFlags(
					LayoutParams.FLAG_LAYOUT_NO_LIMITS);// 显示虚拟键

		} else {
			mView.getLayoutParams().height = LayoutParams.MATCH_PARENT;
			((Activity) mContext).getWindow().setFlags(
					LayoutParams.FLAG_FULLSCREEN, LayoutParams.FLAG_FULLSCREEN);
		}
	}

	AnalyticsReportHelp mAnalyticsReportHelp;

	private void initReportRequest(boolean isAllInit) {
	}

	/**
	 * Applies the saved brightness to the window. A gesture value (CustomRecordBrightness) wins
	 * when present. Otherwise, with auto brightness off, the recorded system value (default
	 * mDefautlSystemBrightness) is applied; with auto brightness on, the window is left unchanged.
	 */
	private void setSystemParaments() {
		float recordBrightness = mContext.getApplicationContext()
				.getSharedPreferences("BrightnessName", Context.MODE_PRIVATE)
				.getFloat("RecordBrightness", mDefautlSystemBrightness);
		float customBrightness = mContext.getApplicationContext()
				.getSharedPreferences("BrightnessName", Context.MODE_PRIVATE)
				.getFloat("CustomRecordBrightness", -1);
		if (!isAutoBrightness()) {

			if (customBrightness != -1) {
				setScreenBrightness(mContext, customBrightness);
			} else {
				setScreenBrightness(mContext, recordBrightness);

			}
		} else {
			if (customBrightness != -1) {
				setScreenBrightness(mContext, customBrightness);

			}

		}

	}

	/**
	 * 获取屏幕的亮度
	 */
	public static int getSystemScreenBrightness(Context context) {
		// Raw SCREEN_BRIGHTNESS system setting on its 0-255 scale; returns 0 when the read throws.
		int nowBrightnessValue = 0;
		ContentResolver resolver = context.getContentResolver();
		try {
			nowBrightnessValue = android.provider.Settings.System.getInt(
					resolver, Settings.System.SCREEN_BRIGHTNESS);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return nowBrightnessValue;
	}

	// 判断是否开启了自动亮度调节
	@SuppressLint("NewApi")
	private boolean isAutoBrightness() {
		// True only when SCREEN_BRIGHTNESS_MODE is automatic; a missing setting counts as manual.
		boolean automicBrightness = false;
		ContentResolver aContentResolver = mContext.getContentResolver();
		try {
			automicBrightness = Settings.System.getInt(aContentResolver,
					Settings.System.SCREEN_BRIGHTNESS_MODE) == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC;
		} catch (Settings.SettingNotFoundException e) {
			automicBrightness = false;
			e.printStackTrace();
		}
		return automicBrightness;
	}

	// 判断是否开启了自动亮度调节
	@SuppressLint("NewApi")
	public static boolean isAutoBrightness(ContentResolver aContentResolver) {
		// Same check as the instance method, for callers that only have a ContentResolver.
		boolean automicBrightness = false;

		try {
			automicBrightness = Settings.System.getInt(aContentResolver,
					Settings.System.SCREEN_BRIGHTNESS_MODE) == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC;
		} catch (Settings.SettingNotFoundException e) {
			automicBrightness = false;
			e.printStackTrace();
		}
		return automicBrightness;
	}

	/**
	 * Looks up the danmaku container and its two buttons; both buttons report to onClick.
	 */
	private void initDanmakuView() {
		mDanmakuContainerView = mView
				.findViewById(R.id.layout_player_danmaku_container);
		mBtnDanmakuSwitch = (TextView) mView
				.findViewById(R.id.tv_player_title_barrage_switch);
		mBtnDanmakuSwitch.setOnClickListener(this);
		mBtnDanmakuEdit = (ImageView) mView
				.findViewById(R.id.player_danmaku_edit);
		mBtnDanmakuEdit.setOnClickListener(this);
	}

	/**
	 * Inflates the portrait_player layout straight into the host container and creates the
	 * VideoPlayer bound to the surface view. This controller registers as its listener, so
	 * onStateChanged and onError receive all player events. It starts in portrait and seeds
	 * currentVolumePercent from the music stream (7 of 15 gives about 0.47).
	 */
	private void initControl() {
		mView = ((LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.portrait_player, mContainerView);

		mSurfaceView = (VideoPlayerDisplaySurfaceView) mView
				.findViewById(R.id.video_player);
		mSurfaceView.setOnClickListener(this);
		mVideoPlayer = new VideoPlayer(mContext, mUserId);
		mVideoPlayer.setOnPlayerStateChangedListener(this);
		mVideoPlayer.setDisplaySurfaceView(mSurfaceView);
		mCurrentOrientation = Configuration.ORIENTATION_PORTRAIT;
		initDanmakuView();
		mCurrentNetworkInfo = ((ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE))
				.getActiveNetworkInfo();
		mBottomFrameLayout = (FrameLayout) mView
				.findViewById(R.id.layout_video);
		mTextViewSegment = (TextView) mView
				.findViewById(R.id.tv_player_title_segment);

		mLinearLayoutSegment = (LinearLayout) mView
				.findViewById(R.id.layout_player_segment_list_container);
		mTextViewSegment.setOnClickListener(this);
		mLinearLayoutSegment.setOnClickListener(this);

		mListViewSegment = (ListView) mView
				.findViewById(R.id.listview_player_segment);
		mListViewClarity = (ListView) mView
				.findViewById(R.id.listview_player_clarity);
		mTextViewClrity = (TextView) mView
				.findViewById(R.id.tv_player_title_clarity);
		mTitleTextView = (TextView) mView
				.findViewById(R.id.tv_player_title_txt);
		mLinearLayoutClarity = (RelativeLayout) mView
				.findViewById(R.id.layout_player_clarity_list_container);
		mTextViewClrity.setOnClickListener(this);
		mBtnBack = (ImageView) mView.findViewById(R.id.img_player_title_back);
		mBtnBack.setOnClickListener(this);
		mLayoutBackButtonContainer = (RelativeLayout) mView
				.findViewById(R.id.layout_player_title_back_container);
		mLayoutBackButtonContainer.setOnClickListener(this);
		mBtnFullScreen = (ImageView) mView
				.findViewById(R.id.img_player_landscanp);
		mBtnFullScreen.setOnClickListener(this);
		mTextViewTotalTime = (TextView) mView
				.findViewById(R.id.tv_player_total_time);// video total time
		mTextViewTotalTime.setOnClickListener(this);
		mTextViewCureentTime = (TextView) mView
				.findViewById(R.id.tv_player_current_time);// player current
															// time
		mTextViewCureentTime.setOnClickListener(this);
		mLayoutProgressCtr = (RelativeLayout) mView
				.findViewById(R.id.layout_player_total_time_container);
		mLayoutProgressCtr.setOnClickListener(this);
		mBtnPlayOrPause = (ImageView) mView
				.findViewById(R.id.img_player_play_pause);
		mBtnPlayOrPause.setOnClickListener(this);
		mSeekbarPlayProgress = (SeekBar) mView
				.findViewById(R.id.seekbar_player_play_progress);
		mSeekbarPlayProgress.setOnSeekBarChangeListener(this);
		mSeekbarPlayProgress.setProgress(0);
		// These two lookups use the ids of mTextViewCureentTime and mTextViewTotalTime, so the
		// position loop and the gesture overlay write to those same views.
		mTextViewCurrentPosition = (TextView) mView
				.findViewById(R.id.tv_player_current_time);
		mTextViewDuration = (TextView) mView
				.findViewById(R.id.tv_player_total_time);

		mRightContainer = (FrameLayout) mView
				.findViewById(R.id.layout_player_right_container);
		mBrightnessContainer = (RelativeLayout) mView
				.findViewById(R.id.player_brightness_container);
		mVolumeContainer = (RelativeLayout) mView
				.findViewById(R.id.player_volume_container);
		mGestureProgressImage = (ImageView) mView
				.findViewById(R.id.gesture_progress_icon);
		mCenterProgressCurrent = (TextView) mView
				.findViewById(R.id.player_center_progress_current);
		mCenterProgressTotal = (TextView) mView
				.findViewById(R.id.player_center_progress_total);
		mCenterProgress = (ProgressBar) mView
				.findViewById(R.id.player_center_progress);
		mCenterProgressContainer = (RelativeLayout) mView
				.findViewById(R.id.player_center_progress_container);

		// Same id as mGestureProgressImage, so both fields hold one ImageView.
		mCenterProgressImageView = (ImageView) mView
				.findViewById(R.id.gesture_progress_icon);
		mCenterVolumnImage = (ImageView) mView
				.findViewById(R.id.player_volume_icon);

		mSeekBarVolume = (VerticalSeekBar) mView
				.findViewById(R.id.progress_player_vertical_volume);
		mSeekBarVolume.setOnSeekBarChangeListener(this);
		mCenterBrightnessProgress = (ProgressBar) mView
				.findViewById(R.id.player_center_brightness_progress);
		mCenterVolumeProgress = (ProgressBar) mView
				.findViewById(R.id.player_center_volume_progress);

		mLayoutVolume = (RelativeLayout) mView
				.findViewById(R.id.layout_player_volume_container);
		mAudioManager = (AudioManager) mContext
				.getSystemService(Context.AUDIO_SERVICE);
		int maxVolume = mAudioManager
				.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		int currentVolume = mAudioManager
				.getStreamVolume(AudioManager.STREAM_MUSIC);
		currentVolumePercent = currentVolume / (maxVolume * 1f);
		mBtnVolume = (ImageView) mView.findViewById(R.id.img_player_volume);
		mBtnVolume.setOnClickListener(this);

		mLayoutPlayer = (FrameLayout) mView
				.findViewById(R.id.layout_player_vedioview_container);
		mLayoutTopTitleContainer = (RelativeLayout) mView
				.findViewById(R.id.layout_player_video_title_container);
		mLayoutTopTitleRight = (RelativeLayout) mView
				.findViewById(R.id.layout_player_title_right_container);
		mLayoutTopTitleMiddle = (RelativeLayout) mView
				.findViewById(R.id.layout_player_title_txt_container);
		mLayoutTopTitleContainer.setOnClickListener(this);
		mLayoutShareContainer = (RelativeLayout) mView
				.findViewById(R.id.layout_player_share_container);
		mBtnShare = (ImageView) mView.findViewById(R.id.img_player_title_share);
		mBtnShare.setOnClickListener(this);
		// Same view as mTextViewClrity, so text and visibility set through either field affect one
		// widget.
		mBtnSetClarity = (TextView) mView
				.findViewById(R.id.tv_player_title_clarity);
		mBtnSetClarity.setOnClickListener(this);
		mLayoutBuffering = (RelativeLayout) mView
				.findViewById(R.id.layout_player_buffering_container);
		mLayoutShowErrorTypeLine = (RelativeLayout) mView
				.findViewById(R.id.layout_player_line_type_container);
		mTextViewLine = (TextView) mView
				.findViewById(R.id.tv_player_error_line_tips);
		mLayoutShowErrorTypeRectangle = (RelativeLayout) mView
				.findViewById(R.id.layout_player_rectangle_type_contanier);
		mTextViewRectangleTop = (TextView) mView
				.findViewById(R.id.tv_player_rectangle_top_tips);
		mTextViewRectangleBottom = (TextView) mView
				.findViewById(R.id.tv_player_rectangle_bottom_tips);
		mTextViewRectangleBottom.setOnClickListener(this);
		mLayoutShowErrorTypeTriangle = (LinearLayout) mView
				.findViewById(R.id.layout_player_triangle_type_contanier);
		mTextViewTriangleErrorCode = (TextView) mView
				.findViewById(R.id.tv_player_triangle_error_code_tips);
		mTextViewLineErrorCode = (TextView) mView
				.findViewById(R.id.tv_player_line_error_code_tips);
		mTextViewRectangleErrorTips = (TextView) mView
				.findViewById(R.id.tv_player_rectangle_error_code_tips);
		mLinearLayoutErrorCodeContainer = (LinearLayout) mView
				.findViewById(R.id.player_error_code_tips_container);
		mLayoutShowErrorTypeTriangle.setOnClickListener(this);
		mTextViewTriangleTop = (TextView) mView 
				.findViewById(R.id.tv_player_tips);
		mTextViewTriangleLeft = (TextView) mView
				.findViewById(R.id.tv_player_triangle_left_tips);
		mTextViewTriangleLeft.setOnClickListener(this);
		mTextViewTriangleRight = (TextView) mView
				.findViewById(R.id.tv_player_triangle_right_tips);
		mTextViewTriangleRight.setOnClickListener(this);

		mLayoutTitleContaniner = (FrameLayout) mView
				.findViewById(R.id.layout_player_title_frame);
		mLayoutBottomCtrl = (RelativeLayout) mView
				.findViewById(R.id.layout_player_bottom_panel_container);
		mLayoutBottomCtrl.setOnClickListener(this);

		
		// Placeholders until metadata exists: the segment list gets dummy rows and the clarity
		// list only its two padding rows.
		setSegmentListView(null);
		setClarityListView(null);
		mRightContainer.setVisibility(View.GONE);
		mLinearLayoutClarity.setVisibility(View.GONE);
		mLinearLayoutSegment.setVisibility(View.GONE);

		// mCurrentOrientation was set to portrait just above, so this call always takes the
		// portrait branch.
		if (mCurrentOrientation == Configuration.ORIENTATION_PORTRAIT) {
			setPortrainLayout();
		} else if (mCurrentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
			setLandscapeLayout();
		}
	}

	/**
	 * No active network shows the offline tip, and mobile data shows the no-Wi-Fi tip with a
	 * continue button. Both cases pause the player and set mIsPauseInforeground, so the automatic
	 * resume paths stay paused until the user acts. Any other network type hides the one-button
	 * tip. Every call repeats the check, so every call can show the tip and pause again.
	 */
	private boolean checkNetworkMode() {
		boolean isAllow2Play = true;
		mCurrentNetworkInfo = ((ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE))
				.getActiveNetworkInfo();
		if (mCurrentNetworkInfo != null) {
			int type = mCurrentNetworkInfo.getType();
			if (type == ConnectivityManager.TYPE_MOBILE) {
				isAllow2Play = false;
				showNetworkChangTips(R.string.player_network_tips_no_wifi,
						R.string.player_network_tips_continue_play);
				mVideoPlayer.pause();
				mIsPauseInforeground = true;
			} else {
				isAllow2Play = true;
				hideTips(TipsMode.OneButtonFeedBack);
			}
		} else {
			isAllow2Play = false;
			showNetworkChangTips(R.string.error_net_offnet,
					R.string.player_error_tips_retry);
			mVideoPlayer.pause();
			mIsPauseInforeground = true;
		}
		return isAllow2Play;
	}

	/**
	 * Fallback that setNavVisibility uses below KitKat.
	 */
	protected void hideNavigationBar() {
		View decorView = ((Activity) mContext).getWindow().getDecorView();
		decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
	}

	/**
	 * Replaces all system UI flags with LAYOUT_STABLE, which also drops the hide-navigation and
	 * fullscreen flags set for landscape.
	 */
	protected void showNavigationBar() {
		View decorView = ((Activity) mContext).getWindow().getDecorView();
		decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
	}

	public View getPlayLayout() {
		return mView;
	}

	/**
	 * Titles longer than subIndex are cut to subIndex - 1 characters plus "...": with subIndex 24,
	 * a 30-character title becomes 23 characters followed by the ellipsis. Shorter or null titles
	 * are returned unchanged. subIndex must be at least 1 for substring to accept the range.
	 */
	public String titleSubString(String title, int subIndex) {
		String result;
		if (title != null && title.length() > subIndex) {
			result = title.substring(0, subIndex - 1).concat("...");
		} else {
			result = title;
		}
		return result;
	}

	/**
	 * Each hideTips call also re-enables the control widgets, so clearing all tips re-enables them
	 * too.
	 */
	private void hideAllTips() {
		hideTips(TipsMode.Text);
		hideTips(TipsMode.FeedbackRetry);
		hideTips(TipsMode.OneButtonFeedBack);
		hideTips(TipsMode.OneButtoneContinue);
		hideTips(TipsMode.LoginCancel);
	}

	/**
	 * Entry point for a new request. It resets per-request state (quality-switch count, fetched
	 * flag, pending quality change), clears member and error tips, and passes the resource id and
	 * type to the member view. It starts the fetch only when checkNetworkMode allows. On mobile
	 * data the request is still stored, so the continue button can play it through
	 * onContinueToPlay.
	 */
	public void startToPlay(PlayRequest playRequest) {
		LogOut.w("PlayerViewController", "PlayRequest:" + playRequest);
		mPlayRequest = playRequest;
		mChangeStreamItemQualityCount = 0;
		mIsFetchedData = false;
		mIsChangeStreamQualityInterrupt = false;
		mMemberAuthenView.hideBottomMemberTip();
		mMemberAuthenView.hideCenterMemberTip();
		hideAllTips();
		if (mPlayRequest != null) {
			mMemberAuthenView.setVid(mPlayRequest.getResourceIdentifier());
			mMemberAuthenView.setVedioType(mPlayRequest.getMediaType()
					.toString());
		}
		if (checkNetworkMode()) {
			doPlay(playRequest);
		}
	}

	/**
	 * Stops current playback, shows the title cut to 24 characters and the buffering spinner, then
	 * fetches metadata asynchronously. Playback starts in requestPlay only after the chosen stream
	 * passes the member check. A null request only shows a text tip.
	 */
	private void doPlay(final PlayRequest playRequest) {
		if (playRequest != null) {
			// 设置视频类型
			mCurrentVideoType = playRequest.getMediaType();
			if (mVideoPlayer != null) {
				if (mVideoPlayer.isPlaying()) {
					mVideoPlayer.stop();
				}
			}
			mUserId = playRequest.getUserId();
			LogOut.i("PlayerViewController",
					"ResourceIdentifier:"
							+ playRequest.getResourceIdentifier());
			LogOut.w("counttime","id:"+playRequest.getResourceIdentifier());

			String title = playRequest.getResourceName();
			mTitleTextView.setText(titleSubString(title, 24));
			LogOut.w("PlayerViewController", "title:" + title);
			logger.info(playRequest.toString() + "will be load and played....");

			showBuffering(true);
			mIsFetchedData = false;
			final long startFetchTimePoint = System.currentTimeMillis();

			// The previous task is cancelled so at most one fetch runs; onFailure returns early on
			// a CancellationException.
			if (null != mFetchTask) {
				mFetchTask.cancel();
			}
			mFetchTask = VideoStreamMetadataFetchTask.create(mContext,
					playRequest,
					new VideoStreamMetadataFetchTask.VideoStreamMetadataFetchTaskListener() {
						@Override
						public void onCompletion(VideoStreamMetadata metadata) {
							// Drops a result whose id no longer matches mPlayRequest, for example
							// when the user switched videos while the older fetch was still
							// running.
							if (!TextUtils.equals(metadata.getId(), mPlayRequest.getResourceIdentifier())) {
								logger.warn("changed resID!!!! "
										+ metadata.getId() + ", "
										+ mPlayRequest.getResourceIdentifier());
								return;
							}
							mCurrentMetadata = metadata;
							showBuffering(false);
							if (metadata != null) {
								logger.warn("VideoStreamMetadataFetchTask, excute, return statu:"
										+ metadata.getStatus());
								LogOut.w("PlayerViewController",
										"VideoStreamMetadataFetchTask, excute, return statu:"
												+ metadata.getStatus());
								initReportRequest(false);
							}
							// Any status other than "10000" and "-1" is an error. The status is
							// parsed to an int for ErrorInfo, so "10003" becomes 10003 and a
							// non-numeric status stays -1; showErrorTip then maps it through
							// ProxyServerInterfaceStatus.
							if (metadata != null
									&& !"10000".equals(metadata.getStatus())
									&& !"-1".equals(metadata.getStatus())) {
								// 出错
								int statusCode = -1;
								try {
									statusCode = Integer.parseInt(metadata.getStatus());
								} catch (Exception e) {
								}
								setClarityListView(null);
								ErrorInfo info = new ErrorInfo(
										ErrorInfo.Domain.NetInterface,
										statusCode, 0, "", "");
								showErrorTip(info);
							} else if (null != metadata
									&& null != metadata
											.getAvailableQualifiedStreamItems()
									&& !metadata
											.getAvailableQualifiedStreamItems()
											.isEmpty()) {
								// 设置当前的流的码率
								mCurrentStreamQualityType = getStreamQualityTypeToPlay(metadata);

								// The settings strategy picks the quality (see
								// getStreamQualityTypeToPlay), and that quality selects the stream
								// item from the available map.
								final VideoStreamItem streamItem = metadata
										.getAvailableQualifiedStreamItems()
										.get(mCurrentStreamQualityType);
								streamItem.setType(playRequest.getMediaType());
								streamItem
										.setStationChannelEname(playRequest
												.getStationChannelEname());
								mChannelEname = playRequest
										.getStationChannelEname();
								streamItem.setEpisodeid(playRequest
										.getEpisodeId());
								mCurrentStreamItem = streamItem;
								mCurrentStreamItem.setQualityName(mCurrentStreamQualityType
										.name());
								// Time from the start of doPlay's fetch to this callback, stored
								// on the item.
								mCurrentStreamItem.setRequestDuration((int) (System
										.currentTimeMillis() - startFetchTimePoint));
								logger.info(playRequest
										.getResourceIdentifier()
										+ ", fetchdata ok. requestDuration = "
										+ mCurrentStreamItem
												.getRequestDuration());
								logger.info("Retrieved metedata from facade server, after parse it, will set to VideoPlayer to playback!");

								LogOut.i("PlayerViewController",
										"ID:" + mCurrentStreamItem.getId());

								// A paid stream plays only as far as the member gate allows.
								if (!streamItem
										.getSchedulingUriCollection().get(0).getIsPay()
										|| validateVipUser()) {
									// validateVipUser returns true for a preview after starting
									// the preview clock, so a preview goes through requestPlay
									// just like a free stream.
									requestPlay(playRequest);
								}

							} else {
								logger.warn("metadata is null."
										+ playRequest.getResourceIdentifier());
							}
						}

						@Override
						public void onFailure(Exception exception, String msg) {
							if (exception instanceof CancellationException) {
								logger.warn("onFailure(), because canceled!");
								return;
							}
							logger.error("onFailure: "
									+ msg
									+ ", "
									+ (exception != null ? exception
											.getMessage() : "null"));
							// On fetch failure the clarity list drops back to its padding rows and
							// a retry tip shows the failure message appended to the fixed text.
							setClarityListView(null);
							showBuffering(false);
							showErrorInfoByType(
									TipsMode.OneButtoneRetry,
									mContext.getString(R.string.player_network_tips_fetch_data_faliure)
											+ msg);
						}
					});
			mFetchTask.execute();
			// Shows the time labels and play bar for VOD and hides them for LIVE and STATION. It
			// runs right after the fetch starts, before any result arrives.
			setUIMode(mCurrentVideoType);
		} else {
			// A null request only shows a text tip; nothing is fetched or stopped.
			LogOut.w("PlayViewController", "播放地址为空");
			showErrorInfoByType(TipsMode.Text, "╮(╯▽╰)╭播放地址为空，看看其他节目呗~");
		}
	}

	/**
	 * Asks the configured strategy to choose among the available qualities. When it returns null,
	 * the previous static mCurrentStreamQualityType is reused.
	 */
	private StreamQualityType getStreamQualityTypeToPlay(
			VideoStreamMetadata metadata) {
		Set<StreamQualityType> availableQualities = metadata
				.getAvailableQualifiedStreamItems().keySet();
		StreamQualityType preferredQuality = mPlayerSettting
				.getQualitySelectionStrategy().preferredQuality(
						availableQualities);
		if (null == preferredQuality) {
			preferredQuality = mCurrentStreamQualityType;
		}
		return preferredQuality;
	}

	/**
	 * Hands the chosen item and report data to VideoPlayer, fills the clarity list from the
	 * metadata and, in landscape, shows the quality label. For VOD it also restarts the position
	 * loop. It sets mIsFetchedData, which resume and retry use to choose between play and a new
	 * fetch.
	 */
	private void requestPlay(final PlayRequest playRequest) {
		mVideoPlayer.initReport(reportRequest);
		mVideoPlayer.prepare(mCurrentStreamItem);
		mVideoPlayer.setUserId(playRequest.getUserId());
		setClarityListView(mCurrentMetadata
				.getAvailableQualifiedStreamItems());
		if (mCurrentOrientation == Configuration.ORIENTATION_LANDSCAPE
				&& mCurrentStreamItem != null) {
			mBtnSetClarity.setText(StreamQualityType
					.getStreamQualityTypeName(mCurrentStreamQualityType));
			mBtnSetClarity.setVisibility(View.VISIBLE);
		}

		if (playRequest.getMediaType() == VideoStreamItemType.VOD) {
			// Replaying the request that pause saved (compared with equals) gives the item
			// mLastPlayPosition as its last interrupt position. For example, pausing at 65,000 ms
			// and resuming the same request passes 65,000 ms; any other request becomes the new
			// mLastRequest.
			if (mPlayRequest.equals(mLastRequest)) {
				((VideoStreamItemPrivate) mCurrentStreamItem)
						.setLastInterruptPosition(mLastPlayPosition);
			} else {
				mLastRequest = mPlayRequest;
			}
			mHandlerPlayPosition.removeCallbacks(mRunnablePostPlayPosition);
			mHandlerPlayPosition.post(mRunnablePostPlayPosition);
		}
		mBtnPlayOrPause.setImageResource(R.drawable.player_bt_play);
		mIsFetchedData = true;
		mIsPauseInforeground = false;
	}

	/**
	 * Restarts the sensor, rebinds the listener and surface, restores the system bars for the
	 * orientation and clears mIsFinished so a later pause tears down again. It restarts the
	 * position loop, registers the system receiver on mContext and notes the window brightness for
	 * STATION restore. If data had been fetched for the current request, it fetches again through
	 * doPlay; it then calls play when the network allows and the user had not paused.
	 */
	public void resume() {
		logger.info("PlayerViewController, resume()");
		LogOut.w("PlayerViewController", "resume()");
		startSensor();
		mVideoPlayer.setOnPlayerStateChangedListener(this);
		mVideoPlayer.setDisplaySurfaceView(mSurfaceView);
		if (mCurrentOrientation == Configuration.ORIENTATION_PORTRAIT) {
			showNavigationBar();
		}
		if (mCurrentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
			setNavVisibility(false, mBottomFrameLayout);
		}
		// checkNetworkMode runs inside this log argument, so its tip and pause side effects happen
		// here as well.
		LogOut.i("PlayerViewController", "checkNetworkMode():"
				+ checkNetworkMode());
		mIsFinished = false;
		mHandlerPlayPosition.postDelayed(mRunnablePostPlayPosition,
				INTERVAL_PLAY_POSITION_NOTIFY_MS);
		mIsInForeground = true;
		registerBroadcast(mContext);
		mStationBrightnessRecording = getScreenBrightness(mContext);
		LogOut.w("PlayerViewController", "mStationBrightnessRecording="
				+ mStationBrightnessRecording);
		if (mPlayRequest != null) {
			isInForeground = true;
			setSystemParaments();
			if (checkNetworkMode() && mIsFetchedData) {
				doPlay(mPlayRequest);
			}
		}
		if (checkNetworkMode() && !mIsPauseInforeground) {
			if (mIsFetchedData) {
				mVideoPlayer.play();
			}
			mIsPauseInforeground = false;
		}
	}

	/**
	 * Request saved by pause; requestPlay compares the new request against it to decide whether to
	 * resume from mLastPlayPosition.
	 */
	private PlayRequest mLastRequest;

	/**
	 * Saves the VOD position for requestPlay to resume from (0 for other types) and pauses. On the
	 * first call since resume it also cancels the fetch and the stream provider, stops the sensor,
	 * unregisters the system receiver and the phone listener and stops the position loop.
	 */
	public void pause() {
		logger.info("PlayerViewController, pause()");
		// Read by the call-idle handler, so playback does not resume after a call while paused.
		isInForeground = false;
		if (mVideoPlayer != null && mPlayRequest != null) {
			mLastRequest = mPlayRequest;
			VideoStreamItemType vodItemType = mPlayRequest.getMediaType();
			if (vodItemType == VideoStreamItemType.VOD) {
				mLastPlayPosition = mVideoPlayer.getCurrentPlayPosition();
			} else {
				mLastPlayPosition = 0;
			}
		}
		mVideoPlayer.pause();
		LogOut.w("PlayerViewController", "pause()");
		if (!mIsFinished) {
			if (mFetchTask != null) {
				mFetchTask.cancel();
			}
			stopSensor();
			if (mVideoPlayer.getmStreamProvider() != null) {
				mVideoPlayer.getmStreamProvider().cancel();
			}
			unregisterBroadcast(mContext);
			mHandlerPlayPosition.removeCallbacks(mRunnablePostPlayPosition);
			mIsFinished = true;
			mIsInForeground = false;
		}
	}

	// 设置横竖屏UI
	private void setOrientationUI() {
		// Applies the same portrait and landscape window flags as the second half of init.
		if (mCurrentOrientation == Configuration.ORIENTATION_PORTRAIT) {
			mView.getLayoutParams().width = LayoutParams.MATCH_PARENT;
			showNavigationBar();
			WindowManager.LayoutParams params = ((Activity) mContext)
					.getWindow().getAttributes();
			params.flags &= ~LayoutParams.FLAG_FULLSCREEN;// 暂时关闭全屏模式
			((Activity) mContext).getWindow().setAttributes(params);
			((Activity) mContext).getWindow().clearFlags(
					LayoutParams.FLAG_LAYOUT_NO_LIMITS);// 显示虚拟键
		} else {
			mView.getLayoutParams().height = LayoutParams.MATCH_PARENT;
			((Activity) mContext).getWindow().setFlags(
					LayoutParams.FLAG_FULLSCREEN, LayoutParams.FLAG_FULLSCREEN);
		}
	}

	/**
	 * Only logs; destroy calls it before releasing the player.
	 */
	public void stop() {
		logger.warn("PlayerViewController, stop()");
	}

	/**
	 * Final teardown. It removes the local receiver, the system receiver registered on the
	 * application context and the call-state listener, then releases VideoPlayer.
	 */
	public void destroy() {
		try {
			// A failure here is only logged, so the remaining teardown still runs.
			LocalBroadcastManager.getInstance(mContext).unregisterReceiver(
					mBroadcastReceiverLocal);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The constructor's registration on the application context outlives pause.
		unregisterBroadcast(mContext.getApplicationContext());
		logger.warn("PlayerViewController, destroy()");
		LogOut.w("PlayerViewController", "destroy()");
		stop();
		mVideoPlayer.release();
	}

	public void updatePlayConfig(VideoPlayerSetting playerSettting) {
		mPlayerSettting = playerSettting;
	}

	/**
	 * Unregisters the listener and drops the manager so startSensor registers afresh on the next
	 * resume. It also clears mIsCanChangeScreenOrientation, which onSensorChanged checks.
	 */
	private void stopSensor() {
		logger.info("PlayerViewController, stopSensor()");
		mIsCanChangeScreenOrientation = false;
		if (mSensorManager != null) {
			mSensorManager.unregisterListener(this);
			mSensorManager = null;
		}
	}

	/**
	 * After a rotation it resizes for the new orientation, and init only reapplies the window
	 * flags because mView already exists.
	 */
	public void onConfigurationChanged(Configuration newConfig) {
		LogOut.w("PlayerViewController", "onConfigurationChanged");
		mCurrentOrientation = newConfig.orientation;
		setScreenSize();
		init();
	}

	/**
	 * resize the player when focused, restore the station brightness when
	 * the focus is lost
	 * */
	public void windowFocusChanged(boolean hasFocus) {
		// Resizes when focus returns. When focus is lost on a STATION stream, it restores the
		// window brightness noted in resume; a noted value of -1 makes the window follow the
		// system brightness again.
		LogOut.w("PlayerViewController", "onConfigurationChanged");
		if (hasFocus) {
			setScreenSize();
		} else {
			if (!(mPlayRequest == null)) {

				if (mPlayRequest.getMediaType() == VideoStreamItemType.STATION) {
					LogOut.w("PlayerViewController",
							"destroy() mStationBrightnessRecording + "
									+ mStationBrightnessRecording);
					setScreenBrightness(mContext, mStationBrightnessRecording);
				}

			}
		}
	}

	/**
	 * Landscape fills the parent. Portrait uses the full screen width and a 16:9 height, so a 1080
	 * px wide screen gives 1080 × 9 / 16 = 607 px with integer division.
	 */
	private void setScreenSize() {
		DisplayMetrics displayMetrics = new DisplayMetrics();
		((Activity) mContext).getWindowManager().getDefaultDisplay()
				.getMetrics(displayMetrics);

		int width = displayMetrics.widthPixels;
		ViewGroup.LayoutParams params = mView.getLayoutParams();
		params.width = width;

		if (mCurrentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
			params.height = LayoutParams.MATCH_PARENT;
			params.width = LayoutParams.MATCH_PARENT;
		}
		if (mCurrentOrientation == Configuration.ORIENTATION_PORTRAIT) {
			params.height = width * 9 / 16;
			mView.requestLayout();
		}

		mView.setLayoutParams(params);
		mView.requestLayout();
	}

	private int currentApiVersion;
	private FrameLayout mBottomFrameLayout;
	private ImageView mImgBack;
	private TextView mVolumeTextview;
	/**
	 * Auto-rotation gates. A manual switch to landscape clears mIsAutoLandscape, and a manual
	 * switch to portrait clears mIsAutoPortrait. onSensorChanged sets each flag again only when
	 * the device is held in that flag's pose, so the sensor does not undo a manual choice until
	 * the device has been held in the chosen pose.
	 */
	protected boolean mIsAutoPortrait = true;
	protected boolean mIsAutoLandscape = true;
	/**
	 * Set by startSensor when an accelerometer is registered, cleared by stopSensor, and
	 * overridable through enableChangeScreenOrientation; onSensorChanged ignores samples while it
	 * is false.
	 */
	private boolean mIsCanChangeScreenOrientation = false;
	/**
	 * Set by enableBackButton and applied again each time the portrait layout is set.
	 */
	private boolean showBackButton = true;
	private long lastUpdateTime;
	/**
	 * Channel name of the current request; a quality switch copies it onto the new item when that
	 * item is a STATION stream.
	 */
	private String mChannelEname = "";
	/**
	 * VOD position saved by pause (0 for other types) and restored by requestPlay for the same
	 * request.
	 */
	private long mLastPlayPosition = 0;
	private VideoStreamItemType mCurrentVideoType = VideoStreamItemType.VOD;

	private TelephonyManager mTelephonyManager = null;
	private boolean bRingingPhoneState = false;
	private float recordIncremental = 0;
	private float recordDownVolumePercent = 0;
	private String mUserName;
	private SharedPreferences mSharedPreferences;
	private VideoPlay mVideoPlayAgnes;

	/**
	 * Requests portrait from the Activity and switches to the compact control set. The back button
	 * follows showBackButton. Title text, clarity, segment, volume, share and danmaku controls are
	 * hidden, and the full-screen button is shown. The view is sized to the screen width at 16:9,
	 * the hide countdown restarts, and the padding is 14 dp horizontal and 10 dp vertical.
	 */
	private void setPortrainLayout() {
		switchMemberViewOrientation(true);
		((Activity) mContext)
				.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		mCurrentOrientation = Configuration.ORIENTATION_PORTRAIT;
		mLayoutTitleContaniner.setVisibility(View.VISIBLE);
		showNavigationBar();
		hideViewDelaySeconds();// video portrait start to hide
		mBottomFrameLayout.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
		mLayoutTopTitleContainer.setVisibility(View.VISIBLE);
		mLayoutTopTitleContainer
				.setBackgroundResource(R.color.transparent_background);
		mBtnBack.setImageResource(R.drawable.player_bt_back_bg_portrit);
		if (showBackButton) {
			mBtnBack.setVisibility(View.VISIBLE);
		} else {
			mBtnBack.setVisibility(View.GONE);
		}
		mLayoutTopTitleMiddle.setVisibility(View.GONE);
		mTextViewClrity.setVisibility(View.GONE);
		mTextViewSegment.setVisibility(View.GONE);
		mLayoutVolume.setVisibility(View.GONE);
		mBtnShare.setVisibility(View.GONE);
		mBtnVolume.setVisibility(View.GONE);
		mRightContainer.setVisibility(View.GONE);
		mBtnFullScreen.setVisibility(View.VISIBLE);

		int heightDisplay = Dp2Px(mContext, 10);
		int widthDisplay = Dp2Px(mContext, 14);
		mBtnPlayOrPause.setPadding(widthDisplay, heightDisplay, widthDisplay,
				heightDisplay);
		mBtnVolume.setPadding(widthDisplay, heightDisplay, widthDisplay,
				heightDisplay);
		mBtnFullScreen.setPadding(widthDisplay, heightDisplay, widthDisplay,
				heightDisplay);
		LogOut.i("PlayerViewController", "setPortritySize");
		DisplayMetrics displayMetrics = new DisplayMetrics();
		((Activity) mContext).getWindowManager().getDefaultDisplay()
				.getMetrics(displayMetrics);

		int width = displayMetrics.widthPixels;
		ViewGroup.LayoutParams params = mView.getLayoutParams();
		params.width = width;
		params.height = width * 9 / 16;

		mView.setLayoutParams(params);
		LogOut.i("PlayerViewController", "portrain-->width:" + params.width
				+ "   height" + params.height);
		mView.requestLayout();
		mBtnDanmakuSwitch.setVisibility(View.GONE);
		mBtnDanmakuEdit.setVisibility(View.GONE);
	}

	/**
	 * Shows the full control set and fills the parent. The Activity orientation is requested here
	 * only for a manual switch, when mIsAutoLandscape is false; the sensor path requests it itself
	 * before calling. The title frame follows the bottom panel's current visibility, and the
	 * quality label shows only once a stream item exists.
	 */
	private void setLandscapeLayout() {
		switchMemberViewOrientation(false);
		if (!mIsAutoLandscape) {
			// x below -5 picks reverse landscape and anything else sensor landscape: x = -8 gives
			// reverse, x = -3 gives sensor landscape.
			if (sensorValueX + 5 < 0) {
				((Activity) mContext)
						.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
			} else if (sensorValueX + 5 > 0 || sensorValueX + 5 == 0) {
				((Activity) mContext)
						.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
			}
		}

		mCurrentOrientation = Configuration.ORIENTATION_LANDSCAPE;
		setNavVisibility(false, mBottomFrameLayout);
		mBtnBack.setImageResource(R.drawable.player_bg_back);
		mBtnBack.setVisibility(View.VISIBLE);
		mLayoutTopTitleMiddle.setVisibility(View.VISIBLE);
		mLayoutTopTitleRight.setVisibility(View.VISIBLE);
		mLayoutTopTitleRight.setVisibility(View.VISIBLE);
		if (mLayoutBottomCtrl.getVisibility() == View.VISIBLE) {
			mLayoutTitleContaniner.setVisibility(View.VISIBLE);
		} else {
			mLayoutTitleContaniner.setVisibility(View.GONE);
		}
		mLayoutTopTitleContainer.setVisibility(View.VISIBLE);
		mLayoutTopTitleContainer
				.setBackgroundResource(R.color.top_title_background);
		mTextViewClrity.setVisibility(View.VISIBLE);
		mBtnFullScreen.setVisibility(View.GONE);
		mBtnVolume.setVisibility(View.VISIBLE);
		mBtnShare.setVisibility(View.VISIBLE);
		// 设置是否显示右边的container
		mRightContainer.setVisibility(View.VISIBLE);
		if (mCurrentStreamItem != null) {
			mBtnSetClarity.setText(StreamQualityType
					.getStreamQualityTypeName(mCurrentStreamQualityType));
			mBtnSetClarity.setVisibility(View.VISIBLE);
		} else {
			mBtnSetClarity.setVisibility(View.GONE);
		}
		mBtnFullScreen.setVisibility(View.GONE);
		mTextViewSegment.setVisibility(View.GONE);

		ViewGroup.LayoutParams params = mView.getLayoutParams();

		params.width = LayoutParams.MATCH_PARENT;
		params.height = LayoutParams.MATCH_PARENT;
		mView.setLayoutParams(params);
		mView.requestLayout();
		// heightDisplay (24 dp) becomes the left and right padding and widthDisplay (10 dp) the
		// top and bottom padding.
		int heightDisplay = Dp2Px(mContext, 24);
		int widthDisplay = Dp2Px(mContext, 10);
		mBtnPlayOrPause.setPadding(heightDisplay, widthDisplay, heightDisplay,
				widthDisplay);
		mBtnVolume.setPadding(heightDisplay, widthDisplay, heightDisplay,
				widthDisplay);
		mBtnFullScreen.setPadding(heightDisplay, widthDisplay, heightDisplay,
				widthDisplay);
		hideViewDelaySeconds();// port->land Controller disappeared event
	}

	/**
	 * Rounds to the nearest pixel: 10 dp at density 3.0 gives 30.5, truncated to 30, and at
	 * density 2.75 gives 27.5 + 0.5 = 28.
	 */
	public int Dp2Px(Context context, float dp) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dp * scale + 0.5f);
	}

	public int Px2Dp(Context context, float px) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (px / scale + 0.5f);
	}

	/**
	 * Hiding sets the layout-stable, hide-navigation and fullscreen flags on root, and adds
	 * IMMERSIVE_STICKY on KitKat and later so bars revealed by a swipe hide again. Before KitKat
	 * it only hides the navigation bar through the decor view. Showing keeps the layout flags but
	 * drops the hide flags.
	 */
	@SuppressLint("InlinedApi")
	private void setNavVisibility(boolean visible, View root) {
		currentApiVersion = android.os.Build.VERSION.SDK_INT;
		View decorView = ((Activity) mContext).getWindow().getDecorView();
		if (!visible) {
			int newVis = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | // 保持Activity中原有UI不被设置置影响
					View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | // 保持Activity中原有UI不被设置置影响,隐藏导航栏
					View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | // 保持Activity中原有UI不被设置置影响，全屏显示
					View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | // 隐藏导航栏
					View.SYSTEM_UI_FLAG_FULLSCREEN;

			if (currentApiVersion >= Build.VERSION_CODES.KITKAT) {
				newVis |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
				root.setSystemUiVisibility(newVis);
			} else {
				hideNavigationBar();
			}
		} else {
			int newVis = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | // 保持Activity中原有UI界面不被导航栏影响
					View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
			root.setSystemUiVisibility(newVis);
		}
	}

	/**
	 * In landscape, any system UI visibility change, such as the user revealing the bars,
	 * reapplies the hidden state.
	 */
	private void listenSystemUichange() {
		View decorView = ((Activity) mContext).getWindow().getDecorView();
		decorView
				.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
					public void onSystemUiVisibilityChange(int visibility) {
						if (mCurrentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
							if (mBottomFrameLayout != null) {
								setNavVisibility(false, mBottomFrameLayout);
							}
						}
					}
				});
	}

	/**
	 * Preview seconds left (preend minus the server's current time). mRunnablePreview compares
	 * this value times 1000 with elapsed wall-clock ms.
	 */
	private long mPreviewRemain;

	private void setUIMode(VideoStreamItemType type) {
		switch (type) {
		case VOD:
			mTextViewCureentTime.setVisibility(View.VISIBLE);
			mTextViewTotalTime.setVisibility(View.VISIBLE);
			mSeekbarPlayProgress.setVisibility(View.VISIBLE);
			break;
		case LIVE:
		case STATION:
			mTextViewCureentTime.setVisibility(View.GONE);
			mTextViewTotalTime.setVisibility(View.GONE);
			mSeekbarPlayProgress.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}

	private SensorManager mSensorManager;
	private Sensor mSensor;
	private boolean mIsInForeground = true;

	/**
	 * Auto-rotation from the accelerometer, only while the player view is visible and at most once
	 * per 100 ms. x is saved for setLandscapeLayout before the settings and registration checks.
	 * Upright means |y| within 3 of 10 and |x| under 3 (y = 9.5, x = 1.0). Sideways is the same
	 * with x and y swapped: x = -9.2, y = 0.5 requests reverse landscape.
	 */
	@Override
	public void onSensorChanged(SensorEvent event) {
		if (mLockOrientent) {
			return;
		}
		if (mView.getVisibility() == View.VISIBLE) {
			long currentTime = System.currentTimeMillis();
			// 两次检测的时间间隔
			long diffTime = currentTime - lastUpdateTime;
			if (diffTime < UPTATE_INTERVAL_TIME) {
				return;
			}
			lastUpdateTime = currentTime;

			float x = event.values[0];
			float y = event.values[1];
			float z = event.values[2];
			sensorValueX = x;
			if (mPlayerSettting == null) {
				return;
			}
			if (!mPlayerSettting.isCanChangeScreenOrientation()) {
				return;
			}
			if (mIsCanChangeScreenOrientation == false) {
				return;
			}
			/**
			 * 根据重力方向判断横竖屏
			 */
			if ((10.0 - Math.abs(y) < 3.0) && (Math.abs(x) < 3.0)) {
				mIsAutoPortrait = true;
				if (mIsAutoLandscape) {
					if (mCurrentOrientation != Configuration.ORIENTATION_PORTRAIT) {
						setPortrainLayout();
					}
				}
			} else if ((10.0 - Math.abs(x) < 3.0) && (Math.abs(y) < 3.0)) {
				mIsAutoLandscape = true;
				if (mIsAutoPortrait) {
					if (mCurrentOrientation == Configuration.ORIENTATION_PORTRAIT) {
						if (x < 0) {
							LogOut.i("PlayerViewController",
									"when x<0,setLandScanp");
							((Activity) mContext)
									.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
						} else if (x > 0 || x == 0) {
							LogOut.i("PlayerViewController",
									"when x>0,setLandScanp");
							((Activity) mContext)
									.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
						}
						setLandscapeLayout();
					}
				}
			}
		}
	}

	/**
	 * Registers only when no manager is held, so repeated resume calls do not register twice.
	 * Without an accelerometer, auto-rotation stays off.
	 */
	private void startSensor() {
		if (mSensorManager == null) {
			mSensorManager = (SensorManager) mContext
					.getSystemService(Context.SENSOR_SERVICE);
			if (mSensorManager != null) {
				mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
			}
			if (mSensor != null) {
				mIsCanChangeScreenOrientation = true;
				mSensorManager.registerListener(this, mSensor,
						SensorManager.SENSOR_DELAY_NORMAL);
			}
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	private IntentFilter mFilter;

	/**
	 * Handles login and VIP purchase events for the current request. A login (when the bridge
	 * reports logged in) updates the request's user id first. Either event then continues a
	 * quality switch that was waiting on membership, or otherwise restarts the request, and
	 * cancels the preview countdown. Nothing happens without a current request.
	 */
	private BroadcastReceiver mBroadcastReceiverLocal = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(AppInterfaceService.mAppServicesImpl
					.getLoginStatusChangedAction())) {
				if (AppInterfaceService.mAppServicesImpl.isLogin()) {
					if (mPlayRequest != null) {
						mMemberAuthenView.hideCenterMemberTip();
						mMemberAuthenView.hideBottomMemberTip();
						mPlayRequest.setUserId(AppInterfaceService.mAppServicesImpl
								.getUserId());
						if (mIsChangeStreamQualityInterrupt) {
							coninueChangeStream();
						} else {
							startToPlay(mPlayRequest);
						}
						mHandlerPlayer.removeCallbacks(mRunnablePreview);
					}
				}
			} else if (action.equals(AppInterfaceService.mAppServicesImpl
					.getPayVipAction())) {
				if (mPlayRequest != null) {
					hideAllTips();
					mMemberAuthenView.hideCenterMemberTip();
					mMemberAuthenView.hideBottomMemberTip();
					if (mIsChangeStreamQualityInterrupt) {
						coninueChangeStream();
					} else {
						startToPlay(mPlayRequest);
					}
					mHandlerPlayer.removeCallbacks(mRunnablePreview);
				}
			}
		}
	};
	private boolean mHomeKeyToBackgroud = false;
	/**
	 * Set when a paid quality picked in the clarity list passed validateVipStream. Login and
	 * purchase broadcasts then continue that switch through coninueChangeStream instead of
	 * restarting the request.
	 */
	private boolean mIsChangeStreamQualityInterrupt = false;

	/**
	 * Adds the connectivity, volume, screen on/off and unlock actions to the shared mFilter,
	 * registers mBroadcastReceiver on the given context and listens for call state. It runs from
	 * the constructor with the application context and from every resume with mContext; pause
	 * unregisters only from mContext.
	 */
	public void registerBroadcast(Context context) {
		mFilter.addAction(CONNECTIVITY_CHANGE_ACTION);
		mFilter.addAction(VOLUME_CHANGED_ACTION);
		mFilter.addAction(Intent.ACTION_SCREEN_ON);
		mFilter.addAction(Intent.ACTION_SCREEN_OFF);
		mFilter.addAction(Intent.ACTION_USER_PRESENT);
		context.registerReceiver(mBroadcastReceiver, mFilter);

		// 主要是接听电话的广播
		mTelephonyManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		mTelephonyManager.listen(phoneStateListener,
				PhoneStateListener.LISTEN_CALL_STATE);
	}

	/**
	 * Stops the call-state listener and unregisters the system receiver from this context.
	 * Unregistering a receiver not registered there throws IllegalArgumentException, which is
	 * caught and logged.
	 */
	public void unregisterBroadcast(Context context) {
		logger.info("unregisterBroadcast");
		((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE))
				.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
		try {
			context.unregisterReceiver(mBroadcastReceiver);
		} catch (Exception e) {
			e.printStackTrace();
			logger.info("unregisterBroadcast failed.  " + e.getMessage());
		}
	}

	/**
	 * Compares the previous active network with the new state. Wi-Fi before with mobile now
	 * connected shows the mobile-data tip. Wi-Fi, mobile and the previous network all disconnected
	 * shows the offline tip, and so does no active network at all. Each case pauses on purpose,
	 * and the new active network is then recorded for the next comparison.
	 */
	private void handleNetworkChange() {
		ConnectivityManager connectivityManager = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mobileInfo = connectivityManager
				.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		NetworkInfo wifiInfo = connectivityManager
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		NetworkInfo activeInfo = connectivityManager.getActiveNetworkInfo();
		LogOut.w("PlayerViewController", "mCurrentNetworkInfo.getType()="
				+ mCurrentNetworkInfo + "  mobileInfo = " + mobileInfo);
		if (mCurrentNetworkInfo != null && mobileInfo != null) {
			LogOut.w("PlayerViewController", "mCurrentNetworkInfo.getType()="
					+ mCurrentNetworkInfo.getType());
			if (mCurrentNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI
					&& mobileInfo.isConnected()) {
				// wifi 切换到移动网络
				showNetworkChangTips(R.string.player_network_tips_no_wifi,
						R.string.player_network_tips_continue_play);
				mVideoPlayer.pause();
				mIsPauseInforeground = true;
			} else if (wifiInfo != null && !wifiInfo.isConnected()
					&& !mobileInfo.isConnected()
					&& !mCurrentNetworkInfo.isConnected()) {
				LogOut.w("PlayerViewController", "netWork_off");
				showNetworkChangTips(R.string.error_net_offnet,
						R.string.player_error_tips_retry);
				mVideoPlayer.pause();
				mIsPauseInforeground = true;
			}
		}
		if (activeInfo == null) {
			LogOut.w("PlayerViewController", "netWork_off");
			showNetworkChangTips(R.string.error_net_offnet,
					R.string.player_error_tips_retry);
			mVideoPlayer.pause();
			mIsPauseInforeground = true;
		}
		mCurrentNetworkInfo = connectivityManager.getActiveNetworkInfo();
	}

	/**
	 * Shows the rectangle tip with a message and a single button label, after hiding the other two
	 * tip layouts and disabling controls and gestures. onClick later chooses the button's action
	 * from that label.
	 */
	private void showNetworkChangTips(int tipsTop, int tipsBottom) {
		LogOut.w("PlayerViewController", "showNetworkChangTips():"
				+ mScrollable);
		setWidgetEnable(false);
		mScrollable = false;
		if (mLayoutShowErrorTypeTriangle.getVisibility() == View.VISIBLE) {
			mLayoutShowErrorTypeTriangle.setVisibility(View.GONE);
		}
		if (mLayoutShowErrorTypeLine.getVisibility() == View.VISIBLE) {
			mLayoutShowErrorTypeLine.setVisibility(View.GONE);
		}
		mLayoutShowErrorTypeRectangle.setVisibility(View.VISIBLE);
		mTextViewRectangleTop.setText(tipsTop);
		mTextViewRectangleErrorTips.setVisibility(View.GONE);
		mTextViewRectangleBottom.setText(tipsBottom);
	}

	private void hideNetWorkChangeTips() {
		mLayoutShowErrorTypeRectangle.setVisibility(View.GONE);
	}

	/**
	 * Handles system events. Connectivity goes to handleNetworkChange, volume updates the bar
	 * without writing back, and screen on pauses playback. Unlock resumes playback only when the
	 * pause was not on purpose and the controller is in the foreground.
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			switch (intent.getAction()) {
			case CONNECTIVITY_CHANGE_ACTION:
				handleNetworkChange();
				break;
			case VOLUME_CHANGED_ACTION:
				// Cleared so the next onProgressChanged of the volume bar does not push the value
				// back to AudioManager; onProgressChanged sets it again.
				mChangedVolumeIsFromUser = false;
				setVolumeSeekBarProgress();
				break;
			case Intent.ACTION_SCREEN_ON:
				if (mVideoPlayer.isPlaying()) {
					mVideoPlayer.pause();
				}
				LogOut.w("PlayerViewController", "Intent.ACTION_SCREEN_ON");
				break;
			case Intent.ACTION_SCREEN_OFF:
				LogOut.w("PlayerViewController", "Intent.ACTION_SCREEN_OFF");
				break;

			case Intent.ACTION_USER_PRESENT:// 解锁
				if (!mIsPauseInforeground) {
					if (mIsInForeground) {
						mVideoPlayer.play();
					}
				}
				LogOut.w("PlayerViewController", "Intent.ACTION_USER_PRESENT");
				break;
			default:
				break;

			}

		}
	};

	/**
	 * When a call ends, resumes playback that is PAUSED, was not paused on purpose and is in the
	 * foreground; ringing only records a flag.
	 */
	PhoneStateListener phoneStateListener = new PhoneStateListener() {

		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			mPhoneState = state;
			switch (state) {
			case TelephonyManager.CALL_STATE_RINGING:
				bRingingPhoneState = true;
				break;

			case TelephonyManager.CALL_STATE_IDLE:
				if (mVideoPlayer != null) {
					if (mMediaPlayerState == VideoPlayerState.PAUSED
							&& (!mIsPauseInforeground) && isInForeground) {
						mVideoPlayer.play();
						mIsPauseInforeground = false;
					}
				}
				break;

			default:
				break;
			}

			LogOut.w("PlayerViewController", "mPhoneState=" + mPhoneState
					+ "   mIsPauseInforeground=" + mIsPauseInforeground);

		}
	};
	private String mUserId;
	/**
	 * While scheduled, every 500 ms it copies the play position into mCurrentVedioProgress,
	 * refreshes the time labels and play bar, reschedules itself and hides the spinner once
	 * playing. Durations of at least 3,600,000 ms (one hour) use HH:mm:ss, shorter positive ones
	 * mm:ss, and a zero duration leaves the labels unchanged. It stops rescheduling when the
	 * player has no stream item; otherwise only removeCallbacks ends it.
	 */
	private Runnable mRunnablePostPlayPosition = new Runnable() {

		@Override
		public void run() {

			if (mVideoPlayer == null) {
				return;
			}
			if (mVideoPlayer.getCurrentStreamItem() == null) {
				return;
			}
			final int total = mVideoPlayer.getCurrentStreamItem()
					.getDuration();
			final int current = mVideoPlayer.getCurrentPlayPosition();
			mCurrentVedioProgress = current;
			if (total > 3600000 || total == 3600000) {
				mTextViewDuration.setText(formatTime(total, 0));
				mTextViewCurrentPosition.setText(formatTime(current, 0));
			} else {
				if (total > 0) {
					mTextViewDuration.setText(formatTime(total, 1));
					mTextViewCurrentPosition.setText(formatTime(current, 1));
				}
			}
			mSeekbarPlayProgress.setMax(total);
			mSeekbarPlayProgress.setProgress(current);
			mHandlerPlayPosition.postDelayed(mRunnablePostPlayPosition,
					INTERVAL_PLAY_POSITION_NOTIFY_MS);
			if (mVideoPlayer.isPlaying()
					&& mLayoutBuffering.getVisibility() == View.VISIBLE) {
				showBuffering(false);
			}
		}
	};

	public interface PlayerButtonClickListener {

		/**
		 * the event is called while user wants to log in when the user's got
		 * NOT login yet. for example, to be used to redirect the user to the
		 * log in UI.
		 * 
		 * @param isChangeStreamQuality
		 *            to indicate whether the action is for changing stream
		 *            quality?
		 */
		void onUserLoginClick(Boolean isChangeStreamQuality, String resId,
				String desc);

		/**
		 * the event is called while user wants to be vip user when the user's
		 * got login yet but not vip.
		 */
		void onBecomeVipUserClick(Boolean isChangeStreamQuality, String resId,
				String desc);

		/**
		 * the event is getting called when user clicks on share button.
		 */
		void onShareClick(VideoStreamItemType mediaType, String resId,
				RelativeLayout container);

		void onDanmakuEditClick();

		void onBackClick();
	}

	public interface OnAlbumItemStateChangedListener {
		void onAlbumsItemStateChanged(AlbumsItem item, AlbumItemState state);
	}

	public enum AlbumItemState {
		START, FINISHED;
	}

	/**
	 * Text uses the one-line layout, LoginCancel and FeedbackRetry the two-button triangle layout,
	 * and the One... modes the one-button rectangle layout.
	 */
	enum TipsMode {
		Text, LoginCancel, OneButtonFeedBack, OneButtoneRetry, OneButtoneContinue, FeedbackRetry
	}

	Handler mHandlerDisappear = new Handler();
	/**
	 * True once requestPlay has prepared a stream for the current request and false from the start
	 * of each fetch. resume, retry and the continue button use it to choose between play and a new
	 * fetch.
	 */
	private boolean mIsFetchedData;
	/**
	 * Quality that a pending paid switch targets; coninueChangeStream applies it.
	 */
	private StreamQualityType mStreamQualityInfoInterrupt;

	/**
	 * Auto-hide after 5 s. Portrait hides the bottom panel and landscape the title frame. In both,
	 * the volume slider closes and the volume icon switches back to its panel-closed set.
	 */
	Runnable mRunableDisappear = new Runnable() {
		@Override
		public void run() {
			if (mCurrentOrientation == Configuration.ORIENTATION_PORTRAIT) {
				mLayoutBottomCtrl.setVisibility(View.GONE);
			} else {
				mLayoutTitleContaniner.setVisibility(View.GONE);
			}
			mLayoutVolume.setVisibility(View.GONE);
			showVolumeIconByValue(currentVolumePercent);
		}
	};

	/**
	 * Portrait hiding removes only the bottom panel and keeps the title. Landscape hiding removes
	 * the title frame and top title but leaves the bottom panel as it is.
	 */
	@SuppressLint("NewApi")
	public void showCtrlTab(boolean isShow) {
		if (mCurrentOrientation == Configuration.ORIENTATION_PORTRAIT) {
			if (isShow) {
				mLayoutBottomCtrl.setVisibility(View.VISIBLE);
				mLayoutTitleContaniner.setVisibility(View.VISIBLE);
			} else {
				mLayoutBottomCtrl.setVisibility(View.GONE);
			}
		} else {
			if (isShow) {
				mLayoutTitleContaniner.setVisibility(View.VISIBLE);
				
				mLayoutBottomCtrl.setVisibility(View.VISIBLE);
				
				mLayoutTopTitleContainer.setVisibility(View.VISIBLE);
				
			} else {
				LogOut.w("PlayerViewController", "showCtrlTab,hide");
				mLayoutTitleContaniner.setVisibility(View.GONE);
				mLayoutTopTitleContainer.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Returns true when either control panel is hidden.
	 */
	public boolean surfaceViewIsVisible() {
		boolean result = false;
		if (mLayoutTitleContaniner.getVisibility() == View.GONE
				|| mLayoutBottomCtrl.getVisibility() == View.GONE) {
			result = true;
		}
		return result;
	}

	/**
	 * Posted to the UI thread so fetch and player callbacks can call it from any thread.
	 */
	private void showBuffering(final boolean isBuffering) {
		((Activity) mContext).runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (isBuffering) {
					mLayoutBuffering.setVisibility(View.VISIBLE);
				} else {
					mLayoutBuffering.setVisibility(View.GONE);
				}
			}
		});
	}

	/**
	 * true shows the player_bt_play image and false player_bt_pause, the same images onClick sets
	 * for playing and paused.
	 */
	private void updatePlayBtnState(final boolean play) {
		((Activity) mContext).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (play) {
					mBtnPlayOrPause.setImageResource(R.drawable.player_bt_play);
				} else {
					mBtnPlayOrPause
							.setImageResource(R.drawable.player_bt_pause);
				}
			}
		});
	}

	private OnPlayStateChangedListener mOnPlayStateChangedListener;
	private VideoPlayerState mMediaPlayerState;
	private boolean mFetchURLErrorDealed = false;
	/**
	 * Automatic retries spent on recoverable player errors; reset to 0 when the retry tip is
	 * finally shown.
	 */
	private int mErrorRetryTimes = 0;
	/**
	 * Window brightness noted at resume and restored for STATION streams when focus is lost.
	 */
	private float mStationBrightnessRecording = 0;

	/**
	 * Maps player states to the UI. Buffering and preparing show the spinner, and PREPARED clears
	 * tips and enables gestures. The first frame restarts the position loop, and PLAYING, ERROR
	 * and COMPLETED update the play button. COMPLETED also advances an album and reports VOD
	 * completion with the stream id. The stored state is read by the call listener and the error
	 * retry check.
	 */
	@Override
	public void onStateChanged(
			com.ralreren.airjordanplayer.VideoPlayer.VideoPlayerState preState,
			VideoPlayerState newState) {
		mMediaPlayerState = newState;
		logger.warn("play state changed! " + preState.toString() + " -> "
				+ newState.toString());
		switch (newState) {
		case BUFFERING:
		case PREPARING:
			showBuffering(true);
			logger.info("PlayerViewController: buffering....");
			break;
		case PREPARED:
			hideAllTips();
			mScrollable = true;
			LogOut.w("PlayerViewController", "prepared...");
			break;
		case FIRST_FRAME_APPEARED:
			LogOut.w("PlayerViewController", "FIRST_FRAME_APPEARED..");

			// Removed before posting so only one copy of the loop runs.
			mHandlerPlayPosition.removeCallbacks(mRunnablePostPlayPosition);
			mHandlerPlayPosition.post(mRunnablePostPlayPosition);
			showBuffering(false);
			mScrollable = true;
			break;
		case ERROR:
			updatePlayBtnState(false);
			showBuffering(false);
			LogOut.w("PlayerViewController", "error...");
			break;
		case COMPLETED:
			updatePlayBtnState(false);
			showBuffering(false);
			LogOut.i("PlayerViewController", "COMPLETED...");
			if (mIsAlbumsMode) {
				mHandlerPlayer.sendEmptyMessage(MSG_ALBUM_ITEM_FINISH);
			}
			if (mCurrentVideoType == VideoStreamItemType.VOD
					&& mOnPlayStateChangedListener != null) {
				mOnPlayStateChangedListener
						.onVideoPlayComplete(mCurrentStreamItem.getId());
			}
			break;
		case PLAYING:
			LogOut.w("PlayerViewController", "PLAYING...");
			updatePlayBtnState(true);
			showBuffering(false);
			logger.info("PlayerViewController: playing....");
			break;
		default:
			break;
		}
	}

	/**
	 * Builds the diagnostics text before showing the tip, so the dialog opened from the tip
	 * describes this error. getEasterEggMsg reads the player's current stream item.
	 */
	@Override
	public void onError(ErrorInfo errorInfo) {
		logger.error("PlayerViewController : " + errorInfo.getMessage());
		getEasterEggMsg(errorInfo);
		showErrorTip(errorInfo);
	}

	/**
	 * Static diagnostics text built by getEasterEggMsg and shown or mailed from the error dialog.
	 */
	private static StringBuilder result;
	private static final double thresHold = 0.0111;

	/**
	 * Picks a tip by error domain. Interface errors map each known ProxyServerInterfaceStatus to a
	 * message, a tip layout and an error code. CDE errors show their message with feedback and
	 * retry buttons. Recognised MediaPlayer and CorePlayer what/extra pairs are retried up to
	 * twice first, and any other domain gets the unknown-error tip. It also arms the six-tap
	 * diagnostics dialog.
	 */
	private void showErrorTip(final ErrorInfo errorInfo) {
		LogOut.w("PlayerViewController",
				"showErrorTip   errorInfo.getDomain()="
						+ errorInfo.getDomain());
		isNeedEasterEgg = true;
		Log.w("TL", " errorInfo,Domain:" + errorInfo.getDomain() + "What:"
				+ errorInfo.getWhat());
		if (errorInfo.getDomain() == ErrorInfo.Domain.NetInterface) {
			ProxyServerInterfaceStatus statusValue = ProxyServerInterfaceStatus
					.create(errorInfo.getWhat());
			Log.w("TL", " errorInfo:" + errorInfo.toString());
			if (statusValue != null) {
				int status = statusValue.value();
				Log.w("TL", " errorInfo,Domain:What:" + status);
				String errorCode = new String();
				// Code format: status 5 gives "(010005)" and status 123 gives "(01123)".
				if (status < 10) {
					errorCode = "(01000" + status + ")";
				} else {
					errorCode = "(01" + status + ")";
				}
				Log.w("TL", " errorInfo,Domain:What:" + errorCode);
				switch (statusValue) {
				case BUSINESS_CLASS_CONTINENTAL_IP_LIMITED:
					showErrorInfoByTypeTest(TipsMode.Text,
							R.string.error_bussines_innerland_ip_limited,
							errorCode);

					break;
				case BUSINESS_CLASS_OVERSEAS_IP_LIMITED:
					showErrorInfoByTypeTest(TipsMode.Text,
							R.string.error_bussines_oversea_ip_limited,
							errorCode);
					break;
				case BUSINESS_CLASS_USER_TOKEN_NOT_PROVIDED:
					showErrorInfoByTypeTest(TipsMode.LoginCancel,
							R.string.error_bussines_user_no_logined, errorCode);
					break;
				case BUSINESS_CLASS_VIDEO_NOFOUND:
					showErrorInfoByTypeTest(TipsMode.Text,
							R.string.error_bussines_vedio_offline_or_not_exist,
							errorCode);
					break;
				case BUSINESS_CLASS_VOD_COPYRIGHTRE_STRICTIONS:
					showErrorInfoByTypeTest(TipsMode.Text,
							R.string.error_bussines_vod_copyright_limited,
							errorCode);
					break;
				case BUSINESS_CLASS_PAID_VIDEO:
					showErrorInfoByTypeTest(TipsMode.Text,
							R.string.error_bussines_payment_vedio, errorCode);
					break;
				case BUSINESS_CLASS_ALBUM_VIDEO:
					showErrorInfoByTypeTest(TipsMode.Text,
							R.string.error_bussines_album_vedio, errorCode);
					break;
				case BUSINESS_CLASS_AUTHEN_FAILED:
					showErrorInfoByTypeTest(TipsMode.OneButtonFeedBack,
							R.string.error_bussines_authen_failed, errorCode);
					break;
				case BUSINESS_CLASS_TOKEN_FAILED:
					showErrorInfoByTypeTest(TipsMode.OneButtonFeedBack,
							R.string.error_bussines_token_failed, errorCode);
					break;
				case BUSINESS_CLASS_PREVIEWED:
					// A finished preview shows the centre member overlay instead of an error tip.
					mMemberAuthenView.showCenterMemberTip(true, true);
					break;
				case BUSINESS_CLASS_ANOTHER_MACHINE_LOGINED:
					showErrorInfoByTypeTest(TipsMode.OneButtonFeedBack,
							R.string.error_bussines_another_machine_logined,
							errorCode);
					break;
				case MEDIA_SERVER_INFORMATION_ACCESS_FAILURE:
					showErrorInfoByTypeTest(TipsMode.FeedbackRetry,
							R.string.error_vrs_connect_failed, errorCode);
					break;
				case MEDIA_SERVER_INFORMATION_ACCESS_TIMEOUT:
					showErrorInfoByTypeTest(TipsMode.FeedbackRetry,
							R.string.error_vrs_connect_time_out, errorCode);
					break;
				case MEDIA_SERVER_INFORMATION_ACCESS_DATAERROR:
					showErrorInfoByTypeTest(TipsMode.FeedbackRetry,
							R.string.error_vrs_return_wrong_data, errorCode);
					break;
				case MEDIA_SERVER_INFORMATION_ACCESS_OTHERERROR:
					showErrorInfoByTypeTest(TipsMode.FeedbackRetry,
							R.string.error_vrs_others, errorCode);
					break;
				case STREAM_LIVE_INTERFACE_ACCESS_FAILURE:
					showErrorInfoByTypeTest(TipsMode.FeedbackRetry,
							R.string.error_live_connect_failed, errorCode);
					break;
				case STREAM_LIVE_INTERFACE_ACCESS_TIMEOUT:
					showErrorInfoByTypeTest(TipsMode.FeedbackRetry,
							R.string.error_live_connect_time_out, errorCode);
					break;
				case STREAM_LIVE_INTERFACE_ACCESS_DATAERROR:
					showErrorInfoByTypeTest(TipsMode.FeedbackRetry,
							R.string.error_live_return_wrong_data, errorCode);
					break;
				case STREAM_LIVE_INTERFACE_ACCESS_OTHERERROR:
					showErrorInfoByTypeTest(TipsMode.FeedbackRetry,
							R.string.error_live_others, errorCode);
					break;
				case BOSS_INTERFACE_ACCESS_FAILURE:
					showErrorInfoByTypeTest(TipsMode.FeedbackRetry,
							R.string.error_boss_connect_failed, errorCode);
					break;
				case BOSS_INTERFACE_ACCESS_TIMEOUT:
					showErrorInfoByTypeTest(TipsMode.FeedbackRetry,
							R.string.error_boss_connect_time_out, errorCode);
					break;
				case BOSS_INTERFACE_ACCESS_DATAERROR:
					showErrorInfoByTypeTest(TipsMode.FeedbackRetry,
							R.string.error_boss_return_wrong_data, errorCode);
					break;
				case BOSS_INTERFACE_ACCESS_OTHERERROR:
					showErrorInfoByTypeTest(TipsMode.FeedbackRetry,
							R.string.error_boss_others, errorCode);
					break;
				case BOSS_INTERFACE_VOD_AUTHENTICATION:
					showErrorInfoByTypeTest(TipsMode.Text,
							R.string.error_boss_live_no_athourit, errorCode);
					break;
				case BOSS_INTERFACE_LIVE_AUTHENTICATION:
					showErrorInfoByTypeTest(TipsMode.Text,
							R.string.error_boss_vod_no_athourity, errorCode);
					break;
				case OTHERERROR:
					showErrorInfoByTypeTest(TipsMode.OneButtonFeedBack,
							R.string.error_unknown_expection, errorCode);
					break;
				default:
					break;
				}
			} else {
				// Statuses that create does not recognise get a generic tip with the raw what
				// value.
				showErrorInfoByTypeTest(TipsMode.OneButtonFeedBack,
						R.string.error_undefined_expection,
						" " + errorInfo.getWhat());
			}

		} else if (errorInfo.getDomain() == ErrorInfo.Domain.CDE) {
			showErrorInfoByType(TipsMode.FeedbackRetry,
					"CDE：" + errorInfo.getMessage());
		} else if (errorInfo.getDomain() == ErrorInfo.Domain.MediaPlayer
				| errorInfo.getDomain() == ErrorInfo.Domain.CorePlayer) {
			LogOut.w("PlayerViewController",
					"errorInfo.getDomain() == ErrorInfo.Domain.MediaPlayer");
			if ((errorInfo.getWhat() == 1 && errorInfo.getExtra() == -38)
					|| (errorInfo.getWhat() == -38 && errorInfo.getExtra() == 0)
					|| (errorInfo.getWhat() == 1 && errorInfo.getExtra() == -19)
					|| (errorInfo.getWhat() == 1 && errorInfo.getExtra() == -1)
					|| (errorInfo.getWhat() == 100 && errorInfo.getExtra() == 0)
					|| (errorInfo.getWhat() == 1 && errorInfo.getExtra() == -1004)
					|| (errorInfo.getWhat() == 1 && errorInfo.getExtra() == -1011)
					|| (errorInfo.getWhat() == 1 && errorInfo.getExtra() == Integer.MIN_VALUE)) {
				// At most two silent retries while in the foreground. The first two such errors
				// call retryByErrorType and count up, and the third stops the player, shows the
				// retry tip with "(what,extra)" and resets the count. In the background, the tip
				// is shown at once.
				if (mIsInForeground && mErrorRetryTimes < 2) {
					LogOut.w("PlayerViewController", "retryBrroyType");
					// A stopped player is not retried, and the error is not counted.
					if (mMediaPlayerState != VideoPlayerState.STOPPED) {
						retryByErrorType(0);
						mErrorRetryTimes++;
					}
				} else {
					LogOut.w("PlayerViewController",
							"mIsInForeground=" + mIsInForeground
									+ "    mErrorRetryTimes="
									+ mErrorRetryTimes);
					mErrorRetryTimes = 0;
					isNeedEasterEgg = true;
					mVideoPlayer.stop();
					LogOut.w("PlayerViewController",
							"show Error Tips after retry");
					int errorWhat = errorInfo.getWhat();
					int errorExtra = errorInfo.getExtra();
					String errorCode = "(" + errorWhat + "," + errorExtra + ")";
					showErrorInfoByTypeTest(TipsMode.OneButtoneRetry,
							R.string.player_error_tips_error_retry, errorCode);
				}
			} else if (errorInfo.getWhat() == 0 && errorInfo.getExtra() == 444) {
				((Activity) mContext).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Extra 444 shows the server retry tip with a fixed code string, posted to
						// the UI thread.
						showErrorInfoByTypeTest(TipsMode.OneButtoneRetry,
								R.string.player_error_server_bussiness_retry,
								"(0,445)");
						mFetchURLErrorDealed = false;
					}
				});
			} else if (errorInfo.getWhat() == 0 && errorInfo.getExtra() == 445) {
				((Activity) mContext).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Extra 445 only shows the error message as a long toast.
						Toast.makeText(mContext, errorInfo.getMessage(),
								Toast.LENGTH_LONG).show();
					}
				});
			}
		} else {
			// Any other domain gets the generic tip with the raw what and extra, for example
			// "(3,7)".
			int errorWhat = errorInfo.getWhat();
			int errorExtra = errorInfo.getExtra();
			String errorCode = "(" + errorWhat + "," + errorExtra + ")";
			showErrorInfoByTypeTest(TipsMode.OneButtonFeedBack,
					R.string.player_error_unkonwn, errorCode);
		}
	}

	/**
	 * Main tip renderer. It disables controls and gestures, then fills one layout by mode with a
	 * message resource and an already formatted code string. Other tip layouts are left as they
	 * are. The button labels set here are what onClick later matches on.
	 */
	private void showErrorInfoByTypeTest(TipsMode errorType, int errorInfo,
			@NonNull String errorValue) {
		setWidgetEnable(false);
		mScrollable = false;
		LogOut.w("PlayerViewController", "errorValue:" + errorValue);
		Log.w("TL", "errorType" + errorType + "  errorValue:" + errorValue);
		switch (errorType) {
		case Text:
			mLayoutShowErrorTypeLine.setVisibility(View.VISIBLE);
			mTextViewLine.setText(errorInfo);
			mTextViewLineErrorCode.setVisibility(View.VISIBLE);
			mTextViewLineErrorCode.setText(errorValue);
			break;
		case LoginCancel:
			mLayoutShowErrorTypeTriangle.setVisibility(View.VISIBLE);
			mTextViewTriangleTop.setText(errorInfo);
			mTextViewTriangleErrorCode.setVisibility(View.GONE);
			mTextViewTriangleLeft.setText(R.string.player_error_tips_login);
			mTextViewTriangleRight.setText(R.string.player_error_tips_cancle);
			break;
		case OneButtonFeedBack:
			mLayoutShowErrorTypeRectangle.setVisibility(View.VISIBLE);
			mTextViewRectangleTop.setText(errorInfo);
			mTextViewLineErrorCode.setVisibility(View.VISIBLE);
			mTextViewRectangleErrorTips.setText(errorValue);
			mTextViewRectangleBottom
					.setText(R.string.player_error_tips_feedback);
			break;
		case OneButtoneContinue:
			mLayoutShowErrorTypeRectangle.setVisibility(View.VISIBLE);
			mTextViewRectangleTop.setText(errorInfo);
			mTextViewLineErrorCode.setVisibility(View.GONE);
			LogOut.w("PlayerViewController", "continue,errorValue:"
					+ errorValue);
			mTextViewRectangleErrorTips.setText(errorValue);
			mTextViewRectangleBottom
					.setText(R.string.player_network_tips_continue_play);
			break;
		case OneButtoneRetry:
			mLayoutShowErrorTypeRectangle.setVisibility(View.VISIBLE);
			mTextViewRectangleTop.setText(errorInfo);
			mTextViewLineErrorCode.setVisibility(View.VISIBLE);
			mTextViewRectangleErrorTips.setText(errorValue);
			mTextViewRectangleBottom.setText(R.string.player_error_tips_retry);
			break;
		case FeedbackRetry:
			mLayoutShowErrorTypeTriangle.setVisibility(View.VISIBLE);
			mTextViewTriangleTop.setText(errorInfo);
			mTextViewTriangleErrorCode.setVisibility(View.VISIBLE);
			mTextViewTriangleErrorCode.setText(errorValue);
			mTextViewTriangleLeft.setText(R.string.player_error_tips_feedback);
			mTextViewTriangleRight.setText(R.string.player_error_tips_retry);
			break;
		default:
			break;
		}
	}

	/**
	 * Formats the code itself. errorValue must parse as an int, and Integer.valueOf throws
	 * NumberFormatException otherwise. Values below 10 get three leading zeros, so "7" becomes
	 * "(0007)", while "12" becomes "(12)".
	 */
	private void showErrorInfoByType(TipsMode errorType, int errorInfo,
			@NonNull String errorValue) {
		setWidgetEnable(false);
		mScrollable = false;
		StringBuilder error = new StringBuilder();
		int temp = Integer.valueOf(errorValue);
		if (temp < 10) {
			error.append("(").append(0).append(0).append(0).append(errorValue)
					.append(")");
		} else {
			error.append("(").append(errorValue).append(")");
		}

		switch (errorType) {
		case Text:
			mLayoutShowErrorTypeLine.setVisibility(View.VISIBLE);
			mTextViewLine.setText(errorInfo);
			mTextViewLineErrorCode.setVisibility(View.VISIBLE);
			mTextViewLineErrorCode.setText(error);
			break;
		case LoginCancel:
			mLayoutShowErrorTypeTriangle.setVisibility(View.VISIBLE);
			mTextViewTriangleTop.setText(errorInfo);
			mTextViewTriangleErrorCode.setVisibility(View.GONE);
			mTextViewTriangleLeft.setText(R.string.player_error_tips_login);
			mTextViewTriangleRight.setText(R.string.player_error_tips_cancle);
			break;
		case OneButtonFeedBack:
			mLayoutShowErrorTypeRectangle.setVisibility(View.VISIBLE);
			mTextViewRectangleTop.setText(errorInfo);
			mTextViewLineErrorCode.setVisibility(View.VISIBLE);
			mTextViewLineErrorCode.setText(error);
			mTextViewRectangleBottom
					.setText(R.string.player_error_tips_feedback);
			break;
		case OneButtoneContinue:
			mLayoutShowErrorTypeRectangle.setVisibility(View.VISIBLE);
			mTextViewRectangleTop.setText(errorInfo);
			mTextViewLineErrorCode.setVisibility(View.VISIBLE);
			mTextViewLineErrorCode.setText(error);
			mTextViewRectangleBottom
					.setText(R.string.player_network_tips_continue_play);
			break;
		case OneButtoneRetry:
			mLayoutShowErrorTypeRectangle.setVisibility(View.VISIBLE);
			mTextViewRectangleTop.setText(errorInfo);
			mTextViewLineErrorCode.setVisibility(View.VISIBLE);
			mTextViewLineErrorCode.setText(error);
			mTextViewRectangleBottom.setText(R.string.player_error_tips_retry);
			break;
		case FeedbackRetry:
			mLayoutShowErrorTypeTriangle.setVisibility(View.VISIBLE);
			mTextViewTriangleTop.setText(errorInfo);
			mTextViewTriangleErrorCode.setVisibility(View.VISIBLE);
			mTextViewTriangleErrorCode.setText(error);
			mTextViewTriangleLeft.setText(R.string.player_error_tips_feedback);
			mTextViewTriangleRight.setText(R.string.player_error_tips_retry);
			break;
		default:
			break;
		}
	}

	/**
	 * For literal messages without an error code, so the code views are hidden. OneButtonFeedBack
	 * here only changes button visibility and shows no layout, and OneButtoneContinue falls to
	 * default and shows nothing.
	 */
	private void showErrorInfoByType(TipsMode errorType, String errorInfo) {
		mScrollable = false;
		switch (errorType) {
		case Text:
			mLayoutShowErrorTypeLine.setVisibility(View.VISIBLE);
			mTextViewLine.setText(errorInfo);
			mTextViewLineErrorCode.setVisibility(View.GONE);
			break;
		case LoginCancel:
			mLayoutShowErrorTypeTriangle.setVisibility(View.VISIBLE);
			mTextViewTriangleTop.setText(errorInfo);
			mTextViewTriangleErrorCode.setVisibility(View.GONE);
			mTextViewTriangleLeft.setText(R.string.login);
			mTextViewTriangleRight.setText(R.string.player_error_tips_cancle);
			break;
		case OneButtonFeedBack:
			mTextViewTriangleLeft.setVisibility(View.GONE);
			mTextViewRectangleErrorTips.setVisibility(View.GONE);
			mTextViewTriangleRight.setVisibility(View.VISIBLE);
			break;
		case OneButtoneRetry:
			mLayoutShowErrorTypeRectangle.setVisibility(View.VISIBLE);
			mTextViewRectangleTop.setText(errorInfo);
			mTextViewLineErrorCode.setVisibility(View.GONE);
			mTextViewRectangleBottom.setText(R.string.player_error_tips_retry);
			break;
		case FeedbackRetry:
			mLayoutShowErrorTypeTriangle.setVisibility(View.VISIBLE);
			mTextViewTriangleTop.setText(errorInfo);
			mTextViewTriangleErrorCode.setVisibility(View.GONE);
			mTextViewTriangleLeft.setText(R.string.player_error_tips_feedback);
			mTextViewTriangleRight.setText(R.string.player_error_tips_retry);
			break;
		default:
			break;
		}
		setWidgetEnable(false);
	}

	/**
	 * control control panel active;
	 * 
	 * @param enable
	 */
	private void setWidgetEnable(boolean enable) {
		// Switches the play bar and the play, volume, clarity and share buttons together. Tips
		// disable them, and hideTips enables them again.
		if (enable) {
			mSeekbarPlayProgress.setEnabled(true);
			mBtnVolume.setEnabled(true);
			mBtnPlayOrPause.setEnabled(true);
			mBtnSetClarity.setEnabled(true);
			mBtnShare.setEnabled(true);
		} else {
			mSeekbarPlayProgress.setEnabled(false);
			mBtnVolume.setEnabled(false);
			mBtnPlayOrPause.setEnabled(false);
			mBtnSetClarity.setEnabled(false);
			mBtnShare.setEnabled(false);
		}
	}

	/**
	 * Re-checks connectivity and clears all tips. When connected, a request without prepared data
	 * is fetched again through onContinueToPlay; otherwise the prepared player is told to play.
	 * Offline, it shows a retry tip with a literal message.
	 */
	private void retryByErrorType(int errorType) {
		LogOut.w("PlayerViewController", "retryByErrorType:");
		mConnectivityManager = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		mCurrentNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
		hideAllTips();
		if (mCurrentNetworkInfo != null && mCurrentNetworkInfo.isConnected()) {
			if (!mIsFetchedData) {
				onContinueToPlay();
				LogOut.w("PlayerViewController",
						"retryByErrorType   IsFetchedData:");
			} else {
				mVideoPlayer.play();
				mIsPauseInforeground = false;
				LogOut.w("PlayerViewController",
						"retryByErrorType   mVideoPlayer.play();");

				hideTips(TipsMode.FeedbackRetry);
			}
		} else {
			showErrorInfoByType(TipsMode.OneButtoneRetry,
					"(╬￣皿￣) 断网了，亲，检查一下吧");
		}
	}

	private void feedBackErrorInfo() {
		sendEmailToUS();
	}

	private void login() {
	}

	private void cancle() {
	}

	private void retry() {
		startToPlay(mPlayRequest);
	}

	/**
	 * Fetches and plays the stored request without the network check that startToPlay does, then
	 * hides the rectangle tip. The continue and retry paths use it to proceed on mobile data.
	 */
	public void onContinueToPlay() {
		doPlay(mPlayRequest);
		mLayoutShowErrorTypeRectangle.setVisibility(View.GONE);
	}

	/**
	 * Re-enables the controls for every mode, then hides that mode's layout. Text hides the line
	 * layout, the One... modes the rectangle, and FeedbackRetry both rectangle and triangle;
	 * LoginCancel hides nothing.
	 */
	private void hideTips(TipsMode errorType) {
		setWidgetEnable(true);
		switch (errorType) {
		case Text:
			mLayoutShowErrorTypeLine.setVisibility(View.GONE);
			break;
		case OneButtonFeedBack:
			mLayoutShowErrorTypeRectangle.setVisibility(View.GONE);
			break;
		case OneButtoneContinue:
			mLayoutShowErrorTypeRectangle.setVisibility(View.GONE);
			break;
		case OneButtoneRetry:
			mLayoutShowErrorTypeRectangle.setVisibility(View.GONE);
			break;
		case FeedbackRetry:
			mLayoutShowErrorTypeRectangle.setVisibility(View.GONE);
			mLayoutShowErrorTypeTriangle.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}

	/**
	 * A user drag on the play bar stores the target and pauses on purpose; the seek happens in
	 * onStopTrackingTouch. User changes to the volume bar are scaled to the music stream: progress
	 * 50 of 100 with a system max of 15 gives 50 × 15 / 100 = 7 by integer division, about 0.47. A
	 * change flagged as coming from the system broadcast is skipped once and the flag reset.
	 */
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		if (fromUser && seekBar.getId() == R.id.seekbar_player_play_progress) {
			if (null == mVideoPlayer) {
				return;
			}
			mCurrentVedioProgress = progress;
			mVideoPlayer.pause();
			mIsPauseInforeground = true;
			hideViewDelaySeconds();
		}

		if (seekBar.getId() == R.id.progress_player_vertical_volume) {
			if (mChangedVolumeIsFromUser) {
				hideViewDelaySeconds();// control panel disappear countdown
				final int sbMax = seekBar.getMax();
				final int systemMaxVolume = mAudioManager
						.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
				int mScale = seekBar.getProgress();
				int volume = mScale * systemMaxVolume / sbMax;
				mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
						volume, 0);
				currentVolumePercent = volume / (systemMaxVolume * 1f);
				showVolumeIconByValue(currentVolumePercent);
			} else {
				mChangedVolumeIsFromUser = true;
			}
		}
	}

	private void setSystemVolume(int currentVolume) {
		mVideoPlayer.setVolumePrecent(currentVolume);
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	/**
	 * Seeks to the position stored during the drag.
	 */
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		if (seekBar.getId() == R.id.seekbar_player_play_progress) {
			mVideoPlayer.seekToTime(mCurrentVedioProgress);
		}
	}

	/**
	 * Maps the system music volume onto the volume bar's range (7 of 15 on a bar of max 100 gives
	 * 46) and refreshes the percent and icon.
	 */
	private void handleSystemVolumeChange() {
		int volumeSystem = mAudioManager
				.getStreamVolume(AudioManager.STREAM_MUSIC);
		int maxVolumeSystem = mAudioManager
				.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		int maxVolumeThis = mSeekBarVolume.getMax();
		mSeekBarVolume.setProgress(volumeSystem * maxVolumeThis
				/ maxVolumeSystem);
		currentVolumePercent = volumeSystem / (maxVolumeSystem * 1f);
		showVolumeIconByValue(currentVolumePercent);

	}

	/**
	 * Four levels: 0 is mute, below 0.33 low, below 0.66 middle, up to 1 high. The _pre icons are
	 * used while the slider is open and the player_ icons when it is closed. Values above 1 change
	 * nothing.
	 */
	private void showVolumeIconByValue(float volumeValue) {
		if (mLayoutVolume.getVisibility() == View.VISIBLE) {
			if (volumeValue == 0) {
				mBtnVolume
						.setImageResource(R.drawable.chat_ic_audio_del_pre);
			} else if (volumeValue < 0.33) {
				mBtnVolume.setImageResource(R.drawable.chat_ic_audio2_pre);
			} else if (volumeValue < 0.66) {
				mBtnVolume.setImageResource(R.drawable.chat_ic_audio1_pre);
			} else if ((volumeValue < 1f || volumeValue == 1f)) {
				mBtnVolume.setImageResource(R.drawable.chat_ic_audio_pre);
			}
		} else {
			if (volumeValue == 0) {
				mBtnVolume.setImageResource(R.drawable.player_bg_sound_mute);
			} else if (volumeValue < 0.33) {
				mBtnVolume.setImageResource(R.drawable.player_bt_sound_bg);
			} else if (volumeValue < 0.66) {
				mBtnVolume
						.setImageResource(R.drawable.player_bt_sound_bg_middle);
			} else if ((volumeValue < 1f || volumeValue == 1f)) {
				mBtnVolume
						.setImageResource(R.drawable.player_bt_sound_bg_large);
			}
		}
	}

	/**
	 * Same thresholds for the centre gesture overlay, applied only while that overlay is visible.
	 */
	private void showCenterVolumeIconByValue(float volumeValue) {
		LogOut.w("PlayerViewcontroller", "percent:" + volumeValue);
		if (mVolumeContainer.getVisibility() == View.VISIBLE) {
			if (volumeValue == 0) {
				mCenterVolumnImage
						.setImageResource(R.drawable.chat_ic_audio_del_nor);
			} else if (volumeValue < 0.33) {
				mCenterVolumnImage
						.setImageResource(R.drawable.chat_ic_audio2_nor);
			} else if (volumeValue < 0.66) {
				mCenterVolumnImage
						.setImageResource(R.drawable.chat_ic_audio1_nor);
			} else if ((volumeValue < 1f || volumeValue == 1f)) {
				mCenterVolumnImage.setImageResource(R.drawable.chat_ic_audio_nor);
			}
		}

	}

	/**
	 * Same mapping as handleSystemVolumeChange. It runs for system volume broadcasts and whenever
	 * the volume button toggles the slider.
	 */
	private void setVolumeSeekBarProgress() {
		int volumeSystem = mAudioManager
				.getStreamVolume(AudioManager.STREAM_MUSIC);
		int maxVolumeSystem = mAudioManager
				.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

		int maxVolumeThis = mSeekBarVolume.getMax();
		mSeekBarVolume.setProgress(volumeSystem * maxVolumeThis
				/ maxVolumeSystem);
		currentVolumePercent = volumeSystem / (maxVolumeSystem * 1f);
		LogOut.w("volumeIcon", "setVolumeSeekBarProgress()-volumePercent:"
				+ currentVolumePercent);
		showVolumeIconByValue(currentVolumePercent);
	}

	/**
	 * Single dispatcher for all wired views, keyed by view id. Tip buttons act on their current
	 * label text, so those labels must match the literals compared here.
	 */
	@Override
	public void onClick(View view) {
		int id = view.getId();
		if (id == R.id.tv_player_title_segment) {
			mRightContainer.setVisibility(View.VISIBLE);
			mLinearLayoutSegment.setVisibility(View.VISIBLE);
			mListViewSegment.setVisibility(View.VISIBLE);
		}

		// Rebuilds the adapter so the highlighted row follows currentClarityPosition, then hides
		// the panels.
		if (id == R.id.tv_player_title_clarity) {
			mRightContainer.setVisibility(View.VISIBLE);
			mLinearLayoutClarity.setVisibility(View.VISIBLE);
			mListViewClarity.setVisibility(View.VISIBLE);
			mClarityAdapter = new ClarityAdapter(mContext, mListClarity,
					currentClarityPosition);
			mListViewClarity.setAdapter(mClarityAdapter);
			showCtrlTab(false);
		}
		if (id == R.id.img_player_play_pause) {
			// Pressing play while paused when the network check fails keeps the player paused;
			// checkNetworkMode has already shown its tip.
			if (!mVideoPlayer.isPlaying() && !checkNetworkMode()) {
				mVideoPlayer.pause();
				mIsPauseInforeground = true;
				mBtnPlayOrPause.setImageResource(R.drawable.player_bt_pause);
				return;
			}
			if (mVideoPlayer.isPlaying()) {
				mVideoPlayer.pause();
				mIsPauseInforeground = true;
				mBtnPlayOrPause.setImageResource(R.drawable.player_bt_pause);
			} else {
				mVideoPlayer.play();
				mIsPauseInforeground = false;
				mBtnPlayOrPause.setImageResource(R.drawable.player_bt_play);
			}
		}

		if (id == R.id.img_player_title_back
				|| id == R.id.layout_player_title_back_container) {
			// Back in landscape returns to portrait; in portrait it goes to the host listener.
			if (mCurrentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
				changeScreenOrientation();
			} else {
				if (mPlayerButtonClickListener != null) {
					mPlayerButtonClickListener.onBackClick();
				}
			}

		}
		if (id == R.id.img_player_landscanp) {
			changeScreenOrientation();
		}

		if (id == R.id.img_player_volume) {
			if (mLayoutVolume.getVisibility() == View.GONE) {
				mLayoutVolume.setVisibility(View.VISIBLE);
				showVolumeIconByValue(currentVolumePercent);
				hideViewDelaySeconds();
			} else if (mLayoutVolume.getVisibility() == View.VISIBLE) {
				mLayoutVolume.setVisibility(View.GONE);
			}
			setVolumeSeekBarProgress();
		}
		if (id == R.id.img_player_title_share) {
			if (mPlayerButtonClickListener != null) {
				if (mCurrentStreamItem != null) {
					mPlayerButtonClickListener
							.onShareClick(
									mCurrentVideoType,
									mCurrentStreamItem.getId(),
									mLayoutShareContainer);
					setNavVisibility(false, mBottomFrameLayout);
				}
			} else {
				logger.error("还未播放！无资源信息，不能分享。");
			}
		}

		// Tapping the video closes an open clarity list and toggles the panels; showing them
		// starts the 5 s hide countdown.
		if (id == R.id.video_player
				|| id == R.id.layout_player_video_title_container) {
			if (mLinearLayoutClarity.getVisibility() == View.VISIBLE) {
				mLinearLayoutClarity.setVisibility(View.GONE);
			}
			if (mLayoutTitleContaniner.getVisibility() == View.GONE
					|| mLayoutBottomCtrl.getVisibility() == View.GONE) {
				showCtrlTab(true);
				hideViewDelaySeconds();
			} else {
				showCtrlTab(false);
			}
		}

		if (id == R.id.tv_player_rectangle_bottom_tips) {
			// The rectangle button's action depends on its current label (continue, feedback,
			// retry), which the last tip shown set.
			if ("继续".equals(mTextViewRectangleBottom.getText())) {
				if (!mIsFetchedData) {
					onContinueToPlay();
					LogOut.w("PlayViewController", "onContinueToPlay");
				} else {
					mVideoPlayer.play();
					mIsPauseInforeground = false;
					LogOut.w("PlayViewController", "play()");
				}
				hideTips(TipsMode.OneButtonFeedBack);
			} else if ("反馈".equals(mTextViewRectangleBottom.getText())) {
				feedBackErrorInfo();
				hideTips(TipsMode.OneButtonFeedBack);
			} else if ("重试".equals(mTextViewRectangleBottom.getText())) {
				hideTips(TipsMode.OneButtoneRetry);
				hideNetWorkChangeTips();
				retryByErrorType(0);
			}
		}

		if (id == R.id.tv_player_triangle_left_tips) {
			if ("登录".equals(mTextViewTriangleLeft.getText())) {
				login();
				hideTips(TipsMode.FeedbackRetry);
			} else if ("反馈".equals(mTextViewTriangleLeft.getText())) {
				feedBackErrorInfo();
				hideTips(TipsMode.FeedbackRetry);
			}
		}
		if (id == R.id.tv_player_triangle_right_tips) {
			if ("取消".equals(mTextViewTriangleRight.getText())) {
				// 取消
				cancle();
				hideTips(TipsMode.FeedbackRetry);
			} else if ("重试".equals(mTextViewTriangleRight.getText())) {
				retryByErrorType(0);
				hideTips(TipsMode.FeedbackRetry);
			}
		}
		if (id == R.id.layout_player_triangle_type_contanier) {
			// Opens the diagnostics dialog after six taps, each within 500 ms of the last. The
			// first tap sets the count to 1, taps two to five raise it to 5, and the sixth sees a
			// count above 4, resets it and opens the dialog. A slower tap resets the count to 0.
			// This is active only after showErrorTip has run.
			if (isNeedEasterEgg) {
				if (easterEggClickTimes > 4) {
					easterEggClickTimes = 0;
					dialog();
				}
				long currentClickTime = new Date().getTime();
				if (lastEasterEggClickTime != -1) {
					long timeDis = currentClickTime - lastEasterEggClickTime;
					if (timeDis > 500) {
						lastEasterEggClickTime = currentClickTime;
						easterEggClickTimes = 0;
					} else {
						lastEasterEggClickTime = currentClickTime;
						easterEggClickTimes++;
					}
				} else {
					lastEasterEggClickTime = currentClickTime;
					easterEggClickTimes = 1;
				}

			}
		}
		if (id == R.id.player_danmaku_edit) {
			if (mPlayerButtonClickListener != null) {
				mPlayerButtonClickListener.onDanmakuEditClick();
			}
			logger.info("danmu click,player_danmaku_edit");
			LogOut.w("PlayerViewController", "danmu click,player_danmaku_edit");
			showCtrlTab(false);
		}
		if (id == R.id.tv_player_title_barrage_switch) {
			onDanmakuSwitchStateChange();
		}
	}

	/**
	 * Non-cancellable dialog with the static diagnostics text, or a placeholder when none was
	 * built, and a button that opens the mail chooser.
	 */
	protected void dialog() {
		// 创建一个对话框
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		if (TextUtils.isEmpty(result)) {
			builder.setMessage("erroinfo is null");
		} else {
			builder.setMessage(result.toString());
		}
		builder.setTitle("竟然出错了?!");
		builder.setPositiveButton("发送邮件", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				sendEmailToUS();
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.setCancelable(false);
		builder.create().show();
	}

	/**
	 * Builds an ACTION_SEND intent with the fixed recipient list, a subject, the diagnostics text
	 * as body and the log file at a fixed external storage path as attachment. It then lets the
	 * user pick a mail app. The MIME type follows the file extension: .gz, .log or anything else.
	 */
	private void sendEmailToUS() {
		String[] address = { "feedback1@team.example", "feedback2@team.example",
				"feedback3@team.example", "feedback4@team.example",
				"feedback5@team.example", "feedback6@team.example",
				"feedback7@team.example", "feedback8@team.example",
				"feedback9@team.example" };
		File logFile = new File("/mnt/sdcard/MobileLog.log");
		String text = TextUtils.isEmpty(result) ? "erroinfo is null" : result
				.toString();
		Intent i = new Intent(android.content.Intent.ACTION_SEND);

		// 附件
		if (logFile.getName().endsWith(".gz")) {
			i.setType("application/x-gzip");
		} else if (logFile.getName().endsWith(".log")) {
			i.setType("text/plain");
		} else {
			i.setType("application/octet-stream");
		}
		i.putExtra(android.content.Intent.EXTRA_EMAIL, address);
		i.putExtra(android.content.Intent.EXTRA_SUBJECT, "ExampleApp Android问题反馈");
		i.putExtra(android.content.Intent.EXTRA_TEXT, text);
		i.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(logFile));
		mContext.startActivity(Intent.createChooser(i, "Choose Email Client"));
	}

	/**
	 * Replaces the static report with player and CDE versions, error domain, what and extra,
	 * device IP, OS release and device model. It also adds the current item's id, name and
	 * preferred URI. CDE Ready is false when the CDE version is null. The player must have a
	 * current stream item.
	 */
	private void getEasterEggMsg(ErrorInfo errorInfo) {
		result = new StringBuilder();
		result.append("PlayInfo: ");
		result.append("\n");

		result.append("播放器版本: ");
		result.append(getPlayerVersion());
		result.append("\n");

		result.append("CDE版本: ");
		result.append(getCDEVersion());
		result.append("\n");

		result.append("错误类型: ");
		result.append("" + errorInfo.getDomain());
		result.append("\n");

		result.append("相关错误");
		result.append("\n");

		result.append("CDE服务码: ");
		result.append("");
		result.append("\n");

		result.append("WHAT: ");
		result.append("" + errorInfo.getWhat());
		result.append("\n");

		result.append("EXTRA: ");
		result.append("" + errorInfo.getExtra());
		result.append("\n");

		result.append("IP=");
		result.append("" + NetworkUtil.getDeviceIp());
		result.append("\n");

		result.append("系统版本: ");
		result.append(Build.VERSION.RELEASE);
		result.append("\n");

		result.append("Model: ");
		result.append(DeviceUtil.getDeviceName());
		result.append("\n");

		result.append("节目Id: ");
		result.append(mVideoPlayer.getCurrentStreamItem().getId());
		result.append("\n");

		result.append("节目名称: ");
		result.append(mVideoPlayer.getCurrentStreamItem().getName());
		result.append("\n");

		result.append("CDE Ready: ");

		if (getCDEVersion() == null) {
			result.append("false");
		} else {
			result.append("true");
		}

		result.append("\n");

		result.append("播放地址: ");
		result.append(""
				+ mVideoPlayer.getCurrentStreamItem().getPreferredSchedulingUri());
		result.append("\n");
	}

	public static String getPlayerVersion() {
		return VideoPlayer.getPlayerVersion();
	}

	/**
	 * Reads the global CDE helper's service version; the report treats null as CDE not ready.
	 */
	public static String getCDEVersion() {
		return VideoPlayerInfrastructureContext.getGlobalCdeHelper()
				.getServiceVersion();
	}

	/**
	 * The millisecond value plus a fixed 16-hour offset (57,600,000 ms) is formatted as a Date in
	 * the default time zone. Mode 0 gives HH:mm:ss, mode 1 gives mm:ss, and any other mode returns
	 * null.
	 */
	private String formatTime(long time, int formatMode) {
		String resultTime = null;
		Date date = new Date(time + 16 * 60 * 60 * 1000);
		SimpleDateFormat sdf = null;
		if (formatMode == 0) {
			sdf = new SimpleDateFormat("HH:mm:ss");
		} else if (formatMode == 1) {
			sdf = new SimpleDateFormat("mm:ss");
		}
		if (sdf != null) {
			resultTime = sdf.format(date);
		}
		return resultTime;
	}

	/**
	 * One-off form of the position loop body: same formatting, play bar and spinner update,
	 * without writing mCurrentVedioProgress or rescheduling.
	 */
	private void updatePosistion() {
		if (mVideoPlayer == null) {
			return;
		}
		if (mVideoPlayer.getCurrentStreamItem() == null) {
			return;
		}
		int total = mVideoPlayer.getCurrentStreamItem().getDuration();
		int current = mVideoPlayer.getCurrentPlayPosition();
		if (total > 3600000 || total == 3600000) {
			mTextViewDuration.setText(formatTime(total, 0));
			mTextViewCurrentPosition.setText(formatTime(current, 0));
		} else {
			if (total > 0) {
				mTextViewDuration.setText(formatTime(total, 1));
				mTextViewCurrentPosition.setText(formatTime(current, 1));
			}
		}
		mSeekbarPlayProgress.setMax(total);
		mSeekbarPlayProgress.setProgress(current);

		if (mVideoPlayer.isPlaying()
				&& mLayoutBuffering.getVisibility() == View.VISIBLE) {
			showBuffering(false);
		}
	}

	/**
	 * Restarts the current request; vipPlayerNone schedules it 10 s after validateVipStream
	 * refused a stream.
	 */
	private Runnable mVipPlayerNone = new Runnable() {
		@Override
		public void run() {
			startToPlay(mPlayRequest);
		}
	};
	/**
	 * Checks once a second whether the preview time has run out. With mPreviewRemain 180,
	 * previewEnd runs at the first check after 180,000 ms of wall-clock time. A zero start time
	 * ends the loop without action, and the login and purchase broadcasts remove it.
	 */
	private Runnable mRunnablePreview = new Runnable() {
		@Override
		public void run() {
			if (mPreviewStartTimePoint == 0) {
				return;
			}
			long current = System.currentTimeMillis();
			if (((current - mPreviewStartTimePoint) > (mPreviewRemain * 1000))) {
				previewEnd();
			} else {
				mHandlerPlayer.postDelayed(this, 1000);
			}

		}
	};

	/**
	 * Shows the gesture seek target, not the real position, on the centre overlay and the bottom
	 * bar; negative targets display as 0. It uses the same one-hour format threshold as the
	 * position loop.
	 */
	private void updateCenterProgressPosistion() {
		if (mVideoPlayer == null) {
			return;
		}
		if (mVideoPlayer.getCurrentStreamItem() == null) {
			return;
		}
		int total = mVideoPlayer.getCurrentStreamItem().getDuration();
		int current = mCurrentVedioProgress;
		current = current < 0 ? 0 : current;
		if (total > 3600000 || total == 3600000) {
			mCenterProgressTotal.setText(formatTime(total, 0));
			mCenterProgressCurrent.setText(formatTime(current, 0));
			mTextViewCurrentPosition.setText(formatTime(current, 0));

		} else {
			if (total > 0) {
				mCenterProgressTotal.setText(formatTime(total, 1));
				mTextViewCurrentPosition.setText(formatTime(current, 1));
				mCenterProgressCurrent.setText(formatTime(current, 1));
			}
		}
		mSeekbarPlayProgress.setMax(total);
		mSeekbarPlayProgress.setProgress(current);
		mCenterProgress.setMax(total);
		mCenterProgress.setProgress(current);

		if (mVideoPlayer.isPlaying()
				&& mLayoutBuffering.getVisibility() == View.VISIBLE) {
			showBuffering(false);
		}
		mCenterProgress.setProgress(mCurrentVedioProgress);
	}

	/**
	 * Restarts the 5 s hide countdown; removing the pending one first keeps a single hide queued.
	 */
	public void hideViewDelaySeconds() {
		mHandlerDisappear.removeCallbacks(mRunableDisappear);
		mHandlerDisappear.postDelayed(mRunableDisappear,
				INTERVAL_CONTROL_PANEL_DISAPPEAR_MS);
	}

	public void startToPlayAlbums(List<AlbumsItem> albumsList, String title,
			String userId) {
		startToPlayAlbums(albumsList, title, userId, 0);
	}

	/**
	 * Plays item index of the list as VOD and turns on album mode, so completion then advances
	 * through the list. A null or empty list, or an index past the end, is ignored. The list
	 * object is kept, not copied, so addAlbumItems appends to the caller's list.
	 */
	public void startToPlayAlbums(List<AlbumsItem> albumsList, String title,
			String userId, int index) {
		if (albumsList != null && albumsList.size() >= 1
				&& index < albumsList.size()) {
			mTitleTextView.setText(title);
			mIsAlbumsMode = true;
			mListAlbumsVid = albumsList;
			mUserId = userId;
			AlbumsItem item = albumsList.get(index);
			mCurrentAlbumsItem = item;
			startToPlay(new PlayRequest(item.getVid(), item.getTitle(),
					userId, VideoStreamItemType.VOD));
			if (mIsAlbumsMode) {
				mHandlerPlayer.sendEmptyMessage(MSG_ALBUM_ITEM_START);
			}
		}
	}

	private AlbumsItem getAlbumsItem(String vid) {
		for (AlbumsItem item : mListAlbumsVid) {
			if (item.getVid().equals(vid)) {
				return item;
			}
		}
		return null;
	}

	/**
	 * Starts the item after vid, wrapping past the last item to the first: in a three-item list,
	 * finishing index 2 gives 3, which becomes 0.
	 */
	private void loadNextAlbumsItem(String vid) {
		int size = mListAlbumsVid.size();
		int nextIndex = -1;
		for (int i = 0; i < size; i++) {
			if (mListAlbumsVid.get(i).getVid().equals(vid)) {
				nextIndex = i + 1;
				break;
			}
		}
		// 播放到最后一个后从头开始
		if (nextIndex >= size) {
			nextIndex = 0;
		}
		AlbumsItem item = mListAlbumsVid.get(nextIndex);
		startToPlay(new PlayRequest(item.getVid(), item.getTitle(), mUserId,
				VideoStreamItemType.VOD));
		mCurrentAlbumsItem = item;
		mIsAlbumsMode = true;
		if (mIsAlbumsMode) {
			mHandlerPlayer.sendEmptyMessage(MSG_ALBUM_ITEM_START);
		}
	}

	/**
	 * Jumps to a given item, only in album mode and only when vid is in the playlist.
	 */
	public void startToPlayAlbumsItem(String vid) {
		if (mIsAlbumsMode) {
			AlbumsItem item = getAlbumsItem(vid);
			if (item != null) {
				startToPlay(new PlayRequest(item.getVid(), item.getTitle(),
						mUserId, VideoStreamItemType.VOD));
				mCurrentAlbumsItem = item;
				mIsAlbumsMode = true;
				if (mIsAlbumsMode) {
					mHandlerPlayer.sendEmptyMessage(MSG_ALBUM_ITEM_START);
				}
			}
		}
	}

	/**
	 * Appends to the playlist, which is the very list passed to startToPlayAlbums when one was
	 * given.
	 */
	public void addAlbumItems(List<AlbumsItem> items) {
		mListAlbumsVid.addAll(items);
	}

	/**
	 * null gives placeholder rows, padded with an empty first and last row; otherwise the items
	 * are copied into a new list. Picking any row only closes the panel.
	 */
	protected void setSegmentListView(List<SegmentItem> segmentItemList) {
		mListSegment = new ArrayList<SegmentItem>();
		if ((segmentItemList == null)) {
			Date mDate = new Date(System.currentTimeMillis());
			SegmentItem mSegment1 = new SegmentItem("第一段", mDate, 1);
			SegmentItem mSegment2 = new SegmentItem("第二段", mDate, 1);
			SegmentItem mSegment3 = new SegmentItem("第三段", mDate, 0);

			mListSegment.add(new SegmentItem("", mDate, 1));
			mListSegment.add(mSegment1);
			mListSegment.add(mSegment2);
			mListSegment.add(mSegment3);
			mListSegment.add(new SegmentItem("", mDate, 1));
		} else {
			for (SegmentItem item : segmentItemList) {
				mListSegment.add(item);
			}
		}

		SegmentAdapter segmentAdapter = new SegmentAdapter(mContext, mListSegment);
		mListViewSegment.setAdapter(segmentAdapter);
		mListViewSegment
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						mRightContainer.setVisibility(View.GONE);
						mListViewSegment.setVisibility(View.GONE);
						mLinearLayoutSegment.setVisibility(View.GONE);
					}
				});
	}

	/**
	 * Rebuilds the clarity rows: an empty padding row, one row per available quality in
	 * compStreamQualityType order (marked paid when its first scheduling URI is paid), then
	 * another padding row. With STANDARD and HIGH_720P available, the rows are padding, HIGH_720P,
	 * STANDARD, padding. null yields only the two padding rows.
	 */
	protected void setClarityListView(Map<StreamQualityType, VideoStreamItem> streamItemMap) {

		mListClarity = new ArrayList<ClarityItem>();
		ClarityItem mEmptyClarityItem = new ClarityItem("", false);
		mListClarity.add(mEmptyClarityItem);
		if (streamItemMap != null) {
			for (String key : compStreamQualityType) {
				for (StreamQualityType type : streamItemMap.keySet()) {
					if (key.equals(type.name())) {
						ClarityItem mClarityItem = null;
						boolean isPay = (streamItemMap
								.get(type).getSchedulingUriCollection().get(0))
								.getIsPay();
						if (isPay) {
							mClarityItem = new ClarityItem(
									StreamQualityType
											.getStreamQualityTypeName(type),
									true);
						} else {
							mClarityItem = new ClarityItem(
									StreamQualityType
											.getStreamQualityTypeName(type),
									false);
						}
						mListClarity.add(mClarityItem);
					}
				}
			}
		}

		// Finds the current quality among the real rows; with STANDARD current in the example
		// above this gives 2. If absent, the loop ends with index equal to the size and row 1 is
		// chosen. The trailing padding row is added only after this search.
		int index = 0;
		for (index = 1; index < mListClarity.size(); index++) {

			if (StreamQualityType
					.getStreamQualityTypeName(mCurrentStreamQualityType)
					.equals(mListClarity.get(index).getClarityType())) {
				currentClarityPosition = index;
				break;
			}
		}
		if (index == mListClarity.size()) {
			currentClarityPosition = 1;
		}

		ClarityItem mEmptyClarityItem2 = new ClarityItem("", false);
		mListClarity.add(mEmptyClarityItem2);

		mClarityAdapter = new ClarityAdapter(mContext, mListClarity,
				currentClarityPosition);
		mListViewClarity.setAdapter(mClarityAdapter);
		mListViewClarity
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					// Closes the panel and shows the spinner. A paid row switches only if
					// validateVipStream allows it, and is then remembered so a login or purchase
					// broadcast can continue the switch. A free row switches directly.
					@Override
					public void onItemClick(AdapterView<?> parext, View view,
							int position, long id) {
						mRightContainer.setVisibility(View.GONE);
						mListViewClarity.setVisibility(View.GONE);
						mLinearLayoutClarity.setVisibility(View.GONE);
						showBuffering(true);
						if ((mListClarity.get(position)).isPayItem()) {
							StreamQualityType type = StreamQualityType
									.getStreamQualityTypeByName((mListClarity
											.get(position)).getClarityType());
							if (validateVipStream(type)) {
								changeStreamQuality(type);
								mTextViewClrity.setText((mListClarity
										.get(position)).getClarityType());
								currentClarityPosition = position;
								mIsChangeStreamQualityInterrupt = true;
								mStreamQualityInfoInterrupt = type;
							}
						} else {
							changeStreamQuality(StreamQualityType
									.getStreamQualityTypeByName((mListClarity
											.get(position)).getClarityType()));
							mTextViewClrity.setText((mListClarity
									.get(position)).getClarityType());
							currentClarityPosition = position;
						}
					}
				});
	}

	/**
	 * Manual toggle that clears the auto flag of the target orientation so the sensor does not
	 * flip it straight back; ignored while locked.
	 */
	public void changeScreenOrientation() {
		if (mLockOrientent){
			return;
		}
		if (mCurrentOrientation == Configuration.ORIENTATION_PORTRAIT) {
			mIsAutoLandscape = false;
			setLandscapeLayout();
		} else if (mCurrentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
			mIsAutoPortrait = false;
			setPortrainLayout();
		}
	}

	public void enableTitleBar(boolean isShow) {
		if (isShow) {
			mLayoutTopTitleContainer.setVisibility(View.VISIBLE);
		} else {
			mLayoutTopTitleContainer.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Switches quality using the cached metadata, without fetching again. It returns false with no
	 * metadata, for the current quality, or for a quality missing from the metadata; the current
	 * type and saved preference are updated before that last check. On success, the new item gets
	 * the media type and station channel, and the player is prepared again. The position loop
	 * restarts for VOD, and the change is reported.
	 */
	public boolean changeStreamQuality(StreamQualityType type) {
		boolean changed = false;
		if (null == mCurrentMetadata) {
			logger.warn("changeStreamQuality()，因没有获取到节目及码流信息，无法切换。");
			return false;
		}
		if (type == mCurrentStreamQualityType) {
			return changed;
		}

		StreamQualityType oldQuality = mCurrentStreamQualityType;
		mCurrentStreamQualityType = type;

		// Only these five qualities are persisted as the last choice for
		// LastSelectedQualityStrategy; HIGH_1080P3M and any others are not.
		if ((type.equals(StreamQualityType.FAST))
				|| (type.equals(StreamQualityType.FLUENT))
				|| (type.equals(StreamQualityType.STANDARD))
				|| (type.equals(StreamQualityType.HIGH_DEFINITION))
				|| (type.equals(StreamQualityType.HIGH_720P))) {
			Context mainContext = mContext.getApplicationContext();
			mainContext.getSharedPreferences(
					LastSelectedQualityStrategy.STREAM_QUALITYKEY, Context.MODE_PRIVATE)
					.edit()
					.putString(LastSelectedQualityStrategy.STREAM_QUALITYPRE,
							StreamQualityType.getStreamQualityTypeName(type))
					.commit();// 存储码流类型
		}

		logger.info("changeStreamQuality(), " + oldQuality + " -> " + type);
		if (!mCurrentMetadata.getAvailableQualifiedStreamItems()
				.containsKey(type)) {
			logger.warn(mContext.getResources().getString(
					R.string.streamtype_not_support)
					+ ":" + type.toString());
			return changed;
		}
		changed = true;
		VideoStreamItem streamItem = mCurrentMetadata
				.getAvailableQualifiedStreamItems().get(type);
		streamItem.setType(mPlayRequest.getMediaType());
		mCurrentStreamItem = streamItem;
		mCurrentStreamItem.setQualityName(type.name());
		if (mCurrentStreamItem.getType() == VideoStreamItemType.STATION) {
			mCurrentStreamItem.setStationChannelEname(mChannelEname);
		}
		mChangeStreamItemQualityCount++;
		((VideoStreamItemPrivate) mCurrentStreamItem)
				.setChangeStreamItemQualityCount(mChangeStreamItemQualityCount);
		if ((type.equals(StreamQualityType.FAST))
				|| (type.equals(StreamQualityType.FLUENT))
				|| (type.equals(StreamQualityType.STANDARD))
				|| (type.equals(StreamQualityType.HIGH_DEFINITION))
				|| (type.equals(StreamQualityType.HIGH_720P))) {
			Context mainContext = mContext.getApplicationContext();
			mainContext.getSharedPreferences(
					LastSelectedQualityStrategy.STREAM_QUALITYKEY, Context.MODE_PRIVATE)
					.edit()
					.putString(LastSelectedQualityStrategy.STREAM_QUALITYPRE,
							StreamQualityType.getStreamQualityTypeName(type))
					.commit();// 存储码流类型
		}
		logger.info("Retrieved metedata from facade server, after parse it, will set to VideoPlayer to playback!");

		if (mCurrentVideoType == VideoStreamItemType.VOD) {
			// Carries the current VOD position over: switching at 120,000 ms gives the new item
			// 120,000 ms as its last interrupt position.
			long lastPlayPosition = mVideoPlayer.getCurrentPlayPosition();
			((VideoStreamItemPrivate) mCurrentStreamItem)
					.setLastInterruptPosition(lastPlayPosition);
		}
		mVideoPlayer.setDisplaySurfaceView(mSurfaceView);
		initReportRequest(true);
		mVideoPlayer.initReport(reportRequest);
		mVideoPlayer.prepare(mCurrentStreamItem);

		mHandlerPlayPosition.removeCallbacks(mRunnablePostPlayPosition);
		if (mCurrentStreamItem.getType() == VideoStreamItemType.VOD) {
			mHandlerPlayPosition.post(mRunnablePostPlayPosition);
		}
		mAnalyticsReportHelp.reportStreamQualityChange(
				(VideoStreamItemPrivate) mVideoPlayer.getCurrentStreamItem(),
				oldQuality, type);
		return changed;
	}

	/**
	 * Also stored so later portrait layouts keep the choice.
	 */
	public void enableBackButton(boolean isShow) {
		showBackButton = isShow;
		if (isShow) {
			mBtnBack.setVisibility(View.VISIBLE);
		} else {
			mBtnBack.setVisibility(View.GONE);
		}
	}

	public void enableShareButton(boolean isShow) {
		if (isShow) {
			mBtnShare.setVisibility(View.VISIBLE);
		} else {
			mBtnShare.setVisibility(View.GONE);
		}
	}

	/**
	 * Overrides the flag that startSensor and stopSensor manage; onSensorChanged ignores samples
	 * while it is false.
	 */
	public void enableChangeScreenOrientation(boolean isEnable) {
		mIsCanChangeScreenOrientation = isEnable;
	}

	public void setBackView(int id) {
		mBtnBack.setImageResource(id);
	}

	public boolean isPlaying() {
		return mVideoPlayer != null ? mVideoPlayer.isPlaying() : false;
	}

	/**
	 * Returns true when it consumed back by leaving landscape, and false in portrait so the host
	 * handles it.
	 */
	public boolean onBackPressed() {
		boolean ret = false;
		if (mCurrentOrientation != Configuration.ORIENTATION_PORTRAIT) {
			mIsAutoPortrait = false;
			setPortrainLayout();
			ret = true;
		}
		return ret;
		
	}

	/**
	 * The edit button's visibility is the on/off state. Toggling flips it, persists the closed
	 * flag in the player_danmu preferences and reports the new open state to the listener.
	 */
	private void onDanmakuSwitchStateChange() {
		if (mBtnDanmakuEdit.getVisibility() == View.GONE) {
			mBtnDanmakuSwitch
					.setBackgroundResource(R.color.letv_color_ffbc0c);
			mBtnDanmakuEdit.setVisibility(View.VISIBLE);
			SharedPreferences sharedPreferences = (mContext.getApplicationContext())
					.getSharedPreferences("player_danmu", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putBoolean("isDanmuClosed", false);
			isDanmuClosed = false;
			editor.commit();
		} else if (mBtnDanmakuEdit.getVisibility() == View.VISIBLE) {
			mBtnDanmakuSwitch
					.setBackgroundResource(R.drawable.player_bg_img_clarity);
			mBtnDanmakuEdit.setVisibility(View.GONE);
			SharedPreferences sharedPreferences = (mContext.getApplicationContext())
					.getSharedPreferences("player_danmu", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putBoolean("isDanmuClosed", true);
			isDanmuClosed = true;
			editor.commit();
		}
		if (mOnDanmakuStateChangedListener != null) {
			mOnDanmakuStateChangedListener
					.onDanmakuStateChanged(mBtnDanmakuEdit.getVisibility() == View.VISIBLE);
		}
	}

	private boolean mIsEnableDanmaku = false;

	public View getDanmakuContainerView() {
		return mDanmakuContainerView;
	}

	/**
	 * Shows the switch only when enabled and in landscape, restoring the saved closed state
	 * (default open); otherwise it hides both buttons. setPortrainLayout also hides them on every
	 * switch to portrait.
	 */
	public void enableDanmaku(boolean isEnable) {
		mIsEnableDanmaku = isEnable;
		if (isEnable
				&& mCurrentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
			mBtnDanmakuSwitch.setVisibility(View.VISIBLE);
			if (mIsEnableDanmaku) {
				SharedPreferences sharedPreferences = (mContext
						.getApplicationContext()).getSharedPreferences(
						"player_danmu", Context.MODE_PRIVATE);
				isDanmuClosed = sharedPreferences.getBoolean("isDanmuClosed",
						false);
				if (isDanmuClosed) {
					mBtnDanmakuSwitch
							.setBackgroundResource(R.drawable.player_bg_img_clarity);
					mBtnDanmakuEdit.setVisibility(View.GONE);
				} else {
					mBtnDanmakuSwitch
							.setBackgroundResource(R.color.letv_color_ffbc0c);
					mBtnDanmakuEdit.setVisibility(View.VISIBLE);
				}
			}
		} else {
			mBtnDanmakuSwitch.setVisibility(View.GONE);
			mBtnDanmakuEdit.setVisibility(View.GONE);
		}
	}

	/**
	 * Stores the system brightness on a 0-1 scale as RecordBrightness and in
	 * mDefautlSystemBrightness: 128 of 255 gives about 0.502. With isCustom false, it first resets
	 * the gesture brightness to -1 so setSystemParaments falls back to the system value. Any
	 * exception leaves the previous values in place.
	 */
	public static void getSystemScreenBrightess(Context context,
			boolean isCustom) {
		try {
			if (!isCustom) {
				(context.getApplicationContext())
						.getSharedPreferences("BrightnessName", Context.MODE_PRIVATE).edit()
						.putFloat("CustomRecordBrightness", -1).commit();
			}
			int screenBrightness = Settings.System.getInt(
					context.getContentResolver(),
					Settings.System.SCREEN_BRIGHTNESS);
			mDefautlSystemBrightness = screenBrightness / 255.0f;
			(context.getApplicationContext())
					.getSharedPreferences("BrightnessName", Context.MODE_PRIVATE).edit()
					.putFloat("RecordBrightness", mDefautlSystemBrightness)
					.commit();
		} catch (Exception e) {

		}
	}

	private MemberAuthenView mMemberAuthenView;

	/**
	 * Adds the member overlay to the host container after the inflated player layout, filling the
	 * container, in the orientation current at creation.
	 */
	private void initMemberAuthenView() {
		mMemberAuthenView = new MemberAuthenView(mContext, mIsAutoPortrait, false);
		mMemberAuthenView.init(mCurrentOrientation == Configuration.ORIENTATION_PORTRAIT);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		mMemberAuthenView.setLayoutParams(layoutParams);
		mContainerView.addView(mMemberAuthenView);
	}
	@SuppressWarnings("unused")
	private void refreshLogingTips(boolean isLogin) {
		if (mMemberAuthenView != null) {
			mMemberAuthenView.setIsLogin(isLogin);
		}
	}

	@SuppressWarnings("unused")
	private void showBottomMemberTip(boolean isShow, boolean isPpStream) {
		if (mMemberAuthenView != null) {
			mMemberAuthenView.showBottomMemberTip(isShow, isPpStream);
		}
	}

	private void showCenterMemberTip(boolean isShow, boolean isShowPreviewFinished) {
		if (mMemberAuthenView != null) {
			mMemberAuthenView.showCenterMemberTip(isShow, isShowPreviewFinished);
		}
	}

	boolean mIsLogin = false;

	private void setUserLoginState(boolean isLogin) {
		mIsLogin = isLogin;
		log("setLogin isLogin " + isLogin + " - " + mMemberAuthenView);
		if (mMemberAuthenView != null) {
			mMemberAuthenView.setIsLogin(isLogin);
		}
	}

	private void log(String info) {
		Log.d("ghc---", "ViewControl +" + info);
	}

	@SuppressWarnings("unused")
	private void setStreamName(String streamName) {
		if (mMemberAuthenView != null) {
			mMemberAuthenView.setStreamName(streamName);
		}
	}

	@SuppressWarnings("unused")
	private void setPreviewTime(int nperiod) {
		if (mMemberAuthenView != null) {
			mMemberAuthenView.setPreviewTime(nperiod);
		}
	}

	public void switchMemberViewOrientation(boolean isPort) {
		if (mMemberAuthenView != null) {
			mMemberAuthenView.switchOrientation(isPort);
		}
	}

	/**
	 * check whether the current stream can be played by the user
	 */
	private boolean validateVipUser() {
		// Decides from the first scheduling URI whether the stream just chosen may start. If it
		// cannot play, the centre tip shows and false is returned. A logged-in non-VIP user or a
		// guest on a preview gets true and a started preview clock, with mPreviewRemain = preend -
		// curTime (300 - 120 = 180 s). A guest without a preview gets the bottom tip and false.
		// Logged-in users otherwise get true.
		boolean isAllow = true;
		mMemberAuthenView.setIsLogin(AppInterfaceService.mAppServicesImpl
				.isLogin());
		if (!mCurrentStreamItem
				.getSchedulingUriCollection().get(0).canPlay()) {
			showCenterMemberTip(true, true);
			isAllow = false;
		} else if ((AppInterfaceService.mAppServicesImpl.isLogin() && !AppInterfaceService.mAppServicesImpl
				.isLeSportVip())
				&& (mCurrentStreamItem
						.getSchedulingUriCollection().get(0).isPre())) {
			mPreviewRemain = mCurrentStreamItem
					.getSchedulingUriCollection().get(0).getPreend()
					- mCurrentStreamItem
							.getSchedulingUriCollection().get(0).getCurTime();
			mPreviewStartTimePoint = 0;
			setPreviewTime((int) (mCurrentStreamItem
					.getSchedulingUriCollection().get(0).getPreend() - mCurrentStreamItem
					.getSchedulingUriCollection().get(0).getPrestart()));
			mMemberAuthenView.showBottomMemberTip(true, false);
			isAllow = true;
			previewStart();
		} else if (!AppInterfaceService.mAppServicesImpl.isLogin()) {
			if (mCurrentStreamItem
					.getSchedulingUriCollection().get(0).isPre()) {
				mPreviewRemain = mCurrentStreamItem
						.getSchedulingUriCollection().get(0).getPreend()
						- mCurrentStreamItem
								.getSchedulingUriCollection().get(0)
								.getCurTime();
				mPreviewStartTimePoint = 0;
				setPreviewTime((int) (mCurrentStreamItem
						.getSchedulingUriCollection().get(0).getPreend() - mCurrentStreamItem
						.getSchedulingUriCollection().get(0).getPrestart()));
				mMemberAuthenView.showBottomMemberTip(true, false);
				isAllow = true;
				previewStart();
			} else {
				mMemberAuthenView.showBottomMemberTip(true, false);
				isAllow = false;
			}
		}
		return isAllow;
	}

	/**
	 * validate is vip stream
	 * 
	 * @param type
	 *            the stream quality to switch to
	 * @return whether the stream may be played
	 */
	private boolean validateVipStream(StreamQualityType type) {
		// Gate for switching to a paid quality from the clarity list, and VIP users always pass.
		// For others, a stream that cannot play shows the bottom tip, stops the player and
		// restarts the current request after 10 s, returning false. A paid preview starts the
		// preview clock and returns true, and anything else shows the bottom tip and returns
		// false.
		boolean isAllow = true;
		if (AppInterfaceService.mAppServicesImpl.isLogin()
				&& AppInterfaceService.mAppServicesImpl.isLeSportVip()) {
			isAllow = true;
		} else {
			VideoStreamItem streamItem = mCurrentMetadata
					.getAvailableQualifiedStreamItems().get(type);
			mMemberAuthenView.setStreamName(StreamQualityType
					.getStreamQualityTypeName(type));
			mMemberAuthenView.setIsLogin(AppInterfaceService.mAppServicesImpl
					.isLogin());
			if (!streamItem.getSchedulingUriCollection().get(
					0).canPlay()) {
				mMemberAuthenView.showBottomMemberTip(true, true);
				mVideoPlayer.stop();
				vipPlayerNone();
				isAllow = false;
			} else if ((AppInterfaceService.mAppServicesImpl.isLogin() && !AppInterfaceService.mAppServicesImpl
					.isLeSportVip())
					|| !AppInterfaceService.mAppServicesImpl.isLogin()) {
				if (streamItem
						.getSchedulingUriCollection().get(0).isPre()
						&& streamItem
								.getSchedulingUriCollection().get(0)
								.getIsPay()) {
					mPreviewRemain = streamItem
							.getSchedulingUriCollection().get(0).getPreend()
							- streamItem
									.getSchedulingUriCollection().get(0)
									.getCurTime();
					mPreviewStartTimePoint = 0;
					setPreviewTime((int) (streamItem
							.getSchedulingUriCollection().get(0).getPreend() - streamItem
							.getSchedulingUriCollection().get(0).getPrestart()));
					mMemberAuthenView.showBottomMemberTip(true, true);
					isAllow = true;
					previewStart();
				} else {
					mMemberAuthenView.hideCenterMemberTip();
					mMemberAuthenView.showBottomMemberTip(true, true);
					isAllow = false;
				}
			}
		}
		return isAllow;
	}

	/**
	 * Ends a preview: stops the player, clears the start time so mRunnablePreview stops, and shows
	 * the centre member tip.
	 */
	private void previewEnd() {
		logger.info("previewEnd");
		mVideoPlayer.stop();
		mPreviewStartTimePoint = 0;
		showCenterMemberTip(true, true);
	}

	/**
	 * Replaces any pending restart with one 10 s from now.
	 */
	private void vipPlayerNone() {
		mHandlerPlayer.removeCallbacks(mVipPlayerNone);
		mHandlerPlayer.postDelayed(mVipPlayerNone, 1000 * 10);
	}

	/**
	 * Starts the preview clock and the once-a-second check, removing a previous check first so
	 * only one runs.
	 */
	private void previewStart() {
		logger.info("previewStart, " + mPreviewRemain);
		mPreviewStartTimePoint = System.currentTimeMillis();
		showBottomMemberTip(true, false);
		mHandlerPlayer.removeCallbacks(mRunnablePreview);
		mHandlerPlayer.postDelayed(mRunnablePreview, 1000);
	}

	/**
	 * Clears the pending flag and tips, then applies the quality saved when the paid row was
	 * picked.
	 */
	public void coninueChangeStream() {
		mIsChangeStreamQualityInterrupt = false;
		mMemberAuthenView.hideBottomMemberTip();
		mMemberAuthenView.hideCenterMemberTip();
		changeStreamQuality(mStreamQualityInfoInterrupt);
	}
}
