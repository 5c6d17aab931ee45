/*
 * Shows a user's moments as a multi-type list in which each MomentDetailBean's item type picks the
 * layout: 1 for shared items, 2 for normal posts with images or a short video, 3 for text-only
 * posts. bindMoment first sets the date column and divider indent common to all types, then fills
 * the type-specific views. It shortens messages to 30 characters and links related topics through
 * StringUtil.linkifyTopics. Each row gets a MomentClickListener holding its layout position: a tap
 * opens the moment detail, and a long press on the user's own moment asks to delete it. Both
 * actions go through MomentListActivity, which must be this adapter's context.
 */
package com.ralreren.albatross.adapter.personal;

import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.ralreren.airjordanplayer.utils.LogOut;
import com.ralreren.albatross.R;
import com.ralreren.albatross.account.UserCenterPrefs;
import com.ralreren.albatross.activity.personal.MomentListActivity;
import com.ralreren.albatross.custom.community.CommentTextView;
import com.ralreren.albatross.entity.community.Share;
import com.ralreren.albatross.entity.community.ThumbnailImageBean;
import com.ralreren.albatross.entity.personal.MomentDetailBean;
import com.ralreren.albatross.utils.DensityUtils;
import com.ralreren.albatross.utils.NetworkUtils2;
import com.ralreren.albatross.utils.StringUtil;
import com.ralreren.albatross.utils.image.ImageConfig;
import com.ralreren.albatross.utils.image.ImageLoader2;

public class MomentListAdapter extends BaseMultiItemQuickAdapter<MomentDetailBean, BaseViewHolder> {
    /**
     * Default share title written into an empty message for most non-quiz shared content, and for
     * TEACHING or MATCH items that have no name.
     */
    private final String shareLinkTip = "分享了一个链接";
    private final String shareQuizTip = "分享了一个竞猜";
    /**
     * Length of the message prefix that ellipsize keeps before appending three dots.
     */
    private final int maxSummaryLength = 30;

    public MomentListAdapter() {
        // No initial list is passed; the three item types are registered right after.
        super(null);

        // Item type keys 1, 2 and 3 map to these layouts, and bindMoment's switch uses the same
        // keys.
        addItemType(1, R.layout.activity_moment_list_share_item);
        addItemType(2, R.layout.activity_moment_list_normal_item);
        addItemType(3, R.layout.activity_moment_list_text_item);
    }

    @Override
    protected void convert(BaseViewHolder helper, MomentDetailBean item) {
        bindMoment(helper, item);
    }

    /**
     * Text longer than 30 characters is cut and marked. For example, a 45-character message
     * becomes its first 30 characters plus "...", 33 in all. Null, empty or shorter text comes
     * back unchanged.
     */
    private String ellipsize(String text) {
        if (StringUtil.isNotEmpty(text) && text.length() > maxSummaryLength) {
            return text.substring(0, maxSummaryLength) + "...";
        }
        return text;
    }

    protected void bindMoment(final BaseViewHolder holder, final MomentDetailBean momentDetailBean) {

        // One listener instance serves both tap and long press. It records the position at bind
        // time rather than looking it up on click.
        MomentClickListener momentClickListener = new MomentClickListener(holder.getLayoutPosition());
        holder.getView(R.id.layout_root).setOnClickListener(momentClickListener);
        holder.getView(R.id.layout_root).setOnLongClickListener(momentClickListener);

        final TextView datePublishView = (TextView) holder.getView(R.id.public_date);
        // The date starts hidden, so a recycled row never shows another item's date when this item
        // has none or does not open a date group.
        datePublishView.setVisibility(View.INVISIBLE);
        // The time is read at fixed offsets, so it must have at least 10 characters in a
        // year-month-day layout: characters 5–6 are the month and 8–9 the day. Shorter or null
        // times skip both the date and the divider setup.
        if (momentDetailBean.getPublish_time() != null && momentDetailBean.getPublish_time().length() >= 10) {
            // The text reads day, slash, month and the 月 suffix, as in DD/MM月. Its first three
            // characters (the day and the slash) get bold and 16sp styling below.
            String date = String.format("%s/%s月", momentDetailBean.getPublish_time().substring(8, 10), momentDetailBean.getPublish_time().substring(5, 7));
            SpannableString styleDate = new SpannableString(date);
            styleDate.setSpan(new StyleSpan(Typeface.BOLD), 0, 3, Spanned.SPAN_INCLUSIVE_EXCLUSIVE); // 加粗显示日期
            styleDate.setSpan(new AbsoluteSizeSpan(DensityUtils.sp2px(mContext, 16f)), 0, 3, Spanned.SPAN_INCLUSIVE_EXCLUSIVE); // 设置显示日期的字体大小

            View lineView = holder.getView(R.id.divide_long);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) lineView.getLayoutParams();
            // isDateVisible marks a row that shows the date. Such a row's long divider starts at
            // the left edge; any other row's divider is indented 82dp.
            if (momentDetailBean.isDateVisible()) {
                datePublishView.setText(styleDate);
                datePublishView.setVisibility(View.VISIBLE); // 显示日期
                params.leftMargin = 0;
            } else {
                params.leftMargin = DensityUtils.dp2px(mContext, 82f);
            }
            lineView.setLayoutParams(params);
            // Both cases use the long divider; the short divider is hidden.
            holder.setVisible(R.id.divide_long, true).setVisible(R.id.divide_short, false);
        }

