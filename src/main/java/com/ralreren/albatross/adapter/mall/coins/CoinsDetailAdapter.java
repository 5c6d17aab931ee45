/*
 * Lists coin transactions with two row layouts: withdrawals are shown with a minus sign and
 * deposits with a plus sign. Items that come in through setNewData or addData pass through
 * markItemTypes. It maps each entry's type text to the matching layout type before the base
 * adapter binds it.
 */
package com.ralreren.albatross.adapter.mall.coins;

import android.content.Context;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ralreren.albatross.R;
import com.ralreren.albatross.entity.mall.coin.CoinsDetailEntity;
import com.ralreren.albatross.utils.DateUtils2;

import java.util.ArrayList;
import java.util.List;

public class CoinsDetailAdapter extends BaseMultiItemQuickAdapter {
    /**
     * Item type ids registered against the two layouts; the text constants below are the
     * transaction types that select them.
     */
    private final int typeAdd = 1;
    private final int typeMinus = 2;
    private final String typeWithdrawal = "WITHDRAWAL";
    private final String typeDeposit = "DEPOSIT";


    public CoinsDetailAdapter(Context context, List<CoinsDetailEntity> list) {
        super(list);
        addItemType(typeAdd, R.layout.coins_details_list_item_add);
        addItemType(typeMinus, R.layout.coins_details_list_item_minus);
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, Object o) {
        bindItem(baseViewHolder, (CoinsDetailEntity) o);

    }

    protected void bindItem(BaseViewHolder holder, CoinsDetailEntity entity) {
        switch (holder.getItemViewType()) {
            case typeAdd:
                holder.setText(R.id.coins_minus_content, entity.getRemarks());
                // The amount is cut to its integer part, so 12.9 shows as +12.
                holder.setText(R.id.coins_amount, "+" + entity.getCoins_amount().intValue());
                holder.setText(R.id.transaction_time, DateUtils2.formatMonthDayTimeSafe(entity.getCreatedTime()));
                break;
            case typeMinus:
                holder.setText(R.id.coins_minus_content, entity.getRemarks());
                holder.setText(R.id.coins_amount, "-" + entity.getCoins_amount().intValue());
                holder.setText(R.id.transaction_time, DateUtils2.formatMonthDayTimeSafe(entity.getCreatedTime()));
                break;
        }

    }

    /**
     * Sets the item type in place on each entity and copies every entity, in order, into a new
     * list. WITHDRAWAL maps to the minus layout and DEPOSIT to the add layout.
     */
    private List<CoinsDetailEntity> markItemTypes(List<CoinsDetailEntity> items) {
        List<CoinsDetailEntity> data = new ArrayList<>();
        if (items.isEmpty()) return data;
        if (items != null && items.size() > 0) {
            for (CoinsDetailEntity entity : items) {
                if(typeWithdrawal.equals(entity.getType())) entity.setItemType(typeMinus);
                else if(typeDeposit.equals(entity.getType())) entity.setItemType(typeAdd);
                data.add(entity);
            }
        }
        return data;
    }

    @Override
    public void addData(List data) {
        List<CoinsDetailEntity> list = markItemTypes(data);
        if (list == null) return ;
        // New rows go after the existing ones, so with 10 rows shown and 5 added, the inserted
        // range is positions 10 to 14.
        int start = mData.size();
        mData.addAll(list);
        notifyItemRangeInserted(start, list.size());
    }

    @Override
    public void setNewData(List data) {
        super.setNewData(markItemTypes(data));
    }
}
