/*
 * Holds two teaching items shown in one home list row; rightItem is null when the last item has no
 * partner.
 */
package com.ralreren.albatross.adapter.home;

import com.ralreren.albatross.entity.home.HomeTeachingEntity;

public class TeachingPair {

    public HomeTeachingEntity leftItem;
    public HomeTeachingEntity rightItem;

    TeachingPair(HomeTeachingEntity left, HomeTeachingEntity right) {
        this.leftItem = left;
        this.rightItem = right;
    }
}
