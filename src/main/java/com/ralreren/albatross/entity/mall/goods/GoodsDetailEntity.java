/*
 * A full goods record: name, category and category id, a price string, a shelf flag, cover image
 * strings, and lists of detail images and SKUs. Every field, including those of the nested types,
 * has a getter only, so the whole tree is filled reflectively.
 */
package com.ralreren.albatross.entity.mall.goods;

import java.util.List;

public class GoodsDetailEntity {
    private String name;
    private String category;
    private int categoryId;
    /**
     * The price on the detail record is a string, while each SKU's price is an Integer. The two
     * are separate values and are not converted into each other here.
     */
    private String conversionPrice;
    /**
     * This flag defaults to false when missing, and it is read through getShelf.
     */
    private boolean shelf;
    private List<String> coverImages;
    private List<DetailImage> detailImages;
    /**
     * Each SKU carries its own id, price, stock and attribute strings, so a caller picks the SKU
     * that matches the chosen attributes to get the right price and remaining count.
     */
    private List<GoodsSku> goodsSku;

    public String getName() {
        return name;
    }

    public String getCategory() {
        return category;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public String getConversionPrice() {
        return conversionPrice;
    }

    public boolean getShelf() {
        return shelf;
    }

    public List<String> getCoverImages() {
        return coverImages;
    }

    public List<DetailImage> getDetailImages() {
        return detailImages;
    }

    public List<GoodsSku> getGoodsSku() {
        return goodsSku;
    }

    public static class DetailImage {
        private String baseThumbnailUri;

        public String getBaseThumbnailUri() {
            return baseThumbnailUri;
        }
    }

    public static class GoodsSku {
        private int id;
        /**
         * This is an Integer, so it is null when missing, and unboxing it then throws
         * NullPointerException. remainCount is a primitive and reads 0 instead.
         */
        private Integer price;
        private int remainCount;
        /**
         * attrSymbol and attrSymbolPath are kept exactly as received. Nothing here parses them.
         */
        private String attrSymbol;
        private String attrSymbolPath;
        private String markImage;

        public int getId() {
            return id;
        }

        public Integer getPrice() {
            return price;
        }

        public int getRemainCount() {
            return remainCount;
        }

        public String getAttrSymbol() {
            return attrSymbol;
        }

        public String getAttrSymbolPath() {
            return attrSymbolPath;
        }

        public String getMarkImage() {
            return markImage;
        }
    }
}
