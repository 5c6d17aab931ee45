/*
 * The company and number strings of an order's delivery, each with a getter only and null when
 * missing.
 */
package com.ralreren.albatross.entity.mall.order;

public class LogisticsModel {
    private String company;
    private String number;

    public String getCompany() {
        return company;
    }

    public String getNumber() {
        return number;
    }
}
