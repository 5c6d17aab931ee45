/*
 * Renders each challenge the user has joined as one row of activity_personal_challenger_item.
 * convert passes every row to bindChallenge. bindChallenge reads the nested challenge object for
 * the count, title, description, cover and ids, and reads the outer entity only for the start
 * time. Tapping the row's overlay view records an analytics event and then opens the teaching
 * challenge screen.
 */
package com.ralreren.albatross.adapter.personal;

import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.ralreren.albatross.R;
import com.ralreren.albatross.entity.teaching.TeachingChallengeUserEntity;
import com.ralreren.albatross.utils.ActivityNavigator;
import com.ralreren.albatross.utils.AnalyticsUtil;
import com.ralreren.albatross.utils.DateUtils2;
import com.ralreren.albatross.utils.NetworkUtils2;
import com.ralreren.albatross.utils.StringUtil;
import com.ralreren.albatross.utils.image.ImageConfig;
import com.ralreren.albatross.utils.image.ImageLoader2;

import java.util.List;

public class ChallengeUserAdapter extends BaseQuickAdapter<TeachingChallengeUserEntity, BaseViewHolder> {

    public ChallengeUserAdapter(List<TeachingChallengeUserEntity> entities) {
        super(R.layout.activity_personal_challenger_item, entities);
    }

    @Override
    protected void convert(BaseViewHolder helper, TeachingChallengeUserEntity item) {
        bindChallenge(helper, item);
    }

    protected void bindChallenge(BaseViewHolder holder, final TeachingChallengeUserEntity teachingChallengeUserEntity) {
        SimpleDraweeView mIvImage = (SimpleDraweeView) holder.getView(R.id.iv_image);
        final int peopleNum = teachingChallengeUserEntity.getChallenge().getUser_num();
        // The participant count is first shortened by NetworkUtils2.formatCount and then inserted
        // into the challenge_persion_num_text format string. That resource therefore needs one
        // string placeholder.
        holder.setText(R.id.tv_people_num, String.format(mContext.getString(R.string.challenge_persion_num_text), NetworkUtils2.formatCount(peopleNum)));
        holder.setText(R.id.tv_title, teachingChallengeUserEntity.getChallenge().getContent_title());
        holder.setText(R.id.tv_msg, teachingChallengeUserEntity.getChallenge().getContent_desc());
        final String dateStr = teachingChallengeUserEntity.getChallenge_start_time();
        // tv_time shows a date only when a start time is present.
        if (StringUtil.isNotEmpty(dateStr)) {
            holder.setText(R.id.tv_time, DateUtils2.formatMonthDay(dateStr));
        } else {
            // Rows are recycled, so without this reset a row would keep the date of the item it
            // showed before.
            holder.setText(R.id.tv_time, "");
        }

        // Only the first cover image URL is shown, and get(0) is called directly, so the cover
        // list must hold at least one entry.
        ImageLoader2.getInstance().display(mContext, new ImageConfig.Builder().setUrl(teachingChallengeUserEntity.getChallenge().getCover_image_url().get(0))
                .setDraweeView(mIvImage).build());

        holder.getView(R.id.challenge_item_overlay).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // 进个人中心挑战赛的事件
                AnalyticsUtil.trackEvent("app::profile::my_challenge_match_entry");
                // Navigation receives the challenge id together with its content id and content
                // type. All three are read from the item captured when the row was bound.
                ActivityNavigator.goToTeachingChallenge(mContext, teachingChallengeUserEntity.getChallenge().getId(),
                        teachingChallengeUserEntity.getChallenge().getContent_id(), teachingChallengeUserEntity.getChallenge().getContent_type());
            }
        });


    }
}
