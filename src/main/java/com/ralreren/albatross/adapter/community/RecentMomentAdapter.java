/*
 * Binds each CommunityEntity card through convert and bindMoment. Each card gets one
 * MomentClickListener that holds its adapter position from bind time and chooses an action by the
 * id of the tapped view. Card spacing and the extra panel depend on lastPosition, which is fixed
 * from the list size given to the constructor. The thumbnails of each card go into a horizontal
 * nested list backed by a new RecommendImageAdapter. markFollowed changes the author objects in
 * place and rebinds the matching rows.
 */
package com.ralreren.albatross.adapter.community;

import android.content.Context;
import android.content.res.ColorStateList;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.ralreren.albatross.R;
import com.ralreren.albatross.custom.community.BetterRecyclerView;
import com.ralreren.albatross.custom.community.CommentTextView;
import com.ralreren.albatross.custom.quiz.FullyLinearLayoutManager;
import com.ralreren.albatross.entity.community.CommunityEntity;
import com.ralreren.albatross.entity.community.ThumbnailImageBean;
import com.ralreren.albatross.entity.user.UserBean;
import com.ralreren.albatross.fragment.community.RecentFragment;
import com.ralreren.albatross.utils.ActivityNavigator;
import com.ralreren.albatross.utils.DateUtils2;
import com.ralreren.albatross.utils.DensityUtils;
import com.ralreren.albatross.utils.DeviceUtils;
import com.ralreren.albatross.utils.NetworkUtils2;
import com.ralreren.albatross.utils.StringUtil;
import com.ralreren.albatross.utils.image.ImageConfig;
import com.ralreren.albatross.utils.image.ImageLoader2;
import com.yqritc.recyclerviewflexibledivider.VerticalDividerItemDecoration;

import java.util.List;

/**
 * Horizontal row of recent moments. Each card shows the author, text, time and image strip. A
 * follow tap goes through RecentFragment, and markFollowed then updates that author's cards.
 */
public class RecentMomentAdapter extends BaseQuickAdapter<CommunityEntity, BaseViewHolder> {

    private RecentFragment fragment;
    private Context context;

    private VerticalDividerItemDecoration divider;
    /**
     * Index of the last card in the list as passed to the constructor; an empty list makes it −1.
     */
    private final int lastPosition;


    RecentMomentAdapter(RecentFragment fragment, List<CommunityEntity> communities) {
        super(R.layout.community_recommend_moment_child_list_item, communities);
        lastPosition = communities.size() - 1;
        this.fragment = fragment;
        // The context is the fragment's activity at the time the adapter is built, and every image
        // load, color and navigation uses it.
        this.context = fragment.getActivity();
        // One divider is built once and shared by the image strips of all cards.
        this.divider = new VerticalDividerItemDecoration.Builder(context).sizeResId(R.dimen
                .community_recommend_divider_height).build();
    }

