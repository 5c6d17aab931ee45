/*
 * Shows a narrow panel at the right edge of the screen for sharing a player item to Sina Weibo,
 * WeChat friends, WeChat Moments or the in-app community. The ShareData and title type come from
 * the launching intent; each button's listener then builds platform parameters and calls ShareSDK
 * with this activity as the PlatformActionListener. ShareSDK results arrive in onComplete, onError
 * or onCancel, which pass them through UIHandler to handleMessage with arg1 set to 1, 2 or 3. A
 * completed Weibo action then opens ShareSinaActivity, and its result decides whether this panel
 * closes.
 */
package com.ralreren.albatross.share;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.ralreren.albatross.R;
import com.ralreren.albatross.activity.BaseActivity;
import com.ralreren.albatross.activity.mine.ShareSinaActivity;
import com.ralreren.albatross.utils.RaceRouter;
import com.ralreren.albatross.utils.ShareEnvUtils;
import com.ralreren.albatross.utils.StringUtils;
import com.ralreren.albatross.utils.ToastUtils;
import com.ralreren.albatross.utils.user.UserUtils;
import com.mob.tools.utils.UIHandler;

import java.util.HashMap;

public class PlayerShareDialog extends BaseActivity implements Handler.Callback, PlatformActionListener {

	private String logTag = "PlayerShareDialog";
	
	/**
	 * Result extra checked in onActivityResult; when it is true, the panel stays open after
	 * returning from ShareSinaActivity.
	 */
	public static String sinaCancelKey = "sina_cancel";
	int screenWidth;
	/**
	 * Fraction of the screen width used for the panel, so a 1080-pixel-wide screen gives
	 * (int)(0.36 × 1080) = 388 pixels.
	 */
	private final float widthRatio = 0.36F;
	ImageButton weiboButton;
	ImageButton friendsButton;
	ImageButton spaceButton;
	ImageButton weixinButton;
	TextView cancelView;
	private TextView communityView;
	private Context context;
	
	private SharedPreferences prefs;
	
	private ShareData shareData;
	private int shareTitleType;
	
	/**
	 * Never reassigned in this class, so both WeChat listeners always pick share type 6 rather
	 * than 4.
	 */
	private boolean useAltShareType = true;
	
	/**
	 * Fallback local image used when ShareData has no imageUrl; an empty value makes every
	 * image-based share fail with a toast.
	 */
	private String imagePath = "";
	
	/**
	 * Receives the code relayed by the three ShareSDK callbacks. On success (1), Weibo goes on to
	 * the Sina share screen while other platforms only toast. Failure (2) and cancel (3) toast and
	 * call setButtonsClickable(false), which makes the buttons clickable again.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		Platform platform = (Platform) msg.obj;
		switch (msg.arg1) {
            case 1: {
                if (platform.getName().equals(SinaWeibo.NAME)) {
                  launchSinaShare();
                } else {
                  ToastUtils.show(this, getString(R.string.shareSdk_successed));
                }
            }
            break;
            case 2: {
    			ToastUtils.show(this, getString(R.string.shareSdk_failed));
    			setButtonsClickable(false);
            }
            break;
            case 3: {
            	ToastUtils.show(this, "分享取消");
            	setButtonsClickable(false);
            }
            break;
            default:
            break;
		}
		return false;
	}
	
	/**
	 * Sizes and docks the window, opens the preferences used by the WeChat listeners, reads the
	 * intent extras and initialises ShareSDK.
	 */
	@Override
	public void initData2(Bundle savedInstanceState) {
		setHeaderBarEnabled(false);
		context = this;
		
		DisplayMetrics dm = this.getApplicationContext().getResources().getDisplayMetrics();
		screenWidth = dm.widthPixels;

		/* dialog at right */
		getWindow().setLayout((int) (widthRatio * screenWidth), ViewGroup.LayoutParams.MATCH_PARENT);  
		// Together with the layout call above, this keeps the panel at full height and pinned to
		// the right, leaving the rest of the screen uncovered for onTouchEvent to treat as
		// outside.
		getWindow().setGravity(Gravity.RIGHT);
		
		prefs = getSharedPreferences("wx_share_or_login", MODE_PRIVATE);
		
		loadShareData();
		
		ShareSDK.initSDK(this);
	}

	@Override
	public int getLayoutId() {
		return R.layout.showshare_video_view;
	}

	@Override
	public void findViews() {}

