/*
 * Binds community feed entries into a multi-layout RecyclerView and turns taps on their rows into
 * navigation, follow, like, republish and delete actions. Every incoming list first passes through
 * assignItemTypes, which stamps each entity with a numeric item type; the constructor maps those
 * numbers to layouts. convert hands each row to bindItem, which fills the type-specific part and
 * then calls bindAuthorInfo for the shared header, message text, location, likes and comments.
 * Each bind creates a fresh ItemClickHandler holding the row's data index, and a follow click
 * records that index in followPosition for markUserFollowed to use later.
 */
package com.ralreren.albatross.adapter.community;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.ralreren.airjordanplayer.utils.LogOut;
import com.ralreren.albatross.ApiUrls;
import com.ralreren.albatross.App;
import com.ralreren.albatross.R;
import com.ralreren.albatross.account.UserCenterPrefs;
import com.ralreren.albatross.activity.community.PhotoPreviewActivity;
import com.ralreren.albatross.activity.community.RecommendTopicActivity;
import com.ralreren.albatross.activity.teaching.challenge.TeachingChallengeActivity;
import com.ralreren.albatross.callback.RecordCallback;
import com.ralreren.albatross.callback.RecordIntCallback;
import com.ralreren.albatross.custom.community.BetterRecyclerView;
import com.ralreren.albatross.custom.community.CommentTextView;
import com.ralreren.albatross.custom.community.TagLayout;
import com.ralreren.albatross.db.XDbManager;
import com.ralreren.albatross.entity.community.CommunityEntity;
import com.ralreren.albatross.entity.community.LikeBean;
import com.ralreren.albatross.entity.community.Share;
import com.ralreren.albatross.entity.community.ThumbnailImageBean;
import com.ralreren.albatross.entity.community.Topic;
import com.ralreren.albatross.entity.personal.CommentEntity;
import com.ralreren.albatross.entity.user.UserBean;
import com.ralreren.albatross.utils.ActivityNavigator;
import com.ralreren.albatross.utils.AnalyticsUtil;
import com.ralreren.albatross.utils.CloudUrlUtils;
import com.ralreren.albatross.utils.DateUtils2;
import com.ralreren.albatross.utils.DensityUtils;
import com.ralreren.albatross.utils.NetworkUtils2;
import com.ralreren.albatross.utils.StringUtil;
import com.ralreren.albatross.utils.ToastUtils;
import com.ralreren.albatross.utils.CommunityPublisher;
import com.ralreren.albatross.utils.image.ImageConfig;
import com.ralreren.albatross.utils.image.ImageLoader2;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;
import com.yqritc.recyclerviewflexibledivider.VerticalDividerItemDecoration;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Also serves as the long-press listener for the comment lists built in bindAuthorInfo, through
 * onRecord.
 */
public class CommunityListAdapter extends BaseMultiItemQuickAdapter<CommunityEntity,BaseViewHolder> implements RecordIntCallback {

    /**
     * One shared decoration instance; bindAuthorInfo removes it before adding it again, so a
     * recycled comment list never ends up holding it twice.
     */
    private HorizontalDividerItemDecoration commentDivider;
    /**
     * Shared the same way as commentDivider, but for the horizontal multi-photo strip in bindItem.
     */
    private VerticalDividerItemDecoration photoDivider;
    /**
     * Data index, without header rows, of the last row whose follow button was tapped while an
     * activity was present; markUserFollowed reads it.
     */
    private int followPosition;

    /**
     * True only when the constructor gets followType "FOLLOW"; the follow button is then hidden on
     * every row.
     */
    private boolean followOnly=false;
    /**
     * These four paging and source values are only stored by setPagingParams.
     */
    private int pageIndex;
    private int pageSize;
    private String sourceId;
    private String sourceName;
    /**
     * Gates the likes and comments block in bindAuthorInfo; setNewData and addData set it back to
     * true.
     */
    private boolean showSocialInfo = true;

    /**
     * Both like icons are loaded once in the constructor and shared by every row's like counter.
     */
    private Drawable likeIconNormal = null;
    private Drawable likeIconPressed = null;

    /**
     * May be null; follow and like taps then do nothing, and comment lists fall back to the user
     * id in UserCenterPrefs.
     */
    private TeachingChallengeActivity activity;

    private int currentPage = 1;
    /**
     * Used only when a failed post is deleted from the retry panel.
     */
    private XDbManager database;

