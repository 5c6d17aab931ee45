/*
 * Request body for placing an order: the count, the user and address ids, the goods and SKU ids, a
 * timestamp and ekey. Callers fill it through the setters, then Gson writes each field under its
 * annotated key.
 */
package com.ralreren.albatross.entity.mall.order;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Desc:下单时的请求实体类
 */
public class OrderRequestBody {

    public String getUser_address_id() {
        return user_address_id;
    }

    public void setUser_address_id(String user_address_id) {
        this.user_address_id = user_address_id;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    /**
     * int fields are always written, so an unset count goes out as 0; null String fields are left
     * out unless the Gson instance is set to serialise nulls.
     */
    @Expose
    @SerializedName("count")
    private int count;

    @Expose
    @SerializedName("user_id")
    private String user_id;

    @Expose
    @SerializedName("user_address_id")
    private String user_address_id;

    public int getGoods_sku_id() {
        return goods_sku_id;
    }

    public void setGoods_sku_id(int goods_sku_id) {
        this.goods_sku_id = goods_sku_id;
    }

    public int getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(int timestamp) {
        this.timestamp = timestamp;
    }

    public String getEkey() {
        return ekey;
    }

    public void setEkey(String ekey) {
        this.ekey = ekey;
    }

    public String getGoods_id() {
        return goods_id;
    }

    public void setGoods_id(String goods_id) {
        this.goods_id = goods_id;
    }

    /**
     * goods_sku_id is an int while goods_id is a String, so the two ids take different JSON forms,
     * a number versus a quoted string.
     */
    @Expose
    @SerializedName("goods_sku_id")
    private int goods_sku_id;

    /**
     * An int holds at most 2147483647, so the caller must supply a timestamp within that range;
     * nothing here checks it.
     */
    @Expose
    @SerializedName("timestamp")
    private int timestamp;

    @Expose
    @SerializedName("ekey")
    private String ekey;

    @Expose
    @SerializedName("goods_id")
    private String goods_id;



}
