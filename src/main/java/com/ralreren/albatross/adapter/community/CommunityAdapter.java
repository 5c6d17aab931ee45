/*
 * Turns a list of community entities into a mixed feed. assignItemTypes gives each entity a
 * numeric view type based on its type string and, for shares, on the shared content type, and the
 * constructor ties each view type to its own row layout. On bind, bindItem fills the part of a row
 * that depends on its type, and bindAuthorInfo fills the common header, text, location, like and
 * comment sections. Each bound row gets a new ItemClickListener, which routes taps to navigation,
 * to the hosting RecentFragment (follow, like, reply, quiz, recommended users) or to local edits
 * such as expanding text or deleting an unpublished moment. Replacing or appending data goes
 * through setNewData and addData so that item types are assigned before the base adapter sees the
 * items.
 */
package com.ralreren.albatross.adapter.community;

import android.content.Intent;
import android.content.res.ColorStateList;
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
import com.ralreren.albatross.fragment.community.RecentFragment;
import com.ralreren.albatross.utils.ActivityNavigator;
import com.ralreren.albatross.utils.AnalyticsUtil;
import com.ralreren.albatross.utils.CloudUrlUtils;
import com.ralreren.albatross.utils.CommunityPublisher;
import com.ralreren.albatross.utils.DateUtils2;
import com.ralreren.albatross.utils.DensityUtils;
import com.ralreren.albatross.utils.NetworkUtils2;
import com.ralreren.albatross.utils.StringUtil;
import com.ralreren.albatross.utils.ToastUtils;
import com.ralreren.albatross.utils.image.ImageConfig;
import com.ralreren.albatross.utils.image.ImageLoader2;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;
import com.yqritc.recyclerviewflexibledivider.VerticalDividerItemDecoration;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Implements RecordIntCallback so that every nested comment list can report long presses back to
 * this adapter through onRecord.
 */
public class CommunityAdapter extends BaseMultiItemQuickAdapter<CommunityEntity, BaseViewHolder> implements RecordIntCallback {

    private RecentFragment fragment;
    /**
     * True only when the from argument equals FOLLOW; bindAuthorInfo then hides the follow label
     * on rows written by other users.
     */
    private boolean followOnly = Boolean.FALSE;
    /**
     * Decides whether bindAuthorInfo builds the like tags and the inline comment list; setNewData
     * and addData set it back to true, so a caller that wants it off must call setShowSocialInfo
     * after loading data.
     */
    private boolean showSocialInfo = Boolean.TRUE;

    private int pageIndex;
    private int pageSize;
    private String sourceId;
    private String sourceName;

    /**
     * The same decoration instances are reused by every row; each bind removes a decoration before
     * adding it, so a recycled nested list never holds the same divider twice.
     */
    private HorizontalDividerItemDecoration commentDivider;
    private VerticalDividerItemDecoration photoDivider;

    /**
     * Loaded once in the constructor; each row picks one of the two by whether the logged-in user
     * likes the moment.
     */
    private Drawable likeIconNormal = null;
    private Drawable likeIconPressed = null;

    /**
     * Local store that the delete action on an unpublished moment removes the entity from.
     */
    private XDbManager database;

    private int currentPage = 1;

    /**
     * fragment must be non-null because its activity is read during construction; from only
     * matters when it equals FOLLOW.
     */
    public CommunityAdapter(RecentFragment fragment, List<CommunityEntity> data, String from) {
        // The incoming list is typed before it reaches the base adapter, because the base class
        // chooses a layout from each entity's item type.
        super(assignItemTypes(data));

        // Types 3 and 4 share one layout, but bindItem still treats them differently (default
        // message and thumbnail resource). Type 8 has a layout but no branch in bindItem, so it is
        // shown as inflated.
        addItemType(2, R.layout.community_normal_list_item);
        addItemType(3, R.layout.community_share_list_item);
        addItemType(4, R.layout.community_share_list_item);
        addItemType(6, R.layout.community_share_quiz_list_item);
        addItemType(5, R.layout.community_shortvideo_list_item);
        addItemType(7, R.layout.community_recommend_user_list_item);
        addItemType(8, R.layout.community_nofollow_list_item);
        addItemType(9, R.layout.community_recommend_moment_list_item);
        addItemType(10, R.layout.community_recommend_topic);

        // Falls back to the application instance when the fragment has no activity yet, so the
        // divider and drawable lookups below still have a context.
        mContext = fragment.getActivity() == null ? App.instance : fragment.getActivity();
        this.fragment = fragment;

        commentDivider = new HorizontalDividerItemDecoration.Builder(mContext)
                .sizeResId(R.dimen.community_comment_divider_height).build();

        photoDivider = new VerticalDividerItemDecoration.Builder(mContext)
                .sizeResId(R.dimen.community_divider_height).build();

        // Both like icons are resolved here once instead of on every bind.
        likeIconNormal = ContextCompat.getDrawable(mContext, R.mipmap.community_ic_like_nor);
        likeIconPressed = ContextCompat.getDrawable(mContext, R.mipmap.community_ic_like_pre);

        followOnly = "FOLLOW".equals(from) ? true : false;
        // database starts out null for each new adapter, so this always fetches the shared
        // XDbManager instance.
        if (database == null) {
            database = XDbManager.getInstance();
        }
    }

