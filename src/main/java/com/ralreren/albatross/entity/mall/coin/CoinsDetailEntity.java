/*
 * One entry in a coin history list, with read-only amount, time, remarks and type. The itemType,
 * set by the caller, lets a multi-type adapter choose a layout for the entry.
 */
package com.ralreren.albatross.entity.mall.coin;

import com.chad.library.adapter.base.entity.MultiItemEntity;

public class CoinsDetailEntity implements MultiItemEntity {
    /**
     * This is an Integer, so an entry with no amount returns null. Unboxing that null into an int
     * throws NullPointerException.
     */
    private Integer coins_amount;
    private String createdTime;
    private String remarks;
    private String type;
    /**
     * This field is not part of the fetched data. It stays 0 until setItemType is called.
     */
    private int itemType;

    public Integer getCoins_amount() {
        return coins_amount;
    }

    public String getCreatedTime() {
        return createdTime;
    }

    public String getRemarks() {
        return remarks;
    }

    public String getType() {
        return type;
    }

    public int getItemType() {
        return itemType;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }
}