    //根据动态类型设置列表条目类型
    private static List<CommunityEntity> assignItemTypes(List<CommunityEntity> list) {
        // Stays null for a null input, so the caller gets null rather than an empty list; the
        // entities themselves are updated in place, not copied.
        List<CommunityEntity> newList = null;
        if (list != null) {
            newList = new ArrayList<>();
            for (CommunityEntity entity : list) {
                // A string switch on a null type throws NullPointerException, so every entity must
                // carry a type.
                switch (entity.getType()) {
                    case "TEXT":
                    case "TEXT_IMAGE":
                        entity.setItemType(2);
                        newList.add(entity);
                        break;
                    case "SHARING":
                        // Shared entries are split by the shared content type: SHARING with
                        // TEACHING becomes 4, with NEWS becomes 3, with QUIZZES becomes 6, and
                        // with an unlisted type falls back to 3.
                        Share share = entity.getSharedItem();
                        switch (share.getContentType()) {
                            case "TEACHING":
                            case "MATCH":
                                entity.setItemType(4);
                                newList.add(entity);
                                break;
                            case "NEWS":
                            case "IMAGESET":
                            case "LIFESHOW":
                            case "SHARE_MOMENT":
                            case "H5SHARE_MATCH":
                                entity.setItemType(3);
                                newList.add(entity);
                                break;
                            case "QUIZZES":
                                entity.setItemType(6);
                                newList.add(entity);
                                break;
                            default:
                                entity.setItemType(3);
                                newList.add(entity);
                        }
                        break;
                    case "SHORTVIDEO":
                        entity.setItemType(5);
                        newList.add(entity);
                        break;
                    case "RECOMMEND_USER":
                        entity.setItemType(7);
                        newList.add(entity);
                        break;
                    case "RECOMMEND_MOMENT":
                        entity.setItemType(9);
                        newList.add(entity);
                        break;
                    case "EMPTY_FOLLOW":
                        entity.setItemType(8);
                        newList.add(entity);
                        break;
                    case "RECOMMEND_TOPIC":
                        entity.setItemType(10);
                        newList.add(entity);
                        break;
                    // Unlisted top-level types fall back to the plain layout 2, so no entity is
                    // dropped and the output keeps the input's order and length.
                    default:
                        entity.setItemType(2);
                        newList.add(entity);
                        break;
                }
            }
        }
        return newList;
    }

    /**
     * followType "FOLLOW" turns on followOnly; activity may be null, in which case App.instance
     * serves as the context.
     */
    public CommunityListAdapter(TeachingChallengeActivity activity, List<CommunityEntity> datas, String followType) {
        // The list must be typed before the superclass sees it, and the super call has to come
        // first, which is why assignItemTypes is static.
        super(assignItemTypes(datas));
        // Types 3 and 4 share one layout; 7 to 10 get layouts here but bindItem binds nothing for
        // them.
        addItemType(2, R.layout.community_normal_list_item);
        addItemType(3, R.layout.community_share_list_item);
        addItemType(4, R.layout.community_share_list_item);
        addItemType(6, R.layout.community_share_quiz_list_item);
        addItemType(5, R.layout.community_shortvideo_list_item);
        addItemType(7, R.layout.community_recommend_user_list_item);
        addItemType(8, R.layout.community_nofollow_list_item);
        addItemType(9, R.layout.community_recommend_moment_list_item);
        addItemType(10, R.layout.community_recommend_topic);
        // Overrides the context the superclass holds, so every resource lookup and navigation call
        // below uses the activity when one is given.
        mContext = activity == null ? App.instance : activity;
        this.activity = activity;
        commentDivider = new HorizontalDividerItemDecoration.Builder(mContext).sizeResId(R.dimen.community_comment_divider_height).build();
        photoDivider = new VerticalDividerItemDecoration.Builder(mContext).sizeResId(R.dimen.community_divider_height).build();
        likeIconNormal = ContextCompat.getDrawable(mContext, R.mipmap.community_ic_like_nor);
        likeIconPressed = ContextCompat.getDrawable(mContext, R.mipmap.community_ic_like_pre);
        // Compared constant-first, so a null followType simply leaves followOnly false.
        this.followOnly = "FOLLOW".equals(followType);
        if (database == null) database = XDbManager.getInstance();
    }


    /**
     * Every row goes straight to bindItem; the item type was fixed earlier by assignItemTypes.
     */
    @Override
    protected void convert(BaseViewHolder baseViewHolder, CommunityEntity communityEntity) {
        bindItem(baseViewHolder, communityEntity);
    }

