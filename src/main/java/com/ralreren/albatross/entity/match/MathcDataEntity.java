/*
 * A generic CommonEntity page that also carries a read-only feedType string, giving every item
 * type the same page shape.
 */
package com.ralreren.albatross.entity.match;

import com.ralreren.albatross.entity.CommonEntity;

public class MathcDataEntity<T> extends CommonEntity<T> {
    private String feedType;

    public String getFeedType() {
        return feedType;
    }
}
