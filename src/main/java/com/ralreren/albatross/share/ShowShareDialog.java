/*
 * Shows a share sheet, as an activity, that sends the ShareData from its intent to WeChat friends,
 * WeChat Moments, Sina Weibo or the in-app comment screen. Setup reads the intent and the ShareSDK
 * platforms, greys out buttons whose client app is missing, and then attaches click listeners only
 * to buttons that are still clickable. Each share disables the buttons, hands parameters to
 * ShareSDK and registers this class as the listener. The SDK callbacks post a message with arg1
 * set to 1, 2 or 3 to the UI thread, where handleMessage closes the sheet, opens the Weibo screen
 * or re-enables the buttons. ShareSDK is started in initData2 and stopped in onDestroy.
 */
package com.ralreren.albatross.share;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.ralreren.albatross.R;
import com.ralreren.albatross.activity.BaseActivity;
import com.ralreren.albatross.activity.mine.ShareCommentActivity;
import com.ralreren.albatross.activity.mine.ShareSinaActivity;
import com.ralreren.albatross.utils.NetworkUtils;
import com.ralreren.albatross.utils.StringUtils;
import com.ralreren.albatross.utils.ClickUtils;
import com.mob.tools.utils.UIHandler;

import java.util.HashMap;

@Deprecated
public class ShowShareDialog extends BaseActivity implements Handler.Callback,
		PlatformActionListener {
	private ImageView cancelButton;
	private ImageButton weiboButton;
	private ImageButton friendsButton;
	private ImageButton weixinButton;
	private TextView communityText;
	private String logTag = getClass().getName();
	private Platform sinaPlatform;
	private Platform wechatPlatform;
	private Platform wechatMomentsPlatform;
	private ShareData shareData;
	/**
	 * Origin page from the extra_from intent extra, defaulting to 0; the value 1 forces
	 * non-webpage sharing.
	 */
	private int shareFrom;
	/**
	 * Picks the WeChat share type in both WeChat methods; loadShareData sets it.
	 */
	private boolean shareAsWebpage = true;
	private String wechatPackage = "com.tencent.mm";
	private String weiboPackage = "com.sina.weibo";
	private String imagePath = "";

	@Override
	public boolean handleMessage(Message msg) {
		// msg.obj carries the Platform set by onComplete, onError or onCancel; a message without
		// one is ignored.
		Platform platform = (Platform) msg.obj;
		if (platform == null) {
			return true;
		}
		switch (msg.arg1) {
		// sdk分享成功
		case 1:
			// A Weibo success does not finish the sheet, because shareToWeibo only asked for the
			// user profile; the post continues in ShareSinaActivity. Other platforms show a toast
			// and close.
			if (platform.getName().equals(SinaWeibo.NAME)) {
				shareToSina();//简单分享完成之后跳转到新浪分享页面
			}else{
				Toast.makeText(this, "分享成功", Toast.LENGTH_SHORT).show();
				finish();
			}
			break;
		case 2: // 分享失败
			Toast.makeText(this, getString(R.string.shareSdk_failed) + "--", Toast.LENGTH_SHORT)
					.show();
			// Passing false re-enables the buttons, since the flag is inverted, so the user can
			// retry after a failure or a cancel.
			setButtonsClickable(false);
			break;
		case 3: // 分享被取消
			setButtonsClickable(false);
			break;
		}
		return false;
	}

	@Override
	public void initData2(final Bundle savedInstanceState) {
		setNetDisconnectEnabled(false);
		// 初始化ShareSDK
		ShareSDK.initSDK(this);
		// disableUninstalledPlatforms and every share method read these fields, so they must be
		// set before initViews runs.
		sinaPlatform = ShareSDK.getPlatform(SinaWeibo.NAME);
		wechatPlatform = ShareSDK.getPlatform(Wechat.NAME);
		wechatMomentsPlatform = ShareSDK.getPlatform(WechatMoments.NAME);
		loadShareData();
		Log.i(logTag, wechatMomentsPlatform.getName());
	}

	@Override
	public int getLayoutId() {
		return R.layout.showshare_dialog;
	}

	@Override
	public void findViews() {
		cancelButton = (ImageView) findViewById(R.id.share_cancel);
		weiboButton = (ImageButton) findViewById(R.id.weibo);
		friendsButton = (ImageButton) findViewById(R.id.friends);
		weixinButton = (ImageButton) findViewById(R.id.weixin);
		communityText = (TextView) findViewById(R.id.share_to_community);
	}

	@Override
	public void initViews(LayoutInflater inflater) {
		// The translucent status bar flag exists only from API 19.
		if (Build.VERSION.SDK_INT >= 19) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		// Must run before setListeners, so buttons made unclickable here never get a listener.
		disableUninstalledPlatforms();
	}

	@Override
	public void setListeners() {
		cancelButton.setOnClickListener(this);
		communityText.setOnClickListener(this);
		// Platform buttons get a listener only if they are still clickable; cancel and community
		// always get one.
		setClickListenerIfClickable(weiboButton);
		setClickListenerIfClickable(friendsButton);
		setClickListenerIfClickable(weixinButton);
		Log.i(logTag, "weixin剋点击" + weixinButton.isClickable());
	}

	private void setClickListenerIfClickable(View view) {
		if (view != null && view.isClickable()) {
			view.setOnClickListener(this);
		}
	}

	private void loadShareData() {
		if (getIntent() != null) {
			shareData = (ShareData) getIntent().getSerializableExtra("extra_share_data");
			//得到分享内容来源于哪个面的
			shareFrom = getIntent().getIntExtra("extra_from", 0);
			// Origin 1, or a type of -1, 4, 11, 12 or 13, turns webpage mode off. Anything else,
			// including null shareData, keeps it on. For example, extra_from 0 with type "4" gives
			// false.
			if(shareFrom== 1){
				shareAsWebpage = false;
			}else {
				if (shareData != null && (shareData.type.equals("-1") || shareData.type.equals("4") || shareData.type.equals("11")
						|| shareData.type.equals("12") || shareData.type.equals("13"))) {
					shareAsWebpage = false;
				} else {
					shareAsWebpage = true;
				}
				//判断图片的可用性，不可用时清空图片地址
				if(shareData != null){
					// The URL check runs on its own thread, keeping network I/O off the UI thread.
					// A failed check nulls imageUrl, which sends the WeChat methods to the
					// imagePath fallback.
					new Thread(new Runnable() {
						@Override
						public void run() {
							if(!NetworkUtils.isUrlAvailable(shareData.imageUrl)){
								shareData.imageUrl = null;
							}
						}
					}).start();
				}
			}
		}
	}

	private void disableUninstalledPlatforms() {
		// 禁止未安装微信的用户用微信分享
		if (isClientInstalled(wechatMomentsPlatform)) {
			if (!ClickUtils.isAppInstalled(this, wechatPackage)) {
				Log.i(logTag, "未安装微信客户端");
				friendsButton.setImageDrawable(getResources().getDrawable(
						R.mipmap.me_logon_image_pyq_pre));
				friendsButton.setClickable(false);
			}
		}
		if (isClientInstalled(wechatPlatform)) {
			if (!ClickUtils.isAppInstalled(this, wechatPackage)) {
				Log.i(logTag, "未安装微信客户端");
				weixinButton.setImageDrawable(getResources().getDrawable(
						R.mipmap.me_logon_image_weixin_pre));
				weixinButton.setClickable(false);
			}
		}
		// 禁止未安装微博的用户用微博分享
		if (isPlatformAvailable(sinaPlatform)) {
			if (!ClickUtils.isAppInstalled(this, weiboPackage)) {
				Log.i(logTag, "未安装微博客户端");
				weiboButton.setImageDrawable(getResources().getDrawable(
						R.mipmap.me_logon_image_weibo_pre));
				weiboButton.setClickable(false);
			}
		}
	}

	@Override
	public void onClick(View view) {
		super.onClick(view);
		switch (view.getId()) {
		case R.id.share_to_community:
			shareToComment();
			break;
		case R.id.weibo:
			shareToWeibo();
			break;
		case R.id.friends:
			shareToWechatMoments();
			break;
		case R.id.weixin:
			shareToWechat();
			break;
		case R.id.share_cancel:
			closeDialog();
			break;
		}
	}

	private void closeDialog() {
		finish();
	}

	/**
	 * Asks for the user's Weibo profile instead of posting; the post itself happens in
	 * ShareSinaActivity once onComplete arrives.
	 */
	private void shareToWeibo() {
		if (isPlatformAvailable(sinaPlatform)) {
			setButtonsClickable(true);

			sinaPlatform.setPlatformActionListener(this);
			sinaPlatform.showUser(null);
		}
	}

	private void shareToWechatMoments() {

		// With null shareData the tap does nothing and the buttons stay enabled. Title and text
		// both come from buildShareTitle.
		if (isPlatformAvailable(wechatMomentsPlatform) && shareData != null) {
			setButtonsClickable(true);
			WechatMoments.ShareParams sp = new WechatMoments.ShareParams();
			sp.setTitle(buildShareTitle());
			sp.setText(buildShareTitle());
			if (shareAsWebpage) {
				sp.setShareType(6);
			} else {
				sp.setShareType(4);
			}
			// Image choice goes remote URL first, then local imagePath. With neither, a failure
			// toast shows, the buttons re-enable and nothing is shared.
			if(shareData.imageUrl != null && !StringUtils.isEmpty(shareData.imageUrl)){
				sp.setImageUrl(shareData.imageUrl );
			}else {
				if(!StringUtils.isEmpty(imagePath)){
					sp.setImagePath(imagePath);
				}else {
					Toast.makeText(this, getString(R.string.shareSdk_failed), Toast.LENGTH_SHORT)
							.show();
					setButtonsClickable(false);
					return;
				}
			}

			sp.setUrl(shareData.url);

			wechatMomentsPlatform.share(sp);
			wechatMomentsPlatform.setPlatformActionListener(this);
		}
	}

	private void shareToWechat() {
		// Same flow as Moments, except that title and text come straight from shareData instead of
		// the bracketed title.
		if (isPlatformAvailable(wechatPlatform) && shareData != null) {
			setButtonsClickable(true);
			Wechat.ShareParams sp = new Wechat.ShareParams();
			if (shareAsWebpage) {
				sp.setShareType(6);
			} else {
				sp.setShareType(4);
			}
			sp.setTitle(shareData.title);
			sp.setText(shareData.text);
			if(shareData.imageUrl != null && !StringUtils.isEmpty(shareData.imageUrl)){
				sp.setImageUrl(shareData.imageUrl );
			}else {
				if(!StringUtils.isEmpty(imagePath)){
					sp.setImagePath(imagePath);
				}else {
					Toast.makeText(this, getString(R.string.shareSdk_failed), Toast.LENGTH_SHORT)
							.show();
					setButtonsClickable(false);
					return;
				}
			}
			sp.setUrl(shareData.url);
			wechatPlatform.share(sp);
			wechatPlatform.setPlatformActionListener(this);
		}
	}

	/**
	 * Passes shareData on to ShareCommentActivity under the same extra key, then closes the sheet;
	 * with no shareData nothing happens.
	 */
	private void shareToComment() {
		if (shareData != null) {
			Intent commentShareIntent = new Intent(this,
					ShareCommentActivity.class);
			commentShareIntent.putExtra(
					"extra_share_data",
					shareData);
			startActivity(commentShareIntent);
			finish();
		}

	}

	// 格式：[栏目]标题
	private String buildShareTitle() {
		// Example: text "News" and title "Rain" give "【News】Rain"; an empty text gives "Rain".
		StringBuilder sb = new StringBuilder();
		if (shareData == null) {
			return null;
		}
		if (shareData.text != null
				&& !StringUtils
						.isEmpty(shareData.text)) {
			sb.append("【").append(shareData.text).append("】")
					.append(shareData.title);
		} else {
			sb.append(shareData.title);
		}
		return sb.toString();
	}

	/**
	 * Only checks that ShareSDK returned a platform object.
	 */
	private boolean isPlatformAvailable(Platform platform) {
		return platform != null;
	}

	/**
	 * Weibo counts as installed only when the SDK device info ShareByAppClient is "true" and an
	 * activity in com.sina.weibo resolves an image SEND intent. Unknown names give false.
	 */
	private boolean isClientInstalled(Platform platform) {
		boolean isClientInstalled = true;
		String platformName = platform.getName();
		if ("Wechat".equals(platformName)
				|| "WechatMoments".equals(platformName)

				|| "WechatFavorite".equals(platformName)) {
			// Wechat平台 （“Wechat”），微信好友
			// WechatMoments平台 （“WechatMoments”），微信朋友圈
			// WechatFavorite平台 （“WechatFavorite”），微信收藏

			isClientInstalled = true;
		} else if ("SinaWeibo".equals(platformName)) {
			// SinaWeibo平台 （“SinaWeibo”），新浪微博

			if ("true".equals(platform.getDevinfo("ShareByAppClient"))) {
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setPackage("com.sina.weibo");
				intent.setType("image/*");
				PackageManager pm = platform.getContext().getPackageManager();
				ResolveInfo ri = pm.resolveActivity(intent, 0);
				if (ri == null) {
					isClientInstalled = false;
				} else {
					isClientInstalled = true;
				}
			} else {
				isClientInstalled = false;
			}
		} else {
			isClientInstalled = false;
		}

		return isClientInstalled;
	}

	@Override
	public void onComplete(Platform platform, int action,
			HashMap<String, Object> arg2) {
		// Each callback posts through UIHandler so that toasts and view changes run in
		// handleMessage on the UI thread.
		Message msg = Message.obtain();
		msg.arg1 = 1;
		msg.obj = platform;
		UIHandler.sendMessage(msg, this);
	}

	@Override
	public void onError(Platform platform, int action, Throwable t) {
		Message msg = Message.obtain();
		msg.arg1 = 2;
		msg.obj = platform;
		UIHandler.sendMessage(msg, this);
		t.printStackTrace();
	}

	@Override
	public void onCancel(Platform platform, int action) {
		Message msg = Message.obtain();
		msg.arg1 = 3;
		msg.obj = platform;
		UIHandler.sendMessage(msg, this);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A release above the top of share_content closes the sheet; every touch is consumed.
		int topHeight = findViewById(R.id.share_content).getTop();
		int pointY = (int) event.getY();
		if (event.getAction() == MotionEvent.ACTION_UP
				&& pointY < topHeight) {
			finish();
		}
		return true;
	}

	/**
	 * The flag is inverted: true turns off every control that is currently clickable. False
	 * turns back on the community control and the buttons whose client is installed.
	 */
	private void setButtonsClickable(boolean flag) {
		// Example: with WeChat missing, friendsButton is unclickable and the package check fails,
		// so passing false leaves it off.
		if (weiboButton.isClickable() || (!flag && ClickUtils.isAppInstalled(this, weiboPackage))) {
			weiboButton.setClickable(!flag);
		}

		if (friendsButton.isClickable() || (!flag && ClickUtils.isAppInstalled(this, wechatPackage))) {
			friendsButton.setClickable(!flag);
		}

		if (weixinButton.isClickable() || (!flag && ClickUtils.isAppInstalled(this, wechatPackage))) {
			weixinButton.setClickable(!flag);
		}

		if (communityText.isClickable() || !flag) {
			communityText.setClickable(!flag);
		}
	}

	/**
	 * Runs after the Weibo profile request succeeds. It starts ShareSinaActivity for a result with
	 * request code 1 and extra_from_sina 1. Without shareData, only a failure toast appears and
	 * the sheet stays open.
	 */
	private void shareToSina() {
		Intent intent = new Intent(this, ShareSinaActivity.class);
		if (shareData != null) {
			intent.putExtra("extra_share_data",
					shareData);
			intent.putExtra("extra_from_sina", 1);
			startActivityForResult(intent, 1);
		} else {
			Toast.makeText(this, getString(R.string.shareSdk_failed), Toast.LENGTH_SHORT).show();
		}
	}


	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with initSDK in initData2.
		ShareSDK.stopSDK();
	}

}