    /**
     * Picks the work from the holder's view type, which comes from the item type assigned in
     * assignItemTypes; types 3 to 6 need a shared item or thumbnail, otherwise the row is left
     * unbound.
     */
    protected void bindItem(BaseViewHolder holder, CommunityEntity object) {
        if (object == null) return;

        // Created per bind, so its captured data index always matches the entity being bound now.
        final ItemClickHandler clickHandler = new ItemClickHandler(holder);

        switch (holder.getItemViewType()) {
            case 2:
                bindAuthorInfo(holder, object, clickHandler);
                holder.getView(R.id.layout_root_normal).setOnClickListener(clickHandler);

                // Zero photos hide the photo area; one photo uses a single sized image; two or
                // more use a horizontal strip.
                List<ThumbnailImageBean> photos = object.getThumbnailUris();
                if (photos != null && photos.size() != 0) {
                    // With 2 photos the strip shows without a count; with 3 or more the
                    // tv_photos_count label shows the total, e.g. 4.
                    if (photos.size() > 1) {//显示横向recyclerview样式的图片list
                        BetterRecyclerView recyclerViewPicList = holder.getView(R.id.recycler_view_photo);
                        ThumbnailGridAdapter photoAdapter = new ThumbnailGridAdapter(mContext, photos, object.isCache());
                        recyclerViewPicList.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));
                        // Removing before adding keeps a recycled strip at exactly one divider.
                        recyclerViewPicList.removeItemDecoration(photoDivider);
                        recyclerViewPicList.addItemDecoration(photoDivider);
                        recyclerViewPicList.setAdapter(photoAdapter);
                        recyclerViewPicList.setVisibility(View.VISIBLE);

                        if (photos.size() > 2) {
                            TextView num = holder.getView(R.id.tv_photos_count);
                            num.setText(mContext.getResources().getString(R.string.pic, photos.size()));
                            num.setVisibility(View.VISIBLE);
                        } else {
                            holder.setVisible(R.id.tv_photos_count, false);
                        }
                        holder.setVisible(R.id.view_photo, false);
                    } else {
                        SimpleDraweeView photo = holder.getView(R.id.view_photo);

                        // Width and height are fitted to 235 dp on the longer axis, using integer
                        // division.
                        ThumbnailImageBean thumbnailImage = object.getThumbnailUris().get(0);
                        RelativeLayout.LayoutParams layoutParams;
                        // Missing dimensions give a 235 by 235 dp box, which also avoids dividing
                        // by zero below.
                        if (thumbnailImage.getHeight() == 0 || thumbnailImage.getWidth() == 0) {
                            layoutParams = new RelativeLayout.LayoutParams(DensityUtils.dip2px(mContext, 235), DensityUtils.dip2px(mContext, 235));
                        } else {
                            int h = thumbnailImage.getHeight();
                            int w = thumbnailImage.getWidth();
                            // Portrait taller than 1000 px: for 1500 by 3000 the width is
                            // 235*1500/3000 = 117 dp and the height is 235 dp.
                            if (h > w && h > 1000) {//竖着的长图
                                layoutParams = new RelativeLayout.LayoutParams(DensityUtils.dip2px(mContext, (235 * w) / h), DensityUtils.dip2px(mContext, 235));
                            } else {
                                // All other shapes keep a 235 dp width: 800 by 600 gives a height
                                // of 235*600/800 = 176 dp, and a short portrait of 400 by 900
                                // gives 528 dp.
                                layoutParams = new RelativeLayout.LayoutParams(DensityUtils.dip2px(mContext, 235), DensityUtils.dip2px(mContext, (235 * thumbnailImage.getHeight()) / thumbnailImage.getWidth()));
                            }
                        }
                        photo.setLayoutParams(layoutParams);
                        // Entries flagged as cache point to a local file, so the same value is
                        // passed as a file path instead of a URL.
                        if (!object.isCache()) {
                            ImageLoader2.getInstance().loadImage(mContext, new ImageConfig.Builder()
                                    .setUrl(thumbnailImage.getThumbnailBaseUri())
                                    .setSize(thumbnailImage.getWidth(), thumbnailImage.getHeight())
                                    .setDraweeView(photo)
                                    .build());
                        } else {
                            ImageLoader2.getInstance().loadImage(mContext, new ImageConfig.Builder()
                                    .setFilePath(thumbnailImage.getThumbnailBaseUri())
                                    .setSize(thumbnailImage.getWidth(), thumbnailImage.getHeight())
                                    .setDraweeView(photo)
                                    .build());
                        }
                        photo.setVisibility(View.VISIBLE);

                        holder.setVisible(R.id.recycler_view_photo, false);
                        holder.setVisible(R.id.tv_photos_count, false);
                        // Only the single-photo view gets this listener; the click handler opens
                        // it in the preview screen.
                        photo.setOnClickListener(clickHandler);
                    }
                    holder.setVisible(R.id.layout_photo, true);
                } else {
                    holder.setVisible(R.id.layout_photo, false);
                    holder.setVisible(R.id.recycler_view_photo, false);
                }

                break;

