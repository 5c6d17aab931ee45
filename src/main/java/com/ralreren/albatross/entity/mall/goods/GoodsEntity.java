/*
 * One goods entry in a list: id, name, a price string, a cover image, the remaining count and a
 * shelf flag. All of them have getters only.
 */
package com.ralreren.albatross.entity.mall.goods;

public class GoodsEntity {
    private String id;
    private String name;
    private String conversionPrice;
    private String coverImage;
    /**
     * The remaining count defaults to 0 and shelf defaults to false when missing, so a missing
     * value looks the same as none left or not on shelf.
     */
    private int remainCount;
    private boolean shelf;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getConversionPrice() {
        return conversionPrice;
    }

    public String getCoverImage() {
        return coverImage;
    }

    public int getRemainCount() {
        return remainCount;
    }

    public boolean getShelf() {
        return shelf;
    }
}
