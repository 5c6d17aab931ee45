/*
 * Lists past medal periods, each row showing the period number, its date range and one icon per
 * medal in that period. convert casts each raw item and passes it to bindMedal. bindMedal clears
 * the icon row and rebuilds it from the entry's medals on every bind.
 */
package com.ralreren.albatross.adapter.personal;

import android.text.TextUtils;
import android.widget.LinearLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.ralreren.albatross.R;
import com.ralreren.albatross.entity.medal.HistoryMedalEntity;
import com.ralreren.albatross.entity.medal.MedalEntity;
import com.ralreren.albatross.utils.DensityUtils;
import com.ralreren.albatross.utils.image.ImageConfig;
import com.ralreren.albatross.utils.image.ImageLoader2;

import java.util.Iterator;
import java.util.List;

public class HistoryMedalAdapter extends BaseQuickAdapter {

    public HistoryMedalAdapter(List data) {
        super(R.layout.activity_medal_history_list_item, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, Object item) {
        bindMedal(helper, (HistoryMedalEntity) item);
    }

    protected void bindMedal(BaseViewHolder helper, HistoryMedalEntity entity) {
        helper.setText(R.id.period, (String.format(mContext.getString(R.string.history_medal_list_item),
                entity.getPeriod())));
        // Both dates must have at least 10 characters. Characters 5 to 10 are taken from each,
        // which for a string shaped like yyyy-MM-dd is the MM-dd part, and the two are joined into
        // a range.
        if (!TextUtils.isEmpty(entity.getStart_date()) && entity.getStart_date().length() >= 10
                && !TextUtils.isEmpty(entity.getEnd_date()) && entity.getEnd_date().length() >= 10) {
            helper.setText(R.id.end_date,
                    (entity.getStart_date().substring(5, 10)) + "到" + entity.getEnd_date().substring(5, 10));
        }
        LinearLayout detailContainer = (LinearLayout) helper.getView(R.id.layout_detail);
        // Old icons are cleared first, because rows are recycled and icons would otherwise
        // pile up across binds, or stay on an entry without medals.
        detailContainer.removeAllViews();
        if (entity.getMedals() != null && entity.getMedals().size() > 0) {
            Iterator<MedalEntity> iterator = entity.getMedals().iterator();
            // One layout-params object is shared by all icons of the row: 60 by 60 pixels, with a
            // left margin of 14dp converted to pixels.
            LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(60, 60);
            imageParams.setMargins(DensityUtils.dpToPx(mContext, 14.0F), 0, 0, 0);
            while (iterator.hasNext()) {
                MedalEntity medalEntity = iterator.next();
                // A new view is created for each medal, so an entry with three medals adds three
                // icons after the clear above.
                final SimpleDraweeView imageView = new SimpleDraweeView(mContext);
                imageView.setLayoutParams(imageParams);
                ImageLoader2.getInstance().load(mContext, new ImageConfig.Builder()
                        .setDraweeView(imageView)
                        .setUrl(medalEntity.getSmall_icon_url())
                        .setSquareSize(60)
                        .build());
                detailContainer.addView(imageView);
            }

        }
    }
}