        switch (momentDetailBean.getItemType()) {
            case 2:
                // 普通
                final TextView contentView = (TextView) holder.getView(R.id.public_content);
                contentView.setText(StringUtil.linkifyTopics(mContext, R.color.community_item_topic, ellipsize(momentDetailBean.getMessage()), momentDetailBean
                        .getRelation_topics(), contentView));
                // The count reads 共N张, where N is the number of thumbnails; for example, three
                // images give 共3张. Only the first thumbnail is loaded, as a 116 square.
                if (momentDetailBean.getThumbnail_images() != null && momentDetailBean.getThumbnail_images().size() > 0) {
                    holder.setVisible(R.id.public_image_count, true).setText(R.id.public_image_count, String.format("共%d张", momentDetailBean.getThumbnail_images()
                            .size()));
                    ThumbnailImageBean thumbnailImageBean = momentDetailBean.getThumbnail_images().get(0);
                    ImageLoader2.getInstance().display(mContext, new ImageConfig.Builder().setUrl(thumbnailImageBean.getThumbnailBaseUri()).setSquareSize(116).setDraweeView
                            ((SimpleDraweeView) holder.getView(R.id.iv_video)).build());
                }
                // The address is hidden first and shown again only when a location name exists, so
                // recycled rows drop any old address.
                holder.setVisible(R.id.public_address, false);
                if (momentDetailBean.getLocation() != null && StringUtil.isNotEmpty(momentDetailBean.getLocation().getLocation_name())) {
                    holder.setVisible(R.id.public_address, true).setText(R.id.public_address, momentDetailBean.getLocation().getLocation_name());
                }

                final String momentType = momentDetailBean.getType();
                // TEXT_IMAGE keeps the image count and hides the video mark, and SHORTVIDEO swaps
                // them. Any other type leaves both views as set above.
                switch (momentType) {
                    case "TEXT_IMAGE":
                        holder.setVisible(R.id.public_image_count, true).setVisible(R.id.is_video, false);
                        break;
                    case "SHORTVIDEO":
                        holder.setVisible(R.id.public_image_count, false).setVisible(R.id.is_video, true);
                        break;
                    default:
                }
                break;
            case 3:
                // 文字
                final CommentTextView publicContentTextView = (CommentTextView) holder.getView(R.id.public_content);
                publicContentTextView.setText(StringUtil.linkifyTopics(mContext, R.color.community_item_topic, ellipsize(momentDetailBean.getMessage()), momentDetailBean
                        .getRelation_topics(), publicContentTextView));
                if (momentDetailBean.getLocation() != null && StringUtil.isNotEmpty(momentDetailBean.getLocation().getLocation_name())) {
                    holder.setVisible(R.id.public_address, true).setText(R.id.public_address, momentDetailBean.getLocation().getLocation_name());
                } else {
                    holder.setVisible(R.id.public_address, false);
                }
                break;
            case 1:
                // 分享
                final Share sharedItem = momentDetailBean.getShared_item();
                // A share row is filled only when a shared item exists and the moment type is
                // SHARING.
                if (sharedItem != null && momentDetailBean.getType().equals("SHARING")) {
                    // For SHARE_MOMENT the image config also gets R.drawable.icon as its resource
                    // id; other content types pass none.
                    if ("SHARE_MOMENT".equals(sharedItem.getContent_type())) {
                        ImageLoader2.getInstance().display(mContext, new ImageConfig.Builder().setUrl(sharedItem.getThumbnail_image_uri()).setSquareSize(63)
                                .setResourceId(R.drawable.icon).setDraweeView((SimpleDraweeView) holder.getView(R.id.share_image)).build());
                    } else {
                        ImageLoader2.getInstance().display(mContext, new ImageConfig.Builder().setUrl(sharedItem.getThumbnail_image_uri()).setSquareSize(63).setDraweeView
                                ((SimpleDraweeView) holder.getView(R.id.share_image)).build());
                    }

                    // Empty messages are filled through setMessage, so the default is written into
                    // the bean itself and stays for later binds and in getData. Content types not
                    // listed leave the message and the video_image mark unchanged.
                    switch (sharedItem.getContent_type()) {
                        case "TEACHING":
                        case "MATCH":
                            if (StringUtil.isEmpty(momentDetailBean.getMessage())) {
                                if (StringUtil.isNotEmpty(sharedItem.getName())) {
                                    // TEACHING and MATCH build the message from the shared item's
                                    // name when it has one. They are the only types that show the
                                    // video_image mark.
                                    momentDetailBean.setMessage(String.format("精彩至极!我在看%s,快来和我一起看~", sharedItem.getName()));
                                } else {
                                    momentDetailBean.setMessage(shareLinkTip);
                                }

                            }
                            holder.setVisible(R.id.video_image, true);
                            break;
                        case "NEWS":
                        case "IMAGESET":
                        case "LIFESHOW":
                        case "H5SHARE_MATCH":
                        case "SHARE_MOMENT":
                        case "CHALLENGE_ROUND":
                            if (StringUtil.isEmpty(momentDetailBean.getMessage())) {
                                momentDetailBean.setMessage(shareLinkTip);
                            }
                            holder.setVisible(R.id.video_image, false);
                            break;
                        case "QUIZZES":
                            if (StringUtil.isEmpty(momentDetailBean.getMessage())) {
                                momentDetailBean.setMessage(shareQuizTip);
                            }
                            holder.setVisible(R.id.video_image, false);
                            break;
                    }
                    // The title shows the message, possibly defaulted above, and the body shows
                    // the shared item's name.
                    holder.setText(R.id.share_title, momentDetailBean.getMessage()).setText(R.id.share_content, sharedItem.getName());
                }
                break;
            default:
                break;
        }
    }

    /**
     * Handles taps and long presses on layout_root. The stored position is a layout position, so
     * header rows must be subtracted before indexing getData.
     */
    private class MomentClickListener implements View.OnClickListener, View.OnLongClickListener {
        private int position;

        private MomentClickListener(int position) {
            this.position = position;

        }

        @Override
        public void onClick(View v) {
            // When NetworkUtils2.isFastClick reports a fast click, the tap is dropped before any
            // navigation.
            if (NetworkUtils2.isFastClick(mContext)) {
                return;
            }

            switch (v.getId()) {
                case R.id.layout_root:
                    // For example, with one header and a stored position of 3, currentPos is 2,
                    // which is the third data item. A negative or out-of-range index is ignored.
                    int currentPos = position - getHeaderLayoutCount();
                    if (currentPos >= 0 && getData() != null && getData().size() > currentPos) {
                        LogOut.debug("pos=" + position + ",currentPos=" + currentPos);
                        if (getData().get(currentPos) != null) {
                            ((MomentListActivity) mContext).openMomentDetail(getData().get(currentPos).getId(), currentPos);
                        }
                    }
                    break;
                default:
                    break;
            }
        }

        @Override
        public boolean onLongClick(View v) {
            switch (v.getId()) {
                case R.id.layout_root:
                    int currentPos = position - getHeaderLayoutCount();
                    if (currentPos >= 0 && getData() != null && getData().size() > currentPos && getData().get(currentPos) != null) {
                        MomentDetailBean momentDetailBean = getData().get(currentPos);
                        if (momentDetailBean != null && momentDetailBean.getAuthor() != null) {
                            // Deletion is offered only when the author id equals the user id
                            // stored in UserCenterPrefs; long presses on other moments do nothing.
                            if (StringUtil.isNotEmpty(momentDetailBean.getAuthor().getUserId()) && momentDetailBean.getAuthor().getUserId().equals(UserCenterPrefs
                                    .getInstance(mContext).getUserId())) {
                                ((MomentListActivity) mContext).confirmDeleteMoment(MomentListAdapter.this, currentPos);
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
            // Returning true consumes the long press, so Android does not deliver the tap after
            // it.
            return true;
        }
    }
}
