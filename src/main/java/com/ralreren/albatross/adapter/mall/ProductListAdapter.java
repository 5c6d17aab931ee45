/*
 * Binds each goods entity to a product cell: its name, its conversion price shortened by
 * formatCount, and its cover image loaded from a URI into a drawee view. Tapping the cell opens
 * the goods detail screen only for goods that are on the shelf with stock left. Otherwise a toast
 * says the item is missing or out of stock.
 */
package com.ralreren.albatross.adapter.mall;

import android.content.Context;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.ralreren.albatross.R;
import com.ralreren.albatross.entity.mall.goods.GoodsEntity;
import com.ralreren.albatross.utils.ActivityNavigator;
import com.ralreren.albatross.utils.ToastUtils;

import java.util.List;

public class ProductListAdapter extends BaseQuickAdapter {
    private Context context;

    public ProductListAdapter(Context context, List<GoodsEntity> items) {
        super(R.layout.mail_products_cell_list_item, items);
        this.context = context;
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, Object o) {
        bindGoods(baseViewHolder, (GoodsEntity) o);
    }

    protected void bindGoods(BaseViewHolder holder, final GoodsEntity goods) {
        holder.setText(R.id.product_description,goods.getName());
        holder.setText(R.id.product_price,formatCount(goods.getConversionPrice()));
        SimpleDraweeView imageView = (SimpleDraweeView) holder.convertView.findViewById(R.id.product_cover_image);
        imageView.setImageURI(goods.getCoverImage());
        holder.setOnClickListener(R.id.linerlay_parent, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both conditions must hold; a remaining count of 0 or a shelf flag of false leads
                // to the toast instead.
                if(goods.getRemainCount()>0 && goods.getShelf()) {
                    ActivityNavigator.goToGoodsDetail(context,goods.getId());
                }else ToastUtils.showToast(context,"商品不存在或无库存");
            }
        });
    }

    /**
     * Counts of 10000 or more become a number of ten-thousands with a w suffix, so "12345" gives
     * 1.2345w and "10000" gives 1.0w. Smaller numbers return unchanged, and text that is not an
     * integer, null included, becomes "0".
     */
    private String formatCount(String count) {
        try {
            if (Integer.parseInt(count) >= 10000) {
                double c = Integer.parseInt(count) * 1.0 / 10000;
                count = c + "w";
            }
        } catch (NumberFormatException e) {
            count = "0";
        }
        return count;
    }
}
