/*
 * Shows a video player above a three-page tab pager for one learning video or one album. The
 * intent's "id" or "teachingId" extra is saved to PlaybackPreferences, which also records whether
 * album mode is on. One PlayerViewController wraps the player container and gets every lifecycle,
 * configuration and back-press event from the activity. The detail, news and comments fragments
 * are held in one list that the pager adapter reads, and the adapter picks each tab title by
 * fragment type. Other code switches the playing video by sending what 100 or 101 to
 * messageHandler; 101 also saves the id and passes it on to the detail fragment.
 */
package com.ralreren.albatross.activity.learning;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.ralreren.airjordanplayer.data.VideoStreamItem;
import com.ralreren.airjordanplayer.ui.PlayRequest;
import com.ralreren.airjordanplayer.ui.PlayerViewController;
import com.ralreren.airjordanplayer.ui.VideoPlayerSetting;
import com.ralreren.airjordanplayer.ui.data.AlbumsItem;
import com.ralreren.albatross.R;
import com.ralreren.albatross.activity.BaseActivity;
import com.ralreren.albatross.custom.PagerSlidingTabStrip;
import com.ralreren.albatross.entity.learn.TeachingAlbumEntity;
import com.ralreren.albatross.fragment.BaseFragment;
import com.ralreren.albatross.fragment.BaseFragmentV1;
import com.ralreren.albatross.fragment.learning.LearningDetailFragment;
import com.ralreren.albatross.fragment.learning.LearningNewsFragment;
import com.ralreren.albatross.news.CommentsFragment;
import com.ralreren.albatross.share.ShareUtils;
import com.ralreren.albatross.utils.user.PlaybackPreferences;

import java.util.ArrayList;
import java.util.List;

public class LearningDetailActivity extends BaseActivity {

    private String tag = "LearningDetailsActivity";
    private RelativeLayout noLiveView;
    public String contentId;//视频资源id
    public String teachingId;//专辑ID
    private RelativeLayout playerContainer;
    private BaseFragment newsFragment;
    private BaseFragment detailFragment;
    private BaseFragmentV1 commentsFragment;
    private PagerSlidingTabStrip tabStrip;
    private ViewPager viewPager;
    private List<Fragment> fragments;
    private PagerAdapter pagerAdapter;
    public TeachingAlbumEntity album;
    private boolean teachingMode=false;

    private VideoPlayerSetting playerSetting;
    private PlayerViewController playerController;
    /**
     * Never reassigned in this class, so every PlayRequest built in messageHandler is a VOD
     * request.
     */
    private VideoStreamItem.VideoStreamItemType videoType=VideoStreamItem.VideoStreamItemType.VOD;

    @Override
    public void initData2(Bundle savedInstanceState) {
        setHeaderBarEnabled(false);
        contentId = getIntent().getStringExtra("id");
        teachingId=getIntent().getStringExtra("teachingId");
        // A non-empty "id" selects single-video mode and saves that id. A null or empty "id"
        // selects album mode and saves teachingId, even when it is null too. For example,
        // "id"="123" gives saveVideoId("123") and album mode false.
        if(contentId != null && !contentId.isEmpty())
        {
            teachingMode=false;
            PlaybackPreferences.saveVideoId(LearningDetailActivity.this, contentId);
            PlaybackPreferences.setAlbumMode(LearningDetailActivity.this,false);
        }
        else {
            PlaybackPreferences.setAlbumMode(LearningDetailActivity.this,true);
            PlaybackPreferences.saveTeachingId(LearningDetailActivity.this,teachingId);

        }


        Log.i(tag,"id="+contentId+",teachingid="+teachingId);
    }

    @Override
    public int getLayoutId() {
        return R.layout.race_details;
    }

    @Override
    public void findViews() {
        playerContainer = (RelativeLayout) findViewById(R.id.videoplayer_container);
        tabStrip = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        viewPager = (ViewPager) findViewById(R.id.pager);
        noLiveView = (RelativeLayout) findViewById(R.id.no_live);
    }

