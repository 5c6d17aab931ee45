/*
 * An order id with its int pay_status, both read-only. pay_status is 0 when it was never filled
 * in.
 */
package com.ralreren.albatross.entity.mall.order;

public class OrderStatusEntity {
    private String id;
    private int pay_status;

    public String getId() {
        return id;
    }

    public int getPay_status() {
        return pay_status;
    }
}
