/*
 * An order with its id, an int pay status, an int logistics status and its list of Good lines. The
 * two status codes can be overwritten in place, while everything else has a getter only.
 */
package com.ralreren.albatross.entity.mall.order;

import java.util.List;

public class OrderEntity {
    private String id;
    /**
     * Both status codes start at 0 when missing. Their setters change this same instance, so every
     * holder of the object sees the new code.
     */
    private int payStatus;
    private int logisticsStatus;
    private List<Good> goods;

    public String getId() {
        return id;
    }

    public int getPayStatus() {
        return payStatus;
    }

    public void setPayStatus(int payStatus) {
        this.payStatus = payStatus;
    }

    public int getLogisticsStatus() {
        return logisticsStatus;
    }

    public void setLogisticsStatus(int logisticsStatus) {
        this.logisticsStatus = logisticsStatus;
    }

    public List<Good> getGoods() {
        return goods;
    }

    /**
     * One line of the order, a snapshot of a good: name, cover, attribute string, unit price,
     * count and shelf flag.
     */
    public static class Good {
        private String name;
        private String coverImage;
        private String attrSymbol;
        /**
         * unitPrice and count are Integers, so either can be null. Unboxing a null value, for
         * instance to multiply a unit price of 30 by a count of 2 to get 60, throws
         * NullPointerException.
         */
        private Integer unitPrice;
        private Integer count;
        private boolean shelf;

        public String getName() {
            return name;
        }

        public String getCoverImage() {
            return coverImage;
        }

        public String getAttrSymbol() {
            return attrSymbol;
        }

        public Integer getUnitPrice() {
            return unitPrice;
        }

        public Integer getCount() {
            return count;
        }

        /**
         * This flag is read through isShelf here, while the goods classes use getShelf.
         */
        public boolean isShelf() {
            return shelf;
        }
    }
}