    @Override
    public void initViews(LayoutInflater layoutInflater) {
        // Auto-rotate is turned on before the controller is built because the setting object is
        // passed into its constructor.
        playerSetting = new VideoPlayerSetting(LearningDetailActivity.this);
        playerSetting.setEnableRotateAutomatically(true);
        // playerContainer is assigned in findViews, so that must have run before this.
        playerController = new PlayerViewController(playerContainer, LearningDetailActivity.this,
                playerSetting);
        initPlaceholder();
        initFragments();
        // Styling runs after initFragments, once setViewPager has bound the strip to the pager.
        initTabStyle();
    }

    @Override
    public void setListeners() {
        playerController.setPlayerButtonClickListener(new PlayerViewController.PlayerButtonClickListener() {
            @Override
            public void onBackClick() {
                // Playback is stopped before finish so the player does not keep running while the
                // activity closes.
                playerController.stop();
                LearningDetailActivity.this.finish();
            }

            @Override
            public void onDanmakuEditClick() {

            }

            @Override
            public void onShareClick(VideoStreamItem.VideoStreamItemType type, String videoId, RelativeLayout shareItemsContainerview) {
                // The stream type goes to ShareUtils as its string form, together with the video
                // id from the player.
                ShareUtils.share((Context) LearningDetailActivity.this, videoId, type.toString());
            }

            @Override
            public void onUserLoginClick() {

            }

            @Override
            public void onBecomeVipUserClick() {

            }
        });
        playerController.setOnAlbumsItemStateChangedListener(new PlayerViewController.OnAlbumItemStateChangedListener() {
            @Override
            public void onAlbumsItemStateChanged(AlbumsItem albumsItem, PlayerViewController.AlbumItemState state) {
                // Shows the album item's title and its new state in a long toast.
                Toast.makeText(LearningDetailActivity.this,
                        "专辑item播放状态变化: " + albumsItem.getTitle() + ", " + state.toString(),
                        Toast.LENGTH_LONG).show();
            }
        });
        playerController.setOnPlayStateChangedListener(new PlayerViewController.OnPlayStateChangedListener() {
            @Override
            public void onVideoPlayComplete(String currentVideoId) {
                Toast.makeText(LearningDetailActivity.this, "播放完成：" + currentVideoId, Toast.LENGTH_LONG).show();
            }
        });
    }

    private void initPlaceholder() {
    }

    private void initFragments() {
        Bundle args = new Bundle();
        // In album mode there is no video id, so the album id keys the episode and comment ids.
        String commentKey = (contentId != null && !contentId.isEmpty()) ? contentId : teachingId;
        // String.valueOf turns a null key into "null", so with neither extra set the ids become
        // "null" and "video_null". With contentId "123" they are "123" and "video_123".
        args.putString("key_EpisodeId", String.valueOf(commentKey));
        args.putString("extra_comment_id", "video_" + commentKey);
        args.putBoolean("extra_has_commment_count", false);
        args.putBoolean("extra_hide_commment", false);
        args.putString("extra_comment_catogory", "race_comment");
        commentsFragment = new CommentsFragment();
        commentsFragment.setArguments(args);
        Log.i(tag,"KEY_COMMENT_ID="+"video_" + commentKey );
        newsFragment = new LearningNewsFragment();
        detailFragment = new LearningDetailFragment();
        fragments = new ArrayList<Fragment>();
        // The order of adds sets the tab order: detail at 0, news at 1, comments at 2.
        fragments.add(detailFragment);
        fragments.add(newsFragment);
        fragments.add(commentsFragment);

        // The adapter reads the fragments field, so the list must be filled before setAdapter.
        pagerAdapter = new RaceDetailAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        tabStrip.setVisibility(View.VISIBLE);
        tabStrip.setViewPager(viewPager);
        tabStrip.setAllCaps(false);
        // With three pages, a limit of 2 keeps every page alive from any position, so no fragment
        // is recreated on swipe.
        viewPager.setOffscreenPageLimit(2);
    }

