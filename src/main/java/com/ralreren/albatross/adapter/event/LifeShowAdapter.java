/*
 * Binds life-show entries into list rows with a cover image, a title and a status tag. The tag is
 * worked out from the entry's start and expiry times at the moment of binding. convert casts each
 * raw item to LifeShowEntity and passes it to bindEntity, which leaves the row unchanged for a
 * null entry.
 */
package com.ralreren.albatross.adapter.event;

import android.content.Context;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.ralreren.albatross.R;
import com.ralreren.albatross.entity.activities.LifeShowEntity;
import com.ralreren.albatross.utils.image.ImageConfig;
import com.ralreren.albatross.utils.image.ImageLoader2;
import com.ralreren.albatross.utils.DateUtils2;

import java.util.List;

public class LifeShowAdapter extends BaseQuickAdapter {

    private Context context;

    public LifeShowAdapter(Context context, List<LifeShowEntity> list) {
        super(R.layout.event_home_list_item, list);
        this.context = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, Object item) {
        bindEntity(helper, (LifeShowEntity) item);
    }

    protected void bindEntity(BaseViewHolder helper, LifeShowEntity entity) {
        if (entity != null) {
            ImageLoader2.getInstance().load(context,
                    new ImageConfig.Builder().setUrl(entity.getCover_image_uri()).setSize(498, 234)
                            .setDraweeView((SimpleDraweeView) helper.getView(R.id.img)).build());
            helper.setText(R.id.title, entity.getTitle());
            // Three states follow from the two times. If the start is not yet past, the
            // not-started tag shows. If the start is past and the expiry is not, the in-progress
            // tag shows. If both are past, the expired tag shows.
            if (DateUtils2.isPast(entity.getStart_time())) {
                if (!DateUtils2.isPast(entity.getExpire_time())) {
                    helper.setText(R.id.tag, "进行中");
                } else {
                    helper.setText(R.id.tag, "已过期");
                }
            } else {
                helper.setText(R.id.tag, "未开始");
            }
        }
    }
}
