/*
 * Gson model for one SKU entry: an id, a remaining count, a price and a mark image reference, each
 * bound to the JSON key named in its annotation.
 */
package com.ralreren.albatross.entity.mall.goods;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class NewestGoodsSku {

    @SerializedName("id")
    @Expose
    private String id;
    /**
     * A primitive int, so a response without remain_count leaves it at 0 rather than null, and
     * callers cannot tell an absent count from zero; price behaves the same way.
     */
    @SerializedName("remain_count")
    @Expose
    private int remain_count;
    @SerializedName("price")
    @Expose
    private int price;
    @SerializedName("mark_image")
    @Expose
    private String mark_image;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getRemain_count() {
        return remain_count;
    }

    public void setRemain_count(int remain_count) {
        this.remain_count = remain_count;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public String getMark_image() {
        return mark_image;
    }

    public void setMark_image(String mark_image) {
        this.mark_image = mark_image;
    }
}
