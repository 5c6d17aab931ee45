/*
 * Runs the launch screen: it shows a splash image, fetches the current launch ads and either shows
 * one with a countdown or moves straight on. handleArguments reads the cached ad list and moves to
 * the next index in turn. The network response then keeps that list and index or replaces them,
 * and saves the result back to the cache. onFinished calls showAdOrSkip, and the countdown thread,
 * a skip tap or an ad tap then leave the screen. The jumped flag makes sure only the first exit
 * starts an activity.
 */
package com.ralreren.albatross.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.reflect.TypeToken;
import com.ralreren.albatross.ApiUrls;
import com.ralreren.albatross.R;
import com.ralreren.albatross.activity.base.BaseActivity;
import com.ralreren.albatross.entity.HttpRespNorListEntity;
import com.ralreren.albatross.entity.LauncherEntity;
import com.ralreren.albatross.json.GsonUtils;
import com.ralreren.albatross.utils.ACache;
import com.ralreren.albatross.utils.DateUtils2;
import com.ralreren.albatross.utils.HttpUtils;
import com.ralreren.albatross.utils.LogUtils;
import com.ralreren.albatross.utils.NetworkUtils2;
import com.ralreren.albatross.utils.PermissionUtil;
import com.ralreren.albatross.utils.image.ImageCompressor;
import com.ralreren.albatross.utils.image.ImageConfig;
import com.ralreren.albatross.utils.image.ImageLoader2;
import com.ralreren.albatross.utils.login.SharedPrefs;

import org.xutils.common.Callback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 启动页
 */

public class SplashActivity extends BaseActivity implements View.OnClickListener, Runnable {


	private ImageView splashView;
	private SimpleDraweeView posterView;
	private TextView skipView;

	private Handler handler;
	private Thread countdownThread;
	private org.xutils.common.Callback.Cancelable requestHandle;

	private List<LauncherEntity> launcherList;
	private int countdown = 3;
	private int adPosition = 0;
	/**
	 * Set only by the ad request callbacks and read in showAdOrSkip to choose between showing an
	 * ad and leaving at once.
	 */
	private boolean hasAd = Boolean.FALSE;
	private boolean counting;
	/**
	 * Guards both exits. goToMain and openAdTarget set it, so a later countdown end or tap does
	 * not start a second activity.
	 */
	private boolean jumped = Boolean.FALSE;
	private ACache cache;

	@Override
	public void handleArguments(Bundle bundle) {
		setUseTitleBar(false);
		disableFitsSystemWindows();
		loadCachedAds();
	}

	@Override
	public int getLayoutId() {
		return R.layout.layout_splash;
	}

	@Override
	public void initViews() {
		splashView = (ImageView) findViewById(R.id.splash);
		posterView = (SimpleDraweeView) findViewById(R.id.poster);
		skipView = (TextView) findViewById(R.id.tv_skip);
	}

	@Override
	public void initData2(LayoutInflater inflater) {
		fetchSplashAds();
	}

