/*
 * BaseQuickAdapter version of the visitor avatar strip. An int style picks the row layout once, in
 * the constructor. setSourceData replaces the data and stores the source values used when the
 * "moreimage" tile is tapped. convert forwards each row to bindItem, which fills the avatar (and
 * the name in style 1) and sets the click target.
 */
package com.ralreren.albatross.adapter.match;

import android.support.v4.content.ContextCompat;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.ralreren.albatross.R;
import com.ralreren.albatross.entity.user.UserBean;
import com.ralreren.albatross.utils.ActivityNavigator;
import com.ralreren.albatross.utils.AnalyticsUtil;
import com.ralreren.albatross.utils.image.ImageConfig;
import com.ralreren.albatross.utils.image.ImageLoader2;

import java.util.List;

public class VisitorsQuickAdapter extends BaseQuickAdapter<UserBean, BaseViewHolder> {

    private String sourceTag = "";
    private int style;
    private String sourceName;
    private int sourcePosition;


    public VisitorsQuickAdapter(List<UserBean> users, int style) {
        // Style 1 picks the normal layout, and any other value (0, 2, -1) picks the no-name
        // layout. bindItem applies the same split, so style must not change after construction.
        super(style == 1 ? R.layout.activity_visitors_normal_list_item : R.layout.activity_visitors_no_name_list_item, users);
        this.style = style;
    }

    /**
     * goToViewedUsers later receives these as (sourceTag, sourceName, position).
     */
    public void setSourceData(List<UserBean> users, String sourceName, int position, String sourceTag) {
        super.setNewData(users);
        this.sourceName = sourceName;
        this.sourceTag = sourceTag;
        this.sourcePosition = position;
    }

    @Override
    protected void convert(BaseViewHolder helper, UserBean item) {
        bindItem(helper, item);
    }

    protected void bindItem(BaseViewHolder holder, final UserBean userEntity) {

        SimpleDraweeView headerView = holder.getView(R.id.header);
        // style normal
        if (style == 1) {
            holder.setVisible(R.id.name, true).setText(R.id.name, userEntity.getNickname());
            ImageLoader2.getInstance().loadImage(mContext, new ImageConfig.Builder()
                    .setUrl(userEntity.getAvatarUri())
                    .setDraweeView(headerView).build());
        } else {//style no name
            if ("moreimage".equals(userEntity.getAvatarUri())) {
                holder.setImageDrawable(R.id.header, ContextCompat.getDrawable(mContext, R.drawable.game_detaile_btn_more));
            } else {
                ImageLoader2.getInstance().loadImage(mContext, new ImageConfig.Builder()
                        .setUrl(userEntity.getAvatarUri())
                        .setDraweeView(headerView).build());
            }

        }
        // Unlike ViewersAdapter, the choice depends on the "moreimage" value, not on the position,
        // and applies in both styles. The analytics event is tracked only for ordinary avatars,
        // after navigation starts.
        holder.getView(R.id.header).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.header:
                        if ("moreimage".equals(userEntity.getAvatarUri())) {
                            ActivityNavigator.goToViewedUsers(mContext, sourceTag, sourceName, sourcePosition);
                        } else {
                            ActivityNavigator.goToUserMoments(mContext, userEntity.getUserId());
                            AnalyticsUtil.trackEvent("app::teaching_detail::more_visitor_entry");
                        }
                        break;
                }
            }
        });
    }
}