    /**
     * Returns null for a null list; otherwise returns a new list holding every input item in its
     * original order, each tagged in place with its view type. Unknown top-level types fall back
     * to 2 (plain moment) and unknown shared content types fall back to 3. For example, a SHARING
     * item whose shared content is QUIZZES becomes type 6, and a SHORTVIDEO item becomes type 5.
     */
    private static List<CommunityEntity> assignItemTypes(List<CommunityEntity> originItems) {
        List<CommunityEntity> items = null;
        if (originItems != null) {
            items = new ArrayList<>();
            for (CommunityEntity item : originItems) {
                switch (item.getType()) {
                    case "TEXT_IMAGE":
                    case "TEXT":
                        item.setItemType(2);
                        items.add(item);
                        break;
                    case "SHARING":
                        // A SHARING item is split further by the content type of what it shares;
                        // this reads getSharedItem() directly, so a SHARING entity is expected to
                        // carry a shared item.
                        switch (item.getSharedItem().getContentType()) {
                            case "NEWS":
                            case "IMAGESET":
                            case "LIFESHOW":
                            case "SHARE_MOMENT":
                            case "H5SHARE_MATCH":
                                item.setItemType(3);
                                items.add(item);
                                break;
                            case "TEACHING":
                            case "MATCH":
                                item.setItemType(4);
                                items.add(item);
                                break;
                            case "QUIZZES":
                                item.setItemType(6);
                                items.add(item);
                                break;
                            default:
                                item.setItemType(3);
                                items.add(item);
                                break;
                        }
                        break;
                    case "SHORTVIDEO":
                        item.setItemType(5);
                        items.add(item);
                        break;
                    case "RECOMMEND_USER":
                        item.setItemType(7);
                        items.add(item);
                        break;
                    case "RECOMMEND_MOMENT":
                        item.setItemType(9);
                        items.add(item);
                        break;
                    case "EMPTY_FOLLOW":
                        item.setItemType(8);
                        items.add(item);
                        break;
                    case "RECOMMEND_TOPIC":
                        item.setItemType(10);
                        items.add(item);
                        break;
                    default:
                        item.setItemType(2);
                        items.add(item);
                        break;
                }
            }
        }

        return items;
    }

    /**
     * Called by the base adapter for each row being bound; all of the work happens in bindItem.
     */
    @Override
    protected void convert(BaseViewHolder helper, CommunityEntity item) {
        bindItem(helper, item);
    }

