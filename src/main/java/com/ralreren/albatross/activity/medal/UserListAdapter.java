/*
 * Binds each medal holder to a grid cell by loading the avatar into the header view at a 37dp
 * square and setting the nickname. convert delegates to the protected bindItem, so a subclass can
 * change the binding.
 */
package com.ralreren.albatross.activity.medal;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.ralreren.albatross.R;
import com.ralreren.albatross.entity.user.UserBean;
import com.ralreren.albatross.utils.DensityUtils;
import com.ralreren.albatross.utils.image.ImageConfig;
import com.ralreren.albatross.utils.image.ImageLoader2;

/**
 * 勋章拥有者列表Adapter
 */
public class UserListAdapter extends BaseQuickAdapter<UserBean, BaseViewHolder> {


    public UserListAdapter() {
        // Passing null data starts the adapter with an empty list; rows arrive later through
        // setNewData and addData.
        super(R.layout.fragment_user_list_item, null);
    }

    @Override
    protected void convert(BaseViewHolder helper, UserBean item) {
        bindItem(helper, item);
    }

    protected void bindItem(BaseViewHolder helper, UserBean item) {
        // 绑定头像和昵称
        ImageLoader2.getInstance().loadImage(mContext, new ImageConfig.Builder()
                .setUrl(item.getAvatarUri())
                .setResourceId(R.mipmap.comment_user_default)
                .setSquareSize(DensityUtils.dpToPx(mContext, 37.0F))
                .setDraweeView((SimpleDraweeView) helper.getView(R.id.iv_header))
                .build());
        // Each bind makes the name visible again, so a recycled cell never keeps a hidden name.
        helper.setVisible(R.id.tv_name, true).setText(R.id.tv_name, item.getNickname());
    }

}
