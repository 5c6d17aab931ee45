/*
 * Binds challenge participants' avatars in one of two styles, chosen once by the constructor's
 * type. Type 1 uses the named layout, showing the nickname and a 43 dp square avatar. Any other
 * type uses the nameless layout with a 29 dp avatar. There, an entry whose avatar uri is the
 * literal more_image shows a fixed more button instead of loading an image.
 */
package com.ralreren.albatross.adapter.teaching;

import android.support.v4.content.ContextCompat;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.ralreren.albatross.R;
import com.ralreren.albatross.entity.teaching.TeachingChallengeUserEntity;
import com.ralreren.albatross.utils.DensityUtils;
import com.ralreren.albatross.utils.image.ImageConfig;
import com.ralreren.albatross.utils.image.ImageLoader2;

public class TeachingChallengeUserAdapter extends BaseQuickAdapter<TeachingChallengeUserEntity, BaseViewHolder> {
    /**
     * Fixed at construction; it picks both the inflated layout and how convertUser binds each row,
     * so a different style needs a new adapter.
     */
    private int type;
    public TeachingChallengeUserAdapter(int type) {
        super(type == 1 ? R.layout.activity_visitors_normal_list_item : R.layout.activity_visitors_no_name_list_item);
        this.type=type;
    }

    @Override
    protected void convert(BaseViewHolder helper, TeachingChallengeUserEntity item) {
        convertUser(helper, item);
    }

    protected void convertUser(BaseViewHolder helper, TeachingChallengeUserEntity item) {
        SimpleDraweeView headerImg=helper.getView(R.id.header);
        if (type==1){
            helper.setVisible(R.id.name,true)
                    .setText(R.id.name, item.getNickname())
            ;
            ImageConfig image = new ImageConfig.Builder().setUrl(item.getAvatarUri())
                    .setSquareSize(DensityUtils.dp2px(mContext, 43.0F))
                    .setDraweeView(headerImg).build();
            ImageLoader2.getInstance().loadImage(mContext, image);
        }else {
            // The literal is the receiver, so a null avatar uri does not throw here. A match sets
            // a local drawable instead of starting a network load.
            if ("more_image".equals(item.getAvatarUri())){
                helper.setImageDrawable(R.id.header,ContextCompat.getDrawable(mContext, R.drawable.game_detaile_btn_more));
            }else {
                ImageConfig image = new ImageConfig.Builder().setUrl(item.getAvatarUri())
                        .setSquareSize(DensityUtils.dp2px(mContext, 29.0F))
                        .setDraweeView(headerImg).build();
                ImageLoader2.getInstance().loadImage(mContext, image);
            }

        }

    }

}
