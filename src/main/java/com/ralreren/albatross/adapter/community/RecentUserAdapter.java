/*
 * Binds each recommended UserBean to a card showing the avatar, the nickname, the introduction
 * text and a follow button. The button's look and whether it reacts to taps depend on isFollow.
 * Each bind creates a UserClickListener holding the card's position: a card tap opens the user's
 * moments, and a follow tap goes to the fragment together with this adapter. markFollowed updates
 * matching users in place and rebinds them.
 */
package com.ralreren.albatross.adapter.community;

import android.content.Context;
import android.content.res.ColorStateList;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.ralreren.albatross.R;
import com.ralreren.albatross.entity.user.UserBean;
import com.ralreren.albatross.fragment.community.RecentFragment;
import com.ralreren.albatross.utils.ActivityNavigator;
import com.ralreren.albatross.utils.NetworkUtils2;
import com.ralreren.albatross.utils.StringUtil;
import com.ralreren.albatross.utils.image.ImageConfig;
import com.ralreren.albatross.utils.image.ImageLoader2;

import java.util.List;

/**
 * Horizontal row of recommended users with a follow button. The follow flow matches
 * RecentMomentAdapter but calls followUserFromCard.
 */
public class RecentUserAdapter extends BaseQuickAdapter<UserBean, BaseViewHolder> {

    private RecentFragment fragment;
    private Context context;

    RecentUserAdapter(RecentFragment fragment, List<UserBean> users) {
        super(R.layout.community_recommend_user_child_list_item, users);
        this.fragment = fragment;
        // The context is the fragment's activity when the adapter is built.
        this.context = fragment.getActivity();
    }

    protected void bindUser(final BaseViewHolder holder, UserBean user) {
        // The listener keeps the position from bind time and reads the user at that position when
        // tapped.
        UserClickListener listener = new UserClickListener(holder.getAdapterPosition());
        ImageLoader2.getInstance().loadImage(context, new ImageConfig.Builder()
                .setUrl(user.getAvatarUri())
                .setSquareSize(72)
                .setDraweeView((SimpleDraweeView) holder.getView(R.id.recommend_head))
                .build());
        holder.setText(R.id.recommend_name, user.getNickname());
        TextView tvFollow = holder.getView(R.id.recommend_tv_follow);
        // 设置关注的状态
        if (!user.isFollow()) {
            tvFollow.setText("\u5173\u6ce8Ta");
            ColorStateList colorStateList = context.getResources().getColorStateList(R
                    .color.color_community_item_follow);
            if (colorStateList != null) {
                tvFollow.setTextColor(colorStateList);
            }
            tvFollow.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            tvFollow.setBackgroundResource(R.drawable.community_item_follow);
            tvFollow.setOnClickListener(listener);

        } else {
            tvFollow.setText("\u5df2\u5173\u6ce8");
            ColorStateList colorStateList = context.getResources().getColorStateList(R
                    .color.community_item_unfollow);
            if (colorStateList != null) {
                tvFollow.setTextColor(colorStateList);
            }
            tvFollow.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable
                    (context, R.mipmap.community_image_right_nor), null, null, null);
            tvFollow.setBackgroundResource(0);
            tvFollow.setOnClickListener(null);
        }
        user.getSignature();
        if (StringUtil.isNotEmpty(user.getIntroduction())) {
            holder.setText(R.id.recommend_des, user.getIntroduction());
        } else {
            // Empty text is set explicitly so a recycled card does not keep the previous user's
            // introduction.
            holder.setText(R.id.recommend_des, "");
        }
        holder.setOnClickListener(R.id.layout_root_recommend_user, listener);
    }

    /**
     * Updates the followed user's card and rebinds it.
     */
    public void markFollowed(String userId) {
        // Checks every card; userId must not be null, since equals is called on it.
        for (int i = 0; i < getData().size(); i++) {
            if (userId.equals(getItem(i).getUserId())) {
                getItem(i).setShowFollowing(true);
                getItem(i).setRelation_with_logined_user(0);
                // Rebinding through convert redraws the follow button for the updated user.
                notifyItemChanged(i);
            }
        }
    }

    @Override
    protected void convert(BaseViewHolder holder, UserBean item) {
        bindUser(holder, item);
    }

    private class UserClickListener implements View.OnClickListener {

        private int position;

        private UserClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // The double-click guard drops taps that come too close together; otherwise the view
            // id picks the action.
            if (!NetworkUtils2.isFastDoubleClick()) {
                switch (v.getId()) {
                    case R.id.layout_root_recommend_user:
                        ActivityNavigator.goToUserMoments(context, getItem(position)
                                .getUserId());
                        break;
                    case R.id.recommend_tv_follow:
                        if (fragment != null) {
                            fragment.followUserFromCard(getItem(position)
                                    .getUserId(), RecentUserAdapter.this);
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