            case 3:
                // Link shares: an empty message is replaced on the entity itself, so it stays
                // replaced on later binds.
                final Share shared2 = object.getSharedItem();
                if (shared2 != null) {
                    if (TextUtils.isEmpty(object.getMessage())) {
                        object.setMessage("分享了一个链接");
                    }
                    bindAuthorInfo(holder, object, clickHandler);
                    holder.getView(R.id.layout_root_share).setOnClickListener(clickHandler);

                    // Only shared moments get a fallback image resource while the 80 dp thumbnail
                    // loads.
                    if ("SHARE_MOMENT".equals(shared2.getContentType())) {
                        ImageLoader2.getInstance().loadImage(mContext, new ImageConfig.Builder().setUrl(shared2.getThumbnailImageUri()).setSquareSize(80)
                                .setResourceId(R.drawable.icon)
                                .setDraweeView((SimpleDraweeView) holder.getView(R.id.iv_news)).build());
                    } else {
                        ImageLoader2.getInstance().loadImage(mContext, new ImageConfig.Builder().setUrl(shared2.getThumbnailImageUri()).setSquareSize(80)
                                .setDraweeView((SimpleDraweeView) holder.getView(R.id.iv_news)).build());
                    }

                    holder.setText(R.id.tv_news, shared2.getName());
                    holder.setOnClickListener(R.id.layout_news, clickHandler);
                }
                break;
            case 4:
                // Teaching and match shares build their default message around the shared item's
                // name when it has one.
                final Share shareTeaching = object.getSharedItem();
                if (shareTeaching != null) {
                    if (TextUtils.isEmpty(object.getMessage())) {
                        String name = shareTeaching.getName();
                        if (!TextUtils.isEmpty(name)) {
                            object.setMessage("精彩至极!我在看\"" + name + "\",快来和我一起看~");
                        } else {
                            object.setMessage("分享了一个链接");
                        }
                    }
                    bindAuthorInfo(holder, object, clickHandler);
                    holder.getView(R.id.layout_root_share).setOnClickListener(clickHandler);
                    ImageLoader2.getInstance().loadImage(mContext, new ImageConfig.Builder().setUrl(shareTeaching.getThumbnailImageUri()).setSquareSize(80)
                            .setDraweeView((SimpleDraweeView) holder.getView(R.id.iv_news)).build());
                    holder.setText(R.id.tv_news, shareTeaching.getName());
                    holder.setOnClickListener(R.id.layout_news, clickHandler);
                }
                break;
            // Short video: the thumbnail box is sized like a photo, but without a zero guard and
            // with no 1000 px threshold.
            case 5:
                bindAuthorInfo(holder, object, clickHandler);
                if (object.getThumbnailUris() != null && object.getThumbnailUris().size() != 0) {
                    ThumbnailImageBean imageBean = object.getThumbnailUris().get(0);
                    if (imageBean != null) {
                        RelativeLayout.LayoutParams layoutParams;
                        // The order of the tests keeps the divisor positive for non-negative
                        // sizes: 720 by 1280 gives a width of 235*720/1280 = 132 dp and a height
                        // of 235 dp.
                        if (imageBean.getWidth() < imageBean.getHeight()) {//竖着的长图
                            layoutParams = new RelativeLayout.LayoutParams(DensityUtils.dip2px(mContext, (235 * imageBean.getWidth()) / imageBean.getHeight()), DensityUtils.dip2px(mContext, 235));

                        } else if (imageBean.getWidth() == imageBean.getHeight()) {//正方形
                            layoutParams = new RelativeLayout.LayoutParams(DensityUtils.dip2px(mContext, 235), DensityUtils.dip2px(mContext, 235));

                        } else {//横着的长图
                            // Width is larger here, so it is never zero: 1280 by 720 gives a
                            // height of 235*720/1280 = 132 dp.
                            layoutParams = new RelativeLayout.LayoutParams(DensityUtils.dip2px(mContext, 235), DensityUtils.dip2px(mContext, (235 * imageBean.getHeight()) / imageBean.getWidth()));

                        }
                        holder.getView(R.id.iv_video).setLayoutParams(layoutParams);
                        // Cached videos load their thumbnail from a local path, the same way
                        // cached photos do.
                        if (!object.isCache()) {

                            ImageLoader2.getInstance().loadImage(mContext, new ImageConfig.Builder().setUrl(imageBean.getThumbnailBaseUri()).setSize(imageBean.getWidth(), imageBean.getHeight())
                                    .setDraweeView((SimpleDraweeView) holder.getView(R.id.iv_video)).build());
                        } else {
                            ImageLoader2.getInstance().loadImage(mContext, new ImageConfig.Builder().setFilePath(imageBean.getThumbnailBaseUri()).setSize(imageBean.getWidth(), imageBean.getHeight())
                                    .setDraweeView((SimpleDraweeView) holder.getView(R.id.iv_video)).build());
                        }
                        // Both listeners are attached only when a thumbnail exists; otherwise the
                        // video row takes no taps.
                        holder.setOnClickListener(R.id.layout_video, clickHandler);
                        holder.getView(R.id.layout_root_short_video).setOnClickListener(clickHandler);
                    }
                }
                break;
            // Quiz shares use their own quiz views and the default text "分享了一个竞猜".
            case 6:
                final Share shared1 = object.getSharedItem();
                if (shared1 != null) {
                    if (TextUtils.isEmpty(object.getMessage())) {
                        object.setMessage("分享了一个竞猜");
                    }
                    bindAuthorInfo(holder, object, clickHandler);
                    holder.getView(R.id.layout_root_quiz).setOnClickListener(clickHandler);

                    ImageLoader2.getInstance().loadImage(mContext, new ImageConfig.Builder().setUrl(shared1.getThumbnailImageUri()).setSquareSize(80)
                            .setDraweeView((SimpleDraweeView) holder.getView(R.id.iv_quiz)).build());
                    holder.setText(R.id.tv_quiz, shared1.getName());
                    holder.setOnClickListener(R.id.layout_quiz, clickHandler);
                }
                break;


