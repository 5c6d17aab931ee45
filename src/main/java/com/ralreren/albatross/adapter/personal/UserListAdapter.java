/*
 * Binds brief user entries into avatar list rows, choosing the row style from the mode given at
 * construction. Mode 2 shows a larger avatar with a default image and a nickname clipped to five
 * characters. Any other mode shows a small avatar only, except for an item whose avatar URI is the
 * "more_image" marker, which is drawn as a purple text badge instead. convert casts each item and
 * hands it to bindUser, which does all the view work.
 */
package com.ralreren.albatross.adapter.personal;

import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.ralreren.albatross.R;
import com.ralreren.albatross.entity.user.BriefUserBean;
import com.ralreren.albatross.utils.DensityUtils;
import com.ralreren.albatross.utils.StringUtil;
import com.ralreren.albatross.utils.image.ImageConfig;
import com.ralreren.albatross.utils.image.ImageLoader2;

/**
 * <p/>
 * 用户头像列表
 */
public class UserListAdapter extends BaseQuickAdapter {

    /**
     * Set once per adapter. Only the value 2 selects the named layout, so the default -1 and every
     * other value take the compact avatar-only branch.
     */
    private int mode = -1;

    public UserListAdapter(int mode) {
        // Every row uses this one item layout, and no initial data list is passed. The mode only
        // decides which views inside the layout are shown.
        super(R.layout.fragment_user_list_item, null);
        this.mode = mode;
    }

    @Override
    protected void convert(BaseViewHolder helper, Object item) {
        // Items must be BriefUserBean; any other type throws ClassCastException here.
        BriefUserBean bean = (BriefUserBean) item;
        bindUser(helper, bean);
    }

    protected void bindUser(BaseViewHolder helper, BriefUserBean bean) {

        SimpleDraweeView userHead = (SimpleDraweeView) helper.getView(R.id.iv_header);

        if (2 == mode) {//显示用户名称

            ImageLoader2.getInstance().loadImage(mContext, new ImageConfig.Builder()
                    .setUrl(bean.getAvatarUri()) //url
                    .setResourceId(R.mipmap.comment_user_default)//默认图片
                    .setSquareSize(DensityUtils.dip2px(mContext, 37))
                    .setDraweeView(userHead)//显示ImageView
                    .build());

            helper.setVisible(R.id.tv_name, true);

            // An empty nickname clears tv_name's text.
            if(StringUtil.isNotEmpty(bean.getNickname())){
                // Names longer than five characters keep their first five plus an ellipsis, so
                // "abcdefg" becomes "abcde...". Names of five or fewer characters are shown whole.
                if(bean.getNickname().length()>5){
                    helper.setText(R.id.tv_name, bean.getNickname().substring(0,5)+"...");
                }else{
                    helper.setText(R.id.tv_name, bean.getNickname());
                }
            }else{
                helper.setText(R.id.tv_name, "");
            }


        } else {

            // Only an exact match on the marker string turns the row into the "more" badge. Any
            // other URI, including an empty one, goes to the plain avatar branch.
            if (StringUtil.isNotEmpty(bean.getAvatarUri()) && "more_image".equals(bean.getAvatarUri())) {
                //"更多"占位项：隐藏头像，以文字显示
                TextView username = (TextView) helper.getView(R.id.tv_name);

                // The name view's layout params are edited in place and set back. This centres the
                // view in its parent and drops its top margin, so the badge sits where the avatar
                // would be.
                LinearLayout.LayoutParams usernameLpt = (LinearLayout.LayoutParams) username.getLayoutParams();

                usernameLpt.gravity = Gravity.CENTER;
                usernameLpt.topMargin = 0;
                username.setLayoutParams(usernameLpt);
                helper.setVisible(R.id.iv_header, false)
                .setVisible(R.id.tv_name, true);

                username.setBackgroundDrawable(ContextCompat.getDrawable(mContext, R.drawable.activity_moment_detail_liker_more_shape));

                username.setTextSize(10);
                username.setTextColor(Color.parseColor("#7d5198"));
                // The badge text is taken from the marker item's user id field, not from a
                // nickname.
                username.setText(bean.getUserId());
                username.setGravity(Gravity.CENTER);


            } else {

                // The name view is hidden here, so in compact mode real users appear by avatar
                // alone, loaded at 29dp with no default image set.
                helper.setVisible(R.id.iv_header, true)
                .setVisible(R.id.tv_name, false);
                ImageLoader2.getInstance().loadImage(mContext, new ImageConfig.Builder()
                        .setUrl(bean.getAvatarUri()) //url
                        .setSquareSize(DensityUtils.dip2px(mContext, 29))
                        .setDraweeView(userHead)//显示ImageView
                        .build());
            }
        }


    }


}