    /**
     * Switches on the holder's view type, which the base adapter takes from the item type set in
     * assignItemTypes. The moment branches (2 to 6) run bindAuthorInfo; shared ones run it only
     * when the shared item is present. Branches 7, 9 and 10 fill only their nested lists or topic
     * labels, and any other type is left as inflated.
     */
    protected void bindItem(final BaseViewHolder helper, final CommunityEntity item) {
        if (item != null) {

            // The listener keeps only the holder, not this item; each tap looks the item up again
            // from the holder's position at that moment.
            final ItemClickListener itemListener = new ItemClickListener(helper);
            Share sharedItem;

            switch (helper.getItemViewType()) {
                case 2: // text / image moment
                    bindAuthorInfo(helper, item, itemListener);
                    helper.getView(R.id.layout_root_normal).setOnClickListener(itemListener);

                    List<ThumbnailImageBean> thumbnailUris = item.getThumbnailUris();
                    // With no thumbnails, the single image, the photo strip and their container
                    // are all hidden, which also clears whatever a recycled row showed before.
                    if (thumbnailUris == null || thumbnailUris.size() == 0) {
                        helper.setVisible(R.id.layout_photo, false);
                        helper.setVisible(R.id.recycler_view_photo, false);
                    } else {
                        // Two or more thumbnails go into a horizontal strip; exactly one goes into
                        // a single image view sized from its dimensions.
                        if (thumbnailUris.size() > 1) {
                            BetterRecyclerView photoList = (BetterRecyclerView) helper.getView(R.id.recycler_view_photo);
                            // A new nested adapter is created on every bind; isCache is passed
                            // through, just as it decides below between loading a file path and a
                            // URL.
                            ThumbnailGridAdapter thumbnailAdapter = new ThumbnailGridAdapter(mContext, thumbnailUris, item.isCache());

                            photoList.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));
                            // Removing before adding keeps a recycled strip from stacking a second
                            // copy of the shared divider.
                            photoList.removeItemDecoration(photoDivider);
                            photoList.addItemDecoration(photoDivider);
                            photoList.setAdapter(thumbnailAdapter);
                            photoList.setVisibility(View.VISIBLE);

                            /** 多于两张图才显示图片数量 */
                            if (thumbnailUris.size() > 2) {
                                TextView photosCount = (TextView) helper.getView(R.id.tv_photos_count);
                                photosCount.setText(mContext.getResources().getString(R.string.pic, thumbnailUris.size()));
                                photosCount.setVisibility(View.VISIBLE);
                            } else {
                                helper.setVisible(R.id.tv_photos_count, false);
                            }

                            // The strip replaces the single image view, so that view is hidden in
                            // case a recycled row had shown it.
                            helper.setVisible(R.id.view_photo, false);

                        } else {
                            SimpleDraweeView photo = (SimpleDraweeView) helper.getView(R.id.view_photo);
                            final ThumbnailImageBean thumbnail = item.getThumbnailUris().get(0);
                            RelativeLayout.LayoutParams params;
                            // A 235 dp square is the fallback when the thumbnail reports a zero
                            // width or height.
                            int defaultSize = DensityUtils.dpToPx(mContext, 235.0F);

                            if (thumbnail.getHeight() == 0 || thumbnail.getWidth() == 0) {
                                params = new RelativeLayout.LayoutParams(defaultSize, defaultSize);
                            } else {
                                int height = thumbnail.getHeight();
                                int width = thumbnail.getWidth();

                                // Only portrait images taller than 1000 are fitted to 235 dp of
                                // height. For example, 1200 wide by 2400 high gives 1200 * 235 /
                                // 2400 = 117 dp wide by 235 dp high.
                                if (height > width && height > 1000) {
                                    width = width * 235 / height;
                                    height = 235;

                                    params = new RelativeLayout.LayoutParams(DensityUtils.dpToPx(mContext, width),
                                            DensityUtils.dpToPx(mContext, height));
                                } else {
                                    // Every other image is fitted to 235 dp of width, including
                                    // portrait images up to 1000 high. For example, 800 by 600
                                    // gives 235 by 600 * 235 / 800 = 176 dp, and 500 by 900 gives
                                    // 235 by 423 dp. Integer division truncates each result.
                                    height = height * 235 / width;
                                    width = 235;
                                    params = new RelativeLayout.LayoutParams(DensityUtils.dpToPx(mContext, width),
                                            DensityUtils.dpToPx(mContext, height));
                                }
                            }

                            photo.setLayoutParams(params);

                            // A cached moment gets the same URI field loaded as a local file path
                            // instead of a network URL; the requested size is the original
                            // thumbnail size, not the scaled view size.
                            if (!item.isCache()) {
                                ImageLoader2.getInstance().load(mContext, new ImageConfig.Builder().setUrl(thumbnail.getThumbnailBaseUri())
                                        .setSize(thumbnail.getWidth(), thumbnail.getHeight())
                                        .setDraweeView(photo).build());
                            } else {
                                ImageLoader2.getInstance().load(mContext, new ImageConfig.Builder()
                                        .setFilePath(thumbnail.getThumbnailBaseUri()).setSize(thumbnail.getWidth(), thumbnail.getHeight())
                                        .setDraweeView(photo).build());
                            }

                            photo.setVisibility(View.VISIBLE);
                            helper.setVisible(R.id.recycler_view_photo, false);
                            helper.setVisible(R.id.tv_photos_count, false);
                            // Tapping the single image opens the photo preview with just this
                            // image (see the view_photo case in ItemClickListener).
                            photo.setOnClickListener(itemListener);
                        }

                        // The container is shown again here because the empty-thumbnail branch
                        // above may have hidden it on a recycled row.
                        helper.setVisible(R.id.layout_photo, true);
                    }

                    break;
                case 3: // shared news, image set, moment ...
                    if ((sharedItem = item.getSharedItem()) != null) {
                        // The fallback message is written into the entity itself, so it stays in
                        // the data and is what bindAuthorInfo shows as the text below.
                        if (TextUtils.isEmpty(item.getMessage())) {
                            item.setMessage("分享了一个链接");
                        }
                        bindAuthorInfo(helper, item, itemListener);
                        helper.getView(R.id.layout_root_share).setOnClickListener(itemListener);

                        // Only shared moments also pass R.drawable.icon as the image config's
                        // resource id; other shared content loads the thumbnail URL alone. Both
                        // use an 80 square size.
                        if ("SHARE_MOMENT".equals(sharedItem.getContentType())) {
                            ImageLoader2.getInstance().load(mContext, new ImageConfig.Builder()
                                    .setUrl(sharedItem.getThumbnailImageUri()).setSquareSize(80)
                                    .setResourceId(R.drawable.icon)
                                    .setDraweeView((SimpleDraweeView) helper.getView(R.id.iv_news)).build());
                        } else {
                            ImageLoader2.getInstance().load(mContext, new ImageConfig.Builder()
                                    .setUrl(sharedItem.getThumbnailImageUri()).setSquareSize(80)
                                    .setDraweeView((SimpleDraweeView) helper.getView(R.id.iv_news)).build());
                        }
                        helper.setText(R.id.tv_news, sharedItem.getName());
                        helper.setOnClickListener(R.id.layout_news, itemListener);
                    }
                    break;
                case 4: // shared teaching / match
                    if ((sharedItem = item.getSharedItem()) != null) {
                        if (TextUtils.isEmpty(item.getMessage())) {
                            // For shared teaching or match items with no message, the message is
                            // built around the shared item's name; with no name the generic link
                            // message is used, as in type 3.
                            String matchName = sharedItem.getName();
                            if (!TextUtils.isEmpty(matchName)) {
                                item.setMessage("精彩至极!我在看\""+matchName+"\",快来和我一起看~");
                            } else {
                                item.setMessage("分享了一个链接");
                            }
                        }

                        bindAuthorInfo(helper, item, itemListener);
                        helper.getView(R.id.layout_root_share).setOnClickListener(itemListener);
                        ImageLoader2.getInstance().load(mContext, new ImageConfig.Builder()
                                .setUrl(sharedItem.getThumbnailImageUri()).setSquareSize(80)
                                .setDraweeView((SimpleDraweeView) helper.getView(R.id.iv_news)).build());
                        helper.setText(R.id.tv_news, sharedItem.getName());
                        helper.setOnClickListener(R.id.layout_news, itemListener);
                    }
                    break;
                case 6: // shared quiz
                    if ((sharedItem = item.getSharedItem()) != null) {
                        // Quiz shares get their own fallback message and use the quiz-specific
                        // thumbnail, title and click area instead of the news ones.
                        if (TextUtils.isEmpty(item.getMessage())) {
                            item.setMessage("分享了一个竞猜");
                        }

                        bindAuthorInfo(helper, item, itemListener);
                        helper.getView(R.id.layout_root_quiz).setOnClickListener(itemListener);
                        ImageLoader2.getInstance().load(mContext, new ImageConfig.Builder()
                                .setUrl(sharedItem.getThumbnailImageUri()).setSquareSize(80)
                                .setDraweeView((SimpleDraweeView) helper.getView(R.id.iv_quiz)).build());
                        helper.setText(R.id.tv_quiz, sharedItem.getName());
                        helper.setOnClickListener(R.id.layout_quiz, itemListener);
                    }
                    break;
                case 5: // short video
                    bindAuthorInfo(helper, item, itemListener);

                    // The video row is sized only when a first thumbnail exists; otherwise the
                    // video view keeps the layout params it already had.
                    if (item.getThumbnailUris() != null && item.getThumbnailUris().size() != 0) {
                        final ThumbnailImageBean thumbnail = item.getThumbnailUris().get(0);
                        if (thumbnail != null) {
                            RelativeLayout.LayoutParams params;
                            // The longer side becomes 235 dp. For example, 720 wide by 1280 high
                            // gives 720 * 235 / 1280 = 132 dp by 235 dp, and 1280 by 720 gives 235
                            // by 132 dp. A thumbnail reporting 0 by 0 falls into the equal case
                            // and gets a 235 dp square.
                            if (thumbnail.getWidth() < thumbnail.getHeight()) {
                                params = new RelativeLayout.LayoutParams(DensityUtils.dpToPx(mContext, thumbnail.getWidth() * 235 / thumbnail.getHeight()), DensityUtils.dpToPx(mContext, 235));
                            } else if (thumbnail.getWidth() == thumbnail.getHeight()) {
                                params = new RelativeLayout.LayoutParams(DensityUtils.dpToPx(mContext, 235), DensityUtils.dpToPx(mContext, 235));
                            } else {
                                params = new RelativeLayout.LayoutParams(DensityUtils.dpToPx(mContext, 235), DensityUtils.dpToPx(mContext, thumbnail.getHeight() * 235 / thumbnail.getWidth()));
                            }

                            helper.getView(R.id.iv_video).setLayoutParams(params);

                            // As in type 2, isCache selects between loading the thumbnail from a
                            // local file path and from a URL.
                            if (!item.isCache()) {
                                ImageLoader2.getInstance().load(mContext, new ImageConfig.Builder()
                                        .setUrl(thumbnail.getThumbnailBaseUri()).setSize(thumbnail.getWidth(), thumbnail.getHeight())
                                        .setDraweeView((SimpleDraweeView) helper.getView(R.id.iv_video)).build());
                            } else {
                                ImageLoader2.getInstance().load(mContext, new ImageConfig.Builder()
                                        .setFilePath(thumbnail.getThumbnailBaseUri()).setSize(thumbnail.getWidth(), thumbnail.getHeight())
                                        .setDraweeView((SimpleDraweeView) helper.getView(R.id.iv_video)).build());
                            }

                            // The video area starts playback (layout_video case), while a tap
                            // elsewhere on the row opens the moment detail.
                            helper.setOnClickListener(R.id.layout_video, itemListener);
                            helper.getView(R.id.layout_root_short_video).setOnClickListener(itemListener);
                        }
                    }

                    break;

                case 7: // recommended users

                    // A new RecentUserAdapter is set on every bind with this row's recommended
                    // users; it gets the fragment rather than the context.
                    RecyclerView recommendUserList = (RecyclerView) helper.getView(R.id.list_recommend_user);
                    RecentUserAdapter userAdapter = new RecentUserAdapter(fragment, item.getRecommendUsers());
                    recommendUserList.setLayoutManager(new LinearLayoutManager(mContext));
                    recommendUserList.setAdapter(userAdapter);

                    // The refresh label asks the fragment for a new batch of recommended users for
                    // this row's data position.
                    helper.setVisible(R.id.tv_recommend_refresh, true);
                    helper.setOnClickListener(R.id.tv_recommend_refresh, itemListener);
                    break;

                case 9: // recommended moments

                    BetterRecyclerView recommendMomentList = (BetterRecyclerView) helper.getView(R.id.list_recommend_moment);
                    // Recommended moments go into a horizontal strip that reuses the photo
                    // divider, removed first so a recycled list does not get it twice.
                    RecentMomentAdapter momentAdapter = new RecentMomentAdapter(fragment, item.getRecommendMoments());

                    recommendMomentList.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));
                    recommendMomentList.removeItemDecoration(photoDivider);
                    recommendMomentList.addItemDecoration(photoDivider);
                    recommendMomentList.setAdapter(momentAdapter);

                    break;

                case 10: // recommended topics

                    // True only for one or two topics; with one or two topics the second line of
                    // topics is hidden. For example, 2 topics gives true, while 3 or 4 topics
                    // gives false.
                    boolean isHideMore = (item.getTopics() != null && item.getTopics().size() > 0) && (item.getTopics().size() <= 2);

                    if (item.getTopics() != null && item.getTopics().size() > 0) {
                        helper.setVisible(R.id.topic_divide, !isHideMore);
                        helper.setVisible(R.id.layout_topic_2, !isHideMore);

                        // More than three topics show the first three plus the more entry; exactly
                        // three show all three without it.
                        if (item.getTopics().size() > 3) {
                            helper.setText(R.id.topic_1, item.getTopics().get(0).getName());
                            helper.setText(R.id.topic_2, item.getTopics().get(1).getName());
                            helper.setText(R.id.topic_3, item.getTopics().get(2).getName());
                            helper.setVisible(R.id.layout_topic_more, true);
                            helper.setVisible(R.id.divide_topic_2, true);
                        } else if (item.getTopics().size() == 3) {
                            helper.setText(R.id.topic_1, item.getTopics().get(0).getName());
                            helper.setText(R.id.topic_2, item.getTopics().get(1).getName());
                            helper.setText(R.id.topic_3, item.getTopics().get(2).getName());
                            helper.setVisible(R.id.layout_topic_more, false);
                            helper.setVisible(R.id.divide_topic_2, false);
                        } else if (item.getTopics().size() == 2) {
                            helper.setText(R.id.topic_1, item.getTopics().get(0).getName());
                            helper.setText(R.id.topic_2, item.getTopics().get(1).getName());
                            helper.setVisible(R.id.divide_topic_1, true);
                            helper.setVisible(R.id.topic_2, true);
                        } else {
                            helper.setText(R.id.topic_1, item.getTopics().get(0).getName());
                            helper.setVisible(R.id.divide_topic_1, false);
                            helper.setVisible(R.id.topic_2, false);
                        }

                        // All three topic labels get the listener even when fewer topics exist;
                        // onClick checks the list size before opening a topic. With a null or
                        // empty list nothing in this row is bound.
                        helper.setOnClickListener(R.id.layout_topic_more, itemListener);
                        helper.setOnClickListener(R.id.topic_1, itemListener);
                        helper.setOnClickListener(R.id.topic_2, itemListener);
                        helper.setOnClickListener(R.id.topic_3, itemListener);
                    }

                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Fills the parts common to every moment row: the author header with avatar, name, medal and
     * follow or retry state; the message text with expand control; date and location; like and
     * comment counts; and, when showSocialInfo is on, like tags and up to five inline comments. It
     * also resets the retry panel and the challenge tag, and wires the head, like and comment
     * taps.
     */
    private void bindAuthorInfo(final BaseViewHolder helper, final CommunityEntity item, final ItemClickListener itemListener) {
        UserBean userBean = item.getAuthor();

        if (userBean != null) {
            ImageLoader2.getInstance().load(mContext, new ImageConfig.Builder().setUrl(userBean.getAvatarUri())
                    .setSquareSize(DensityUtils.dpToPx(mContext, 36.0F))
                    .setDraweeView((SimpleDraweeView) helper.getView(R.id.head)).build());

            String nickName = userBean.getNickname();
            if (!TextUtils.isEmpty(nickName)) {
                helper.setText(R.id.name, nickName);
            } else {
                // Authors without a nickname are shown as a fixed prefix followed by their user
                // id.
                helper.setText(R.id.name, "用户" + userBean.getUserId());
            }

            // The medal is shown only when the author has a medal with a non-empty thumbnail URI;
            // its visibility is set either way so recycled rows do not keep an old medal.
            boolean showMedal = (userBean.getMedal() != null && !TextUtils.isEmpty(userBean.getMedal().getThumbnailBaseUri()));
            helper.setVisible(R.id.iv_medal, showMedal);

            if (showMedal) {
                ImageLoader2.getInstance().load(mContext, new ImageConfig.Builder().setUrl(userBean.getMedal().getThumbnailBaseUri())
                        .setDraweeView((SimpleDraweeView) helper.getView(R.id.iv_medal))
                        .setSquareSize(DensityUtils.dpToPx(mContext, 12.0F)).build());
            }

            // getUserId() of the author is called without a null check, so an author entity here
            // needs a user id.
            if (!userBean.getUserId().equals(UserCenterPrefs.getInstance(mContext).getUserId())) {  //Don't show follow status for self info
                if (!followOnly) {
                    TextView followStatus = (TextView) helper.getView(R.id.tv_follow);
                    // Three follow states: followed and flagged to show following gives a
                    // non-clickable followed label; followed but not flagged hides the label; not
                    // followed gives a clickable follow button.
                    if (userBean.isFollow()) {
                        if (!userBean.isShowFollowing()) {
                            followStatus.setVisibility(View.GONE);
                        } else {
                            followStatus.setText("已关注");
                            ColorStateList colorStateList = mContext.getResources().getColorStateList(R.color.community_item_unfollow);
                            if (colorStateList != null) {
                                followStatus.setTextColor(colorStateList);
                            }
                            followStatus.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(mContext, R.mipmap.community_image_right_nor), null, null, null);
                            followStatus.setBackgroundResource(0);
                            followStatus.setVisibility(View.VISIBLE);
                            // Clearing the listener keeps a recycled label that once showed the
                            // follow button from starting a follow again.
                            followStatus.setOnClickListener(null);
                        }
                    } else {
                        followStatus.setText("关注Ta");
                        ColorStateList colorStateList = mContext.getResources().getColorStateList(R.color.color_community_item_follow);
                        if (colorStateList != null) {
                            followStatus.setTextColor(colorStateList);
                        }
                        followStatus.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                        followStatus.setBackgroundResource(R.drawable.community_item_follow);
                        followStatus.setVisibility(View.VISIBLE);
                        followStatus.setOnClickListener(itemListener);
                    }
                } else {
                    helper.setVisible(R.id.tv_follow, false);
                }

                helper.setVisible(R.id.iv_retry, false);
            } else {
                // The logged-in user's own moments show a retry icon only when publishing failed;
                // the icon and the retry and delete texts all go to the same listener, which tells
                // them apart by view id.
                if (item.isPublishSuccess()) {
                    helper.setVisible(R.id.iv_retry, false);
                } else {
                    helper.setVisible(R.id.iv_retry, true);
                    helper.setOnClickListener(R.id.iv_retry, itemListener);
                    helper.setOnClickListener(R.id.tv_retry, itemListener);
                    helper.setOnClickListener(R.id.tv_delete, itemListener);
                }

                helper.setVisible(R.id.tv_follow, false);
            }
        }

        String content = item.getMessage();
        if (!TextUtils.isEmpty(content)) {

            // Carriage returns become line breaks, so a text using CRLF ends up with two line
            // breaks per original line, for example a CR LF pair becomes two newlines.
            if (content.contains("\r")) {
                content = content.replace("\r","\n");
            }

            CommentTextView contentTextView = (CommentTextView) helper.getView(R.id.content);
            TextView expandTextView = (TextView) helper.getView(R.id.expand);
            contentTextView.setText(content);
            // Texts shorter than 118 characters are shown in full with no expand control; longer
            // texts use the item's expand status.
            if (content.length() < 118) {
                contentTextView.setSingleLine(false);
                // Shared types 3, 4 and 6 show the message as plain text; other moments get topic
                // links from StringUtil.linkifyTopics, using the item's related topics.
                if (helper.getItemViewType() == 3 ||
                        helper.getItemViewType() == 4 ||
                        helper.getItemViewType() == 6) {
                    contentTextView.setText(content);
                } else {
                    contentTextView.setText(StringUtil.linkifyTopics(mContext, R.color.community_item_topic, content, item.getRelationTopics(), contentTextView));
                }

                contentTextView.setBackgroundColor(mContext.getResources().getColor(R.color.transparent));
                contentTextView.setPadding(0, 0, 0, 0);
                expandTextView.setVisibility(View.GONE);
                contentTextView.setOnClickListener(itemListener);
            } else {
                contentTextView.setSingleLine(false);
                // Status 0 allows up to 10 lines with the collapse label and arrow; status 1
                // limits the text to 5 lines with the expand label and the other arrow.
                switch (item.getContentExpandStatus()) {
                    case 0:
                        if (helper.getItemViewType() == 3 ||
                                helper.getItemViewType() == 4 ||
                                helper.getItemViewType() == 6) {
                            contentTextView.setText(content);
                        } else {
                            contentTextView.setText(StringUtil.linkifyTopics(mContext, R.color.community_item_topic, content, item.getRelationTopics(), contentTextView));
                        }

                        contentTextView.setMaxLines(10);
                        expandTextView.setText("收起");
                        expandTextView.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(mContext, R.drawable.community_ic_arrow2), null, null, null);
                        break;

                    case 1:
                        if (helper.getItemViewType() == 3 ||
                                helper.getItemViewType() == 4 ||
                                helper.getItemViewType() == 6) {
                            contentTextView.setText(content);
                        } else {
                            contentTextView.setText(StringUtil.linkifyTopics(mContext, R.color.community_item_topic, content, item.getRelationTopics(), contentTextView));
                        }

                        contentTextView.setMaxLines(5);          //缩小5行
                        expandTextView.setText("展开");
                        expandTextView.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(mContext, R.drawable.community_ic_arrow1), null, null, null);
                        break;

                    // Any other status, such as -1, sets no line limit or label here, yet the
                    // expand view is still shown below; tapping it then opens the full-text
                    // screen.
                    default:
                }

                contentTextView.setPadding(0, 0, 0, 0);
                contentTextView.setBackgroundColor(mContext.getResources().getColor(R.color.transparent));
                expandTextView.setVisibility(View.VISIBLE);
                contentTextView.setOnClickListener(itemListener);
                expandTextView.setOnClickListener(itemListener);
            }

            contentTextView.setVisibility(View.VISIBLE);
        } else {
            // With no message, both the text and its expand control are hidden so a recycled row
            // does not keep earlier text.
            helper.setVisible(R.id.content, false);
            helper.setVisible(R.id.expand, false);
        }

        // The date comes from the item's publish time, formatted as month, day and time by
        // DateUtils2.
        helper.setText(R.id.date, DateUtils2.formatMonthDayTime(item.getPublishTime()));

        // Location is shown only when the item has a location whose name is non-empty; both other
        // cases hide it.
        if (item.getLocationBean() != null) {
            String locationName = item.getLocationBean().getLocation_name();
            if (!TextUtils.isEmpty(locationName)) {
                helper.setText(R.id.location, locationName).setVisible(R.id.location, true);
            } else {
                helper.setVisible(R.id.location, false);
            }
        } else {
            helper.setVisible(R.id.location, false);
        }

        //moment like info
        helper.setText(R.id.tv_like, String.valueOf(item.getLikes()));

        TextView likesView = (TextView) helper.getView(R.id.tv_like);
        // The like count uses the pressed icon when the logged-in user likes this moment,
        // otherwise the normal one.
        likesView.setCompoundDrawablesWithIntrinsicBounds(item.isLoginedUserLike() ? likeIconPressed : likeIconNormal, null, null, null);

        helper.setText(R.id.tv_comment, String.valueOf(item.getComment_count()));

        // The like-and-comment block starts hidden and is shown again only when there are like
        // tags or comments to display.
        helper.setVisible(R.id.layout_like_comment, false);
        if (showSocialInfo) {
            List<LikeBean> likes = item.getMomentLikes();
            if (likes != null && likes.size() != 0) {
                // A new LikeTagAdapter is attached before its likes are set, and the row's
                // like-users section appears only when the like list is non-empty.
                LikeTagAdapter adapter = new LikeTagAdapter(mContext);
                TagLayout likesView2 = (TagLayout) helper.getView(R.id.taglayout);
                likesView2.setAdapter(adapter);
                adapter.setLikes(likes);
                helper.setVisible(R.id.layout_like_users, true);
                helper.setVisible(R.id.layout_like_comment, true);
            } else {
                helper.setVisible(R.id.layout_like_users, false);
            }
            List<CommentEntity> comments = item.getComments();
            int itemPosition = itemListener.position;

            //内容较多时则只显示前5条评论
            helper.setVisible(R.id.layout_more_comment, false);

            if (comments != null && comments.size() > 0) {
                // At most five comments are shown inline. For example, 7 comments show the first 5
                // plus the more-comments entry, while exactly 5 show all 5 with no more entry. The
                // sublist is a view of the item's own list, not a copy.
                List<CommentEntity> displayComments = (comments.size() >= 6) ? comments.subList(0, 5) : comments;
                // The comment adapter gets the row's adapter position at bind time, the moment id
                // and the fragment's user id.
                CommentAdapter commentAdapter = new CommentAdapter(mContext, displayComments, helper.getAdapterPosition(), item.getId(), fragment.getUserId());
                ((RecyclerView) helper.getView(R.id.list_comment)).setLayoutManager(new LinearLayoutManager(mContext));
                ((RecyclerView) helper.getView(R.id.list_comment)).removeItemDecoration(commentDivider);
                ((RecyclerView) helper.getView(R.id.list_comment)).addItemDecoration(commentDivider);
                ((RecyclerView) helper.getView(R.id.list_comment)).setAdapter(commentAdapter);
                // A reply from this comment list goes to the moment at the row's layout position
                // when the reply is tapped.
                commentAdapter.setClickListener(new CommunityAdapter.CommentCallback(helper));
                // A long press on a comment reaches onRecord on this adapter, which keeps the
                // comment's text.
                commentAdapter.setLongClickListener(this);

                // The more-comments entry shows only when comments are trimmed and opens the
                // moment's details page.
                if (comments.size() > 5) {
                    helper.setVisible(R.id.layout_more_comment, true);
                    helper.setOnClickListener(R.id.layout_more_comment, itemListener);
                }

                helper.setVisible(R.id.layout_comments, true);
                helper.setVisible(R.id.layout_like_comment, true);
            } else {
                helper.setVisible(R.id.layout_comments, false);
            }

            LogOut.debug("test" + item.getMessage() + ",like=" + (likes != null && likes.size() > 0) + "comment=" + (comments != null && comments.size() > 0));
            // The divider between like tags and comments is visible only when both are non-empty.
            helper.setVisible(R.id.line_comments_divide, (likes != null && likes.size() > 0) && (comments != null && comments.size() > 0));
        }

        //是否置顶
        helper.setVisible(R.id.moment_top_logo, item.isAlways_on_top());

        // The retry panel is hidden on every bind so a recycled row does not keep it open; only
        // the retry icon tap shows it again.
        View layoutRetry = helper.getView(R.id.layout_retry);
        if (layoutRetry != null) {
            layoutRetry.setVisibility(View.GONE);
        }
        // Only layouts that contain the challenge tag are touched; it appears only for items whose
        // challenge item has type CHALLENGE_ROUND.
        if (null != helper.getView(R.id.tv_challenge)) {
            if (item.getChallenge_item() == null || !"CHALLENGE_ROUND".equals(item.getChallenge_item().getChallenge_type())) {
                helper.setVisible(R.id.tv_challenge, false);
            } else {
                helper.setVisible(R.id.tv_challenge, true);
                helper.setText(R.id.tv_challenge, mContext.getString(R.string.title_from_challenge));
            }
        }
        // Head, like count and comment count taps are wired for every moment row, whatever its
        // type.
        helper.setOnClickListener(R.id.head, itemListener);
        helper.setOnClickListener(R.id.tv_like, itemListener);
        helper.setOnClickListener(R.id.tv_comment, itemListener);


    }

    /**
     * Items are typed before the base adapter stores them, and the social sections are turned back
     * on for the new list.
     */
    @Override
    public void setNewData(List<CommunityEntity> data) {
        super.setNewData(assignItemTypes(data));
        showSocialInfo = true;
    }

    /**
     * Appended items are typed the same way, and showSocialInfo is turned back on for the whole
     * adapter, not just the new items.
     */
    @Override
    public void addData(List<CommunityEntity> newData) {
        super.addData(assignItemTypes(newData));
        showSocialInfo = true;
    }

    /**
     * Stores paging values and the source id and name; only the source id has a getter here.
     */
    public void setPagingParams(int pageIndex, int pageSize, String sourceId, String sourceName) {
        this.pageIndex = pageIndex;
        this.pageSize = pageSize;
        this.sourceId = sourceId;
        this.sourceName = sourceName;
    }

    private String shareText;

    /** Long press on a comment: keeps its text for the fragment's copy menu item. */
    @Override
    public void onRecord(int position, int commentPosition, String message, String commentId) {
        // Only the message is kept; the positions and comment id are not used, and each long press
        // replaces the text from the previous one.
        shareText = message;
    }

    public String getShareText() {
        return shareText;
    }

    public String getSourceId() {
        return sourceId;
    }

    public void setShowSocialInfo(boolean show) {
        this.showSocialInfo = show;
    }

    /**
     * Subtracts exactly one when the adapter has any header row, whatever the header count. For
     * example, layout position 4 with a header gives data position 3, and 4 without a header stays
     * 4.
     */
    public int getDataPosition(int position) {
        int recycleviewPosition;
        if (getHeaderLayoutCount() != 0) {
            recycleviewPosition = position - 1;
        } else {
            recycleviewPosition = position;
        }
        return recycleviewPosition;
    }

    /**
     * Set only by the tv_follow tap, just before fragment.followUser, and read back in
     * markUserFollowed.
     */
    private int followPosition;

    /**
     * followPosition is the layout position stored by the last follow tap. After marking that
     * item, every other item by the same author is updated too, so all of their follow labels agree.
     */
    public void markUserFollowed(String userId) {
        // followPosition is a layout position, so it is turned into a data index for getItem but
        // passed unchanged to notifyItemChanged.
        CommunityEntity item = getItem(getDataPosition(followPosition));
        UserBean relationUserBean = item.getAuthor();
        relationUserBean.setShowFollowing(true);
        relationUserBean.setRelation_with_logined_user(0);
        notifyItemChanged(followPosition);

        int size = getData().size();
        // The loop walks data indices, so each change is reported at the index plus the header
        // count. For example, data index 2 with one header refreshes layout position 3.
        for (int i = 0; i < size; i++) {
            // recommended topic items have no author
            if (getItem(i).getItemType() == 10) {
                continue;
            }
            if (userId.equals(getItem(i).getAuthor().getUserId())) {
                getItem(i).getAuthor().setShowFollowing(true);
                getItem(i).getAuthor().setRelation_with_logined_user(0);
                notifyItemChanged(i + getHeaderLayoutCount());
            }
        }
    }

    /**
     * A new listener is made on every bind; a tap reads the holder's layout position when it
     * happens (a header added since the bind shifts the rows). Most taps turn it into a data
     * position through getDataPosition.
     */
    private class ItemClickListener implements View.OnClickListener {

        /**
         * The holder whose rows this listener serves, and its layout position, first taken at bind
         * time and taken again on each tap.
         */
        private BaseViewHolder holder;
        private int position;

        private ItemClickListener(BaseViewHolder holder) {
            this.holder = holder;
            this.position = holder.getLayoutPosition();
        }

        @Override
        public void onClick(View v) {
            // Reads the position again at tap time, since rows inserted or removed after binding
            // shift this holder's position.
            position = holder.getLayoutPosition();
            // Taps that NetworkUtils2.isFastClick flags are ignored entirely.
            if (!NetworkUtils2.isFastClick()) {
                View layout_retry = holder.getView(R.id.layout_retry);
                // While the retry panel is open, any tap other than retry or delete only closes
                // the panel and does nothing else.
                if (layout_retry != null && layout_retry.getVisibility() == View.VISIBLE
                        && (v.getId() != R.id.tv_delete && v.getId() != R.id.tv_retry)) {
                    layout_retry.setVisibility(View.GONE);
                } else {
                    // The item is fetched once here; later cases mostly look it up again by
                    // position, which gives the same entity.
                    final CommunityEntity item = getItem(getDataPosition(position));

                    switch (v.getId()) {
                        case R.id.head:
                            AnalyticsUtil.trackEvent("app::communities::user_home_page_entry");
                            ActivityNavigator.goToMomentListForResult(mContext, getDataPosition(position), getItem(getDataPosition(position)).getAuthor().getUserId());
                            break;
                        case R.id.tv_follow:
                            AnalyticsUtil.trackEvent("app::communities::follow");
                            if (fragment != null) {
                                // The layout position is stored so that markUserFollowed can
                                // refresh this row once the fragment has followed the author.
                                followPosition = position;
                                UserBean author = getItem(getDataPosition(position)).getAuthor();
                                fragment.followUser(author.getUserId());
                            }
                            break;
                        case R.id.tv_like:
                            AnalyticsUtil.trackEvent("app::communities::like");
                            // Passes the opposite of the current like state, so a liked moment is
                            // unliked, together with the layout position, not the data position.
                            fragment.likeMoment(!getItem(getDataPosition(position)).isLoginedUserLike(), position);
                            break;

                        case R.id.tv_comment:
                            AnalyticsUtil.trackEvent("app::communities::comment");
                            mContext.sendBroadcast(new Intent("com.ralreren.albatross.community_dimiss_floatview"));
                            // Chooses the index of the last shown comment for the reply input. For
                            // example, 8 comments gives 5, 3 gives 2, and 0 gives -1.
                            int lastItem = getItem(getDataPosition(position)).getComment_count()>5?5:getItem(getDataPosition(position)).getComment_count()-1 ;
                            fragment.showReplyInput(position,lastItem  , getItem(getDataPosition(position)).getId(),"",null);
                            break;
                        case R.id.iv_retry:
                            View retryLayout = holder.getView(R.id.layout_retry);
                            if (retryLayout != null) {
                                if (retryLayout.getVisibility() == View.VISIBLE) {
                                    retryLayout.setVisibility(View.GONE);
                                } else {
                                    retryLayout.setVisibility(View.VISIBLE);
                                }
                            }

                            break;
                        case R.id.tv_retry:
                            ToastUtils.showToast(mContext, "正在重新发布");
                            item.getPublishTime();

                            if (layout_retry != null) {
                                layout_retry.setVisibility(View.GONE);
                            }

                            if (item != null) {
                                // Republishing hands the whole cached entity to
                                // CommunityPublisher, which uploads the recording and publishes
                                // it.
                                CommunityPublisher.uploadRecordAndPublish(item);
                            }
                            break;
                        case R.id.tv_delete:
                            if (layout_retry != null) {
                                layout_retry.setVisibility(View.GONE);
                            }

                            // The entity was fetched before removal, so the local delete still
                            // targets it and uses its publish time as the second argument.
                            remove(getDataPosition(position));
                            database.deleteByObject(item, item.getPublishTime());
                            break;
                        case R.id.topic_1:
                            if (item.getTopics() != null && item.getTopics().size() > 0) {
                                openTopic(item.getTopics().get(0));
                            }
                            break;
                        case R.id.topic_2:
                            if (item.getTopics() != null && item.getTopics().size() > 1) {
                                openTopic(item.getTopics().get(1));
                            }
                            break;
                        case R.id.topic_3:
                            if (item.getTopics() != null && item.getTopics().size() > 2) {
                                openTopic(item.getTopics().get(2));
                            }
                            break;
                        case R.id.layout_topic_more:
                            if (mContext != null) {
                                AnalyticsUtil.trackEvent("app::communities::more_recommend_topic_entry");
                                mContext.startActivity(new Intent(mContext, RecommendTopicActivity.class));
                            }
                            break;
                        case R.id.tv_recommend_refresh:
                            fragment.fetchRecommendUsers(getDataPosition(position), true);
                            break;
                        case R.id.content:
                        case R.id.layout_root_normal:
                        case R.id.layout_root_share:
                        case R.id.layout_root_quiz:
                        case R.id.layout_root_short_video:
                            LogOut.debug("当前位置：" + getDataPosition(position) + ",--" + position);
                            ActivityNavigator.goToMomentDetailForResult(mContext, getItem(getDataPosition(position)).getId(), getDataPosition(position), false);
                            break;
                        case R.id.layout_more_comment:
                            ActivityNavigator.goToMomentDetails(mContext, getItem(getDataPosition(position)).getId());
                            break;
                        case R.id.layout_video:
                            if (item.isCache()) {
                                // A cached video is looked up as a file named by the object name
                                // in the record path of external storage; if the file is missing a
                                // toast is shown, and either way the method returns before the
                                // cloud branch.
                                File futureFile = new File(Environment.getExternalStorageDirectory().getPath() + ApiUrls.recordPath);
                                File file = new File(futureFile, item.getObjectName());
                                if (!file.exists()) {
                                    Toast.makeText(mContext, mContext.getResources().getString(R.string.mis_error_video_not_exist), Toast.LENGTH_LONG).show();
                                } else {
                                    String path = file.getAbsolutePath();
                                    ActivityNavigator.goToVideoPlayer(mContext, false, path);
                                }
                                return;
                            }
                            // Uncached videos are streamed from a URL built from the item's bucket
                            // and object names.
                            String url = CloudUrlUtils.buildUrl(getItem(getDataPosition(position)).getBucketName(), getItem(getDataPosition(position)).getObjectName());
                            ActivityNavigator.goToVideoPlayer(mContext, true, url);
                            break;
                        case R.id.layout_lifeshow:
                            AnalyticsUtil.trackEvent("app::community::view_activities");
                            ActivityNavigator.goToOperatedEvent(mContext, getItem(getDataPosition(position)));
                            break;

                        case R.id.layout_news:
                            CommunityEntity entity = getItem(getDataPosition(position));

                            if (entity != null) {
                                Share share = entity.getSharedItem();
                                if (share != null) {
                                    String teachTag = share.getTeaching_tag();
                                    // Shared details open with the entity and the shared item's
                                    // teaching tag; nothing happens when the entity or its shared
                                    // item is null.
                                    ActivityNavigator.goToShareDetails(mContext, entity,teachTag);
                                }

                            }
                            break;

                        case R.id.layout_quiz:
                            // The quiz is fetched by the shared item's content id through the
                            // fragment rather than opened directly.
                            fragment.fetchQuizInfo(getItem(getDataPosition(position)).getSharedItem().getContent_id());
                            break;

                        case R.id.expand:
                            // -1: expanding is not allowed, open the full text instead
                            if (getItem(getDataPosition(position)).getContentExpandStatus() != -1) {
                                // Toggles between 0 (up to 10 lines) and 1 (5 lines); the rebind
                                // below applies the new limit and label.
                                getItem(getDataPosition(position)).setContentExpandStatus((getItem(getDataPosition(position)).getContentExpandStatus() == 0) ?
                                        1 : 0);
                                // Refreshed by layout position, which is the position
                                // notifyItemChanged works with.
                                notifyItemChanged(position);
                            } else {
                                ActivityNavigator.goToFullText(mContext, getItem(getDataPosition(position)));
                            }
                            break;

                        case R.id.view_photo:
                            AnalyticsUtil.trackEvent("app::community::view_photo");
                            // The preview opens at index 0 with one photo, the first thumbnail's
                            // URI; isCache is added only when true, so the extra is absent for
                            // network images.
                            Intent intent = new Intent(mContext, PhotoPreviewActivity.class);
                            intent.putExtra("position", 0);
                            intent.putExtra("isLocal", false);
                            if (getItem(getDataPosition(position)).isCache()) {
                                intent.putExtra("isCache", true);
                            }
                            ArrayList<String> photos = new ArrayList<>();
                            photos.add(getItem(getDataPosition(position)).getThumbnailUris().get(0).getThumbnailBaseUri());
                            intent.putStringArrayListExtra("data", photos);
                            mContext.startActivity(intent);
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    /**
     * Logs an analytics event with the topic's id and title, then opens that topic; a null topic
     * or context does nothing.
     */
    private void openTopic(Topic topic) {
        if (topic != null && mContext != null) {
            HashMap<String, String> map = new HashMap<>();
            map.put("topic_id", topic.getId());
            map.put("topic_title", topic.getName());
            AnalyticsUtil.trackEvent("app::communities::recommend_topic_entry", map);

            ActivityNavigator.goToTopic(mContext, topic.getId(), topic.getName());
        }
    }

    /**
     * Forwards a reply to the fragment together with the moment's position when the reply is tapped.
     */
    private class CommentCallback implements RecordCallback {

        /**
         * Keeps the holder rather than a position, so the position is read only when a reply is
         * tapped.
         */
        private BaseViewHolder holder;

        CommentCallback(BaseViewHolder holder) {
            this.holder = holder;
        }

        @Override
        public void onRecord(int commentPosition, String momentId, String commentId, String replyToName) {
            // The moment's layout position is read at tap time and passed with the comment index,
            // moment id, comment id and reply-to name.
            CommunityAdapter.this.fragment.showReplyInput(holder.getLayoutPosition(), commentPosition, momentId, commentId, replyToName);
        }
    }
}