    private void initTabStyle() {
        tabStrip.setTextSize(14);
        tabStrip.setTextColor(getResources().getColor(R.color.race_tab_unchecked));
        tabStrip.setSelectedTextColor(getResources().getColor(R.color.race_tab_checked));
        tabStrip.setDividerWidth(0);
        // Expanding makes the tabs share the strip's full width, and a zero divider width removes
        // the gaps between them.
        tabStrip.setShouldExpand(true);
    }



    @Override
    protected void onPause() {
        super.onPause();
        // The player is paused and resumed with the activity, so video stops while the screen is
        // hidden.
        playerController.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        playerController.resume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // super.onDestroy runs first, then the controller releases its player.
        playerController.destroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Passes the new configuration on, so the player can adapt its own views, for example
        // after an auto-rotation.
        playerController.onConfigurationChanged(newConfig);
    }

    @Override
    public void onBackPressed() {
        // When the controller reports that it handled the press, the activity stays open.
        // Otherwise playback stops and the activity finishes.
        if(!playerController.onBackPressed()) {
            super.onBackPressed();
            playerController.stop();
            finish();
        }
    }



    /**
     * Pages come from the activity's shared fragments list. FragmentPagerAdapter keeps each
     * fragment instance in the FragmentManager once it has been created.
     */
    public class RaceDetailAdapter extends FragmentPagerAdapter {

        public RaceDetailAdapter(FragmentManager fm) {
            super(fm);


        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }



        @Override
        public int getCount() {
            // Returns 0 when the list is null, so the pager has no pages until initFragments has
            // built it.
            return (fragments == null) ? 0 : fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            Log.i(tag,String.valueOf(position));
            Log.i(tag,fragments.get(position).getClass().getName());
            // Titles are chosen by instanceof, not by position, so reordering the list keeps each
            // title with its fragment. A fragment of any other type gets a null title.
            if (fragments.get(position) instanceof CommentsFragment) {
                return getString(R.string.race_comment);

            } else if (fragments.get(position) instanceof LearningDetailFragment) {
                return getString(R.string.race_competition);
            } else if (fragments.get(position) instanceof LearningNewsFragment) {
                return getString(R.string.race_news);
            }
            return null;
        }
    }
    /**
     * Handler() with no Looper binds to the thread that builds the activity, so these cases run on
     * the main thread.
     */
    public Handler messageHandler= new Handler()
    {

        @Override
        public void handleMessage(Message msg) {

            super.handleMessage(msg);

            if(msg!=null||msg.getData()!=null) {
                switch(msg.what) {


                    // What 100 plays the bundle's "videoId" and "resourceName" without saving the
                    // id.
                    case 100:

                        Log.i(tag,"CHANGEVIDEOID");

                        PlayRequest playRequest=new PlayRequest((String)msg.getData().get("videoId"),(String) msg.getData().get("resourceName"),"", videoType);
                        playerController.startToPlay(playRequest);

                        break;
                    case 101:
                        // Saves the id so PlaybackPreferences follows the video now playing.
                        // String.valueOf stores "null" when the key is missing, while the
                        // PlayRequest gets a real null.
                        PlaybackPreferences.saveVideoId(LearningDetailActivity.this, String.valueOf(msg.getData().get("videoId")));
                        PlayRequest playRequest2=new PlayRequest((String)msg.getData().get("videoId"),(String) msg.getData().get("resourceName"),"", videoType);
                        playerController.startToPlay(playRequest2);
                        // A new Message is built because msg is still in use by this handler and
                        // cannot be sent again.
                        Message msg4=Message.obtain();
                        Bundle b=new Bundle();
                        b.putString("videoId",(String)msg.getData().get("videoId"));
                        msg4.what=102;
                        msg4.setData(b);
                        // getFragments lists the fragments now added to the manager. Every
                        // LearningDetailFragment among them is sent what 102 with the new videoId.
                        List<Fragment> fs= getSupportFragmentManager().getFragments();

                        for(Fragment fragment:fs) {
                            if (fragment instanceof LearningDetailFragment) {
                                ((LearningDetailFragment) fragment).handler.sendMessage(msg4);
                            } else if (fragment instanceof LearningNewsFragment) {

                            }
                        }
                        Log.i(tag,String.valueOf(fs.size()));
                        break;

                }
            }
        }
    };

}