	@Override
	public void initViews(LayoutInflater inflater) {
    	
    	// Resolved once here; all three image-using listeners read this cached value later.
    	imagePath = ShareEnvUtils.getImagePath(this);
		weiboButton = (ImageButton) findViewById(R.id.weibo);
		weiboButton.setOnClickListener(new WeiboClickListener());
		
		friendsButton = (ImageButton) findViewById(R.id.friends);
		friendsButton.setOnClickListener(new MomentsClickListener());

		weixinButton = (ImageButton) findViewById(R.id.weixin);
		weixinButton.setOnClickListener(new WeixinClickListener());
		
		spaceButton = (ImageButton) findViewById(R.id.space);
		spaceButton.setOnClickListener(new SpaceClickListener());

		communityView = (TextView) findViewById (R.id.share_to_community);
		communityView.setOnClickListener (new CommunityClickListener ());

		cancelView = (TextView) findViewById(R.id.share_cancel);
		cancelView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * Without the extras, shareData stays null, which every listener treats as a failure, and
	 * shareTitleType defaults to 0.
	 */
	private void loadShareData() {
		if (getIntent() != null) {
			shareData = (ShareData) getIntent().getSerializableExtra("extra_share_data_player");
			shareTitleType = getIntent().getIntExtra("extra_share_title_type", 0);
		}
	}
	
	@Override
	public void setListeners() {}
	
	/**
	 * Restores clickability whenever the activity leaves the foreground, so buttons disabled
	 * during a hand-off to another app are usable again on return.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		setButtonsClickable(false);
	}
	
  /**
   * The type switch has no effect; every completion is posted as code 1 with the platform attached
   * so handleMessage can tell Weibo apart.
   */
  @Override
  public void onComplete(Platform platform, int i, HashMap<String, Object> stringObjectHashMap) {
    if (shareData != null) {
      switch (shareData.type) {
        case "0":
          break;
        default:
          break;
      }
    }
    Message msg = new Message();
    msg.arg1 = 1;
    msg.obj = platform;
    UIHandler.sendMessage(msg, this);
  }


  /**
   * Posts code 2 for handleMessage, then prints the stack trace.
   */
  @Override
  public void onError(Platform platform, int i, Throwable throwable) {
    Message msg = new Message();
    msg.arg1 = 2;
    msg.obj = platform;
    UIHandler.sendMessage(msg, this);
    throwable.printStackTrace();
  }

  /**
   * Posts code 3; handleMessage shows the cancel toast and makes the buttons clickable again.
   */
  @Override
  public void onCancel(Platform platform, int i) {
    Message msg = new Message();
    msg.arg1 = 3;
    msg.obj = platform;
    UIHandler.sendMessage(msg, this);

  }

	/**
	 * Passes the share data, a from-Sina marker and the title type to ShareSinaActivity under
	 * request code 1, which onActivityResult matches. With no data, it only shows the failure
	 * toast.
	 */
	private void launchSinaShare() {
		final Intent sinaShareIntent = new Intent(this, ShareSinaActivity.class);
		if (shareData != null) {
			sinaShareIntent.putExtra("extra_share_data", shareData);
			sinaShareIntent.putExtra("extra_from_sina", 1);
			sinaShareIntent.putExtra("extra_share_title_type", shareTitleType);
			startActivityForResult(sinaShareIntent, 1);
		} else {
			ToastUtils.show(PlayerShareDialog.this, getString(R.string.shareSdk_failed));
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Acts only on request 1 with result code 101. In that case the panel closes unless the
		// returned intent sets sinaCancelKey to true.
		if (requestCode == 1 && resultCode == 101) {
			if (!data.getBooleanExtra(sinaCancelKey, false)) {
				finish();
			}
		}
	}
	
	/**
	 * The argument works inversely: true makes all five share controls unclickable while a share
	 * is in progress, and false makes them clickable again.
	 */
	private void setButtonsClickable(boolean clickable) {
    if (clickable) {
      weiboButton.setClickable(false);
      friendsButton.setClickable(false);
      spaceButton.setClickable(false);
      weixinButton.setClickable(false);
      communityView.setClickable (false);

    } else {
      weiboButton.setClickable(true);
      friendsButton.setClickable(true);
      spaceButton.setClickable(true);
      weixinButton.setClickable(true);
      communityView.setClickable (true);

    }
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int top = findViewById(R.id.share_content).getTop();
		int pointY = (int) event.getY();
		int action = event.getAction();
		// Closes on finger-up above the share_content view's top edge, that is, in the transparent
		// area above the panel. Returning true consumes every touch that reaches the activity.
		if (action == MotionEvent.ACTION_UP && pointY < top) {
			finish();
		}
    return true;
  }
	
	class WeiboClickListener implements View.OnClickListener {
		
		@Override
		public void onClick(View v) {
			setButtonsClickable(true);
			// Weibo takes a two-step path: showUser reports through onComplete, and only then does
			// handleMessage start ShareSinaActivity, where the actual post is made.
			Platform platform = ShareSDK.getPlatform(SinaWeibo.NAME);
			platform.setPlatformActionListener(PlayerShareDialog.this); 
			platform.showUser(null);
		}
	}
	
	class MomentsClickListener implements View.OnClickListener {
		
		@Override
		public void onClick(View v) {
			// finish() only schedules the close, so the rest of this method still runs and the
			// share is started from a finishing activity.
			finish();
			setButtonsClickable(true);
			if (shareData == null) {
				ToastUtils.show(PlayerShareDialog.this, getString(R.string.shareSdk_failed));
				setButtonsClickable(false);
				return;
			}
			// Rewrites shareData.title in place, so any later user of shareData sees the decorated
			// title. For example, with type TYPE_I and title "Final", the result is "[示例运动]Final".
			// Types A to G get a hashtag prefix; types H and J and any unknown type replace the
			// title with fixed text.
			if (ShareHelper.APP_TAG.equals(shareData.title)) {
				shareData.title = new StringBuilder()
					.append("#示例运动APP上线啦#")
					.append(ShareHelper.APP_TAG)
					.append("示例运动").toString();
			} else {
				if ((shareTitleType == ShareConstants.TYPE_A) ||(shareTitleType == ShareConstants.TYPE_B) 
						|| (shareTitleType == ShareConstants.TYPE_C) || (shareTitleType == ShareConstants.TYPE_D)
						|| (shareTitleType == ShareConstants.TYPE_E) || (shareTitleType == ShareConstants.TYPE_F)
						|| (shareTitleType == ShareConstants.TYPE_G)) {
					shareData.title = new StringBuilder()
					.append("#示例运动#")
					.append(shareData.title).toString();
				} else if (ShareConstants.TYPE_H == shareTitleType) {
					shareData.title = new StringBuilder()
					.append("#示例运动APP#")
					.append("边看边赢大奖，万元球杆等你拿!").toString();
				} else if (ShareConstants.TYPE_I == shareTitleType) {
					shareData.title = new StringBuilder()
						.append("[示例运动]")
						.append(shareData.title).toString();
				} else if (ShareConstants.TYPE_J == shareTitleType){
					shareData.title = new StringBuilder()
						.append("示例运动:")
						.append("精彩竞猜等你来嗨").toString();
				} else {
					shareData.title = new StringBuilder()
					.append("#示例运动APP上线啦#")
					.append(ShareHelper.APP_TAG)
					.append("示例运动").toString();
				}
			}
			// Moments shares send an empty text, so only the title, image and URL reach WeChat.
			shareData.text = "";

			boolean wxInstalled = ShareEnvUtils.isWechatAvailable(context);
			WechatMoments.ShareParams wechatMoments = new WechatMoments.ShareParams();
			wechatMoments.setTitle(shareData.title);
			wechatMoments.setText(shareData.text);
			if (useAltShareType) {
				wechatMoments.setShareType(6);
			} else {
				wechatMoments.setShareType(4);
			}
			
			// Prefers the remote imageUrl and falls back to the cached local imagePath. If both
			// are empty, the method shows the failure toast, re-enables the buttons and returns
			// before any share.
			if (shareData.imageUrl != null && !StringUtils.isEmpty(shareData.imageUrl)) {
				wechatMoments.setImageUrl(shareData.imageUrl);
			} else if (StringUtils.isEmpty (imagePath)) {
				ToastUtils.show(PlayerShareDialog.this, getString(R.string.shareSdk_failed));
				setButtonsClickable(false);
				return ;
			} else {
				wechatMoments.setImagePath(imagePath);
			}
			wechatMoments.setUrl (shareData.shareUrl);
			Platform moments = ShareSDK.getPlatform(WechatMoments.NAME);
			moments.setPlatformActionListener(PlayerShareDialog.this); // 设置分享事件回调
			// The wx_is_share flag is written only when the WeChat client is available, just
			// before the share call. Otherwise the buttons are re-enabled and a client-unavailable
			// toast is shown.
			if (wxInstalled) {
				prefs.edit().putBoolean("wx_is_share", true).apply();
				moments.share(wechatMoments);
			} else {
				setButtonsClickable(false);
				ToastUtils.show(PlayerShareDialog.this, getString(R.string.wechat_client_inavailable));
			}
		}
	}

	class WeixinClickListener implements View.OnClickListener {
		
		@Override
		public void onClick(View v) {
			finish();
			setButtonsClickable(true);
			if (shareData == null) {
				ToastUtils.show(context, getString(R.string.shareSdk_failed));
				setButtonsClickable(false);
				return;
			}
			boolean wxInstalled = ShareEnvUtils.isWechatAvailable(context);
			// Same title rules as the Moments listener, except that the default branch puts "@"
			// before the app name.
			if (ShareHelper.APP_TAG.equals(shareData.title)) {
				shareData.title = new StringBuilder()
					.append("#示例运动APP上线啦#")
					.append(ShareHelper.APP_TAG)
					.append("示例运动").toString();
			} else {
				if ((shareTitleType == ShareConstants.TYPE_A) ||(shareTitleType == ShareConstants.TYPE_B) 
						|| (shareTitleType == ShareConstants.TYPE_C)|| (shareTitleType == ShareConstants.TYPE_D)
						|| (shareTitleType == ShareConstants.TYPE_E) || (shareTitleType == ShareConstants.TYPE_F)
						|| (shareTitleType == ShareConstants.TYPE_G)) {
					shareData.title = new StringBuilder()
					.append("#示例运动#")
					.append(shareData.title).toString();
				} else if (ShareConstants.TYPE_H == shareTitleType) {
					shareData.title = new StringBuilder()
					.append("#示例运动APP#")
					.append("边看边赢大奖，万元球杆等你拿!").toString();
				} else if (ShareConstants.TYPE_I == shareTitleType) {
					shareData.title = new StringBuilder()
						.append("[示例运动]")
						.append(shareData.title).toString();
				} else if (ShareConstants.TYPE_J == shareTitleType){
					shareData.title = new StringBuilder()
						.append("示例运动:")
						.append("精彩竞猜等你来嗨").toString();
				} else {
					shareData.title = new StringBuilder()
					.append("#示例运动APP上线啦#")
					.append(ShareHelper.APP_TAG)
					.append("@示例运动").toString();
				}
			}

			// Uses the already-rewritten title, so for TYPE_J the text becomes "示例运动:精彩竞猜等你来嗨"
			// followed by ":" and the original text. Every other type uses the app name alone.
			String content = "";
			if (ShareConstants.TYPE_J == shareTitleType) {
				content = shareData.title + ":" + shareData.text;
			} else {
				content = "示例运动";
			}

			shareData.text = content;
			Wechat.ShareParams wechat = new Wechat.ShareParams();
			
			if (useAltShareType) {
				wechat.setShareType(6);
			} else {
				wechat.setShareType(4);
			}
			wechat.setTitle(shareData.title);
			wechat.setText(shareData.text);
			if (shareData.imageUrl != null && !StringUtils.isEmpty(shareData.imageUrl)) {
				wechat.setImageUrl(shareData.imageUrl);
			} else if (StringUtils.isEmpty (imagePath)){
				ToastUtils.show(context, getString(R.string.shareSdk_failed));
				setButtonsClickable(false);
				return ;
			} else {
				wechat.setImagePath(imagePath);
			}
			wechat.setUrl (shareData.shareUrl);

			Platform friends = ShareSDK.getPlatform(Wechat.NAME);
			friends.setPlatformActionListener(PlayerShareDialog.this); // 设置分享事件回调
			
			// Same client check and preference flag as the Moments path, here for a share to a
			// WeChat chat.
			if (wxInstalled) {
				prefs.edit().putBoolean("wx_is_share", true).apply();
				friends.share(wechat);
			} else {
			  	setButtonsClickable(false);
			  	ToastUtils.show(context, getString(R.string.wechat_client_inavailable));
			}
		}
	}

	/**
	 * Attached to the space button in initViews but does nothing, so tapping that button has no
	 * effect.
	 */
	@Deprecated
	class SpaceClickListener implements View.OnClickListener {
		
		@Override
		public void onClick(View v) {}
	}

	class CommunityClickListener implements View.OnClickListener {

		@Override
		public void onClick (View view) {
			// checkLogin is called with true and must return true before anything else happens;
			// otherwise the click is ignored here.
			if (UserUtils.checkLogin (PlayerShareDialog.this, true)) {
				finish();
				setButtonsClickable(true);
				if (shareData != null) {
					Log.i (logTag, "mShareEntity:" + shareData.toString ());
					String shareType = ShareHelper.getShareChannel(shareData.type);
					// When there is no remote image, the local path is stored into
					// shareData.imageUrl itself, so the router receives a file path in that
					// argument.
					if (shareData.imageUrl == null || StringUtils.isEmpty (shareData.imageUrl)) {
					    if (StringUtils.isEmpty(imagePath)) {
					    	ToastUtils.show(PlayerShareDialog.this, getString(R.string.shareSdk_failed));
					    	setButtonsClickable(false);
					    	return;
					    } else {
					    	shareData.imageUrl = imagePath;
					    }
					}
					
					// Hands the link, the channel that ShareHelper derives from shareData.type,
					// the image and the title to the in-app share screen. No ShareSDK call or
					// callback is involved on this path.
					RaceRouter.openShare (context, shareData.link,
							shareType, shareData.imageUrl, shareData.title);
				} else {
					Log.i (logTag, "mShareEntity is null");
					ToastUtils.show(context, getString(R.string.shareSdk_failed));
				}
			}
		}
	}
}