    protected void bindMoment(final BaseViewHolder holder, final CommunityEntity community) {
        int adapterPosition = holder.getAdapterPosition();
        // The first card shows only the start spacer, the last only the end spacer, and middle
        // cards neither. A lone card has position 0 equal to lastPosition 0, so the inner check
        // gives it the start spacer only.
        if (adapterPosition == 0 || adapterPosition == lastPosition) {
            if (adapterPosition == 0) {
                holder.setVisible(R.id.view_padding_start, true);
                holder.setVisible(R.id.view_padding_end, false);
            } else {
                holder.setVisible(R.id.view_padding_start, false);
                holder.setVisible(R.id.view_padding_end, true);
            }
        } else {
            holder.setVisible(R.id.view_padding_start, false);
            holder.setVisible(R.id.view_padding_end, false);
        }
        // A single listener serves the card root, the follow button, the avatar and the extra
        // panel; onClick tells them apart by view id.
        MomentClickListener listener = new MomentClickListener(adapterPosition);
        UserBean author = community.getAuthor();
        holder.getView(R.id.layout_root_recommend_moment).setOnClickListener(listener);
        if (author != null) {
            ImageLoader2.getInstance().loadImage(context, new ImageConfig.Builder()
                    .setUrl(author.getAvatarUri())
                    .setSquareSize(72)
                    .setDraweeView((SimpleDraweeView) holder.getView(R.id.moment_head))
                    .build());
            String nickName = author.getNickname();
            // An empty nickname falls back to a fixed prefix followed by the user id.
            if (!TextUtils.isEmpty(nickName)) {
                holder.setText(R.id.moment_name, nickName);
            } else {
                holder.setText(R.id.moment_name, "\u7528\u6237" + author.getUserId
                        ());
            }
            TextView tvFollow = holder.getView(R.id.moment_tv_follow);
            // 设置关注的状态
            if (community.getAuthor().isFollow()) {
                tvFollow.setText("\u5df2\u5173\u6ce8");
                ColorStateList colorStateList = context.getResources().getColorStateList(R
                        .color.community_item_unfollow);
                if (colorStateList != null) {
                    tvFollow.setTextColor(colorStateList);
                }
                tvFollow.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable
                        (context, R.mipmap.community_image_right_nor), null, null, null);
                tvFollow.setBackgroundResource(0);
                // Cleared so a recycled view that last showed an unfollowed author cannot start a
                // follow.
                tvFollow.setOnClickListener(null);
            } else {
                tvFollow.setText("\u5173\u6ce8Ta");
                ColorStateList colorStateList = context.getResources().getColorStateList(R
                        .color.color_community_item_follow);
                if (colorStateList != null) {
                    tvFollow.setTextColor(colorStateList);
                }
                tvFollow.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                tvFollow.setBackgroundResource(R.drawable.community_item_follow);
                tvFollow.setOnClickListener(listener);
            }
            tvFollow.setVisibility(View.VISIBLE);
        }
        String title = community.getMessage();
        CommentTextView tvContent = holder.getView(R.id.moment_content);
        if (!TextUtils.isEmpty(title)) {
            // Carriage returns become newlines before the text is styled.
            if (title.contains("\r")) {
                title = title.replace("\r", "\n");
            }
            // linkifyTopics turns the moment's related topics in the text into colored links,
            // using the community_item_topic color.
            tvContent.setText(StringUtil.linkifyTopics(context, R.color.community_item_topic,
                    title, community.getRelationTopics(), tvContent));
            tvContent.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the text's space in the card layout.
            tvContent.setVisibility(View.INVISIBLE);
        }
        holder.setText(R.id.moment_date, DateUtils2.formatTimeAgo(community.getPublishTime()));
        List<ThumbnailImageBean> uris = community.getThumbnailUris();
        if (uris != null && uris.size() != 0) {
            BetterRecyclerView imageRecyclerView = (BetterRecyclerView) holder.getView(R.id.moment_recycler_view_photo);
            // Each bind creates a new image adapter and layout manager for the strip.
            RecommendImageAdapter imageAdapter = new RecommendImageAdapter(context, uris);
            FullyLinearLayoutManager linearLayoutManager = new FullyLinearLayoutManager
                    (context);
            linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            linearLayoutManager.setSmoothScrollbarEnabled(true);
            imageRecyclerView.setLayoutManager(linearLayoutManager);
            // Removing first means a recycled view does not collect the same divider twice.
            imageRecyclerView.removeItemDecoration(divider);
            imageRecyclerView.addItemDecoration(divider);
            imageRecyclerView.setAdapter(imageAdapter);
            imageRecyclerView.setVisibility(View.VISIBLE);
            holder.setVisible(R.id.moment_layout_photo, true);
        } else {
            holder.setVisible(R.id.moment_layout_photo, false);
            holder.setVisible(R.id.moment_recycler_view_photo, false);
        }
        holder.setOnClickListener(R.id.moment_head, listener);
        // Hidden on every bind so a recycled view does not keep the panel from a lone-card bind.
        holder.setVisible(R.id.layout_more, false);
        // The extra panel appears only when the list holds one card. Its width is screen width
        // minus 305dp and its height is 215dp. At 3px per dp on a 1080px-wide screen that is 1080
        // - 915 = 165px by 645px.
        if (adapterPosition == 0 && adapterPosition == lastPosition) {
            View layoutMore = holder.getView(R.id.layout_more);
            ViewGroup.LayoutParams lp = layoutMore.getLayoutParams();
            lp.width = DeviceUtils.getScreenWidth(context) - DensityUtils.dip2px(context, 305.0F);
            lp.height = DensityUtils.dip2px(context, 215.0F);
            layoutMore.setLayoutParams(lp);
            holder.setVisible(R.id.layout_more, true);
            holder.setOnClickListener(R.id.layout_more, listener);
        }
    }

    /**
     * Applies the follow locally to each card by the followed author, then rebinds it.
     */
    public void markFollowed(String userId) {
        // Checks every card, so all cards by the same author are updated. userId must not be null
        // because equals is called on it.
        for (int i = 0; i < getData().size(); i++) {
            if (getItem(i).getAuthor() != null && userId.equals(getItem(i).getAuthor().getUserId())) {
                getItem(i).getAuthor().setShowFollowing(true);
                getItem(i).getAuthor().setRelation_with_logined_user(0);
                // notifyItemChanged rebinds the card through convert, which redraws the follow
                // button from the updated author.
                notifyItemChanged(i);
            }
        }
    }

    @Override
    protected void convert(BaseViewHolder holder, CommunityEntity item) {
        bindMoment(holder, item);
    }

    /**
     * Holds the card position captured at bind time; each action reads the item at that position
     * when tapped.
     */
    private class MomentClickListener implements View.OnClickListener {

        private int position;

        private MomentClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // Taps that NetworkUtils2 reports as a fast double click are ignored.
            if (!NetworkUtils2.isFastDoubleClick()) {
                switch (v.getId()) {
                    case R.id.moment_head:
                        ActivityNavigator.goToUserMoments(context, getItem(position).getAuthor()
                                .getUserId());
                        break;
                    case R.id.moment_tv_follow:
                        if (fragment != null) {
                            // Passes the adapter itself along with the author's id as the second
                            // argument.
                            fragment.followMomentAuthor(getItem(position).getAuthor()
                                    .getUserId(), RecentMomentAdapter.this);
                        }
                        break;
                    case R.id.layout_root_recommend_moment:
                        ActivityNavigator.goToMomentDetails(context, getItem
                                (position).getId());
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