            // Types 7 to 10 fall here, and bindAuthorInfo is not called for them.
            default:
                break;
        }
    }

    /**
     * Shared by types 2 to 6: it fills the author header, the follow and retry controls, the
     * message with its expand state, date, location, counters, likes and comments, and wires the
     * common click targets.
     */
    private void bindAuthorInfo(BaseViewHolder holder, CommunityEntity object, ItemClickHandler clickHandler) {
        UserBean userBean = object.getAuthor();
        if (userBean != null) {
            ImageLoader2.getInstance().loadImage(mContext, new ImageConfig.Builder().setUrl(userBean.getAvatarUri()).setSquareSize(72)
                    .setDraweeView((SimpleDraweeView) holder.getView(R.id.head)).build());
            String nickname = userBean.getNickname();
            if (!TextUtils.isEmpty(nickname)) {
                holder.setText(R.id.name, nickname);
            } else {
                // Without a nickname the row shows "用户" followed by the numeric user id.
                holder.setText(R.id.name, "用户" + userBean.getUserId());
            }
            // The medal view shows only when the medal has a non-empty image URI.
            boolean isShowMedal = (userBean.getMedal() != null && !TextUtils.isEmpty(userBean.getMedal().getThumbnailBaseUri()));//是否显示勋章
            holder.setVisible(R.id.iv_medal, isShowMedal);
            if (isShowMedal) {
                ImageLoader2.getInstance().loadImage(mContext, new ImageConfig.Builder().setUrl(userBean.getMedal().getThumbnailBaseUri()).setDraweeView((SimpleDraweeView) holder.getView(R.id.iv_medal)).build());
            }
            // Calls equals on the author's id, so an author without a user id throws here.
            boolean isLoginUser = userBean.getUserId().equals(UserCenterPrefs.getInstance(mContext).getUserId());
            if (!isLoginUser) {
                if (!followOnly) {
                    TextView follow = (TextView) holder.getView(R.id.tv_follow);

                    // Followed authors show either nothing or a non-clickable "已关注" label,
                    // depending on isShowFollowing; unfollowed authors get a clickable "关注Ta"
                    // button.
                    if (userBean.isFollow()) {
                        if (!userBean.isShowFollowing()) {
                            follow.setVisibility(View.GONE);
                        } else {
                            follow.setText("已关注");
                            Resources resources = mContext.getResources();
                            ColorStateList textColor = resources.getColorStateList(R.color.community_item_unfollow);
                            if (textColor != null) {
                                follow.setTextColor(textColor);
                            }
                            follow.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(mContext, R.mipmap.community_image_right_nor), null, null, null);
                            // Resource 0 clears the button background so the followed label reads
                            // as plain text.
                            follow.setBackgroundResource(0);
                            follow.setVisibility(View.VISIBLE);
                            //将onClick事件去除
                            follow.setOnClickListener(null);
                        }
                    } else {
                        follow.setText("关注Ta");
                        Resources resources = mContext.getResources();
                        ColorStateList textColor = resources.getColorStateList(R.color.color_community_item_follow);
                        if (textColor != null) {
                            follow.setTextColor(textColor);
                        }
                        follow.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                        follow.setBackgroundResource(R.drawable.community_item_follow);
                        follow.setVisibility(View.VISIBLE);
                        follow.setOnClickListener(clickHandler);
                    }
                } else {
                    holder.setVisible(R.id.tv_follow, false);
                }
                // Other users' posts can never be retried from this list.
                holder.setVisible(R.id.iv_retry, false);//不是登录用户就不显示该按钮
            } else {
                // The logged-in user's posts that failed to publish show the retry icon, and
                // tapping it, retry or delete reaches the click handler.
                if (object.isPublishSuccess()) {
                    holder.setVisible(R.id.iv_retry, false);
                } else {
                    holder.setVisible(R.id.iv_retry, true);
                    holder.setOnClickListener(R.id.iv_retry, clickHandler).setOnClickListener(R.id.tv_retry, clickHandler)
                            .setOnClickListener(R.id.tv_delete, clickHandler);
                }
                holder.setVisible(R.id.tv_follow, false);
            }
        }

        String message = object.getMessage();
        if (!TextUtils.isEmpty(message)) {
            // Carriage returns are turned into newlines so the text breaks where the author broke
            // it.
            if (message.contains("\r")) {
                message = message.replace("\r", "\n");
            }
            final CommentTextView content = (CommentTextView) holder.getView(R.id.content);
            final TextView expand = (TextView) holder.getView(R.id.expand);

            content.setText(message);
            // Messages under 118 characters show in full with no expand control; longer ones
            // follow the expand status stored on the entity.
            if (message.length() < 118) {
                content.setSingleLine(false);
                // Shares and quizzes (types 3, 4 and 6) show plain text; other types get their
                // related topics turned into colored links.
                if (holder.getItemViewType() != 3 && holder.getItemViewType() != 4 && holder.getItemViewType() != 6) {
                    content.setText(StringUtil.linkifyTopics(mContext, R.color.community_item_topic, message, object.getRelationTopics(), content));
                } else {
                    content.setText(message);
                }
                content.setBackgroundColor(mContext.getResources().getColor(R.color.transparent));
                content.setPadding(0, 0, 0, 0);
                expand.setVisibility(View.GONE);

                content.setOnClickListener(clickHandler);
            } else {
                content.setSingleLine(false);
                // Status 0 shows up to 10 lines with "收起", and status 1 shows 5 lines with "展开";
                // other values keep the plain text set above and leave max lines unchanged.
                switch (object.getContentExpandStatus()) {
                    case 0:
                        if (holder.getItemViewType() != 3 && holder.getItemViewType() != 4 && holder.getItemViewType() != 6) {
                            content.setText(StringUtil.linkifyTopics(mContext, R.color.community_item_topic, message, object.getRelationTopics(), content));
                        } else {
                            content.setText(message);
                        }
                        content.setMaxLines(10);
                        expand.setText("收起");
                        expand.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(mContext, R.drawable.community_ic_arrow2), null, null, null);
                        break;
                    case 1:
                        if (holder.getItemViewType() != 3 && holder.getItemViewType() != 4 && holder.getItemViewType() != 6) {
                            content.setText(StringUtil.linkifyTopics(mContext, R.color.community_item_topic, message, object.getRelationTopics(), content));
                        } else {
                            content.setText(message);
                        }
                        content.setMaxLines(5);
                        expand.setText("展开");
                        expand.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(mContext, R.drawable.community_ic_arrow1), null, null, null);
                        break;
                    default:
                        break;
                }
                content.setPadding(0, 0, 0, 0);
                content.setBackgroundColor(mContext.getResources().getColor(R.color.transparent));
                expand.setVisibility(View.VISIBLE);

                content.setOnClickListener(clickHandler);
                expand.setOnClickListener(clickHandler);
            }
            content.setVisibility(View.VISIBLE);
        } else {
            holder.setVisible(R.id.content, false);
            holder.setVisible(R.id.expand, false);
        }

        holder.setText(R.id.date, DateUtils2.formatMonthDayTime(object.getPublishTime()));

        if (object.getLocationBean() != null) {//如果位置不为null，那么才判断
            String str = object.getLocationBean().getLocation_name();
            if (!TextUtils.isEmpty(str)) {
                holder.setText(R.id.location, str).setVisible(R.id.location, true);
            } else holder.setVisible(R.id.location, false);
        } else {
            holder.setVisible(R.id.location, false);
        }

        // Counter icon follows isLoginedUserLike, and the like click passes the opposite state to
        // the activity.
        holder.setText(R.id.tv_like, String.valueOf(object.getLikes()));
        ((TextView) holder.getView(R.id.tv_like)).setCompoundDrawablesWithIntrinsicBounds(
                object.isLoginedUserLike() ? likeIconPressed : likeIconNormal, null, null, null);

        holder.setText(R.id.tv_comment, String.valueOf(object.getComment_count()));

        // Hidden first, then shown again below if either likes or comments exist, so a recycled
        // row does not keep a stale block.
        holder.setVisible(R.id.layout_like_comment, false);

        if (showSocialInfo) {
            List<LikeBean> likes = object.getMomentLikes();
            if (likes != null && likes.size() != 0) {
                LikeTagAdapter adapter = new LikeTagAdapter(mContext);
                ((TagLayout) holder.getView(R.id.taglayout)).setAdapter(adapter);
                adapter.setLikes(likes);
                holder.setVisible(R.id.layout_like_users, true).setVisible(R.id.layout_like_comment, true);
            } else {
                holder.setVisible(R.id.layout_like_users, false);
            }

            List<CommentEntity> comments = object.getComments();
            // Same data index the click handler captured, reused for comment clicks.
            int position = clickHandler.position;

            holder.setVisible(R.id.layout_more_comment, false);

            if (comments != null && comments.size() > 0) {
                // At most five comments are listed. With 7 comments you get five rows plus the
                // more-comments row; with exactly 5 you get all five and no such row. Without an
                // activity, the logged-in user id from the preferences is used.
                CommentAdapter adapter = new CommentAdapter(mContext
                        , comments.size() >= 6 ? comments.subList(0, 5) : comments
                        , holder.getAdapterPosition()
                        , object.getId(), activity != null ? activity.getCurrentUserId() : UserCenterPrefs.getInstance(mContext).getUserId());
                ((RecyclerView) holder.getView(R.id.list_comment)).setLayoutManager(new LinearLayoutManager(mContext));
                ((RecyclerView) holder.getView(R.id.list_comment)).removeItemDecoration(commentDivider);
                ((RecyclerView) holder.getView(R.id.list_comment)).addItemDecoration(commentDivider);
                ((RecyclerView) holder.getView(R.id.list_comment)).setAdapter(adapter);
                // A tap on a comment opens the moment detail for this row; a long press goes to
                // onRecord on this adapter.
                adapter.setClickListener(new CommentCallbackHolder(position));
                adapter.setLongClickListener(this);
                // Six or more comments add the more-comments row, which opens the full comment
                // list.
                if (comments.size() > 5) {
                    holder.setVisible(R.id.layout_more_comment, true).setOnClickListener(R.id.layout_more_comment, clickHandler);
                }
                holder.setVisible(R.id.layout_comments, true)
                        .setVisible(R.id.layout_like_comment, true);
            } else {
                holder.setVisible(R.id.layout_comments, false);
            }

            LogOut.debug("test" + object.getMessage() + ",like=" + (likes != null && likes.size() > 0) + "comment=" + (comments != null && comments.size() > 0));
            // The divider between the likers and the comments shows only when both are present.
            holder.setVisible(R.id.line_comments_divide, (likes != null && likes.size() > 0) && (comments != null && comments.size() > 0));

        }

        holder.setVisible(R.id.moment_top_logo, object.isAlways_on_top());

        // The retry panel is always closed on bind, so a recycled row never opens with it showing.
        View layoutRetry = holder.getView(R.id.layout_retry);
        if (layoutRetry != null) {
            layoutRetry.setVisibility(View.GONE);
        }

        // Avatar, like and comment counters are wired for every bound row, whatever the type.
        holder.setOnClickListener(R.id.head, clickHandler)
                .setOnClickListener(R.id.tv_like, clickHandler)
                .setOnClickListener(R.id.tv_comment, clickHandler);
    }

    /**
     * Retags the replacement list before the superclass stores it, so new entities carry the right
     * layout type.
     */
    @Override
    public void setNewData(List<CommunityEntity> data) {
        List<CommunityEntity> newList = assignItemTypes(data);
        super.setNewData(newList);
        showSocialInfo = true;
    }

    /**
     * Appended pages are retagged the same way before they are added.
     */
    @Override
    public void addData(List<CommunityEntity> newData) {
        List<CommunityEntity> newList = assignItemTypes(newData);
        super.addData(newList);
        showSocialInfo = true;
    }

    /** Long press on a comment: nothing beyond the copy menu the comment row shows. */
    @Override
    public void onRecord(int position, int commentPosition, String message, String commentId) {
    }

    /**
     * Stores the values only; nothing shown here reads them back.
     */
    public void setPagingParams(int pageIndex, int pageSize, String sourceId, String sourceName) {
        this.pageIndex = pageIndex;
        this.pageSize = pageSize;
        this.sourceId = sourceId;
        this.sourceName = sourceName;
    }

    /**
     * Marks the author of the row at followPosition as followed (relation 0, following label
     * shown), then does the same for every other row by the same user id so that all their follow
     * buttons change.
     */
    public void markUserFollowed(String followingId) {
        getItem(followPosition).getAuthor().setShowFollowing(true);

        getItem(followPosition).getAuthor().setRelation_with_logined_user(0);
        // Adapter positions are data indexes plus the header count, e.g. data index 3 with one
        // header refreshes position 4.
        notifyItemChanged(followPosition + getHeaderLayoutCount());
        int size = getData().size();
        for (int i = 0; i < size; i++) {
            // Rows of type 10 are skipped before their author is read.
            if (getItem(i).getItemType() != 10) {
                if (followingId.equals(getItem(i).getAuthor().getUserId())) {
                    getItem(i).getAuthor().setShowFollowing(true);
                    getItem(i).getAuthor().setRelation_with_logined_user(0);
                    notifyItemChanged(i + getHeaderLayoutCount());
                }
            }
        }
    }

    /**
     * One instance per bind; it routes every tap in the row by view id, using the data index
     * captured when it was created.
     */
    private class ItemClickHandler implements View.OnClickListener {
        private BaseViewHolder holder;
        private int position;

        private ItemClickHandler(BaseViewHolder holder) {
            this.holder = holder;
            // Fixed at bind time; a row that moves gets a new handler only when it is bound again.
            position = holder.getLayoutPosition() - getHeaderLayoutCount();
        }

        @Override
        public void onClick(View v) {
            // The tap is dropped whenever NetworkUtils2.shouldIgnoreClick returns true.
            if (!NetworkUtils2.shouldIgnoreClick()) {
                View layoutRetry = holder.getView(R.id.layout_retry);
                // While the retry panel is open, only retry and delete go through; any other tap
                // just closes the panel.
                if (layoutRetry == null || layoutRetry.getVisibility() != View.VISIBLE || v.getId() == R.id.tv_delete || v.getId() == R.id.tv_retry) {
                    CommunityEntity item = getItem(position);

                    switch (v.getId()) {
                        case R.id.head:
                            AnalyticsUtil.trackEvent("app::communities::user_home_page_entry");
                            ActivityNavigator.openUserHome(mContext, position, getItem(position).getAuthor().getUserId());
                            break;
                        case R.id.tv_follow:
                            AnalyticsUtil.trackEvent("app::communities::follow");
                            // Follow needs the activity; followPosition is saved first so
                            // markUserFollowed can find the row later.
                            if (activity != null) {
                                followPosition = position;
                                UserBean user = getItem(position).getAuthor();
                                activity.followUser(user.getUserId());
                            }
                            break;
                        case R.id.tv_like:
                            AnalyticsUtil.trackEvent("app::communities::like");
                            if (activity != null) {
                                activity.likeMoment(!getItem(position).isLoginedUserLike(), position);
                            }
                            break;
                        case R.id.tv_comment:
                            AnalyticsUtil.trackEvent("app::communities::comment");
                            // Comment taps open the detail with the comment flag set; taps on the
                            // row body or the text below open it without the flag.
                            ActivityNavigator.openMomentDetail(mContext, getItem(position).getId(), position, true);
                            break;
                        case R.id.layout_root_share:
                        case R.id.content://动态详情
                        case R.id.layout_root_normal:
                        case R.id.layout_root_quiz:
                        case R.id.layout_root_short_video:
                            ActivityNavigator.openMomentDetail(mContext, getItem(position).getId(), position, false);
                            break;

                        case R.id.expand:
                            // Status -1 sends the user to the detail screen; otherwise 1 flips to
                            // 0 (10 lines, "收起") or 0 flips to 1 (5 lines, "展开"), and the row is
                            // rebound.
                            if (getItem(position).getContentExpandStatus() == -1) {
                                ActivityNavigator.showMomentDetail(mContext, getItem(position));//点击展开跳转详情
                            } else {
                                getItem(position).setContentExpandStatus(getItem(position).getContentExpandStatus() != 0 ? 0 : 1);
                                notifyItemChanged(position + getHeaderLayoutCount());
                            }
                            break;
                        case R.id.layout_more_comment://更多评论
                            ActivityNavigator.openCommentList(mContext, getItem(position).getId());
                            break;

                        case R.id.iv_retry:
                            // Reached only while the panel is not visible, because of the gate
                            // above, so this opens it; the next tap outside retry and delete
                            // closes it.
                            View retryView = holder.getView(R.id.layout_retry);
                            if (retryView != null) {
                                if (retryView.getVisibility() == View.VISIBLE) {
                                    retryView.setVisibility(View.GONE);
                                } else {
                                    retryView.setVisibility(View.VISIBLE);
                                }
                            }
                            break;
                        case R.id.view_photo://只显示一张

                            AnalyticsUtil.trackEvent("app::community::view_photo");
                            // The single photo opens in the preview at index 0, as a one-item list
                            // holding its base URI.
                            Intent intent = new Intent(mContext, PhotoPreviewActivity.class);
                            intent.putExtra("position", 0);
                            intent.putExtra("isLocal", false);
                            if (getItem(position).isCache()) intent.putExtra("isCache", true);
                            ArrayList<String> photoLinks = new ArrayList<>();
                            photoLinks.add(getItem(position).getThumbnailUris().get(0).getThumbnailBaseUri());
                            intent.putStringArrayListExtra("data", photoLinks);
                            mContext.startActivity(intent);
                            break;

                        case R.id.layout_lifeshow://lifeshow详情
                            AnalyticsUtil.trackEvent("app::community::view_activities");
                            ActivityNavigator.openLifeShow(mContext, getItem(position));
                            break;
                        case R.id.layout_news:
                            // The teaching tag is passed along only when the row and its shared
                            // item exist; otherwise it stays null.
                            String tag = null;
                            if (getItem(position) != null && getItem(position).getSharedItem() != null) {
                                tag = getItem(position).getSharedItem().getTeaching_tag();
                            }
                            ActivityNavigator.openSharedContent(mContext, getItem(position), tag);
                            break;
                        case R.id.layout_video:
                            //跳转视频播放页面
                            if (item.isCache()) {
                                // Cached videos are looked up by object name under the record path
                                // on external storage; a missing file shows a toast and stops.
                                File file = new File(Environment.getExternalStorageDirectory().getPath() + ApiUrls.recordPath);
                                File curtFile = new File(file, item.getObjectName());
                                if (!curtFile.exists()) {
                                    Toast.makeText(mContext, mContext.getResources().getString(R.string.mis_error_video_not_exist), Toast.LENGTH_LONG).show();
                                    return;
                                }
                                String localResourceKey = curtFile.getAbsolutePath();
                                ActivityNavigator.playVideo(mContext, false, localResourceKey);
                            } else {
                                // Remote videos are played from the URL built from the bucket name
                                // and object name.
                                String url = CloudUrlUtils.getObjectUrl(getItem(position).getBucketName(), getItem(position).getObjectName());
                                ActivityNavigator.playVideo(mContext, true, url);
                            }
                            break;
                        case R.id.topic_1:
                            // Each topic slot checks that the list is long enough, so a row with
                            // fewer topics ignores taps on the extra slots.
                            if (item.getTopics() != null && item.getTopics().size() > 0) {
                                Topic topic1 = item.getTopics().get(0);
                                openTopic(topic1);
                            }
                            break;
                        case R.id.topic_2:
                            if (item.getTopics() != null && item.getTopics().size() > 1) {
                                Topic topic2 = item.getTopics().get(1);
                                openTopic(topic2);
                            }
                            break;
                        case R.id.topic_3:
                            if (item.getTopics() != null && item.getTopics().size() > 2) {
                                Topic topic3 = item.getTopics().get(2);
                                openTopic(topic3);
                            }
                            break;
                        case R.id.layout_topic_more:
                            if (mContext != null) {
                                AnalyticsUtil.trackEvent("app::communities::more_recommend_topic_entry");
                                mContext.startActivity(new Intent(mContext, RecommendTopicActivity.class));
                            }
                            break;

                        // Closes the panel and asks CommunityPublisher to publish the stored entry
                        // again.
                        case R.id.tv_retry:
                            ToastUtils.show(mContext, "正在重新发布");
                            String date = item.getPublishTime();
                            if(layoutRetry!=null)layoutRetry.setVisibility(View.GONE);

                            if (item != null) CommunityPublisher.republish(item);

                            break;
                        // Removes the row by its data index, then deletes the stored record
                        // matched by the entity and its publish time.
                        case R.id.tv_delete:
                            if (layoutRetry != null) layoutRetry.setVisibility(View.GONE);
                            remove(position);
                            database.deleteByObject(item, item.getPublishTime());
                            break;
                        default:
                            break;
                    }
                } else {
                    layoutRetry.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Records the topic id and title for analytics, then opens the topic detail; a null topic or
     * context does nothing.
     */
    private void openTopic(Topic topic) {
        if (topic != null && mContext != null) {
            HashMap<String, String> map = new HashMap<>();
            map.put("topic_id", topic.getId());
            map.put("topic_title", topic.getName());
            AnalyticsUtil.trackEvent("app::communities::recommend_topic_entry", map);
            ActivityNavigator.openTopicDetail(mContext, topic.getId(), topic.getName());
        }
    }

    /**
     * Any comment request opens the moment detail with the comment flag set, as a comment click
     * does. The callback's arguments are not used, and the position is the data index at bind
     * time, with header rows excluded.
     */
    private class CommentCallbackHolder implements RecordCallback {
        private int position;

        CommentCallbackHolder(int position) {
            this.position = position;
        }

        @Override
        public void onRecord(int commentPosition, String momentId, String commentId, String replyToName) {
            ActivityNavigator.openMomentDetail(mContext, getItem(position).getId(), position, true);
        }
    }

}