	@Override
	public void initListeners() {
		// The countdown thread cannot touch views, so it posts what=1 with the remaining seconds
		// in arg1, and this UI-thread handler writes them into the skip label.
		handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
					case 1:
						skipView.setText(getString(R.string.countdown_tips, msg.arg1));
						break;
				}
			}
		};

		// Created here but started only in showAdView, which therefore depends on this method
		// having run first.
		countdownThread = new Thread(this);
	}

	/**
	 * On first launch the cache is not read and adPosition stays 0. Otherwise the saved index
	 * moves one step forward and wraps at the end: index 2 of a 3-item list gives 0, and index 0
	 * gives 1.
	 */
	private void loadCachedAds() {
		this.cache = ACache.get(this);

		launcherList = new ArrayList<>();
		if (!isFirstLaunch()) {
			String cachedAdsStr = cache.getString("data_ad");
			HttpRespNorListEntity<LauncherEntity> cachedAds = GsonUtils.fromJson2(cachedAdsStr, new TypeToken<HttpRespNorListEntity<LauncherEntity>>(){}.getType());
			if (cachedAds != null && cachedAds.getData() != null) launcherList.addAll(cachedAds.getData());
			adPosition = cache.getInt("pos_ad");
			// With an empty cached list, size() - 1 is -1, so index 0 becomes 1. The response
			// handler resets it, because the sizes differ or get(0) throws.
			if (adPosition != launcherList.size() - 1) {
				adPosition = adPosition + 1;
			} else {
				adPosition = 0;
			}
		}
	}

	/**
	 * Time the request started, used only to log how long the request took.
	 */
	long startTime;

	private void fetchSplashAds() {
		startTime = System.currentTimeMillis();

		HashMap<String, String> map = new HashMap<>();
		map.put("type", "BOOTDIAGRAM");

		requestHandle = HttpUtils.request(ApiUrls.launchScreensUrl, map, new Callback.CommonCallback() {
			@Override
			public void onSuccess(Object result) {
				handleResponse((String) result);
			}

			public void handleResponse(final String response) {
				HttpRespNorListEntity<LauncherEntity> data = GsonUtils.fromJson2(response, new TypeToken<HttpRespNorListEntity<LauncherEntity>>(){}.getType());

				// Keeps published ads whose end time has not passed and whose start time is not in
				// the future. A code other than 1 or an unreadable reply leaves the cached list,
				// index and hasAd as they are.
				if (data != null && data.getCode() == 1) {
					List<LauncherEntity> list = new ArrayList<>();
					for (LauncherEntity ad : data.getData()) {
						if (ad.isPublished() && !DateUtils2.isPast(ad.getEndTime()) && !DateUtils2.isFuture(ad.getStartTime())) {
							list.add(ad);
						}
					}
					// Keeps the cached list and its advanced index only when the new list has the
					// same length and the same first image URL. Otherwise it takes the new list
					// and starts again from index 0.
					if (launcherList.size() != list.size()) {
						launcherList.clear();
						launcherList.addAll(list);
						adPosition = 0;
					} else {
						try {
							if (!launcherList.get(0).getImageUrl().equals(list.get(0).getImageUrl())) {
								launcherList.clear();
								launcherList.addAll(list);
								adPosition = 0;
							}
						} catch (Exception e) {
							adPosition = 0;
						}

					}
					if (!launcherList.isEmpty()) {
						// A non-positive showSeconds keeps the default of 3 seconds, and the skip
						// label keeps its layout text until the first tick.
						if (launcherList.get(adPosition).getShowSeconds() > 0) {
							countdown = launcherList.get(adPosition).getShowSeconds();
							skipView.setText(getString(R.string.countdown_tips, countdown));
						}
						ImageLoader2.getInstance().load(SplashActivity.this,
								new ImageConfig.Builder()
										.setUrl(launcherList.get(adPosition).getImageUrl())
										.setDraweeView(posterView)
										.build());
						hasAd = Boolean.TRUE;
						// The cache is written off the UI thread; it saves the filtered list and
						// the index that was shown.
						new Thread(new Runnable() {
							@Override
							public void run() {
								// Wrapped in a data object so that loadCachedAds can read it back
								// with the same response type.
								cache.put("data_ad", "{\"data\":" + GsonUtils.toJson2(launcherList) + "}");
								cache.put("pos_ad", adPosition);
							}
						}).start();
					} else {
						hasAd = Boolean.FALSE;
					}
				}
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				hasAd = Boolean.FALSE;
			}

			@Override
			public void onCancelled(Callback.CancelledException cex) {
			}

			// Runs after success or error. A cancelled request, as in onDestroy, stops here so
			// that a destroyed screen does not navigate.
			@Override
			public void onFinished() {
				if (requestHandle != null && requestHandle.isCancelled()) {
					return;
				}
				LogUtils.d("~~~~~get splash img time = " + (System.currentTimeMillis() - startTime));
				showAdOrSkip();
			}
		});
	}

	private void showAdOrSkip() {
		if (hasAd) {
			showAdView();
		} else {
			goToMain();
		}
	}

	private void showAdView() {
		splashView.setVisibility(View.GONE);
		posterView.setVisibility(View.VISIBLE);
		skipView.setVisibility(View.VISIBLE);
		posterView.setOnClickListener(this);
		skipView.setOnClickListener(this);
		// A thread cannot be started twice, so a finished one is replaced before start, and a
		// running one is left to continue.
		if (!countdownThread.isAlive()) {
			counting = true;
			if (countdownThread.getState() == Thread.State.TERMINATED) {
				countdownThread = new Thread(this);
			}
			countdownThread.start();
		}
	}

	/**
	 * Counts down one second per tick and posts each new value. For example, a countdown of 3
	 * posts 2 after one second and 1 after two. It then sees 1, waits 100 ms and leaves through
	 * goToMain, about 2.1 seconds in all. Clearing counting, as onDestroy does, ends the loop at
	 * its next check.
	 */
	@Override
	public void run() {

		while (counting) {
			if (countdown > 1) {
				countdown--;
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				Message msg = Message.obtain();
				msg.what = 1;
				msg.arg1 = countdown;
				handler.sendMessage(msg);
			} else {
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				counting = false;
				goToMain();
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Drops taps that NetworkUtils2.isFastClick reports as too quick after a previous one.
		if(NetworkUtils2.isFastClick()){
			return;
		}
		switch (v.getId()) {
			case R.id.poster:
				openAdTarget();
				break;
			case R.id.tv_skip:
				goToMain();
				break;
		}
	}

	/**
	 * Synchronized because it can run both on the countdown thread and from UI clicks. Together
	 * with jumped, this means only one activity is started. On first launch it may request
	 * permissions and then opens the guide instead of the main screen.
	 */
	private synchronized void goToMain() {
		if (!jumped) {
			jumped = true;
			if (isFirstLaunch() && PermissionUtil.needsPermissionRequest()) {
				new PermissionUtil(this).requestPermissions();
			}
			LogUtils.d("~~~~~goto MainActivity time = "+System.currentTimeMillis());
			startActivity(new Intent(this, isFirstLaunch() ? GuideActivity.class : MainActivity.class));
			finish();
		}
	}

	private boolean isFirstLaunch() {
		// With no stored value this reports a first launch, so the cache is skipped and the guide
		// is shown.
		return SharedPrefs.getBoolean2(this, "file_user_data", "first_into", true);
	}

	/**
	 * Tapping an ad of type "kong" does nothing, and the countdown keeps running. Other types open
	 * the main screen with ad_type. The web type also passes the resource URL, and match and
	 * teaching pass the resource ID as ad_id.
	 */
	private void openAdTarget() {
		String type = launcherList.get(adPosition).getResourceType();
		if(!"kong".equals(type)) {//坑位跳过
			jumped = true;
			Intent intent = new Intent(this, MainActivity.class);
			intent.putExtra("ad_type", type);
			switch (type) {
				case "web": //网页
					intent.putExtra("ad_id", launcherList.get(adPosition).getResourceUrl());
					break;
				case "match": //赛事
				case "teaching":
					intent.putExtra("ad_id", launcherList.get(adPosition).getResourceID());
					break;
			}
			startActivity(intent);
			finish();
		}
	}

	@Override
	public void onDestroy() {
		// Cancelling makes onFinished return early, and clearing counting lets the countdown loop
		// stop without navigating.
		if (requestHandle != null && !requestHandle.isCancelled()) {
			requestHandle.cancel();
		}
		ImageCompressor.release(splashView);
		ImageCompressor.release(posterView);
		counting = false;
		super.onDestroy();
	}
}
