/*
 * Shows a follow or fans list of users, each row with avatar, nickname, a one-line introduction,
 * an optional medal and a relation control. bindUser chooses the control: none on the current
 * user's own row, a follow button, a friends button, or a followed layout. It wires all three
 * clickable areas to one FollowClickListener holding the row's layout position. The listener turns
 * that position into a data index and hands follow and unfollow actions, with the adapter and
 * index, to the hosting FollowFansListActivity. It casts mContext to that activity, so the adapter
 * has to be shown inside it.
 */
package com.ralreren.albatross.adapter.personal;

import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.ralreren.albatross.R;
import com.ralreren.albatross.account.UserCenterPrefs;
import com.ralreren.albatross.activity.personal.FollowFansListActivity;
import com.ralreren.albatross.entity.user.UserBean;
import com.ralreren.albatross.utils.ActivityNavigator;
import com.ralreren.albatross.utils.NetworkUtils2;
import com.ralreren.albatross.utils.StringUtil;
import com.ralreren.albatross.utils.image.ImageConfig;
import com.ralreren.albatross.utils.image.ImageLoader2;

public class FollowFansAdapter extends BaseQuickAdapter<UserBean, BaseViewHolder> {

    public FollowFansAdapter() {
        // Starts with no data; rows appear once data is set on the adapter.
        super(R.layout.activity_follow_fans_list_item, null);
    }

    @Override
    protected void convert(BaseViewHolder helper, UserBean item) {
        bindUser(helper, item);
    }

    protected void bindUser(BaseViewHolder helper, UserBean entity) {
        FollowClickListener listener = new FollowClickListener(helper.getLayoutPosition());
        LinearLayout followedLayout = (LinearLayout) helper.getView(R.id.layout_followed);
        TextView followButton = (TextView) helper.getView(R.id.tv_follow);
        RelativeLayout rootLayout = (RelativeLayout) helper.getView(R.id.layout_root);
        // The introduction line falls back in order: the user's introduction, then the signature,
        // then the default signature string.
        String introduction = mContext.getString(R.string.default_signature);
        if (StringUtil.isNotEmpty(entity.getIntroduction())) {
            introduction = entity.getIntroduction();
        } else if (StringUtil.isNotEmpty(entity.getSignature())) {
            introduction = entity.getSignature();
        }
        helper.setText(R.id.username, entity.getNickname())
                .setText(R.id.user_tag, introduction);
        // On the current user's own row both relation controls are hidden, so no follow action is
        // offered for oneself.
        if (entity.getUserId().equals(UserCenterPrefs.getInstance(mContext).getUserId())) {
            helper.setVisible(R.id.tv_follow, false).setVisible(R.id.layout_followed, false);
        } else if (!entity.isFollow()) {
            helper.setVisible(R.id.tv_follow, true)
                    .setText(R.id.tv_follow, "关注Ta")
                    .setVisible(R.id.layout_followed, false);
            followButton.setTextColor(ContextCompat.getColorStateList(mContext,R.color.relation_normal_color));
            followButton.setBackgroundDrawable(ContextCompat.getDrawable(mContext, R.drawable.activity_un_follow_btn_bg));
        } else if (entity.isFriends()) {
            helper.setVisible(R.id.tv_follow, true)
                    .setText(R.id.tv_follow, "互为好友")
                    .setVisible(R.id.layout_followed, false);
            followButton.setTextColor(ContextCompat.getColorStateList(mContext,R.color.relation_friend_color));
            followButton.setBackgroundDrawable(ContextCompat.getDrawable(mContext, R.drawable.activity_friend_btn_bg));
        } else {
            helper.setVisible(R.id.tv_follow, false)
                    .setVisible(R.id.layout_followed, true);
        }
        ((SimpleDraweeView) helper.getView(R.id.head)).setImageURI(entity.getAvatarUri());
        // The medal shows only when there is a medal with a non-empty thumbnail URI. Visibility is
        // set on every bind, so recycled rows drop an earlier medal.
        boolean showMedal = entity.getMedal() != null && !TextUtils.isEmpty(entity.getMedal().getThumbnailBaseUri());
        helper.setVisible(R.id.iv_medal, showMedal);
        if (showMedal) {
            ImageLoader2.getInstance().load(mContext, new ImageConfig.Builder()
                    .setUrl(entity.getMedal().getThumbnailBaseUri())
                    .setDraweeView((SimpleDraweeView) helper.getView(R.id.iv_medal))
                    .build());
        }
        followedLayout.setOnClickListener(listener);
        followButton.setOnClickListener(listener);
        rootLayout.setOnClickListener(listener);
    }

    private class FollowClickListener implements View.OnClickListener {
        private int position;

        private FollowClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // Clicks do nothing while the network is unavailable.
            if (!NetworkUtils2.isNetworkUnavailable(mContext)) {
                // The stored layout position counts header views, so subtracting the header count
                // gives the data index. For example, position 3 with one header is item 2. The
                // bounds check ignores clicks whose index no longer fits the data.
                int truePos = position - getHeaderLayoutCount();
                if (truePos >= 0 && getData() != null && getData().size() > truePos) {
                    UserBean entity = getData().get(truePos);
                    if (entity != null) {
                        switch (v.getId()) {
                            // The followed layout only offers unfollowing, through the activity's
                            // confirmation. The follow button unfollows when already followed and
                            // follows otherwise. The root area opens the user's moments.
                            case R.id.layout_followed:
                                if (entity.isFollow()) {
                                    ((FollowFansListActivity) mContext).confirmUnfollow(FollowFansAdapter.this, truePos);
                                }
                                break;
                            case R.id.tv_follow:
                                if (entity.isFollow()) {
                                    ((FollowFansListActivity) mContext).confirmUnfollow(FollowFansAdapter.this, truePos);
                                } else {
                                    ((FollowFansListActivity) mContext).follow(FollowFansAdapter.this, truePos);
                                }
                                break;
                            case R.id.layout_root:
                                ActivityNavigator.goToUserMoments(mContext, entity.getUserId());
                                break;
                        }
                    }
                }
            }
        }
    }
}
